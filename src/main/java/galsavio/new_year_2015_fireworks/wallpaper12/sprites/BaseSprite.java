/*
 * Shared state for drawable sprites: a visibility flag, a paint, position, velocity, speed and a
 * spawned flag.
 */
package galsavio.new_year_2015_fireworks.wallpaper12.sprites;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public abstract class BaseSprite extends Drawable{
    protected int visible;
    protected Paint paint;

    public float posX, posY;
    public float velocityX, velocityY;
    public float speed;
    public boolean spawned = false;
}
