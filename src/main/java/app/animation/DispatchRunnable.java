package app.animation;

import com.calroren.facemorphing.VideoFragment;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Kind 0 tells a ProgressCallback that the import has finished. Any other kind renders the
 * VideoFragment held in target.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ProgressCallback progressTracker = (ProgressCallback) this.target;
                Intrinsics.checkNotNullParameter(progressTracker, "$progress");
                progressTracker.onFinished();
                return;
            default:
                VideoFragment videoFragment = (VideoFragment) this.target;
                Intrinsics.checkNotNullParameter(videoFragment, "this$0");
                // Rendering holds videoFragment.lock. A throwable is forwarded to the UI thread as
                // an ErrorRunnable of kind 1 instead of propagating.
                synchronized (videoFragment.lock) {
                    try {
                        if (videoFragment.mIsGif) {
                            videoFragment.generateGif();
                        } else {
                            videoFragment.generateVideo();
                        }
                    } catch (Throwable th) {
                        videoFragment.requireActivity().runOnUiThread(new tasks.ErrorRunnable(videoFragment, 1, th));
                    }
                }
                // A stopped generation's partial file is deleted and isGenerating is cleared after both success and
                // failure, outside the lock.
                if (videoFragment.stopRequested) {
                    new File(videoFragment.filePath).delete();
                }
                videoFragment.isGenerating = false;
                return;
        }
    }
}
