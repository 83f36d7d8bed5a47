/*
 * Shows a privacy policy page in a WebView, with screenshots and long-press handling blocked. The
 * WebView is cleared, given JavaScript, then loaded. Its client shows a loading dialog through
 * Utils when a page starts and cancels the dialog Utils holds when the page finishes, so both
 * callbacks share that one dialog.
 */
package brinoria.samayalkurippu

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

class Mainpolicy : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // block screenshots and screen recording of this screen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_main_policy)

        val main: WebView = findViewById<WebView>(R.id.webb)
        // Clearing the cache, including disk files, before loading makes the policy come from the
        // network instead of a stored copy.
        main.clearCache(true)
        main.clearHistory()
        main.getSettings().setJavaScriptEnabled(true)
        main.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        main.loadUrl("https://www.policy-site.example/privacy.php")
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, never starts.
        main.setOnLongClickListener { true }

        main.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                runOnUiThread {
                    val d = Utils.dialog(
                        this@Mainpolicy,
                        "Loading..."
                    )

                    d!!.show()
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {


                try {
                    // Any failure here, including a null dialog, is only printed, so
                    // super.onPageFinished still runs.
                    val d = Utils.dialog!!
                    d.cancel()

                } catch (e: Exception) {
                    println("errorofpolicy " + e.message)
                }
                super.onPageFinished(view, url)
            }
        })

    }
}
