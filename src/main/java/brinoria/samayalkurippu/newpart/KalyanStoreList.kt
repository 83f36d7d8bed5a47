/*
 * Shows a paged, filterable list of store listings fetched from a JSON API, with advert rows
 * placed between them, a detail dialog, a report dialog and filters for district, town, product
 * and door delivery. Asynctask posts the current offset and filter fields. Its onPostExecute
 * appends the rows, sets limit to the number of listing rows, inserts advert rows and re-arms
 * scrollListener, which requests the next page once the last row is fully visible. The active
 * filter lives in activity fields, while the picker dialogs edit single-element holder arrays;
 * every change resets limit, count and first_add before reloading, so the list starts over from
 * the first page. District and town names are looked up by id in local SQLite tables in myDB.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every inner class reads and writes this activity's fields directly, so the list adapter, both
 * tasks, the scroll listener and all dialogs share one copy of the paging and filter state.
 */
class KalyanStoreList : AppCompatActivity() {
    /**
     * Reset to 0 each time the report dialog opens and set to 1 once any radio button is checked;
     * send refuses to post while it is still 0.
     */
    var clickradio = 0
    lateinit var back: ImageView
    lateinit var filtterMain: ImageView
    /**
     * When 1, the select-all entry of the product picker starts checked even if the saved product
     * text does not contain its title.
     */
    var clickcheck = 0

    /**
     * Does nothing while the loading overlay is visible. With a filter active and a network
     * available, it clears every filter field, restores the placeholder labels and reloads from
     * offset 0 instead of leaving. With a filter but no network, it only clears the flag and
     * finishes; with no filter, it finishes.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true){
        override fun handleOnBackPressed() {
            if(progresslay.visibility==View.GONE) {
                if (isfiltter == 1) {
                    if (Utils.isNetworkAvailable(this@KalyanStoreList)) {
                        filtterMain.setImageResource(R.drawable.filter)

                        isfiltter = 0
                        limit = 0
                        count = 0
                        first_add = 0
                        district_id = ""
                        taluk_id = ""
                        district_content = ""
                        taluk_content = ""
                        door_delivery = "0"
                        expert_post = ""
                        expert_content = ""
                        content_district[0] = ""
                        distict_spinner.setText("மாவட்டம்")
                        taluk_spinner.setText("நகரம்")
                        Asynctask().execute(resources.getString(R.string.api_url))
                    } else {
                        isfiltter = 0
                        finish()
                    }
                } else {
                    finish()
                }
            }
        }
    }
    /**
     * 1 while a next-page request started by scrollListener is pending. onPostExecute resets it to
     * 0 after adding rows or on a parse error, but leaves it at 1 on a NoData reply, so scrolling
     * further then requests nothing.
     */
    var scrolled = 0
    /**
     * 0 until the first task has shown the loading overlay; after that the overlay appears only
     * for fresh loads (limit 0) that are not swipe refreshes.
     */
    var firstime = 0
    /**
     * Rows in display order: listing rows from every page loaded so far, with advert rows whose
     * company_name is "advertisement" inserted in place. Adapter positions index straight into
     * this list, and the detail and report dialogs rely on that.
     */
    private val storeList = ArrayList<KalyanStoreModel>()

    /**
     * Created once in onCreate and notified after every change to storeList.
     */
    var listAdapter: CustomAdapter_main? = null
    /**
     * Shared full-screen dialog for listing details; dialog_view replaces its content on each
     * call, so only one detail view exists at a time.
     */
    lateinit var dialog1: Dialog
    /**
     * Shared full-screen dialog for the filter form, refilled by dialog_filtter on each open.
     */
    lateinit var dialog2: Dialog
    lateinit var ads_lay: LinearLayout
    /**
     * Active filter values sent with every list request: comma-joined ids for district and town
     * here, and expert_post for products.
     */
    var district_id = ""
    var taluk_id = ""
    var expert_post = ""
    /**
     * storeList index of the row being reported, set just before ReportAsynctask starts and read
     * by it on the background thread.
     */
    var postid_pos = 0
    var status = ""
    /**
     * Door-delivery filter sent as "1" when only delivering stores are wanted and "0" otherwise.
     */
    var door_delivery = "0"
    /**
     * Display texts of the active filter, used to refill the filter dialog when it reopens.
     */
    var district_content = ""
    var taluk_content = ""
    var expert_content = ""
    /**
     * Full-screen loading overlay; while it is visible, back presses are ignored.
     */
    lateinit var progresslay: RelativeLayout
    /**
     * Adapter of the picker opened most recently. Customs_Adapter_list notifies through this field
     * rather than itself, which refreshes the right list only because a picker is the newest one
     * created.
     */
    var adapter: Customs_Adapter_list? = null
    lateinit var list_food: ListView
    /**
     * Footer row under the list, inflated once and reused. It is removed and re-added after each
     * page, and removed for good on NoData.
     */
    var mProgressBarFooter: View? = null
    lateinit var nodata: TextView
    /**
     * Single-element arrays used as mutable holders that lambdas and the product thread can
     * overwrite. result takes the raw product reply, the content_* entries hold the
     * comma-separated names picked and the *_ids entries hold the matching ids.
     */
    val result = arrayOf("")
    val content_district = arrayOf("")
    val content_taluk = arrayOf("")
    /**
     * Offset sent as the request's limit. 0 marks a fresh load, which clears storeList before the
     * new rows are added; after each page it equals the count of listing rows, not counting
     * adverts.
     */
    var limit = 0
    /**
     * storeList index at which the next advert row goes; it grows by 9 after each insert.
     */
    var count = 0
    /**
     * 0 until the first advert has been placed at index 2; reset together with limit and count on
     * every fresh load.
     */
    var first_add = 0

    /**
     * 1 while any filter is applied. It switches the back-press behaviour and the empty-list
     * message, and marks the filter icon state.
     */
    var isfiltter = 0

    lateinit var layout_district_spinner : LinearLayout
    lateinit var layout_taluk_spinner : LinearLayout

    lateinit var distict_spinner: TextView
    lateinit var taluk_spinner: TextView

    var districtclick = 0
    var talukclick = 0
    var talukclickcheck = 0

    val content_expert = arrayOf("")
    val expert_ids = arrayOf("")
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Activity handle on myDB, used by the pickers and the detail dialog; the list adapter opens a
     * handle of its own.
     */
    var sqLiteDatabase: SQLiteDatabase? = null


    val district_ids = arrayOf("")
    val taluk_ids = arrayOf("")
    /**
     * Backing lists for the product, district and town pickers. Each is cleared and rebuilt before
     * use; when filled, index 0 holds the select-all entry with id 0, which Customs_Adapter_list
     * treats specially.
     */
    val expert_array=ArrayList<StateVO>()
    val district_array=ArrayList<StateVO>()
    val taluk_array=ArrayList<StateVO>()
    /**
     * Complaint text for ReportAsynctask: the typed remark when the third radio option is chosen,
     * otherwise the chosen option's label.
     */
    var reports: String? = null

