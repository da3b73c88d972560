/*
 * Checks the rain wallpaper from both ends: the settings screen writes its choices to default
 * shared preferences, and the engine of FallingRainService draws from them. The TestSupport
 * helpers start the engine on a canvas and return each frame as text. In that text, drawables
 * appear by resource name, which the contains and count assertions rely on. Preferences changed
 * between frames are expected to show on the next frame without a new engine.
 */
package galsavio.new_year_2015_fireworks.wallpaper2;

import static galsavio.new_year_2015_fireworks.TestSupport.count;
import static galsavio.new_year_2015_fireworks.TestSupport.nextFrame;
import static galsavio.new_year_2015_fireworks.TestSupport.startWallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.FallingRainService;
import galsavio.new_year_2015_fireworks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RainWallpaperTest {

    @Test
    public void settingsStoreTheDropsAndCountsPickedAndTheRainSwitch() {
        // Each pair of clicks below opens a picker through its image and then taps one option in
        // it.
        RainFallSettingsActivity activity = Robolectric.buildActivity(RainFallSettingsActivity.class).setup().get();
        activity.findViewById(R.id.fallingtype_image).performClick();
        activity.findViewById(R.id.ic_drop2).performClick();
        activity.findViewById(R.id.fallingnumber_image).performClick();
        activity.findViewById(R.id.ic_many).performClick();
        activity.findViewById(R.id.statictype_image).performClick();
        activity.findViewById(R.id.ic_drop_small).performClick();
        activity.findViewById(R.id.staticnumber_image).performClick();
        activity.findViewById(R.id.ic_few_static).performClick();
        // Tapping the rain image flips showraindrops. The assertion reads it with a default of
        // true, so a false result proves the value was written as false.
        activity.findViewById(R.id.rain_image).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Choices are stored as strings: the second falling drop as "1", many as "40", the small
        // static drop as "2", and few static drops as "15".
        assertEquals("1", prefs.getString("drop_selection", null));
        assertEquals("40", prefs.getString("fallingdrop_number", null));
        assertEquals("2", prefs.getString("static_drop_selection", null));
        assertEquals("15", prefs.getString("staticdrop_number", null));
        assertFalse(prefs.getBoolean("showraindrops", true));
    }

    @Test
    public void engineDrawsTheChosenDropsAndFollowsTheRainSwitch() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes the values synchronously, so they are in place before the engine is
        // created below.
        prefs.edit().putBoolean("showraindrops", false).putString("drop_selection", "0")
                .putString("fallingdrop_number", "15").putString("static_drop_selection", "1")
                .putString("staticdrop_number", "30").commit();
        WallpaperService.Engine engine = Robolectric.setupService(FallingRainService.class).onCreateEngine();
        Canvas canvas = startWallpaper(engine);

        String frame = nextFrame(canvas);
        // The first argument puts the whole frame text in the failure message.
        assertTrue(frame, frame.contains("drawable/wall1"));
        // With the rain switch off, the frame holds 15 firstfallin_drop and 30 big static drops,
        // matching the stored counts and types, and no raindrop_a.
        assertEquals(15, count(frame, "drawable/firstfallin_drop"));
        assertEquals(30, count(frame, "drawable/staticraindrop_big"));
        assertEquals(0, count(frame, "drawable/staticraindrop_small"));
        assertEquals(0, count(frame, "drawable/raindrop_a"));

        // Only the switches change here. The engine created above is expected to pick them up on
        // its next frame.
        prefs.edit().putBoolean("showraindrops", true).putBoolean("showstaticdrops", false).commit();
        frame = nextFrame(canvas);
        // With rain on, 50 raindrop_a are expected, a number not taken from any count stored in
        // this test. Static drops vanish once showstaticdrops is false.
        assertEquals(50, count(frame, "drawable/raindrop_a"));
        assertEquals(0, count(frame, "drawable/staticraindrop_big"));
        engine.onDestroy();
    }
}
