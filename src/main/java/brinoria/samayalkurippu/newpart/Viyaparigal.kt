/*
 * Collects a trader registration form and posts it to a remote service. At startup a background
 * thread fetches product categories, and a main-thread Handler turns the JSON reply into a grid of
 * checkboxes, two per row. It then fills the state spinner from a local SQLite table. Picking a
 * state fills the districts, and picking a district fills the taluks; each spinner is backed by a
 * name list and a parallel id list. Submitting runs the checks in a fixed order, posts the form on
 * a second thread, and the reply's status chooses a dialog or a toast. Both threads pass their
 * reply through the shared result field.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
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
 * Activity that holds the form views, the parallel name and id lists behind each spinner and the
 * checkbox grid, and the response string shared by the two request threads.
 */
class Viyaparigal : AppCompatActivity() {
    lateinit var id_edit : EditText
    lateinit var company_edit : EditText
    lateinit var name_edit : EditText
    lateinit var mobile_edit: EditText
    lateinit var address: EditText
    lateinit var details: EditText
    /**
     * Opened in onCreate and closed in onDestroy. Each fill method dereferences it with !!, so it
     * must be opened before any of them runs.
     */
    var sqLiteDatabase: SQLiteDatabase? = null
    lateinit var checkBox: CheckBox
    lateinit var checkBox_motham: CheckBox
    lateinit var checkBox_sillarai: CheckBox
    lateinit var porul_check_parent: LinearLayout
    /**
     * Has one slot per category in the server reply, and slot k pairs with function_list_id[k]. It
     * stays empty until the category reply is parsed, so an earlier submit fails the product
     * check.
     */
    var expert_check: Array<Boolean?> = arrayOfNulls(0)
    lateinit var special_check: Array<Boolean>
    lateinit var progresslay: RelativeLayout
    lateinit var back: ImageView
    lateinit var imm: InputMethodManager
    lateinit var submit: TextView

    var expert_adapter: ArrayAdapter<*>? = null
    var expert_list = ArrayList<String>()
    var expert_list_id = ArrayList<Int>()

    /**
     * Category titles and ids, appended in reply order so that an index here matches the checkbox
     * that was built at the same index.
     */
    var function_list = ArrayList<String>()
    var function_list_id: ArrayList<Int> = ArrayList()

    var sp = SharedPreference()


    /**
     * Written by the background thread of load_category or submit_detail and read by that method's
     * handler after the message is sent. It stays null if the first call threw; the handlers turn
     * null into "", which makes JSONArray throw.
     */
    var result: String? = null
    /**
     * Comma-joined ids of the checked categories, rebuilt from empty on each submit.
     */
    var expert_string: String = ""
    var special_string: String = ""

    lateinit var state_category: EditText
    lateinit var distict_category: EditText
    lateinit var taluk_category: EditText
    lateinit var state_spinner: AppCompatSpinner
    lateinit var district_spinner: AppCompatSpinner
    lateinit var taluk_spinner: AppCompatSpinner

    var state_adapter: ArrayAdapter<*>? = null
    var district_adapter: ArrayAdapter<*>? = null
    var taluk_adapter: ArrayAdapter<*>? = null

    /**
     * Each name list holds a prompt at index 0 and the matching id list holds 0 there, so spinner
     * position p maps straight to id list index p, and position 0 means nothing was chosen.
     */
    var state_list: ArrayList<Any?> = ArrayList<Any?>()
    var state_list_id: ArrayList<Int> = ArrayList<Int>()

    var district_list: ArrayList<Any?> = ArrayList<Any?>()
    var district_list_id: ArrayList<Int> = ArrayList<Int>()

