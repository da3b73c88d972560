/*
 * Moves one randomly shrunken bitmap across a drawing area of a given width and height in one of
 * three directions, and makes it blink by switching the paint's alpha as it travels. The
 * constructor scales the bitmap and runs the init method for the mode, which sets the start
 * position, the speeds, the sideways drift direction and the extents that updateAlpha compares
 * against. A caller then alternates update, which moves the sprite, wraps it back to a start edge
 * and recomputes alpha, with draw, which paints the bitmap at its current spot using that alpha.
 */
package galsavio.new_year_2015_fireworks.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Sprite
{
    private Bitmap bitmap;  // the actual bitmap
    private float x;        // the X coordinate
    private float y;        // the Y coordinate
    private final int height;
    private final int width;
    private final Paint paint;
    private float speedX;
    private float speedY;
    private final int mode; //MODE: 1 - rightward; 2 - upward; 3 - leftward;
    /**
     * A value of 1 adds the cross-axis speed on each update and 2 subtracts it; each init method
     * picks one of the two with even odds.
     */
    private int direction;
    private boolean finished;
    private final Random random;
    /**
     * This is set only for mode 2, and makes update call updateAlpha with axis 2 (extentY) instead
     * of axis 1 (extentX).
     */
    private boolean fadeByY;
    /**
     * These are the bounds for updateAlpha's blink bands. Modes 1 and 3 set both to the area size
     * plus the scaled bitmap size, while mode 2 sets only extentY, to height.
     */
    private int extentX;
    private int extentY;

    public Sprite(Bitmap bitmap, int height, int width, int mode)
    {
        this.paint = new Paint();
        this.random = new Random();
        this.mode = mode;
        this.width = width;

        this.height = height;
        // The scale falls in [0, 0.9), and draws at or below 0.01 become 1, which keeps the full
        // size. For example, 0.5 on a 200x100 bitmap gives 100x50.
        float scale = random.nextFloat() * 0.9f;
        if (scale <= 0.01) scale = 1f;
        int scaledWidth = (int) (bitmap.getWidth() * scale);
        int scaledHeight = (int) (bitmap.getHeight() * scale);
        // Truncation can give 0 for a tiny bitmap or scale, which createScaledBitmap rejects, so a
        // quarter of the original size is used instead.
        if (scaledWidth == 0 || scaledHeight == 0) {
            scaledWidth = bitmap.getWidth() / 4;
            scaledHeight = bitmap.getHeight() / 4;
        }
        try {
            this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        } catch (OutOfMemoryError e) {
            // On running out of memory, one retry is made at half the chosen size; a second
            // failure propagates.
            e.printStackTrace();
            this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth / 2, scaledHeight / 2, true);
        }

        // A mode outside 1 to 3 runs no init, which leaves position, speeds and extents at zero.
        switch (mode) {
            case 1:
                initRightward();
                break;
            case 2:
                fadeByY = true;
                initUpward();
                break;
            case 3:
                initLeftward();
                break;
        }

        this.finished = false;
        this.paint.setAlpha(255);
    }

    private void initRightward()
    {
        // The sprite starts one bitmap width left of the area, fully off screen, at a random row
        // in [0, height).
        this.x = -bitmap.getWidth();
        this.y = new Random().nextInt(height);
        int direct = new Random().nextInt(2) + 1;
        if (direct == 1) {
            this.direction = 1;
        } else {
            this.direction = 2;
        }

        this.speedY = random.nextFloat() * 2f;
        // Because random*3+1 is at least 1, the clamp that follows leaves speedX at exactly 1 for
        // every rightward sprite.
        this.speedX = random.nextFloat() * 3 + 1;
        if (speedX >= 1) this.speedX = 1;

        this.extentY = height + bitmap.getHeight();
        extentX = width + bitmap.getWidth();
        // This sets alpha before the first draw; a negative x falls below every band, so alpha is
        // 255.
        updateAlpha(1);
    }

    private void initUpward()
    {
        this.x = new Random().nextInt(width);
        // The sprite starts below the bottom edge by the bitmap height plus its width.
        this.y = height + bitmap.getHeight() + bitmap.getWidth();
        int direct = new Random().nextInt(2) + 1;
        if (direct == 1) {
            this.direction = 1;
        } else {
            this.direction = 2;
        }

        this.speedY = random.nextFloat() * 2f + 1;
        this.speedX = random.nextFloat() * 3;
        // After this, speedY lies in [1.5, 3), because lower draws are raised to 1.5.
        if (speedY < 1.5f) this.speedY = 1.5f;

        this.extentY = height;
    }

    private void initLeftward()
    {
        // The sprite starts one bitmap width to the right of the area.
        this.x = width + bitmap.getWidth();
        this.y = new Random().nextInt(height);
        int direct = new Random().nextInt(2) + 1;
        if (direct == 1) {
            this.direction = 1;
        } else {
            this.direction = 2;
        }
        this.speedY = random.nextFloat() * 3;
        this.speedX = random.nextFloat() * 2f + 1;
        // After this, speedX lies in [1, 1.5].
        if (speedX >= 1.5) this.speedX = 1.5f;

        this.extentY = height + bitmap.getHeight();
        extentX = width + bitmap.getWidth();
    }

    /**
     * The alpha used comes from the most recent updateAlpha call, so a sprite can be invisible
     * while it is drawn.
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, this.paint);
    }

    /**
     * Each mode moves the sprite along its main axis and drifts it on the other axis by direction.
     * After any wrap, alpha is recomputed from the new position.
     */
    public void update()
    {
        switch (mode) {
            case 1:
                if (direction == 1) {
                    this.y += speedY;
                }
                else {
                    this.y -= speedY;
                }
                this.x += speedX;
                // Mode 1 resets on leaving vertically or past the right edge. It restarts left of
                // the area at a random row.
                if (y >= height || y < 0 || x > width) {
                    this.x = -bitmap.getWidth();
                    this.y = new Random().nextInt(height);
                }
                if (fadeByY) {
                    updateAlpha(2);
                } else {
                    updateAlpha(1);
                }
                break;
            case 2:
                if (direction == 1) {
                    this.x += speedX;
                }
                else {
                    this.x -= speedX;
                }
                this.y -= speedY;
                // The sprite wraps once it is fully above the top, restarting at a random column
                // one bitmap height below the bottom.
                if (y <= -bitmap.getHeight()) {
                    this.x = new Random().nextInt(width);
                    this.y = height + bitmap.getHeight();
                }
                if (fadeByY) {
                    updateAlpha(2);
                } else {
                    updateAlpha(1);
                }
                break;
            case 3:
                if (direction == 1) {
                    this.y += speedY;
                }
                else {
                    this.y -= speedY;
                }
                this.x -= speedX;
                // The sprite wraps as soon as x goes negative, to the right edge at a random row
                // in [0, height + 200).
                if (x < 0) {
                    this.x = width;
                    this.y = new Random().nextInt(height + 200);
                }
                if (fadeByY) {
                    updateAlpha(2);
                } else {
                    updateAlpha(1);
                }
                break;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    // Blinks the sprite by toggling alpha as x passes fractions of the chosen extent
    private void updateAlpha(int axis) {
        // The bands use int division of the extent. With an extent of 1000, x in [333, 500) hides
        // the sprite, [250, 333) shows it, [200, 250) hides it, and so on down to [100, 111),
        // which shows it. An x at or above 1000, below 100, or in [500, 1000) gets 255.
        if (axis == 1) {
            float x = this.x;
            if (x >= extentX) {
                this.paint.setAlpha(255);
            } else if (x < extentX / 2 && x >= extentX / 3) {
                this.paint.setAlpha(0);
            } else if (x < extentX / 3 && x >= extentX / 4) {
                this.paint.setAlpha(255);
            } else if (x < extentX / 4 && x >= extentX / 5) {
                this.paint.setAlpha(0);
            } else if (x < extentX / 5 && x >= extentX / 6) {
                this.paint.setAlpha(255);
            } else if (x < extentX / 6 && x >= extentX / 7) {
                this.paint.setAlpha(0);
            } else if (x < extentX / 7 && x >= extentX / 8) {
                this.paint.setAlpha(255);
            } else if (x < extentX / 8 && x >= extentX / 9) {
                this.paint.setAlpha(0);
            } else if (x < extentX / 9 && x >= extentX / 10) {
                this.paint.setAlpha(255);
            } else {
                this.paint.setAlpha(255);
            }
        } else if (axis == 2) {
            // Axis 2 tests the same x coordinate, but against bands cut from extentY.
            float x = this.x;
            if (x >= extentY) {
                this.paint.setAlpha(255);
            } else if (x < extentY / 2 && x >= extentY / 3) {
                this.paint.setAlpha(0);
            } else if (x < extentY / 3 && x >= extentY / 4) {
                this.paint.setAlpha(255);
            } else if (x < extentY / 4 && x >= extentY / 5) {
                this.paint.setAlpha(0);
            } else if (x < extentY / 5 && x >= extentY / 6) {
                this.paint.setAlpha(255);
            } else if (x < extentY / 6 && x >= extentY / 7) {
                this.paint.setAlpha(0);
            } else if (x < extentY / 7 && x >= extentY / 8) {
                this.paint.setAlpha(255);
            } else if (x < extentY / 8 && x >= extentY / 9) {
                this.paint.setAlpha(0);
            } else if (x < extentY / 9 && x >= extentY / 10) {
                this.paint.setAlpha(255);
            } else {
                this.paint.setAlpha(255);
            }
        }
    }

    /**
     * This uses the same scale rule as the constructor but has no out-of-memory retry. Position,
     * speeds, extentX and extentY keep the values computed at init.
     */
    public void rescaleBitmap(Bitmap bitmap) {
        float scale = random.nextFloat() * 0.9f;
        if (scale <= 0.01) scale = 1f;
        int scaledWidth = (int) (bitmap.getWidth() * scale);
        int scaledHeight = (int) (bitmap.getHeight() * scale);
        if (scaledWidth == 0 || scaledHeight == 0) {
            scaledWidth = bitmap.getWidth() / 4;
            scaledHeight = bitmap.getHeight() / 4;
        }
        this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
