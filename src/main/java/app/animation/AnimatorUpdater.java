/*
 * On each frame of a ValueAnimator, sets the background fade of its ImageZoomController from that
 * controller's dismiss progress, then, if a DismissListener is set, reports the image view to it
 * through onDragChanged.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ImageZoomController owner;
    public final ImageView imageView;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        owner.setBackgroundFade(owner.getDismissProgress());
        ImageZoomController.DismissListener dismissListener = owner.listener;
        if (dismissListener != null) {
            dismissListener.onDragChanged(imageView);
        }

    }

    public AnimatorUpdater(ImageView view, ImageZoomController imageZoomController) {
        owner = imageZoomController;
        imageView = view;
    }
}
