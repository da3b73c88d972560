// Stand-in for Google Mobile Ads (play-services-ads 19.x) FullScreenContentCallback; not the real library.
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad while it shows. Every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
