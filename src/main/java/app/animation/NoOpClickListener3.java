package app.animation;

import android.content.DialogInterface;

/**
 * Dialog click handler that ignores every click and its index.
 */
public final class NoOpClickListener3 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
