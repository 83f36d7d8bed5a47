/*
 * Makes a span of text open the phone dialer with a number filled in, and draws it in the app's
 * primary colour without an underline.
 */
package brinoria.samayalkurippu.newpart

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import brinoria.samayalkurippu.R

/**
 * Same behaviour as MobileNoSpan; only finalMobile is publicly readable here.
 */
class LandlineSpan(val finalMobile: String?, private val list: FoodNeedListId) :
    ClickableSpan() {
    override fun onClick(widget: View) {

        // ACTION_DIAL only opens the dialer and places no call; a null number gives "tel:null".
        val intent =
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$finalMobile"))
        list.startActivity(intent)

    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = ContextCompat.getColor(list, R.color.colorPrimary)
    }
}
