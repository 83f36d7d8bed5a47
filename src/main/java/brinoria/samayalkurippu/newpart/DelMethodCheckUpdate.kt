package brinoria.samayalkurippu.newpart

import android.os.Handler

import brinoria.samayalkurippu.HttpHandler

import org.json.JSONObject

/**
 * Deletes the record id on its own thread, writes the raw reply into result[0], then signals
 * handler. The list screen whose Handler this is (the class it was written in) names the request.
 */
class DelMethodCheckUpdate(
    private val id: String,
    private val result: Array<String>,
    private val handler: Handler
) : Thread() {
    override fun run() {
        val action = when (handler.javaClass.enclosingClass) {
            QuestionAndAnswerId::class.java -> "delete_questions"
            KalyanStoreListId::class.java -> "delete_kalyanastore"
            else -> ""
        }
        val body = JSONObject().put("action", action).put("id", id)
        result[0] = HttpHandler().makeServiceCall(URL, body) ?: ""
        handler.sendEmptyMessage(0)
    }

    companion object {
        private const val URL = "https://recipes.example/samayal/api/post_page.php"
    }
}
