/*
 * Shows a home screen with two rows: one opens FoodNeedListId and the other opens FoodNeedList,
 * but only when the network is reachable; otherwise a centered toast appears. When online at
 * creation, it starts the Audience Network and AppLovin SDKs and, once AppLovin reports ready,
 * loads one native ad through a MaxNativeAdLoader. The loaded ad and its view go into companion
 * (static) fields, and loadAdNativeFullView moves that view into a container. onCreate clears
 * these fields before any load, and onDestroy destroys the loader and clears the static ad only if
 * this screen still owns it.
 */
package brinoria.samayalkurippu.newpart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import kotlin.jvm.JvmStatic
import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

class FoodNeedHome : AppCompatActivity() {

    lateinit var back: ImageView
    private var adLoader: MaxNativeAdLoader? = null
    /**
     * The ad this instance loaded, kept apart from the static nativeAd so onDestroy can tell
     * whether the shared field still points at this screen's ad.
     */
    private var loadedAd: MaxAd? = null
    /**
     * Back always finishes this activity, and the back icon sends its click through the
     * dispatcher, so both paths end here.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) { // default to enabled
            override fun handleOnBackPressed() {
                finish()
            }
        }

    companion object {
        /**
         * Static fields outlive any one activity and hold the latest ad, its view, and the last
         * container and context passed to loadAdNativeFullView.
         */
        var nativeAd: MaxAd? = null
        var nativeAdView: MaxNativeAdView? = null

        var layoutNative: LinearLayout? = null
        var contextNative: Context? = null

        @JvmStatic
        fun loadAdNativeFullView(context: Context?, nativeAdContainer: LinearLayout) {
            layoutNative = nativeAdContainer
            this@Companion.contextNative = context

            try {
                if (nativeAdView != null) {

                    val parent: ViewParent? = nativeAdView!!.parent
                    val parentViewGroup: ViewGroup? = parent as? ViewGroup
                    // This clears every child of the old parent, not just the ad view.
                    parentViewGroup?.removeAllViews()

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


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need_home)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        // Clears static state left by an earlier screen before this screen loads its own ad.
        layoutNative = null
        contextNative = null
        nativeAd = null
        nativeAdView = null
        back = findViewById(R.id.back)
        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        val myrecordlay = findViewById<LinearLayout>(R.id.myrecordlay)
        val allrecordlay = findViewById<LinearLayout>(R.id.allrecordlay)
        myrecordlay.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                startActivity(Intent(this, FoodNeedListId::class.java))
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        allrecordlay.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                startActivity(Intent(this, FoodNeedList::class.java))
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }

        }

        //-----AD------
        val ads_lay = findViewById<LinearLayout>(R.id.ads_lay)
        val bannerLayoutAd = findViewById<RelativeLayout>(R.id.adLayoutMain)
        // The network is checked once, at creation; when offline, the ad area is hidden and no SDK
        // is started.
        if (Utils.isNetworkAvailable(this)) {
            bannerLayoutAd.visibility = View.VISIBLE
            AudienceNetworkAds.initialize(this@FoodNeedHome)
            AppLovinSdk.getInstance(this@FoodNeedHome).setMediationProvider("max")
            // Loading waits for this callback, so no ad request is made before the SDK is ready;
            // the configuration is not read.
            AppLovinSdk.initializeSdk(this@FoodNeedHome) { configuration: AppLovinSdkConfiguration? ->
                // AppLovin SDK is initialized, start loading ads
                loadNativeFullAd(this@FoodNeedHome, ads_lay)
            }
        } else {
            bannerLayoutAd.visibility = View.GONE
        }
    }

    private fun loadNativeFullAd(context: Activity, nativeAdContainer: LinearLayout) {

        // The ad unit ID comes from a string resource, and the loader is kept in adLoader so
        // onDestroy can release it.
        val nativeAdLoader = MaxNativeAdLoader(resources.getString(R.string.Native_full), context)
        adLoader = nativeAdLoader

        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {

                println("---NativeAd onNativeAdLoaded :")

                // Any ad already in the static field is destroyed through this loader before it is
                // replaced, so only the newest ad is kept.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd)
                }

                nativeAd = ad // Ad reference that must be kept so it can be destroyed
                loadedAd = ad
                FoodNeedHome.nativeAdView = nativeAdView

                // Both branches make the same call, so the view always goes into this screen's
                // container whatever the static fields hold.
                if (layoutNative != null && contextNative != null) {
                    loadAdNativeFullView(context, nativeAdContainer)
                } else {
                    loadAdNativeFullView(context, nativeAdContainer)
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
        // The template from createNativeAdView is passed to the request, and the SDK returns a
        // filled view in onNativeAdLoaded.
        nativeAdLoader.loadAd(createNativeAdView())
    }

    private fun createNativeAdView(): MaxNativeAdView {
        // Maps each ad asset to a view ID in native_banner_custom_ad_view, and each ID must exist
        // in that layout.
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

    override fun onDestroy() {
        // The loaded ad is destroyed before the loader itself.
        adLoader?.let { loader ->
            loadedAd?.let { loader.destroy(it) }
            loader.destroy()
        }
        // Identity (===) is compared, so an ad stored later by another screen is left in place.
        if (nativeAd === loadedAd) {
            nativeAd = null
            nativeAdView = null
        }
        // The list screen may be the last one to have set these, so they are cleared either way.
        contextNative = null
        layoutNative = null
        adLoader = null
        loadedAd = null
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
    }
}
