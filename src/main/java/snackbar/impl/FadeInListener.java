/*
 * Fades the message view h, and the action view i when it is visible, from transparent to opaque
 * as the bar's animation starts. It uses the layout's interpolator and calls d() on the bar when
 * the animation ends.
 */
package snackbar.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class FadeInListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;

    public FadeInListener(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        BaseTransientBottomBar bar = this.bar;
        SnackbarContentLayout layout = (SnackbarContentLayout) bar.j;
        // c is the whole animation's length and a_4 the fade's length; a_4 must not exceed c,
        // since ViewPropertyAnimator rejects a negative start delay.
        int animationDuration = bar.c;
        int fadeDuration = bar.a_4;
        layout.h.setAlpha(0.0F);
        ViewPropertyAnimator messageAnimator = layout.h.animate().alpha(1.0F);
        long duration = fadeDuration;
        messageAnimator = messageAnimator.setDuration(duration);
        TimeInterpolator interpolator = layout.j;
        messageAnimator = messageAnimator.setInterpolator(interpolator);
        // the fade starts so that it ends together with the slide animation
        long startDelay = animationDuration - fadeDuration;
        messageAnimator.setStartDelay(startDelay).start();
        // 0 is View.VISIBLE, so a hidden action view is left alone.
        if (layout.i.getVisibility() == 0) {
            layout.i.setAlpha(0.0F);
            layout.i.animate().alpha(1.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(startDelay).start();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.bar.d();
    }
}
