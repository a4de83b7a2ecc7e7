/*
 * Carries a result back to a fragment on the UI thread, with kind selecting both the fragment type
 * and the payload type. Kind 0 takes a FirstFragment and the BooleanRef set by AudioExtractTask.
 * Any other kind takes a VideoFragment and the generated File, plays the file and then shows the
 * result.
 */
package app.animation;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.calroren.facemorphing.FirstFragment;
import com.calroren.facemorphing.VideoFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.Serializable;

public final class ResultRunnable implements Runnable {

    /**
     * Owner and payload are cast according to this value, so a mismatched pair fails with a
     * ClassCastException in run.
     */
    public final int kind;
    public final Fragment owner;
    public final Serializable payload;

    /**
     * The payload comes before the kind in the argument order, which differs from the field order.
     */
    public ResultRunnable(Fragment owner, Serializable payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // By the time this runs, ret.element has its final value, because the task sets it
                // before posting.
                FirstFragment fragment = (FirstFragment) owner;
                Ref.BooleanRef ret = (Ref.BooleanRef) payload;
                Intrinsics.checkNotNullParameter(fragment, "$fragment");
                Intrinsics.checkNotNullParameter(ret, "$ret");
                // hideProgressBar runs on both outcomes; updateToolbar runs only when the conversion
                // succeeded.
                fragment.hideProgressBar();
                if (ret.element) {
                    fragment.updateToolbar();
                }
                return;
            default:
                VideoFragment videoFragment = (VideoFragment) owner;
                File outputFile = (File) payload;
                Intrinsics.checkNotNullParameter(videoFragment, "this$0");
                Intrinsics.checkNotNullParameter(outputFile, "$file");

                // videoView is read and null-checked before each use. When it is null, playback is
                // skipped but showResult is still called.
                View view = videoFragment.videoView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                VideoView videoView = videoFragment.videoView;
                if (videoView != null) {
                    videoView.setVideoURI(Uri.fromFile(outputFile));
                }
                VideoView videoView2 = videoFragment.videoView;
                if (videoView2 != null) {
                    videoView2.start();
                }
                videoFragment.showResult();
                return;
        }
    }
}
