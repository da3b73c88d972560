/*
 * Animates firework bursts frame by frame. While fewer than 101 are stored, each frame picks one
 * of the supplied bitmaps and adds a sprite built from it to each of three lists. It then updates
 * and draws up to 50 sprites per list and requests the next frame. stop empties the lists, and
 * refilling starts again on the next frame.
 */
package galsavio.new_year_2015_fireworks.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import galsavio.new_year_2015_fireworks.wallpaper.Sprite;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class BurstView extends View {

    private final ArrayList<Sprite> sideBursts = new ArrayList<>();
    private final ArrayList<Sprite> centerBursts = new ArrayList<>();
    private final ArrayList<Sprite> bursts = new ArrayList<>();
    private final Random random = new Random();
    private final ArrayList<Bitmap> bitmaps;

    public BurstView(Context context, ArrayList<Bitmap> bitmaps) {
        super(context);
        this.bitmaps = bitmaps;
        }

    public void stop() {
        sideBursts.clear();
        centerBursts.clear();
        bursts.clear();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only bursts is checked, because all three lists grow in step here.
        if (bursts.size() < 101) {
            // type is 1 to 6, so the index is 0 to 5 and bitmaps needs at least six entries.
            final int type = random.nextInt(6) + 1;
            final Bitmap bitmap = bitmaps.get(type - 1);

            Sprite burst = new Sprite(bitmap, getHeight(), getWidth(), 2);
            bursts.add(burst);

            Sprite sideBurst = new Sprite(bitmap, getHeight(), getWidth(), 3);
            sideBursts.add(sideBurst);

            Sprite centerBurst = new Sprite(bitmap, getHeight(), getWidth(), 1);
            centerBursts.add(centerBurst);
        }

        int len = Math.min(50, bursts.size());
        for (int i = 0; i < len; i++) {
            final Sprite burst = bursts.get(i);
            burst.update();
            burst.draw(canvas);
        }
        len = Math.min(50, sideBursts.size());
        for (int i = 0; i < len; i++) {
            final Sprite sideBurst = sideBursts.get(i);
            // Once finished, side and center sprites are still drawn but no longer updated, while
            // the main bursts above update every frame.
            if (!sideBurst.isFinished()) {
                sideBurst.update();
            }
            sideBurst.draw(canvas);
        }

        len = Math.min(50, centerBursts.size());
        for (int i = 0; i < len; i++) {
            final Sprite centerBurst = centerBursts.get(i);
            if (!centerBurst.isFinished()) {
                centerBurst.update();
            }
            centerBurst.draw(canvas);
        }

        // Invalidating from onDraw keeps the animation redrawing continuously.
        invalidate();
    }
}
