/*
 * Shows the signed-in user's own cooking-contractor entries in a paged list and lets the user
 * view, edit, delete or add entries. Each load goes through Contractlist: a background thread
 * fetches the data, and its Handler parses the JSON reply on the main thread into the shared
 * contractors list that CustomAdapter_main renders. The fields limit, scrolled and firstime
 * together decide whether a reply replaces or extends the list, when the next page may be
 * requested, and whether the full-screen loading overlay appears. Adding an entry is gated first
 * by a terms-acceptance counter in SharedPreference, then by network, login and profile checks.
 * Screens started with request code 100 make onActivityResult reload from the first page, while
 * onResume reloads only when the list is empty. Both the list rows and the detail dialog turn
 * district and taluk ids into names through tables in the local myDB database.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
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

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException

class ContractorListId : AppCompatActivity() {

    /**
     * Loading overlay. Its visibility also controls Back: the back callback below finishes the
     * activity only while this overlay is gone.
     */
    var progresslay: RelativeLayout? = null
    lateinit var back: ImageView
    lateinit var filtter: ImageView
    var nodata: TextView? = null
    lateinit var list_food: ListView
    var district_id: String = ""
    var taluk_id: String = ""
    var expert_post: String = ""
    var special_post: String = ""
    var state_id: String = ""
    var members: String = ""
    /**
     * Stays 0 until the first reply has been handled. While it is 0, every load shows the overlay,
     * and an empty first reply opens the add-entry prompt.
     */
    var firstime: Int = 0
    var isfiltter: Int = 0
    var status: String = ""
    var sp: SharedPreference = SharedPreference()
    /**
     * A value of 0 means the next reply replaces the list. After a page with data, it holds the
     * number of rows loaded so far, so the next reply is appended. For example, after a first page
     * of 10 rows, limit is 10.
     */
    var limit: Int = 0
    var mProgressBarFooter: View? = null
    /**
     * Set to 1 when onScroll starts a page request, so repeated scroll events cannot send
     * duplicates. It is reset to 0 only when a reply carrying data arrives.
     */
    var scrolled: Int = 0
    var listAdapter: CustomAdapter_main? = null
    /**
     * Reply text read by delmethod's handler; resultload is the reply text read by Contractlist's
     * handler.
     */
    var result: String = ""
    var resultload: String = ""
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    lateinit var ads_lay: LinearLayout
    lateinit var filtterLayout: LinearLayout
    /**
     * One full-screen translucent dialog that dialog_view reuses for every detail page. onResume
     * checks whether it is showing before reloading.
     */
    lateinit var dialog1: Dialog
    /**
     * This same list instance is handed to CustomAdapter_main. Any add, clear or removal here must
     * be followed by notifyDataSetChanged so the ListView stays consistent with it.
     */
    private val contractors = ArrayList<Contractormodel>()
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back is ignored while the overlay is visible, so the activity cannot be left
            // mid-load. The header back button goes through the same dispatcher and obeys the same
            // rule.
            if (progresslay!!.visibility == View.GONE) {
                finish()
            }
        }
    }

    lateinit var fab: FloatingActionButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contractor_list)
        onBackPressedDispatcher.addCallback(this,onBackPressedCallback)

        dialog1 = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        val head = findViewById<TextView>(R.id.tit)
        head.text = "உங்கள் பதிவு"
        list_food = findViewById<View>(R.id.food_list) as ListView
        back = findViewById(R.id.back)
        filtter = findViewById(R.id.filtter)
        progresslay = findViewById<RelativeLayout>(R.id.progresslay)
        nodata = findViewById<TextView>(R.id.text_no_data)
        // The header filter icon is repurposed as an add button by giving it a plus image.
        filtter.setImageResource(R.drawable.newpartplus)

        fab = findViewById(R.id.fab)
        fab.visibility = View.VISIBLE

        ads_lay = findViewById(R.id.ads_lay)

        filtterLayout = findViewById(R.id.filtterLayout)
        filtterLayout.visibility = View.GONE

        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }


        filtter.visibility = View.VISIBLE

        // The add flow runs in this order. The terms counter must be above 0 (raised by the agree
        // button in dialog_tc), then the network must be up, then a mobile number must be stored
        // (otherwise the login front page opens), then a user name must be stored (otherwise the
        // profile prompt appears).
        filtter.setOnClickListener {



            if 	(sp.getInt(this,"forum_t_c_contractor")>0) {
                if (Utils.isNetworkAvailable(this)) {
                    if (sp.getString(this, "mobileno") == "") {
                        val intent: Intent = Intent(this, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "contractorlist")
                        startActivity(intent)
                    } else if (sp.getString(this, "user_name") == "") {
                        dialogfunction("contractorhome");
                    } else {
                        // With an empty list, the add screen is started without a result, because
                        // onResume reloads an empty list on return anyway. With entries present,
                        // onResume would not reload, so request code 100 lets onActivityResult
                        // refresh the list.
                        if (contractors.size == 0) {

                            startActivity(Intent(this, ContractorActivity::class.java))
                        } else {
                            startActivityForResult(
                                Intent(this, ContractorActivity::class.java),
                                100
                            )
                        }
                    }
                } else {

                    Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
                }
            }
            else {
                dialog_tc()
            }


        }

        // The floating button repeats the header plus button's flow step for step, so both
        // handlers must be changed together.
        fab.setOnClickListener {



            if 	(sp.getInt(this,"forum_t_c_contractor")>0) {

                if (Utils.isNetworkAvailable(this)) {

                    if (sp.getString(this, "mobileno") == "") {
                        val intent: Intent = Intent(this, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "contractorlist")
                        startActivity(intent)
                    } else if (sp.getString(this, "user_name") == "") {
                        dialogfunction("contractorhome");
                    } else {
                        if (contractors.size == 0) {

                            startActivity(Intent(this, ContractorActivity::class.java))
                        } else {
                            startActivityForResult(
                                Intent(this, ContractorActivity::class.java),
                                100
                            )
                        }
                    }
                } else {
                    Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
                }
            }
            else {
                dialog_tc()
            }


        }


        swipeRefreshLayout = findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        swipeRefreshLayout!!.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorPrimaryDark
        )
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The footer is inflated once and then removed and re-added around each page, so it always
        // sits below the last row. Reaching it is what triggers the next page load in
        // scrollListener.
        mProgressBarFooter =
            inflater
                .inflate(R.layout.progress_bar_footer, null, false)
        listAdapter = CustomAdapter_main(this, contractors)
        list_food.setAdapter(listAdapter)
        // Pull-to-refresh reloads from the first page only when both user_id and user_name are
        // stored. Otherwise, and when offline, the spinner is stopped at once so it does not keep
        // spinning.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (Utils.isNetworkAvailable(this@ContractorListId)) {
                if (sp.getString(this, "user_id") != "" && sp.getString(
                        this,
                        "user_name"
                    ) != ""
                ) {
                    // Resetting limit to 0 makes the reply handler clear the list instead of
                    // appending to it.
                    limit = 0
                    nodata!!.visibility = View.GONE
                    // After the first load, the overlay is skipped while a swipe refresh is
                    // running, because the swipe spinner already shows progress. Before the first
                    // load, the overlay is always shown.
                    if (firstime != 0) {
                        if (limit == 0) {
                            if (!swipeRefreshLayout!!.isRefreshing) progresslay!!.visibility =
                                View.VISIBLE
                        }
                    } else {
                        progresslay!!.visibility = View.VISIBLE
                    }
                    val apiUrl = resources.getString(R.string.api_url)
                    Contractlist(apiUrl)
                } else {

                    swipeRefreshLayout!!.isRefreshing = false
                }
            } else {

                swipeRefreshLayout!!.isRefreshing = false
                Utils.toast_center(this@ContractorListId, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

    }

    /**
     * Starts a CheckUpdate thread with the URL, this activity and the handler below. The handler
     * reads resultload, so the reply must be stored there before its message is handled. The
     * handler is bound to the calling thread's Looper, so this must be called from a Looper
     * thread; every caller here runs on the main thread.
     */
    private fun Contractlist(contracturl: String) {
        val responseHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    if (applicationContext == null || resultload == null) {
                        return@runOnUiThread
                    } else {
                        try {
                            val jsonArrayFoodneed = JSONArray(resultload)
                            // A fresh load stops the spinner, empties the list and detaches the
                            // scroll listener, so that clearing the list and scrolling to the top
                            // cannot themselves trigger another page request.
                            if (limit == 0) {
                                swipeRefreshLayout!!.isRefreshing = false
                                contractors.clear()
                                listAdapter!!.notifyDataSetChanged()
                                list_food.setOnScrollListener(null)
                                list_food.smoothScrollToPosition(0)
                            }
                            // The first element decides the outcome. An empty array throws here
                            // and ends up in the catch block. A NoData first element means there
                            // are no more rows: the footer is removed, and paging stops because
                            // the listener was detached (first page) or scrolled stays 1 (later
                            // pages).
                            val jsonobjectfood = jsonArrayFoodneed.getJSONObject(0)
                            if (jsonobjectfood.getString("status") == "NoData") {
                                list_food.removeFooterView(mProgressBarFooter)
                                listAdapter!!.notifyDataSetChanged()
                            } else {
                                for (i in 0 until jsonArrayFoodneed.length()) {
                                    val jsonobject = jsonArrayFoodneed.getJSONObject(i)
                                    // Only YesData elements become rows; other elements are
                                    // skipped. A missing key throws JSONException, which abandons
                                    // the rest of the page while keeping the rows already added.
                                    if (jsonobject.getString(
                                            "status"
                                        ) == "YesData"
                                    ) {
                                        val contractor = Contractormodel()
                                        contractor.id = jsonobject.getString("id")
                                        contractor.name = jsonobject.getString("name")
                                        contractor.phone = jsonobject.getString("phone")
                                        contractor.company_name = jsonobject.getString("company_name")
                                        contractor.experience = jsonobject.getString("experience")
                                        contractor.special = jsonobject.getString("special")
                                        contractor.max_person = jsonobject.getString("max_person")
                                        contractor.food_for = jsonobject.getString("food_for")
                                        contractor.state = jsonobject.getString("state")
                                        contractor.district = jsonobject.getString("district")
                                        contractor.taluk = jsonobject.getString("taluk")
                                        contractor.user_id = jsonobject.getString("user_id")
                                        contractor.address = jsonobject.getString("address")
                                        contractor.details = jsonobject.getString("details")


                                        contractors.add(contractor)
                                    }
                                }

                                // limit becomes the total number of rows held. For example, 10
                                // from the first page plus 10 from the second gives 20.
                                limit = contractors.size
                                // The footer is removed and re-added so it ends up after the new
                                // rows. scrolled is reset and a new listener is attached, so
                                // reaching the footer again requests the following page.
                                list_food.removeFooterView(mProgressBarFooter)
                                listAdapter!!.notifyDataSetChanged()
                                scrolled = 0
                                list_food.addFooterView(mProgressBarFooter)
                                list_food.setOnScrollListener(scrollListener())
                            }
                        } catch (e: JSONException) {
                            Utils.toast_center(this@ContractorListId, "இணைய சேவையை சரிபார்க்கவும்")
                        }
                        // This runs after both a successful parse and a JSON failure, so the
                        // overlay and the spinner always end.
                        progresslay!!.visibility = View.GONE
                        swipeRefreshLayout!!.isRefreshing = false



                        // The empty-list prompt appears only after the very first load, because
                        // firstime is set to 1 just below.
                        if (contractors.size == 0) {
                            nodata!!.visibility = View.VISIBLE
                            if (firstime == 0) {
                                dialogfunction()
                            }
                        } else {
                            nodata!!.visibility = View.GONE
                        }
                        if (firstime == 0) {
                            firstime = 1
                        }
                    }
                }
            }
        }
        val updateThread = CheckUpdate(contracturl, this, responseHandler)
        updateThread.start()
    }

    //static and dynamic contents for detail page
    fun dialog_view(pos: Int) {
        // setContentView inflates the layout afresh, so rows added during an earlier opening are
        // not kept. pos must be a valid index into contractors.
        dialog1.setContentView(R.layout.detail_view_dialog)
        dialog1.setCanceledOnTouchOutside(true)
        dialog1.setCancelable(true)

        val ads_layview = dialog1.findViewById<RelativeLayout>(R.id.ads_layview)
        val ads_lay = dialog1.findViewById<LinearLayout>(R.id.ads_lay)

        // The dialog's ad area is hidden on this page.
        ads_layview.visibility = View.GONE

        // Get access to the underlying writeable database
        val db: SQLiteDatabase = openOrCreateDatabase("myDB", MODE_PRIVATE, null)


        // The database opened above stays open while the dialog is shown. Both lookups below and
        // the share handler use it, and it is closed in the dismiss listener.
        val head = dialog1.findViewById<TextView>(R.id.tit)
        head.text = "சமையல் காண்ட்ராக்டர் விவரம்"

        val back: ImageView = dialog1.findViewById(R.id.back)
        val report: RelativeLayout = dialog1.findViewById(R.id.report_lay)
        report.visibility = View.GONE

        val title_head = dialog1.findViewById<TextView>(R.id.title_view_page)
        val linear_view = dialog1.findViewById<LinearLayout>(R.id.linear_view)



        title_head.text = contractors[pos].company_name


        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Each field gets its own inflated view_area row holding a heading and a value. Rows are
        // appended to linear_view in the order they appear here.
        var tableView = inflater.inflate(R.layout.view_area, null)

        val nameHeading = tableView.findViewById<TextView>(R.id.text_head)
        val nameText = tableView.findViewById<TextView>(R.id.text_head_detail)
        nameHeading.text = "காண்ட்ராக்டர் பெயர்"
        nameText.text = contractors[pos].name
        linear_view.addView(tableView)


        tableView = inflater.inflate(R.layout.view_area, null)

        val phoneHeading = tableView.findViewById<TextView>(R.id.text_head)
        val phoneText = tableView.findViewById<TextView>(R.id.text_head_detail)


        val phone = contractors[pos].phone
        val spannableString = SpannableStringBuilder(phone)
        // The span covers the whole phone number.
        spannableString.setSpan(ContractorDialSpan(phone, this), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        phoneText.text = spannableString
        // LinkMovementMethod routes taps on the text to clickable spans. Without it, the span set
        // above would receive no clicks.
        phoneText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneHeading.text = "அலைபேசி எண்"
        linear_view.addView(tableView)


        tableView = inflater.inflate(R.layout.view_area, null)

        val experienceHeading = tableView.findViewById<TextView>(R.id.text_head)
        val experienceText = tableView.findViewById<TextView>(R.id.text_head_detail)

        experienceHeading.text = "அனுபவம்"
        experienceText.text = contractors[pos].experience
        linear_view.addView(tableView)

        // The guest-count row appears only when max_person is non-empty, and the count is shown
        // with a suffix appended, e.g. "50" becomes "50 நபர்கள்".
        if (contractors[pos].max_person != "") {
            tableView = inflater.inflate(R.layout.view_area, null)

            val maxPersonHeading = tableView.findViewById<TextView>(R.id.text_head)
            val maxPersonText = tableView.findViewById<TextView>(R.id.text_head_detail)

            maxPersonHeading.text = "விருந்தினர் எண்ணிக்கை"
            maxPersonText.text = contractors[pos].max_person + " நபர்கள்"
            linear_view.addView(tableView)
        }

        tableView = inflater.inflate(R.layout.view_area, null)

        val districtHeading = tableView.findViewById<TextView>(R.id.text_head)
        val districtText = tableView.findViewById<TextView>(R.id.text_head_detail)


        districtHeading.text = "மாவட்டம்"
        // The stored district id is matched against the local table. If no row matches, the name
        // is left empty instead of raising an error; the taluk lookup below behaves the same way.
        val districtCursor: Cursor = db.rawQuery(
            "select * from district_list_table where id=?",
            arrayOf(contractors[pos].district.toString())
        )

        val districtName: String =
            if (districtCursor.moveToFirst()) districtCursor.getString(districtCursor.getColumnIndexOrThrow("district_name")) else ""
        districtCursor.close()

        districtText.text = districtName

        linear_view.addView(tableView)


        tableView = inflater.inflate(R.layout.view_area, null)

        val talukHeading = tableView.findViewById<TextView>(R.id.text_head)
        val talukText = tableView.findViewById<TextView>(R.id.text_head_detail)
        talukHeading.text = "நகரம்"
        val talukCursor: Cursor = db.rawQuery(
            "select * from taluk_list_table where id=?",
            arrayOf(contractors[pos].taluk.toString())
        )
        val talukName: String =
            if (talukCursor.moveToFirst()) talukCursor.getString(talukCursor.getColumnIndexOrThrow("taluk_name")) else ""
        talukCursor.close()

        talukText.text = talukName

        linear_view.addView(tableView)

        tableView = inflater.inflate(R.layout.view_area, null)

        val addressHeading = tableView.findViewById<TextView>(R.id.text_head)
        val addressText = tableView.findViewById<TextView>(R.id.text_head_detail)


        addressHeading.text = "முகவரி"
        addressText.text = contractors[pos].address
        linear_view.addView(tableView)

        tableView = inflater.inflate(R.layout.view_area, null)

        val specialHeading = tableView.findViewById<TextView>(R.id.text_head)
        val specialText = tableView.findViewById<TextView>(R.id.text_head_detail)


        specialHeading.text = "சமையல் முறை"
        specialText.text = contractors[pos].special
        linear_view.addView(tableView)

        tableView = inflater.inflate(R.layout.view_area, null)

        val foodForHeading = tableView.findViewById<TextView>(R.id.text_head)
        val foodForText = tableView.findViewById<TextView>(R.id.text_head_detail)


        foodForHeading.text = "நிகழ்ச்சிகள்"
        foodForText.text = contractors[pos].food_for
        linear_view.addView(tableView)



        // The extra-details row is added only when details is non-empty.
        if (contractors[pos].details != "") {


            tableView = inflater.inflate(R.layout.view_area, null)

            val detailsHeading = tableView.findViewById<TextView>(R.id.text_head)
            val detailsText = tableView.findViewById<TextView>(R.id.text_head_detail)


            detailsHeading.text = "மற்ற விபரங்கள்"
            detailsText.text = contractors[pos].details
            linear_view.addView(tableView)
        }

        val dialog_ads_lay = dialog1.findViewById<LinearLayout>(R.id.ads_lay)
        // Closing the database here is why it can stay open for as long as the dialog is visible.
        dialog1.setOnDismissListener { dialog: DialogInterface? ->
            val activity_ads_lay = findViewById<LinearLayout>(R.id.ads_lay)
            db.close()
        }

        // The listener returns true for every key, so the dialog consumes all key events. Only
        // Back dismisses it.
        dialog1.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.dismiss()
            }
            true
        }

        back.setOnClickListener { dialog1.dismiss() }

        val share: ImageView = dialog1.findViewById(R.id.share)
        share.visibility = View.GONE
        // Looks up the district and taluk names again, builds a multi-line text from the entry,
        // and hands it to the system chooser as an ACTION_SEND text intent.
        share.setOnClickListener {
            var district_name_share1: String? = null
            var taluk_name_share1: String? = null
            val districtCursor: Cursor = db.rawQuery(
                "select * from district_list_table where id=?",
                arrayOf(contractors.get(pos).district.toString())
            )
            districtCursor.moveToFirst()
            district_name_share1 =
                districtCursor.getString(districtCursor.getColumnIndexOrThrow("district_name"))
            val talukCursor: Cursor = db.rawQuery(
                "select * from taluk_list_table where id=?",
                arrayOf(contractors.get(pos).taluk.toString())
            )
            talukCursor.moveToFirst()
            taluk_name_share1 =
                talukCursor.getString(talukCursor.getColumnIndexOrThrow("taluk_name"))
            val district_name_share: String? = district_name_share1
            val taluk_name_share: String? = taluk_name_share1

            val share_txt: String = """
                தங்களின் குடும்ப நிகழ்ச்சிகளுக்கு ருசியான உணவு சமைக்க அனுபவம் உள்ள சமையல் காண்ட்ராக்டர் - ஐ தொடர்புகொள்க
                
                ${contractors[pos].company_name}
                காண்ட்ராக்டர் பெயர் : ${contractors[pos].name}
                அலைபேசி எண் : ${contractors[pos].phone}
                மாவட்டம் : $district_name_share
                நகரம் : $taluk_name_share
                முகவரி : ${contractors[pos].address}
                அனுபவம் : ${contractors[pos].experience}
                விருந்தினர் எண்ணிக்கை : ${contractors[pos].max_person}
                சமையல் முறை : ${contractors[pos].special}
                நிகழ்ச்சிகள் : ${contractors[pos].food_for}
                மற்ற விபரங்கள் : ${contractors[pos].details}
                
                """.trimIndent()
            Log.e("seven7ahhh", share_txt)
            val intent: Intent = Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.setType("text/*")
            intent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            intent.putExtra(
                Intent.EXTRA_TEXT,
                " $share_txt\nஇது போன்ற மேலும் பல தகவல்களை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://goo.gl/euhGKZ"
            )

            startActivity(Intent.createChooser(intent, "Share via"))
        }
        dialog1.show()
    }

    //list adapter for the user's contractor entries
    inner class CustomAdapter_main(
        private val context: Context,
        private val contractors: ArrayList<Contractormodel>
    ) :
        BaseAdapter() {
        /**
         * Opened in init below and used by every getView call for name lookups. It stays open for
         * the adapter's lifetime.
         */
        var sqLiteDatabase: SQLiteDatabase?

        override fun getCount(): Int {
            return contractors.size
        }

        /**
         * Returns the position, not the model; every caller reads contractors directly by index.
         */
        override fun getItem(position: Int): Any? {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n", "Recycle")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A new row view is inflated for every call.
            val listViewItem = layoutInflater.inflate(R.layout.lv_item_check_new, null, true)
            val name = listViewItem.findViewById<TextView>(R.id.name)
            val no_of_members = listViewItem.findViewById<TextView>(R.id.no_of_members)
            val district = listViewItem.findViewById<TextView>(R.id.district)
            val mobile_no = listViewItem.findViewById<TextView>(R.id.mobile_no)
            val special_tv = listViewItem.findViewById<TextView>(R.id.porul)
            val bussiness_type_tv = listViewItem.findViewById<TextView>(R.id.bussiness_type)

            val layoutfull = listViewItem.findViewById<LinearLayout>(R.id.layoutfull)

            val porullay = listViewItem.findViewById<LinearLayout>(R.id.porullay)
            val porullay1 = listViewItem.findViewById<LinearLayout>(R.id.porullay1)
            porullay.visibility = View.VISIBLE
            porullay1.visibility = View.VISIBLE
            val total_members = listViewItem.findViewById<TextView>(R.id.total_members)
            total_members.text = "காண்ட்ராக்டர் பெயர்"

            val edit_lay_down = listViewItem.findViewById<LinearLayout>(R.id.edit_lay_down)
            val edit = listViewItem.findViewById<LinearLayout>(R.id.edit)
            val del = listViewItem.findViewById<LinearLayout>(R.id.del)
            edit.visibility = View.VISIBLE
            del.visibility = View.VISIBLE

            // Both buttons carry the entry id as their tag.
            edit.tag = contractors[position].id
            del.tag = contractors[position].id


            // Creating the tables if they are absent means the queries below find an empty table
            // and return an empty name, rather than failing when the tables do not exist yet.
            sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")

            sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")

            name.text = contractors[position].company_name + ""
            no_of_members.text = contractors[position].name + ""

            var district_name: String? = null
            var taluk_name: String? = null
            val districtCursor: Cursor = sqLiteDatabase!!.rawQuery(
                "select * from district_list_table where id=?",
                arrayOf(contractors[position].district.toString())
            )
            district_name =
                if (districtCursor.moveToFirst()) districtCursor.getString(districtCursor.getColumnIndexOrThrow("district_name")) else ""
            districtCursor.close()
            val talukCursor: Cursor = sqLiteDatabase!!.rawQuery(
                "select * from taluk_list_table where id=?",
                arrayOf(contractors.get(position).taluk.toString())
            )
            taluk_name =
                if (talukCursor.moveToFirst()) talukCursor.getString(talukCursor.getColumnIndexOrThrow("taluk_name")) else ""
            talukCursor.close()

            // Shows "district, taluk". When both lookups find nothing, the text is just ", ".
            district.text = district_name + ", " + taluk_name

            mobile_no.text = contractors[position].phone + ""
            special_tv.text = contractors[position].special + ""
            bussiness_type_tv.text = contractors[position].food_for + ""

            // Tapping anywhere on the row opens the detail dialog for this position.
            layoutfull.setOnClickListener { dialog_view(position) }
            // Every field is passed to the edit screen as an extra. Request code 100 makes a
            // successful save reload the list through onActivityResult.
            edit.setOnClickListener(View.OnClickListener {
                if (Utils.isNetworkAvailable(context)) {
                    val intent: Intent = Intent(context, ContractorActivityEdit::class.java)
                    intent.putExtra("id", contractors.get(position).id)
                    intent.putExtra("userid", contractors.get(position).user_id)
                    intent.putExtra(
                        "companyname",
                        contractors.get(position).company_name
                    )
                    intent.putExtra("aname", contractors.get(position).name)
                    intent.putExtra("mobile", contractors.get(position).phone)
                    intent.putExtra(
                        "experience",
                        contractors.get(position).experience
                    )
                    intent.putExtra(
                        "members",
                        contractors.get(position).max_person
                    )
                    intent.putExtra("expert", contractors.get(position).special)
                    intent.putExtra("function", contractors.get(position).food_for)
                    intent.putExtra("state", contractors.get(position).state)
                    intent.putExtra("district", contractors.get(position).district)
                    intent.putExtra("taluk", contractors.get(position).taluk)
                    intent.putExtra("address", contractors.get(position).address)
                    intent.putExtra("details", contractors.get(position).details)

                    startActivityForResult(intent, 100)
                } else {
                    Utils.toast_center(context, "இணைய சேவையை சரிபார்க்கவும்")
                }
            })
            // Deleting needs the network at tap time. The entry id and the position are captured
            // when the row is built, and nothing happens if the id is null.
            del.setOnClickListener(View.OnClickListener {
                if (Utils.isNetworkAvailable(context)) {
                    val id = contractors.get(position).id
                    if (id != null) {
                        del_dialog(id, position)
                    }
                } else {
                    Utils.toast_center(context, "இணைய சேவையை சரிபார்க்கவும்")
                }
            })
            return listViewItem
        }

        /**
         * A failed open is retried once with the same call. A second failure propagates out of the
         * constructor.
         */
        init {
            var db: SQLiteDatabase? = null
            try {
                db = context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
            } catch (e: SQLiteException) {
                println("Sqlite Exception : $e")
                db = context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
            }
            sqLiteDatabase = db
        }
    }

    //scroll action
    inner class scrollListener : AbsListView.OnScrollListener {


        /**
         * This is called on every scroll frame and layout pass. A load starts only when scrolled
         * is 0, the last visible position is the adapter's last one, and that child's bottom fits
         * inside the list. The footer counts toward the wrapped adapter, e.g. 10 rows plus the
         * footer give a count of 11, so position 10 must be visible.
         */
        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
            if (scrolled == 0 && list_food
                    .lastVisiblePosition == list_food.adapter.count - 1
                && list_food
                    .getChildAt(list_food.childCount - 1).bottom <= list_food.height
            ) {
                if (Utils.isNetworkAvailable(this@ContractorListId)) {
                    nodata!!.visibility = View.GONE
                    if (firstime != 0) {
                        if (limit == 0) {
                            if (!swipeRefreshLayout!!.isRefreshing) progresslay!!.visibility =
                                View.VISIBLE
                        }
                    } else {
                        progresslay!!.visibility = View.VISIBLE
                    }
                    val apiUrl = resources.getString(R.string.api_url)
                    Contractlist(apiUrl)
                    // scrolled is set only when a request actually starts. Without network it
                    // stays 0, so the next scroll event tries again and shows the toast again.
                    scrolled = 1
                } else {

                    Utils.toast_center(this@ContractorListId, "இணைய சேவையை சரிபார்க்கவும்")
                }

                println("list count : " + firstVisibleItem + "  " + totalItemCount + "  " + visibleItemCount)
            }
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }
    }

    /**
     * Request code 100 comes from both the add screen and the edit screen. Only RESULT_OK reloads
     * the list from the first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (Utils.isNetworkAvailable(this)) {
                    limit = 0
                    nodata!!.visibility = View.GONE
                    if (firstime != 0) {
                        if (limit == 0) {
                            if (!swipeRefreshLayout!!.isRefreshing) progresslay!!.visibility =
                                View.VISIBLE
                        }
                    } else {
                        progresslay!!.visibility = View.VISIBLE
                    }
                    val apiUrl = resources.getString(R.string.api_url)
                    Contractlist(apiUrl)
                } else {

                    Utils.toast_center(this@ContractorListId, "இணைய சேவையை சரிபார்க்கவும்")
                }
            }
        }
    }

    /**
     * position carries the entry id and position_array its index in contractors. The delete runs
     * only if the network is still available when the confirm button is pressed.
     */
    fun del_dialog(position: String, position_array: Int) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage("தங்களது பதிவை நீக்கலாமா?")
        alertDialogBuilder.setPositiveButton("நீக்கு"
        ) { dialog, which ->
            if (Utils.isNetworkAvailable(this)) {
                delmethod(position, position_array)
            } else {

                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        alertDialogBuilder.setNegativeButton("வேண்டாம்"
        ) { dialog, id -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    //delete method
    fun delmethod(position: String, position_array: Int) {
        // The overlay is shown immediately and stays up until the reply is handled, which also
        // blocks Back during the delete.
        progresslay!!.visibility = View.VISIBLE
        val responseHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    try {
                        // The status comes from the last element of the array. For example,
                        // [{status:"x"},{status:"contractor_deleted"}] counts as a successful
                        // delete.
                        val js = JSONArray(result)
                        var status = ""
                        for (i in 0 until js.length()) {
                            val c = js.getJSONObject(i)
                            status = c.getString("status")
                        }
                        if (status == "contractor_deleted") {
                            Utils.toast_center(this@ContractorListId, "தங்களின் தகவல் நீக்கப்பட்டுவிட்டது")
                            // The row is removed by the index captured when it was built, and
                            // limit follows the new count (e.g. 3 becomes 2), so paging continues
                            // from the right offset.
                            contractors.removeAt(position_array)
                            listAdapter!!.notifyDataSetChanged()
                            limit = contractors.size
                            if (contractors.size == 0) nodata!!.visibility =
                                View.VISIBLE
                        } else Utils.toast_center(
                            this@ContractorListId,
                            "தங்களின் தகவல் நீக்கப்படவில்லை... மீண்டும் முயற்சி செய்யவும்"
                        )
                        progresslay!!.visibility = View.GONE
                    } catch (e: JSONException) {
                        // On a parse failure only the overlay is hidden; the list is left
                        // unchanged and no message is shown.
                        progresslay!!.visibility = View.GONE
                    }
                }
            }
        }
        // DelCheckUpdate receives the entry id, this activity and the handler, whose reply is read
        // from result.
        val updateThread = DelCheckUpdate(
            position,
            this,
            responseHandler
        )
        updateThread.start()
    }

    //actions while getting back to activity
    protected override fun onResume() {
        super.onResume()
        // Nothing reloads while the detail dialog is open, so the pos values captured by
        // dialog_view keep pointing at the same entries.
        if (!dialog1.isShowing()) {
            if (sp.getString(
                    this@ContractorListId,
                    "user_id"
                ) != "" && sp.getString(this@ContractorListId, "user_name") != ""
            ) {
                nodata!!.visibility = View.GONE
                // Only an empty list is reloaded here. A non-empty list is kept as it is, and
                // changes from the add or edit screens arrive through onActivityResult instead.
                if (contractors.size == 0) {
                    nodata!!.visibility = View.GONE
                    if (firstime != 0) {
                        if (limit == 0) {
                            if (!swipeRefreshLayout!!.isRefreshing) progresslay!!.visibility =
                                View.VISIBLE
                        }
                    } else {
                        progresslay!!.visibility = View.VISIBLE
                    }
                    val apiUrl = resources.getString(R.string.api_url)
                    Contractlist(apiUrl)
                }
            } else {

                // Without a stored user id and name, the no-data message is shown and no request
                // is sent.
                nodata!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shown once after an empty first load. Choosing yes goes through the terms check and the
     * network check, then opens the add screen without a result; onResume reloads on return
     * because the list is still empty.
     */
    fun dialogfunction() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle("அறிவிப்பு")
        builder.setMessage("தங்கள் பதிவு ஏதும் இல்லை. தங்கள் தகவலை பதிவிட வேண்டுமா?")
        builder.setPositiveButton("ஆம்"
        ) { dialog, id ->
            if (sp.getInt(
                    this@ContractorListId,
                    "forum_t_c_contractor"
                ) > 0
            ) {
                if (Utils.isNetworkAvailable(this@ContractorListId)) {


                startActivity(
                        Intent(
                            this@ContractorListId,
                            ContractorActivity::class.java
                        )
                    )
                } else {
                    Utils.toast_center(this@ContractorListId, "இணைய சேவையை சரிபார்க்கவும்")
                }

            }
            else {
                dialog_tc()
            }
        }
        builder.setNegativeButton("இல்லை"
        ) { dialog, id -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Used when a mobile number is stored but the user name is missing. The clicktype value is
     * forwarded to LoginActivity.
     */
    fun dialogfunction(clicktype: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle("அறிவிப்பு")
        builder.setMessage("தங்களின் சுயவிவரம் முழுமையாக பூர்த்திசெய்யப்படவில்லை. தங்களின் சுயவிவரத்தை பூர்த்தி செய்த பின்னர் தங்கள் பதிவை பதிவிடுக")
        builder.setPositiveButton("சரி"
        ) { dialog, id ->
            val intent: Intent = Intent(this@ContractorListId, LoginActivity::class.java)
            intent.putExtra("clicktype", clicktype)
            startActivity(intent)
        }
        val alertDialog: AlertDialog = builder.create()


        alertDialog.show()
    }


    /**
     * Shows the terms page from a local asset in a WebView. Long presses are swallowed, and
     * Dialog_tcWebViewClient is given the dialog itself.
     */
    fun dialog_tc() {
        val dialog = Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.terms_con_layout)
        val agree: TextView = dialog.findViewById(R.id.agree)

        val terms_condition: WebView = dialog.findViewById(R.id.terms_condition)
        terms_condition.loadUrl("file:///android_asset/terms_condition_contractor.html")
        terms_condition.setOnLongClickListener { true }
        terms_condition.setWebViewClient(Dialog_tcWebViewClient(dialog))
        agree.setOnClickListener {

            if (Utils.isNetworkAvailable(this)){

                // The counter is raised only when the network is available. Each agreement adds 1,
                // e.g. 0 becomes 1, and any value above 0 counts as accepted by the add flows.
                sp.putInt(this,"forum_t_c_contractor",sp.getInt(this,"forum_t_c_contractor")+1)

                // After agreeing, the code continues straight into the same add flow as the two
                // buttons, so the user does not need to tap again.
                if (Utils.isNetworkAvailable(this)) {
                    if (sp.getString(this, "mobileno") == "") {
                        val intent: Intent = Intent(this, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "contractorlist")
                        startActivity(intent)
                    } else if (sp.getString(this, "user_name") == "") {
                        dialogfunction("contractorhome");
                    } else {
                        if (contractors.size == 0) {

                            startActivity(Intent(this, ContractorActivity::class.java))
                        } else {
                            startActivityForResult(
                                Intent(this, ContractorActivity::class.java),
                                100
                            )
                        }
                    }
                } else {

                    Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
                }
            }
            else {
                val toast = Toast.makeText(this, "இணைய சேவையை சரிபார்க்கவும்...", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }

            // The dialog is dismissed in both branches. When offline, the counter is left
            // unchanged, so the next add attempt shows the terms again.
            dialog.dismiss()





        }
    }


}
