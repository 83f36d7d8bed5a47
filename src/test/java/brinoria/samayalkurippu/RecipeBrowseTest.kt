/*
 * Tests browsing the recipes in samayal.db. CatActivity lists a category's subcategories,
 * View_Activity shows them on two tabs (ListFragment and ListFragment1), and a tapped recipe opens
 * a pager page. The screens read their selection from SharedPreference keys such as MAIN_CAT,
 * sub_cat1 and IDD, so tests write those keys before building a screen. The top-level helpers here
 * are also used by the other test files in this package.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import brinoria.samayalkurippu.newpart.KiramathuFoodActivity
import brinoria.samayalkurippu.newpart.OtherFoodsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs everything queued on the main looper, so posted work and fragment transactions finish
 * before the next check.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Each row's text as the list shows it, section headers included. */
fun rows(list: ListView): List<String> = (0 until list.adapter.count).map {
    // Each position gets a fresh view. Section headers carry their text in header, recipe rows in
    // name.
    val v = list.adapter.getView(it, null, list)
    (v.findViewById<TextView>(R.id.name) ?: v.findViewById<TextView>(R.id.header)).text.toString()
}

/** Taps the row of the list's item at position (its `layout` view, where the screens listen). */
fun tapRow(list: ListView, position: Int) {
    // The view comes straight from getView, so the click runs whatever listener the adapter
    // attached, and idle lets the resulting start and preference writes finish.
    list.adapter.getView(position, null, list).findViewById<View>(R.id.layout).performClick()
    idle()
}

/**
 * Pops the next intent the activity started. Robolectric gives null when there is none, and
 * returning that as a non-null Intent throws.
 */
