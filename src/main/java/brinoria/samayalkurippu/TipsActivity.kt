/*
 * Shows a list of tips read from the local database and places a single AppLovin native ad into
 * some of its rows when the device is online. onCreate fills the companion arrays through setada
 * and attaches ListViewAdapter; only after that, and only if the network is up, are the ad SDKs
 * initialized and loadNativeFullAd started. When an ad arrives, its view and MaxAd are kept in
 * fields and the adapter is refreshed, so getView can move that one view into the ad row it binds
 * through loadAdNativeFullView. Tapping a row saves its position under "IDD" and opens
 * MainActivity5, and onDestroy releases the ad and its loader.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.content.Context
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
import com.applovin.sdk.AppLovinSdkConfiguration
import com.facebook.ads.AudienceNetworkAds

class TipsActivity : AppCompatActivity() {
    lateinit var db: DataBaseHelper
    lateinit var adslay: LinearLayout
    /**
     * Only one ad view exists at a time; it is moved between ad rows as they are bound.
     */
    var nativeAdView: MaxNativeAdView? = null
    var nativeAd: MaxAd? = null
    private var adLoader: MaxNativeAdLoader? = null

    var adapter: ListViewAdapter? = null
    var pos = 1
    private lateinit var listView: ListView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips)
        db= DataBaseHelper(this)
        adslay=findViewById<View>(R.id.ads_lay) as LinearLayout
        listView = findViewById<View>(R.id.listView) as ListView
        // Runs before the ad SDK starts, so adapter is already set, or left null for an empty
        // table, by the time an ad can arrive and refresh it.
        setada()


        if (Utils.isNetworkAvailable(this)) {

            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this).mediationProvider = "max"
            // The ad load starts only from this completion callback, once the SDK reports it is
            // initialized; the configuration argument is not used.
            AppLovinSdk.initializeSdk(this) { configuration: AppLovinSdkConfiguration? ->   loadNativeFullAd(this) }

        }
    }
    private fun loadNativeFullAd(context: Activity) {
        val nativeAdLoader = MaxNativeAdLoader(resources.getString(R.string.Native_banner), context)
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {

            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // A repeat load replaces the earlier ad, which is destroyed through the loader
                // before its reference is overwritten.
                if (this@TipsActivity.nativeAd != null) {
                    nativeAdLoader.destroy(this@TipsActivity.nativeAd)
                }
                this@TipsActivity.nativeAd = ad
                this@TipsActivity.nativeAdView = nativeAdView
                // Rebinding the visible rows lets getView place the newly arrived view; the safe
                // call covers an empty tips table, where adapter stays null.
                adapter?.notifyDataSetChanged()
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

        // The template view is handed to the loader, which fills it and returns it in
        // onNativeAdLoaded.
        nativeAdLoader.loadAd(createNativeAdView())
    }
    private fun createNativeAdView(): MaxNativeAdView {
        // Each setter maps an ad asset to a view id, so every id must exist in
        // native_banner_custom_ad_view.
        val binder = MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
            .setTitleTextViewId(R.id.title_text_view).setBodyTextViewId(R.id.body_text_view)
            .setAdvertiserTextViewId(R.id.advertiser_textView).setIconImageViewId(R.id.icon_image_view).
            setMediaContentViewGroupId(R.id.media_view_container).
            setOptionsContentViewGroupId(R.id.ad_options_view).setCallToActionButtonId(R.id.cta_button)
            .build()
        return MaxNativeAdView(binder, this)
    }
    private fun loadAdNativeFullView(nativeAdContainer: LinearLayout?) {
        try {
            if (nativeAd != null && nativeAdView != null) {
                (nativeAdView!!.parent as? ViewGroup)?.removeView(nativeAdView)
                nativeAdContainer?.removeAllViews()
                nativeAdContainer?.addView(nativeAdView)
                nativeAdContainer?.visibility=View.VISIBLE
            }else{
                // Before any ad has loaded, only this inner container is hidden, while the row's
                // outer ad area may still be visible.
                nativeAdContainer?.visibility=View.GONE

            }
        } catch (e: Exception) {
            println("---NativeAd Error :"+e.message)
        }
    }


    private fun setada() {

        // Throws if getQry returns null. Column 3 supplies the tip title and column 1 the drawable
        // name used by getView.
        val qry = db.getQry("select * from tips ")!!

        if (qry.count != 0) {

            listView.visibility = View.VISIBLE

            // Both arrays are sized to the row count, so index i of each matches cursor row i;
            // with an empty table they keep whatever the companion object already held.
            resipeNames1 = arrayOfNulls(qry.count)
            resipeimg = arrayOfNulls(qry.count)



            for (i in 0 until qry.count) {

                qry.moveToPosition(i)
                resipeNames1!![i] = qry.getString(3)
                resipeimg!![i] = qry.getString(1)
            }
            adapter = ListViewAdapter()
            listView.adapter = adapter
        } else {
            listView.visibility = View.GONE


        }
        // The cursor is closed once its rows are copied, so the adapter reads only the arrays.
        qry.close()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The current ad is destroyed before the loader itself.
        nativeAd?.let { adLoader?.destroy(it) }
        adLoader?.destroy()
        super.onDestroy()
    }
    inner class ListViewAdapter : BaseAdapter() {
        var layoutInflater: LayoutInflater

        init {

            layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            // Reads the companion array, so the count follows whatever setada last stored there.
            return resipeNames1!!.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertViewtip: View?, parent: ViewGroup): View? {

            var convertView = convertViewtip
            val holder: ViewHolder
            // New rows cache their child views in a ViewHolder stored as the tag, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.search_item, null)

                holder = ViewHolder()
                holder.addedTextView = convertView!!.findViewById<View>(R.id.header) as TextView
                holder.addedImageView = convertView.findViewById<View>(R.id.imgg) as ImageView
                holder.headerlayout = convertView.findViewById(R.id.header_layout)
                holder.adLayoutMain = convertView.findViewById(R.id.adLayoutMain)
                holder.ad = convertView.findViewById(R.id.ads_lay)
                holder.view = convertView.findViewById(R.id.view)

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            val context = this@TipsActivity
            Utils.settypeface(context, holder.addedTextView!!)
            holder.addedTextView!!.setTextColor(Color.BLACK)

            holder.addedTextView!!.text = HtmlCompat.fromHtml("<font color='#000000'>" + resipeNames1!![position] + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            // getIdentifier returns 0 when no drawable has the stored name.
            val resID = resources.getIdentifier(resipeimg!![position], "drawable", packageName)
            holder.addedTextView!!.setText(HtmlCompat.fromHtml("<font color='#000000'>" + resipeNames1!![position] + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY))
            holder.addedImageView!!.setImageResource(resID)
            // The listener is set again on every bind, so a recycled row always saves its current
            // position under IDD before MainActivity5 starts.
            convertView.setOnClickListener {
                val pre = SharedPreference()
                pre.putInt(this@TipsActivity, "IDD", position)

                startActivity(Intent(this@TipsActivity, MainActivity5::class.java))

            }

            // Native ad row at position 2 and every 12th row after it
            if (Utils.isNetworkAvailable(this@TipsActivity)) {
                if (position == 2) {
                    holder.view!!.visibility=View.VISIBLE
                    holder.adLayoutMain!!.visibility=View.VISIBLE
                    loadAdNativeFullView(holder.ad)
                } else {
                    holder.view!!.visibility=View.GONE
                    holder.adLayoutMain!!.visibility=View.GONE

                }
                // This second test settles the final visibility of every row. Position 2 gives 0 %
                // 12 = 0 and position 14 gives 12 % 12 = 0, so both show the ad. Positions 0 and 1
                // give -2 and -1 and stay hidden. For position 2 the ad is placed twice.
                if ((position - 2) % 12 == 0) {
                    holder.view!!.visibility=View.VISIBLE
                    holder.adLayoutMain!!.visibility=View.VISIBLE

                    loadAdNativeFullView(holder.ad)
                } else {
                    holder.view!!.visibility=View.GONE
                    holder.adLayoutMain!!.visibility=View.GONE

                }

            }
            return convertView

        }
    }

    /**
     * Holds the child views of one search_item row; ad is the row's ad container and adLayoutMain
     * the area around it.
     */
    private class ViewHolder {
        var addedTextView: TextView? = null
        var addedImageView: ImageView? = null
        var ad:LinearLayout? = null
        var headerlayout: RelativeLayout? = null
        var adLayoutMain: RelativeLayout? = null
        var view:View? = null

    }

    companion object {

        /**
         * Kept in the companion object, so these arrays outlive the activity and are shared by all
         * its instances; setada overwrites them only when the table has rows.
         */
        var resipeNames1: Array<String?>? = arrayOfNulls(0)
        var resipeimg: Array<String?>? = arrayOfNulls(0)
    }

}
