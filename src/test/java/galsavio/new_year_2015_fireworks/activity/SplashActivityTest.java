/*
 * Covers the two ways SplashActivity starts: with no network and on Wi-Fi. In both tests the work
 * runs on background threads, so TestSupport.waitFor waits until the splash has started
 * LaunchPage. Then the main looper is advanced two seconds and the splash must be finishing.
 * Offline, the test also opens LaunchPage from the started Intent and checks two of its views.
 * Online, it checks the count AppOpenManager keeps in the appOpenAd preferences.
 */
package galsavio.new_year_2015_fireworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import galsavio.new_year_2015_fireworks.LaunchPage;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void offlineTheSplashOpensTheHomeScreenAndThenCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(LaunchPage.class.getName(), home.getComponent().getClassName());
        // Right after it starts the home screen the splash is still open; it closes only after the
        // delay run below.
        assertFalse(splash.isFinishing());

        LaunchPage page = Robolectric.buildActivity(LaunchPage.class, home).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.card3).getVisibility());
        // Play's update check fails here (no Play Store): the update icon stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.update_app_image_view).getVisibility());
        // Two seconds of looper time covers the splash's delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineTheAppOpenAdShowsAndItsDismissalOpensTheHomeScreen() {
        // Must run before the activity is built, so its network check sees Wi-Fi.
        TestSupport.connectWifi();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LaunchPage.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // AppOpenManager counted the ad it showed.
        assertTrue(splash.getSharedPreferences("appOpenAd", Context.MODE_PRIVATE).getInt("adShownTimes", 0) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }
}
