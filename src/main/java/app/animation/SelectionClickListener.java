/*
 * Records the index of the clicked dialog item in the document's selectedItem, where
 * ConfirmClickListener later reads it to choose between its two callbacks.
 */
package app.animation;

import android.content.DialogInterface;

public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final MorphDocument owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.selectedItem = which;
    }

    public SelectionClickListener(MorphDocument morphSession) {
        owner = morphSession;
    }
}
