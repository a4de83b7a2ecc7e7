/*
 * Animator listener that, when its animation ends, reports to the controller's DismissListener
 * that the dismiss was cancelled for the given image view; a null listener is skipped. Its start,
 * repeat and cancel callbacks do nothing.
 */
package app.animation;

import android.animation.Animator;
import android.widget.ImageView;

public final class ImageFadeInListener implements Animator.AnimatorListener {
    public final ImageZoomController morphView;
    public final ImageView imageView;


    public final void onAnimationCancel(Animator animation) {
    }

    /**
     * Android's Animator also calls onAnimationEnd after a cancel, so onDismissCancel fires either
     * way.
     */
    public final void onAnimationEnd(Animator animation) {
        ImageZoomController.DismissListener listener = morphView.listener;
        if(listener != null) {
            listener.onDismissCancel(imageView);
        }
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationStart(Animator animation) {
    }

    public ImageFadeInListener(ImageView imageView, ImageZoomController imageZoomController) {
        this.morphView = imageZoomController;
        this.imageView = imageView;
    }
}
