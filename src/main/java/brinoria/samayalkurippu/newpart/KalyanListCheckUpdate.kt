package brinoria.samayalkurippu.newpart

import android.os.Handler

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.SharedPreference

import org.json.JSONObject

/**
 * My store entries: posts view_kalyanastore for the signed-in user from activity.limit on its own
 * thread, writes the raw reply into activity.kalyanresult ("" when the request failed), then
 * signals handler.
 */
class KalyanListCheckUpdate(
    private val url: String,
    private val activity: KalyanStoreListId,
    private val handler: Handler
) : Thread() {
    override fun run() {
        val body = JSONObject().put("action", "view_kalyanastore")
            .put("user_id", SharedPreference().getString(activity, "user_id"))
            .put("limit", "" + activity.limit)
        activity.kalyanresult = HttpHandler().makeServiceCall(url, body) ?: ""
        handler.sendEmptyMessage(0)
    }
}
