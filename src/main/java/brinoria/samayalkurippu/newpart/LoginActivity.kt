/*
 * Shows a profile form whose mobile number is read-only, with three cascading spinners for state,
 * district and taluk filled from tables in the local SQLite database "myDB". On create,
 * checknumber fills the text fields from SharedPreference and selects the saved state. That
 * selection fires the state listener, which fills the districts and selects the saved district,
 * which in turn fills the taluks. Submit checks the fields, posts them as JSON on a background
 * thread, stores the returned profile in SharedPreference, opens a follow-on screen chosen by the
 * "clicktype" extra and then finishes.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner

import java.util.ArrayList

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    lateinit var address: EditText
    var imm: InputMethodManager? = null

    lateinit var back: ImageView
    lateinit var distictcategory: EditText
    /**
     * Rebuilt by spinnerfill each time a state is chosen, over districtlist.
     */
    private var districtadapter: ArrayAdapter<*>? = null
    lateinit var districtspinner: AppCompatSpinner
    lateinit var email: EditText
    lateinit var mobileNo: EditText
    lateinit var names: EditText

    var progresslay: RelativeLayout? = null
    var result: String? = null
    var sp: SharedPreference? = null
    var sqLiteDatabase: SQLiteDatabase? = null
    private lateinit var stateCategory: EditText
    private var stateadapter: ArrayAdapter<*>? = null
    lateinit var statespinner: AppCompatSpinner
    lateinit var submit: TextView
    private var talukadapter: ArrayAdapter<*>? = null
    lateinit var talukcategory: EditText
    lateinit var talukspinner: AppCompatSpinner
    /**
     * Shown labels for the state spinner, kept index-aligned with statelistid, so position i in
     * the spinner maps to statelistid[i]. Index 0 is always the prompt, with id 0.
     */
    private val statelist = ArrayList<Any>()
    var statelistid = ArrayList<Int>()
    /**
     * Same pairing as the state lists: districtlist[i] is shown and districtlistid[i] is its
     * database id.
     */
    private val districtlist = ArrayList<Any>()
    var districtlistid = ArrayList<Int>()
    /**
     * Taluk labels paired with taluklistid. Unlike the other two, these lists get no prompt entry
     * when a district has no taluks.
     */
    private val taluklist = ArrayList<Any>()
    var taluklistid = ArrayList<Int>()
    /**
     * Saved ids as strings, defaulting to "0". They are parsed with toInt() only to look up a
     * spinner position through indexOf, which gives -1 when the id is not in the list.
     */
    var logindistrictid = "0"
    var logintalukid = "0"
    var loginstateid = "0"
    var edit = ""
    private var loginphonenumber = ""

    /**
     * Tells which screen opened this form. After a successful save, submitdetail uses it to decide
     * which activity to start.
     */
    var clicktype: String?  =""
    /**
     * Read from the intent only when clicktype is "anslist", and passed on to AddAnswer.
     */
    var question: String? = ""
    var questionid: String? = ""

    @SuppressLint("SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Back presses, including those sent from the back icon and after a save, reach this
        // callback and end the activity.
        onBackPressedDispatcher.addCallback(this,onBackPressedCallback)

        mobileNo = findViewById(R.id.mobile_edit)
        names = findViewById(R.id.name_edit)
        email = findViewById(R.id.email_edit)
        address = findViewById(R.id.address_edit)
        submit = findViewById(R.id.submit_text)
        districtspinner = findViewById(R.id.distict_spinner)
        talukspinner = findViewById(R.id.taluk_spinner)
        statespinner = findViewById(R.id.state_spinner)
        stateCategory = findViewById(R.id.state_category)
        distictcategory = findViewById(R.id.distict_category)
        talukcategory = findViewById(R.id.taluk_category)
        progresslay = findViewById(R.id.progresslay)
        back = findViewById(R.id.back)

        sp = SharedPreference()
        // The number comes from SharedPreference in checknumber. enableview never touches this
        // field, so it stays read-only.
        mobileNo.isEnabled = false

        names.requestFocus()

        imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager


        // The catch block retries the same open with the same arguments. A second failure is not
        // caught and leaves onCreate with an exception.
        try {
            sqLiteDatabase = openOrCreateDatabase(
                "myDB",
                MODE_PRIVATE,
                null
            )
        } catch (se: SQLiteException) {
            println("Sqlite Exception : $se")
            sqLiteDatabase = openOrCreateDatabase(
                "myDB",
                MODE_PRIVATE,
                null
            )
        }

        // Also fires when checknumber selects the saved state. A position above 0 loads that
        // state's districts. Position 0 is the prompt, so the district and taluk spinners are
        // hidden and their label fields cleared.
        statespinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (position > 0) {
                    spinnerfill(position)
                } else {
                    districtspinner.visibility = View.GONE
                    distictcategory.setText("")
                    talukspinner.visibility = View.GONE
                    talukcategory.setText("")
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })

        // A chosen district loads its taluks, and the prompt hides the taluk spinner. This
        // listener also fires when spinnerfill pre-selects the saved district.
        districtspinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (position > 0) {
                    talukfill(position)
                } else {
                    talukspinner.visibility = View.GONE
                    talukcategory.setText("")
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })



        // Hides the keyboard on every touch. Returning false leaves the event to the spinner's own
        // touch handling.
        statespinner.setOnTouchListener(OnTouchListener { view, motionEvent ->
            imm!!.hideSoftInputFromWindow(
                currentFocus!!.windowToken,
                /* flags = */0
            )
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.performClick()
            }
            false
        })
        // On ACTION_UP the click is done by hand, the keyboard is hidden and true consumes the
        // event. Other actions fall through with false.
        districtspinner.setOnTouchListener(OnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.performClick()
                imm?.hideSoftInputFromWindow(currentFocus?.windowToken, /* flags = */0)
                return@OnTouchListener true
            }
            false
        })

        talukspinner.setOnTouchListener(OnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.performClick()
                imm?.hideSoftInputFromWindow(currentFocus?.windowToken, /* flags = */0)
                return@OnTouchListener true
            }
            false
        })


        // The button is disabled before submitdetail runs. submitdetail enables it again only on
        // its online branch, after validation or after starting the request, not when the reply
        // arrives.
        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this@LoginActivity)) {
                submit.isEnabled = false
                    loginphonenumber = mobileNo.text.toString()
                    submitdetail()
            } else {
                Utils.toast_center(
                    this@LoginActivity,
                    "இணையதள சேவையை சரிபார்க்கவும் "
                )


            }
        }
        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Only "anslist" carries a question and its id. Every other clicktype value simply selects
        // a target screen in submitdetail.
        val intent = intent
        if (intent.extras != null) {
            clicktype = intent.extras!!.getString("clicktype")
            if (clicktype == "anslist") {
                question = intent.extras!!.getString("question")
                questionid = intent.extras!!.getString("question_id")
            }
        }

        // Called last, so the spinner listeners are already attached when the saved state is
        // selected and the district and taluk fills follow on from it.
        checknumber()
    }

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }


    /**
     * Turns the editable inputs on or off together. The state spinner and the mobile field are not
     * included.
     */
    fun enableview(boolean_valu: Boolean) {
        names.isEnabled = boolean_valu
        email.isEnabled = boolean_valu
        address.isEnabled = boolean_valu
        submit.isEnabled = boolean_valu
        districtspinner.isEnabled = boolean_valu
        talukspinner.isEnabled = boolean_valu
    }

    /**
     * Builds the state lists from every row of state_list_table, with the prompt at index 0. For
     * example, rows (id 5, "A") and (id 9, "B") give statelist [prompt, A, B] and statelistid [0,
     * 5, 9]. It must run before any lookup in statelistid, which is why checknumber calls it
     * before selecting the saved state.
     */
    fun statefill() {
        val cursor = sqLiteDatabase!!.rawQuery("select * from state_list_table", null)
        statelistid.clear()
        statelist.clear()
        statelist.add("மாநிலத்தை தேர்வு செய்க")
        statelistid.add(0)
        stateCategory.setText("  ")
        statespinner.visibility = View.VISIBLE
        val recordcount = cursor.count
        for (i in 0 until recordcount) {
            cursor.moveToPosition(i)
            statelist.add(cursor.getString(cursor.getColumnIndexOrThrow("state_name")))
            statelistid.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        stateadapter = ArrayAdapter(this@LoginActivity, R.layout.spinner, statelist)
        statespinner.adapter = stateadapter
    }

    /**
     * The argument is the spinner position, not a state id, so statelistid[id] turns it into the
     * state id used in the query. It ends by selecting the saved district. For example,
     * logindistrictid "12" with districtlistid [0, 7, 12] selects position 2, which makes the
     * district listener call talukfill(2).
     */
    fun spinnerfill(id: Int) {
        var recordcount = 0
        val cursor = sqLiteDatabase!!.rawQuery(
            "select * from district_list_table where state_id='" + statelistid[id] + "'",
            null
        )
        districtlistid.clear()
        districtlist.clear()
        districtlist.add("மாவட்டத்தை தேர்வு செய்க")
        districtlistid.add(0)
        distictcategory.setText(" ")
        districtspinner.visibility = View.VISIBLE
        recordcount = cursor.count
        for (i in 0 until recordcount) {
            cursor.moveToPosition(i)
            districtlist.add(cursor.getString(cursor.getColumnIndexOrThrow("district_name")))
            districtlistid.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        }
        cursor.close()
        districtadapter = ArrayAdapter(this@LoginActivity, R.layout.spinner, districtlist)
        districtspinner.adapter = districtadapter
        districtspinner
            .setSelection(districtlistid.indexOf(logindistrictid.toInt()))
    }

    @SuppressLint("Range")
    fun talukfill(id: Int) {
        val cursor = sqLiteDatabase!!.rawQuery(
            "select * from taluk_list_table where district_id='" + districtlistid[id] + "' ",
            null
        )
        taluklist.clear()
        taluklistid.clear()
        if (cursor.count > 0) {
            taluklist.add("நகரத்தை தேர்வு செய்க...")
            taluklistid.add(0)
            talukcategory.setText("  ")
            talukspinner.visibility = View.VISIBLE
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                taluklist.add(cursor.getString(cursor.getColumnIndexOrThrow("taluk_name")))
                taluklistid.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
            }
        }
        cursor.close()

        talukadapter = ArrayAdapter(this@LoginActivity, R.layout.spinner, taluklist)
        talukspinner.adapter = talukadapter
        talukspinner.setSelection(taluklistid.indexOf(logintalukid.toInt()))
    }

    /**
     * Hides the keyboard and shows the progress overlay, then lets the handler fill the form. The
     * thread only sends an empty message, so all the work happens in handleMessage on the looper
     * this method was called from.
     */
    private fun checknumber() {
        imm!!.hideSoftInputFromWindow(currentFocus!!.windowToken, /* flags = */0)
        progresslay!!.visibility = View.VISIBLE

        // Fills the form from the saved user details once the message arrives
        val handlercheck = object : Handler(Looper.myLooper()!!) {
            // The steps run in this order for a reason: the state list is built first, then the
            // saved ids are stored, and only then is the state selected. The district and taluk
            // fills read logindistrictid and logintalukid when that selection fires.
            override fun handleMessage(msg: Message) {
                runOnUiThread(
                    Runnable {
                        try {
                            enableview(true)
                            statefill()
                            mobileNo.setText(sp!!.getString(this@LoginActivity, "mobileno"))
                            mobileNo.setSelection(mobileNo.text.toString().length)
                            names.setText(sp!!.getString(this@LoginActivity, "user_name"))
                            names.setSelection(names.text.toString().length)
                            names.requestFocus()
                            address.setText(sp!!.getString(this@LoginActivity, "user_address"))
                            email.setText(sp!!.getString(this@LoginActivity, "user_email"))
                            // Empty saved values become "0", which matches the prompt id. For
                            // example, an empty user_state gives indexOf(0) = 0, so the prompt
                            // stays selected and the district and taluk spinners are hidden.
                            loginstateid =
                                "" + sp!!.getString(this@LoginActivity, "user_state")
                            logindistrictid =
                                "" + sp!!.getString(this@LoginActivity, "user_district")
                            logintalukid =
                                "" + sp!!.getString(this@LoginActivity, "user_taluk")
                            if (loginstateid == "") {
                                loginstateid = "0"
                            }
                            if (logindistrictid == "") {
                                logindistrictid = "0"
                            }
                            if (logintalukid == "") {
                                logintalukid = "0"
                            }
                            statespinner
                                .setSelection(statelistid.indexOf(loginstateid.toInt()))
                        } catch (e: Exception) {
                            println("catchexp : " + e.message)
                        }
                        progresslay!!.visibility = View.GONE
                    })
            }
        }

        val feedbackthread = object : Thread() {
            override fun run() {
                handlercheck.sendEmptyMessage(0)
            }
        }
        // Offline, the message is sent directly so the form is still filled and the progress
        // overlay is hidden.
        if (Utils.isNetworkAvailable(this)) feedbackthread.start() else {
            handlercheck.sendEmptyMessage(0)
            Utils.toast_center(
                this@LoginActivity,
                "இணைய சேவையை சரிபார்க்கவும்..."
            )
        }
    }

    private fun submitdetail() {
        // Runs after the background request has stored its reply in result. It expects a JSON
        // array of user objects. Each object overwrites the same SharedPreference keys, so the
        // last one wins. A null result, a reply that is not an array, or a missing key throws into
        // the catch block, which shows the failure toast.
        val handlerupdatedetails = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(Runnable {
                    try {
                        val jsonarray = JSONArray(result)
                        for (i in 0 until jsonarray.length()) {
                            val jsonobject = jsonarray.getJSONObject(i)
                            sp!!.putString(
                                this@LoginActivity, "mobileno", jsonobject.getString("phone_number")
                            )
                            sp!!.putString(
                                this@LoginActivity, "user_id", jsonobject.getString("user_id")
                            )
                            sp!!.putString(
                                this@LoginActivity, "user_name", jsonobject.getString("name")
                            )
                            sp!!.putString(
                                this@LoginActivity, "user_address", jsonobject.getString("address")
                            )
                            sp!!.putString(
                                this@LoginActivity, "user_state", jsonobject.getString("state")
                            )
                            sp!!.putString(
                                this@LoginActivity,
                                "user_district",
                                jsonobject.getString("district")
                            )
                            sp!!.putString(
                                this@LoginActivity, "user_taluk", jsonobject.getString("taluk")
                            )
                            sp!!.putString(
                                this@LoginActivity, "user_email", jsonobject.getString("email")
                            )
                        }
                        progresslay!!.visibility = View.GONE
                        Utils.toast_center(
                            this@LoginActivity,
                            "தங்கள் விபரம் பதிவு செய்யப்பட்டுவிட்டது"
                        )
                        // A clicktype that matches none of these cases starts no activity. The
                        // back dispatch below still finishes this screen in every successful case.
                        when (clicktype) {
                            "anslist" -> {
                                val intent = Intent(this@LoginActivity,AddAnswer::class.java)
                                intent.putExtra("question",question)
                                intent.putExtra("question_id",questionid)
                                startActivity(intent)
                            }
                            "questionlist", "questionhome" ->
                                startActivity(Intent(this@LoginActivity, AddQuestionAnswer::class.java))
                            "foodneedlist", "foodneedhome" ->
                                startActivity(Intent(this@LoginActivity, FoodNeed::class.java))
                            "usersamayallist", "userhome" ->
                                startActivity(Intent(this@LoginActivity, UserSamayal::class.java))
                            "viyaparigalhome", "viyaparigallist" ->
                                startActivity(Intent(this@LoginActivity, Viyaparigal::class.java))
                            "kalyanstorehome","kalyanstorelist" ->
                                startActivity(Intent(this@LoginActivity,KalyanStore::class.java))
                            "contractorhome","contractorlist" ->
                                startActivity(Intent(this@LoginActivity,ContractorActivity::class.java))
                        }
                        onBackPressedDispatcher.onBackPressed()
                    } catch (e: Exception) {
                        progresslay!!.visibility = View.GONE
                        Utils.toast_center(
                            this@LoginActivity,
                            "தங்களின் விவரம் பதிவேறவில்லை... மீண்டும் முயற்சிக்கவும்..."
                        )
                    }
                })
            }
        }

        // Reads the form views and spinner positions from this worker thread and maps each
        // position to its id. For example, state position 2 with statelistid [0, 5, 9] sends "9".
        // result is assigned before the message is sent, so the handler reads the value from this
        // run.
        val userupdatedetailsthread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonsendobj = JSONObject()
                    // Only JSONException is caught here. Any other exception from building the
                    // request, including an out-of-range list index, reaches the outer catch and
                    // sets result to null.
                    try {
                        jsonsendobj.put("action", "edit_user_details")
                        jsonsendobj.put("phone_number", "" + mobileNo.text)
                        jsonsendobj.put("name", "" + names.text)
                        jsonsendobj.put("address", "" + address.text)
                        jsonsendobj.put(
                            "state_id",
                            "" + statelistid[statespinner.selectedItemPosition]
                        )
                        jsonsendobj.put(
                            "district_id",
                            "" + districtlistid[districtspinner.selectedItemPosition]
                        )
                        jsonsendobj.put(
                            "taluk_id",
                            "" + taluklistid[talukspinner.selectedItemPosition]
                        )
                        jsonsendobj.put("email", "" + email.text)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result = sh.makeServiceCall("https://recipes.example/samayal/api/post_page.php", jsonsendobj)
                    println("feedback_update_thread ends")
                } catch (ex: Exception) {
                    println("catchview : " + ex.message)
                    result = null
                }
                // This message is sent whether or not makeServiceCall threw. The handler then
                // parses whatever result holds, which after a failure is null.
                handlerupdatedetails.sendEmptyMessage(0)
            }
        }
        // Checks run in this order, and the first one that fails shows its toast and stops the
        // request: exactly 10 characters of mobile number, a non-blank name, a chosen state,
        // district and taluk, where position 0 means the prompt, then a non-blank address. Email
        // is not checked. The trim removes every character up to and including a space.
        if (Utils.isNetworkAvailable(this@LoginActivity)) {
            if (mobileNo.text.length == 10) {
                if (names.text.toString().trim { it <= ' ' }.length == 0) {
                    Utils.toast_center(
                        this@LoginActivity,
                        "பெயரை உள்ளிடவும்"
                    )
                } else if (statespinner.selectedItemPosition == 0) {
                    Utils.toast_center(
                        this@LoginActivity,
                        "மாநிலத்தை தேர்வு செய்க"
                    )
                } else if (districtspinner.selectedItemPosition == 0) {
                    Utils.toast_center(
                        this@LoginActivity,
                        "மாவட்டத்தை தேர்வு செய்க"
                    )
                } else if (talukspinner.selectedItemPosition == 0) {
                    Utils.toast_center(
                        this@LoginActivity,
                        "நகரத்தை தேர்வு செய்க"
                    )
                } else if (address.text.toString().trim { it <= ' ' }.length == 0) {
                    Utils.toast_center(
                        this@LoginActivity,
                        "முகவரியை உள்ளிடவும்"
                    )
                } else {
                    progresslay!!.visibility = View.VISIBLE
                    userupdatedetailsthread.start()
                }
            } else {
                Utils.toast_center(
                    this@LoginActivity,
                    "சரியான அலைபேசி எண்ணை உள்ளிடவும்"
                )
            }
            // Reached whether or not validation passed, so a second tap can start another request
            // while the first is still running.
            submit.isEnabled = true
        } else {
            Utils.toast_center(
                this@LoginActivity,
                "இணைய சேவையை சரிபார்க்கவும்..."
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Closes the database that the fill methods query.
     */
    override fun onDestroy() {
        sqLiteDatabase?.close()
        super.onDestroy()
    }

}
