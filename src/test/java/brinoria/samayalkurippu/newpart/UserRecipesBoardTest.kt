/*
 * Drives the user-recipes board: category grids for the user's own recipes and for everyone's,
 * posting with an image, editing, deleting, reporting, and leaving the grid offline. seed stores a
 * recipe in category 3 whose image_1 is a png saved into the server store. Tests pass another
 * user's id to seed when they need a recipe that shows only among everyone's. The post form is
 * read from nextStartedActivity, a plain start rather than one for a result. The test therefore
 * pauses and resumes the user's own grid to make it fetch again. Lists and grids are read through
 * their adapters' getView.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.ServerRule
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class UserRecipesBoardTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()

    /** கலா (user 7) is signed in with a complete profile. */
    @Before
    fun signedIn() {
        // user_id "7" is this user. Recipes seeded for "8" appear only in the grid of all users.
        for ((k, v) in listOf("mobileno" to "9876543210", "user_id" to "7", "user_name" to "கலா")) SharedPreference().putString(context, k, v)
    }

    @Test
    fun aPostedRecipeWithAnImageShowsUnderItsCategoryInMineAndInAllAndOpens() {
        // Another user's recipe makes the user's own grid empty at first, while the grid of all
        // counts two in the end.
        seed("8", "ரவா கேசரி")
        val home = Robolectric.buildActivity(UserSamayalHome::class.java).setup().get()
        home.findViewById<View>(R.id.myrecordlay).performClick()
        // The controller is kept rather than the activity, so the grid can be paused and resumed
        // later.
        val mineGrid = Robolectric.buildActivity(UserSamayalCategoryGridId::class.java, shadowOf(home).nextStartedActivity).setup()
        // None of mine yet: the grid offers to post, through the terms.
        waitUntil { idle(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.agree)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        val form = Robolectric.buildActivity(UserSamayal::class.java, shadowOf(mineGrid.get()).nextStartedActivity).setup().get()
        // The form is ready once the category spinner shows and the progress layout is gone.
        waitUntil { idle(); form.spinner_cat.visibility == View.VISIBLE && form.progresslay!!.visibility == View.GONE }
        // Position 3 is expected to be the இனிப்பு category that the grid cell later shows.
        form.spinner_cat.setSelection(3)
        for ((id, text) in listOf(R.id.edit_title to "பால் பாயசம்", R.id.edit_ingredients to "பால், சர்க்கரை",
                R.id.edit_preparation to "காய்ச்சவும்")) form.findViewById<EditText>(id).setText(text)
        pick(form, form.img1)
        // remove_img1 appears once the picked image is attached to the form.
        waitUntil { idle(); form.remove_img1.visibility == View.VISIBLE }
        form.submit.performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnSend) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()

        // Pausing and resuming is what makes the grid fetch again, since the form was not started
        // for a result.
        mineGrid.pause().resume()
        val grid = mineGrid.get().findViewById<GridView>(R.id.grid_view_vangumidam)
        waitUntil { idle(); grid.adapter?.count == 1 }
        // The cell gives the category name and its count, here the one posted recipe.
        assertEquals("இனிப்பு|1", cellTexts(grid))
        grid.adapter.getView(0, null, grid).findViewById<View>(R.id.full_layout).performClick()
        val mine = Robolectric.buildActivity(UserSamayalListId::class.java, shadowOf(mineGrid.get()).nextStartedActivity).setup().get()
        waitUntil { idle(); mine.listAdapter!!.count == 1 }
        assertEquals("பால் பாயசம்", mine.listAdapter!!.getView(0, null, mine.list_food).findViewById<TextView>(R.id.title).text)

        home.findViewById<View>(R.id.allrecordlay).performClick()
        val allGrid = Robolectric.buildActivity(UserSamayalCategoryGrid::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val cells = allGrid.findViewById<GridView>(R.id.grid_view_vangumidam)
        waitUntil { idle(); cells.adapter?.count == 1 }
        // The count is 2: the posted recipe plus the one seeded for user 8.
        assertEquals("இனிப்பு|2", cellTexts(cells))
        cells.adapter.getView(0, null, cells).findViewById<View>(R.id.full_layout).performClick()
        // The posted recipe must be row 0, the newest; the seeded one is titled ரவா கேசரி, so
        // openFromAll's title check would fail otherwise.
        val detail = openFromAll(shadowOf(allGrid).nextStartedActivity, 2)
        assertEquals("பால் பாயசம்|இனிப்பு|பால், சர்க்கரை|காய்ச்சவும்",
            listOf(R.id.title_view_page, R.id.sticky, R.id.thevaiyanavai, R.id.seimurai).joinToString("|") { detail.findViewById<TextView>(it).text })
        assertEquals(1, detail.findViewById<ViewPager>(R.id.list_imageview).adapter!!.count)
    }

    @Test
    fun editMyRecipeWithItsImageThenDeleteIt() {
        // Seeding for "7" makes the recipe this user's own, with the default title பால் பாயசம்.
        val id = seed("7").getString("id")
        val editIntent = mine().let { list ->
            list.listAdapter!!.getView(0, null, list.list_food).findViewById<View>(R.id.edit).performClick()
            shadowOf(list).nextStartedActivityForResult.intent
        }
        val edit = Robolectric.buildActivity(UserSamayalEdit::class.java, editIntent).setup().get()
        // The category is picked by name and the posted image is fetched back from its URL.
        waitUntil { idle(); edit.remove_img1.visibility == View.VISIBLE && edit.progresslay.visibility == View.GONE }
        assertEquals("இனிப்பு", edit.spinner_cat.selectedItem)
        edit.title.setText("அரிசி பாயசம்")
        edit.submit.performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnSend) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        // After saving, the edit screen starts the user's own category grid.
        assertEquals(UserSamayalCategoryGridId::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        val rec = rule.server.store.table("payanalar_samayal").single()
        // The id stays the same, the title is the edited one, and category_id is still 3.
        assertEquals("$id|அரிசி பாயசம்|3", "${rec.getString("id")}|${rec.getString("title")}|${rec.getString("category_id")}")
        // image_1 holds a path. Its last segment must name a non-empty file in the store after the
        // edit.
        assertTrue(rule.server.store.file(rec.getString("image_1").substringAfterLast('/'))!!.isNotEmpty())

        // A new list is built so it loads the edited row before the delete.
        val list = mine()
        list.listAdapter!!.getView(0, null, list.list_food).findViewById<View>(R.id.del).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); list.listAdapter!!.count == 0 }
        assertEquals("தங்களின் தகவல் நீக்கப்பட்டுவிட்டது", ShadowToast.getTextOfLatestToast())
        assertTrue(rule.server.store.table("payanalar_samayal").isEmpty())
    }

    @Test
    fun reportARecipe() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        val id = seed("8").getString("id")
        // The list intent names category 3, where the seeded recipe sits. openFromAll's default
        // expects one row.
        val detail = openFromAll(Intent(context, UserSamayalList::class.java).putExtra("category", "3"))
        detail.findViewById<View>(R.id.reportlay).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val reason = dialog.findViewById<RadioButton>(R.id.radioButton1)
        reason.isChecked = true
        dialog.findViewById<View>(R.id.send).performClick()
        waitUntil { idle(); ShadowToast.getTextOfLatestToast() == "தங்களின் புகார் அனுப்பப்பட்டது" }
        val report = rule.server.store.table("feedback").single()
        // Recipe reports are stored with type User_Samayal and the recipe's id as postid.
        assertEquals("$id|User_Samayal|${reason.text}|android-1",
            listOf("postid", "type", "queres", "andriodid").joinToString("|") { report.getString(it) })
    }

    @Test
    fun offlineTheCategoriesCloseOnBack() {
        // With no active network info, the grid starts as if offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val grid = Robolectric.buildActivity(UserSamayalCategoryGrid::class.java).setup().get()
        grid.onBackPressedDispatcher.onBackPressed()
        // Back must finish the grid even though nothing loaded.
        assertTrue(grid.isFinishing)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The image is read from the test resources when the test class is constructed. If the
     * resource is missing, !! fails every test.
     */
    private val png = javaClass.getResourceAsStream("/board_image.png")!!.readBytes()

    /** A recipe of the user in இனிப்பு (3) with one uploaded picture, as add_payanalar_samayal keeps it. */
    private fun seed(userId: String, title: String = "பால் பாயசம்"): JSONObject = rule.server.store.insert("payanalar_samayal", JSONObject()
        .put("user_id", userId).put("title", title).put("thevaiyana_porutkal", "பால், சர்க்கரை")
        .put("seimurai", "காய்ச்சவும்").put("category_id", "3").put("image_1", rule.server.store.saveFile(png, "Image_200.webp"))
        .put("image_2", "").put("status", "approved"))

    /** My recipes in இனிப்பு, loaded. */
    private fun mine(): UserSamayalListId {
        // The extras match seed: category 3 and this user's id 7.
        val intent = Intent(context, UserSamayalListId::class.java).putExtra("category", "3").putExtra("user_id", "7")
        val list = Robolectric.buildActivity(UserSamayalListId::class.java, intent).setup().get()
        // The wait expects exactly one row, the single recipe each caller seeds for this user.
        waitUntil { idle(); list.listAdapter!!.count == 1 }
        return list
    }

    /** Opens the category list of all users' recipes (rows of them) and its first, newest, recipe. */
    private fun openFromAll(listIntent: Intent, rows: Int = 1): UserSamayalDetail {
        val list = Robolectric.buildActivity(UserSamayalList::class.java, listIntent).setup().get()
        // rows is how many recipes the list must show before row 0 is opened. It defaults to 1
        // when only one recipe exists.
        waitUntil { idle(); list.listAdapter!!.count == rows }
        val row = list.listAdapter!!.getView(0, null, list.list_food)
        assertEquals("பால் பாயசம்", row.findViewById<TextView>(R.id.title).text)
        // The tap on the row's LinearLayout opens the detail screen, built from the intent the
        // list recorded.
        row.findViewById<View>(R.id.LinearLayout).performClick()
        return Robolectric.buildActivity(UserSamayalDetail::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    /**
     * Only the first cell is read, as the grids here show a single category.
     */
    private fun cellTexts(grid: GridView) = grid.adapter.getView(0, null, grid).let {
        it.findViewById<TextView>(R.id.text_vangumidam).text.toString() + "|" + it.findViewById<TextView>(R.id.count_text).text
    }
}
