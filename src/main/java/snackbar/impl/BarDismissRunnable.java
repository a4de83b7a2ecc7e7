/*
 * Runnable whose run calls c() on the held bar, so that call can be posted and run later.
 */
package snackbar.impl;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class BarDismissRunnable implements Runnable {
    public final BaseTransientBottomBar bar;

    public BarDismissRunnable(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }

    @Override
    public final void run() {
        this.bar.c();
    }
}
