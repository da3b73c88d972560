/*
 * Loads an app-open ad, keeps track of the app's foreground screen, and shows the ad when the app
 * comes to the foreground or when asked. Activity callbacks keep currentActivity on the app's own
 * screens, and the process ON_START event calls showAdIfReady except on the splash. A loaded ad
 * counts as usable for four hours; a failed load retries every two seconds. Dismissed shows are
 * counted in SharedPreferences: after two, showing pauses for half an hour. When the ad closes or
 * fails to show over the splash, LaunchPage is opened.
 */
package galsavio.new_year_2015_fireworks.appopen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.LaunchPage;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.application.PhotoFramesApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final PhotoFramesApplication application;
    private AppOpenAd appOpenAd = null;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;
    private boolean pendingSplashShow = false;

    /**
     * Static, so one flag is shared by all instances; it is set when the ad reports it is on
     * screen and cleared on dismissal.
     */
    private static boolean isShowing = false;
    /**
     * Dismissed shows in the current cap window, mirrored in prefs under "adShownTimes".
     */
    private int shownCount = 0;
    private final SharedPreferences prefs;
    /**
     * Epoch milliseconds of the last successful load, used to age the ad.
     */
    private long loadTime = 0;

    /**
     * Registers for both per-activity callbacks and the process lifecycle, whose ON_START reaches
     * onStart below.
     */
    public AppOpenManager(PhotoFramesApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        prefs = application.getSharedPreferences("appOpenAd", Context.MODE_PRIVATE);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Acts only when the tracked activity is the splash, so a dismissal on another screen just
     * closes the ad.
     */
    private void openLaunchPageFromSplash() {
        try {
            if (currentActivity != null) {
                if (currentActivity.getLocalClassName().equals("activity.SplashActivity")) {
                    // The splash is captured now because currentActivity will switch to LaunchPage
                    // once it starts, before the delayed finish runs.
                    final Activity[] tempActivity = {currentActivity};
                    Intent intent = new Intent(currentActivity, LaunchPage.class);
                    currentActivity.startActivity(intent);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        tempActivity[0].finish();
                        tempActivity[0] = null;
                    }, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAd() {

        try {
            if (currentActivity != null) {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                try {
                                    openLaunchPageFromSplash();
                                    // appOpenAd is cleared before loadAd so that isAdAvailable is
                                    // false and a new request is actually sent.
                                    appOpenAd = null;
                                    isShowing = false;
                                    loadAd();
                                    // First dismissal stores 1; the second stores 2 and also
                                    // stamps the time, which starts the 30-minute pause checked in
                                    // showAdIfReady.
                                    shownCount++;
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("adShownTimes", shownCount);
                                    if (shownCount >= 2) {
                                        editor.putLong("adShownTime", new Date().getTime());
                                    }
                                    editor.apply();
                                } catch (java.lang.Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {
                                    // A failed show still moves the splash on; appOpenAd is left
                                    // as it is, so it can be tried again.
                                    openLaunchPageFromSplash();
                                } catch (java.lang.Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                AppOpenManager.isShowing = true;
                            }
                        };
                // isShowing is not set here; it turns true only once the ad calls
                // onAdShowedFullScreenContent.
                appOpenAd.show(currentActivity, fullScreenContentCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Compares the milliseconds elapsed since l with n hours; n is a double so 0.5 gives 1,800,000
     * ms, and a stamp of 0 always falls outside the window.
     */
    private boolean isWithinHours(double n, long l) {
        return (double)(new Date().getTime() - l) < n * 3600000L;
    }

    private boolean isLoadedWithinHours(long hours) {
        // For 4 hours the limit is 14,400,000 ms after loadTime.
        return new Date().getTime() - loadTime < hours * 3600000L;
    }

    public void loadAd() {

        // A fresh ad is kept; a missing or stale one leads to a new request.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Retries on the main thread every two seconds with no limit until a load
                // succeeds.
                handler.postDelayed(AppOpenManager.this::loadAd, 2000);
            }

        };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                this.application, this.application.getString(R.string.app_open_id), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any non-ad activity being destroyed clears the reference, not only the current one; the
        // next start or resume sets it again.
        if (!activity.getLocalClassName().contains("google")) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Names containing "google" are skipped, so currentActivity keeps pointing at the app
        // screen behind such an activity.
        if (activity.getLocalClassName().contains("google")) {
            activity.getLocalClassName();
        } else {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getLocalClassName().contains("google")) {
            activity.getLocalClassName();
        } else {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!AdManager.isAdShowing()){
            if (currentActivity != null) {
                if (!currentActivity.getLocalClassName().equals("activity.SplashActivity")) {
                    showAdIfReady();
                }
            }
        }
    }

    public boolean isAdAvailable() {
        return (this.appOpenAd != null) && isLoadedWithinHours(4);
    }

    public boolean isPendingSplashAd() {
        return pendingSplashShow;
    }

    public void showAdIfReady() {
        // Cleared at the start of every call, so the flag reflects only the latest attempt.
        this.pendingSplashShow = false;
        if (!isShowing && isAdAvailable()) {
            shownCount = prefs.getInt("adShownTimes", 0);
            if (shownCount < 2) {
                showAd();
            } else if (shownCount >= 2) {
                // Once the cap is reached, a show is allowed only after 30 minutes since the
                // second dismissal; the counter and stamp are then reset and the ad is shown.
                if (!isWithinHours(.5, prefs.getLong("adShownTime", 0))) {
                    shownCount = 0;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("adShownTimes", shownCount);
                    editor.putLong("adShownTime", 0);
                    editor.apply();
                    showAd();
                } else {
                    // Within the pause, pendingSplashShow records that the ad was held back while
                    // the splash was in front.
                    if (currentActivity != null) {
                        if (currentActivity.getLocalClassName().equals("activity.SplashActivity")) {
                            pendingSplashShow = true;
                        }
                    }
                }
            }
        } else {
            // Covers both an ad already showing and no fresh ad; loadAd returns at once if a fresh
            // ad exists.
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }
}
