/*
 * Produces a filtered copy of an EffectSession's bitmap at a fixed size. setSession must be
 * called, with a bitmap set on the session, before render. render scales the source when its size
 * differs, runs each ARGB pixel through the session filter's 4x5 colour matrix and keeps the
 * result, which getBitmap returns until the next render. release drops only the session, not the
 * last result.
 */
package galsavio.new_year_2015_fireworks.imaging.effects.render;

import android.graphics.Bitmap;

/**
 * Renders a session's bitmap through its filter into a new bitmap of the given size. The colour
 * matrix is applied to the pixels directly, so the result holds the filtered colours.
 */
public class BitmapEffect {
    private final int width;
    private final int height;
    private EffectSession session;
    private Bitmap bitmap;

    public BitmapEffect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSession(EffectSession session) {
        this.session = session;
    }

    public void render() {
        Bitmap source = session.getBitmap();
        if (source.getWidth() != width || source.getHeight() != height) {
            source = Bitmap.createScaledBitmap(source, width, height, true);
        }
        // The array holds 20 floats, one row of five per output channel: red at 0, green at 5,
        // blue at 10 and alpha at 15.
        float[] m = EffectSession.colorMatrix(session.getFilterType()).getArray();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int nr = channel(m, 0, r, g, b, a), ng = channel(m, 5, r, g, b, a), nb = channel(m, 10, r, g, b, a);
            int na = channel(m, 15, r, g, b, a);
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        // Each output is the row's dot product with the input plus its offset, clamped to 0..255;
        // with the negative matrix and r=200, red becomes -200+255=55.
        float v = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        session = null;
    }
}
