/*
 * Clickable text span that opens the dialer prefilled with finalMobile through the
 * KalyanStoreListId activity, drawn in colorPrimary without an underline.
 */
package brinoria.samayalkurippu.newpart

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import brinoria.samayalkurippu.R

class PhoneSpan(private val finalMobile: String,val list: KalyanStoreListId) : ClickableSpan() {

    override fun onClick(widget: View) {
        val number = "tel:$finalMobile"
        // ACTION_DIAL only opens the dialer with the tel: URI, and the user still places the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(number)
        list.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = list.resources.getColor(R.color.colorPrimary)
    }

}
