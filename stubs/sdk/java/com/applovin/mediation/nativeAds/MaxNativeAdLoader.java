// Plain stand-in for the AppLovin MAX SDK, which cannot be had here.
// Never loads: loadAd reports onNativeAdLoadFailed on the main looper and leaves the view empty.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView nativeAdView) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeAdLoadFailed(adUnitId, MaxError.noFill());
                }
            }
        });
    }

    /** Nothing is ever loaded, so there is nothing to free; null is accepted. */
    public void destroy(MaxAd ad) {
    }

    /** Drops the listener, so a late report reaches no finished screen. */
    public void destroy() {
        listener = null;
    }
}
