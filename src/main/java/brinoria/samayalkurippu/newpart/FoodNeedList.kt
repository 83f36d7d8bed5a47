/*
 * Shows a paged list of records fetched from a server and lets the user narrow it by districts and
 * taluks picked from tables in a local SQLite database. Each record has a name, phone numbers, a
 * member count, an address, and district and taluk ids. The user can open a record's detail view
 * or send a report about it. List requests go through FoodNeedListIdHandlerloop: fetchData starts
 * work on an IO coroutine, and handleMessage parses the JSON array on the main thread. It replaces
 * the list when limit is 0 and appends otherwise, then inserts ad rows. Pickers edit a working
 * selection (contentDistrict, districtIds, contentTaluk, talukIds). Submitting copies it into
 * districtContent, talukContent, districtId and talukId, resets limit, count and firstAdd, and
 * refetches. ScrollListener asks for the next page when the footer comes into view, and the
 * scrolled flag blocks repeat requests until a page arrives.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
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
import android.widget.CompoundButton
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils
import org.json.JSONArray
import org.json.JSONException

/**
 * dialog1, dialog2, sqLiteDatabase, sp and every lateinit view are set in onCreate. The other
 * methods and listeners reach them through !! or directly, so they all rely on onCreate having run
 * first.
 */
@Suppress("NAME_SHADOWING", "DEPRECATION", "LocalVariableName", "RedundantCompanionReference", "PrivatePropertyName", "ReplaceJavaStaticMethodWithKotlinAnalog", "UNUSED_PARAMETER", "RedundantOverride")
class FoodNeedList : AppCompatActivity() {

    /**
     * Working selection of district ids, kept as one comma-joined string in element 0. For
     * example, "3,5" means the rows with ids 3 and 5 are chosen. The taluk queries splice this
     * string into an IN clause. talukIds holds the chosen taluk ids the same way.
     */
    private val districtIds = arrayOf("")
    private val talukIds = arrayOf("")

    /**
     * These hold the working selection's titles joined with ", ", e.g. "A, B". Pickers restore
     * checkmarks by matching each title against the titles in this text.
     */
    private var contentDistrict = arrayOf("")
    private val contentTaluk = arrayOf("")

    /**
     * Reused for every record's detail view. dialogview calls setContentView on each call, which
     * swaps in a fresh layout, so rows from an earlier record are not kept.
     */
    var dialog1: Dialog? = null
    /**
     * Reused as the full-screen filter screen by dialogfiltterview. Inside that screen's pickers,
     * a local val also named dialog2 shadows this field, so those dismiss calls close only the
     * picker.
     */
    private var dialog2: Dialog? = null
    lateinit var adslay: LinearLayout
    lateinit var back: ImageView
    private lateinit var layoutDistrictSpinner: LinearLayout
    private lateinit var layoutTalukSpinner: LinearLayout
    private lateinit var distictSpinner: TextView
    private lateinit var talukSpinner: TextView
    var adapter: CustomsAdapterlist? = null
    private val districtArray = ArrayList<StateVO>()
    private val talukArray = ArrayList<StateVO>()

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var filtterMain: ImageView
    lateinit var listFood: ListView
    /**
     * 0 lets ScrollListener request the next page. It is set to 1 once a request starts and goes
     * back to 0 only when handleMessage shows a page with data.
     */
    var scrolled = 0
    var mProgressBarFooter: View? = null
    /**
     * Index in foodneedmodelarrayList where the next ad row goes once the first ad has been
     * placed. It steps by 9 after each ad and keeps its value across pages until a fresh load
     * resets it to 0.
     */
    var count = 0
    /**
     * Number of records held, not counting ad rows. When it is 0, the next response replaces the
     * list instead of appending to it. That is why every refresh, filter change and filter reset
     * sets it back to 0.
     */
    var limit = 0
    lateinit var nodata: TextView
    lateinit var progresslay: RelativeLayout
    var customadapterFoodneedlist: CustomAdaptermain? = null
    var sqLiteDatabase: SQLiteDatabase? = null
    /**
     * Becomes 1 once any radio button in the report dialog has been picked. The send button
     * refuses to go on while it is still 0.
     */
    private var clickradio = 0
    /**
     * Reason chosen or typed in the report dialog, stored here just before the report request
     * starts. postidPos gets the row position at the same time.
     */
    var reports: String? = null
    var postidPos = 0
    var globalcheck = "0"
    var firstime = 0
    var districtId = ""
    /**
     * Stays 0 until the first ad row has been inserted at index 2. It is reset along with limit,
     * so a fresh list gets its first ad in the same place.
     */
    var firstAdd = 0
    var talukId = ""
    var ispickup: String = ""
    var stateId: String = ""
    var members: String = ""
    var status: String = ""
    /**
     * 1 while a filter is applied. It selects the filter icon, makes back clear the filter instead
     * of closing the screen, and picks which empty-list text is shown.
     */
    var isfiltter = 0

    var sp: SharedPreference? = null
    /**
     * Committed district and taluk labels: the working selection as copied on submit. The filter
     * screen fills its two fields, and reseeds the working selection, from these each time it
     * opens.
     */
    private var districtContent = ""
    private var talukContent = ""

    /**
     * Backing list for CustomAdaptermain, passed by reference, so changes here show after
     * notifyDataSetChanged. It mixes records with ad rows whose institute_Name is "advertisement".
     */
    val foodneedmodelarrayList = ArrayList<FoodNeedModel>()

