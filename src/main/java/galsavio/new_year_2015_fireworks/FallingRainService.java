/*
 * Draws three layers of rain. readPreferences reads an on/off switch for each layer plus drop
 * styles and counts, and buildSprites clears and refills three lists to match. There are 50 fading
 * streaks sharing one bitmap, animated falling drops whose frames come from DROP_FRAMES, and
 * static drops that are big, small or mixed. Each frame draws static drops, then falling drops,
 * then streaks, so streaks are painted on top. The frame delay is fixed and no speed setting is
 * read.
 */
package galsavio.new_year_2015_fireworks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import galsavio.new_year_2015_fireworks.wallpaper2.AnimatedFrameSprite;
import galsavio.new_year_2015_fireworks.wallpaper2.FadingBitmapSprite;
import galsavio.new_year_2015_fireworks.wallpaper2.ResettingBitmapSprite;

import java.util.ArrayList;

/**
 * Live wallpaper of rain on a window, set by wallpaper2.RainFallSettingsActivity: rain streaks,
 * drops running down the glass and drops sitting on it, each switched on or off there.
 */
public class FallingRainService extends SpriteWallpaperService {

    /** The rain streaks have no count setting; as many as the editor's rain preview shows. */
    private static final int RAIN_COUNT = 50;

    /** The frames of falling drop 1 and of falling drop 2 ("drop_selection" 0 and 1). */
    private static final int[][] DROP_FRAMES = {
            {R.drawable.firstfallin_drop1, R.drawable.firstfallin_drop2, R.drawable.firstfallin_drop3,
                    R.drawable.firstfallin_drop4, R.drawable.firstfallin_drop5, R.drawable.firstfallin_drop6,
                    R.drawable.firstfallin_drop7},
            {R.drawable.fallingraindrop_selection_drop2, R.drawable.fallingraindrop_selection_drop2,
                    R.drawable.fallingraindrop_selection_drop2, R.drawable.fallingraindrop_selection_drop2,
                    R.drawable.fallingraindrop_selection_drop2, R.drawable.fallingraindrop_selection_drop2,
                    R.drawable.fallingraindrop_selection_drop2}};

    @Override
    public Engine onCreateEngine() {
        return new RainEngine();
    }

    private class RainEngine extends SpriteEngine {
        private final ArrayList<FadingBitmapSprite> rain = new ArrayList<>();
        private final ArrayList<AnimatedFrameSprite> fallingDrops = new ArrayList<>();
        private final ArrayList<ResettingBitmapSprite> staticDrops = new ArrayList<>();
        /**
         * All three layers default to on when nothing is stored yet.
         */
        private boolean showRain, showFalling, showStatic;
        private int dropType, fallingCount, staticType, staticCount;

        @Override
        void readPreferences() {
            showRain = preferences.getBoolean("showraindrops", true);
            showFalling = preferences.getBoolean("showfallingdrops", true);
            showStatic = preferences.getBoolean("showstaticdrops", true);
            // Indexes DROP_FRAMES directly in buildSprites, so only 0 and 1 select a frame row;
            // any other value throws ArrayIndexOutOfBoundsException there.
            dropType = Integer.parseInt(preferences.getString("drop_selection", "0"));
            fallingCount = Integer.parseInt(preferences.getString("fallingdrop_number", "30"));
            staticType = Integer.parseInt(preferences.getString("static_drop_selection", "0"));
            staticCount = Integer.parseInt(preferences.getString("staticdrop_number", "30"));
        }

        @Override
        void buildSprites() {
            // All three lists are emptied first, so a rebuild never keeps old sprites, and a layer
            // switched off ends up empty.
            rain.clear();
            fallingDrops.clear();
            staticDrops.clear();
            if (showRain) {
                // Decoded once and shared by all 50 streaks.
                Bitmap streak = BitmapFactory.decodeResource(getResources(), R.drawable.raindrop_a);
                for (int i = 0; i < RAIN_COUNT; i++) {
                    rain.add(new FadingBitmapSprite(streak, width, height));
                }
            }
            if (showFalling) {
                for (int i = 0; i < fallingCount; i++) {
                    // Each drop receives the Resources and the frame ids, with the drop type also
                    // passed as a string.
                    fallingDrops.add(new AnimatedFrameSprite(getResources(), width, height,
                            String.valueOf(dropType), DROP_FRAMES[dropType]));
                }
            }
            if (showStatic) {
                // "static_drop_selection" 0 (Multi) mixes the big and the small drop.
                Bitmap big = BitmapFactory.decodeResource(getResources(), R.drawable.staticraindrop_big);
                Bitmap small = BitmapFactory.decodeResource(getResources(), R.drawable.staticraindrop_small);
                for (int i = 0; i < staticCount; i++) {
                    // staticType 1 always gives big drops, and 0 flips a coin for each drop. Any
                    // other value gives small drops: staticType 2 with 30 drops yields 30 small
                    // ones.
                    boolean isBig = staticType == 1 || (staticType == 0 && random.nextBoolean());
                    staticDrops.add(new ResettingBitmapSprite(isBig ? big : small, height, width));
                }
            }
        }

        @Override
        void drawSprites(Canvas canvas) {
            // Drawing order sets stacking: static drops first and lowest, streaks last and on top.
            for (ResettingBitmapSprite drop : staticDrops) {
                drop.update(true);
                drop.draw(canvas);
            }
            for (AnimatedFrameSprite drop : fallingDrops) {
                drop.update(true);
                drop.draw(canvas);
            }
            for (FadingBitmapSprite streak : rain) {
                streak.move(true);
                streak.draw(canvas);
            }
        }

        @Override
        long frameDelay() {
            // Fixed at 16 for every setting.
            return 16;
        }
    }
}
