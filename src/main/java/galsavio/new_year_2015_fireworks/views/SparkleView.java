/*
 * Animates leaves built from randomly chosen bitmaps and lets a tap mark nearby leaves active.
 * Active leaves are then passed the last tap position through steer, while the others call move.
 * Thirty leaves are made in the constructor and start adds thirty more; stop empties the list.
 */
package galsavio.new_year_2015_fireworks.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import galsavio.new_year_2015_fireworks.wallpaper1.Leaf;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class SparkleView extends View {

    private final ArrayList<Leaf> sparkles = new ArrayList<>();
    private final Random random = new Random();
    private final ArrayList<Bitmap> bitmaps;
    private final int width;
    private final int height;
    private float touchX, touchY;

    public SparkleView(Context context, ArrayList<Bitmap> bitmaps, int width, int height) {
        super(context);
        this.bitmaps = bitmaps;
        this.width = width;
        this.height = height;
        for (int i = 0; i < 30; i++) {
            this.sparkles.add(new Leaf(randomBitmap(), this.width, this.height));
        }
    }
    public void start() {

        for (int i = 0; i < 30; i++) {
            this.sparkles.add(new Leaf(randomBitmap(), width, height));
        }

    }

    /**
     * type is 1 to 12 and is used directly as the index, so bitmaps needs at least 13 entries and
     * index 0 is never returned.
     */
    Bitmap randomBitmap() {
        final int type = random.nextInt(12) + 1;
        return bitmaps.get(type);
    }

    public void stop() {
        sparkles.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If anything in the loop throws, the trace is printed and invalidate is skipped, so no
        // further frame is requested from here.
        try {
            int leafs = this.sparkles.size();
            // Only the first 30 leaves are drawn, so leaves added by start beyond those never
            // appear.
            int len = Math.min(30, leafs);
            for (int i = 0; i < len; i++) {
                final Leaf leaf = this.sparkles.get(i);
                if (leaf.isActive()) {
                    leaf.steer(touchX, touchY);
                } else {
                    leaf.move(Boolean.TRUE);
                }
                leaf.draw(canvas);
            }
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            int leafs = sparkles.size();
            int len = Math.min(30, leafs);
            for (int i = 0; i < len; i++) {
                final Leaf leaf = this.sparkles.get(i);
                // The 80-pixel test compares the leaf's bitmap center with the tap on each axis
                // separately, so it covers a square. Only leaves not yet active can be switched
                // on, and a center exactly on the tap's x is left as is.
                float particleX = leaf.getX() + leaf.getBitmap().getWidth() / 2f;
                float particleY = leaf.getY() + leaf.getBitmap().getHeight() / 2f;
                float expl = 80;
                if (!leaf.isActive() && Math.abs(particleX - touchX) <= expl && Math.abs(particleY - touchY) <= expl) {
                    if (particleX != touchX)
                        leaf.setActive(true);
                }
            }
        }

        return super.onTouchEvent(motionEvent);
    }
}