fun started(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

/**
 * The first attached fragment of type F. first() throws when none is attached, which is why tests
 * idle after switching tabs.
 */
inline fun <reified F : Fragment> FragmentActivity.page(): F =
    supportFragmentManager.fragments.filterIsInstance<F>().first()

@RunWith(RobolectricTestRunner::class)
class RecipeBrowseTest {
    @get:Rule
    val rule = ServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreference()

    // Each test starts from a launched app, so samayal.db and myDB are ready.
    @Before
    fun setUp() {
        startApp()
    }

    @Test
    fun aCategoryListsItsSubCategoriesAndOpensTheirTabs() {
        prefs.putString(app, "MAIN_CAT", "irtk;")
        val cat = Robolectric.buildActivity(CatActivity::class.java).setup().get()
        val list = cat.findViewById<ListView>(R.id.list)
        // The category is the header row, and each subcategory has two spaces and its recipe count
        // appended.
        assertEquals(listOf("irtk;", "fha;fwpfs;  (3)", "fPiufs;  (2)"), rows(list))
        tapRow(list, 1)
        val intent = started(cat)
        assertEquals(View_Activity::class.java.name, intent.component!!.className)
        // Tapping row 1 stores that subcategory in sub_cat1 for View_Activity to read.
        assertEquals("fha;fwpfs;", prefs.getString(app, "sub_cat1"))

        val view = Robolectric.buildActivity(View_Activity::class.java, intent).setup().get()
        idle()
        // The action bar shows the subcategory in Tamil script with its count.
        assertEquals("காய்கறிகள் (3)", view.supportActionBar!!.title)
        val byCategory = view.page<ListFragment>().listview!!
        // Three recipes under two headers, each header carrying its row count.
        assertEquals(listOf("fj;jupf;fha; (2)", "fj;jupf;fha; rhk;ghH", "fj;jupf;fha; nghupay;",
            "cUisf;fpoq;F (1)", "cUisf;fpoq;F nghupay;"), rows(byCategory))

        view.findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
        idle()
        val byRecipe = view.page<ListFragment1>().listview!!
        assertEquals(listOf("rhk;ghH (1)", "fj;jupf;fha; rhk;ghH",
            "nghupay; (2)", "fj;jupf;fha; nghupay;", "cUisf;fpoq;F nghupay;"), rows(byRecipe))
        // Positions count headers as well. The rows are header, recipe, header, recipe, recipe, so
        // position 3 is the second recipe, index 1, and 1 is what lands in IDD.
        tapRow(byRecipe, 3)
        assertEquals(MainActivity2::class.java.name, started(view).component!!.className)
        assertEquals(1, prefs.getInt(app, "IDD"))
    }

    @Test
    fun aRecipeTappedOnTheCategoryTabOpensItsPageWhereItCanBeMarkedAndIsShownMarkedOnReturn() {
        prefs.putString(app, "MAIN_CAT", "irtk;")
        prefs.putString(app, "sub_cat1", "fha;fwpfs;")
        val screen = Robolectric.buildActivity(View_Activity::class.java).setup()
        val view = screen.get()
        idle()
        val list = view.page<ListFragment>().listview!!
        // Row 4 is the only recipe under the second header. mark_img shows once that recipe is in
        // myDB's mark table.
        fun marked() = list.adapter.getView(4, null, list).findViewById<View>(R.id.mark_img).visibility == View.VISIBLE
        assertFalse(marked())
        tapRow(list, 4)
        val intent = started(view)
        assertEquals(MainActivityFrag1::class.java.name, intent.component!!.className)
        // IDD skips headers: positions 1, 2 and 4 are recipes, so position 4 gives 2.
        assertEquals(2, prefs.getInt(app, "IDD"))

        val pager = Robolectric.buildActivity(MainActivityFrag1::class.java, intent).setup().get()
        idle()
        // The pager can hold several Fragmentdetail1 pages, and this recipe's page is the one
        // whose title argument is "3".
        val page = pager.supportFragmentManager.fragments.filterIsInstance<Fragmentdetail1>()
            .single { it.arguments!!.getString("title") == "3" }.requireView()
        assertEquals("cUisf;fpoq;F nghupay;", page.findViewById<TextView>(R.id.sticky).text.toString())
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data.contains("cUisf;fpoq;F - 3"))
        // mark_but stores the recipe's cat_id, 3, in mark.
        page.findViewById<View>(R.id.mark_but).performClick()
        val myDB = app.openOrCreateDatabase("myDB", 0, null)
        assertEquals(listOf(3), myDB.rawQuery("SELECT cat_id FROM mark", null).use { c ->
            (0 until c.count).map { c.moveToPosition(it); c.getInt(0) } })
        // Taking the activity through stop and restart to resume makes the list read mark again,
        // so row 4 now shows its mark.
        screen.pause().stop().restart().start().resume()
        idle()
        assertTrue(marked())
    }

    @Test
    fun aRecipeAddedLaterIsListedUnderItsOwnHeaderOnEachSectionedList() {
        // Rows written straight into samayal.db: each new recipe joins its existing header's
        // section, and that header's count rises, for example from 2 to 3, instead of a new
        // section opening.
        app.openOrCreateDatabase("samayal.db", 0, null).use { db ->
            for (row in listOf("main_table VALUES (20, 'irtk;', 'fha;fwpfs;', 'fj;jupf;fha;', 'fj;jupf;fha; fwp', '1', '0', '<p>-</p>', '0', '')",
                    "main_table VALUES (21, 'Jupj czTfs;', 'Jupj czTfs;', 'dhy;', 'dhy; Nrhwp', '4', '0', '<p>-</p>', '0', '')",
                    "main_table VALUES (22, 'Jupj czTfs;', 'Jupj czTfs;', 'gh];jh', 'gh];jh rhk;ghH', '4', '0', '<p>-</p>', '0', '')",
                    "kiramathu_samayal VALUES (4, 'fspfs;', 'ey fsp', '0', '<p>-</p>')",
                    "vilakala_samayal VALUES (4, 'nghq;fy;', '0', 'ghy; nghq;fy;', '<p>-</p>')")) db.execSQL("INSERT INTO $row")
        }
        prefs.putString(app, "MAIN_CAT", "irtk;")
        prefs.putString(app, "sub_cat1", "fha;fwpfs;")
        val view = Robolectric.buildActivity(View_Activity::class.java).setup().get()
        idle()
        assertEquals(listOf("fj;jupf;fha; (3)", "fj;jupf;fha; rhk;ghH", "fj;jupf;fha; nghupay;", "fj;jupf;fha; fwp",
            "cUisf;fpoq;F (1)", "cUisf;fpoq;F nghupay;"), rows(view.page<ListFragment>().listview!!))

        prefs.putString(app, "MAIN_CAT", "Jupj czTfs;")
        prefs.putString(app, "sub_cat1", "Jupj czTfs;")
        // Each call builds a fresh screen, so it reads the rows just inserted.
        fun list(cls: Class<out Activity>) = Robolectric.buildActivity(cls).setup().get().findViewById<ListView>(R.id.list)
        assertEquals(listOf("gh];jh (3)", "gh];jh", "Nehl;by]; gh];jh", "gh];jh rhk;ghH", "dhy; (1)", "dhy; Nrhwp"),
            rows(list(Mainfastfood::class.java)))
        assertEquals(listOf("fspfs; (3)", "Nfo;tuF fsp", "fk;G fsp", "ey fsp", "\$o; (1)", "fk;ez;L \$o;"),
            rows(list(KiramathuFoodActivity::class.java)))
        assertEquals(listOf("nghq;fy; (3)", "rHf;fiug; nghq;fy;", "ntz; nghq;fy;", "ghy; nghq;fy;", "jPghtsp (1)", "KWf;F"),
            rows(list(OtherFoodsActivity::class.java)))
    }

    /** Checks the filter dialog's row `row` and submits it. */
    private fun filter(tab: Fragment, row: Int) {
        // The tab's fab opens the filter dialog. Checking one row and pressing submitbtn leaves
        // only that section in the tab's list.
        tab.requireView().findViewById<View>(R.id.fab).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val choices = dialog.findViewById<ListView>(R.id.list)
        choices.adapter.getView(row, null, choices).findViewById<CheckBox>(R.id.chk).performClick()
        dialog.findViewById<View>(R.id.submitbtn).performClick()
        idle()
    }

    @Test
    fun bothTabsFilterTheirSections() {
        prefs.putString(app, "MAIN_CAT", "irtk;")
        prefs.putString(app, "sub_cat1", "fha;fwpfs;")
        prefs.putString(app, "sub_cunt", "3")
        val view = Robolectric.buildActivity(View_Activity::class.java).setup().get()
        idle()
        val byCategory = view.page<ListFragment>()
        filter(byCategory, 1)
        assertEquals(listOf("cUisf;fpoq;F (1)", "cUisf;fpoq;F nghupay;"), rows(byCategory.listview!!))
        // The category tab saves its choice as filter_val. The recipe tab uses filter_val1, whose
        // saved text ends in ">".
        assertEquals("cUisf;fpoq;F", prefs.getString(app, "filter_val"))

        view.findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
        idle()
        val byRecipe = view.page<ListFragment1>()
        // Row 0 of the recipe tab's dialog keeps only the first section of that tab.
        filter(byRecipe, 0)
        assertEquals(listOf("rhk;ghH (1)", "fj;jupf;fha; rhk;ghH"), rows(byRecipe.listview!!))
        assertEquals("rhk;ghH>", prefs.getString(app, "filter_val1"))
    }
}
