/*
 * Robolectric tests that drive the food-need screens end to end against the in-process server held
 * by ServerRule. Requests are seeded straight into its "unavu_thevai" store, and each activity is
 * built from the intent its predecessor started. Assertions read rendered list rows, dialogs,
 * toasts and the server store. Each step that sets off background work is followed by waitUntil
 * with idle(), so callbacks posted to the main looper run before the condition is checked. The
 * @Before step signs user 1 in through SharedPreference, and some tests then overwrite those keys
 * to reach the signed-out or nameless branches.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.ServerRule
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.waitUntil
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class FoodNeedBoardTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()
    private val sp = SharedPreference()

    /** கலா (user 1) is signed in with a complete profile; myDB has the location tables. */
    @Before
    fun signedInWithLocations() {
        startBoards()
        // Tests that need a signed-out or nameless user overwrite mobileno or user_name after
        // this, rather than skipping it.
        for ((k, v) in listOf("mobileno" to "9876543210", "user_id" to "1", "user_name" to "கலா")) sp.putString(context, k, v)
    }

    @Test
    fun requestsFromTwoDistrictsShowInTheList() {
        seedTwo()
        val home = Robolectric.buildActivity(FoodNeedHome::class.java).setup().get()
        home.findViewById<View>(R.id.allrecordlay).performClick()
        // Building the list from the intent that home started carries over whatever extras
        // FoodNeedHome puts on it; a count of 2 means both seeded requests arrived.
        val all = Robolectric.buildActivity(FoodNeedList::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil { idle(); all.customadapterFoodneedlist!!.count == 2 }
        // Row 0 is the மதுரை request, which was seeded second, so the newer request comes first.
        // Its landline follows the mobile number after ", ", while row 1 has an empty landline and
        // shows the mobile alone.
        assertEquals("கருணை காப்பகம்|9876500003, 0452123456|40 நபர்கள்|மதுரை, மதுரை வடக்கு",
            texts(row(all.listFood, 0), R.id.name, R.id.mobile_no, R.id.no_of_members, R.id.district))
        assertEquals("அன்பு இல்லம்|9876500002|சென்னை, எழும்பூர்", texts(row(all.listFood, 1), R.id.name, R.id.mobile_no, R.id.district))
    }

    @Test
    fun filteringByOneDistrictLeavesItsRequestAndBackClearsTheFilter() {
        val all = listOfTwo()
        all.findViewById<View>(R.id.layout_district_spinner).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val districts = picker.findViewById<ListView>(R.id.list)
        // Row 0 is "all"; then the districts in id order, மதுரை (2) second.
        (districts.adapter.getView(2, null, districts) as LinearLayout).findViewById<CheckBox>(R.id.checkbox).isChecked = true
        // Submitting applies the single checked district and reloads the list through the server.
        picker.findViewById<View>(R.id.submit).performClick()
        // Back is ignored until the reply is shown and the progress overlay hidden; the shown page's
        // footer may ask for the next page at once, so that answer (none) comes first too.
        waitUntil { idle(); all.customadapterFoodneedlist!!.count == 1 && all.progresslay.visibility == View.GONE }
        idle()
        // If the next page was asked for, this waits until the footer is gone, so that empty
        // answer cannot arrive after the back press.
        if (all.scrolled == 1) waitUntil { idle(); all.listFood.footerViewsCount == 0 }
        assertEquals("கருணை காப்பகம்|மதுரை", all.foodneedmodelarrayList[0].institute_Name + "|" +
            all.findViewById<TextView>(R.id.district_spinner_text).text)

        // With a filter applied, the first back press clears it and reloads everything instead of
        // finishing; the isFinishing check and the restored "மாவட்டம்" label confirm this.
        all.onBackPressedDispatcher.onBackPressed()
        waitUntil { idle(); all.customadapterFoodneedlist!!.count == 2 }
        assertFalse(all.isFinishing)
        assertEquals("மாவட்டம்", all.findViewById<TextView>(R.id.district_spinner_text).text.toString())
    }

    @Test
    fun theDetailDialogsNumbersDial() {
        val all = listOfTwo()
        row(all.listFood, 0).findViewById<View>(R.id.LinearLayout).performClick()
        // Children 1 and 2 of linear_view hold the mobile number and the landline, each carrying
        // exactly one ClickableSpan.
        val details = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.linear_view)
        assertEquals("கருணை காப்பகம்", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title_view_page).text.toString())
        for ((index, number) in listOf(1 to "9876500003", 2 to "0452123456")) {
            val shown = details.getChildAt(index).findViewById<TextView>(R.id.text_head_detail)
            (shown.text as Spanned).getSpans(0, shown.text.length, ClickableSpan::class.java).single().onClick(shown)
            // nextStartedActivity consumes the queued intent, so each loop pass sees only the dial
            // intent from its own span.
            val dial = shadowOf(all).nextStartedActivity
            assertEquals("${Intent.ACTION_DIAL} tel:$number", "${dial.action} ${dial.data}")
        }
    }

    @Test
    fun reportARequest() {
        // The device id is set before the activity starts so that the report's "andriodid" field
        // has a known value.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        val all = listOfTwo()
        // Row 1 is the சென்னை request of user 2, the first record seeded, which is why postid "1"
        // is expected.
        row(all.listFood, 1).findViewById<View>(R.id.reportlay).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val reason = dialog.findViewById<RadioButton>(R.id.radioButton2)
        reason.isChecked = true
        dialog.findViewById<View>(R.id.send).performClick()
        // The sending toast is the signal that the server answered; only after it is the feedback
        // table read.
        waitUntil { idle(); ShadowToast.getTextOfLatestToast() == "தங்களின் புகார் அனுப்பப்பட்டது" }
        val report = rule.server.store.table("feedback").single()
        // queres must equal the chosen radio button's label, read from the view rather than
        // hard-coded.
        assertEquals("1|Ashram_Food_Need|${reason.text}|android-1", listOf("postid", "type", "queres", "andriodid").joinToString("|") { report.getString(it) })
    }

    @Test
    fun myRequestsAddThroughTheTermsThenEditThenDelete() {
        // A request by another user that must survive the delete, showing that the delete removes
        // one record only.
        seed("2", "பிறர் இல்லம்", "1", "1", "")
        val home = Robolectric.buildActivity(FoodNeedHome::class.java).setup().get()
        home.findViewById<View>(R.id.myrecordlay).performClick()
        val controller = Robolectric.buildActivity(FoodNeedListId::class.java, shadowOf(home).nextStartedActivity).setup()
        val mine = controller.get()
        // None of mine yet: the screen offers to post, through the terms.
        waitUntil { idle(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Accepting the offer opens the terms dialog, and its agree button starts the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.agree)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        val form = Robolectric.buildActivity(FoodNeed::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        for ((id, text) in listOf(R.id.reg_edit to "TN-42", R.id.name_edit to "அன்பு இல்லம்", R.id.mobile_edit to "9876543210",
            R.id.members_edit to "40", R.id.address_edit to "12 கோயில் தெரு")) form.findViewById<EditText>(id).setText(text)
        // The idle() calls around each selection let the dependent spinner fill from the previous
        // choice before it is set. Positions 1, 2, 1 pick the first state, the second district
        // (மதுரை) and its first taluk.
        for ((id, pos) in listOf(R.id.state_spinner to 1, R.id.distict_spinner to 2, R.id.taluk_spinner to 1)) {
            idle(); form.findViewById<Spinner>(id).setSelection(pos); idle()
        }
        accept(form, form.submit)
        // The form was started without a result, so pausing and resuming the list mimics coming
        // back to it; after this the list must show the new request.
        controller.pause().resume()
        waitUntil { idle(); mine.customAdapterFoodNeedList!!.count == 1 }
        assertEquals("அன்பு இல்லம்|மதுரை, மதுரை வடக்கு", texts(row(mine.needlistfood, 0), R.id.name, R.id.district))

        row(mine.needlistfood, 0).findViewById<View>(R.id.edit).performClick()
        // The edit screen is started for a result, so this intent is kept and later handed back
        // through receiveResult.
        val editIntent = shadowOf(mine).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(FoodNeedEdit::class.java, editIntent).setup().get()
        // Waiting on the taluk spinner ensures the saved state, district and taluk have been
        // loaded into the edit form.
        waitUntil { idle(); edit.talukspinner.selectedItemPosition == 1 }
        assertEquals("அன்பு இல்லம்|2", edit.regname.text.toString() + "|" + edit.districtspinner.selectedItemPosition)
        edit.members.setText("60")
        accept(edit, edit.submit)
        // Delivers the edit screen's RESULT_OK to the list, which then reloads.
        shadowOf(mine).receiveResult(editIntent, shadowOf(edit).resultCode, null)
        // The list reloads on a worker thread.
        waitUntil { idle(); texts(row(mine.needlistfood, 0), R.id.no_of_members) == "60 நபர்கள்" }
        // There are still two rows, so the edit updated the existing record instead of inserting a
        // new one.
        assertEquals(2, rule.server.store.table("unavu_thevai").size)

        row(mine.needlistfood, 0).findViewById<View>(R.id.del).performClick()
        // Deleting asks for confirmation first; the positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); mine.customAdapterFoodNeedList!!.count == 0 }
        assertEquals("தங்களின் தகவல் நீக்கப்பட்டுவிட்டது", ShadowToast.getTextOfLatestToast())
        // Only user 2's record remains.
        assertEquals("பிறர் இல்லம்", rule.server.store.table("unavu_thevai").single().getString("ashramam_name"))
    }

    @Test
    fun aDistrictWithoutTaluksOffersNoneOfThePreviousDistrictsTaluks() {
        // Adds district 99 in state 1 with no taluk rows; being last in id order, it is the
        // spinner's last entry.
        context.openOrCreateDatabase("myDB", 0, null).execSQL("INSERT INTO district_list_table VALUES (99, '1', 'புதிய மாவட்டம்')")
        val form = Robolectric.buildActivity(FoodNeed::class.java).setup().get()
        val (districts, taluks) = form.findViewById<Spinner>(R.id.distict_spinner) to form.findViewById<Spinner>(R.id.taluk_spinner)
        // A district with taluks and one of its taluks are picked first, so the taluk spinner
        // holds district 2's entries before the switch.
        for ((spinner, pos) in listOf(form.findViewById<Spinner>(R.id.state_spinner) to 1, districts to 2, taluks to 1)) {
            idle(); spinner.setSelection(pos); idle()
        }
        districts.setSelection(districts.adapter.count - 1)
        idle()
        // A single entry is left, so none of district 2's taluks are carried over.
        assertEquals(1, taluks.adapter.count)
    }

    @Test
    fun addingAsksASignedOutUserToSignInAndANamelessOneForTheProfile() {
        // With forum_t_c_food at 1 no terms dialog appears, and the click goes straight to the
        // sign-in check.
        sp.putInt(context, "forum_t_c_food", 1)
        // An empty mobileno counts as signed out.
        sp.putString(context, "mobileno", "")
        val mine = Robolectric.buildActivity(FoodNeedListId::class.java).setup().get()
        mine.fab.performClick()
        val login = shadowOf(mine).nextStartedActivity
        // The clicktype extra names the screen the sign-in came from.
        assertEquals("${LoginFrontPage::class.java.name} foodneedlist", "${login.component!!.className} ${login.getStringExtra("clicktype")}")

        sp.putString(context, "mobileno", "9876543210")
        sp.putString(context, "user_name", "")
        // With a number set but an empty name, an alert asks for the profile, and its positive
        // button opens LoginActivity with clicktype "foodneedhome".
        mine.filtter.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val profile = shadowOf(mine).nextStartedActivity
        assertEquals("${LoginActivity::class.java.name} foodneedhome", "${profile.component!!.className} ${profile.getStringExtra("clicktype")}")
    }

    /**
     * Runs the tasks queued on the main looper so far; waitUntil repeats it until the results of
     * worker threads have been posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The user id is reused in the reg id and the mobile number; for example, user "3" gives TN-3
     * and 9876500003, which the row assertions expect.
     */
    private fun seed(user: String, name: String, district: String, taluk: String, landline: String) =
        rule.server.store.insert("unavu_thevai", JSONObject().put("user_id", user).put("ashramam_name", name)
            .put("ashramam_reg_id", "TN-$user").put("ashramam_members", "40").put("ashramam_mobile", "987650000$user")
            .put("ashramam_landline", landline).put("is_pickup", "no").put("address", "கோயில் தெரு").put("details", "")
            .put("state", "1").put("district", district).put("taluk", taluk).put("status", "approved"))

    /** One request in சென்னை and a newer one in மதுரை, from two other users. */
    private fun seedTwo() {
        seed("2", "அன்பு இல்லம்", "1", "1", "")
        seed("3", "கருணை காப்பகம்", "2", "4", "0452123456")
    }

    /** All requests, the two seeded ones loaded. */
    private fun listOfTwo(): FoodNeedList {
        seedTwo()
        val all = Robolectric.buildActivity(FoodNeedList::class.java).setup().get()
        waitUntil { idle(); all.customadapterFoodneedlist!!.count == 2 }
        return all
    }

    /** Submits, waits for the server's answer dialog and presses its OK: the form closes with RESULT_OK. */
    private fun accept(a: Activity, submit: View) {
        // The dialog that is current before the click is kept, so the wait can only end on a newly
        // shown dialog.
        val before = ShadowDialog.getLatestDialog()
        submit.performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    /**
     * With a null convertView, getView inflates a fresh row, so rows can be inspected without
     * laying out the ListView.
     */
    private fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    /**
     * Joining with "|" lets one assertEquals check several fields and show all of them when it
     * fails.
     */
    private fun texts(v: View, vararg ids: Int) = ids.joinToString("|") { v.findViewById<TextView>(it).text.toString() }
}
