/*
 * Checks the neon flower wallpaper: clicks on NeonFlowerSettingsActivity store the flower type,
 * number and speed as strings in default shared preferences. The engine of NeonFlowerMovingService
 * then draws that many flowers of the stored type over the background. Frames come back as text
 * from TestSupport, and flowers are counted there by drawable name.
 */
package galsavio.new_year_2015_fireworks.wallpaper7;

import static galsavio.new_year_2015_fireworks.TestSupport.count;
import static galsavio.new_year_2015_fireworks.TestSupport.nextFrame;
import static galsavio.new_year_2015_fireworks.TestSupport.startWallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.NeonFlowerMovingService;
import galsavio.new_year_2015_fireworks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeonFlowerWallpaperTest {

    @Test
    public void settingsStoreTheTypeNumberAndSpeedPicked() {
        NeonFlowerSettingsActivity activity = Robolectric.buildActivity(NeonFlowerSettingsActivity.class).setup().get();
        activity.findViewById(R.id.fireflytype_image).performClick();
        ((LinearLayout) activity.findViewById(R.id.firflytype)).getChildAt(3).performClick();
        activity.findViewById(R.id.fireflynumber_image).performClick();
        // The fourth child of the type row, at index 3, is stored as "3". Many is stored as "25"
        // and medium speed as "20".
        activity.findViewById(R.id.ic_many).performClick();
        activity.findViewById(R.id.fireflyspeed_image).performClick();
        activity.findViewById(R.id.ic_medium).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("3", prefs.getString("flower_type", null));
        assertEquals("25", prefs.getString("flower_number", null));
        assertEquals("20", prefs.getString("flower_moving_speed", null));
    }

    @Test
    public void engineDrawsTheBackgroundAndTheChosenNumberOfFlowers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes the values before the engine is created, so its first frame reads them.
        prefs.edit().putString("flower_type", "5").putString("flower_number", "10")
                .putString("flower_moving_speed", "20").commit();
        WallpaperService.Engine engine = Robolectric.setupService(NeonFlowerMovingService.class).onCreateEngine();
        Canvas canvas = startWallpaper(engine);

        String frame = nextFrame(canvas);
        assertTrue(frame, frame.contains("drawable/wall1"));
        // The trailing space limits the count to fw_5 itself, not longer names that begin with it.
        assertEquals(10, count(frame, "drawable/fw_5 "));

        // Raising the number without recreating the engine is expected to give 25 flowers on the
        // next frame.
        prefs.edit().putString("flower_number", "25").commit();
        assertEquals(25, count(nextFrame(canvas), "drawable/fw_5 "));
        engine.onDestroy();
    }
}
