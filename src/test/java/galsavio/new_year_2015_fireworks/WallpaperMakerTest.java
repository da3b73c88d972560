/*
 * Tests the wallpaper background grid and its editor under Robolectric. Each test seeds files on
 * the device or under the local content server's root, calls connectWifi so downloads may start,
 * builds the activity and waits for the grid adapter to report 37 items before tapping. A download
 * is a tap on a cell, then the dialog's yes button, then a wait for that cell's value to change.
 * The editor test saves once per layout and checks the stored preferences and the live wallpaper
 * preview intent. The private tap and copy helpers are shared by the tests.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.adapters.FrameAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMakerTest {

    /**
     * Downloads 9.jpg, then taps the same grid cell and checks that the editor opened from the
     * resulting intent shows the downloaded picture.
     */
    @Test
    public void downloadedBackgroundOpensInTheEditor() throws Exception {
        // One background is on the device already; 9.jpg is served for download.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo Frames/.Wallpaper");
        // Written before the activity starts, so the grid lists 10.jpg as a background already on
        // the device.
        copy("wall3", new File(dir, "10.jpg"));
        // Placed under the content server root at HOST/PATH, where the download of
        // media.example/wallpaper_bg/9.jpg is served from.
        copy("wall2", new File(ContentServer.root(), "media.example/wallpaper_bg/9.jpg"));
        TestSupport.connectWifi();
        WallpaperFramesActivity frames = Robolectric.buildActivity(WallpaperFramesActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        // The adapter is set only after background work, so both the null check and the full count
        // of 37 are needed before any cell is tapped.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 37);
        FrameAdapter adapter = (FrameAdapter) grid.getAdapter();

        // 8 bundled, an ad at 6 and 10.jpg at 9, so 10 is the first to download: 9icon.jpg.
        tap(grid, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // String.valueOf turns a null value into "null" instead of throwing, so the wait keeps
        // polling until cell 10 holds the stored file's path.
        TestSupport.waitFor(() -> String.valueOf(adapter.getItems().get(10).getValue()).endsWith("/9.jpg"));

        // By name 10.jpg comes before 9.jpg, so the new download sits at 10; the editor must open it.
        tap(grid, 10);
        // The interstitial stand-in has no ad, so it goes on to the editor on its own thread.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array on the pass that finds it instead of asking a second time.
        TestSupport.waitFor(() -> (started[0] = shadowOf(frames).getNextStartedActivity()) != null);
        Intent open = started[0];
        assertEquals(EditFrameActivity_Wallpaper.class.getName(), open.getComponent().getClassName());
        // The expected extra is 9 even though grid cell 10 was tapped; the editor built from this
        // same intent must then show 9.jpg, which checks that the two agree.
        assertEquals(9, open.getIntExtra("position", -1));

        EditFrameActivity_Wallpaper editor = Robolectric.buildActivity(EditFrameActivity_Wallpaper.class, open).setup().get();
        ImageView picture = editor.findViewById(R.id.frame_image);
        // The legacy bitmap shadow's description records the source the bitmap was decoded from,
        // so finding 9.jpg shows that the editor loaded the downloaded file and not 10.jpg.
        String shown = shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription();
        assertTrue(shown, shown.contains("9.jpg"));
    }

    /**
     * For each of the eight layouts, choosing it and saving must store a non-empty picture and the
     * layout's number, and must open the live wallpaper chooser for the matching service.
     */
    @Test
    public void savingWithEachLayoutStoresThePictureAndPreviewsItsWallpaper() {
        EditFrameActivity_Wallpaper editor = Robolectric.buildActivity(EditFrameActivity_Wallpaper.class,
                new Intent().putExtra("position", 1)).setup().get();
        ViewGroup overlays = editor.findViewById(R.id.animation_view_layout);
        // Waits until the overlay group holds its single child, the state the editor reaches after
        // setup, before any layout is chosen.
        TestSupport.waitFor(() -> overlays.getChildCount() == 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(editor);
        SharedPreferences cubePrefs = editor.getSharedPreferences("main_preference", Context.MODE_PRIVATE);

        // Each row holds the layout's view id, the def_layout number that saving must store, and
        // the service class that the preview intent must name.
        Object[][] layouts = {
                {R.id.flower_layout, 1, FallingFlowerService.class}, {R.id.rain_layout, 2, FallingRainService.class},
                {R.id.fire_layout, 3, FallingFlysservice.class}, {R.id.cube_layout, 4, GLExample.class},
                {R.id.neon_layout, 7, NeonFlowerMovingService.class}, {R.id.digital_layout, 11, DigitalWallpaperService.class},
                {R.id.love_layout, 12, LoveSymbolsService.class}, {R.id.touch, 20, SunsetClock.class}};
        for (Object[] layout : layouts) {
            // Both files are cleared on every round, so a value left by an earlier layout cannot
            // satisfy this round's checks.
            prefs.edit().clear().commit();
            cubePrefs.edit().clear().commit();
            editor.findViewById((Integer) layout[0]).performClick();
            editor.findViewById(R.id.save_image).performClick();
            Intent[] preview = new Intent[1];
            // Saving finishes off the main thread, so the test polls for the started preview and
            // keeps it in the array, as in the first test.
            TestSupport.waitFor(() -> (preview[0] = shadowOf(editor).getNextStartedActivity()) != null);

            assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview[0].getAction());
            ComponentName service = preview[0].getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
            assertEquals(((Class<?>) layout[2]).getName(), service.getClassName());
            assertEquals(layout[1], prefs.getInt("def_layout", 0));
            // The cube wallpaper reads its picture from its own preference file.
            SharedPreferences stored = layout[2] == GLExample.class ? cubePrefs : prefs;
            String picture = stored.getString("bg_image", null);
            assertNotNull(picture);
            assertTrue(new File(picture).length() > 0);
            // The Sunset layout's row is exempt from the bg_value check; every other row must
            // store 2.
            if (layout[2] != SunsetClock.class) {
                assertEquals(2, stored.getInt("bg_value", 0));
            }
        }
    }

    /**
     * A background whose served bytes do not decode must end in the error toast, leave no file
     * behind, and still show the remote icon after the screen is reopened.
     */
    @Test
    public void aBackgroundServedAsNoImageIsNotKeptAsDownloaded() throws Exception {
        TestSupport.serveNoImage("media.example/wallpaper_bg/11.jpg");
        TestSupport.connectWifi();
        WallpaperFramesActivity frames = Robolectric.buildActivity(WallpaperFramesActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 37);

        // 8 bundled and an ad at 6, nothing downloaded: 11icon.jpg is at 11.
        tap(grid, 11);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> "Something went wrong,try again".equals(ShadowToast.getTextOfLatestToast()));

        File dir = new File(frames.getExternalFilesDir(null), "Photo Frames/.Wallpaper");
        assertFalse(new File(dir, "11.jpg").exists());
        // A fresh activity rebuilds the list from disk; if a broken 11.jpg had been kept, cell 11
        // would hold a local path instead of the icon URL.
        WallpaperFramesActivity again = Robolectric.buildActivity(WallpaperFramesActivity.class).setup().get();
        RecyclerView grid2 = again.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getItemCount() == 37);
        assertEquals("https://media.example/wallpaper_bg/11icon.jpg",
                ((FrameAdapter) grid2.getAdapter()).getItems().get(11).getValue());
    }

    /**
     * The grid only binds holders for positions it has laid out, so it scrolls and idles first, or
     * findViewHolderForAdapterPosition returns null. The 300 ms idle then runs work the click
     * posted with a delay, such as showing the dialog.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.recycler_frame_root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The path is relative to the working directory, so it reads the module's own drawable PNG;
     * REPLACE_EXISTING lets a test overwrite a file left from an earlier run.
     */
    private static void copy(String drawable, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/" + drawable + ".png").toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
