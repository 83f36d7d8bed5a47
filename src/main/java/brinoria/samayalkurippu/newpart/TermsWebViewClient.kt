package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.app.ProgressDialog
import android.webkit.WebView
import android.webkit.WebViewClient

/** The terms dialog is shown, and the loading dialog closed, once the terms page has loaded. */
class TermsWebViewClient(private val pd: ProgressDialog, private val dialog: Dialog) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        pd.dismiss()
        dialog.show()
    }
}

/** FoodNeedListId's terms dialog takes the same client: loading dialog closed, terms shown. */
typealias DialogtcWebViewClient = TermsWebViewClient
