/*
 * Checks the love-symbols wallpaper. The settings test clicks the symbol, quantity, shape and
 * colour choices. It brings a photo through a pick from the test's Gallery provider and through
 * the crop screen, then expects the choices in the default preferences and a 300 by 400 cropped
 * photo saved. The engine tests count the symbols drawn per frame against the quantity setting. In
 * photo mode with symbols off, each particle in the shared ParticleSystem list must carry a masked
 * bitmap, and a touch just right of a particle must move it left.
 */
package galsavio.new_year_2015_fireworks.wallpaper12;

import static galsavio.new_year_2015_fireworks.TestSupport.count;
import static galsavio.new_year_2015_fireworks.TestSupport.nextFrame;
import static galsavio.new_year_2015_fireworks.TestSupport.startWallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.LoveSymbolsService;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.wallpaper12.crop.CropImage;
import galsavio.new_year_2015_fireworks.wallpaper12.physics.ParticleSystem;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.ShapedBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoveSymbolsWallpaperTest {
    /**
     * The text the frame holds for each symbol drawing: a bitmap scaled to 70 by 70 with
     * filtering. It stops at the open parenthesis, before the position, so every placement
     * matches.
     */
    private static final String SYMBOL = "scaled to 70 x 70 with filter true at (";

    @Test
    public void settingsStoreTheSymbolShapeQuantityColourAndCroppedPhoto() {
        LoveSymbolsWallSettingsActivity activity = Robolectric.buildActivity(LoveSymbolsWallSettingsActivity.class).setup().get();
        activity.findViewById(R.id.lovesymbolsselection_image).performClick();
        ((LinearLayout) activity.findViewById(R.id.lovesymbolsselectionlyout)).getChildAt(2).performClick();
        activity.findViewById(R.id.qunatity_image).performClick();
        activity.findViewById(R.id.qunatity_many).performClick();

        // The photo: picked in the gallery, then cropped.
        Gallery.path = new BitmapLoader().saveBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity.findViewById(R.id.photo1_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Gallery.path, crop.getStringExtra("image-path"));
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // Saving at the crop screen's default box produces a result intent, which is handed back
        // to the settings screen; the 600 by 400 picture must come back as 300 by 400.
        cropImage.findViewById(R.id.crop_save).performClick();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropImage).getResultIntent());

        activity.findViewById(R.id.lovesymbolsonoff_image).performClick();
        activity.findViewById(R.id.shapes_image).performClick();
        ((LinearLayout) activity.findViewById(R.id.shapeslyout)).getChildAt(4).performClick();
        activity.findViewById(R.id.bordercolor1_image).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The colour dialog's second child holds the swatches, and the seventh must be red; idling
        // the main looper after confirming runs any posted work before the preferences are read.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
        swatches.getChildAt(6).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("2", prefs.getString("symbols", null));
        assertEquals("2", prefs.getString("quantity", null));
        assertEquals("4", prefs.getString("shapes", null));
        assertEquals(Color.RED, prefs.getInt("color", 0));
        // Picking photo 1 sets i1 to true, and the on/off image sets love to false.
        assertTrue(prefs.getBoolean("i1", false));
        assertFalse(prefs.getBoolean("love", true));
        Bitmap photo = new BitmapLoader().loadBitmap(prefs.getString("img_path", null));
        assertEquals(300, photo.getWidth());
        assertEquals(400, photo.getHeight());
    }

    @Test
    public void engineDrawsTheChosenNumberOfSymbols() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // symbols "1" with quantity "1" must give 30 symbols, and quantity "2" must give 50 on the
        // next frame.
        prefs.edit().putString("symbols", "1").putString("quantity", "1").commit();
        WallpaperService.Engine engine = Robolectric.setupService(LoveSymbolsService.class).onCreateEngine();
        Canvas canvas = startWallpaper(engine);

        String frame = nextFrame(canvas);
        assertTrue(frame, frame.contains("drawable/wall1"));
        // Symbols are drawn 70 px wide here (the photos' size depends on the screen).
        assertEquals(30, count(frame, SYMBOL));

        prefs.edit().putString("quantity", "2").commit();
        assertEquals(50, count(nextFrame(canvas), SYMBOL));
        engine.onDestroy();
    }

    /** Symbols off in photo 2 mode: the photos cut to the shape; a finger pushes them away. */
    @Test
    public void engineShowsThePhotosCutToTheShapeAndAFingerPushesThemAway() throws Exception {
        BitmapLoader loader = new BitmapLoader();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Symbols are turned off and i2 is set, with two 300 by 400 photos saved under img_path
        // and img_path1; with quantity "0", 15 filtered bitmap drawings are expected.
        prefs.edit().putBoolean("love", false).putBoolean("i2", true).putString("quantity", "0")
                .putString("img_path", loader.saveBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)))
                .putString("img_path1", loader.saveBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)))
                .commit();
        WallpaperService.Engine engine = Robolectric.setupService(LoveSymbolsService.class).onCreateEngine();
        Canvas canvas = startWallpaper(engine);

        String frame = nextFrame(canvas);
        assertEquals(15, count(frame, "with filter true at ("));
        // ParticleSystem.particles is a static list filled by the engine; every particle's private
        // maskedBitmap, read by reflection, must be non-null.
        for (ShapedBitmapDrawable particle : ParticleSystem.particles) {
            // Cut to the shape from a photo, not a symbol.
            assertNotNull(ReflectionHelpers.getField(particle, "maskedBitmap"));
        }

        // The rightmost particle is picked, so no other particle lies between it and the finger 20
        // px to its right.
        ShapedBitmapDrawable particle = ParticleSystem.particles.get(0);
        for (ShapedBitmapDrawable p : ParticleSystem.particles) {
            if (p.posX > particle.posX) {
                particle = p;
            }
        }
        float x = particle.posX;
        long now = SystemClock.uptimeMillis();
        // A finger just right of the particle; the system steps by the real time between frames.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 20, particle.posY, 0));
        // The system steps by real elapsed time, so the 20 ms sleep gives the next frame a time
        // step to move the particle.
        Thread.sleep(20);
        nextFrame(canvas);
        // The particle must end up left of where it started, pushed away from the finger.
        assertTrue(particle.posX + " " + x, particle.posX < x);
        engine.onDestroy();
    }

    /** The gallery: its one picture's file path in the "_data" column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before querying; being static, it is shared by the provider instance
         * Robolectric creates.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same single row holding path, whatever uri, projection,
            // selection or order is passed.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
