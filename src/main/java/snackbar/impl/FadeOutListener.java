/*
 * Fades the message view h, and the action view i when it is visible, from opaque to transparent
 * at once when the bar's animation starts. It uses bar.b as the length and the layout's
 * interpolator, and calls c() on the bar when the animation ends.
 */
package snackbar.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class FadeOutListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;

    public FadeOutListener(BaseTransientBottomBar baseTransientBottomBar, int variant) {
        this.bar = baseTransientBottomBar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        BaseTransientBottomBar bar = this.bar;
        SnackbarContentLayout layout = (SnackbarContentLayout) bar.j;
        int fadeDuration = bar.b;
        // Alpha is reset to 1 first, so the fade always starts from fully opaque, whatever the
        // view showed before.
        layout.h.setAlpha(1.0F);
        ViewPropertyAnimator messageAnimator = layout.h.animate().alpha(0.0F);
        long duration = fadeDuration;
        messageAnimator = messageAnimator.setDuration(duration);
        TimeInterpolator interpolator = layout.j;
        messageAnimator = messageAnimator.setInterpolator(interpolator);
        long startDelay = 0;
        messageAnimator.setStartDelay(startDelay).start();
        // 0 is View.VISIBLE, so a hidden action view keeps its alpha.
        if (layout.i.getVisibility() == 0) {
            layout.i.setAlpha(1.0F);
            layout.i.animate().alpha(0.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(startDelay).start();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.bar.c();
    }
}
