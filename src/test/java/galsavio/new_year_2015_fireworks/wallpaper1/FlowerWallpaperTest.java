/*
 * Checks the falling-flower wallpaper. Its settings screen must store the witch type, flower type,
 * number and speed picked from its menus. Its engine is drawn one frame at a time through the
 * shared test helpers. It must draw the background and exactly as many flowers as flower_number
 * says, and must follow a change on the next frame.
 */
package galsavio.new_year_2015_fireworks.wallpaper1;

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

import galsavio.new_year_2015_fireworks.FallingFlowerService;
import galsavio.new_year_2015_fireworks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowerWallpaperTest {

    @Test
    public void settingsStoreTheTypeParticleNumberAndSpeedPicked() {
        FlowerFallingSettingsActivity activity = Robolectric.buildActivity(FlowerFallingSettingsActivity.class).setup().get();
        // Each group is opened by its image before a choice inside it is clicked; the third witch
        // child is stored as the int 2 and the fourth leaf child as the string "3".
        activity.findViewById(R.id.witch_type_image).performClick();
        ((LinearLayout) activity.findViewById(R.id.witch_type)).getChildAt(2).performClick();
        activity.findViewById(R.id.fly_type_image).performClick();
        ((LinearLayout) activity.findViewById(R.id.leaf_type)).getChildAt(3).performClick();
        activity.findViewById(R.id.fly_number_image).performClick();
        // "Few" is stored as flower_number "15" and "slow" as flower_speed "50", both as strings.
        activity.findViewById(R.id.ic_few).performClick();
        activity.findViewById(R.id.fly_speed_image).performClick();
        activity.findViewById(R.id.ic_slow).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(2, prefs.getInt("witch_type", -1));
        assertEquals("3", prefs.getString("type_flower_name", null));
        assertEquals("15", prefs.getString("flower_number", null));
        assertEquals("50", prefs.getString("flower_speed", null));
    }

    @Test
    public void engineDrawsTheBackgroundAndTheChosenNumberOfFlowers() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("witch_type", 0).putString("type_flower_name", "2")
                .putString("flower_number", "15").putString("flower_speed", "15").commit();
        WallpaperService.Engine engine = Robolectric.setupService(FallingFlowerService.class).onCreateEngine();
        Canvas canvas = startWallpaper(engine);

        // The frame is checked as text: wall1 must appear, and sai_flower1 must appear once per
        // flower drawn.
        String frame = nextFrame(canvas);
        assertTrue(frame, frame.contains("drawable/wall1"));
        // Particle 2 of the flowers is sai_flower1.
        assertEquals(15, count(frame, "drawable/sai_flower1"));

        // Only the preference changes; the running engine must already draw 50 flowers on the next
        // frame.
        prefs.edit().putString("flower_number", "50").commit();
        assertEquals(50, count(nextFrame(canvas), "drawable/sai_flower1"));
        engine.onDestroy();
    }
}
