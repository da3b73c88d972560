/*
 * Runs a live wallpaper loop on the main thread. A Handler message with code 7777 calls drawFrame,
 * which paints the background stretched to the surface, the current hh:mm time and the touch
 * stars, then queues the same message again 40 ms later. Touches add particles that later frames
 * move and fade out. Preference changes switch the star image, turn the stars on or off, or swap
 * the background while the engine runs.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Touch clock live wallpaper: the saved picture with the time over it, and stars that fly out
 * where a finger touches. TouchSettings picks the star image ("starscolor") and turns the stars
 * on or off ("stars").
 */
public class SunsetClock extends WallpaperService {
    /**
     * The picture the legacy editor hands over directly. When it is null the engine reads the
     * file the wallpaper editor saved ("bg_image"), then the legacy editor's file ("user_bg").
     */
    public static Bitmap userBitmap;

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    private class ClockEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * In TouchSettings' order; index 0 is "Random", which picks one of the others per touch.
         */
        private final int[] starIds = {0, R.drawable.falling_flower_2_icon, R.drawable.falling_flower_1_icon,
                R.drawable.falling_flower_3_icon, R.drawable.falling_flower_4_icon, R.drawable.falling_flower_5_icon, R.drawable.falling_love_1_icon,
                R.drawable.falling_love_2_icon, R.drawable.falling_love_3_icon, R.drawable.falling_love_4_icon, R.drawable.falling_love_5_icon};
        /**
         * Index 0 stays null because 0 is no image; onTouchEvent never reads it, since it maps 0
         * to a random index from 1 to 10.
         */
        private final Bitmap[] stars = new Bitmap[starIds.length];
        private final ArrayList<Particle> particles = new ArrayList<>();
        /**
         * Kept parallel to particles: entry i is the image of particle i, so both lists are always
         * added to and removed from together.
         */
        private final ArrayList<Bitmap> particleStars = new ArrayList<>();
        private final Random random = new Random();
        private final Paint paint = new Paint();
        private final Paint clockPaint = new Paint();
        private SharedPreferences preferences;
        private Bitmap background;
        private boolean starsEnabled;
        private int starsColor;
        private int width, height;

        @SuppressLint("HandlerLeak")
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 7777) {
                    drawFrame();
                }
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the wallpaper engine receives no touches, and no stars appear.
            setTouchEventsEnabled(true);
            paint.setAntiAlias(true);
            clockPaint.setAntiAlias(true);
            clockPaint.setColor(Color.WHITE);
            clockPaint.setTextAlign(Paint.Align.CENTER);
            clockPaint.setShadowLayer(4, 2, 2, Color.BLACK);
            for (int i = 1; i < starIds.length; i++) {
                stars[i] = BitmapFactory.decodeResource(getResources(), starIds[i]);
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(SunsetClock.this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            starsEnabled = preferences.getBoolean("stars", true);
            starsColor = Integer.parseInt(preferences.getString("starscolor", "0"));
            // Fallback order: the bitmap set in memory, then the file at "bg_image", then
            // "user_bg", then wall1. A missing or unreadable file makes decodeFile return null, so
            // the chain moves on to the next source.
            background = userBitmap;
            if (background == null) {
                background = BitmapFactory.decodeFile(preferences.getString("bg_image", null));
            }
            if (background == null) {
                background = BitmapFactory.decodeFile(preferences.getString("user_bg", null));
            }
            if (background == null) {
                background = BitmapFactory.decodeResource(getResources(), R.drawable.wall1);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeMessages(7777);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Other keys are ignored. A picture that fails to decode keeps the current background
            // instead of clearing it.
            switch (key) {
                case "stars":
                    starsEnabled = sharedPreferences.getBoolean(key, true);
                    break;
                case "starscolor":
                    starsColor = Integer.parseInt(sharedPreferences.getString(key, "0"));
                    break;
                case "bg_image":
                case "user_bg":
                    Bitmap picture = BitmapFactory.decodeFile(sharedPreferences.getString(key, null));
                    if (picture != null) {
                        background = picture;
                    }
                    break;
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
            // The clock text is a fifth of the width, so a 1080 px wide surface gets 216 px text.
            clockPaint.setTextSize(width / 5f);
            // Clearing first keeps a second frame loop from starting when a frame is already
            // queued.
            handler.removeMessages(7777);
            handler.sendEmptyMessage(7777);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            handler.removeMessages(7777);
            if (visible) {
                handler.sendEmptyMessage(7777);
            }
        }

        /**
         * Each touch and each step of a drag sends four stars out from the finger.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (!starsEnabled || (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)) {
                return;
            }
            // With starsColor 3, all four stars of this event use stars[3]. With 0, one random
            // index from 1 to 10 is drawn once and shared by all four.
            Bitmap star = stars[starsColor > 0 ? starsColor : 1 + random.nextInt(starIds.length - 1)];
            for (int i = 0; i < 4; i++) {
                particles.add(new Particle((int) event.getX(), (int) event.getY()));
                particleStars.add(star);
            }
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // A canvas that can't be locked ends the loop without rescheduling; the next surface
            // or visibility change starts it again.
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(Color.BLACK);
                // A null source rect with a destination the size of the surface stretches the
                // whole picture to fill the screen, ignoring its aspect ratio.
                canvas.drawBitmap(background, null, new Rect(0, 0, width, height), paint);
                // "hh" gives a 12-hour time with no AM/PM, so 15:45 shows as 03:45. The text is
                // centered on x, with its baseline at a third of the height.
                canvas.drawText(new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date()), width / 2f, height / 3f, clockPaint);
                // A star fades out over its last stretch and is dropped once it is transparent.
                for (int i = particles.size() - 1; i >= 0; i--) {
                    // The loop runs from the end, so remove(i) never shifts an entry that is still
                    // to be visited.
                    Particle particle = particles.get(i);
                    particle.move();
                    if (particle.distance > 50) {
                        // 25.5 is a tenth of 255, so a fully opaque star vanishes in ten frames,
                        // about 400 ms at 40 ms a frame.
                        particle.alpha -= 25.5;
                    }
                    if (particle.alpha <= 0) {
                        particles.remove(i);
                        particleStars.remove(i);
                        continue;
                    }
                    Bitmap star = particleStars.get(i);
                    paint.setAlpha((int) particle.alpha);
                    canvas.drawBitmap(star, particle.x - star.getWidth() / 2f, particle.y - star.getHeight() / 2f, paint);
                }
                // The same paint draws the background, so its alpha goes back to full after the
                // stars.
                paint.setAlpha(255);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
            // Queued only after the frame is posted, so frames come at most every 40 ms, about 25
            // a second.
            handler.sendEmptyMessageDelayed(7777, 40);
        }
    }
}
