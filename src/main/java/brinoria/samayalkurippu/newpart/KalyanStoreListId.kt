/*
 * Shows a list of store entries fetched from the server, loads more pages as the list is scrolled,
 * and lets the user add, view, edit or delete an entry. KalyanList starts a KalyanListCheckUpdate
 * worker and gives it a Handler. That handler parses the JSON held in kalyanresult and fills
 * storeList, and CustomAdapter_main draws from that same list instance. The fields limit, scrolled
 * and firstime carry state between loads. When limit is 0 the next response replaces the list,
 * scrolled blocks a second page request until data arrives, and firstime marks whether any
 * response has been handled yet. Adding and editing pass a terms check kept in SharedPreference
 * and return on request code 100, which reloads from the first page; deleting calls
 * DelMethodCheckUpdate and removes the row locally on success.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException

class KalyanStoreListId : AppCompatActivity() {
    lateinit var list_food: ListView
    lateinit var progresslay: RelativeLayout
    lateinit var nodata: TextView
    lateinit var filtter: ImageView
    /**
     * Built in onCreate around storeList; it is nullable only until then, and later code
     * dereferences it with !!.
     */
    var listAdapter: CustomAdapter_main? = null
    /**
     * A single list instance is shared with the adapter, so the screen updates by clearing or
     * adding here and then calling notifyDataSetChanged.
     */
    private val storeList: ArrayList<KalyanStoreModel> = ArrayList()
    lateinit var back: ImageView
    lateinit var filtterLayout: LinearLayout
    var sp = SharedPreference()
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Footer row inflated once in onCreate. It is added after each page that has data and removed
     * when the server reports NoData, and its removal ends paging.
     */
    var mProgressBarFooter: View? = null
    /**
     * Stays 0 while onScroll may request another page. It is set to 1 when a request starts and
     * goes back to 0 only when a page with data arrives.
     */
    var scrolled = 0
    /**
     * Number of entries loaded so far. Callers set it to 0 to ask for a fresh load; the handler
     * then clears storeList before adding rows and afterwards stores storeList.size here.
     */
    var limit: Int = 0
    /**
     * Stays 0 until the first response has been handled, then becomes 1. While it is 0 every load
     * shows the progress overlay, and an empty result opens the prompt to post an entry.
     */
    var firstime = 0
    var district_id = ""
    var taluk_id = ""
    var expert_post = ""
    var status = ""
    /**
     * Raw JSON text read by the KalyanList handler; that handler ignores the Message it receives
     * and reads only this field.
     */
    var kalyanresult = ""
    /**
     * Full-screen dialog reused by dialog_view for each detail view; onResume skips reloading
     * while it is showing.
     */
    lateinit var dialog1: Dialog
    lateinit var fab: FloatingActionButton
    var door_delivery = "0"

    /**
     * Back is ignored while the progress overlay is visible, which happens during a list load or a
     * delete; otherwise the activity finishes.
     */
    private val onBackPressedCallback = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Handle the back button event

            if (progresslay.visibility == View.GONE) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kalyan_store_list)

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val con: Context = this

        dialog1 = Dialog(con, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        val headTxt = findViewById<TextView>(R.id.tit)
        headTxt.text = "உங்கள் பதிவு"
        list_food = findViewById(R.id.food_list)
        back = findViewById(R.id.back)
        filtter = findViewById(R.id.filtter)
        progresslay = findViewById(R.id.progresslay)
        nodata = findViewById(R.id.text_no_data)
        filtter.setImageResource(R.drawable.newpartplus)
        filtter.visibility = View.VISIBLE
        fab = findViewById(R.id.fab)
        fab.visibility = View.VISIBLE
        filtterLayout = findViewById(R.id.filtterLayout)
        filtterLayout.visibility = View.GONE
        back.setOnClickListener {
            // Goes through the dispatcher so the toolbar back icon follows the same overlay rule
            // as the system back key.
            onBackPressedDispatcher.onBackPressed()
        }
        // The add flow is gated in this order: terms accepted (count above 0), network present,
        // mobile number saved, user name saved. With no entries loaded it uses startActivity, and
        // onResume then reloads because storeList is empty. With entries loaded it uses request
        // 100, so onActivityResult does the reload, since onResume only loads when the list is
        // empty.
        filtter.setOnClickListener {
            if (sp.getInt(con, "forum_t_c_store") > 0) {
                if (Utils.isNetworkAvailable(con)) {
                    if (sp.getString(con, "mobileno") == "") {
                        val i = Intent(con, LoginFrontPage::class.java)
                        i.putExtra("clicktype", "kalyanstorelist")
                        this@KalyanStoreListId.startActivity(i)
                    } else if (sp.getString(con, "user_name") == "") {
                        dialogfunction("kalyanstorehome")
                    } else if (storeList.size == 0) {
                        val post_need = Intent(con, KalyanStore::class.java)
                        this@KalyanStoreListId.startActivity(post_need)
                    } else {
                        val post_need = Intent(con, KalyanStore::class.java)
                        this@KalyanStoreListId.startActivityForResult(
                            post_need,
                            100
                        )
                    }
                } else {
                    Utils.toast_center(
                        con,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }
            } else {
                dialog_tc()
            }
        }
        // Same gating and routing as the plus icon above; keep both entry points in step.
        fab.setOnClickListener {
            if (sp.getInt(con, "forum_t_c_store") > 0) {
                if (Utils.isNetworkAvailable(con)) {
                    if (sp.getString(con, "mobileno") == "") {
                        val i = Intent(con, LoginFrontPage::class.java)
                        i.putExtra("clicktype", "kalyanstorelist")
                        this@KalyanStoreListId.startActivity(i)
                    } else if (sp.getString(con, "user_name") == "") {
                        dialogfunction("kalyanstorehome")
                    } else if (storeList.size == 0) {
                        val post_need = Intent(con, KalyanStore::class.java)
                        this@KalyanStoreListId.startActivity(post_need)
                    } else {
                        val post_need = Intent(con, KalyanStore::class.java)
                        this@KalyanStoreListId.startActivityForResult(
                            post_need,
                            100
                        )
                    }
                } else {
                    Utils.toast_center(
                        con,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }
            } else {
                dialog_tc()
            }
        }
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout!!.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorPrimaryDark
        )

        val inflater = this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent so it can later be passed to addFooterView; it is not
        // attached until the first page with data.
        mProgressBarFooter = inflater.inflate(R.layout.progress_bar_footer, null, false)

        listAdapter =
            CustomAdapter_main(
                this@KalyanStoreListId,
                storeList
            )
        list_food.adapter = listAdapter
        // Pull-to-refresh reloads from the first page. Without a saved user id or user name
        // nothing is fetched and the spinner just stops.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (Utils.isNetworkAvailable(con)) {
                if (sp.getString(con, "user_id") == "" ||
                    sp.getString(con, "user_name") == ""
                ) {
                    swipeRefreshLayout!!.isRefreshing = false

                } else {
                    limit = 0
                    // After the first load the overlay is shown only when the swipe spinner is not
                    // already running, so only one indicator shows at a time; before the first
                    // load the overlay is always shown.
                    if (firstime != 0) {
                        if (!swipeRefreshLayout!!.isRefreshing) {
                            progresslay.visibility = View.VISIBLE
                        }
                    } else {
                        progresslay.visibility = View.VISIBLE
                    }
                    val urlidname = resources.getString(R.string.api_url)
                    KalyanList(urlidname)
                }
            } else {
                swipeRefreshLayout!!.isRefreshing = false
                Utils.toast_center(
                    con,
                    "இணைய சேவையை சரிபார்க்கவும்"
                )
            }
        }
    }

    /**
     * Fetches one page and applies it on the UI thread. Each call creates a new Handler bound to
     * the calling thread's looper, so it must run on a thread that has a looper; every caller in
     * this activity runs on the main thread.
     */
    private fun KalyanList(storeurl: String) {

        val handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {

                // The handler already runs on the looper it was created on, so when that is the
                // main thread this block runs at once.
                runOnUiThread {
                    if (applicationContext != null && kalyanresult != null) {
                        try {
                            val response = JSONArray(kalyanresult)
                            // A limit of 0 marks a fresh load. The old rows are dropped and the
                            // scroll listener is detached before new rows arrive, so a scroll
                            // event during the reset cannot request another page.
                            if (limit == 0) {
                                swipeRefreshLayout!!.isRefreshing = false
                                storeList.clear()
                                listAdapter!!.notifyDataSetChanged()
                                list_food.setOnScrollListener(null)
                                list_food.smoothScrollToPosition(0)
                            }
                            // Only the first element decides the NoData case. An empty array makes
                            // getJSONObject(0) throw, which goes to the JSONException branch
                            // below.
                            if (response.getJSONObject(0).getString("status") == "NoData") {
                                list_food.removeFooterView(mProgressBarFooter)
                                listAdapter!!.notifyDataSetChanged()
                            } else {
                                var i = 0
                                while (i < response.length()) {
                                    val jsonObject = response.getJSONObject(i)
                                    // Elements whose status is not YesData are skipped. A missing
                                    // key makes getString throw, which leaves the loop and goes to
                                    // the JSONException branch.
                                    if (jsonObject.getString("status") == "YesData") {
                                        val store = KalyanStoreModel()
                                        store.id = jsonObject.getString("id")
                                        store.name = jsonObject.getString("name")
                                        store.phone_no = jsonObject.getString("phone_no")
                                        store.company_name = jsonObject.getString("company_name")
                                        store.door_delivery = jsonObject.getString("door_delivery")
                                        store.ready_product = jsonObject.getString("ready_product")
                                        store.state = jsonObject.getString("state")
                                        store.district = jsonObject.getString("district")
                                        store.taluk = jsonObject.getString("taluk")
                                        store.address = jsonObject.getString("address")
                                        store.details = jsonObject.getString("details")
                                        store.user_id = jsonObject.getString("user_id")

                                        storeList.add(store)
                                    }
                                    i++
                                }
                                // Example: a first page of 10 rows sets limit to 10. Scrolling to
                                // the footer requests again, and a NoData reply then removes the
                                // footer while limit stays 10 and scrolled stays 1, so no further
                                // requests fire.
                                limit = storeList.size
                                list_food.removeFooterView(mProgressBarFooter)
                                listAdapter!!.notifyDataSetChanged()
                                scrolled = 0
                                // Removing the footer before adding it keeps exactly one footer at
                                // the end of the list. The new listener is what lets onScroll
                                // request the next page.
                                list_food.addFooterView(mProgressBarFooter)
                                list_food.setOnScrollListener(scrollListener())
                            }

                        } catch (e: JSONException) {
                            // On unparseable JSON the spinner and overlay are cleared and the
                            // network toast is shown. Returning here skips the empty-list prompt
                            // and leaves firstime unchanged.
                            swipeRefreshLayout!!.isRefreshing = false
                            progresslay.visibility = View.GONE
                            Utils.toast_center(
                                this@KalyanStoreListId,
                                "இணைய சேவையை சரிபார்க்கவும்"
                            )
                            return@runOnUiThread
                        }
                        swipeRefreshLayout!!.isRefreshing = false
                        progresslay.visibility = View.GONE
                        // If the list is empty after the first response, the user is offered the
                        // chance to post an entry; later empty results only show the no-data text.
                        if (storeList.size == 0) {
                            nodata.visibility = View.VISIBLE
                            if (firstime == 0) {
                                dialogfunction()
                            }
                        } else {
                            nodata.visibility = View.GONE
                        }

                        if (firstime == 0) {
                            firstime = 1
                        }
                    }
                }
            }
        }

        // The worker receives the activity and the handler; the result is applied only when the
        // handler receives a message.
        val updateImg = KalyanListCheckUpdate(storeurl, this@KalyanStoreListId, handler)
        updateImg.start()
    }

    /**
     * Fills dialog1 with labelled rows for the entry at pos. District and taluk ids are turned
     * into names through tables in the local myDB database, which is closed when the dialog is
     * dismissed.
     */
    fun dialog_view(pos: Int) {
        dialog1.setContentView(R.layout.detail_view_dialog)
        dialog1.setCanceledOnTouchOutside(true)
        dialog1.setCancelable(true)
        val ads_layview = dialog1.findViewById<RelativeLayout>(R.id.ads_layview)
        val report_lay = dialog1.findViewById<RelativeLayout>(R.id.report_lay)

        val ads_lay = dialog1.findViewById<LinearLayout>(R.id.ads_lay)
        ads_layview.visibility = View.GONE
        report_lay.visibility = View.GONE

        // Opened for each dialog. The dismiss listener closes it, and the share listener also
        // queries it, so it stays open while the dialog is shown.
        val db = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)

        val title = dialog1.findViewById<TextView>(R.id.tit)
        title.text = "கல்யாண் ஸ்டோர் விவரம்"

        val back = dialog1.findViewById<ImageView>(R.id.back)

        val textView = dialog1.findViewById<TextView>(R.id.title_view_page)
        val linear_view = dialog1.findViewById<LinearLayout>(R.id.linear_view)

        textView.text = storeList[pos].company_name
        val inflater =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        var v = inflater.inflate(R.layout.view_area, null)

        //owner name

        var textview = v.findViewById<TextView>(R.id.text_head)

        var textviewl = v.findViewById<TextView>(R.id.text_head_detail)
        textview.text = "உரிமையாளர் பெயர்"

        textviewl.text = storeList[pos].name
        linear_view.addView(v)

        //phone no


        v = inflater.inflate(R.layout.view_area, null)
        textview = v.findViewById(R.id.text_head)
        textviewl = v.findViewById(R.id.text_head_detail)
        val mystring = storeList[pos].phone_no
        val content: Spannable = SpannableStringBuilder(mystring)
        // PhoneSpan covers the whole number; the LinkMovementMethod set below is what makes the
        // TextView pass taps to that span.
        content.setSpan(PhoneSpan(mystring, this), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textviewl.text = content
        textviewl.movementMethod = LinkMovementMethod.getInstance()
        textview.text = "அலைபேசி எண்"
        linear_view.addView(v)

        //districtname

        v = inflater.inflate(R.layout.view_area, null)

        textview = v.findViewById(R.id.text_head)
        textviewl = v.findViewById(R.id.text_head_detail)

        textview.text = "மாவட்டம்"
        var selectQuerycate_filter = "select * from district_list_table where id=?"
        var cursor = db.rawQuery(selectQuerycate_filter, arrayOf(storeList[pos].district))
        // This reads the first row only; an id missing from district_list_table leaves it blank.
        if (cursor.moveToFirst())
            textviewl.text = cursor.getString(cursor.getColumnIndexOrThrow("district_name"))
        cursor.close()
        linear_view.addView(v)

        //taluk name


        v = inflater.inflate(R.layout.view_area, null)
        textview = v.findViewById(R.id.text_head)
        textviewl = v.findViewById(R.id.text_head_detail)
        textview.text = "நகரம்"
        selectQuerycate_filter = "select * from taluk_list_table where id=?"
        cursor = db.rawQuery(selectQuerycate_filter, arrayOf(storeList[pos].taluk))
        // As with the district, a taluk id with no matching row leaves the value blank.
        if (cursor.moveToFirst())
            textviewl.text = cursor.getString(cursor.getColumnIndexOrThrow("taluk_name"))
        cursor.close()
        linear_view.addView(v)

        //address
        v = inflater.inflate(R.layout.view_area, null)
        textview = v.findViewById(R.id.text_head)
        textviewl = v.findViewById(R.id.text_head_detail)
        textview.text = "முகவரி"

        textviewl.text = storeList[pos].address
        linear_view.addView(v)

        //ready product
        v = inflater.inflate(R.layout.view_area, null)
        textview = v.findViewById(R.id.text_head)
        textviewl = v.findViewById(R.id.text_head_detail)
        textview.text = "கிடைக்கும் பொருட்கள்"

        textviewl.text = storeList[pos].ready_product
        linear_view.addView(v)

        //details
        if (storeList[pos].details != "") {
            // The details row is added only when details is non-empty; every other row is always
            // present.
            v = inflater.inflate(R.layout.view_area, null)
            textview = v.findViewById(R.id.text_head)
            textviewl = v.findViewById(R.id.text_head_detail)
            textview.text = "மற்ற விபரங்கள்"

            textviewl.text = storeList[pos].details
            linear_view.addView(v)
        }

        //door delivery
        v = inflater.inflate(R.layout.view_area, null)
        textview = v.findViewById(R.id.text_head)
        textviewl = v.findViewById(R.id.text_head_detail)
        textview.text = "டோர் டெலிவரி"
        // Only the exact string "1" counts as delivery available; any other value, including an
        // empty one, shows the other label.
        textviewl.text = if (storeList[pos].door_delivery == "1") "உள்ளது" else "இல்லை"
        linear_view.addView(v)

        dialog1.setOnDismissListener {
            findViewById<LinearLayout>(R.id.ads_lay)
            db.close()
        }
        // Returning true consumes every key event, so while the dialog is open only back has an
        // effect, and it dismisses the dialog.
        dialog1.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.dismiss()
            }
            true
        }
        back.setOnClickListener { dialog1.dismiss() }
        val share = dialog1.findViewById<ImageView>(R.id.share)
        share.visibility = View.GONE
        // Builds a plain-text summary of the entry and offers it through a share chooser. Unlike
        // the rows above, these lookups read the first row without checking that one exists.
        share.setOnClickListener {
            selectQuerycate_filter = "select * from district_list_table where id=?"
            cursor = db.rawQuery(selectQuerycate_filter, arrayOf(storeList[pos].district))
            cursor.moveToFirst()
            val districtname = cursor.getString(cursor.getColumnIndexOrThrow("district_name"))
            cursor.close()
            selectQuerycate_filter = "select * from taluk_list_table where id=?"
            cursor = db.rawQuery(selectQuerycate_filter, arrayOf(storeList[pos].taluk))
            cursor.moveToFirst()
            val talukname = cursor.getString(cursor.getColumnIndexOrThrow("taluk_name"))
            cursor.close()

            val door_delivery = if (storeList[pos].door_delivery == "1") "உள்ளது" else "இல்லை"
            // trimIndent removes the indentation common to all lines and drops the blank first and
            // last lines that the literal adds.
            val shareText = ("\n                " +
                    "தங்களின் குடும்ப நிகழ்ச்சிகளுக்கு தேவையான சமையல் பாத்திரங்கள், " +
                    "டேபிள் சேர், பந்தல் பொருட்கள் பெற தொடர்புகொள்க" +
                    "\n                \n                " +
                    storeList[pos].company_name +
                    "\n                உரிமையாளர் பெயர் : " +
                    storeList[pos].name +
                    "\n                அலைபேசி எண் : " +
                    storeList[pos].phone_no +
                    "\n                மாவட்டம் : $districtname" +
                    "\n                நகரம் : $talukname" +
                    "\n                முகவரி : " +
                    storeList[pos].address +
                    "\n                கிடைக்கும் பொருட்கள் : " +
                    storeList[pos].ready_product +
                    "\n                டோர் டெலிவரி : $door_delivery" +
                    "மற்ற விபரங்கள் : " +
                    storeList[pos].details +
                    "\n                \n                ").trimIndent()

            Log.e("seven7ahhh", shareText)
            val intent = Intent(Intent.ACTION_SEND)
            // Sent as an ACTION_SEND chooser, with the summary as EXTRA_TEXT and a fixed subject.
            intent.type = "text/*"
            intent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            intent.putExtra(Intent.EXTRA_TEXT, " $shareText\nஇது போன்ற மேலும் பல தகவல்களை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://goo.gl/euhGKZ")
            startActivity(Intent.createChooser(intent, "Share via"))
        }
        dialog1.show()
    }


    /**
     * Adapter over the activity's storeList. As an inner class, its click handlers call the
     * activity's dialog_view, del_dialog and startActivityForResult directly.
     */
    inner class CustomAdapter_main(
        private val context: Context,
        private val storeList: ArrayList<KalyanStoreModel>
    ) : BaseAdapter() {

        var sqLiteDatabase: SQLiteDatabase? = null

        /**
         * Opened once per adapter; if the first open throws SQLiteException, the same open is
         * tried once more.
         */
        init {

            try {
                sqLiteDatabase = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            } catch (se: SQLiteException) {
                println("Sqlite Exception : $se")
                sqLiteDatabase = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            }

        }

        override fun getCount(): Int {
            return storeList.size
        }

        /**
         * Returns the position itself rather than the model; code here indexes storeList directly.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Each row shows the company, phone, owner name, district and taluk names and available
         * items, plus edit and delete actions whose listeners capture this position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val layoutinflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = layoutinflater.inflate(R.layout.lv_item_check_new, null, true)

            val company_name = view.findViewById<TextView>(R.id.name)
            val owner_name = view.findViewById<TextView>(R.id.total_members)
            val mobileno = view.findViewById<TextView>(R.id.mobile_no)
            val address = view.findViewById<TextView>(R.id.no_of_members)
            val ktown = view.findViewById<TextView>(R.id.district)
            val checkno = view.findViewById<CheckBox>(R.id.checkbox)
            val main = view.findViewById<LinearLayout>(R.id.layoutfull)

            val porullay = view.findViewById<LinearLayout>(R.id.porullay)
            val porul = view.findViewById<TextView>(R.id.porul)
            val text_porullay = view.findViewById<TextView>(R.id.text_porullay)
            porullay.visibility = View.VISIBLE

            text_porullay.text = "கிடைக்கும் பொருட்கள்"
            owner_name.text = "உரிமையாளர் பெயர்"
            porul.text = storeList[position].ready_product


            val layoutdown = view.findViewById<LinearLayout>(R.id.edit_lay_down)

            val edit = view.findViewById<LinearLayout>(R.id.edit)
            val delete = view.findViewById<LinearLayout>(R.id.del)

            edit.visibility = View.VISIBLE
            delete.visibility = View.VISIBLE
            edit.tag = storeList[position].id
            delete.tag = storeList[position].id
            // The tables are created if absent so the lookups below can run on a fresh database;
            // when no row matches, the name comes out empty.
            sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")
            sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")
            company_name.text = "" + storeList[position].company_name
            mobileno.text = "" + storeList[position].phone_no
            address.text = "" + storeList[position].name
            var selectQuery = "select * from district_list_table where id=?"
            var cursor = sqLiteDatabase!!.rawQuery(selectQuery, arrayOf(storeList[position].district))
            val dis_name = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("district_name")) else ""
            cursor.close()
            selectQuery = "select * from taluk_list_table where id=?"
            cursor = sqLiteDatabase!!.rawQuery(selectQuery, arrayOf(storeList[position].taluk))
            val tal_name = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")) else ""
            cursor.close()

            // Example: a district that is found and a taluk that is missing give the district
            // name, a comma, and an empty second part.
            ktown.text = "$dis_name, $tal_name"
            // The checkbox is hidden, but its checked state and label are still set from
            // door_delivery, where "1" means delivery.
            checkno.visibility = View.GONE
            if (storeList[position].door_delivery == "1") {
                checkno.isChecked = true
                checkno.text = "டோர் டெலிவரி உள்ளது"
            } else {
                checkno.isChecked = false
                checkno.text = "டோர் டெலிவரி இல்லை"
            }
            // Tapping a row opens the detail dialog for the same position.
            main.setOnClickListener { dialog_view(position) }

            // Passes every field of the entry to KalyanStoreEdit and waits on request 100, so a
            // RESULT_OK return reloads the list from the first page.
            edit.setOnClickListener {
                if (Utils.isNetworkAvailable(context)) {

                    val post_need = Intent(context, KalyanStoreEdit::class.java)
                    post_need.putExtra("id", storeList[position].id)
                    post_need.putExtra("userid", storeList[position].user_id)
                    post_need.putExtra("companyname", storeList[position].company_name)
                    post_need.putExtra("aname", storeList[position].name)
                    post_need.putExtra("mobile", storeList[position].phone_no)
                    post_need.putExtra("state", storeList[position].state)
                    post_need.putExtra("district", storeList[position].district)
                    post_need.putExtra("taluk", storeList[position].taluk)
                    post_need.putExtra("address", storeList[position].address)
                    post_need.putExtra("details", storeList[position].details)
                    post_need.putExtra("porul", storeList[position].ready_product)
                    post_need.putExtra("delivery", storeList[position].door_delivery)
                    this@KalyanStoreListId.startActivityForResult(
                        post_need,
                        100
                    )
                } else {
                    Utils.toast_center(
                        context,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }

            }

            delete.setOnClickListener {
                if (Utils.isNetworkAvailable(context)) {
                    val id = storeList[position].id
                    // id is nullable in the model and must be non-null here, because !! throws
                    // otherwise.
                    del_dialog(id!!, position)
                } else {
                    Utils.toast_center(
                        context,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }

            }

            return view
        }
    }

    /**
     * Only request 100 with RESULT_OK triggers a reload; limit is reset to 0 so the handler
     * replaces the list instead of appending to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (Utils.isNetworkAvailable(this@KalyanStoreListId)) {

                    limit = 0
                    if (firstime != 0) {
                        if (!swipeRefreshLayout!!.isRefreshing) {
                            progresslay.visibility = View.VISIBLE
                        }
                    } else {
                        progresslay.visibility = View.VISIBLE
                    }
                    val urlidname = resources.getString(R.string.api_url)
                    KalyanList(urlidname)
                } else {
                    Utils.toast_center(
                        this@KalyanStoreListId,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }
            }
        }
    }
    /**
     * Asks for confirmation; only the positive button, with network present, goes on to delmethod.
     */
    fun del_dialog(p_id: String, position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("தங்களது பதிவை நீக்கலாமா?")
        builder.setPositiveButton("நீக்கு") { arg0, arg1 ->
            if (Utils.isNetworkAvailable(this)) {

                delmethod(p_id, position)
            } else {
                Utils.toast_center(
                    this,
                    "இணைய சேவையை சரிபார்க்கவும்"
                )
            }
        }
        builder.setNegativeButton("வேண்டாம்") { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Sends the delete for p_id and, on success, removes the row at position from storeList
     * without reloading.
     */
    fun delmethod(p_id: String, position: Int) {
        // One-element array that the handler reads as result[0]; the same array instance is handed
        // to DelMethodCheckUpdate.
        val result = arrayOf("")
        progresslay.visibility = View.VISIBLE

        val handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    try {
                        val jsonArray = JSONArray(result[0])
                        var status = ""
                        // The status of the last element wins. An empty array leaves status empty,
                        // which is handled as a failure.
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            status = jsonObject.getString("status")
                        }
                        if (status == "kalyanastore_deleted") {

                            Utils.toast_center(
                                this@KalyanStoreListId,
                                "தங்களின் தகவல் நீக்கப்பட்டுவிட்டது"
                            )
                            // Example: with 5 entries, deleting position 2 leaves 4, limit becomes
                            // 4, and the rows after it move up one place.
                            storeList.removeAt(position)
                            listAdapter!!.notifyDataSetChanged()
                            limit = storeList.size
                            if (storeList.size == 0) {
                                nodata.visibility = View.VISIBLE
                            }
                        } else {
                            Utils.toast_center(
                                this@KalyanStoreListId,
                                "தங்களின் தகவல் நீக்கப்படவில்லை... மீண்டும் முயற்சி செய்யவும்"
                            )
                        }
                        progresslay.visibility = View.GONE
                    } catch (e: JSONException) {
                        // An unparseable reply only hides the overlay; no message is shown and the
                        // list stays as it was.
                        progresslay.visibility = View.GONE
                    }
                }
            }
        }

        val updateImg = DelMethodCheckUpdate(p_id, result, handler)
        updateImg.start()
    }

    /**
     * Loads the list when the screen becomes visible, but only with a saved user id and user name,
     * no rows yet, and the detail dialog not showing. A user without those saved values sees only
     * the no-data text.
     */
    override fun onResume() {
        super.onResume()

        val ads_lay = findViewById<LinearLayout>(R.id.ads_lay)
        if (!dialog1.isShowing) {


            if (sp.getString(this, "user_id") == "" || sp.getString(this, "user_name") == "") {
                nodata.visibility = View.VISIBLE
            } else {
                nodata.visibility = View.GONE

                // Reloading only on an empty list is why the add flow uses request 100 when
                // entries already exist.
                if (storeList.size == 0) {
                    if (firstime != 0) {
                        if (limit == 0) {
                            if (!swipeRefreshLayout!!.isRefreshing) {
                                progresslay.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        progresslay.visibility = View.VISIBLE
                    }

                    val urlidname = resources.getString(R.string.api_url)
                    KalyanList(urlidname)

                }
            }
        }
    }

    /**
     * Prompt shown when the first load returns nothing. Accepting applies the same terms check as
     * the add buttons before opening KalyanStore, and the prompt can be closed only through its
     * buttons.
     */
    fun dialogfunction() {
        val b = AlertDialog.Builder(this@KalyanStoreListId)
        b.setCancelable(false)
        b.setTitle("அறிவிப்பு")
        b.setMessage("தங்கள் பதிவு ஏதும் இல்லை. தங்கள் தகவலை பதிவிட வேண்டுமா?")
        b.setPositiveButton("ஆம்") { dialog, id ->
            if (sp.getInt(this@KalyanStoreListId, "forum_t_c_store") > 0) {
                if (Utils.isNetworkAvailable(this@KalyanStoreListId)) {
                    val post_need = Intent(this@KalyanStoreListId, KalyanStore::class.java)
                    this@KalyanStoreListId.startActivity(post_need)
                } else {
                    Utils.toast_center(
                        this@KalyanStoreListId,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }
            } else {
                dialog_tc()
            }
        }
        b.setNegativeButton("இல்லை") { dialog, which -> dialog.dismiss() }
        val a = b.create()
        a.show()
    }

    /**
     * Sends the user to LoginActivity with clicktype passed along. The add flows show it when a
     * mobile number is saved but the user name is not.
     */
    fun dialogfunction(clicktype: String) {
        val b = AlertDialog.Builder(this)
        b.setCancelable(false)
        b.setTitle("அறிவிப்பு")
        b.setMessage("தங்களின் சுயவிவரம் முழுமையாக பூர்த்திசெய்யப்படவில்லை. தங்களின் சுயவிவரத்தை பூர்த்தி செய்த பின்னர் தங்கள் பதிவை பதிவிடுக")
        b.setPositiveButton("சரி") { dialog, which ->
            val intent = Intent(this@KalyanStoreListId, LoginActivity::class.java)
            intent.putExtra("clicktype", clicktype)
            this@KalyanStoreListId.startActivity(intent)
        }
        val a = b.create()
        a.show()
    }

    /**
     * Requests the next page when the footer is fully on screen. It is installed only after a page
     * with data and removed on each fresh load.
     */
    inner class scrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            // scrolled stays 1 from the request until a page with data arrives, so repeated scroll
            // events fire at most one request.
            if (scrolled == 0) {
                // Once a footer is added, list_food.adapter returns the wrapping adapter, whose
                // count includes the footer. This test passes when that last row, the footer, is
                // visible and its bottom lies within the list's height.
                if (list_food.lastVisiblePosition == list_food.adapter.count - 1 && list_food.getChildAt(list_food.childCount - 1).bottom <= list_food.height) {
                    if (Utils.isNetworkAvailable(this@KalyanStoreListId)) {
                        if (firstime != 0) {
                            // After a page with rows, limit is above 0, so no overlay is shown for
                            // a next-page request and the footer row is the only indicator.
                            if (limit == 0) {
                                if (!swipeRefreshLayout!!.isRefreshing) {
                                    progresslay.visibility = View.VISIBLE
                                }
                            }
                        } else {
                            progresslay.visibility = View.VISIBLE
                        }

                        val urlidname = resources.getString(R.string.api_url)
                        KalyanList(urlidname)
                        scrolled = 1
                    } else {
                        Utils.toast_center(
                            this@KalyanStoreListId,
                            "இணைய சேவையை சரிபார்க்கவும்"
                        )
                    }

                    println("list count : $firstVisibleItem  $totalItemCount  $visibleItemCount")
                }
            }
        }
    }

    /**
     * Shows the terms page from the app assets in a dialog. Agreeing with network present
     * increments forum_t_c_store, which the add buttons require to be above 0, and then runs the
     * same routing as those buttons; the dialog is dismissed either way.
     */
    fun dialog_tc() {
        val terms = Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
        terms.setContentView(R.layout.terms_con_layout)
        val agree = terms.findViewById<TextView>(R.id.agree)
        val webview = terms.findViewById<WebView>(R.id.terms_condition)
        val url = "file:///android_asset/terms_condition_store.html"
        webview.loadUrl(url)
        val pdialog = ProgressDialog(this)
        pdialog.setMessage("Loading...")
        pdialog.show()
        // Consuming long clicks keeps the WebView from opening its text selection.
        webview.setOnLongClickListener { true }
        webview.webViewClient = TermsWebViewClient(pdialog, terms)

        agree.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                sp.putInt(this, "forum_t_c_store", sp.getInt(this, "forum_t_c_store") + 1)
                if (Utils.isNetworkAvailable(this)) {
                    if (sp.getString(this, "mobileno") == "") {
                        val i = Intent(this, LoginFrontPage::class.java)
                        i.putExtra("clicktype", "kalyanstorelist")
                        this.startActivity(i)
                    } else if (sp.getString(this, "user_name") == "") {
                        dialogfunction("kalyanstorehome")
                    } else if (storeList.size == 0) {
                        val post_need = Intent(this, KalyanStore::class.java)
                        this.startActivity(post_need)
                    } else {
                        val post_need = Intent(this, KalyanStore::class.java)
                        this.startActivityForResult(
                            post_need,
                            100
                        )
                    }
                } else {
                    Utils.toast_center(
                        this,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }

            } else {
                // Without network the count is not changed, so the terms dialog appears again on
                // the next attempt.
                val toast =
                    Toast.makeText(this, "இணைய சேவையை சரிபார்க்கவும்...", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            terms.dismiss()
        }
    }
}
