package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.webkit.WebView
import android.webkit.WebViewClient
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.idle
import brinoria.samayalkurippu.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowWebView
import brinoria.samayalkurippu.startApp

/**
 * The app's own start, which fills myDB's location tables from the stand-in (MainActivity.load_cities).
 * Spinners select through their real layout pass (Robolectric's own shortcut passes a null view).
 */
fun startBoards() {
    System.setProperty("robolectric.useRealSpinnerSelection", "true")
    startApp()
}

/** Plays the WebView's part for a local page: once its client is set, the loaded page finishes (on the main looper). */
@Implements(WebView::class)
class PageLoadingWebView : ShadowWebView() {
    @Implementation
    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        val view = realView as WebView
        val url = lastLoadedUrl ?: return
        Handler(Looper.getMainLooper()).post { client.onPageFinished(view, url) }
    }
}

/** The platform's Activity.getCurrentFocus (the window's focused view), which Robolectric replaces with a field. */
@Implements(Activity::class)
class WindowFocusActivity : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    override fun getCurrentFocus(): View? = activity.window?.currentFocus
}

fun type(a: Activity, vararg texts: Pair<Int, String>) {
    for ((id, text) in texts) a.findViewById<EditText>(id).setText(text)
}

/** Picks spinner positions state → district → taluk, letting each fill the next. */
fun place(a: Activity, state: Int, district: Int, taluk: Int) {
    for ((id, pos) in listOf(R.id.state_spinner to state, R.id.distict_spinner to district, R.id.taluk_spinner to taluk)) {
        idle()
        a.findViewById<Spinner>(id).setSelection(pos)
        idle()
    }
}

/** Waits for the form's server list to be shown as check boxes. */
fun loaded(a: Activity, parent: ViewGroup) =
    waitUntil { idle(); parent.childCount > 0 && a.findViewById<View>(R.id.progresslay).visibility == View.GONE }

fun boxes(parent: ViewGroup): List<CheckBox> =
    (0 until parent.childCount).flatMap { r -> (parent.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as CheckBox } } }

/** Taps the image slot and answers the gallery pick with a content Uri of a small image. */
fun pick(a: Activity, slot: View) {
    val uri = Uri.parse("content://board.gallery/images/1")
    val png = PageLoadingWebView::class.java.getResourceAsStream("/board_image.png")!!.readBytes()
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    shadowOf(resolver).registerInputStreamSupplier(uri) { png.inputStream() }
    shadowOf(resolver).setCursor(uri, object : BaseCursor() {
        override fun moveToFirst() = true
        override fun getColumnIndexOrThrow(columnName: String) = 0
        override fun getString(columnIndex: Int) = "/sdcard/DCIM/board_image.png"
        override fun close() {}
    })
    slot.performClick()
    val pickIntent = shadowOf(a).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, pickIntent.intent.action)
    shadowOf(a).receiveResult(pickIntent.intent, Activity.RESULT_OK, Intent().setData(uri))
}