    var taluk_list: ArrayList<Any?> = ArrayList<Any?>()
    var taluk_list_id: ArrayList<Int> = ArrayList<Int>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viyaparigal)
        // Registers the callback that finishes the activity; the back ImageView below goes through
        // the same dispatcher.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback)
        id_edit = findViewById<EditText>(R.id.id_edit)
        company_edit = findViewById<EditText>(R.id.company_edit)
        name_edit = findViewById<EditText>(R.id.name_edit)
        mobile_edit = findViewById<EditText>(R.id.mobile_edit)
        porul_check_parent = findViewById<LinearLayout>(R.id.porul_check_parent)
        progresslay = findViewById<RelativeLayout>(R.id.progresslay)
        back = findViewById<ImageView>(R.id.back)
        submit = findViewById<TextView>(R.id.submit_text)
        state_spinner = findViewById<AppCompatSpinner>(R.id.state_spinner)
        district_spinner = findViewById<AppCompatSpinner>(R.id.distict_spinner)
        taluk_spinner = findViewById<AppCompatSpinner>(R.id.taluk_spinner)
        state_category = findViewById<EditText>(R.id.state_category)
        distict_category = findViewById<EditText>(R.id.distict_category)
        taluk_category = findViewById<EditText>(R.id.taluk_category)
        checkBox = findViewById<CheckBox>(R.id.checkbox)
        checkBox_motham = findViewById<CheckBox>(R.id.checkbox_motham)
        checkBox_sillarai = findViewById<CheckBox>(R.id.checkbox_silarai)
        address = findViewById<EditText>(R.id.address_edit)
        details = findViewById<EditText>(R.id.details_edit)

        company_edit.requestFocus()

        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // Prefixing with "" turns whatever getString returns into text for setText.
        id_edit.setText("" + sp.getString(this@Viyaparigal, "user_id"))

        // The fill methods query state_list_table, district_list_table and taluk_list_table in
        // this database, so those tables have to exist in it.
        sqLiteDatabase = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null)

        // Setting a new adapter on the spinner selects position 0 and fires this listener, which
        // hides the district and taluk spinners and clears their text until a real state is
        // picked.
        state_spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, view: View, position: Int, p3: Long) {

                // Example: picking the third entry gives position 2, so spinner_fill looks up
                // state_list_id[2] as the state's database id.
                if(position > 0) {

                    spinner_fill(position)

                } else {
                    district_spinner.setVisibility(View.GONE)
                    distict_category.setText("")
                    taluk_spinner.setVisibility(View.GONE)
                    taluk_category.setText("")
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        })

        // Works like the state listener one level down: position 0 hides the taluk spinner, and
        // any other position refills it for that district.
        district_spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, view: View, position: Int, p3: Long) {

                if(position > 0) {

                    taluk_fill(position)

                } else {
                    taluk_spinner.setVisibility(View.GONE)
                    taluk_category.setText("")
                }

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        })

        // Each spinner hides the keyboard when touched. Returning false leaves the touch
        // unconsumed, so the spinner still opens its list.
        state_spinner.setOnTouchListener { v, event ->
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0) // hide keyboard
            false
        }
        district_spinner.setOnTouchListener { v, event ->
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0) // hide keyboard
            false
        }
        taluk_spinner.setOnTouchListener { v, event ->
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0) // hide keyboard
            false
        }

        // state_fill is called only from the category handler, so without a network the state
        // spinner is never filled.
        if (Utils.isNetworkAvailable(this@Viyaparigal)) {

            load_category()

        } else {
            Utils.toast_center(this@Viyaparigal, "இணைய சேவையை சரிபார்க்கவும்")
        }

        submit.setOnClickListener(View.OnClickListener { v ->
            if (Utils.isNetworkAvailable(this@Viyaparigal)) { //call api
                // Disabled before submit_detail runs. That method turns it back on when validation
                // fails or the response arrives.
                submit.setEnabled(false)
                submit_detail()
            } else {
                Utils.toast_center(this@Viyaparigal, "இணைய சேவையை சரிபார்க்கவும்")
            }
        })
        back.setOnClickListener() {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Reads every row of state_list_table on the main thread, puts the prompt first, and installs
     * a fresh adapter. Installing the adapter resets the selection to the prompt.
     */
    fun state_fill() {
        var cursor: Cursor = sqLiteDatabase!!.rawQuery("select * from state_list_table", null)

        state_list_id.clear()
        state_list.clear()

        state_list.add("மாநிலத்தை தேர்வு செய்க")
        state_list_id.add(0)
        // Blank text goes into the state field while the spinner shows; the district and taluk
        // fields get "" when their spinners are hidden.
        state_category.setText("  ")
        state_spinner.setVisibility(View.VISIBLE)

        // Each row adds exactly one name and one id, so the two lists stay the same length and in
        // the same order.
        for (i in 0 until cursor.getCount()) {
            cursor.moveToPosition(i)
            state_list.add(cursor.getString(cursor.getColumnIndexOrThrow("state_name")))
            state_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()


        state_adapter = ArrayAdapter(this@Viyaparigal, R.layout.spinner, state_list)


        state_spinner.setAdapter(state_adapter)


    }

    /**
     * pos is the state spinner position. Unlike taluk_fill, the district spinner is made visible
     * even when the state has no districts, and then it shows only the prompt.
     */
    fun spinner_fill(pos: Int) {
        // The id goes in as quoted text; for example, state id 5 gives where state_id='5'.
        var cursor: Cursor = sqLiteDatabase!!.rawQuery("select * from district_list_table where state_id='${state_list_id.get(pos)}'", null)

        district_list_id.clear()
        district_list.clear()

        district_list.add("மாவட்டத்தை தேர்வு செய்க")
        district_list_id.add(0)
        distict_category.setText(" ")
        district_spinner.setVisibility(View.VISIBLE)


        for (i in 0 until cursor.getCount()) {
            cursor.moveToPosition(i)
            district_list.add(cursor.getString(cursor.getColumnIndexOrThrow("district_name")))
            district_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()


        district_adapter = ArrayAdapter(this@Viyaparigal, R.layout.spinner, district_list)


        district_spinner.setAdapter(district_adapter)


    }

    /**
     * The taluk spinner is made visible only when the district has rows. With no rows its
     * visibility is left as it was, and only its adapter is replaced.
     */
    fun taluk_fill(pos: Int) {
        var cursor: Cursor = sqLiteDatabase!!.rawQuery("select * from taluk_list_table where district_id='${district_list_id.get(pos)}' ", null)

        // When the district has no taluk rows, only the prompt entry is kept.
        // The new adapter below then shows just that entry.
        taluk_list.clear()
        taluk_list_id.clear()

        taluk_list.add("நகரத்தை தேர்வு செய்க...")

        taluk_list_id.add(0)
        if (cursor.getCount() > 0) {
            taluk_category.setText("  ")
            taluk_spinner.setVisibility(View.VISIBLE)

            for (i in 0 until cursor.getCount()) {
                cursor.moveToPosition(i)
                taluk_list.add(cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")))
                taluk_list_id.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            }
        }
        cursor.close()

        taluk_adapter = ArrayAdapter(this@Viyaparigal, R.layout.spinner, taluk_list)


        taluk_spinner.setAdapter(taluk_adapter)


    }

    /**
     * Shows the progress overlay and clears the category lists. The thread below then fetches the
     * categories, and its handler builds the checkbox grid, fills the states and hides the
     * overlay.
     */
    fun load_category() {
        progresslay.setVisibility(View.VISIBLE)

        expert_list.clear()
        expert_list_id.clear()

        function_list.clear()
        function_list_id.clear()
        // The Handler is bound to the calling thread's looper, which is the main thread here
        // because onCreate calls this method. handleMessage still posts its work through
        // runOnUiThread.
        @SuppressLint("HandlerLeak") val my_update_feedback_handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                val r = Runnable {
                    if (applicationContext == null) {
                        return@Runnable
                    }
                    try {
                        // A null or malformed reply makes JSONArray throw, so the grid is skipped.
                        // state_fill and hiding the overlay still run, because they come after the
                        // catch.
                        val jarr = JSONArray(result ?: "")
                        // Replaces the array with one sized to the reply, so a submit only sees
                        // slots for these categories.
                        expert_check = arrayOfNulls(jarr.length())

                        var linearLayout: LinearLayout? = null
                        var set_layout: Boolean = false
                        val padding = resources.getDimensionPixelSize(R.dimen.checkbox_margin)
                        // i counts the checkboxes placed. It moves up with k, so it is even
                        // exactly when a new row has to start.
                        var i = 0
                        for (k in 0 until jarr.length()) {
                            val `object` = jarr.getJSONObject(k)

                            function_list_id.add(`object`.getInt("id"))
                            function_list.add(`object`.getString("title"))
                            // Every slot starts as false, not null. Later reads treat a slot left
                            // null by a failed parse as unchecked.
                            expert_check[k] = false

                            // Example with 5 categories: k=0 opens row one, and i reaches 2 at
                            // k=1, which adds the row. k=2 and k=3 fill row two. k=4 opens row
                            // three, and i ends at 5, so set_layout is still true and that row is
                            // added after the loop.
                            if (i % 2 == 0) {
                                linearLayout = LinearLayout(this@Viyaparigal)
                                val linearLayoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                linearLayout.setLayoutParams(linearLayoutParams)
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL)
                                set_layout = true
                            }

                            // Weight 1 lets two boxes share a row equally; a lone box in the last
                            // row spans the whole width.
                            val layoutparam = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1.0f
                            )
                            layoutparam.setMargins(padding, padding, padding, padding)
                            val checkBox = CheckBox(this@Viyaparigal)
                            checkBox.setLayoutParams(layoutparam)
                            checkBox.setText(`object`.getString("title"))
                            checkBox.setTextSize(12f)
                            // The lambda captures k, so toggling a box writes its own slot, and
                            // that slot is matched with function_list_id[k] at submit time.
                            checkBox.setOnCheckedChangeListener(
                                CompoundButton.OnCheckedChangeListener { compoundButton, b ->
                                    expert_check[k] = b
                                })
                            i += 1
                            linearLayout!!.addView(checkBox)
                            
                            if (i % 2 == 0) {
                                porul_check_parent.addView(linearLayout)
                                linearLayout = null
                                set_layout = false
                            }
                        }
                        // Add the last LinearLayout if not added in the loop
                        if (set_layout) {
                            porul_check_parent.addView(linearLayout)
                        }

                    } catch (e: JSONException) {
                    }
                    // Runs whether or not the parse succeeded, so the location spinners fill even
                    // when the category grid is empty.
                    state_fill()
                    progresslay.setVisibility(View.GONE)
                }
                runOnUiThread(r)
            }
        }

        // Posts only the action field. Any exception is swallowed, which leaves result as it was
        // (null on the first call).
        object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("action", "get_product_vyabharigal")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result = sh.makeServiceCall(
                        "https://recipes.example/samayal/api/post_page.php", jsonObject
                    )
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                }
                // Sent outside the try, so the handler runs and hides the overlay even when the
                // request failed.
                my_update_feedback_handler.sendEmptyMessage(0)
            }
        }.start()
    }

    /**
     * Builds the reply handler and the request thread first, but starts the thread only after
     * every check further down passes.
     */
    fun submit_detail() {
        @SuppressLint("HandlerLeak") val my_update_feedback_handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                // The overlay is hidden and the button re-enabled before parsing, so both happen
                // whatever the reply holds.
                val r = Runnable {
                    progresslay.setVisibility(View.GONE)
                    submit.setEnabled(true)
                    try {
                        var success_msg = ""
                        var arr = JSONArray(result ?: "")
                        // Each object overwrites success_msg, so the last object's status decides.
                        // An empty array leaves "" and ends in the failure toast.
                        for (i in 0 until arr.length()) {
                            val obj = arr.getJSONObject(i)
                            success_msg = obj.getString("status")
                        }
                        // On success a non-cancelable dialog shows the message, and only btnSend
                        // closes it, returning RESULT_OK to the caller.
                        if (success_msg == "vyabharigal_inserted") {
                            progresslay.setVisibility(View.GONE)
                            val dialog: Dialog = Dialog(this@Viyaparigal, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val btnSend = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val tv_text = dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val ivcancel = dialog.findViewById<CardView>(R.id.cancel_card)
                            val ok = dialog.findViewById<CardView>(R.id.ok_card)
                            val t1 = dialog.findViewById<AppCompatTextView>(R.id.textView1)
                            tv_text.setText("அன்பான பயனாளரே!" + "\n" + "     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, " + "பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள் " + " தகவல்கள் 'வியாபாரிகள்' பகுதியில் காண்பிக்கப்படும்.")

                            btnSend.setOnClickListener(View.OnClickListener { v: View? ->
                                dialog.dismiss()
                                setResult(Activity.RESULT_OK, Intent())
                                finish()
                            })
                            // The dialog is shown only while the activity is not finishing, since
                            // the reply can arrive after the user has left.
                            if (!this@Viyaparigal.isFinishing()) {
                                dialog.show()
                            }
                        } else if (success_msg == "inactive_user"){
                            progresslay.setVisibility(View.GONE)
                            val dialog: Dialog = Dialog(this@Viyaparigal, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            dialog.setContentView(R.layout.submit_lay_dialog)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.setCancelable(false)
                            val btnSend = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                            val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                            val tv_text = dialog.findViewById<AppCompatTextView>(R.id.textt)
                            val ivcancel = dialog.findViewById<CardView>(R.id.cancel_card)
                            val ok = dialog.findViewById<CardView>(R.id.ok_card)
                            val t1 = dialog.findViewById<AppCompatTextView>(R.id.textView1)
                            tv_text.setText("அன்பான பயனாளரே!" + "\n" + "     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது.")

                            btnSend.setOnClickListener(View.OnClickListener {
                                dialog.dismiss()
                                setResult(Activity.RESULT_CANCELED, Intent())
                                finish()
                            })

                            if (!this@Viyaparigal.isFinishing()) {
                                dialog.show()
                            }
                        } else {
                            // Any other status keeps the form open so the user can submit again.
                            progresslay.setVisibility(View.GONE)
                            Utils.toast_center(this@Viyaparigal, "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                        }


                    } catch (e: JSONException) {
                        // Reached when the reply is null or not a JSON array, or an object has no
                        // status field.
                        Utils.toast_center(this@Viyaparigal, "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                    }
                }
                runOnUiThread(r)
            }
        }

        // The payload is built inside run, so the field values are read when the thread runs,
        // after the checks below have passed.
        val th: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh: HttpHandler = HttpHandler()
                    val jsonObject = JSONObject()
                    try {
                        var business_type: String = ""

                        jsonObject.put("action", "add_vyabharigal")
                        jsonObject.put("name","" + name_edit.getText().trim())
                        jsonObject.put("phone_no", "" + mobile_edit.getText().trim())
                        jsonObject.put("office_name", "" + company_edit.getText().trim())
                        jsonObject.put("address", "" + address.getText().trim())
                        jsonObject.put("details", "" + details.getText().trim())
                        // The checks before th.start() require non-zero positions, so these
                        // lookups send real database ids, never the prompt's 0.
                        jsonObject.put("state", "" + state_list_id.get(state_spinner.getSelectedItemPosition()))
                        jsonObject.put("district", "" + district_list_id.get(district_spinner.getSelectedItemPosition()))
                        jsonObject.put("taluk", "" + taluk_list_id.get(taluk_spinner.getSelectedItemPosition()))
                        jsonObject.put("user_id", "" + sp.getString(this@Viyaparigal, "user_id"))
                        // door_delivery is "1" when the checkbox is ticked and "0" otherwise.
                        if (checkBox.isChecked()) {
                            jsonObject.put("door_delivery", "1")
                        } else {
                            jsonObject.put("door_delivery", "0")

                        }
                        expert_string = ""
                        // Example: expert_check [true, null, true] with function_list_id [4, 7, 9]
                        // gives "4,9". Null and false slots are both skipped.
                        for (i in expert_check.indices) {
                            if (expert_check[i] == true) {
                                expert_string = if (expert_string == "") {
                                    "" + function_list_id.get(i)
                                } else {
                                    expert_string + ',' + function_list_id.get(i)
                                }
                            }
                        }


                        jsonObject.put("ready_product", "" + expert_string)

                        // Mapping: both ticked gives "0,1", only the sillarai box gives "0", only
                        // the motham box gives "1", and neither gives "". The checks before start
                        // reject the case where neither is ticked.
                        business_type = if (checkBox_motham.isChecked() && checkBox_sillarai.isChecked()) "0,1"
                        else if (!checkBox_motham.isChecked() && checkBox_sillarai.isChecked()) "0"
                        else if (checkBox_motham.isChecked() && !checkBox_sillarai.isChecked()) "1"
                        else ""

                        jsonObject.put("business_type", "" + business_type)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Overwrites the shared result that the category load used; this handler reads
                    // it next.
                    result = sh.makeServiceCall("https://recipes.example/samayal/api/post_page.php", jsonObject)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("sout : " + e)
                }
                // Always sent, even after an exception, so the overlay is hidden and the button
                // comes back on.
                my_update_feedback_handler.sendEmptyMessage(0)
            }
        }

        if (Utils.isNetworkAvailable(this@Viyaparigal)) {
            // list_str becomes "true" if any slot is true. An empty array, before the categories
            // load, leaves it "false".
            val list: List<Boolean?> = expert_check.toList()
            var list_str = "false"
            for (i in list) {
                if (i == true) {
                    list_str = "true"
                }
            }
            println("list  : " + list)
            // The checks run in order, and only the first failure shows its toast. trim { it <= '
            // ' } drops spaces and control characters at both ends before testing for empty text.
            if (company_edit.getText().toString().trim { it <= ' ' }.length != 0) {
                if (name_edit.getText().toString().trim { it <= ' ' }.length != 0) {
                    // Counts the raw characters, spaces included, and requires exactly 10.
                    if (mobile_edit.length() == 10) {
                        if (state_spinner.getSelectedItemPosition() != 0) {
                            if (district_spinner.getSelectedItemPosition() != 0) {
                                if (taluk_spinner.getSelectedItemPosition() != 0) {
                                    if (address.getText().toString().trim { it <= ' ' }.length != 0) {
                                        // The product check comes before the business-type check,
                                        // so a form failing both shows only the product toast.
                                        if (list_str == "false") {
                                            Utils.toast_center(this@Viyaparigal, "பொருளை தேர்வுசெய்க")
                                        } else {
                                            if (checkBox_sillarai.isChecked() || checkBox_motham.isChecked()) {
                                                progresslay.setVisibility(View.VISIBLE)
                                                // The only place the request starts. The thread's
                                                // state then leaves NEW, so the check below keeps
                                                // the button disabled until the reply arrives.
                                                th.start()
                                            } else {
                                                Utils.toast_center(this@Viyaparigal, "வியாபார முறை தேர்வுசெய்க")
                                            }

                                        }


                                    } else {
                                        Utils.toast_center(this@Viyaparigal, "முகவரியை உள்ளிடவும்")
                                    }
                                } else {
                                    Utils.toast_center(this@Viyaparigal, "நகரத்தை தேர்வு செய்க")
                                }
                            } else {
                                Utils.toast_center(this@Viyaparigal, "மாவட்டத்தை தேர்வு செய்க")
                            }
                        } else {
                            Utils.toast_center(this@Viyaparigal, "மாநிலத்தை தேர்வு செய்க")
                        }
                    } else {
                        Utils.toast_center(this@Viyaparigal, "சரியான அலைபேசி எண்ணை உள்ளிடவும்")
                    }
                } else {
                    Utils.toast_center(this@Viyaparigal, "வியாபாரி பெயரை உள்ளிடவும்")
                }
            } else {
                Utils.toast_center(this@Viyaparigal, "கம்பெனி/கடையின் பெயரை உள்ளிடவும்")
            }
            // The button disabled in the click listener is turned back on here when the request
            // thread was not started. Otherwise the response handler turns it back on.
            if (th.getState() == Thread.State.NEW) submit.setEnabled(true)
        } else {
            Utils.toast_center(this@Viyaparigal, "இணைய சேவையை சரிபார்க்கவும்...")
        }
    }


    /**
     * Enabled from the start. It finishes without setting a result, so the caller receives the
     * default RESULT_CANCELED.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    /**
     * Closes the database before the superclass tears down the activity. The safe call covers the
     * case where it was never opened.
     */
    override fun onDestroy() {
        sqLiteDatabase?.close()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

    }

}
