package brinoria.samayalkurippu.newpart

import android.app.Activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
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
