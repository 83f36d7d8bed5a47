/*
 * Pinch gestures reach the scale detector, which keeps the running zoom factor and a zoom matrix
 * scaled around each gesture's focus point. apply then sets the image matrix to the centred fit of
 * the drawable followed by that zoom, and reruns on layout and on a new drawable, so the fit
 * follows the view's size while the zoom is kept.
 */
package brinoria.samayalkurippu.newpart

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView that zooms with a pinch, between its fitted size and four times that, around the fingers. */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private var scale = 1f
    private val zoom = Matrix()
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            // The product is clamped, then divided back: at scale 3.5 a gesture of 1.5 gives 5.25,
            // clamped to 4, so factor is 4/3.5 and scale lands exactly on 4.
            val factor = (scale * d.scaleFactor).coerceIn(1f, 4f) / scale
            scale *= factor
            zoom.postScale(factor, factor, d.focusX, d.focusY)
            // At the fitted size the matrix is cleared, dropping any shift left by off-centre
            // focus points.
            if (scale == 1f) zoom.reset()
            apply()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        apply()
        return changed
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        apply()
    }

    /** The fitted (centred) image, then the pinch zoom on top of it. */
    private fun apply() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        val fit = Matrix()
        fit.setRectToRect(
            android.graphics.RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
        )
        fit.postConcat(zoom)
        scaleType = ScaleType.MATRIX
        imageMatrix = fit
    }
}
