/*
 * Runs a live wallpaper that paints a background bitmap and a list of sprites in a timed loop on
 * the main thread. Each engine reads its settings from the default shared preferences in onCreate
 * and keeps them current through its change listener. onSurfaceCreated loads and scales the
 * background, then posts message 7777; its handler calls drawFrame, which draws one frame and
 * queues the next message after speed milliseconds. onSurfaceChanged rescales the background to
 * the new surface size and rebuilds the sprite list. onDestroy drops queued frames and unregisters
 * the listener. The background fields sit on the service, so every engine reads and replaces the
 * same bitmap.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.wallpaper.Sprite;

import java.util.ArrayList;
import java.util.Random;

public class FallingFlysservice extends WallpaperService {
    /**
     * Shared by every engine. onCreate always reloads it, while the surface callbacks load it only
     * when it is null and then replace it with a copy scaled to the surface.
     */
    private Bitmap background;
    /**
     * Selects the background source: 0 is the wall1 drawable, 1 is backgroundImage read as Base64
     * text, and 2 is backgroundImage read as a file path. Any other value loads nothing.
     */
    private int backgroundType = 0;
    private String backgroundImage;
    /**
     * Assigned in onCreate and read again by both surface callbacks, so those callbacks rely on
     * onCreate having run first.
     */
    public SharedPreferences preferences;

    @Override
    public Engine onCreateEngine() {
        return new FireflyEngine();
    }

    private class FireflyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        Paint paint;
        Bitmap currentStar;
        Bitmap[] starBitmaps;

        /**
         * Chooses the star bitmap: 0 picks a random one of six, and 1 to 3 pick a fixed entry. Any
         * other value leaves currentStar as it was.
         */
        int colorMode;
        /**
         * Caps how many list entries drawFrame draws. The list itself is rebuilt, with three
         * sprites per count, only in onSurfaceChanged.
         */
        private int fireflyCount;
        ArrayList<Sprite> fireflies;

        /**
         * Display size taken in the constructor. Sprites are built with these values, not with the
         * surface size.
         */
        private final int screenWidth, screenHeight;

        private int canvasWidth, canvasHeight;
        /**
         * Delay in milliseconds between frames, passed to sendEmptyMessageDelayed.
         */
        int speed = 10;

        @SuppressLint("HandlerLeak")
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 7777 is the only frame message. drawFrame reposts it, so a single queued message
                // keeps the loop running.
                switch (msg.what) {
                    case 7777:
                        try {
                            drawFrame();
                        } catch (NullPointerException e) {
                            drawFrame();
                        }
                        break;
                }
            }
        };

        FireflyEngine() {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        /**
         * Mode 1 maps to index 0, mode 2 to index 1 and mode 3 to index 2. onCreate fills those
         * slots from star2, star1 and star6 in that order.
         */
        private void updateStarBitmap() {
            switch (colorMode) {
                case 0:
                    //random
                    currentStar = pickRandomStar();
                    break;
                case 1:
                    currentStar = starBitmaps[0];
                    break;
                case 2:
                    currentStar = starBitmaps[1];
                    break;
                case 3:
                    currentStar = starBitmaps[2];
                    break;
            }
        }

        /**
         * Clears to gray1 first, so areas the bitmap does not cover still get a solid fill, and so
         * does the whole canvas when the bitmap is null.
         */
        private void drawBackground(Canvas canvas) {
            canvas.drawColor(getResources().getColor(R.color.gray1));
            if (background != null) {
                canvas.drawBitmap(background, 0, 0, paint);
            }
        }

        private void drawFrame() {
            try {
                final SurfaceHolder holder = getSurfaceHolder();
                // lockCanvas can return null. The drawing below then throws, the outer catch
                // swallows it and no next frame is queued, so the loop stays stopped until
                // onSurfaceCreated posts again.
                final Canvas canvas = holder.lockCanvas();

                drawBackground(canvas);

                // Bounded by both the list size and fireflyCount. With fireflyCount 130 and the
                // 390 sprites built in onSurfaceChanged, the first 130 are updated and drawn; with
                // an empty list nothing is.
                int count = Math.min(fireflies.size(), fireflyCount);
                for (int i = 0; i < count; i++) {
                    final Sprite sprite = fireflies.get(i);
                    sprite.update();
                    sprite.draw(canvas);

                }
                try {
                    // The next frame is queued before posting, so a failed post still leaves the
                    // loop running.
                    handler.sendEmptyMessageDelayed(7777, speed);
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private Bitmap pickRandomStar() {
            Bitmap b;
            Random random = new Random();
            // Draws from all six loaded stars, not only the three the fixed modes use. A new
            // Random is created on each call.
            int k = random.nextInt(6);
            b = starBitmaps[k];
            return b;
        }

        /**
         * Decodes the file at a reduced size of one power of two: size 1 gives inSampleSize 2,
         * which halves width and height. On OutOfMemoryError it recurses with size plus one (4,
         * then 8, and so on) until a decode fits. Any other exception returns null.
         */
        private Bitmap decodeSampled(String image, int size) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = (int) Math.pow(2d, (double) size);
                bitmap = BitmapFactory.decodeFile(image, options);
            } catch (OutOfMemoryError e) {
                bitmap = decodeSampled(image, size + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Decodes Base64 with default flags into image bytes. Malformed text throws and returns
         * null, and bytes that are not an image yield null from BitmapFactory.
         */
        Bitmap decodeBase64(String base64) {
            try {
                byte[] imageAsBytes;
                imageAsBytes = Base64.decode(base64, 0);
                return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            } catch (Exception e) {
                e.getMessage();
                return null;
            }


        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            fireflies = new ArrayList<>();
            // All six slots are filled below. pickRandomStar indexes all six, while the fixed
            // color modes use only the first three.
            starBitmaps = new Bitmap[6];
            starBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.star1);
            starBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.star2);
            starBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.star6);
            starBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.star3);
            starBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.star4);
            starBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.star5);

            paint = new Paint();
            paint.setAntiAlias(true);

            preferences= PreferenceManager.getDefaultSharedPreferences(FallingFlysservice.this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            backgroundImage = preferences.getString("bg_image", "0");
            backgroundType = preferences.getInt("bg_value", 0);

            // Unlike the surface callbacks, this loads without checking for an existing bitmap, so
            // it replaces whatever the service already holds.
            if (backgroundType == 0) {
                background = BitmapFactory.decodeResource(getResources(),
                        R.drawable.wall1, null);

            } else if (backgroundType == 1) {
                background = decodeBase64(backgroundImage);
            } else if (backgroundType == 2) {
                try {
                    // A full-size decode can run out of memory; the fallback starts at half size.
                    background = BitmapFactory.decodeFile(backgroundImage);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    background = decodeSampled(backgroundImage, 1);
                }
            }
            // These settings are stored as strings, so a non-numeric value throws
            // NumberFormatException here.
            colorMode = Integer.parseInt(preferences.getString("firefly_color", "0"));
            fireflyCount = Integer.parseInt(preferences.getString("firefly_number", "130"));
            speed = Integer.parseInt(preferences.getString("firefly_speed", "10"));
            // Sets currentStar before onSurfaceChanged builds sprites from it.
            updateStarBitmap();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                // Removing the queued frame messages ends the drawing loop, since frames run only
                // from that message.
                handler.removeMessages(7777);
                PreferenceManager.getDefaultSharedPreferences(FallingFlysservice.this).unregisterOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            switch (key) {
                case "bg_image":
                    backgroundImage = sharedPreferences.getString(key, "0");
                    // BitmapLoader returns the image at its own size; the next surface callback
                    // rescales it to the surface.
                    background = new BitmapLoader().loadBitmap(backgroundImage);
                    break;
                case "bg_value":
                    // Only the type is stored here; the bitmap is not reloaded.
                    backgroundType = sharedPreferences.getInt(key, 0);
                    break;
                case "firefly_number":
                    // A count larger than the current list draws no extra sprites until
                    // onSurfaceChanged rebuilds the list.
                    fireflyCount = Integer
                            .parseInt(sharedPreferences.getString(key, "130"));
                    break;
                case "firefly_color":
                    colorMode = Integer.parseInt(sharedPreferences
                            .getString(key, "0"));
                    // updateStarBitmap runs once per sprite, so in random mode each sprite gets
                    // its own star, while fixed modes give every sprite the same one.
                    for (int i = 0; i < fireflies.size(); i++) {
                        updateStarBitmap();
                        fireflies.get(i).rescaleBitmap(currentStar);
                    }
                    break;
                case "firefly_speed":
                    // Takes effect from the next frame that drawFrame schedules.
                    speed = Integer
                            .parseInt(sharedPreferences.getString(key, "10"));
                    break;
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            backgroundImage = preferences.getString("bg_image", "0");
            backgroundType = preferences.getInt("bg_value", 0);

            // Reloads only when no bitmap is held; otherwise the existing bitmap is rescaled below
            // rather than reloaded from its source.
            if (background == null) {
                if (backgroundType == 0) {
                    background = BitmapFactory.decodeResource(getResources(),
                            R.drawable.wall1, null);
                } else if (backgroundType == 1) {
                    background = decodeBase64(backgroundImage);
                } else if (backgroundType == 2) {
                    background = BitmapFactory.decodeFile(backgroundImage);
                }
            }
            // Rescales when the bitmap size differs from the surface size passed in here.
            // canvasWidth and canvasHeight are updated to that size first.
            canvasWidth = width;
            canvasHeight = height;
            if (background != null
                    && (background.getWidth() != canvasWidth
                    || background.getHeight() != canvasHeight)) {
                background = Bitmap.createScaledBitmap(background, canvasWidth,
                        canvasHeight, true);
            }

            // Rebuild the sprites, three per firefly
            fireflies.clear();
            for (int i = 0; i < fireflyCount; i++) {
                // In random mode one star is picked per pass, so the three sprites of a group
                // share it. Otherwise every group uses currentStar.
                if (colorMode == 0) {
                    currentStar = pickRandomStar();
                }
                final Sprite sprite = new Sprite(currentStar, screenHeight, screenWidth, 1);
                fireflies.add(sprite);
                final Sprite sprite2 = new Sprite(currentStar, screenHeight, screenWidth, 2);
                fireflies.add(sprite2);
                final Sprite sprite3 = new Sprite(currentStar, screenHeight, screenWidth, 3);
                fireflies.add(sprite3);
            }
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            backgroundImage = preferences.getString("bg_image", "0");
            backgroundType = preferences.getInt("bg_value", 0);

            if (background == null) {
                if (backgroundType == 0) {
                    background = BitmapFactory.decodeResource(getResources(),
                            R.drawable.wall1, null);
                } else if (backgroundType == 1) {
                    background = decodeBase64(backgroundImage);
                } else if (backgroundType == 2) {
                    try {
                        background = BitmapFactory.decodeFile(backgroundImage);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        background = decodeSampled(backgroundImage, 1);
                    }
                }
            }

            // The canvas is locked only to read the surface size, then posted back without
            // drawing.
            final Canvas canvas = holder.lockCanvas();
            canvasHeight = canvas.getHeight();
            canvasWidth = canvas.getWidth();

            if (background != null) {
                try {
                    // On OutOfMemoryError the unscaled bitmap stays, and drawFrame draws it at its
                    // own size from the top left.
                    background = Bitmap.createScaledBitmap(background, canvasWidth,
                            canvasHeight, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            holder.unlockCanvasAndPost(canvas);
            try {
                // Starts the frame loop; drawFrame keeps it going by reposting the same message.
                handler.sendEmptyMessage(7777);
            } catch (Exception e) {
            }


        }

    }

}
