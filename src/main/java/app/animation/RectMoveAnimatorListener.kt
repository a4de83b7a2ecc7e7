package app.animation

import android.animation.ValueAnimator
import android.graphics.RectF
import android.widget.ImageView
import androidx.core.view.ViewCompat

/**
 * Animator listener that interpolates left/top directly.
 * Each update interpolates between animation-start and animation-end positions.
 */
internal class RectMoveAnimatorListener(
    private val owner: ImageZoomController,
    private val startRect: RectF,
    private val endRect: RectF,
    private val imageView: ImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Only left and top of the two rects are read. offsetTo keeps the current width and height
        // whatever the rects' sizes.
        val t = animation.animatedValue as Float

        // Interpolate current position between startRect and endRect.
        val x = (endRect.left - startRect.left) * t + startRect.left
        val y = (endRect.top - startRect.top) * t + startRect.top

        owner.imageBounds.offsetTo(x, y)

        ViewCompat.postInvalidateOnAnimation(imageView)
        // The matrix is rebuilt after each move so the view follows the bounds.
        owner.updateMatrix()
    }
}
