package app.animation;

import android.content.DialogInterface;

import androidx.activity.ComponentActivity;

import com.calroren.facemorphing.EditFragment;

import o0.e_2;
import q7.b_2;
import u4.n8_2;

public final class DiscardChangesListener implements DialogInterface.OnClickListener {
    public final EditFragment fragment;

    /**
     * Clears the modified flag on the edited image. It then clears edited and modified on the
     * selected session image; -1 means no selection, and then nothing there is changed.
     */
    public final void onClick(DialogInterface dialog, int which) {
        int defaultMode = EditFragment.DEFAULT_MODE;
        EditFragment fragment = this.fragment;
        FaceCrop image = fragment.morphImage;
        image.modified = false;
        MorphDocument session = SessionHolder.currentSession;
        int index = session.selectedImage;
        if (index != -1) {
            session.images.get(index).edited = false;
        }

        // The session is read again rather than reusing the earlier reference.
        session = SessionHolder.currentSession;
        index = session.selectedImage;
        if (index != -1) {
            session.images.get(index).modified = false;
        }

        n8_2.d(fragment, "editImage", e_2.a(new b_2("result", "notsaved")));
        ComponentActivity activity = fragment.L();
        if(activity != null) {
            activity.onBackPressed();
        }
    }

    public DiscardChangesListener(EditFragment editFragment) {
        this.fragment = editFragment;
    }
}
