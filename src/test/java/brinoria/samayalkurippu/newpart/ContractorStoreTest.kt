/*
 * Follows contractor and kalyan store entries through their screens against ServerRule's local
 * server. The screens are home, the my-entries list, the terms and form for a new entry, and the
 * all-entries list with district and taluk filters. Row details with a dialable number, reports,
 * edits and deletes are covered too. Records are either posted through a form or inserted straight
 * into the server's store with contractor and store. Each wait polls with waitUntil while idling
 * the main looper, because the lists fill from background requests. A list row is read by building
 * position 0 through the adapter and joining its TextViews' texts with "|", in the order ROW or
 * STORE_ROW gives.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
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

/**
 * PageLoadingWebView lets the terms page report onPageFinished, which the agree button waits on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class ContractorStoreTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()

    /** கலா (user 7) is signed in with a complete profile on device android-1; myDB has the location tables. */
    @Before
    fun signedIn() {
        // Sent as andriodid with every report.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        // User 7 owns the entries that the my-entries lists show.
        for ((k, v) in listOf("mobileno" to "9876543210", "user_id" to "7", "user_name" to "கலா")) SharedPreference().putString(context, k, v)
        startBoards()
    }

    @Test
    fun postAContractorThenSeeItInMineAndInAll() {
        val home = Robolectric.buildActivity(ContractorHome::class.java).setup().get()
        home.findViewById<View>(R.id.myrecordlay).performClick()
        // The controller is kept rather than its activity, so the list can be paused and resumed
        // after the post.
        val mine = Robolectric.buildActivity(ContractorListId::class.java, shadowOf(home).nextStartedActivity).setup()
        // With no entries yet, the list offers to post and starts the form once the terms are
        // agreed.
        offerToPostThenAgree()
        val form = Robolectric.buildActivity(ContractorActivity::class.java, shadowOf(mine.get()).nextStartedActivity).setup().get()
        loaded(form, form.expert_check_parent)
        type(form, R.id.company_edit to "சுவை கேட்டரிங்", R.id.name_edit to "முருகன்", R.id.mobile_edit to "9876500001",
            R.id.experience_edit to "15 வருடம்", R.id.address_edit to "மேலூர்")
        place(form, 1, 2, 2)
        boxes(form.expert_check_parent)[2].isChecked = true
        boxes(form.special_check_parent)[0].isChecked = true
        accept(form, form.submit)
        // Resuming makes the list fetch again, which brings in the new entry.
        mine.pause().resume()
        // District 2 and the typed address show together as the place. Expert box 2 and special
        // box 0 show by name, not by id.
        val row = "சுவை கேட்டரிங்|முருகன்|மதுரை, மேலூர்|9876500001|செட்டிநாடு|திருமணம்"
        waitUntil { idle(); mine.get().listAdapter!!.count == 1 }
        assertEquals(row, texts(row(mine.get().list_food), *ROW))

        home.findViewById<View>(R.id.allrecordlay).performClick()
        val all = Robolectric.buildActivity(ContractorList::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The same entry appears in the all-entries list.
        waitUntil { idle(); all.listAdapter!!.count == 1 }
        assertEquals(row, texts(row(all.list_food), *ROW))
    }

    @Test
    fun aDistrictPickNarrowsTheContractors() {
        // Contractors in districts 1 and 2 let the district pick narrow the list from two rows to
        // one.
        contractor("சென்னை கேட்டரிங்", "1", "1")
        contractor("மதுரை கேட்டரிங்", "2", "5")
        val all = Robolectric.buildActivity(ContractorList::class.java).setup().get()
        waitUntil { idle(); all.listAdapter!!.count == 2 && all.progresslay.visibility == View.GONE }
        // Taluks wait for a district.
        all.layout_taluk_spinner.performClick()
        assertEquals("மாவட்டத்தைத் தேர்வு செய்க", ShadowToast.getTextOfLatestToast())
        // Picker position 2 is the district seeded as "2". This is the private pick(View, Int),
        // not the gallery pick(Activity, View).
        pick(all.layout_district_spinner, 2)
        waitUntil { idle(); all.listAdapter!!.count == 1 && all.progresslay.visibility == View.GONE }
        assertEquals("மதுரை கேட்டரிங்|மதுரை", texts(row(all.list_food), R.id.name) + "|" + all.distict_spinner.text)
        // Now the taluk picker offers that district's taluks, after "all".
        all.layout_taluk_spinner.performClick()
        // The count is 4: the "all" entry plus three taluks.
        assertEquals(4, latest().findViewById<ListView>(R.id.list).adapter.count)
    }

    @Test
    fun reportAContractor() {
        // The inserted record comes back with its id, which the report must send as postid.
        val rec = contractor("சுவை கேட்டரிங்", "2", "5")
        val all = Robolectric.buildActivity(ContractorList::class.java).setup().get()
        waitUntil { idle(); all.listAdapter!!.count == 1 }
        row(all.list_food).findViewById<View>(R.id.reportlay).performClick()
        // The reason is taken from the radio button's own text, so the check holds whatever its
        // label is.
        val reason = report()
        waitUntil { idle(); ShadowToast.getTextOfLatestToast() == "தங்களின் புகார் அனுப்பப்பட்டது" }
        val sent = rule.server.store.table("feedback").single()
        // type names the list the report came from: Contractor_List here, Kalyan_Store_List for
        // stores.
        assertEquals("${rec.getString("id")}|Contractor_List|$reason|android-1", listOf("postid", "type", "queres", "andriodid").joinToString("|") { sent.getString(it) })
    }

    @Test
    fun myContractorDialsThenIsEditedThenDeleted() {
        // This entry of user 7 is still pending, yet it shows in the my-entries list.
        contractor("சுவை கேட்டரிங்", "2", "5", userId = "7", status = "pending", special = "2,4")
        val mine = Robolectric.buildActivity(ContractorListId::class.java).setup().get()
        waitUntil { idle(); mine.listAdapter!!.count == 1 }
        // dial checks that the dialer opens with the row's number, then closes the details.
        dial(mine, row(mine.list_food))

        row(mine.list_food).findViewById<View>(R.id.edit).performClick()
        // The edit screen is started for a result, which the test feeds back by hand below.
        val editIntent = shadowOf(mine).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(ContractorActivityEdit::class.java, editIntent).setup().get()
        loaded(edit, edit.expert_check_parent)
        // Waits until the edit screen has restored taluk 5, at position 2 of district 2's taluks,
        // so the submit carries the saved place.
        waitUntil { idle(); edit.taluk_spinner.selectedItemPosition == 2 }
        edit.company_edit.setText("சுவை கேட்டரிங் சர்வீஸ்")
        accept(edit, edit.submit)
        // Robolectric does not pass results between separately built activities, so RESULT_OK is
        // delivered to the list by hand and the list reloads.
        shadowOf(mine).receiveResult(editIntent, Activity.RESULT_OK, null)
        waitUntil { idle(); texts(row(mine.list_food), R.id.name) == "சுவை கேட்டரிங் சர்வீஸ்" }
        // The boxes came checked from the names the list showed (அசைவம், கொங்கு ticks no சைவம்): the same ids went back.
        assertEquals("2,4|1,3|2|5", fields(rule.server.store.table("contractor").single(), "special", "food_preparation_for", "district", "taluk"))

        // The count is passed as a lambda, so each poll reads the list's current adapter.
        deleteTheRow(mine.list_food) { mine.listAdapter!!.count }
        assertTrue(rule.server.store.table("contractor").isEmpty())
    }

    @Test
    fun postAStoreThenSeeItInMineAndInAll() {
        val home = Robolectric.buildActivity(KalyanStoreHome::class.java).setup().get()
        home.findViewById<View>(R.id.myrecordlay).performClick()
        // The controller is kept so the list can be paused and resumed after the post.
        val mine = Robolectric.buildActivity(KalyanStoreListId::class.java, shadowOf(home).nextStartedActivity).setup()
        offerToPostThenAgree()
        val form = Robolectric.buildActivity(KalyanStore::class.java, shadowOf(mine.get()).nextStartedActivity).setup().get()
        loaded(form, form.porul_check_parent)
        type(form, R.id.company_edit to "லட்சுமி ஸ்டோர்", R.id.name_edit to "லட்சுமி", R.id.mobile_edit to "9876500002",
            R.id.address_edit to "எழும்பூர்")
        place(form, 1, 1, 1)
        boxes(form.porul_check_parent)[0].isChecked = true
        boxes(form.porul_check_parent)[3].isChecked = true
        form.checkBox!!.isChecked = true
        accept(form, form.submit)
        // Resuming fetches the list again, with the new store in it.
        mine.pause().resume()
        // The place shows as district 1 and the address. Product boxes 0 and 3 show by name, and
        // the ticked delivery box shows as a sentence in R.id.checkbox.
        val row = "லட்சுமி ஸ்டோர்|லட்சுமி|சென்னை, எழும்பூர்|9876500002|பாத்திரங்கள், வாழை இலை|டோர் டெலிவரி உள்ளது"
        waitUntil { idle(); mine.get().listAdapter!!.count == 1 }
        assertEquals(row, texts(row(mine.get().list_food), *STORE_ROW))

        home.findViewById<View>(R.id.allrecordlay).performClick()
        val all = Robolectric.buildActivity(KalyanStoreList::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil { idle(); all.listAdapter!!.count == 1 }
        assertEquals(row, texts(row(all.list_food), *STORE_ROW))
    }

    @Test
    fun aDistrictPickNarrowsTheStores() {
        store("சென்னை ஸ்டோர்", "1", "1")
        store("மதுரை ஸ்டோர்", "2", "5")
        val all = Robolectric.buildActivity(KalyanStoreList::class.java).setup().get()
        waitUntil { idle(); all.listAdapter!!.count == 2 && all.progresslay.visibility == View.GONE }
        all.layout_taluk_spinner.performClick()
        assertEquals("மாவட்டத்தைத் தேர்வு செய்க", ShadowToast.getTextOfLatestToast())
        // Position 1 is the district seeded as "1".
        pick(all.layout_district_spinner, 1)
        waitUntil { idle(); all.listAdapter!!.count == 1 && all.progresslay.visibility == View.GONE }
        assertEquals("சென்னை ஸ்டோர்|சென்னை", texts(row(all.list_food), R.id.name) + "|" + all.distict_spinner.text)
    }

    @Test
    fun reportAStore() {
        val rec = store("லட்சுமி ஸ்டோர்", "1", "1")
        val all = Robolectric.buildActivity(KalyanStoreList::class.java).setup().get()
        waitUntil { idle(); all.listAdapter!!.count == 1 }
        row(all.list_food).findViewById<View>(R.id.reportlay).performClick()
        val reason = report()
        waitUntil { idle(); ShadowToast.getTextOfLatestToast() == "தங்களின் புகார் அனுப்பப்பட்டது" }
        val sent = rule.server.store.table("feedback").single()
        assertEquals("${rec.getString("id")}|Kalyan_Store_List|$reason|android-1", listOf("postid", "type", "queres", "andriodid").joinToString("|") { sent.getString(it) })
    }

    @Test
    fun myStoreDialsThenIsEditedThenDeleted() {
        // A pending store of user 7, with delivery on and products "1,4".
        store("லட்சுமி ஸ்டோர்", "1", "1", userId = "7", status = "pending")
        val mine = Robolectric.buildActivity(KalyanStoreListId::class.java).setup().get()
        waitUntil { idle(); mine.listAdapter!!.count == 1 }
        dial(mine, row(mine.list_food))

        row(mine.list_food).findViewById<View>(R.id.edit).performClick()
        val editIntent = shadowOf(mine).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(KalyanStoreEdit::class.java, editIntent).setup().get()
        loaded(edit, edit.porul_check_parent)
        // Taluk 1 of district 1 sits at position 1. Waiting for it keeps the saved place in the
        // submit.
        waitUntil { idle(); edit.taluk_spinner.selectedItemPosition == 1 }
        edit.company_edit.setText("லட்சுமி ஸ்டோர்ஸ்")
        accept(edit, edit.submit)
        shadowOf(mine).receiveResult(editIntent, Activity.RESULT_OK, null)
        waitUntil { idle(); texts(row(mine.list_food), R.id.name) == "லட்சுமி ஸ்டோர்ஸ்" }
        // Only the name changed, so products, delivery and place are sent back unchanged.
        assertEquals("1,4|1|1|1", fields(rule.server.store.table("kalyanastore").single(), "ready_product", "door_delivery", "district", "taluk"))

        deleteTheRow(mine.list_food) { mine.listAdapter!!.count }
        assertTrue(rule.server.store.table("kalyanastore").isEmpty())
    }

    @Test
    fun aDeleteTheServerRefusesKeepsMyEntry() {
        // Each is the first record of its table, which is why each is deleted below as id "1".
        contractor("சுவை கேட்டரிங்", "2", "5", userId = "7")
        store("லட்சுமி ஸ்டோர்", "1", "1", userId = "7")
        val contractors = Robolectric.buildActivity(ContractorListId::class.java).setup().get()
        val stores = Robolectric.buildActivity(KalyanStoreListId::class.java).setup().get()
        waitUntil { idle(); contractors.listAdapter!!.count == 1 && stores.listAdapter!!.count == 1 }
        // Already gone on the server (removed elsewhere): the delete answers not_found.
        rule.server.store.delete("contractor", "1")
        rule.server.store.delete("kalyanastore", "1")
        // The same steps run on both lists. rows is each list's adapter, read again after the
        // failed delete.
        for ((list, progress, rows) in listOf(Triple(contractors.list_food, contractors.progresslay!!, contractors.listAdapter!!),
                Triple(stores.list_food, stores.progresslay, stores.listAdapter!!))) {
            row(list).findViewById<View>(R.id.del).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { idle(); progress.visibility == View.GONE }
            assertEquals("தங்களின் தகவல் நீக்கப்படவில்லை... மீண்டும் முயற்சி செய்யவும்", ShadowToast.getTextOfLatestToast())
            // The row stays when the server answers not_found.
            assertEquals(1, rows.count)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Declared non-null, so a call made before any dialog has shown throws instead of returning
     * null.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Inserts straight into the server's contractor table, approved and owned by user 1 unless
     * told otherwise, and returns the stored record.
     */
    private fun contractor(company: String, district: String, taluk: String, userId: String = "1", status: String = "approved", special: String = "3") =
        rule.server.store.insert("contractor", JSONObject().put("company_name", company).put("name", "முருகன்")
            .put("phone", "9876500001").put("experience", "15 வருடம்").put("max_person", "500").put("special", special)
            .put("food_preparation_for", "1,3").put("state", "1").put("district", district).put("taluk", taluk)
            .put("user_id", userId).put("address", "மேலூர்").put("details", "").put("status", status))

    /**
     * The same for stores, always with products "1,4" and delivery "1".
     */
    private fun store(company: String, district: String, taluk: String, userId: String = "1", status: String = "approved") =
        rule.server.store.insert("kalyanastore", JSONObject().put("company_name", company).put("name", "லட்சுமி")
            .put("phone_no", "9876500002").put("door_delivery", "1").put("ready_product", "1,4").put("state", "1")
            .put("district", district).put("taluk", taluk).put("user_id", userId).put("address", "எழும்பூர்")
            .put("details", "").put("status", status))

    /** The empty my-entries list offers to post; yes leads through the terms (its page loaded), which are agreed. */
    private fun offerToPostThenAgree() {
        // Waits for the offer to post, which the empty list shows after its request.
        waitUntil { idle(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The latest dialog may still be the alert, which has no agree view, hence the safe call.
        // isShown also needs the view's parents to be visible.
        waitUntil { idle(); latest().findViewById<View>(R.id.agree)?.isShown == true }
        latest().findViewById<View>(R.id.agree).performClick()
        // Lets the agree click start the form before the caller reads the started intent.
        idle()
    }

    /** Ticks the row at position in the picker the header opens, and submits it. */
    private fun pick(header: View, position: Int) {
        header.performClick()
        val list = latest().findViewById<ListView>(R.id.list)
        // The row is built from the adapter rather than found in the list, and its box is ticked
        // directly.
        list.adapter.getView(position, null, list).findViewById<CheckBox>(R.id.checkbox).isChecked = true
        latest().findViewById<View>(R.id.submit).performClick()
    }

    /** Sends the report dialog with its second reason; returns that reason. */
    private fun report(): String {
        val reason = latest().findViewById<RadioButton>(R.id.radioButton2)
        reason.isChecked = true
        latest().findViewById<View>(R.id.send).performClick()
        return reason.text.toString()
    }

    /** Opens the row's details and taps the phone number: the dialer opens with it. */
    private fun dial(list: Activity, row: View) {
        row.findViewById<View>(R.id.layoutfull).performClick()
        // The second child of the details list holds the phone number.
        val phone = latest().findViewById<LinearLayout>(R.id.linear_view).getChildAt(1).findViewById<TextView>(R.id.text_head_detail)
        (phone.text as Spanned).getSpans(0, phone.text.length, ClickableSpan::class.java).single().onClick(phone)
        val dial = shadowOf(list).nextStartedActivity
        // The dialer intent's data must be tel: followed by the displayed number.
        assertEquals(Intent.ACTION_DIAL + " tel:" + phone.text, dial.action + " " + dial.data)
        latest().dismiss()
    }

    private fun deleteTheRow(list: ListView, count: () -> Int) {
        row(list).findViewById<View>(R.id.del).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polls until the list is empty, after which the toast must confirm the delete.
        waitUntil { idle(); count() == 0 }
        assertEquals("தங்களின் தகவல் நீக்கப்பட்டுவிட்டது", ShadowToast.getTextOfLatestToast())
    }

    /** Submits, then presses OK on the server's answer dialog: the form closes with RESULT_OK. */
    private fun accept(a: Activity, submit: View) {
        submit.performClick()
        // Waits for a showing dialog that has btnSend, meaning the answer dialog. An earlier
        // picker or terms dialog may still be reported as latest.
        waitUntil { idle(); latest().isShowing && latest().findViewById<View>(R.id.btnSend) != null }
        latest().findViewById<View>(R.id.btnSend).performClick()
        // Unlike the accept in BoardFormsTest, this one checks only the result code and returns
        // nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    /**
     * Only position 0 is built, and each caller has waited for its list to hold one row.
     */
    private fun row(list: ListView): View = list.adapter.getView(0, null, list)

    private fun texts(v: View, vararg ids: Int) = ids.joinToString("|") { v.findViewById<TextView>(it).text.toString() }

    private fun fields(rec: JSONObject, vararg keys: String) = keys.joinToString("|") { rec.getString(it) }

    companion object {
        /**
         * Order matches the expected row strings: name, no_of_members, district, mobile, products,
         * then the type view.
         */
        val ROW = intArrayOf(R.id.name, R.id.no_of_members, R.id.district, R.id.mobile_no, R.id.porul, R.id.bussiness_type)
        /**
         * The same as ROW but ending with R.id.checkbox, where stores show door delivery.
         */
        val STORE_ROW = intArrayOf(R.id.name, R.id.no_of_members, R.id.district, R.id.mobile_no, R.id.porul, R.id.checkbox)
    }
}
