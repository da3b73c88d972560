/*
 * Custom view that draws a trail of flower bitmaps following the user's finger. Touch events add
 * Particle objects at the touch point and at interpolated points leading to it. Each onDraw moves
 * every particle, fades it while its distance lies in a window, and drops particles whose alpha
 * reaches zero. It then draws the rest and calls invalidate, so frames keep coming. The particle
 * lists are shared between the touch and draw callbacks, both of which run on the UI thread.
 */
package galsavio.new_year_2015_fireworks.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import galsavio.new_year_2015_fireworks.Particle;
import galsavio.new_year_2015_fireworks.R;

import java.util.ArrayList;

public class TouchParticleView extends View {
    /**
     * Live particles in draw order; onDraw removes from this list while walking it by index.
     */
    private final ArrayList<Particle> particles = new ArrayList<>();
    /**
     * Takes particles removed after fading; onTouchEvent reads its size to reduce spawning and
     * then clears it on every event.
     */
    private final ArrayList<Particle> recycledParticles = new ArrayList<Particle>();
    /**
     * Incremented once per frame and wrapped back to 0 at 10000, so it stays bounded.
     */
    private int frameCounter = 0;
    /**
     * Indexed by Particle.speedlevel, so speed levels must stay within 0..4; all five slots
     * currently hold the same image.
     */
    private final Bitmap[] bitmaps = new Bitmap[5];
    /**
     * Last touch position in view pixels; ACTION_MOVE interpolates from here to the new event
     * position.
     */
    Point touchPoint = new Point();
    private final Paint paint = new Paint();

