/*
 * A home screen with two entries, each opening a user recipe screen, and a native ad at the
 * bottom. onCreate sets the layout and fixed labels and wires the click handlers. If a network is
 * present it initializes the Audience Network and AppLovin SDKs, and only after AppLovin finishes
 * does loadNativeFullAd create the loader, register its listener and request an ad into a view
 * built by createNativeAdView. The listener and onDestroy share nativeAdLoader and nativeAd, and
 * onDestroy releases the ad before the loader.
 */
package brinoria.samayalkurippu.newpart

import android.content.Intent
import android.os.Bundle
import android.view.View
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
import brinoria.samayalkurippu.SharedPreference
import brinoria.samayalkurippu.Utils

class UserSamayalHome : AppCompatActivity() {
    var sp: SharedPreference = SharedPreference()
    lateinit var back: ImageView
    lateinit var tit: TextView
    lateinit var myrecord: TextView
    private lateinit var allrecord: TextView
    /**
     * Enabled from the start (true), so a system back press finishes the activity.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_need_home)
        // Passing this as lifecycle owner ties the callback's registration to the activity's
        // lifecycle.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        back = findViewById(R.id.back)
        tit = findViewById(R.id.tit)
        myrecord = findViewById(R.id.myrecord)
        allrecord = findViewById(R.id.allrecord)

        tit.text = "பயனாளர் சமையல்"
        myrecord.text = "உங்கள் சமையல் சேர்க்க"
        allrecord.text = "பயனாளர் சமையல் பார்க்க"

        // The icon goes through the dispatcher, so it follows the same path as a system back press
        // and reaches onBackPressedCallback.
        back.setOnClickListener{onBackPressedDispatcher.onBackPressed()}
        var allrecordlay = findViewById<LinearLayout>(R.id.allrecordlay)
        var myrecordlay = findViewById<LinearLayout>(R.id.myrecordlay)

        // The network is checked on each tap, not once at creation. Offline, only a centered toast
        // is shown and no screen starts.
        myrecordlay.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                val intent = Intent(this, UserSamayalCategoryGridId::class.java)
                startActivity(intent)
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // Same check as above, but this one opens UserSamayalCategoryGrid rather than the Id
        // variant.
        allrecordlay.setOnClickListener{
            if (Utils.isNetworkAvailable(this)) {
                val intent = Intent(this, UserSamayalCategoryGrid::class.java)
                startActivity(intent)
            } else {
                Utils.toast_center(this, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }
        val ads_lay = findViewById<LinearLayout>(R.id.ads_lay)
        val layad = findViewById<RelativeLayout>(R.id.adLayoutMain)
        // This decides once, at creation, whether the ad area exists. Offline, layad is GONE and
        // no SDK starts, so nativeAdLoader stays null and the safe calls in onDestroy do nothing.
        if (Utils.isNetworkAvailable(this)) {
            layad.visibility = View.VISIBLE
            AudienceNetworkAds.initialize(this)
            // The mediation provider is set before initializeSdk so initialization uses MAX.
            AppLovinSdk.getInstance(this).mediationProvider = "max"
            // Loading waits for the init completion callback, so no ad is requested before the SDK
            // is ready.
            AppLovinSdk.initializeSdk(this) {
                loadNativeFullAd(ads_lay)

            }
        } else {
            layad.visibility = View.GONE
        }
    }
    /**
     * Written by loadNativeFullAd and its listener and read by onDestroy. Both stay null until
     * loading starts or an ad arrives.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null
    private var nativeAd: MaxAd? = null

    private fun loadNativeFullAd(nativeAdContainer: LinearLayout) {
        // Create a native ad loader
        nativeAdLoader = MaxNativeAdLoader(resources.getString(R.string.Native_full), this)
        nativeAdLoader!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                println("---NativeAd onNativeAdLoaded :")
                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (nativeAd != null) {
                    // On a second load, the earlier ad is destroyed through the same loader before
                    // the reference is replaced.
                    nativeAdLoader!!.destroy(nativeAd)
                }

                // Save ad for cleanup.
                nativeAd = ad

                // Add ad view to view.
                nativeAdContainer.removeAllViews()
                // The container was cleared just before, so it holds only the newest ad view. The
                // signature allows the view to be null.
                nativeAdContainer.addView(nativeAdView)
            }

            // Failures are only printed. The container keeps whatever it showed, and layad stays
            // visible.
            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                println("---NativeAd onNativeAdLoadFailed : adUnitId : $adUnitId")
                println("---NativeAd onNativeAdLoadFailed : " + error.code)
                println("---NativeAd onNativeAdLoadFailed : " + error.message)
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                println("---NativeAd onNativeAdClicked :")
            }
        })


        // Load an ad.
        nativeAdLoader!!.loadAd(createNativeAdView())
    }
    /**
     * The binder maps each ad asset (title, body, advertiser, icon, media, options, call to
     * action) to a view ID in native_banner_custom_ad_view. A new view is built on every call.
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


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // The held ad is destroyed through the loader before the loader itself is destroyed, and
        // both references are then nulled.
        nativeAd?.let { nativeAdLoader?.destroy(it) }
        nativeAd = null
        nativeAdLoader?.destroy()
        nativeAdLoader = null
        super.onDestroy()
    }


}
