package app.animation;

import android.content.DialogInterface;

/**
 * AlertDialog still dismisses itself after a button click, so the button just closes the dialog.
 */
public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    /** Empty click handler */
    public final void onClick(DialogInterface dialog, int which) {
    }
}
