package app.animation;

/**
 * Posted to the UI thread by ImportImagesTask once every picked image is imported: kind 0 tells the
 * ProgressCallback that the import has finished.
 */
public final class ProgressNotifier implements Runnable {
    public final int kind;
    public final ProgressCallback target;

    public ProgressNotifier(int kind, ProgressCallback target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        target.onFinished();
    }
}
