/*
 * Animates up to 15 petal particles built from randomly chosen bitmaps and lets a tap change how
 * nearby petals move. Petals that are not finished call move each frame. A tap marks those within
 * 80 pixels on both axes as finished, and from then on onDraw passes them the last tap position
 * through easeToward instead. onDraw requests another frame each time it runs, and stop empties
 * the list.
 */
package galsavio.new_year_2015_fireworks.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import galsavio.new_year_2015_fireworks.wallpaper7.FlowerParticle;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class PetalView extends View {

    private final ArrayList<FlowerParticle> petals = new ArrayList<>();
    private final ArrayList<Bitmap> bitmaps;
    private final int width;
    private final int height;
    /**
     * Holds the most recently created petal; the constructor and start use it to set the bitmap of
     * the petal they just added.
     */
    FlowerParticle current;
    private float touchX, touchY;

    public PetalView(Context context, ArrayList<Bitmap> bitmaps, int width, int height) {
        super(context);
        this.bitmaps = bitmaps;
        this.width = width;
        this.height = height;
        // Twenty petals are made up front, and each call to start adds twenty more.
        for (
                int i = 0;
                i < 20;
                i++) {
            petals.add(
                    current = new FlowerParticle(this.height, this.width, this.width, 1

                    )
            );
            current.setBitmap(

                    randomBitmap()

            );
        }
    }

    /**
     * Returns a bitmap at a random index from 1 to 12, so bitmaps needs at least 13 entries and
     * index 0 is never picked. type is always 1 to 13, so one of the cases always runs and
     * replaces the first pick with a second one from the same range.
     */
    private Bitmap randomBitmap() {
        final Random random = new Random();
        final int type = random.nextInt(13) + 1;

        Bitmap bitmap = bitmaps.get(random.nextInt(12) + 1);
        switch (type) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                bitmap = bitmaps.get(random.nextInt(12) + 1);
                break;
        }
        return bitmap;
    }

    public void start() {

        for (
                int i = 0;
                i < 20;
                i++) {
            petals.add(
                    current = new FlowerParticle(height, width, width, 1

                    )
            );
            current.setBitmap(

                    randomBitmap()

            );
        }
    }

    public void stop() {
        petals.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the first 15 petals are animated, so petals added by start beyond these are never
        // shown.
        final int len = Math.min(15, petals.size());
        for (int i = 0; i < len; i++) {
            final FlowerParticle petal = petals.get(i);
            if (petal.isFinished()) {
                petal.easeToward(touchX, touchY);
            } else {
                petal.move(true);
            }
            petal.draw(canvas);
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            final int len = Math.min(15, petals.size());

            for (int i = 0; i < len; i++) {
                FlowerParticle petal = petals.get(i);
                if (petal.getBitmap() == null) continue;
                // The petal's center is its position plus half its bitmap size.
                float particleX = petal.getPosX() + petal.getBitmap().getWidth() / 2f;
                float particleY = petal.getPosY() + petal.getBitmap().getHeight() / 2f;
                float expl = 80;
                // The 80-pixel test is a square box checked per axis: a center at (120, 220) and a
                // tap at (180, 290) differ by 60 and 70, both within 80, so that petal is marked.
                // A center exactly on the tap's x is left unmarked.
                if (!petal.isFinished() && Math.abs(particleX - touchX) <= expl && Math.abs(particleY - touchY) <= expl) {
                    if (particleX != touchX)
                        petal.setFinished(true);
                }
            }
        }
        // Only the down event is used here; whether later events of the gesture arrive depends on
        // what super returns.
        return super.onTouchEvent(motionEvent);
    }
}
