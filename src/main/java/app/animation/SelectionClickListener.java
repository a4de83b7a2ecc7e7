package app.animation;

import android.content.DialogInterface;

public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final MorphDocument owner;

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        MorphDocument morphSession = owner;
        // Stores the clicked index so ConfirmClickListener can read it later.
        morphSession.selectedItem = n;
    }

    public SelectionClickListener(MorphDocument morphSession) {
        owner = morphSession;
    }
}
