/*
 * Builds a JSON request from the list's filter fields, posts it to urlview and hands the raw
 * response text to handlerloop as message code 0.
 */
package brinoria.samayalkurippu.newpart

import brinoria.samayalkurippu.HttpHandler
import org.json.JSONException
import org.json.JSONObject

suspend fun FoodNeedList.FoodNeedListIdHandlerloop.fetchData(list: FoodNeedList, urlview: String, handlerloop: FoodNeedList.FoodNeedListIdHandlerloop) {

    val sh = HttpHandler()
    var urldata = JSONObject()
    try {
        urldata.put("action", "view_unavu_thevai")
        // Each value is prefixed with "" so it is sent as a string; a null field becomes the text
        // "null".
        urldata.put("limit", "" + list.limit)
        urldata.put("district", "" + list.districtId)
        urldata.put("taluk", "" + list.talukId)
        urldata.put("is_pickup", "" + list.ispickup)
        urldata.put("state", "" + list.stateId)
        urldata.put("members", "" + list.members)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    println("urldata : " + urldata)
    println("urldataview : " + urlview)

    // Making a request to url and getting response
    val jsonStr = sh.makeServiceCall(urlview, urldata)!!

    println("result output :$jsonStr")

    handlerloop.postMessage(0, jsonStr)


}
