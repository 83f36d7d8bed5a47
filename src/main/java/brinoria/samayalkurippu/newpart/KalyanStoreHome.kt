/*
 * Shows a home screen with two entries that open KalyanStoreListId or KalyanStoreList, and each
 * entry opens its screen only when Utils reports a network connection. When the device is online,
 * it initializes Audience Network and the AppLovin SDK with the "max" mediation provider. In the
 * SDK init callback it loads a native ad into a custom view built by createNativeAdView. The
 * loaded ad and its view are kept in companion-object fields shared by every instance, and
 * loadAdNativeFullView moves that view into the ad container. onDestroy frees this instance's
 * loader and ad, and it clears the shared fields only while they still point at this activity's ad
 * or context.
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
import com.applovin.sdk.AppLovinSdkConfiguration
import com.facebook.ads.AudienceNetworkAds

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

class KalyanStoreHome : AppCompatActivity() {

    /**
     * Enabled from creation, so the system back gesture always finishes this activity, and the
     * back icon goes through the same dispatcher to reach it.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        }

    lateinit var back: ImageView
    lateinit var tit: TextView
    lateinit var myrecord: TextView
    lateinit var allrecord: TextView

    /**
     * Per-instance handles, kept apart from the shared companion fields, so onDestroy frees only
     * what this activity created.
     */
    private var adLoader: MaxNativeAdLoader? = null
    private var loadedAd: MaxAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need_home)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        // Resets the shared ad state on every create, so loadAdNativeFullView adds nothing until
        // this instance's own ad arrives.
        layoutNative = null
        contextNative = null
        nativeAd = null
        nativeAdView = null


        back = findViewById(R.id.back)
        tit = findViewById(R.id.tit)
        myrecord = findViewById(R.id.myrecord)
        allrecord = findViewById(R.id.allrecord)

        tit.text = "கல்யாண் ஸ்டோர்"
        myrecord.text = "கல்யாண் ஸ்டோர் சேர்க்க"
        allrecord.text = "கல்யாண் ஸ்டோர் பார்க்க"

        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        val allrecordlay: LinearLayout = findViewById(R.id.allrecordlay)
        val myrecordlay: LinearLayout = findViewById(R.id.myrecordlay)

        // Both entries check connectivity before navigating and show a centred toast instead when
        // offline.
        myrecordlay.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                startActivity(Intent(this, KalyanStoreListId::class.java))
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        allrecordlay.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                startActivity(Intent(this, KalyanStoreList::class.java))
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }

        }

        val ad_layout = findViewById<LinearLayout>(R.id.ads_lay)
        val large_banner_Layout = findViewById<RelativeLayout>(R.id.adLayoutMain)

        val activity = this

        // The ad area is shown and the SDKs are initialized only when online; offline,
        // adLayoutMain is GONE and no ad is requested.
        if (Utils.isNetworkAvailable(activity)) {
            large_banner_Layout.visibility = View.VISIBLE
            AudienceNetworkAds.initialize(activity)
            AppLovinSdk.getInstance(activity).mediationProvider = "max"
            // The ad request waits for SDK initialization to finish; the configuration argument is
            // not read.
            AppLovinSdk.initializeSdk(activity) { configuration: AppLovinSdkConfiguration? ->
                loadNativeFullAd(
                    activity,
                    ad_layout
                )

            }
        } else {
            large_banner_Layout.visibility = View.GONE
        }

    }

    /**
     * Builds a loader for the unit id in R.string.Native_full, stores it in adLoader so onDestroy
     * can release it, attaches the listener, and then requests an ad rendered into a fresh view.
     */
    private fun loadNativeFullAd(activity: Activity, ad_layout: LinearLayout) {

        val nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.Native_full), activity)
        adLoader = nativeAdLoader

        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {

                println("---NativeAd onNativeAdLoaded :")

                // Destroys any ad still held in the shared field before replacing it, so a second
                // successful load releases the first ad.
                if (KalyanStoreHome.nativeAd != null) {
                    nativeAdLoader.destroy(KalyanStoreHome.nativeAd)
                }
                // The shared field and loadedAd now hold the same object, and onDestroy compares
                // them by identity to decide whether to clear the shared state.
                KalyanStoreHome.nativeAd = ad
                loadedAd = ad
                KalyanStoreHome.nativeAdView = nativeAdView
                if (layoutNative != null && KalyanStoreHome.contextNative != null) {
                    KalyanStoreHome.loadAdNativeFullView(activity, ad_layout)
                } else {
                    KalyanStoreHome.loadAdNativeFullView(activity, ad_layout)
                }
            }

            // Failures are only logged, and the container keeps whatever it already showed.
            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : ${adUnitId}")
                println("---NativeAd onNativeAdLoadFailed : ${error.code}")
                println("---NativeAd onNativeAdLoadFailed : ${error.message}")
            }

            override fun onNativeAdClicked(ad: MaxAd) {

                // AppLovin SDK notified us that a native ad has been clicked.
                println("---NativeAd onNativeAdClicked :")
            }
        })

        nativeAdLoader.loadAd(createNativeAdView())
    }

    /**
     * The binder maps ids in native_banner_custom_ad_view to the ad's title, body, icon, media,
     * options and call-to-action, and the view uses this activity as its context.
     */
    private fun createNativeAdView(): MaxNativeAdView {

        // Create the native ad view binder.
        val binderBuilder = MaxNativeAdViewBinder.Builder(R.layout.native_banner_custom_ad_view)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setAdvertiserTextViewId(R.id.advertiser_textView)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setOptionsContentViewGroupId(R.id.ad_options_view)
            .setCallToActionButtonId(R.id.cta_button)

        return MaxNativeAdView(binderBuilder.build(), this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Order matters: first this instance's ad is destroyed, then the shared references are
        // dropped if they point to that ad, then the loader itself is destroyed.
        val loader = adLoader
        if (loader != null) {
            loadedAd?.let { loader.destroy(it) }
            if (nativeAd != null && nativeAd === loadedAd) {
                nativeAd = null
                nativeAdView = null
            }
            loader.destroy()
        }
        adLoader = null
        loadedAd = null
        // Clears the layout and context only if this activity set them, so a newer instance's
        // container survives when an older one is destroyed.
        if (contextNative === this) {
            layoutNative = null
            contextNative = null
        }
        super.onDestroy()
    }

    /**
     * Shared by all instances; cleared when the activity that set them is destroyed.
     */
    companion object {
        /**
         * The last context passed to loadAdNativeFullView, checked by identity in onDestroy.
         */
        var contextNative: Context? = null

        var layoutNative: LinearLayout? = null

        var nativeAd: MaxAd? = null

        var nativeAdView: MaxNativeAdView? = null


        /**
         * Records the layout and context, detaches nativeAdView by clearing all children of its
         * current parent, and then, only if an ad is held, puts the view into ad_layout as its
         * sole child and makes it visible. Any exception is printed rather than rethrown.
         */
        @JvmStatic
        fun loadAdNativeFullView(context: Context?, ad_layout: LinearLayout) {

            layoutNative = ad_layout
            contextNative = context

            try {
                if (nativeAdView != null) {
                    val parent = nativeAdView!!.parent
                    if (parent is ViewGroup) {
                        parent.removeAllViews()
                    }
                }
                // With no ad held, ad_layout keeps its previous children and visibility.
                if (nativeAd != null) {
                    ad_layout.removeAllViews()
                    ad_layout.addView(nativeAdView)
                    ad_layout.visibility = LinearLayout.VISIBLE
                }
            } catch (e: java.lang.Exception) {
                println("---NativeAd Error :${e.message}")
            }
        }

    }
}
