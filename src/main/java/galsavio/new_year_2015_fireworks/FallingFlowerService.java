package galsavio.new_year_2015_fireworks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import galsavio.new_year_2015_fireworks.wallpaper1.Leaf;

import java.util.ArrayList;

/**
 * Live wallpaper of falling flowers, leaves, feathers, snowflakes and stars, and of rising
 * bubbles and balloons, set by wallpaper1.FlowerFallingSettingsActivity.
 */
public class FallingFlowerService extends SpriteWallpaperService {

    /**
     * The three pictures of each "witch_type" (Flower, Leaves, Bubbles, Balloons, Dandelions,
     * Feather, Love Balloons, Snowflakes, stars): entries 1 to 3 of the settings screen's image
     * arrays. "type_flower_name" 0 takes one of the three at random for each sprite.
     */
    private static final int[][] TYPE_IMAGES = {
            {R.drawable.sai_flower5, R.drawable.sai_flower1, R.drawable.sai_flower2},
            {R.drawable.ic_pa_lef1, R.drawable.ic_pa_lef2, R.drawable.ic_pa_lef3},
            {R.drawable.ic_pa_bub1, R.drawable.ic_pa_bub2, R.drawable.ic_pa_bub3},
            {R.drawable.ic_pa_b1, R.drawable.ic_pa_b2, R.drawable.ic_pa_b3},
            {R.drawable.ic_pa_dand1, R.drawable.ic_pa_dand2, R.drawable.ic_pa_dand3},
            {R.drawable.ic_pa_fet1, R.drawable.ic_pa_fet2, R.drawable.ic_pa_fet3},
            {R.drawable.ic_pa_lov1, R.drawable.ic_pa_lov2, R.drawable.ic_pa_lov3},
            {R.drawable.ic_pa_snw1, R.drawable.ic_pa_snw2, R.drawable.ic_pa_snw3},
            {R.drawable.ic_pa_str1, R.drawable.ic_pa_str2, R.drawable.ic_pa_str3}};

    @Override
    public Engine onCreateEngine() {
        return new FlowerEngine();
    }

    private class FlowerEngine extends SpriteEngine {
        private final ArrayList<Leaf> leaves = new ArrayList<>();
        private int witchType, particleType, flowerCount, speed;
        private boolean falling;

        @Override
        void readPreferences() {
            // Row of TYPE_IMAGES, from 0 to 8.
            witchType = preferences.getInt("witch_type", 0);
            // 0 picks at random for each sprite. 1 to 3 use that one picture for every sprite.
            particleType = Integer.parseInt(preferences.getString("type_flower_name", "0"));
            flowerCount = Integer.parseInt(preferences.getString("flower_number", "30"));
            speed = Integer.parseInt(preferences.getString("flower_speed", "30"));
            // Bubbles, balloons and love balloons rise; everything else falls.
            falling = witchType != 2 && witchType != 3 && witchType != 6;
        }

        @Override
        void buildSprites() {
            // Each picture is decoded once and shared by every sprite that shows it.
            Bitmap[] images = new Bitmap[3];
            for (int i = 0; i < images.length; i++) {
                // A witch_type outside 0 to 8 throws ArrayIndexOutOfBoundsException here.
                images[i] = BitmapFactory.decodeResource(getResources(), TYPE_IMAGES[witchType][i]);
            }
            leaves.clear();
            for (int i = 0; i < flowerCount; i++) {
                // particleType 2 uses images[1], the type's second picture.
                Bitmap image = particleType == 0 ? images[random.nextInt(3)] : images[particleType - 1];
                leaves.add(new Leaf(image, width, height));
            }
        }

        @Override
        void drawSprites(Canvas canvas) {
            for (Leaf leaf : leaves) {
                leaf.move(falling);
                leaf.draw(canvas);
            }
        }

        @Override
        long frameDelay() {
            // flower_speed is returned as the frame delay, so a larger value animates more slowly.
            return speed;
        }
    }
}
