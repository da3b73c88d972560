package galsavio.new_year_2015_fireworks.online.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An item drawn on a StickerCanvas. Its matrix maps the sticker's own box (0,0)-(width,height)
 * onto the canvas, so moving, zooming, rotating and flipping only change the matrix.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    /**
     * Scratch matrix reused by contains, so a hit test allocates no matrix.
     */
    private final Matrix inverse = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Mirrors the sticker left to right around its own centre.
     */
    public void flip() {
        // preScale works in the sticker's own box, so the mirror uses its own centre whatever the
        // canvas transform is. With width 100, x = 0 maps to 100.
        matrix.preScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Corners on the canvas in the order top-left, top-right, bottom-right, bottom-left, as x,y
     * pairs.
     */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    public boolean contains(float x, float y) {
        // A matrix with zero scale cannot be inverted, and such a sticker can never be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Edges count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
