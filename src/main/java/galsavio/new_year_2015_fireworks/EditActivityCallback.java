/*
 * Connects rewarded-ad events from AdManager to GreetingsEditActivity. An earned reward sets
 * rewardPending, a load that completes while rewardDialog is showing closes it and shows the ad,
 * and closing the ad preloads the next one.
 */
package galsavio.new_year_2015_fireworks;

import android.os.Handler;
import android.os.Looper;

class EditActivityCallback implements AdManager.AdCallback {
    final GreetingsEditActivity editActivity;

    EditActivityCallback(GreetingsEditActivity editActivity){
        this.editActivity = editActivity;
    }
    @Override
    public void onRewardEarned() {
        editActivity.rewardPending = true;
    }

    @Override
    public void onRewardedAdLoaded2() {
        try {
            if (editActivity.rewardDialog != null && editActivity.rewardDialog.isShowing()) {
                editActivity.rewardDialog.dismiss();
                AdManager.showRewardedAd(editActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedAdClosed2() {
        AdManager.loadRewardedAd(editActivity);
        if (editActivity.rewardPending) {
            // After 300 ms, loads greetings for currentPosition as it reads at that moment.
            new Handler(Looper.getMainLooper()).postDelayed(()-> editActivity.loadGreetings(editActivity.currentPosition), 300);
        }
    }
}