    public TouchParticleView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        loadBitmaps();
    }

    private void loadBitmaps() {
        bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.falling_flower_2);
        bitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.falling_flower_2);
        bitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.falling_flower_2);
        bitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.falling_flower_2);
        bitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.falling_flower_2);
    }

    /**
     * Empties both lists; the draw loop keeps invalidating, so it simply draws nothing until new
     * touches add particles.
     */
    public void stop() {
        particles.clear();
        recycledParticles.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (++frameCounter >= 10000) {
            frameCounter = 0;
        }
        try {
            for (int i = 0; i < particles.size(); i++) {
                Particle p = particles.get(i);
                float realX, realY;
                // move runs before the fade check, so the check sees this frame's distance.
                p.move();
                // Fade out while the particle is between distance 50 and 108; slower particles fade less often
                if (p.distance < 108 && p.distance > 50) {
                    // Each qualifying step takes 25.5, a tenth of 255, off alpha, so ten such
                    // steps fade a particle from 255 to 0; lower speed levels match more often
                    // because their modulus is smaller.
                    if (p.speedlevel == 3) {
                        if (p.distance % 5 == 0) {
                            p.alpha -= 25.5;
                        }
                    } else if (p.speedlevel == 2) {
                        if (p.distance % 4 == 0) {
                            p.alpha -= 25.5;
                        }
                    } else if (p.speedlevel == 1) {
                        if (p.distance % 3 == 0) {
                            p.alpha -= 25.5;
                        }
                    } else if (p.speedlevel == 0 && p.distance % 2 == 0) {
                        p.alpha -= 25.5;
                    }
                    // Removing at i shifts later particles down one place, so the i-- in finally
                    // makes the loop revisit this index; the removed particle is still drawn once
                    // more below with its final alpha.
                    if (p.alpha <= 0) {
                        try {
                            recycledParticles.add(particles.remove(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            i--;
                        }
                    }
                }
                // Paint takes an int alpha from 0 to 255; the float value is truncated.
                paint.setAlpha((int) p.alpha);
                // Places the bitmap's top-left corner 10 px up and left of the particle point.
                realX = p.x - 10;
                realY = p.y - 10;
                canvas.drawBitmap(bitmaps[p.speedlevel], realX, realY, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Invalidating from onDraw schedules the next frame, keeping the animation running even
        // with no particles.
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int unitSize;
        // unitSize is the recycled count capped at 2, and each interpolation step spawns 4 minus
        // unitSize particles: 4 when nothing was recycled, 3 for one, 2 for two or more.
        if (recycledParticles.size() > 1) {
            unitSize = 2;
        } else {
            unitSize = recycledParticles.size();
        }

        if (recycledParticles.size() > 0) {
            try {
                recycledParticles.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The previous position is saved because the interpolation below overwrites touchPoint.
        int oldX = touchPoint.x;
        int oldY = touchPoint.y;
        int particlePerUnitMove = 4;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Spawn particles at intermediate points between the previous and the current touch position
                if (oldX >= (int) event.getX()) {
                    // Worked example with old x 100 and new x 20: this step gives 80. After the
                    // reset below the halfway step gives 60. The three-quarter step starts from
                    // 60, so it gives 60 - 40*3/4 = 30. The last step lands on 20.
                    touchPoint.x = touchPoint.x - (touchPoint.x - (int) event.getX()) / 4;
                    // Whichever side the new y lies on, y moves the same fraction toward it, and
                    // integer division rounds toward the current point.
                    if (touchPoint.y >= (int) event.getY()) {
                        touchPoint.y = touchPoint.y - (touchPoint.y - (int) event.getY()) / 4;
                    } else {
                        touchPoint.y = +touchPoint.y + ((int) event.getY() - touchPoint.y) / 4;
                    }
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                    // Resets to the saved start so the halfway point is measured from the original
                    // position.
                    touchPoint.x = oldX;
                    touchPoint.y = oldY;
                    touchPoint.x = touchPoint.x - (touchPoint.x - (int) event.getX()) / 2;
                    if (touchPoint.y >= (int) event.getY()) {
                        touchPoint.y = touchPoint.y - (touchPoint.y - (int) event.getY()) / 2;
                    } else {
                        touchPoint.y = +touchPoint.y + ((int) event.getY() - touchPoint.y) / 2;
                    }
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                    touchPoint.x = touchPoint.x - (touchPoint.x - (int) event.getX()) * 3 / 4;
                    if (touchPoint.y >= (int) event.getY()) {
                        touchPoint.y = touchPoint.y - (touchPoint.y - (int) event.getY()) * 3 / 4;
                    } else {
                        touchPoint.y = +touchPoint.y + ((int) event.getY() - touchPoint.y) * 3 / 4;
                    }
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                    // Ends exactly at the event position, which becomes the starting point of the
                    // next move.
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                } else {
                    // In this branch each step starts from the previous one without resetting;
                    // e.g. old x 20 and new x 100 give 40, then 40 + 60/2 = 70, then 70 + 30*3/4 =
                    // 92, then 100.
                    touchPoint.x = touchPoint.x + ((int) event.getX() - touchPoint.x) / 4;
                    if (touchPoint.y >= (int) event.getY()) {
                        touchPoint.y = touchPoint.y - (touchPoint.y - (int) event.getY()) / 4;
                    } else {
                        touchPoint.y = +touchPoint.y + ((int) event.getY() - touchPoint.y) / 4;
                    }
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                    touchPoint.x = touchPoint.x + ((int) event.getX() - touchPoint.x) / 2;
                    if (touchPoint.y >= (int) event.getY()) {
                        touchPoint.y = touchPoint.y - (touchPoint.y - (int) event.getY()) / 2;
                    } else {
                        touchPoint.y = +touchPoint.y + ((int) event.getY() - touchPoint.y) / 2;
                    }
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                    touchPoint.x = touchPoint.x + ((int) event.getX() - touchPoint.x) * 3 / 4;
                    if (touchPoint.y >= (int) event.getY()) {
                        touchPoint.y = touchPoint.y - (touchPoint.y - (int) event.getY()) * 3 / 4;
                    } else {
                        touchPoint.y = +touchPoint.y + ((int) event.getY() - touchPoint.y) * 3 / 4;
                    }
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    for (int i = 0; i < particlePerUnitMove - unitSize; i++) {
                        particles.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                }
                break;
            // A press spawns the full 4 particles at the contact point and records it as the start
            // for later moves; other actions spawn nothing.
            case MotionEvent.ACTION_DOWN:
                touchPoint.x = (int) event.getX();
                touchPoint.y = (int) event.getY();
                for (int i = 0; i < particlePerUnitMove; i++) {
                    particles.add(new Particle(touchPoint.x, touchPoint.y));
                }
                break;
        }

        if (recycledParticles.size() > 0) {
            recycledParticles.clear();
            System.gc();
        }
        // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
        return true;
    }
}
