package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import galsavio.new_year_2015_fireworks.R;

@SuppressLint("AppCompatCustomView")
public class SpinView extends ImageView {
    private boolean spinning;
    private int delayMillis;
    private Runnable spinRunnable;
    private float angle;

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpinner();
    }


    private void initSpinner() {
        setImageResource(R.mipmap.loading_spinner);

        // Integer division gives 83 ms, so the real rate is a little above 12 frames per second.
        delayMillis = 1000 / 12; // 12 fps
        spinRunnable = new Runnable() {
            @Override
            public void run() {
                angle += 30; // 12 fps * 30 degrees == 360 degrees per second
                // This keeps angle in [0, 360).
                angle = angle < 360.0f ? angle : angle - 360.0f; // wrap around at 360 degrees

                SpinView.this.invalidate();

                if (spinning) {
                    // The runnable re-posts itself only while spinning is true; detaching also
                    // removes the pending frame, so attaching again runs a single loop.
                    SpinView.this.postDelayed(this, delayMillis);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinning = true;
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        spinning = false; // will cause the Runnable to stop re-posting itself
        removeCallbacks(spinRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas rotates about the view centre before the image is drawn; integer division
        // truncates an odd size by half a pixel.
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }


    public void setAnimationSpeed(float ratio) {
        // A ratio of 2 gives 1000/12 = 83, then 83/2 = 41.5, truncated to 41 ms. A ratio of 0
        // divides by float zero and the cast saturates to Integer.MAX_VALUE.
        delayMillis = (int) (1000 / 12 / ratio);
    }
}
