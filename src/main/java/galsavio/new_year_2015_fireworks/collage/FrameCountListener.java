/*
 * Callback reporting a chosen CollageConfig.FrameCount together with a position.
 */
package galsavio.new_year_2015_fireworks.collage;

import galsavio.new_year_2015_fireworks.CollageConfig;

public interface FrameCountListener {
    void onFrameSelected(CollageConfig.FrameCount count, int position);
}
