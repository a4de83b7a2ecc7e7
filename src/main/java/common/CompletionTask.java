/*
 * Holds the fragment and the finished file until the posted task runs, then passes the file to the
 * fragment's showGif, which does the showing.
 */
package common;

import com.calroren.facemorphing.VideoFragment;

import java.io.File;

/**
 * Posted to the UI thread when the GIF is written: shows it in the video screen. Kind 1 is the
 * only one the program posts.
 */
public final class CompletionTask implements Runnable {
    public final VideoFragment fragment;
    public final File file;

    public CompletionTask(VideoFragment fragment, int kind, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public final void run() {
        fragment.showGif(file);
    }
}
