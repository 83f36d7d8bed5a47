/*
 * Shows a list of kitchen tips read from the tips_general table, and places one native ad inside
 * some rows while the network is up. onCreate fills the shared companion lists through setada, and
 * the adapter reads those lists by position in getView. Once the ad SDK has initialized,
 * loadNativeFullAd requests an ad. When it arrives, the ad and its view are kept in fields and
 * notifyDataSetChanged re-runs getView, so ad rows can move that one view into their container
 * through loadAdNativeFullView. Tapping a row saves its position under "IDD" and opens
 * MainActivitytips, and onDestroy releases the ad and its loader.
 */
package brinoria.samayalkurippu.newpart

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AudienceNetworkAds

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import brinoria.samayalkurippu.DataBaseHelper
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

class TipsActivityFood : AppCompatActivity() {

    private lateinit var listView: ListView
    lateinit var db: DataBaseHelper
    /**
     * The one ad view shared by every ad row; it is moved between row containers rather than
     * copied.
     */
    var nativeAdView: MaxNativeAdView? = null
    lateinit var adslay: LinearLayout
    var nativeAd: MaxAd? = null
    /**
     * Kept so onDestroy can destroy the loader and its last ad.
     */
    private var adLoader: MaxNativeAdLoader? = null

    var adapter: ListViewAdapter? = null
    var pos = 1

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips)
        db = DataBaseHelper(this)
        adslay = findViewById(R.id.ads_lay)
        listView = findViewById(R.id.listView)
        val titleText = findViewById<TextView>(R.id.tit_txt)
        titleText.text = "சமையலறை டிப்ஸ்"
        val tips_image = findViewById<View>(R.id.tips_image) as CircleImageView
        tips_image.setImageResource(R.drawable.samayal_tips)
        adapter = ListViewAdapter()
        listView.adapter = adapter
        // getView runs during layout after onCreate returns, so filling the lists here is enough
        // without calling notifyDataSetChanged.
        setada()

        // Without a network no SDK is initialized and nativeAd stays null, so loadAdNativeFullView
        // hides any ad container it is given.
        if (Utils.isNetworkAvailable(this)) {
            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this).setMediationProvider("max")
            AppLovinSdk.initializeSdk(this) {
                loadNativeFullAd(this@TipsActivityFood)
            }
        }
    }

    private fun loadNativeFullAd(context: Activity) {
            val nativeAdLoader = MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
            adLoader = nativeAdLoader
            nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {

                    println("---NativeAd onNativeAdLoaded :")

                    // Destroys the previous ad before replacing it, so only the latest ad is held.
                    if (nativeAd != null) {
                        nativeAdLoader.destroy(nativeAd)
                    }
                    // Save ad for cleanup.

                    nativeAd = ad
                    this@TipsActivityFood.nativeAdView = nativeAdView
                    // Re-runs getView for visible rows so the ad rows pick up the new view.
                    adapter?.notifyDataSetChanged()
                    if (nativeAd != null && this@TipsActivityFood.nativeAdView != null) {
                        println("Ad loaded successfully.")
                    } else {
                        println("Ad failed to load.")
                    }
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                    println("---NativeAd onNativeAdLoadFailed : ${error.code}")
                    println("---NativeAd onNativeAdLoadFailed : ${error.message}")
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    println("---NativeAd onNativeAdClicked :")

                    // Optional click callback
                }
            })

            // The template view passed here is filled by the SDK and handed back as nativeAdView
            // in onNativeAdLoaded.
            nativeAdLoader.loadAd(this.createNativeAdView())
    }

    private fun createNativeAdView(): MaxNativeAdView {
        // Maps view ids in native_banner_custom_ad_view to the ad's title, body, icon, media and
        // call-to-action fields.
        val binder = MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setAdvertiserTextViewId(R.id.advertiser_textView)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setOptionsContentViewGroupId(R.id.ad_options_view)
            .setCallToActionButtonId(R.id.cta_button)
            .build()
        return MaxNativeAdView(binder, this@TipsActivityFood)
    }

    /**
     * A view that already has a parent cannot be added to another ViewGroup (Android throws
     * IllegalStateException). So the ad view is first detached from the row that last showed it,
     * then added to this one. If no ad has loaded yet, the container is hidden. Any exception is
     * only printed.
     */
    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout?) {
        try {
            if (nativeAd != null && nativeAdView != null) {
                val parent = nativeAdView?.parent
                if (parent is ViewGroup) {
                    // This clears every child of the previous container, not just the ad view.
                    parent.removeAllViews()
                }
                nativeAdContainer?.removeAllViews()
                nativeAdContainer?.addView(nativeAdView)
                nativeAdContainer?.visibility = View.VISIBLE
            } else {
                nativeAdContainer?.visibility = View.GONE
            }
        } catch (e: Exception) {
            println("---NativeAd Error :${e.message}")
        }
    }

    private fun setada() {
        // Column 1 holds the tip title and column 3 holds a drawable resource name. Both lists are
        // filled in cursor order, so index i in each describes the same row.
        val tipsCursor = db.getQry("select * from tips_general ")
        // The lists live in the companion object and outlast this activity, so they are cleared to
        // avoid duplicating rows when the activity is created again.
        resipeNames1.clear()
        resipeimg.clear()
        if (tipsCursor.count != 0) {
            listView.visibility = View.VISIBLE
            for (i in 0 until tipsCursor.count) {
                tipsCursor.moveToPosition(i)
                resipeNames1.add(tipsCursor.getString(1))
                resipeimg.add(tipsCursor.getString(3))
            }
        } else {
            // An empty table hides the list entirely; getCount then returns 0.
            listView.visibility = View.GONE
        }
        tipsCursor.close()
    }

    public override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        // The held ad is destroyed before the loader itself.
        nativeAd?.let { adLoader?.destroy(it) }
        adLoader?.destroy()
        super.onDestroy()
    }

    /**
     * Caches the row's child views and is stored in the row's tag, so recycled rows skip
     * findViewById.
     */
    private inner class ViewHolder {
        var addedTextView: TextView? = null
        var addedImageView: ImageView? = null
        var headerlayout: RelativeLayout? = null
        var adLayoutMain: RelativeLayout? = null
        var ad: LinearLayout? = null
        var view: View? = null

    }

    inner class ListViewAdapter : BaseAdapter() {
        var layoutInflater: LayoutInflater
        override fun getCount(): Int {
            return resipeNames1.size
        }

        override fun getItem(position: Int): Any {
            return resipeNames1[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Builds or reuses a row, fills its title and image from the shared lists, wires the
         * click, and decides whether the row shows the ad.
         */
        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            println("adapter position : $position")
            val myView: View
            val mHolder: ViewHolder?
            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout params from XML are not
                // applied against the ListView.
                myView = layoutInflater.inflate(R.layout.search_item, null)
                mHolder = ViewHolder()
                mHolder.addedTextView = myView.findViewById(R.id.header) as TextView
                mHolder.addedImageView = myView.findViewById(R.id.imgg) as ImageView
                mHolder.headerlayout = myView.findViewById(R.id.header_layout) as RelativeLayout
                mHolder.adLayoutMain = myView.findViewById(R.id.adLayoutMain) as RelativeLayout
                mHolder.ad = myView.findViewById(R.id.ads_lay) as LinearLayout
                mHolder.view = myView.findViewById(R.id.view)

                myView.tag = mHolder

            } else {
                myView = convertView
                mHolder = myView.tag as ViewHolder
            }
            Utils.settypeface(this@TipsActivityFood, mHolder.addedTextView!!)
            mHolder.addedTextView!!.setTextColor(Color.BLACK)
            mHolder.addedTextView!!.text =
                HtmlCompat.fromHtml("<font color='#000000'>" + resipeNames1[position] + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Turns the stored drawable name into a resource id at runtime; getIdentifier returns
            // 0 when no drawable has that name.
            val imageResId = resources.getIdentifier(
                resipeimg[position], "drawable",
                packageName
            )
            mHolder.addedTextView!!.text = HtmlCompat.fromHtml("<font color='#000000'>" + resipeNames1[position] + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            mHolder.addedImageView!!.setImageResource(imageResId)
            mHolder.headerlayout!!.setOnClickListener {
                val sp = SharedPreference()
                // Saves the row position, not a database id, so the position only matches a table
                // row while the list keeps query order.
                sp.putInt(this@TipsActivityFood, "IDD", position)
                startActivity(Intent(this@TipsActivityFood, MainActivitytips::class.java))
            }

            // Native ad row at position 2 and every 12 rows after it
            if (Utils.isNetworkAvailable(this@TipsActivityFood)) {

                if (position == 2) {
                    mHolder.view!!.visibility = View.VISIBLE
                    mHolder.adLayoutMain!!.visibility = View.VISIBLE
                    loadAdNativeFullView(mHolder.ad)
                } else {
                    mHolder.view!!.visibility = View.GONE
                    mHolder.adLayoutMain!!.visibility = View.GONE
                }

                // This check runs after the position == 2 check and overwrites its visibility, so
                // it alone decides. Position 2 gives 0 and shows the ad, as do 14 and 26. Position
                // 5 gives 3 and hides it. Position 0 gives -2, because Kotlin's % keeps the sign,
                // so it stays hidden.
                if ((position - 2) % 12 == 0) {
                    mHolder.view!!.visibility = View.VISIBLE
                    mHolder.adLayoutMain!!.visibility = View.VISIBLE
                    loadAdNativeFullView(mHolder.ad)
                } else {
                    mHolder.view!!.visibility = View.GONE
                    mHolder.adLayoutMain!!.visibility = View.GONE
                }
            }

            return myView

        }

        init {
            // Taken from the enclosing activity, so the adapter can only be built inside it.
            layoutInflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    companion object {
        @JvmField
        var resipeNames1 = ArrayList<String>()
        var resipeimg = ArrayList<String>()
    }
}
