package galsavio.new_year_2015_fireworks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.wallpaper12.physics.ParticleSystem;
import galsavio.new_year_2015_fireworks.wallpaper12.physics.ScreenSize;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.ShapedBitmapDrawable;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.Spark;

import java.util.ArrayList;

/**
 * Live wallpaper of love symbols, or of the user's photos cut to a shape with a coloured border,
 * floating about and pushed away by a finger. Set by wallpaper12.LoveSymbolsWallSettingsActivity.
 */
public class LoveSymbolsService extends SpriteWallpaperService {

    /** "symbols" 0 to 4. */
    private static final int[] SYMBOLS = {R.drawable.love_11, R.drawable.love_22, R.drawable.love_33,
            R.drawable.love_44, R.drawable.love_55};
    /** "quantity" 0 to 2: Few, Normal, Many. */
    private static final int[] QUANTITIES = {15, 30, 50};

    @Override
    public Engine onCreateEngine() {
        return new LoveSymbolsEngine();
    }

    private class LoveSymbolsEngine extends SpriteEngine {
        private boolean love, photo1, photo2;
        private int symbol, count, color1, color2;
        private String shape, photo1Path, photo2Path;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        void readPreferences() {
            love = preferences.getBoolean("love", true);
            symbol = Integer.parseInt(preferences.getString("symbols", "0"));
            shape = preferences.getString("shapes", "3");
            // These preferences are stored as strings. "quantity" must parse to 0, 1 or 2 and
            // "symbols" to 0 to 4, or the array lookups throw. The default "0" gives 15 particles.
            count = QUANTITIES[Integer.parseInt(preferences.getString("quantity", "0"))];
            color1 = preferences.getInt("color", 0);
            color2 = preferences.getInt("color1", 0);
            photo1 = preferences.getBoolean("i1", false);
            photo2 = preferences.getBoolean("i2", false);
            photo1Path = preferences.getString("img_path", null);
            photo2Path = preferences.getString("img_path1", null);
        }

        /**
         * With the symbols on, the chosen symbol. Off, photo 1 with the first border colour, or in
         * photo 2 mode photos 1 and 2 in turn, each with its own colour. Placed as in the editor's
         * love preview: at random, held off the edges by speed, with one Spark pulling them about
         * from the middle.
         */
        @Override
        void buildSprites() {
            // These static fields are set before any particle below is made.
            ScreenSize.screenWidth = width;
            ScreenSize.screenHeight = height;
            ArrayList<Bitmap> photos = new ArrayList<>();
            ArrayList<Paint> borders = new ArrayList<>();
            // Photo 1 is used in either photo mode. With the symbols on, or with no photo path
            // stored, the list stays empty and the symbol is drawn instead.
            if (!love && (photo1 || photo2) && photo1Path != null) {
                photos.add(new BitmapLoader().loadBitmap(photo1Path));
                borders.add(border(color1));
            }
            if (!love && photo2 && photo2Path != null) {
                photos.add(new BitmapLoader().loadBitmap(photo2Path));
                borders.add(border(color2));
            }
            // One decoded bitmap is shared by every symbol particle.
            Bitmap heart = photos.isEmpty() ? BitmapFactory.decodeResource(getResources(), SYMBOLS[symbol]) : null;
            ParticleSystem.reset();
            // Speed scales with the shorter side. 1080 by 1920 gives a spacing of 5 and speeds
            // from 5 to under 15. A shorter side under 600 px gets the floor of 2, so speeds run
            // from 2 to under 6.
            int spacing = Math.max(2, Math.min(width, height) / 200);
            for (int i = 0; i < count; i++) {
                ShapedBitmapDrawable particle = photos.isEmpty() ? new ShapedBitmapDrawable(heart)
                        : new ShapedBitmapDrawable(LoveSymbolsService.this, shape,
                        photos.get(i % photos.size()), borders.get(i % photos.size()));
                particle.posX = (int) (Math.random() * width);
                particle.posY = (int) (Math.random() * height);
                particle.speed = (float) spacing + (float) (Math.random() * 2 * spacing);
                ParticleSystem.queueParticle(particle);
            }
            Spark mover = new Spark();
            mover.size = 50;
            mover.posX = width / 2f;
            mover.posY = height / 2f;
            mover.speed = 5;
            ParticleSystem.queueAttractor(mover);
        }

        /** The ring drawn round a circle cut, and the colour filling the other shapes' border. */
        private Paint border(int color) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
            return paint;
        }

        @Override
        void drawSprites(Canvas canvas) {
            ParticleSystem.update();
            for (Spark attractor : ParticleSystem.attractors) {
                if (!attractor.spawned) {
                    attractor.draw(canvas);
                }
            }
            for (ShapedBitmapDrawable particle : ParticleSystem.particles) {
                if (!particle.spawned) {
                    particle.draw(canvas);
                }
            }
        }

        @Override
        long frameDelay() {
            // 16 ms between frames, about 60 per second.
            return 16;
        }

        /** A finger pushes the particles away while it is down, as in the editor's preview. */
        @Override
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                ParticleSystem.touchX = event.getX();
                ParticleSystem.touchY = event.getY();
                ParticleSystem.touchForce = 30;
                // Each down and move updates the touch point, and only ACTION_UP clears paused.
                ParticleSystem.paused = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ParticleSystem.paused = false;
            }
        }
    }
}
