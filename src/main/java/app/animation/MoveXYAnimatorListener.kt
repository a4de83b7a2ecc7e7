package app.animation

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.core.view.ViewCompat

/**
 * Animator listener that moves the image bounds from (startX, startY)
 * to (endX, endY) without changing their size or the scale.
 */
internal class MoveXYAnimatorListener(
    private val owner: ImageZoomController,
    private val startX: Float, private val endX: Float,
    private val startY: Float, private val endY: Float,
    private val imageView: ImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws.
        val t = (animation.animatedValue as Float)

        // Interpolate the left/top position of imageBounds.
        val x = (endX - startX) * t + startX
        val y = (endY - startY) * t + startY
        // offsetTo keeps width and height, so only the position changes.
        owner.imageBounds.offsetTo(x, y)

        ViewCompat.postInvalidateOnAnimation(imageView)
        // The matrix is rebuilt after the bounds change so the view shows the new position.
        owner.updateMatrix()
    }
}
