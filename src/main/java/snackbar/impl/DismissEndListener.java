/*
 * Animator listener that calls c() on the held bar when the animation ends; the variant argument
 * is not stored.
 */
package snackbar.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class DismissEndListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;

    public DismissEndListener(BaseTransientBottomBar baseTransientBottomBar, int variant) {
        this.bar = baseTransientBottomBar;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.bar.c();
    }
}
