// Stand-in for Google Mobile Ads (play-services-ads 19.x) LoadAdError; not the real library.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