    /**
     * Adapter for the main list. It draws advert rows with the native-ad layout and listing rows
     * with names resolved from the local lookup tables.
     */
    inner class CustomAdapter_main(
        private val context: Context,
        private val storeList: ArrayList<KalyanStoreModel>
    ) : BaseAdapter() {
        var sqLiteDatabase: SQLiteDatabase? = null

        /**
         * Retries the open once after an SQLiteException; if the second attempt also throws, the
         * exception leaves the constructor.
         */
        init {
            try {
                sqLiteDatabase = context.openOrCreateDatabase("myDB", AppCompatActivity.MODE_PRIVATE, null)
            } catch (e: SQLiteException) {
                System.out.println("Sqlite Exception : $e")
                sqLiteDatabase = context.openOrCreateDatabase("myDB", AppCompatActivity.MODE_PRIVATE, null)
            }

        }

        override fun getCount(): Int {
            return storeList.size
        }

        /**
         * Returns the position itself rather than the row, so callers must index storeList
         * themselves.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Inflates a new view on every call and ignores convertView, so each row's texts and
         * listeners are set from scratch. The advert marker in company_name decides which of the
         * two layouts is used.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = context.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var convertView: View
            if (storeList[position].getCompany_name() == "advertisement") {
                convertView = inflater.inflate(R.layout.layout_native, null, true)
                val natuve = convertView.findViewById<LinearLayout>(R.id.native_banner)
                // KalyanStoreHome fills the ad container and records this activity in its shared
                // fields, which onDestroy clears.
                KalyanStoreHome.loadAdNativeFullView(this@KalyanStoreList, natuve)
            } else {
                convertView = inflater.inflate(R.layout.lv_item_check_new, null, true)


                val name = convertView.findViewById<TextView>(R.id.name)
                val total_members = convertView.findViewById<TextView>(R.id.total_members)
                val mobile_no = convertView.findViewById<TextView>(R.id.mobile_no)
                val no_of_members = convertView.findViewById<TextView>(R.id.no_of_members)
                val district = convertView.findViewById<TextView>(R.id.district)
                val checkbox = convertView.findViewById<CheckBox>(R.id.checkbox)
                val layoutfull = convertView.findViewById<LinearLayout>(R.id.layoutfull)
                val porullay = convertView.findViewById<LinearLayout>(R.id.porullay)
                val porul = convertView.findViewById<TextView>(R.id.porul)
                val text_porullay = convertView.findViewById<TextView>(R.id.text_porullay)
                porullay.visibility = View.VISIBLE
                val reportlay = convertView.findViewById<LinearLayout>(R.id.reportlay)
                reportlay.visibility = View.VISIBLE

                text_porullay.text = "கிடைக்கும் பொருட்கள்"

                total_members.text = "உரிமையாளர் பெயர்"
                porul.text = storeList[position].getReady_product()
                // Creating both lookup tables when they are missing keeps the queries below from
                // failing on a database that has not been filled yet; with empty tables, the
                // location text is simply left unset.
                sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")
                sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")

                name.text = "" + storeList[position].getCompany_name()
                mobile_no.text = "" + storeList[position].getPhone_no()


                no_of_members.text = "" + storeList[position].getName()

                // Location text is "district, town" when both ids match, only the district when
                // the town id has no row, and the layout's default text when the district id is
                // unknown. For example, district 4 found as X and town 17 found as Y gives "X, Y".
                val cursor_get = sqLiteDatabase!!.rawQuery("select * from district_list_table where id=?", arrayOf("" + storeList[position].getDistrict()))
                if (cursor_get.moveToFirst()) {

                  val district_content = cursor_get.getString(cursor_get.getColumnIndexOrThrow("district_name"))

                    val cursor_taluk = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where id=?", arrayOf("" + storeList[position].getTaluk()))
                    if (cursor_taluk.moveToFirst()) {
                        val taluk_content = cursor_taluk.getString(cursor_taluk.getColumnIndexOrThrow("taluk_name"))
                        val total = "$district_content, $taluk_content"
                        district.text = total
                    } else {
                        district.text = district_content
                    }
                    cursor_taluk.close()

                }
                cursor_get.close()


                // The checkbox is hidden, yet its state and label still follow the row's
                // door_delivery flag, where "1" means delivery is offered.
                checkbox.visibility = View.GONE
                if (storeList[position].getDoor_delivery() == "1") {
                    checkbox.isChecked = true
                    checkbox.text = "டோர் டெலிவரி உள்ளது"
                } else {
                    checkbox.isChecked = false
                    checkbox.text = "டோர் டெலிவரி இல்லை"

                }

                // Both handlers get the storeList index, which reportDialogue and dialog_view use
                // to read the row back.
                reportlay.setOnClickListener { reportDialogue(position) }

                layoutfull.setOnClickListener { dialog_view(position) }
            }
            return convertView
        }
    }

    /**
     * Sets up the views, opens myDB and attaches the list adapter before the first request, so
     * onPostExecute always has an adapter to notify. The first page loads only when a network is
     * available; otherwise the list stays empty until a swipe refresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kalyan_store_list)
        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this,onBackPressedCallback)
        dialog1 = Dialog(this@KalyanStoreList, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog2 = Dialog(this@KalyanStoreList, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        districtclick = 0
        ads_lay = findViewById<LinearLayout>(R.id.ads_lay)
        list_food = findViewById(R.id.food_list)


        back = findViewById(R.id.back)
        filtterMain = findViewById(R.id.filtter)

        filtterMain.visibility=View.VISIBLE
        nodata = findViewById<TextView>(R.id.text_no_data)
        progresslay = findViewById<RelativeLayout>(R.id.progresslay)

        // Sends the on-screen back icon through the dispatcher, so it follows the same overlay and
        // filter rules as the system back button.
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        layout_district_spinner=findViewById(R.id.layout_district_spinner)
        layout_taluk_spinner=findViewById(R.id.layout_taluk_spinner)
        distict_spinner=findViewById(R.id.district_spinner_text)
        taluk_spinner=findViewById(R.id.taluk_spinner_text)
        sqLiteDatabase = this@KalyanStoreList.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)

        filtterMain.setOnClickListener {
            if (Utils.isNetworkAvailable(this@KalyanStoreList)) {
                dialog_filtter()
            } else {
                Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

         swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
         swipeRefreshLayout?.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorPrimaryDark
        );

        val inflater = getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent because it is attached only later through addFooterView.
        mProgressBarFooter = inflater.inflate(R.layout.progress_bar_footer, null, false)

        listAdapter = CustomAdapter_main(this@KalyanStoreList, storeList)
        list_food.adapter = listAdapter
        if (Utils.isNetworkAvailable(this@KalyanStoreList)) {
            Asynctask().execute(resources.getString(R.string.api_url))
        } else {
            Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
        }


        // Resets limit, count and first_add so onPostExecute clears the list and places adverts
        // again from index 2; without a network it stops the spinner at once.
        swipeRefreshLayout.setOnRefreshListener {  if (Utils.isNetworkAvailable(this@KalyanStoreList)) {

                limit = 0
                count = 0
                first_add = 0
                Asynctask().execute(resources.getString(R.string.api_url))
            } else {
                swipeRefreshLayout.isRefreshing = false
                Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // District picker on the main bar. It rebuilds district_array from district_list_table and
        // pre-checks entries whose names occur in the saved text content_district[0].
        layout_district_spinner.setOnClickListener {
            district_array.clear()
            val cursor_get = sqLiteDatabase!!.rawQuery("select * from district_list_table", null)
            // With an empty table, the picker opens with no entries at all and submit can only
            // show the choose-one toast.
            if (cursor_get.count != 0) {


                val staff = StateVO()
                staff.title = "அனைத்தும்"
                staff.id=0
                staff.isSelected = content_district[0].contains("அனைத்தும்")
                district_array.add(staff)


                for (i in 0 until cursor_get.count) {
                    cursor_get.moveToPosition(i)

                    val staffb = StateVO()
                    staffb.title = cursor_get.getString(cursor_get.getColumnIndexOrThrow("district_name"))
                    staffb.id=cursor_get.getInt(cursor_get.getColumnIndexOrThrow("id"))
                    staffb.isSelected=content_district[0].contains(""+cursor_get.getString(cursor_get.getColumnIndexOrThrow("district_name")))
                    district_array.add(staffb)

                }

            }
            cursor_get.close()

            val dialog = Dialog(this@KalyanStoreList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            dialog.setContentView(R.layout.list_item_check)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)


            dialog.show()


            val mylist = dialog.findViewById<ListView>(R.id.list)

            val submit = dialog.findViewById<TextView>(R.id.submit)

            dialog.setOnDismissListener { }


            adapter = Customs_Adapter_list(district_array)
            mylist.adapter = adapter

            // Looks for any checked entry. If there is one, it rebuilds the name and id strings
            // from all checked entries in list order and returns; otherwise it shows a toast and
            // keeps the dialog open. Example: select-all (id 0) plus districts 3 and 5 gives ids
            // "0,3,5".
            submit.setOnClickListener submitClick@{


                for (i in district_array.indices) {
                    if (district_array[i].isSelected) {
                        content_district[0] = ""
                        district_ids[0] = ""

                        for (j in district_array.indices) {
                            if (district_array[j].isSelected) {

                                // Dismissing once per checked entry is harmless, because dismiss
                                // on an already closed dialog does nothing.
                                dialog.dismiss()



                                if (content_district[0] == "") {
                                    content_district[0] = district_array[j].title!!
                                    district_ids[0] = "" + district_array[j].id

                                } else {


                                    content_district[0] += ", " + district_array[j].title
                                    district_ids[0] += "," + district_array[j].id


                                }

                            }
                        }

                        if(content_district[0]=="")
                        {
                            distict_spinner.setText("மாவட்டம்")
                        }
                        else{

                            // Replaces the select-all title and its comma with a space for the
                            // label, so "<select-all>, A, B" shows as "  A, B".
                            var replaceall=content_district[0].replace("அனைத்தும்"+",", " ")
                            distict_spinner.setText(replaceall)
                            println("contentd === :"+content_district[0])
                        }

                        // A new district choice clears the town choice, because the town list is
                        // filtered by the chosen district ids.
                        taluk_ids[0] = ""
                        content_taluk[0] = ""

                        if (Utils.isNetworkAvailable(this@KalyanStoreList)) {

                                // Clears every filter when both bar labels are empty. Otherwise it
                                // resets the town label, marks the filter active and reloads from
                                // offset 0 with the chosen district ids and no town.
                                if(!distict_spinner.text.toString().isNotEmpty() && !taluk_spinner.text.toString().isNotEmpty()){
                                    isfiltter = 0

                                    limit = 0
                                    count = 0
                                    first_add = 0
                                    district_id = ""
                                    taluk_id = ""
                                    district_content = ""
                                    taluk_content = ""
                                    expert_post = ""
                                    expert_content = ""
                                    door_delivery = "0"
                                    Asynctask().execute(resources.getString(R.string.api_url))
                                }else{
                                    taluk_spinner.setText("நகரம்")
                                    isfiltter = 1
                                    filtterMain.setImageResource(R.drawable.filter_remove)

                                    limit = 0
                                    count = 0
                                    first_add = 0
                                    district_content = distict_spinner.text.toString()
                                    taluk_content = taluk_spinner.text.toString()
                                    district_id = district_ids[0]
                                    taluk_id = taluk_ids[0]
                                    Asynctask().execute(resources.getString(R.string.api_url))
                                }

                        } else {
                            Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
                        }

                        return@submitClick
                    }
                }

                Toast.makeText(this@KalyanStoreList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
            }
        }
        // Town picker on the main bar. It opens only once the district label differs from its
        // placeholder and lists towns whose district_id is in district_ids[0], which is spliced
        // into the SQL as a list such as (0,3,5).
        layout_taluk_spinner.setOnClickListener {
            taluk_array.clear()

            if(distict_spinner.text.toString()=="மாவட்டம்")
            {
                Toast.makeText(this,"மாவட்டத்தைத் தேர்வு செய்க", Toast.LENGTH_SHORT).show()
            }
            else{

                val staff = StateVO()
                staff.title = "அனைத்தும்"
                staff.id=0
                staff.isSelected = content_taluk[0].contains("அனைத்தும்")
                taluk_array.add(staff)

                // district_ids[0] is used as SQL text, so it must hold only comma-joined integers,
                // as the district pickers write it.
                val cursor_get = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where district_id in (" + district_ids[0] + ")", null)
                for (i in 0 until cursor_get.count) {
                    cursor_get.moveToPosition(i)

                    val staffb = StateVO()
                    staffb.title = cursor_get.getString(cursor_get.getColumnIndexOrThrow("taluk_name"))
                    staffb.id=cursor_get.getInt(cursor_get.getColumnIndexOrThrow("id"))
                    staffb.isSelected=content_taluk[0].contains(""+cursor_get.getString(cursor_get.getColumnIndexOrThrow("taluk_name")))
                    taluk_array.add(staffb)

                }
                cursor_get.close()

                val dialog = Dialog(this@KalyanStoreList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
                dialog.setContentView(R.layout.list_item_check)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)


                dialog.show()


                val mylist = dialog.findViewById<ListView>(R.id.list)

                val submit = dialog.findViewById<TextView>(R.id.submit)

                val ads_lay = dialog.findViewById<LinearLayout>(R.id.ads_lay)

                dialog.setOnDismissListener { }


                adapter = Customs_Adapter_list(taluk_array)
                mylist.adapter = adapter

                // Same join as the district picker; the result, together with the current district
                // holders, becomes the active filter and the list reloads from offset 0.
                submit.setOnClickListener submitClick@{


                    for (i in taluk_array.indices) {
                        if (taluk_array[i].isSelected) {
                            content_taluk[0] = ""
                            taluk_ids[0] = ""

                            for (j in taluk_array.indices) {
                                if (taluk_array[j].isSelected) {

                                    dialog.dismiss()
                                    if (content_taluk[0] == "") {
                                        content_taluk[0] = taluk_array[j].title!!
                                        taluk_ids[0] = "" + taluk_array[j].id

                                    } else {
                                        content_taluk[0] += ", " + taluk_array[j].title
                                        taluk_ids[0] += "," + taluk_array[j].id

                                    }

                                }
                            }

                            if(content_taluk[0]=="")
                            {
                                taluk_spinner.setText("நகரம்")
                            }
                            else{

                                var replaceall=content_taluk[0].replace("அனைத்தும்"+",", " ")
                                taluk_spinner.setText(replaceall)
                            }

                            if (Utils.isNetworkAvailable(this@KalyanStoreList)) {
                                if( distict_spinner.text.toString().isNotEmpty() || taluk_spinner.text.toString().isNotEmpty())
                                {
                                    isfiltter = 1
                                    filtterMain.setImageResource(R.drawable.filter_remove)

                                    limit = 0
                                    count = 0
                                    first_add = 0
                                    // Takes the holder texts rather than the bar labels, so the
                                    // stored display texts keep the select-all title if it was
                                    // checked.
                                    district_content = content_district[0]
                                    taluk_content = content_taluk[0]
                                    district_id = district_ids[0]
                                    taluk_id = taluk_ids[0]

                                    Asynctask().execute(resources.getString(R.string.api_url))
                                }
                                else{

                                    isfiltter = 0

                                    limit = 0
                                    count = 0
                                    first_add = 0
                                    district_id = ""
                                    taluk_id = ""
                                    district_content = ""
                                    taluk_content = ""
                                    expert_post = ""
                                    expert_content = ""
                                    door_delivery = "0"
                                    Asynctask().execute(resources.getString(R.string.api_url))
                                }

                            } else {
                                Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
                            }

                            return@submitClick
                        }
                    }

                    Toast.makeText(this@KalyanStoreList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
                }
            }


        }

    }

    /**
     * Builds a complaint dialog for storeList[pos_cus]. The local dialog1 shadows the activity
     * field, so a detail dialog that is already open stays underneath. Sending needs a checked
     * radio button and, for the third option, non-blank text; it then stores the text in reports
     * and the index in postid_pos before starting ReportAsynctask.
     */
    private fun reportDialogue(pos_cus: Int) {

        val dialog1 = Dialog(this@KalyanStoreList, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog1.setContentView(R.layout.reportdialogue)
        dialog1.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog1.setCanceledOnTouchOutside(false)

        val rb1 = dialog1.findViewById<RadioButton>(R.id.radioButton1)
        val rb2 = dialog1.findViewById<RadioButton>(R.id.radioButton2)
        val rb3 = dialog1.findViewById<RadioButton>(R.id.radioButton3)
        val editTextReport = dialog1.findViewById<AppCompatEditText>(R.id.editDiscussion)
        val cancel = dialog1.findViewById<TextView>(R.id.close)
        val remarks = dialog1.findViewById<LinearLayout>(R.id.remarks)
        val send = dialog1.findViewById<CardView>(R.id.send)
        val radioGroup = dialog1.findViewById<RadioGroup>(R.id.radioGroup)


        // Reset per dialog, because the field outlives each report dialog.
        clickradio = 0
        radioGroup.setOnCheckedChangeListener { group, checkedId ->

            clickradio = 1

            // The third option shows the remarks box and asks for the keyboard. Any other option
            // hides the box, clears the typed text and closes the keyboard, so the box starts
            // empty if the third option is picked again.
            if (checkedId == R.id.radioButton3) {
                remarks.visibility = View.VISIBLE
                remarks.isSelected = true
                remarks.requestFocus()
                val imm = this@KalyanStoreList.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.showSoftInput(remarks, InputMethodManager.SHOW_IMPLICIT)
            } else {
                remarks.visibility = View.GONE
                val editTextNew = editTextReport.getText()
                editTextNew!!.clear()
                val imm = getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.hideSoftInputFromWindow(remarks.windowToken, 0)
            }
        }

        cancel.setOnClickListener { dialog1.dismiss() }

        send.setOnClickListener {


            // The blank-remark check runs before the radio check. Trimming with it <= ' ' strips
            // spaces and control characters from both ends.
            if (remarks.visibility == View.VISIBLE) {
                if (editTextReport.text.toString().trim { it <= ' ' } == "") {
                    Toast.makeText(this@KalyanStoreList, "தங்களது புகாரை பதிவு செய்யவும்", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }




            if (clickradio == 0) {
                Toast.makeText(this, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
            } else {

                // The third option sends the typed text; the others send the checked button's own
                // label, looked up by its id.
                if (radioGroup.checkedRadioButtonId == R.id.radioButton3) {
                    reports = editTextReport.text.toString().trim { it <= ' ' }

                } else {
                    val selected = radioGroup.checkedRadioButtonId
                    val rbIndus = dialog1.findViewById<RadioButton>(selected)
                    reports = rbIndus.text.toString().trim { it <= ' ' }
                }

                        // The dialog closes only when a network is available, so without one the
                        // user can retry without retyping.
                        if (Utils.isNetworkAvailable(this@KalyanStoreList)) {
                            dialog1.dismiss()
                            postid_pos=pos_cus
                            ReportAsynctask().execute(resources.getString(R.string.api_url))

                        } else {
                            Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
                        }


            }
        }



        dialog1.show()


    }

    /**
     * Posts a feedback action with the row id, the complaint text, a fixed type and the device id.
     * It shows a toast only when the first element's status is insert_sucess.
     */
    inner class ReportAsynctask : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {
            println("listofdetails :$params")
            val sh = HttpHandler()
            val url = params[0]

            val dataToSend = JSONObject()
            try {
                dataToSend.put("action", "feedback")
                // postid_pos indexes storeList, including advert rows, so it must be the adapter
                // position unchanged.
                dataToSend.put("postid", "" + storeList[postid_pos].getId())
                dataToSend.put("queres", "" + reports)
                dataToSend.put("type", "Kalyan_Store_List")
                dataToSend.put("andriodid", "" + Utils.android_id(applicationContext))


            } catch (e: JSONException) {
                e.printStackTrace()
            }

            println("result input :$dataToSend")
            // Making a request to url and getting response
            val returnResult = sh.makeServiceCall(url, dataToSend)!!
            println("result output :$returnResult")

            return returnResult
        }

        override fun onPreExecute() {
            super.onPreExecute()
            nodata.visibility = View.GONE

            // Uses the same overlay rule as Asynctask. After rows have loaded, limit is above 0,
            // so a report normally runs without the overlay.
            if (firstime == 0 || (limit == 0 && !swipeRefreshLayout.isRefreshing)) {
                firstime = 1
                progresslay.visibility = View.VISIBLE
            }


        }


        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Dismiss the progress dialog
            if (applicationContext != null) {
                if (result != null) {

                    try {
                        val jsonArray = JSONArray(result)

                        val myObject = jsonArray.getJSONObject(0)

                        // Any other status or a parse failure produces no message; the overlay is
                        // hidden once any non-null reply arrives.
                        if (jsonArray.getJSONObject(0).getString("status") == "insert_sucess") {
                            Toast.makeText(
                                this@KalyanStoreList,
                                "தங்களின் புகார் அனுப்பப்பட்டது",
                                Toast.LENGTH_SHORT
                            ).show()
                        }


                    } catch (e: JSONException) {
                    }
                    progresslay.setVisibility(View.GONE)

                }

            }


        }

    }

    /**
     * Loads one page of listings for the current offset and filter fields. Callers reset limit,
     * count and first_add first when they want a fresh first page; scrollListener executes it as
     * is to get the next page.
     */
    inner class Asynctask : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {
            val sh = HttpHandler()
            val url = params[0]

            val dataToSend = JSONObject()
            try {
                dataToSend.put("action", "view_kalyanastore")
                // limit is the number of listing rows already shown, so the server returns the
                // rows that follow.
                dataToSend.put("limit", "" + limit)
                dataToSend.put("district", "" + district_id)
                dataToSend.put("taluk", "" + taluk_id)
                dataToSend.put("door_delivery", "" + door_delivery)
                dataToSend.put("ready_product", "" + expert_post)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Making a request to url and getting response
            val returnResult = sh.makeServiceCall(url, dataToSend)!!

            return returnResult
        }

        override fun onPreExecute() {
            super.onPreExecute()
            nodata.visibility = View.GONE

            if (firstime == 0 || (limit == 0 && !swipeRefreshLayout.isRefreshing)) {
                firstime = 1
                progresslay.visibility = View.VISIBLE
            }


        }


        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Dismiss the progress dialog
            if (applicationContext != null) {
                if (result != null) {



                    try {
                        val jsonArray = JSONArray(result)
                        var myObject: JSONObject

                        // Fresh load: stops the refresh spinner, empties the list and detaches the
                        // scroll listener, so no page request fires from the emptied list; the
                        // listener is attached again once rows arrive.
                        if (limit == 0) {

                            swipeRefreshLayout.isRefreshing = false

                            //clear the list item if swipe refreshed
                            storeList.clear()

                            listAdapter!!.notifyDataSetChanged()
                            list_food.setOnScrollListener(null)
                            list_food.smoothScrollToPosition(0)


                        }

                          // On NoData the footer goes away and scrolled is left as it was; after a
                          // next-page request it stays 1, which ends paging.
                          if (jsonArray.getJSONObject(0).getString("status") == "NoData") {
                            list_food.removeFooterView(mProgressBarFooter)
                            listAdapter!!.notifyDataSetChanged()


                        } else {

                            // Elements whose status is not YesData are skipped. A missing key
                            // throws JSONException and jumps to the catch, which keeps the rows
                            // added so far but skips the limit update, the adverts and the footer
                            // refresh.
                            for (i in 0 until jsonArray.length()) {
                                myObject = jsonArray.getJSONObject(i)
                                if (myObject.getString("status") == "YesData") {

                                    val list = KalyanStoreModel()

                                    list.id = myObject.getString("id")
                                    list.name = myObject.getString("name")
                                    list.phone_no = myObject.getString("phone_no")
                                    list.company_name = myObject.getString("company_name")
                                    list.door_delivery = myObject.getString("door_delivery")
                                    list.ready_product = myObject.getString("ready_product")
                                    list.state = myObject.getString("state")
                                    list.district = myObject.getString("district")
                                    list.taluk = myObject.getString("taluk")
                                    list.address = myObject.getString("address")
                                    list.details = myObject.getString("details")
                                    list.user_id = myObject.getString("user_id")

                                    storeList.add(list)

                                }

                            }


                            // The next page's offset is the number of listing rows after this
                            // page's rows are appended. Advert rows are not counted.
                            limit = storeList.count { it.getCompany_name() != "advertisement" }

                            //Ads for every nine list

                            if (Utils.isNetworkAvailable(this@KalyanStoreList)) {

                                // The range is fixed when the loop starts, so inserted adverts do
                                // not extend it. Example: a first page of 10 rows gives indices
                                // 0..9; an advert goes in at 2 (count 9) and then at 9 (count 18),
                                // leaving 12 entries. The next 10 rows give indices 0..21, and
                                // since first_add is now 1, an advert is inserted only at 18 and
                                // count becomes 27.
                                for (i in storeList.indices) {
                                    if (first_add == 0) {

                                        if (i == 2) {
                                            count = 9
                                            first_add = 1
                                            val ads = KalyanStoreModel()
                                            ads.company_name = "advertisement"
                                            storeList.add(i, ads)
                                        }
                                    } else if (i == count) {


                                        count += 9

                                        val ads = KalyanStoreModel()
                                        ads.company_name = "advertisement"
                                        storeList.add(i, ads)
                                    }
                                }

                            }

                            // Removing before adding keeps exactly one footer. Resetting scrolled
                            // then lets the next scroll to the bottom request another page.
                            list_food.removeFooterView(mProgressBarFooter)
                            listAdapter!!.notifyDataSetChanged()
                            scrolled = 0
                            list_food.addFooterView(mProgressBarFooter)
                            list_food.setOnScrollListener(scrollListener())
                        }

                    } catch (e: JSONException) {
                        // On a malformed reply, the spinner stops and paging is enabled again;
                        // rows already in the list stay.
                        swipeRefreshLayout.isRefreshing = false
                        scrolled = 0
                    }

                    // The overlay is hidden on every non-null reply, whether or not parsing
                    // succeeded.
                    progresslay.setVisibility(View.GONE)

                    // The empty-list message differs only by whether a filter is active.
                    if (storeList.size == 0) {
                        nodata.visibility = View.VISIBLE

                        if (isfiltter == 1) {
                           nodata.text = "தாங்கள் தேடிய பதிவு \n'கல்யாண் ஸ்டோர்'\n பகுதியில் இல்லை"
                        } else {
                           nodata.text = "பதிவுகள் ஏதும் இல்லை"
                        }
                    } else {
                        nodata.visibility = View.GONE
                    }


                }

            }


        }

    }

    /**
     * Fills the shared dialog1 with one heading and value row per field of storeList[pos]. The
     * rows are inflated from view_area and appended to linear_view in a fixed order; the
     * extra-details row is added only when details is not empty.
     */
    fun dialog_view(pos: Int) {
        dialog1.setContentView(R.layout.detail_view_dialog)
        dialog1.setCanceledOnTouchOutside(true)
        dialog1.setCancelable(true)
        val layoutview = dialog1.findViewById<RelativeLayout>(R.id.ads_layview)
        val layout_ads = dialog1.findViewById<LinearLayout>(R.id.ads_lay)

        layoutview.visibility = View.GONE

        val sqLiteDatabase = this@KalyanStoreList.sqLiteDatabase!!

        val title = dialog1.findViewById<TextView>(R.id.tit)
        title.text = "கல்யாண் ஸ்டோர் விவரம்"

        val back = dialog1.findViewById<ImageView>(R.id.back)
        val cus_name = dialog1.findViewById<TextView>(R.id.title_view_page)
        val pagelay = dialog1.findViewById<LinearLayout>(R.id.linear_view)
        val report_lay = dialog1.findViewById<RelativeLayout>(R.id.report_lay)

        // Opens the report dialog over this one for the same row.
        report_lay.setOnClickListener { reportDialogue(pos) }

        cus_name.text = storeList[pos].getCompany_name()


        val inflater = getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val vi_name = inflater.inflate(R.layout.view_area, null)
        val name = vi_name.findViewById<TextView>(R.id.text_head)
        val name_desc = vi_name.findViewById<TextView>(R.id.text_head_detail)
        name.text = "உரிமையாளர் பெயர்"
        name_desc.text = storeList[pos].getName()
        pagelay.addView(vi_name)

        val vi_mobno = inflater.inflate(R.layout.view_area, null)
        val mob_no = vi_mobno.findViewById<TextView>(R.id.text_head)
        val mob_no_desc = vi_mobno.findViewById<TextView>(R.id.text_head_detail)

        // The whole number becomes one clickable span that opens the dialer with a tel: URI;
        // LinkMovementMethod is what lets the span receive the click.
        val Url = storeList[pos].getPhone_no()
        val text = Url
        val str = SpannableStringBuilder(text)
        // Opens the dialer with the owner's phone number
        val spann = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$text")
                startActivity(intent)
            }
        }
        str.setSpan(spann, 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mob_no_desc.text = str
        mob_no_desc.movementMethod = LinkMovementMethod.getInstance()
        mob_no.text = "அலைபேசி எண்"
        pagelay.addView(vi_mobno)


        val vi_district = inflater.inflate(R.layout.view_area, null)
        val district = vi_district.findViewById<TextView>(R.id.text_head)
        val district_desc = vi_district.findViewById<TextView>(R.id.text_head_detail)
        district.text = "மாவட்டம்"

        // An unknown district or town id leaves that value blank, but the heading row is still
        // added.
        val cursor_get = sqLiteDatabase.rawQuery("select * from district_list_table where id=?", arrayOf("" + storeList[pos].getDistrict()))
        if (cursor_get.moveToFirst())
            district_desc.text = cursor_get.getString(cursor_get.getColumnIndexOrThrow("district_name"))
        cursor_get.close()
        pagelay.addView(vi_district)

        val vi_taluk = inflater.inflate(R.layout.view_area, null)
        val taluk = vi_taluk.findViewById<TextView>(R.id.text_head)
        val taluk_desc = vi_taluk.findViewById<TextView>(R.id.text_head_detail)
        taluk.text = "நகரம்"
        val cursor_taluk = sqLiteDatabase.rawQuery("select * from taluk_list_table where id=?", arrayOf("" + storeList[pos].getTaluk()))
        if (cursor_taluk.moveToFirst())
            taluk_desc.text = cursor_taluk.getString(cursor_taluk.getColumnIndexOrThrow("taluk_name"))
        cursor_taluk.close()
        pagelay.addView(vi_taluk)


        val vi_address = inflater.inflate(R.layout.view_area, null)
        val address = vi_address.findViewById<TextView>(R.id.text_head)
        val address_desc = vi_address.findViewById<TextView>(R.id.text_head_detail)
        address.text = "முகவரி"

        address_desc.text = storeList[pos].getAddress()
        pagelay.addView(vi_address)


        val vi_porul = inflater.inflate(R.layout.view_area, null)
        val porul = vi_porul.findViewById<TextView>(R.id.text_head)
        val porul_desc = vi_porul.findViewById<TextView>(R.id.text_head_detail)
        porul.text = "கிடைக்கும் பொருட்கள்"

        porul_desc.text = storeList[pos].getReady_product()
        pagelay.addView(vi_porul)

        if (storeList[pos].getDetails() != "") {

            val vi_marravivarangal = inflater.inflate(R.layout.view_area, null)
            val marravivarangal = vi_marravivarangal.findViewById<TextView>(R.id.text_head)
            val marravivarangal_desc = vi_marravivarangal.findViewById<TextView>(R.id.text_head_detail)
            marravivarangal.text = "மற்ற விபரங்கள்"

            marravivarangal_desc.text = storeList[pos].getDetails()
            pagelay.addView(vi_marravivarangal)
        }

        val vi_doordeli = inflater.inflate(R.layout.view_area, null)
        val doordeli = vi_doordeli.findViewById<TextView>(R.id.text_head)
        val doordeli_desc = vi_doordeli.findViewById<TextView>(R.id.text_head_detail)
        doordeli.text = "டோர் டெலிவரி"

        // Door delivery "1" shows the present label and any other value the absent one; re is also
        // reused in the share text.
        val re = if (storeList[pos].getDoor_delivery() == "1") "உள்ளது" else "இல்லை"
        doordeli_desc.text = re
        pagelay.addView(vi_doordeli)


        val ads_lay = dialog1.findViewById<LinearLayout>(R.id.ads_lay)

        dialog1.setOnDismissListener { val ads_lays = findViewById<LinearLayout>(R.id.ads_lay) }
        // The lambda returns true for every key, so the dialog consumes all key events.
        dialog1.setOnKeyListener { dialoginterface, keyCode, event -> if (keyCode == KeyEvent.KEYCODE_BACK) dialog1.dismiss(); true }
        back.setOnClickListener {
            dialog1.dismiss()
        }


        // The icon is hidden, but its handler looks up the location names again and sends a
        // plain-text summary of the row through the chooser.
        val share = dialog1.findViewById<ImageView>(R.id.share)
        share.visibility=View.GONE
        share.setOnClickListener {
            val cursor_get1 = sqLiteDatabase.rawQuery("select * from district_list_table where id=?", arrayOf("" + storeList[pos].getDistrict()))
            cursor_get1.moveToFirst()
            val district_desc2 = cursor_get1.getString(cursor_get1.getColumnIndexOrThrow("district_name"))
            val cursor_taluk3 =sqLiteDatabase.rawQuery("select * from taluk_list_table where id=?", arrayOf("" + storeList[pos].getTaluk()))
            cursor_taluk3.moveToFirst()
            val taluk_desc = cursor_taluk3.getString(cursor_taluk3.getColumnIndexOrThrow("taluk_name"))



            val info = """
                தங்களின் குடும்ப நிகழ்ச்சிகளுக்கு தேவையான சமையல் பாத்திரங்கள், டேபிள் சேர், பந்தல் பொருட்கள் பெற தொடர்புகொள்க
                
                ${storeList[pos].getCompany_name()}
                உரிமையாளர் பெயர் : ${storeList[pos].getName()}
                அலைபேசி எண் : ${storeList[pos].getPhone_no()}
                மாவட்டம் : ${district_desc2}
                நகரம் : ${taluk_desc}
                முகவரி : ${storeList[pos].getAddress()}
                கிடைக்கும் பொருட்கள் : ${storeList[pos].getReady_product()}
                டோர் டெலிவரி : ${re}மற்ற விபரங்கள் : ${storeList[pos].getDetails()}
                
                """.trimIndent()

            Log.e("seven7ahhh", info)

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/*"
            intent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            intent.putExtra(
                Intent.EXTRA_TEXT, " $info\n" +
                        "இது போன்ற மேலும் பல தகவல்களை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\n"
                        + "https://link.example/app"
            )
            startActivity(Intent.createChooser(intent, "Share via"))


        }
        dialog1.show()


    }

    /**
     * Opens dialog2 prefilled from the active filter and copies those values into the holders the
     * pickers edit; nothing takes effect until submit. It also starts a background request for the
     * product list and shows the overlay until the handler has rebuilt expert_array.
     */
    fun dialog_filtter() {
        dialog2.setContentView(R.layout.dialog_filtter_kalyanstore)
        dialog2.setCanceledOnTouchOutside(true)
        dialog2.setCancelable(true)

        val back = dialog2.findViewById<ImageView>(R.id.back)
        back.setOnClickListener { dialog2.dismiss() }

        val progress_layout = dialog2.findViewById<RelativeLayout>(R.id.progresslay)

        dialog2.setOnDismissListener { }
        val back_dialog = dialog2.findViewById<ImageView>(R.id.filtter)
        // The filter icon inside the dialog clears every filter and reloads, the same as back
        // press with a filter active, and closes the dialog.
        back_dialog.setOnClickListener {
            if (Utils.isNetworkAvailable(this@KalyanStoreList)) {
                filtterMain.setImageResource(R.drawable.filter)

                dialog2.dismiss()
                isfiltter = 0
                limit = 0
                count = 0
                first_add = 0
                district_id = ""
                taluk_id = ""
                district_content = ""
                taluk_content = ""
                expert_post = ""
                expert_content = ""
                door_delivery = "0"
                content_district[0] = ""
                distict_spinner.setText("மாவட்டம்")
                taluk_spinner.setText("நகரம்")
                Asynctask().execute(resources.getString(R.string.api_url))
            } else {
                Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
            }

        }


        val dist = dialog2.findViewById<TextView>(R.id.district_spinner)
        val taluk = dialog2.findViewById<TextView>(R.id.taluk_spinner)
        val expert = dialog2.findViewById<TextView>(R.id.expert_spinner)
        val doordelivery = dialog2.findViewById<CheckBox>(R.id.product_spinner)
        val submit = dialog2.findViewById<TextView>(R.id.submit)

        expert.setHint("பொருளை தேர்வுசெய்க")

        dist.text = district_content
        taluk.text = taluk_content
        // Starting the holders from the active values means a pick that is cancelled, or a dialog
        // that is closed, leaves the active filter unchanged.
        district_ids[0] = district_id
        taluk_ids[0] = taluk_id
        content_district[0] = district_content
        content_taluk[0] = taluk_content

        // Same list build and join as the main-bar district picker, but the result only updates
        // the dialog's fields and clears its town choice; nothing reloads until submit.
        dist.setOnClickListener {


            district_array.clear()
            val cursor_get = sqLiteDatabase!!.rawQuery("select * from district_list_table", null)
            if (cursor_get.count != 0) {


                var staff = StateVO()
                staff.title = "அனைத்தும்"
                staff.id=0
                staff.isSelected = content_district[0].contains("அனைத்தும்")
                district_array.add(staff)


                for (i in 0 until cursor_get.count) {
                    cursor_get.moveToPosition(i)

                    var staffb = StateVO()
                    staffb.title = cursor_get.getString(cursor_get.getColumnIndexOrThrow("district_name"))
                    staffb.id=cursor_get.getInt(cursor_get.getColumnIndexOrThrow("id"))
                    staffb.isSelected=content_district[0].contains(""+cursor_get.getString(cursor_get.getColumnIndexOrThrow("district_name")))
                    district_array.add(staffb)

                }

            }
            cursor_get.close()

            val dialog = Dialog(this@KalyanStoreList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            dialog.setContentView(R.layout.list_item_check)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)


            dialog.show()


            val mylist = dialog.findViewById<ListView>(R.id.list)

            val submit = dialog.findViewById<TextView>(R.id.submit)

            val ads_lay = dialog.findViewById<LinearLayout>(R.id.ads_lay)

            dialog.setOnDismissListener { }


            adapter = Customs_Adapter_list(district_array)
            mylist.adapter = adapter

            submit.setOnClickListener submitClick@{


                for (i in district_array.indices) {
                    if (district_array[i].isSelected) {
                        content_district[0] = ""
                        district_ids[0] = ""

                        for (j in district_array.indices) {
                            if (district_array[j].isSelected) {

                                dialog.dismiss()

                                if (content_district[0] == "") {
                                    content_district[0] = district_array[j].title!!
                                    district_ids[0] = "" + district_array[j].id

                                } else {


                                    content_district[0] += ", " + district_array[j].title
                                    district_ids[0] += "," + district_array[j].id


                                }

                            }
                        }

                        dist.setText(content_district[0])
                        taluk.setText("")
                        taluk_ids[0] = ""
                        content_taluk[0] = ""

                        return@submitClick
                    }
                }

                Toast.makeText(this@KalyanStoreList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
            }
        }


        // Without district text, the list is built from all towns, yet only the toast shows and no
        // picker opens. With a district, the towns are limited to the chosen district ids.
        taluk.setOnClickListener {

            taluk_array.clear()

            if(dist.text.toString()=="")
            {

                val cursor_get = sqLiteDatabase!!.rawQuery("select * from taluk_list_table", null)
                if (cursor_get.count != 0) {

                    var staff = StateVO()
                    staff.title = "அனைத்தும்"
                    staff.id=0
                    if (content_taluk[0].contains("அனைத்தும்")) {
                        talukclick=1
                        staff.isSelected =true
                    }
                    else{
                        staff.isSelected =false
                    }

                    taluk_array.add(staff)

                    for (i in 0 until cursor_get.count) {
                        cursor_get.moveToPosition(i)

                        var staffb = StateVO()
                        staffb.title = cursor_get.getString(cursor_get.getColumnIndexOrThrow("taluk_name"))
                        staffb.id=cursor_get.getInt(cursor_get.getColumnIndexOrThrow("id"))
                        staffb.isSelected=content_taluk[0].contains(""+cursor_get.getString(cursor_get.getColumnIndexOrThrow("taluk_name")))
                        taluk_array.add(staffb)

                    }

                }
                cursor_get.close()

            }
            else
            {

                var staff = StateVO()
                staff.title = "அனைத்தும்"
                staff.id=0
                staff.isSelected =content_taluk[0].contains("அனைத்தும்")
                taluk_array.add(staff)

                val cursor_get = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where district_id in ("+district_ids[0]+")", null)
                for (i in 0 until cursor_get.count) {
                    cursor_get.moveToPosition(i)

                    var staffb = StateVO()
                    staffb.title = cursor_get.getString(cursor_get.getColumnIndexOrThrow("taluk_name"))
                    staffb.id=cursor_get.getInt(cursor_get.getColumnIndexOrThrow("id"))
                    staffb.isSelected=content_taluk[0].contains(""+cursor_get.getString(cursor_get.getColumnIndexOrThrow("taluk_name")))
                    taluk_array.add(staffb)

                }
                cursor_get.close()

            }

            if (dist.text.toString() == "") {
                Toast.makeText(this@KalyanStoreList, "மாவட்டத்தைத் தேர்வு செய்க", Toast.LENGTH_SHORT).show()
            } else {
                val dialog = Dialog(this@KalyanStoreList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
                dialog.setContentView(R.layout.list_item_check)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)


                dialog.show()


                val mylist = dialog.findViewById<ListView>(R.id.list)

                val submit = dialog.findViewById<TextView>(R.id.submit)

                dialog.setOnDismissListener { }


                adapter = Customs_Adapter_list(taluk_array)
                mylist.adapter = adapter

                submit.setOnClickListener submitClick@{


                    for (i in taluk_array.indices) {
                        if (taluk_array[i].isSelected) {
                            content_taluk[0] = ""
                            taluk_ids[0] = ""

                            for (j in taluk_array.indices) {
                                if (taluk_array[j].isSelected) {

                                    dialog.dismiss()
                                    if (content_taluk[0] == "") {
                                        content_taluk[0] = taluk_array[j].title!!
                                        taluk_ids[0] = "" + taluk_array[j].id

                                    } else {
                                        content_taluk[0] += ", " + taluk_array[j].title
                                        taluk_ids[0] += "," + taluk_array[j].id

                                    }

                                }
                            }
                            taluk.text = content_taluk[0]

                            return@submitClick
                        }
                    }

                    Toast.makeText(this@KalyanStoreList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
                }

            }
        }


        expert.text = expert_content
        expert_ids[0] = expert_post
        content_expert[0] = expert_content


        // Bound to the calling thread's looper, which is the UI thread because dialog_filtter runs
        // from a click handler, so handleMessage may touch views. It rebuilds expert_array only
        // when result[0] parses, because clear comes after the JSONArray constructor; a failed
        // parse keeps the previous list, and the overlay hides in both cases.
        val handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {

                runOnUiThread {
                    if (applicationContext != null) {

                        try {

                            val jsonArray = JSONArray(result[0])


                                expert_array.clear()

                                val staff = StateVO()
                                staff.title = "அனைத்தும்"
                                staff.id=0
                                if (content_expert[0].contains("அனைத்தும்"))
                                    staff.isSelected = true
                                else
                                    staff.isSelected = clickcheck == 1
                                expert_array.add(staff)

                                for (i in 0 until jsonArray.length()) {
                                    val jsonObject = jsonArray.getJSONObject(i)

                                    val staffb = StateVO()
                                    staffb.title = jsonObject.getString("title")
                                    staffb.id=jsonObject.getInt("id")
                                    staffb.isSelected=content_expert[0].contains(""+jsonObject.getString("title"))
                                    expert_array.add(staffb)

                                }

                        } catch (e: JSONException) {
                        }

                        progress_layout.visibility = View.GONE


                    }
                }

            }
        }

        // Writes the raw reply to result[0] and always sends the message afterward, even when the
        // call throws, so the overlay is always hidden; on failure result[0] keeps its earlier
        // content.
        val thread_data = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val data = JSONObject()
                    try {
                        data.put("action", "get_product_kalyanstore")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    result[0] = sh.makeServiceCall("https://api.example/samayal/api/post_page.php", data)!!
                    println("feedback_update_thread ends")


                } catch (ignored: Exception) {
                }

                // Send the Message back to the Handler
                handler.sendEmptyMessage(0)
            }
        }




        // Opens on whatever expert_array holds at that moment, so before the product reply arrives
        // it may be empty or left over from an earlier dialog.
        expert.setOnClickListener {



            val dialog = Dialog(this@KalyanStoreList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            dialog.setContentView(R.layout.list_item_check)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)


            dialog.show()


            val mylist = dialog.findViewById<ListView>(R.id.list)

            val submit = dialog.findViewById<TextView>(R.id.submit)
            val ads_lay = dialog.findViewById<LinearLayout>(R.id.ads_lay)

            dialog.setOnDismissListener { }


            adapter = Customs_Adapter_list(expert_array)
            mylist.adapter = adapter


            submit.setOnClickListener submitClick@{

                for (i in expert_array.indices) {
                    if (expert_array[i].isSelected) {
                        content_expert[0] = ""
                        expert_ids[0] = ""

                        for (j in expert_array.indices) {
                            if (expert_array[j].isSelected) {
                                dialog.dismiss()

                                if (content_expert[0] == "") {
                                    content_expert[0] = expert_array[j].title!!
                                    expert_ids[0] = "" + expert_array[j].id
                                } else {
                                    content_expert[0] += ", " + expert_array[j].title
                                    expert_ids[0] += "," + expert_array[j].id
                                }

                            }
                        }
                        expert.text = content_expert[0]
                        return@submitClick
                    }
                }

                Toast.makeText(this@KalyanStoreList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
            }

        }
        // Copies the dialog's choices to the main-bar labels, then either clears every filter,
        // when all three text fields are empty and the box is unchecked, or applies them with
        // door_delivery "1" or "0". Both paths reset paging before reloading.
        submit.setOnClickListener { v ->

            if (Utils.isNetworkAvailable(this@KalyanStoreList)) {



                // Bar labels use the same select-all stripping as the bar pickers, so
                // "<select-all>, A" shows as "  A".
                if (content_district[0] == "")
                    distict_spinner.setText("மாவட்டம்")
                else {
                    val replaceall=content_district[0].replace("அனைத்தும்"+",", " ")
                    distict_spinner.setText(replaceall)
                }
                if (content_taluk[0] == "")
                    taluk_spinner.setText("நகரம்")
                else {
                    val replaceall=content_taluk[0].replace("அனைத்தும்"+",", " ")
                    taluk_spinner.setText(replaceall)
                }

                if(!dist.text.toString().isNotEmpty() && !taluk.text.toString().isNotEmpty() && !expert.text.toString().isNotEmpty() && !doordelivery.isChecked){
                    isfiltter = 0

                    limit = 0
                    count = 0
                    first_add = 0
                    district_id = ""
                    taluk_id = ""
                    district_content = ""
                    taluk_content = ""
                    expert_post = ""
                    expert_content = ""
                    door_delivery = "0"
                    filtterMain.setImageResource(R.drawable.filter)
                    Asynctask().execute(resources.getString(R.string.api_url))

                }else{
                    isfiltter = 1
                    filtterMain.setImageResource(R.drawable.filter_remove)

                    limit = 0
                    count = 0
                    first_add = 0
                    district_content = dist.text.toString()
                    taluk_content = taluk.text.toString()
                    district_id = district_ids[0]
                    taluk_id = taluk_ids[0]
                    expert_content = expert.text.toString()
                    expert_post = expert_ids[0]
                    door_delivery = if (doordelivery.isChecked) "1" else "0"
                    Asynctask().execute(resources.getString(R.string.api_url))
                }

            } else {
                Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
            }
            // The dialog closes after every submit.
            dialog2.dismiss()
        }
            // The request starts only after its handler and the overlay reference exist, so even
            // an immediate reply finds them.
            thread_data.start()
            progress_layout.visibility = View.VISIBLE

            dialog2.show()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The advert rows recorded this screen in KalyanStoreHome's shared fields; drop them with it.
        if (KalyanStoreHome.contextNative === this) {
            (KalyanStoreHome.nativeAdView?.parent as? ViewGroup)?.removeView(KalyanStoreHome.nativeAdView)
            KalyanStoreHome.contextNative = null
            KalyanStoreHome.layoutNative = null
        }
        super.onDestroy()
    }

    /**
     * Checkbox list for the pickers. It writes each check straight into the StateVO objects, so
     * the picker's submit reads the selection from the same list; index 0 acts as select-all.
     */
    inner class Customs_Adapter_list constructor(var arraylist : ArrayList<StateVO>) : BaseAdapter() {

        override fun getCount(): Int {
            return arraylist.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new view is inflated on every call, so each checkbox gets its own listener tied to
            // its position.
            val inflater = applicationContext.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val mview = inflater.inflate(R.layout.spinner_list, null)
            val checkbox = mview.findViewById<CheckBox>(R.id.checkbox)

            checkbox.text = arraylist[position].title
            // isChecked is set before the listener is attached, so filling a row does not run the
            // selection logic.
            checkbox.isChecked = arraylist[position].isSelected
            // The tag carries the position into the listener, which identifies the row by it.
            checkbox.tag = position

            checkbox.setOnCheckedChangeListener jkl@ { buttonView, isChecked ->
                if (isChecked) {
                    // Checking index 0 marks every entry and redraws, so all boxes appear checked.
                    if ((buttonView.tag as Int) == 0) {
                        for (i in arraylist.indices) {
                            arraylist[i].isSelected = true
                        }
                        adapter!!.notifyDataSetChanged()
                    } else {
                        arraylist[buttonView.tag as Int].isSelected = true

                        // Counts checked entries from index 1 up to the first unchecked one. With
                        // 4 entries and 1..3 all checked, cnt is 3, equal to size - 1, so
                        // select-all is checked too; if entry 2 is unchecked, the loop stops with
                        // cnt 1.
                        var j = 1
                        var cnt = 0
                        while (j < arraylist.size) {
                            if (arraylist[j].isSelected) {
                                cnt++
                                j++
                            } else {
                                break
                            }
                        }

                        if (cnt == arraylist.size - 1) {
                            arraylist[0].isSelected = true
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                } else {
                    // Unchecking index 0 clears every entry. Unchecking any other entry clears it
                    // and select-all, so select-all is never left checked beside an unchecked
                    // entry.
                    if ((buttonView.tag as Int) == 0) {
                        for (i in arraylist.indices) {
                            arraylist[i].isSelected = false
                        }
                        adapter!!.notifyDataSetChanged()
                    } else {
                        arraylist[buttonView.tag as Int].isSelected = false
                        arraylist[0].isSelected = false
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
            return mview
        }
    }

    /**
     * Requests the next page when the last adapter position, which includes the footer once it is
     * added, is visible and its bottom lies within the list; scrolled blocks repeat requests until
     * onPostExecute resets it.
     */
    inner class scrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            if (scrolled == 0) {

                if (list_food.lastVisiblePosition == list_food.adapter.count - 1
                    && list_food.getChildAt(list_food.childCount - 1).bottom <= list_food.height
                ) {

                    if (Utils.isNetworkAvailable(this@KalyanStoreList)) {
                        // limit already holds the listing-row count from the last page, so this
                        // request continues after those rows.
                        Asynctask().execute(resources.getString(R.string.api_url))
                        scrolled = 1
                    } else {
                        Utils.toast_center(this@KalyanStoreList, "இணைய சேவையை சரிபார்க்கவும்")
                    }
                    System.out.println("list count : $firstVisibleItem  $totalItemCount  $visibleItemCount")


                }
            }

        }
    }


}
