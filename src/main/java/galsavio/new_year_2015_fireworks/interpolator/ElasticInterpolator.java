package galsavio.new_year_2015_fireworks.interpolator;

import android.view.animation.Interpolator;

/**
 * A spring that overshoots and settles at 1: amplitude sets how slowly the swing dies away and
 * frequency how fast it swings.
 */
public class ElasticInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public ElasticInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives -1 * 1 * 1 + 1 = 0. The e^(-time/amplitude) factor shrinks the
        // cosine swing, so the value settles at 1.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
