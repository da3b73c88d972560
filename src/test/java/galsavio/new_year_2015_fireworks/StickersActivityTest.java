/*
 * Drives StickersActivity under Robolectric and checks the result it finishes with when a sticker
 * is picked. The helper pick moves the pager to a tab and lets the main looper settle so that
 * tab's fragment has a view. It then taps one grid cell, advances the clock 300 ms, asserts the
 * activity finished with RESULT_OK and returns its result Intent. One test picks from tab 0 and
 * expects the index into StickerResources.stickerIds. The other writes a PNG under the external
 * files dir before setup, so tab 3 lists it, and expects that file's category and absolute path.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickersActivityTest {

    // Opens the tab and taps the grid's item at position, as the user does.
    private static Intent pick(StickersActivity activity, int tab, int position) {
        ViewPager pager = activity.findViewById(R.id.sticker_pager);
        pager.setCurrentItem(tab, false);
        // Runs pending work so the selected tab's fragment is created and has a view before
        // requireView is called on it.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ((TabPagerAdapter) pager.getAdapter()).getItem(tab).requireView().findViewById(R.id.sticker_grid);
        // getView builds a new cell for the position, since convertView is null, and the click
        // goes to its R.id.main child rather than through the grid's item click.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.main).performClick();
        // The category grids report the pick 300 ms after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void pickingABundledStickerReturnsItsIndexInStickerIds() {
        StickersActivity activity = Robolectric.buildActivity(StickersActivity.class).setup().get();
        // Seven tabs in the pager; tab 0 is where the bundled stickers are picked.
        assertEquals(7, ((ViewPager) activity.findViewById(R.id.sticker_pager)).getAdapter().getCount());
        Intent result = pick(activity, 0, 5);
        assertEquals("stickerTab", result.getStringExtra("fromWhichTab"));
        assertEquals(5, result.getIntExtra("clickPosition", -1));
        // The returned path ends with the stickerIds entry at the clicked position, 5 here.
        assertTrue(result.getStringExtra("path").endsWith("/" + StickerResources.stickerIds[5]));
    }

    @Test
    public void pickingADownloadedStickerReturnsItsCategoryAndFile() throws Exception {
        ActivityController<StickersActivity> controller = Robolectric.buildActivity(StickersActivity.class);
        // The controller is built but not yet set up, so the file exists before the activity lists
        // the folder.
        File dir = new File(controller.get().getApplication().getExternalFilesDir(null), "Photo Frames/.LoveStickers");
        dir.mkdirs();
        File heart = new File(dir, "heart.png");
        try (FileOutputStream out = new FileOutputStream(heart)) {
            // A 4x4 PNG is enough for the folder to show one entry, at position 0.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tab 3 lists this folder, and its result names the folder without the leading dot:
        // ".LoveStickers" gives "LoveStickers".
        Intent result = pick(controller.setup().get(), 3, 0);
        assertEquals("LoveStickers", result.getStringExtra("fromWhichTab"));
        assertEquals(heart.getAbsolutePath(), result.getStringExtra("path"));
        assertEquals(0, result.getIntExtra("clickPosition", -1));
    }
}
