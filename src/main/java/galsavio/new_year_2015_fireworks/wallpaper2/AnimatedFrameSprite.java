/*
 * Animates a sprite that cycles through a list of frame resources while drifting vertically, meant
 * to be driven by repeated update and draw calls. The constructor decodes frame 0 to size the
 * sprite and picks a random speed and position. update moves the sprite and advances the shared
 * frameIndex, and draw decodes whichever frame that index names on every call. Frame advance
 * happens only in the downward direction, and wrapping back to the start also rewinds to frame 0.
 */
package galsavio.new_year_2015_fireworks.wallpaper2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class AnimatedFrameSprite {
    private float speed;
    private float x;
    private float y;
    private Bitmap bitmap;
    private Bitmap frameBitmap;
    private Paint paint = new Paint();
    private int wrapLimit;
    private float startY;
    private int frameTick = 0;
    private int frameIndex = 0;
    private Resources resources;
    private int[] resourceIds;

    /**
     * speed falls in [1, 4). startY receives the same random value as x, and update puts y back to
     * it on each downward wrap. wrapLimit is the bitmap height plus twice the given height, e.g.
     * 100 + 2*800 = 1700.
     */
    public AnimatedFrameSprite(Resources r, int width, int height, String seed, int[] resIds) {
        resources = r;
        resourceIds = resIds;
        frameBitmap = BitmapFactory.decodeResource(r, resourceIds[getFrameIndex()]);
        Random rng = new Random();
        speed = rng.nextFloat() * 3 + 1;

        bitmap = Bitmap.createScaledBitmap(frameBitmap, frameBitmap.getWidth(), frameBitmap.getHeight(), true);
        startY = rng.nextFloat() * width + 1;
        x = startY;
        y = rng.nextFloat() * height;
        wrapLimit = bitmap.getHeight() + height;
        wrapLimit += height;
        paint.setAlpha(255);
    }

    private int getFrameIndex() {
        return this.frameIndex;
    }

    private void setFrameIndex(int value) {
        this.frameIndex = value;
    }

    /**
     * On OutOfMemoryError it retries with inSampleSize two larger but still returns null, so
     * callers must handle a null frame.
     */
    private Bitmap loadFrame(int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeResource(resources, resourceIds[getFrameIndex()], options);
        } catch (OutOfMemoryError e) {
            // The retried decode's result is not used.
            loadFrame(sampleSize + 2);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the current frame from resources on each call. If that runs out of memory, it
     * retries at half resolution through loadFrame(2) and skips drawing when that returns null.
     */
    public void draw(Canvas canvas) {
        Bitmap frame = null;
        try {
            frame = BitmapFactory.decodeResource(resources, resourceIds[getFrameIndex()]);
        } catch (OutOfMemoryError e) {
            frame = loadFrame(2);
            e.printStackTrace();
        }

        if (frame != null) {
            canvas.drawBitmap(frame, x, y, null);
        }
    }

    public void update(boolean reverse) {
        if (reverse) {
            this.y = this.y + this.speed;
            // frameTick grows by 2 per call, so the first advance comes on the fourth call (tick
            // 6) and later ones every third call. The index is capped at 6, so resIds must hold at
            // least seven entries.
            if (frameTick > 5) {
                setFrameIndex(getFrameIndex() + 1);
                if (getFrameIndex() >= 6) {
                    setFrameIndex(6);
                }
                frameTick = 0;
            }
            frameTick += 2;
            if (this.y >= this.wrapLimit) {
                this.y = this.startY;
                setFrameIndex(0);
            }
        } else {
            // Moving upward leaves the frame unchanged. Once the sprite is fully above the top, it
            // jumps to wrapLimit.
            this.y = this.y - this.speed;
            if (this.y <= -this.bitmap.getHeight()) {
                this.y = this.wrapLimit;
            }
        }
    }
}
