/*
 * Shows a paged list of user-submitted recipes fetched as JSON from a web API, with native ad rows
 * mixed into it. Each page request runs in Asynctask, which posts limit and category_id and then,
 * on the main thread, appends recipe rows to recipeList, inserts ad placeholders and attaches a
 * fresh scrollListener, which starts the next page once the footer is fully on screen. A swipe
 * refresh, a filter toggle or a spinner choice first resets limit, count and first_add to zero, so
 * the next response replaces the list instead of extending it. load_category fills the category
 * spinner from a worker thread through a Handler. The AppLovin loader keeps one native ad view,
 * which CustomAdapter_main moves into whichever advertisement row it binds.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.bumptech.glide.Glide
import com.facebook.ads.AudienceNetworkAds

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import brinoria.samayalkurippu.HttpHandler
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Paging state lives in mutable fields shared by the click, refresh, scroll and task callbacks;
 * these run on the main thread, except doInBackground, which reads limit and category_id, and the
 * category thread, which writes result.
 */
class UserSamayalList : AppCompatActivity() {
    var listAdapter: CustomAdapter_main? = null
    /**
     * CustomAdapter_main holds this same list, so every change here needs notifyDataSetChanged
     * afterwards; it mixes recipe rows with placeholder rows whose title is "advertisement".
     */
    private val recipeList = ArrayList<UserSamayalModel>()

