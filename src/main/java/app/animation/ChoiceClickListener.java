package app.animation;

import android.content.DialogInterface;

import com.calroren.facemorphing.MorphItemAdapter;

/**
 * Dialog click handler that ignores which item was clicked and always passes its stored index to
 * the adapter.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final MorphItemAdapter owner;

    public ChoiceClickListener(MorphItemAdapter morphItemAdapter, int i) {
        this.owner = morphItemAdapter;
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.notifyItemChanged(this.index);
    }
}
