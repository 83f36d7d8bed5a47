/*
 * Robolectric tests of phone sign-in. The OTP is requested through LoginFrontPage and entered in
 * its dialog, using the code the in-process server stored. A new, nameless user then goes on to
 * the profile form. Outcomes are read back from SharedPreference keys and the server's users
 * table, with waitUntil paired with main-looper idling wherever the server answers asynchronously.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.ServerRule
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.waitUntil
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WindowFocusActivity::class])
class LoginTest {
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()
    private val sp = SharedPreference()

    @Before
    fun locations() = startBoards()

    @Test
    fun signInWithTheServersOtpThenSaveTheProfile() {
        // Posting a question while signed out leads to the sign-in screen.
        sp.putInt(context, "forum_t_c_qus", 1)
        val mine = Robolectric.buildActivity(QuestionAndAnswerId::class.java).setup().get()
        mine.filtter.performClick()
        val front = Robolectric.buildActivity(LoginFrontPage::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val otpDialog = requestOtp(front, "9876543210")
        // The latest row of the server's otps table holds the code that was just issued.
        val otp = rule.server.store.table("otps").last().getString("otp")
        otpDialog.findViewById<EditText>(R.id.otp_edit).setText(otp)
        otpDialog.findViewById<View>(R.id.submit).performClick()
        waitUntil { idle(); front.isFinishing }
        // user_name is still empty because a new user has no name, which is what sends the flow to
        // the profile form.
        assertEquals("yes|9876543210|1|", prefs("verified", "mobileno", "user_id", "user_name"))

        // A new user has no name yet, so the profile form opens, and after it the question form.
        val profileIntent = shadowOf(front).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, profileIntent.component!!.className)
        val profile = Robolectric.buildActivity(LoginActivity::class.java, profileIntent).setup().get()
        idle()
        assertEquals("9876543210", profile.mobileNo.text.toString())
        profile.names.setText("கலா")
        profile.address.setText("12 கோயில் தெரு")
        profile.email.setText("kala@example.com")
        // The idle() after each choice lets the next spinner fill with the items that depend on
        // it.
        for ((id, pos) in listOf(R.id.state_spinner to 1, R.id.distict_spinner to 2, R.id.taluk_spinner to 1)) {
            profile.findViewById<Spinner>(id).setSelection(pos)
            idle()
        }
        profile.submit.performClick()
        waitUntil { idle(); profile.isFinishing }
        // Spinner positions 1, 2, 1 are saved as state 1, district 2 and taluk 4, so the taluk is
        // stored by its id, not by its position.
        assertEquals("கலா|12 கோயில் தெரு|kala@example.com|1|2|4",
            prefs("user_name", "user_address", "user_email", "user_state", "user_district", "user_taluk"))
        assertEquals("கலா", rule.server.store.find("users", "1")!!.getString("name"))
        // After the profile is saved, the flow continues to the question form the user first asked
        // for.
        assertEquals(AddQuestionAnswer::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWrongOtpIsRefused() {
        val front = Robolectric.buildActivity(LoginFrontPage::class.java).setup().get()
        val otpDialog = requestOtp(front, "9876543210")
        val otp = rule.server.store.table("otps").last().getString("otp").toInt()
        // Adding 1 modulo 10000 and padding to four digits always yields a different four-digit
        // code; for example, 9999 becomes 0000.
        otpDialog.findViewById<EditText>(R.id.otp_edit).setText("%04d".format((otp + 1) % 10000))
        otpDialog.findViewById<View>(R.id.submit).performClick()
        // The refusal is expected after a single idle, with no wait for a later result.
        idle()
        assertEquals("சரியான OTP-ஐ கொடுக்கவும்", ShadowToast.getTextOfLatestToast())
        assertFalse(front.isFinishing)
        assertTrue(otpDialog.isShowing)
        // A refused OTP leaves no sign-in behind, neither in the preferences nor as a user on the
        // server.
        assertEquals("", sp.getString(context, "mobileno"))
        assertTrue(rule.server.store.table("users").isEmpty())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Types the number, asks for the OTP and returns the OTP dialog once the server has answered. */
    private fun requestOtp(front: LoginFrontPage, phone: String): Dialog {
        front.mobilenoedit!!.setText(phone)
        front.submit!!.performClick()
        // The dialog shows only once the server has answered the OTP request.
        waitUntil { idle(); front.dialog!!.isShowing }
        // The dialog shows the typed number with a +91 prefix.
        assertEquals("+91$phone", front.dialog!!.findViewById<android.widget.TextView>(R.id.edit_phone_no).text.toString())
        return front.dialog!!
    }

    private fun prefs(vararg keys: String) = keys.joinToString("|") { sp.getString(context, it) }
}
