/*
 * Runnable that, for a VideoFragment and a file fixed at construction, shows the fragment's
 * loading label and then shows the file through showGif.
 */
package app.animation;

import android.view.View;
import android.widget.TextView;

import com.calroren.facemorphing.R;
import com.calroren.facemorphing.VideoFragment;

import java.io.File;

public final class VideoLoadTask implements Runnable {
    public final VideoFragment fragment;
    public final File file;


    public final void run() {
        VideoFragment fragment = this.fragment;
        File file = this.file;
        // The same progressText field is read once as a View for visibility and again as a
        // TextView for the text.
        View loadingView = fragment.progressText;
        // The label is updated before showGif is called. A null label is skipped, but showGif
        // still runs.
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        TextView loadingText = fragment.progressText;
        if(loadingText != null) {
            // requireContext throws when the fragment has no context, so the task must run while
            // the fragment is attached.
            loadingText.setText(fragment.requireContext().getText(R.string.loading));
        }

        fragment.showGif(file);
    }

    public VideoLoadTask(VideoFragment videoFragment, File file) {
        this.fragment = videoFragment;
        this.file = file;
    }
}
