/*
 * Draws a circular progress ring: a full background circle in the colorPrimary resource colour, a
 * white arc growing clockwise from the top, and the whole-number percentage in the centre. Callers
 * set the maximum with setMax and then push values with setProgress, which converts each value to
 * degrees and redraws. The ring's size is fixed on the first draw from the view width and the
 * radius factor.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class CircleProgressBar extends View {

    private Paint ringPaint;
    private Paint progressPaint;

    private float sweepAngle;
    private float startAngle;
    /**
     * Degrees per progress unit, set only by setMax; it stays 0 until then, so setProgress draws
     * no arc before setMax has been called.
     */
    private float degreesPerUnit;

    private RectF arcBounds;

    private float radiusFactor;

    private boolean sizeInitialized;

    private Paint textPaint;
    private int centerX, centerY;


    public CircleProgressBar(Context context , AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }

    void initPaints(){
        radiusFactor = 10f;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        ringPaint.setStrokeWidth(30);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(20);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        sweepAngle = 0;
        // In Android's clockwise angle system 270 degrees is the top of the circle, so the arc
        // starts at 12 o'clock.
        startAngle = 270;

        // Placeholder bounds; onDraw replaces them on the first draw.
        arcBounds = new RectF(5,5,145,145);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setTextSize(60F);
        textPaint.setTypeface(Typeface.SANS_SERIF);
    }


    @Override
    public void onDraw(Canvas canvas) {

        // Calculate the radius from the width.
        if(!sizeInitialized) {
            // Bounds are computed only once, so size changes or setRadius calls after the first
            // draw have no effect. The radius is half the width divided by radiusFactor: a 600 px
            // wide view with the default factor 10 gives a radius of 30.
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            float radius = centerX / radiusFactor;
            arcBounds.set(
                    centerX - radius,
                    centerY - radius,
                    centerX + radius,
                    centerY + radius);
            sizeInitialized = true;
        }

        // Draw the arc of the circular progress ring.
        canvas.drawArc(arcBounds, 0, 360, false, ringPaint);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);

        // The percentage is derived from the sweep and truncated: max 100 and progress 25 give 3.6
        // degrees per unit, a 90 degree sweep and "25%".
        int percentage = (int)(sweepAngle*100f/360);
        // The y coordinate is the text baseline, so the label sits just above the exact centre.
        canvas.drawText(percentage + "%", centerX , centerY, textPaint);
    }

    public void setMax(int max){
        degreesPerUnit = 360f/max;
    }

    public void setProgress(int progress){
        sweepAngle = progress*degreesPerUnit;
        this.invalidate();
    }

    public void setRadius(float radius){
        // Clamps radius to 0.5..9.5, so the factor stays between 0.5 and 9.5; setRadius(7) gives
        // factor 3, which is a radius of 100 on a 600 px wide view.
        if(radius >= 9.5f)radius = 9.5f;
        else if(radius <= .5f)radius = .5f;
        this.radiusFactor = 10 - radius;
    }

}
