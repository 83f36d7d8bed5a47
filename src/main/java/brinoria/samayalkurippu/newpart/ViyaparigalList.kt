package brinoria.samayalkurippu.newpart

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All traders, newest first, one page (action view_vyabharigal, offset limit) at a time as the list
 * is scrolled to its end, with pull to refresh. The native ad ViyaparigalHome loaded heads the
 * list; a tap on a trader shows its details. ViyaparigalListId is this list narrowed to the
 * signed-in user's own traders.
 */
open class ViyaparigalList : AppCompatActivity() {
    lateinit var list_food: ListView
    lateinit var progresslay: RelativeLayout
    lateinit var nodata: TextView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var mProgressBarFooter: View
    /** The rows as the server sent them (office_name, name, phone_no, state, district, taluk, ...). */
    val traders = ArrayList<JSONObject>()
    val customAdapter = CustomAdapter_main()
    /** The offset of the next page: the number of traders held. */
    var limit = 0
    /** 1 while a page is being fetched or once the last page came; 0 lets scrolling ask for more. */
    var scrolled = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viyaparigal_list)
        list_food = findViewById(R.id.food_list)
        progresslay = findViewById(R.id.progresslay)
        nodata = findViewById(R.id.text_no_data)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        mProgressBarFooter = layoutInflater.inflate(R.layout.progress_bar_footer, null, false)
        val adRow = layoutInflater.inflate(R.layout.layout_native, null, false) as LinearLayout
        list_food.addHeaderView(adRow, null, false)
        ViyaparigalHome.loadAdNativeFullView(this, adRow)
        list_food.adapter = customAdapter
        list_food.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                if (scrolled == 0 && first + visible >= total) load(limit)
            }
        })
        swipeRefreshLayout.setOnRefreshListener { load(0) }
        load(0)
    }

    /** The page request; ViyaparigalListId adds the user. */
    open fun request(from: Int): JSONObject =
        JSONObject().put("action", "view_vyabharigal").put("limit", "" + from)

    /** Fetches the page at offset from; 0 starts the list afresh. */
    fun load(from: Int) {
        if (!Utils.isNetworkAvailable(this)) {
            swipeRefreshLayout.isRefreshing = false
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            return
        }
        scrolled = 1
        if (from == 0 && !swipeRefreshLayout.isRefreshing) progresslay.visibility = View.VISIBLE
        val body = request(from)
        val url = resources.getString(R.string.api_url)
        Thread {
            val reply = HttpHandler().makeServiceCall(url, body) ?: ""
            runOnUiThread { show(from, reply) }
        }.start()
    }

    private fun show(from: Int, reply: String) {
        progresslay.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        list_food.removeFooterView(mProgressBarFooter)
        try {
            val rows = JSONArray(reply)
            val status = rows.getJSONObject(0).getString("status")
            if (from == 0) traders.clear()
            // [{"status":"NoData"}] past the last page: the footer stays off and paging stops.
            if (status != "NoData") {
                for (i in 0 until rows.length()) {
                    if (rows.getJSONObject(i).getString("status") == "YesData") traders.add(rows.getJSONObject(i))
                }
                list_food.addFooterView(mProgressBarFooter, null, false)
                scrolled = 0
            }
        } catch (e: JSONException) {
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            return
        }
        limit = traders.size
        customAdapter.notifyDataSetChanged()
        nodata.visibility = if (traders.isEmpty()) View.VISIBLE else View.GONE
        loaded()
    }

    /** Called after each page is shown. */
    open fun loaded() {
    }

    override fun onDestroy() {
        // The list's ad row was recorded in ViyaparigalHome's shared fields; drop them with it.
        if (ViyaparigalHome.contextNative === this) {
            (ViyaparigalHome.nativeAdView?.parent as? ViewGroup)?.removeView(ViyaparigalHome.nativeAdView)
            ViyaparigalHome.contextNative = null
            ViyaparigalHome.layoutNative = null
        }
        super.onDestroy()
    }

    /** ViyaparigalListId shows the row's edit and delete here. */
    open fun bindRow(row: View, position: Int) {
    }

    /** "district, taluk" by their names in myDB's location tables. */
    fun place(trader: JSONObject): String {
        val db = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        fun name(table: String, column: String, id: String) =
            db.rawQuery("select $column from $table where id=?", arrayOf(id)).use { c -> if (c.moveToFirst()) c.getString(0) else "" }
        try {
            return name("district_list_table", "district_name", trader.optString("district")) + ", " +
                    name("taluk_list_table", "taluk_name", trader.optString("taluk"))
        } finally {
            db.close()
        }
    }

    /** business_type "1" is wholesale, "0" retail, "0,1" both. */
    fun businessType(code: String) =
        code.split(",").mapNotNull { mapOf("1" to "மொத்தம்", "0" to "சில்லறை")[it] }.joinToString(", ")

    fun dialog_view(trader: JSONObject) {
        val lines = listOf(
            "வியாபாரி பெயர்" to trader.optString("name"),
            "அலைபேசி எண்" to trader.optString("phone_no"),
            "மாவட்டம், நகரம்" to place(trader),
            "முகவரி" to trader.optString("address"),
            "கிடைக்கும் பொருட்கள்" to trader.optString("ready_product"),
            "வியாபார வகை" to businessType(trader.optString("business_type")),
            "டோர் டெலிவரி" to if (trader.optString("door_delivery") == "1") "உள்ளது" else "இல்லை",
            "மற்ற விபரங்கள்" to trader.optString("details")
        )
        AlertDialog.Builder(this)
            .setTitle(trader.optString("office_name"))
            .setMessage(lines.filter { it.second != "" }.joinToString("\n") { "${it.first} : ${it.second}" })
            .setPositiveButton("சரி", null)
            .show()
    }

    inner class CustomAdapter_main : BaseAdapter() {
        override fun getCount(): Int = traders.size

        override fun getItem(position: Int): Any = traders[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = layoutInflater.inflate(R.layout.lv_item_viyaparigal, parent, false)
            val trader = traders[position]
            view.findViewById<TextView>(R.id.name).text = trader.optString("office_name")
            view.findViewById<TextView>(R.id.no_of_members).text = "வியாபாரி பெயர் : " + trader.optString("name")
            view.findViewById<TextView>(R.id.mobile_no).text = trader.optString("phone_no")
            view.findViewById<TextView>(R.id.district).text = place(trader)
            view.findViewById<TextView>(R.id.porul).text = "கிடைக்கும் பொருட்கள் : " + trader.optString("ready_product")
            view.findViewById<TextView>(R.id.bussiness_type).text = businessType(trader.optString("business_type"))
            view.findViewById<View>(R.id.layoutfull).setOnClickListener { dialog_view(trader) }
            bindRow(view, position)
            return view
        }
    }
}
