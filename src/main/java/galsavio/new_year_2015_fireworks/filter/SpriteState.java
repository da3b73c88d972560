/*
 * Serializable holder for one sprite's position, alpha, size and filter type, with plain getters
 * and setters and no range checks.
 */
package galsavio.new_year_2015_fireworks.filter;

import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;

import java.io.Serializable;

public class SpriteState implements Serializable {
    /**
     * Every field defaults to zero or null until set; default Java serialization writes them
     * directly, so FilterType must be serializable as well.
     */
    private float x;
    private float y;
    private float alpha;
    private float size;
    private FilterType sprite;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public FilterType getSprite() {
        return sprite;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getSize() {
        return size;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setSprite(FilterType sprite) {
        this.sprite = sprite;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setSize(float size) {
        this.size = size;
    }

}
