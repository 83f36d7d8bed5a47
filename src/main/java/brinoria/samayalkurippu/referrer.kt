/*
 * Sends one referral report: it builds a JSON object with a fixed app name, the three given
 * referral values and the device's Android id, posts it through HttpHandlerRef and prints the
 * reply.
 */
package brinoria.samayalkurippu

import android.content.Context
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object referrer {
    @JvmStatic
    @Throws(JSONException::class)
    fun send(context: Context?, utm: String, utm1: String, utm2: String) {
        val sh = HttpHandlerRef()
        val obj = JSONObject()
        obj.put("app", "Samayal")
        obj.put("ref", "" + utm)
        obj.put("mm", utm1)
        obj.put("cn", utm2)
        obj.put("email", Utils.getAndroidId(context!!))
        val sh_result = sh.makeServiceCall("https://referrer-service.example/apps/referrer.php", obj)
        println("Referrer result " + sh_result!!)
    }
}
