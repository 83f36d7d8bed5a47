// Plain stand-in for the AppLovin MAX SDK, which cannot be had here.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    private AppLovinSdkUtils() {
    }

    /** Converts dp to pixels with the context's display density. */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
