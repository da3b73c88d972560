/*
 * Supplies SpriteWallpaperService with a flower engine. The base engine calls readPreferences for
 * the type, count and delay. It calls buildSprites on each surface change or settings change,
 * which replaces the list with new FlowerParticles. It calls drawSprites once per frame to step
 * and paint every flower over the background.
 */
package galsavio.new_year_2015_fireworks;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import galsavio.new_year_2015_fireworks.wallpaper7.FlowerParticle;

import java.util.ArrayList;

/**
 * Live wallpaper of glowing flowers that drift, turn and pulse, set by
 * wallpaper7.NeonFlowerSettingsActivity.
 */
public class NeonFlowerMovingService extends SpriteWallpaperService {

    /** Flowers of "flower_type" 1 to 13; type 0 (Random) takes one of them for each sprite. */
    private static final int[] FLOWERS = {R.drawable.fw_1, R.drawable.fw_2, R.drawable.fw_3,
            R.drawable.fw_4, R.drawable.fw_5, R.drawable.fw_6, R.drawable.fw_7, R.drawable.fw_8,
            R.drawable.fw_9, R.drawable.fw_10, R.drawable.fw_11, R.drawable.fw_12, R.drawable.fw_13};

    @Override
    public Engine onCreateEngine() {
        return new NeonFlowerEngine();
    }

    private class NeonFlowerEngine extends SpriteEngine {
        private final ArrayList<FlowerParticle> flowers = new ArrayList<>();
        private int flowerType, flowerCount, speed;

        @Override
        void readPreferences() {
            // All three settings are stored as strings, so each is parsed here; a value that is
            // not a number throws NumberFormatException.
            flowerType = Integer.parseInt(preferences.getString("flower_type", "0"));
            flowerCount = Integer.parseInt(preferences.getString("flower_number", "15"));
            speed = Integer.parseInt(preferences.getString("flower_moving_speed", "10"));
        }

        @Override
        void buildSprites() {
            flowers.clear();
            for (int i = 0; i < flowerCount; i++) {
                // As in the editor's preview: the particle takes the height first.
                FlowerParticle flower = new FlowerParticle(height, width, width, 1);
                // Type 5 takes FLOWERS[4], fw_5. Type 0 draws a random index from 0 to 12 for each
                // flower, so one build can mix images.
                int image = flowerType == 0 ? FLOWERS[random.nextInt(FLOWERS.length)] : FLOWERS[flowerType - 1];
                flower.setBitmap(BitmapFactory.decodeResource(getResources(), image));
                flowers.add(flower);
            }
        }

        @Override
        void drawSprites(Canvas canvas) {
            for (FlowerParticle flower : flowers) {
                flower.move(true);
                flower.draw(canvas);
            }
        }

        @Override
        long frameDelay() {
            // The speed setting is the wait in milliseconds between frames, and each frame moves
            // every flower one step. A larger value therefore moves them more slowly; the default
            // "10" allows about 100 frames a second.
            return speed;
        }
    }
}
