// Plain stand-in for the AppLovin MAX SDK, which cannot be had here.
// Handed to SdkInitializationListener; callers read nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
