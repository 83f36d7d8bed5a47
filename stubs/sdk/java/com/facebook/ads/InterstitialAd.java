// Plain stand-in for the Facebook Audience Network SDK, which cannot be had here.
// Never loads: loadAd reports onError (on the main looper) to the listener, if one is set;
// isAdLoaded is always false and show does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private AbstractAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final InterstitialAd ad = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError(1001, "No fill: ads are not available in this build"));
                }
            }
        });
    }

    public void loadAd(LoadConfig config) {
        if (config.listener != null) {
            listener = config.listener;
        }
        loadAd();
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing; returns false. */
    public boolean show() {
        return false;
    }

    /** Drops the listener, so a pending failure report is not delivered. */
    public void destroy() {
        listener = null;
    }

    public static class LoadConfigBuilder {
        private AbstractAdListener listener;

        public LoadConfigBuilder withAdListener(AbstractAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final AbstractAdListener listener;

        LoadConfig(AbstractAdListener listener) {
            this.listener = listener;
        }
    }
}
