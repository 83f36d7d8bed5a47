// Plain stand-in for the Google Mobile Ads SDK (old interstitial API), which cannot be had here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
