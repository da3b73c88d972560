// Stand-in for Google Mobile Ads (play-services-ads 19.x) formats.NativeAd; not the real library.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** An image asset of a native ad, such as its icon. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
