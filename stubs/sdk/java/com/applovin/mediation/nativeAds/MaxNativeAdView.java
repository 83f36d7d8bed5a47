// Plain stand-in for the AppLovin MAX SDK, which cannot be had here.
// A real View that stays empty: the binder's layout is never inflated, as no ad ever fills it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
    }
}
