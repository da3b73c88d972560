/*
 * Keeps one process-wide reference to the running application and one AppOpenManager built in
 * onCreate, and passes the load, availability, show and pending-splash queries straight through to
 * that manager. Callers reach it through getInstance.
 */
package galsavio.new_year_2015_fireworks.application;

import android.app.Application;

import galsavio.new_year_2015_fireworks.appopen.AppOpenManager;

/**
 * The application: holds the app open ad manager, which the splash asks for its ad.
 */
public class PhotoFramesApplication extends Application {

    /**
     * Assigned in onCreate and never cleared, so getInstance returns null only before the
     * application has been created.
     */
    private static PhotoFramesApplication instance;
    private AppOpenManager appOpenManager;

    public static PhotoFramesApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appOpenManager = new AppOpenManager(this);
    }

    public void loadAppOpenAd() {
        appOpenManager.loadAd();
    }

    public boolean isAppOpenAdAvailable() {
        return appOpenManager.isAdAvailable();
    }

    public void showAppOpenAdIfReady() {
        appOpenManager.showAdIfReady();
    }

    public boolean isAppOpenAdPending() {
        return appOpenManager.isPendingSplashAd();
    }
}
