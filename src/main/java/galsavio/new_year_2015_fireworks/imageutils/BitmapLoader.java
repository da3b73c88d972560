package galsavio.new_year_2015_fireworks.imageutils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Decodes pictures at a bounded size. The static helpers read a content Uri; an instance loads
 * a picture file by its path and saves one.
 */
public class BitmapLoader {

    /**
     * The longest side, in pixels, that decodeBitmap aims for. Shared by every caller, which sets
     * it before a load.
     */
    public static int maxSize = 512;

    /**
     * Decodes the picture at uri, sampled down by a power of two until its longest side is no
     * more than twice maxSize. Returns null when it can't be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass reads the size without allocating pixels; the stream is consumed,
            // so the real decode opens the Uri again.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longest = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // E.g. longest 4000 with maxSize 512: 2000 and 1000 pass, 500 does not, so
            // inSampleSize is 4 and the result is 1000 px, under 1024. An unreadable picture
            // reports -1, leaving inSampleSize at 1.
            while (longest / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the picture's EXIF data asks
     * for; 0 when it has none.
     */
    public static int readRotation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Mirrored and transposed orientations fall to the default and count as 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Any failure to open or parse the EXIF data counts as no rotation.
            return 0;
        }
    }

    public static boolean isLowMemory(Context context) {
        // Reports the device's memory class, not how much memory is free now.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a new PNG file in the app's private temporary folder (java.io.tmpdir,
     * which Android points at the app's cache) and returns its path, or null if that fails.
     */
    public String saveBitmap(Bitmap bitmap) {
        try {
            // createTempFile adds a unique number between prefix and suffix, so each call writes a
            // new file; nothing here deletes it.
            File file = File.createTempFile("image", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
