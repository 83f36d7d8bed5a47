/*
 * Exercises the traders board against the ServerRule store. A trader posted through the terms
 * dialog and the form appears in the user's own list and in the list of all traders. A stored
 * trader can also be edited and deleted. Forms are started for a result, so each test hands the
 * form's result code back to the list with receiveResult before waiting for the list to change.
 * Rows are compared as one pipe-joined string of six fields built by texts. Edits are checked
 * against the raw columns in the store.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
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

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class TradersBoardTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()

    /** ராஜா (user 7) is signed in with a complete profile; myDB has the location tables. */
    @Before
    fun signedIn() {
        // user_id "7" makes trader("7") this user's own entry, while trader("8") belongs to
        // someone else.
        for ((k, v) in listOf("mobileno" to "9876500003", "user_id" to "7", "user_name" to "ராஜா")) SharedPreference().putString(context, k, v)
        startBoards()
    }

    @Test
    fun aPostedTraderShowsInMineAndInAll() {
        // The other user's trader keeps the user's own list empty, so it offers to post, while the
        // list of all ends with two rows.
        rule.server.store.insert("vyabharigal", trader("8", "செல்வம் ஸ்டோர்ஸ்"))
        val home = Robolectric.buildActivity(ViyaparigalHome::class.java).setup().get()
        home.findViewById<View>(R.id.myrecordlay).performClick()
        val mine = Robolectric.buildActivity(ViyaparigalListId::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // None of mine yet: the screen offers to post, through the terms.
        waitUntil { idle(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.agree)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        val formIntent = shadowOf(mine).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(Viyaparigal::class.java, formIntent).setup().get()
        loaded(form, form.porul_check_parent)
        for ((id, text) in listOf(R.id.company_edit to "ராஜா டிரேடர்ஸ்", R.id.name_edit to "ராஜா",
                R.id.mobile_edit to "9876500003", R.id.address_edit to "பொள்ளாச்சி")) form.findViewById<EditText>(id).setText(text)
        // Selections go state, district, taluk, with the looper idled before and after each one.
        // That way each selection's callbacks have run before the next spinner is set.
        for ((id, pos) in listOf(R.id.state_spinner to 1, R.id.distict_spinner to 3, R.id.taluk_spinner to 2)) {
            idle()
            form.findViewById<Spinner>(id).setSelection(pos)
            idle()
        }
        // The second product box is the one the row later shows as பருப்பு.
        boxes(form.porul_check_parent)[1].isChecked = true
        form.checkBox_motham.isChecked = true
        submit(form, form.submit)
        shadowOf(mine).receiveResult(formIntent, shadowOf(form).resultCode, null)
        waitUntil { idle(); mine.customAdapter.count == 1 }
        // The district view holds the district and taluk names, and the last field shows the
        // checked business type.
        val row = "ராஜா டிரேடர்ஸ்|வியாபாரி பெயர் : ராஜா|9876500003|கோயம்புத்தூர், பொள்ளாச்சி|கிடைக்கும் பொருட்கள் : பருப்பு|மொத்தம்"
        assertEquals(row, texts(mine, 0))

        home.findViewById<View>(R.id.allrecordlay).performClick()
        val all = Robolectric.buildActivity(ViyaparigalList::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The posted trader is expected first and the other user's trader second.
        waitUntil { idle(); all.customAdapter.count == 2 }
        assertEquals(row, texts(all, 0))
        assertEquals("செல்வம் ஸ்டோர்ஸ்", texts(all, 1).substringBefore('|'))
    }

    @Test
    fun editATraderThenDeleteIt() {
        rule.server.store.insert("vyabharigal", trader("7", "ராஜா டிரேடர்ஸ்"))
        val mine = Robolectric.buildActivity(ViyaparigalListId::class.java).setup().get()
        waitUntil { idle(); mine.customAdapter.count == 1 }
        row(mine, 0).findViewById<View>(R.id.edit).performClick()
        val editIntent = shadowOf(mine).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(ViyaparigalEdit::class.java, editIntent).setup().get()
        loaded(edit, edit.porul_check_parent)
        idle()
        // It opens as posted: products, both business types, door delivery, the place.
        assertEquals(listOf("பருப்பு", "காய்கறிகள்"), boxes(edit.porul_check_parent).filter { it.isChecked }.map { it.text.toString() })
        // These three boxes reflect the stored door_delivery "1" and business_type "0,1".
        assertTrue(edit.checkBox_motham.isChecked && edit.checkBox_sillarai.isChecked && edit.checkBox.isChecked)
        assertEquals("பொள்ளாச்சி", edit.taluk_spinner.selectedItem)
        edit.name_edit.setText("ராஜா குமார்")
        submit(edit, edit.submit)
        shadowOf(mine).receiveResult(editIntent, shadowOf(edit).resultCode, null)
        waitUntil { idle(); texts(mine, 0).contains("ராஜா குமார்") }
        // Only the name was changed. The stored ready_product "2,5", business_type "0,1" and taluk
        // "8" must come back exactly as they were seeded, so the form maps its restored checks and
        // spinner back to the same ids.
        assertEquals("2,5|0,1|8", listOf("ready_product", "business_type", "taluk").joinToString("|") {
            rule.server.store.table("vyabharigal").single().getString(it) })

        row(mine, 0).findViewById<View>(R.id.del).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The row must leave the adapter and the store row must be gone, so both are checked.
        waitUntil { idle(); mine.customAdapter.count == 0 }
        assertTrue(rule.server.store.table("vyabharigal").isEmpty())
    }

    /** A trader as add_vyabharigal keeps it: in கோயம்புத்தூர், பொள்ளாச்சி, with பருப்பு and காய்கறிகள், both business types. */
    private fun trader(userId: String, office: String) = JSONObject().put("user_id", userId).put("office_name", office)
        .put("name", "ராஜா").put("phone_no", "9876500003").put("state", "1").put("district", "3").put("taluk", "8")
        .put("address", "பொள்ளாச்சி").put("details", "").put("door_delivery", "1").put("ready_product", "2,5")
        .put("business_type", "0,1").put("status", "approved")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * customAdapter builds a fresh row view with list_food as its parent. ViyaparigalListId
     * instances pass here too, being a ViyaparigalList.
     */
    private fun row(list: ViyaparigalList, position: Int) = list.customAdapter.getView(position, null, list.list_food)

    /**
     * The six views are read in a fixed order, which the expected strings follow.
     */
    private fun texts(list: ViyaparigalList, position: Int) = row(list, position).let { v ->
        listOf(R.id.name, R.id.no_of_members, R.id.mobile_no, R.id.district, R.id.porul, R.id.bussiness_type)
            .joinToString("|") { v.findViewById<TextView>(it).text }
    }

    /** Submits, presses OK on the server's answer dialog and checks the form closed with RESULT_OK. */
    private fun submit(a: Activity, submit: View) {
        submit.performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnSend) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        // The result code is checked after OK is pressed, so the caller's receiveResult hands
        // RESULT_OK to the list.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}
