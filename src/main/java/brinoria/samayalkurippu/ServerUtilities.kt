/*
 * Sends this install's registration and update details to a remote server and records the outcome
 * in SharedPreference. gcmpost builds a JSON payload of account, version and screen metrics, then
 * posts and parses it on a new thread, so it returns before anything is stored. gcmupdate posts
 * version and id data on the caller's thread and blocks until the reply is parsed. Both expect a
 * JSON array of objects carrying "isvalid" and, on success, write the current version code under
 * "fcm_update".
 */
package brinoria.samayalkurippu

import android.content.Context
import android.net.ParseException
import android.os.Build

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ServerUtilities {
    /**
     * These hold the latest update response and its parsed array. They are shared by every
     * gcmupdate call, so each call overwrites them.
     */
    private var result: String? = null
    private var jArray: JSONArray? = null;
    /**
     * Register this account with the server.
     */
    @JvmStatic
    fun gcmpost(regId: String?, email: String?, vername: String?, vcode: Int, mainActivity: Context) {
        val pref = SharedPreference()
        val sh: HttpHandler = HttpHandler()
        val postDataParams = JSONObject()
        try {
            postDataParams.put("email", email)
            postDataParams.put("regId", regId)
            postDataParams.put("vname", vername)
            postDataParams.put("vcode", vcode.toString())
            postDataParams.put("andver", Build.VERSION.RELEASE)
            postDataParams.put("sw", mainActivity.resources.getString(R.string.screen_identification))
            // The screen metrics are read back from preference strings that are saved elsewhere.
            postDataParams.put("asw", pref.getString(mainActivity, "smallestWidth")) //smallestWidth
            postDataParams.put("w", pref.getString(mainActivity, "widthPixels")) //widthPixels
            postDataParams.put("h", pref.getString(mainActivity, "heightPixels")) //heightPixels
            postDataParams.put("d", pref.getString(mainActivity, "density")) //density
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The request and parsing run here, off the calling thread, so gcmpost returns at once and
        // the preferences are written later.
        Thread {
            val response = sh.makeServiceCall("https://api.recipes.example/appgcm/gcmsamaiyal/register.php", postDataParams)
            println("response: $response")
            try {
                println("ERROR----$response")
                if (response == null) {
                    println("ERROR----" + response + "1")
                } else {
                    println("ERROR----" + response + "2")
                    // For example, [{"isvalid":1}] stores isvalid=1 and sets "vcode" and
                    // "fcm_update" to the current version code. With several elements the last
                    // one's isvalid wins, and an empty array writes nothing.
                    val jsonarray = JSONArray(response)
                    for (i in 0 until jsonarray.length()) {
                        val jsonobject = jsonarray.getJSONObject(i)
                        pref.putInt(mainActivity, "isvalid", jsonobject.getInt("isvalid"));
                        pref.putInt(mainActivity, "vcode", Utils.versioncode_get(mainActivity));
                        pref.putInt(mainActivity, "fcm_update", Utils.versioncode_get(mainActivity));
                    }
                }
            } catch (e: JSONException) {
                println("ERROR----" + response + "3")
            } catch (e: ParseException) {
                println("ERROR----" + response + "4")
            }
        }.start()
    }
    @JvmStatic
    fun gcmupdate(mainActivity: Context?, vername: String?,
                  vcode: Int, regid: String?) {
        val pref = SharedPreference()
        val sh: HttpHandler = HttpHandler()
        val postDataParams = JSONObject()
        try {
            postDataParams.put("vname", vername)
            postDataParams.put("vcode", vcode.toString())
            // A null context throws NullPointerException here, before any request is made.
            postDataParams.put("email", "" + Utils.getAndroidId(mainActivity!!))
            postDataParams.put("regid", regid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This call blocks the calling thread until the server answers.
        result = sh
                .makeServiceCall(
                        "https://api.recipes.example/appgcm/gcmsamaiyal/update.php",
                        postDataParams)
        println("response : $result")
        try {
            println("ERROR----$result")

            if (result == null) {
                println("ERROR----" + result + "1")
            } else {
                println("ERROR----" + result + "2")
                jArray = JSONArray(result)
                println("result---/$result")
                for (i in 0 until jArray!!.length()) {
                    val c = jArray!!.getJSONObject(i)
                    // getInt throws when "isvalid" is missing or not numeric, so "fcm_update" is
                    // written only for elements that carry it.
                    c.getInt("isvalid")
                    pref.putInt(mainActivity!!, "fcm_update", Utils.versioncode_get(mainActivity));
                }
            }
        } catch (e: JSONException) {
            println("ERROR----" + result + "3")
        }catch (e: ParseException) {
            println("ERROR----" + result + "4")
        }

    }



}
