/*
 * Shows one forum question, passed in through intent extras, above a paged list of its answers
 * fetched from the server, and lets the user report the question or an answer or go on to add an
 * answer. onCreate binds the header from the extras, puts CustomAdapter_main over the shared
 * answerList and calls ansload for the first page. ansload starts a CheckUpdate thread; its
 * Handler parses the result field into QuestionModel rows and appends them. limit counts the rows
 * loaded and is reset to 0 to make the next load replace the list, while scrolled stops
 * scrollListener from asking for a page while one is already on its way. Reporting goes from
 * reportDialogue, which fills ans_id and reports, to ReportAnswer, and posting an answer is gated
 * by a terms counter, a mobile number and a user name in SharedPreference.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import brinoria.samayalkurippu.AdUtils
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException

/**
 * Holds the header views, the answer list and the paging and report state that the two network
 * handlers and the dialogs read and write.
 */
class Answer_Activity : AppCompatActivity() {
    lateinit var back: ImageView
    lateinit var question_title: String
    lateinit var filtter: ImageView
    /**
     * Read for the "forum_t_c_user" terms counter and the "mobileno" and "user_name" profile
     * values that decide where the add-answer taps lead.
     */
    var sp: SharedPreference = SharedPreference()
    lateinit var list_food: ListView
    lateinit var listAdapter: CustomAdapter_main
    lateinit var report: ImageView
    lateinit var fab: FloatingActionButton
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var progresslay: RelativeLayout
    lateinit var report_lay: RelativeLayout
    var status: String = ""
    /**
     * Read by ReportAnswer's handler as a JSON array once its CheckUpdate thread sends a message.
     */
    var reportresult: String = ""
    /**
     * Stays 0 until a radio button in the report dialog changes, and the send button refuses to
     * submit while it is 0.
     */
    var clickradio: Int = 0
    lateinit var bx:Bundle

