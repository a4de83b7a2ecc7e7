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
        int defaultMode = VideoFragment.DEFAULT_MODE;
        VideoFragment fragment = this.fragment;
        File file = this.file;
        View loadingView = fragment.loadingText;
        // The label is updated before loadVideo is called. A null label is skipped, but loadVideo
        // still runs.
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        TextView loadingText = fragment.loadingText;
        if(loadingText != null) {
            loadingText.setText(fragment.u0().getText(R.string.loading));
        }

        fragment.loadVideo(file);
    }

    public VideoLoadTask(VideoFragment videoFragment, File file) {
        this.fragment = videoFragment;
        this.file = file;
    }
}
