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

/**
 * Kind 0 expects a FirstFragment owner and a Ref.BooleanRef payload. Any other kind expects a
 * VideoFragment owner and a File payload. Mismatched types throw ClassCastException.
 */
public final class ResultRunnable implements Runnable {

    public final int kind;
    public final Fragment owner;
    public final Serializable payload;

    public ResultRunnable(Fragment obj, Serializable payload, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FirstFragment this$0 = (FirstFragment) owner;
                Ref.BooleanRef ret = (Ref.BooleanRef) payload;
                Intrinsics.checkNotNullParameter(this$0, "$fragment");
                Intrinsics.checkNotNullParameter(ret, "$ret");
                // hideProgressBar runs on both outcomes; updateToolbar runs only when the conversion
                // succeeded.
                this$0.hideProgressBar();
                if (ret.element) {
                    this$0.updateToolbar();
                }
                return;
            default:
                VideoFragment this$02 = (VideoFragment) owner;
                File outputFile = (File) payload;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter(outputFile, "$file");

                // videoView is read and null-checked before each use. When it is null, playback is
                // skipped but showResult is still called.
                View view = this$02.videoView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                VideoView videoView = this$02.videoView;
                if (videoView != null) {
                    videoView.setVideoURI(Uri.fromFile(outputFile));
                }
                VideoView videoView2 = this$02.videoView;
                if (videoView2 != null) {
                    videoView2.start();
                }
                this$02.showResult();
                return;
        }
    }
}
