package galsavio.new_year_2015_fireworks.photoCube3D;

import javax.microedition.khronos.opengles.GL;

/**
 * Lets GLThread hand the renderer a wrapped GL, for example one that checks or logs each call.
 */
interface GLWrapper {
    /**
     * Returns the GL to use in place of gl, possibly gl itself.
     */
    GL wrap(GL gl);
}
