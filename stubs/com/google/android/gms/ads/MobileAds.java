// Stand-in for Google Mobile Ads (play-services-ads 19.x) MobileAds; not the real library.
package com.google.android.gms.ads;

public class MobileAds {

    /** The offline stand-in serves no test ads or real ones, so there is nothing to configure. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
