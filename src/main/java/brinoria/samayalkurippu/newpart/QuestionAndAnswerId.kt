/*
 * Shows the signed-in user's own questions in a paged list, with screens to add a question, open a
 * question's answers, preview its image and delete it. Each fetch goes through QuestAndAns: it
 * starts CheckUpdate with a Handler, and when the Handler gets a message it runs a UI-thread
 * Runnable that parses quesresult into questionList. questionList is shared with the inner
 * adapter, so every change to it is followed by notifyDataSetChanged. Paging depends on limit,
 * firstime and scrolled: limit 0 means a fresh list, firstime marks the first response, and
 * scrolled blocks repeat load-more requests. Adding a question is allowed only after the terms
 * counter is above zero and a login and profile exist.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException

/**
 * Every network step is first checked with Utils.isNetworkAvailable, and the centered toast is
 * shown instead when it fails.
 */
class QuestionAndAnswerId : AppCompatActivity() {
    var sp: SharedPreference = SharedPreference()
    /**
     * Holds the number of questions currently loaded. Zero means the next response starts a fresh
     * list: the list is cleared, scrolled to the top and the full-screen progress overlay is
     * shown. It is set to questionList.size after each page and after each delete.
     */
    var limit = 0
    /**
     * Footer row inflated once in onCreate. It is removed and added again around each page so the
     * list never holds more than one copy.
     */
    var mProgressBarFooter: View? = null
    lateinit var fab: FloatingActionButton
    /**
     * Load-more guard: 1 while a page request started by scrolling is pending, 0 once a page
     * arrives or parsing fails. While it is 1, onScroll does nothing.
     */
    var scrolled = 0
    var listAdapter: CustomAdapter_main? = null
    lateinit var list_food: ListView
    lateinit var progresslay: RelativeLayout
    lateinit var nodata: TextView
    lateinit var back: ImageView
    lateinit var filtter: ImageView
    lateinit var tit: TextView
    private var isOnResumeCalled = false
    /**
     * This same instance is handed to CustomAdapter_main, so the adapter always reads whatever
     * this list holds at the moment.
     */
    private val questionList = ArrayList<QuestionModel>()
    var district_id = ""
    var state_id = ""
    /**
     * Parsed as a JSON array by the Runnable in QuestAndAns each time the request handler fires.
     */
    var quesresult = ""
    /**
     * Stays 0 until the first response has been processed. Until then an empty result opens the
     * "post something?" prompt and the progress overlay is shown.
     */
    var firstime = 0
    var members = ""
    var isfiltter = 0
    var status = ""

