/*
 * A trader home screen with two entries, each opening a list screen after a network check, plus a
 * native ad. The loaded ad and its view live in the companion object, so loadAdNativeFullView can
 * place that ad into whatever container it is given and remembers the last container and context.
 * adLoader and loadedAd record what this instance loaded. onDestroy uses identity checks so it
 * clears the shared fields only while they still point at this instance's ad or context. onCreate
 * resets the shared fields first, so an ad held from an earlier instance is not reused.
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

import brinoria.samayalkurippu.R
import brinoria.samayalkurippu.Utils

class ViyaparigalHome : AppCompatActivity() {
    lateinit var back: ImageView
    lateinit var tit: TextView
    lateinit var myrecord: TextView
    lateinit var allrecord: TextView
    /**
     * Per-instance records of the loader and ad, kept apart from the companion's nativeAd. They
     * let onDestroy release only what this activity created.
     */
    private var adLoader: MaxNativeAdLoader? = null
    private var loadedAd: MaxAd? = null
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need_home)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // These companion fields are shared by every instance. Clearing them here drops any ad,
        // view or container left by a previous screen before the new load.
        layoutNative = null
        contextNative = null
        nativeAd = null
        nativeAdView = null

        back = findViewById(R.id.back)
        tit = findViewById(R.id.tit)
        myrecord = findViewById(R.id.myrecord)
        allrecord = findViewById(R.id.allrecord)

        tit.text = "வியாபாரிகள்"
        myrecord.text = "வியாபாரிகள் சேர்க்க"
        allrecord.text = "வியாபாரிகள் பார்க்க"

        back.setOnClickListener{onBackPressedDispatcher.onBackPressed()}
        var allrecordlay = findViewById<LinearLayout>(R.id.allrecordlay)
        var myrecordlay = findViewById<LinearLayout>(R.id.myrecordlay)

        // Network is checked per tap. Offline, only a centered toast appears.
        myrecordlay.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                val intent = Intent(this, ViyaparigalListId::class.java)
                startActivity(intent)
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // The same check guards the list of all traders.
        allrecordlay.setOnClickListener{
            if (Utils.isNetworkAvailable(this)) {
                val intent = Intent(this, ViyaparigalList::class.java)
                startActivity(intent)
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        val ads_lay = findViewById<LinearLayout>(R.id.ads_lay)
        val layad = findViewById<RelativeLayout>(R.id.adLayoutMain)
        // Offline, the ad area is hidden and no SDK or loader is created, so adLoader stays null.
        if (Utils.isNetworkAvailable(this)) {
            layad.visibility = View.VISIBLE
            AudienceNetworkAds.initialize(this)

            AppLovinSdk.getInstance(this).mediationProvider = "max"
            AppLovinSdk.initializeSdk(this) {
           // The activity is passed explicitly as the loader's context.
           loadNativeFullAd(this@ViyaparigalHome, ads_lay)

            }
        } else {
            layad.visibility = View.GONE
        }
    }
    // Native ad state shared so a loaded ad can be shown in another container
    companion object{
        var contextNative: Context?=null
        var layoutNative: LinearLayout?=null
        var nativeAd: MaxAd? = null
        var nativeAdView: MaxNativeAdView? = null

        /**
         * The container and context are stored even when no ad is loaded yet.
         */
        @JvmStatic
        fun loadAdNativeFullView(context: Context?, nativeAdContainer: LinearLayout) {
            layoutNative = nativeAdContainer
            contextNative = context
            try {
                // A view can have only one parent, so the ad view is detached before addView.
                // Without this, addView throws IllegalStateException. removeAllViews empties the
                // whole former parent, not only the ad view.
                if (nativeAdView != null) {
                    (nativeAdView!!.parent as? ViewGroup)?.removeAllViews()
                }
                // With no ad loaded, the container's contents and visibility are left as they are.
                if (nativeAd != null) {
                    nativeAdContainer.removeAllViews()
                    nativeAdContainer.addView(nativeAdView)
                    nativeAdContainer.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Any exception is only printed, and the container stays as it was.
                println("---NativeAd Error :${e.message}")
            }

        }

    }

    /**
     * The loader is also kept for release at destroy; the listener captures it so it can destroy the previous ad.
     */
    private fun loadNativeFullAd(context: Activity, nativeAdContainer: LinearLayout) {
        // Create a native ad loader
        val nativeAdLoader = MaxNativeAdLoader(
            resources.getString(R.string.Native_full),
            context
        )
        // Kept so onDestroy can release this loader.
        adLoader = nativeAdLoader
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (nativeAd != null) {
                    // Before the shared ad is replaced, it is destroyed through this loader.
                    nativeAdLoader.destroy(nativeAd)
                }

                // Save ad for cleanup.
                nativeAd = ad
                // The ad goes into both the shared field and the instance field. onDestroy later
                // compares the two by identity.
                loadedAd = ad
                // The class name is needed because the parameter nativeAdView shadows the
                // companion field.
                ViyaparigalHome.nativeAdView = nativeAdView
                // Add ad view to view.
                if (layoutNative != null && contextNative != null) {
                    // Either branch shows the ad in this activity's container and records it and
                    // the context in the companion.
                    loadAdNativeFullView(context, nativeAdContainer)
                } else {
                    loadAdNativeFullView(context, nativeAdContainer)
                }

            }

            // Failures are only printed, and nothing is shown.
            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : ${error.code}")
                println("---NativeAd onNativeAdLoadFailed : ${error.message}")
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })


        // Load an ad.
        nativeAdLoader.loadAd(createNativeAdView())
    }
    /**
     * Each call builds a fresh view from native_banner_custom_ad_view, with every asset bound to
     * its view ID.
     */
    private fun createNativeAdView(): MaxNativeAdView? {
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


    public override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // This instance's ad is destroyed before its loader.
        loadedAd?.let { adLoader?.destroy(it) }
        adLoader?.destroy()
        // The shared ad is cleared only if it is still this instance's. For example, if a later
        // instance loaded ad B while this one held ad A, then nativeAd is B, the check fails, and
        // B survives.
        if (nativeAd === loadedAd) {
            nativeAd = null
            nativeAdView = null
        }
        // The container reference is dropped only when this activity was the last one to register
        // it.
        if (contextNative === this) {
            contextNative = null
            layoutNative = null
        }
        loadedAd = null
        adLoader = null
        super.onDestroy()
    }


}
