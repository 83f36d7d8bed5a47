/*
 * Shows a paged list of older posts fetched from a remote endpoint, with ad placeholder rows mixed
 * in. onCreate wires up the list, swipe refresh and scroll listener, then starts the first load().
 * load() and loaddate() each post "uid" and "app" from a worker thread, parse the returned JSON
 * array on the main thread into Movie rows appended to movieList, and then clear the loading flag
 * through a Handler message. The uid sent is the uid of the last row received, so each request
 * continues after the previous page. One native ad is kept in companion fields shared by every
 * instance, and onDestroy releases it only when this instance loaded it.
 */
package brinoria.samayalkurippu

import adater.CustomListAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AudienceNetworkAds
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import model.Movie
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OldNoti : Activity() {

    private lateinit var listView: ListView
    var adapter: CustomListAdapter? = null
    private val movieList: MutableList<Movie> = ArrayList()
    /**
     * Value of preLast when the current page request was made; onScroll fetches again only after
     * preLast has grown past it.
     */
    var last = 0
    lateinit var swipeContainer: SwipeRefreshLayout
    /**
     * uid of the last parsed row, sent as "uid" so the server returns the rows that follow it.
     */
    var prelastId = 0
    /**
     * Running total of rows received from the server, ad placeholders excluded. For example, if
     * the first page returns 20 rows, preLast becomes 20 while last is 0, so reaching the bottom
     * triggers loaddate(). If that page then returns 0 rows, preLast stays equal to last and
     * paging stops.
     */
    var preLast = 0
    lateinit var back: ImageView
    var load: ProgressBar? = null
    /**
     * Index at which loaddate() inserts the next ad placeholder; it becomes 10 once the first
     * placeholder is in place.
     */
    var count= 0
    /**
     * Becomes 1 once load() has inserted the first placeholder; loaddate() inserts placeholders
     * only after that.
     */
    var firstadd = 0
    /**
     * True while a request is running; it blocks a second request from swipe refresh or scrolling.
     */
    private var loading = false
    private var adLoader: MaxNativeAdLoader? = null
    /**
     * The ad this instance loaded; onDestroy compares it with the shared nativeAd before
     * destroying it.
     */
    private var ownAd: MaxAd? = null
    lateinit var adslay: LinearLayout

    companion object {
        /**
         * Held in the companion, so the latest loaded ad and its view are shared by all instances
         * of this activity.
         */
        var nativeAd: MaxAd? = null
        var nativeAdView: MaxNativeAdView? = null

        @JvmStatic
        fun loadAdNativeFullView(nativeAdContainer: LinearLayout) {
            try {
                // A view can have only one parent, so the ad view is detached first by clearing
                // whatever layout currently holds it.
                if (nativeAdView != null) {
                    val parent = nativeAdView!!.parent
                    (parent as? ViewGroup)?.removeAllViews()
                }

                // Nothing is shown until an ad has loaded; the container is left as it was.
                if (nativeAd != null) {
                    nativeAdContainer.removeAllViews()
                    nativeAdContainer.addView(nativeAdView)
                    nativeAdContainer.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                println("---NativeAd Error :${e.message}")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oldnoti)

        swipeContainer = findViewById(R.id.swipe_refresh_layout)
        adslay = findViewById(R.id.ads_lay)
        listView = findViewById(R.id.list)
        back = findViewById(R.id.back)
        back.setOnClickListener { finish() }
        adapter= CustomListAdapter(this, movieList)
        listView.adapter = adapter

        swipeContainer.setColorSchemeResources(
            android.R.color.holo_green_light,
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        // Deferred to the view's message queue so the spinner is set and the first load starts
        // after the view is attached.
        swipeContainer.post {
            swipeContainer.isRefreshing = true
            load()
        }
        swipeContainer.setOnRefreshListener {
            // A pull during an active request only hides the spinner and starts no overlapping
            // request. A pull while idle calls load() with the current prelastId, which appends
            // the next page and leaves existing rows in place.
            if (loading) {
                swipeContainer.isRefreshing = false
            } else {
                load()
            }
        }
        // Added as a list footer while loaddate() runs, and removed again in its completion
        // handler.
        load = ProgressBar(this)
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // Fetch the next page once the last row is fully visible
                if (!loading && preLast != 0 && preLast > last) {
                    val lastVisiblePosition = listView.lastVisiblePosition
                    if (lastVisiblePosition == listView.adapter.count-1) {
                        val lastView = listView.getChildAt(listView.childCount - 1)
                        val bottom = lastView.bottom
                        if (bottom <= listView.height) {
                            // last is set before the fetch so that later scroll events see preLast
                            // == last and do not request the same page again.
                            last = preLast
                            listView.addFooterView(load)
                            adapter!!.notifyDataSetChanged()
                            loaddate()
                        }
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }
        })

        listView.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
            if (position >= movieList.size) return@OnItemClickListener
            val m = movieList[position]
            val mtitle = view.findViewById<TextView>(R.id.title)
            if (Utils.isNetworkAvailable(this)) {
                // Placeholder rows carry "advertisement" as their thumbnailUrl and do not open a
                // detail screen.
                if(m.thumbnailUrl != "advertisement"){
                    val notiDetail1 = Intent(this, NotiviewActivity::class.java)
                    // The id is read from the title view's tag, not from m.id.
                    notiDetail1.putExtra("idd", mtitle.tag.toString())
                    notiDetail1.putExtra("title", mtitle.text.toString())
                    notiDetail1.putExtra("image_url", m.thumbnailUrl)
                    startActivity(notiDetail1)
                }
            } else {
                Utils.toast_center(this, "இணையதள சேவையை சரிபார்க்கவும் ")
            }
        }

        // The ad SDKs are set up only when a network is available; the native ad request waits for
        // the SDK's initialization callback.
        if (Utils.isNetworkAvailable(this)) {
            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this).mediationProvider = "max"
            AppLovinSdk.initializeSdk(this) {
                loadNativeFullAd(this@OldNoti)
            }
        }
    }
    private fun loadNativeFullAd(context: Activity) {
        val nativeAdLoader = MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(_nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // The previous shared ad is destroyed before it is replaced, so only one loaded ad
                // is held at a time.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd)
                }
                nativeAd = ad
                nativeAdView = _nativeAdView
                ownAd = ad
                if (adapter != null) {
                    // Redraws the rows so that the new ad can appear in them.
                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : ${error.code}")
                println("---NativeAd onNativeAdLoadFailed : ${error.message}")
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })
        nativeAdLoader.loadAd(createNativeAdView())
    }
    private fun createNativeAdView(): MaxNativeAdView {
        // Maps view ids in the custom layout to the native ad's title, body, advertiser, icon,
        // media, options and call-to-action slots. loadAd fills the view returned here.
        val binder =
            MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view).setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view).setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view).setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.ad_options_view).setCallToActionButtonId(R.id.cta_button).build()
        return MaxNativeAdView(binder, this)
    }
    fun load() {
        loading = true

        val uiHandler: Handler = @SuppressLint("HandlerLeak")
        // Bound to the looper of the calling thread, which is the main thread here. Its message is
        // posted after the parsing block, so the refresh and the loading reset run after the new
        // rows are added.
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    println("onPostExecute")
                    adapter!!.notifyDataSetChanged()
                    swipeContainer.isRefreshing = false
                    loading = false
                }
            }
        }

        object : Thread() {
            override fun run() {
                // The HTTP call runs off the main thread; all changes to movieList happen inside
                // runOnUiThread.
                val sh = HttpHandler()

                val params = JSONObject()
                try {
                    params.put("uid", ""+prelastId)
                    params.put("app", "sam")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val jsonStr = sh.makeServiceCall("https://www.oldposts.example/oldpost/getpost.php", params)
                runOnUiThread {
                try {
                    println("feedback_update_thread starts")
                    try {
                        val jsonarray = JSONArray(jsonStr)
                        println("Update===$jsonStr")
                        // Increased by the full array length before parsing, so a row that fails
                        // partway still counts toward paging.
                        preLast += jsonarray.length()
                        for (i in 0 until jsonarray.length()) {
                            val jsonobj = jsonarray.getJSONObject(i)
                            val movie = Movie()
                            var title = ""
                            try {
                                // If the charset is unsupported, the title is left empty.
                                title = URLDecoder.decode(jsonobj.getString("title"), "UTF-8")

                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                            movie.title =   title


                            movie.thumbnailUrl = jsonobj.getString("imgurl")

                            movie.id = jsonobj.getInt("uid")
                            prelastId = jsonobj.getInt("uid")

                            movieList.add(movie)
                        }
                    } catch (e: JSONException) {
                        println("e1caption : " + e.message)
                    }
                    println("feedback_update_thread ends")
                } catch (e: Exception) {
                    println("notiexception : " + e.message)
                }
                if(Utils.isNetworkAvailable(this@OldNoti)){
                    println("===movieList " + movieList.size)
                    // First ad placeholder goes at position 2
                    for (s in movieList.indices) {
                        if (firstadd == 0) {
                            if (s == 2) {
                                count = count + 10
                                firstadd = 1
                                val m = Movie()
                                m.thumbnailUrl = "advertisement"
                                movieList.add(s, m)
                            }
                        }
                    }
                    println("===movieList count $count")
                }
                }
                uiHandler.sendEmptyMessage(0)
            }
        }.start()
    }

    fun loaddate() {
        loading = true
        val uiHandler: Handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.myLooper()!!) {
            override fun handleMessage(msg: Message) {
                runOnUiThread {
                    println("onPostExecute")
                    // Removes the paging footer before the adapter refresh so the spinner row does
                    // not linger under the new rows.
                    listView.removeFooterView(load)
                    loading = false
                    listView.requestLayout()
                    adapter!!.notifyDataSetChanged()
                }
            }
        }

        object : Thread() {
            override fun run() {
                val sh = HttpHandler()

                val params = JSONObject()
                try {
                    params.put("uid", ""+prelastId)
                    params.put("app", "sam")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val jsonStr = sh.makeServiceCall("https://www.oldposts.example/oldpost/getpost.php", params)
                runOnUiThread {
                try {
                    println("feedback_update_thread starts")
                    try {
                        val jsonarray = JSONArray(jsonStr)
                        println("Update===$jsonStr")
                        // Same accounting as in load(): if this page returns no rows, preLast
                        // stays equal to last and onScroll stops requesting pages.
                        preLast += jsonarray.length()
                        for (i in 0 until jsonarray.length()) {
                            val jsonobj = jsonarray.getJSONObject(i)
                            val movie = Movie()
                            var title = ""
                            try {
                                title = URLDecoder.decode(jsonobj.getString("title"), "UTF-8")

                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                            movie.title =  title


                            movie.thumbnailUrl = jsonobj.getString("imgurl")

                            movie.id = jsonobj.getInt("uid")
                            prelastId = jsonobj.getInt("uid")

                            movieList.add(movie)
                        }
                    } catch (e: JSONException) {
                        println("notiexceptionlidt : " + e.message)
                    }
                    println("feedback_update_thread ends")
                    if(Utils.isNetworkAvailable(this@OldNoti)){
                        println("===movieList "+movieList.size)
                        // Further ad placeholders every 9 rows after the first one
                        for (i in movieList.indices) {
                            // No placeholder is inserted here until load() has placed the first
                            // one.
                            if (firstadd == 1) {
                                if(i == count){
                                    count = count + 9
                                    val m = Movie()
                                    m.thumbnailUrl = "advertisement"
                                    movieList.add(i,m)
                                }
                            }
                        }
                        println("===movieList count $count")
                    }
                } catch (e: Exception) {
                    println("notiexceptionold : " + e.message)
                }
                }
                uiHandler.sendEmptyMessage(0)
            }
        }.start()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        adLoader?.let { loader ->
            val ad = ownAd
            // The shared ad is destroyed and cleared only when it is the one this instance loaded,
            // so an ad loaded by another instance is left alone.
            if (ad != null && nativeAd === ad) {
                loader.destroy(ad)
                nativeAd = null
                nativeAdView = null
            }
            loader.destroy()
        }
        super.onDestroy()
    }
}
