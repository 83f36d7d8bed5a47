package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.webkit.WebView
import android.webkit.WebViewClient

/** The terms dialog is shown once its page has loaded. */
class Dialog_tcWebViewClient(private val dialog: Dialog) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        dialog.show()
    }
}
