/*
 * A question-and-answer home screen that opens two question screens only when the device is online
 * and shows a native ad below them. onCreate first clears the ad state kept in the companion
 * object, then wires the clicks. If the device is online, it starts Audience Network and AppLovin
 * and loads a native ad once the SDK reports it is ready. The loaded ad and its view live in
 * companion fields, so loadAdNativeFullView can reattach them, and onResume does this again later.
 * onDestroy destroys the ad through the stored loader and nulls every field.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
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

import kotlin.jvm.JvmStatic

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

class QuestionAnswerHome : AppCompatActivity() {
    lateinit var back: ImageView
    lateinit var tit: TextView
    lateinit var myrecord: TextView
    lateinit var allrecord: TextView

    /**
     * Enabled from the start, so a system back press always finishes the activity. The back icon
     * also goes through this callback, because its click calls the dispatcher.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need_home)

        // Registered with the activity as lifecycle owner, so the callback follows the activity's
        // lifecycle and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Companion fields outlive any single instance, so a fresh launch releases the ad and drops
        // the view and container kept by an earlier one.
        releaseNativeAd()
        layoutNative = null
        contextNative = null
        nativeAd = null
        nativeAdView = null

        back = findViewById(R.id.back)
        tit = findViewById(R.id.tit)
        myrecord = findViewById(R.id.myrecord)
        allrecord = findViewById(R.id.allrecord)
        myrecord = findViewById(R.id.myrecord)

        tit.setText("கேள்வி பதில்")
        myrecord.setText("கேள்வி சேர்க்க")
        allrecord.setText("அனைத்து கேள்விகளையும் பார்க்க")
        myrecord.setText("உங்கள் கேள்வியை சேர்க்க")

        back.setOnClickListener(View.OnClickListener { onBackPressedDispatcher.onBackPressed() })
        val Morrecord = findViewById<LinearLayout>(R.id.allrecordlay)

        // Connectivity is checked at the moment of each click, not at creation. When offline, a
        // centered toast is shown and no activity starts.
        findViewById<LinearLayout>(R.id.myrecordlay).setOnClickListener(View.OnClickListener {
            val con: Context = this@QuestionAnswerHome
            if (Utils.isNetworkAvailable(con)) {
                startActivity(Intent(con, QuestionAndAnswerId::class.java))
            } else {
                Utils.toast_center(con, "இணைய சேவையை சரிபார்க்கவும்")
            }
        })

        Morrecord.setOnClickListener(View.OnClickListener {
            val con: Context = this@QuestionAnswerHome
            if (Utils.isNetworkAvailable(con)) {
                startActivity(Intent(con, QuestionAndAnswer::class.java))
            } else {
                Utils.toast_center(con, "இணைய சேவையை சரிபார்க்கவும்")
            }
        })



        val nativeAdContainer = findViewById<LinearLayout>(R.id.ads_lay)
        var ad_back_lay = findViewById<RelativeLayout>(R.id.adLayoutMain)
        // The ad area is shown or hidden from connectivity only at this point. onResume checks
        // again each time the screen returns.
        if (Utils.isNetworkAvailable(this)) {
            ad_back_lay.visibility = View.VISIBLE
            // Initialize the SDK with a configuration and register SDK initialization listener
            AudienceNetworkAds.initialize(this)
            AppLovinSdk.getInstance(this).setMediationProvider("max")
            // Loading waits for the SDK's initialization callback. The configuration it receives
            // is not read.
            AppLovinSdk.initializeSdk(
                this
            ) { configuration ->
                loadNativeFullAd(this, nativeAdContainer)
            }
        } else {
            ad_back_lay.visibility = View.GONE
        }
    }

    /**
     * Stores the loader in the companion adLoader so releaseNativeAd can destroy it, and loads
     * into a new template view from createNativeAdView.
     */
    private fun loadNativeFullAd(context: Activity, nativeAdContainer: LinearLayout) {
        val nativeAdLoader = MaxNativeAdLoader(
            resources.getString(R.string.Native_full), context
        )
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(
                nativeAdView: MaxNativeAdView?, ad: MaxAd
            ) {
                println("---NativeAd onNativeAdLoaded :")
                // Clean up any pre-existing native ad to prevent memory leaks.
                if (Companion.nativeAd != null) {
                    nativeAdLoader.destroy(Companion.nativeAd)
                }

                // Save ad for cleanup.
                Companion.nativeAd = ad
                // Kept in the companion so onResume can attach the same view again without a new
                // load.
                Companion.nativeAdView = nativeAdView


                // Add ad view to view.
                if (layoutNative != null && contextNative != null) {
                    loadAdNativeFullView(context, nativeAdContainer)
                } else {
                    loadAdNativeFullView(context, nativeAdContainer)
                }
            }

            // A failure is only printed. nativeAd keeps its previous value, and the container is
            // left as it was.
            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : " + error.code)
                println("---NativeAd onNativeAdLoadFailed : " + error.message)
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                // Optional click callback
                println("---NativeAd onNativeAdClicked :")
            }
        })
        nativeAdLoader.loadAd(createNativeAdView())
    }

    /**
     * The binder maps view ids in native_banner_custom_ad_view to ad parts (title, body, icon,
     * media, options, call to action), and the SDK fills those views.
     */
    private fun createNativeAdView(): MaxNativeAdView {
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

    /**
     * A new ad is loaded only in onCreate. Here the stored view is reattached only if an ad has
     * already loaded.
     */
    override fun onResume() {
        super.onResume()
        val nativeAdContainer = findViewById<LinearLayout>(R.id.ads_lay)
        var ad_back_lay = findViewById<RelativeLayout>(R.id.adLayoutMain)
        if (Utils.isNetworkAvailable(this)) {
            ad_back_lay.visibility = View.VISIBLE
            if (nativeAd != null) {
                println("---NativeAd onResume")
                loadAdNativeFullView(this, nativeAdContainer)
            }
        } else {
            ad_back_lay.visibility = View.GONE
        }
    }

    /**
     * Releases the ad before the superclass tears the activity down.
     */
    override fun onDestroy() {
        releaseNativeAd()
        super.onDestroy()
    }

    /**
     * The ad is destroyed while adLoader is still set, then the loader itself, then every
     * reference is dropped. If adLoader is already null, the ad is not destroyed but its reference
     * is still cleared.
     */
    private fun releaseNativeAd() {
        nativeAd?.let { adLoader?.destroy(it) }
        adLoader?.destroy()
        adLoader = null
        layoutNative = null
        contextNative = null
        nativeAd = null
        nativeAdView = null
    }

    /**
     * These fields are static and outlive any single activity instance. contextNative and
     * layoutNative keep a reference to the last activity and container until they are nulled.
     */
    companion object {
        // Native Ad Helper
        var nativeAd: MaxAd? = null
        var nativeAdView: MaxNativeAdView? = null
        var layoutNative: LinearLayout? = null
        var contextNative: Context? = null
        private var adLoader: MaxNativeAdLoader? = null

        /**
         * Records the container and context, then detaches the ad view from any current parent,
         * because a view with a parent cannot be added elsewhere. This clears every child of that
         * parent, not just the ad. Example: onResume passes the same container, so the container
         * is emptied and the view is added back.
         */
        @JvmStatic
        fun loadAdNativeFullView(context: Context?, nativeAdContainer: LinearLayout) {
            layoutNative = nativeAdContainer
            contextNative = context

            try {
                // Remove nativeAdView from its parent, if exists
                val adViewParent = if (nativeAdView != null) nativeAdView!!.parent else null
                if (adViewParent is ViewGroup) {
                    adViewParent.removeAllViews()
                }

                // With no loaded ad, the container's contents and visibility stay unchanged. Any
                // exception from the view calls is printed, not thrown.
                nativeAd?.let {
                    nativeAdContainer.removeAllViews()
                    nativeAdContainer.addView(nativeAdView)
                    nativeAdContainer.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                println("---NativeAd Error :" + e.message)
            }
        }
    }
}
