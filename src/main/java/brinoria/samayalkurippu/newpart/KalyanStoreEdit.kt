/*
 * Lets the user edit an existing store entry: a form pre-filled from intent extras, a grid of
 * product checkboxes built from a server reply, and cascading state, district and taluk spinners
 * filled from a local SQLite database. onCreate fills the fields and starts load_category. Its
 * reply handler builds the checkboxes and only then calls state_fill, whose selection sets off the
 * district and taluk fills in turn through the spinner listeners. submit_detail checks the form on
 * the UI thread, posts the update from a worker thread, and handles the status in a Handler on the
 * calling looper. The worker and the handler share the `result` field, which holds the last reply.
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
import android.view.View
import android.view.View.OnTouchListener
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import java.util.Arrays

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils
import brinoria.samayalkurippu.Utils.isNetworkAvailable
import brinoria.samayalkurippu.Utils.toast_center

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen for one store record; the record id and its saved values come from the launching intent,
 * and the screen ends through finish, with setResult called only from the submit reply dialogs.
 */
class KalyanStoreEdit : AppCompatActivity() {


    lateinit var name_edit: EditText
    lateinit var company_edit: EditText
    lateinit var mobile_edit: EditText
    lateinit var porul_check_parent: LinearLayout
    lateinit var id_edit: EditText
    lateinit var back: ImageView
    lateinit var progresslay: RelativeLayout
    lateinit var submit: TextView
    lateinit var address: EditText
    lateinit var details: EditText
    /**
     * Raw response body written by whichever worker thread ran last and parsed by its handler;
     * load_category and submit_detail both overwrite it, and it stays null if the first call
     * throws.
     */
    var result: String? = null



    lateinit var taluk_spinner: androidx.appcompat.widget.AppCompatSpinner
    lateinit var district_spinner: androidx.appcompat.widget.AppCompatSpinner
    lateinit var state_spinner: androidx.appcompat.widget.AppCompatSpinner
    /**
     * Adapters are rebuilt on every fill, so a stored adapter always wraps the current contents of
     * its list.
     */
    var state_adapter: ArrayAdapter<*>? = null
    var taluk_adapter: ArrayAdapter<*>? = null
    var district_adapter: ArrayAdapter<*>? = null
    lateinit var state_category: EditText
    lateinit var distict_category: EditText
    lateinit var taluk_category: EditText
    lateinit var checkBox: CheckBox
    var expert_adapter: ArrayAdapter<*>? = null
    var expert_list = ArrayList<String>()
    var expert_list_id = ArrayList<Int>()
    var function_list = ArrayList<String>()
    var function_list_id = ArrayList<Int>()
    var sp = SharedPreference()
    var expert_string:String ="";
    var special_string:String ="";
    /**
     * One flag per product checkbox, indexed the same as function_list_id; it stays empty until
     * the product reply is parsed, and then holds false for each row until its checkbox changes.
     */
    var expert_check: Array<Boolean?> = arrayOfNulls(0)
    lateinit var special_check: Array<Boolean?>
    /**
     * Each name list runs parallel to its id list: index 0 holds the placeholder prompt with id 0,
     * and index i of the names belongs to index i of the ids.
     */
    var state_list = ArrayList<Any>()
    var state_list_id = ArrayList<Int>()
    var district_list = ArrayList<Any>()
    var district_list_id= ArrayList<Int>()
    var taluk_list= ArrayList<Any>()
    var taluk_list_id = ArrayList<Int>()
    /**
     * Server id of the record being edited; it is sent back as "id" so that the reply updates this
     * entry.
     */
    var id_edit_kalyanstore:String? = ""
    /**
     * Local database handle, opened in onCreate and read only by the three fill methods.
     */
    var sqLiteDatabase: SQLiteDatabase? = null
    /**
     * Saved location ids as strings from the extras; the fill methods parse them to pick each
     * spinner's starting row.
     */
    var state:String?=""
    var district:String?=""
    var taluk:String?=""
    /**
     * Saved product text; a product checkbox starts checked when this string contains its title
     * anywhere.
     */
    var function:String?=""
    /**
     * A value of "1" ticks the delivery checkbox in onCreate.
     */
    var doordelivery:String?=""

