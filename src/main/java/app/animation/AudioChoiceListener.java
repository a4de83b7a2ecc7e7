/*
 * Applies the audio choice when OK is pressed, using the index that the dialog's single-choice
 * listener stored in `fragment.initialSelection`. Index 0 clears the session label. Any other
 * index below the last one stores that asset name. Both of those paths then save the session and
 * refresh the toolbar.
 */
package app.animation;

import android.content.DialogInterface;
import android.content.Intent;

import com.calroren.facemorphing.FirstFragment;

public final class AudioChoiceListener implements DialogInterface.OnClickListener {
    public final FirstFragment fragment;
    public final String[] files;

    public AudioChoiceListener(FirstFragment firstFragment, String[] strArr) {
        this.fragment = firstFragment;
        this.files = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int selection = fragment.initialSelection;
        if (selection == 0) {
            // Dereferencing `currentSession` makes a null session fail here, before the label is
            // written.
            SessionHolder.currentSession.getClass();
            SessionHolder.currentSession.label = "";
        } else {
            // The last index (asset count + 1) is the load entry. It opens a document picker and
            // returns without saving; the picker's result arrives under request code 1311.
            if (selection == files.length + 1) {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("audio/mp4");
                fragment.startActivityForResult(intent, 1311);
                return;
            }
            SessionHolder.currentSession.getClass();
            // `files` has no "none" row, so item index 2 maps to `files[1]`.
            SessionHolder.currentSession.label = files[selection - 1];
        }
        SessionHolder.currentSession.save();
        fragment.updateToolbar();
    }
}