    /**
     * Launched for AddQuestionAnswer. A RESULT_OK return resets paging (limit 0, list cleared) and
     * refetches so the new question appears. Any other result code leaves the list unchanged.
     */
    private val activityResultLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                limit = 0
                nodata.visibility = View.GONE
                questionList.clear()
                getData()
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
    }

    /**
     * Back is ignored while the progress overlay is visible, so the user cannot leave in the
     * middle of a load.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (progresslay.visibility == View.GONE) {
                    finish()
                }
            }
        }

    @SuppressLint("WrongConstant", "UseCompatLoadingForDrawables", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_and_answer)

        // The back arrow below goes through the dispatcher, so it obeys the same progress-overlay
        // rule as the system back button.
        onBackPressedDispatcher.addCallback(this@QuestionAndAnswerId, onBackPressedCallback)

        list_food = findViewById(R.id.food_list)
        back = findViewById(R.id.back)
        filtter = findViewById(R.id.filtter)
        progresslay = findViewById(R.id.progresslay)
        fab = findViewById(R.id.fab)
        fab.visibility = View.VISIBLE
        nodata = findViewById(R.id.text_no_data)
        tit = findViewById(R.id.tit)

        tit.setText("உங்கள் கேள்வி")
        back.setOnClickListener { view: View? -> onBackPressedDispatcher.onBackPressed() }

        filtter.visibility = View.VISIBLE
        // Add-question gate, repeated for the fab and the terms dialog. If the terms counter is 0
        // it shows the terms first. Otherwise, with a network: no stored mobileno opens
        // LoginFrontPage, an empty user_name opens the profile notice, and anything else launches
        // AddQuestionAnswer through the result launcher so a successful add reloads the list.
        filtter.setOnClickListener { v: View? ->
            if (sp.getInt(
                    this,
                    "forum_t_c_qus"
                ) > 0
            ) {
                if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                    if (sp.getString(
                            this@QuestionAndAnswerId,
                            "mobileno"
                        ) == ""
                    ) {
                        val intent = Intent(
                            this@QuestionAndAnswerId,
                            LoginFrontPage::class.java
                        )
                        intent.putExtra("clicktype", "questionlist")
                        startActivity(intent)
                    } else if (sp.getString(
                            this@QuestionAndAnswerId,
                            "user_name"
                        ) == ""
                    ) {
                        dialogfunction("questionlist")
                    } else if (questionList.size == 0) {
                        val i_add = Intent(this@QuestionAndAnswerId, AddQuestionAnswer::class.java)
                        activityResultLauncher.launch(i_add)
                    } else {
                        val i_add = Intent(this@QuestionAndAnswerId, AddQuestionAnswer::class.java)
                        activityResultLauncher.launch(i_add)
                    }
                } else {
                    Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
                }
            } else {
                dialog_tc()
            }
        }

        // Same gate and destinations as the filter icon above.
        fab.setOnClickListener { v: View? ->
            if (sp.getInt(
                    this@QuestionAndAnswerId,
                    "forum_t_c_qus"
                ) > 0
            ) {
                if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                    if (sp.getString(
                            this@QuestionAndAnswerId,
                            "mobileno"
                        ) == ""
                    ) {
                        val intent = Intent(
                            this@QuestionAndAnswerId,
                            LoginFrontPage::class.java
                        )
                        intent.putExtra("clicktype", "questionlist")
                        startActivity(intent)
                    } else if (sp.getString(
                            this@QuestionAndAnswerId,
                            "user_name"
                        ) == ""
                    ) {
                        dialogfunction("questionlist")
                    } else if (questionList.size == 0) {
                        val i_add = Intent(this@QuestionAndAnswerId, AddQuestionAnswer::class.java)
                        activityResultLauncher.launch(i_add)
                    } else {
                        val i_add = Intent(this@QuestionAndAnswerId, AddQuestionAnswer::class.java)
                        activityResultLauncher.launch(i_add)
                    }
                } else {
                    Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
                }
            } else {
                dialog_tc()
            }
        }

        // Inflated without a parent. It is attached to the list only when a page of results
        // arrives.
        val inflater =
            this@QuestionAndAnswerId.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mProgressBarFooter = inflater.inflate(R.layout.progress_bar_footer, null, false)

        listAdapter = CustomAdapter_main(this@QuestionAndAnswerId, questionList)
        list_food.adapter = listAdapter
        // Passes the tapped question's fields to Answer_Activity. The index is used directly
        // against questionList, which is the list the adapter draws.
        list_food.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                val nextactivity = Intent(this@QuestionAndAnswerId, Answer_Activity::class.java)
                nextactivity.putExtra("name", questionList[position].getUsername())
                nextactivity.putExtra(
                    "question",
                    questionList[position].getQuestion()
                )
                nextactivity.putExtra(
                    "user_id",
                    questionList[position].getUser_id()
                )
                nextactivity.putExtra("qus_id", questionList[position].getId())
                nextactivity.putExtra("date", questionList[position].getCdate())
                nextactivity.putExtra("imgurl", questionList[position].getQuestion_image())
                nextactivity.putExtra("fromreport", "myrecord")
                startActivity(nextactivity)
            } else {
                Utils.toast_center(this@QuestionAndAnswerId, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // Initial load: clears any state and requests the first page.
        limit = 0
        nodata.visibility = View.GONE
        questionList.clear()
        getData()
    }

    /**
     * Fetches only when both user_id and user_name are stored as non-empty. Otherwise it shows the
     * no-data text and sends no request. The full overlay appears only for the first load or a
     * fresh list (limit 0); later pages rely on the footer row instead.
     */
    private fun getData() {
        if (sp.getString(this@QuestionAndAnswerId, "user_id") != "" && sp.getString(
                this@QuestionAndAnswerId, "user_name"
            ) != ""
        ) {
            nodata.visibility = View.GONE
            if (questionList.size == 0) {
                nodata.visibility = View.GONE
            }
            if (firstime == 0 || limit == 0) {
                progresslay.visibility = View.VISIBLE
            }

            val member_quesurl = resources.getString(R.string.api_url)

            QuestAndAns(member_quesurl)
        } else {
            nodata.visibility = View.VISIBLE
        }
    }

    /**
     * The companion flag makes this resume refetch once; it is cleared at the end. Unlike getData
     * it does not reset limit or clear the list, so while limit is non-zero the response rows are
     * appended to the questions already loaded.
     */
    override fun onResume() {
        super.onResume()
        if (first_time == 1) {
            if (sp.getString(
                    this@QuestionAndAnswerId,
                    "user_id"
                ) != "" && sp.getString(this@QuestionAndAnswerId, "user_name") != ""
            ) {
                nodata.visibility = View.GONE
                if (questionList.size == 0) {
                    nodata.visibility = View.GONE
                }
                if (firstime == 0 || limit == 0) {
                    progresslay.visibility = View.VISIBLE
                }

                val member_quesurl = resources.getString(R.string.api_url)
                QuestAndAns(member_quesurl)
            } else {
                nodata.visibility = View.VISIBLE
            }
            first_time = 0
        }
    }

    /**
     * Closes the database handle that the adapter opened in its init block.
     */
    override fun onDestroy() {
        listAdapter?.sqLiteDatabase?.close()
        super.onDestroy()
    }

    /**
     * Builds the UI-side Runnable, then starts CheckUpdate with a Handler. When the Handler
     * receives any message it posts the Runnable through runOnUiThread, so every list and view
     * change happens on the main thread.
     */
    private fun QuestAndAns(quesurl: String) {
        val myRunnable = Runnable {
            if (applicationContext != null && quesresult != null) {
                try {
                    // A response that is not a JSON array, or that lacks an expected key, falls to
                    // the catch block. That block only resets scrolled, so the overlay and
                    // empty-state handling below still run.
                    val categoryArray = JSONArray(quesresult)
                    // Fresh load: clears old rows, removes the scroll listener so no load-more
                    // fires while the list is rebuilt, and returns to the top.
                    if (limit == 0) {
                        questionList.clear()
                        listAdapter!!.notifyDataSetChanged()
                        list_food.setOnScrollListener(null)
                        list_food.smoothScrollToPosition(0)
                    }

                    // A first element with status "NoData" marks the end. The footer is removed
                    // and no scroll listener is attached again, so load-more stops. scrolled is
                    // also left as it was.
                    if (categoryArray.getJSONObject(0).getString("status") == "NoData") {
                        list_food.removeFooterView(mProgressBarFooter)
                        listAdapter!!.notifyDataSetChanged()
                    } else {
                        for (j in 0 until categoryArray.length()) {
                            val categorylist = categoryArray.getJSONObject(j)
                            // Only elements whose status is "YesData" become rows; any other
                            // element is skipped.
                            if (categorylist.getString("status") == "YesData") {
                                val question = QuestionModel()
                                question.setId(categorylist.getString("id"))
                                question.setQuestion(categorylist.getString("question"))
                                question.setQuestion_image(categorylist.getString("question_image"))
                                question.setUser_id(categorylist.getString("user_id"))
                                question.setUsername(categorylist.getString("cby"))
                                question.setAns_count(categorylist.getString("answer_count"))
                                // cdate is split on spaces. The first part is read as yyyy-MM-dd
                                // and stored as dd-MM-yyyy, so a value whose date part is
                                // "yyyy-MM-dd" is shown as "dd-MM-yyyy". The code also assumes a
                                // second, time part exists.
                                val dateandtime = categorylist.getString("cdate")
                                val arr = dateandtime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                                val format1 =
                                    SimpleDateFormat("yyyy-MM-dd")
                                var dt1: Date? = null
                                try {
                                    dt1 = format1.parse(arr[0])
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                                val format2 = SimpleDateFormat("dd-MM-yyyy")
                                val date = format2.format(dt1)
                                val check = arr[1].substring(0, 2).toInt()
                                val checkmin = arr[1].substring(3, 5)

                                var time = check.toString()
                                if (check > 12) {
                                    val check1 = check - 12
                                    time = if (check1 < 10) "0$check1" else "" + check1
                                }
                                println("time :$time")
                                question.setCdate(date)
                                questionList.add(question)
                            }
                        }
                        // Limit is set to the new size, so the next response is appended instead
                        // of clearing the list.
                        limit = questionList.size
                        // Removing the footer before adding it again keeps exactly one footer at
                        // the bottom. Resetting scrolled and attaching a new listener re-enables
                        // load-more for the next page.
                        list_food.removeFooterView(mProgressBarFooter)
                        listAdapter!!.notifyDataSetChanged()
                        scrolled = 0
                        list_food.addFooterView(mProgressBarFooter)
                        list_food.setOnScrollListener(scrollListener())
                    }
                } catch (e: JSONException) {
                    scrolled = 0
                }
                // Runs after every handled response, whether rows arrived, NoData came back or
                // parsing failed. The overlay is hidden, and an empty list shows the no-data text.
                // The "post something?" prompt opens only when the very first response leaves the
                // list empty.
                progresslay.visibility = View.GONE
                if (questionList.size == 0) {
                    nodata.visibility = View.VISIBLE
                    if (firstime == 0) {
                        dialogfunction()
                    }
                } else {
                    nodata.visibility = View.GONE
                }
                if (firstime == 0) {
                    firstime = 1
                }
            }
        }
        // The Handler is bound to the caller's looper; every call here comes from UI callbacks, so
        // that is the main looper. The !! would throw on a thread that has no looper.
        CheckUpdate(
            quesurl, this@QuestionAndAnswerId, object : Handler(
                Looper.myLooper()!!
            ) {
                override fun handleMessage(msg: Message) {
                    runOnUiThread(myRunnable)
                }
            }).start()
    }

    /**
     * Asks for the next page once the last adapter row is fully on screen. With a footer attached,
     * ListView's adapter count includes that footer, so "last row" means the footer. Example: 10
     * questions plus the footer give a count of 11, and loading starts when position 10 is visible
     * and its bottom is within the list height.
     */
    inner class scrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
            // Only one request per page. Setting scrolled to 1 stops the many onScroll callbacks
            // of the same gesture from each starting another fetch. It goes back to 0 when a page
            // is added or parsing fails.
            if (scrolled == 0) if (list_food.lastVisiblePosition == list_food.adapter.count - 1 && list_food.getChildAt(
                    list_food.childCount - 1
                ).bottom <= list_food.height
            ) {
                if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                    nodata.visibility = View.GONE
                    if (firstime == 0 || limit == 0) {
                        progresslay.visibility = View.VISIBLE
                    }

                    val member_quesurl = resources.getString(R.string.api_url)
                    QuestAndAns(member_quesurl)
                    scrolled = 1
                } else {
                    Utils.toast_center(this@QuestionAndAnswerId, "இணைய சேவையை சரிபார்க்கவும்")
                }
                println("list count : " + firstVisibleItem + "  " + totalItemCount + "  " + visibleItemCount)
            }
        }
    }

    /**
     * position is the question's id string and position_array is its index in questionList. Delete
     * runs only after the positive button is tapped and the network check passes.
     */
    fun del_dialog(position: String, position_array: Int) {
        val alert = AlertDialog.Builder(
            this@QuestionAndAnswerId
        )
        alert.setMessage("தங்களது பதிவை நீக்கலாமா?")
        alert.setPositiveButton(
            "நீக்கு"
        ) { dialog: DialogInterface?, which: Int ->
            if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                delmethod(position, position_array)
            } else {
                Utils.toast_center(this@QuestionAndAnswerId, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        alert.setNegativeButton(
            "வேண்டாம்"
        ) { dialog, which -> dialog.dismiss() }
        alert.create()
        alert.show()
    }

    /**
     * The one-element array is given to DelMethodCheckUpdate and read by delfood only when the
     * Handler fires, so the Runnable sees whatever it holds at that moment.
     */
    fun delmethod(position: String, position_array: Int) {
        val result = arrayOf("")
        val delfood = Runnable {
            try {
                var status = ""
                val categoryArray = JSONArray(result[0])
                // The loop keeps overwriting status, so only the last element's status is checked.
                // Success needs exactly "questions_deleted".
                for (j in 0 until categoryArray.length()) {
                    status = categoryArray.getJSONObject(j).getString("status")
                }
                if (status == "questions_deleted") {
                    Utils.toast_center(
                        this@QuestionAndAnswerId,
                        "தங்களின் தகவல் நீக்கப்பட்டுவிட்டது"
                    )
                    // Removes by the index captured when the row was drawn, then keeps limit equal
                    // to the list size. If the list becomes empty it shows the no-data text.
                    questionList.removeAt(position_array)
                    listAdapter!!.notifyDataSetChanged()
                    limit = questionList.size
                    if (questionList.size == 0) {
                        nodata.visibility = View.VISIBLE
                    }
                } else {
                    Utils.toast_center(
                        this@QuestionAndAnswerId,
                        "தங்களின் தகவல் நீக்கப்படவில்லை... மீண்டும் முயற்சி செய்யவும்"
                    )
                }
            } catch (e: JSONException) {
                // A response that cannot be parsed shows the same failure toast as a non-success
                // status.
                Utils.toast_center(
                    this@QuestionAndAnswerId,
                    "தங்களின் தகவல் நீக்கப்படவில்லை... மீண்டும் முயற்சி செய்யவும்"
                )
            }
        }
        DelMethodCheckUpdate(position, result, object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(delfood)
            }
        }).start()
    }

    /**
     * The dialog cannot be cancelled and has only a positive button, so the only way out is to
     * open LoginActivity. clicktype is passed to LoginActivity unchanged.
     */
    fun dialogfunction(clicktype: String) {
        val alert = AlertDialog.Builder(
            this@QuestionAndAnswerId
        )
        alert.setCancelable(false)
        alert.setTitle("அறிவிப்பு")
        alert.setMessage(
            "தங்களின் சுயவிவரம் முழுமையாக பூர்த்திசெய்யப்படவில்லை. " +
                    "தங்களின் சுயவிவரத்தை பூர்த்தி செய்த பின்னர் தங்கள் பதிவை பதிவிடுக"
        )

        alert.setPositiveButton(
            "சரி"
        ) { dialog, which ->
            val intent = Intent(this@QuestionAndAnswerId, LoginActivity::class.java)
            intent.putExtra("clicktype", clicktype)
            startActivity(intent)
        }
        alert.create()
        alert.show()
    }

    /**
     * Opened only when the first response leaves the list empty. Yes runs the terms-gated add
     * flow, and No simply dismisses.
     */
    fun dialogfunction() {
        val alert = AlertDialog.Builder(
            this@QuestionAndAnswerId
        )
        alert.setCancelable(false)
        alert.setTitle("அறிவிப்பு")
        alert.setMessage("தங்கள் பதிவு ஏதும் இல்லை. தங்கள் தகவலை பதிவிட வேண்டுமா?")
        alert.setPositiveButton(
            "ஆம்"
        ) { dialog, which ->
            if (sp.getInt(
                    this@QuestionAndAnswerId,
                    "forum_t_c_qus"
                ) > 0
            ) {
                if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                    val i_add = Intent(this@QuestionAndAnswerId, AddQuestionAnswer::class.java)
                    activityResultLauncher.launch(i_add)
                } else {
                    Utils.toast_center(this@QuestionAndAnswerId, "இணைய சேவையை சரிபார்க்கவும்")
                }
            } else {
                dialog_tc()
            }
        }
        alert.setNegativeButton(
            "இல்லை"
        ) { dialog, which -> dialog.dismiss() }
        alert.create()
        alert.show()
    }

    /**
     * Loads the bundled terms HTML into a WebView. The ProgressDialog is shown at once and handed,
     * together with the dialog, to TermsWebViewClient.
     */
    fun dialog_tc() {
        val d = Dialog(
            this@QuestionAndAnswerId,
            android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth
        )
        d.setContentView(R.layout.terms_con_layout)
        val agree = d.findViewById<TextView>(R.id.agree)
        val termsCondition = d.findViewById<WebView>(R.id.terms_condition)
        termsCondition.loadUrl("file:///android_asset/terms_condition_qusans.html")
        val pd = ProgressDialog(
            this@QuestionAndAnswerId
        )
        pd.setMessage("Loading...")
        pd.show()
        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        termsCondition.setOnLongClickListener { true }
        termsCondition.webViewClient = TermsWebViewClient(pd, d)
        // Agreeing with a network adds 1 to forum_t_c_qus, so later gates pass its "> 0" check,
        // and then runs the same login, profile and add steps. Without a network the counter is
        // unchanged. The dialog is dismissed in every branch.
        agree.setOnClickListener { v: View? ->
            if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                sp.putInt(
                    this@QuestionAndAnswerId,
                    "forum_t_c_qus",
                    sp.getInt(this@QuestionAndAnswerId, "forum_t_c_qus") + 1
                )
                if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                    if (sp.getString(
                            this@QuestionAndAnswerId,
                            "mobileno"
                        ) == ""
                    ) {
                        val intent = Intent(
                            this@QuestionAndAnswerId,
                            LoginFrontPage::class.java
                        )
                        intent.putExtra("clicktype", "questionlist")
                        startActivity(intent)
                    } else if (sp.getString(
                            this@QuestionAndAnswerId,
                            "user_name"
                        ) == ""
                    ) {
                        dialogfunction("questionlist")
                    } else if (questionList.size == 0) {
                        val i_add = Intent(this@QuestionAndAnswerId, AddQuestionAnswer::class.java)
                        activityResultLauncher.launch(i_add)
                    } else {
                        val i_add = Intent(this@QuestionAndAnswerId, AddQuestionAnswer::class.java)
                        activityResultLauncher.launch(i_add)
                    }
                } else {
                    Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
                }
            } else {
                val toast = Toast.makeText(
                    this@QuestionAndAnswerId,
                    "இணைய சேவையை சரிபார்க்கவும்...",
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            d.dismiss()
        }
    }

    /**
     * Row adapter over the activity's shared question list. Each getView inflates a fresh row and
     * ignores convertView.
     */
    inner class CustomAdapter_main(
        private val context: Context,
        private val questionList: ArrayList<QuestionModel>
    ) : BaseAdapter() {
        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater =
                context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val convertView = inflater.inflate(R.layout.question_answer_layout, null, true)
            val user_name_qus = convertView.findViewById<TextView>(R.id.user_name_qus)
            val user_date_qus = convertView.findViewById<TextView>(R.id.user_date_qus)
            val qus_head = convertView.findViewById<TextView>(R.id.qus_head)
            val answer_count = convertView.findViewById<TextView>(R.id.answer_count)
            val imgurl_rel = convertView.findViewById<RelativeLayout>(R.id.imgurl_rel)
            val imageurl = convertView.findViewById<ImageView>(R.id.imageurl)
            val edit_qus = convertView.findViewById<RelativeLayout>(R.id.edit_qus)
            user_name_qus.text = questionList[position].getUsername()
            user_date_qus.text = questionList[position].getCdate()
            answer_count.text =
                "பதில்கள் : " + questionList[position].getAns_count()
            var newTitle: String
            // Questions of 160 or more characters are cut to their first 150 and followed by "..."
            // and a blue HTML link text; shorter ones are shown whole. So a 200-character question
            // shows 150 characters, while a 159-character one shows all 159. Html.fromHtml also
            // renders any markup inside the question text.
            if (questionList[position].getQuestion()!!.length >= 160) {
                newTitle = questionList[position].getQuestion()!!
                newTitle = newTitle.substring(0, 150) + "..." + "<font color=" + "#0335CE" + "> மேலும் தொடர...</font>"
            } else {
                newTitle = questionList[position].getQuestion()!!
            }
            qus_head.text = Html.fromHtml(newTitle)
            // The image area is shown only when the image field is non-empty. Tapping the
            // thumbnail opens a full-screen translucent dialog in which TouchImageView loads the
            // same URL and the back arrow closes it.
            if (questionList[position].getQuestion_image() != "") {
                imgurl_rel.visibility = View.VISIBLE
                imageurl.visibility = View.VISIBLE
                Glide.with(this@QuestionAndAnswerId)
                    .load(questionList[position].getQuestion_image())
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(imageurl)
                imageurl.setOnClickListener { view ->
                    val d = Dialog(
                        this@QuestionAndAnswerId,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                    )
                    d.setContentView(R.layout.image_preview)
                    d.setCanceledOnTouchOutside(true)
                    d.setCancelable(true)
                    val backarrow = d.findViewById<ImageView>(R.id.backarrow)
                    val imageview = d.findViewById<TouchImageView>(R.id.imageview)
                    backarrow.setOnClickListener { d.dismiss() }
                    Glide.with(this@QuestionAndAnswerId)
                        .load(questionList[position].getQuestion_image())
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(imageview)
                    d.show()
                }
            }
            // Every row shows the delete control. It passes the question id and the row position
            // to del_dialog.
            edit_qus.visibility = View.VISIBLE

            edit_qus.setOnClickListener { view ->
                if (Utils.isNetworkAvailable(this@QuestionAndAnswerId)) {
                    val id = questionList[position].getId()!!
                    del_dialog(id, position)
                } else {
                    Utils.toast_center(this@QuestionAndAnswerId, "இணைய சேவையை சரிபார்க்கவும்")
                }
            }
            return convertView
        }

        override fun getCount(): Int {
            return questionList.size
        }

        /**
         * Returns the position itself, not the QuestionModel. Callers read questionList directly
         * instead.
         */
        override fun getItem(position: Int): Any? {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Opened as "myDB" in private mode each time an adapter is built. It is closed in the
         * activity's onDestroy.
         */
        var sqLiteDatabase: SQLiteDatabase

        init {
            sqLiteDatabase = context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
    }

    companion object {
        /**
         * Shared across all instances of this activity. When it is 1, the next onResume refetches
         * once and then sets it back to 0.
         */
        var first_time = 0
    }
}