    var imm: InputMethodManager? = null


    /**
     * Back goes straight to finish with no setResult call, so the caller gets the default
     * cancelled result, unless a reply dialog has already set one.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true ){
        override fun handleOnBackPressed() {
            finish()

        }

    }

    /**
     * Reads every row of the state table into the parallel lists behind the placeholder and
     * selects the saved state. For example, rows with ids 5 and 7 give state_list_id [0, 5, 7],
     * and a saved state of "7" selects position 2.
     */
    fun state_fill() {
        val cursor =
            sqLiteDatabase!!.rawQuery("select * from state_list_table", null)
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

        // A new adapter plus a selection above 0 fires the state listener, which calls
        // spinner_fill and begins the district and taluk cascade.
        state_adapter = ArrayAdapter( this, R.layout.spinner, state_list)

        state_spinner.adapter = state_adapter

        // This needs state to be a numeric string; the chosen row is where the saved id sits in
        // the id list.
        state_spinner.setSelection(state_list_id.indexOf(Integer.parseInt(state!!)))




    }


    /**
     * pos is a state spinner position above 0, guaranteed by the listener's guard, and
     * state_list_id turns it into the state id that filters the district rows.
     */
    fun spinner_fill(pos: Int) {
        val cursor =
            sqLiteDatabase!!.rawQuery(
                "select * from district_list_table where state_id='${
                    state_list_id[pos]
                }'",
                null
            )
        // The lists are cleared first so that a change of state replaces the old districts and
        // does not append to them.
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

        district_adapter = ArrayAdapter( this, R.layout.spinner, district_list)

        district_spinner.adapter = district_adapter

