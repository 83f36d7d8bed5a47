/*
 * Sets up the Audience Network and AppLovin SDKs, then places a 50dp MAX banner in the caller's
 * LinearLayout once AppLovin reports ready. The container is hidden when there is no network or
 * the ad fails to load. A separate pair of calls shows and dismisses a non-cancelable loading
 * dialog held in one shared companion field, so loadingDialog must run before loadingDialogdismiss
 * can do anything.
 */
package brinoria.samayalkurippu

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.facebook.ads.AudienceNetworkAds

class AdUtils {

    var nativeAdLoader: MaxNativeAdLoader? = null
    var nativeAd: MaxAd? = null

    companion object {
        /**
         * Each loadingDialog call replaces this one reference, so only the most recent dialog can
         * be dismissed through loadingDialogdismiss.
         */
        var Loading_dialog: Dialog? = null

        @JvmStatic
        fun adInitialize(context: Activity?, adView:LinearLayout?, adId: String) {
            AudienceNetworkAds.initialize(context)
            AppLovinSdk.getInstance(context).mediationProvider = "max"
            // Banner work runs only inside this completion callback, so no ad is requested before
            // the SDK is ready; the network check happens at that moment, not at call time.
            AppLovinSdk.initializeSdk(context) { configuration ->
                // AppLovin SDK is initialized, start loading ads
                if (Utils.isNetworkAvailable(context!!)){
                    adView!!.visibility = View.VISIBLE
                    loadAdBanner(context, adView, adId)
                }
                else {
                    adView!!.visibility = View.GONE
                }
            }
        }

        private fun loadAdBanner(context: Activity?, addViw: LinearLayout, ads_id: String) {
            println("---MaxAdView Banner id : $ads_id")
            val maxAdView = MaxAdView(ads_id, context)
            maxAdView.id = ViewCompat.generateViewId()
            maxAdView.setListener(object : MaxAdViewAdListener {
                override fun onAdExpanded(ad: MaxAd) {}

                override fun onAdCollapsed(ad: MaxAd) {}

                override fun onAdLoaded(ads: MaxAd) {
                    println("---MaxAdView Banner : onAdLoaded")
                    addViw.visibility = View.VISIBLE
                }
                override fun onAdDisplayed(ad: MaxAd) {}
                // Hiding the container on failure leaves no empty 50dp gap in the layout.
                override fun onAdLoadFailed(adUnitId: String, adError: MaxError) {
                    println("---MaxAdView Banner : onAdLoadFailed")
                    println("---MaxAdView Banner : MaxError : Code - ${adError.code}")
                    println("---MaxAdView Banner : MaxError : Message - ${adError.message}")
                    println("---MaxAdView Banner : MaxError : Water fall - ${adError.waterfall}")
                    addViw.visibility = View.GONE
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
                override fun onAdHidden(ad: MaxAd) {}
                override fun onAdClicked(ad: MaxAd) {}

            })
            // Stretch to the width of the screen
            val width = ViewGroup.LayoutParams.MATCH_PARENT

            // Banner height of 50dp
            val heightPx = AppLovinSdkUtils.dpToPx(context, 50)

            // Width fills the parent and height is the 50dp banner size converted to pixels for
            // the screen density.
            val params = ConstraintLayout.LayoutParams(width, heightPx)

            addViw.addView(maxAdView, params)

            // Load the first ad
            maxAdView.loadAd()

            // Checked again after loadAd, so a connection lost since SDK initialization still
            // hides the container.
            if (!Utils.isNetworkAvailable(context!!)){
                addViw.visibility = View.GONE
            }
        }
        fun loadingDialog(context: Activity){
            val view =  context.layoutInflater.inflate(R.layout.ad_loading_view,null)
            Loading_dialog = Dialog(context,R.style.Theme_AppCompat_Translucent)
            Loading_dialog!!.setContentView(view)
            // Touch-outside and back-press cancellation are both off, so the dialog stays up until
            // loadingDialogdismiss runs.
            Loading_dialog!!.setCanceledOnTouchOutside(false)
            Loading_dialog!!.setCancelable(false)
            Loading_dialog!!.show()
        }

        fun loadingDialogdismiss(){
            if (Loading_dialog!=null){
                // Any exception from dismiss is only logged, so callers never see it; the field
                // keeps its reference afterwards.
                try {
                    Loading_dialog!!.dismiss()
                }catch (e:java.lang.Exception){
                    println("loadingDialogdismiss Exception : $e")
                }
            }
        }

    }
}
