/*
 * Moves one scaled bitmap straight up a screen in a loop, re-entering from below the bottom edge
 * at a fixed column in the middle third of the width. The constructor scales the image and fixes
 * the speed, start column and wrap row; the caller then alternates update and draw.
 */
package galsavio.new_year_2015_fireworks.wallpaper11;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Random;

public class Petal {
    private float speed;
    private float startX;
    private float x;
    private float y;
    private int resetY;
    private Bitmap bitmap;

    public Petal(Bitmap image, int height, int width) {
        Random random = new Random();
        // The speed lies in [1, 4) pixels per update.
        this.speed = (random.nextFloat() * 3.0f) + 1.0f;
        float scale = random.nextFloat() * 0.1f;
        // Since nextFloat()*0.1 stays below 0.1, this branch always runs and the scale is 0.8; a
        // 100x50 image becomes 80x40.
        if (scale <= 0.8d) {
            scale = 0.8f;
        }
        int scaledWidth = (int) (image.getWidth() * scale);
        int scaledHeight = (int) (image.getHeight() * scale);
        try {
            this.bitmap = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On out of memory, rescale retries at a scale 0.1 smaller, recursing each time until
            // a bitmap fits.
            rescale(image, scale - 0.1f);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // startX lies in [width/3, 2*width/3), using int division for the lower bound.
            this.startX = (width / 3) + (random.nextFloat() * width / 3.0f);
            this.x = this.startX;
            // y starts one bitmap height above the top. Because update moves upward, the first
            // update already meets the wrap test and moves the petal to resetY below the bottom.
            this.y = -this.bitmap.getHeight();
            this.resetY = height + this.bitmap.getHeight();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    private void rescale(Bitmap image, float scale) {
        int w = (int) (image.getWidth() * scale);
        int h = (int) (image.getHeight() * scale);
        try {
            this.bitmap = Bitmap.createScaledBitmap(image, w, h, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            rescale(image, scale - 0.1f);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void draw(Canvas canvas) {
        Matrix rotateMatrix = new Matrix();
        float rotateX = this.x + (this.bitmap.getWidth() / 2);
        float rotateY = this.y + (this.bitmap.getHeight() / 2);
        // The two translations cancel each other's half-size offset, so the bitmap is drawn with
        // its top-left corner at (x, y).
        rotateMatrix.postTranslate(-(this.bitmap.getWidth() / 2), -(this.bitmap.getHeight() / 2));
        rotateMatrix.postTranslate(rotateX, rotateY);
        canvas.drawBitmap(this.bitmap, rotateMatrix, null);
    }

    public void update() {
        // Once the petal is fully above the top edge, it jumps back below the bottom at its start
        // column.
        this.y -= this.speed;
        if (this.y <= (-this.bitmap.getHeight())) {
            this.y = this.resetY;
            this.x = this.startX;
        }
    }
}
