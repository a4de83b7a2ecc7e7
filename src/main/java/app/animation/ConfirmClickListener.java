package app.animation;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MorphDocument owner;
    public final ProgressCallback progress;

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        MorphDocument morphSession = owner;
        ProgressCallback progressCallback = progress;
        // Only 0 leads to the first choice. Every other value, including negative ones, leads to
        // the second. n is ignored.
        if (morphSession.selectedItem == 0) {
            progressCallback.onFirstChoice();
        } else {
            progressCallback.onSecondChoice();
        }
    }

    public ConfirmClickListener(MorphDocument morphSession, ProgressCallback progressCallback) {
        owner = morphSession;
        progress = progressCallback;
    }
}
