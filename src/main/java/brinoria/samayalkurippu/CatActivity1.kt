/*
 * Shows a pinned-section list of categories read from the bundled database, and places native ads
 * into some rows once the ad SDKs have started. onCreate fills the row data and the fields of the
 * single header, then initControls builds ImageAdapter and wraps it in SimpleSectionedListAdapter3
 * for the PinnedSectionListView. When a network is available, the AppLovin init callback calls
 * loadNativeFullAd. Its listener keeps the latest ad in nativeAd and nativeAdView and asks the
 * adapter to redraw. Each getView then moves that one ad view into an ad row's container, and
 * tapping a row saves its name and position before opening MainActivity1.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import velvarix.SimpleSectionedListAdapter3
import velvarix.SimpleSectionedListAdapter3.Section
import velvarix.ui.PinnedSectionListView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.facebook.ads.AudienceNetworkAds
import de.hdodenhof.circleimageview.CircleImageView
import fab.FloatingActionButton
import java.util.Random

class CatActivity1 : AppCompatActivity()
{
    /**
     * Image names for each row, index-aligned with mList and mid; a value of "0" marks a row with
     * no picture.
     */
    private lateinit var mlistImg: Array<String?>
    var listview: PinnedSectionListView? = null
    var nativeAd: MaxAd? = null
    var nativeAdView: MaxNativeAdView? = null
    private var adLoader: MaxNativeAdLoader? = null
    /**
     * mHeaderNames, mHeaderPositions and mHeaderimg hold the name, start row and image name of the
     * only section. Each has one slot, which onCreate fills before initControls reads it with !!.
     */
    private val mHeaderNames = arrayOfNulls<String>(1)
    private val mHeaderPositions = arrayOfNulls<Int>(1)
    private val sections: ArrayList<Section> = ArrayList()
    private val mHeaderimg = arrayOfNulls<String>(1)
    var adslay: LinearLayout? = null
    /**
     * Kept so the ad listener can call notifyDataSetChanged once an ad arrives; it stays null
     * until initControls runs.
     */
    private var mAdapter: ImageAdapter? = null
    var pos = 1
    var db: DataBaseHelper? = null
    var sharedPreference: SharedPreference? = null
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        sharedPreference = SharedPreference()
        db = DataBaseHelper(this@CatActivity1)

        listview = findViewById(R.id.list)
        val button = findViewById<FloatingActionButton>(R.id.fab)
        // This must run before initControls, because ImageAdapter.getCount and getView read mList
        // and mlistImg.
        mList = getSection()
        mHeaderNames[0] = "kUj;Jt Fwpg;Gfs;"
        mHeaderPositions[0] = 0
        mHeaderimg[0] = "icon_images_3"
        initControls()
        button.visibility = View.GONE
        adslay = findViewById(R.id.ads_lay)
        // Ads are set up only when a network is available. Otherwise nativeAd stays null and
        // loadAdNativeFullView never adds anything.
        if (Utils.isNetworkAvailable(this@CatActivity1)) {
            AudienceNetworkAds.initialize(this@CatActivity1)
            AppLovinSdk.getInstance(this@CatActivity1).setMediationProvider("max")
            // Loading starts inside the init callback, so the ad loader is created only after the
            // SDK has finished initializing with the max mediation provider.
            AppLovinSdk.initializeSdk(this@CatActivity1) { config: AppLovinSdkConfiguration? ->
                loadNativeFullAd(
                    this
                )
            }
        }
    }

    /**
     * Creates one loader for the Native_banner ad unit and requests a single ad into a fresh view
     * from createNativeAdView. The loader is kept in adLoader so onDestroy can release it.
     */
    private fun loadNativeFullAd(context: Activity) {
        val nativeAdLoader = MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView1: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // A newer ad replaces the old one, so the old ad is destroyed before its reference
                // is overwritten.
                if (nativeAd != null) nativeAdLoader.destroy(nativeAd)
                nativeAd = ad
                nativeAdView = nativeAdView1
                // Rebinding the rows makes getView call loadAdNativeFullView again, which is how a
                // newly loaded ad reaches the visible ad slot.
                if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
            }

            // Failures are only logged. nativeAd keeps its previous value, so rows show either the
            // older ad or nothing.
            override fun onNativeAdLoadFailed(
                adUnitId: String,
                maxError: MaxError
            ) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : " + maxError.code)
                println("---NativeAd onNativeAdLoadFailed : " + maxError.message)
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })
        nativeAdLoader.loadAd(createNativeAdView())
    }

    /**
     * The binder maps the ids in native_banner_custom_ad_view to the ad's title, body, advertiser,
     * icon, media, options and call-to-action slots, which the SDK fills when an ad loads.
     */
    private fun createNativeAdView(): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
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
     * There is only one nativeAdView, but several rows may ask for it. It is therefore first
     * detached from whatever container holds it, because Android throws if a view that already has
     * a parent is added elsewhere. Any exception is caught and logged, so the row still renders.
     */
    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout) {
        try {
            if (nativeAdView != null) {
                if (nativeAdView!!.parent != null) {
                    val viewGroup = nativeAdView!!.parent as? ViewGroup
                    if (viewGroup != null) {
                        // Clearing the old parent frees the single ad view so it can move to the
                        // row being drawn now.
                        viewGroup.removeAllViews()
                    }
                }
            }
            // Nothing is added until an ad has actually loaded; a non-null nativeAdView alone is
            // not enough.
            if (nativeAd != null) {
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(nativeAdView)
                nativeAdContainer.visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            println("---NativeAd Error :" + ex.message)
        }
    }

    override fun onDestroy() {
        // Releases the current ad and then the loader. Both can be null if the network was down or
        // no ad arrived, hence the null checks.
        if (nativeAd != null) adLoader?.destroy(nativeAd)
        adLoader?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()


    }

    /**
     * Runs the category query and copies each cursor row into three parallel arrays: the id into
     * mid, the name into the returned array and the image name into mlistImg. DISTINCT applies to
     * the whole id, name and image triple. For zero rows, all three arrays are empty. The cursor
     * is closed here because getQry leaves closing to its caller.
     */
    private fun getSection(): Array<String?> {
        val c = db!!.getQry("select DISTINCT id,SubCat2,image_name from main_table where is_medicine ='1'")
        val s = arrayOfNulls<String>(c!!.count)
        mlistImg = arrayOfNulls(c.count)
        mid = arrayOfNulls(c.count)
        if (c.count != 0) {
            for (i in 0 until c.count) {
                c.moveToPosition(i)
                mid[i] = c.getString(0)
                s[i] = c.getString(1)
                mlistImg[i] = c.getString(2)
            }
        }
        c.close()
        return s
    }

    /**
     * A random value from 0 to 2 is passed as the third argument of the one Section, which starts
     * at row 0 and uses the header name and image set in onCreate. SimpleSectionedListAdapter3
     * wraps mAdapter with the list_item_header1 layout and its name, image and layy view ids, and
     * becomes the list's adapter.
     */
    private fun initControls() {
        val random = Random().nextInt(3)
        mAdapter = ImageAdapter(this@CatActivity1)
        sections.clear()
        sections.add(
            Section(
                mHeaderPositions[0]!!,
                mHeaderNames[0]!!,
                random,
                mHeaderimg[0]!!
            )
        )
        val adapter3 = SimpleSectionedListAdapter3(
            this@CatActivity1, mAdapter!!,
            R.layout.list_item_header1, R.id.name, R.id.image, R.id.layy
        )
        val array = sections.toTypedArray<Section>()
        adapter3.setSections(*array)
        listview!!.adapter = adapter3
    }

    /**
     * The row count is mList.size, and each position indexes mList, mlistImg and mid in step.
     */
    private inner class ImageAdapter(context: Context) : BaseAdapter()
    {
        private val mInflater: LayoutInflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getCount(): Int {
            return mList.size
        }

        /**
         * No item objects are exposed; rows read their data directly from the activity's arrays.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView when one is given, and ViewHolder caches the child lookups on it.
         * Each bind sets the name, typeface and image, hides markImg, attaches the click handler
         * and decides whether the row carries the ad slot.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var rowView = convertView
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.list_item1, parent, false)
            }
            val img = ViewHolder.get<CircleImageView>(rowView, R.id.image)
            val layout = ViewHolder.get<RelativeLayout>(rowView, R.id.layout)
            val adLayoutMain =
                ViewHolder.get<RelativeLayout>(rowView, R.id.adLayoutMain)
            val markImg = ViewHolder.get<ImageView>(rowView, R.id.mark_img)
            val nativeAdContainer =
                ViewHolder.get<LinearLayout>(rowView, R.id.ads_lay)
            val view = ViewHolder.get<View>(rowView, R.id.view)
            val textView = ViewHolder.get<TextView>(rowView, R.id.name)
            textView.text = mList[position]
            Utils.settypeface(this@CatActivity1, textView)
            // Otherwise the stored name is looked up as a drawable in this package at runtime, so
            // it must match a drawable resource name.
            if (mlistImg[position] == "0") {
                img.setImageResource(R.drawable.empty_photo)
            } else {
                img.setImageResource(
                    resources.getIdentifier(
                        mlistImg[position],
                        "drawable",
                        packageName
                    )
                )
            }
            markImg.visibility = View.GONE
            val act = this@CatActivity1

            // The handler captures this row's position, so a recycled view gets a fresh listener
            // on every bind. The name is stored under CAT_IDD and the index under IDD before
            // MainActivity1 starts.
            layout.setOnClickListener {
                val preference = SharedPreference()
                preference.putString(applicationContext, "CAT_IDD", mList[position])
                preference.putInt(applicationContext, "IDD", position)
                startActivity(
                    Intent(
                        act, MainActivity1::class.java
                    )
                )
            }
            // Native ad slot at row 2 and every 12th row after it
            if (Utils.isNetworkAvailable(this@CatActivity1)) {
                if (position == 2) {
                    view.visibility = View.VISIBLE
                    adLayoutMain.visibility = View.VISIBLE
                    loadAdNativeFullView(nativeAdContainer)
                } else {
                    view.visibility = View.GONE
                    adLayoutMain.visibility = View.GONE
                }
                // This second check sets the final visibility, so a row shows the ad when position
                // minus 2 is a multiple of 12: positions 2, 14, 26 and so on. Position 0 gives -2
                // % 12 = -2 and stays hidden.
                if ((position - 2) % 12 == 0) {
                    view.visibility = View.VISIBLE
                    adLayoutMain.visibility = View.VISIBLE
                    loadAdNativeFullView(nativeAdContainer)
                } else {
                    view.visibility = View.GONE
                    adLayoutMain.visibility = View.GONE
                }
            }
            return rowView
        }

    }

    /**
     * Caches child views for each row in a SparseArray stored as the row's tag, so findViewById
     * runs once per id for each inflated row. A tag of any other type is replaced. A missing id
     * caches null, so the lookup is retried on the next call. The cast to T is unchecked, so a
     * wrong type surfaces at the caller.
     */
    object ViewHolder {
        fun <T : View?> get(view: View, id: Int): T {
            var viewHolder = view.tag as? SparseArray<View?>
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view.tag = viewHolder
            }
            var childView = viewHolder[id]
            if (childView == null) {
                childView = view.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T
        }
    }

    /**
     * Row names and ids live in the companion, so they can be read without this instance.
     * getSection overwrites both each time the activity is created.
     */
    companion object {
        var mList = arrayOf<String?>()
        var mid = arrayOf<String?>()
    }
}
