/*
 * Drives MainActivity through Robolectric, with ServerRule's server answering the app's requests.
 * Most tests begin with startApp, so samayal.db, myDB's tables and the location lists are already
 * in place. They then tap tiles, drawer items and dialogs, and read the result from the next
 * started intent, SharedPreference, myDB or the server's stored tables. The badge test builds a
 * second MainActivity after writing rows. The link test resolves an intent without starting the
 * app.
 */
package brinoria.samayalkurippu

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import brinoria.samayalkurippu.newpart.ContractorHome
import brinoria.samayalkurippu.newpart.Deeplink_Activity
import brinoria.samayalkurippu.newpart.FoodNeedHome
import brinoria.samayalkurippu.newpart.KalyanStoreHome
import brinoria.samayalkurippu.newpart.KiramathuFoodActivity
import brinoria.samayalkurippu.newpart.LoginFrontPage
import brinoria.samayalkurippu.newpart.OtherFoodsActivity
import brinoria.samayalkurippu.newpart.QuestionAnswerHome
import brinoria.samayalkurippu.newpart.TipsActivityFood
import brinoria.samayalkurippu.newpart.UserSamayalHome
import brinoria.samayalkurippu.newpart.ViyaparigalHome
import brinoria.samayalkurippu.shop.Shop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The server's data supplies the state and district lists, and its store records what the app
     * posts, such as feedback.
     */
    @get:Rule
    val rule = ServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Opens myDB on each call and closes only the cursor. SQLite's rawQuery throws on a table that
     * does not exist, so a call also proves the table is there.
     */
    private fun count(sql: String) =
        app.openOrCreateDatabase("myDB", 0, null).rawQuery(sql, null).use { it.count }

    @Test
    fun theStartCopiesTheDbMakesTheTablesLoadsTheLocationsAndShowsTheMainScreen() {
        val main = startApp()
        // After the start, the DB_MOVE31 flag must read 1, and main_table must hold the same 12
        // rows that DataBaseHelperTest reads.
        assertEquals(1, SharedPreference().getInt(app, "DB_MOVE31"))
        assertEquals(12, DataBaseHelper(app).getQry("select * from main_table").count)
        // The `!!` requires Utils.dialog to have been made during the start, and it must be closed
        // by the time loading ends.
        assertFalse(Utils.dialog!!.isShowing)
        // The counts are thrown away: the loop only asserts that each of these six tables exists,
        // because a missing one makes the query throw.
        for (t in listOf("mark", "mark1", "mark2", "mark3", "noti_cal", "notify_mark")) count("select * from $t")
        // Each state and district entry in the server's JSON must be stored exactly once, so the
        // table counts equal the array lengths.
        assertEquals(rule.server.data.array("State").length(), count("select * from state_list_table"))
        assertEquals(rule.server.data.array("District").length(), count("select * from district_list_table"))

        // What the main screen shows (the README's start command prints it).
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // The tile group is found as tile_veg's parent, and the printout casts every child to
        // Button, so a non-Button child there would fail this test.
        val tiles = main.findViewById<View>(R.id.tile_veg).parent as android.view.ViewGroup
        println("Main screen: " + toolbar.title)
        for (i in 0 until tiles.childCount) println("  tile: " + (tiles.getChildAt(i) as Button).text)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        for (i in 0 until menu.size()) println("  drawer: " + menu.getItem(i).title)
        // The tile group has 22 children, so adding or removing a tile in the layout changes this
        // number.
        assertEquals(22, tiles.childCount)
    }

    @Test
    fun eachTileAndDrawerItemOpensItsScreen() {
        val main = startApp()
        val tiles = mapOf(
            R.id.tile_veg to CatActivity::class.java, R.id.tile_fastfood to Mainfastfood::class.java,
            R.id.tile_medicine to CatActivity1::class.java, R.id.tile_saved to NotiMark::class.java,
            R.id.tile_shop to Shop::class.java, R.id.tile_login to LoginFrontPage::class.java,
            R.id.tile_festival to OtherFoodsActivity::class.java, R.id.tile_village to KiramathuFoodActivity::class.java,
            R.id.tile_question_answer to QuestionAnswerHome::class.java, R.id.tile_need_food to FoodNeedHome::class.java,
            R.id.tile_user_samayal to UserSamayalHome::class.java, R.id.tile_contractor to ContractorHome::class.java,
            R.id.tile_kalyanstore to KalyanStoreHome::class.java, R.id.tile_viyaparigal to ViyaparigalHome::class.java,
            R.id.tile_fav to FavActivity::class.java, R.id.tile_old_noti to OldNoti::class.java,
            R.id.tile_tips to TipsActivity::class.java, R.id.tile_tips_food to TipsActivityFood::class.java,
            R.id.search_but to SearchActivity::class.java, R.id.noti_but to NotificationList::class.java
        )
        // started pops the next intent MainActivity fired, so each click is checked against its
        // own intent in map order. A click that starts nothing fails at started's non-null return.
        for ((tile, screen) in tiles) {
            main.findViewById<View>(tile).performClick()
            assertEquals(screen.name, started(main).component!!.className)
        }
        // tile_sweets is checked by the category it stores in MAIN_CAT, not by a screen it opens.
        main.findViewById<View>(R.id.tile_sweets).performClick()
        assertEquals(",dpg;G tiffs;", SharedPreference().getString(app, "MAIN_CAT"))

        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        val drawer = mapOf(
            R.id.nav_set to Set_Activity::class.java, R.id.nav_saved to NotiMark::class.java,
            R.id.nav_noti to NotificationList::class.java, R.id.nav_pp to Mainpolicy::class.java,
            R.id.nav_fav to FavActivity::class.java, R.id.nav_profile to LoginFrontPage::class.java
        )
        // performIdentifierAction runs the item through the menu's callback, as a tap in the
        // drawer would.
        for ((item, screen) in drawer) {
            nav.menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, started(main).component!!.className)
        }
        // The drawer was never opened here, and it must still read as closed after all six
        // handlers have run.
        assertFalse(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(nav))
    }

    @Test
    fun unreadNotificationsShowOnTheBadge() {
        startApp()
        val myDB = app.openOrCreateDatabase("myDB", 0, null)
        // Three rows with isclose 0, so the badge is expected to read 3.
        repeat(3) { myDB.execSQL("insert into noti_cal (title, message, isclose, bm) values ('t', 'm', 0, 'b')") }
        // A new MainActivity is built after the inserts, so the badge is taken from the rows now
        // in noti_cal.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = main.findViewById<TextView>(R.id.noti_text)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("3", badge.text.toString())
    }

    @Test
    fun feedbackIsSentAndAnInvalidEmailIsRefused() {
        val main = startApp()
        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        nav.menu.performIdentifierAction(R.id.nav_feed, 0)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText1).setText("நல்ல செயலி")
        // A malformed address must be refused before any request is made: a toast appears and
        // nothing reaches the server's appfeedback table.
        dialog.findViewById<EditText>(R.id.mail_txt).setText("not-an-email")
        dialog.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("உங்கள் மின்னஞ்சல் முகவாதி சரியாக கொடுங்க", ShadowToast.getTextOfLatestToast())
        assertTrue(rule.server.store.table("appfeedback").isEmpty())

        // Same dialog, valid address: exactly one appfeedback record is stored. Its email is as
        // typed and its feedback is URL-encoded, hence the decode. startsWith allows for text the
        // app adds after the message, and the dialog must close after sending.
        dialog.findViewById<EditText>(R.id.mail_txt).setText("cook@example.com")
        dialog.findViewById<View>(R.id.btnSend).performClick()
        val sent = rule.server.store.table("appfeedback").single()
        assertEquals("cook@example.com", sent.getString("email"))
        assertTrue(java.net.URLDecoder.decode(sent.getString("feedback"), "UTF-8").startsWith("நல்ல செயலி"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aSecondBackAsksTheRatingQuestion() {
        val main = startApp()
        // The same ACTION_DOWN back event is sent twice. The second press shows the rating
        // question instead of leaving.
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        val question = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textView1)
        assertEquals("சமையல் குறிப்புகள் செயலி உங்களுக்குப் பிடித்திருக்கிறதா?", question.text.toString())
    }

    @Test
    fun nightModeSetInSettingsIsReadByARecipePage() {
        startApp()
        val settings = Robolectric.buildActivity(Set_Activity::class.java).setup().get()
        // One click turns mode_night on, and the recipe page then applies it to its WebView.
        settings.findViewById<android.widget.CheckBox>(R.id.mode_night).performClick()
        // MainActivity2 takes its pages from ListFragment1's static arrays, and IDD picks the
        // page, so both are set before it is built: one recipe with id 1, opened at index 0.
        ListFragment1.mList = arrayOf("fj;jupf;fha; rhk;ghH")
        ListFragment1.mList_id = intArrayOf(1)
        SharedPreference().putInt(app, "IDD", 0)
        val pager = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        val web = pager.page<Fragmentdetail12>().requireView().findViewById<android.webkit.WebView>(R.id.web)
        // Night mode shows as a black WebView background.
        assertEquals(android.graphics.Color.BLACK, shadowOf(web).backgroundColor)
    }

    @Test
    fun aLinkToABoardOpensItsHome() {
        // setPackage limits the query to this app, and single() requires Deeplink_Activity to be
        // its only handler for the link.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/food_need"))
        val target = app.packageManager.queryIntentActivities(link.setPackage(app.packageName), 0).single()
        assertEquals(Deeplink_Activity::class.java.name, target.activityInfo.name)
        val deeplink = Robolectric.buildActivity(Deeplink_Activity::class.java, link).setup().get()
        // The food_need path leads Deeplink_Activity to start FoodNeedHome.
        assertEquals(FoodNeedHome::class.java.name, started(deeplink).component!!.className)
    }
}
