package brinoria.samayalkurippu.newpart

import android.os.Handler

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R

import org.json.JSONObject

/**
 * Deletes one of the user's contractor entries on its own thread, writes the raw reply into
 * activity.result ("" when the request failed), then signals handler.
 */
class DelCheckUpdate(
    private val id: String,
    private val activity: ContractorListId,
    private val handler: Handler
) : Thread() {
    override fun run() {
        val body = JSONObject().put("action", "delete_contractor").put("id", id)
        activity.result = HttpHandler().makeServiceCall(activity.getString(R.string.api_url), body) ?: ""
        handler.sendEmptyMessage(0)
    }
}
