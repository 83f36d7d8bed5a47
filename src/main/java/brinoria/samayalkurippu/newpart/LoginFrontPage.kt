/*
 * Runs a two-step phone login. Submitting a 10-character number posts it. The reply either shows a
 * blocking dialog for an inactive account or supplies an OTP and opens a full-screen dialog with a
 * two-minute countdown, which offers a resend once it expires. A matching 4-digit entry posts a
 * verify request, whose reply writes user fields and opens the screen chosen by the clicktype
 * extra. Each request builds a Handler on the calling thread's looper, and a worker Thread stores
 * the reply in the shared result field for that handler to parse. checknumber must run before
 * verifydetail, which reuses its dialog views.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.Mainpolicy
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The clicktype extra received at launch decides which extras are forwarded and which screen opens
 * after a successful verify.
 */
class LoginFrontPage : AppCompatActivity() {
    var progresslay: RelativeLayout? = null
    var dialog: Dialog? = null
    var mobilenoedit: EditText? = null
    var submit: TextView? = null
    private var backarrow: ImageView? = null
    private var termsconditionweb: TextView? = null
    /**
     * Written with the returned user fields after a verified reply, then read back for user_name
     * to pick the next screen.
     */
    var sp: SharedPreference = SharedPreference()
        var adslay: LinearLayout? = null
    /**
     * Replaced by every first-step reply, including resends, so only the most recent code matches
     * the dialog entry.
     */
    var otp = ""
    /**
     * Captured from the input on submit and again on resend. It feeds the dialog labels and the
     * verify request.
     */
    var userphonenumber = ""
    /**
     * Written by the worker threads and read by the handlers after their message arrives. Both
     * requests share this one field, so a handler parses whatever reply was stored last.
     */
    var result = ""
    var otpresend = ""
    /**
     * Becomes null when the extra is missing. In verifydetail a null or unmatched value opens no
     * screen, but the activity still closes.
     */
    var clicktype: String? = ""
    var question: String? = ""
    var questionid: String? = ""

