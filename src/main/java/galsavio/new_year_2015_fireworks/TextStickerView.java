/*
 * Draws one line of text through a matrix that callers set with setImgMatrix, and a drag moves the
 * text by adding translations to that matrix. The hit test uses the same matrix as onDraw, so the
 * touch area follows the drawn text.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

/**
 * A line of text placed on MainActivity's canvas under a matrix; a touch on the text drags it.
 */
public class TextStickerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private String text = "";
    private float lastX;
    private float lastY;

    public TextStickerView(Context context) {
        super(context);
    }

    public void configure(String text, int color, Typeface typeface, int textSize) {
        this.text = text;
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        invalidate();
    }

    public void setImgMatrix(Matrix matrix) {
        // Copies the values, so later changes to the caller's matrix don't move the text.
        this.matrix.set(matrix);
        invalidate();
    }

    /**
     * The text's box on the view: its top left is the matrix's origin.
     */
    private RectF textBounds() {
        // The height is descent minus ascent, the full line height. onDraw puts the baseline at
        // -ascent, so the text's top sits at y 0 in matrix space, matching this box.
        RectF bounds = new RectF(0, 0, paint.measureText(text), paint.descent() - paint.ascent());
        // mapRect returns the axis-aligned box around the mapped rectangle, so under rotation the
        // touch area is larger than the text.
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawText(text, 0, -paint.ascent(), paint);
        canvas.restore();
    }

    /**
     * Touches outside the text pass on to the views below.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!textBounds().contains(event.getX(), event.getY())) {
                    // Returning false on the down event means this view receives none of that
                    // gesture's later events.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                invalidate();
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
