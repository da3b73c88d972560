/*
 * Animates light strips as Petal sprites inside a SpriteEngine subclass. readPreferences gives the
 * petal count and the frame delay, and buildSprites refills the list with one randomly chosen
 * strip bitmap per petal. Then each frame moves and draws every petal in list order. SpriteEngine
 * decides when these hooks run.
 */
package galsavio.new_year_2015_fireworks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import galsavio.new_year_2015_fireworks.wallpaper11.Petal;

import java.util.ArrayList;

/**
 * Live wallpaper of coloured light strips rising up the middle of the screen, set by
 * wallpaper11.DigitalSettingsActivity.
 */
public class DigitalWallpaperService extends SpriteWallpaperService {

    /** The strips of the editor's digital preview; each petal takes one at random. */
    private static final int[] STRIPS = {R.drawable.g1, R.drawable.r1, R.drawable.p1, R.drawable.b1};

    @Override
    public Engine onCreateEngine() {
        return new DigitalEngine();
    }

    private class DigitalEngine extends SpriteEngine {
        private final ArrayList<Petal> petals = new ArrayList<>();
        private int petalCount, speed;

        @Override
        void readPreferences() {
            // Both settings are stored as strings, so a non-numeric value throws
            // NumberFormatException here. Default: 3 petals.
            petalCount = Integer.parseInt(preferences.getString("leaf_number", "3"));
            speed = Integer.parseInt(preferences.getString("leaf_falling_speed", "3"));
        }

        @Override
        void buildSprites() {
            // Cleared first so that a rebuild replaces the old petals instead of adding to them.
            petals.clear();
            for (int i = 0; i < petalCount; i++) {
                // A separate bitmap is decoded for each petal, even when two petals get the same
                // strip.
                Bitmap strip = BitmapFactory.decodeResource(getResources(), STRIPS[random.nextInt(STRIPS.length)]);
                petals.add(new Petal(strip, height, width));
            }
        }

        @Override
        void drawSprites(Canvas canvas) {
            for (Petal petal : petals) {
                petal.update();
                petal.draw(canvas);
            }
        }

        @Override
        long frameDelay() {
            // The "leaf_falling_speed" setting is returned unchanged as the frame delay, default
            // 3.
            return speed;
        }
    }
}
