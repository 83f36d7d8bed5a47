/*
 * Shows the contractor menu screen, whose two rows open ContractorListId or ContractorList when a
 * network is available, and fills an ad area with an AppLovin MAX native ad. Once the ad SDK
 * finishes initialising, loadNativeFullAd builds the ad view from a custom layout and starts
 * loading. The loaded ad and its view are kept in companion fields, so another screen can show the
 * same ad by calling loadAdNativeFullView with its own container. onDestroy releases the ad this
 * screen loaded and clears the shared container and context.
 */
package brinoria.samayalkurippu.newpart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AudienceNetworkAds

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

class ContractorHome : AppCompatActivity() {

    /**
     * Created enabled, so the system back gesture finishes this activity; the back icon below goes
     * through the same dispatcher and gets the same result.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }
    lateinit var allrecord: TextView
    lateinit var back: ImageView
    lateinit var myrecord: TextView
    lateinit var tit: TextView
    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var loadedAd: MaxAd? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need_home)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        // Clearing the shared fields here means loadAdNativeFullView adds nothing until this
        // screen's own ad arrives, and onNativeAdLoaded has no stored ad to destroy on its first
        // load.
        layoutNative = null
        contextNative = null
        nativeAd = null
        nativeAdView = null
        back = findViewById(R.id.back)
        tit = findViewById(R.id.tit)
        myrecord = findViewById(R.id.myrecord)
        allrecord = findViewById(R.id.allrecord)
        tit.setText("சமையல் காண்ட்ராக்டர்")
        myrecord.setText("சமையல் காண்ட்ராக்டர் சேர்க்க")
        allrecord.setText("சமையல் காண்ட்ராக்டர் பார்க்க")
        val home = this@ContractorHome
        back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        val allrecordlay = findViewById<LinearLayout>(R.id.allrecordlay)
        // Both rows check the network first; without it only Utils.toast_center is called with a
        // message, and no screen opens.
        findViewById<LinearLayout>(R.id.myrecordlay).setOnClickListener {
            if (Utils.isNetworkAvailable(home)) {
                home.startActivity(Intent(home, ContractorListId::class.java))
            } else {
                Utils.toast_center(home, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        allrecordlay.setOnClickListener {
            if (Utils.isNetworkAvailable(home)) {
                home.startActivity(Intent(home, ContractorList::class.java))
            } else {
                Utils.toast_center(home, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }


        val bannerAdsLayout = findViewById<LinearLayout>(R.id.ads_lay)
        val bannerAdRLay = findViewById<RelativeLayout>(R.id.adLayoutMain)
        // Offline, the whole ad area is hidden. Online, Audience Network is set up and MAX is
        // chosen as the mediation provider before the SDK starts, and the ad request waits for the
        // initialisation callback.
        if (Utils.isNetworkAvailable(this)) {
            bannerAdRLay.visibility = View.VISIBLE

            AudienceNetworkAds.initialize(home)
            AppLovinSdk.getInstance(home).mediationProvider = "max"
            AppLovinSdk.initializeSdk(home) { configuration -> loadNativeFullAd(home, bannerAdsLayout) }
        } else {
            bannerAdRLay.visibility = View.GONE
        }
    }

    /**
     * The listener captures context and nativeAdContainer, so a late-arriving ad is still placed
     * in this screen's container.
     */
    private fun loadNativeFullAd(context: Context, nativeAdContainer: LinearLayout) {
        val loader = MaxNativeAdLoader(resources.getString(R.string.Native_full), this)
        nativeAdLoader = loader
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(smallNativeAdView: MaxNativeAdView?, bigNativeAd: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // Any ad already held in the shared field is destroyed through this loader before
                // it is replaced, so nativeAd holds one ad at a time.
                if (nativeAd != null) {
                    loader.destroy(nativeAd)
                }
                nativeAd = bigNativeAd
                // loadedAd marks the ad that this screen owns; onDestroy compares it with the
                // shared field.
                loadedAd = bigNativeAd
                nativeAdView = smallNativeAdView
                if (layoutNative != null && contextNative != null) {
                    loadAdNativeFullView(context, nativeAdContainer)
                } else {
                    loadAdNativeFullView(context, nativeAdContainer)
                }
            }

            // Failures are only logged, and the container keeps whatever it showed before.
            override fun onNativeAdLoadFailed(s: String, maxError: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $s")
                println("---NativeAd onNativeAdLoadFailed : " + maxError.code)
                println("---NativeAd onNativeAdLoadFailed : " + maxError.message)
            }

            override fun onNativeAdClicked(maxAd: MaxAd) {
                println("---NativeAd onNativeAdClicked :")

            }
        })
        // The SDK fills in the template view passed here and hands it back as smallNativeAdView.
        loader.loadAd(createNativeAdView())
    }

    private fun createNativeAdView(): MaxNativeAdView {
        // Each ID maps one part of the ad to a view in native_banner_custom_ad_view, so the layout
        // must contain every one of these IDs.
        val binder: MaxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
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

    }

    override fun onDestroy() {
        // The shared ad and its view are released when they are the ones this screen loaded; the
        // list screen only shows them, and it may be the last one to have set the container and
        // context.
        loadedAd?.let { nativeAdLoader?.destroy(it) }
        if (nativeAd === loadedAd) {
            nativeAd = null
            nativeAdView = null
        }
        // The companion fields would otherwise keep this finished activity's View and Context
        // reachable.
        layoutNative = null
        contextNative = null
        loadedAd = null
        // The loader itself is destroyed only after the ad loaded through it has been released.
        nativeAdLoader?.destroy()
        nativeAdLoader = null
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun loadAdNativeFullView(context: Context?, nativeAdContainer: LinearLayout) {
            layoutNative = nativeAdContainer
            contextNative = context
            try {
                if (nativeAdView != null) {
                    (nativeAdView!!.parent as? ViewGroup)?.removeAllViews()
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

        /**
         * These companion fields are shared by every screen that shows the ad, and they outlive
         * any single activity.
         */
        var nativeAd: MaxAd? = null
        var nativeAdView: MaxNativeAdView? = null
        var layoutNative: LinearLayout? = null
        var contextNative: Context? = null
    }
}
