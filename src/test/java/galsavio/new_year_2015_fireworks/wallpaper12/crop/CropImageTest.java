/*
 * Runs CropImage in Robolectric on a saved 600 by 400 bitmap, with the picture path, aspect and
 * output size passed as intent extras. The first test drags the crop box and saves the crop. The
 * second passes the picture as a Uri with no output size and saves the crop. The third discards
 * the crop and relays the cancel to a LoveSymbolsWallSettingsActivity caller. The tests check the
 * box position, the result code, the folder of the written file and the size of the cropped
 * bitmap.
 */
package galsavio.new_year_2015_fireworks.wallpaper12.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.wallpaper12.LoveSymbolsWallSettingsActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    @Test
    public void cropReturnsAPictureOfTheAskedAspectAndSizeWhereTheBoxWasMoved() {
        // saveBitmap returns a path string, which is passed unchanged as the "image-path" extra.
        String picture = new BitmapLoader().saveBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", picture).putExtra("set_wall", true).putExtra("scale", true)
                .putExtra("aspectX", 3).putExtra("aspectY", 4).putExtra("outputX", 300).putExtra("outputY", 400);
        // setup() takes the activity through creation and layout, so the crop view already has its
        // box when the assertions run.
        CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        CropImage.CropView cropView = activity.findViewById(R.id.crop_view);
        // The widest 3:4 box that fits a 400-high picture is 300 wide, and centring it gives a
        // left edge of (600 - 300) / 2 = 150.
        assertEquals(new Rect(150, 0, 450, 400), cropView.getCropRect());
        // A drag to the right stops at the picture's edge.
        long now = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The move is 200 right and 20 down. From left 150 the box would end at 650, so it stops
        // at the 600 edge. It already fills the height, so the 20 down changes nothing.
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 120, 0));
        assertEquals(new Rect(300, 0, 600, 400), cropView.getCropRect());
        activity.findViewById(R.id.crop_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getData();
        // With set_wall given, the result is expected in the app's files folder.
        assertEquals(activity.getFilesDir(), new File(result.getPath()).getParentFile());
        Bitmap cropped = new BitmapLoader().loadBitmap(result.getPath());
        // outputX and outputY set the saved size, 300 by 400, the same as the box here.
        assertEquals(300, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
    }

    /** Given as a Uri with no output size, as the picture-in-picture screen asks: a square at full size. */
    @Test
    public void cropOfAUriWithoutAnOutputSizeKeepsTheCroppedPixels() {
        String picture = new BitmapLoader().saveBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", Uri.fromFile(new File(picture))).putExtra("scale", true)
                .putExtra("aspectX", 1).putExtra("aspectY", 1);
        CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        activity.findViewById(R.id.crop_save).performClick();

        Uri result = shadowOf(activity).getResultIntent().getData();
        // This intent has no set_wall, and its result is expected in the cache folder rather than
        // the files folder.
        assertEquals(activity.getCacheDir(), new File(result.getPath()).getParentFile());
        Bitmap cropped = new BitmapLoader().loadBitmap(result.getPath());
        // A 1:1 box on a 400-high picture is 400 square. With no outputX or outputY, the saved
        // bitmap keeps that pixel size.
        assertEquals(400, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
    }

    @Test
    public void cancelledCropLeavesTheCallerAsItWas() {
        LoveSymbolsWallSettingsActivity caller = Robolectric.buildActivity(LoveSymbolsWallSettingsActivity.class).setup().get();
        String picture = new BitmapLoader().saveBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(caller, CropImage.class).putExtra("image-path", picture)
                .putExtra("aspectX", 3).putExtra("aspectY", 4);
        caller.startActivityForResult(intent, 101);
        // The crop activity is built here from the same intent, and the caller only receives its
        // result when it is relayed below.
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        crop.findViewById(R.id.crop_discard).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // The cancel code and result intent are handed to the caller under the same intent. The
        // caller is then expected to store neither the image path nor the i1 key.
        shadowOf(caller).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(caller);
        assertFalse(prefs.contains("img_path"));
        assertFalse(prefs.contains("i1"));
    }
}
