/*
 * Turns gesture callbacks into changes on a shared ImageZoomController, reading and writing its
 * scale, bounds and animator fields. A double tap either zooms in around the tap or animates back
 * to the fit scale. A fling on a zoomed image asks OverScroller for an end position and animates
 * toward it. A scroll shifts imageBounds and redraws through updateMatrix. Down, single-tap and
 * scroll events reach the optional user listener first.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.calroren.facemorphing.EditImageView;

import androidx.core.view.ViewCompat;

import kotlin.math.MathKt;

/**
 * Updates the ImageView when a gesture is detected.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public boolean onDoubleTap(MotionEvent motionEvent) {
        // A tap that arrives during an animation is consumed without starting another one.
        if (this.zoomController.isAnimating) return true;

        // Above the fit scale, a double tap returns the image to fit using the zoom duration and
        // interpolator. At or below the fit scale, it zooms in instead.
        if (this.zoomController.currentScale > this.zoomController.fitScale) {
            this.zoomController.animateZoom(false);
        } else {
            ImageView imageView = this.zoomController.imageViewRef.get();
            if (imageView != null) {
                // The target is half of maxScale, which onLayoutChange sets to fitScale ×
                // MAX_SCALE_RATIO. For example, with fitScale 0.4, MAX_SCALE_RATIO 5 and
                // ZOOM_FACTOR 0.5, the target is 0.4 × 5 × 0.5 = 1.0.
                float newScale = this.zoomController.fitScale * this.zoomController.MAX_SCALE_RATIO * this.zoomController.ZOOM_FACTOR;
                float oldScale = this.zoomController.currentScale;
                float x = motionEvent.getX();
                float y = motionEvent.getY();

                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(oldScale, newScale);
                scaleAnimator.setDuration(this.zoomController.ZOOM_DURATION);
                scaleAnimator.setInterpolator(this.zoomController.ZOOM_INTERPOLATOR);
                scaleAnimator.addUpdateListener(new ScaleAnimatorListener(this.zoomController, x, y, imageView));

                scaleAnimator.addListener(new ImageAnimationEndListener(this.zoomController, newScale, x, y, imageView));
                scaleAnimator.start();
            }
        }

        return true;
    }

    /**
     * The down event counts as handled only when it lands inside the image view's hit rect. The
     * user listener's own result is ignored here.
     */
    public boolean onDown(MotionEvent event) {
        if (imageView != null) {
            Rect hitRect = new Rect();
            imageView.getHitRect(hitRect);
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {

                GestureDetector.OnGestureListener userListener = this.zoomController.userGestureListener;
                if (userListener != null) {
                    userListener.onDown(event);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Single taps go only to the user listener, and its result decides. With no user listener set,
     * the tap counts as unhandled.
     */
    public boolean onSingleTapUp(MotionEvent event) {
        GestureDetector.OnGestureListener userListener = this.zoomController.userGestureListener;
        if (userListener != null) {
            return userListener.onSingleTapUp(event);
        }
        return false;
    }

    public boolean onFling(MotionEvent motionEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
        // A missing start event is consumed without moving the image.
        if (motionEvent == null) return true;

        if (this.zoomController.currentScale > this.zoomController.fitScale) {
            ImageView imageView = this.zoomController.imageViewRef.get();
            if (imageView != null) {
                // Velocity is divided by the scale and then clamped to ±8000. A 6000 px/s fling at
                // scale 0.5 becomes 12000 and is cut to 8000, while at scale 2 it becomes 3000.
                float imageVelocityX = velocityX / this.zoomController.currentScale;
                float imageVelocityY = velocityY / this.zoomController.currentScale;

                if (imageVelocityX != 0.0f || imageVelocityY != 0.0f) {
                    velocityX = Math.max(Math.min(imageVelocityX, 8000.0f), -8000.0f);
                    velocityY = Math.max(Math.min(imageVelocityY, 8000.0f), -8000.0f);

                    float imageLeft = this.zoomController.imageBounds.left;
                    float imageTop = this.zoomController.imageBounds.top;

                    OverScroller scroller = this.zoomController.scroller;
                    // Ends any earlier fling before a new one starts from the current left and
                    // top.
                    scroller.forceFinished(true);

                    // These limits keep the image's left edge between visibleBounds.right minus
                    // the image width and visibleBounds.left. For example, a 2500-wide image in
                    // visible bounds 0 to 1000 stays between -1500 and 0; top is limited the same
                    // way.
                    scroller.fling(
                            MathKt.roundToInt(imageLeft), MathKt.roundToInt(imageTop),
                            MathKt.roundToInt(velocityX), MathKt.roundToInt(velocityY),
                            MathKt.roundToInt(this.zoomController.visibleBounds.right - this.zoomController.imageBounds.width()), MathKt.roundToInt(this.zoomController.visibleBounds.left),
                            MathKt.roundToInt(this.zoomController.visibleBounds.bottom - this.zoomController.imageBounds.height()), MathKt.roundToInt(this.zoomController.visibleBounds.top)
                    );
                    ViewCompat.postInvalidateOnAnimation(imageView);

                    // The scroller is read only for its final position. That position, together
                    // with the start position, is handed to the animator's update listener.
                    float finalImageLeft = (float) this.zoomController.scroller.getFinalX();
                    float finalImageTop = (float) this.zoomController.scroller.getFinalY();

                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setDuration(this.zoomController.FLING_DURATION);
                    animator.setInterpolator(zoomController.FLING_INTERPOLATOR);
                    animator.addUpdateListener(new MoveXYAnimatorListener(this.zoomController, imageLeft, finalImageLeft, imageTop, finalImageTop, imageView));
                    animator.addListener(new MorphAnimatorResetListener(this.zoomController));

                    // The animator is stored so that an ACTION_DOWN in the controller's onTouch
                    // can cancel the fling.
                    this.zoomController.flingAnimator = animator;
                    animator.start();
                }
            }
        }
        return true;
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
        // Moves with more than one pointer are consumed without panning, so a pinch does not also
        // pan.
        if (secondEvent.getPointerCount() != 1) {
            return true;
        }

        Rect hitRect = new Rect();
        this.imageView.getHitRect(hitRect);

        if (motionEvent == null) return false;

        if (hitRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
            GestureDetector.OnGestureListener userListener = this.zoomController.userGestureListener;
            // If the user listener returns true, it takes the scroll and the image does not pan.
            // Either way, the scroll counts as handled.
            if (userListener == null || !userListener.onScroll(motionEvent, secondEvent, distanceX, distanceY)) {
                if (this.zoomController.currentScale > this.zoomController.fitScale) {
                    // distanceX is the last position minus the current one, so negating it gives
                    // the finger's movement. Dragging right by 10 px gives -10, which offsets the
                    // image by +10. An axis where the image is smaller than the view stays fixed.
                    float newDistanceX = this.zoomController.canPanHorizontal ? -distanceX : 0.0f;
                    float newDistanceY = this.zoomController.canPanVertical ? -distanceY : 0.0f;

                    // No clamping happens here; settleBounds, called on ACTION_UP in onTouch,
                    // pulls the image back into range.
                    this.zoomController.imageBounds.offset(newDistanceX, newDistanceY);
                    this.zoomController.updateMatrix();
                }
                return true;
            }
            return true;
        }

        return false;
    }

    public final ImageView imageView;
    public final ImageZoomController zoomController;
    /**
     * The controller is only stored, because it passes itself in while its own constructor is
     * still running.
     */
    public GestureListener(EditImageView imageView, ImageZoomController controller) {
        this.imageView = imageView;
        this.zoomController = controller;

    }
}
