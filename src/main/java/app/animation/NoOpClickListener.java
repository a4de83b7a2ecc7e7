package app.animation;

import android.content.DialogInterface;

/**
 * Clicking does nothing beyond the dialog's own handling.
 * AlertDialog still dismisses itself after a button click, so the button just closes the dialog.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
    }
}
