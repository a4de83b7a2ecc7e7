package app.animation;

import android.content.DialogInterface;

import androidx.activity.ComponentActivity;

import com.calroren.facemorphing.EditFragment;

import o0.e_2;
import q7.b_2;
import u4.n8_2;

public final class SaveConfirmListener implements DialogInterface.OnClickListener {
    public final EditFragment fragment;


    /**
     * The modified flag is cleared before saving and before the back press. The back press runs
     * only when fragment.L() returns an activity.
     */
    public final void onClick(DialogInterface dialog, int which) {
        int defaultMode = EditFragment.DEFAULT_MODE;
        EditFragment fragment = this.fragment;
        FaceCrop image = fragment.morphImage;
        image.modified = false;
        fragment.saveEditedImage();
        n8_2.d(fragment, "editImage", e_2.a(new b_2("result", "saved")));
        ComponentActivity activity = fragment.L();
        if(activity != null) {
            activity.onBackPressed();
        }
    }

    public SaveConfirmListener(EditFragment editFragment) {
        this.fragment = editFragment;
    }
}
