package galsavio.new_year_2015_fireworks.wallpaper11;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

/**
 * A streak that falls from above the top edge and wraps back there once it has left the bottom.
 * It takes the frames turned by 180 degrees, so it is the downward twin of Petal.
 */
public class Rocket {
    private final float speed;
    private final float startX;
    private float x;
    private float y;
    private final int height;
    private final Bitmap bitmap;

    public Rocket(Bitmap image, int height, int width) {
        Random random = new Random();
        // Between 1 and just under 4 pixels per update, fixed for the rocket's life.
        this.speed = (random.nextFloat() * 3.0f) + 1.0f;
        this.bitmap = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * 0.8f), (int) (image.getHeight() * 0.8f), true);
        // startX is in the middle third of the width, as for Petal.
        this.startX = (width / 3) + (random.nextFloat() * width / 3.0f);
        this.x = this.startX;
        // One bitmap height above the top, so it slides into view instead of appearing.
        this.y = -this.bitmap.getHeight();
        this.height = height;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.x, this.y, null);
    }

    public void update() {
        this.y += this.speed;
        // y is the top edge, so it wraps only once the whole bitmap has left the bottom.
        if (this.y >= this.height) {
            this.y = -this.bitmap.getHeight();
            this.x = this.startX;
        }
    }
}
