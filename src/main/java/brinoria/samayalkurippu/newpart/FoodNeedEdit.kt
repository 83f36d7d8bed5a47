/*
 * Lets the user edit an existing food-need record and send it to a web service. The form is filled
 * from the launching intent's extras. State, district and taluk spinners are built from local
 * SQLite tables and then set to the saved ids. Each spinner keeps a label list and an id list that
 * line up by index, with a placeholder at index 0 whose id is 0; submitting sends the id found at
 * each spinner's selected position. submitdetail checks the fields, then runs the request on a
 * worker thread. The reply goes through the result field and a Handler, which parses it on the UI
 * thread and shows a dialog or a toast.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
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
import brinoria.samayalkurippu.Utils.isNetworkAvailable
import brinoria.samayalkurippu.Utils.toast_center
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FoodNeedEdit : AppCompatActivity() {
    lateinit var regname: EditText
    lateinit var regNo: EditText
    lateinit var mobileno: EditText
    lateinit var landline: EditText
    lateinit var details: EditText
    lateinit var address: EditText
    lateinit var members: EditText
    lateinit var submit: TextView
    lateinit var back: ImageView
    private lateinit var useridedit: EditText
    lateinit var statespinner: AppCompatSpinner
    lateinit var districtspinner: AppCompatSpinner
    lateinit var talukspinner: AppCompatSpinner
    /**
     * Labels for the state spinner. statelistid holds the row id at the same index, so a spinner
     * position maps directly to an id.
     */
    private val statelist = ArrayList<Any?>()
    private var stateadapter: ArrayAdapter<*>? = null
    var statelistid = ArrayList<Int?>()
    /**
     * District labels and ids, rebuilt by spinnerFill each time a real state is chosen.
     */
    private val districtlist = ArrayList<Any?>()
    private var districtadapter: ArrayAdapter<*>? = null
    var districtlistid = ArrayList<Int?>()
    /**
     * Taluk labels and ids, rebuilt by talukFill each time a real district is chosen.
     */
    private val taluklist = ArrayList<Any?>()
    private var talukadapter: ArrayAdapter<*>? = null
    private val taluklistid = ArrayList<Int?>()
    private lateinit var statecategory: EditText
    lateinit var distictcategory: EditText
    lateinit var talukcategory: EditText
    lateinit var progresslay: RelativeLayout
    lateinit var checkBox: CheckBox

    /**
     * Opened in onCreate before statefill reads from it, and closed in onDestroy.
     */
    var sqLiteDatabase: SQLiteDatabase? = null
    /**
     * Written by the worker thread and read by the Handler after sendEmptyMessage. It holds the
     * raw service reply, or an empty string when the request threw.
     */
    var result: String? = null
    /**
     * Id of the record being edited, taken from the extras and sent unchanged as the id parameter.
     */
    var idedit: String?  = ""
    var imm: InputMethodManager? = null
    /**
     * state, district and taluk hold the saved location ids as strings from the extras. The fill
     * methods parse them with toInt and look them up in the id lists to choose the starting
     * spinner entries.
     */
    var state: String? = ""
    var district: String? = ""
    var taluk: String? = ""
    var sp: SharedPreference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need)

        sp = SharedPreference()

        // Back presses only finish the activity without calling setResult, so the caller gets the
        // Activity default, RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        statecategory = findViewById<EditText>(R.id.state_category)
        distictcategory = findViewById<EditText>(R.id.distict_category)
        talukcategory = findViewById<EditText>(R.id.taluk_category)
        statespinner = findViewById<AppCompatSpinner>(R.id.state_spinner)
        districtspinner = findViewById<AppCompatSpinner>(R.id.distict_spinner)
        talukspinner = findViewById<AppCompatSpinner>(R.id.taluk_spinner)

        regNo = findViewById<EditText>(R.id.reg_edit)
        regname = findViewById<EditText>(R.id.name_edit)
        mobileno = findViewById<EditText>(R.id.mobile_edit)
        landline = findViewById<EditText>(R.id.land_edit)
        address = findViewById<EditText>(R.id.address_edit)
        members = findViewById<EditText>(R.id.members_edit)
        submit = findViewById<TextView>(R.id.submit_text)
        useridedit = findViewById<EditText>(R.id.id_edit)
        details = findViewById<EditText>(R.id.details_edit)
        progresslay = findViewById<RelativeLayout>(R.id.progresslay)
        back = findViewById<ImageView>(R.id.back)
        val tit = findViewById<TextView>(R.id.tit)
        tit.setText("உணவு தேவை மாற்ற")
        checkBox = findViewById<CheckBox>(R.id.checkbox)


        // The three fill methods query state_list_table, district_list_table and taluk_list_table
        // in this database, so those tables must exist before statefill runs at the end of
        // onCreate.
        sqLiteDatabase = this.openOrCreateDatabase("myDB", MODE_PRIVATE, null);

        // Extras are required here; the keys below must match the ones the launching screen puts
        // in.
        val extras = intent.extras
        regNo.setText(extras!!.getString("aregno"))
        regname.setText(extras.getString("aname"))
        mobileno.setText(extras.getString("mobile"))
        landline.setText(extras.getString("telephone"))
        members.setText(extras.getString("members"))
        address.setText(extras.getString("address"))
        details.setText(extras.getString("details"))
        useridedit.setText(extras.getString("userid"))
        idedit = extras.getString("id")
        state = extras.getString("state")
        district = extras.getString("district")
        taluk = extras.getString("taluk")

        regNo.requestFocus()
        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager


        // The user id shown in the form comes from SharedPreference, replacing the value just set
        // from the extras; the request also reads user_id from SharedPreference.
        useridedit.setText("" + sp!!.getString(this@FoodNeedEdit, "user_id"))

        // Position 0 is the placeholder, so choosing it hides the district and taluk spinners and
        // clears their labels. Any other position loads the districts for statelistid at that
        // position.
        statespinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (position > 0) {
                    spinnerFill(position)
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
        // Same pattern one level down: the placeholder hides the taluk spinner, and a real
        // district loads its taluks.
        districtspinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (position > 0) {
                    talukFill(position)
                } else {
                    talukspinner.visibility = View.GONE
                    talukcategory.setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }


        // Each spinner touch hides the soft keyboard. ACTION_UP also calls performClick, and
        // returning false lets the spinner handle the touch itself and open its dropdown.
        statespinner.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }
            imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }
        districtspinner.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }
            imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }
        talukspinner.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }
            imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            false
        }
        // The network is checked here to avoid disabling the button when offline; submitdetail
        // checks it again.
        submit.setOnClickListener { view ->
            if (isNetworkAvailable(this@FoodNeedEdit)) {
                // submitdetail calls setEnabled(true) again when validation fails; a started request
                // enables it when the reply arrives.
                submit.setEnabled(false)
                submitdetail()
            } else {
                toast_center(this@FoodNeedEdit, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        // The toolbar arrow goes through the same dispatcher, so it ends in the same finish() as
        // the system back press.
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Called last, after the listeners are attached. When a saved state is selected, the state
        // listener fires, spinnerFill selects the saved district, and the district listener then
        // fills the taluks.
        statefill()
    }


    private val onBackPressedCallback = object : OnBackPressedCallback(true){
        override fun handleOnBackPressed() {
            finish()
        }
    }




    /**
     * Loads every state row into the parallel lists behind the placeholder and selects the saved
     * state. For example, rows with ids 5 and 7 give statelistid [0, 5, 7], and a saved state "7"
     * selects position 2.
     */
    private fun statefill() {
        val sql_query: String = "select * from state_list_table"
        var c: Cursor = sqLiteDatabase!!.rawQuery(sql_query, null)

        statelistid.clear()
        statelist.clear()

        statelist.add("மாநிலத்தை தேர்வு செய்க")
        statelistid.add(0)
        statecategory.setText("  ")
        statespinner.visibility = View.VISIBLE

        // Rows are read by absolute position, from 0 to count minus 1, and the cursor is closed
        // before the adapter is built.
        for (i in 0 until c.count) {
            c.moveToPosition(i)
            statelist.add(c.getString(c.getColumnIndexOrThrow("state_name")))
            statelistid.add(c.getInt(c.getColumnIndexOrThrow("id")))
        }
        c.close()
        stateadapter = ArrayAdapter<Any?>(this@FoodNeedEdit, R.layout.spinner, statelist)
        statespinner.adapter = stateadapter
        statespinner.setSelection(statelistid.indexOf(state!!.toInt()))
    }

    /**
     * pos is a state spinner position; statelistid at pos gives the state_id used to filter the
     * districts. The lists are reset to the placeholder, the spinner is shown, and the saved
     * district id is selected the same way as in statefill.
     */
    fun spinnerFill(pos: Int) {
        var sql_query = "select * from district_list_table where state_id='" + statelistid.get(pos) + "'"
        var c: Cursor? = sqLiteDatabase!!.rawQuery(sql_query, null)

        districtlistid.clear()
        districtlist.clear()

        districtlist.add("மாவட்டத்தை தேர்வு செய்க")
        districtlistid.add(0)
        distictcategory.setText(" ")
        districtspinner.visibility = View.VISIBLE

        for (i in 0 until c!!.count) {
            c.moveToPosition(i)
            districtlist.add(c.getString(c.getColumnIndexOrThrow("district_name")))
            districtlistid.add(c.getInt(c.getColumnIndexOrThrow("id")))
        }
        c.close()
        districtadapter = ArrayAdapter<Any?>(this@FoodNeedEdit, R.layout.spinner, districtlist)
        districtspinner.adapter = districtadapter
        districtspinner.setSelection(districtlistid.indexOf(district!!.toInt()))
    }

    /**
     * Works like spinnerFill, keyed by the district id at the district spinner position pos, and
     * selects the saved taluk id.
     */
    fun talukFill(pos: Int) {
        var sql_query: String? = null
        var c: Cursor? = null
        sql_query = "select * from taluk_list_table where district_id='" + districtlistid.get(pos) + "' "
        c = sqLiteDatabase!!.rawQuery(sql_query, null)
        // The lists are always reset to the placeholder. Taluk rows are added only when the
        // district has taluks.
        taluklist.clear()
        taluklistid.clear()
        taluklist.add("நகரத்தை தேர்வு செய்க...")
        taluklistid.add(0)
        talukcategory.setText("  ")
        // View.VISIBLE survives the Short round trip unchanged, so this sets the same value as in
        // spinnerFill.
        talukspinner.visibility = View.VISIBLE.toShort().toInt()
        if (c.count > 0) {

            for (i in 0..<c.count) {
                c.moveToPosition(i)
                taluklist.add(c.getString(c.getColumnIndexOrThrow("taluk_name")))
                taluklistid.add(c.getInt(c.getColumnIndexOrThrow("id")))
            }
        }
        c.close()
        talukadapter = ArrayAdapter<Any?>(this@FoodNeedEdit, R.layout.spinner, taluklist)
        talukspinner.adapter = talukadapter
        talukspinner.setSelection(taluklistid.indexOf(taluk!!.toInt()))
    }

    /**
     * Builds the reply Handler and the request thread first, then checks the form. The thread is
     * started only when every check passes, and only the first failing check shows its toast.
     */
    private fun submitdetail() {
        val myLooper = Looper.myLooper()
        // Bound to the looper of the calling thread, which is the UI thread because this runs from
        // the submit click. handleMessage therefore runs there, and runOnUiThread runs the
        // Runnable at once.
        val handler =
            object : Handler(myLooper!!) {

                    override fun handleMessage(msg: Message) {
                    // Every reply re-enables the button, whatever it contains, so the user can
                    // submit again.
                    submit.setEnabled(true)
                    val descrip: Runnable =
                        object : Runnable {
                            override fun run() {
                                if (applicationContext != null) {
                                    try {
                                        var status = ""
                                        // The worker sends the message even after an exception,
                                        // with result set to an empty reply that fails to parse.
                                        val jar = JSONArray(result)
                                        // Only the status of the last object in the array is kept.
                                        // For example, [{"status":"inactive_user"}] gives
                                        // inactive_user, and an empty array leaves "" and falls to
                                        // the failure toast.
                                        for (i in 0..<jar.length()) {
                                            val job = jar.getJSONObject(i)
                                            status = job.getString("status")
                                        }
                                        // On success, a dialog that cannot be cancelled or
                                        // dismissed by touching outside makes the user press its
                                        // button. That button returns RESULT_OK with an empty
                                        // Intent and finishes.
                                        if (status == "unavu_thevai_updated") {
                                            progresslay.setVisibility(View.GONE)
                                            val dialog = Dialog(this@FoodNeedEdit, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                            dialog.setContentView(R.layout.submit_lay_dialog)
                                            dialog.setCanceledOnTouchOutside(false)
                                            dialog.setCancelable(false)

                                            val button = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                                            val value = dialog.findViewById<AppCompatTextView>(R.id.textt)
                                            value.text =
                                                "அன்பான பயனாளரே!\n" +
                                                    "    தாங்கள் சமர்ப்பித்த தகவலானது எங்களது நிர்வாகத்தினரால் பரிசீலனை செய்யப்பட்டு, பின்பு அனுமதி அளிக்கப்படும். எங்கள் நிர்வாகத்தினரால் அனுமதி அளிக்கப்பட்ட பின்னர் உங்கள்  தகவல்கள் 'உணவு தேவை' பகுதியில் காண்பிக்கப்படும்."
                                            button.setOnClickListener { view ->
                                                dialog.dismiss()

                                                val resultIntent = Intent()
                                                setResult(Activity.RESULT_OK, resultIntent)
                                                finish()
                                            }
                                            // The dialog is shown only while the activity is not
                                            // finishing, because a dialog needs a live activity
                                            // window.
                                            if (!this@FoodNeedEdit.isFinishing) {
                                                dialog.show()
                                            }
                                        } else if (status == "inactive_user") {
                                            progresslay.setVisibility(View.GONE)
                                            val dialog = Dialog(this@FoodNeedEdit, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                            dialog.setContentView(R.layout.submit_lay_dialog)
                                            dialog.setCanceledOnTouchOutside(false)
                                            dialog.setCancelable(false)

                                            val button = dialog.findViewById<AppCompatButton>(R.id.btnSend)
                                            val value = dialog.findViewById<AppCompatTextView>(R.id.textt)
                                            value.text = "அன்பான பயனாளரே!\n     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."
                                            // This dialog is dismissed before finish(), like the
                                            // success dialog.
                                            button.setOnClickListener { view ->
                                                dialog.dismiss()
                                                val resultIntent = Intent()
                                                setResult(Activity.RESULT_CANCELED, resultIntent)
                                                finish()
                                            }
                                            if (!this@FoodNeedEdit.isFinishing) {
                                                dialog.show()
                                            }
                                        } else {
                                            // Any other status keeps the form open with a failure
                                            // toast, so the user can edit and submit again.
                                            progresslay.setVisibility(View.GONE)
                                            toast_center(this@FoodNeedEdit, "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                                        }
                                    } catch (e: JSONException) {
                                        val printStackTrace = "exception1 : " + e.message
                                        println(printStackTrace)
                                        progresslay.setVisibility(View.GONE)
                                        toast_center(this@FoodNeedEdit, "தங்களின் தகவல் பதிவேறவில்லை... மீண்டும் முயற்சி செய்யவும்")
                                    }
                                }
                            }
                        }
                    this@FoodNeedEdit.runOnUiThread(descrip)
                }
            }

        // Runs the request off the UI thread. The parameters are read from the form views, the
        // reply is stored in result, and the Handler is always signalled at the end.
        val thread =
            object : Thread() {

                    override fun run() {
                    try {
                        println("feedback_update_thread starts")
                        val ss = HttpHandler()
                        val urlParameters = JSONObject()

                        // A JSONException while building the parameters is only printed, and the
                        // call below still goes ahead with whatever was put before it.
                        try {
                            urlParameters.put("action", "add_unavu_thevai")
                            urlParameters.put("ashramam_mobile", "" + mobileno.getText())
                            urlParameters.put("ashramam_landline", "" + landline.getText())
                            urlParameters.put("ashramam_name", "" + regname.getText())
                            urlParameters.put("ashramam_reg_id", "" + regNo.getText())
                            urlParameters.put("ashramam_members", "" + members.getText())
                            urlParameters.put("address", "" + address.getText())
                            // Ids are looked up by the spinners' current positions. The checks in
                            // submitdetail have already ruled out position 0, so these are real
                            // table ids, not the placeholder 0.
                            urlParameters.put("state", "" + statelistid[statespinner.selectedItemPosition])
                            urlParameters.put("district", "" + districtlistid[districtspinner.selectedItemPosition])
                            urlParameters.put("taluk", "" + taluklistid[talukspinner.selectedItemPosition])
                            urlParameters.put("user_id", "" + sp!!.getString(this@FoodNeedEdit, "user_id"))
                            urlParameters.put("details", "" + details.getText())
                            urlParameters.put("id", "" + idedit)
                            // The checkbox maps to the strings yes or no, never to a boolean.
                            if(checkBox.isChecked){
                                urlParameters.put("is_pickup", "yes")
                            } else {
                                urlParameters.put("is_pickup", "no")
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        result =
                            ss.makeServiceCall("https://recipes.example/samayal/api/post_page.php", urlParameters)
                        println("feedback_update_thread ends")
                    } catch (e: Exception) {
                        val printStackTrace = "catchexcept : " + e.message
                        println(printStackTrace)
                        result = ""
                    }
                    // Sent on both the success and the exception path, so the button is always
                    // re-enabled and the progress view always hidden.
                    handler.sendEmptyMessage(0)
                }
            }

        // Checked again so a direct call cannot start a request while offline; the offline branch
        // shows its toast without touching the button.
        if (isNetworkAvailable(this)) {
            // trim with it <= ' ' strips leading and trailing characters at or below a space, so a
            // registration number of only spaces counts as empty.
            if (regNo.getText().toString().trim { it <= ' ' }
                    .length == 0) {
                toast_center(this@FoodNeedEdit, "ஆஸ்ரமத்தின்/காப்பகத்தின் பதிவு எண்ணை உள்ளிடவும்")
            } else if (regname.getText().toString().trim { it <= ' ' }
                    .length == 0) {
                toast_center(this@FoodNeedEdit, "தங்கள் ஆஸ்ரமத்தின்/காப்பகத்தின் பெயரை உள்ளிடவும்")
            } else if (mobileno.getText().length != 10) {
                toast_center(this@FoodNeedEdit, "சரியான அலைபேசி எண்ணை உள்ளிடவும்")
            } else if (members.getText().length == 0) {
                toast_center(this@FoodNeedEdit, "நபர்களின் எண்ணிக்கையை உள்ளிடவும்")
            } else if (statespinner.getSelectedItemPosition() == 0) {
                toast_center(this@FoodNeedEdit, "மாநிலத்தை தேர்வு செய்க")
            } else if (districtspinner.getSelectedItemPosition() == 0) {
                toast_center(this@FoodNeedEdit, "மாவட்டத்தை தேர்வு செய்க")
            } else if (talukspinner.getSelectedItemPosition() == 0) {
                toast_center(this@FoodNeedEdit, "நகரத்தை தேர்வு செய்க")
            } else if (address.getText().toString().trim { it <= ' ' }
                    .length == 0) {
                toast_center(this@FoodNeedEdit, "முகவரியை உள்ளிடவும்")
            } else {
                // The progress view stays visible until the Handler hides it. The return skips the
                // re-enable below, so the button stays disabled while the request runs.
                progresslay.setVisibility(View.VISIBLE)
                thread.start()
                return
            }
            // Validation failed; a started request enables it again when the reply arrives.
            submit.setEnabled(true)
        } else {
            toast_center(this@FoodNeedEdit, "இணைய சேவையை சரிபார்க்கவும்...")
        }
    }

    /**
     * Only calls through to the superclass.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * The safe call covers the case where onCreate ended before the database was opened.
     */
    override fun onDestroy() {
        sqLiteDatabase?.close()
        super.onDestroy()
    }
}
