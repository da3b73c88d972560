package galsavio.new_year_2015_fireworks.wallpaper12.sprites;

import android.graphics.Canvas;

/**
 * The touch point as an attractor that pushes particles away: ParticleSystem turns its force
 * around and moves it to the finger each update.
 */
public class Repeller extends Spark {

    /** Draws nothing and, unlike a Spark, never moves itself elsewhere. */
    @Override
    public void draw(Canvas canvas) {
    }
}
