package app.animation

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.core.view.ViewCompat

/**
 * Animator listener for animating only the scale (zoom) of the image.
 * The animated value is used as the scale; the stored focus point is
 * passed on to the owner's zoom together with it.
 */
internal class ScaleAnimatorListener(
    private val owner: ImageZoomController,
    private val focusX: Float, private val focusY: Float,
    private val imageView: ImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws.
        val scale = animation.animatedValue as Float

        // The animated value is the scale itself.
        owner.zoomAt(scale, focusX, focusY)

        ViewCompat.postInvalidateOnAnimation(imageView)
        // The matrix is refreshed after zoomAt so the view shows the new scale.
        owner.updateMatrix()
    }
}
