package app.animation

import android.animation.ValueAnimator
import android.widget.ImageView
import androidx.core.view.ViewCompat

/**
 * Animator listener for animating only the scale (zoom) of the image.
 * The animated value is used as the scale; the two stored values are
 * passed on to the owner's zoom together with it.
 */
internal class ScaleAnimatorListener(
    private val owner: ImageZoomController,
    private val startValue: Float, private val endValue: Float,
    private val imageView: ImageView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws.
        val t = animation.animatedValue as Float

        // The animated value is the scale itself.
        owner.zoomAt(t, startValue, endValue)

        ViewCompat.postInvalidateOnAnimation(imageView)
        // The matrix is refreshed after zoomAt so the view shows the new scale.
        owner.updateMatrix()
    }
}
