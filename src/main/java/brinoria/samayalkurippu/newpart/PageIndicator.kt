package brinoria.samayalkurippu.newpart

import androidx.viewpager.widget.ViewPager

/**
 * Extends OnPageChangeListener so the indicator itself can be registered on the ViewPager and
 * receive its scroll and selection events.
 */
interface PageIndicator : ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    fun setViewPager(view: ViewPager?, initialPosition: Int)

    /**
     * Bind the indicator to a ViewPager.
     */
    fun setViewPager(view: ViewPager?)

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    fun setCurrentItem(item: Int)

    /**
     * Set a page change listener which will receive forwarded events.
     */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?)

    /**
     * Notify the indicator that the fragment list has changed.
     */
    fun notifyDataSetChanged()
}
