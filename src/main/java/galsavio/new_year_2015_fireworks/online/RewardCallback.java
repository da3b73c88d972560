package galsavio.new_year_2015_fireworks.online;

import android.os.Handler;
import android.os.Looper;

import galsavio.new_year_2015_fireworks.AdManager;

/**
 * Reward callbacks for OnlineFramesSelectedActivity: a reward sets rewardPending, and the frame
 * is downloaded once the rewarded ad is closed.
 */
class RewardCallback implements AdManager.AdCallback {

    final OnlineFramesSelectedActivity activity;

    RewardCallback(OnlineFramesSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardEarned() {
        activity.rewardPending = true;
    }

    @Override
    public void onRewardedAdLoaded2() {
        try {
            // The ad is shown only while the loading dialog is still up.
            if (activity.loadingVideoDialog != null && activity.loadingVideoDialog.isShowing()) {
                activity.loadingVideoDialog.dismiss();
                // Any exception from dismissing or showing is only printed.
                AdManager.showRewardedAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedAdClosed2() {
        // The next rewarded ad is loaded on every close, rewarded or not.
        AdManager.loadRewardedAd(activity);
        if (activity.rewardPending) {
            // The download runs on the main thread 300 ms after the close. pendingPosition is read
            // when the delay ends, not when it is posted.
            new Handler(Looper.getMainLooper()).postDelayed(() -> activity.downloadFrame(activity.pendingPosition), 300);
        }
    }
}
