package app.animation;

import android.view.View;
import android.widget.ProgressBar;

import com.calroren.facemorphing.VideoFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Sets the video fragment's progress bar to `progress`, first calling `showProgress()` when the
 * bar is not visible. It touches views, so it has to run on the thread that owns them.
 */
public final class ProgressUpdater implements Runnable {
    public final VideoFragment fragment;
    public final int progress;

    public ProgressUpdater(VideoFragment videoFragment, int i) {
        this.fragment = videoFragment;
        this.progress = i;
    }

    @Override
    public final void run() {
        VideoFragment videoFragment = this.fragment;
        Intrinsics.checkNotNullParameter(videoFragment, "this$0");
        View view = videoFragment.progressBar;
        // A null `progressBar` throws here instead of being skipped.
        Intrinsics.checkNotNull(view);
        if (view.getVisibility() != View.VISIBLE) {
            videoFragment.showProgress();
        }
        ProgressBar progressBar = videoFragment.progressBar;
        Intrinsics.checkNotNull(progressBar);
        progressBar.setProgress(progress);
    }
}
