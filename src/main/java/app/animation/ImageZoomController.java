package app.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.calroren.facemorphing.EditImageView;

import java.lang.ref.WeakReference;

import kotlin.math.MathKt;

/**
 * Listens for scale/pan events and handles image animation accordingly.
 */
public final class ImageZoomController implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Ratio of the maximum scale to the fit scale.
     */
    public final float MAX_SCALE_RATIO;

    // RestoreDuration is the duration for the image to be restored to its original position.
    public final long RESTORE_DURATION;

    // FlingDuration is the duration for the fling animation to complete.
    public final long FLING_DURATION;

    // ZoomDuration is the duration for the image zoom to complete.
    public final long ZOOM_DURATION;

    // ResetDuration is the duration for the image position to be reset.
    public final long RESET_DURATION;

    // SettleDuration is the duration for the image to settle after scale.
    public final long SETTLE_DURATION;

    // RestoreInterpolator is the interpolator for the image to be restored to its original position after a drag.
    public final DecelerateInterpolator RESTORE_INTERPOLATOR;

    // FlingInterpolator is the interpolator for the fling animation.
    public final DecelerateInterpolator FLING_INTERPOLATOR;

    // ZoomInterpolator is the interpolator for the zoom animation.
    public final AccelerateDecelerateInterpolator ZOOM_INTERPOLATOR;

    // ResetInterpolator is the interpolator for the position reset.
    public final DecelerateInterpolator RESET_INTERPOLATOR;

    // SettleInterpolator is the interpolator for the settle animation.
    public final DecelerateInterpolator SETTLE_INTERPOLATOR;

    // ZoomFactor used when user double taps the image.
    public final float ZOOM_FACTOR;

    /**
     * Three detectors and a scroller are created once and live as long as the controller.
     */
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public final OverScroller scroller;

    // Drag distance beyond which releasing the image dismisses it.
    public float dismissDistance;

    /**
     * While either flag is true, settleBounds and pinch zoom do nothing. Double tap ignores input
     * only while isAnimating is set.
     */
    public boolean isInteracting;
    public boolean isAnimating;

    /**
     * onDismiss is called when a touch is released at fit scale after the image was dragged
     * farther than dismissDistance.
     */
    public DismissListener listener;

    /**
     * Size of the image in bitmap pixels, or the drawable's intrinsic size, taken at the last
     * layout with a drawable.
     */
    public float imageWidth, imageHeight;

    /**
     * fitScale fits the whole image in the padded view, and maxScale is fitScale *
     * MAX_SCALE_RATIO. For example, a 1000 px wide view and a 2000 px wide image give fit 0.5 and
     * max 2.5.
     */
    public float currentScale;
    public float fitScale;
    public float maxScale;

    /**
     * False when the image is smaller than the view on that axis at the current scale. Scrolling
     * then leaves that axis alone, and settleBounds jumps it instead of animating it.
     */
    public boolean canPanVertical;
    public boolean canPanHorizontal;

    // initialY is the image view position at the last layout.
    public float initialY;

    // imageBounds is the bounding box for the image.
    public RectF imageBounds;

    // viewBounds is the bounding box for the image view.
    public RectF viewBounds;

    // visibleBounds is the bounding box for the visible part of the image within the view.
    public RectF visibleBounds;

    /**
     * Last layout bounds of the view this listener is registered on. Its top is the restore target
     * for translationY, and its height scales dismiss progress.
     */
    public final Rect viewRect;

    /**
     * Reused and reset on every update, so no Matrix is allocated per frame.
     */
    public final Matrix imageMatrix;

    // A weak reference to the image view being managed.
    public final WeakReference<ImageView> imageViewRef;

    // A weak reference to the parent view of the image.
    public final WeakReference<ViewGroup> viewGroupRef;

    /**
     * Optional user listeners get each gesture first. A true result from the user scale listener
     * suppresses the built-in pinch zoom.
     */
    public GestureDetector.OnGestureListener userGestureListener;
    public ValueAnimator flingAnimator;
    public ScaleGestureDetector.OnScaleGestureListener userScaleListener;

    /**
     * Responds to touch events.
     */
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView;
        ViewGroup viewGroup;

        if (event == null) return false;

        imageView = imageViewRef.get();
        if (imageView == null) return false;

        viewGroup = viewGroupRef.get();
        if (viewGroup == null) return false;

        // While the scale differs from fitScale, the container's parent is told not to intercept,
        // so a pan of a zoomed image stays here. At fit scale the parent may take the gesture.
        // This runs even when the image view is disabled.
        viewGroup.getParent().requestDisallowInterceptTouchEvent(!(currentScale == fitScale));

        if (!imageView.isEnabled()) return false;

        ScaleGestureDetector scaleGesture = this.scaleDetector;
        boolean scaleGestureResult = false;
        if (scaleGesture != null) {
            scaleGestureResult = scaleGesture.onTouchEvent(event);
        }

        GestureDetector gestureDetector;
        boolean belowMinScale = (this.currentScale < this.fitScale);

        // ScaleGestureDetector.onTouchEvent normally returns true, so the gesture detector only
        // sees events while no pinch is in progress. It also sees none while the image is smaller
        // than fit scale.
        if ((!(scaleGestureResult == ((scaleGesture != null) && scaleGesture.isInProgress()))) && !belowMinScale && (gestureDetector = this.gestureDetector) != null) {
            gestureDetector.onTouchEvent(event);
        }

        // getAction() is not masked, so pointer down and up events match neither case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling, so the finger takes over from wherever the
                // image is.
                flingAnimator.cancel();
                break;

            case MotionEvent.ACTION_UP:
                // Touch was released:
                if (currentScale == fitScale) {
                    // At fit scale the image itself is dragged vertically. Its offset from
                    // initialY decides between dismiss and snap back.
                    if (getDragOffset() > 0) {
                        imageView = imageViewRef.get();
                        if (imageView != null) {
                            if (getDragOffset() > dismissDistance) {
                                DismissListener dismissListener = this.listener;
                                if (dismissListener != null) {
                                    dismissListener.onDismiss(imageView);
                                }
                                // After release both references are cleared, so later calls on
                                // this controller return early.
                                release();
                            } else {
                                imageView = imageViewRef.get();
                                if (imageView != null) {
                                    // Animates translationY so the image view's top lines up with
                                    // viewRect.top again.
                                    imageView.animate()
                                            .setDuration(this.RESTORE_DURATION)
                                            .setInterpolator(this.RESTORE_INTERPOLATOR)
                                            .translationY(this.viewRect.top - imageView.getTop())
                                            .setUpdateListener(new AnimatorUpdater(imageView, this))
                                            .setListener(new ImageFadeInListener(imageView, this));
                                }
                            }
                        }
                    }
                } else if (currentScale > fitScale) {
                    // Zoomed in: animate any edge pulled inside the view back out.
                    settleBounds(true);
                } else {
                    // Below fit scale: animate back to fit scale and re-center.
                    animateZoom(true);
                }
                break;
        }

        // The matrix is rebuilt after every consumed event, even when nothing moved.
        updateMatrix();
        imageView.postInvalidate();
        return true;
    }

    /**
     * Responds to layout updates.
     */
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ImageView imageView = imageViewRef.get();
        if (imageView == null) return;

        ViewGroup viewGroup = viewGroupRef.get();
        if (viewGroup == null) return;

        imageView = imageViewRef.get();
        if (imageView != null) {
            // left, top, right and bottom belong to the view this listener is attached to, not
            // necessarily the image view.
            this.viewRect.set(left, top, right, bottom);
            imageView = imageViewRef.get();
            Drawable drawable = null;
            if (imageView != null) {
                drawable = imageView.getDrawable();
            }
            BitmapDrawable bitmapDrawable = null;
            if (drawable instanceof BitmapDrawable) {
                bitmapDrawable = (BitmapDrawable) drawable;
            }
            Bitmap bitmap = null;
            if (bitmapDrawable != null) {
                bitmap = bitmapDrawable.getBitmap();
            }
            // Waits until the image view has a size and a drawable. Otherwise the scales keep
            // their previous values and no division by a zero size happens.
            if (imageView.getWidth() != 0 && imageView.getHeight() != 0 && drawable != null) {
                // Bitmap pixel size is preferred, because a BitmapDrawable's intrinsic size is
                // scaled for screen density.
                if (bitmap != null) {
                    imageWidth = (float) bitmap.getWidth();
                } else {
                    imageWidth = (float) drawable.getIntrinsicWidth();
                }

                if (bitmap != null) {
                    imageHeight = (float) bitmap.getHeight();
                } else {
                    imageHeight = (float) drawable.getIntrinsicHeight();
                }

                float width = (float) imageView.getWidth() - (float) imageView.getPaddingLeft() - (float) imageView.getPaddingRight();
                float height = (float) imageView.getHeight() - (float) imageView.getPaddingTop() - (float) imageView.getPaddingBottom();
                // Compares aspect ratios to choose the limiting side. For a 1000x2000 view and a
                // 2000x1000 image, 2 > 0.5, so scale = 1000/2000 = 0.5 and the image shows as
                // 1000x500.
                float scale = height / width > imageHeight / imageWidth ? width / imageWidth : height / imageHeight;
                fitScale = scale;
                // Every layout resets zoom to fit scale.
                currentScale = scale;
                maxScale = scale * MAX_SCALE_RATIO;
                computeImageBounds();
                settleBounds(false);
                imageView.invalidate();
            }
        }

        // Drag offset and dismiss progress are measured from this Y.
        initialY = imageView.getY();
        imageView = imageViewRef.get();
        if (imageView != null) {
            float distanceDp = 96;
            // 96 dp becomes 288 px at density 3.
            this.dismissDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, distanceDp, imageView.getContext().getResources().getDisplayMetrics());
        }
        Drawable alphaDrawable = viewGroup.getBackground();
        // Restores full opacity in case a dismiss drag had faded the background.
        if (alphaDrawable != null) {
            alphaDrawable.setAlpha(255);
        }

        updateMatrix();
        imageView.postInvalidate();
    }

    /**
     * Updates the bounding box for the image.
     * The image bounds represent the bounding box for the image on screen for the current scale.
     * This also calculates the visible bounding box of the part of the image within the view.
     * It also determines if the image can pan.
     */
    public void computeImageBounds() {
        ImageView imageView = imageViewRef.get();
        if (imageView == null) return;

        this.viewBounds = new RectF(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getWidth() - imageView.getPaddingRight(), imageView.getHeight() - imageView.getPaddingBottom());
        // Centers the image in the padded view at currentScale and drops any pan. For a view
        // spanning 0..1000 and a 2000 px image at scale 1, left = -500 and right = 1500.
        this.imageBounds = new RectF(this.viewBounds.centerX() - (this.imageWidth * this.currentScale * 0.5f), this.viewBounds.centerY() - (this.imageHeight * this.currentScale * 0.5f), this.viewBounds.centerX() + (this.imageWidth * this.currentScale * 0.5f), this.viewBounds.centerY() + (this.imageHeight * this.currentScale * 0.5f));
        // Intersection of the view and image boxes, which is 0..1000 in the example above.
        this.visibleBounds = new RectF(Math.max(this.viewBounds.left, this.imageBounds.left), Math.max(this.viewBounds.top, this.imageBounds.top), Math.min(this.viewBounds.right, this.imageBounds.right), Math.min(this.viewBounds.bottom, this.imageBounds.bottom));

        this.canPanHorizontal = true;
        this.canPanVertical = true;

        // An axis is pannable unless the image is strictly smaller than the view on it. An exactly
        // equal size still counts as pannable.
        if (this.imageBounds.width() < this.viewBounds.width()) {
            this.canPanHorizontal = false;
        }
        if (this.imageBounds.height() < this.viewBounds.height()) {
            this.canPanVertical = false;
        }
    }

    /**
     * Absolute vertical distance of the image view from initialY. A cleared view is treated as Y =
     * 0.
     */
    public float getDragOffset() {
        ImageView imageView = this.imageViewRef.get();
        return Math.abs((imageView != null ? imageView.getY() : 0.0f) - this.initialY);
    }

    public float getDismissProgress() {
        // Drag offset as a fraction of viewRect height, clamped to 0..1. For example, 300 px over
        // 1500 px gives 0.2.
        return Math.max(Math.min(getDragOffset() / ((float) this.viewRect.height() - 0), 1.0f), 0.0f);
    }

    /**
     * Sets the container's background fade.
     * If the image is 0% progressively dismissed, then it should have an alpha of 1 (fully opaque),
     * so inverse it to get the correct alpha.
     */
    public void setBackgroundFade(float progress) {
        ViewGroup frame = this.viewGroupRef.get();
        if (frame == null) return;

        // For progress 0.2, alpha = round(0.8 * 255) = 204.
        int alpha = MathKt.roundToInt((1.0f - progress) * 255);
        Drawable drawable = frame.getBackground();
        // mutate() gives this background its own state, so the alpha change does not spread to
        // other users of the same drawable.
        Drawable mutatedDrawable = drawable != null ? drawable.mutate() : null;
        if (mutatedDrawable != null) {
            mutatedDrawable.setAlpha(alpha);
        }
    }

    /**
     * Detaches the touch listener and releases all references.
     */
    public void release() {
        ViewGroup viewGroup = viewGroupRef.get();
        if (viewGroup != null) {
            viewGroup.setOnTouchListener(null);
            viewGroup.removeOnLayoutChangeListener(this);
        }

        imageViewRef.clear();
        viewGroupRef.clear();
    }

    /**
     * Moves the image back into the valid image bounds.
     * @param animate If true, an animation will be run to animate the bounds back into view.
     */
    public void settleBounds(boolean animate) {
        PointF offset;
        ImageView imageView = this.imageViewRef.get();
        // Does nothing while the user interacts or an animation runs, leaving imageBounds as they
        // are.
        if (imageView != null && !this.isInteracting && !this.isAnimating) {
            offset = new PointF();
            // Compares the visibleBounds from the last computeImageBounds with the possibly panned
            // imageBounds. Each image edge pulled inside that area is pushed back out. For
            // example, visible left 0 with image left 50 gives offset.x = -50.
            if (this.visibleBounds.left < this.imageBounds.left) {
                offset.x += this.visibleBounds.left - this.imageBounds.left;
            }
            if (this.visibleBounds.top < this.imageBounds.top) {
                offset.y += this.visibleBounds.top - this.imageBounds.top;
            }
            if (this.visibleBounds.right > this.imageBounds.right) {
                offset.x += this.visibleBounds.right - this.imageBounds.right;
            }
            if (this.visibleBounds.bottom > this.imageBounds.bottom) {
                offset.y += this.visibleBounds.bottom - this.imageBounds.bottom;
            }

            if (!offset.equals(0.0f, 0.0f)) {
                if (animate) {
                    // Axes that cannot pan are corrected at once, so the animation only moves
                    // along pannable axes.
                    if (!this.canPanVertical) {
                        this.imageBounds.offset(0.0f, offset.y);
                        offset.y = 0.0f;
                    }
                    if (!this.canPanHorizontal) {
                        this.imageBounds.offset(offset.x, 0.0f);
                        offset.x = 0.0f;
                    }
                    // Start and end are separate copies, so the animation runs between fixed
                    // rectangles.
                    RectF startImageBounds = new RectF(this.imageBounds);
                    RectF endImageBounds = new RectF(this.imageBounds);
                    endImageBounds.offset(offset.x, offset.y);
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setDuration(this.SETTLE_DURATION);
                    animator.setInterpolator(this.SETTLE_INTERPOLATOR);
                    animator.addUpdateListener(new RectMoveAnimatorListener(this, startImageBounds, endImageBounds, imageView));
                    animator.start();
                } else {
                    this.imageBounds.offset(offset.x, offset.y);
                }
            }
        }
    }

    /**
     * Updates the Matrix that will position and scale the image.
     */
    public void updateMatrix() {
        ImageView imageView = this.imageViewRef.get();
        if (imageView == null) return;

        Matrix matrix = this.imageMatrix;
        matrix.reset();

        // The order is essential: move the image center to the origin, scale about it, then move
        // to the imageBounds center. A 2000x1000 image at 0.5 with center (500,800) maps its
        // corner (2000,1000) to (1000,1050).
        matrix.postTranslate(-this.imageWidth / 2.0f, -this.imageHeight / 2.0f); // center it
        matrix.postScale(this.currentScale, this.currentScale);
        matrix.postTranslate(this.imageBounds.centerX(), this.imageBounds.centerY());

        imageView.setImageMatrix(matrix);
    }

    /**
     * Animates the image back to the fit scale, where the image fits within the view bounds.
     * @param reset If true, the reset duration and interpolator are used, else the zoom ones.
     */
    public void animateZoom(boolean reset) {
        ImageView imageView = imageViewRef.get();
        if (imageView == null) return;

        // Start values are captured once. The target is the image centered in the view at
        // fitScale, so a 2000 px image at fit 0.5 in a view centered at 500 gets targetLeft = 0.
        float currScale = this.currentScale;
        float targetScale = this.fitScale;
        float currLeft = this.imageBounds.left;
        float currTop = this.imageBounds.top;
        float targetLeft = this.viewBounds.centerX() - (this.imageWidth * this.fitScale * 0.5f);
        float targetTop = this.viewBounds.centerY() - (this.imageHeight * this.fitScale * 0.5f);

        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // onTouch passes true on release below fit scale, and a double tap passes false.
        animator.setDuration(reset ? this.RESET_DURATION : this.ZOOM_DURATION);
        animator.setInterpolator(reset ? this.RESET_INTERPOLATOR : this.ZOOM_INTERPOLATOR);
        animator.addUpdateListener(new MoveScaleAnimatorListener(this, currScale, targetScale, currLeft, targetLeft, currTop, targetTop, imageView));
        animator.addListener((new Animator.AnimatorListener() {

            public @Override void onAnimationCancel(Animator animation) {
                // A cancelled animation leaves scale and bounds wherever it stopped.
                ImageZoomController.this.isAnimating = false;
            }

            public @Override void onAnimationEnd(Animator animation) {
                ImageZoomController.this.isAnimating = false;
                // The final snap to exact fit-scale bounds is skipped if a layout changed fitScale
                // during the animation.
                if (targetScale == ImageZoomController.this.fitScale) {
                    ImageZoomController.this.currentScale = targetScale;
                    ImageZoomController.this.computeImageBounds();
                    ImageZoomController.this.settleBounds(false);
                    imageView.postInvalidate();
                }
            }
            public @Override void onAnimationStart(Animator animation) {
                ImageZoomController.this.isAnimating = true;
            }
            public @Override void onAnimationRepeat(Animator animation) {
            }
        }));
        animator.start();
    }

    /**
     * Sets the scale and shifts imageBounds so the image point under the focus stays under it. The
     * focus is clamped to the visible area. The scale is used as given, with no clamping here.
     */
    public void zoomAt(float newScale, float x, float y) {
        this.currentScale = newScale;
        RectF oldImageBounds = new RectF(this.imageBounds);
        computeImageBounds();
        RectF newImageBounds = this.imageBounds;
        float newx = Math.max(Math.min(x, visibleBounds.right), visibleBounds.left);
        float newy = Math.max(Math.min(y, visibleBounds.bottom), visibleBounds.top);
        float oldLeft = oldImageBounds.left;
        float oldRight = oldImageBounds.right;
        float newLeft = newImageBounds.left;
        float newRight = newImageBounds.right;

        // ex is where the image point under newx lands after re-centering. For old bounds 0..1000,
        // new bounds -500..1500 and newx 200: ex = 2000 * 200 / 1000 - 500 = -100, so the offset
        // is 300.
        float ex = oldRight - oldLeft == 0 ? 0.0f : (newRight - newLeft) * (newx - oldLeft) / (oldRight - oldLeft) + newLeft;

        float oldTop = oldImageBounds.top;
        float oldBottom = oldImageBounds.bottom;
        float newTop = newImageBounds.top;
        float newBottom = newImageBounds.bottom;

        float ey = oldBottom - oldTop == 0 ? 0.0f : (newBottom - newTop) * (newy - oldTop) / (oldBottom - oldTop) + newTop;

        // Zero-size old bounds give ex or ey = 0, which shifts the new bounds by the focus
        // coordinate.
        imageBounds.offset(newx - ex, newy - ey);
    }

    /**
     * Receives dismiss events of the image.
     */
    public interface DismissListener {
        void onDismissCancel(ImageView imageView);
        void onDragChanged(ImageView imageView);
        void onDismiss(ImageView imageView);
    }

    /**
     * Creates a new ImageZoomController for the given views.
     * @param imageView The ImageView instance to transform.
     * @param viewGroup The ViewGroup in which the image view is located.
     */
    public ImageZoomController(EditImageView imageView, ViewGroup viewGroup) {
        // Both listeners hold this controller and read its fields when gestures arrive.
        ScaleListener scaleListener = new ScaleListener(this);
        GestureListener gestureListener = new GestureListener(imageView, this);

        this.MAX_SCALE_RATIO = 5.0f;
        this.RESTORE_DURATION = 250L;
        this.FLING_DURATION  = 250L;
        this.ZOOM_DURATION = 375L;
        this.RESET_DURATION = 375L;
        this.SETTLE_DURATION = 250L;
        // Restore, fling, reset and settle share one static DecelerateInterpolator. Zoom gets its
        // own accelerate-decelerate curve.
        this.RESTORE_INTERPOLATOR = ImageZoomController.DECELERATE_INTERPOLATOR;
        this.FLING_INTERPOLATOR = RESTORE_INTERPOLATOR;
        this.ZOOM_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        this.RESET_INTERPOLATOR = FLING_INTERPOLATOR;
        this.SETTLE_INTERPOLATOR = RESET_INTERPOLATOR;
        // With MAX_SCALE_RATIO 5, a double tap targets 5 * 0.5 = 2.5 times fitScale.
        this.ZOOM_FACTOR = 0.5f;

        // An unstarted placeholder, so ACTION_DOWN can call cancel() before any fling has run.
        flingAnimator = new ValueAnimator();
        imageMatrix = new Matrix();
        viewRect = new Rect();
        canPanVertical = true;
        canPanHorizontal = true;
        currentScale = 1f;
        viewBounds = new RectF();
        imageBounds = new RectF();
        visibleBounds = new RectF();
        fitScale = 1f;
        maxScale = 1f;

        Drawable alphaDrawable = viewGroup.getBackground();
        if (alphaDrawable != null) {
            alphaDrawable.setAlpha(255);
        }

        // Touches are received by the container, not the image view.
        viewGroup.setOnTouchListener(this);
        viewGroup.addOnLayoutChangeListener(this);

        scaleDetector = new ScaleGestureDetector(viewGroup.getContext(), scaleListener);
        gestureDetector = new GestureDetector(viewGroup.getContext(), gestureListener);
        scroller = new OverScroller(viewGroup.getContext());

        float distanceDp = 96;
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, distanceDp, viewGroup.getResources().getDisplayMetrics());

        // Clears any matrix, Y offset or running view animation already on the image view.
        imageView.setImageMatrix(null);
        imageView.setY(0.0f);
        imageView.animate().cancel();

        // MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Weak references keep the controller from holding the views alive.
        imageViewRef = new WeakReference<>(imageView);
        viewGroupRef = new WeakReference<>(viewGroup);
    }

    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
}
