package brinoria.samayalkurippu.newpart

import android.os.Handler

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R

import org.json.JSONObject

/**
 * Deletes one of the user's food-need requests on its own thread, writes the raw reply into
 * activity.result, then signals handler (also when the request failed, leaving "" there).
 */
class CheckUpdateThread(
    private val postid: String,
    private val activity: FoodNeedListId,
    private val handler: Handler
) : Thread() {
    override fun run() {
        val body = JSONObject().put("action", "delete_unavu_thevai").put("id", postid)
        activity.result = HttpHandler().makeServiceCall(activity.getString(R.string.api_url), body) ?: ""
        handler.sendEmptyMessage(0)
    }
}
