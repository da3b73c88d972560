// Stand-in for Google Mobile Ads (play-services-ads 19.x) rewarded.RewardItem; not the real library.
package com.google.android.gms.ads.rewarded;

/**
 * The reward a user earned by watching a rewarded ad.
 */
public interface RewardItem {
}
