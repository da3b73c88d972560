/*
 * Robolectric tests for the firefly live wallpaper: the settings activity stores the picks as
 * string preferences, and FallingFlysservice's engine reads them to draw a background and that
 * many star sprites. Drawing is checked through the shadow canvas description, which records each
 * bitmap drawn by resource name, and count tallies those entries. The Sprite motion test calls
 * update directly and reads its x field by reflection.
 */
package galsavio.new_year_2015_fireworks.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.FallingFlysservice;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FireflyWallpaperTest {

    @Test
    public void settingsStoreTheColourNumberAndSpeedPicked() {
        FireflySettingsActivity activity = Robolectric.buildActivity(FireflySettingsActivity.class).setup().get();
        View colorRow = activity.findViewById(R.id.fir_fly_type);
        // Waits for the selected-type preview to load so the clicks below act on a fully set up
        // screen.
        TestSupport.waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.fly_type_image_selected)).getDrawable() != null);

        activity.findViewById(R.id.fly_type_image).performClick();
        assertEquals(View.VISIBLE, colorRow.getVisibility());
        activity.findViewById(R.id.ic_blue).performClick();
        activity.findViewById(R.id.fly_number_image).performClick();
        activity.findViewById(R.id.ic_few).performClick();
        activity.findViewById(R.id.fly_speed_image).performClick();
        activity.findViewById(R.id.ic_fast).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Worked values: blue is stored as "1", few as "15", fast as "15".
        assertEquals("1", prefs.getString("firefly_color", null));
        assertEquals("15", prefs.getString("firefly_number", null));
        assertEquals("15", prefs.getString("firefly_speed", null));
        assertEquals(View.INVISIBLE, colorRow.getVisibility());
    }

    @Test
    public void engineDrawsTheBackgroundAndTheChosenNumberOfStars() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication());
        prefs.edit().putString("firefly_color", "1").putString("firefly_number", "15")
                .putString("firefly_speed", "50").commit();

        FallingFlysservice service = Robolectric.setupService(FallingFlysservice.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // What the host's surface update does once the window's surface exists.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // The canvas is sized 1080 by 1920 on its shadow before the engine draws, and the test
        // keeps reading this canvas's description afterward.
        Canvas canvas = holder.lockCanvas();
        shadowOf(canvas).setWidth(1080);
        shadowOf(canvas).setHeight(1920);
        holder.unlockCanvasAndPost(canvas);

        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);

        // Clearing the history first leaves the description holding only what the engine draws
        // while the looper idles.
        shadowOf(canvas).resetCanvasHistory();
        shadowOf(Looper.getMainLooper()).idle();
        String frame = shadowOf(canvas).getDescription();
        assertTrue(frame, frame.contains("drawable/wall1"));
        // firefly_color 1 is the star2 sprite.
        assertEquals(15, count(frame, "drawable/star2"));

        // After the count changes to 30, the frame drawn within 50 ms of looper time has 30 stars,
        // so the engine applies the change without being recreated.
        prefs.edit().putString("firefly_number", "30").commit();
        shadowOf(canvas).resetCanvasHistory();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(30, count(shadowOf(canvas).getDescription(), "drawable/star2"));
        // Ends the engine so its scheduled drawing stops with the test.
        engine.onDestroy();
    }

    @Test
    public void aStarDriftingRightStartsAgainOncePastTheRightEdge() {
        // So tall an area that the star cannot leave it through the top or bottom first.
        Sprite star = new Sprite(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1_000_000_000, 10, 1);
        // Twenty updates at the speed given in the constructor; x can end at 10 or less only if
        // the star restarted after passing the right edge.
        for (int frame = 0; frame < 20; frame++) {
            star.update();
        }
        assertTrue((float) ReflectionHelpers.getField(star, "x") <= 10);
    }

    /**
     * Counts occurrences of part in text, resuming the search one character past each match, so
     * overlaps count; for example "ab ab" holds "ab" twice.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
