/*
 * Drives the recipe screens under Robolectric while ServerRule's local server runs. Each test
 * first seeds the static ListFragment1 lists or the prefs, then builds an activity and idles the
 * main looper so the pager's fragments get views. It then clicks buttons and rows and checks
 * titles, prefs, the mark tables in myDB and the intents that get started. An intent started from
 * one screen is the one the next Robolectric activity is built from, so a test follows the path a
 * user takes from a list to a pager page.
 */
package brinoria.samayalkurippu

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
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

@RunWith(RobolectricTestRunner::class)
class RecipePagesTest {
    @get:Rule
    val rule = ServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreference()

    @Before
    fun setUp() {
        // Runs before every test. The mark and mark1 tables must exist afterwards, because the
        // second test inserts into them without creating them.
        startApp()
    }

    /**
     * Reads the page's R.id.sticky heading. requireView throws until the fragment has a view,
     * which is why each call comes after idle().
     */
    private fun title(page: Fragment) = page.requireView().findViewById<TextView>(R.id.sticky).text.toString()

    private fun marks(table: String): Int {
        // Opens the app's myDB file by name. Mode 0 is Context.MODE_PRIVATE.
        val myDB = app.openOrCreateDatabase("myDB", 0, null)
        // Takes the count from the cursor. use closes the cursor even when the query throws, for
        // example on an absent table.
        return myDB.rawQuery("SELECT * FROM $table", null).use { it.count }
    }

