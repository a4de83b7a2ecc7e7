package app.animation;

import android.content.DialogInterface;

import androidx.activity.ComponentActivity;

import com.calroren.facemorphing.EditFragment;

import android.os.Bundle;

public final class SaveConfirmListener implements DialogInterface.OnClickListener {
    public final EditFragment fragment;


    /**
     * The modified flag is cleared before saving and before the back press. The back press runs
     * only when fragment.getActivity() returns an activity.
     */
    public final void onClick(DialogInterface dialog, int which) {
        EditFragment fragment = this.fragment;
        FaceCrop image = fragment.morphImage;
        image.modified = false;
        fragment.saveEditedImage();
        Bundle result = new Bundle();
        result.putString("result", "saved");
        fragment.getParentFragmentManager().setFragmentResult("editImage", result);
        ComponentActivity activity = fragment.getActivity();
        if(activity != null) {
            activity.onBackPressed();
        }
    }

    public SaveConfirmListener(EditFragment editFragment) {
        this.fragment = editFragment;
    }
}
