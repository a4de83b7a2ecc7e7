package app.animation;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.calroren.facemorphing.VideoFragment;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the fragment's video view, points it at the given file and starts playback. The three
 * steps run in that order.
 */
public final class VideoPlaybackStarter implements Runnable {
    public final VideoFragment fragment;
    public final File file;

    public VideoPlaybackStarter(VideoFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public final void run() {
        VideoFragment videoFragment = this.fragment;
        Intrinsics.checkNotNullParameter(videoFragment, "this$0");
        Intrinsics.checkNotNullParameter(file, "$file");
        View view = videoFragment.videoView;
        // Each step reads videoView again and skips it when null, so a missing view leaves this as
        // a no-op.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        VideoView videoView = videoFragment.videoView;
        if (videoView != null) {
            videoView.setVideoURI(Uri.fromFile(file));
        }
        VideoView videoView2 = videoFragment.videoView;
        if (videoView2 != null) {
            videoView2.start();
        }
    }
}
