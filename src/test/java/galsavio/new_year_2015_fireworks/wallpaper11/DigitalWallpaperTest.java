/*
 * Checks the digital wallpaper. Its settings must store the number and speed picked. Its engine
 * must draw as many strips as leaf_number says, each strip counted as one drawing of g1, r1, p1 or
 * b1. A picture saved with bg_value 2 must replace the default wall1 background, and the engine
 * must switch pictures when bg_image changes.
 */
package galsavio.new_year_2015_fireworks.wallpaper11;

import static galsavio.new_year_2015_fireworks.TestSupport.count;
import static galsavio.new_year_2015_fireworks.TestSupport.nextFrame;
import static galsavio.new_year_2015_fireworks.TestSupport.startWallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.DigitalWallpaperService;
import galsavio.new_year_2015_fireworks.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DigitalWallpaperTest {

    @Test
    public void settingsStoreTheNumberAndSpeedPicked() {
        DigitalSettingsActivity activity = Robolectric.buildActivity(DigitalSettingsActivity.class).setup().get();
        // "Many" stores leaf_number "8" and "slow" stores leaf_falling_speed "8", both as strings.
        activity.findViewById(R.id.fire_fly_number_image).performClick();
        activity.findViewById(R.id.ic_many).performClick();
        activity.findViewById(R.id.fly_speed_image).performClick();
        activity.findViewById(R.id.ic_slow).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("8", prefs.getString("leaf_number", null));
        assertEquals("8", prefs.getString("leaf_falling_speed", null));
    }

    @Test
    public void engineDrawsTheChosenNumberOfStrips() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("leaf_number", "5").putString("leaf_falling_speed", "5").commit();
        WallpaperService.Engine engine = Robolectric.setupService(DigitalWallpaperService.class).onCreateEngine();
        Canvas canvas = startWallpaper(engine);

        String frame = nextFrame(canvas);
        assertTrue(frame, frame.contains("drawable/wall1"));
        // leaf_number "5" gives five strips; setting it to "8" must give eight on the next frame
        // without restarting the engine.
        assertEquals(5, strips(frame));

        prefs.edit().putString("leaf_number", "8").commit();
        assertEquals(8, strips(nextFrame(canvas)));
        engine.onDestroy();
    }

    /** The picture the editor saved for the wallpaper ("bg_value" 2) is its background, and a new one replaces it. */
    @Test
    public void engineDrawsThePictureSavedForTheWallpaper() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        File first = picture("first.jpg");
        // With bg_value 2 the engine must draw the file at bg_image as its background, and the
        // default wall1 must not be drawn at all.
        prefs.edit().putString("bg_image", first.getAbsolutePath()).putInt("bg_value", 2).commit();
        WallpaperService.Engine engine = Robolectric.setupService(DigitalWallpaperService.class).onCreateEngine();
        Canvas canvas = startWallpaper(engine);

        String frame = nextFrame(canvas);
        assertTrue(frame, frame.contains(first.getPath()));
        assertEquals(0, count(frame, "drawable/wall1"));

        File second = picture("second.jpg");
        // Only the path changes while bg_value stays 2, and the next frame must already show the
        // new file.
        prefs.edit().putString("bg_image", second.getAbsolutePath()).commit();
        assertTrue(nextFrame(canvas).contains(second.getPath()));
        engine.onDestroy();
    }

    /**
     * Writes a 90 by 160 JPEG into the app's files folder, overwriting any file of that name, and
     * returns it.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Each name is matched with a trailing space, so a longer drawable name that starts with g1,
     * r1, p1 or b1 is not counted as a strip.
     */
    private static int strips(String frame) {
        return count(frame, "drawable/g1 ") + count(frame, "drawable/r1 ") + count(frame, "drawable/p1 ")
                + count(frame, "drawable/b1 ");
    }
}
