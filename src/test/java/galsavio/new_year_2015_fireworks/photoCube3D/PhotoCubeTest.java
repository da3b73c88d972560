/*
 * Checks the photo cube live wallpaper in two parts. The settings test clicks each choice and
 * opens the gallery in cube mode. It then hands back six picked photos and expects the choices in
 * the default preferences and six temp_photo files in the external files folder. The renderer test
 * puts six such files and the preferences in place, then starts the wallpaper engine. It drives
 * the cube renderer against a GL10 that records every call, so texture binding, per-face drawing,
 * scale and spin per frame can be read back as strings. A touch down on the engine must stop the
 * spin.
 */
package galsavio.new_year_2015_fireworks.photoCube3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.GLExample;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.custom_galry.GalleryActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoCubeTest {

    @Test
    public void settingsStoreTheChoicesAndSixPickedPhotos() throws Exception {
        PhotoCubeSettingsActivity activity = Robolectric.buildActivity(PhotoCubeSettingsActivity.class).setup().get();
        // Per the asserts below, big size and fast speed are each stored as "2", the fourth frame
        // child and the sixth star child as "3" and "5", and the on/off image sets touch to false.
        activity.findViewById(R.id.cubesize_big).performClick();
        activity.findViewById(R.id.cubespeed_speed).performClick();
        ((ViewGroup) activity.findViewById(R.id.frameslyout)).getChildAt(3).performClick();
        ((ViewGroup) activity.findViewById(R.id.starlyout)).getChildAt(5).performClick();
        activity.findViewById(R.id.cubeonoff_image).performClick();

        activity.findViewById(R.id.multiphoto_image).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery must be opened in cube mode, which here means the "collage" extra set to
        // false.
        assertFalse(gallery.getBooleanExtra("collage", true));
        // What the gallery's cube mode hands back: six photos or more.
        ArrayList<Uri> picked = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            picked.add(Uri.fromFile(copy("wall" + i, new File(activity.getCacheDir(), "pick" + i + ".png"))));
        }
        // The picked photos go through the activity's static field before the result arrives,
        // because the result intent itself carries nothing.
        PhotoCubeSettingsActivity.selectedUris = picked;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        ViewGroup thumbnails = activity.findViewById(R.id.multiphotolay);
        // Thumbnails appear asynchronously, so this polls until all six are there before the
        // preferences and files are read.
        TestSupport.waitFor(() -> thumbnails.getChildCount() == 6);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("2", prefs.getString("cube_size", null));
        assertEquals("2", prefs.getString("cube_speed", null));
        assertEquals("3", prefs.getString("frame", null));
        assertEquals("5", prefs.getString("star", null));
        assertFalse(prefs.getBoolean("touch", true));
        // Handing back several photos must set single_photo to false.
        assertFalse(prefs.getBoolean("single_photo", true));
        for (int i = 1; i <= 6; i++) {
            assertTrue(new File(activity.getExternalFilesDir(null), "temp_photo" + i + ".jpg").length() > 0);
        }
    }

    @Test
    public void rendererDrawsTheSixPhotoCubeAndFollowsSpeedAndSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 6; i++) {
            copy("wall" + i, new File(app.getExternalFilesDir(null), "temp_photo" + i + ".jpg"));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These settings give the small, slow cube drawn in the first frame below.
        prefs.edit().putBoolean("single_photo", false).putString("frame", "2")
                .putString("cube_speed", "1").putString("cube_size", "1").commit();
        GLExample service = Robolectric.setupService(GLExample.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The engine must exist before drawing, because the last frame checks that its touch
        // handling stops the spin.
        engine.onCreate(engine.getSurfaceHolder());
        List<String> calls = new ArrayList<>();
        GL10 gl = recordingGl(calls);

        CubeRenderer renderer = new CubeRenderer();
        renderer.onSurfaceCreated(gl, null);
        // All six face textures come from one generate call; recordingGl hands them ids from its
        // counter.
        assertTrue(calls.contains("glGenTextures[6]"));
        // The background takes texture id 1, the six faces 2 to 7.
        for (int id = 2; id <= 7; id++) {
            assertTrue(calls.contains("glBindTexture[3553, " + id + "]"));
        }
        renderer.onSurfaceChanged(gl, 1080, 1920);

        // Clearing the log keeps one frame's calls; angleX is a static field of the renderer, so
        // each frame's spin is measured as its change across one onDrawFrame.
        calls.clear();
        float angle = CubeRenderer.angleX;
        renderer.onDrawFrame(gl);
        // The cube comes after its scale, one strip of four corners a face, each with its photo.
        List<String> cube = calls.subList(calls.indexOf("glScalef[0.5, 0.5, 0.5]"), calls.size());
        for (int face = 0; face < 6; face++) {
            int draw = cube.indexOf("glDrawArrays[5, " + face * 4 + ", 4]");
            assertEquals("glBindTexture[3553, " + (face + 2) + "]", cube.get(draw - 1));
        }
        // Speed "1" turns the cube by 1 per frame.
        assertEquals(1f, CubeRenderer.angleX - angle, 0.001f);

        prefs.edit().putString("cube_speed", "2").putString("cube_size", "2").commit();
        calls.clear();
        angle = CubeRenderer.angleX;
        renderer.onDrawFrame(gl);
        // Changed without restarting the renderer, size "2" must scale by 0.8 and speed "2" must
        // turn by 5 on the very next frame.
        assertTrue(calls.contains("glScalef[0.8, 0.8, 0.8]"));
        assertEquals(5f, CubeRenderer.angleX - angle, 0.001f);

        // Holding a finger on the wallpaper stops the spin.
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 900, 0));
        angle = CubeRenderer.angleX;
        renderer.onDrawFrame(gl);
        // With a finger down, a frame must leave angleX unchanged.
        assertEquals(0f, CubeRenderer.angleX - angle, 0.001f);
        engine.onDestroy();
    }

    /** A GL10 that notes each call as name[arguments] and hands out texture ids 1, 2, 3 ... */
    private static GL10 recordingGl(List<String> calls) {
        // A one-element array lets the lambda advance the next id.
        int[] nextId = {1};
        // The proxy implements every GL10 method. For glGenTextures it reads the count, array and
        // offset from args 0, 1 and 2 and writes consecutive ids into the array from that offset.
        // It logs only the count.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    ids[(int) args[2] + i] = nextId[0]++;
                }
                calls.add("glGenTextures[" + args[0] + "]");
            } else {
                // Arrays.deepToString prints the arguments as "[a, b]", so binding texture 2 is
                // logged as "glBindTexture[3553, 2]"; a call with no arguments is logged as its
                // bare name.
                calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
            }
            // Each call returns 0, false or null, chosen by its return type.
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        });
    }

    /**
     * Copies a drawable PNG from the resource folder and returns the target, replacing any earlier
     * copy and creating missing parent folders. The source path is relative to the working
     * directory, so the tests must run from the module folder.
     */
    private static File copy(String drawable, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/" + drawable + ".png").toPath(), to.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return to;
    }
}
