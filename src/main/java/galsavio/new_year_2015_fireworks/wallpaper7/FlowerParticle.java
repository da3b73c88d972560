/*
 * A drifting sprite whose bitmap fades, spins and pulses in size while it moves across the screen.
 * The constructor picks random speeds, a swing drift and a start point. setBitmap must run before
 * draw, move or easeToward, since all of them read scaledBitmap. Each draw first advances the
 * alpha, angle and pulse size and rebuilds scaledBitmap, then paints it rotated about its centre
 * and shifted horizontally by -layer * trailFactor * 0.1. move advances the position and sends it
 * back to the start when it leaves the bounds, and easeToward nudges it toward a point with a
 * shrinking step.
 */
package galsavio.new_year_2015_fireworks.wallpaper7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

public class FlowerParticle {
    private Bitmap sourceBitmap, scaledBitmap;
    private float trailFactor, alphaStep;
    private Paint paint;
    private int screenWidth, screenHeight, layer;
    private float posX, posY, pullStrength,
            speedX, speedY, startX, startY;
    private float angle = 1f;
    private float alpha = 5;
    private float scaleStep = 2;
    private int width, height = 0, marginY, marginX;
    private boolean finished;
    private float swing;
    /**
     * With bgLayer 2, each speed has a magnitude in [2, 4) and a random sign, and swing lies in
     * [-0.5, 1.5). With bgLayer 1, the magnitudes are in [0, 1) with a random sign and swing is in
     * [0, 1). With any other bgLayer, the speeds and swing stay 0. alphaStep copies the starting
     * alpha, so the fade moves 5 per frame.
     */
    public FlowerParticle(int sWidth, int sHeight, int parentLayer, int bgLayer) {
        Random generator = new Random ();
        alphaStep = alpha;
        paint = new Paint (Paint.ANTI_ALIAS_FLAG);
        layer = parentLayer;
        if (bgLayer == 2) {
            speedX = 2 + generator.nextFloat () * 2;
            if (generator.nextBoolean ()) speedX *= -1;
            speedY = 2 + generator.nextFloat () * 2;
            if (generator.nextBoolean ()) speedY *= -1;
            swing = generator.nextFloat ()*2;
            // Folds the top quarter of [0, 2) below zero, for example 1.8 becomes -0.2, so some
            // sprites drift the other way.
            if (swing >= 1.5)
                swing -= 2;
        }
        else if (bgLayer ==1) {
            speedX = generator.nextFloat () * 1;
            if (generator.nextBoolean ()) speedX *= -1;
            speedY = generator.nextFloat ()  * 1;
            if (generator.nextBoolean ()) speedY *= -1;
            swing = generator.nextFloat ()*1;
            if (swing >= 1.5)
                swing -= 2;
        }
        // startX scales by the height and startY by the width, which matches move comparing posX
        // with screenHeight and posY with screenWidth.
        startX = generator.nextFloat () * sHeight;
        startY = generator.nextFloat () * sWidth;
        posX = startX;
        posY = startY;
        screenWidth = sWidth;
        screenHeight = sHeight;
        pullStrength = 10.0f;
        finished = false;
    }

    /**
     * The random scale is raised to at least 0.7, so it lies in [0.7, 0.9). For example, a 200 px
     * wide source at scale 0.8 gives (200 / 1.75) * 0.8 = 91 px. Each margin starts 30 px below
     * the base size, at the low end of the pulse range.
     */
    public void setBitmap (Bitmap src) {
        float scale = 0.0f;
        try {
            sourceBitmap = src;
            scale = (new Random ()).nextFloat () * 0.9f;
            if (scale <= 0.7f) {
                scale = 0.7f;
            }
            width = (int) ((sourceBitmap.getWidth() / 1.75f) * scale);
            height = (int) ((sourceBitmap.getHeight() / 1.75f) * scale);
            marginX = width - 30;
            marginY = height - 30;
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);

        } catch (OutOfMemoryError e) {
            e.printStackTrace ();
            // retry with a smaller scale
            this.rescaleBitmap (src, scale - 0.1f);
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
    }


