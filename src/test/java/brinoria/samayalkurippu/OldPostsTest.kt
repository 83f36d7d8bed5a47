/*
 * Tests OldNoti, a paged list of posts fetched from ServerRule's server, and NotiviewActivity,
 * which shows one post. Loading is asynchronous, so each wait pairs settle, which moves the main
 * looper 50 ms ahead, with waitUntil until the expected state appears. Rows are read as
 * model.Movie items, with ad rows marked by thumbnailUrl "advertisement".
 */
package brinoria.samayalkurippu

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.time.Duration
import model.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OldPostsTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Runs main-looper work due within the next 50 ms, including callbacks posted with a delay.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The rows' post ids in list order, ad placeholders as 0. */
    private fun rows(list: ListView) = (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) as Movie? }
        .map { if (it.thumbnailUrl == "advertisement") 0 else it.id }

    /**
     * Returns once the adapter holds 9 items, the size of the first page the tests check.
     */
    private fun openList(): Pair<OldNoti, ListView> {
        val activity = Robolectric.buildActivity(OldNoti::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        waitUntil { settle(); list.adapter.count == 9 }
        return activity to list
    }

    @Test
    fun theListShowsTheFirstPageAndScrollingToTheEndLoadsTheNext() {
        val (activity, list) = openList()
        // Posts come newest id first, with an ad row, shown as 0, after the second post.
        assertEquals(listOf(12, 11, 0, 10, 9, 8, 7, 6, 5), rows(list))
        val first = list.getChildAt(0).findViewById<TextView>(R.id.title)
        assertEquals("ntz; nghq;fy;", first.text.toString())
        // The title view's tag holds the post id as an Int.
        assertEquals(12, first.tag)

        // The loading footer's row, after the last post, opens nothing.
        list.performItemClick(list.getChildAt(0), 9, 9)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // Selecting the last row reaches the end of the list, which loads the next page: posts 4
        // to 1 with another ad after 4, making 14 rows.
        list.setSelection(list.adapter.count - 1)
        waitUntil { settle(); rows(list).size == 14 }
        assertEquals(listOf(12, 11, 0, 10, 9, 8, 7, 6, 5, 4, 0, 3, 2, 1), rows(list))

        // The back view finishes the screen.
        activity.findViewById<android.view.View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRowOpensItsPostWhoseTextIsShownAndCopied() {
        val (activity, list) = openList()
        // Row 1 is post 11. The intent carries its id as a String, its stored title and an image
        // url under the server's /uploads/ path.
        list.performItemClick(list.getChildAt(1), 1, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("11", intent.getStringExtra("idd"))
        assertEquals("rHf;fiug; nghq;fy;", intent.getStringExtra("title"))
        assertTrue(intent.getStringExtra("image_url")!!.startsWith(rule.server.base() + "/uploads/"))

        val post = Robolectric.buildActivity(NotiviewActivity::class.java, intent).setup().get()
        // message is set once the post has been fetched, and one more settle lets the page reach
        // the WebView.
        waitUntil { settle(); post.message != null }
        settle()
        val page = shadowOf(post.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data
        // The WebView gets the post's HTML through loadDataWithBaseURL, still in the stored
        // coding. The fab copies the text after CodetoTamilUtil has converted it.
        assertTrue(page.contains("<p>gr;rhprp - 1 fg;</p>"))
        assertEquals("rHf;fiug; nghq;fy;", post.findViewById<TextView>(R.id.sticky).text.toString())

        post.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val clip = (post.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains(CodetoTamilUtil.convertToTamil(0, "gr;rhprp - 1 fg;")))
    }

    @Test
    fun aPostNoLongerOnTheServerCopiesNothing() {
        // Post 999 is not on the server. The wait ends only after a dialog has appeared and
        // closed, and then the fab must leave the clipboard empty.
        val intent = Intent(RuntimeEnvironment.getApplication(), NotiviewActivity::class.java).putExtra("idd", "999").putExtra("title", "x").putExtra("image_url", "")
        val post = Robolectric.buildActivity(NotiviewActivity::class.java, intent).setup().get()
        waitUntil { settle(); ShadowDialog.getLatestDialog()?.isShowing == false }
        post.findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals(null, (post.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip)
    }
}
