/*
 * Holds the filter type and source bitmap that BitmapEffect reads, and maps each FilterType to a
 * ColorMatrix. Filters built from offset are scale-and-add matrices. Compound filters start from a
 * base effect and postConcat a second matrix, so the second step acts on the first's output.
 * Filter11 reuses the Filter2 matrix by calling colorMatrix recursively.
 */
package galsavio.new_year_2015_fireworks.imaging.effects.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;

/**
 * Holds the filter type and the source bitmap that a BitmapEffect renders.
 */
public class EffectSession {
    private final Context context;
    private FilterType filterType;
    private Bitmap bitmap;

    public EffectSession(Context context, FilterType filterType) {
        this.context = context;
        this.filterType = filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clear() {
        bitmap = null;
    }

    /**
     * The 4x5 colour matrix of each filter; Normal and null are the identity.
     */
    public static ColorMatrix colorMatrix(FilterType type) {
        ColorMatrix m = new ColorMatrix();
        // A new ColorMatrix is the identity, so returning it unchanged leaves pixels as they are.
        if (type == null) {
            return m;
        }
        switch (type) {
            case Filter1: // black and white
                m.setSaturation(0f);
                break;
            case Filter2: // sepia
                m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case Filter3: // negative
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case Filter4: // warm
                m.setScale(1.15f, 1.0f, 0.85f, 1f);
                break;
            case Filter5: // cool
                m.setScale(0.85f, 1.0f, 1.15f, 1f);
                break;
            case Filter6: // vivid
                m.setSaturation(1.7f);
                break;
            case Filter7: // faded
                m.setSaturation(0.6f);
                // Saturation is cut first, then each channel is scaled by 0.85 and lifted by 30,
                // so black becomes 30 and white about 247.
                m.postConcat(offset(0.85f, 30, 30, 30));
                break;
            case Filter8: // high contrast
                // Stretches around mid-grey: 1.4*128-51 is about 128, while 0 falls to -51 and 255
                // rises to 306, and BitmapEffect clamps both when rendering.
                m.set(offset(1.4f, -51, -51, -51));
                break;
            case Filter9: // bright
                m.set(offset(1f, 40, 40, 40));
                break;
            case Filter10: // dark
                m.setScale(0.7f, 0.7f, 0.7f, 1f);
                break;
            case Filter11: // vintage: sepia washed out
                // set copies the sepia values, and the offset then acts on the sepia output.
                m.set(colorMatrix(FilterType.Filter2));
                m.postConcat(offset(0.8f, 35, 25, 15));
                break;
            case Filter12: // rose
                m.set(offset(1f, 45, 0, 10));
                break;
            case Filter13: // green
                m.set(offset(1f, 0, 40, 0));
                break;
            case Filter14: // blue
                m.set(offset(1f, 0, 10, 50));
                break;
            case Filter15: // purple
                m.set(offset(1f, 30, -10, 45));
                break;
            case Filter16: // golden
                m.set(offset(1f, 35, 20, -30));
                break;
            case Filter17: // hard black and white
                m.setSaturation(0f);
                // Grey first, then a steeper stretch than Filter8 around mid-grey: 1.6*128-77 is
                // about 128.
                m.postConcat(offset(1.6f, -77, -77, -77));
                break;
            case Filter18: // polaroid
                m.set(new float[]{1.438f, -0.062f, -0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0, -0.016f, -0.016f, 1.483f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case Filter19: // swapped channels
                m.set(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
                break;
            case Filter20: // cold black and white
                m.setSaturation(0f);
                // The grey result is shifted per channel: red down 10, green up 5, blue up 35.
                m.postConcat(offset(1f, -10, 5, 35));
                break;
            // Normal and any type without a case keep the identity.
            default:
                break;
        }
        return m;
    }

    // Scales the colour channels by scale, then adds the offsets (0..255 scale)
    private static ColorMatrix offset(float scale, float r, float g, float b) {
        // Rows are red, green, blue and alpha. The fifth column of each colour row holds its
        // offset, and the alpha row passes alpha through unchanged.
        return new ColorMatrix(new float[]{scale, 0, 0, 0, r, 0, scale, 0, 0, g, 0, 0, scale, 0, b, 0, 0, 0, 1, 0});
    }
}
