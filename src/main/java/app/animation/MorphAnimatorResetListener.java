/*
 * Animator listener that marks the ImageZoomController as interacting while a reset animation runs
 * and clears the flag on cancel and end. The end callback also calls settleBounds(false); Android
 * calls onAnimationEnd after a cancel too, so a cancelled run settles as well.
 */
package app.animation;

import android.animation.Animator;

public final class MorphAnimatorResetListener implements Animator.AnimatorListener {
    public final ImageZoomController morphView;


    @Override
    public final void onAnimationStart(Animator animation) {
        morphView.isInteracting = true;
    }

    public final void onAnimationCancel(Animator animation) {
        morphView.isInteracting = false;
    }

    public final void onAnimationRepeat(Animator animation) {
    }


    public final void onAnimationEnd(Animator animation) {
        morphView.isInteracting = false;
        morphView.settleBounds(false);
    }

    public MorphAnimatorResetListener(ImageZoomController imageZoomController) {
        this.morphView = imageZoomController;
    }
}
