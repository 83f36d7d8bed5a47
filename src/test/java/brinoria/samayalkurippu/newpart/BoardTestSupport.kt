package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.content.ContentValues
import android.content.Context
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
import samayal.server.Data

/**
 * Fills myDB's location tables from the server's data the way MainActivity.load_cities does.
 * Spinners select through their real layout pass (Robolectric's own shortcut passes a null view).
 */
fun fillLocationTables(context: Context, data: Data) {
    System.setProperty("robolectric.useRealSpinnerSelection", "true")
    val db = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
    db.execSQL("CREATE TABLE IF NOT EXISTS state_list_table (id integer, state_name varchar);")
    db.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")
    db.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")
    for ((table, key, cols) in listOf(
        Triple("state_list_table", "State", listOf("id" to "id", "state_name" to "state")),
        Triple("district_list_table", "District", listOf("id" to "id", "state_id" to "state_id", "district_name" to "district")),
        Triple("taluk_list_table", "Taluk", listOf("id" to "id", "district_id" to "district_id", "taluk_name" to "taluk"))
    )) {
        val rows = data.array(key)
        for (i in 0 until rows.length()) {
            val values = ContentValues()
            for ((col, field) in cols) values.put(col, rows.getJSONObject(i).getString(field))
            db.insert(table, null, values)
        }
    }
    db.close()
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
