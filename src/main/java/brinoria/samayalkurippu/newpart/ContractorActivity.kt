/*
 * Registers a cooking contractor. The screen collects company, name, phone, experience, team size,
 * address and details, plus two groups of check boxes built from a server response and a state,
 * district and taluk chosen through spinners filled from a local SQLite database. onCreate binds
 * the views, opens the database and calls load_category, whose background request ends by building
 * the check boxes and then calling state_fill. Picking a state runs spinner_fill, and picking a
 * district runs taluk_fill. The submit button runs submit_detail, which validates the form, posts
 * it on a worker thread and lets a main-thread Handler read the shared result field.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each name list below has a parallel id list. The method that fills a list clears both and
 * refills them together, so index i of one always matches index i of the other.
 */
class ContractorActivity : AppCompatActivity() {

   lateinit var id_edit :EditText
    lateinit var company_edit :EditText
    lateinit var name_edit :EditText
    lateinit var mobile_edit :EditText
    lateinit var experience_edit :EditText
    lateinit var members_edit :EditText
    lateinit var special_check_parent :LinearLayout
    lateinit var expert_check_parent :LinearLayout
    /**
     * Shown while a request runs and hidden by the handlers once the request finishes. Accessed
     * with !!, so it must be bound in onCreate before any request starts.
     */
    var progresslay : RelativeLayout? = null
    /**
     * Holds the response of whichever request last finished. Both load_category and submit_detail
     * write it from their worker thread and read it in their handler after sendEmptyMessage. It
     * keeps its previous value when makeServiceCall throws.
     */
    var result: String? =null
    lateinit var back :ImageView
    lateinit var submit :TextView
    lateinit var address_edit :EditText
    lateinit var details_edit :EditText
    lateinit var state_spinner :AppCompatSpinner
    lateinit var district_spinner :AppCompatSpinner
    lateinit var taluk_spinner :AppCompatSpinner
    lateinit var state_category: EditText
    lateinit var distict_category: EditText
    lateinit var taluk_category: EditText
    /**
     * Index i records whether the check box for expert_list_id[i] is ticked. It is empty until
     * load_category's handler sizes it, so a submit before that finds no ticked entry and stops at
     * the validation step.
     */
    var special_check: Array<Boolean?> = arrayOfNulls(0)
    /**
     * Index i records whether the check box for function_list_id[i] is ticked, with one entry per
     * item of the "function" array.
     */
    var expert_check: Array<Boolean?> = arrayOfNulls(0)
    var imm: InputMethodManager? =null
    /**
     * Filled from the "special" array of the category response. The names label the check boxes,
     * and the ids are what submit_detail sends.
     */
    var expert_list: ArrayList<String> = ArrayList()
    var expert_list_id: ArrayList<Int> = ArrayList()
    /**
     * Filled from the "function" array, using each item's "title" and "id".
     */
    var function_list: ArrayList<String> = ArrayList()
    var function_list_id: ArrayList<Int> = ArrayList()
    var sp: SharedPreference = SharedPreference()
    var expert_string = ""
    var special_string = ""
    /**
     * Typed Any so the list can hold the placeholder text at index 0 beside the names.
     * state_list_id holds 0 at that index, so a spinner position maps straight to a row id.
     */
    var state_list: ArrayList<Any> = ArrayList()
    var state_list_id: ArrayList<Int> = ArrayList()
    var district_list: ArrayList<Any> = ArrayList()
    var district_list_id: ArrayList<Int> = ArrayList()
    var taluk_list: ArrayList<Any> = ArrayList()
    var taluk_list_id: ArrayList<Int> = ArrayList()
    var state_adapter: ArrayAdapter<*>? = null
    var district_adapter: ArrayAdapter<*>? = null
    var taluk_adapter: ArrayAdapter<*>? = null
    var expert_adapter: ArrayAdapter<*>? = null
    /**
     * Opened in onCreate and closed in onDestroy. state_fill, spinner_fill and taluk_fill use it
     * with !!, so they must only run between those two calls.
     */
    var sqLiteDatabase: SQLiteDatabase? =null
    /**
     * Enabled from the start, so every back press ends the activity. No result is set on this
     * path, so the caller receives the default RESULT_CANCELED.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contractor)

        // Passing this as the lifecycle owner means the callback is only active while the
        // activity's lifecycle allows it.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        id_edit  =findViewById(R.id.id_edit);
        company_edit =findViewById(R.id.company_edit);
        name_edit =findViewById(R.id.name_edit)
        mobile_edit =findViewById(R.id.mobile_edit)
        experience_edit =findViewById(R.id.experience_edit)
        members_edit =findViewById(R.id.members_edit)
        special_check_parent =findViewById(R.id.special_check_parent)
        expert_check_parent =findViewById(R.id.expert_check_parent)
        progresslay=findViewById(R.id.progresslay)
        back=findViewById(R.id.back)
        submit=findViewById(R.id.submit_text)
        address_edit=findViewById(R.id.address_edit)
        details_edit=findViewById(R.id.details_edit)
        state_spinner =findViewById(R.id.state_spinner)
        district_spinner =findViewById(R.id.distict_spinner)
        taluk_spinner=findViewById(R.id.taluk_spinner)
        state_category=findViewById(R.id.state_category)
        distict_category=findViewById(R.id.distict_category)
        taluk_category=findViewById(R.id.taluk_category)

        company_edit.requestFocus()
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Shows the id stored under "user_id". submit_detail reads the same preference again
        // rather than this field.
        id_edit.setText("" + sp.getString(this, "user_id"))



        // If the first open throws SQLiteException, the error is printed and the same open is
        // tried once more. An exception from that second attempt is not caught here.
        sqLiteDatabase = try {
            openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            System.out.println("Sqlite Exception : $e")
            openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }

        // Position 0 is the placeholder. Example: choosing position 2 loads the districts whose
        // state_id equals state_list_id[2]. Choosing the placeholder hides both lower spinners and
        // clears their category text.
        state_spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if(position>0)
                {
                    spinner_fill(position)
                }else{
                    district_spinner.visibility=View.GONE
                    distict_category.setText("")
                    taluk_spinner.visibility=View.GONE
                    taluk_category.setText("")
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

        // Same pattern one level down: any position above 0 loads the taluks for
        // district_list_id[position].
        district_spinner.onItemSelectedListener=object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if(position>0)
                {
                    taluk_fill(position)
                }else{
                    taluk_spinner.visibility=View.GONE
                    taluk_category.setText("")
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Hides the soft keyboard as the spinner is touched. Returning false leaves the touch
        // unconsumed, so the spinner still opens its drop-down.
        state_spinner.setOnTouchListener(View.OnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0
            )
            false
        })

        // Same keyboard handling for the district spinner.
        district_spinner.setOnTouchListener(View.OnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0
            )
            false
        })

        // Same keyboard handling for the taluk spinner.
        taluk_spinner.setOnTouchListener(View.OnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                0
            )
            false
        })

        // state_fill is called only from load_category's handler. Without a network here, the
        // state spinner never gets an adapter and no check boxes are built until the activity is
        // opened again.
        if (Utils.isNetworkAvailable(this)) {
            load_category()
        } else {
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
        }

        // The button stays disabled until a check fails or a started request fails, so a second
        // tap cannot start another request in the meantime.
        submit.setOnClickListener { view ->
            if (Utils.isNetworkAvailable(this)) {
                // Disabled before validation starts. submit_detail re-enables it on every path
                // except a started request that succeeds or reports an inactive user.
                submit.isEnabled = false
                submit_detail()
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // Going through the dispatcher lets the on-screen icon and the system back gesture share
        // onBackPressedCallback.
        back.setOnClickListener(View.OnClickListener {
            onBackPressedDispatcher.onBackPressed()
        })
    }


    /**
     * Rebuilds the state list as a placeholder followed by every row of state_list_table, then
     * sets a fresh adapter. It runs once, from load_category's handler, whether category parsing
     * succeeded or failed.
     */
    fun state_fill()
    {
        val cursor = sqLiteDatabase!!.rawQuery("select * from state_list_table", null)
        state_list_id.clear()
        state_list.clear()
        state_list.add("மாநிலத்தை தேர்வு செய்க")
        state_list_id.add(0)
        state_category.setText("  ")
        state_spinner.setVisibility(View.VISIBLE)
        val distict_result = cursor.count
        // Rows are read in cursor order. Example: three rows give a four-entry list, where
        // positions 1 to 3 carry the ids of those rows.
        for (j in 0 until distict_result) {
            cursor.moveToPosition(j)
            val v_title = cursor.getString(cursor.getColumnIndexOrThrow("state_name"))
            state_list.add(v_title)
            state_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        state_adapter = ArrayAdapter(this, R.layout.spinner, state_list)
        state_spinner.setAdapter(state_adapter)
    }

    /**
     * pos is the state spinner position, which the listener only passes when it is above 0. The
     * district spinner is made visible even when the state has no district rows, leaving only the
     * placeholder.
     */
    fun spinner_fill(pos: Int)
    {
        // The state id is compared as a quoted string, because the query text is built by
        // concatenation.
        val cursor = sqLiteDatabase!!.rawQuery("select * from district_list_table where state_id='" + state_list_id[pos].toString() + "'", null)
        district_list_id.clear()
        district_list.clear()
        district_list.add("மாவட்டத்தை தேர்வு செய்க")
        district_list_id.add(0)
        distict_category.setText(" ")
        district_spinner.setVisibility(View.VISIBLE)
        val distict_result = cursor.count
        for (j in 0 until distict_result) {
            cursor.moveToPosition(j)
            val v_title = cursor.getString(cursor.getColumnIndexOrThrow("district_name"))
            district_list.add(v_title)
            district_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        district_adapter = ArrayAdapter(this, R.layout.spinner, district_list)
        district_spinner.setAdapter(district_adapter)
    }

    /**
     * pos is the district spinner position. Unlike spinner_fill, this method only makes the
     * spinner visible when at least one taluk row exists.
     */
    fun taluk_fill(pos:Int)
    {
        val cursor: Cursor = sqLiteDatabase!!.rawQuery(
            "select * from taluk_list_table where district_id='" + district_list_id[pos].toString() + "' ",
            null
        )
    // The row count is read once and reused as the loop bound.
    val distict_result: Int = cursor.getCount()
        taluk_list.clear()
        taluk_list_id.clear()
        taluk_list.add("நகரத்தை தேர்வு செய்க...")
        taluk_list_id.add(0)
        // When the district has no taluk rows, only the placeholder is listed.
        if (cursor.getCount() > 0) {
            taluk_category.setText("  ")
            taluk_spinner.setVisibility(View.VISIBLE)
            for (j in 0 until distict_result) {
                cursor.moveToPosition(j)
                val v_title: String =
                    cursor.getString(cursor.getColumnIndexOrThrow("taluk_name"))
                taluk_list.add(v_title)
                taluk_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            }
        }
        // With no rows, the new adapter holds only the placeholder. The selected position is then
        // 0, so submit_detail stops at the taluk check.
        cursor.close()
        taluk_adapter = ArrayAdapter(this, R.layout.spinner, taluk_list)
        taluk_spinner.setAdapter(taluk_adapter)
    }

    /**
     * Shows the progress layout and clears the four category lists. It then starts a worker thread
     * that posts action get_food_preparation_for. When the thread finishes, it signals the
     * handler, which parses result on the main thread.
     */
    fun load_category() {
        progresslay!!.visibility = View.VISIBLE
        expert_list.clear()
        expert_list_id.clear()
        function_list.clear()
        function_list_id.clear()
        // Bound to the calling thread's looper. Because this runs from onCreate, that is the main
        // looper, and runOnUiThread below runs its block right away.
        val handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    // Skips all UI work once the activity is destroyed. This also keeps state_fill
                    // away from the database that onDestroy has already closed.
                    if (applicationContext != null && !isDestroyed) {
                        try {
                            // Expects an object holding the arrays "special" and "function". A
                            // null or malformed result throws, and control goes to the catch
                            // block.
                            val jsonObject = JSONObject(result)
                            var layoutParams: LinearLayout.LayoutParams
                            val jsonArray1 = jsonObject.getJSONArray("special")
                            // special_check and expert_check are only assigned in this handler,
                            // and submit_detail reads both. A failure in parsing leaves both
                            // empty.
                            special_check = arrayOfNulls(jsonArray1.length());
                            var flag = false
                            var imageChange: LinearLayout? = null
                            var i = 0
                            // Check boxes are laid out two per row
                            while (i < jsonArray1.length()) {
                                val jsonObject1 = jsonArray1.getJSONObject(i)
                                expert_list_id.add(jsonObject1.getInt("id"))
                                expert_list.add(jsonObject1.getString("special"))
                                special_check[i] = false
                                // A new horizontal row starts at every even index. The weight of 1
                                // on each box splits a row equally between its two boxes.
                                if (i % 2 == 0) {
                                    imageChange = LinearLayout(this@ContractorActivity)
                                    imageChange.layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                    )
                                    imageChange.orientation = LinearLayout.HORIZONTAL
                                    flag = true
                                }
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    1.0f
                                )
                                val specialTypeName = CheckBox(this@ContractorActivity)
                                specialTypeName.layoutParams = layoutParams
                                specialTypeName.text = jsonObject1.getString("special")
                                val position = i
                                // position is captured once per box, so each toggle writes only
                                // its own slot of special_check.
                                specialTypeName.setOnCheckedChangeListener { buttonView, isChecked ->
                                    special_check[position] = isChecked
                                }
                                // The !! holds because a row is created at every even i and is
                                // only cleared after i becomes even again.
                                imageChange!!.addView(specialTypeName)
                                i++
                                if (i % 2 == 0) {
                                    // Rows of "special" boxes are added to expert_check_parent.
                                    expert_check_parent.addView(imageChange)
                                    flag = false
                                    imageChange = null
                                }
                            }
                            // Adds a last row that has only one box. Example: five items create
                            // rows at i = 0, 2 and 4. Rows end when i reaches 2 and 4, and the
                            // third row is added here because the loop stops at i = 5 with flag
                            // still true.
                            if (flag) {
                                expert_check_parent.addView(imageChange)
                            }
                            flag = false
                            imageChange = null
                            val jsonArray = jsonObject.getJSONArray("function")
                            // The "function" array is handled the same way. Its states go to
                            // expert_check, and its rows go into special_check_parent.
                            expert_check = arrayOfNulls(jsonArray.length());
                            run {
                                var i = 0
                                while (i < jsonArray.length()) {
                                    val jsonObject1 = jsonArray.getJSONObject(i)
                                    function_list_id.add(jsonObject1.getInt("id"))
                                    function_list.add(jsonObject1.getString("title"))
                                    expert_check[i] = false
                                    if (i % 2 == 0) {
                                        imageChange = LinearLayout(this@ContractorActivity)
                                        imageChange.layoutParams = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT
                                        )
                                        imageChange.orientation = LinearLayout.HORIZONTAL
                                        flag = true
                                    }
                                    layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        1.0f
                                    )
                                    val specialTypeName1 = CheckBox(this@ContractorActivity)
                                    specialTypeName1.layoutParams = layoutParams
                                    specialTypeName1.text = jsonObject1.getString("title")
                                    val position = i
                                    specialTypeName1.setOnCheckedChangeListener { buttonView, isChecked ->
                                        expert_check[position] = isChecked
                                    }
                                    // Same !! reasoning as for the "special" rows.
                                    imageChange!!.addView(specialTypeName1)
                                    i++
                                    if (i % 2 == 0) {
                                        special_check_parent.addView(imageChange)
                                        flag = false
                                        imageChange = null
                                    }
                                }
                            }
                            if (flag) {
                                special_check_parent.addView(imageChange)
                            }
                        } catch (e: Exception) {
                            // Removes any boxes added before the failure and empties both arrays.
                            // Lists that were partly filled are not cleared here, but with empty
                            // arrays submit_detail finds nothing ticked and stops at validation.
                            expert_check_parent.removeAllViews()
                            special_check_parent.removeAllViews()
                            special_check = arrayOfNulls(0)
                            expert_check = arrayOfNulls(0)
                            Utils.toast_center(this@ContractorActivity, "இணைய சேவையை சரிபார்க்கவும்")
                        }
                        // Runs after success and after failure, so the state spinner is filled in
                        // both cases.
                        state_fill()
                        progresslay!!.visibility = View.GONE
                    }
                }
            }
        }
        // Exceptions from building or sending the request are swallowed, so the message below is
        // still sent and the progress layout still gets hidden.
        val feedback_update_thread: Thread = object : Thread() {
            override fun run() {
                try {
                    System.out.println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("action", "get_food_preparation_for")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The JSON body is posted, and the returned string becomes the shared result
                    // read by the handler.
                    result = sh.makeServiceCall("https://app-server.example/api/post_page.php", jsonObject)
                    System.out.println("feedback_update_thread ends")
                } catch (e: Exception) {
                }
                handler.sendEmptyMessage(0)
            }
        }
        feedback_update_thread.start()
    }


    /**
     * Builds the request thread first, then validates on the calling thread. The thread starts
     * only when every check passes, and then the method returns early.
     */
    fun submit_detail() {
        // Bound to the main looper, because submit_detail is called from the click listener.
        val handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    try {
                        var status = ""
                        // Expects a JSON array, and status ends up as the last element's "status".
                        // Example: [{"status":"x"},{"status":"contractor_inserted"}] gives
                        // contractor_inserted. An empty array leaves status blank, which falls
                        // into the else branch.
                        val jsonArray1 = JSONArray(result)
                        for (k in 0 until jsonArray1.length()) {
                            val jsonObject1 = jsonArray1.getJSONObject(k)
                            status = jsonObject1.getString("status")
                        }
                        when (status) {
                            "contractor_inserted" -> {
                                progresslay!!.visibility = View.GONE
                                val builder1 =
                                    Dialog(this@ContractorActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                builder1.setContentView(R.layout.submit_lay_dialog)
                                // The dialog cannot be dismissed by an outside touch or by back.
                                // Only btnSend closes it, and it returns RESULT_OK to the caller
                                // before finishing.
                                builder1.setCanceledOnTouchOutside(false)
                                builder1.setCancelable(false)
                                val btnSend = builder1.findViewById<AppCompatButton>(R.id.btnSend)
                                val btncancel = builder1.findViewById<AppCompatButton>(R.id.btncancel)
                                val textt = builder1.findViewById<AppCompatTextView>(R.id.textt)
                                val cancel_card = builder1.findViewById<CardView>(R.id.cancel_card)
                                val ok_card = builder1.findViewById<CardView>(R.id.ok_card)
                                val title = builder1.findViewById<AppCompatTextView>(R.id.textView1)
                               textt.text = "அன்பான பயனாளரே!\n" +
                                        "     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'சமையல் காண்ட்ராக்டர்' பகுதியில் காண்பிக்கப்படும்."
                                btnSend.setOnClickListener(View.OnClickListener {
                                    builder1.dismiss()
                                    val returnIntent = Intent()
                                    setResult(RESULT_OK, returnIntent)
                                    finish()
                                })
                                // Showing a dialog for an activity that is already finishing can
                                // fail, so the dialog is shown only while the activity is still
                                // active.
                                if (!(this@ContractorActivity).isFinishing()) {
                                    builder1.show()
                                }
                            }
                            "inactive_user" -> {
                                // The submit button stays disabled. Its only button returns
                                // RESULT_CANCELED and finishes the activity.
                                progresslay!!.visibility = View.GONE
                                val builder =
                                    Dialog(this@ContractorActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                builder.setContentView(R.layout.submit_lay_dialog)
                                builder.setCanceledOnTouchOutside(false)
                                builder.setCancelable(false)
                                val btnSend = builder.findViewById<AppCompatButton>(R.id.btnSend)
                                val btncancel = builder.findViewById<AppCompatButton>(R.id.btncancel)
                                val textt = builder.findViewById<AppCompatTextView>(R.id.textt)
                                val cancel_card = builder.findViewById<CardView>(R.id.cancel_card)
                                val ok_card = builder.findViewById<CardView>(R.id.ok_card)
                                val title = builder.findViewById<AppCompatTextView>(R.id.textView1)
                                textt.text = "அன்பான பயனாளரே!\n" +
                                        "     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."
                                btnSend.setOnClickListener(View.OnClickListener {
                                    builder.dismiss()
                                    val returnIntent = Intent()
                                    setResult(RESULT_CANCELED, returnIntent)
                                    finish()
                                })
                                if (!(this@ContractorActivity).isFinishing()) {
                                    builder.show()
                                }
                            }
                            else -> {
                                // Any other status re-enables the button so the user can retry
                                // with the same form.
                                progresslay!!.visibility = View.GONE
                                Utils.toast_center(this@ContractorActivity, "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                                submit.isEnabled = true
                            }
                        }
                    } catch (e: Exception) {
                        // A parse failure, including a result that is not an array, is treated
                        // like a rejected submit.
                        progresslay!!.visibility = View.GONE
                        Utils.toast_center(this@ContractorActivity, "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                        submit.isEnabled = true
                    }
                }
            }
        }
        // Reads the form fields and check arrays on this worker thread to build the add_contractor
        // payload. A JSONException while filling it is printed, and the partly built object is
        // still posted.
        val feedback_update_thread: Thread = object : Thread() {
            override fun run() {
                try {
                    System.out.println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("action", "add_contractor")
                        jsonObject.put("name", "" + name_edit.text.trim())
                        jsonObject.put("phone", "" + mobile_edit.text.trim())
                        jsonObject.put("company_name", "" + company_edit.text.trim())
                        jsonObject.put("experience", "" + experience_edit.text.trim())
                        jsonObject.put("max_person", "" + members_edit.text.trim())
                        // Reset on every run so a retry does not append to the ids from an earlier
                        // attempt. Example: expert_check [true,false,true] with function_list_id
                        // [4,7,9] gives "4,9".
                        expert_string = ""
                        for (i in expert_check.indices) {
                            val messages = expert_check[i]
                            if (messages!!) {
                                expert_string =
                                    if (expert_string == "") "" + function_list_id[i].toString() else expert_string + "," + function_list_id[i].toString()
                            }
                        }
                        jsonObject.put("food_preparation_for", "" + expert_string)
                        // Built the same way from special_check and expert_list_id.
                        special_string = ""
                        for (i in special_check.indices) {
                            val messages = special_check[i]
                            if (messages!!) {
                                special_string =
                                    if (special_string == "") "" + expert_list_id[i].toString() else special_string + "," + expert_list_id[i].toString()
                            }
                        }
                        jsonObject.put("special", "" + special_string)
                        // Validation already required positions above 0, so these are real row ids
                        // and not the placeholder's 0.
                        jsonObject.put("state", "" + state_list_id[state_spinner.selectedItemPosition])
                        jsonObject.put(
                            "district",
                            "" + district_list_id[district_spinner.selectedItemPosition]
                        )
                        jsonObject.put("taluk", "" + taluk_list_id[taluk_spinner.selectedItemPosition])
                        jsonObject.put("user_id", "" + sp.getString(this@ContractorActivity, "user_id"))
                        // Address and details are sent untrimmed, unlike the fields above.
                        jsonObject.put("address", "" + address_edit.text)
                        jsonObject.put("details", "" + details_edit.text)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result = sh.makeServiceCall("https://app-server.example/api/post_page.php", jsonObject)
                    System.out.println("feedback_update_thread ends")
                } catch (e: Exception) {
                    System.out.println("sout : $e")
                }
                // Sent even when the request threw. The handler then parses whatever result
                // already holds.
                handler.sendEmptyMessage(0)
            }
        }
        // The network is checked again here, as well as in the click listener.
        if (Utils.isNetworkAvailable(this)) {
            // The arrays are copied into lists only to scan them for any ticked entry.
            val list = ArrayList(
                listOf(*expert_check)
            )
            val list1 = ArrayList(
                listOf(*special_check)
            )
            // Set to "true" if any "function" box is ticked. check_type1 below does the same for
            // the "special" boxes.
            var check_type = "false"
            for (k in list) {
                if (k!!) {
                    check_type = "true"
                }
            }
            var check_type1 = "false"
            for (k in list1) {
                if (k!!) {
                    check_type1 = "true"
                }
            }
            System.out.println("list 1 : $list")
            System.out.println("list  : $list1")
            // Checks run in order, and only the first failure shows its toast. The trim lambda
            // removes characters up to and including space from both ends.
            if (company_edit.text.toString().trim { it <= ' ' }.length == 0) {
                Utils.toast_center(this, "கம்பெனி பெயரை உள்ளிடவும்")
            } else if (name_edit.text.toString().trim { it <= ' ' }.length == 0) {
                Utils.toast_center(this, "காண்ட்ராக்டர் பெயரை உள்ளிடவும்")
            } else if (mobile_edit.text.length != 10) {
                Utils.toast_center(this, "சரியான அலைபேசி எண்ணை உள்ளிடவும்")
            } else if (state_spinner.selectedItemPosition == 0) {
                Utils.toast_center(this, "மாநிலத்தை தேர்வு செய்க")
            } else if (district_spinner.selectedItemPosition == 0) {
                Utils.toast_center(this, "மாவட்டத்தை தேர்வு செய்க")
            } else if (taluk_spinner.selectedItemPosition == 0) {
                Utils.toast_center(this, "நகரத்தை தேர்வு செய்க")
            } else if (address_edit.text.toString().trim { it <= ' ' }.length == 0) {
                Utils.toast_center(this, "முகவரியை உள்ளிடவும்")
            } else if (experience_edit.text.trim().isEmpty()) {
                Utils.toast_center(this, "தங்களின் சமையல் அனுபவத்தை உள்ளிடவும்")
            } else if (check_type1 == "false") {
                Utils.toast_center(this, "தங்களுக்கு தெரிந்த சமையல் முறையை தேர்வுசெய்க")
            } else if (check_type == "false") {
                Utils.toast_center(this, "தங்கள் சமையல் செய்யும் நிகழ்ச்சியை தேர்வுசெய்க")
            } else {
                // The early return skips the re-enable below, leaving the button disabled until
                // the handler decides.
                progresslay!!.visibility = View.VISIBLE
                feedback_update_thread.start()
                return
            }
            // Re-enabled when a check fails. After a request starts, the handler re-enables it
            // when the submit does not succeed.
            submit.isEnabled = true
        } else {
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்...")
        }
    }





    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The database is closed before super.onDestroy(). load_category's handler checks
        // isDestroyed, so it never calls state_fill after this point.
        sqLiteDatabase?.close()
        super.onDestroy()
    }
}
