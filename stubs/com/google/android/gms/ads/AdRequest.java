// Stand-in for Google Mobile Ads (play-services-ads 19.x) AdRequest; not the real library.
package com.google.android.gms.ads;

/**
 * An ad request. The offline stand-in sends nothing, so a request carries no data.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