    /**
     * Seeds a two-row list with ids 1 and 2 and sets IDD to 1. The pager then opens on the second
     * row, so its page must show that row's name.
     */
    @Test
    fun aRecipeMarkedFavouriteIsListedInFavouritesAndOpensFromThere() {
        // As the "Recipe wise" tab leaves them: its rows' names and ids, the tapped row as IDD.
        ListFragment1.mList = arrayOf("fj;jupf;fha; rhk;ghH", "fj;jupf;fha; nghupay;")
        ListFragment1.mList_id = intArrayOf(1, 2)
        prefs.putInt(app, "IDD", 1)
        val pager = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        val page = pager.page<Fragmentdetail12>()
        assertEquals("fj;jupf;fha; nghupay;", title(page))
        page.requireView().findViewById<View>(R.id.mark_but).performClick()
        // One tap on mark_but inserts exactly one row into mark.
        assertEquals(1, marks("mark"))

        val fav = Robolectric.buildActivity(FavActivity::class.java).setup().get()
        val list = fav.findViewById<ListView>(R.id.list)
        // The favourites list starts with a heading row, so the recipe sits at row 1.
        assertEquals(listOf("   tpUg;gkhditfs;", "fj;jupf;fha; nghupay;"), rows(list))
        tapRow(list, 1)
        val intent = started(fav)
        assertEquals(MainActivity3::class.java.name, intent.component!!.className)
        // IDD is reset to 0, the recipe's place among the favourites. That differs from its list
        // row, 1, which counts the heading.
        assertEquals(0, prefs.getInt(app, "IDD"))

        val favPager = Robolectric.buildActivity(MainActivity3::class.java, intent).setup().get()
        idle()
        val favPage = favPager.page<Fragmentdetail13>()
        assertEquals("fj;jupf;fha; nghupay;", title(favPage))
        // Unmarked there, it leaves the favourites, which then say so.
        favPage.requireView().findViewById<View>(R.id.mark_but).performClick()
        // The same button, pressed on the favourites' page, removes the mark and takes mark back
        // to 0 rows.
        assertEquals(0, marks("mark"))
        val empty = Robolectric.buildActivity(FavActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.no_data).visibility)
    }

    @Test
    fun aFavouriteWhoseRecipeIsGoneLeavesTheOthersListed() {
        // mark holds id 2, a recipe the app has. mark1 holds an id with no recipe behind it, and
        // the listing must still show the recipe for id 2.
        val myDB = app.openOrCreateDatabase("myDB", 0, null)
        myDB.execSQL("INSERT INTO mark (cat_id) VALUES (2)")
        myDB.execSQL("INSERT INTO mark1 (cat_id) VALUES (99999)")
        val fav = Robolectric.buildActivity(FavActivity::class.java).setup().get()
        assertTrue(rows(fav.findViewById(R.id.list)).contains("fj;jupf;fha; nghupay;"))
    }

    @Test
    fun nightModeAndFontSizeRebuildThePages() {
        ListFragment1.mList = arrayOf("fj;jupf;fha; rhk;ghH")
        ListFragment1.mList_id = intArrayOf(1)
        prefs.putInt(app, "IDD", 0)
        val pager = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        // Kept so it can be compared with the view after the mode change.
        val first = pager.page<Fragmentdetail12>().requireView()
        // Day mode drops the text's own sizes ("<font size=5>") so the chosen size applies.
        val day = shadowOf(first.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data
        assertTrue(day, day.contains("<font>fj;jupf;fha; - 4</font>"))
        // mode_but flips mode_night and rebuilds the pages. The page's view afterwards is a new
        // object, hence assertNotSame.
        first.findViewById<View>(R.id.mode_but).performClick()
        idle()
        assertTrue(prefs.getBoolean1(app, "mode_night"))
        assertNotSame(first, pager.page<Fragmentdetail12>().requireView())

        pager.page<Fragmentdetail12>().requireView().findViewById<View>(R.id.font_but).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Seek progress 7 shows as 12 in font_txt, so the label is progress plus 5. The pref
        // stores the raw 7, not the label.
        dialog.findViewById<AppCompatSeekBar>(R.id.font_seek).progress = 7
        assertEquals("12", dialog.findViewById<TextView>(R.id.font_txt).text.toString())
        dialog.dismiss()
        // The size is checked only after the dialog is dismissed and the looper has run.
        idle()
        assertEquals(7, prefs.getInt(app, "font_sizee"))
    }

    @Test
    fun sharingSendsTheRecipeInUnicodeTamilToTheChosenApp() {
        // A send activity registered for ACTION_SEND with text/plain gives the share dialog a
        // single entry, at position 0.
        val mail = ComponentName("org.example.mail", "org.example.mail.Send")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "text/plain"))
        ListFragment1.mList = arrayOf("fj;jupf;fha; rhk;ghH")
        ListFragment1.mList_id = intArrayOf(1)
        prefs.putInt(app, "IDD", 0)
        val pager = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        pager.page<Fragmentdetail12>().requireView().findViewById<View>(R.id.share_but).performClick()
        val apps = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.share_list)
        // Clicks the entry through the list's item-click path, using a view built by its adapter,
        // as a tap would.
        apps.performItemClick(apps.adapter.getView(0, null, apps), 0, 0)
        val sent = started(pager)
        // The intent names the chosen component explicitly. Its subject and text are in Unicode
        // Tamil script, with each ingredient on its own line.
        assertEquals(mail, sent.component)
        assertEquals("கத்தரிக்காய் சாம்பார்", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("கத்தரிக்காய் - 4\nதுவரம் பருப்பு - 1 கப்"))
    }

    @Test
    fun medicineTipsOpenTheirPage() {
        // The medicine-tips list starts with a heading row. Row 1 is the tip, and the page
        // MainActivity1 opens must carry that row's title.
        val cat = Robolectric.buildActivity(CatActivity1::class.java).setup().get()
        val list = cat.findViewById<ListView>(R.id.list)
        assertEquals(listOf("kUj;Jt Fwpg;Gfs;", "fPiu"), rows(list))
        tapRow(list, 1)
        val intent = started(cat)
        assertEquals(MainActivity1::class.java.name, intent.component!!.className)
        val pager = Robolectric.buildActivity(MainActivity1::class.java, intent).setup().get()
        idle()
        assertEquals("fPiu", title(pager.page<Fragmentdetailtipsnew1>()))
    }

    @Test
    fun fastFoodOpensItsPageAfterTheFirstVisitDemo() {
        // Both category prefs are written before Mainfastfood is built, which then lists three
        // rows.
        prefs.putString(app, "MAIN_CAT", "Jupj czTfs;")
        prefs.putString(app, "sub_cat1", "Jupj czTfs;")
        val food = Robolectric.buildActivity(Mainfastfood::class.java).setup().get()
        val list = food.findViewById<ListView>(R.id.list)
        assertEquals(listOf("gh];jh (2)", "gh];jh", "Nehl;by]; gh];jh"), rows(list))
        tapRow(list, 2)
        val intent = started(food)
        assertEquals(MainActivity4::class.java.name, intent.component!!.className)
        val pager = Robolectric.buildActivity(MainActivity4::class.java, intent).setup().get()
        idle()
        assertEquals("Nehl;by]; gh];jh", title(pager.page<Fragmentdetail4>()))
        // The page opens with a demo dialog, and pressing its OK records demo as 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnok).performClick()
        assertEquals(1, prefs.getInt(app, "demo"))
    }

    @Test
    fun tipsOpenTheirPage() {
        val tips = Robolectric.buildActivity(TipsActivity::class.java).setup().get()
        val list = tips.findViewById<ListView>(R.id.listView)
        // The row view's own click listener starts the page, so the test clicks the view built by
        // the adapter rather than a list item.
        list.adapter.getView(1, null, list).performClick()
        val intent = started(tips)
        assertEquals(MainActivity5::class.java.name, intent.component!!.className)
        val pager = Robolectric.buildActivity(MainActivity5::class.java, intent).setup().get()
        idle()
        assertEquals("gUg;G Ntf itj;jy;", title(pager.page<Fragmentdetailtipsnew2>()))
    }

    @Test
    fun typingOnTheSearchKeyboardListsAMatchThatOpens() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // கோ ழி: the consonant, then the sign keys, which reorder it the way Bamini types it.
        for (key in listOf(R.id.ka, R.id.ohh, R.id.lla, R.id.e)) search.findViewById<View>(key).performClick()
        // The field holds the Bamini form of the keys typed, and that form is what the search
        // matches.
        assertEquals("Nfhop", search.findViewById<TextView>(R.id.edit_text_search).text.toString())
        val results = search.findViewById<RecyclerView>(R.id.listView)
        val adapter = results.adapter!!
        assertEquals(1, adapter.itemCount)
        // A holder is created and bound by hand, so row 0 can be read and clicked without relying
        // on the RecyclerView's layout.
        val holder = adapter.createViewHolder(results, 0)
        adapter.bindViewHolder(holder, 0)
        // The match is listed in Unicode Tamil, while the page it opens shows its heading in the
        // encoded form.
        assertEquals("கோழி குழம்பு", holder.itemView.findViewById<TextView>(R.id.header).text.toString())
        holder.itemView.performClick()
        val intent = started(search)
        assertEquals(Main_Activity_123::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(Main_Activity_123::class.java, intent).setup().get()
        assertEquals("Nfhop Fok;G", page.findViewById<TextView>(R.id.sticky).text.toString())
    }
}
