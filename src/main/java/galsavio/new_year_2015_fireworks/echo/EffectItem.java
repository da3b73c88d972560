package galsavio.new_year_2015_fireworks.echo;

import android.graphics.Bitmap;

/**
 * One echo layout's result for the current cut-out. cached stays false until FilterTask has drawn
 * the layout; a new cut-out marks every item uncached again.
 */
public class EffectItem {
    private Bitmap bitmap;
    private boolean cached;

    /**
     * Pass cached false for an item whose bitmap is not yet drawn for the current cut-out.
     */
    public EffectItem(Bitmap bitmap, boolean cached) {
        this.bitmap = bitmap;
        this.cached = cached;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
