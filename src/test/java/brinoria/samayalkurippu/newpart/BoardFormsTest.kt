/*
 * Fills in each posting form, submits it to ServerRule's local server and compares the one stored
 * record field by field. A form is driven in a fixed order. First loaded waits for any server-fed
 * check boxes, then type fills the edit texts and place chooses state, district and taluk. Boxes
 * are ticked last, then accept clicks submit and polls the main looper until the server's answer
 * dialog shows. It presses btnSend and checks the result code and that the activity finishes.
 * Records are read back as the chosen fields joined by "|", so one assertEquals covers a whole
 * record.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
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
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BoardFormsTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()

    /** Signs user 7 in, with myDB's location tables filled. */
    @Before
    fun signedInWithLocations() {
        // 7 is the id that each stored record's user_id is checked against.
        SharedPreference().putString(context, "user_id", "7")
        startBoards()
    }

    @Test
    fun foodNeedPostsTheRequest() {
        val a = Robolectric.buildActivity(FoodNeed::class.java).setup().get()
        type(a, R.id.reg_edit to "TN-42", R.id.name_edit to "அன்பு இல்லம்", R.id.mobile_edit to "9876543210",
            R.id.land_edit to "0452123456", R.id.members_edit to "40", R.id.address_edit to "12 கோயில் தெரு",
            R.id.details_edit to "மதிய உணவு")
        // These are spinner positions, not ids: positions 1, 2 and 3 come back as state 1,
        // district 2 and taluk 6.
        place(a, 1, 2, 3)
        // Ticking the pickup box stores is_pickup as "yes".
        a.checkBox!!.isChecked = true
        accept(a, a.submit)
        val rec = rule.server.store.table("unavu_thevai").single()
        assertEquals("TN-42|அன்பு இல்லம்|9876543210|0452123456|40|12 கோயில் தெரு|மதிய உணவு|yes|1|2|6|7",
            fields(rec, "ashramam_reg_id", "ashramam_name", "ashramam_mobile", "ashramam_landline", "ashramam_members",
                "address", "details", "is_pickup", "state", "district", "taluk", "user_id"))
    }

    @Test
    fun foodNeedRefusesAMobileThatIsNotTenDigits() {
        val a = Robolectric.buildActivity(FoodNeed::class.java).setup().get()
        // Only the mobile number is five digits here, so only the mobile check can refuse the
        // form.
        type(a, R.id.reg_edit to "TN-42", R.id.name_edit to "அன்பு இல்லம்", R.id.mobile_edit to "98765",
            R.id.members_edit to "40", R.id.address_edit to "12 கோயில் தெரு")
        place(a, 1, 1, 1)
        // Clicked directly rather than through accept, because a refusal shows a toast and no
        // answer dialog.
        a.submit.performClick()
        idle()
        assertEquals("சரியான அலைபேசி எண்ணை உள்ளிடவும்", ShadowToast.getTextOfLatestToast())
        // The progress overlay is hidden again and nothing reaches the server's table.
        assertEquals(View.GONE, a.progresslay!!.visibility)
        assertTrue(rule.server.store.table("unavu_thevai").isEmpty())
    }

    @Test
    fun anInactiveUserIsToldAndNothingIsKept() {
        // This record makes the server treat user 7 as inactive.
        rule.server.store.insert("inactive_users", JSONObject().put("user_id", "7"))
        val a = Robolectric.buildActivity(FoodNeed::class.java).setup().get()
        type(a, R.id.reg_edit to "TN-42", R.id.name_edit to "அன்பு இல்லம்", R.id.mobile_edit to "9876543210",
            R.id.members_edit to "40", R.id.address_edit to "12 கோயில் தெரு")
        place(a, 1, 1, 1)
        // Nothing was kept, so the list is not told that it was.
        val dialog = accept(a, a.submit, Activity.RESULT_CANCELED)
        // The dialog's text carries the server's inactive notice.
        assertTrue(dialog.findViewById<android.widget.TextView>(R.id.textt).text.contains("முடக்கப்பட்டுள்ளது"))
        assertTrue(rule.server.store.table("unavu_thevai").isEmpty())
    }

    @Test
    fun contractorPostsWithTheCheckedStylesAndFunctions() {
        val a = Robolectric.buildActivity(ContractorActivity::class.java).setup().get()
        // The expert and special boxes come from the server, so nothing can be ticked before they
        // appear.
        loaded(a, a.expert_check_parent)
        type(a, R.id.company_edit to "சுவை கேட்டரிங்", R.id.name_edit to "முருகன்", R.id.mobile_edit to "9876500001",
            R.id.experience_edit to "15 வருடம்", R.id.members_edit to "500", R.id.address_edit to "மேலூர்")
        // Positions 1, 2 and 2 store district 2 and taluk 5.
        place(a, 1, 2, 2)
        // Box positions become server ids: expert box 2 is stored as special "3", and special
        // boxes 0 and 2 as food_preparation_for "1,3".
        boxes(a.expert_check_parent)[2].isChecked = true
        boxes(a.special_check_parent)[0].isChecked = true
        boxes(a.special_check_parent)[2].isChecked = true
        accept(a, a.submit)
        val rec = rule.server.store.table("contractor").single()
        assertEquals("சுவை கேட்டரிங்|முருகன்|9876500001|15 வருடம்|500|3|1,3|2|5|7",
            fields(rec, "company_name", "name", "phone", "experience", "max_person", "special", "food_preparation_for",
                "district", "taluk", "user_id"))
    }

    @Test
    fun kalyanStorePostsWithItsProductsAndDoorDelivery() {
        val a = Robolectric.buildActivity(KalyanStore::class.java).setup().get()
        loaded(a, a.porul_check_parent)
        type(a, R.id.company_edit to "லட்சுமி ஸ்டோர்", R.id.name_edit to "லட்சுமி", R.id.mobile_edit to "9876500002",
            R.id.address_edit to "எழும்பூர்", R.id.details_edit to "காலை 8 மணி முதல்")
        place(a, 1, 1, 1)
        // Product boxes 0 and 3 store ready_product "1,4", and the ticked checkBox stores
        // door_delivery "1".
        boxes(a.porul_check_parent)[0].isChecked = true
        boxes(a.porul_check_parent)[3].isChecked = true
        a.checkBox!!.isChecked = true
        accept(a, a.submit)
        val rec = rule.server.store.table("kalyanastore").single()
        assertEquals("லட்சுமி ஸ்டோர்|லட்சுமி|9876500002|எழும்பூர்|காலை 8 மணி முதல்|1,4|1|1|1",
            fields(rec, "company_name", "name", "phone_no", "address", "details", "ready_product", "door_delivery",
                "district", "taluk"))
    }

    @Test
    fun viyaparigalPostsWithProductsAndBusinessType() {
        val a = viyaparigalFilledIn()
        accept(a, a.submit)
        // Only checkBox_motham is ticked, so door_delivery is "0" and business_type is "1".
        // Products at boxes 1 and 4 store "2,5", and place(1, 3, 2) stores district 3 and taluk 8.
        val rec = rule.server.store.table("vyabharigal").single()
        assertEquals("ராஜா டிரேடர்ஸ்|ராஜா|9876500003|2,5|0|1|3|8",
            fields(rec, "office_name", "name", "phone_no", "ready_product", "door_delivery", "business_type", "district", "taluk"))
    }

    @Test
    fun viyaparigalRetrySendsEachProductOnce() {
        val a = viyaparigalFilledIn()
        // Port 1 on the loopback address refuses the connection, so the first submit fails. The
        // form reads samayal.server when it sends, so the real base can be restored before the
        // second submit.
        System.setProperty("samayal.server", "http://127.0.0.1:1")
        a.submit.performClick()
        // Waits for the failed submit to end and hide the progress overlay.
        waitUntil { idle(); a.progresslay.visibility == View.GONE }
        System.setProperty("samayal.server", rule.server.base())
        accept(a, a.submit)
        // The retry must store "2,5", not the ids gathered twice over two attempts.
        assertEquals("2,5", rule.server.store.table("vyabharigal").single().getString("ready_product"))
    }

    @Test
    fun userSamayalUploadsTheRecipeWithItsPickedImage() {
        val a = Robolectric.buildActivity(UserSamayal::class.java).setup().get()
        // Categories load from the server. The spinner is visible and the overlay hidden only once
        // they have loaded.
        waitUntil { idle(); a.spinner_cat.visibility == View.VISIBLE && a.progresslay!!.visibility == View.GONE }
        // Position 3 is stored as category_id "3".
        a.spinner_cat.setSelection(3)
        type(a, R.id.edit_title to "பால் பாயசம்", R.id.edit_ingredients to "பால், சர்க்கரை", R.id.edit_preparation to "காய்ச்சவும்")
        pick(a, a.img1)
        // remove_img1 appears once the picked image has been taken into slot one.
        waitUntil { idle(); a.remove_img1.visibility == View.VISIBLE }
        accept(a, a.submit)
        val rec = rule.server.store.table("payanalar_samayal").single()
        // Only slot one has an image, so image_2 is stored empty.
        assertEquals("பால் பாயசம்|பால், சர்க்கரை|காய்ச்சவும்|3|7|",
            fields(rec, "title", "thevaiyana_porutkal", "seimurai", "category_id", "user_id", "image_2"))
        assertUploaded(rec.getString("image_1"), "Image_200.webp")
    }

    @Test
    fun addQuestionUploadsTheQuestionWithItsImage() {
        val a = Robolectric.buildActivity(AddQuestionAnswer::class.java).setup().get()
        type(a, R.id.edit_question to "இட்லி மிருதுவாக வர என்ன செய்வது?")
        pick(a, a.img1)
        waitUntil { idle(); a.remove_img1.visibility == View.VISIBLE }
        accept(a, a.submit)
        val rec = rule.server.store.table("questions").single()
        assertEquals("இட்லி மிருதுவாக வர என்ன செய்வது?|7", fields(rec, "question", "user_id"))
        assertUploaded(rec.getString("question_image"), "Image_203.webp")
    }

    @Test
    fun addAnswerPostsTheAnswerToItsQuestion() {
        // The question and its id arrive as extras. The page shows the question and posts the id
        // with the answer.
        val intent = Intent(context, AddAnswer::class.java)
            .putExtra("question", "இட்லி மிருதுவாக வர என்ன செய்வது?").putExtra("question_id", "12")
        val a = Robolectric.buildActivity(AddAnswer::class.java, intent).setup().get()
        assertEquals("இட்லி மிருதுவாக வர என்ன செய்வது?", a.ingredents.text.toString())
        type(a, R.id.edit_question to "உளுந்தை நன்கு அரைக்கவும்")
        accept(a, a.submit)
        val rec = rule.server.store.table("answers").single()
        // No image was picked, so answer_image is stored empty.
        assertEquals("12|உளுந்தை நன்கு அரைக்கவும்|7|", fields(rec, "question_id", "answer", "user_id", "answer_image"))
    }

    /**
     * Shared by the two Viyaparigal tests. It leaves the form filled in but not submitted.
     */
    private fun viyaparigalFilledIn(): Viyaparigal {
        val a = Robolectric.buildActivity(Viyaparigal::class.java).setup().get()
        loaded(a, a.porul_check_parent)
        type(a, R.id.company_edit to "ராஜா டிரேடர்ஸ்", R.id.name_edit to "ராஜா", R.id.mobile_edit to "9876500003",
            R.id.address_edit to "பொள்ளாச்சி")
        place(a, 1, 3, 2)
        boxes(a.porul_check_parent)[1].isChecked = true
        boxes(a.porul_check_parent)[4].isChecked = true
        a.checkBox_motham.isChecked = true
        return a
    }

    /**
     * Runs what background work has posted to the paused main looper. Each poll in waitUntil calls
     * it, because nothing posted there runs otherwise.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Submits, waits for the server's answer dialog, presses its OK and checks the form closes with [result]. */
    private fun accept(a: Activity, submit: View, result: Int = Activity.RESULT_OK): Dialog {
        submit.performClick()
        // getLatestDialog is null until a dialog has shown, hence the safe call.
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnSend).performClick()
        assertEquals(result, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
        return dialog
    }

    private fun assertUploaded(url: String, name: String) {
        // The upload must be served from the server's uploads path and keep the expected file
        // name.
        assertTrue(url, url.startsWith(rule.server.base() + "/uploads/") && url.endsWith(name))
        // The stored file is looked up by the URL's last path segment and must have content.
        assertTrue(rule.server.store.file(url.substringAfterLast('/'))!!.isNotEmpty())
    }

    /**
     * getString throws when a key is absent, so a missing field fails the test rather than
     * comparing as empty.
     */
    private fun fields(rec: JSONObject, vararg keys: String) = keys.joinToString("|") { rec.getString(it) }
}
