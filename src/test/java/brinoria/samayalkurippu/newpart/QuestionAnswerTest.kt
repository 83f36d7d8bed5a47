/*
 * Drives the question-and-answer screens end to end under Robolectric, against the server that
 * ServerRule provides. Each test seeds rows into the server's store, then builds the screens one
 * at a time. Robolectric only records the intents an activity starts, so each test passes them to
 * the next buildActivity by hand. The main looper is pumped inside every waitUntil block until the
 * network-driven UI settles. Forms are started for a result, and the test hands their result code
 * back to the launching list with receiveResult; the test then waits for that list to show the new
 * row. The user row and preferences written in setup supply the name கலா that the row assertions
 * expect.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ListView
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class QuestionAnswerTest {
    /**
     * The annotation targets the getter because JUnit looks for public rule fields or methods, and
     * the backing field of a Kotlin property is private.
     */
    @get:Rule
    val rule = ServerRule()
    private val context = RuntimeEnvironment.getApplication()
    private val sp = SharedPreference()
    /**
     * The question and answer texts are shared by the seed helpers, the form input and the
     * assertions, so one string checks the whole round trip.
     */
    private val question = "இட்லி மிருதுவாக வர என்ன செய்வது?"
    private val answer = "உளுந்தை நன்கு அரைக்கவும்"

    /** கலா (user 1) is signed in with a complete profile. */
    @Before
    fun signedIn() {
        // The phone number in this user row matches the mobileno preference written on the next
        // line.
        rule.server.store.insert("users", JSONObject().put("phone_number", "9876543210").put("name", "கலா"))
        // The user_id "1" stored here equals the user_id in seedQuestion and seedAnswer. That is
        // why deleteMyQuestion finds the seeded question in the user's own list.
        for ((k, v) in listOf("mobileno" to "9876543210", "user_id" to "1", "user_name" to "கலா")) sp.putString(context, k, v)
    }

    @Test
    fun postAQuestionThenSeeItInMineAndInAll() {
        val home = Robolectric.buildActivity(QuestionAnswerHome::class.java).setup().get()
        home.findViewById<View>(R.id.myrecordlay).performClick()
        // myrecordlay leads to the user's own list, which is built from the intent the home screen
        // recorded.
        val mine = Robolectric.buildActivity(QuestionAndAnswerId::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // None yet: the screen offers to post, through the terms.
        waitUntil { idle(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The positive button accepts the offer to post and leads into the terms dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        agreeToTerms()
        // The form was started for a result. Its intent is kept so receiveResult below can match
        // it to the pending request.
        val formIntent = shadowOf(mine).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(AddQuestionAnswer::class.java, formIntent).setup().get()
        form.findViewById<EditText>(R.id.edit_question).setText(question)
        // Submitting posts the question. The server's reply is shown in a dialog whose btnSend
        // button must be pressed.
        form.submit.performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnSend) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        // The form's own result code is handed back, so the list sees whatever the form set before
        // it closed.
        shadowOf(mine).receiveResult(formIntent, shadowOf(form).resultCode, null)
        // listAdapter is nullable here, so the !! fails the wait if the list never set one.
        waitUntil { idle(); mine.listAdapter!!.count == 1 }
        assertEquals(question, row(mine.list_food, 0).findViewById<TextView>(R.id.qus_head).text.toString())

        home.findViewById<View>(R.id.allrecordlay).performClick()
        val all = Robolectric.buildActivity(QuestionAndAnswer::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitUntil { idle(); all.listAdapter.count == 1 }
        // A new question shows "பதில்கள் : 0", since no answers exist for it yet.
        assertEquals("கலா|$question|பதில்கள் : 0", texts(row(all.list_food, 0), R.id.user_name_qus, R.id.qus_head, R.id.answer_count))
    }

    @Test
    fun theNextPageOfQuestionsStartsAfterTheLastOneShown() {
        // There are 21 questions, so the loop below expects three loads: 10 rows, then 20, then
        // the last 1.
        for (n in 1..21) rule.server.store.insert("questions", JSONObject().put("user_id", "1").put("question", "கேள்வி $n")
            .put("question_image", "").put("cdate", "2024-05-01 14:05:00").put("status", "approved"))
        val all = Robolectric.buildActivity(QuestionAndAnswer::class.java).setup().get()
        // Rows without a qus_head view are dropped by mapNotNull, so only question rows are
        // counted.
        fun questions() = (0 until all.listAdapter.count).mapNotNull { row(all.list_food, it).findViewById<TextView>(R.id.qus_head)?.text?.toString() }
        // The third page's offset leaves out the ad rows that the earlier pages got.
        for (shown in listOf(10, 20, 21)) {
            waitUntil { idle(); questions().size >= shown }
            // Selecting the last adapter row scrolls to the end of the list, which is what asks
            // for the next page.
            all.list_food.setSelection(all.list_food.adapter.count - 1)
        }
        // If a page offset overlapped the previous page, a question would repeat. The set would
        // then hold fewer than 21 entries even though 21 rows were shown.
        assertEquals(21, questions().toSet().size)
    }

    @Test
    fun answerAQuestionThenSeeTheAnswerInItsList() {
        seedQuestion()
        val all = Robolectric.buildActivity(QuestionAndAnswer::class.java).setup().get()
        waitUntil { idle(); all.listAdapter.count == 1 }
        all.list_food.performItemClick(row(all.list_food, 0), 0, 0)
        val answers = Robolectric.buildActivity(Answer_Activity::class.java, shadowOf(all).nextStartedActivity).setup().get()
        // The stored cdate "2024-05-01 14:05:00" is shown as day-month-year "01-05-2024", with the
        // time dropped.
        assertEquals("01-05-2024", answers.findViewById<TextView>(R.id.user_date_qus).text.toString())
        // filtter opens the add-answer path, which goes through the terms dialog like posting a
        // question.
        answers.filtter.performClick()
        agreeToTerms()
        val formIntent = shadowOf(answers).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(AddAnswer::class.java, formIntent).setup().get()
        form.findViewById<EditText>(R.id.edit_question).setText(answer)
        form.submit.performClick()
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnSend) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        shadowOf(answers).receiveResult(formIntent, shadowOf(form).resultCode, null)
        waitUntil { idle(); answers.listAdapter.count == 1 }
        // The qustion_number view of an answer row holds the label "பதில்" rather than a number.
        assertEquals("பதில்|கலா|$answer", texts(row(answers.list_food, 0), R.id.qustion_number, R.id.user_name_qus, R.id.qus_head))
    }

    @Test
    fun reportAnAnswer() {
        // The report carries the device's ANDROID_ID, so a known value is set for the andriodid
        // column to match.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        val answers = answersOf(seedQuestion(), seedAnswer())
        val row = row(answers.list_food, 0)
        row.findViewById<View>(R.id.report_lay).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val reason = dialog.findViewById<RadioButton>(R.id.radioButton2)
        // The stored queres is the radio button's own text, so the assertion reads reason.text
        // instead of repeating the string.
        reason.isChecked = true
        dialog.findViewById<View>(R.id.send).performClick()
        waitUntil { idle(); ShadowToast.getTextOfLatestToast() == "தங்களின் புகார் அனுப்பப்பட்டது" }
        val report = rule.server.store.table("feedback").single()
        // The feedback columns are read by the names the server stores them under, andriodid
        // included.
        assertEquals("1|QuestionAnswer|${reason.text}|android-1", listOf("postid", "type", "queres", "andriodid").joinToString("|") { report.getString(it) })
        // The report's reply went to its own field: the answers list stands.
        assertEquals(1, answers.listAdapter.count)
    }

    @Test
    fun openAnAnswersDetailsAndShareThem() {
        val answers = answersOf(seedQuestion(), seedAnswer())
        row(answers.list_food, 0).findViewById<View>(R.id.qus_head).performClick()
        val details = Robolectric.buildActivity(AnswerDetails::class.java, shadowOf(answers).nextStartedActivity).setup().get()
        // The sticky header shows the section label "கேள்வி பதில்" rather than a category.
        assertEquals("கலா|$question|$answer|கேள்வி பதில்",
            texts(details.window.decorView, R.id.title_view_page, R.id.thevaiyanavai, R.id.seimurai, R.id.sticky))
        // The image pager holds one page, even though both seeds have empty image fields.
        assertEquals(1, details.findViewById<ViewPager>(R.id.list_imageview).adapter!!.count)
        details.findViewById<View>(R.id.share_but).performClick()
        // Sharing goes through a chooser. The shared intent is the chooser's EXTRA_INTENT.
        val shared = shadowOf(details).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The text puts a header line and then the question, a blank line, then the answer header
        // and the answer.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("கேள்வி\n$question\n\nபதில்\n$answer"))
    }

    @Test
    fun deleteMyQuestion() {
        seedQuestion()
        val mine = Robolectric.buildActivity(QuestionAndAnswerId::class.java).setup().get()
        waitUntil { idle(); mine.listAdapter!!.count == 1 }
        // edit_qus on a row brings up a confirmation whose positive button removes the question.
        row(mine.list_food, 0).findViewById<View>(R.id.edit_qus).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { idle(); mine.listAdapter!!.count == 0 }
        assertEquals("தங்களின் தகவல் நீக்கப்பட்டுவிட்டது", ShadowToast.getTextOfLatestToast())
        // The delete must reach the server, not just the adapter, so the store table is checked as
        // well.
        assertTrue(rule.server.store.table("questions").isEmpty())
    }

    /**
     * This runs every task queued on the main looper. The waitUntil blocks call it before each
     * check, so posted callbacks have run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the terms dialog (its page loaded) and agrees. */
    private fun agreeToTerms() {
        // isShown is true only when the agree button and all its ancestors are visible in an
        // attached window. That waits for the page to show it.
        waitUntil { idle(); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.agree)?.let { it.isShown } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        // Idling after the click lets the follow-up start be recorded before the caller reads
        // nextStartedActivityForResult.
        idle()
    }

    private fun seedQuestion() = rule.server.store.insert("questions", JSONObject().put("user_id", "1")
        .put("question", question).put("question_image", "").put("cdate", "2024-05-01 14:05:00").put("status", "approved"))

    /**
     * question_id "1" points at the first question the store holds, which is the one seedQuestion
     * adds.
     */
    private fun seedAnswer() = rule.server.store.insert("answers", JSONObject().put("user_id", "1").put("question_id", "1")
        .put("answer", answer).put("answer_image", "").put("cdate", "2024-05-02 09:30:00").put("status", "approved"))

    /** The answers screen of the question as the all-questions list opens it, its answers loaded. */
    private fun answersOf(q: JSONObject, vararg loaded: JSONObject): Answer_Activity {
        // These extras imitate what the all-questions list sends. qus_id is the id the store gave
        // the seeded question.
        val intent = Intent(context, Answer_Activity::class.java).putExtra("name", "கலா").putExtra("question", question)
            .putExtra("user_id", "1").putExtra("qus_id", q.getString("id")).putExtra("date", "01-05-2024")
            .putExtra("imgurl", "").putExtra("FORMACTIVITY", "Question_Activity").putExtra("fromreport", "allrecord")
        val a = Robolectric.buildActivity(Answer_Activity::class.java, intent).setup().get()
        // The wait compares against the number of answers passed in. With one seeded answer it
        // waits for one row; with none it waits for an empty list.
        waitUntil { idle(); a.listAdapter.count == loaded.size }
        return a
    }

    /**
     * getView with a null convertView builds a fresh row for the position, so the test doesn't
     * depend on which rows the ListView has laid out.
     */
    private fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    /**
     * The fields are joined with "|" so one assertEquals checks several views and a failure shows
     * them all.
     */
    private fun texts(v: View, vararg ids: Int) = ids.joinToString("|") { v.findViewById<TextView>(it).text.toString() }
}