    var swipeRefreshLayout: SwipeRefreshLayout? = null
    lateinit var list_food: ListView
    @set:JvmName("setTitle")
    var title_2: TextView? = null
    lateinit var filtter: ImageView
    var progresslay: RelativeLayout? = null
    /**
     * 0 while the category spinner is hidden, 1 after the filter icon has opened it; the next tap
     * on the icon flips it back.
     */
    var isfiltter = 0
    /**
     * Offset sent as "limit" in each page request; 0 means the next response replaces the list
     * rather than being appended to it.
     */
    var limit = 0
    lateinit var back: ImageView
    /**
     * "0" asks for every category; a spinner choice replaces it with that entry's id from
     * spinner_list_id.
     */
    var category_id: String? = "0"
    var status = ""
    /**
     * Lets onPreExecute show the progress overlay only for the first request made by this
     * activity.
     */
    var firstime = 0
    /**
     * Index where the next ad placeholder goes once the first one has been placed; onPostExecute
     * moves it 10 rows on after each insert.
     */
    var count = 0
    /**
     * 0 until the first ad placeholder has been inserted at position 3; it is reset together with
     * limit and count whenever the list restarts.
     */
    var first_add = 0
    var mProgressBarFooter: View? = null
    /**
     * Written by the category thread and read by the handler it signals; it is "" after a failed
     * request, which then fails JSON parsing.
     */
    var result = ""
    /**
     * Parallel to spinner_list: index i holds the id of the category whose name is at index i
     * there.
     */
    var spinner_list_id: ArrayList<Int> = ArrayList()
    var spinner_list: ArrayList<Any> = ArrayList()
    lateinit var spinner_cat: AppCompatSpinner
    var nativeAd: MaxAd? = null
    var nativeAdView: MaxNativeAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_samayal_list)

        // Register the onBackPressedCallback
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        title_2 = findViewById<View>(R.id.name) as TextView?
        list_food = findViewById<View>(R.id.food_list) as ListView
        back = findViewById<View>(R.id.back) as ImageView
        filtter = findViewById<View>(R.id.filtter) as ImageView
        spinner_cat = findViewById(R.id.category_spinner)
        progresslay = findViewById<View>(R.id.progresslay) as RelativeLayout?

        val intent = intent
        val bundle = intent.extras
        // The starting intent supplies the initial category filter sent with every page request.
        category_id = bundle!!.getString("category")

        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        val tit = findViewById<TextView>(R.id.tit)
        tit.text = "பயனாளர் சமையல்"
        // The first tap fetches categories and shows the spinner; the second hides it, returns to
        // all categories and reloads from offset 0. Both taps drop the loading footer first.
        filtter.setOnClickListener {
            if (isfiltter == 0) {
                isfiltter = 1
                load_category()
                list_food.removeFooterView(mProgressBarFooter)
            } else {
                spinner_cat.visibility = View.GONE
                isfiltter = 0

                category_id = "0"
                limit = 0
                count = 0
                first_add = 0
                list_food.removeFooterView(mProgressBarFooter)
                Asynctask().execute(resources.getString(R.string.api_url))

            }
        }

        spinner_cat.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Resetting the three counters makes the response replace the list and restarts ad
                // placement at position 3.
                limit = 0
                count = 0
                first_add = 0
                // position indexes spinner_list_id, which was filled in the same order as the
                // spinner's entries.
                category_id = "" + spinner_list_id[position]
                Asynctask().execute(resources.getString(R.string.api_url))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        swipeRefreshLayout = findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        swipeRefreshLayout!!.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorPrimaryDark
        )

        val mInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Footer shown under the last row while more pages may follow; onPostExecute removes it
        // and adds it back, so only one copy ever sits at the end.
        mProgressBarFooter = mInflater.inflate(R.layout.progress_bar_footer, null, false)

        listAdapter = CustomAdapter_main(this, recipeList)
        list_food.adapter = listAdapter

        if (Utils.isNetworkAvailable(this)) {
            Asynctask().execute(resources.getString(R.string.api_url))
        } else {
            Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
        }
        // Listener to trigger on swipe refresh
        swipeRefreshLayout!!.setOnRefreshListener {
            if (Utils.isNetworkAvailable(this)) {

                limit = 0
                count = 0
                first_add = 0
                Asynctask().execute(resources.getString(R.string.api_url))
            } else {
                // The refresh animation is stopped here because no task will run to stop it.
                swipeRefreshLayout!!.isRefreshing = false
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // Ads are set up only if a network is present when the screen opens; the native ad load
        // waits until the AppLovin SDK reports that it is initialized.
        if (Utils.isNetworkAvailable(this)) {
            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this).setMediationProvider("max")
            AppLovinSdk.initializeSdk(this) { configuration: AppLovinSdkConfiguration? ->
                loadNativeFullAd(this)
            }
        }
    }

    override fun onDestroy() {
        // The held ad is handed back to its loader before the loader itself is destroyed; the
        // adapter's database handle is closed last.
        nativeAd?.let { nativeAdLoader?.destroy(it) }
        nativeAd = null
        nativeAdLoader?.destroy()
        nativeAdLoader = null
        listAdapter?.sqLiteDatabase?.close()
        super.onDestroy()
    }

    // Kept so onDestroy can free the loader and the ad it loaded.
    private var nativeAdLoader: MaxNativeAdLoader? = null

    /**
     * Builds a loader for the ad unit id stored in resources and asks it for one ad rendered into
     * a freshly built MaxNativeAdView; the listener swaps in each ad that arrives.
     */
    private fun loadNativeFullAd(context: Activity) {
        val nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        this.nativeAdLoader = nativeAdLoader

        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {

            override fun onNativeAdLoaded(_nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // The earlier ad is destroyed before it is replaced, so only one loaded ad is kept
                // at a time.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd!!)
                }
                nativeAd = ad
                nativeAdView = _nativeAdView
                // Rebinding the list makes getView call loadAdNativeFullView for the ad rows,
                // which now have an ad to show.
                listAdapter?.notifyDataSetChanged()
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : " + error.code)
                println("---NativeAd onNativeAdLoadFailed : " + error.message)
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })

        nativeAdLoader.loadAd(createNativeAdView())
    }

    /**
     * Maps the view ids in native_banner_custom_ad_view to the ad's title, body, advertiser, icon,
     * media, options and call-to-action slots.
     */
    private fun createNativeAdView(): MaxNativeAdView {
        val binder: MaxNativeAdViewBinder =
            MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build()
        return MaxNativeAdView(binder, this)
    }

    /**
     * There is only one ad view, and a view can have only one parent, so it is detached from the
     * row that last showed it before being added here; the most recently bound ad row is the one
     * that holds it.
     */
    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout) {
        try {
            (nativeAdView?.parent as? ViewGroup)?.removeAllViews()

            // With no loaded ad, the container keeps whatever the row layout inflated.
            if (nativeAd != null) {
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(nativeAdView)
                nativeAdContainer.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            println("---NativeAd Error :" + e.message)
        }
    }

    /**
     * Back finishes the activity only while the progress overlay is hidden; during a load the
     * press is consumed and nothing happens.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {

            if (progresslay!!.visibility == View.GONE) {
                finish()
            }
        }
    }

    /**
     * Fetches the category names and ids on a worker thread, then fills the spinner on the main
     * thread through mHandler. The handler also clears recipeList and detaches the scroll
     * listener, so the old recipes disappear until a category is picked.
     */
    fun load_category() {
        progresslay!!.visibility = View.VISIBLE

        spinner_list_id.clear()
        spinner_list.clear()

        // Bound to the calling thread's looper, which is the main thread when this is called from
        // the filter click.
        val mHandler = object :
            Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    try {
                        // An empty or malformed result throws JSONException here; the spinner then
                        // stays unfilled and only the overlay is hidden.
                        val jsonArray = JSONArray(result)
                        recipeList.clear()

                        list_food.setOnScrollListener(null)
                        listAdapter!!.notifyDataSetChanged()

                        val len = jsonArray.length()

                        for (i in 0 until len) {
                            val obj = jsonArray.getJSONObject(i)

                            spinner_list_id.add(obj.getInt("id"))
                            spinner_list.add(obj.getString("samayal_category"))
                            spinner_cat.adapter =
                                ArrayAdapter(this@UserSamayalList, R.layout.spinner, spinner_list)
                            spinner_cat.visibility = View.VISIBLE
                        }

                    } catch (e: JSONException) {
                    }
                    progresslay!!.visibility = View.GONE
                }
            }
        }

        val feedback_update_thread = object : Thread() {
            override fun run() {
                try {
                    println("feedback_update_thread starts")
                    val sh = HttpHandler()
                    // Making a request to url and getting response
                    val score = JSONObject()
                    try {
                        score.put("action", "get_samayal_category")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // result is a field so the handler can read it once the message arrives; any
                    // exception from the call sets it to "" instead.
                    result = sh.makeServiceCall(
                        "https://recipes.example/api/post_page.php",
                        score
                    )
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    result = ""
                }
                // Sent on both the success and the failure path, so the handler runs and hides the
                // overlay either way.
                mHandler.sendEmptyMessage(0)
            }
        }
        feedback_update_thread.start()

    }

    /**
     * Set to 1 while a page request started by scrolling is in flight, so repeated onScroll calls
     * start only one request; onPostExecute sets it back to 0, except after a NoData reply.
     */
    var scrolled = 0

    inner class Asynctask : AsyncTask<String?, String?, String>() {
        /**
         * Runs off the main thread and posts action, limit and category as strings. It reads limit
         * and category_id when it runs, so callers set them before execute.
         */
        override fun doInBackground(vararg params: String?): String? {

            val sh = HttpHandler()

            val url = params[0]

            val score = JSONObject()
            try {

                score.put("action", "view_payanalar_samayal")
                score.put("limit", "$limit")
                score.put("category", "$category_id")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            println("resultin :  " + score)

            val result = sh.makeServiceCall(url, score)
            println("resultout : $result")

            return result

        }

        /**
         * Only the very first request shows the full-screen overlay; later loads rely on the
         * footer or the refresh spinner.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            if (firstime == 0) {
                firstime = 1
                progresslay!!.visibility = View.VISIBLE
            }

        }

        /**
         * A null result only clears the loading indicators. Otherwise the reply must be a JSON
         * array, and its first element's status decides between end of data and a page of rows.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if (applicationContext != null && result != null) {

                try {
                    val jsonResult = JSONArray(result)


                    // limit 0 marks a fresh load, so the old rows go before the new page is added,
                    // and the scroll listener stays detached until the list is rebuilt.
                    if (limit == 0) {
                        swipeRefreshLayout!!.isRefreshing = false
                        recipeList.clear()
                        list_food.setOnScrollListener(null)
                        listAdapter!!.notifyDataSetChanged()

                    }

                    // An empty array makes this throw JSONException, which is caught below.
                    val jsonObject_chek = jsonResult.getJSONObject(0)

                    if (jsonObject_chek.getString("status") == "NoData") {

                        // On NoData the footer is removed and scrolled is not reset, so a chain of
                        // scroll-triggered loads stops here.
                        list_food.removeFooterView(mProgressBarFooter)
                    } else {

                        for (i in 0 until jsonResult.length()) {
                            val json_read = jsonResult.getJSONObject(i)

                            // Elements with any other status are skipped.
                            if (json_read.getString("status") == "YesData") {

                                val recipe = UserSamayalModel()

                                recipe.samayal_cat_id =
                                    json_read.getString("samayal_category_id")
                                recipe.category = json_read.getString("category")
                                recipe.title = json_read.getString("title")
                                recipe.thevaiyana_porul =
                                    json_read.getString("thevaiyana_porutkal")
                                recipe.seimurai = json_read.getString("seimurai")
                                recipe.img1 = json_read.getString("image_1")
                                recipe.img2 = json_read.getString("image_2")
                                recipe.user_id = json_read.getString("user_id")
                                recipe.id = json_read.getString("id")

                                recipeList.add(recipe)

                            }
                        }
                        // limit is the offset sent with the next request. It counts the recipe
                        // rows in the list and leaves out ad rows.
                        limit = recipeList.count { it.title != "advertisement" }
                        // size is taken before any insert, so the loop below checks only indices
                        // that existed before this step, even though each insert makes the list
                        // longer.
                        val size = recipeList.size
                        // Insert an ad row at position 3, then every 10 rows after it
                        if(Utils.isNetworkAvailable(this@UserSamayalList)) {
                            // Example: a first page of 12 recipes gives size 12; at i == 3 an ad
                            // goes in at 3 and count becomes 13, which this loop never reaches.
                            // After a second page of 12 the list holds 25 rows, limit is 24, and
                            // new ads go in at 13 (count becomes 23) and at 23 (count becomes 33),
                            // so ads sit at 3, 13 and 23.
                            for (i in 0 until size) {
                                if (first_add == 0) {
                                    if (i == 3) {
                                        count = 13
                                        first_add = 1

                                        val recipe = UserSamayalModel()
                                        recipe.title = "advertisement"
                                        recipe.category = ""
                                        recipe.thevaiyana_porul = ""
                                        recipe.seimurai = ""
                                        recipe.img1 = ""
                                        recipe.img2 = ""
                                        recipe.user_id = ""


                                        recipeList.add(i, recipe)


                                    }
                                } else {
                                    if (i == count) {
                                        count += 10
                                        val recipe = UserSamayalModel()
                                        recipe.title = "advertisement"
                                        recipe.category = ""
                                        recipe.thevaiyana_porul = ""
                                        recipe.seimurai = ""
                                        recipe.img1 = ""
                                        recipe.img2 = ""
                                        recipe.user_id = ""
                                        recipeList.add(i, recipe)

                                    }
                                }
                            }
                        }

                        // Remove loading item
                        list_food.removeFooterView(mProgressBarFooter)
                        // The list is redrawn before the footer is added back, then scrolled = 0
                        // lets the new listener start the next page.
                        listAdapter!!.notifyDataSetChanged()
                        scrolled = 0

                        list_food.addFooterView(mProgressBarFooter)
                        // A new listener instance is attached after each page that has data.
                        list_food.setOnScrollListener(scrollListener())
                    }
                } catch (e: JSONException) {
                    // Reached for an empty array or an unparsable reply. Rows cleared or appended
                    // before the failure stay as they are, and resetting scrolled lets a later
                    // scroll try again.
                    swipeRefreshLayout!!.isRefreshing = false
                    scrolled = 0
                }
                progresslay!!.visibility = View.GONE

            } else {
                progresslay!!.visibility = View.GONE
                swipeRefreshLayout!!.isRefreshing = false
            }
        }
    }

    inner class scrollListener : AbsListView.OnScrollListener {

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }

        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
            // The header title follows the category of the topmost visible row.
            title_2!!.text = recipeList[firstVisibleItem].category

            if (scrolled == 0) {

                // While the footer is attached, list_food.adapter returns the adapter that wraps
                // it, so its count includes the footer; the test passes when the last visible item
                // is the last of those and its bottom edge lies inside the list.
                if (list_food.lastVisiblePosition == list_food.adapter.count - 1 &&
                    list_food.getChildAt(list_food.childCount - 1).bottom <= list_food.height
                ) {

                    // Without a network only a toast is shown and scrolled stays 0, so the next
                    // scroll event tries again.
                    if (Utils.isNetworkAvailable(this@UserSamayalList)) {
                        Asynctask().execute(resources.getString(R.string.api_url))
                        scrolled = 1
                    } else {
                        Utils.toast_center(this@UserSamayalList, "இணைய சேவையை சரிபார்க்கவும்")
                    }

                    println("list count" + " : " + "$firstVisibleItem  $totalItemCount  $visibleItemCount")
                }

            }

        }
    }

    /**
     * Keeps a reference to the activity's recipeList, so changes made through the outer field show
     * here after notifyDataSetChanged.
     */
    inner class CustomAdapter_main(
        private val context: Context,
        private val recipeList: ArrayList<UserSamayalModel>
    ) : BaseAdapter() {
        /**
         * Private database named myDB, opened or created when the adapter is built; onDestroy
         * closes it through listAdapter.
         */
        var sqLiteDatabase: SQLiteDatabase

        init {
            sqLiteDatabase = try {
                context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            } catch (e: SQLiteException) {
                println("Sqlite Exception : $e")
                context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
            }
        }

        override fun getCount(): Int {
            return recipeList.size
        }

        /**
         * Returns the position itself, not the row model.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Inflates a new row on every call and never reuses convertView. Ad placeholders get the
         * native banner layout; every other row gets a recipe card whose click opens
         * UserSamayalDetail.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val mInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = if (recipeList[position].title == "advertisement") {
                val vi: View = mInflater.inflate(R.layout.layout_native_banner, null, true)
                val nativeView: LinearLayout = vi.findViewById(R.id.native_banner)
                loadAdNativeFullView(nativeView)
                vi
            } else {
                val vi: View = mInflater.inflate(R.layout.lv_item_check_usersamayal, null, true)
                val title = vi.findViewById(R.id.title) as TextView
                val nameView = vi.findViewById(R.id.name) as TextView
                val imageView = vi.findViewById(R.id.imageview) as CircleImageView
                val linearLayout = vi.findViewById(R.id.LinearLayout) as LinearLayout

                title.text = "" + recipeList[position].title

                var imgurl: String? = ""
                // img1 is used unless it is the empty string, and then img2 is used; Glide shows
                // the launcher icon while loading and on error.
                imgurl = if (recipeList[position].img1 != "") {
                    recipeList[position].img1
                } else {
                    recipeList[position].img2
                }
                Glide
                    .with(this@UserSamayalList)
                    .load(imgurl)
                    .centerCrop()
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(imageView)


                println("foodcategoryid : " + recipeList[position].samayal_cat_id)
                println("foodcategoryid1 : " + recipeList[position].category)

                // The extras carry this row's title, ingredients, method, category, both images
                // and id, plus "record" set to "otherrecord"; position is captured when the row is
                // bound.
                linearLayout.setOnClickListener {
                    val intent = Intent(this@UserSamayalList, UserSamayalDetail::class.java)
                    intent.putExtra("title", recipeList[position].title)
                    intent.putExtra("ing", recipeList[position].thevaiyana_porul)
                    intent.putExtra("expri", recipeList[position].seimurai)
                    intent.putExtra("category", recipeList[position].category)
                    intent.putExtra("image1", recipeList[position].img1)
                    intent.putExtra("image2", recipeList[position].img2)
                    intent.putExtra("listid", recipeList[position].id)
                    intent.putExtra("record", "otherrecord")
                    println("listidview" + recipeList[position].id)
                    startActivity(intent)
                }
                vi
            }

            return view
        }

    }
}
