/*
 * Window insets listener that copies three inset values into the bar's m, n and o fields, then
 * calls f() on the bar so it can use them.
 */
package snackbar.impl;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import s0.u;
import s0.x0_2;

public final class WindowInsetsListener implements u {
    public final BaseTransientBottomBar bar;

    @Override
    public final x0_2 a(View view, x0_2 insets) {
        int inset = insets.b();
        BaseTransientBottomBar baseTransientBottomBar = this.bar;

        baseTransientBottomBar.m = inset;
        baseTransientBottomBar.n = insets.c();
        baseTransientBottomBar.o = insets.d();

        baseTransientBottomBar.f();
        // Returns the insets it was given, unchanged.
        return insets;
    }

    public WindowInsetsListener(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }
}
