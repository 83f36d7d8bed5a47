package brinoria.samayalkurippu.newpart

import androidx.viewpager.widget.ViewPager

/**
 * The kitchen tips' pager, on MainActivityView's pattern (the village recipes' pager with other
 * pages): one Fragmentdetailtipsnew page per TipsActivityFood tip, the tip's title as the page's
 * "title", opening on the page saved under "IDD".
 */
class MainActivitytips : MainActivityViewkiramam() {
    override fun keep(pager: ViewPager, pages: Adapter) {
        viewPager = pager
        adapter = pages
    }

    override fun addPages(pages: Adapter) {
        for (title in TipsActivityFood.resipeNames1) pages.addFragment(Fragmentdetailtipsnew(), title)
    }

    companion object {
        lateinit var viewPager: ViewPager
        var adapter: Adapter? = null
    }
}
