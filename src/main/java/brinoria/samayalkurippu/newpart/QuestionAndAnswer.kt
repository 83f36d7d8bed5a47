/*
 * Shows a paged list of questions fetched from a server, with advertisement rows mixed in, and
 * opens Answer_Activity for a tapped question. onCreate builds the list and starts Asynctask,
 * which posts the current limit and appends the parsed QuestionModel rows to questionList, the one
 * list shared by the activity and CustomAdapter_main. After each page with data it inserts
 * advertisement placeholders, re-adds the footer spinner and installs scrollListener, which starts
 * the next Asynctask when the bottom of the list is reached. The scrolled flag keeps only one
 * scroll-started fetch in flight, and limit counts only real questions, so placeholders never
 * shift the server offset.
 */
package brinoria.samayalkurippu.newpart

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class QuestionAndAnswer : AppCompatActivity() {
    lateinit var list_food: ListView
    lateinit var listAdapter: CustomAdapter_main
    /**
     * Backing list shared with listAdapter; it mixes real questions with advertisement
     * placeholders, whose question text is the literal "advertisement".
     */
    private val questionList = java.util.ArrayList<QuestionModel>()
    lateinit var progresslay: RelativeLayout
    var status = ""
    /**
     * Number of real questions loaded so far, sent as the "limit" value; 0 means the next response
     * replaces the list instead of appending to it.
     */
    var limit = 0
    /**
     * Set to 1 by the first onPreExecute, so later page loads skip the full-screen spinner.
     */
    var firstime = 0
    lateinit var back: ImageView
    /**
     * Stays 0 until the first advertisement placeholder goes in at index 2; after that, count
     * drives where placeholders go.
     */
    var first_add = 0
    /**
     * Index where the next placeholder will be inserted; it keeps growing by 9 across pages.
     */
    var count: Int = 0
    lateinit var nodata: TextView

    lateinit var filtter: ImageView
    var isfiltter = 0

    lateinit var mProgressBarFooter: View
    /**
     * Set to 1 while a page load started from scrollListener is pending, so repeated onScroll
     * calls do not start another; onPostExecute resets it to 0 after a page with data.
     */
    var scrolled: Int = 0
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back is ignored while the full-screen progress layout is showing, so the activity
            // cannot close during the first load.
            if (progresslay.visibility == View.GONE) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_and_answer)
        onBackPressedDispatcher.addCallback(this,onBackPressedCallback)

        list_food = findViewById(R.id.food_list)
        back = findViewById(R.id.back)
        filtter = findViewById(R.id.filtter)
        progresslay = findViewById(R.id.progresslay)

        nodata = findViewById(R.id.text_no_data)
        // Routes the toolbar arrow through the dispatcher, so it obeys the same progress check as
        // the system back.
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Footer spinner shown below the list while more pages may exist; onPostExecute removes it
        // and adds it again around each page.
        mProgressBarFooter = inflater.inflate(R.layout.progress_bar_footer, null, false)

        listAdapter = CustomAdapter_main(this, questionList)
        list_food.adapter = listAdapter

        // The first fetch runs with limit 0; without a network only a toast is shown and the list
        // stays empty.
        if (Utils.isNetworkAvailable(this)) {
            Asynctask().execute(resources.getString(R.string.api_url))
        } else {
            Utils.toast_center(this, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
        }
        list_food.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, position, l ->
                if (position >= questionList.size) return@OnItemClickListener
                if (Utils.isNetworkAvailable(this)) {
                    // Advertisement rows do nothing when tapped; real rows hand their fields to
                    // Answer_Activity as extras.
                    if (questionList[position].question != "advertisement") {
                        val intent =
                            Intent(this, Answer_Activity::class.java)
                        intent.putExtra("name", questionList[position].username)
                        intent.putExtra("question", questionList[position].question)
                        intent.putExtra("user_id", questionList[position].user_id)
                        intent.putExtra("qus_id", questionList[position].id)
                        intent.putExtra("date", questionList[position].cdate)
                        intent.putExtra("imgurl", questionList[position].question_image)
                        intent.putExtra("FORMACTIVITY", "Question_Activity")
                        intent.putExtra("fromreport", "allrecord")
                        startActivity(intent)
                    }
                } else {
                    Utils.toast_center(this, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        // Closes the database that the adapter opened in its init block.
        listAdapter.sqLiteDatabase?.close()
        super.onDestroy()
    }

    /*1. json parsing for  information for this activity*/
    inner class Asynctask : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg strings: String): String {
            val httpHandler = HttpHandler()
            val response: String?
            val url = strings[0]
            // The request body is a JSON object holding the action name and the offset as a
            // string, e.g. limit "20" after two pages of ten questions.
            val jo = JSONObject()
            try {
                jo.put("action", "view_questions")
                jo.put("limit", "" + limit)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            response = httpHandler.makeServiceCall(url, jo)
            return response!!
        }

        override fun onPreExecute() {
            super.onPreExecute()
            nodata.visibility = View.GONE
            // Only the first load, or a reload from offset 0, covers the screen; later pages rely
            // on the footer spinner.
            if (firstime == 0 || limit == 0) {
                firstime = 1
                progresslay.visibility = View.VISIBLE
            }
        }

        override fun onPostExecute(response: String?) {
            super.onPostExecute(response)
            if (applicationContext != null && response != null) {
                try {
                    val jsonArray = JSONArray(response)
                    // Offset 0 means a fresh list: old rows are dropped and the scroll listener is
                    // detached, so the clear and scroll to the top cannot start a fetch
                    // themselves.
                    if (limit == 0) {
                        questionList.clear()
                        listAdapter.notifyDataSetChanged()
                        list_food.setOnScrollListener(null)
                        list_food.smoothScrollToPosition(0)
                    }
                    // The status of the first element decides the case. "NoData" removes the
                    // footer and leaves scrolled unchanged (1 after a scroll-started load), so
                    // paging stops.
                    val obj = jsonArray.getJSONObject(0)
                    if (obj.getString("status") == ("NoData")) {
                        list_food.removeFooterView(mProgressBarFooter)
                        listAdapter.notifyDataSetChanged()
                    } else {
                        // Only elements whose status is "YesData" become rows.
                        for (i in 0 until jsonArray.length()) {
                            val jsonobject = jsonArray.getJSONObject(i)
                            if (jsonobject.getString("status") == ("YesData")) {
                                val maindata = QuestionModel()
                                maindata.id = jsonobject.getString("id")
                                maindata.question = jsonobject.getString("question")
                                maindata.question_image = jsonobject.getString("question_image")
                                maindata.user_id = jsonobject.getString("user_id")
                                maindata.username = jsonobject.getString("cby")
                                maindata.ans_count = jsonobject.getString("answer_count")
                                val oldstring = jsonobject.getString("cdate")
                                // cdate is split on spaces; its first part, in yyyy-MM-dd form, is
                                // reformatted to dd-MM-yyyy, and that text is what gets stored in
                                // cdate for display.
                                val desc = oldstring.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                                val sdf = SimpleDateFormat("yyyy-MM-dd")
                                var date: Date? = null
                                try {
                                    date = sdf.parse(desc[0])
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                                val outputFormat = SimpleDateFormat("dd-MM-yyyy")
                                val outputText = outputFormat.format(date)
                                val ip_date_time = desc[1]
                                val am_pm = ip_date_time.substring(0, 2)
                                val time_no_am_pm = ip_date_time.substring(3, 5)
                                var time_no_am_pm_string = am_pm
                                var final_time = am_pm.toInt().toString()
                                if (am_pm.toInt() > 12) {
                                    time_no_am_pm_string = (am_pm.toInt() - 12).toString()
                                    final_time = if (time_no_am_pm_string.toInt() < 10) {
                                        "0$time_no_am_pm_string"
                                    } else {
                                        "" + time_no_am_pm_string
                                    }
                                }
                                final_time = "time :$final_time"
                                println(final_time)
                                maindata.cdate = outputText
                                questionList.add(maindata)
                            }
                        }
                        // Counting only non-advertisement rows keeps the offset equal to the
                        // number of questions the server has returned, whatever placeholders
                        // exist.
                        limit = questionList.count { it.question != "advertisement" }
                        if (Utils.isNetworkAvailable(this@QuestionAndAnswer)) {
                            // The index range is fixed before the loop starts, so inserted
                            // placeholders push later rows past its end. With 10 questions on the
                            // first page, i=2 inserts an ad and sets count to 9, then i=9 inserts
                            // another and sets count to 18, leaving 12 rows with ads at 2 and 9.
                            // Later pages rescan from 0 but only insert where i equals the stored
                            // count.
                            for (i in questionList.indices) {
                                if (first_add == 0) {
                                    if (i == 2) {
                                        count = 9
                                        first_add = 1
                                        val maindata = QuestionModel()
                                        maindata.id = ""
                                        maindata.question = "advertisement"
                                        maindata.question_image = ""
                                        maindata.user_id = ""
                                        maindata.username = ""
                                        maindata.ans_count = ""
                                        maindata.cdate = ""
                                        questionList.add(i, maindata)
                                    }
                                } else if (i == count) {
                                    count = count + 9
                                    val maindata = QuestionModel()
                                    maindata.id = ""
                                    maindata.question = "advertisement"
                                    maindata.question_image = ""
                                    maindata.user_id = ""
                                    maindata.username = ""
                                    maindata.ans_count = ""
                                    maindata.cdate = ""
                                    questionList.add(i, maindata)
                                }
                            }
                        }
                        // Removing and re-adding the footer keeps it last, and a fresh
                        // scrollListener with scrolled back at 0 re-arms loading of the next page.
                        list_food.removeFooterView(mProgressBarFooter)
                        listAdapter.notifyDataSetChanged()
                        scrolled = 0
                        list_food.addFooterView(mProgressBarFooter)
                        list_food.setOnScrollListener(scrollListener())
                    }
                } catch (e: JSONException) {
                }
                // Reached even after a JSONException, so the spinner is still hidden and the
                // empty-state text is still decided.
                progresslay.visibility = View.GONE
                // With no rows, isfiltter chooses between a filter-specific empty message and a
                // general one.
                if (questionList.size == 0) {
                    nodata.visibility = View.VISIBLE
                    if (isfiltter == 1) {
                        nodata.text = "\u0ba4\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0ba4\u0bc7\u0b9f\u0bbf\u0baf \u0baa\u0ba4\u0bbf\u0bb5\u0bc1 \u0b87\u0bb2\u0bcd\u0bb2\u0bc8"
                    } else {
                        nodata.text = "\u0baa\u0ba4\u0bbf\u0bb5\u0bc1\u0b95\u0bb3\u0bcd \u0b8f\u0ba4\u0bc1\u0bae\u0bcd \u0b87\u0bb2\u0bcd\u0bb2\u0bc8"
                    }
                } else {
                    nodata.visibility = View.GONE
                }
            }
        }
    }

    // Adapter
    inner class CustomAdapter_main(
        private val context: Context,
        private val questionList: java.util.ArrayList<QuestionModel>
    ) : BaseAdapter() {
        /**
         * The private database "myDB" is opened or created when the adapter is built; the activity
         * closes it in onDestroy.
         */
        var sqLiteDatabase: SQLiteDatabase?

        init {
            try {
                // for create a database if does not exits
                sqLiteDatabase = context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
            } catch (se: SQLiteException) {
                sqLiteDatabase = context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
            }
        }

        override fun getCount(): Int {
            return questionList.size
        }

        override fun getItem(i: Int): Any {
            // Returns the position itself rather than the model; the click handler reads
            // questionList directly.
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Each call inflates a fresh row and ignores the recycled view, so advertisement rows and
         * question rows never reuse each other's layout.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            var view = view
            val mInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // An advertisement row gets the native layout, and its native_banner container is
            // passed to QuestionAnswerHome.loadAdNativeFullView each time the row is drawn.
            if (questionList[i].question.equals("advertisement")) {
                view = mInflater.inflate(R.layout.layout_native, null, true)
                val native_banner = view.findViewById<LinearLayout>(R.id.native_banner)
                QuestionAnswerHome.loadAdNativeFullView(
                    this@QuestionAndAnswer,
                    native_banner,
                )
            } else {
                view = mInflater.inflate(R.layout.question_answer_layout, null, true)
                val user_name = view.findViewById<TextView>(R.id.user_name_qus)
                val user_date = view.findViewById<TextView>(R.id.user_date_qus)
                val qus_head = view.findViewById<TextView>(R.id.qus_head)
                val answer_count = view.findViewById<TextView>(R.id.answer_count)
                val imgurl_rel = view.findViewById<RelativeLayout>(R.id.imgurl_rel)
                val imageurl_img = view.findViewById<ImageView>(R.id.imageurl)

                user_name.text = questionList[i].username
                user_date.text = questionList[i].cdate
                answer_count.text =
                    "\u0baa\u0ba4\u0bbf\u0bb2\u0bcd\u0b95\u0bb3\u0bcd : " + questionList[i].ans_count
                var qustext = questionList[i].question!!
                // Questions of 160 characters or more are cut to their first 150 characters and
                // given a coloured HTML suffix. A 200-character question therefore shows 150
                // characters plus the suffix, while a 159-character question shows in full.
                if (qustext.length >= 160) {
                    val frag = qustext.substring(0, 150)
                    qustext =
                        "$frag...<font color=#0335CE> \u0bae\u0bc7\u0bb2\u0bc1\u0bae\u0bcd \u0ba4\u0bca\u0b9f\u0bb0...</font>"
                }
                // fromHtml renders the font tag in the suffix, and also any markup inside the
                // question text.
                qus_head.text = Html.fromHtml(qustext)

                // The image area is made visible only for rows with a non-empty question_image.
                if (questionList[i].question_image != "") {
                    imgurl_rel.visibility = View.VISIBLE
                    imageurl_img.visibility = View.VISIBLE
                    Glide.with(this@QuestionAndAnswer).load(questionList[i].question_image)
                        .placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher)
                        .into(imageurl_img)
                    // Tapping the thumbnail opens a full-screen dialog that loads the same URL
                    // into a TouchImageView; the back arrow, a touch outside or back dismisses it.
                    imageurl_img.setOnClickListener {

                        val imagedlog = Dialog(
                            this@QuestionAndAnswer,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                        )

                        imagedlog.setContentView(R.layout.image_preview)

                        imagedlog.setCanceledOnTouchOutside(true)
                        imagedlog.setCancelable(true)
                        val backarrow = imagedlog.findViewById<ImageView>(R.id.backarrow)
                        val imageview = imagedlog.findViewById<TouchImageView>(R.id.imageview)
                        backarrow.setOnClickListener { imagedlog.dismiss() }
                        Glide.with(this@QuestionAndAnswer)
                            .load(questionList[i].question_image).placeholder(R.drawable.ic_launcher)
                            .error(R.drawable.ic_launcher).into(imageview)
                        imagedlog.show()

                    }

                }
            }

            return view
        }
    }

    inner class scrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(absListView: AbsListView, i: Int) {}
        override fun onScroll(
            absListView: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
            if (scrolled == 0) {
                // Once a footer is added, list_food.adapter is the list's wrapping adapter, whose
                // count includes the footer, so this matches when the footer is the last visible
                // row.
                if (list_food.lastVisiblePosition == list_food.adapter.count - 1) {
                    val interSectorPoint =
                        list_food.getChildAt(list_food.childCount - 1).bottom
                    if (interSectorPoint <= list_food.height) {
                        if (Utils.isNetworkAvailable(this@QuestionAndAnswer)) {
                            // scrolled is set right after the start, so later onScroll calls do
                            // nothing until onPostExecute resets it; with no network it stays 0,
                            // and the toast can repeat on each scroll event.
                            Asynctask().execute(resources.getString(R.string.api_url))
                            scrolled = 1
                        } else {
                            Utils.toast_center(
                                this@QuestionAndAnswer,
                                "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd"
                            )
                        }
                        println("list count : $firstVisibleItem  $totalItemCount  $visibleItemCount")
                    }
                }
            }
        }
    }
}