    /**
     * Each OutOfMemoryError recurses with the scale lowered by 0.1. A scale that makes the width
     * or height zero or negative makes createScaledBitmap throw an exception, which the second
     * clause catches, and that ends the retries.
     */
    private void rescaleBitmap (Bitmap src, float scale) {
        try {
            sourceBitmap = src;
            width = (int) ((sourceBitmap.getWidth() / 1.75f) * scale);
            height = (int) ((sourceBitmap.getHeight() / 1.75f) * scale);
            marginX = width - 30;
            marginY = height - 30;
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace ();
            this.rescaleBitmap (src, scale - 0.1f);
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
    }
    /**
     * The alpha steps 5, 10, … 255, reverses, falls back to 0 and reverses again, so it stays
     * within 0–255. The angle gains 5 degrees a frame and wraps from 355 to 0. The margins move by
     * 2 px a frame between base-30 and base, and the bitmap is rebuilt from the source at that
     * size each frame. A failed rebuild keeps the previous bitmap.
     */
    private void animate() {
        // fade in and out, rotate, and pulse the size within 30px of the base size
        if (alpha <= 0 || alpha >= 255) {
            alphaStep *= -1;
        }
        alpha += alphaStep;
        angle += 5f;
        if (angle >= 355)
            angle = 0;

        // Reverses the pulse once the margins pass the base size.
        if (marginX > width || marginY > height)
            scaleStep *= -1;
        // Reverses the pulse once the margins fall under base-30.
        if (marginX < (width - 30) || marginY < (height - 30))
            scaleStep *= -1;
        marginX += scaleStep;
        marginY += scaleStep;
        try {
            scaledBitmap = Bitmap.createScaledBitmap (sourceBitmap, marginX, marginY, true);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ignored) {
        }
        // The paint carries the new alpha into the drawBitmap call that follows in draw.
        paint.setAlpha ((int) alpha);
    }
    /**
     * animate runs before the matrix is built, so the rotation and offsets use this frame's pulsed
     * size. The matrix moves the bitmap centre to the origin, rotates it by angle, then places it
     * near posX/posY.
     */
    public void draw(Canvas c) {
        Matrix matrix = new Matrix();
        matrix.reset();
        animate ();
        matrix.postTranslate(-scaledBitmap.getWidth()/2, -scaledBitmap.getHeight()/2);
        matrix.postRotate(angle);
        matrix.postTranslate(posX + scaledBitmap.getHeight()/2, posY + scaledBitmap.getWidth()/2);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // save/restore keeps the horizontal layer shift from leaking into later drawing on the
        // same canvas.
        c.save();
        c.translate(-layer * (trailFactor * 0.1f), 0);
        c.drawBitmap(scaledBitmap, matrix, paint);
        c.restore();
    }

    public Bitmap getBitmap() {
        return scaledBitmap;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
    /**
     * When down is true, the sprite moves along both axes and resets to its start point after
     * leaving any edge. Otherwise it moves vertically by speedX and drifts by swing, and it resets
     * after leaving the top or bottom. Every reset also restarts the fade from alpha 5.
     */
    public void move (boolean down) {
        if (down) {
            posY += speedX;
            posX += speedY;
            // The edge checks let the sprite pass fully beyond the top or left edge, by its own
            // size, before it resets.
            if (posY >= screenWidth || posX >= screenHeight || posY <= -scaledBitmap.getHeight() || posX <= -scaledBitmap.getWidth()) {
                posY = startY;
                posX = startX;
                alpha = 5;
            }

        }
        else {
            // The upward branch subtracts speedX, so a negative speedX makes the sprite move
            // downward.
            posY -= speedX;
            posX -= swing;
            if (posY <= -scaledBitmap.getHeight() || posY >= screenWidth) {
                posY = startY;
                posX = startX;
                alpha = 5;
            }

        }

    }
    /**
     * Each call moves both coordinates one step toward (x, y) by comparing the bitmap centre with
     * the target, and a tie moves the sprite in the positive direction. The step then shrinks by
     * 0.9: 10, 9, 8.1, and so on. After the 22nd call it is about 0.98, which is under 1, so it
     * resets to 10 and finished is cleared.
     */
    public void easeToward(float x, float y) {
        float imageCenterX = posX + scaledBitmap.getWidth() / 2.0f;
        float imageCenterY = posY + scaledBitmap.getHeight() / 2.0f;
        if (imageCenterX <= x)
            posX += pullStrength;
        else
            posX -= pullStrength;
        if (imageCenterY <= y)
            posY += pullStrength;
        else
            posY -= pullStrength;
        pullStrength *= 0.9;
        if (pullStrength < 1.0f) {
            pullStrength = 10.0f;
            finished = false;
        }
    }

    /**
     * Outside this class, finished becomes true only through setFinished. The constructor and the
     * reset in easeToward set it back to false.
     */
    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
