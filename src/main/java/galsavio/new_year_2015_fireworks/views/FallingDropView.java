/*
 * Animates three kinds of falling drops: big drops from the first bitmap, small drops from one of
 * the first two bitmaps, and drops built from the seven frames listed in dropIds. Each frame adds
 * one of each kind while bigDrops holds fewer than 101 entries. It then moves or updates and draws
 * up to 50 of each kind, and ends by requesting another frame. stop empties the big and small drop
 * lists, which lets growth resume.
 */
package galsavio.new_year_2015_fireworks.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.wallpaper2.AnimatedFrameSprite;
import galsavio.new_year_2015_fireworks.wallpaper2.FadingBitmapSprite;
import galsavio.new_year_2015_fireworks.wallpaper2.ResettingBitmapSprite;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class FallingDropView extends View {

    private final ArrayList<FadingBitmapSprite> bigDrops = new ArrayList<>();
    private final ArrayList<ResettingBitmapSprite> smallDrops = new ArrayList<>();
    private final ArrayList<AnimatedFrameSprite> trailDrops = new ArrayList<>();
    private final ArrayList<Bitmap> bitmaps;

    /**
     * Drawable ids passed in this order, with the resources, to every trail drop as its frame
     * sequence.
     */
    int[] dropIds = {

            R.drawable.firstfallin_drop1,
            R.drawable.firstfallin_drop2,
            R.drawable.firstfallin_drop3,
            R.drawable.firstfallin_drop4,
            R.drawable.firstfallin_drop5,
            R.drawable.firstfallin_drop6,
            R.drawable.firstfallin_drop7
    };

    public FallingDropView(Context context, ArrayList<Bitmap> loadFirstFallinDrop) {
        super(context);
        this.bitmaps = loadFirstFallinDrop;
    }

    public void stop() {
        bigDrops.clear();
        smallDrops.clear();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bigDrops.size() < 101) {
            final FadingBitmapSprite bigDrop = new FadingBitmapSprite(bitmaps.get(0), getHeight(), getWidth());
            bigDrops.add(bigDrop);
        }
        int len = Math.min(50, bigDrops.size());
        for (int i = 0; i < len; i++) {
            final FadingBitmapSprite bigDrop = bigDrops.get(i);
            bigDrop.move(true);
            bigDrop.draw(canvas);
        }

        // Each addition below checks bigDrops after this frame's big drop was added, so on the
        // frame that takes bigDrops from 100 to 101 no small or trail drop is added, and those
        // lists stop at 100.
        if (bigDrops.size() < 101) {
            final Random random = new Random();
            // type is 1 or 2, so the index is 0 or 1 and bitmaps needs at least two entries.
            final int type = random.nextInt(2) + 1;
            final Bitmap bitmap = bitmaps.get(type - 1);

            final ResettingBitmapSprite smallDrop = new ResettingBitmapSprite(bitmap, getHeight(), getWidth());
            smallDrops.add(smallDrop);
        }
        len = Math.min(50, smallDrops.size());
        for (int i = 0; i < len; i++) {
            final ResettingBitmapSprite smallDrop = smallDrops.get(i);
            smallDrop.update(true);
            smallDrop.draw(canvas);
        }

        if (bigDrops.size() < 101) {
            final AnimatedFrameSprite trailDrop = new AnimatedFrameSprite(getResources(), getHeight(), getWidth(), "1", dropIds);
            trailDrops.add(trailDrop);
        }
        len = Math.min(50, trailDrops.size());
        for (int i = 0; i < len; i++) {
            final AnimatedFrameSprite trailDrop = trailDrops.get(i);
            trailDrop.update(true);
            trailDrop.draw(canvas);
        }

        invalidate();
    }
}
