/*
 * Shows the subcategories of the category saved under the "MAIN_CAT" preference as a
 * pinned-section list with one header, each row labelled with a subcategory name and a count read
 * from the database, and places one shared native ad into some rows. onCreate reads the category,
 * fills the parallel arrays mList and mcount through getSection, picks the header icon, then
 * builds the adapters in initControls; that order matters because ImageAdapter sizes itself from
 * mList. When a network is available the ad SDKs are initialised, and loadNativeFullAd runs once
 * initialisation completes, storing the ad and its view in companion fields and refreshing the
 * adapter. Tapping a row saves its name and count to preferences and opens View_Activity.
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
import velvarix.ui.PinnedSectionListView

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AudienceNetworkAds

import de.hdodenhof.circleimageview.CircleImageView

import fab.FloatingActionButton

import java.util.Random

class CatActivity : AppCompatActivity() {
    /**
     * These arrays each have one entry because the list has exactly one section; index 0 holds
     * that section's header name, position and icon resource name.
     */
    private val mHeaderNames: Array<String?> = arrayOfNulls(1)
    private val mHeaderPositions: Array<Int?> = arrayOfNulls(1)
    private val mHeaderimg: Array<String?> = arrayOfNulls(1)
    private val sections: ArrayList<SimpleSectionedListAdapter3.Section> = ArrayList()
    var sharedPreference: SharedPreference? = null
    var mAdapter: ImageAdapter? = null
    var db: DataBaseHelper? = null
    lateinit var listview: PinnedSectionListView
    /**
     * mList and mcount are parallel arrays filled by getSection: mList[i] is a subcategory name
     * and mcount[i] is its count as text.
     */
    lateinit var mList: Array<String?>
    lateinit var mcount: Array<String?>
    var adslay: LinearLayout? = null
    private var adLoader: MaxNativeAdLoader? = null

    /**
     * The ad and its view live in the companion so they outlast any single row binding; every row
     * that shows an ad reuses this one view, and onDestroy clears both fields.
     */
    companion object {
        var nativeAd: MaxAd? = null
        var nativeAdView: MaxNativeAdView? = null
        @JvmStatic
        fun loadAdNativeFullView(nativeAdContainer: LinearLayout) {
            try {
                if (nativeAdView != null) {
                    val parent = nativeAdView!!.parent
                    if (parent is ViewGroup) {
                        parent.removeAllViews()
                    }
                }
                if (nativeAd != null) {
                    nativeAdContainer.removeAllViews()
                    nativeAdContainer.addView(nativeAdView)
                    nativeAdContainer.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                println("---NativeAd Error :" + e.message)
            }
        }
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        sharedPreference = SharedPreference()
        db = DataBaseHelper(this)
        listview = findViewById<PinnedSectionListView>(R.id.list)
        println("catlist :" + sharedPreference!!.getString(applicationContext, "MAIN_CAT"))
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        mList = getSection(sharedPreference!!.getString(applicationContext, "MAIN_CAT")!!)
        mHeaderNames[0] = sharedPreference!!.getString(applicationContext, "MAIN_CAT")
        // Picks the header icon resource name by comparing the saved category against five fixed
        // category strings.
        if (sharedPreference!!.getString(applicationContext, "MAIN_CAT") == "irtk;") {
            mHeaderimg[0] = "icon_images_6"
        } else if (sharedPreference!!.getString(applicationContext, "MAIN_CAT") == "mirtk;") {
            mHeaderimg[0] = "icon_images_1"
        } else if (sharedPreference!!.getString(applicationContext, "MAIN_CAT") == "fhu tiffs;") {
            mHeaderimg[0] = "icon_images_2"
        } else if (sharedPreference!!.getString(
                applicationContext,
                "MAIN_CAT"
            ) == ",dpg;G tiffs;"
        ) {
            mHeaderimg[0] = "icon_images_5"
        } else if (sharedPreference!!.getString(applicationContext, "MAIN_CAT") == "ePHk czTfs;") {
            mHeaderimg[0] = "icon_images_7"
        }
        // The only header sits above the first row.
        mHeaderPositions[0] = 0
        initControls()
        fab.visibility = View.GONE
        adslay = findViewById<View>(R.id.ads_lay) as LinearLayout

        // The ad SDKs are set up only when online, and the ad request is made in the
        // initialisation callback so it happens after initialisation completes.
        if (Utils.isNetworkAvailable(this)) {
            AudienceNetworkAds.initialize(this)
            val sdk = AppLovinSdk.getInstance(this)
            sdk.setMediationProvider("max")
            AppLovinSdk.initializeSdk(this) { loadNativeFullAd(this) }
        }

    }

    /**
     * Creates the loader for the ad unit named by the Native_banner string and starts one load
     * into a fresh view from createNativeAdView.
     */
    private fun loadNativeFullAd(activity: Activity) {
        val nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.Native_banner), activity)
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // A newer ad replaces the old one, so the previous ad is destroyed before the
                // companion fields are overwritten. notifyDataSetChanged then rebinds the rows, so
                // the rows at ad positions attach the new view.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd)
                }
                nativeAd = ad
                nativeAdView = nativeAdAdView
                mAdapter?.notifyDataSetChanged()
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

    /**
     * Maps the view ids in native_banner_custom_ad_view to the ad's title, body, advertiser, icon,
     * media, options and call-to-action slots.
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

    override fun onResume() {
        super.onResume()
        // mAdapter is set by initControls in onCreate before this runs; rebinding the visible rows
        // also reattaches the shared ad view to any ad row on screen.
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Destroys the current ad and the loader, then clears the companion fields so no later
        // screen reuses an ad whose loader is gone.
        adLoader?.let { loader ->
            nativeAd?.let { loader.destroy(it) }
            loader.destroy()
            nativeAd = null
            nativeAdView = null
        }
        adLoader = null
        super.onDestroy()
    }


    /**
     * Builds the query for category str. The inner select keeps distinct (id, SubCat1, SubCat3)
     * rows, and the outer one groups them by SubCat1 and counts their non-null SubCat3 values. For
     * example, rows (1,A,x), (2,A,y) and (3,B,z) give names A and B with counts "2" and "1".
     * Column 1 goes into the returned array, and column 2 goes into mcount, which this method also
     * replaces. An empty result leaves both arrays empty.
     */
    private fun getSection(str: String): Array<String?> {
        // Quotes are doubled so the category stays a single SQL string literal
        val qry = db!!.getQry("select  x.id,x.SubCat1, count(x.SubCat3)  from (select distinct  q.id,q.SubCat1,q.SubCat3  from main_table q   where Category = '${str.replace("'", "''")}') x group by x.SubCat1 order by id")!!
        val mList = arrayOfNulls<String>(qry.count)
        mcount = arrayOfNulls(qry.count)
        if (0 != qry.count) {
            for (i in 0 until qry.count) {
                qry.moveToPosition(i)
                mList[i] = qry.getString(1)
                mcount[i] = qry.getString(2)
            }
        }
        qry.close()
        return mList
    }

    private fun initControls() {
        val rand = Random()
        // A random value of 0, 1 or 2 is passed as the section's bgcolor, so it can differ from
        // one visit to the next.
        val bgcolor = rand.nextInt(3)
        mAdapter = ImageAdapter(this)
        sections.clear()
        sections.add(
            SimpleSectionedListAdapter3.Section(
                mHeaderPositions[0]!!,
                mHeaderNames[0]!!,
                bgcolor,
                mHeaderimg[0]!!
            )
        )
        // The sectioned adapter receives ImageAdapter and the header layout list_item_header1 with
        // its name, image and layy view ids; setSections then gives it the single section built
        // above.
        val mSectionedAdapter = SimpleSectionedListAdapter3(
            this,
            mAdapter!!,
            R.layout.list_item_header1,
            R.id.name,
            R.id.image,
            R.id.layy
        )
        mSectionedAdapter.setSections(*sections.toTypedArray())
        listview.adapter = mSectionedAdapter
    }


    /**
     * Caches child views for each row in a SparseArray stored as the row view's tag, keyed by view
     * id, so findViewById runs once per id for each row view. A tag of any other type is replaced
     * by a new cache.
     */
    object ViewHolder {
        fun <T : View?> get(view: View?, id: Int): T? {
            var viewHolder = view?.tag as? SparseArray<View?>
            if (viewHolder == null) {
                viewHolder = SparseArray()
                view?.tag = viewHolder
            }
            var childView: View? = viewHolder[id]
            if (childView == null) {
                childView = view?.findViewById(id)
                viewHolder.put(id, childView)
            }
            return childView as T?
        }
    }

    /**
     * Row adapter over mList and mcount; getItem returns null, so rows are identified only by
     * their position.
     */
    inner class ImageAdapter(context: Context?) : BaseAdapter() {
        private val mInflater: LayoutInflater
        override fun getCount(): Int {
            return mList.size
        }

        override fun getItem(position: Int): Int? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v = convertView ?: mInflater.inflate(R.layout.list_item1, parent, false)
            val image = ViewHolder.get<CircleImageView>(v, R.id.image)!!
            val layout = ViewHolder.get<RelativeLayout>(v, R.id.layout)!!
            val adview = ViewHolder.get<RelativeLayout>(v, R.id.adLayoutMain)!!
            val mark_img = ViewHolder.get<ImageView>(v, R.id.mark_img)!!
            val ads_lay = ViewHolder.get<LinearLayout>(v, R.id.ads_lay)!!
            val view = ViewHolder.get<View>(v, R.id.view)!!
            val txtcat1 = ViewHolder.get<TextView>(v, R.id.name)!!
            // The label shows the name followed by its count, so name "A" with count "2" reads "A
            // (2)".
            txtcat1.text = "${mList[position]}  (${mcount[position]})"
            Utils.settypeface(this@CatActivity, txtcat1)
            image.setImageResource(Utils.image_set(this@CatActivity, mList[position]!!))
            mark_img.visibility = View.GONE
            // A click stores the row's name and count under the preference keys sub_cat1 and
            // sub_cunt before starting View_Activity.
            layout.setOnClickListener {
                println("sub_cat1 name : ${mList[position]}")
                println("sub_cat1 count : ${mcount[position]}")
                val sp = SharedPreference()
                sp.putString(this@CatActivity, "sub_cat1", mList[position])
                sp.putString(this@CatActivity, "sub_cunt", mcount[position])
                startActivity(Intent(this@CatActivity, View_Activity::class.java))
            }

            // Ad rows are considered only when a network is available.
            if (Utils.isNetworkAvailable(this@CatActivity)) {
                if (position == 2) {
                    view.visibility = View.VISIBLE
                    adview.visibility = View.VISIBLE
                    loadAdNativeFullView(ads_lay)
                } else {
                    view.visibility = View.GONE
                    adview.visibility = View.GONE
                }

                // This check runs after the position-2 check and sets the final visibility. (14 -
                // 2) % 12 is 0, so positions 2, 14, 26 and so on show the ad. For position 0, (0 -
                // 2) % 12 is -2 in Kotlin, so that row stays hidden.
                if ((position - 2) % 12 == 0) {
                    view.visibility = View.VISIBLE
                    adview.visibility = View.VISIBLE
                    loadAdNativeFullView(ads_lay)
                } else {
                    view.visibility = View.GONE
                    adview.visibility = View.GONE
                }
            }
            return v
        }

        init {
            // The context must be non-null, because the inflater is taken from it as a system
            // service.
            mInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

}
