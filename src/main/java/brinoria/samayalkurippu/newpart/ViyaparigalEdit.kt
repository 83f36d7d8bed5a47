/*
 * Lets a user edit an existing trader entry that arrives in the launching Intent's extras, then
 * posts the changes to a PHP endpoint. onCreate fills the form from the extras. load_category then
 * fetches the product list on a worker thread and, back on the UI thread, builds a two-column
 * checkbox grid and calls state_fill. Selecting a state fills the district spinner from local
 * SQLite tables, and selecting a district fills the taluk spinner; each step preselects the value
 * given in the extras. submit_detail validates the form, posts it on another worker thread and
 * shows a dialog or toast from the reply. Both requests hand their raw reply over through the
 * shared result field.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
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

class ViyaparigalEdit : AppCompatActivity() {
    lateinit var company_edit: EditText
    lateinit var mobile_edit: EditText
    lateinit var checkBox: CheckBox
    lateinit var back: ImageView
    lateinit var imm: InputMethodManager
    /**
     * Raw reply text of the most recent HTTP call. The worker threads write it and the Handler
     * callbacks read it after sendEmptyMessage, so load_category and submit_detail share this one
     * field.
     */
    var result = ""
    lateinit var porul_check_parent: LinearLayout
    lateinit var progresslay: RelativeLayout
    lateinit var checkBox_motham: CheckBox
    lateinit var checkBox_sillarai: CheckBox
    lateinit var state_category: EditText
    lateinit var distict_category: EditText
    lateinit var taluk_category: EditText
    var expert_adapter: ArrayAdapter<*>? = null
    var expert_list = ArrayList<String>()
    var expert_list_id = ArrayList<Int>()
    /**
     * Product titles and ids in the order the server returned them. Index i matches
     * expert_check[i] and the i-th checkbox in the grid.
     */
    var function_list = ArrayList<String>()
    var function_list_id = ArrayList<Int>()
    var sp = SharedPreference()
    /**
     * Holds one entry per product checkbox, updated by each box's listener. It is resized when the
     * product list arrives, so it stays empty until load_category's reply is parsed.
     */
    var expert_check: Array<Boolean?> = arrayOfNulls(0)
    var expert_string = ""
    var special_string = ""
    lateinit var special_check: Array<Boolean?>
    lateinit var state_spinner: AppCompatSpinner
    lateinit var district_spinner: AppCompatSpinner
    var sqLiteDatabase: SQLiteDatabase? = null
    /**
     * Spinner rows and their database ids are kept as parallel lists. Index 0 is the prompt row
     * with id 0, so spinner position p maps to state_list_id[p]; the district and taluk lists
     * follow the same layout.
     */
    var state_list = ArrayList<Any>()
    var state_list_id = ArrayList<Int>()
    var state_adapter: ArrayAdapter<*>? = null
    var district_list = ArrayList<Any>()
    var district_list_id = ArrayList<Int>()
    var district_adapter: ArrayAdapter<*>? = null

    var taluk_list = ArrayList<Any>()
    var taluk_list_id = ArrayList<Int>()
    var taluk_adapter: ArrayAdapter<*>? = null

    lateinit var taluk_spinner: AppCompatSpinner
    lateinit var name_edit: EditText
    lateinit var id_edit: EditText
    /**
     * Record id taken from the "id" extra and sent back as "id" on submit, so the server updates
     * that entry.
     */
    var id_edit_kalyanstore: String? = ""
    lateinit var address: EditText
    lateinit var details: EditText
    lateinit var submit: TextView

    /**
     * These values come from the extras and drive preselection. state, district and taluk must
     * hold numeric ids, because the fill methods call toInt() on them.
     */
    var state: String? = ""
    var district: String? = ""
    var taluk: String? = ""
    var function: String? = ""
    /**
     * "1" turns the door delivery checkbox on; any other value leaves it off.
     */
    var doordelivery: String? = ""
    var btype: String? = ""
    /**
     * Back closes the screen without setting a result.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viyaparigal)

        onBackPressedDispatcher.addCallback(
            this,
            onBackPressedCallback
        )

        id_edit = findViewById(R.id.id_edit)
        company_edit = findViewById(R.id.company_edit)
        name_edit = findViewById(R.id.name_edit)
        mobile_edit = findViewById(R.id.mobile_edit)

        porul_check_parent = findViewById(R.id.porul_check_parent)

        progresslay = findViewById(R.id.progresslay)
        back = findViewById(R.id.back)
        submit = findViewById(R.id.submit_text)
        state_spinner = findViewById(R.id.state_spinner)
        district_spinner = findViewById(R.id.distict_spinner)
        taluk_spinner = findViewById(R.id.taluk_spinner)
        state_category = findViewById(R.id.state_category)
        distict_category = findViewById(R.id.distict_category)
        taluk_category = findViewById(R.id.taluk_category)

        checkBox = findViewById(R.id.checkbox)
        checkBox_motham = findViewById(R.id.checkbox_motham)
        checkBox_sillarai = findViewById(R.id.checkbox_silarai)

        address = findViewById(R.id.address_edit)
        details = findViewById(R.id.details_edit)

        val tit = findViewById<TextView>(R.id.tit)

        tit.text = "வியாபாரிகள் மாற்ற"

        // The launching Intent must carry extras; a missing key only yields a null string for that
        // field.
        val bundle = intent.extras


        company_edit.setText(bundle!!.getString("companyname"))
        name_edit.setText(bundle.getString("aname"))
        mobile_edit.setText(bundle.getString("mobile"))
        id_edit.setText(bundle.getString("userid"))
        id_edit_kalyanstore = bundle.getString("id")

        state = bundle.getString("state")
        district = bundle.getString("district")
        taluk = bundle.getString("taluk")
        function = bundle.getString("porul")
        btype = bundle.getString("btype")
        doordelivery = bundle.getString("delivery")

        address.setText(bundle.getString("address"))
        details.setText(bundle.getString("details"))

        if (doordelivery == "1")
            checkBox.isChecked = true
        else
            checkBox.isChecked = false

        company_edit.requestFocus()
        company_edit.setSelection(company_edit.text.toString().length)

        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // Replaces the userid extra with the user_id stored in SharedPreference, the same value
        // that submit_detail sends as user_id.
        id_edit.setText("" + sp.getString(this, "user_id"))

        // btype is a comma list: "0" maps to checkBox_sillarai, "1" to checkBox_motham, and both
        // ids in either order check both boxes. Any other value leaves both unchecked.
        // submit_detail writes this same encoding back.
        if (btype == "0,1" || btype == "1,0") {
            checkBox_motham.isChecked = true
            checkBox_sillarai.isChecked = true
        } else if (btype == "0") {
            checkBox_sillarai.isChecked = true
        } else if (btype == "1") {
            checkBox_motham.isChecked = true
        }


        // Opens the app-private database myDB. The fill methods query its state, district and
        // taluk tables here, and they expect those tables to exist already.
        sqLiteDatabase = openOrCreateDatabase("myDB", MODE_PRIVATE, null)

        state_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position 0 is the prompt row, so only a real state loads districts. Choosing the
                // prompt hides both lower spinners and clears their captions.
                if (position > 0) {
                    spinner_fill(position)
                } else {
                    district_spinner.visibility = View.GONE
                    distict_category.setText("")
                    taluk_spinner.visibility = View.GONE
                    taluk_category.setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        district_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // A real district loads its taluks; the prompt row hides the taluk spinner and
                // clears its caption.
                if (position > 0) {
                    taluk_fill(position)
                } else {
                    taluk_spinner.visibility = View.GONE
                    taluk_category.setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Hides the keyboard when a spinner is touched. Returning false lets the spinner still
        // handle the touch and open its list.
        state_spinner.setOnTouchListener { v, event ->
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }

        district_spinner.setOnTouchListener { v, event ->
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }

        taluk_spinner.setOnTouchListener { v, event ->
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }


        // state_fill runs only from load_category's reply handler, so without a network neither
        // products nor states are loaded.
        if (Utils.isNetworkAvailable(this)) {
            load_category()
        } else {
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
        }

        submit.setOnClickListener {

            if (Utils.isNetworkAvailable(this)) {
                // Disabled to block repeated taps. submit_detail enables it again when a
                // validation check fails or when the reply arrives.
                submit.isEnabled = false;
                submit_detail()
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Rebuilds the state spinner from state_list_table, with a prompt row at position 0, then
     * selects the row whose id equals the state extra. Example: ids [0, 4, 7] with state "7"
     * select position 2, and the state listener then fills the districts.
     */
    fun state_fill() {

        val selectTeQuery = "select * from state_list_table"

        val cursor = sqLiteDatabase!!.rawQuery(selectTeQuery, null)

        var pos = 0
        state_list_id.clear()
        state_list.clear()

        state_list.add("மாநிலத்தை தேர்வு செய்க")
        state_list_id.add(0)

        // Fills the caption with spaces before the spinner is shown.
        state_category.setText("  ")
        state_spinner.visibility = View.VISIBLE

        val pos1 = cursor.count
        while (pos < pos1) {
            // Rows are read by absolute position from 0 to count-1, keeping each name and id at
            // the same index.
            cursor.moveToPosition(pos)
            state_list.add(cursor.getString(cursor.getColumnIndexOrThrow("state_name")))
            state_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            pos++
        }

        state_adapter = ArrayAdapter<Any>(this, R.layout.spinner, state_list)
        state_spinner.adapter = state_adapter
        // indexOf turns the saved id into its spinner position in the parallel id list.
        state_spinner.setSelection(state_list_id.indexOf(state!!.toInt()))
    }


    /**
     * Loads the districts of the state at the given spinner position, using state_list_id to find
     * that state's id. It then preselects the district extra, so the district listener goes on to
     * fill the taluks. It runs again on every state change and each time rebuilds the lists from
     * scratch.
     */
    fun spinner_fill(position: Int) {

        // The state id is concatenated into the SQL as a quoted literal.
        val selectTeQuery =
            "select * from district_list_table where state_id='" + state_list_id[position] + "'"

        val cursor = sqLiteDatabase!!.rawQuery(selectTeQuery, null)

        var pos = 0
        district_list_id.clear()
        district_list.clear()

        district_list.add("மாவட்டத்தை தேர்வு செய்க")
        district_list_id.add(0)
        distict_category.setText(" ")
        district_spinner.visibility = View.VISIBLE

        val pos1 = cursor.count
        while (pos < pos1) {
            cursor.moveToPosition(pos)
            district_list.add(cursor.getString(cursor.getColumnIndexOrThrow("district_name")))
            district_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            pos++
        }

        district_adapter = ArrayAdapter<Any>(this, R.layout.spinner, district_list)
        district_spinner.adapter = district_adapter
        district_spinner.setSelection(district_list_id.indexOf(district!!.toInt()))

    }

    /**
     * Follows the same pattern for the taluks of the chosen district. Unlike the other two, the
     * taluk spinner is only made visible when the district has rows, yet the adapter is set either
     * way, holding just the prompt when the district has none.
     */
    fun taluk_fill(position: Int) {

        val selectTeQuery =
            "select * from taluk_list_table where district_id='" + district_list_id[position] + "' "

        val cursor = sqLiteDatabase!!.rawQuery(selectTeQuery, null)

        // The taluk lists are reset on every call and refilled when the district has rows.
        taluk_list.clear()
        taluk_list_id.clear()

        taluk_list.add("நகரத்தை தேர்வு செய்க...")
        taluk_list_id.add(0)
        if (cursor.count > 0) {
            var pos = 0

            taluk_category.setText("  ")
            taluk_spinner.visibility = View.VISIBLE

            val pos1 = cursor.count
            while (pos < pos1) {
                cursor.moveToPosition(pos)
                taluk_list.add(cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")))
                taluk_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                pos++
            }
        }
        taluk_adapter = ArrayAdapter<Any>(this, R.layout.spinner, taluk_list)
        taluk_spinner.adapter = taluk_adapter
        // Preselects the taluk from the extras by its id.
        taluk_spinner.setSelection(taluk_list_id.indexOf(taluk!!.toInt()))
    }

    /**
     * Fetches the product list with action get_product_vyabharigal and builds one checkbox per
     * product under porul_check_parent. The Handler is bound to the calling thread's Looper, so
     * this must be called from a thread that has one, as onCreate's main thread does.
     */
    fun load_category() {
        // The overlay stays up until the reply handler has built the grid and filled the states.
        progresslay.visibility = View.VISIBLE;

        expert_list.clear()
        expert_list_id.clear()

        function_list.clear()
        function_list_id.clear()

        val threadHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(Runnable {
                    if (applicationContext != null) {
                        try {
                            // A reply that does not parse as a JSON array throws here. The catch
                            // below then leaves the grid unbuilt, but state_fill still runs after
                            // it.
                            val jsonArray = JSONArray(result)

                            // Sized to the product count, so index pos always lines up with the
                            // checkbox built at pos.
                            expert_check = arrayOfNulls(jsonArray.length())

                            val checkboxMargin = resources.getDimensionPixelSize(R.dimen.checkbox_margin)

                            // Checkboxes are laid out two per row
                            var rowLayout: LinearLayout? = null

                            var checkboxesInRow = 0

                            for (pos in 0 until jsonArray.length()) {
                                val array_data = jsonArray.getJSONObject(pos)

                                function_list_id.add(array_data.getInt("id"))
                                function_list.add(array_data.getString("title"))

                                expert_check[pos] = false

                                // Even positions open a new row and odd positions close it.
                                // Example with 5 products: two rows hold items 0-1 and 2-3, and
                                // item 4 is left in an open row that the check after the loop
                                // adds.
                                if (pos % 2 == 0) {
                                    rowLayout = LinearLayout(this@ViyaparigalEdit)
                                    rowLayout.layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    rowLayout.orientation = LinearLayout.HORIZONTAL
                                    checkboxesInRow = 1
                                }

                                // Width MATCH_PARENT with weight 1 makes the two boxes in a row
                                // share its width equally.
                                val checkboxLayout = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    1.0f
                                )
                                checkboxLayout.setMargins(
                                    checkboxMargin,
                                    checkboxMargin,
                                    checkboxMargin,
                                    checkboxMargin
                                )

                                val checkbox = CheckBox(this@ViyaparigalEdit)
                                checkbox.layoutParams = checkboxLayout
                                checkbox.textSize = 12F
                                checkbox.text = array_data.getString("title")


                                // The listener is attached before the initial isChecked
                                // assignment, so a product preselected from the extras is also
                                // recorded as true in expert_check.
                                checkbox.setOnCheckedChangeListener { compoundButton, b ->
                                    expert_check[pos] = b
                                }

                                // The stored porul text is matched with contains, a substring
                                // test, so a title also counts as selected when it appears inside
                                // a longer stored text.
                                checkbox.isChecked = function!!.contains(checkbox.text.toString())

                                rowLayout!!.addView(checkbox)
                                // After an odd position the row holds two boxes, so it is attached
                                // and the counter reset.
                                if ((pos + 1) % 2 == 0) {
                                    porul_check_parent.addView(rowLayout)
                                    rowLayout = null
                                    checkboxesInRow = 0
                                }
                            }
                            // checkboxesInRow is still 1 only when the last row received a single
                            // box.
                            if (checkboxesInRow == 1) {
                                porul_check_parent.addView(rowLayout)
                            }
                        } catch (e: JSONException) {
                        }
                        state_fill()
                        progresslay.visibility = View.GONE;

                    }
                })
            }
        }
        // The worker thread posts the request, stores the reply in result and then always signals
        // the handler, even after a failed call, so the overlay is cleared and the states are
        // filled.
        Thread(Runnable {
            try {
                println("feedback_update_thread starts")
                val sh = HttpHandler()


                val jsonObject = JSONObject()

                try {
                    jsonObject.put("action", "get_product_vyabharigal")

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The reply is non-null-asserted, so a null throws inside this try and leaves
                // result holding its earlier value.
                result =
                    sh.makeServiceCall("https://backend.example/samayal/api/post_page.php", jsonObject)!!
                println("feedback_update_thread ends")
            } catch (e: Exception) {
            }
            threadHandler.sendEmptyMessage(0)
        }).start()
    }

    /**
     * Validates the form on the UI thread. Only if every check passes does it start a thread that
     * posts action add_vyabharigal with the form fields and the chosen ids. The handler then maps
     * the reply's status to a dialog, a toast or a finished activity.
     */
    fun submit_detail() {
        val threadHandler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(Runnable {
                    // Runs for every reply, so the button becomes usable again whatever the
                    // outcome.
                    submit.isEnabled = true
                    try {
                        var status_msg = ""
                        val jsonArray = JSONArray(result)
                        // Only the status of the last object in the reply array is kept.
                        for (pos in 0 until jsonArray.length()) {
                            val contact = jsonArray.getJSONObject(pos)
                            status_msg = contact.getString("status")
                        }
                        // On success, a dialog that cannot be cancelled asks for its button, which
                        // ends the activity with RESULT_OK.
                        if (status_msg == "vyabharigal_updated") {
                            progresslay.visibility = View.GONE
                            val dialog = Dialog(
                                this@ViyaparigalEdit,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                            )
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val Send = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val textt = dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val cancelCard = dialog.findViewById<CardView>(R.id.cancel_card)
                            val okCArd = dialog.findViewById<CardView>(R.id.ok_card)
                            val textView1 = dialog.findViewById<AppCompatTextView>(R.id.textView1)

                            textt.text =
                                "அன்பான பயனாளரே!\n     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'வியாபாரிகள்' பகுதியில் காண்பிக்கப்படும்."
                            Send.setOnClickListener {
                                dialog.dismiss()
                                val resultIntent = Intent()
                                setResult(RESULT_OK, resultIntent)
                                finish()
                            }
                            // Avoids showing a window for an activity that is already closing.
                            if (!isFinishing) {
                                dialog.show()
                            }

                        } else if (status_msg == "inactive_user") {
                            progresslay.visibility = View.GONE
                            val dialog = Dialog(
                                this@ViyaparigalEdit,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                            )
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val Send = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val textt = dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val cancelCard = dialog.findViewById<CardView>(R.id.cancel_card)
                            val okCArd = dialog.findViewById<CardView>(R.id.ok_card)
                            val textView1 = dialog.findViewById<AppCompatTextView>(R.id.textView1)

                            textt.text =
                                "அன்பான பயனாளரே!\n     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."
                            Send.setOnClickListener {
                                dialog.dismiss()
                                val resultIntent = Intent()
                                setResult(RESULT_CANCELED, resultIntent)
                                finish()
                            }
                            if (!isFinishing) {
                                dialog.show()
                            }
                        } else {
                            progresslay.visibility = View.GONE
                            Utils.toast_center(
                                this@ViyaparigalEdit,
                                "தங்களின் தகவல் பதிவேற்றவில்லை... மீண்டும் முயற்சி செய்யவும்"
                            )
                        }
                    } catch (e: JSONException) {
                        // A reply that is not a JSON array is handled like a failed update.
                        progresslay.visibility = View.GONE
                        Utils.toast_center(
                            this@ViyaparigalEdit,
                            "தங்களின் தகவல் பதிவேற்றவில்லை... மீண்டும் முயற்சி செய்யவும்"
                        )
                    }
                })
            }
        }
        // The thread object is created on every call but started only after validation passes. Its
        // state is checked below to decide whether the button stays enabled.
        val myThread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()


                    val jsonObject = JSONObject()

                    try {
                        jsonObject.put("action", "add_vyabharigal")
                        jsonObject.put("id", id_edit_kalyanstore)
                        jsonObject.put("name", "" + name_edit.text)
                        jsonObject.put("phone_no", "" + mobile_edit.text)
                        jsonObject.put("office_name", "" + company_edit.text)
                        jsonObject.put("address", "" + address.text)
                        jsonObject.put("details", "" + details.text)
                        // Spinner positions are turned back into database ids through the parallel
                        // id lists; validation has already ruled out position 0, the prompt row.
                        jsonObject.put("state", "" + state_list_id[state_spinner.selectedItemPosition])
                        jsonObject.put(
                            "district",
                            "" + district_list_id[district_spinner.selectedItemPosition]
                        )
                        jsonObject.put(
                            "taluk",
                            "" + taluk_list_id[taluk_spinner.selectedItemPosition]
                        )
                        jsonObject.put("user_id", "" + sp.getString(this@ViyaparigalEdit, "user_id"))

                        if (checkBox.isChecked) {
                            jsonObject.put("door_delivery", "1")
                        } else {
                            jsonObject.put("door_delivery", "0")
                        }

                        // Joins the ids of checked products with commas in grid order. For
                        // example, checked positions 0 and 2 with ids 5 and 9 give "5,9".
                        expert_string = ""
                        val length = expert_check.size
                        for (i in 0 until length) {
                            if (expert_check[i] == true) {
                                expert_string =
                                    if (expert_string == "") {
                                        "" + function_list_id[i]
                                    } else {
                                        expert_string + "," + function_list_id[i]
                                    }
                            }
                        }
                        jsonObject.put("ready_product", "" + expert_string)

                        // This local btype shadows the field and uses the encoding read in
                        // onCreate. Validation requires at least one box to be checked, so it
                        // always gets one of the three values.
                        var btype = ""

                        if (checkBox_motham.isChecked && checkBox_sillarai.isChecked) {
                            btype = "0,1"
                        } else if (!checkBox_motham.isChecked && checkBox_sillarai.isChecked) {
                            btype = "0"
                        } else if (checkBox_motham.isChecked && !checkBox_sillarai.isChecked) {
                            btype = "1"
                        }

                        jsonObject.put("business_type", "" + btype)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // A failed or null call is caught below, and the handler then parses whatever
                    // result held before.
                    result = sh.makeServiceCall(
                        "https://backend.example/samayal/api/post_page.php",
                        jsonObject
                    )!!
                    println("feedback_update_thread ends")
                } catch (e: java.lang.Exception) {
                    println("sout : $e")
                }
                threadHandler.sendEmptyMessage(0)
            }
        }

        if (Utils.isNetworkAvailable(this)) {
            val name_check = expert_check.toList()

            // Becomes "true" when any product box is checked. When no products have loaded it
            // stays "false" and the form is refused.
            var porul_check = "false"
            for (porul in name_check) {
                if (porul == true) {
                    porul_check = "true"
                }
            }

            println("list  : $name_check")

            // The checks run in order and only the first failure is toasted. trim { it <= ' ' }
            // drops leading and trailing spaces and control characters before the empty test.
            if (company_edit.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center(this, "கம்பெனி/கடையின் பெயரை உள்ளிடவும்")
            } else if (name_edit.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center(this, "வியாபாரி பெயரை உள்ளிடவும்")
            } else if (mobile_edit.text.length != 10) {
                Utils.toast_center(this, "சரியான அலைபேசி எண்ணை உள்ளிடவும்")
            } else if (state_spinner.selectedItemPosition == 0) {
                Utils.toast_center(this, "மாநிலத்தை தேர்வு செய்க")
            } else if (district_spinner.selectedItemPosition == 0) {
                Utils.toast_center(this, "மாவட்டத்தை தேர்வு செய்க")
            } else if (taluk_spinner.selectedItemPosition == 0) {
                Utils.toast_center(this, "நகரத்தை தேர்வு செய்க")
            } else if (address.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center(this, "முகவரியை உள்ளிடவும்")
            } else if (porul_check == "false") {
                Utils.toast_center(this, "பொருளை தேர்வுசெய்க")
            } else if (!checkBox_sillarai.isChecked && !checkBox_motham.isChecked) {
                Utils.toast_center(this, "வியாபார முறை தேர்வுசெய்க")
            } else {
                // The reply handler hides this overlay again on every outcome except a success
                // dialog, which finishes the activity.
                progresslay.visibility = View.VISIBLE;
                myThread.start()
            }
            // Re-enabled here only when a check failed; once the request thread has started, the
            // reply handler enables it.
            submit.isEnabled = myThread.state == Thread.State.NEW
        } else {
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்...")
        }
    }

    /**
     * Adds nothing beyond the superclass call; the form is not reloaded on resume.
     */
    public override fun onResume() {
        super.onResume()
    }
}
