// Stand-in for Google Mobile Ads (play-services-ads 19.x) formats.UnifiedNativeAd; not the real library.
package com.google.android.gms.ads.formats;

/**
 * A loaded native ad. The offline AdLoader never produces one.
 */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