        // Selecting the saved district fires the district listener, which runs taluk_fill for that
        // position.
        district_spinner.setSelection(district_list_id.indexOf(Integer.parseInt(district!!)))



    }

    /**
     * pos is a district spinner position above 0 and is mapped to a district id through
     * district_list_id.
     */
    fun taluk_fill(pos: Int) {
        val cursor =
            sqLiteDatabase!!.rawQuery(
                "select * from taluk_list_table where district_id='${
                    district_list_id[pos]
                }' ",
                null
            )
        // The lists are rebuilt on every call. With no rows, only the placeholder remains.
        taluk_list.clear()
        taluk_list_id.clear()
        taluk_list.add("நகரத்தை தேர்வு செய்க...")
        taluk_list_id.add(0)
        // The spinner is made visible only when rows exist; with none, it keeps whatever
        // visibility it had and holds only the placeholder.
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
        taluk_adapter = ArrayAdapter( this, R.layout.spinner, taluk_list)
        taluk_spinner.adapter = taluk_adapter
        // The taluk selection comes from the saved taluk id in the same way as the state and
        // district ones.
        taluk_spinner.setSelection(taluk_list_id.indexOf(Integer.parseInt(taluk!!)))

    }
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kalyan_store)
        // The callback is tied to this activity's lifecycle, and the back arrow below routes
        // through the same dispatcher.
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



        state_spinner = findViewById(R.id.state_spinner);
        district_spinner = findViewById(R.id.distict_spinner);
        taluk_spinner = findViewById(R.id.taluk_spinner);

        state_category = findViewById(R.id.state_category)
        distict_category = findViewById(R.id.distict_category)
        taluk_category = findViewById(R.id.taluk_category)
        checkBox = findViewById(R.id.checkbox)
         findViewById<TextView>(R.id.tit).text = "கல்யாண் ஸ்டோர் மாற்ற"


        // The extras must be present, or the !! throws; each field takes the value of its key.
        val intent = intent.extras!!
        company_edit.setText(intent.getString("companyname"));
        name_edit.setText(intent.getString("aname"));
        mobile_edit.setText(intent.getString("mobile"));
        id_edit.setText(intent.getString("userid"))
        id_edit_kalyanstore = intent.getString("id")
        state = intent.getString("state")
        district = intent.getString("district")
        taluk = intent.getString("taluk")
        function = intent.getString("porul")
        doordelivery = intent.getString("delivery")
        address.setText(intent.getString("address"))
        details.setText(intent.getString("details"))
        // Only the exact string "1" ticks delivery; a null or any other value leaves it unticked.
        checkBox.isChecked = doordelivery=="1"

        // The cursor is placed at the end of the pre-filled company name so that typing appends to
        // it.
        company_edit.requestFocus()
        company_edit.setSelection(company_edit.text.toString().length )

        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager


        // The user id field is overwritten with the stored user_id, replacing the "userid" extra
        // set above.
        id_edit.setText(""+sp.getString(this, "user_id"));

        // On SQLiteException the same open is tried once more; a second failure propagates out of
        // onCreate.
        sqLiteDatabase = try {
            openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (e: SQLiteException) {
            println("Sqlite Exception : $e")
            openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }



        state_spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {

                    // Position 0 is the placeholder, so choosing it hides both lower spinners and
                    // clears their text fields without touching the database.
                    if (position > 0) {
                        spinner_fill(position)

                    } else {
                        district_spinner.visibility = View.GONE
                        distict_category.setText("")
                        taluk_spinner.visibility = View.GONE
                        taluk_category.setText("")

                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        // The district listener repeats the state pattern one level down and only resets the taluk
        // level.
        district_spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ) {

                    if (position > 0) {
                        taluk_fill(position)
                    } else {
                        taluk_spinner.visibility = View.GONE
                        taluk_category.setText("")
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // Touching any spinner hides the soft keyboard; it needs a focused view, which the company
        // field supplies after requestFocus.
        state_spinner.setOnTouchListener(OnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(
                currentFocus!!.windowToken, 0
            )
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            false
        })
        district_spinner.setOnTouchListener(OnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(
                currentFocus!!.windowToken, 0
            )
            false
        })
        taluk_spinner.setOnTouchListener(OnTouchListener { v, event ->
            imm!!.hideSoftInputFromWindow(
                currentFocus!!.windowToken, 0
            )
            false
        })
        // With no network, load_category never runs, so neither the checkboxes nor the spinners
        // get filled, because state_fill is called only from its reply handler.
        if (isNetworkAvailable(this)) {
            load_category()
        } else {
            toast_center(
                this, "இணைய சேவையை சரிபார்க்கவும்"
            )
        }

        // Disabling submit before the call blocks double taps; submit_detail decides when it is
        // enabled again.
        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                submit.isEnabled = false
                submit_detail()
            } else {
                toast_center(
                    this, "இணைய சேவையை சரிபார்க்கவும்"
                )
            }

        }

        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

    }


    /**
     * Shows the progress overlay, clears the product lists, and fetches the product catalogue on a
     * worker thread. The handler built here parses the reply into checkbox rows and then fills the
     * location spinners.
     */
    fun load_category() {

        progresslay.visibility = View.VISIBLE
        expert_list.clear()
        expert_list_id.clear()
        function_list.clear()
        function_list_id.clear()


        // The Handler binds to the calling thread's looper, the main thread when called from
        // onCreate, so handleMessage runs there.
        @SuppressLint("HandlerLeak") val responseHandler =
            object : Handler(Looper.myLooper()!!) {
                override fun handleMessage(msg: Message) {
                    runOnUiThread {
                        if ((applicationContext != null)) {
                            try {

                                // A null result becomes "", which JSONArray rejects, so a failed
                                // request skips the checkbox build but still reaches state_fill
                                // below.
                                val array = JSONArray(result ?: "")
                                // The flag array is sized to the reply so that an index from a
                                // checkbox listener always falls within bounds.
                                expert_check = arrayOfNulls(array.length())
                                var parent: LinearLayout? = null
                                var checkBox: CheckBox
                                // flag is 1 while a row has been started but not yet added to the
                                // parent, and 2 once it has been added.
                                var flag =2
                                var x = 0
                                // Product checkboxes are laid out two per row
                                while(x<array.length()) {

                                    val jsonObject1 = array.getJSONObject(x)
                                    function_list_id.add(
                                            jsonObject1.getInt("id")
                                        )
                                        function_list.add(
                                            jsonObject1.getString("title")
                                        )
                                        expert_check[x] = false
                                        // With three products: x=0 starts row A; x becomes 2 after
                                        // the second box, so row A is added; x=2 starts row B and
                                        // sets flag to 1; the loop ends at 3, and the flag check
                                        // adds row B.
                                        if (x % 2 == 0) {
                                            parent = LinearLayout(this@KalyanStoreEdit)
                                            parent.layoutParams = LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT
                                            )
                                            parent.orientation = LinearLayout.HORIZONTAL
                                            flag = 1
                                        }
                                        val params = LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            1f
                                        )
                                        checkBox = CheckBox(this@KalyanStoreEdit)
                                        checkBox.layoutParams = params
                                        checkBox.setTextSize(12f)
                                        checkBox.text = jsonObject1.getString("title")
                                        // The index is copied into a val so that each listener
                                        // writes its own slot and not the loop counter's final
                                        // value.
                                        val finalI = x
                                        checkBox.setOnCheckedChangeListener { _, b ->
                                            expert_check[finalI] = b
                                        }
                                        // The check is set after the listener is attached, so the
                                        // pre-ticked products are also recorded in expert_check.
                                        checkBox.setChecked(function!!
                                            .contains(checkBox.getText().toString()))

                                        parent!!.addView(checkBox)

                                        x++

                                        if (x % 2 == 0) {
                                            // A row is added to the container only once it holds
                                            // two boxes; a lone last box is added after the loop.
                                            porul_check_parent.addView(parent)
                                            flag = 2
                                        }

                                }
                                // Add the last row when it holds a single checkbox
                                if (flag == 1) {
                                    porul_check_parent.addView(parent)
                                }
                            } catch (e: JSONException) {
                            }

                        // state_fill runs whether or not parsing succeeded, so the location
                        // spinners fill even without products.
                        state_fill()
                        progresslay.visibility = View.GONE

                    }
                    }
                }
            }
        // The worker posts the fetch action and stores the reply; any exception is swallowed and
        // leaves result unchanged.
        val requestThread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObj = JSONObject()
                    try {
                        jsonObj.put("action", "get_product_kalyanstore")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result = sh.makeServiceCall("https://recipes.example/api/post_page.php", jsonObj)
                    println("feedback_update_thread ends")
                } catch (ignored: Exception) {
                }
                // The message is sent after the try block, so the handler runs, and hides the
                // overlay, on success or failure.
                responseHandler.sendEmptyMessage(0)
            }
        }
        requestThread.start()
    }

    /**
     * Validates the form on the UI thread and, only if every check passes, starts a worker that
     * posts the edited record. The handler then acts on the status the server returns.
     */
    fun submit_detail() {

        // The handler binds to the calling looper, which is the main thread because this runs from
        // the submit click.
        @SuppressLint("HandlerLeak") val responseHandler =
            @SuppressLint("HandlerLeak")
            object : Handler(Looper.myLooper()!!) {
                override fun handleMessage(msg: Message) {
                    runOnUiThread {
                            submit.isEnabled = true
                            try {
                                var status = ""

                                // The reply must be a JSON array of status objects; anything else
                                // lands in the JSONException branch, which shows the failure
                                // toast.
                                val array1 = JSONArray(result ?: "")
                                var x = 0
                                // Each pass overwrites status, so the last element wins:
                                // [{"status":"x"},{"status":"kalyanastore_updated"}] counts as
                                // success. An empty array leaves "" and takes the failure branch.
                                while (x < array1.length()) {
                                    val statusObject = array1.getJSONObject(x)
                                    status = statusObject.getString("status")
                                    x++
                                }

                                // On success a non-cancelable dialog shows the review notice, and
                                // only its button closes the screen, with RESULT_OK.
                                if (status == "kalyanastore_updated") {
                                    progresslay.visibility = View.GONE

                                    val dialog = Dialog(this@KalyanStoreEdit,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    dialog.setContentView(R.layout.submit_lay_dialog)
                                    // Touches outside the dialog and back presses are both
                                    // ignored, so the user must press the button.
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.setCancelable(false)
                                    val btnSend = dialog.findViewById<AppCompatButton>(
                                        R.id.btnSend)
                                    val btnNo = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                                    val txt = dialog.findViewById<AppCompatTextView>(R.id.textt)
                                    val cancelCard = dialog.findViewById<CardView>(R.id.cancel_card)
                                    val okCard = dialog.findViewById<CardView>(R.id.ok_card)
                                    val tit = dialog.findViewById<AppCompatTextView>(R.id.textView1)


                                    txt.text = "அன்பான பயனாளரே!" +
                                        "\n     " +
                                        "தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'கல்யாண் ஸ்டோர்' பகுதியில் காண்பிக்கப்படும்."

                                    btnSend.setOnClickListener {
                                        dialog.dismiss()
                                        setResult(RESULT_OK, Intent())
                                        finish()
                                    }
                                    // The dialog is not shown if the activity is already
                                    // finishing.
                                    if (!isFinishing) {
                                        dialog.show()
                                    }

                                } else if (status == "inactive_user") {
                                    // An inactive account gets the same dialog with a different
                                    // message, and its button finishes with RESULT_CANCELED.
                                    progresslay.visibility = View.GONE

                                    val dialog = Dialog(this@KalyanStoreEdit,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    dialog.setContentView(R.layout.submit_lay_dialog)
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.setCancelable(false)
                                    val btnSend = dialog.findViewById<AppCompatButton>(
                                        R.id.btnSend)
                                    val btnNo = dialog.findViewById<AppCompatButton>(R.id.btncancel)
                                    val txt = dialog.findViewById<AppCompatTextView>(R.id.textt)
                                    val cancelCard = dialog.findViewById<CardView>(R.id.cancel_card)
                                    val okCard = dialog.findViewById<CardView>(R.id.ok_card)
                                    val tit = dialog.findViewById<AppCompatTextView>(R.id.textView1)


                                    txt.text = "அன்பான பயனாளரே!" +
                                        "\n     " +
                                        "தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."

                                    btnSend.setOnClickListener {
                                        dialog.dismiss()
                                        setResult(RESULT_CANCELED, Intent())
                                        finish()
                                    }
                                    if (!isFinishing) {
                                        dialog.show()
                                    }

                                } else {
                                    // Any other status falls back to a toast, and the user stays
                                    // on the form with submit enabled again.
                                    progresslay.visibility = View.GONE
                                    toast_center(this@KalyanStoreEdit,"தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")


                                }
                            } catch (ignored: JSONException) {
                                // A reply that cannot be parsed, including a null result turned
                                // into "", ends with the same toast.
                                progresslay.visibility = View.GONE
                                toast_center(this@KalyanStoreEdit,"தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                            }
                    }
                }
            }
        // The worker reads the view contents at run time and builds the update payload.
        val requestThread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObj = JSONObject()
                    try {
                        jsonObj.put("action", "add_kalyanastore")
                        jsonObj.put("name",""+ name_edit.text)
                        jsonObj.put("phone_no",""+mobile_edit.text)
                        jsonObj.put("company_name", "" + company_edit.text);
                        jsonObj.put("address",""+ address.text)
                        jsonObj.put("details",""+ details.text)
                        // Each spinner position is mapped through its parallel id list, so the
                        // server gets ids rather than names; validation has already ruled out
                        // position 0.
                        jsonObj.put("state", "" + state_list_id[state_spinner.selectedItemPosition])
                        jsonObj.put("district",""+ district_list_id[district_spinner.selectedItemPosition])
                        jsonObj.put("taluk",""+ taluk_list_id[taluk_spinner.selectedItemPosition])
                        jsonObj.put("user_id", ""+sp.getString(this@KalyanStoreEdit, "user_id"))

                        // Delivery is sent as the string "1" or "0" to match the "delivery" extra
                        // read in onCreate.
                        if (checkBox.isChecked) {
                            jsonObj.put("door_delivery", "1");
                        } else {
                            jsonObj.put("door_delivery", "0");
                        }
                        // Comma-separated ids of the checked products
                        expert_string = ""
                        // The ids of the checked products are joined with commas and no trailing
                        // comma: flags [true, false, true] with ids [4, 9, 12] give "4,12".
                        for (i1 in expert_check.indices) {
                            if (expert_check[i1] == true) {
                                expert_string = if ((expert_string == "")) "" + function_list_id[i1] else expert_string + "," + function_list_id[i1]
                            }
                        }
                        jsonObj.put("ready_product", ""+expert_string);
                        // The "id" field names the existing record; the action name is the same as
                        // the one for adding, and this id is what separates the two.
                        jsonObj.put("id", ""+id_edit_kalyanstore);
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result = sh.makeServiceCall("https://recipes.example/api/post_page.php", jsonObj)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("sout : $e")
                }
                // The message is always sent, so a thrown exception still re-enables submit
                // through the handler.
                responseHandler.sendEmptyMessage(0)
            }
        }
        // The network is checked again here because the method can be called apart from the click
        // listener's own check.
        if (isNetworkAvailable(this)) {
            // The flags are boxed into a list so that the loop below can test each one; null slots
            // count as unticked.
            val list = ArrayList(
                Arrays.asList(
                    *expert_check
                ))
            // This becomes "true" if any product box is ticked, and the last validation step
            // requires that.
            var flag_expert = "false";
            for (i in list) {
                if (i == true) {
                    flag_expert = "true";
                }
            }
            println("list  : $list")
            // trim with it <= ' ' strips spaces and control characters, so a field holding only
            // whitespace counts as empty.
            if (company_edit.text.toString().trim({ it <= ' ' }).isEmpty()) {
                toast_center(
                    this, "கம்பெனி/கடையின் பெயரை உள்ளிடவும்");
            } else

            if (name_edit.text.toString().trim({ it <= ' ' }).isEmpty()) {
                toast_center(
                    this, "உரிமையாளர் பெயரை உள்ளிடவும்");
            } else
            if (mobile_edit.text.length != 10) {
                // The mobile check is only on length: exactly 10 characters pass, whatever they
                // are.
                toast_center(
                    this, "சரியான அலைபேசி எண்ணை உள்ளிடவும்")
            } else if (state_spinner.selectedItemPosition == 0) {
                // Location checks treat position 0, the placeholder, as no choice, and run top
                // down, so only the first missing level is reported.
                toast_center(
                    this, "மாநிலத்தை தேர்வு செய்க")
            } else if (district_spinner.selectedItemPosition == 0) {
                toast_center(
                    this, "மாவட்டத்தை தேர்வு செய்க")
            } else if (taluk_spinner.selectedItemPosition == 0) {
                toast_center(
                    this, "நகரத்தை தேர்வு செய்க")
            } else if (address.text.toString().trim({ it <= ' ' }).isEmpty()) {
                toast_center(
                    this, "முகவரியை உள்ளிடவும்")
            } else if ((flag_expert == "false")) {
                toast_center(
                    this, "கிடைக்கும் பொருளை தேர்வுசெய்க")
            } else {
                // Every check passed: the overlay covers the form while the worker runs, and the
                // handler hides it.
                progresslay.visibility = View.VISIBLE
                // A Thread object can be started only once, but a new worker is built on each
                // call, so resubmitting after a failure works.
                requestThread.start()
            }

            // Submit is re-enabled here only when a check failed; once the request thread has
            // started, the reply handler enables it.
            submit.setEnabled(requestThread.state == Thread.State.NEW);
            } else {
                // Without a network nothing is sent and no worker starts.
                toast_center(
                    this, "இணைய சேவையை சரிபார்க்கவும்..."
                )
            }
    }



    /**
     * Resuming does nothing beyond the superclass, so the form is not reloaded when the screen
     * returns to the front.
     */
    override fun onResume() {
        super.onResume()
    }
}
