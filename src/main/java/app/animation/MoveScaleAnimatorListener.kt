package app.animation

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.core.view.ViewCompat

/**
 * Move + scale animator listener: interpolates the scale and the
 * left/top position of the image bounds together.
 */
internal class MoveScaleAnimatorListener(
    private val owner: ImageZoomController,
    private val startScale: Float,
    private val endScale: Float,
    private val startX: Float, private val endX: Float,
    private val startY: Float, private val endY: Float,
    private val imageView: ImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val t = (animation.animatedValue as Float)

        // Interpolate scale between startScale and endScale.
        val newScale = (endScale - startScale) * t + startScale
        // The scale is set before computeImageBounds so the recomputed bounds use the new size.
        owner.currentScale = newScale

        // Interpolate X (left).
        val tX = (endX - startX) * t + startX

        // Recompute the bounds, then move them to the interpolated left/top.
        owner.computeImageBounds()
        // Y uses (end − start) · t + start. For example, 100 to 300 at t = 0.25 gives 150.
        owner.imageBounds.offsetTo(tX, (endY - startY) * t + startY)
        // Settling runs after offsetTo, so it sees the interpolated position.
        owner.settleBounds(false)

        ViewCompat.postInvalidateOnAnimation(imageView)
        owner.updateMatrix()
    }
}
