/*
 * Animates fireworks built from four parallel bitmap lists. Each frame, while fewer than 50
 * rockets are stored, it picks one index and builds a Rocket, Petal, Flare and Burst from the
 * bitmap at that index in the fourth, first, second and third lists respectively, adding each to
 * its own list. It then updates and draws up to five of each kind, rockets first so later kinds
 * paint over them, and requests the next frame. stop empties all four lists.
 */
package galsavio.new_year_2015_fireworks.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import galsavio.new_year_2015_fireworks.wallpaper11.Burst;
import galsavio.new_year_2015_fireworks.wallpaper11.Flare;
import galsavio.new_year_2015_fireworks.wallpaper11.Petal;
import galsavio.new_year_2015_fireworks.wallpaper11.Rocket;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class FireworksView extends View {

    private final ArrayList<Rocket> bursts = new ArrayList<>();
    private final ArrayList<Petal> trails = new ArrayList<>();
    private final ArrayList<Flare> flakes = new ArrayList<>();
    private final ArrayList<Burst> glows = new ArrayList<>();
    private final Random random = new Random();
    private final ArrayList<Bitmap> firstBitmaps, secondBitmaps, thirdBitmaps, fourthBitmaps;

    public FireworksView(Context context, ArrayList<Bitmap> first, ArrayList<Bitmap> second, ArrayList<Bitmap> third, ArrayList<Bitmap> fourth) {
        super(context);
        this.firstBitmaps = first;
        this.secondBitmaps = second;
        this.thirdBitmaps = third;
        this.fourthBitmaps = fourth;
    }

    public void stop() {
        bursts.clear();
        trails.clear();
        flakes.clear();
        glows.clear();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bursts.size() < 50) {
            // type is 1 to 4, giving index 0 to 3 in every list, so each of the four bitmap lists
            // needs at least four entries and the four new sprites share one index.
            final int type = random.nextInt(4) + 1;

            final Bitmap fourthBitmap = fourthBitmaps.get(type - 1);
            final Bitmap firstBitmap = firstBitmaps.get(type - 1);
            final Bitmap secondBitmap = secondBitmaps.get(type - 1);
            final Bitmap thirdBitmap = thirdBitmaps.get(type - 1);

            Rocket burst = new Rocket(fourthBitmap, getHeight(), getWidth());
            bursts.add(burst);

            Petal trail = new Petal(firstBitmap, getHeight(), getWidth());
            trails.add(trail);

            Flare flake = new Flare(secondBitmap, getHeight(), getWidth());
            flakes.add(flake);

            Burst glow = new Burst(thirdBitmap, getHeight(), getWidth());
            glows.add(glow);
        }

        // Only indices 0 to 4 are drawn; with one entry added per frame, from the sixth frame on
        // new entries are stored but not reached by these loops, until the list holds 50.
        int max = Math.min(5, bursts.size());
        for (int i = 0; i < max; i++) {
            Rocket burst = bursts.get(i);
            burst.update();
            burst.draw(canvas);
        }

        max = Math.min(5, trails.size());
        for (int i = 0; i < max; i++) {
            Petal trail = trails.get(i);
            trail.update();
            trail.draw(canvas);
        }

        max = Math.min(5, flakes.size());
        for (int i = 0; i < max; i++) {
            Flare flake = flakes.get(i);
            flake.update();
            flake.draw(canvas);
        }

        max = Math.min(5, glows.size());

        for (int i = 0; i < max; i++) {
            Burst glow = glows.get(i);
            glow.update();
            glow.draw(canvas);
        }

        invalidate();
    }
}
