/*
 * Turns a span of text into a link that opens the dialer with finalMobile, drawn in the primary
 * colour and not underlined.
 */
package brinoria.samayalkurippu.newpart

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import brinoria.samayalkurippu.R

class MobileNoSpan(private val finalMobile: String?, private val list: FoodNeedListId) :
    ClickableSpan() {

    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$finalMobile"))
        list.startActivity(intent)

    }

    /**
     * The default link style is applied first, then the underline is removed and the colour is
     * read using list as the Context.
     */
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = ContextCompat.getColor(list, R.color.colorPrimary)

    }
}
