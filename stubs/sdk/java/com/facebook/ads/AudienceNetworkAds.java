// Plain stand-in for the Facebook Audience Network SDK, which cannot be had here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /** Does nothing: there is no ad network to start. */
    public static void initialize(Context context) {
    }
}
