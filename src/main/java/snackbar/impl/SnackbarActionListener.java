/*
 * Click listener for a snackbar action that runs the given listener and then calls b(1) on the
 * snackbar.
 */
package snackbar.impl;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarActionListener
        implements View.OnClickListener {
    public final Snackbar snackbar;
    public final View.OnClickListener listener;

    public SnackbarActionListener(Snackbar snackbar, View.OnClickListener onClickListener) {
        this.snackbar = snackbar;
        this.listener = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        Snackbar bar = this.snackbar;
        // The given listener runs first, so it runs before b(1) is called on the snackbar.
        this.listener.onClick(view);
        bar.b(1);
    }
}
