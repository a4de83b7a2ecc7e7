package app.animation;

import com.calroren.facemorphing.VideoFragment;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Kind 0 refreshes a ProgressTracker. Any other kind renders the VideoFragment held in target.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public DispatchRunnable(int i7, Object obj) {
        this.kind = i7;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ProgressTracker progressTracker = (ProgressTracker) this.target;
                Intrinsics.checkNotNullParameter(progressTracker, "$progress");
                progressTracker.refresh();
                return;
            default:
                VideoFragment videoFragment = (VideoFragment) this.target;
                Intrinsics.checkNotNullParameter(videoFragment, "this$0");
                // Rendering holds videoFragment.lock. A throwable is forwarded to the UI thread as
                // an ErrorRunnable of kind 1 instead of propagating.
                synchronized (videoFragment.lock) {
                    try {
                        if (videoFragment.alternateMode) {
                            videoFragment.renderAlternate();
                        } else {
                            videoFragment.render();
                        }
                    } catch (Throwable th) {
                        videoFragment.t0().runOnUiThread(new tasks.ErrorRunnable(videoFragment, 1, th));
                    }
                }
                // The temp file is deleted and rendering is cleared after both success and
                // failure, outside the lock.
                if (videoFragment.deleteTempFile) {
                    new File(videoFragment.tempFilePath).delete();
                }
                videoFragment.rendering = false;
                return;
        }
    }
}
