/*
 * Sends a feedback report about the food-need entry at the list's selected position to Urlview.
 * The response is then both queued on the report handler as message code 0 and passed to
 * handleResponse on the main thread.
 */
package brinoria.samayalkurippu.newpart

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.Utils
import org.json.JSONException
import org.json.JSONObject

suspend fun FoodNeedList.Reportlist.fetchReport(li: FoodNeedList, Urlview: String, reportlist: FoodNeedList.Reportlist) {
    val sh = HttpHandler()
    val urldata = JSONObject()
    try {
        urldata.put("action", "feedback")
        urldata.put(
            "postid",
            "" + li.foodneedmodelarrayList[li.postidPos].id
        )
        urldata.put("queres", "" + li.reports)
        urldata.put("type", "Ashram_Food_Need")
        urldata.put(
            "andriodid",
            "" + Utils.android_id(li.applicationContext)
        )
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    println("result input :$urldata")

    // Making a request to url and getting response
    val jsonStr = sh.makeServiceCall(Urlview, urldata)!!

    println("result output :$jsonStr")

    reportlist.sendMessage(reportlist.obtainMessage(0, jsonStr))

    // handleResponse runs on the main thread, after the message has already been queued.
    withContext(Dispatchers.Main) {
        reportlist.handleResponse(jsonStr)
    }
}
