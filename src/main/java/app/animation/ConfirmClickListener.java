package app.animation;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MorphDocument owner;
    public final ProgressCallback progress;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only 0 leads to the first choice. Every other value, including negative ones, leads to
        // the second. which is ignored.
        if (owner.selectedItem == 0) {
            progress.onFirstChoice();
        } else {
            progress.onSecondChoice();
        }
    }

    public ConfirmClickListener(MorphDocument owner, ProgressCallback progress) {
        this.owner = owner;
        this.progress = progress;
    }
}