    /**
     * question_id comes from the "qus_id" extra, and ans_id holds whichever question or answer id
     * the report dialog was last opened for.
     */
    var question_id: String? = ""
    var FORMACTIVITY: String? = ""
    var ans_id: String? = ""
    /**
     * Text of the chosen report reason, or the typed remark when the "other" option is picked.
     */
    lateinit var reports: String
    /**
     * The value "myrecord" hides every report button, on the header and on each answer row.
     */
    lateinit var fromreport:String
    /**
     * Number of answers already in answerList; 0 means the next ansload response clears the list
     * before adding rows.
     */
    var limit: Int=0
    /**
     * 1 while a page load started by scrolling is on its way; the ansload handler puts it back to
     * 0.
     */
    var scrolled: Int=0
    /**
     * Inflated once and removed and re-added by ansload, so the list carries at most one loading
     * footer.
     */
    lateinit var mProgressBarFooter: View
    var firstime: Int=0
    var questionwrong:Int=0
    private var listApp: List<ResolveInfo>? = null
    /**
     * This same instance is handed to the adapter, so rows added here show after
     * notifyDataSetChanged.
     */
    private val answerList = ArrayList<QuestionModel>()
    /**
     * Parsed as a JSON array by ansload's handler.
     */
    var result: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_)
        // Back presses go through onBackPressedCallback, which finishes the activity only after
        // the loading layout has been hidden.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        questionwrong=0
        list_food = findViewById(R.id.food_list)
        back = findViewById(R.id.back)
        filtter = findViewById(R.id.filtter)
        report = findViewById(R.id.report)
        fab = findViewById(R.id.fab)
        fab.visibility = View.VISIBLE
        filtter.visibility = View.VISIBLE
        progresslay = findViewById(R.id.progresslay)
        report_lay = findViewById(R.id.report_lay)
        // fab ends up hidden, so adding an answer starts from filtter, which runs the same flow.
        fab.visibility = View.GONE
        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        val ads_layview = findViewById<RelativeLayout>(R.id.ads_layview)
        val ads_lay = findViewById<LinearLayout>(R.id.ads_lay)
        // The banner area is only shown and the ad initialised when a network is available.
        if (brinoria.samayalkurippu.Utils.isNetworkAvailable(this)) {
            ads_layview.visibility = View.VISIBLE
            AdUtils.adInitialize(this, ads_lay, getString(R.string.Banner_cate))
        } else {
            ads_layview.visibility = View.GONE
        }

        clickradio = 0
        // The activity needs extras; without them the !! throws here.
        bx = this@Answer_Activity.intent.extras!!
        question_id = bx.getString("qus_id")
        // toString turns a missing extra into the text "null", so a missing "fromreport" leaves
        // report_lay visible.
        question_title = bx.getString("question").toString()
        FORMACTIVITY = bx.getString("FORMACTIVITY")
        fromreport = bx.getString("fromreport").toString()
        if(fromreport=="myrecord"){
            report_lay.visibility = View.GONE
        }else{
            report_lay.visibility = View.VISIBLE
        }
        val qus: TextView = findViewById(R.id.qustion_number)
        val username: TextView = findViewById(R.id.user_name_qus)
        val date: TextView = findViewById(R.id.user_date_qus)
        val qus_head: TextView = findViewById(R.id.qus_head)
        val qus_ans: TextView = findViewById(R.id.answer_count)
        val imgurlrel = findViewById<RelativeLayout>(R.id.imgurl_rel)
        val name_border = findViewById<RelativeLayout>(R.id.name_border)
        val imageurl = findViewById<ImageView>(R.id.imageurl)

        username.text = bx.getString("name")
        date.text = bx.getString("date")
        qus.text = "கேள்வி"
        qus.visibility = View.VISIBLE
        qus_ans.visibility = View.GONE
        val question: String?
        question = if (bx.getString("question")!!.length >= 80) {
            (bx.getString("question")!!.substring(0, 70)) + "..."+"<font color=#0335CE> மேலும் தொடர...</font>"
        } else {
            bx.getString("question")
        }

        // fromHtml is what turns the font tag into coloured text, and it also interprets any
        // markup inside the question itself.
        qus_head.text = Html.fromHtml(question)

        // Any value other than the empty string, a missing key included, shows the image block.
        if (bx.getString("imgurl") != "") {
            imgurlrel.visibility = View.VISIBLE
            imageurl.visibility = View.VISIBLE

            Glide.with(this).load(bx.getString("imgurl")).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageurl)
            imageurl.setOnClickListener {
                // Opens the same image full screen in a translucent dialog holding a
                // TouchImageView, closed by its back arrow or a tap outside.
                val dialog = Dialog(this@Answer_Activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                dialog.setContentView(R.layout.image_preview)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)

                val back: ImageView = dialog.findViewById(R.id.backarrow)
                val imageview: brinoria.samayalkurippu.newpart.TouchImageView = dialog.findViewById(R.id.imageview)
                back.setOnClickListener { dialog.dismiss() }

                Glide.with(this@Answer_Activity).load(bx.getString("imgurl")).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageview)
                dialog.show()
            }
        }


        // Reports the question itself, so question_id becomes the report target.
        report_lay.setOnClickListener {
            reportDialogue(question_id)
        }




        // Shows the full, untruncated question title, since the header may show only the cut-down
        // version.
        qus_head.setOnClickListener {
            val alert = AlertDialog.Builder(this@Answer_Activity)
            alert.setCancelable(false)
            alert.setTitle("கேள்வி")
            alert.setMessage(question_title)
            alert.setPositiveButton("சரி") { dialog, which -> dialog.dismiss() }
            val alertDialog = alert.create()
            alertDialog.show()
        }

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark)
        // The footer is inflated once here, before any load, because ansload removes and adds this
        // same view on each page.
        mProgressBarFooter = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.progress_bar_footer, null, false)
        listAdapter = CustomAdapter_main(this@Answer_Activity, answerList)
        // The adapter must be set before ansload runs, since the handler calls
        // notifyDataSetChanged on it.
        list_food.setAdapter(listAdapter)

        val ApiUrl = resources.getString(R.string.api_url)
        // The first load is started whether or not a network is available; a failed parse only
        // stops the spinners.
        ansload(ApiUrl)

        swipeRefreshLayout.setOnRefreshListener {
            if (brinoria.samayalkurippu.Utils.isNetworkAvailable(this@Answer_Activity)) {
                // Setting limit to 0 makes the handler clear answerList and reset scrolling before
                // adding the new first page.
                limit = 0
                val url = resources.getString(R.string.api_url)
                ansload(url)
            } else {
                swipeRefreshLayout.isRefreshing = false
                Utils.toast_center(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்...")
            }
        }
        // Adding an answer first needs the terms accepted (counter above 0), then a network, then
        // a stored mobile number for login, then a user name for a complete profile; only then
        // does AddAnswer open with request code 100, which onActivityResult handles.
        filtter.setOnClickListener {
            if (sp.getInt(this@Answer_Activity, "forum_t_c_user") > 0) {
                if (brinoria.samayalkurippu.Utils.isNetworkAvailable(this@Answer_Activity)) {
                    if (sp.getString(this@Answer_Activity, "mobileno") == "") {
                        val intent = Intent(this@Answer_Activity, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "anslist")
                        intent.putExtra("question",bx.getString("question") )
                        intent.putExtra("question_id",bx.getString("qus_id") )
                        startActivity(intent)
                    } else if (sp.getString(this@Answer_Activity, "user_name") == "") {
                        dialogfunction("anslist")

                    } else {
                        val intent = Intent(this@Answer_Activity, AddAnswer::class.java)
                        intent.putExtra("question",bx.getString("question") )
                        intent.putExtra("question_id",bx.getString("qus_id") )
                        startActivityForResult(intent, 100)
                    }
                } else {
                    Utils.toast_center(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்...")
                }
            } else {
                dialog_tc()
            }
        }
        // Same gate and targets as the filtter listener.
        fab.setOnClickListener {
            if (sp.getInt(this@Answer_Activity, "forum_t_c_user") > 0) {
                if (brinoria.samayalkurippu.Utils.isNetworkAvailable(this@Answer_Activity)) {
                    if (sp.getString(this@Answer_Activity, "mobileno") == "") {
                        val intent = Intent(this@Answer_Activity, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "anslist")
                        intent.putExtra("question",bx.getString("question") )
                        intent.putExtra("question_id",bx.getString("qus_id") )
                        startActivity(intent)
                    } else if (sp.getString(this@Answer_Activity, "user_name") == "") {
                        dialogfunction("anslist")

                    } else {
                        val intent = Intent(this@Answer_Activity, AddAnswer::class.java)
                        intent.putExtra("question",bx.getString("question") )
                        intent.putExtra("question_id",bx.getString("qus_id") )
                        startActivityForResult(intent, 100)
                    }
                } else {
                    Utils.toast_center(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்...")
                }
            } else {
                dialog_tc()
            }
        }
    }

    /**
     * Called on the main thread, so Handler(Looper.myLooper()!!) is the main looper and its
     * handler runs there. The message content is ignored; the handler reads the result field
     * instead, so result must hold the response by the time the message arrives.
     */
    private fun ansload(ApiUrl: String) {
        val threadClass = CheckUpdate(ApiUrl, this, object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    if (applicationContext != null) {
                        try {
                            // An empty or malformed result throws JSONException here, and the
                            // catch below only stops the spinner and re-arms paging.
                            val main = JSONArray(result)
                            // A fresh load detaches the scroll listener while the list empties, so
                            // the emptied list cannot start another page load, and jumps back to
                            // the top.
                            if (limit == 0) {
                                swipeRefreshLayout.isRefreshing = false
                                answerList.clear()
                                listAdapter.notifyDataSetChanged()
                                list_food.setOnScrollListener(null)
                                list_food.smoothScrollToPosition(0)
                            }
                            // An empty array throws on index 0 and lands in the catch. A "NoData"
                            // first object ends paging: the footer goes and, after a
                            // scroll-started load, scrolled stays 1, so scrollListener makes no
                            // further requests.
                            val jsonchild = main.getJSONObject(0)
                            if (jsonchild?.getString("status") == "NoData") {
                                list_food.removeFooterView(mProgressBarFooter)
                                listAdapter.notifyDataSetChanged()
                            } else {
                                for (i in 0 until main.length()) {
                                    val jsonchild = main.getJSONObject(i)

                                    // Only objects with status "YesData" become rows; any other
                                    // object in the array is skipped.
                                    if (jsonchild.getString("status") == "YesData") {
                                        val singlemsg = QuestionModel()
                                        singlemsg.id = jsonchild.getString("id")
                                        // QuestionModel is reused for answers, so the answer text
                                        // and image go into its question fields, which getView
                                        // reads.
                                        singlemsg.question = jsonchild.getString("answer")
                                        singlemsg.question_image = jsonchild.getString("answer_image")
                                        singlemsg.user_id = jsonchild.getString("user_id")
                                        singlemsg.username = jsonchild.getString("cby")
                                        val datetime = jsonchild.getString("cdate")
                                        // cdate is expected as a date and a time separated by a
                                        // space, in the form yyyy-MM-dd HH:mm:ss, since datearr[1]
                                        // is read below.
                                        val datearr = datetime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        val parseFormat = SimpleDateFormat("yyyy-MM-dd")
                                        var date: Date? = null
                                        try {
                                            date = parseFormat.parse(datearr[0])
                                        } catch (e: ParseException) {
                                            e.printStackTrace()
                                        }

                                        // The date is shown as day-month-year in each answer row.
                                        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
                                        val datetoString = dateFormat.format(date)
                                        // hour and minute are the hour and minute digits of the
                                        // time part. For example, "14:05:00" gives hour "14" and
                                        // minute "05". minute is never used, but its substring
                                        // still throws on a time shorter than five characters.
                                        var hour = datearr[1].substring(0, 2)
                                        val minute = datearr[1].substring(3, 5)
                                        var time_calculation: Any = Integer.parseInt(hour)


                                        // hour in 12-hour form, only logged
                                        time_calculation = time_calculation.toString()
                                        // For example hour "15" gives 3 and then "03", "22" gives
                                        // "10", and "12" or below keeps the hour text as parsed.
                                        if (Integer.parseInt(hour) > 12) {
                                            val time = hour.toInt() - 12
                                            if (time < 10) {
                                                time_calculation = "0$time"
                                            } else {
                                                time_calculation = "" + time
                                            }
                                        }
                                        println("time :" + time_calculation)

                                        singlemsg.cdate = datetoString
                                        answerList.add(singlemsg)


                                    }
                                }

                                // After a first page of 10 rows limit is 10, and the next page is
                                // appended rather than replacing the list.
                                limit = answerList.size
                                // Removing before adding keeps exactly one footer attached after
                                // each page.
                                list_food.removeFooterView(mProgressBarFooter)

                                listAdapter.notifyDataSetChanged()
                                // Re-arms scrollListener now that this page has arrived.
                                scrolled = 0
                                list_food.addFooterView(mProgressBarFooter)
                                // A new listener is attached after every page that has data, which
                                // also restores paging after a fresh load detached it.
                                list_food.setOnScrollListener(scrollListener())


                            }
                        } catch (e: JSONException) {
                            swipeRefreshLayout.isRefreshing = false
                            scrolled = 0
                        }
                        progresslay.visibility = View.GONE
                    }
                }
            }
        })
        threadClass.start()
    }

    /**
     * Starts the next page when the last row of the list is fully on screen. With the footer
     * attached, the list's adapter count includes the footer, so that row is the loading footer.
     */
    inner class scrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (scrolled == 0) {
                if (list_food.lastVisiblePosition == list_food.adapter.count - 1) {
                    val lastItemView = list_food.getChildAt(list_food.childCount - 1)
                    // The bottom check makes sure the last row is fully visible, not just partly.
                    if (lastItemView.bottom <= list_food.height) {
                        if (brinoria.samayalkurippu.Utils.isNetworkAvailable(this@Answer_Activity)) {
                            val url = resources.getString(R.string.api_url)
                            ansload(url)
                            // Blocks further loads from later scroll callbacks until the handler
                            // sets scrolled back to 0; when offline it stays 0, so the check runs
                            // again on the next scroll.
                            scrolled = 1

                        } else {
                            Utils.toast_center(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்")
                        }

                        println("list count : " + firstVisibleItem + "  " + totalItemCount + "  " + visibleItemCount)
                    }
                }
            }
        }
    }

    /**
     * Builds one row per answer from the shared list and opens the "myDB" database in its init,
     * which onDestroy closes.
     */
    inner class CustomAdapter_main(private val context: Context,
                                   private val answerList: ArrayList<QuestionModel>) : BaseAdapter() {
        var sqLiteDatabase: SQLiteDatabase


        init {
            // On an SQLiteException the open is tried once more; a second failure propagates out
            // of the constructor.
            sqLiteDatabase = try {
                context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            } catch (handleException: SQLiteException) {
                println("Sqlite Exception : $handleException")
                context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            }

        }

        override fun getCount(): Int {
            return answerList.size
        }

        /**
         * getItem returns the position, not the model, so callers must index
         * answerList themselves.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new row is inflated on every call, so each row starts from the layout's defaults and
         * its listeners are bound to this position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val convertView = layoutInflater.inflate(R.layout.question_answer_layout, null, true)

            val qus: TextView = convertView.findViewById(R.id.qustion_number)
            val username: TextView = convertView.findViewById(R.id.user_name_qus)
            val date: TextView = convertView.findViewById(R.id.user_date_qus)
            val qus_head: TextView = convertView.findViewById(R.id.qus_head)
            val qus_ans: TextView = convertView.findViewById(R.id.answer_count)
            val imgurlrel = convertView.findViewById<RelativeLayout>(R.id.imgurl_rel)
            val name_border = convertView.findViewById<RelativeLayout>(R.id.name_border)
            val report_lay = convertView.findViewById<RelativeLayout>(R.id.report_lay)
            val imageurl = convertView.findViewById<ImageView>(R.id.imageurl)
            username.text = answerList[position].username
            date.text = answerList[position].cdate
            qus.text = "பதில்"
            qus.visibility = View.VISIBLE
            if(fromreport=="myrecord"){
                report_lay.visibility = View.GONE
            }else{
                report_lay.visibility = View.VISIBLE
            }
            name_border.setBackgroundColor(resources.getColor(R.color.toolbar_color))
            // Reports the answer's own id, not the question id.
            report_lay.setOnClickListener {
                reportDialogue( answerList[position].id)
            }
            qus_ans.visibility = View.GONE
            val question: String
            // Answers of 110 or more characters are cut to their first 100 plus the read-more
            // label; a 150-character answer shows 100 characters. A null answer text makes the !!
            // throw.
            question = if (answerList[position].question!!.length >= 110) {
                (answerList[position].question!!.substring(0, 100)) + "..."+"<font color=#0335CE> மேலும் தொடர...</font>"
            } else {
                answerList[position].question!!
            }

            qus_head.text = Html.fromHtml(question)
            qus_head.tag = position

            // Only a non-empty image URL shows the image block; tapping it opens the same
            // full-screen preview as the header.
            if (answerList[position].question_image != "") {
                imgurlrel.visibility = View.VISIBLE
                imageurl.visibility = View.VISIBLE

                Glide.with(this@Answer_Activity).load(answerList[position].question_image).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageurl)
                imageurl.setOnClickListener {
                    val dialog = Dialog(this@Answer_Activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                    dialog.setContentView(R.layout.image_preview)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setCancelable(true)

                    val back: ImageView = dialog.findViewById(R.id.backarrow)
                    val imageview: brinoria.samayalkurippu.newpart.TouchImageView = dialog.findViewById(R.id.imageview)
                    back.setOnClickListener { dialog.dismiss() }

                    Glide.with(this@Answer_Activity).load(answerList[position].question_image).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imageview)
                    dialog.show()
                }
            }


            // Opens AnswerDetails with the answer's author as title, the question title, the full
            // answer text, its image and the answer id.
            qus_head.setOnClickListener {
                val intent = Intent(this@Answer_Activity, brinoria.samayalkurippu.newpart.AnswerDetails::class.java)
                intent.putExtra("title", answerList[position].username)
                intent.putExtra("ing", question_title)

                intent.putExtra("expri", answerList[position].question)

                intent.putExtra("category", "கேள்வி பதில்")

                intent.putExtra("image1",  answerList[position].question_image)
                intent.putExtra("image2", "")
                intent.putExtra("question_id",  answerList[position].id)
                println("postid :" + answerList[position].id)

                startActivity(intent)

            }
            return convertView
        }
    }

    /**
     * Report dialog shared by the question header and the answer rows; id is kept in ans_id and
     * clickradio is reset, so every opening needs a fresh choice.
     */
    private fun reportDialogue(id: String?) {
        val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.reportdialogue)

        val window = dialog.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(false)


        val editDiscussion = dialog.findViewById<AppCompatEditText>(R.id.editDiscussion)
        val radioButton1 = dialog.findViewById<RadioButton>(R.id.radioButton1)
        val close = dialog.findViewById<TextView>(R.id.close)
        val remarks = dialog.findViewById<LinearLayout>(R.id.remarks)
        val send = dialog.findViewById<CardView>(R.id.send)
        val radioGroup = dialog.findViewById<RadioGroup>(R.id.radioGroup)
        // radioButton1 is hidden, so it cannot be chosen.
        radioButton1.visibility = View.GONE
        ans_id = id
        clickradio = 0


        // radioButton3 is the free-text option: it shows the remarks box and asks for the
        // keyboard, while any other choice hides the box, clears its text and hides the keyboard.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            clickradio = 1
            if (checkedId == R.id.radioButton3) {
                remarks.visibility = View.VISIBLE
                remarks.isSelected = true
                remarks.requestFocus()
                val keyboard = this@Answer_Activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.showSoftInput(remarks, InputMethodManager.SHOW_IMPLICIT)
            } else {
                remarks.visibility = View.GONE
                editDiscussion.text!!.clear()
                val keyboard = this@Answer_Activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.hideSoftInputFromWindow(remarks.windowToken, 0)
            }
        }



        close.setOnClickListener { dialog.dismiss() }
        send.setOnClickListener {

            // The empty-remark check comes first, then the no-choice check, and only then is
            // reports filled from the typed text or from the checked button's label.
            if (remarks.visibility == View.VISIBLE) {
                val text = editDiscussion.text.toString().trim()
                if (text == "") {
                    Toast.makeText(this@Answer_Activity, "தங்களது புகாரை பதிவு செய்யவும்", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            if (clickradio == 0) {
                Toast.makeText(this@Answer_Activity, "ஏதேனும் ஒன்றை தேர்வு செய்யவும்", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (radioGroup.checkedRadioButtonId == R.id.radioButton3) {
                //Other Reports
                reports = editDiscussion.text.toString().trim()
            } else {
                //Selected Reports
                val id = radioGroup.checkedRadioButtonId
                val checkedradio = dialog.findViewById<RadioButton>(id)
                reports = checkedradio.text.toString().trim()
            }
            // The dialog is dismissed only when online, so an offline user keeps the choice and
            // can press send again.
            if (Utils.isNetworkAvailable(this@Answer_Activity)) {
                dialog.dismiss()
                val CompanyUrl_comments = resources.getString(R.string.api_url)
                ReportAnswer(CompanyUrl_comments)
            } else {
                Utils.toast_center(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        dialog.show()

    }
    /**
     * Sends the report on a CheckUpdate thread with the same handler pattern as ansload, reading
     * reportresult. Only the status "insert_sucess" shows a confirmation; any other status or a
     * parse failure shows nothing.
     */
    private fun ReportAnswer(Url: String) {

        val threadClass = CheckUpdate(Url, this, object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {

                    if (applicationContext != null && reportresult != null) {
                        try {
                            val json = JSONArray(reportresult)
                            val status = json.getJSONObject(0)


                            val jsonchild = json.getJSONObject(0)




                            if (jsonchild.getString("status") == "insert_sucess") {
                                Toast.makeText(this@Answer_Activity,"தங்களின் புகார் அனுப்பப்பட்டது",Toast.LENGTH_SHORT).show()

                            }
                        } catch (e: JSONException) {

                        }

                    }
                }
            }
        })
        threadClass.start()
    }

    /**
     * Back is ignored while progresslay is visible; ansload's handler hides it after the first
     * response, whether it parsed or not.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {

            if (progresslay.visibility == View.GONE) {
                this@Answer_Activity.finish()
            }

        }
    }

    /**
     * Request code 100 comes from the AddAnswer launches; on RESULT_OK limit is reset and the list
     * reloads from the first page, so the new answer appears.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode === 100 && resultCode === Activity.RESULT_OK) {
            if (Utils.isNetworkAvailable(this@Answer_Activity)) {
                limit = 0
                val url = resources.getString(R.string.api_url)
                ansload(url)
            } else {
                Utils.toast_center(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Closes the database the adapter opened; the isInitialized check covers an onCreate that
     * failed before the adapter was built.
     */
    override fun onDestroy() {
        if (::listAdapter.isInitialized) {
            listAdapter.sqLiteDatabase.close()
        }
        super.onDestroy()
    }

    /**
     * Shown when the profile has no user name. The dialog cannot be cancelled, and its OK button
     * opens LoginActivity with the question extras and clicktype.
     */
    fun dialogfunction(clicktype: String) {
        val alert = AlertDialog.Builder(this@Answer_Activity)
        alert.setCancelable(false)
        alert.setTitle("அறிவிப்பு")
        alert.setMessage("தங்களின் சுயவிவரம் முழுமையாக பூர்த்திசெய்யப்படவில்லை. தங்களின் சுயவிவரத்தை பூர்த்தி செய்த பின்னர் தங்கள் பதிவை பதிவிடுக")
        alert.setPositiveButton("சரி") { dialog, which ->
            val intent = Intent(this@Answer_Activity, LoginActivity::class.java)
            intent.putExtra("question",bx.getString("question") )
            intent.putExtra("question_id",bx.getString("qus_id") )
            intent.putExtra("clicktype", clicktype)
            startActivity(intent)
        }
        val alertDialog = alert.create()
        alertDialog.show()
    }
    /**
     * Shows the answer terms from a bundled asset page before the first answer. Long presses on
     * the WebView are consumed, and pressing agree while online raises the counter and then runs
     * the same login, profile and AddAnswer flow as the add buttons.
     */
    fun dialog_tc() {
        val dialog = Dialog(this@Answer_Activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
        dialog.setContentView(R.layout.terms_con_layout)

        val submit = dialog.findViewById<TextView>(R.id.agree)
        val mWebView = dialog.findViewById<WebView>(R.id.terms_condition)
        mWebView.loadUrl("file:///android_asset/terms_condition_ans.html")

        mWebView.setOnLongClickListener { true }

        mWebView.webViewClient = Dialog_tcWebViewClient(dialog)



        submit.setOnClickListener {
            if (Utils.isNetworkAvailable(this@Answer_Activity)) {

                // Any count above 0 passes the terms check in the add-answer listeners, so later
                // taps skip this dialog.
                sp.putInt(this@Answer_Activity, "forum_t_c_user", sp.getInt(this@Answer_Activity, "forum_t_c_user") + 1)
                if (Utils.isNetworkAvailable(this@Answer_Activity)) {
                    if (sp.getString(this@Answer_Activity, "mobileno") == "") {
                        val intent = Intent(this@Answer_Activity, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "anslist")
                        intent.putExtra("question",bx.getString("question") )
                        intent.putExtra("question_id",bx.getString("qus_id") )
                        startActivity(intent)
                    } else if (sp.getString(this@Answer_Activity, "user_name") == "") {
                        dialogfunction("anslist")

                    } else {
                        val intent = Intent(this@Answer_Activity, AddAnswer::class.java)
                        intent.putExtra("question",bx.getString("question") )
                        intent.putExtra("question_id",bx.getString("qus_id") )
                        startActivityForResult(intent, 100)
                    }
                } else {
                    brinoria.samayalkurippu.Utils.toast_center(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்...")
                }

            } else {
                val toast = android.widget.Toast.makeText(this@Answer_Activity, "இணைய சேவையை சரிபார்க்கவும்...", android.widget.Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            // The terms dialog closes whether or not the network check passed, but the counter
            // rises only when it did.
            dialog.dismiss()
        }


    }
}
