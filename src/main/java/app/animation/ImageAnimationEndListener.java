/*
 * Animator listener that keeps ImageZoomController.isAnimating true while a zoom animation runs
 * and false once it is cancelled or ends. At the end, if the animation started from the
 * controller's fitScale, it zooms to fitScale at the stored pivot and requests a redraw of the
 * image view, so the view ends exactly at the fitted scale.
 */
package app.animation;

import android.animation.Animator;
import android.widget.ImageView;

public final class ImageAnimationEndListener implements Animator.AnimatorListener {
    public final ImageZoomController morphView;
    public final float pivotY;
    public final float pivotX;
    public final ImageView targetView;
    public final float startValue;


    public final void onAnimationCancel(Animator animation) {
        morphView.isAnimating = false;
    }

    public final void onAnimationEnd(Animator animation) {
        morphView.isAnimating=false;
        // Exact float equality: only a start value identical to fitScale, such as 1.0f against
        // 1.0f, triggers the final zoom.
        boolean done = (this.startValue == morphView.fitScale);
        if (done) {
            morphView.zoomAt(morphView.fitScale, this.pivotX, this.pivotY);
            // postInvalidate may be called from any thread and schedules a redraw.
            targetView.postInvalidate();
        }
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationStart(Animator animation) {
        morphView.isAnimating = true;
    }

    public ImageAnimationEndListener(ImageZoomController imageZoomController, float startValue, float pivotX, float pivotY, ImageView imageView) {
        this.morphView = imageZoomController;
        this.startValue = startValue;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.targetView = imageView;
    }
}