    /**
     * Back does nothing while progresslay is visible. With a filter applied and a network, it
     * clears every committed filter field and the district selection, resets both labels and the
     * paging counters, and fetches the unfiltered list. When offline, or with no filter, it closes
     * the screen.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (progresslay.visibility == View.GONE) {
                if (isfiltter == 1) {
                    if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                        filtterMain.setImageResource(R.drawable.filter)
                        isfiltter = 0
                        limit = 0
                        count = 0
                        firstAdd = 0
                        districtId =""
                        talukId = ""
                        members =""
                        ispickup =""
                        districtContent = ""
                        talukContent = ""
                        contentDistrict[0] = ""
                        distictSpinner.setText("மாவட்டம்")
                        talukSpinner.setText("நகரம்")
                        val hndlerloop = FoodNeedListIdHandlerloop()
                        hndlerloop.fetchData(resources.getString(R.string.api_url))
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
     * Binds the views, opens the local database and makes the first request when online. It also
     * wires the refresh, the filter screen and the two on-screen pickers. Those pickers edit the
     * working selection and apply it as a filter at once on submit.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need_list)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Both dialogs are created once here and reused. dialogview and dialogfiltterview only
        // replace their content and listeners.
        dialog1 = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog2 = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        adslay = findViewById(R.id.ads_lay)
        listFood = findViewById(R.id.food_list)
        back = findViewById(R.id.back)
        filtterMain = findViewById(R.id.filtter)
        nodata = findViewById(R.id.text_no_data)
        progresslay = findViewById(R.id.progresslay)
        sp = SharedPreference()

        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        clickradio = 0
        filtterMain.visibility = View.VISIBLE
        filtterMain.setOnClickListener {
            if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                dialogfiltterview()
            } else {
                Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
            }

        }

        // Same database file that CustomAdaptermain opens on its own. Both pickers read
        // district_list_table and taluk_list_table from it, and CustomAdaptermain.getView creates
        // both tables when they are missing.
        sqLiteDatabase = openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        layoutDistrictSpinner = findViewById<LinearLayout>(R.id.layout_district_spinner)
        layoutTalukSpinner = findViewById<LinearLayout>(R.id.layout_taluk_spinner)
        distictSpinner = findViewById<TextView>(R.id.district_spinner_text)
        talukSpinner = findViewById<TextView>(R.id.taluk_spinner_text)
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorPrimaryDark
        )
        val layoutInflater =
            this@FoodNeedList.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Footer view shown under the list while more pages may follow. handleMessage removes it
        // and adds it back around each page so it always stays last.
        mProgressBarFooter = layoutInflater.inflate(R.layout.progress_bar_footer, null, false)

        customadapterFoodneedlist =
            CustomAdaptermain(this@FoodNeedList, foodneedmodelarrayList)
        listFood.adapter = customadapterFoodneedlist

        if (Utils.isNetworkAvailable(this@FoodNeedList)) {
            val hndlerloop = FoodNeedListIdHandlerloop()
            hndlerloop.fetchData(resources.getString(R.string.api_url))
        } else {
            Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
        }
        // Refresh resets limit, count and firstAdd so the response replaces the list and ads start
        // over, but it keeps the committed filter. Offline, the spinner is stopped at once, since
        // no response will come to stop it.
        swipeRefreshLayout.setOnRefreshListener {
            if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                limit = 0
                count = 0
                firstAdd = 0
                val hndlerloop = FoodNeedListIdHandlerloop()
                hndlerloop.fetchData(resources.getString(R.string.api_url))
            } else {
                swipeRefreshLayout.isRefreshing = false
                Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
            }

        }

        distictSpinner.setText("மாவட்டம்")
        talukSpinner.setText("நகரம்")

        // Seeds the working selection from the committed fields; at this point all of them are
        // still empty strings.
        districtIds[0] = districtId
        talukIds[0] = talukId
        contentDistrict[0] = districtContent
        contentTaluk[0] = talukContent

        // Main-screen district picker. It rebuilds the check list on every tap from
        // district_list_table, with an "all" entry of id 0 first, and restores checks from
        // contentDistrict.
        layoutDistrictSpinner.setOnClickListener(View.OnClickListener {
            districtArray.clear()
            println("firsttime show : " + sp!!.getString(this@FoodNeedList, "globalcheck"))
            val sqLiteDatabase = sqLiteDatabase!!
            val rawQuery = sqLiteDatabase.rawQuery("select * from district_list_table", null)

            // With an empty table not even the "all" entry is added, so the picker opens with
            // nothing to check and submit always refuses.
            if (rawQuery.count != 0) {
                val stateVO = StateVO()
                stateVO.title = "அனைத்தும்"
                stateVO.id = 0
                // The "all" entry is checked when its title appears anywhere in the stored text,
                // not only as a whole item.
                stateVO.isSelected = contentDistrict[0].contains("அனைத்தும்")
                println("content_district " + contentDistrict.size)
                districtArray.add(stateVO)
                val count = rawQuery.count
                for (i2 in 0 until count) {
                    rawQuery.moveToPosition(i2)
                    val stateVO2 = StateVO()
                    stateVO2.title =
                        rawQuery.getString(rawQuery.getColumnIndexOrThrow("district_name"))
                    stateVO2.id = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("id"))
                    // Restores checks by whole title: with "A, B" stored, rows titled A and B
                    // come up checked.
                    stateVO2.isSelected = contentDistrict[0].split(", ").contains(
                        "" + rawQuery.getString(rawQuery.getColumnIndexOrThrow("district_name"))
                    )
                    districtArray.add(stateVO2)
                }
            }
            rawQuery.close()
            // A new dialog is made per tap. The adapter field is pointed at this list's adapter so
            // the checkbox listeners redraw the list that is open.
            val dialog = Dialog(
                this@FoodNeedList,
                android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth
            )
            dialog.setContentView(R.layout.list_item_check)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()

            val list = dialog.findViewById<ListView>(R.id.list)
            val submit = dialog.findViewById<TextView>(R.id.submit)
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {

                }

            })

            adapter = CustomsAdapterlist(districtArray)
            list.adapter = adapter

            // Submit needs at least one checked row. It then rebuilds the titles joined by ", "
            // and the ids joined by ",". With "all" (id 0), A (id 3) and B (id 5) checked, that
            // gives "<all>, A, B" and "0,3,5".
            submit.setOnClickListener(View.OnClickListener {
                var secondtime = 0
                var i = 0
                // Walks the rows until the first checked one. secondtime becomes 1 if such a row
                // exists, and stays 0 only when nothing is checked.
                while (true) {
                    if (i >= districtArray.size) {
                        break
                    }
                    if (districtArray[i].isSelected) {
                        secondtime = 1
                        break
                    }
                    i++
                }

                if (secondtime == 0) {
                    Toast.makeText(
                        this@FoodNeedList,
                        "ஏதேனும் ஒன்றை தேர்வு செய்யவும்",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@OnClickListener
                }

                contentDistrict[0] = ""
                districtIds[0] = ""
                for (j in districtArray.indices) {
                    if (districtArray[j].isSelected) {
                        dialog.dismiss()
                        sp!!.putString(this@FoodNeedList, "globalcheck", "second")
                        if (contentDistrict[0] == "") {
                            contentDistrict[0] =
                                districtArray[j].title!!
                            districtIds[0] = "" + districtArray[j].id
                        } else {
                            contentDistrict[0] =
                                contentDistrict[0] + ", " + districtArray[j].title
                            districtIds[0] =
                                districtIds[0] + "," + districtArray[j].id
                        }
                    }
                }
                if (contentDistrict[0] == "") {
                    distictSpinner.text = "மாவட்டம்"
                } else {
                    // Swaps the "all" title and its comma for a space in the shown label. For
                    // example, "<all>, A, B" becomes "  A, B". contentDistrict keeps the full text
                    // so checks can still be restored.
                    val replace =
                        contentDistrict[0].replace("அனைத்தும்,", " ")
                    distictSpinner.text = replace
                    println("contentd === :" + contentDistrict[0])
                }
                // A new district set clears the taluk label and the taluk working selection, since
                // the old taluks were listed for the old districts.
                talukSpinner.text = "நகரம்"
                talukIds[0] = ""
                contentTaluk[0] = ""

                if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                    if (distictSpinner.text.toString().length <= 0 && talukSpinner.text.toString().length <= 0) {
                        isfiltter = 0
                        limit = 0
                        count = 0
                        firstAdd = 0
                        districtId = ""
                        talukId = ""
                        members = ""
                        ispickup = ""
                        districtContent = ""
                        talukContent = ""

                        val hndlerloop = FoodNeedListIdHandlerloop()
                        hndlerloop.fetchData(resources.getString(R.string.api_url))
                        return@OnClickListener
                    }
                    // Applies the filter. It swaps the filter icon, resets paging and copies the
                    // working selection into the committed fields before refetching.
                    isfiltter = 1
                    filtterMain.setImageResource(R.drawable.filter_remove)
                    limit = 0
                    count = 0
                    firstAdd = 0
                    districtContent = contentDistrict[0]
                    talukContent = contentTaluk[0]
                    districtId = districtIds[0]
                    talukId = talukIds[0]
                    val handlerloop = FoodNeedListIdHandlerloop()
                    handlerloop.fetchData(resources.getString(R.string.api_url))

                } else {
                    Utils.toast_center(
                        this@FoodNeedList,
                        "இணைய சேவையை சரிபார்க்கவும்"
                    )
                }

            })
        })

        // Main-screen taluk picker. It refuses while the district label still shows its
        // placeholder. Otherwise it lists the taluks of the chosen districts, with an "all" entry
        // of id 0 first.
        layoutTalukSpinner.setOnClickListener(View.OnClickListener {
            talukArray.clear()
            println("thirdtime view : " + sp!!.getString(this@FoodNeedList, "globalcheck1"))
            if (distictSpinner.text.toString() == "மாவட்டம்") {
                Toast.makeText(
                    this@FoodNeedList,
                    "மாவட்டத்தைத் தேர்வு செய்க",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val stateVO = StateVO()
                stateVO.title = "அனைத்தும்"
                stateVO.id = 0
                stateVO.isSelected = contentTaluk[0].contains("அனைத்தும்")
                talukArray.add(stateVO)
                // districtIds[0] is placed straight into the IN list, so "0,3,5" gives district_id
                // in (0,3,5). The "all" id 0 is part of that list whenever "all" was checked.
                val rawQuery = sqLiteDatabase!!
                    .rawQuery("select * from taluk_list_table where district_id in (" + districtIds[0] + ")",
                        null
                    )
                val count = rawQuery.count
                for (i in 0 until count) {
                    rawQuery.moveToPosition(i)
                    val stateVO2 = StateVO()
                    stateVO2.title = rawQuery.getString(rawQuery.getColumnIndexOrThrow("taluk_name"))
                    stateVO2.id = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("id"))
                    stateVO2.isSelected = contentTaluk[0].split(", ").contains("" + rawQuery.getString(rawQuery.getColumnIndexOrThrow("taluk_name")))
                    talukArray.add(stateVO2)

                }
                rawQuery.close()

                val dialog2 = Dialog(this@FoodNeedList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
                dialog2.setContentView(R.layout.list_item_check)
                dialog2.setCanceledOnTouchOutside(true)
                dialog2.setCancelable(true)
                dialog2.show()
                val list = dialog2.findViewById<ListView>(R.id.list)
                val talukSubmit = dialog2.findViewById<TextView>(R.id.submit)
                dialog2.setOnDismissListener(object : DialogInterface.OnDismissListener{
                    override fun onDismiss(dialog: DialogInterface?) {
                    }

                })
                adapter = CustomsAdapterlist(talukArray)
                list.adapter = adapter

                // Follows the same rules as the district submit: at least one check, then titles
                // joined by ", " and ids by ",". Applying it copies both the district and the
                // taluk selections into the committed fields.
                talukSubmit.setOnClickListener(View.OnClickListener {
                    var secondtime = 0
                    var i = 0
                    while (true) {
                        if (i >= talukArray.size) {
                            break
                        }
                        if (talukArray[i].isSelected) {
                            secondtime = 1
                            break
                        }
                        i++
                    }
                    if (secondtime == 0) {
                        Toast.makeText(
                            this@FoodNeedList,
                            "ஏதேனும் ஒன்றை தேர்வு செய்யவும்",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@OnClickListener
                    }

                    contentTaluk[0] = ""
                    talukIds[0] = ""

                    for (i2 in talukArray.indices) {
                        if (talukArray[i2].isSelected) {
                            dialog2.dismiss()
                            sp!!.putString(this@FoodNeedList, "globalcheck1", "third")
                            if (contentTaluk[0] == "") {
                                contentTaluk[0] =
                                    talukArray[i2].title!!
                                talukIds[0] = "" + talukArray[i2].id
                            } else {
                                contentTaluk[0] =
                                    contentTaluk[0] + ", " + talukArray[i2].title
                                talukIds[0] =
                                    talukIds[0] + "," + talukArray[i2].id
                            }
                        }
                    }

                    if (contentTaluk[0] == "") {
                        talukSpinner.text = "நகரம்"
                    } else {
                        // Trims the "all" title for the label the same way as the district label;
                        // contentTaluk keeps the full text.
                        val replace = contentTaluk[0].replace("அனைத்தும்,", " ")
                        talukSpinner.text = replace
                    }
                    if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                        if (distictSpinner.text.toString().length <= 0 && talukSpinner.text.toString().length <= 0) {
                            isfiltter = 0
                            limit = 0
                            this@FoodNeedList.count = 0
                            firstAdd = 0
                            districtId = ""
                            talukId = ""
                            members = ""
                            ispickup = ""
                            districtContent = ""
                            talukContent = ""
                            val hndlerloop = FoodNeedListIdHandlerloop()
                            hndlerloop.fetchData(resources.getString(R.string.api_url))
                            return@OnClickListener
                        }
                        isfiltter = 1
                        filtterMain.setImageResource(R.drawable.filter_remove)
                        limit = 0
                        // The qualifier is needed because the local val count from the taluk query
                        // is in scope inside this listener.
                        this@FoodNeedList.count = 0
                        firstAdd = 0
                        districtContent = contentDistrict[0]
                        talukContent = contentTaluk[0]
                        districtId = districtIds[0]
                        talukId = talukIds[0]
                        val handlerloop = FoodNeedListIdHandlerloop()
                        handlerloop.fetchData(resources.getString(R.string.api_url))

                    } else {
                        Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
                    }

                })
            }
        })
    }

    /**
     * Fills the reused detail dialog for the record at pos with one heading and value row per
     * field. The landline and details rows appear only when non-empty, and the phone numbers
     * become dialler links. pos indexes foodneedmodelarrayList directly, ad rows included.
     */
    fun dialogview(pos: Int) {

        dialog1!!.setContentView(R.layout.detail_view_dialog)
        dialog1!!.setCanceledOnTouchOutside(true)
        dialog1!!.setCancelable(true)

        val myOrCreateDatabase =
            sqLiteDatabase!!

        // The dialog layout's ad area is hidden every time this view opens.
        val adslay = dialog1!!.findViewById<RelativeLayout>(R.id.ads_layview)
        adslay.setVisibility(View.GONE)
        val backView: ImageView = dialog1!!.findViewById(R.id.back)
        val titleView: TextView = dialog1!!.findViewById(R.id.title_view_page)
        val linear: LinearLayout = dialog1!!.findViewById(R.id.linear_view)
        val llView: RelativeLayout = dialog1!!.findViewById(R.id.report_lay)

        titleView.text = foodneedmodelarrayList[pos].institute_Name

        val inflaters =
            this@FoodNeedList.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val regNoView = inflaters.inflate(R.layout.view_area, null)
        val headingRegNoView: TextView = regNoView.findViewById(R.id.text_head)
        val detailRegNoView: TextView = regNoView.findViewById(R.id.text_head_detail)
        headingRegNoView.text = "பதிவு எண்"
        detailRegNoView.text = foodneedmodelarrayList[pos].regNo
        linear.addView(regNoView)

        val mobileNumberView = inflaters.inflate(R.layout.view_area, null)
        val headingMobileView: TextView = mobileNumberView.findViewById(R.id.text_head)
        val detailMobileView: TextView = mobileNumberView.findViewById(R.id.text_head_detail)
        val getMobileNoPos = foodneedmodelarrayList[pos].mobile_No

        val builderView = SpannableStringBuilder(getMobileNoPos)
        // The report area in the detail view opens the same report dialog that the list row's
        // report link opens.
        llView.setOnClickListener(View.OnClickListener {
            reportDialogue(pos)
        })
        // tapping the number opens the dialer
        val spann = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$getMobileNoPos")))
            }
        }
        builderView.setSpan(
            spann,
            0,
            builderView.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        detailMobileView.text = builderView
        // LinkMovementMethod is what lets the ClickableSpan over the whole number receive taps.
        detailMobileView.movementMethod = LinkMovementMethod.getInstance()

        headingMobileView.text = "அலைபேசி எண்"
        linear.addView(mobileNumberView)

        // An empty landline skips the row entirely, while the mobile row is always added even when
        // empty.
        if (foodneedmodelarrayList[pos].lnad_Line != "") {

            val landLineNumberView = inflaters.inflate(R.layout.view_area, null)
            val headingLandNumberView: TextView = landLineNumberView.findViewById(R.id.text_head)
            val detailLandNumberView: TextView =
                landLineNumberView.findViewById(R.id.text_head_detail)
            val getLandNoPos = foodneedmodelarrayList[pos].lnad_Line

            val builderViewLand = SpannableStringBuilder(getLandNoPos)
            val spann1 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$getLandNoPos")))
                }
            }
            builderViewLand.setSpan(
                spann1,
                0,
                builderViewLand.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            detailLandNumberView.text = builderViewLand

            headingLandNumberView.text = "தொலைபேசி எண்"
            detailLandNumberView.movementMethod = LinkMovementMethod.getInstance()

            linear.addView(landLineNumberView)

        }
        val membersView = inflaters.inflate(R.layout.view_area, null)
        val headingMembers: TextView = membersView.findViewById(R.id.text_head)
        val detailMembers: TextView = membersView.findViewById(R.id.text_head_detail)

        headingMembers.text = "மொத்த நபர்கள்"
        detailMembers.text = foodneedmodelarrayList[pos].noof_Members + " நபர்கள்"
        linear.addView(membersView)

        val districtsView = inflaters.inflate(R.layout.view_area, null)
        val headingDistrictView: TextView = districtsView.findViewById(R.id.text_head)
        val detailDistrictView: TextView = districtsView.findViewById(R.id.text_head_detail)
        headingDistrictView.text = "மாவட்டம்"

        // district_Name holds the district id, used here to look up its title. An id with no row
        // shows an empty value instead of failing.
        val rawQuery = myOrCreateDatabase.rawQuery(
            "select * from district_list_table where id=?",
            arrayOf("" + foodneedmodelarrayList[pos].district_Name)
        )
        val string =
            if (rawQuery.moveToFirst()) rawQuery.getString(rawQuery.getColumnIndexOrThrow("district_name")) else ""
        rawQuery.close()
        detailDistrictView.text = string
        linear.addView(districtsView)

        val talukView = inflaters.inflate(R.layout.view_area, null)
        val headingTalukView: TextView = talukView.findViewById(R.id.text_head)
        val detailTalukView: TextView = talukView.findViewById(R.id.text_head_detail)
        headingTalukView.text = "நகரம்"

        // Same lookup for the taluk, where taluk_Name holds the taluk id.
        val rawQuery1 = myOrCreateDatabase.rawQuery(
            "select * from taluk_list_table where id=?",
            arrayOf("" + foodneedmodelarrayList[pos].taluk_Name)
        )
        val string1 =
            if (rawQuery1.moveToFirst()) rawQuery1.getString(rawQuery1.getColumnIndexOrThrow("taluk_name")) else ""
        rawQuery1.close()
        detailTalukView.text = string1
        linear.addView(talukView)

        val addressView = inflaters.inflate(R.layout.view_area, null)
        val headingAddressView: TextView = addressView.findViewById(R.id.text_head)
        val detailAddressView: TextView = addressView.findViewById(R.id.text_head_detail)
        headingAddressView.text = "முகவரி"
        detailAddressView.text = foodneedmodelarrayList[pos].address
        linear.addView(addressView)

        if (foodneedmodelarrayList[pos].details != "") {

            val pickupView = inflaters.inflate(R.layout.view_area, null)
            val headingPickupView: TextView = pickupView.findViewById(R.id.text_head)
            val detailICheckUpView: TextView = pickupView.findViewById(R.id.text_head_detail)
            headingPickupView.text = "மற்ற விபரங்கள்"
            detailICheckUpView.text = foodneedmodelarrayList[pos].details

            linear.addView(pickupView)
        }

        dialog1!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
            }

        })
        // Returning true consumes every key while the dialog has focus. Only
        // KeyEvent.KEYCODE_BACK dismisses it.
        dialog1!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog1!!.dismiss()
                }
                return true
            }
        })
        backView.setOnClickListener(View.OnClickListener {
            dialog1!!.dismiss()
        })
        val shareView = dialog1!!.findViewById<ImageView>(R.id.share)
        // The share button is hidden. Its listener builds a text from the record, with district
        // and taluk names looked up by id, and offers it through the system chooser.
        shareView.visibility = View.GONE
        shareView.setOnClickListener(View.OnClickListener {
            val rawQuer = myOrCreateDatabase.rawQuery(
                "select * from district_list_table where id=?",
                arrayOf("" + foodneedmodelarrayList[pos].district_Name)
            )
            rawQuer.moveToFirst()
            val districtName =
                rawQuer.getString(rawQuer.getColumnIndexOrThrow("district_name"))
            rawQuer.close()

            val rawQuer2 = myOrCreateDatabase.rawQuery(
                "select * from taluk_list_table where id=?",
                arrayOf("" + foodneedmodelarrayList[pos].taluk_Name)
            )
            rawQuer2.moveToFirst()
            val talukName = rawQuer2.getString(rawQuer2.getColumnIndexOrThrow("taluk_name"))
            rawQuer2.close()

            val sampleText = """
                தங்களின் குடும்ப நிகழ்ச்சிகளில் மீதமாகும் உணவுகளை எங்களுக்கு வழங்க தொடர்பு கொள்க
                
                ${foodneedmodelarrayList[pos].institute_Name}
                பதிவு எண் : ${foodneedmodelarrayList[pos].regNo}
                அலைபேசி எண் : ${foodneedmodelarrayList[pos].mobile_No}
                தொலைபேசி எண் : ${foodneedmodelarrayList[pos].lnad_Line}
                மொத்த நபர்கள் : ${foodneedmodelarrayList[pos].noof_Members}
                மாவட்டம் : $districtName
                நகரம் : $talukName
                முகவரி : ${foodneedmodelarrayList[pos].address}
                மற்ற விபரங்கள் : ${foodneedmodelarrayList[pos].details}
                
                """.trimIndent()

            Log.e("seven7ahhh", sampleText)

            val txtIntent = Intent(Intent.ACTION_SEND)
            txtIntent.type = "text/*"
            txtIntent.putExtra(Intent.EXTRA_SUBJECT, "சமையல் குறிப்புகள்")
            txtIntent.putExtra(
                Intent.EXTRA_TEXT,
                " $sampleText\nஇது போன்ற மேலும் பல தகவல்களை அறிய எங்களது சமையல் குறிப்புகள் Android Application - ஐ டவுன்லோடு செய்ய கீழே உள்ள லிங்கினைக் கிளிக் செய்யவும்.\nhttps://link.example/recipes"
            )
            startActivity(Intent.createChooser(txtIntent, "Share via"))

        })
        dialog1!!.show()

    }

    /**
     * Full-screen filter screen on the dialog2 field. Its district and taluk fields start from the
     * committed labels. The pickers inside update only the working selection and these two fields,
     * and nothing is fetched until submit or reset.
     */
    private fun dialogfiltterview() {
        dialog2!!.setContentView(R.layout.dialog_filtter)
        dialog2!!.setCanceledOnTouchOutside(true)
        dialog2!!.setCancelable(true)
        val backView = dialog2!!.findViewById<ImageView>(R.id.back)
        val imageFilter = dialog2!!.findViewById<ImageView>(R.id.filtter)
        backView.setOnClickListener(View.OnClickListener {
            dialog2!!.dismiss()
        })
        dialog2!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
            }

        })

        // The reset icon clears the committed filter and the district selection, restores the main
        // labels and icon, resets paging, and fetches the unfiltered list.
        imageFilter.setOnClickListener(View.OnClickListener {

            if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                filtterMain.setImageResource(R.drawable.filter)
                dialog2!!.dismiss()
                isfiltter = 0
                limit = 0
                count = 0
                firstAdd = 0

                districtId = ""
                talukId = ""
                members = ""
                ispickup = ""
                districtContent = ""
                talukContent = ""

                contentDistrict[0] = ""

                distictSpinner.setText("மாவட்டம்")
                talukSpinner.setText("நகரம்")

                val handlerloop = FoodNeedListIdHandlerloop()

                handlerloop.fetchData(resources.getString(R.string.api_url))
            } else {
                Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
            }
        })

        val districtSpinner: TextView = dialog2!!.findViewById(R.id.district_spinner)
        val talukSpinner2: TextView = dialog2!!.findViewById(R.id.taluk_spinner)
        val submit: TextView = dialog2!!.findViewById(R.id.submit)

        // These fields start with the committed labels. Since districtContent is copied from this
        // field on submit, it keeps the "all" title untrimmed.
        districtSpinner.text = districtContent
        talukSpinner2.text = talukContent

        // Reseeds the working selection from the committed fields each time the screen opens, so
        // picker edits from a session that was never submitted are dropped.
        districtIds[0] = districtId
        talukIds[0] = talukId
        contentDistrict[0] = districtContent
        contentTaluk[0] = talukContent

        // This district picker builds its list like the main-screen one, but submit here only
        // updates the working selection and this screen's fields.
        districtSpinner.setOnClickListener(View.OnClickListener {
            districtArray.clear()
            val sqLiteDatabase = sqLiteDatabase!!
            val rawQuery = sqLiteDatabase.rawQuery("select * from district_list_table", null)
            if (rawQuery.count != 0) {
                val stateVO = StateVO()
                stateVO.title = "அனைத்தும்"
                stateVO.id = 0
                stateVO.isSelected = contentDistrict[0].contains("அனைத்தும்")
                districtArray.add(stateVO)
                val count = rawQuery.count
                for (i in 0 until count) {
                    rawQuery.moveToPosition(i)
                    val stateVO2 = StateVO()
                    stateVO2.title =
                        rawQuery.getString(rawQuery.getColumnIndexOrThrow("district_name"))
                    stateVO2.id = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("id"))
                    stateVO2.isSelected = contentDistrict[0].split(", ").contains(
                        "" + rawQuery.getString(
                            rawQuery.getColumnIndexOrThrow("district_name")
                        )
                    )
                    println("content_district name : " + rawQuery.getString(rawQuery.getColumnIndexOrThrow("district_name")))
                    districtArray.add(stateVO2)

                }
            }
            rawQuery.close()

            // This local dialog2 shadows the field, so dismiss in its submit closes only the
            // picker and leaves the filter screen open.
            val dialog2 =
                Dialog(this@FoodNeedList, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
            dialog2.setContentView(R.layout.list_item_check)
            dialog2.setCanceledOnTouchOutside(true)
            dialog2.setCancelable(true)
            dialog2.show()
            val listView = dialog2.findViewById<ListView>(R.id.list)
            val districtSubmit = dialog2.findViewById<TextView>(R.id.submit)
            dialog2.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                }

            })
            adapter = CustomsAdapterlist(districtArray)
            listView.adapter = adapter

            districtSubmit.setOnClickListener(View.OnClickListener {

                var secondtime = 0

                var i = 0
                while (true) {
                    if (i >= districtArray.size) {
                        break
                    }
                    if (districtArray[i].isSelected) {
                        secondtime = 1
                        break
                    }
                    i++

                }
                if (secondtime == 0) {
                    Toast.makeText(
                        this@FoodNeedList,
                        "ஏதேனும் ஒன்றை தேர்வு செய்யவும்",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@OnClickListener
                }
                contentDistrict[0] = ""
                districtIds[0] = ""
                for (j in districtArray.indices) {
                    if (districtArray[j].isSelected) {
                        dialog2.dismiss()
                        if (contentDistrict[0] == "") {
                            contentDistrict[0] = districtArray[j].title!!
                            districtIds[0] = "" + districtArray[j].id
                        } else {
                            contentDistrict[0] =
                                contentDistrict[0] + ", " + districtArray[j].title
                            districtIds[0] =
                                districtIds[0] + "," + districtArray[j].id
                        }
                    }
                }
                // The field shows the raw joined titles, "all" included; the main label gets the
                // trimmed form only on submit. Picking districts also clears the taluk field and
                // selection.
                districtSpinner.text = contentDistrict[0]
                talukSpinner2.text = ""
                talukIds[0] = ""
                contentTaluk[0] = ""
            })

        })

        // This taluk picker refuses with a toast while this screen's district field is empty.
        // Otherwise it lists the taluks of the working districtIds, with "all" first, and restores
        // checks from contentTaluk.
        talukSpinner2.setOnClickListener(View.OnClickListener {
            talukArray.clear()
            if (districtSpinner.text.toString() == "") {
                val sqLiteDatabase = sqLiteDatabase!!
                val rawQuery = sqLiteDatabase.rawQuery("select * from taluk_list_table", null)
                if (rawQuery.count != 0) {
                    val stateVO = StateVO()
                    stateVO.title = "அனைத்தும்"
                    stateVO.id = 0
                    stateVO.isSelected = contentTaluk[0].contains("அனைத்தும்")
                    talukArray.add(stateVO)
                    val count = rawQuery.count
                    for (i in 0 until count) {
                        rawQuery.moveToPosition(i)
                        val stateVO2 = StateVO()
                        stateVO2.title = rawQuery.getString(rawQuery.getColumnIndexOrThrow("taluk_name"))
                        stateVO2.id = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("id"))
                        stateVO2.isSelected = contentTaluk[0].split(", ").contains("" +
                                rawQuery.getString(rawQuery.getColumnIndexOrThrow("taluk_name")))
                        talukArray.add(stateVO2)
                    }
                }
                rawQuery.close()
            } else {
                val stateVO2 = StateVO()
                stateVO2.title = "அனைத்தும்"
                stateVO2.id = 0
                stateVO2.isSelected = contentTaluk[0].contains("அனைத்தும்")
                talukArray.add(stateVO2)
                val rawQuery = sqLiteDatabase!!
                    .rawQuery("select * from taluk_list_table where district_id in (" + districtIds[0] + ")",
                        null
                    )
                val count = rawQuery.count
                for (i in 0 until count) {
                    rawQuery.moveToPosition(i)
                    val stateVO3 = StateVO()
                    stateVO3.title =
                        rawQuery.getString(rawQuery.getColumnIndexOrThrow("taluk_name"))
                    stateVO3.id = rawQuery.getInt(rawQuery.getColumnIndexOrThrow("id"))
                    stateVO3.isSelected = contentTaluk[0].split(", ").contains(
                        "" + rawQuery.getString(
                            rawQuery.getColumnIndexOrThrow("taluk_name")
                        )
                    )
                    talukArray.add(stateVO3)
                }
                rawQuery.close()
            }

            if (districtSpinner.text.toString() == "") {
                Toast.makeText(
                    this@FoodNeedList,
                    "மாவட்டத்தைத் தேர்வு செய்க",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val dialog3 = Dialog(
                    this@FoodNeedList,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth
                )
                dialog3.setContentView(R.layout.list_item_check)
                dialog3.setCanceledOnTouchOutside(true)
                dialog3.setCancelable(true)
                dialog3.show()
                val listView = dialog3.findViewById<ListView>(R.id.list)
                val talukSubmit = dialog3.findViewById<TextView>(R.id.submit)
                dialog3.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                    }

                })
                adapter = CustomsAdapterlist(talukArray)
                listView.adapter = adapter

                // Needs at least one check, then rebuilds contentTaluk and talukIds as on the main
                // screen and shows the joined titles in this screen's field.
                talukSubmit.setOnClickListener(View.OnClickListener {
                    var secondtime = 0

                    var i2 = 0
                    while (true) {
                        if (i2 >= talukArray.size) {
                            break
                        }
                        if (talukArray[i2].isSelected) {
                            secondtime = 1
                            break
                        }
                        i2++
                    }

                    if (secondtime == 0) {
                        Toast.makeText(
                            this@FoodNeedList,
                            "ஏதேனும் ஒன்றை தேர்வு செய்யவும்",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@OnClickListener
                    }

                    contentTaluk[0] = ""
                    talukIds[0] = ""
                    for (j2 in talukArray.indices) {
                        if (talukArray[j2].isSelected) {
                            dialog3.dismiss()
                            if (contentTaluk[0] == "") {
                                contentTaluk[0] = talukArray[j2].title!!
                                talukIds[0] = "" + talukArray[j2].id
                            } else {
                                contentTaluk[0] =
                                    contentTaluk[0] + ", " + talukArray[j2].title
                                talukIds[0] =
                                    talukIds[0] + "," + talukArray[j2].id
                            }

                        }
                    }

                    talukSpinner2.text = contentTaluk[0]

                })

            }

        })
        // Copies the working selection onto the main labels, trimmed of the "all" title. It then
        // applies the filter if either field here has text, taking the committed labels from these
        // fields and the ids from the working arrays.
        submit.setOnClickListener(View.OnClickListener {

            if (Utils.isNetworkAvailable(this@FoodNeedList)) {

                if (contentDistrict[0] == "") {
                    distictSpinner.setText("மாவட்டம்")
                } else {
                    val replace = contentDistrict[0].replace("அனைத்தும்,", " ")
                    distictSpinner.setText(replace)
                }

                if (contentTaluk[0] == "") {
                    talukSpinner.setText("நகரம்")
                } else {
                    val replace2 = contentTaluk[0].replace("அனைத்தும்,", " ")
                    talukSpinner.setText(replace2)
                }
                if (districtSpinner.text.toString().length > 0 || talukSpinner2.text.toString().length > 0) {
                    isfiltter = 1
                    filtterMain.setImageResource(R.drawable.filter_remove)

                    limit = 0
                    count = 0
                    firstAdd = 0
                    // Taken from this screen's field, so an "all" title stays in districtContent;
                    // the picker restores its checks from that text next time.
                    districtContent = districtSpinner.getText().toString()
                    talukContent = talukSpinner2.getText().toString()
                    districtId = districtIds[0]
                    talukId = talukIds[0]
                    val handlerloop = FoodNeedListIdHandlerloop()
                    handlerloop.fetchData(resources.getString(R.string.api_url))
                } else {
                    // With both fields empty, the committed filter fields are cleared first. The
                    // toast then shows, and the return leaves this screen open with no fetch.
                    isfiltter = 0
                    limit = 0
                    count = 0
                    firstAdd = 0
                    districtId = ""
                    talukId = ""
                    members = ""
                    ispickup = ""
                    districtContent = ""
                    talukContent = ""
                    if (districtSpinner.text.toString().length == 0 || talukSpinner2.text.toString().length == 0) {
                        Toast.makeText(
                            this@FoodNeedList,
                            "ஏதேனும் ஒன்றை தேர்வு செய்யவும்",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@OnClickListener
                    } else {
                        val handlerloop = FoodNeedListIdHandlerloop()
                        handlerloop.fetchData(resources.getString(R.string.api_url))
                    }
                }
            } else {
                Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
            }

            // Reached after a fetch or when offline; the early return above skips it.
            dialog2!!.dismiss()
        })
        dialog2!!.show()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Check list for all the pickers. It sets isSelected on the StateVO objects in place, so the
     * caller reads the choices straight from its own list after submit. Row 0 is always the "all"
     * entry.
     */
    inner class CustomsAdapterlist(var arraylist: ArrayList<StateVO>) : BaseAdapter() {

        override fun getCount(): Int {
            return this.arraylist.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Inflates a fresh view on every call and ignores the view passed in. isChecked is set
         * before the listener is attached, so restoring the state does not fire it.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            val inflater =
                applicationContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val inflate = inflater.inflate(R.layout.spinner_list, null)
            val box = inflate.findViewById<CheckBox>(R.id.checkbox)
            box.text = arraylist[i].title
            box.isChecked = arraylist[i].isSelected
            box.tag = i

            // Checking row 0 checks every row, and unchecking it clears every row. Checking any
            // other row also checks "all" once every other row is checked. Unchecking one clears
            // it and "all". The tag holds the row position set above.
            box.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        if (buttonView!!.tag as Int == 0) {
                            globalcheck = "1"
                            for (i in arraylist.indices) {
                                arraylist[i].isSelected = true
                            }
                            // adapter is the activity field, which the last opened picker set to
                            // its own instance, so this redraws the list on screen.
                            adapter!!.notifyDataSetChanged()
                        } else {
                            globalcheck = "2"

                            arraylist[(buttonView.tag as Int)].isSelected = true
                            // Counts the run of checked rows from index 1 and stops at the first
                            // unchecked one. With [all, A, B] and A already checked, checking B
                            // gives count 2, which equals size - 1.
                            var count = 0
                            for (i in 1 until arraylist.size) {
                                if (arraylist[i].isSelected) {
                                    count++
                                } else {
                                    break
                                }
                            }

                            // every entry except "all" is checked, so check "all" too
                            if (count == arraylist.size - 1) {
                                arraylist[0].isSelected = true
                                adapter!!.notifyDataSetChanged()
                            }
                        }

                    } else if (buttonView!!.tag as Int == 0) {
                        globalcheck = "0"
                        for(i in arraylist.indices){
                            arraylist[i].isSelected = false
                        }
                        adapter!!.notifyDataSetChanged()
                    } else {
                        globalcheck = "0"
                        arraylist[buttonView.tag as Int].isSelected = false

                        arraylist[0].isSelected = false

                        adapter!!.notifyDataSetChanged()
                    }
                }

            })
            return inflate
        }

    }

    /**
     * Carries list requests. fetchData runs the top-level fetchData on an IO coroutine with this
     * handler. handleMessage runs on the main looper and reads the response body from msg.obj as a
     * String.
     */
    inner class FoodNeedListIdHandlerloop : Handler(Looper.getMainLooper()) {
        fun fetchData(url: String) {
            GlobalScope.launch(Dispatchers.IO) {
                // The three-argument call resolves to the top-level fetchData, not this
                // one-argument member.
                fetchData(this@FoodNeedList, url, this@FoodNeedListIdHandlerloop)
            }
        }

        @SuppressLint("StaticFieldLeak")
        suspend fun postMessage(what: Int, result: String?) {
            // Switches to the main dispatcher before passing what and result, with this handler,
            // to the top-level postMessage.
            withContext(Dispatchers.Main) {
                postMessage(this@FoodNeedListIdHandlerloop, what, result)
            }
        }

        /**
         * Expects a JSON array of objects that each carry a status field. A null body returns
         * before anything is changed.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val result = msg.obj as String?
            if (applicationContext == null || result == null) return

            try {
                val root = JSONArray(result)

                // limit 0 marks a fresh load. It stops the refresh spinner, empties the list,
                // scrolls to the top and detaches paging until the new page is in.
                if (limit == 0) {
                    swipeRefreshLayout.isRefreshing = false
                    foodneedmodelarrayList.clear()
                    customadapterFoodneedlist!!.notifyDataSetChanged()
                    listFood.setOnScrollListener(null)
                    listFood.smoothScrollToPosition(0)
                }

                // A first element with status "NoData" ends paging and removes the footer. When
                // limit was not 0 the listener stays attached but scrolled stays 1, so further
                // scrolling fetches nothing.
                if (root.getJSONObject(0).getString("status") == "NoData") {
                    listFood.removeFooterView(mProgressBarFooter)
                    customadapterFoodneedlist!!.notifyDataSetChanged()
                } else {

                    for (i in 0 until root.length()) {
                        val rootObject = root.getJSONObject(i)
                        // Only objects with status "YesData" become records; any other object in
                        // the array is skipped.
                        if (rootObject.getString("status") == "YesData") {

                            val foodneedmodel = FoodNeedModel()
                            foodneedmodel.institute_Name = rootObject.getString("ashramam_name")
                            foodneedmodel.regNo = rootObject.getString("ashramam_reg_id")
                            foodneedmodel.noof_Members = rootObject.getString("ashramam_members")
                            foodneedmodel.mobile_No = rootObject.getString("ashramam_mobile")
                            foodneedmodel.lnad_Line = rootObject.getString("ashramam_landline")
                            foodneedmodel.pickup = rootObject.getString("is_pickup")
                            foodneedmodel.address = rootObject.getString("address")
                            foodneedmodel.user_id = rootObject.getString("user_id")
                            foodneedmodel.id = rootObject.getString("id")
                            foodneedmodel.state_Name = rootObject.getString("state")
                            foodneedmodel.district_Name = rootObject.getString("district")
                            foodneedmodel.taluk_Name = rootObject.getString("taluk")
                            foodneedmodel.details = rootObject.getString("details")
                            foodneedmodelarrayList.add(foodneedmodel)

                        }
                    }

                    // limit becomes the count of records held, leaving out the ad rows inserted
                    // on earlier pages.
                    limit = foodneedmodelarrayList.count { it.institute_Name != "advertisement" }
                    // insert an ad row at position 2 on the first load, then every 9 rows
                    if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                        // indices is taken once, so rows inserted here do not extend the loop. On
                        // a first page of 20 records, ads go to indices 2, 9 and 18, leaving 23
                        // rows and count 27, so the next page's first ad lands at index 27. A page
                        // of under 3 records gets no ad, and firstAdd stays 0.
                        for (j2 in foodneedmodelarrayList.indices) {
                            if (firstAdd == 0) {
                                if (j2 == 2) {
                                    count = 9
                                    firstAdd = 1
                                    val foodNeedModelAd = FoodNeedModel()
                                    foodNeedModelAd.institute_Name = "advertisement"
                                    foodneedmodelarrayList.add(j2, foodNeedModelAd)
                                }
                            } else if (j2 == count) {
                                count += 9
                                val foodNeedModelAd2 = FoodNeedModel()
                                foodNeedModelAd2.institute_Name = "advertisement"
                                foodneedmodelarrayList.add(j2, foodNeedModelAd2)
                            }
                        }
                    }
                    // The footer is taken off before notifying and added back after, which keeps
                    // it last. Setting scrolled to 0 and attaching a fresh ScrollListener allows
                    // the next page to be requested.
                    listFood.removeFooterView(mProgressBarFooter)
                    customadapterFoodneedlist!!.notifyDataSetChanged()
                    scrolled = 0
                    listFood.addFooterView(mProgressBarFooter)
                    listFood.setOnScrollListener(ScrollListener())
                }
            } catch (e3: JSONException) {
                println("responesexcep : " + e3.message)
            }
            progresslay.visibility = View.GONE
            // With no rows at all, the message depends on isfiltter: one text for a filter that
            // matched nothing, another for an empty list.
            if (foodneedmodelarrayList.size == 0) {
                nodata.visibility = View.VISIBLE
                if (isfiltter == 1) {
                    nodata.text = "தாங்கள் தேடிய பதிவு \n'உணவு தேவை'\n பகுதியில் இல்லை"
                } else {
                    nodata.text = "பதிவுகள் ஏதும் இல்லை"
                }

            } else {
                nodata.visibility = View.GONE
            }
        }
    }

    /**
     * Carries one report request. fetchreport starts the top-level fetchReport on an IO coroutine
     * with this handler. handleResponse shows a toast only when the first object's status is
     * "insert_sucess", and it always hides progresslay.
     */
    inner class Reportlist : Handler(Looper.getMainLooper()) {
        fun fetchreport(url: String) {
            CoroutineScope(Dispatchers.IO).launch {
                fetchReport(this@FoodNeedList, url, this@Reportlist)
            }
        }

        fun handleResponse(result: String) {
            try {
                val jsonArray = JSONArray(result)
                val jsonObject = jsonArray.getJSONObject(0)
                if (jsonObject.getString("status") == "insert_sucess") {
                    Toast.makeText(this@FoodNeedList, "தங்களின் புகார் அனுப்பப்பட்டது", Toast.LENGTH_SHORT).show()
                }

            } catch (e: JSONException) {
                println("catchexcep : " + e.message)
            }
            progresslay.visibility = View.GONE
        }
    }

    /**
     * Row adapter for the main list. Rows whose institute_Name is "advertisement" get the native
     * ad layout, whose container is passed to FoodNeedHome.loadAdNativeFullView. Other rows show
     * the name, phones, member count, and the district and taluk names looked up by id.
     */
    inner class CustomAdaptermain(
        private val context: Context,
        private val FoodNeedModelArrayList: ArrayList<FoodNeedModel>
    ) :
        BaseAdapter() {
        /**
         * Own handle on myDB, opened in init, separate from the activity's sqLiteDatabase.
         */
        var sqLiteDatabase: SQLiteDatabase?
        override fun getCount(): Int {
            return this.FoodNeedModelArrayList.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertViews: View?, parent: ViewGroup): View {
            val view: View
            val layoutInflaters: LayoutInflater =
                context.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (FoodNeedModelArrayList[position].institute_Name == "advertisement") {
                view = layoutInflaters.inflate(R.layout.layout_native, null, true)
                val lay = view.findViewById<LinearLayout>(R.id.native_banner)
                FoodNeedHome.loadAdNativeFullView(this@FoodNeedList, lay)
            } else {
                view = layoutInflaters.inflate(R.layout.lv_item_check_new, null, true)
                val institute_Name_Text: TextView = view.findViewById(R.id.name)
                val mobile_No: TextView = view.findViewById(R.id.mobile_no)
                val no_of_Members: TextView = view.findViewById(R.id.no_of_members)
                val disTricttaluk: TextView = view.findViewById(R.id.district)
                val linearLayout: LinearLayout = view.findViewById(R.id.LinearLayout)
                val llView: LinearLayout = view.findViewById(R.id.reportlay)
                llView.visibility = View.VISIBLE

                // Creating the tables when missing keeps the lookups below from failing on an
                // empty database. Once the tables exist, both statements change nothing.
                sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS district_list_table (id integer,state_id varchar, district_name varchar);")
                sqLiteDatabase!!.execSQL("CREATE TABLE IF NOT EXISTS taluk_list_table (id integer,state_id varchar, district_id varchar,taluk_name varchar);")

                institute_Name_Text.text = "" + FoodNeedModelArrayList[position].institute_Name

                // The landline is appended after ", " only when it is non-empty. For example,
                // mobile "111" and landline "222" show as "111, 222".
                val getMobile: String =
                    FoodNeedModelArrayList[position].mobile_No + ", " + FoodNeedModelArrayList[position].lnad_Line
                val getMobile1 = "" + FoodNeedModelArrayList[position].mobile_No
                val getLandLine_No_view = FoodNeedModelArrayList[position].lnad_Line

                if (getLandLine_No_view!!.isNotEmpty()) {
                    mobile_No.text = getMobile
                } else {
                    mobile_No.text = getMobile1
                }
                no_of_Members.text = FoodNeedModelArrayList[position].noof_Members + " நபர்கள்"

                val rawQuery = sqLiteDatabase!!.rawQuery(
                    "select * from district_list_table where id=?",
                    arrayOf("" + FoodNeedModelArrayList[position].district_Name)
                )
                // An id with no matching row gives an empty name, so the line may read ", X" or
                // "X, ".
                val districtName =
                    if (rawQuery.moveToFirst()) rawQuery.getString(rawQuery.getColumnIndexOrThrow("district_name")) else ""
                rawQuery.close()
                val rawQuery1 = sqLiteDatabase!!.rawQuery(
                    "select * from taluk_list_table where id=?",
                    arrayOf("" + FoodNeedModelArrayList[position].taluk_Name)
                )
                val talukName =
                    if (rawQuery1.moveToFirst()) rawQuery1.getString(rawQuery1.getColumnIndexOrThrow("taluk_name")) else ""
                rawQuery1.close()
                disTricttaluk.text = "$districtName, $talukName"

                // The report link and the row body open different dialogs for the same position.
                // position counts ad rows, which matches how both dialogs index
                // foodneedmodelarrayList.
                llView.setOnClickListener(View.OnClickListener {
                    reportDialogue(position)
                })

                linearLayout.setOnClickListener(View.OnClickListener {
                    dialogview(position)
                })

            }
            return view
        }

        init {
            // A failed open is retried once with the same call; a second SQLiteException
            // propagates out of the constructor.
            sqLiteDatabase = try {
                context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
            } catch (e: SQLiteException) {
                println("Sqlite Exception : $e")
                context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
            }
        }
    }

    /**
     * Requests the next page once the last adapter position is on screen and the last child's
     * bottom lies inside the list.
     */
    inner class ScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }

        override fun onScroll(
            view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
        ) {
            // Once the footer is added, listFood.adapter returns the wrapper that includes it, so
            // count - 1 is the footer's position. scrolled keeps this from firing again while a
            // request is pending.
            if (scrolled == 0 && listFood.lastVisiblePosition == (listFood.adapter.count - 1) && listFood.getChildAt(
                    listFood.childCount - 1
                ).bottom <= listFood.height
            ) {

                if (Utils.isNetworkAvailable(this@FoodNeedList)) {

                    val handlerLooper = FoodNeedListIdHandlerloop()
                    handlerLooper.fetchData(resources.getString(R.string.api_url))
                    // Set only after a request starts, so scrolling while offline keeps showing
                    // the toast on each scroll callback instead of blocking.
                    scrolled = 1
                } else {
                    Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
                }

                println("list count : $firstVisibleItem  $totalItemCount  $visibleItemCount")
            }
        }

    }

    /**
     * Report dialog for the record at position. A reason is picked from radioGroup, and
     * radioButton3 opens a free-text box. Send checks the input, stores the reason in reports and
     * the position in postidPos, and starts a Reportlist request.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun reportDialogue(position: Int) {
        val dialog = Dialog(
            this@FoodNeedList,
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        )
        dialog.setContentView(R.layout.reportdialogue)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(false)
        val edittext = dialog.findViewById<AppCompatEditText>(R.id.editDiscussion)
        val close = dialog.findViewById<TextView>(R.id.close)
        val remarks = dialog.findViewById<LinearLayout>(R.id.remarks)
        val send = dialog.findViewById<CardView>(R.id.send)
        val group = dialog.findViewById<RadioGroup>(R.id.radioGroup)

        // Reset for each new dialog so a choice made in an earlier dialog does not count.
        clickradio = 0

        group.setOnCheckedChangeListener { _, checkedId ->
            clickradio = 1
            // radioButton3 shows the remarks box and asks for the keyboard. Any other button hides
            // the box, clears the typed text and hides the keyboard.
            if (checkedId == R.id.radioButton3) {
                remarks.visibility = View.VISIBLE
                remarks.isSelected = true
                remarks.requestFocus()
                val imm =
                    this@FoodNeedList.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(remarks, InputMethodManager.SHOW_IMPLICIT)
            } else {
                remarks.visibility = View.GONE
                edittext.text!!.clear()
                val imm =
                    this@FoodNeedList.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(remarks.windowToken, 0)
            }
        }
        close.setOnClickListener { dialog.dismiss() }

        send.setOnClickListener {
            val login: RadioButton
            // Typed text is required only while the remarks box is visible. The trim drops spaces
            // and control characters up to ' ' from both ends.
            if (remarks.visibility == View.VISIBLE) {
                val editTextString = edittext.text.toString().trim { it <= ' ' }
                if (editTextString == "") {
                    Toast.makeText(
                        this@FoodNeedList,
                        "தங்களது புகாரை பதிவு செய்யவும்",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            }

            if (clickradio == 0) {
                Toast.makeText(
                    this@FoodNeedList,
                    "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // clickradio 1 means a button has been checked, and a RadioGroup cannot be cleared by
            // the user, so this id finds a button.
            login = dialog.findViewById(group.checkedRadioButtonId)

            // The reason is the typed text for radioButton3, otherwise the label of the chosen
            // button.
            if (group.checkedRadioButtonId == R.id.radioButton3) {
                reports = edittext.text.toString().trim { it <= ' ' }
            } else {
                reports = login.text.toString().trim { it <= ' ' }
            }
            // The dialog closes only when online. Offline, it stays open with the input kept, so
            // send can be pressed again.
            if (Utils.isNetworkAvailable(this@FoodNeedList)) {
                dialog.dismiss()
                postidPos = position
                val hndlerloop = Reportlist()
                hndlerloop.fetchreport(resources.getString(R.string.api_url))
            } else {
                Utils.toast_center(this@FoodNeedList, "இணைய சேவையை சரிபார்க்கவும்")
            }

        }
        dialog.show()
    }

}
