/*
 * Keeps every ad for the app in static fields: eight interstitials for different screens, one
 * rewarded ad, and a shared gate that lets a new interstitial show only a minute after the
 * previous one closed. initAds must run first, because it builds the cooldown timer, the
 * test-device configuration and the requests, and starts loading every ad. showInterstitial picks
 * an ad by adType and shows it if it is loaded; when the ad closes it calls the caller's
 * AdCloseListener, and otherwise it calls that listener at once on a new thread. Rewarded-ad
 * events go to the single AdCallback set through setRewardListener, which the screen listeners use
 * to show the ad and grant the reward.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Collections;
import java.util.List;

public class AdManager {
    /**
     * True from an interstitial's onAdOpened until its onAdClosed; read through isAdShowing.
     */
    private static boolean adShowing = false;
    private static InterstitialAd splashAd;
    /**
     * Set true only by the cooldown timer's onFinish, 60 s after an interstitial closes. It is
     * forced back to false on every tick while the timer runs, and by resetAds.
     */
    private static boolean cooldownFinished = false;
    /**
     * Number of interstitials closed since start or since the last resetAds; together with
     * cooldownFinished it decides whether showInterstitial may show anything.
     */
    private static int showCount = 0;
    /**
     * initAds must run before any interstitial closes, because every onAdClosed calls start on
     * this timer.
     */
    private static CountDownTimer cooldownTimer;
    private static InterstitialAd beachAd;
    /**
     * This field and the other request fields are built once in initAds and reused for every
     * reload of the matching ad, so they are null until initAds runs.
     */
    private static AdRequest creationsRequest;
    private static InterstitialAd exitAd;
    private static RewardedAd rewardedAd;
    private static AdRequest greetingsRequest;
    private static InterstitialAd creationsAd;
    private static InterstitialAd collageAd;
    private static AdRequest collageRequest;
    private static AdRequest setWallRequest;
    private static AdRequest framesRequest;
    private static InterstitialAd setWallAd;
    private static AdRequest beachRequest;
    private static AdRequest rewardedRequest;
    private static InterstitialAd framesAd;
    private static InterstitialAd greetingsAd;
    /**
     * The one rewarded-ad receiver. setRewardListener replaces it, so only the screen that set it
     * last hears loads, closes and rewards.
     */
    private static AdCallback rewardListener;

    public static boolean isRewardedAdLoaded() {
        // Gives false before loadRewardedAd first runs, because the field is still null then.
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    public static void loadRewardedAd(Context context) {

        // Every call replaces the rewarded ad with a new object, so rewardedAd always refers to
        // the most recent load.
        rewardedAd = new RewardedAd(context,
                context.getString(R.string.rewarded_ad_id));

        // Uses rewardedRequest from initAds, so initAds must have run first. The result of the
        // load reaches callers only through rewardListener.
        rewardedAd.loadAd(rewardedRequest, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // With no listener set, a finished load is not announced, and the ad waits until
                // someone calls showRewardedAd.
                if (rewardListener != null)
                    rewardListener.onRewardedAdLoaded2();
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // A failed load starts a new one at once, with no delay or count, and this repeats
                // until a load succeeds.
                loadRewardedAd(context);
            }
        });

    }

    /**
     * Clears the interstitials and the gate but keeps the rewarded ad and the requests. After
     * this, every showInterstitial call passes the gate (cooldownFinished false, showCount 0) but
     * finds its ad null, so it only calls the listener until initAds loads the ads again.
     */
    public static void resetAds() {
        // Cancelling stops a pending onFinish from setting cooldownFinished back to true after the
        // reset.
        if (cooldownTimer != null)
            cooldownTimer.cancel();

        creationsAd = null;
        greetingsAd = null;
        framesAd = null;
        collageAd = null;
        beachAd = null;
        setWallAd = null;
        splashAd = null;
        exitAd = null;
        cooldownFinished = false;
        showCount = 0;
    }

    public static void setRewardListener(AdCallback callback) {
        rewardListener = callback;
    }

    /**
     * adType picks the ad: 0 splash, 1 frames, 2 greetings, 3 set wall, 4 creations, 5 collage, 6
     * beach, 7 exit. A value outside 0 to 7 enters no branch, so nothing is shown and the listener
     * is never called.
     */
    public static void showInterstitial(final Context context, final AdCloseListener adCloseListener, int adType) {
        // The gate lets the first ad through (cooldownFinished false, showCount 0) and later ones
        // only after the timer has finished. For example, an ad closes, showCount becomes 1 and
        // the timer starts. A call 20 s later sees false with a count of 1 and skips, while a call
        // after 60 s sees true with a count of 1 and shows.
        if ((!cooldownFinished && showCount == 0) || (cooldownFinished && showCount > 0)) {
            if (adType == 0) {
                // isLoaded is false while a load is still running or has failed, so an ad that
                // isn't ready is skipped rather than waited for.
                if (splashAd != null && splashAd.isLoaded()) {
                    // A fresh listener is set before each show, so the close callback reaches this
                    // call's adCloseListener.
                    splashAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The count and the timer restart come before the caller is notified,
                            // so the gate is already shut if the caller asks for another ad
                            // straight away.
                            showCount++;
                            cooldownTimer.start();
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // adShowing is set here and cleared only in onAdClosed.
                            adShowing = true;
                        }
                    });
                    // The splash and exit ads are loaded only in initAds, so once shown they stay
                    // unloaded and later calls for them go to the no-ad path.
                    splashAd.show();
                } else {
                    if (adCloseListener != null) {
                        // With no ad ready the listener still runs, but on a new background thread
                        // instead of the caller's, so any view work inside onAdFinished must be
                        // posted to the main thread.
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            } else if (adType == 1) {
                if (framesAd != null && framesAd.isLoaded()) {
                    framesAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showCount++;
                            cooldownTimer.start();
                            // Closing reloads the same ad object for its next show, but only when
                            // NetworkUtils reports a connection. Without one the ad stays
                            // unloaded, and later calls skip it.
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                // The field can be null here if resetAds ran while the ad was on
                                // screen; it is then rebuilt with the frames unit id before
                                // loading.
                                if (framesAd == null) {
                                    framesAd = new InterstitialAd(context);
                                    framesAd.setAdUnitId(context.getResources().getString(R.string.frames_wall_id));

                                }
                                framesAd.loadAd(framesRequest);
                            }
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A failed load retries straight away whenever a connection is
                            // reported, so a lasting failure keeps starting new loads.
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (framesAd == null) {
                                    framesAd = new InterstitialAd(context);
                                    framesAd.setAdUnitId(context.getResources().getString(R.string.frames_wall_id));

                                }
                                framesAd.loadAd(framesRequest);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adShowing = true;
                        }
                    });
                    framesAd.show();
                } else {
                    if (adCloseListener != null) {
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            } else if (adType == 2) {
                if (greetingsAd != null && greetingsAd.isLoaded()) {
                    greetingsAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showCount++;
                            cooldownTimer.start();
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (greetingsAd == null) {
                                    greetingsAd = new InterstitialAd(context);
                                    greetingsAd.setAdUnitId(context.getResources().getString(R.string.greetings_wall_id));

                                }
                                greetingsAd.loadAd(greetingsRequest);
                            }
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (greetingsAd == null) {
                                    greetingsAd = new InterstitialAd(context);
                                    greetingsAd.setAdUnitId(context.getResources().getString(R.string.greetings_wall_id));

                                }
                                greetingsAd.loadAd(greetingsRequest);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adShowing = true;
                        }
                    });
                    greetingsAd.show();
                } else {
                    if (adCloseListener != null) {
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            } else if (adType == 3) {
                if (setWallAd != null && setWallAd.isLoaded()) {
                    setWallAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showCount++;
                            cooldownTimer.start();
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (setWallAd == null) {
                                    setWallAd = new InterstitialAd(context);
                                    setWallAd.setAdUnitId(context.getResources().getString(R.string.set_wall_wall_id));

                                }
                                setWallAd.loadAd(setWallRequest);
                            }
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (setWallAd == null) {
                                    setWallAd = new InterstitialAd(context);
                                    setWallAd.setAdUnitId(context.getResources().getString(R.string.set_wall_wall_id));

                                }
                                setWallAd.loadAd(setWallRequest);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adShowing = true;
                        }
                    });
                    setWallAd.show();
                } else {
                    if (adCloseListener != null) {
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            } else if (adType == 4) {
                if (creationsAd != null && creationsAd.isLoaded()) {
                    creationsAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showCount++;
                            cooldownTimer.start();
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (creationsAd == null) {
                                    creationsAd = new InterstitialAd(context);
                                    creationsAd.setAdUnitId(context.getResources().getString(R.string.creations_wall_id));

                                }
                                creationsAd.loadAd(creationsRequest);
                            }
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (creationsAd == null) {
                                    creationsAd = new InterstitialAd(context);
                                    creationsAd.setAdUnitId(context.getResources().getString(R.string.creations_wall_id));

                                }
                                creationsAd.loadAd(creationsRequest);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adShowing = true;
                        }
                    });
                    creationsAd.show();
                } else {
                    if (adCloseListener != null) {
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            } else if (adType == 5) {
                if (collageAd != null && collageAd.isLoaded()) {
                    collageAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showCount++;
                            cooldownTimer.start();
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (collageAd == null) {
                                    collageAd = new InterstitialAd(context);
                                    collageAd.setAdUnitId(context.getResources().getString(R.string.collage_bg_echo_pip_wall_id));

                                }
                                collageAd.loadAd(collageRequest);
                            }
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (collageAd == null) {
                                    collageAd = new InterstitialAd(context);
                                    collageAd.setAdUnitId(context.getResources().getString(R.string.collage_bg_echo_pip_wall_id));

                                }
                                collageAd.loadAd(collageRequest);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adShowing = true;
                        }
                    });
                    collageAd.show();
                } else {
                    if (adCloseListener != null) {
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            } else if (adType == 6) {
                if (beachAd != null && beachAd.isLoaded()) {
                    beachAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showCount++;
                            cooldownTimer.start();
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (beachAd == null) {
                                    beachAd = new InterstitialAd(context);
                                    beachAd.setAdUnitId(context.getResources().getString(R.string.wall_beach_romantic_valentine_wall_id));

                                }
                                beachAd.loadAd(beachRequest);
                            }
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (beachAd == null) {
                                    beachAd = new InterstitialAd(context);
                                    beachAd.setAdUnitId(context.getResources().getString(R.string.wall_beach_romantic_valentine_wall_id));

                                }
                                beachAd.loadAd(beachRequest);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adShowing = true;
                        }
                    });
                    beachAd.show();
                } else {
                    if (adCloseListener != null) {
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            } else if (adType == 7) {
                if (exitAd != null && exitAd.isLoaded()) {
                    exitAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showCount++;
                            cooldownTimer.start();
                            if (adCloseListener != null)
                                adCloseListener.onAdFinished();

                            adShowing = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adShowing = true;
                        }
                    });
                    exitAd.show();
                } else {
                    if (adCloseListener != null) {
                        Thread thread = new Thread(adCloseListener::onAdFinished);
                        thread.start();

                    }
                }
            }
        } else {
            // Inside the cooldown nothing is shown, and the call only hands off to the listener on
            // a new thread.
            if (adCloseListener != null) {
                Thread thread = new Thread(adCloseListener::onAdFinished);
                thread.start();
            }
        }
    }

    public static void showRewardedAd(Activity activity) {
        // rewardedAd must be non-null, which holds once initAds or loadRewardedAd has run. The
        // screen listeners call this only from onRewardedAdLoaded2.
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // Ad opened.
            }

            @Override
            public void onRewardedAdClosed() {
                // Closing only notifies rewardListener; loading the next rewarded ad is left to
                // the listener, as FramesAdListener does.
                if (rewardListener != null)
                    rewardListener.onRewardedAdClosed2();

            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // User earned reward.
                if (rewardListener != null)
                    rewardListener.onRewardEarned();

            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                // Ad failed to display.
            }
        });
    }

    public static void initAds(final Context context) {
        // Runs for 60000 ms with a 50 ms tick. onTick keeps cooldownFinished false so the gate
        // stays shut for the whole minute, and onFinish opens it.
        cooldownTimer = new CountDownTimer(60000, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                cooldownFinished = false;
            }

            @Override
            public void onFinish() {
                cooldownFinished = true;
            }
        };
        // The configuration is set before any load, so every request built below uses the test
        // device list.
        List<String> testDeviceIds = Collections.singletonList(context.getString(R.string.test_device));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Each reloadable interstitial keeps its own request in a field. The splash and exit
        // requests are local because those two ads are never reloaded.
        creationsRequest = new AdRequest.Builder().build();
        greetingsRequest = new AdRequest.Builder().build();
        framesRequest = new AdRequest.Builder().build();
        collageRequest = new AdRequest.Builder().build();
        beachRequest = new AdRequest.Builder().build();
        setWallRequest = new AdRequest.Builder().build();
        AdRequest splashAdRequest = new AdRequest.Builder().build();
        AdRequest exitAdRequest = new AdRequest.Builder().build();
        rewardedRequest = new AdRequest.Builder().build();

        // All eight interstitials start loading at once, and each becomes showable only when its
        // isLoaded turns true.
        splashAd = new InterstitialAd(context);
        splashAd.setAdUnitId(context.getResources().getString(R.string.splash_wall_id));
        splashAd.loadAd(splashAdRequest);

        framesAd = new InterstitialAd(context);
        framesAd.setAdUnitId(context.getResources().getString(R.string.frames_wall_id));
        framesAd.loadAd(framesRequest);

        greetingsAd = new InterstitialAd(context);
        greetingsAd.setAdUnitId(context.getResources().getString(R.string.greetings_wall_id));
        greetingsAd.loadAd(greetingsRequest);

        setWallAd = new InterstitialAd(context);
        setWallAd.setAdUnitId(context.getResources().getString(R.string.set_wall_wall_id));
        setWallAd.loadAd(setWallRequest);

        creationsAd = new InterstitialAd(context);
        creationsAd.setAdUnitId(context.getResources().getString(R.string.creations_wall_id));
        creationsAd.loadAd(creationsRequest);

        collageAd = new InterstitialAd(context);
        collageAd.setAdUnitId(context.getResources().getString(R.string.collage_bg_echo_pip_wall_id));
        collageAd.loadAd(collageRequest);

        beachAd = new InterstitialAd(context);
        beachAd.setAdUnitId(context.getResources().getString(R.string.wall_beach_romantic_valentine_wall_id));
        beachAd.loadAd(beachRequest);

        exitAd = new InterstitialAd(context);
        exitAd.setAdUnitId(context.getResources().getString(R.string.exit_wall_id));
        exitAd.loadAd(exitAdRequest);

        // The rewarded ad loads last and reports through rewardListener, which may still be null
        // at this point.
        loadRewardedAd(context);

    }

    public static boolean isSplashAdLoaded() {
        // Null before initAds or after resetAds, which gives false.
        if (splashAd == null)
            return false;

        return splashAd.isLoaded();
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public interface AdCloseListener {
        /**
         * Called once per showInterstitial call that reaches an ad branch or the cooldown branch:
         * on close if an ad was shown, otherwise at once on a new thread.
         */
        void onAdFinished();
    }

    /**
     * Only the reward needs an answer, so a lambda can stand for a listener that acts on the
     * reward alone.
     */
    public interface AdCallback {
        /**
         * Called when the user earns the reward; both screen listeners set a flag here that their
         * close callback reads.
         */
        void onRewardEarned();

        /**
         * Called when a rewarded load finishes; the screen listeners use it to dismiss their
         * waiting dialog and show the ad.
         */
        default void onRewardedAdLoaded2() {
        }

        /**
         * Called when the rewarded ad closes, whether or not the reward was earned.
         */
        default void onRewardedAdClosed2() {
        }
    }
}
