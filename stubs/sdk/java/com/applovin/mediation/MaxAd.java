// Plain stand-in for the AppLovin MAX SDK, which cannot be had here.
// No ad ever loads, so nothing here ever creates one; callers only pass it around.
package com.applovin.mediation;

public interface MaxAd {
}
