/*
 * Draws one dot per page of the attached ViewPager, filled for the current page and outlined for
 * the others. setViewPager registers this view as the pager's page-change listener and reads its
 * current item; onPageSelected updates current and redraws. Every page callback is also passed on
 * to the listener set through setOnPageChangeListener. The dot count is read from the adapter at
 * draw time, so notifyDataSetChanged only has to redraw.
 */
package brinoria.samayalkurippu.newpart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import brinoria.samayalkurippu.R

/** A row of dots under a ViewPager, one per page, the current page's filled. */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), PageIndicator {
    private var pager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var current = 0
    /**
     * Four density-independent pixels, given in pixels; the outline is a third of this wide.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.colorPrimary) }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = fill.color
        style = Paint.Style.STROKE
        strokeWidth = radius / 3
    }

    override fun setViewPager(view: ViewPager?) {
        // Leaves the previous pager first, so switching pagers does not leave this view listening
        // to two of them.
        pager?.removeOnPageChangeListener(this)
        pager = view
        view?.addOnPageChangeListener(this)
        current = view?.currentItem ?: 0
        invalidate()
    }

    override fun setViewPager(view: ViewPager?, initialPosition: Int) {
        setViewPager(view)
        setCurrentItem(initialPosition)
    }

    override fun setCurrentItem(item: Int) {
        pager?.currentItem = item
        current = item
        invalidate()
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        this.listener = listener
    }

    override fun notifyDataSetChanged() = invalidate()

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        current = position
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pager?.adapter?.count ?: 0
        val gap = radius * 3
        // The row of dots is centred: a width of 200 with radius 8 gives a gap of 24, so five dots
        // start at x = (200 - 96) / 2 = 52 and end at 148. With no adapter the count is 0 and
        // nothing is drawn.
        var x = (width - gap * (count - 1)) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(x, height / 2f, radius, if (i == current) fill else stroke)
            x += gap
        }
    }
}
