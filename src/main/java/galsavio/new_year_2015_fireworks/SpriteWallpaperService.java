package galsavio.new_year_2015_fireworks;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;

import java.util.Random;

/**
 * Base of the sprite live wallpapers (flower, rain, neon flower, digital, love symbols). Each
 * engine draws the background the app stored, as FallingFlysservice reads it ("bg_value" 0 is
 * wall1, 1 a Base64 picture in "bg_image", 2 a picture file at "bg_image"), then its sprites, once
 * every frameDelay() milliseconds. A change of any other preference rereads the settings and
 * rebuilds the sprites.
 */
public abstract class SpriteWallpaperService extends WallpaperService {

    abstract class SpriteEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        final Random random = new Random();
        SharedPreferences preferences;
        int width, height;
        private Bitmap background;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * One Runnable instance, so removeCallbacks can cancel the frame already posted; a new
         * lambda at each post would not match it.
         */
        private final Runnable frame = this::drawFrame;

        /** Reads the choices its settings screen stored. */
        abstract void readPreferences();

        /** Makes the sprites for a width x height surface. */
        abstract void buildSprites();

        /** Moves the sprites one step and draws them. */
        abstract void drawSprites(Canvas canvas);

        /**
         * Milliseconds from the end of one frame to the start of the next, so the real period is
         * this plus the drawing time.
         */
        abstract long frameDelay();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Display size until onSurfaceChanged gives the surface's own; sprites are built only
            // then.
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
            preferences = PreferenceManager.getDefaultSharedPreferences(SpriteWallpaperService.this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            readPreferences();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
            loadBackground();
            buildSprites();
            // Removing first keeps a single frame loop; a second posted frame would start a
            // parallel loop and double the frame rate.
            handler.removeCallbacks(frame);
            handler.post(frame);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Hidden wallpapers draw nothing; showing it again restarts the loop.
            handler.removeCallbacks(frame);
            if (visible) {
                handler.post(frame);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            handler.removeCallbacks(frame);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(frame);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A new background only reloads the picture; the sprites keep their places.
            if ("bg_image".equals(key) || "bg_value".equals(key)) {
                loadBackground();
            } else {
                readPreferences();
                buildSprites();
            }
        }

        /** Decodes the stored background and scales it to the surface; null when it can't. */
        private void loadBackground() {
            String image = preferences.getString("bg_image", "0");
            int type = preferences.getInt("bg_value", 0);
            background = null;
            try {
                if (type == 0) {
                    background = BitmapFactory.decodeResource(getResources(), R.drawable.wall1);
                } else if (type == 1) {
                    // Flag 0 is Base64.DEFAULT.
                    byte[] bytes = Base64.decode(image, 0);
                    background = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } else if (type == 2) {
                    background = new BitmapLoader().loadBitmap(image);
                }
                if (background != null) {
                    // Stretched to the surface size without keeping the aspect ratio.
                    background = Bitmap.createScaledBitmap(background, width, height, true);
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // No canvas ends the loop here; it restarts on the next surface change or when the
            // wallpaper becomes visible.
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(getResources().getColor(R.color.gray1));
                if (background != null) {
                    canvas.drawBitmap(background, 0, 0, null);
                }
                drawSprites(canvas);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
            // Scheduled only after a frame was drawn and posted.
            handler.postDelayed(frame, frameDelay());
        }
    }
}
