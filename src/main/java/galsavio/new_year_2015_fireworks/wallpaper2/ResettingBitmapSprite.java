/*
 * Keeps a half-size copy of a bitmap at a random spot that creeps downward very slowly and is
 * scattered to a new random spot every few updates. Only update calls with reverse set have any
 * effect. setBitmap swaps the image while leaving the position and counter alone.
 */
package galsavio.new_year_2015_fireworks.wallpaper2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class ResettingBitmapSprite {
    private float speed;
    private float x;
    private float y;
    private int spread;
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private int frameCount = 0;

    public ResettingBitmapSprite(Bitmap bitmap, int spread, int width) {
        Random rng = new Random();
        this.spread = spread;
        // Speed is random in [0, 0.3) pixels per update.
        this.speed = (float) ((double)rng.nextFloat() * 0.3);
        this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        this.x = rng.nextFloat() * width;
        // spread / 25 is integer division, so for spread 500 the offset is 20 and y falls in [20,
        // 520).
        this.y = rng.nextFloat() * ((float)spread) + (spread / 25);
        this.bitmap.getHeight();
        this.paint.setAlpha(255);
    }

    public void setBitmap(Bitmap bitmap){
        // The replacement keeps the full source size rather than halving it as the constructor
        // does.
        this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    public void update(boolean reverse) {
        if (reverse) {
            this.y = this.y + this.speed;
            frameCount++;
            // The counter reaches 6 on the sixth reverse call, which then scatters both x and y
            // into [1, spread + 1) before resetting. x is bounded by spread here, not by the width
            // used in the constructor.
            if (frameCount > 5) {
                Random rng = new Random();
                y = (rng.nextFloat() * spread) + 1;
                x = (rng.nextFloat() * spread) + 1;
                frameCount = 0;
            }
        }
    }
}
