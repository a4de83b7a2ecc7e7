/*
 * Click handler that starts a fresh session: it saves the current MorphDocument, replaces the
 * shared SessionHolder.currentSession with a new one, then refreshes the fragment's strip, preview
 * and toolbar.
 */
package app.animation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calroren.facemorphing.FirstFragment;

public final class ResetClickListener implements View.OnClickListener {
    public final FirstFragment fragment;


    public final void onClick(View view) {
        // Saving has to come before the swap; after it nothing here still refers to the old
        // session.
        SessionHolder.currentSession.save();
        SessionHolder.currentSession = new MorphDocument();
        RecyclerView.Adapter adapter = fragment.getStripView().getAdapter();
        if(adapter != null) adapter.notifyDataSetChanged();
        fragment.updatePreview();
        fragment.updateToolbar();
    }

    public ResetClickListener(FirstFragment fragment) {
        this.fragment = fragment;
    }
}
