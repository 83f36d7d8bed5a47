/*
 * Makes a run of text behave as a phone link: tapping it has the ContractorListId screen open the
 * dialer with the number already filled in, and the text is drawn in the primary colour without an
 * underline.
 */
package brinoria.samayalkurippu.newpart

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import brinoria.samayalkurippu.R

class ContractorDialSpan(private val finalMobile: String?, private val contractorList: ContractorListId) : ClickableSpan() {

    override fun onClick(view: View) {
        val uri = Uri.parse("tel:$finalMobile")
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = uri
        contractorList.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = contractorList.resources.getColor(R.color.colorPrimary)
    }
}
