/*
 * Forwards every click on the dialog to its owner's handleDialogClick, whatever the button or
 * dialog that raised it.
 */
package app.ui;

import android.content.DialogInterface;

/** Dialog click listener that delegates to its ActionHandler. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final ActionHandler owner;

  public DialogClickListener(ActionHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.owner.handleDialogClick();
  }
}
