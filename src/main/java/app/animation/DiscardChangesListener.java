package app.animation;

import android.content.DialogInterface;

import androidx.activity.ComponentActivity;

import com.calroren.facemorphing.EditFragment;

import android.os.Bundle;

public final class DiscardChangesListener implements DialogInterface.OnClickListener {
    public final EditFragment fragment;

    /**
     * Clears the modified flag on the edited image. It then clears pending and modified on the
     * selected session image; -1 means no selection, and then nothing there is changed.
     */
    public final void onClick(DialogInterface dialog, int which) {
        EditFragment fragment = this.fragment;
        FaceCrop image = fragment.morphImage;
        image.modified = false;
        MorphDocument session = SessionHolder.currentSession;
        int index = session.selectedImage;
        if (index != -1) {
            session.images.get(index).pending = false;
        }

        // The session is read again rather than reusing the earlier reference.
        session = SessionHolder.currentSession;
        index = session.selectedImage;
        if (index != -1) {
            session.images.get(index).modified = false;
        }

        Bundle result = new Bundle();
        result.putString("result", "notsaved");
        fragment.getParentFragmentManager().setFragmentResult("editImage", result);
        ComponentActivity activity = fragment.getActivity();
        if(activity != null) {
            activity.onBackPressed();
        }
    }

    public DiscardChangesListener(EditFragment editFragment) {
        this.fragment = editFragment;
    }
}
