/*
 * Shows a splash screen that checks once per second whether it can hand off to LaunchPage, giving
 * ads a chance to appear first. onCreate starts the app-open ad load and AdManager, then schedules
 * tryOpenLaunchPage on a Timer. Each tick counts an attempt on the Timer thread and posts the
 * decision to the UI thread. The timer is cancelled in onPause, rebuilt in onResume, and set to
 * null once a hand-off starts so it is not rebuilt. Hand-off goes through
 * AdManager.showInterstitial, whose completion callback starts LaunchPage and finishes the splash
 * two seconds later.
 */
package galsavio.new_year_2015_fireworks.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.LaunchPage;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.application.PhotoFramesApplication;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set on the first pause and never cleared, so every later resume re-arms polling unless the
     * timer is null.
     */
    private boolean paused;
    /**
     * Null means a hand-off has started; a cancelled Timer cannot take new tasks, which is why
     * onResume builds a fresh one.
     */
    private Timer timer;

    /**
     * Written on the Timer thread and read on the UI thread, hence volatile; with ticks at 0, 1, 2
     * seconds and so on, it reaches 2 after about one second and 5 after about four.
     */
    private volatile int attemptCount = 0;

    public SplashActivity() {
        this.timer = new Timer();
    }

    // Called once per second by the timer; opens the launch page once an ad is ready or enough attempts passed.
    private void tryOpenLaunchPage() {
        try {
            // Incremented before posting, so the UI-side checks below see at least this tick's
            // count.
            attemptCount++;
            runOnUiThread(() -> {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (PhotoFramesApplication.getInstance().isAppOpenAdAvailable()) {
                        PhotoFramesApplication.getInstance().showAppOpenAdIfReady();
                        // A pending app-open ad means it was held back; then the splash waits for
                        // its interstitial or the fifth tick, stops the timer and hands off.
                        if (PhotoFramesApplication.getInstance().isAppOpenAdPending()) {
                            // The test on 5 uses >= so the fallback still fires if ticks were
                            // skipped or doubled before this block runs.
                            if (AdManager.isSplashAdLoaded() || attemptCount >= 5) {
                                try {
                                    if (timer != null) {
                                        timer.cancel();
                                        this.timer = null;
                                    }
                                    AdManager.showInterstitial(SplashActivity.this, () -> {
                                        startActivity(new Intent(SplashActivity.this, LaunchPage.class));
                                        // finish is posted to the main looper two seconds later
                                        // rather than called at once, so the splash closes only
                                        // after LaunchPage has been started.
                                        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
                                    }, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // With no pending app-open ad, polling stops here without starting
                            // LaunchPage, leaving the hand-off to what showAppOpenAdIfReady set
                            // up.
                            try {
                                if (timer != null) {
                                    timer.cancel();
                                    this.timer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // No app-open ad is ready, so the same rule applies: the splash
                        // interstitial being loaded, or the fifth tick, ends the wait.
                        if (AdManager.isSplashAdLoaded() || attemptCount >= 5) {
                            try {
                                if (timer != null) {
                                    timer.cancel();
                                    this.timer = null;
                                }
                                AdManager.showInterstitial(SplashActivity.this, () -> {
                                    startActivity(new Intent(SplashActivity.this, LaunchPage.class));
                                    new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
                                }, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    try {
                        // Offline there is no splash-ad check; from the second tick, about one
                        // second in, showInterstitial is called anyway and its callback performs
                        // the hand-off.
                        if (attemptCount >= 2) {
                            if (timer != null) {
                                timer.cancel();
                                this.timer = null;
                            }
                            AdManager.showInterstitial(SplashActivity.this, () -> {
                                startActivity(new Intent(SplashActivity.this, LaunchPage.class));
                                new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
                            }, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        // The app-open load starts before the timer so that early ticks can already find it.
        PhotoFramesApplication.getInstance().loadAppOpenAd();
        // Initialize AdManager with this activity.
        AdManager.initAds(this);
        setContentView(R.layout.activity_splash);

        // getInsetsController exists only from API 30; older releases set window flags directly
        // instead.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().setFlags(1024, 1024);
        }
        Runtime.getRuntime().gc();
        System.runFinalization();
        try {
            // Delay 0 and period 1000 ms: the first tick runs at once, then one runs every second
            // on the Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tryOpenLaunchPage();
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            this.paused = true;
            if (this.timer != null) {
                this.timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate does nothing here, because onCreate has already
        // scheduled polling.
        if (this.paused) {
            try {
                // A null timer means a hand-off has already started, so polling is not restarted;
                // otherwise the cancelled timer is replaced.
                if (this.timer != null) {
                    this.timer = new Timer();
                }
                if (this.timer != null) {
                    this.timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            tryOpenLaunchPage();
                        }
                    }, 0, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
