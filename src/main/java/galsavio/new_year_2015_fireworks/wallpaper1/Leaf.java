/*
 * Animates one scaled bitmap that falls or rises across a screen of a given width and height,
 * spinning while it falls, and can be pushed away from a touch point. The constructor fixes the
 * start column, speed, size and wrap row, then reset places the bitmap above the top edge. The
 * caller calls move and draw each frame, and steer while a touch lasts; steer clears active once
 * its push has decayed.
 */
package galsavio.new_year_2015_fireworks.wallpaper1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Random;

public class Leaf {
	private float startX;

    private float fallSpeed;
    private float drift;
    private float sway;

    private float x;  // the X coordinate
    private float y;  // the Y coordinate

    private int resetY;
    private Bitmap bitmap;  // the actual bitmap
    private int angle = 0;
    private float scale;
    private boolean active;
    private Bitmap sourceBitmap;
    private Random random = new Random();

    private int scaledWidth, scaledHeight;

    public Leaf(Bitmap bitmap, int width, int height) {
        this.sourceBitmap = bitmap;
        this.startX = random.nextFloat() * width;
        this.fallSpeed = random.nextFloat() * 3f + 1f;
        // The scale ends in (0.2, 0.5], because draws at or below 0.2 become 0.5.
        scale = random.nextFloat() * 0.5f;
        if (this.scale <= 0.2) this.scale = 0.5f;

        // A sixth of the source width is added to both sides, so a 120x120 source at scale 0.5
        // gives 80x80.
        this.scaledWidth = (int) (bitmap.getWidth() * scale) + bitmap.getWidth() / 6;
        this.scaledHeight = (int) (bitmap.getHeight() * scale) + bitmap.getWidth() / 6;
        if (scaledWidth == 0 || scaledHeight == 0) {
            scaledWidth = bitmap.getWidth();
            scaledHeight = bitmap.getHeight();
        }
        this.bitmap = Bitmap.createScaledBitmap(this.sourceBitmap, scaledWidth, scaledHeight, true);
        this.resetY = height + bitmap.getHeight();
        reset();
    }

    private void reset() {
        this.x = startX;
        this.y = -this.bitmap.getHeight();
        drift = 8f;
        active = true;
        this.sway = random.nextFloat() * 3f;
        // Sway starts in [0, 3), and values from 1.5 upward lose 3, which gives a sideways step in
        // [-1.5, 1.5).
        if (sway >= 1.5) sway -= 3f;
    }

    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;

        // This keeps the scale picked in the constructor, while position and resetY stay
        // unchanged.
        this.scaledWidth = (int) (this.sourceBitmap.getWidth() * scale) + this.sourceBitmap.getWidth() / 6;
        this.scaledHeight = (int) (this.sourceBitmap.getHeight() * scale) + this.sourceBitmap.getWidth() / 6;
        this.bitmap = Bitmap.createScaledBitmap(this.sourceBitmap, scaledWidth, scaledHeight, true);
    }

    public void draw(Canvas canvas) {
        Matrix rotateMatrix = new Matrix();
        float rotateX = x + bitmap.getWidth() / 2f;
        float rotateY = y + bitmap.getHeight() / 2f;
        // These steps move the bitmap's centre to the origin, rotate it, and then move it to its
        // on-screen centre, so the bitmap spins about its own middle.
        rotateMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        rotateMatrix.postRotate(angle);
        rotateMatrix.postTranslate(rotateX, rotateY);
        canvas.drawBitmap(bitmap, rotateMatrix, null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

	/**
	 * Each call moves the leaf fallSpeed vertically and sway sideways, and any wrap returns it to
	 * startX. A falling leaf loses a degree of angle per call and wraps from resetY to above the
	 * top. A rising leaf has its angle zeroed and wraps from above the top to resetY.
	 */
	public void move(Boolean falling) {
	    if (falling) {
            y += fallSpeed;
            x += sway;
            angle--;
            if (y >= resetY) {
                y = -bitmap.getHeight();
                x = startX;
            }
        } else {
            angle = 0;
	        y -= fallSpeed;
	        x += sway;
            if (y <= -bitmap.getHeight()) {
                y = resetY;
                x = startX;
            }
        }

	}

	/**
	 * This pushes the leaf away from the touch on both axes. A centre left of or level with touchX
	 * moves left, and a centre above or level with touchY moves up. Drift starts at 8 and shrinks
	 * by 0.9 per call; on the 20th call it drops to about 0.97, resets to 8, and active goes
	 * false, after roughly 70 px of movement on each axis.
	 */
	public void steer(float touchX, float touchY) {
        float objX = this.x + bitmap.getWidth() / 2f;
        float objY = this.y  + bitmap.getHeight() / 2f;
        if (objX <= touchX) {
            this.x = this.x - drift;
            if (objY <= touchY) {
                this.y = this.y - drift;
            } else {
                this.y = this.y + drift;
            }
        } else {
            this.x = this.x + drift;
            if (objY <= touchY) {
                this.y = this.y - drift;
            } else {
                this.y = this.y + drift;
            }
        }
        drift *= 0.9;
	    if (drift < 1) {
	        drift = 8f;
	        active = false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
