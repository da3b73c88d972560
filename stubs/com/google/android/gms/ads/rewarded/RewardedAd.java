// Stand-in for Google Mobile Ads (play-services-ads 19.x) rewarded.RewardedAd; not the real library.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

/**
 * An offline rewarded ad: a load always succeeds, and show reports the ad opened and closed at
 * once. It answers unpaid: no reward is earned unless a test has called
 * {@link #grantNextRewardForTesting()}. Callbacks arrive on the main looper.
 */
public class RewardedAd {
    private static boolean rewardNextShow;

    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** For tests only: the next rewarded ad shown reports that the user earned the reward. */
    public static void grantNextRewardForTesting() {
        rewardNextShow = true;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad shows once; showing it again, or before it loaded, reports a failure to show. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToShow(new AdError()));
            return;
        }
        loaded = false;
        // The flag is static: one grant rewards the next show of any instance, then clears.
        final boolean rewarded = rewardNextShow;
        rewardNextShow = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onRewardedAdOpened();
            if (rewarded)
                callback.onUserEarnedReward(new RewardItem() {
                });
            callback.onRewardedAdClosed();
        });
    }
}
