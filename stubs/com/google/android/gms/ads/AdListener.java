// Stand-in for Google Mobile Ads (play-services-ads 19.x) AdListener; not the real library.
package com.google.android.gms.ads;

/**
 * Ad events of an InterstitialAd. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** The older form of the failure callback, with an error code only. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
