/*
 * Collects a store's registration details and posts them to the backend in one activity. On start
 * it fetches the product list on a worker thread and builds two-per-row checkboxes from it. Its
 * reply handler then fills the state spinner from the local myDB tables, and choosing a state or
 * district refills the spinner below it. Submitting validates the form, sends the fields and
 * chosen product ids on another worker thread, and shows a dialog or toast from the reply. Both
 * requests hand their reply to a main-thread Handler through the shared result field. Every
 * spinner list starts with a prompt entry whose id is 0.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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

@Suppress("DEPRECATION")
class KalyanStore : AppCompatActivity() {
    var expert_adapter: ArrayAdapter<*>? = null
    /**
     * One flag per product row from the server, at the same index as function_list_id. It is sized
     * and filled with false when the products load, and each checkbox's listener writes its own
     * slot.
     */
    var expert_check: Array<Boolean?> = arrayOfNulls(0)
    var imm: InputMethodManager? = null
    var checkBox: CheckBox? = null
    /**
     * Progress overlay, shown while a request is running and hidden by each reply handler.
     */
    lateinit var progresslay: RelativeLayout
    /**
     * Opened in onCreate and read by state_fill, spinner_fill and taluk_fill. It must already hold
     * state_list_table, district_list_table and taluk_list_table.
     */
    var sqLiteDatabase: SQLiteDatabase? = null
    lateinit var id_edit: EditText
    lateinit var mobile_edit: EditText
    lateinit var name_edit: EditText
    lateinit var company_edit: EditText
    lateinit var address: EditText
    lateinit var details: EditText
    lateinit var submit: TextView
    lateinit var porul_check_parent: LinearLayout
    lateinit var distict_category: EditText
    lateinit var taluk_category: EditText
    lateinit var state_spinner: AppCompatSpinner
    lateinit var district_spinner: AppCompatSpinner
    lateinit var taluk_spinner: AppCompatSpinner
    lateinit var state_category: EditText
    var expert_list = ArrayList<String>()
    var expert_list_id = ArrayList<Int>()

    /**
     * Product titles and ids from the server, in reply order, so index i here matches checkbox i
     * and expert_check[i].
     */
    var function_list = ArrayList<String>()
    var function_list_id = ArrayList<Int>()
    lateinit var special_check: Array<Boolean?>
    var sp = SharedPreference()
    /**
     * Written by the worker threads and read by their handlers after the message arrives. A
     * request that throws leaves the earlier value here, which the handler then parses.
     */
    var result: String? = null
    var expert_string = ""
    var special_string = ""
    var state_adapter: ArrayAdapter<*>? = null
    var district_adapter: ArrayAdapter<*>? = null
    var taluk_adapter: ArrayAdapter<*>? = null
    lateinit var back: ImageView
    /**
     * Each display list holds the prompt text at index 0, and its *_list_id partner holds 0 there.
     * Spinner position p then maps to database id *_list_id[p].
     */
    var state_list = ArrayList<Any>()
    var state_list_id = ArrayList<Int>()
    var district_list = ArrayList<Any>()
    var district_list_id = ArrayList<Int>()
    var taluk_list = ArrayList<Any>()
    var taluk_list_id = ArrayList<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kalyan_store)
        // The callback property is initialized when the activity is constructed, so it already
        // exists here even though it is declared at the end of the class.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        id_edit = findViewById(R.id.id_edit)
        company_edit = findViewById(R.id.company_edit)
        name_edit = findViewById(R.id.name_edit)
        mobile_edit = findViewById(R.id.mobile_edit)
        porul_check_parent = findViewById(R.id.porul_check_parent)
        progresslay = findViewById(R.id.progresslay)
        back = findViewById(R.id.back)
        submit = findViewById(R.id.submit_text)
        address = findViewById(R.id.address_edit)
        details = findViewById(R.id.details_edit)
        state_spinner = findViewById(R.id.state_spinner)
        district_spinner = findViewById(R.id.distict_spinner)
        taluk_spinner = findViewById(R.id.taluk_spinner)
        state_category = findViewById(R.id.state_category)
        distict_category = findViewById(R.id.distict_category)
        taluk_category = findViewById(R.id.taluk_category)
        checkBox = findViewById(R.id.checkbox)
        // Gives the window a focused view, which the spinner touch listeners read through
        // currentFocus.
        company_edit.requestFocus()
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Prefixing with an empty string turns the stored value into a String whatever its type.
        id_edit.setText("" + sp.getString(this@KalyanStore, "user_id"))
        // Opens the app-private myDB database, which supplies the state, district and taluk lists.
        sqLiteDatabase = try {
            this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
        state_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                // Position 0 is the prompt. Choosing it hides the district and taluk spinners and
                // clears their category fields, so no stale lower choice stays visible.
                if (i > 0) {
                    spinner_fill(i)
                } else {
                    district_spinner.visibility = View.GONE
                    distict_category.setText("")
                    taluk_spinner.visibility = View.GONE
                    taluk_category.setText("")
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        district_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                if (i > 0) {
                    // Passes the district spinner position, which taluk_fill maps through
                    // district_list_id to the database id.
                    taluk_fill(i)
                } else {
                    taluk_spinner.visibility = View.GONE
                    taluk_category.setText("")
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
        // Hides the keyboard on touch. The lambda returns false, so the spinner still handles the
        // touch and opens its list.
        state_spinner.setOnTouchListener { _: View?, _: MotionEvent? -> imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0); false }
        district_spinner.setOnTouchListener { _: View?, _: MotionEvent? -> imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0); false }
        taluk_spinner.setOnTouchListener { _: View?, _: MotionEvent? -> imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0); false }
        // state_fill is called only from load_category's reply handler, so if there is no network
        // at start the state spinner gets no entries.
        if (Utils.isNetworkAvailable(this@KalyanStore)) {
            load_category()
        } else {
            Utils.toast_center(this@KalyanStore,"இணைய சேவையை சரிபார்க்கவும்")
        }
        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this@KalyanStore)) {
                // The button is disabled before validation, and submit_detail enables it again
                // when a check fails or when the reply arrives.
                submit.isEnabled = false
                submit_detail()
            } else {
                Utils.toast_center(this@KalyanStore,"இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        // Routes through the dispatcher, so the back arrow and the system back both reach
        // onBackPressedCallback.
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * Rebuilds the state list from every row of state_list_table, with the prompt at index 0 and
     * table rows from index 1 in cursor order. For example, two rows give three entries, and
     * position 2 maps to the second row's id.
     */
    fun state_fill() {
        val cursor = sqLiteDatabase!!.rawQuery("select * from state_list_table", null)
        state_list_id.clear()
        state_list.clear()
        state_list.add("மாநிலத்தை தேர்வு செய்க")
        state_list_id.add(0)
        state_category.setText("  ")
        state_spinner.visibility = View.VISIBLE
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            state_list.add(cursor.getString(cursor.getColumnIndexOrThrow("state_name")))
            state_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        state_adapter = ArrayAdapter(this@KalyanStore, R.layout.spinner, state_list)
        state_spinner.adapter = state_adapter
    }

    /**
     * pos is a state spinner position of at least 1. state_list_id[pos] picks the state's database
     * id, and the districts with that state_id fill the district spinner after the prompt.
     */
    fun spinner_fill(pos: Int) {
        val cursor = sqLiteDatabase!!.rawQuery("select * from district_list_table where state_id='" + state_list_id[pos]
                .toString() + "'", null)
        district_list_id.clear()
        district_list.clear()
        district_list.add("மாவட்டத்தை தேர்வு செய்க")
        district_list_id.add(0)
        distict_category.setText(" ")
        district_spinner.visibility = View.VISIBLE
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            district_list.add(cursor.getString(cursor.getColumnIndexOrThrow("district_name")))
            district_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        district_adapter = ArrayAdapter(this@KalyanStore, R.layout.spinner, district_list)
        district_spinner.adapter = district_adapter
    }

    /**
     * Works like spinner_fill one level down, filtering taluk_list_table by the id of the district
     * at position pos.
     */
    fun taluk_fill(pos: Int) {
        val cursor = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where district_id='" + district_list_id[pos].toString() + "' ", null)
        // The taluk lists are rebuilt each time a district is chosen. With no rows for the
        // district, only the prompt remains.
        taluk_list.clear()
        taluk_list_id.clear()
        taluk_list.add("நகரத்தை தேர்வு செய்க...")
        taluk_list_id.add(0)
        // The spinner is made visible only when the district has taluks. Otherwise its visibility
        // is left as it was and its adapter holds only the prompt.
        if (cursor.count > 0) {
            taluk_category.setText("  ")
            taluk_spinner.visibility = View.VISIBLE
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                taluk_list.add(cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")))
                taluk_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            }
        }
        cursor.close()
        taluk_adapter = ArrayAdapter(this@KalyanStore, R.layout.spinner, taluk_list)
        taluk_spinner.adapter = taluk_adapter
    }

    /**
     * Clears the product lists, shows the progress overlay and starts the product request. The
     * checkbox rows are built later, on the main thread, when the reply message arrives.
     */
    fun load_category() {
        progresslay.visibility = View.VISIBLE
        expert_list.clear()
        expert_list_id.clear()
        function_list.clear()
        function_list_id.clear()
        // Bound to the looper of the calling thread. load_category runs from onCreate on the main
        // thread, so handleMessage runs there and can touch views.
        val handler: Handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                this@KalyanStore.runOnUiThread(Runnable {
                    if (applicationContext != null) {
                        try {
                            // The reply must be a JSON array of objects, each with an int id and a
                            // string title. Any exception while parsing or building the rows shows
                            // the toast and ends the loop early.
                            val mainObject = JSONArray(result)
                            var child: LinearLayout? = null
                            var check_compo_flag = 0
                            expert_check = arrayOfNulls(mainObject.length())
                            var i = 0
                            // Checkboxes are laid out two per horizontal row
                            while (i < mainObject.length()) {
                                val `object` = mainObject.getJSONObject(i)
                                function_list_id.add(`object`.getInt("id"))
                                function_list.add(`object`.getString("title"))
                                expert_check[i] = false
                                // Each even index starts a new horizontal row and sets the flag
                                // that marks a row not yet attached. Tracing 5 items: rows are
                                // attached after items 1 and 3, item 4 opens a third row, and the
                                // loop ends with the flag at 1.
                                if (i % 2 == 0) {
                                    child = LinearLayout(this@KalyanStore)
                                    child.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                                    child.orientation = LinearLayout.HORIZONTAL
                                    check_compo_flag = 1
                                }
                                // Weight 1 makes the two checkboxes in a row share its width
                                // equally.
                                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                                val checkBox = CheckBox(this@KalyanStore)
                                checkBox.layoutParams = layoutParams
                                checkBox.textSize = 12f
                                checkBox.text = `object`.getString("title")
                                // Copies the index into a val, so each listener writes its own
                                // expert_check slot and not the loop counter's last value.
                                val finalI = i
                                checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> expert_check[finalI] = isChecked }
                                child!!.addView(checkBox)
                                i++
                                if (i % 2 == 0) {
                                    porul_check_parent.addView(child)
                                    child = null
                                    check_compo_flag = 0
                                }
                            }
                            // Attaches a last row with only one checkbox when the item count is
                            // odd.
                            if (check_compo_flag == 1) {
                                porul_check_parent.addView(child)
                            }
                        } catch (e: Exception) {
                            Utils.toast_center(this@KalyanStore,"இணைய சேவையை சரிபார்க்கவும்")
                        }
                        // Runs after the try, so the state spinner is filled even when the product
                        // reply fails to parse.
                        state_fill()
                        progresslay.visibility = View.GONE
                    }
                })
            }
        }
        // The request sends only the action name. The message is sent after the outer try, so the
        // handler runs and hides the overlay whether or not the call threw.
        object : Thread() {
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
                    result = sh.makeServiceCall(
                            "https://app-backend.example/samayal/api/post_page.php", data)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                }
                handler.sendEmptyMessage(0)
            }
        }.start()
    }

    /**
     * Builds the reply handler and the request thread, then validates the form. The thread starts
     * only when every check passes.
     */
    fun submit_detail() {
        val handler: Handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.myLooper()!!) {
            @SuppressLint("SetTextI18n")
            override fun handleMessage(msg: Message) {
                this@KalyanStore.runOnUiThread(Runnable {
                    submit.isEnabled = true
                    try {
                        var st = ""
                        // Only the status of the last object in the array counts, because each
                        // pass overwrites st. An empty array leaves st empty, which reaches the
                        // failure toast.
                        var mainObject = JSONArray(result)
                        for (i in 0 until mainObject.length()) {
                            val `object` = mainObject.getJSONObject(i)
                            st = `object`.getString("status")
                        }
                        // On success a dialog that cannot be cancelled is shown. Its OK button is
                        // the only way out, and it sets RESULT_OK and finishes the activity.
                        if (st == "kalyanastore_inserted") {
                            progresslay!!.visibility = View.GONE
                            val dialog = Dialog(this@KalyanStore, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val btnok = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val cmt_title = dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val cmt_yes_containor = dialog.findViewById<CardView>(R.id.cancel_card)
                            val cmt_ok_containor = dialog.findViewById<CardView>(R.id.ok_card)
                            val cfm = dialog.findViewById<AppCompatTextView>(R.id.textView1)
                            cmt_title.text = "அன்பான பயனாளரே!\n     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'கல்யாண் ஸ்டோர்' பகுதியில் காண்பிக்கப்படும்."
                            btnok.setOnClickListener {
                                dialog.dismiss()
                                val intent = Intent()
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                            // Skips showing the dialog once the activity is finishing.
                            if (!this@KalyanStore.isFinishing()) {
                                dialog.show()
                            }
                        } else if (st == "inactive_user") {
                            progresslay!!.visibility = View.GONE
                            val dialog = Dialog(this@KalyanStore, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val btnok = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val cmt_title = dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val cmt_yes_containor = dialog.findViewById<CardView>(R.id.cancel_card)
                            val cmt_ok_containor = dialog.findViewById<CardView>(R.id.ok_card)
                            val cfm = dialog.findViewById<AppCompatTextView>(R.id.textView1)
                            cmt_title.text = "அன்பான பயனாளரே!\n     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."
                            btnok.setOnClickListener {
                                dialog.dismiss()
                                val intent = Intent()
                                setResult(RESULT_CANCELED, intent)
                                finish()
                            }
                            if (!this@KalyanStore.isFinishing()) {
                                dialog.show()
                            }
                        } else {
                            progresslay!!.visibility = View.GONE
                            Utils.toast_center(this@KalyanStore,"தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                        }
                    } catch (ignored: JSONException) {
                        progresslay.visibility = View.GONE
                        Utils.toast_center(this@KalyanStore,"தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                    }
                })
            }
        }
        // Reads the form when the thread runs, not when it is created. The three location values
        // are the database ids of the selected spinner positions, so a state at position 3 sends
        // state_list_id[3].
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val data = JSONObject()
                    try {
                        data.put("action", "add_kalyanastore")
                        data.put("name", "" + name_edit!!.text.trim())
                        data.put("phone_no", "" + mobile_edit!!.text.trim())
                        data.put("company_name", "" + company_edit!!.text.trim())
                        data.put("address", "" + address!!.text.trim())
                        data.put("details", "" + details!!.text.trim())
                        data.put("state", "" + state_list_id[state_spinner!!.selectedItemPosition])
                        data.put("district", "" + district_list_id[district_spinner!!.selectedItemPosition])
                        data.put("taluk", "" + taluk_list_id[taluk_spinner!!.selectedItemPosition])
                        data.put("user_id", "" + sp.getString(this@KalyanStore, "user_id"))

                        // door_delivery is sent as the string 1 or 0 from the checkbox.
                        if (checkBox!!.isChecked) {
                            data.put("door_delivery", "1")
                        } else {
                            data.put("door_delivery", "0")
                        }
                        expert_string = ""
                        // Joins the ids of the checked products with commas and no spaces. With
                        // checks [true, false, true] and ids [4, 7, 9], ready_product is "4,9".
                        for (i in 0 until expert_check.size) {
                            if (expert_check[i] == true) {
                                expert_string = if (expert_string == "") {
                                    "" + function_list_id[i]
                                } else {
                                    expert_string + "," + function_list_id[i]
                                }
                            }
                        }
                        data.put("ready_product", "" + expert_string)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result = sh.makeServiceCall(
                            "https://app-backend.example/samayal/api/post_page.php", data)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("sout : $e")
                }
                // Sent even when the request threw, so the reply handler always runs, re-enables
                // the button and hides the overlay.
                handler.sendEmptyMessage(0)
            }
        }
        if (Utils.isNetworkAvailable(this@KalyanStore)) {
            // chk_stat becomes true if any product flag is true. A flag that is still null or
            // false does not count.
            val a: MutableList<Boolean?> = ArrayList(expert_check.copyOf().asList())
            var chk_stat = "false"
            for (i in a.indices) {
                if (a[i] == true) {
                    chk_stat = "true"
                }
            }
            println("list  : $a")
            // The checks run in this order, and only the first failing one shows its toast. The
            // trim predicate drops every character up to and including the space, so a field
            // holding only spaces counts as empty.
            if (company_edit!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                if (name_edit!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    // The raw length must be exactly 10. The text is not trimmed here, and the
                    // characters are not checked to be digits.
                    if (mobile_edit!!.text!!.length == 10) {
                        // Position 0 is the prompt entry, so each spinner must have a real row
                        // selected.
                        if (state_spinner!!.selectedItemPosition != 0) {
                            if (district_spinner!!.selectedItemPosition != 0) {
                                if (taluk_spinner!!.selectedItemPosition != 0) {
                                    if (address!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                                        if (chk_stat == "false") {
                                            Utils.toast_center(this@KalyanStore, "கிடைக்கும் பொருளை தேர்வுசெய்க")
                                        } else {
                                            progresslay!!.visibility = View.VISIBLE
                                            // Reached only when every check passes. It starts the
                                            // request, and the overlay stays visible until the
                                            // reply handler hides it.
                                            thread.start()
                                        }
                                    } else {
                                        Utils.toast_center(this@KalyanStore, "முகவரியை உள்ளிடவும்")
                                    }
                                } else {
                                    Utils.toast_center(this@KalyanStore, "நகரத்தை தேர்வு செய்க")
                                }
                            } else {
                                Utils.toast_center(this@KalyanStore, "மாவட்டத்தை தேர்வு செய்க")
                            }
                        } else {
                            Utils.toast_center(this@KalyanStore, "மாநிலத்தை தேர்வு செய்க")
                        }
                    } else {
                        Utils.toast_center(this@KalyanStore, "சரியான அலைபேசி எண்ணை உள்ளிடவும்")
                    }
                } else {
                    Utils.toast_center(this@KalyanStore, "உரிமையாளர் பெயரை உள்ளிடவும்")
                }
            } else {
                Utils.toast_center(this@KalyanStore, "கம்பெனி/கடையின் பெயரை உள்ளிடவும்")
            }
            // The button is enabled again here only when a check failed. Once the request thread
            // has started, the reply handler enables it.
            submit!!.isEnabled = thread.state == Thread.State.NEW
        } else {
          Utils.toast_center(this@KalyanStore, "இணைய சேவையை சரிபார்க்கவும்...")
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    private val onBackPressedCallback = object : androidx.activity.OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }
}
