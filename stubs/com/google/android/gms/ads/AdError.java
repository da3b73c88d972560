// Stand-in for Google Mobile Ads (play-services-ads 19.x) AdError; not the real library.
package com.google.android.gms.ads;

/**
 * Passed to the failure callbacks.
 */
public class AdError {
}
