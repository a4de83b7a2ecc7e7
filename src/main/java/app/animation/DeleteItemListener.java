/*
 * Confirm handler that deletes the image at a stored position from the current session, tells the
 * adapter's change listener, then reports the removal to RecyclerView.
 */
package app.animation;

import android.content.DialogInterface;

import com.calroren.facemorphing.MorphItemAdapter;

public final class DeleteItemListener implements DialogInterface.OnClickListener {
    public final int position;
    public final MorphItemAdapter morphHolder;

    public final void onClick(DialogInterface dialog, int which) {
        // The session shrinks before notifyItemRemoved, so the adapter's item count already
        // matches when RecyclerView rebinds.
        SessionHolder.currentSession.removeImage(this.position);
        MorphItemAdapter adapter = this.morphHolder;
        adapter.changeListener.onItemRemoved();
        adapter.notifyItemRemoved(this.position);
    }

    public DeleteItemListener(MorphItemAdapter morphItemAdapter, int pos) {
        this.morphHolder = morphItemAdapter;
        this.position = pos;
    }
}