        /**
         * Back, whether from the system or the arrow icon, only finishes the activity.
         * verifydetail also goes through this callback to close the screen after routing.
         */
        private val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loginfrontpage)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        // Created once and reused. checknumber tests isShowing to tell a first OTP send from a
        // resend.
        dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        val bundle = intent.extras
        if (bundle != null) {
            clicktype = bundle.getString("clicktype")
            // question and question_id are read only for anslist. Otherwise they keep their empty
            // defaults and are forwarded that way to LoginActivity.
            if (clicktype == "anslist") {
                question = bundle.getString("question")
                questionid = bundle.getString("question_id")
            }
        }


        backarrow = findViewById(R.id.back)
        backarrow!!.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        adslay = findViewById(R.id.ads_lay)

        dialogfun()
    }

    /**
     * Binds the main form views and their listeners. It must run after setContentView, since every
     * view is looked up by id.
     */
    private fun dialogfun() {
        termsconditionweb = findViewById<View>(R.id.terms_condition_web) as TextView
        termsconditionweb!!.setOnClickListener {
            // The policy screen opens only when Utils.isNetworkAvailable reports true. Otherwise a
            // centred toast appears instead.
            if (Utils.isNetworkAvailable(this)) {
                val intent = Intent(this, Mainpolicy::class.java)
                startActivity(intent)
            } else {
                val toast = Toast.makeText(
                    this,
                    "இணைய சேவையை சரிபார்க்கவும்...",
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
        mobilenoedit = findViewById<View>(R.id.otp_edit) as EditText
        submit = findViewById<View>(R.id.submit) as TextView
        // The filter caps input at 10 characters, and the submit check below requires exactly 10,
        // so shorter input gets a toast and no request.
        mobilenoedit!!.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(10)))
        mobilenoedit!!.setCursorVisible(true)
        progresslay = findViewById(R.id.progresslay)
        submit!!.setOnClickListener(View.OnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                if (mobilenoedit!!.text.toString().length == 10) {
                    userphonenumber = mobilenoedit!!.text.toString()
                    // Disabled to block repeat taps. checknumber turns it back on right after
                    // starting its thread, not when the reply arrives.
                    submit!!.isEnabled = false
                    checknumber()
                } else {
                    Utils.toast_center(
                        this,
                        "தங்களின் அலைபேசி எண்ணை உள்ளிடவும்/சரிபார்க்கவும்"
                    )
                }
            } else {
                Utils.toast_center(
                    this,
                    "இணைய சேவையை சரிபார்க்கவும்..."
                )
            }
        })
    }

    /**
     * Sends the number and handles the reply. It is called from submit and from the expired-timer
     * resend link. Each call builds a fresh Handler and Thread; on a resend the OTP dialog is
     * still showing, so parsing takes the restart-timer branch.
     */
    fun checknumber() {
        // Looper.myLooper() is non-null only on a looper thread. Both callers run on the main
        // thread, so the message returns there and runOnUiThread runs its block at once.
        val handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(message: Message) {
                this@LoginFrontPage.runOnUiThread {
                    progresslay!!.visibility = View.GONE
                    try {
                        // An empty or non-array reply throws JSONException here and lands in the
                        // catch, which shows a centred toast. An empty array shows nothing at all.
                        val res = result
                        val json_array = JSONArray(res)
                        println("result for otp received")
                        var status = ""
                        val count = json_array.length()
                        // Each element is handled on its own. An inactive_user status opens the
                        // blocking dialog, and any other status is treated as carrying an otp key,
                        // whose absence throws into the catch.
                        for (i in 0 until count) {
                            val jsonObject = json_array.getJSONObject(i)
                            status = jsonObject.getString("status")
                            if (status == "inactive_user") {
                                progresslay!!.visibility = View.GONE
                                val alertdialog = Dialog(
                                    this@LoginFrontPage,
                                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                )
                                alertdialog.setContentView(R.layout.submit_lay_dialog)
                                // Neither outside taps nor back can close this dialog, so OK is
                                // the only exit. It returns RESULT_OK to the caller and finishes
                                // this activity.
                                alertdialog.setCanceledOnTouchOutside(false)
                                alertdialog.setCancelable(false)
                                val ok: AppCompatButton = alertdialog.findViewById(R.id.btnSend)
                                val text: AppCompatTextView = alertdialog.findViewById(R.id.textt)
                                text.text =
                                    "அன்பான பயனாளரே!\n     தங்களின் கணக்கு தற்காலிகமாக முடக்கப்பட்டுள்ளது."
                                ok.setOnClickListener {
                                    alertdialog.dismiss()
                                    val i = Intent()
                                    setResult(RESULT_OK, i)
                                    finish()
                                }
                                // isFinishing keeps the dialog from being shown for an activity
                                // that is already closing.
                                if (!isFinishing) alertdialog.show()
                            } else {
                                // The server returns the OTP; it is checked here, then sent with the verify request
                                otp = jsonObject.getString("otp")
                                // A showing dialog means a code was already sent. The else branch
                                // then restarts the timer instead of rebuilding the views.
                                if (!dialog!!.isShowing) {
                                    dialog!!.setContentView(R.layout.otp_layout)
                                    dialog!!.setCanceledOnTouchOutside(false)
                                    dialog!!.setCancelable(false)
                                    // These references are kept in fields because verifydetail and
                                    // the timer callbacks use them after this block returns.
                                    textsubmitdia = dialog!!.findViewById<TextView>(R.id.submit)
                                    val otplabel = dialog!!.findViewById<TextView>(R.id.otp_label)
                                    val editPhoneNo = dialog!!.findViewById<TextView>(R.id.edit_phone_no)
                                    val otpnumedit = dialog!!.findViewById<EditText>(R.id.otp_edit)
                                    val editimage = dialog!!.findViewById<ImageView>(R.id.edit_image)
                                    val dialogback = dialog!!.findViewById<ImageView>(R.id.back)
                                    val timerlay = dialog!!.findViewById<RelativeLayout>(R.id.time_relay)
                                    progresslaydiarela =
                                        dialog!!.findViewById<RelativeLayout>(R.id.progresslay)
                                    progressbarview = dialog!!.findViewById(R.id.progress_bar)
                                    timelimit = dialog!!.findViewById<TextView>(R.id.time_limit)
                                    // Leaves the resend link inert until onFinish attaches a
                                    // listener.
                                    timelimit!!.setOnClickListener(null)
                                    timerlay.visibility = View.VISIBLE
                                    // The max matches the 120000 ms timer length because onTick
                                    // writes the remaining milliseconds straight into progress, so
                                    // the bar empties as time runs out.
                                    progressbarview!!.max = 120000
                                    myCountDownTimer =
                                        MyCountDownTimer(120000.toLong(), 1000.toLong())
                                    myCountDownTimer!!.start()
                                    editPhoneNo.text = "+91$userphonenumber"
                                    otplabel.text =
                                        "தாங்கள் பதிவு செய்த (+91" + userphonenumber + ") அலைபேசி எண்ணிற்கு அனுப்பப்பட்ட நான்கு இலக்க OTP எண்ணை உள்ளீடு செய்யவும்"
                                    // Any dismissal, including the back and edit icons, stops the
                                    // countdown and clears the bar. The next reply then finds the
                                    // dialog hidden and rebuilds it from scratch.
                                    dialog!!.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface: DialogInterface? ->
                                        myCountDownTimer!!.cancel()
                                        progressbarview!!.progress = 0
                                    })
                                    dialogback.setOnClickListener(View.OnClickListener { view: View? ->
                                        dialog!!.dismiss()
                                    })
                                    // The edit icon only closes the dialog, so the number on the
                                    // main form can be changed and submitted again.
                                    editimage.setOnClickListener(View.OnClickListener { view: View? ->
                                        dialog!!.dismiss()
                                    })
                                    otpnumedit.setFilters(
                                        arrayOf<InputFilter>(
                                            InputFilter.LengthFilter(
                                                4
                                            )
                                        )
                                    )
                                    // Lengths 1 to 3 match neither length check, so nothing
                                    // happens. Only an empty field gets the prompt toast.
                                    textsubmitdia!!.setOnClickListener(View.OnClickListener { view: View? ->
                                        if (Utils.isNetworkAvailable(this@LoginFrontPage)) {
                                            if (otpnumedit.text.toString().length == 4) {
                                                // Only an entry equal to the stored otp reaches
                                                // verifydetail. The timer is stopped first so
                                                // onFinish cannot show the resend link while
                                                // verification runs.
                                                if (otp == otpnumedit.text.toString()) {
                                                    myCountDownTimer!!.cancel()
                                                    textsubmitdia!!.isEnabled = false
                                                    verifydetail()
                                                } else {
                                                    val toast = Toast.makeText(
                                                        this@LoginFrontPage,
                                                        "சரியான OTP-ஐ கொடுக்கவும்",
                                                        Toast.LENGTH_SHORT
                                                    )
                                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                                    toast.show()
                                                }
                                            } else if (otpnumedit.text.toString().length == 0) {
                                                val toast = Toast.makeText(
                                                    this@LoginFrontPage,
                                                    "நான்கு இலக்க OTP-ஐ கொடுக்கவும்", Toast.LENGTH_SHORT
                                                )
                                                toast.setGravity(Gravity.CENTER, 0, 0)
                                                toast.show()
                                            }
                                        } else {
                                            val toast = Toast.makeText(
                                                this@LoginFrontPage,
                                                "இணைய சேவையை சரிபார்க்கவும்...", Toast.LENGTH_SHORT
                                            )
                                            toast.setGravity(Gravity.CENTER, 0, 0)
                                            toast.show()
                                        }
                                    })
                                    dialog!!.show()
                                } else {
                                    // On the resend path the old timer is cancelled before a new
                                    // one replaces it. Otherwise both would keep writing to the
                                    // same bar and label.
                                    myCountDownTimer!!.cancel()
                                    progressbarview!!.progress = 0
                                    progressbarview!!.max = 120000
                                    myCountDownTimer = MyCountDownTimer(120000.toLong(), 1000.toLong())
                                    myCountDownTimer!!.start()
                                    // Removes the resend link again until the new timer finishes.
                                    timelimit!!.setOnClickListener(null)
                                    val toast = Toast.makeText(
                                        this@LoginFrontPage,
                                        "மீண்டும் OTP அனுப்பப்பட்டுவிட்டது",
                                        Toast.LENGTH_SHORT
                                    )
                                    toast.setGravity(Gravity.CENTER, 0, 0)
                                    toast.show()
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // Only JSON errors are caught, and a missing status or otp key also ends
                        // up here.
                        println("exceptionvalue : " + e.message)
                        Utils.toast_center(
                            this@LoginFrontPage,
                            "இணைய சேவையை சரிபார்க்கவும்..."
                        )
                    }
                }
            }
        }
        // The worker only makes the network call and touches no views. It leaves the reply in
        // result and posts message 0 for the handler.
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("action", "login_phone_number")
                        jsonObject.put("phone_no", "" + mobilenoedit!!.text)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The !! turns a null reply into an exception, which the catch maps to an
                    // empty result; the handler then fails to parse it and shows the toast.
                    result = sh.makeServiceCall(
                        "https://recipes.example/api/post_page.php", jsonObject
                    )!!
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    Log.e("loginoage", "run: " + e.message)
                    result = ""
                }
                // Sent after both outcomes, so the handler hides the progress overlay either way.
                handler.sendEmptyMessage(0)
            }
        }
        // Without a network no thread starts, no overlay appears and no message is ever sent.
        if (Utils.isNetworkAvailable(this)) {
            progresslay!!.visibility = View.VISIBLE
            thread.start()
            submit!!.isEnabled = true
        } else {
            Utils.toast_center(
                this,
                "இணைய சேவையை சரிபார்க்கவும்..."
            )
        }
    }

    /**
     * The countdown label in the OTP dialog. After the timer ends it also serves as the resend
     * link.
     */
    var timelimit: TextView? = null
    var redailcount = 0
    var progresslaydiarela: RelativeLayout? = null
    /**
     * Posts the phone number and otp. On a verified reply it writes the returned user fields
     * through sp and opens the screen chosen by clicktype. It relies on checknumber having set
     * otp, dialog and textsubmitdia first.
     */
    fun verifydetail() {
        val handler: Handler = object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(message: Message) {
                this@LoginFrontPage.runOnUiThread {
                    progresslay!!.visibility = View.GONE
                    try {
                        val res = result
                        val json_array = JSONArray(res)
                        var status = ""
                        val count = json_array.length()
                        // status is overwritten by each element, so the check after the loop sees
                        // only the last element's status. Each verified element writes its fields,
                        // with later ones overwriting earlier ones. A verified element missing any
                        // listed key throws into the catch, and no navigation happens.
                        for (i in 0 until count) {
                            val jsonObject = json_array.getJSONObject(i)
                            status = jsonObject.getString("status")
                            if (status != "verified_successfully") continue
                            sp.putString(this@LoginFrontPage, "verified", "yes")
                            sp.putString(
                                this@LoginFrontPage,
                                "mobileno",
                                jsonObject.getString("phone_number")
                            )
                            sp.putString(
                                this@LoginFrontPage,
                                "user_id",
                                jsonObject.getString("user_id")
                            )
                            sp.putString(this@LoginFrontPage, "user_name", jsonObject.getString("name"))
                            sp.putString(
                                this@LoginFrontPage,
                                "user_address",
                                jsonObject.getString("address")
                            )
                            sp.putString(
                                this@LoginFrontPage,
                                "user_state",
                                jsonObject.getString("state")
                            )
                            sp.putString(
                                this@LoginFrontPage,
                                "user_district",
                                jsonObject.getString("district")
                            )
                            sp.putString(
                                this@LoginFrontPage,
                                "user_taluk",
                                jsonObject.getString("taluk")
                            )
                            sp.putString(this@LoginFrontPage, "user_email", jsonObject.getString
                                ("email"))
                        }
                        if (status == "verified_successfully") {
                            // The name just written is read back. If it is empty, the user goes to
                            // LoginActivity with the original extras; otherwise clicktype decides
                            // the target.
                            if (sp.getString(this@LoginFrontPage, "user_name") == "") {
                                dialog!!.dismiss()
                                val intent = Intent(this@LoginFrontPage, LoginActivity::class.java)
                                intent.putExtra("clicktype", clicktype)
                                intent.putExtra("question", question)
                                intent.putExtra("question_id", questionid)
                                startActivity(intent)
                            } else {
                                dialog!!.dismiss()
                                // An unmatched or null clicktype starts nothing, but the screen
                                // still closes below.
                                when (clicktype) {
                                    "questionlist", "questionhome" -> {
                                        val intent =
                                            Intent(this@LoginFrontPage, AddQuestionAnswer::class.java)
                                        startActivity(intent)
                                        QuestionAndAnswerId.first_time = 1
                                    }
                                    "anslist" -> {
                                        val answerintent =
                                            Intent(this@LoginFrontPage, AddAnswer::class.java)
                                        answerintent.putExtra("question", question)
                                        answerintent.putExtra("question_id", questionid)
                                        startActivity(answerintent)
                                    }
                                    "kalyanstorelist", "kalyanstorehome" -> {
                                        val kalyanintent =
                                            Intent(this@LoginFrontPage, KalyanStore::class.java)
                                        startActivity(kalyanintent)
                                    }
                                    "contractorhome", "contractorlist" -> {
                                        val contractorintent =
                                            Intent(this@LoginFrontPage, ContractorActivity::class.java)
                                        startActivity(contractorintent)
                                    }
                                    "foodneedlist", "foodneedhome" -> {
                                        val restaurantintent =
                                            Intent(this@LoginFrontPage, FoodNeed::class.java)
                                        startActivity(restaurantintent)
                                    }
                                    "usersamayallist", "userhome" -> {
                                        val samayalintent =
                                            Intent(this@LoginFrontPage, UserSamayal::class.java)
                                        startActivity(samayalintent)
                                    }
                                    "viyaparigalhome", "viyaparigallist" -> {
                                        val viyaparigalintent =
                                            Intent(this@LoginFrontPage, Viyaparigal::class.java)
                                        startActivity(viyaparigalintent)
                                    }
                                    "login" -> {
                                        val loginintent =
                                            Intent(this@LoginFrontPage, LoginActivity::class.java)
                                        loginintent.putExtra("clicktype", clicktype)
                                        loginintent.putExtra("question", question)
                                        loginintent.putExtra("question_id", questionid)
                                        startActivity(loginintent)
                                    }
                                }
                            }
                                // Goes through the back callback, which finishes this activity
                                // after the next screen has been started.
                                onBackPressedDispatcher.onBackPressed()
                        } else {
                            Utils.toast_center(
                                this@LoginFrontPage,
                                "தங்கள் விபரம் பதிவுசெய்யப்படவில்லை. மீண்டும் முயற்சிக்கவும்..."
                            )
                        }
                    } catch (e: JSONException) {
                        println("jsonexcep : " + e.message)
                    }
                }
            }
        }
        // Unlike checknumber, a failure here leaves result unchanged, so the handler parses
        // whatever reply was stored last.
        val thread: Thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("action", "verified")
                        jsonObject.put("phone_number", "" + userphonenumber)
                        jsonObject.put("otp", otp)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    result = sh.makeServiceCall(
                        "https://recipes.example/api/post_page.php", jsonObject
                    )!!
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("serverexcep : " + e.message)
                }
                handler.sendEmptyMessage(0)
            }
        }
        progresslay!!.visibility = View.VISIBLE
        thread.start()
        // The verify button is re-enabled as soon as the thread starts, not when the reply
        // arrives.
        textsubmitdia!!.isEnabled = true
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Replaced rather than restarted on every send. The dismiss listener and the otp match cancel
     * it through this field.
     */
    var myCountDownTimer: MyCountDownTimer? = null
    var textsubmitdia: TextView? = null
    var progressbarview: ProgressBar? = null
    /**
     * An inner class, so its callbacks can write the dialog's progress bar and label held in the
     * activity's fields.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Example: with 65000 ms left, seconds is 65 and the label reads 01:05. progress takes
            // the raw 65000, which is measured against the 120000 max.
            val seconds = millisUntilFinished / 1000
            progressbarview!!.progress = millisUntilFinished.toInt()
            timelimit!!.text = String.format("%02d", seconds / 60) + ":" + String.format(
                "%02d",
                seconds % 60
            )
        }

        /**
         * The label becomes an underlined link. Clicking it reruns checknumber with the number
         * from the main field, and because the dialog is still showing, the reply takes the resend
         * branch.
         */
        override fun onFinish() {
            timelimit!!.text =
                HtmlCompat.fromHtml("<U>OTP மீண்டும் அனுப்ப</U>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            progressbarview!!.progress = 0
            timelimit!!.setOnClickListener {
                if (Utils.isNetworkAvailable(this@LoginFrontPage)) {
                    // redailcount and otpresend are set here, but neither request above sends
                    // them.
                    redailcount = 1
                    userphonenumber = mobilenoedit!!.text.toString()
                    otpresend = "otp_resend"
                    checknumber()
                } else {
                    val toast = Toast.makeText(
                        this@LoginFrontPage,
                        "இணைய சேவையை சரிபார்க்கவும்...",
                        Toast.LENGTH_SHORT
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }
    }
}
