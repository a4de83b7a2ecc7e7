/*
 * Dialog button handler that dismisses its dialog; AppUtils uses it for the OK button of the
 * single-button license notice.
 */
package app.animation;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
