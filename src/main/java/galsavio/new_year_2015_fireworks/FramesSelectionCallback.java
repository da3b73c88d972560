/*
 * Connects rewarded-ad events from AdManager to GreetingsFramesSelectionActivity. An earned reward
 * sets pendingAdShow, and a load that completes while loadingVideoDialog is showing closes it and
 * shows the ad.
 */
package galsavio.new_year_2015_fireworks;

import android.os.Handler;
import android.os.Looper;

class FramesSelectionCallback implements AdManager.AdCallback {
    final GreetingsFramesSelectionActivity framesActivity;

    FramesSelectionCallback(GreetingsFramesSelectionActivity framesActivity){
        this.framesActivity = framesActivity;
    }
    @Override
    public void onRewardEarned() {
        framesActivity.pendingAdShow = true;
    }

    @Override
    public void onRewardedAdLoaded2() {
        try {
            if (framesActivity.loadingVideoDialog != null && framesActivity.loadingVideoDialog.isShowing()) {
                framesActivity.loadingVideoDialog.dismiss();
                AdManager.showRewardedAd(framesActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedAdClosed2() {
        // The next ad is requested before the flag is checked, so it is requested whether or not a
        // reward was earned. If the flag is set, the download of selectedPosition starts 300 ms
        // later.
        AdManager.loadRewardedAd(framesActivity);
        if (framesActivity.pendingAdShow) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> framesActivity.startPackDownload(framesActivity.selectedPosition), 300);
        }
    }
}
