/*
 * Lists cooking contractors fetched page by page from a JSON endpoint, with filters by district
 * and taluk read from local SQLite tables and by two option lists fetched from a second endpoint.
 * Asynctask posts the committed filter fields plus limit as an offset. Its onPostExecute appends
 * rows, interleaves advertisement placeholder rows and re-attaches scrollListener, which requests
 * the next page once the footer is fully on screen. The header pickers and the filter dialog edit
 * one-slot holder arrays and copy them into the committed fields (district_id, expert_post and the
 * rest) just before a reload. Before that reload they reset limit, count and first_add so the
 * reply replaces the list. Row taps open dialog_view, the report link opens reportDialogue, which
 * posts feedback through ReportAsynctask, and back press clears an active filter before it
 * finishes the activity.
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

class ContractorList : AppCompatActivity() {
    /**
     * Set to 1 while a filter is applied and to 0 when it is cleared; back press, the filter icon
     * and the empty-list message all branch on it.
     */
    var isfiltter: Int = 0
    /**
     * 0 until the first advertisement row of the current list has been inserted at index 2; every
     * fresh load resets it so ad placement restarts from the top.
     */
    var first_add = 0
    /**
     * Index at which the next advertisement row goes once first_add is 1; it advances by 9 after
     * each insert and is reset to 0 with each fresh load.
     */
    var count = 0
    /**
     * Number of real (non-advertisement) rows already loaded, sent as "limit" so the server
     * returns the following page; 0 marks a fresh load, which makes onPostExecute clear the list
     * first.
     */
    var limit = 0
    /**
     * Position in contractors of the row being reported, set just before ReportAsynctask runs and
     * read from its background thread.
     */
    var postid_pos = 0
    /**
     * 0 until the first request has shown the full-screen progress overlay; after that the overlay
     * appears only for fresh loads that are not pull-to-refresh.
     */
    var firstime = 0
    /**
     * 1 while a scroll-triggered page request is outstanding, which stops onScroll from starting
     * another; onPostExecute sets it back to 0 when rows were added or the reply failed to parse.
     */
    var scrolled = 0
    /**
     * Becomes 1 once any radio button in the report dialog is checked; send refuses to continue
     * while it is 0.
     */
    var clickradio: Int = 0
    /**
     * Report text chosen in reportDialogue and posted as "queres" by ReportAsynctask.
     */
    var reports: String? = null
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var list_food: ListView
    /**
     * Backing list shared by reference with CustomAdapter_main; it holds real rows and placeholder
     * rows whose company_name is "advertisement", so positions count both kinds.
     */
    private val contractors = ArrayList<Contractormodel>()
    var listAdapter: CustomAdapter_main? = null
    /**
     * Footer shown under the list while more pages may exist; Asynctask removes and re-adds it so
     * it stays the last item.
     */
    var mProgressBarFooter: View? = null
    lateinit var nodata: TextView
    /**
     * dialog1 hosts the detail view and dialog2 the filter screen; both are created once and get
     * fresh content through setContentView on each use.
     */
    lateinit var dialog1: Dialog
    lateinit var dialog2: Dialog
    lateinit var back: ImageView
    lateinit var progresslay: RelativeLayout
    lateinit var ads_lay: LinearLayout

    /**
     * Tappable containers in the header that open the district and taluk pickers.
     */
    lateinit var layout_district_spinner: LinearLayout
    lateinit var layout_taluk_spinner: LinearLayout



    /**
     * Header labels that show the chosen districts and taluks, or a placeholder text when nothing
     * is chosen.
     */
    lateinit var distict_spinner: TextView
    lateinit var taluk_spinner: TextView
    /**
     * Handle to the local "myDB" database holding district_list_table and taluk_list_table; the
     * district and taluk pickers and dialog_view query it without checking for null.
     */
    var sqLiteDatabase: SQLiteDatabase? = null

    /**
     * Points at whichever Customs_Adapter_list is currently shown, because that adapter refreshes
     * itself through this field after bulk selection changes; every picker must assign it before
     * showing its list.
     */
    var adapter: Customs_Adapter_list? = null
    /**
     * Committed filter values: the *_id and *_post fields are comma-joined ids that Asynctask
     * posts, while the *_content fields hold display text used to refill the filter dialog when it
     * opens again.
     */
    var district_id: String = ""
    var taluk_id: String = ""
    var expert_post: String = ""
    var special_post: String = ""
    var state_id: String = ""
    var members: String = ""
    var status: String = ""
    var district_content: String = ""
    var taluk_content: String = ""
    var expert_content: String = ""
    var special_content: String = ""

    lateinit var filtterMain: ImageView
    /**
     * One-slot holder written by the options thread in dialog_filtter and read by optionsHandler;
     * null there means the request failed.
     */
    val result = arrayOf<String?>("")
    /**
     * One-slot working copies edited by the pickers: content_* hold titles joined with ", " and
     * *_ids hold ids joined with "," in the same order.
     */
    val content_district = arrayOf("")
    val content_taluk = arrayOf("")
    val district_ids = arrayOf("")
    val taluk_ids = arrayOf("")
    val content_expert = arrayOf("")
    val expert_ids = arrayOf("")
    val content_special = arrayOf("")
    val special_ids = arrayOf("")
    /**
     * Option lists backing the pickers; district and taluk lists are rebuilt from the database on
     * each open, and the expert and special lists are rebuilt when optionsHandler receives the
     * options reply.
     */
    val district_array = ArrayList<StateVO>()
    val taluk_array = ArrayList<StateVO>()
    val expert_array = ArrayList<StateVO>()
    val special_array = ArrayList<StateVO>()





    /**
     * Wires views, opens the local database, starts the first unfiltered load and installs the
     * header district and taluk pickers, which share the holder arrays with dialog_filtter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contractor_list)


        // onBackPressedCallback is a property initialized when the activity object is constructed,
        // so it already exists here; registering it with this activity as owner ties it to the
        // activity lifecycle.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        dialog1 = Dialog(this@ContractorList, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog2 = Dialog(this@ContractorList, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)

        ads_lay = findViewById<View>(R.id.ads_lay) as LinearLayout
        list_food = findViewById<View>(R.id.food_list) as ListView
        back = findViewById<View>(R.id.back) as ImageView
        filtterMain = findViewById<View>(R.id.filtter) as ImageView
        progresslay = findViewById<View>(R.id.progresslay) as RelativeLayout
        nodata = findViewById<View>(R.id.text_no_data) as TextView
        filtterMain.visibility = View.VISIBLE
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        clickradio = 0
        layout_district_spinner = findViewById(R.id.layout_district_spinner)
        layout_taluk_spinner = findViewById(R.id.layout_taluk_spinner)

        distict_spinner = findViewById<View>(R.id.district_spinner_text) as TextView
        taluk_spinner = findViewById<View>(R.id.taluk_spinner_text) as TextView

        // Same database name that CustomAdapter_main opens, so both see the same district and
        // taluk tables.
        sqLiteDatabase = openOrCreateDatabase("myDB", MODE_PRIVATE, null)

        filtterMain.setOnClickListener(View.OnClickListener {
            if (Utils.isNetworkAvailable(this@ContractorList)) {
                dialog_filtter()
            } else {
                Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
            }
        })

        swipeRefreshLayout = findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark)
        val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated once without a parent; Asynctask attaches and detaches this same view as the
        // list footer.
        mProgressBarFooter = vi.inflate(R.layout.progress_bar_footer, null, false)

        // The adapter gets the same contractors list instance, so adding or clearing rows followed
        // by notifyDataSetChanged updates the screen.
        listAdapter = CustomAdapter_main(this@ContractorList, contractors)
        list_food.setAdapter(listAdapter)

        // First load goes out with limit 0 and empty filter fields, giving the unfiltered first
        // page.
        if (Utils.isNetworkAvailable(this@ContractorList)) {

            Asynctask().execute(getResources().getString(R.string.api_url))
        } else {

            Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
        }

        // Pull-to-refresh keeps the current filter but resets limit, count and first_add, so the
        // reply is treated as a first page: the list is cleared and ad placement starts over.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(this@ContractorList)) {
                limit = 0
                count = 0
                first_add = 0
                Asynctask().execute(resources.getString(R.string.api_url))
            } else {
                Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
                // No request will end the refresh spinner in this branch, so it is stopped here.
                swipeRefreshLayout.isRefreshing = false

            }
        }

        // The committed values are still their initial empty strings at this point, so these
        // holders start empty.
        special_ids[0] = special_post
        content_special[0] = special_content
        expert_ids[0] = expert_post
        content_expert[0] = expert_content


        // Rebuilds district_array from the local table on every open, with the select-all row (id
        // 0) first; rows are pre-checked when their name appears in the current selection string.
        layout_district_spinner.setOnClickListener {
            district_array.clear()
            val c_district = sqLiteDatabase!!.rawQuery("select * from district_list_table", null)
            // With an empty district table the list stays empty and no select-all row is added.
            if (c_district.count != 0) {
                var dist = StateVO()
                dist.title = "அனைத்தும்"
                dist.id = 0
                dist.isSelected = content_district[0].contains("அனைத்தும்")
                district_array.add(dist)
                for (i in 0 until c_district.count) {
                    c_district.moveToPosition(i)
                    dist = StateVO()
                    dist.title = c_district.getString(c_district.getColumnIndexOrThrow("district_name"))
                    dist.id = c_district.getInt(c_district.getColumnIndexOrThrow("id"))
                    // The selection string is split on ", " and matched by name; for example "X,
                    // Y" gives ["X", "Y"], so only rows titled X or Y start checked.
                    dist.isSelected = content_district[0].split(", ").contains("" + c_district.getString(c_district.getColumnIndexOrThrow("district_name")))
                    district_array.add(dist)
                }
            }
            c_district.close()
            val dist_spinner = Dialog(this@ContractorList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            dist_spinner.setContentView(R.layout.list_item_check)
            dist_spinner.setCanceledOnTouchOutside(true)
            dist_spinner.setCancelable(true)
            dist_spinner.show()
            val list = dist_spinner.findViewById<ListView>(R.id.list)
            val btnnObj = dist_spinner.findViewById<TextView>(R.id.submit)
            val ad_bn = dist_spinner.findViewById<LinearLayout>(R.id.ads_lay)
            dist_spinner.setOnDismissListener { }
            // Assigning the field lets Customs_Adapter_list refresh this particular list when row
            // 0 toggles everything.
            adapter = Customs_Adapter_list(district_array)
            list.adapter = adapter

            // The outer loop only detects whether any row is checked; at the first hit both
            // strings are rebuilt from every checked row and the handler returns, so the toast
            // shows only when nothing is checked.
            btnnObj.setOnClickListener {
                for (i in district_array.indices) {
                    if (district_array[i].isSelected) {
                        content_district[0] = ""
                        district_ids[0] = ""
                        for (j in district_array.indices) {
                            if (district_array[j].isSelected) {
                                dist_spinner.dismiss()

                                // Builds parallel strings in list order; with rows X (id 3) and Y
                                // (id 7) checked the result is "X, Y" and "3,7", and with the
                                // select-all row also checked it is "T, X, Y" and "0,3,7", T being
                                // the select-all title.
                                if (content_district[0] == "") {
                                    content_district[0] = district_array[j].title!!
                                    district_ids[0] = "" + (district_array[j].id!!)
                                } else {
                                    content_district[0] = content_district[0] + ", " + district_array[j].title

                                    district_ids[0] = district_ids[0] +  "," + (district_array[j].id!!)
                                }
                            }
                        }

                        if (content_district[0] == "") {
                            distict_spinner.setText("மாவட்டம்")
                        } else {
                            // Drops the select-all title where a comma follows it, replacing it
                            // with a space; "T, X, Y" is shown as "  X, Y".
                            distict_spinner.setText(content_district[0].replace("அனைத்தும்,", " "))
                        }
                        // Taluks depend on the chosen districts, so a new district choice empties
                        // the taluk selection.
                        taluk_ids[0] = ""
                        content_taluk[0] = ""
                        if (Utils.isNetworkAvailable(this@ContractorList)) {

                            if (distict_spinner.getText().toString().length > 0 || taluk_spinner.getText().toString().length > 0) {

                                // The header taluk label goes back to its placeholder to match the
                                // cleared taluk selection.
                                taluk_spinner.setText("நகரம்")

                                // Commits the selection and resets paging so the filtered reply
                                // replaces the list instead of appending to it.
                                isfiltter = 1
                                filtterMain.setImageResource(R.drawable.filter_remove)

                                limit = 0
                                count = 0
                                first_add = 0

                                // Stores the label text, including the select-all replacement, as
                                // district_content, and the working id string as district_id.
                                district_content = distict_spinner.getText().toString()
                                taluk_content = taluk_spinner.getText().toString()
                                district_id = district_ids[0]
                                taluk_id = taluk_ids[0]


                                Asynctask().execute(resources.getString(R.string.api_url))
                            } else {

                                // Clears every committed filter field and reloads the unfiltered
                                // first page.
                                isfiltter = 0
                                limit = 0
                                count = 0
                                first_add = 0
                                district_id = ""
                                taluk_id = ""
                                district_content = ""
                                taluk_content = ""
                                members = ""
                                expert_post = ""
                                special_post = ""
                                expert_content = ""
                                special_content = ""

                                Asynctask().execute(resources.getString(R.string.api_url))
                            }
                        } else {
                            Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
                        }
                        return@setOnClickListener
                    }
                }
                Toast.makeText(this@ContractorList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()

            }
        }
        // Needs a district first: the header label still showing its placeholder means none was
        // chosen.
        layout_taluk_spinner.setOnClickListener {
            taluk_array.clear()
            if (distict_spinner.getText().toString() == "மாவட்டம்") {
                Toast.makeText(this@ContractorList, "மாவட்டத்தைத் தேர்வு செய்க", Toast.LENGTH_SHORT).show()
            } else {
                // Unlike the district picker, the select-all row is added even when no taluk
                // matches.
                var dist = StateVO()
                dist.title = "அனைத்தும்"
                dist.id = 0
                dist.isSelected = content_taluk[0].contains("அனைத்தும்")
                taluk_array.add(dist)
                // Splices the comma-joined district ids into the IN list, for example "3,7"
                // becomes "district_id in (3,7)".
                val c_taluk = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where district_id in ("+district_ids[0]+")", null)
                for (i in 0 until c_taluk.count) {
                    c_taluk.moveToPosition(i)
                    dist = StateVO()
                    dist.title = c_taluk.getString(c_taluk.getColumnIndexOrThrow("taluk_name"))
                    dist.id = c_taluk.getInt(c_taluk.getColumnIndexOrThrow("id"))
                    dist.isSelected = content_taluk[0].split(", ").contains("" + c_taluk.getString(c_taluk.getColumnIndexOrThrow("taluk_name")))
                    taluk_array.add(dist)
                }
                c_taluk.close()
                val taluk_dialog = Dialog(this@ContractorList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
                taluk_dialog.setContentView(R.layout.list_item_check)
                taluk_dialog.setCanceledOnTouchOutside(true)
                taluk_dialog.setCancelable(true)
                taluk_dialog.show()
                val list = taluk_dialog.findViewById<ListView>(R.id.list)
                val btnnObj = taluk_dialog.findViewById<TextView>(R.id.submit)
                val ad_bn = taluk_dialog.findViewById<LinearLayout>(R.id.ads_lay)
                taluk_dialog.setOnDismissListener { }
                adapter = Customs_Adapter_list(taluk_array)
                list.adapter = adapter



                // Same check-then-rebuild pattern as the district submit, producing ", "-joined
                // taluk titles and ","-joined taluk ids.
                btnnObj.setOnClickListener {
                    for (i in taluk_array.indices) {
                        if (taluk_array[i].isSelected) {
                            content_taluk[0] = ""
                            taluk_ids[0] = ""
                            for (j in taluk_array.indices) {
                                if (taluk_array[j].isSelected) {
                                    taluk_dialog.dismiss()

                                    if (content_taluk[0] == "") {
                                        content_taluk[0] = taluk_array[j].title!!
                                        taluk_ids[0] = "" + taluk_array[j].id
                                    } else {
                                        content_taluk[0] = content_taluk[0] + ", " + taluk_array[j].title
                                        taluk_ids[0] = taluk_ids[0] + "," + taluk_array[j].id
                                    }
                                }
                            }
                            if (content_taluk[0] == "") {
                                taluk_spinner.setText("நகரம்")
                            } else {
                                taluk_spinner.setText(content_taluk[0].replace("அனைத்தும்,", " "))

                            }
                            if (Utils.isNetworkAvailable(this@ContractorList)) {
                                if (distict_spinner.getText().toString().length > 0 || taluk_spinner.getText().toString().length > 0) {

                                    isfiltter = 1
                                    filtterMain.setImageResource(R.drawable.filter_remove)

                                    limit = 0
                                    count = 0
                                    first_add = 0

                                    // Here the committed district and taluk text come from the
                                    // working holders, not from the header labels.
                                    district_content = content_district[0]
                                    taluk_content = content_taluk[0]
                                    district_id = district_ids[0]
                                    taluk_id = taluk_ids[0]

                                    Asynctask().execute(resources.getString(R.string.api_url))
                                } else {
                                    isfiltter = 0
                                    limit = 0
                                    count = 0
                                    first_add = 0
                                    district_id = ""
                                    taluk_id = ""
                                    district_content = ""
                                    taluk_content = ""
                                    members = ""
                                    expert_post = ""
                                    special_post = ""
                                    expert_content = ""
                                    special_content = ""

                                    Asynctask().execute(resources.getString(R.string.api_url))
                                }
                            } else {
                                Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
                            }

                            return@setOnClickListener
                        }
                    }
                    Toast.makeText(this@ContractorList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
                }
            }


        }

    }

    /**
     * Fills the reused detail dialog with labeled rows for contractors[pos_val], adding optional
     * rows only when their values are non-empty, and shows it.
     */
    fun dialog_view(pos_val: Int) {
        // setContentView inflates the layout again, so the rows added below never pile up across
        // calls.
        dialog1.setContentView(R.layout.detail_view_dialog)
        dialog1.setCanceledOnTouchOutside(true)
        dialog1.setCancelable(true)
        val hederTextTextView = dialog1.findViewById<TextView>(R.id.tit)
        val imageBack = dialog1.findViewById<ImageView>(R.id.back)
        val share = dialog1.findViewById<ImageView>(R.id.share)


        val ad_bn = dialog1.findViewById<LinearLayout>(R.id.ads_lay)
        val ad_bn1 = dialog1.findViewById<RelativeLayout>(R.id.ads_layview)
        ad_bn1.visibility = View.GONE
        val database = sqLiteDatabase!!


        hederTextTextView.text = "சமையல் காண்ட்ராக்டர் விவரம்"

        val view1 = dialog1.findViewById<TextView>(R.id.title_view_page)
        val layout = dialog1.findViewById<LinearLayout>(R.id.linear_view)
        val getReport = dialog1.findViewById<RelativeLayout>(R.id.report_lay)

        // pos_val indexes contractors, which also holds advertisement rows; only real rows have a
        // listener that calls this method.
        view1.text = contractors[pos_val].company_name

        val ldf = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val nameRow = ldf.inflate(R.layout.view_area, null)

        val nameHeading = nameRow.findViewById<TextView>(R.id.text_head)
        val nameText = nameRow.findViewById<TextView>(R.id.text_head_detail)

        nameHeading.text = "காண்ட்ராக்டர் பெயர்"
        nameText.text =contractors[pos_val].name

        layout.addView(nameRow)

        val phoneRow = ldf.inflate(R.layout.view_area, null)

        val phoneHeading = phoneRow.findViewById<TextView>(R.id.text_head)
        val phoneText = phoneRow.findViewById<TextView>(R.id.text_head_detail)
        val phone = contractors[pos_val].phone
        val phoneSpannable = SpannableStringBuilder(phone)
        // The report link in the detail view opens the same report dialog as the link in the list
        // row.
        getReport.setOnClickListener { reportDialogue(pos_val) }

        // Tapping the phone number opens the dialer
        val dialSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val dialIntent = Intent(Intent.ACTION_DIAL)
                dialIntent.data = Uri.parse("tel:$phone")
                startActivity(dialIntent)
            }
        }
        // The span covers the whole number, so a tap anywhere on it opens the dialer with the
        // number filled in.
        phoneSpannable.setSpan(dialSpan, 0, phoneSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        phoneText.text = phoneSpannable
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        phoneText.movementMethod = LinkMovementMethod.getInstance()


        phoneHeading.text = "அலைபேசி எண்"


        layout.addView(phoneRow)


        val experienceRow = ldf.inflate(R.layout.view_area, null)
        val experienceHeading = experienceRow.findViewById<TextView>(R.id.text_head)
        val experienceText = experienceRow.findViewById<TextView>(R.id.text_head_detail)

        experienceHeading.text = "அனுபவம்"
        experienceText.text = contractors[pos_val].experience
        layout.addView(experienceRow)


        // Guest count row is added only when max_person is non-empty, and " நபர்கள்" is appended
        // to the value.
        if (contractors[pos_val].max_person != "") {
            val child_max_person = ldf.inflate(R.layout.view_area, null)
            val tv_max_person_heading = child_max_person.findViewById<TextView>(R.id.text_head)
            val tv_max_person_text = child_max_person.findViewById<TextView>(R.id.text_head_detail)

            tv_max_person_heading.text = "விருந்தினர் எண்ணிக்கை"
            tv_max_person_text.text = contractors[pos_val].max_person + " நபர்கள்"
            layout.addView(child_max_person)
        }

        val districtRow = ldf.inflate(R.layout.view_area, null)
        val districtHeading = districtRow.findViewById<TextView>(R.id.text_head)
        val districtText = districtRow.findViewById<TextView>(R.id.text_head_detail)

        districtHeading.text = "மாவட்டம்"
        // When the record's district or taluk id is absent from the local tables, that name is
        // left empty.
        val c_district1 = database.rawQuery("select * from district_list_table where id=?", arrayOf("" + contractors[pos_val].district))
        if (c_district1.moveToFirst()) {
            districtText.text = c_district1.getString(c_district1.getColumnIndexOrThrow("district_name"))
        }
        c_district1.close()
        layout.addView(districtRow)

        val talukRow = ldf.inflate(R.layout.view_area, null)
        val talukHeading = talukRow.findViewById<TextView>(R.id.text_head)
        val talukText = talukRow.findViewById<TextView>(R.id.text_head_detail)

        talukHeading.text = "நகரம்"
        // Taluk name is looked up the same way as the district name; if the id has no row the
        // value stays empty.
        val c_taluk1 = database.rawQuery("select * from taluk_list_table where id=?", arrayOf("" + contractors[pos_val].taluk))
        if (c_taluk1.moveToFirst()) {
            talukText.text = c_taluk1.getString(c_taluk1.getColumnIndexOrThrow("taluk_name"))
        }
        c_taluk1.close()
        layout.addView(talukRow)


        val addressRow = ldf.inflate(R.layout.view_area, null)
        val addressHeading = addressRow.findViewById<TextView>(R.id.text_head)
        val addressText = addressRow.findViewById<TextView>(R.id.text_head_detail)

        addressHeading.text = "முகவரி"
        addressText.text = contractors[pos_val].address
        layout.addView(addressRow)

        val specialRow = ldf.inflate(R.layout.view_area, null)
        val specialHeading = specialRow.findViewById<TextView>(R.id.text_head)
        val specialText = specialRow.findViewById<TextView>(R.id.text_head_detail)

        specialHeading.text = "சமையல் முறை"
        specialText.text = contractors[pos_val].special
        layout.addView(specialRow)




        val foodForRow = ldf.inflate(R.layout.view_area, null)
        val foodForHeading = foodForRow.findViewById<TextView>(R.id.text_head)
        val foodForText = foodForRow.findViewById<TextView>(R.id.text_head_detail)

        foodForHeading.text = "நிகழ்ச்சிகள்"
        foodForText.text = contractors[pos_val].food_for
        layout.addView(foodForRow)

        // The extra-details row is skipped when details is an empty string.
        if (contractors[pos_val].details != "") {
            val detailsRow = ldf.inflate(R.layout.view_area, null)
            val detailsHeading = detailsRow.findViewById<TextView>(R.id.text_head)
            val detailsText = detailsRow.findViewById<TextView>(R.id.text_head_detail)

            detailsHeading.text = "மற்ற விபரங்கள்"
            detailsText.text = contractors[pos_val].details
            layout.addView(detailsRow)
        }
        dialog1.setOnDismissListener { }
        // Returns true for every key, so all key events stop here; back dismisses the dialog.
        dialog1.setOnKeyListener { arg0, keyCode, arg2 ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                arg0.dismiss()
            }
            true
        }
        imageBack.setOnClickListener { dialog1.dismiss() }

        share.visibility = View.GONE
        // Looks up the district and taluk names again and builds a plain-text summary of every
        // field, then offers it through the system share chooser.
        share.setOnClickListener {
            val c_district = database.rawQuery("select * from district_list_table where id=?", arrayOf("" + contractors[pos_val].district))
            c_district.moveToFirst()
            val districtName = c_district.getString(c_district.getColumnIndexOrThrow("district_name"))

            val c_taluk = database.rawQuery("select * from taluk_list_table where id=?", arrayOf("" + contractors[pos_val].taluk))
            c_taluk.moveToFirst()
            val talukName = c_taluk.getString(c_taluk.getColumnIndexOrThrow("taluk_name"))


            val talurString = """
                தங்களின் குடும்ப நிகழ்ச்சிகளுக்கு ருசியான உணவு சமைக்க அனுபவம் உள்ள சமையல் காண்ட்ராக்டர் - ஐ தொடர்புகொள்க
                
                ${contractors[pos_val].company_name}
                காண்ட்ராக்டர் பெயர் : ${contractors[pos_val].name}
                அலைபேசி எண் : ${contractors[pos_val]?.phone}
                மாவட்டம் : $districtName
                நகரம் : $talukName
                முகவரி : ${contractors[pos_val]?.address}
                அனுபவம் : ${contractors[pos_val]?.experience}
                விருந்தினர் எண்ணிக்கை : ${contractors[pos_val]?.max_person}
                சமையல் முறை : ${contractors[pos_val]?.special}
                நிகழ்ச்சிகள் : ${contractors[pos_val]?.food_for}
                மற்ற விபரங்கள் : ${contractors[pos_val]?.details}
                
                """.trimIndent()

            Log.e("seven7ahhh", talurString)

            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/*"
            val shareBody = " " + talurString + "\n" + "இது போன்ற மேலும் பல தகவல்களை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்." + "\n" + "" + "https://share.example/app"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(sharingIntent, "Share via"))
        }
        dialog1.show()
    }


    /**
     * Shows the full filter dialog: seeds four pickers from the committed values, fetches the
     * expert and special option lists on a background thread, and on submit commits the picks and
     * reloads from the first page.
     */
    fun dialog_filtter() {
        dialog2.setContentView(R.layout.dialog_filtter_contractor)
        dialog2.setCanceledOnTouchOutside(true)
        dialog2.setCancelable(true)
        val back1 = dialog2.findViewById<View>(R.id.back) as ImageView
        back1.setOnClickListener { dialog2.dismiss() }
        val progresslay1 = dialog2.findViewById<View>(R.id.progresslay) as RelativeLayout

        val filtter = dialog2.findViewById<View>(R.id.filtter) as ImageView
        dialog2.setOnDismissListener { }
        // The filter icon inside the dialog clears the committed filter, the working holders for
        // district, expert and special, and the header labels, then reloads unfiltered.
        filtter.setOnClickListener(View.OnClickListener {
            if (Utils.isNetworkAvailable(this@ContractorList)) {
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
                members = ""
                expert_post = ""
                special_post = ""
                expert_content = ""
                special_content = ""
                content_district[0] = ""
                content_expert[0] = ""
                content_special[0] = ""

                distict_spinner.setText("மாவட்டம்")
                taluk_spinner.setText("நகரம்")

                Asynctask().execute(resources.getString(R.string.api_url))
            } else {

                Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
            }
        })
        val district_spinner = dialog2.findViewById<View>(R.id.district_spinner) as TextView
        val taluk_spinner = dialog2.findViewById<View>(R.id.taluk_spinner) as TextView
        val expert_spinner = dialog2.findViewById<View>(R.id.expert_spinner) as TextView
        val special_spinner = dialog2.findViewById<View>(R.id.special_spinner) as TextView
        val submit = dialog2.findViewById<View>(R.id.submit) as TextView
        // A val with deferred initialization; it is assigned below, before feedback_update_thread
        // is created, and that thread reads it once its request ends.
        val optionsHandler: Handler

        // Working copies start from the committed values so reopening the dialog shows the
        // previous choice.
        expert_spinner.text = expert_content
        expert_ids[0] = expert_post
        content_expert[0] = expert_content

        // Shows expert_array as it stands when tapped, which is the previous load until
        // optionsHandler fills it again.
        expert_spinner.setOnClickListener {

            val spinner = Dialog(this@ContractorList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            spinner.setContentView(R.layout.list_item_check)
            spinner.setCanceledOnTouchOutside(true)
            spinner.setCancelable(true)
            spinner.show()
            val list = spinner.findViewById<View>(R.id.list) as ListView
            val btnnObj = spinner.findViewById<View>(R.id.submit) as TextView
            val ad_bn = spinner.findViewById<LinearLayout>(R.id.ads_lay)
            spinner.setOnDismissListener { }
            adapter = Customs_Adapter_list(expert_array)
            list.adapter = adapter
            // Checkbox changes write straight into expert_array, so they remain even if this
            // picker is closed without submit; only this button rebuilds content_expert and
            // expert_ids.
            btnnObj.setOnClickListener {


                for (i in expert_array.indices) {
                    if (expert_array[i].isSelected) {
                        content_expert[0] = ""
                        expert_ids[0] = ""
                        for (j in expert_array.indices) {
                            if (expert_array[j].isSelected) {
                                spinner.dismiss()

                                if (content_expert[0] == "") {
                                    content_expert[0] = expert_array[j].title!!
                                    expert_ids[0] = "" + (expert_array[j].id!!)
                                } else {
                                    content_expert[0] = content_expert[0] + ", " + expert_array[j].title

                                    expert_ids[0] = expert_ids[0] + "," + (expert_array[j].id!!)
                                }
                            }
                        }
                        // The dialog label gets the raw joined titles, with the select-all title
                        // left in.
                        expert_spinner.setText(content_expert[0])

                        return@setOnClickListener
                    }
                }
                Toast.makeText(this@ContractorList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
            }
        }

        // Same seeding for the second option list, whose ids Asynctask sends as "function".
        special_spinner.text = special_content
        special_ids[0] = special_post
        content_special[0] = special_content

        // Works like the expert picker over special_array, producing content_special and
        // special_ids.
        special_spinner.setOnClickListener {

            val spinner = Dialog(this@ContractorList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            spinner.setContentView(R.layout.list_item_check)
            spinner.setCanceledOnTouchOutside(true)
            spinner.setCancelable(true)
            spinner.show()
            val list = spinner.findViewById<View>(R.id.list) as ListView
            val btnnObj = spinner.findViewById<View>(R.id.submit) as TextView
            val ad_bn = spinner.findViewById<LinearLayout>(R.id.ads_lay)
            spinner.setOnDismissListener { }
            adapter = Customs_Adapter_list(special_array)
            list.adapter = adapter
            btnnObj.setOnClickListener {

                for (i in special_array.indices) {
                    if (special_array[i].isSelected) {
                        content_special[0] = ""
                        special_ids[0] = ""
                        for (j in special_array.indices) {
                            if (special_array[j].isSelected) {
                                spinner.dismiss()

                                if (content_special[0] == "") {
                                    content_special[0] = special_array[j].title!!
                                    special_ids[0] = "" + (special_array[j].id!!)
                                } else {
                                    content_special[0] = content_special[0] + ", " + special_array[j].title

                                    special_ids[0] = special_ids[0] + "," + (special_array[j].id!!)
                                }
                            }
                        }
                        special_spinner.setText(content_special[0])

                        return@setOnClickListener
                    }
                }
                Toast.makeText(this@ContractorList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
            }
        }



        // The dialog labels and the working holders are refilled from the committed values each
        // time the dialog opens.
        district_spinner.text = district_content
        taluk_spinner.text = taluk_content



        district_ids[0] = district_id
        taluk_ids[0] = taluk_id
        content_district[0] = district_content
        content_taluk[0] = taluk_content
        // Same database-backed district picker as in the header, but its result goes to the dialog
        // label, and the taluk label is blanked rather than set to a placeholder.
        district_spinner.setOnClickListener {

            district_array.clear()
            val c_district = sqLiteDatabase!!.rawQuery("select * from district_list_table", null)
            if (c_district.count != 0) {
                var dist = StateVO()
                dist.title = "அனைத்தும்"
                dist.id = 0
                dist.isSelected = content_district[0].contains("அனைத்தும்")
                district_array.add(dist)
                for (i in 0 until c_district.count) {
                    c_district.moveToPosition(i)
                    dist = StateVO()
                    dist.title = c_district.getString(c_district.getColumnIndexOrThrow("district_name"))
                    dist.id = c_district.getInt(c_district.getColumnIndexOrThrow("id"))
                    dist.isSelected = content_district[0].split(", ").contains("" + c_district.getString(c_district.getColumnIndexOrThrow("district_name")))
                    district_array.add(dist)
                }
            }
            c_district.close()

            val dist_spinner = Dialog(this@ContractorList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            dist_spinner.setContentView(R.layout.list_item_check)
            dist_spinner.setCanceledOnTouchOutside(true)
            dist_spinner.setCancelable(true)
            dist_spinner.show()
            val list = dist_spinner.findViewById<View>(R.id.list) as ListView
            val btnnObj = dist_spinner.findViewById<View>(R.id.submit) as TextView
            val ad_bn = dist_spinner.findViewById<LinearLayout>(R.id.ads_lay)
            dist_spinner.setOnDismissListener { }
            adapter = Customs_Adapter_list(district_array)
            list.adapter = adapter
            btnnObj.setOnClickListener {
                for (i in district_array.indices) {
                    if (district_array[i].isSelected) {
                        content_district[0] = ""
                        district_ids[0] = ""
                        for (j in district_array.indices) {
                            if (district_array[j].isSelected) {
                                dist_spinner.dismiss()

                                if (content_district[0] == "") {
                                    content_district[0] = district_array[j].title!!
                                    district_ids[0] = "" + (district_array[j].id!!)
                                } else {
                                    content_district[0] = content_district[0] + ", " + district_array[j].title

                                    district_ids[0] = district_ids[0] + "," + (district_array[j].id!!)
                                }
                            }
                        }
                        println("conten === :" + content_district[0])

                        district_spinner.setText(content_district[0])
                        // Changing districts drops the taluk choice, since taluks are listed by
                        // district.
                        taluk_spinner.setText("")
                        taluk_ids[0] = ""
                        content_taluk[0] = ""


                        return@setOnClickListener
                    }
                }
                Toast.makeText(this@ContractorList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
            }
        }

        // The taluk list dialog only opens when the dialog's district label has text; taluks are
        // then limited to the chosen district ids.
        taluk_spinner.setOnClickListener {
            taluk_array.clear()

            if (district_spinner.text.toString() == "") {

                val c_taluk = sqLiteDatabase!!.rawQuery("select * from taluk_list_table", null)
                if (c_taluk.count != 0) {
                    var dist = StateVO()
                    dist.title = "அனைத்தும்"
                    dist.id = 0
                    dist.isSelected = content_taluk[0].contains("அனைத்தும்")
                    taluk_array.add(dist)

                    for (i in 0 until c_taluk.count) {
                        c_taluk.moveToPosition(i)
                        dist = StateVO()
                        dist.title = c_taluk.getString(c_taluk.getColumnIndexOrThrow("taluk_name"))
                        dist.id = c_taluk.getInt(c_taluk.getColumnIndexOrThrow("id"))
                        dist.isSelected = content_taluk[0].split(", ").contains("" + c_taluk.getString(c_taluk.getColumnIndexOrThrow("taluk_name")))
                        taluk_array.add(dist)
                    }

                }
                c_taluk.close()

            } else {

                var dist = StateVO()
                dist.title = "அனைத்தும்"
                dist.id = 0
                dist.isSelected = content_taluk[0].contains("அனைத்தும்")
                taluk_array.add(dist)

                val c_taluk = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where district_id in ("+district_ids[0]+")", null)
                for (i in 0 until c_taluk.count) {
                    c_taluk.moveToPosition(i)
                    dist = StateVO()
                    dist.title = c_taluk.getString(c_taluk.getColumnIndexOrThrow("taluk_name"))
                    dist.id = c_taluk.getInt(c_taluk.getColumnIndexOrThrow("id"))
                    dist.isSelected = content_taluk[0].split(", ").contains("" + c_taluk.getString(c_taluk.getColumnIndexOrThrow("taluk_name")))
                    taluk_array.add(dist)
                }
                c_taluk.close()
            }
            if (district_spinner.text.toString() == "") {
                Toast.makeText(this@ContractorList, "மாவட்டத்தைத் தேர்வு செய்க", Toast.LENGTH_SHORT).show()
            } else {
                val taluk_dialog: Dialog = Dialog(this@ContractorList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
                taluk_dialog.setContentView(R.layout.list_item_check)
                taluk_dialog.setCanceledOnTouchOutside(true)
                taluk_dialog.setCancelable(true)
                taluk_dialog.show()
                val list = taluk_dialog.findViewById<View>(R.id.list) as ListView
                val btnnObj = taluk_dialog.findViewById<View>(R.id.submit) as TextView
                val ad_bn = taluk_dialog.findViewById<LinearLayout>(R.id.ads_lay)
                taluk_dialog.setOnDismissListener { }
                adapter = Customs_Adapter_list(taluk_array)
                list.adapter = adapter

                // Rebuilds content_taluk and taluk_ids from the checked rows and writes the joined
                // titles to the dialog label.
                btnnObj.setOnClickListener {
                    for (i in taluk_array.indices) {
                        if (taluk_array[i].isSelected) {
                            content_taluk[0] = ""
                            taluk_ids[0] = ""
                            for (j in taluk_array.indices) {
                                if (taluk_array[j].isSelected) {
                                    taluk_dialog.dismiss()

                                    if (content_taluk[0] == "") {
                                        content_taluk[0] = taluk_array[j].title!!
                                        taluk_ids[0] = "" + (taluk_array[j].id!!)
                                    } else {
                                        content_taluk[0] = content_taluk[0] + ", " + taluk_array[j].title
                                        taluk_ids[0] = taluk_ids[0] + "," + (taluk_array[j].id!!)
                                    }
                                }
                            }
                            taluk_spinner.setText(content_taluk[0])
                            return@setOnClickListener
                        }
                    }
                    Toast.makeText(this@ContractorList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
                }
            }

        }


        // Copies the working selections to the header labels, then commits them and reloads if any
        // of the four dialog labels has text, or clears the filter and reloads otherwise.
        submit.setOnClickListener {
            if (content_district[0] == "") {
                distict_spinner.setText("மாவட்டம்")
            } else {
                // Header labels use the same select-all replacement as the header pickers, while
                // the dialog labels keep the raw text.
                distict_spinner.setText(content_district[0].replace("அனைத்தும்,", " "))
            }
            if (content_taluk[0] == "") {
                this@ContractorList.taluk_spinner.setText("நகரம்")
            } else {
                this@ContractorList.taluk_spinner.setText(content_taluk[0].replace("அனைத்தும்,", " "))
            }

            if (Utils.isNetworkAvailable(this@ContractorList)) {
                // A filter counts as set when any one label is non-empty; choosing only an expert
                // option, for example, still sets isfiltter to 1 and leaves the district and taluk
                // ids empty.
                if (expert_spinner.text.toString().length > 0 || special_spinner.text.toString().length > 0 || district_spinner.text.toString().length > 0 || taluk_spinner.text.toString().length > 0) {
                    isfiltter = 1
                    filtterMain.setImageResource(R.drawable.filter_remove)

                    limit = 0
                    count = 0
                    first_add = 0

                    // District and taluk text are committed from the dialog labels, ids from the
                    // working holders.
                    district_content = district_spinner.text.toString()
                    taluk_content = taluk_spinner.text.toString()
                    district_id = district_ids[0]
                    taluk_id = taluk_ids[0]
                    special_content = special_spinner.text.toString()
                    special_post = special_ids[0]
                    expert_content = expert_spinner.text.toString()
                    expert_post = expert_ids[0]

                    Asynctask().execute(resources.getString(R.string.api_url))
                } else {
                    // With all four labels empty, the committed filter is cleared, the icon is
                    // reset and the unfiltered first page is requested.
                    isfiltter = 0
                    limit = 0
                    count = 0
                    first_add = 0
                    district_id = ""
                    taluk_id = ""
                    district_content = ""
                    taluk_content = ""
                    members = ""
                    expert_post = ""
                    special_post = ""
                    expert_content = ""
                    special_content = ""

                    filtterMain.setImageResource(R.drawable.filter)
                    Asynctask().execute(resources.getString(R.string.api_url))
                }
            } else {
                Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
            }

            // The dialog closes after every submit.
            dialog2.dismiss()
        }


        // Bound to the looper of the calling thread, which must have one; dialog_filtter is
        // reached from click handlers, which run on the main thread.
        optionsHandler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {


                runOnUiThread(Runnable {
                    // Handler may run after the activity has moved on. When result[0] is null it
                    // hides the progress and shows a message.
                    if (applicationContext != null) {
                        if (result[0] != null) {
                            try {
                                val json = JSONObject(result[0])

                                // Rebuilds both option lists from the reply: expert_array comes
                                // from the "special" array and special_array from the "function"
                                // array, each with a select-all row first.
                                expert_array.clear()


                                val jsonArray_view = json.getJSONArray("special")
                                var dist = StateVO()
                                dist.title = "அனைத்தும்"
                                dist.id = 0
                                dist.isSelected = content_expert[0].contains("அனைத்தும்")
                                expert_array.add(dist)


                                for (i in 0 until jsonArray_view.length()) {
                                    val jsonObject_view = jsonArray_view.getJSONObject(i)
                                    dist = StateVO()
                                    dist.title = (jsonObject_view.getString("special"))
                                    dist.id = (jsonObject_view.getInt("id"))

                                    println("jsonview==== : " + jsonObject_view.getString("special"))
                                    println("jsonview==== :1 " + content_expert[0])
                                    // Expert rows are pre-checked by id; with expert_ids "0,4" the
                                    // row whose id is "4" starts checked, while the select-all row
                                    // uses the separate title check above.
                                    dist.isSelected = (expert_ids[0].split(",").contains("" + jsonObject_view.getString("id")))

                                    expert_array.add(dist)
                                }

                                val jsonArray_view2 = json.getJSONArray("function")
                                dist = StateVO()
                                special_array.clear()
                                dist.title = "அனைத்தும்"
                                dist.id = 0
                                dist.isSelected = content_special[0].contains("அனைத்தும்")
                                special_array.add(dist)


                                for (i in 0 until jsonArray_view2.length()) {
                                    val jsonObject_view2 = jsonArray_view2.getJSONObject(i)
                                    dist = StateVO()
                                    dist.title = (jsonObject_view2.getString("title"))
                                    dist.id = (jsonObject_view2.getInt("id"))
                                    // Special rows are pre-checked by title against
                                    // content_special split on ", ", unlike expert rows, which
                                    // match by id.
                                    dist.isSelected = (content_special[0].split(", ").contains("" + jsonObject_view2.getString("title")))
                                    special_array.add(dist)
                                }

                            } catch (e: JSONException) {
                                // A JSON error leaves whichever option rows were built before it,
                                // and the progress overlay is still hidden afterwards.
                                Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
                            }

                            progresslay1.visibility = View.GONE
                        } else {
                            progresslay1.visibility = View.GONE
                            Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
                        }
                    }
                })
            }
        }
        // Posts the options request on a plain thread; any exception leaves result[0] null, and
        // the handler is signalled in either case.
        val feedback_update_thread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObject_post = JSONObject()
                    try {
                        jsonObject_post.put("action", "get_food_preparation_for")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result[0] = sh.makeServiceCall("https://api.example/samayal/api/post_page.php", jsonObject_post)
                    println("resultres : " + result[0])
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    result[0] = null
                }
                optionsHandler.sendEmptyMessage(0)
            }
        }

        // The dialog's progress overlay stays up until optionsHandler handles the reply.
        progresslay1.visibility = View.VISIBLE
        feedback_update_thread.start()


        // The dialog is shown without waiting for the options, so the pickers can be used before
        // the reply arrives.
        dialog2.show()

    }


    override fun onResume() {
        super.onResume()

    }

    /**
     * Binds contractors to list rows, inflating an ad container for placeholder rows and a detail
     * row with district and taluk names looked up in the local tables for real rows.
     */
    inner class CustomAdapter_main(private val context: Context, private val contractors: ArrayList<Contractormodel>) : BaseAdapter() {
        var sqLiteDatabase: SQLiteDatabase? = null



        init {
            // If the first open throws SQLiteException it is printed and the open is tried once
            // more; an exception from that retry is not caught.
            sqLiteDatabase = try {
                context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            } catch (e: SQLiteException) {
                println("Sqlite Exception : $e")
                context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            }


        }

        override fun getCount(): Int {

            return contractors.size
        }

        /**
         * Returns the position, not the model. Callers index contractors directly.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new view is inflated on each call and convertView is not reused.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            val mInflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Placeholder rows inserted by Asynctask carry company_name "advertisement" and get
            // the native ad layout, with no click listeners attached.
            if (contractors[position].company_name == "advertisement") {

                convertView = mInflater.inflate(R.layout.layout_native, null, true)
                val native_banner = convertView.findViewById<LinearLayout>(R.id.native_banner)
                ContractorHome.loadAdNativeFullView(this@ContractorList, native_banner)
            } else {

                convertView = mInflater.inflate(R.layout.lv_item_check_new, null, true)
                val name = convertView.findViewById<View>(R.id.name) as TextView
                val no_of_members = convertView.findViewById<View>(R.id.no_of_members) as TextView
                val district = convertView.findViewById<View>(R.id.district) as TextView
                val mobile_no = convertView.findViewById<View>(R.id.mobile_no) as TextView
                val porul = convertView.findViewById<View>(R.id.porul) as TextView
                val business = convertView.findViewById<View>(R.id.bussiness_type) as TextView
                val layoutfull = convertView.findViewById<View>(R.id.layoutfull) as LinearLayout
                val porullayout = convertView.findViewById<View>(R.id.porullay) as LinearLayout
                val businessjlayout = convertView.findViewById<View>(R.id.porullay1) as LinearLayout
                porullayout.visibility = View.VISIBLE
                businessjlayout.visibility = View.VISIBLE
                val report = convertView.findViewById<View>(R.id.reportlay) as LinearLayout
                report.visibility = View.VISIBLE
                val txt = convertView.findViewById<View>(R.id.total_members) as TextView
                txt.text = "காண்ட்ராக்டர் பெயர்"

                // Creates the lookup tables when missing so the queries below succeed on a
                // database that has not been filled yet.
                sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")
                sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")




                name.text = "" + contractors[position].company_name
                no_of_members.text = "" + contractors[position].name
                // The taluk name is shown only alongside a found district; when the district id
                // has no row the district view keeps its layout text.
                val c_dis = sqLiteDatabase!!.rawQuery("select * from district_list_table where id=?", arrayOf("" + contractors[position].district))
                if (c_dis.moveToFirst()) {
                    val name1 = c_dis.getString(c_dis.getColumnIndexOrThrow("district_name"))
                    val c_dis1 = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where id=?", arrayOf("" + contractors[position].taluk))
                    if (c_dis1.moveToFirst()) {
                        val name2 = c_dis1.getString(c_dis1.getColumnIndexOrThrow("taluk_name"))

                        district.text = name1 + ", " + name2
                    } else {
                        district.text = name1
                    }
                    c_dis1.close()
                }
                c_dis.close()
                mobile_no.text = "" + contractors[position].phone
                porul.text = "" + contractors[position].special
                business.text = "" + contractors[position].food_for
                // position indexes contractors directly, matching the adapter count, so the report
                // and detail handlers get the same row shown here.
                report.setOnClickListener { reportDialogue(position) }
                layoutfull.setOnClickListener { dialog_view(position) }
            }
            return convertView
        }


    }


    /**
     * Ignores back while the progress overlay is visible; otherwise an active filter is cleared
     * first, and only back with no filter finishes the activity.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (progresslay.visibility == View.GONE) {

                    if (isfiltter == 1) {
                        // With a filter and a connection, the filter and header labels are reset
                        // and the unfiltered first page is requested, keeping the activity open.
                        if (Utils.isNetworkAvailable(this@ContractorList)) {
                            isfiltter = 0
                            filtterMain.setImageResource(R.drawable.filter)
                            limit = 0
                            count = 0
                            first_add = 0
                            district_id = ""
                            taluk_id = ""
                            district_content = ""
                            taluk_content = ""
                            members = ""
                            expert_post = ""
                            special_post = ""
                            expert_content = ""
                            special_content = ""
                            content_district[0] = ""
                            content_expert[0] = ""
                            content_special[0] = ""

                            distict_spinner.setText("மாவட்டம்")
                            taluk_spinner.setText("நகரம்")

                            Asynctask().execute(resources.getString(R.string.api_url))
                        } else {
                            // Without a connection the unfiltered list cannot be fetched, so the
                            // activity finishes instead.
                            isfiltter = 0

                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }
        }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Asks for a reason through three radio buttons, the third of which reveals a free-text field,
     * validates the input, then posts the report for the contractor at position.
     */
    private fun reportDialogue(position: Int) {
        val myDialog = Dialog(this@ContractorList, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        myDialog.setContentView(R.layout.reportdialogue)
        val window = myDialog.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        myDialog.setCanceledOnTouchOutside(false)
        val radioButton1 = myDialog.findViewById<View>(R.id.radioButton1) as RadioButton
        val radioButton2 = myDialog.findViewById<View>(R.id.radioButton2) as RadioButton
        val radioButton3 = myDialog.findViewById<View>(R.id.radioButton3) as RadioButton
        val editDiscussion = myDialog.findViewById<View>(R.id.editDiscussion) as AppCompatEditText
        val imgClosere = myDialog.findViewById<View>(R.id.close) as TextView
        val remarks = myDialog.findViewById<View>(R.id.remarks) as LinearLayout
        val send_report = myDialog.findViewById<View>(R.id.send) as CardView
        val radioGroup = myDialog.findViewById<View>(R.id.radioGroup) as RadioGroup

        // Reset for each new dialog because the field is shared with previous report dialogs.
        clickradio = 0
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            clickradio = 1
            // Only the third option shows the remarks box and raises the keyboard; the other two
            // hide it and clear any text typed there.
            if (checkedId == R.id.radioButton3) {
                remarks.visibility = View.VISIBLE
                remarks.isSelected = true
                remarks.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(remarks, 1)
            } else {
                remarks.visibility = View.GONE

                editDiscussion.text!!.clear()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(remarks.windowToken, 0)
            }
        }
        imgClosere.setOnClickListener { myDialog.dismiss() }
        send_report.setOnClickListener(View.OnClickListener {
            // When the remarks box is visible, blank or whitespace-only text blocks sending.
            if (remarks.visibility == View.VISIBLE) {


                if (editDiscussion.text.toString().trim { it <= ' ' } == "") {
                    Toast.makeText(this@ContractorList, "தங்களது புகாரை பதிவு செய்யவும்", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
            }
            if (clickradio == 0) {
                Toast.makeText(this@ContractorList, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            val selectedId = radioGroup.checkedRadioButtonId
            // The third option sends the trimmed remark; the others send the selected button's own
            // label.
            reports = if (selectedId == R.id.radioButton3) {
                editDiscussion.text.toString().trim { it <= ' ' }
            } else {
                val radioButton = myDialog.findViewById<View>(selectedId) as RadioButton
                radioButton.text.toString().trim { it <= ' ' }
            }
            if (Utils.isNetworkAvailable(this@ContractorList)) {

                myDialog.dismiss()
                // Stored in a field because ReportAsynctask reads the contractor id from its
                // background thread.
                postid_pos = position
                ReportAsynctask().execute(resources.getString(R.string.api_url))
            } else {
                Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
            }
        })
        myDialog.show()
    }

    /**
     * Posts a feedback record naming the contractor id, the report text, a fixed type and the
     * device id, and shows a confirmation toast when the server reports success.
     */
    inner class ReportAsynctask : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            println("listofdetails :$params")
            val sh = HttpHandler()
            val url = params[0]
            val jsonObject_post = JSONObject()
            try {
                jsonObject_post.put("action", "feedback")
                jsonObject_post.put("postid", "" + contractors.get(postid_pos).id)
                jsonObject_post.put("queres", "" + reports)
                jsonObject_post.put("type", "Contractor_List")
                jsonObject_post.put("andriodid", "" + Utils.android_id(applicationContext))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            println("result input :" + jsonObject_post)
            val result = sh.makeServiceCall(url, jsonObject_post)!!
            println("result output :$result")
            return result
        }

        protected override fun onPreExecute() {
            super.onPreExecute()
            nodata.visibility = View.GONE
            // && binds tighter than ||, so the overlay shows on the very first request or on a
            // fresh load that is not a pull-to-refresh; with limit 20 and firstime 1 it stays
            // hidden.
            if (firstime == 0 || limit == 0 && !swipeRefreshLayout.isRefreshing) {
                firstime = 1
                progresslay.visibility = View.VISIBLE
            }
        }

        protected override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if (applicationContext != null && result != null) {
                try {
                    val jsonArray = JSONArray(result)
                    val json = jsonArray.getJSONObject(0)
                    // Only the exact status "insert_sucess" shows the confirmation; any other
                    // status is silent, and the overlay is hidden after any parsed reply.
                    if (jsonArray.getJSONObject(0).getString("status") == "insert_sucess") {
                        Toast.makeText(this@ContractorList, "தங்களின் புகார் அனுப்பப்பட்டது", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                }
                progresslay.visibility = View.GONE
            }
        }

    }

    /**
     * Fetches one page of contractors for the committed filter, replaces or extends the list,
     * inserts advertisement rows and re-arms paging.
     */
    inner class Asynctask : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {

            val sh = HttpHandler()
            val url = params[0]


            val jsonObject_post = JSONObject()
            try {
                jsonObject_post.put("action", "view_contractor")
                // limit acts as an offset, so a second request after 10 real rows sends "10".
                jsonObject_post.put("limit", "" + limit)
                jsonObject_post.put("district", "" + district_id)
                jsonObject_post.put("taluk", "" + taluk_id)
                jsonObject_post.put("special", "" + expert_post)
                jsonObject_post.put("function", "" + special_post)
                jsonObject_post.put("state", "" + state_id)
                jsonObject_post.put("max_person", "" + members)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            println("postparam1 ---- :$jsonObject_post")
            val result = sh.makeServiceCall(url, jsonObject_post)!!
            println("postparam ---- :$result")
            return result
        }

        protected override fun onPreExecute() {
            super.onPreExecute()
            nodata.visibility = View.GONE
            // Same overlay rule as ReportAsynctask; scroll-triggered pages have limit above 0 and
            // show only the footer.
            if (firstime == 0 || limit == 0 && !swipeRefreshLayout.isRefreshing) {
                firstime = 1
                progresslay.visibility = View.VISIBLE
            }
        }

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            println("viewofs =====: $result")

            if (applicationContext != null) {
                try {

                    val jsonArray = JSONArray(result)

                    // A fresh load stops the refresh spinner, clears the list, detaches the scroll
                    // listener and scrolls to the top before new rows are added.
                    if (limit == 0) {
                        swipeRefreshLayout.isRefreshing = false
                        contractors.clear()
                        listAdapter!!.notifyDataSetChanged()
                        list_food.setOnScrollListener(null)
                        list_food.smoothScrollToPosition(0)
                    }


                    // "NoData" on the first object adds no rows and removes the footer; scrolled
                    // is left as it was, so a listener left over from an earlier page starts no
                    // further requests.
                    if (jsonArray.getJSONObject(0).getString("status") == "NoData") {
                        list_food.removeFooterView(mProgressBarFooter)
                        listAdapter!!.notifyDataSetChanged()
                    } else {

                        for (i in 0 until jsonArray.length()) {

                            val json = jsonArray.getJSONObject(i)
                            // Objects with any other status are skipped.
                            if (json.getString("status") == "YesData") {
                                val contp = Contractormodel()
                                contp.id =  (json.getString("id"))
                                contp.name = (json.getString("name"))
                                contp.phone = (json.getString("phone"))
                                contp.company_name = (json.getString("company_name"))
                                contp.experience = (json.getString("experience"))
                                contp.special = (json.getString("special"))
                                contp.max_person = (json.getString("max_person"))
                                contp.food_for = (json.getString("food_for"))
                                contp.state = (json.getString("state"))
                                contp.district = (json.getString("district"))
                                contp.taluk = (json.getString("taluk"))
                                contp.user_id = (json.getString("user_id"))
                                contp.address = (json.getString("address"))
                                contp.details = (json.getString("details"))
                                contractors.add(contp)
                            }
                        }

                        // Advertisement rows are excluded so the next offset counts real rows
                        // only; after a first page of 10 rows limit is 10.
                        limit =  contractors.count { it.company_name != "advertisement" }

                        // Insert ad placeholder rows: first at index 2, then every 9 rows
                        if (Utils.isNetworkAvailable(this@ContractorList)) {

                            // The range is fixed at the size before insertion. With 10 rows on a
                            // fresh load, an ad goes in at 2 (count 9), then at 9 (count 18),
                            // giving 12 rows; with 10 more rows the next page inserts at 18 (count
                            // 27).
                            for (i in 0 until contractors.size) {
                                if (first_add == 0) {
                                    if (i == 2) {
                                        count = 9
                                        first_add = 1
                                        val nativead = Contractormodel()
                                        nativead.company_name = ("advertisement")

                                        contractors.add(
                                            i,
                                            nativead
                                        )
                                    }
                                } else {
                                    if (i == count) {
                                        count += 9

                                        val nativead = Contractormodel()
                                        nativead.company_name = ("advertisement")

                                        contractors.add(
                                            i,
                                            nativead
                                        )
                                    }
                                }
                            }
                        }



                        // Removing then adding the footer keeps it below the newly appended rows.
                        list_food.removeFooterView(mProgressBarFooter)
                        listAdapter!!.notifyDataSetChanged()

                        // Clearing scrolled and attaching a new listener lets the next scroll to
                        // the bottom request the following page.
                        scrolled = 0
                        list_food.addFooterView(mProgressBarFooter)
                        list_food.setOnScrollListener(scrollListener())
                    }
                } catch (e: JSONException) {
                    swipeRefreshLayout.isRefreshing = false
                    scrolled = 0
                    Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
                }




                progresslay.visibility = View.GONE

                // The empty message depends on whether a filter was applied, distinguishing an
                // empty search from an empty list.
                if (contractors.size == 0) {
                    nodata.visibility = View.VISIBLE
                    if (isfiltter == 1) {
                        nodata.text = "தாங்கள் தேடிய பதிவு \n'சமையல் காண்ட்ராக்டர்'\n பகுதியில் இல்லை"
                    } else {
                        nodata.text = "பதிவுகள் ஏதும் இல்லை"
                    }
                } else {
                    nodata.visibility = View.GONE
                }
            }

        }

    }


    /**
     * Checkbox list over StateVO rows that writes each toggle straight into isSelected, treating
     * row 0 as select-all.
     */
    inner class Customs_Adapter_list(var arraylist: ArrayList<StateVO>) : BaseAdapter() {


        override fun getCount(): Int {
            return arraylist.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(i: Int, view: View?, viewgroup: ViewGroup): View {
            var view = view
            val vi = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Each call inflates a new row; isChecked is set before the listener is attached, so
            // binding does not fire it.
            view = vi.inflate(R.layout.spinner_list, null)
            val checkbox = view.findViewById<View>(R.id.checkbox) as CheckBox
            checkbox.text = arraylist[i].title
            checkbox.isChecked = arraylist[i].isSelected
            // The tag carries the row index for the listener, which reads it from buttonview.
            checkbox.tag = i

            // Row 0 is the "select all" entry
            checkbox.setOnCheckedChangeListener { buttonview, isChecked ->
                if (isChecked) {
                    if ((buttonview.tag as Int) == 0) {
                        for (i in 0 until arraylist.size) {
                            arraylist[i].isSelected = true
                        }
                        // The refresh goes through the activity's adapter field, which the picker
                        // set to this adapter before showing it.
                        adapter!!.notifyDataSetChanged()
                    } else {
                        arraylist[buttonview.tag as Int].isSelected = true
                        println("buttonview === :" + buttonview.tag)
                        // Counts consecutive checked rows from index 1 and stops at the first
                        // unchecked one; with rows 1, 2 and 3 of 4 checked the count is 3, equal
                        // to size minus 1, so row 0 becomes checked too.
                        var count = 0
                        for (i in 1 until arraylist.size) {
                            if (arraylist[i].isSelected) {
                                count++
                            } else {
                                break
                            }
                        }
                        if (count == arraylist.size - 1) {
                            arraylist[0].isSelected = true
                            adapter!!.notifyDataSetChanged()
                        }


                    }
                } else {
                    // Unchecking row 0 clears every row; unchecking any other row clears it and
                    // row 0, since not all rows are then checked.
                    if ((buttonview.tag as Int) == 0) {
                        for (i in 0 until arraylist.size) {
                            arraylist[i].isSelected = false
                        }
                        adapter!!.notifyDataSetChanged()
                    } else {
                        arraylist[buttonview.tag as Int].isSelected = false
                        arraylist[0].isSelected = false
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }

            return view
        }
    }

    /**
     * Triggers the next page request when the list's last item, the footer, is fully visible and
     * no scroll-triggered request is pending.
     */
    inner class scrollListener : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (scrolled == 0) {
                // With a footer attached, ListView.getAdapter returns a wrapper whose count
                // includes the footer, so this compares against the footer's position; the bottom
                // check requires it to be fully on screen.
                if (list_food.lastVisiblePosition == list_food.adapter.count - 1 &&
                    list_food.getChildAt(list_food.childCount - 1).bottom <= list_food.height
                ) {
                    // Last item is fully visible: load the next page
                    if (Utils.isNetworkAvailable(this@ContractorList)) {

                        Asynctask().execute(
                            resources.getString(R.string.api_url)
                        )
                        // Set only after the request starts, so scrolling offline keeps retrying
                        // and showing the toast.
                        scrolled = 1
                    } else {

                        Utils.toast_center(this@ContractorList, "இணைய சேவையை சரிபார்க்கவும்")
                    }
                    println("list count : $firstVisibleItem  $totalItemCount  $visibleItemCount")
                }
            }
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    }

}
