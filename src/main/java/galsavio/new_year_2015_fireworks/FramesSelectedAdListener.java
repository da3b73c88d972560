/*
 * Connects AdManager's rewarded-ad events to a FramesSelectedActivity. Earning the reward sets
 * isInitialized, and closing reloads the ad and, once that flag is set, downloads the frame at
 * framePosition 300 ms later on the main thread.
 */
package galsavio.new_year_2015_fireworks;

import android.os.Handler;
import android.os.Looper;

class FramesSelectedAdListener implements AdManager.AdCallback {

    final FramesSelectedActivity activity;

    FramesSelectedAdListener(FramesSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRewardEarned() {
        activity.isInitialized = true;
    }

    @Override
    public void onRewardedAdLoaded2() {
        try {
            // The ad is shown only while the dialog is up, so a load that finishes after the
            // dialog has closed does not pop up.
            if (activity.dialog != null && activity.dialog.isShowing()) {
                activity.dialog.dismiss();
                AdManager.showRewardedAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedAdClosed2() {

        AdManager.loadRewardedAd(activity);
        if (activity.isInitialized) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = () -> activity.downloadFrame(activity.framePosition);
            mainHandler.postDelayed(myRunnable, 300);
        }
    }
}
