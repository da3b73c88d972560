package galsavio.new_year_2015_fireworks.nativeads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A native ad that NativeAdManager has loaded in advance for one screen.
 */
public class NativeAdHolder {
    private final UnifiedNativeAd ad;

    /**
     * Package-private, so holders are created only inside this package.
     */
    NativeAdHolder(UnifiedNativeAd ad) {
        this.ad = ad;
    }

    public UnifiedNativeAd getAd() {
        return ad;
    }
}
