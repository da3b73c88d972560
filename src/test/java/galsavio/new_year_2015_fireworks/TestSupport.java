package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Helpers the tests share. Its shadows are set for every test in robolectric.properties: shadows
 * set per class are swapped while threads left from the class before still run, and then a bitmap
 * can get the other class's shadow.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Keeps the record of what was drawn on each bitmap written out (Glide's caches write too). */
    @Implements(Bitmap.class)
    public static class SavedBitmap extends ShadowLegacyBitmap {
        public static final List<String> saved = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            saved.add(getDescription());
            return super.compress(format, quality, stream);
        }
    }

    /** Adds the text drawn on a bitmap to the bitmap's record, as drawn bitmaps are. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            appendDescription("\ntext " + text);
        }
    }

    /**
     * Runs the main looper until the condition holds, giving BackgroundTask's worker threads time
     * to finish and post their results.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts a live wallpaper engine as the host does on a 1080x1920 surface, runs it one frame and
     * returns the canvas it draws on, its record reset.
     */
    public static android.graphics.Canvas startWallpaper(android.service.wallpaper.WallpaperService.Engine engine) {
        android.view.SurfaceHolder holder = engine.getSurfaceHolder();
        org.robolectric.util.ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        android.graphics.Canvas canvas = holder.lockCanvas();
        shadowOf(canvas).setWidth(1080);
        shadowOf(canvas).setHeight(1920);
        holder.unlockCanvasAndPost(canvas);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(canvas).resetCanvasHistory();
        return canvas;
    }

    /** Runs the main looper to the next frame and returns what it drew, then forgets it. */
    public static String nextFrame(android.graphics.Canvas canvas) {
        shadowOf(Looper.getMainLooper()).runToNextTask();
        String frame = shadowOf(canvas).getDescription();
        shadowOf(canvas).resetCanvasHistory();
        return frame;
    }

    /**
     * Serves bytes that are no image at the content server's HOST/PATH, and has Robolectric decode
     * such bytes to null, as a device does.
     */
    public static void serveNoImage(String hostPath) throws java.io.IOException {
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        java.io.File served = new java.io.File(contentserver.ContentServer.root(), hostPath);
        served.getParentFile().mkdirs();
        java.nio.file.Files.writeString(served.toPath(), "not an image");
    }

    /** Puts the device on Wi-Fi, which NetworkUtils.isNetworkAvailable asks for before a download. */
    public static void connectWifi() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities wifi = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    /** How many times part occurs in text. */
    public static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
