/*
 * Collects a food-need request from a form and posts it to a server. Three linked spinners for
 * state, district and taluk are filled from local SQLite tables. Each list starts with a
 * placeholder at position 0 whose matching id is 0, and picking a state refills the districts
 * while picking a district refills the taluks. On submit the fields are checked on the UI thread,
 * then a background thread sends a JSON request and stores the reply in result. A Handler on the
 * main looper parses that reply and shows a dialog or a toast.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FoodNeed : AppCompatActivity() {

    lateinit var regNo: EditText
    lateinit var regname: EditText
    lateinit var mobileno: EditText
    lateinit var landline: EditText
    lateinit var address: EditText
    lateinit var members: EditText
    lateinit var details: EditText
    lateinit var statespinner: AppCompatSpinner
    lateinit var districtspinner: AppCompatSpinner
    lateinit var talukspinner: AppCompatSpinner
    lateinit var distictcategory: EditText
    lateinit var talukcategory: EditText
    lateinit var useridedit: EditText
    private lateinit var statecategory: EditText
    lateinit var submit: TextView
    var progresslay: RelativeLayout? = null
    /**
     * Kept so each refill can build a new adapter and replace the spinner's adapter, which puts
     * the selection back on the placeholder at position 0.
     */
    private var stateAdapter: ArrayAdapter<*>? = null
    private var districtAdapter: ArrayAdapter<*>? = null
    private var talukAdapter: ArrayAdapter<*>? = null
    /**
     * Each name list runs parallel to its id list, so index i in stateList and index i in
     * statelistid describe the same row. This lets a spinner position be used directly as an index
     * into the id list, with index 0 holding the placeholder and id 0.
     */
    private val stateList = ArrayList<Any>()
    var statelistid = ArrayList<Int>()
    private val districtList = ArrayList<Any>()
    var districtlistid = ArrayList<Int>()
    private val talukList = ArrayList<Any>()
    var taluklistid = ArrayList<Int>()
    /**
     * Opened in onCreate and closed in onDestroy, and every fill method queries it in between, so
     * no fill may run after onDestroy.
     */
    lateinit var sqLiteDatabase: SQLiteDatabase
    lateinit var sp: SharedPreference
    var imm: InputMethodManager? = null
    lateinit var back: ImageView
    /**
     * Written by the upload thread and read by the handler after the thread sends its message. It
     * is set to the empty string when the request throws.
     */
    var result: String? = null
    var checkBox: CheckBox? = null

    /**
     * Views are bound before the database is opened, and statefill runs last because it writes to
     * statecategory and statespinner and reads from sqLiteDatabase.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need)

        sp = SharedPreference()

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)


        regNo = findViewById(R.id.reg_edit)
        regname = findViewById(R.id.name_edit)
        mobileno = findViewById(R.id.mobile_edit)
        landline = findViewById(R.id.land_edit)
        address = findViewById(R.id.address_edit)
        members = findViewById(R.id.members_edit)
        submit = findViewById(R.id.submit_text)
        useridedit = findViewById(R.id.id_edit)
        details = findViewById(R.id.details_edit)
        statespinner = findViewById(R.id.state_spinner)
        districtspinner = findViewById(R.id.distict_spinner)
        talukspinner = findViewById(R.id.taluk_spinner)
        statecategory = findViewById(R.id.state_category)
        distictcategory = findViewById(R.id.distict_category)
        talukcategory = findViewById(R.id.taluk_category)
        progresslay = findViewById(R.id.progresslay)
        back = findViewById(R.id.back)
        checkBox = findViewById(R.id.checkbox)



        sqLiteDatabase = try {
            openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        } catch (s: SQLiteException) {
            openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }


        regNo.requestFocus()
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // Shows the stored user id in its field. The same preference key is read again when the
        // request body is built, so the field's text is not what gets sent.
        val mid = "" + sp.getString(this, "user_id")
        useridedit.setText(mid)


        // Position 0 is the placeholder. Choosing it hides and clears the district and taluk
        // levels so no stale lower choice stays on screen. Choosing position 3, for example, calls
        // spinnerfill(3), which looks up statelistid[3].
        statespinner.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    spinnerfill(position)
                } else {
                    districtspinner.visibility = View.GONE
                    distictcategory.setText("")
                    talukspinner.visibility = View.GONE
                    talukcategory.setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Works like the state listener one level down: a real district refills the taluks, and
        // the placeholder hides and clears the taluk level.
        districtspinner.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    talukfill(position)
                } else {
                    talukspinner.visibility = View.GONE
                    talukcategory.setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Hides the soft keyboard when a spinner is touched. Returning false leaves the touch
        // unconsumed, so the spinner still opens its dropdown; the same pattern repeats for the
        // district and taluk spinners.
        statespinner.setOnTouchListener { view, motionEvent ->
            imm!!.hideSoftInputFromWindow(
                this@FoodNeed.currentFocus!!
                    .windowToken, 0
            )
            false
        }
        districtspinner.setOnTouchListener { view, motionEvent ->
            imm!!.hideSoftInputFromWindow(
                this@FoodNeed.currentFocus!!
                    .windowToken, 0
            )
            false
        }
        talukspinner.setOnTouchListener { view, motionEvent ->
            imm!!.hideSoftInputFromWindow(
                this@FoodNeed.currentFocus!!
                    .windowToken, 0
            )
            false
        }

        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                // Disabled before submitdetail runs. It is enabled again when validation fails
                // or when the response arrives.
                submit.isEnabled = false

                submitdetail()
            } else {
                Utils.toast_center( this,"இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // Routes the back icon through the dispatcher so that it runs the same callback as the
        // system back action.
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        statefill()

    }

    /**
     * Rebuilds the state list from every row of state_list_table, with the placeholder first and
     * each row's name and id added in cursor order.
     */
    private fun statefill() {

        // Columns are looked up by name with getColumnIndexOrThrow, so a table without state_name
        // or id throws instead of returning a wrong column.
        val stateCursor = sqLiteDatabase.rawQuery("select * from state_list_table", null)

        statelistid.clear()
        stateList.clear()
        stateList.add("மாநிலத்தை தேர்வு செய்க")
        statelistid.add(0)
        statecategory.setText("  ")
        statespinner.visibility = View.VISIBLE

        val count = stateCursor.count

        // With two rows in the table, the lists end up with three entries, and spinner positions 1
        // and 2 map to the ids of those rows.
        for (i in 0 until count) {
            stateCursor.moveToPosition(i)
            stateList.add(
                stateCursor.getString(
                    stateCursor.getColumnIndexOrThrow("state_name")
                )
            )
            statelistid.add(
                stateCursor.getInt(
                    stateCursor.getColumnIndexOrThrow("id")
                )
            )

        }

        stateCursor.close()
        stateAdapter = ArrayAdapter(this, R.layout.spinner, stateList)
        statespinner.adapter = stateAdapter
    }

    /**
     * Takes the state spinner position and uses it as an index into statelistid, which works
     * because both lists were filled in the same order. The district spinner is made visible even
     * when the query returns no rows, and then it holds only the placeholder.
     */
    fun spinnerfill(pos: Int) {
        val districtCursor = sqLiteDatabase.rawQuery(
            "select * from district_list_table " + "where state_id='" + statelistid[pos] + "'",
            null
        )
        districtlistid.clear()
        districtList.clear()
        districtList.add("மாவட்டத்தை தேர்வு செய்க")
        districtlistid.add(0)
        distictcategory.setText(" ")
        districtspinner.visibility = View.VISIBLE

        val count = districtCursor.count
        for (i in 0 until count) {
            districtCursor.moveToPosition(i)
            districtList.add(
                districtCursor.getString(
                    districtCursor.getColumnIndexOrThrow("district_name")
                )
            )
            districtlistid.add(
                districtCursor.getInt(
                    districtCursor.getColumnIndexOrThrow("id")
                )
            )

        }
        districtCursor.close()
        districtAdapter = ArrayAdapter(this, R.layout.spinner, districtList)
        districtspinner.adapter = districtAdapter
    }

    /**
     * Takes the district spinner position and uses it as an index into districtlistid to choose
     * the taluk rows. Unlike spinnerfill, it hides its spinner when no rows come back.
     */
    fun talukfill(pos: Int) {
        val talukCursor =
            sqLiteDatabase.rawQuery(
                "select * from taluk_list_table " + "where district_id='" +
                        districtlistid[pos] + "' ",
                null
            )

        // The lists are filled from the table when the district has at least one taluk. With zero
        // rows, they hold only the placeholder and the taluk spinner is hidden.
        talukList.clear()
        taluklistid.clear()
        talukList.add("நகரத்தை தேர்வு செய்க...")
        taluklistid.add(0)
        if (talukCursor.count > 0) {
            talukcategory.setText("  ")
            talukspinner.visibility = View.VISIBLE

            val talukCount = talukCursor.count

            for (iq in 0 until talukCount) {
                talukCursor.moveToPosition(iq)
                talukList.add(
                    talukCursor.getString(
                        talukCursor.getColumnIndexOrThrow("taluk_name")
                    )
                )
                taluklistid.add(
                    talukCursor.getInt(
                        talukCursor.getColumnIndexOrThrow("id")
                    )
                )

            }
        } else {
            talukspinner.visibility = View.GONE
            talukcategory.setText("")
        }
        talukCursor.close()

        // The adapter is replaced in both branches, so the taluk selection returns to position 0,
        // and submitdetail rejects position 0.
        talukAdapter = ArrayAdapter(this, R.layout.spinner, talukList)
        talukspinner.adapter = talukAdapter
    }

    /**
     * Builds the reply handler and the upload thread first, then runs the checks. The thread is
     * started only when every check passes; any failed check re-enables the submit button instead.
     */
    private fun submitdetail() {

        // Handles the server response once the upload thread has finished
        val feedback_update_handle = @SuppressLint("HandlerLeak")
        // Bound to the looper of the calling thread. submitdetail is called from the click
        // listener on the main thread, so messages are handled there, and Looper.myLooper() must
        // not be null at this point.
        object : Handler(Looper.myLooper()!!) {
            @SuppressLint("SetTextI18n")
            override fun handleMessage(msg: Message) {
                // Re-enabled before parsing, so the button works again whatever status comes back.
                submit.isEnabled = true
                runOnUiThread(
                    Runnable {
                        if (applicationContext != null) {
                            try {
                                var status = ""

                                // The reply is read as a JSON array of objects that each carry a
                                // status field, and the loop keeps the last one. An empty array
                                // leaves status empty and falls to the final else branch, while an
                                // empty result string makes the JSONArray constructor throw, which
                                // the catch below handles.
                                val jsonObject = JSONArray(result)
                                for (i in 0 until jsonObject.length()) {
                                    val c = jsonObject.getJSONObject(i)
                                    status = c.getString("status")
                                }
                                // On success the dialog cannot be cancelled by touch or back, so
                                // only its button closes it. That button sets RESULT_OK and
                                // finishes, so the calling activity can tell that the request was
                                // accepted.
                                if (status == "unavu_thevai_submitted") {
                                    progresslay!!.visibility = View.GONE

                                    var builder = Dialog(
                                        this@FoodNeed, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                    )
                                        .apply {
                                            setContentView(R.layout.submit_lay_dialog)
                                            setCanceledOnTouchOutside(false)
                                            setCancelable(false)
                                        }
                                    var btnSend: AppCompatButton =
                                        builder.findViewById<AppCompatButton>(R.id.btnSend)

                                    var textt = builder.findViewById<AppCompatTextView>(R.id.textt)
                                    textt.setText("அன்பான பயனாளரே!\n" +
                                            "     தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'உணவு தேவை' பகுதியில் காண்பிக்கப்படும்.")

                                    btnSend.setOnClickListener { v: View? ->
                                        builder.dismiss()
                                        setResult(RESULT_OK, Intent())
                                        finish()
                                    }

                                    builder.setOnDismissListener { dialogInterface: DialogInterface? ->
                                        builder.dismiss()

                                    }

                                    // The dialog is shown only while the activity is not
                                    // finishing.
                                    if (!isFinishing) builder.show()
                                }else if(status=="inactive_user"){
                                    progresslay!!.visibility = View.GONE

                                    var builder = Dialog(
                                        this@FoodNeed, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                    )
                                        .apply {
                                            setContentView(R.layout.submit_lay_dialog)
                                            setCanceledOnTouchOutside(false)
                                            setCancelable(false)
                                        }

                                    var btnSend: AppCompatButton =
                                        builder.findViewById<AppCompatButton>(R.id.btnSend)

                                    var textt = builder.findViewById<AppCompatTextView>(R.id.textt)
                                    textt.setText("அன்பான பயனாளரே!\n" +
                                            "     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது.")

                                    btnSend.setOnClickListener { v: View? ->
                                        builder.dismiss()
                                        setResult(RESULT_CANCELED, Intent())
                                        finish()
                                    }

                                    // As in the success branch, the dialog is shown here only
                                    // while the activity is not finishing.
                                    if (!isFinishing) builder.show()

                                } else {
                                    // Any other status hides the overlay and shows the failure
                                    // toast, leaving the form filled in so the user can try again.
                                    progresslay!!.visibility = View.GONE
                                    Utils.toast_center( this@FoodNeed,"தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                                }
                            } catch (e: JSONException) {
                                // A malformed response hides the progress overlay and tells the user.
                                println("errorexp === " + e.message)
                                progresslay!!.visibility = View.GONE
                                Utils.toast_center( this@FoodNeed,"தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                            }
                        }
                    }
                )
            }
        }

        // Runs off the main thread. It builds the request from the trimmed field text and the ids
        // chosen through the spinner positions, stores the reply in result, then notifies the
        // handler.
        var feedback_update_thread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh_pref2 = HttpHandler()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("action", "add_unavu_thevai")
                        jsonObject.put("ashramam_mobile", "" + mobileno.text.trim())
                        jsonObject.put("ashramam_landline", "" + landline.text.trim())
                        jsonObject.put("ashramam_name", "" + regname.text.trim())
                        jsonObject.put("ashramam_reg_id", "" + regNo.text.trim())
                        jsonObject.put("ashramam_members", "" + members.text.trim())
                        jsonObject.put("address", "" + address.text.trim())
                        // The selected position picks from the parallel id list, so a state
                        // spinner at position 2 sends statelistid[2] as a string rather than the
                        // state's name.
                        jsonObject.put("state", "" + statelistid[statespinner.selectedItemPosition])
                        jsonObject.put(
                            "district",
                            "" + districtlistid[districtspinner.selectedItemPosition]
                        )
                        jsonObject.put("taluk", "" + taluklistid[talukspinner.selectedItemPosition])
                        jsonObject.put("user_id", "" + sp.getString(this@FoodNeed, "user_id"))
                        jsonObject.put("details", "" + details.text.trim())
                        // Sends is_pickup as yes or no depending on whether the checkbox is
                        // ticked.
                        if (checkBox!!.isChecked){
                            jsonObject.put("is_pickup", "yes")
                        }
                        else{
                            jsonObject.put("is_pickup", "no")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    val url = "https://recipes.example/api/post_page.php"
                    // result holds whatever makeServiceCall returns for this body, and the handler
                    // parses it.
                    result = sh_pref2.makeServiceCall(url, jsonObject)
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("feedbackerror == " + e.message)
                    result = ""
                }
                // Sent even when the request threw. The handler then parses an empty result and
                // reports a failure.
                feedback_update_handle.sendEmptyMessage(0)
            }
        }

        // The checks run in this order, and only the first failing one shows its toast. For
        // example, a blank registration number hides every later problem until it is filled in.
        if (Utils.isNetworkAvailable(this)) {

            // The trim removes every character up to and including the space, so a field holding
            // only spaces or control characters counts as empty.
            if (regNo.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center( this,"ஆஸ்ரமத்தின்/காப்பகத்தின் பதிவு எண்ணை உள்ளிடவும்")
            } else if (regname.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center( this,"தங்கள் ஆஸ்ரமத்தின்/காப்பகத்தின் பெயரை உள்ளிடவும்")
            } else if (mobileno.text.length != 10) {
                Utils.toast_center( this,"சரியான அலைபேசி எண்ணை உள்ளிடவும்")
            } else if (members.text.isEmpty()) {
                Utils.toast_center( this,"நபர்களின் எண்ணிக்கையை உள்ளிடவும்")
            } else if (statespinner.selectedItemPosition == 0) {
                Utils.toast_center( this,"மாநிலத்தை தேர்வு செய்க")
            } else if (districtspinner.selectedItemPosition == 0) {
                Utils.toast_center( this,"மாவட்டத்தை தேர்வு செய்க")
            } else if (talukspinner.selectedItemPosition == 0) {
                Utils.toast_center( this,"நகரத்தை தேர்வு செய்க")
            } else if (address.text.toString().trim { it <= ' ' }.isEmpty()) {
                Utils.toast_center( this,"முகவரியை உள்ளிடவும்")
            } else {
                // The progress overlay is shown before the thread starts, and the return skips the
                // re-enable below, so the button stays disabled until the handler runs.
                progresslay!!.visibility = View.VISIBLE
                feedback_update_thread.start()
                return
            }

            // Reached after any failed check, so the user can correct the form and submit again.
            submit.isEnabled = true
        } else Utils.toast_center( this,"இணைய சேவையை சரிபார்க்கவும்...")
    }

    /**
     * Created enabled, so back always finishes the activity without setting a result, and the
     * caller then receives the default RESULT_CANCELED.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }

    override fun onResume() {
        super.onResume()

    }

    /**
     * The database is closed before the superclass teardown, after which no fill method may query
     * it.
     */
    override fun onDestroy() {
        sqLiteDatabase.close()
        super.onDestroy()
    }
}
