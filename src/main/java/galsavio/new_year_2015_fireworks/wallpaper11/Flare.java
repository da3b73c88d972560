package galsavio.new_year_2015_fireworks.wallpaper11;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

/**
 * A streak that crosses from the left edge to the right and wraps back to the left. It takes the
 * frames turned by 90 degrees, so it points the way it moves.
 */
public class Flare {
    private final float speed;
    private final float startY;
    private float x;
    private float y;
    private final int width;
    private final Bitmap bitmap;

    public Flare(Bitmap image, int height, int width) {
        Random random = new Random();
        // Between 1 and just under 4 pixels per update, fixed for the flare's life.
        this.speed = (random.nextFloat() * 3.0f) + 1.0f;
        this.bitmap = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * 0.8f), (int) (image.getHeight() * 0.8f), true);
        // startY is in the middle third of the height.
        this.startY = (height / 3) + (random.nextFloat() * height / 3.0f);
        this.y = this.startY;
        // One bitmap width left of the edge, so it slides in instead of appearing.
        this.x = -this.bitmap.getWidth();
        this.width = width;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.x, this.y, null);
    }

    public void update() {
        this.x += this.speed;
        // x is the left edge, so it wraps only once the whole bitmap is past the right edge.
        if (this.x >= this.width) {
            this.x = -this.bitmap.getWidth();
            this.y = this.startY;
        }
    }
}
