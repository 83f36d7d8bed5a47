package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.os.Handler

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONObject

/**
 * Posts a list screen's request on its own thread, writes the raw reply into the field the caller
 * reads, then signals handler (also when the request failed, leaving "" there).
 */
class CheckUpdate private constructor(
    private val url: String,
    private val activity: Activity,
    private val handler: Handler
) : Thread() {

    /** My questions: view_questions for the signed-in user, reply into quesresult. */
    constructor(url: String, activity: QuestionAndAnswerId, handler: Handler) :
            this(url, activity as Activity, handler)

    /**
     * A question's answers (view_answers, reply into result), or, when the handler was made in
     * ReportAnswer, the report of ans_id (feedback, reply into reportresult).
     */
    constructor(url: String, activity: Answer_Activity, handler: Handler) :
            this(url, activity as Activity, handler)

    /** My contractor entries: view_contractor for the signed-in user, reply into resultload. */
    constructor(url: String, activity: ContractorListId, handler: Handler) :
            this(url, activity as Activity, handler)

    override fun run() {
        val body = JSONObject()
        when (activity) {
            is QuestionAndAnswerId -> {
                body.put("action", "view_questions")
                body.put("user_id", SharedPreference().getString(activity, "user_id"))
                body.put("limit", "" + activity.limit)
                activity.quesresult = post(body)
            }
            is Answer_Activity -> if (handler.javaClass.enclosingMethod?.name == "ReportAnswer") {
                body.put("action", "feedback")
                body.put("postid", "" + activity.ans_id)
                body.put("queres", activity.reports)
                body.put("type", "QuestionAnswer")
                body.put("andriodid", Utils.android_id(activity))
                activity.reportresult = post(body)
            } else {
                body.put("action", "view_answers")
                body.put("question_id", "" + activity.question_id)
                body.put("limit", "" + activity.limit)
                activity.result = post(body)
            }
            is ContractorListId -> {
                body.put("action", "view_contractor")
                body.put("user_id", SharedPreference().getString(activity, "user_id"))
                body.put("limit", "" + activity.limit)
                activity.resultload = post(body)
            }
        }
        handler.sendEmptyMessage(0)
    }

    private fun post(body: JSONObject): String = HttpHandler().makeServiceCall(url, body) ?: ""
}
