package galsavio.new_year_2015_fireworks;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colours a drawable, such as a progress bar's spinner, in place.
 */
public class DrawableTinter {

    public static void tint(Drawable drawable, int color) {
        // Replaces any earlier tint on this drawable.
        DrawableCompat.setTint(drawable, color);
    }
}
