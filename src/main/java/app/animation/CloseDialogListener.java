/*
 * Dialog button handler that only dismisses its own dialog, whichever button was pressed.
 */
package app.animation;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
