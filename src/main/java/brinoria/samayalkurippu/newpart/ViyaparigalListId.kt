/*
 * Reuses ViyaparigalList's paging, list and detail dialog and changes it through three hooks:
 * request adds user_id to each page request, loaded offers to post once when the first page shown
 * is empty, and bindRow wires each row's edit and delete. Adding and editing both start a form
 * with request code 100, and onActivityResult reloads from offset 0 when either returns RESULT_OK.
 * A delete runs on a worker thread. On success it drops the row from the shared traders list and
 * resets limit and the empty-state text on the UI thread, without refetching.
 */
package brinoria.samayalkurippu.newpart

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The signed-in user's traders (view_vyabharigal with user_id). Add goes through the terms, then
 * sign-in (mobileno) and the profile (user_name), to Viyaparigal; a row's edit opens
 * ViyaparigalEdit with the trader's fields; delete asks, then sends delete_vyabharigal. A form that
 * returns RESULT_OK reloads the list.
 */
class ViyaparigalListId : ViyaparigalList() {
    var sp = SharedPreference()
    /** 0 until the first page has come: an empty first page offers to post. */
    var firstime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tit).text = "உங்கள் பதிவு"
        val filtter = findViewById<ImageView>(R.id.filtter)
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        filtter.visibility = View.VISIBLE
        fab.visibility = View.VISIBLE
        filtter.setOnClickListener { add() }
        fab.setOnClickListener { add() }
    }

    /**
     * JSONObject.put returns the same object, so the base action and limit stay in place and
     * user_id is added beside them.
     */
    override fun request(from: Int): JSONObject =
        super.request(from).put("user_id", "" + sp.getString(this, "user_id"))

    /**
     * show calls this after each page it parses. A reply that fails to parse returns before this
     * point, so firstime stays 0 and the prompt can still come with a later page. Once set to 1
     * the prompt does not show again on this screen, even if a refresh or a delete later empties
     * the list.
     */
    override fun loaded() {
        if (firstime == 0 && traders.isEmpty()) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("அறிவிப்பு")
                .setMessage("தங்கள் பதிவு ஏதும் இல்லை. தங்கள் தகவலை பதிவிட வேண்டுமா?")
                .setPositiveButton("ஆம்") { _, _ -> add() }
                .setNegativeButton("இல்லை", null)
                .show()
        }
        firstime = 1
    }

    /**
     * The checks run in this order. Terms come before the network check, so they can be agreed
     * offline. Then sign-in is checked by mobileno and a filled profile by user_name. Only when
     * all pass does the Viyaparigal form open, with request code 100.
     */
    fun add() {
        if (sp.getInt(this, "forum_t_c_vyabharigal") == 0) {
            dialog_tc()
        } else if (!Utils.isNetworkAvailable(this)) {
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
        } else if (sp.getString(this, "mobileno") == "") {
            startActivity(Intent(this, LoginFrontPage::class.java).putExtra("clicktype", "viyaparigallist"))
        } else if (sp.getString(this, "user_name") == "") {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("அறிவிப்பு")
                .setMessage("தங்களின் சுயவிவரம் முழுமையாக பூர்த்திசெய்யப்படவில்லை. தங்களின் சுயவிவரத்தை பூர்த்தி செய்த பின்னர் தங்கள் பதிவை பதிவிடுக")
                .setPositiveButton("சரி") { _, _ ->
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("clicktype", "viyaparigalhome"))
                }
                .show()
        } else {
            startActivityForResult(Intent(this, Viyaparigal::class.java), 100)
        }
    }

    /** The terms page; agreeing counts in forum_t_c_vyabharigal and goes on with the add. */
    fun dialog_tc() {
        val terms = Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
        terms.setContentView(R.layout.terms_con_layout)
        val webview = terms.findViewById<WebView>(R.id.terms_condition)
        webview.loadUrl("file:///android_asset/terms_condition.html")
        val pdialog = ProgressDialog(this)
        pdialog.setMessage("Loading...")
        pdialog.show()
        webview.setOnLongClickListener { true }
        webview.webViewClient = TermsWebViewClient(pdialog, terms)
        terms.findViewById<TextView>(R.id.agree).setOnClickListener {
            // The first agreement lifts the count from 0 to 1, so the add() that follows passes
            // the terms check and goes on to the next step.
            sp.putInt(this, "forum_t_c_vyabharigal", sp.getInt(this, "forum_t_c_vyabharigal") + 1)
            terms.dismiss()
            add()
        }
    }

    override fun bindRow(row: View, position: Int) {
        val trader = traders[position]
        row.findViewById<View>(R.id.edit_lay_down).visibility = View.VISIBLE
        row.findViewById<View>(R.id.edit).setOnClickListener {
            val edit = Intent(this, ViyaparigalEdit::class.java)
            // Each pair maps a ViyaparigalEdit extra name to the trader's JSON key; for example,
            // office_name is sent as companyname, and optString gives "" for a key the row lacks.
            for ((extra, key) in listOf(
                "id" to "id", "userid" to "user_id", "companyname" to "office_name", "aname" to "name",
                "mobile" to "phone_no", "state" to "state", "district" to "district", "taluk" to "taluk",
                "address" to "address", "details" to "details", "porul" to "ready_product",
                "delivery" to "door_delivery", "btype" to "business_type"
            )) {
                edit.putExtra(extra, trader.optString(key))
            }
            // Shares request code 100 with add, so a successful edit also reloads the list.
            startActivityForResult(edit, 100)
        }
        row.findViewById<View>(R.id.del).setOnClickListener { del_dialog(trader) }
    }

    fun del_dialog(trader: JSONObject) {
        AlertDialog.Builder(this)
            .setMessage("தங்களது பதிவை நீக்கலாமா?")
            .setPositiveButton("நீக்கு") { _, _ -> delmethod(trader) }
            .setNegativeButton("வேண்டாம்", null)
            .show()
    }

    fun delmethod(trader: JSONObject) {
        progresslay.visibility = View.VISIBLE
        val body = JSONObject().put("action", "delete_vyabharigal").put("id", trader.optString("id"))
            .put("user_id", "" + sp.getString(this, "user_id"))
        val url = resources.getString(R.string.api_url)
        Thread {
            val reply = HttpHandler().makeServiceCall(url, body) ?: ""
            runOnUiThread {
                progresslay.visibility = View.GONE
                // An empty or non-JSON reply, or an empty array, throws JSONException and ends as
                // "", which takes the failure branch.
                val status = try {
                    JSONArray(reply).getJSONObject(0).getString("status")
                } catch (e: JSONException) {
                    ""
                }
                if (status == "vyabharigal_deleted") {
                    Utils.toast_center(this, "தங்களின் தகவல் நீக்கப்பட்டுவிட்டது")
                    traders.remove(trader)
                    // limit follows the held count, as in show, so the next scrolled page is asked
                    // for from that offset; 20 held and one deleted gives offset 19.
                    limit = traders.size
                    customAdapter.notifyDataSetChanged()
                    nodata.visibility = if (traders.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    Utils.toast_center(this, "தங்களின் தகவல் நீக்கப்படவில்லை... மீண்டும் முயற்சி செய்யவும்")
                }
            }
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a form finishing with RESULT_OK reloads; load(0) makes show clear the held rows
        // when the reply parses, so the list is rebuilt from offset 0.
        if (requestCode == 100 && resultCode == RESULT_OK) load(0)
    }
}
