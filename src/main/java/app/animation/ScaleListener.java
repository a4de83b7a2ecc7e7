/*
 * Applies pinch scaling to the shared ImageZoomController through zoomAt, after an optional user
 * scale listener gets the first chance.
 */
package app.animation;

import android.view.ScaleGestureDetector;

public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    public boolean onScale(ScaleGestureDetector scaleDetector) {
        ScaleGestureDetector.OnScaleGestureListener userListener = this.zoomController.userScaleListener;
        if (userListener != null && userListener.onScale(scaleDetector)) {
            return true;
        }

        // Scaling is blocked while the image is dragged off its initial Y, while interacting, or
        // while animating. The result is capped at maxScale with no lower bound: 1.8 × 1.2 = 2.16
        // becomes 2.0 when maxScale is 2.0.
        if (!(zoomController.getDragOffset() > 0) && !zoomController.isInteracting && !zoomController.isAnimating) {
            float scaleFactor = scaleDetector.getScaleFactor();
            float focusX = scaleDetector.getFocusX();
            float focusY = scaleDetector.getFocusY();

            if (scaleDetector.getScaleFactor() == 1.0f) return true;

            zoomController.zoomAt(Math.min(zoomController.maxScale, scaleFactor * zoomController.currentScale), focusX, focusY);

            return true;
        }

        // Returning false lets ScaleGestureDetector keep accumulating the scale factor.
        return false;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public final ImageZoomController zoomController;
    public ScaleListener(ImageZoomController controller) {
        this.zoomController = controller;

    }
}
