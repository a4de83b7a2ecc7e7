/*
 * Runnable that carries one UI update for a fragment, chosen by taskType: 0 refreshes the strip of
 * a FirstFragment, any other value sets a VideoFragment's progress bar. The fragment and a single
 * int value are fixed at construction, so the update can be built in one place and run later.
 */
package app.animation;

import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.facemorphing.FirstFragment;
import com.calroren.facemorphing.VideoFragment;

public final class FragmentUpdateTask implements Runnable {
    public final int value;
    public final Fragment target;
    public final int taskType;


    public final void run() {
        FirstFragment firstFragment;
        RecyclerView.Adapter adapterTmp;
        // The cast follows taskType, so a fragment of the other class throws ClassCastException.
        switch (taskType) {
            case 0:
                firstFragment = (FirstFragment) target;
                adapterTmp = firstFragment.getStripView().getAdapter();
                // Both the value item and the selected item are redrawn, each after a fresh
                // adapter lookup that is skipped when null; value 2 with selectedImage 5 repaints
                // cells 2 and 5, then scrolls to 5.
                if(adapterTmp != null) adapterTmp.notifyItemChanged(value);
                adapterTmp = firstFragment.getStripView().getAdapter();
                if(adapterTmp != null) adapterTmp.notifyItemChanged(SessionHolder.currentSession.selectedImage);
                firstFragment.getStripView().scrollToPosition(SessionHolder.currentSession.selectedImage);
                break;
            default:
                VideoFragment videoFragment = (VideoFragment) target;
                ProgressBar progressBar = videoFragment.progressBar;
                // value is used as the progress as is, within the bar's own max.
                progressBar.setProgress(value);
                break;
        }
    }

    /**
     * Argument order is fragment, value, taskType.
     */
    public FragmentUpdateTask(Fragment fragment, int value, int taskType) {
        this.taskType = taskType;
        this.target = fragment;
        this.value = value;
    }
}
