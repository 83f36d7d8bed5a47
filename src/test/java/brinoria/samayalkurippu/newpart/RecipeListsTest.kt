/*
 * Checks the recipe list screens and the detail pagers they open. It covers row titles, the
 * favourite mark toggled from a detail page, the pager position after night mode, and the share
 * targets offered. The package helpers startApp, rows, tapRow, started, page and idle do the
 * driving, and startApp runs before each test. Favourite marks are checked on a newly built list
 * activity, so the mark has to come from stored state rather than from the list that opened the
 * page.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.idle
import brinoria.samayalkurippu.page
import brinoria.samayalkurippu.ServerRule
import brinoria.samayalkurippu.startApp
import brinoria.samayalkurippu.rows
import brinoria.samayalkurippu.started
import brinoria.samayalkurippu.tapRow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecipeListsTest {
    @get:Rule
    val rule = ServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startApp()
    }

    private fun title(page: Fragment) = page.requireView().findViewById<TextView>(R.id.sticky).text.toString()

    /**
     * Each call builds and sets up a new activity, so its rows reflect whatever state earlier
     * steps saved.
     */
    private fun <A : Activity> list(cls: Class<A>) =
        Robolectric.buildActivity(cls).setup().get().findViewById<ListView>(R.id.list)

    /**
     * The row is rendered through the adapter, and mark_img's visibility stands for the favourite
     * state.
     */
    private fun markShown(list: ListView, position: Int) =
        list.adapter.getView(position, null, list).findViewById<View>(R.id.mark_img).visibility == View.VISIBLE

    /** Taps row `position` of `cls`'s list and opens the pager it starts. */
    private fun <A : Activity> openPager(cls: Class<A>, position: Int, pager: Class<out Activity>): Activity {
        val list = list(cls)
        tapRow(list, position)
        // The started intent's class is checked before the pager is built, so a wrong target fails
        // here and not inside the pager.
        val intent = started(list.context as Activity)
        assertEquals(pager.name, intent.component!!.className)
        // Idling after setup lets the pager attach its fragments before page<>() looks one up.
        return Robolectric.buildActivity(pager, intent).setup().get().also { idle() }
    }

    @Test
    fun villageRecipesOpenTheirPageWhoseFavouriteMarksTheRow() {
        assertEquals(listOf("fspfs; (2)", "Nfo;tuF fsp", "fk;G fsp", "\$o; (1)", "fk;ez;L \$o;"),
            rows(list(KiramathuFoodActivity::class.java)))
        // Position 2 is the third entry of the rows above. The opened page must carry that same
        // title.
        val pager = openPager(KiramathuFoodActivity::class.java, 2, MainActivityViewkiramam::class.java)
        val page = (pager as MainActivityViewkiramam).page<Fragmentdetailviewkiramam>()
        assertEquals("fk;G fsp", title(page))
        // The first click marks the row and the second unmarks it, and each state is read from a
        // fresh list.
        page.requireView().findViewById<View>(R.id.mark_but).performClick()
        assertEquals(true, markShown(list(KiramathuFoodActivity::class.java), 2))
        page.requireView().findViewById<View>(R.id.mark_but).performClick()
        assertEquals(false, markShown(list(KiramathuFoodActivity::class.java), 2))
    }

    @Test
    fun festivalRecipesOpenTheirPageWhoseFavouriteMarksTheRow() {
        assertEquals(listOf("nghq;fy; (2)", "rHf;fiug; nghq;fy;", "ntz; nghq;fy;", "jPghtsp (1)", "KWf;F"),
            rows(list(OtherFoodsActivity::class.java)))
        // Position 4 is the last of the five rows listed above.
        val pager = openPager(OtherFoodsActivity::class.java, 4, MainActivityView::class.java)
        val page = (pager as MainActivityView).page<Fragmentdetailview>()
        assertEquals("KWf;F", title(page))
        page.requireView().findViewById<View>(R.id.mark_but).performClick()
        assertEquals(true, markShown(list(OtherFoodsActivity::class.java), 4))
    }

    @Test
    fun kitchenTipsOpenATipPageThatNightModeRebuildsInPlace() {
        val tips = Robolectric.buildActivity(TipsActivityFood::class.java).setup().get()
        val list = tips.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("rikay; miw Fwpg;Gfs;", "vz;nza; Nrkpg;G"), rows(list))
        // The click listener sits on header_layout inside the row view, not on the list item.
        list.adapter.getView(1, null, list).findViewById<View>(R.id.header_layout).performClick()
        val intent = started(tips)
        assertEquals(MainActivitytips::class.java.name, intent.component!!.className)
        val pager = Robolectric.buildActivity(MainActivitytips::class.java, intent).setup().get()
        idle()
        assertEquals("vz;nza; Nrkpg;G", title(pager.page<Fragmentdetailtipsnew>()))
        // mode_but switches night mode. The choice is kept in the mode_night preference checked
        // below.
        pager.page<Fragmentdetailtipsnew>().requireView().findViewById<View>(R.id.mode_but).performClick()
        idle()
        assertEquals(true, SharedPreference().getBoolean1(app, "mode_night"))
        // After the switch the pager is still at item 1, the tip that was tapped.
        assertEquals(1, pager.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }

    @Test
    fun aVillagePageLeavesMapsOutOfItsShareTargets() {
        // Two apps that accept ACTION_SEND with text/plain are registered, so the share dialog has
        // candidates to filter.
        for (pkg in listOf("com.google.android.apps.maps", "org.example.mail")) {
            val app1 = ComponentName(pkg, "$pkg.Send")
            shadowOf(app.packageManager).addActivityIfNotPresent(app1)
            shadowOf(app.packageManager).addIntentFilterForActivity(app1, IntentFilter(Intent.ACTION_SEND, "text/plain"))
        }
        val pager = openPager(KiramathuFoodActivity::class.java, 1, MainActivityViewkiramam::class.java)
        (pager as MainActivityViewkiramam).page<Fragmentdetailviewkiramam>().requireView()
            .findViewById<View>(R.id.share_but).performClick()
        val apps = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.share_list)
        // Only the mail package is left in share_list; the maps package is not offered.
        assertEquals(listOf("org.example.mail"), (0 until apps.adapter.count).map {
            apps.adapter.getView(it, null, apps).findViewById<TextView>(R.id.tv_app_package_name).text.toString()
        })
    }
}
