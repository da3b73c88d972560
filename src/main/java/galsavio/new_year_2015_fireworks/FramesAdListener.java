/*
 * Connects AdManager's rewarded-ad events to a FramesActivity. Earning the reward sets skipAdFlag,
 * and closing reloads the ad and, once the flag is set, downloads the selected frame 300 ms later
 * on the main thread.
 */
package galsavio.new_year_2015_fireworks;

import android.os.Handler;
import android.os.Looper;

class FramesAdListener implements AdManager.AdCallback {

    final FramesActivity activity;

    FramesAdListener(FramesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardEarned() {
        activity.skipAdFlag = true;
    }

    @Override
    public void onRewardedAdLoaded2() {
        try {
            // The ad is shown only while the loading dialog is up, so a load that finishes after
            // the user has left the dialog does not pop up.
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
                AdManager.showRewardedAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedAdClosed2() {

        AdManager.loadRewardedAd(activity);
        if (activity.skipAdFlag) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = () -> activity.downloadFrame(activity.selectedPosition);
            mainHandler.postDelayed(myRunnable, 300);
        }
    }
}
