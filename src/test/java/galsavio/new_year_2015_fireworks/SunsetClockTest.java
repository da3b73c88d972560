/*
 * Runs the SunsetClock live wallpaper engine on a 1080x1920 canvas and checks what it draws, one
 * frame at a time. Preferences are written first. bg_image points at a copy of wall2.png, and
 * starscolor "3" is seen in the canvas record as the falling_flower_3_icon drawable. A first frame
 * must show the picture and the time, and a touch must add stars to the next frame. Once the stars
 * preference is turned off, a touch must add none.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SunsetClockTest {

    @Test
    public void engineDrawsThePictureTheClockAndStarsWhereTouched() throws Exception {
        // What the editor's touch layout stores, and TouchSettings' third picture.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "wallpaper.jpg");
        // The source path is relative to the module directory, the working directory Gradle gives
        // unit tests.
        Files.copy(new File("src/main/res/drawable/wall2.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes at once, so the engine created below reads these values.
        prefs.edit().putString("bg_image", picture.getAbsolutePath()).putString("starscolor", "3").commit();

        WallpaperService.Engine engine = Robolectric.setupService(SunsetClock.class).onCreateEngine();
        Canvas canvas = TestSupport.startWallpaper(engine);
        // Runs to the first scheduled frame after the wallpaper's start.
        shadowOf(Looper.getMainLooper()).runToNextTask();
        String frame = shadowOf(canvas).getDescription();
        assertTrue(frame, frame.contains(picture.getName()));
        // The first text drawn is the time as hh:mm, in 12-hour form and the default locale.
        assertEquals(new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date()),
                shadowOf(canvas).getDrawnTextEvent(0).text);
        shadowOf(canvas).resetCanvasHistory();
        // frame was taken before any touch, so no star drawable is in it.
        assertEquals(0, TestSupport.count(frame, "falling_flower_3_icon"));

        touch(engine);
        // One touch at (300, 700) adds four star drawables to the next frame.
        assertEquals(4, TestSupport.count(TestSupport.nextFrame(canvas), "falling_flower_3_icon"));

        // With the stars turned off in TouchSettings a touch leaves none.
        prefs.edit().putBoolean("stars", false).commit();
        // Forty frames let the stars from the first touch leave, so the count after the next touch
        // sees only that touch's stars.
        for (int i = 0; i < 40; i++) {
            TestSupport.nextFrame(canvas);
        }
        touch(engine);
        assertEquals(0, TestSupport.count(TestSupport.nextFrame(canvas), "falling_flower_3_icon"));
        engine.onDestroy();
    }

    /**
     * Sends only an ACTION_DOWN at (300, 700); no ACTION_UP follows.
     */
    private static void touch(WallpaperService.Engine engine) {
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 700, 0));
    }
}
