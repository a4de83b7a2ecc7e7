package app.animation;

import android.content.DialogInterface;

import com.calroren.facemorphing.MorphItemAdapter;

/**
 * When a dialog button is pressed, tells the adapter that the item at `index` changed, so that row
 * is rebound.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final MorphItemAdapter owner;

    public ChoiceClickListener(MorphItemAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.notifyItemChanged(this.index);
    }
}
