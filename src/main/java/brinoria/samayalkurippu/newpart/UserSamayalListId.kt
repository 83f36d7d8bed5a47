/*
 * Shows the signed-in user's own recipes for one category as a paged list, with options to add,
 * edit, open or delete a recipe. Each server request runs on a new worker thread that posts a JSON
 * body, stores the reply, and sends an empty message to a Handler; the handler parses the reply on
 * the main thread into recipeList, which CustomAdapter_main renders by reference. The field limit
 * carries the paging offset: 0 means the next reply replaces the list, and any other value appends
 * a page. The scroll listener asks for the next page when the last row is fully visible, and the
 * flag scrolled keeps it to one request at a time. Adding a recipe first needs the stored terms
 * counter above zero and a stored mobile number, and a RESULT_OK from any screen started with
 * request code 100 reloads the list from offset 0.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.MailTo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.hdodenhof.circleimageview.CircleImageView

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity holds all list and paging state in plain fields that are read and written on the
 * main thread, except category_id and limit, which each worker thread reads when it builds its
 * request.
 */
class UserSamayalListId : AppCompatActivity() {
    lateinit var spinner_cat: AppCompatSpinner
    lateinit var list_food: ListView
    lateinit var filtter: ImageView
    lateinit var back: ImageView
    /**
     * Replaced in onCreate by the launching intent's "category" extra and later by the spinner
     * selection; sent as category_id with every list request.
     */
    var category_id: String? = "0"
    /**
     * Created in onCreate before the first request, so the handlers can use it with !!.
     */
    var listAdapter: CustomAdapter_main? = null
    lateinit var fab: FloatingActionButton
    var status = ""
    /**
     * Written by load_category's worker thread and read by its handler; unlike userlist, this
     * method keeps no per-request holder.
     */
    var result = ""
    var resultuser = ""
    /**
     * spinner_id and spinner_list are parallel: index i in both belongs to the same category, and
     * onItemSelected turns a spinner position into an id through this list.
     */
    var spinner_list_id = ArrayList<Int>()
    var spinner_list = ArrayList<Any>()
    var progresslay: RelativeLayout? = null
    var sp = SharedPreference()
    /**
     * Number of rows already loaded, sent as the server offset. For example, after a first page of
     * 10 rows limit is 10, so the next scroll asks from 10, and after the second page it becomes
     * 20.
     */
    var limit = 0
    private var title: TextView? = null
    private val recipeList = ArrayList<UserSamayalModel>()
    /**
     * Back navigation only runs while the progress overlay is hidden, so a press during a request
     * is swallowed. It then opens the category grid and finishes this screen.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (progresslay!!.visibility == View.GONE) {
                val intetn = Intent(this@UserSamayalListId, UserSamayalCategoryGridId::class.java)
                this@UserSamayalListId.startActivity(intetn)
                finish()
            }
        }
    }
    var isfiltter = 0
    /**
     * 0 until the first reply parses. Before that, every load shows the full-screen overlay. After
     * it, the overlay only appears for offset-0 loads that the swipe indicator is not already
     * covering.
     */
    var firstime = 0
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    var mProgressBarFooter: View? = null
    /**
     * 1 while a scroll-triggered page request is in flight. It is reset to 0 when a page or a JSON
     * error is handled, which lets the next bottom reach trigger a request.
     */
    var scrolled = 0
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_samayal_list)
        // Tied to this activity's lifecycle, so the callback is dropped when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        title = findViewById<View?>(R.id.name) as TextView?
        list_food = findViewById(R.id.food_list)
        back = findViewById(R.id.back)
        filtter = findViewById(R.id.filtter)
        filtter.setVisibility(View.VISIBLE)
        spinner_cat = findViewById(R.id.category_spinner)
        progresslay = findViewById(R.id.progresslay)
        fab = findViewById(R.id.fab)
        fab.setVisibility(View.VISIBLE)
        // The launching intent must carry extras; the !! throws otherwise.
        val bundle = getIntent().getExtras()!!
        category_id = bundle.getString("category")
        back.setOnClickListener(View.OnClickListener { getOnBackPressedDispatcher().onBackPressed() })
        val tit = findViewById<TextView>(R.id.tit)
        tit.setText("\u0b89\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b9a\u0bae\u0bc8\u0baf\u0bb2\u0bcd")
        // The filter icon and the fab share one gate. With the terms counter at 0 it opens the
        // terms dialog. When offline it shows a centred toast. With no stored mobile number it
        // opens the login page tagged with a clicktype. Otherwise it opens UserSamayal with
        // request code 100, whose RESULT_OK reloads the list.
        filtter.setOnClickListener(View.OnClickListener {
            if (sp.getInt(this, "forum_t_c_user") > 0) {
                if (Utils.isNetworkAvailable(this)) {
                    val mobilemo_eamil = sp.getString(this, "mobileno")
                    if (mobilemo_eamil == "") {
                        val intent = Intent(this, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "usersamayallist")
                        startActivity(intent)
                    } else {
                        val newActivity = Intent(this@UserSamayalListId, UserSamayal::class.java)


                        startActivityForResult(newActivity, 100)
                    }
                } else {
                    Utils.toast_center(this, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            } else {
                dialog_tc()
            }
        })
        // Same gate as the filter icon, so a change to one should usually be made to both.
        fab.setOnClickListener(View.OnClickListener {
            if (sp.getInt(this, "forum_t_c_user") > 0) {
                if (Utils.isNetworkAvailable(this@UserSamayalListId)) {
                    val mobilemo_eamil = sp.getString(this, "mobileno")
                    if (mobilemo_eamil == "") {
                        val intent = Intent(this@UserSamayalListId, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "usersamayallist")
                        startActivity(intent)
                    } else {
                        val newActivity = Intent(this@UserSamayalListId, UserSamayal::class.java)
                        startActivityForResult(newActivity, 100)
                    }
                } else {
                    Utils.toast_center(this@UserSamayalListId, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            } else {
                dialog_tc()
            }
        })
        // Picking a category resets the offset so the reply replaces the list rather than
        // appending to it.
        spinner_cat.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
                limit = 0
                // The position indexes spinner_list_id, which load_category filled in step with
                // the spinner's labels.
                category_id = "" + spinner_list_id.get(position)
                if (firstime != 0) {
                    if (limit == 0) {
                        if (!swipeRefreshLayout!!.isRefreshing) {
                            progresslay!!.visibility = View.VISIBLE
                        }
                    }
                } else {
                    progresslay!!.visibility = View.VISIBLE
                }
                userlist(resources.getString(R.string.api_url))
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        })
        swipeRefreshLayout = findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh_layout)
        swipeRefreshLayout!!.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorPrimaryDark
        )
        // Progress bar footer shown under the list while more items load

        val inflater = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated once and reused. The reply handler removes it and adds it again around each
        // page, so at most one copy sits under the list.
        mProgressBarFooter = inflater.inflate(R.layout.progress_bar_footer, null, false)

        // The adapter holds the same recipeList instance, so clearing or adding to it and then
        // calling notifyDataSetChanged is enough to redraw.
        listAdapter = CustomAdapter_main(this, recipeList)
        list_food.setAdapter(listAdapter)
        // First load, with limit 0 and the category from the intent. The overlay always shows here
        // because firstime is still 0.
        if (Utils.isNetworkAvailable(this)) {
            if (firstime != 0) {
                if (limit == 0) {
                    if (!swipeRefreshLayout!!.isRefreshing) {
                        progresslay!!.visibility = View.VISIBLE
                    }
                }
            } else {
                progresslay!!.visibility = View.VISIBLE
            }
            userlist(resources.getString(R.string.api_url))
        } else {
            Utils.toast_center(this, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
        }
        // A pull resets the offset. The handler stops the indicator when it sees limit 0; offline,
        // it is stopped here at once because no reply will come.
        swipeRefreshLayout!!.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            if (Utils.isNetworkAvailable(this)) {
                limit = 0
                userlist(resources.getString(R.string.api_url))
            } else {
                swipeRefreshLayout!!.setRefreshing(false)
                Utils.toast_center(this, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
            }
        })
    }

    /**
     * Sends one list request for the current category_id and limit, and applies the reply when it
     * arrives. Any caller that reset limit to 0 gets a replaced list, and any other value appends.
     * The holder is local, so each call's thread and handler share their own slot and two requests
     * in flight do not overwrite each other's replies.
     */
    private fun userlist(urlnew: String) {
        // A one-slot array per request, written by the worker thread and read by its handler.
        val resultHolder = arrayOf<String?>("")
        val handler = @SuppressLint("HandlerLeak")
        // Bound to the calling thread's looper; every caller shown here runs on the main thread,
        // so the message is handled there, and runOnUiThread then runs the body at once.
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(Runnable {
                    // On a failed call the holder keeps its initial "", and JSONArray("") throws,
                    // which lands in the JSONException branch.
                    if (this@UserSamayalListId.getApplicationContext() != null && resultHolder[0] != null) {
                        try {
                            val mainobj = JSONArray(resultHolder[0])

                            // A zero offset replaces the list. The scroll listener is detached
                            // first so the clear and the jump to the top cannot start a page load.
                            if (limit == 0) {
                                swipeRefreshLayout!!.setRefreshing(false)
                                recipeList.clear()
                                listAdapter!!.notifyDataSetChanged()
                                list_food.setOnScrollListener(null)
                                list_food.smoothScrollToPosition(0)
                            }
                            // The first element decides the case. "NoData" ends paging by dropping
                            // the footer, and scrolled is left as it was, so after a
                            // scroll-triggered NoData reply no further page is requested until a
                            // reload. An empty array throws here and goes to the catch.
                            if (mainobj.getJSONObject(0).getString("status") == "NoData") {
                                list_food.removeFooterView(mProgressBarFooter)
                                listAdapter!!.notifyDataSetChanged()
                            } else {
                                // Only elements whose status is "YesData" become rows; any others
                                // are skipped without changing the count.
                                for (m in 0..<mainobj.length()) {
                                    val farmjobj = mainobj.getJSONObject(m)
                                    if (farmjobj.getString("status") == "YesData") {
                                        val obj = UserSamayalModel()
                                        obj.setSamayal_cat_id(farmjobj.getString("samayal_category_id"))
                                        obj.setCategory(farmjobj.getString("category"))
                                        obj.setTitle(farmjobj.getString("title"))
                                        obj.setId(farmjobj.getString("id"))
                                        obj.setThevaiyana_porul(farmjobj.getString("thevaiyana_porutkal"))
                                        obj.setSeimurai(farmjobj.getString("seimurai"))
                                        obj.setImg1(farmjobj.getString("image_1"))
                                        obj.setImg2(farmjobj.getString("image_2"))
                                        obj.setUser_id(farmjobj.getString("user_id"))
                                        recipeList.add(obj)
                                    }
                                }
                                // The offset becomes the row total, e.g. 10 existing rows plus 10
                                // new ones gives 20 for the next request.
                                limit = recipeList.size
                                // The footer is removed before notifying and added back after,
                                // which keeps a single copy at the end. The listener is reattached
                                // with scrolled cleared, so the next bottom reach can load again.
                                list_food.removeFooterView(mProgressBarFooter)
                                listAdapter!!.notifyDataSetChanged()
                                scrolled = 0
                                list_food.addFooterView(mProgressBarFooter)
                                list_food.setOnScrollListener(scrollListener())
                            }
                            if (firstime == 0) {
                                firstime = 1
                            }
                        } catch (err: JSONException) {
                            // A failed or unreadable reply stops the refresh indicator and lets
                            // the next scroll ask for the page again.
                            swipeRefreshLayout!!.setRefreshing(false)
                            scrolled = 0
                        }
                        // The overlay is hidden after every handled reply, whether it parsed or
                        // not, which also re-enables back navigation.
                        progresslay!!.visibility = View.GONE
                    }
                })
            }
        }
        // The worker reads category_id and limit when it runs, not when userlist was called, so a
        // change made in between is what gets sent.
        val checkUpdate = object : Thread() {
            override fun run() {
                try {
                    val sh = HttpHandler()
                    val jsonObj = JSONObject()
                    jsonObj.put("action", "view_payanalar_samayal")
                    jsonObj.put("user_id", "" + sp.getString(this@UserSamayalListId, "user_id"))
                    jsonObj.put("category_id", category_id)
                    jsonObj.put("limit", limit)
                    // A null reply makes the !! throw inside the try, so the holder keeps "" and
                    // the handler takes the JSON error path.
                    resultHolder[0] = sh.makeServiceCall(urlnew, jsonObj)!!
                } catch (e: Exception) {
                }
                // Sent outside the try so the handler always runs and the overlay never stays up
                // after a network failure.
                handler.sendEmptyMessage(0)
            }
        }
        checkUpdate.start()
    }

    /**
     * Attached only after a page has been added. It rewrites the header text on every scroll event
     * and starts the next page request when the list's bottom is reached.
     */
    inner class scrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }

        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {

            if (recipeList.size > 0) {
                // The header shows the first row's category. With no rows it shows a fixed message
                // instead.
                getTitle_2()!!.text = recipeList.get(0).category
            } else {
                getTitle_2()!!.text = "\u0ba4\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0b8f\u0ba4\u0bc1\u0bae\u0bcd \u0b87\u0bb2\u0bcd\u0bb2\u0bc8..."
            }
            // Once a footer is added, the ListView's adapter count includes it, so this checks
            // that the footer row is the last visible item and that its bottom edge is inside the
            // list. scrolled == 0 stops the many onScroll calls at the bottom from each starting a
            // request.
            if (scrolled == 0 && list_food.lastVisiblePosition == list_food.adapter.count - 1
                && list_food.getChildAt(list_food.childCount - 1).bottom <= list_food.height
            ) {
                if (Utils.isNetworkAvailable(this@UserSamayalListId)) {
                    if (firstime != 0) {
                        if (limit == 0) {
                            if (!swipeRefreshLayout!!.isRefreshing) {
                                progresslay!!.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        progresslay!!.visibility = View.VISIBLE
                    }
                    userlist(resources.getString(R.string.api_url))
                    // Set after starting the request; only the reply handler puts it back to 0.
                    scrolled = 1
                } else {
                    Utils.toast_center(this@UserSamayalListId, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
                println("list count : $firstVisibleItem  $totalItemCount  $visibleItemCount")
            }
        }
    }


    /**
     * Request code 100 is used for both the add and edit screens. Only RESULT_OK triggers a
     * reload, always from offset 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> if (resultCode == RESULT_OK) {
                if (Utils.isNetworkAvailable(this@UserSamayalListId)) {
                    limit = 0
                    if (firstime != 0) {
                        if (!swipeRefreshLayout!!.isRefreshing) {
                            progresslay!!.visibility = View.VISIBLE
                        }
                    } else {
                        progresslay!!.visibility = View.VISIBLE
                    }
                    userlist(resources.getString(R.string.api_url))
                } else {
                    Utils.toast_center(this@UserSamayalListId, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            }

            else -> {}
        }
    }

    /**
     * Fetches the category list and fills the two parallel spinner lists, in the same order, and
     * shows the spinner. It also clears the recipe rows and detaches the scroll listener, so a
     * following category selection starts from an empty list.
     */
    fun load_category() {
        progresslay!!.visibility = View.VISIBLE
        spinner_list_id.clear()
        spinner_list.clear()
        val update_thread =
            @SuppressLint("HandlerLeak")
            object : Thread() {
                // Initialised while the thread object is built, which happens on the caller's
                // thread, so Looper.myLooper() is the caller's looper rather than the worker's.
                var handler: Handler = object : Handler(Looper.myLooper()!!) {
                    override fun handleMessage(msg: Message) {
                        runOnUiThread(Runnable {
                            try {
                                // The reply must be a JSON array of objects with an int "id" and a
                                // "samayal_category" label; a parse error leaves the lists partly
                                // filled up to the bad entry.
                                val jobj = JSONArray(result)
                                recipeList.clear()
                                list_food.setOnScrollListener(null)
                                listAdapter!!.notifyDataSetChanged()
                                var i = 0
                                while (i < jobj.length()) {
                                    val object_jobj = jobj.getJSONObject(i)
                                    val cat_id_jobj = object_jobj.getInt("id")
                                    spinner_list_id.add(cat_id_jobj)
                                    spinner_list.add(object_jobj.getString("samayal_category"))
                                    spinner_cat.setAdapter(
                                        ArrayAdapter(
                                            this@UserSamayalListId,
                                            R.layout.spinner,
                                            spinner_list
                                        )
                                    )
                                    spinner_cat.setVisibility(View.VISIBLE)
                                    i++
                                }
                            } catch (err: JSONException) {
                            }
                            progresslay!!.visibility = View.GONE
                        })
                    }
                }

                override fun run() {
                    try {
                        println("feedback_update_thread starts")
                        val sh = HttpHandler()
                        // Making a request to url and getting response
                        val jsonObj = JSONObject()
                        try {
                            jsonObj.put("action", "get_samayal_category")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        val jsonStr = sh.makeServiceCall("https://api.example/samayal/api/post_page.php", jsonObj)
                        // A null reply makes the !! throw, so result keeps its previous contents
                        // and the handler still runs.
                        result = jsonStr!!
                        println("feedback_update_thread ends")
                    } catch (e: Exception) {
                    }
                    handler.sendEmptyMessage(0)
                }
            }
        update_thread.start()
    }

    /**
     * position is the server record id and position_array is the row's index in recipeList.
     * Confirming deletes only when online; the negative button just dismisses.
     */
    fun del_dialog(position: String, position_array: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("\u0ba4\u0b99\u0bcd\u0b95\u0bb3\u0ba4\u0bc1 \u0baa\u0ba4\u0bbf\u0bb5\u0bc8 \u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0bb2\u0bbe\u0bae\u0bbe?")
        builder.setPositiveButton("\u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0bc1", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                if (Utils.isNetworkAvailable(this@UserSamayalListId)) {
                    delmethod(position, position_array)
                } else {
                    Utils.toast_center(this@UserSamayalListId, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            }
        })
        builder.setNegativeButton("\u0bb5\u0bc7\u0ba3\u0bcd\u0b9f\u0bbe\u0bae\u0bcd",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    dialogInterface.dismiss()
                }
            })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Asks the server to delete one record and removes the row locally only when the reply's
     * status is "kurippu_deleted"; any other status shows a failure toast and keeps the row.
     */
    fun delmethod(position: String, position_array: Int) {
        val resultHolder = arrayOf<String?>("")
        progresslay!!.visibility = View.VISIBLE
        val handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread(Runnable {
                    try {
                        var status = ""
                        val jobj = JSONArray(resultHolder[0])
                        run {
                            var i = 0
                            // Every element overwrites status, so the last element of the reply
                            // decides the outcome.
                            while (i < jobj.length()) {
                                val object_jobj = jobj.getJSONObject(i)
                                status = object_jobj.getString("status")
                                i++
                            }
                        }
                        if (status == "kurippu_deleted") {
                            Utils.toast_center(
                                this@UserSamayalListId,
                                "\u0ba4\u0b99\u0bcd\u0b95\u0bb3\u0bbf\u0ba9\u0bcd \u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bcd\u0b9f\u0bc1\u0bb5\u0bbf\u0b9f\u0bcd\u0b9f\u0ba4\u0bc1"
                            )
                            // position_array was captured when the row was bound, so this assumes
                            // the list has not been reloaded since the dialog opened.
                            recipeList.removeAt(position_array)
                            listAdapter!!.notifyDataSetChanged()
                            // The offset follows the local count so the next page starts at the
                            // right place, e.g. 20 rows less one deleted gives 19.
                            limit = recipeList.size
                        } else {
                            Utils.toast_center(
                                this@UserSamayalListId,
                                "\u0ba4\u0b99\u0bcd\u0b95\u0bb3\u0bbf\u0ba9\u0bcd \u0ba4\u0b95\u0bb5\u0bb2\u0bcd \u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bc8... \u0bae\u0bc0\u0ba3\u0bcd\u0b9f\u0bc1\u0bae\u0bcd \u0bae\u0bc1\u0baf\u0bb1\u0bcd\u0b9a\u0bbf \u0b9a\u0bc6\u0baf\u0bcd\u0baf\u0bb5\u0bc1\u0bae\u0bcd"
                            )
                        }
                    } catch (err: JSONException) {
                    }
                    progresslay!!.visibility = View.GONE
                })
            }
        }
        val checkUpdate = object : Thread() {
            override fun run() {
                try {
                    val sh = HttpHandler()
                    val jsonObj = JSONObject()
                    // The delete action and the record id. The reply's "status" decides whether
                    // the row is removed.
                    jsonObj.put("action", "delete_payanalar_samayal")
                    jsonObj.put("id", position)
                    resultHolder[0] = sh.makeServiceCall("https://api.example/samayal/api/post_page.php", jsonObj)
                } catch (e: Exception) {
                }
                handler.sendEmptyMessage(0)
            }
        }
        checkUpdate.start()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Closes the database that the adapter's init block opened.
     */
    override fun onDestroy() {
        listAdapter?.sqLiteDatabase?.close()
        super.onDestroy()
    }

    /**
     * Shows the bundled terms page in a dialog. Agreeing while online increments the stored
     * counter, which makes the add gates pass, and then runs the same login-or-add flow as the
     * fab. The dialog is dismissed in both cases.
     */
    fun dialog_tc() {
        val builder =
            Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
        builder.setContentView(R.layout.terms_con_layout)

        val agree = builder.findViewById<TextView>(R.id.agree)
        val termscondtion = builder.findViewById<WebView>(R.id.terms_condition)
        termscondtion.loadUrl("file:///android_asset/terms_condition.html")
        // Returning true consumes long presses, so the web view shows no long-press menu or text
        // selection.
        termscondtion.setOnLongClickListener(View.OnLongClickListener { true })
        // mailto links open a mail app, other links load inside the web view
        termscondtion.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A mailto link is parsed and handed to a mail app through Utils.newEmailIntent.
                // Returning true in both branches means the web view never navigates by itself.
                return if (url!!.startsWith("mailto:")) {
                    val mt: MailTo? = MailTo.parse(url)
                    val i = Utils.newEmailIntent(
                        builder.context, mt?.to, mt?.subject, mt?.body, mt?.cc
                    )
                    builder.context.startActivity(i)
                    view!!.reload()
                    true
                } else {
                    // Any other link is loaded into the same web view.
                    view!!.loadUrl(url)
                    true
                }
            }
        })
        agree.setOnClickListener(View.OnClickListener {
            if (Utils.isNetworkAvailable(this@UserSamayalListId)) {
                // The counter goes from 0 to 1 on the first agreement, and later agreements raise
                // it further.
                sp.putInt(
                    this@UserSamayalListId,
                    "forum_t_c_user",
                    sp.getInt(this@UserSamayalListId, "forum_t_c_user") + 1
                )
                if (Utils.isNetworkAvailable(this)) {
                    val mobilemo_eamil = sp.getString(this, "mobileno")
                    if (mobilemo_eamil == "") {
                        val intent = Intent(this, LoginFrontPage::class.java)
                        intent.putExtra("clicktype", "usersamayallist")
                        startActivity(intent)
                    } else {
                        val newActivity = Intent(this@UserSamayalListId, UserSamayal::class.java)
                        startActivityForResult(newActivity, 100)
                    }
                } else {
                    Utils.toast_center(this@UserSamayalListId, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            } else {
                val toast = Toast.makeText(
                    this@UserSamayalListId,
                    "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd...",
                    Toast.LENGTH_SHORT
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            // Dismissed whether or not the counter was raised, so offline the user has to open the
            // dialog again.
            builder.dismiss()
        })
        builder.show()
    }

    /**
     * Returns the header TextView found in onCreate; the scroll listener writes the current
     * category into it.
     */
    fun getTitle_2(): TextView? {
        return title
    }

    fun setTitle(title: TextView?) {
        this.title = title
    }

    /**
     * Builds each row from recipeList, loading the image with Glide. It binds open, edit and
     * delete actions that capture the row's position, so those actions act on whatever sits at
     * that index when they are tapped.
     */
    inner class CustomAdapter_main(
        private val context: Context,
        private val recipeList: ArrayList<UserSamayalModel>
    ) : BaseAdapter() {
        /**
         * Opened in init and only closed by the activity's onDestroy.
         */
        var sqLiteDatabase: SQLiteDatabase
        override fun getCount(): Int {
            return recipeList.size
        }

        /**
         * Returns the position itself, not the model; callers that need the recipe must index
         * recipeList.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val inflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A new row is inflated on every call and convertView is never reused, so no
            // visibility or listener carries over from an earlier row.
            convertView = inflater.inflate(R.layout.lv_item_check_usersamayal, null, true)


            val title = convertView.findViewById<TextView>(R.id.title)
            val category = convertView.findViewById<TextView>(R.id.name)
            val imageView = convertView.findViewById<CircleImageView>(R.id.imageview)
            val relativeLayout = convertView.findViewById<LinearLayout>(R.id.LinearLayout)
            val editlaydown = convertView.findViewById<RelativeLayout>(R.id.edit_lay_down)
            editlaydown.setVisibility(View.VISIBLE)
            val ediutrelative = convertView.findViewById<LinearLayout>(R.id.edit)
            val delrelative = convertView.findViewById<LinearLayout>(R.id.del)
            // Show the category header only where the category changes
            if (position != 0 && recipeList[position - 1].category != recipeList.get(position).category) {
                category.text = recipeList.get(position).category
                category.visibility = View.VISIBLE
            }

            title.text = "" + recipeList.get(position).getTitle()
            // image_1 is preferred and image_2 is used only when image_1 is the empty string. The
            // launcher icon stands in while loading and on error.
            val img = if (recipeList.get(position).getImg1() != "") {
                recipeList.get(position).getImg1()
            } else {
                recipeList.get(position).getImg2()

            }

            Glide.with(this@UserSamayalListId)
                .load(img)
                .centerCrop().placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher).into(imageView)
            // Tapping a row opens the detail screen with the text and image fields and a
            // "myrecord" marker.
            relativeLayout.setOnClickListener(View.OnClickListener {
                val intent = Intent(this@UserSamayalListId, UserSamayalDetail::class.java)
                intent.putExtra("title", recipeList[position].getTitle())
                intent.putExtra("ing", recipeList[position].getThevaiyana_porul())
                intent.putExtra("expri", recipeList[position].getSeimurai())
                intent.putExtra("category", recipeList[position].category)
                intent.putExtra("image1", recipeList[position].getImg1())
                intent.putExtra("image2", recipeList[position].getImg2())
                intent.putExtra("record", "myrecord")
                startActivity(intent)
            })
            // Edit is only offered online and passes the record id plus every field the edit
            // screen pre-fills.
            ediutrelative.setOnClickListener(View.OnClickListener {
                if (Utils.isNetworkAvailable(this@UserSamayalListId)) {
                    val intent = Intent(this@UserSamayalListId, UserSamayalEdit::class.java)
                    intent.putExtra("id", recipeList[position].getId())
                    intent.putExtra("title", recipeList[position].getTitle())
                    intent.putExtra(
                        "ingredents",
                        recipeList[position].getThevaiyana_porul()
                    )
                    intent.putExtra("exprement", recipeList[position].getSeimurai())
                    intent.putExtra("imageurl1", recipeList[position].getImg1())
                    intent.putExtra("imageurl2", recipeList[position].getImg2())
                    intent.putExtra(
                        "category",
                        recipeList[position].category
                    )
                    startActivityForResult(intent, 100)
                    finish()
                } else {
                    Utils.toast_center(this@UserSamayalListId, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            })
            delrelative.setOnClickListener(View.OnClickListener {
                if (Utils.isNetworkAvailable(this@UserSamayalListId)) {
                    // The record id must be non-null; the !! throws otherwise.
                    val kurippu_id = recipeList[position].getId()
                    del_dialog(kurippu_id!!, position)
                } else {
                    Utils.toast_center(this@UserSamayalListId, "\u0b87\u0ba3\u0bc8\u0baf \u0b9a\u0bc7\u0bb5\u0bc8\u0baf\u0bc8 \u0b9a\u0bb0\u0bbf\u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd")
                }
            })
            return convertView
        }

        init {
            // Opens the private database named "myDB", creating it if it does not exist.
            sqLiteDatabase =
                context.openOrCreateDatabase("myDB", MODE_PRIVATE, null)
        }
    }
}
