/*
 * Dialog click handler with an empty body, so clicking runs no code of its own.
 */
package app.animation;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
    }
}
