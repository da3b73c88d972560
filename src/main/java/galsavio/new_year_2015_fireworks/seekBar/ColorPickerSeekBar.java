/*
 * Turns a seek bar into a colour picker whose track is an eight-stop gradient. Progress 0..1791 is
 * split into seven bands of 256 steps, and each band blends one gradient stop into the next. Every
 * progress change is converted to an opaque colour and passed, with the touch-tracking events, to
 * the listener set by setOnColorSeekBarChangeListener. Resizing rebuilds the gradient to the new
 * width.
 */
package galsavio.new_year_2015_fireworks.seekBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ColorPickerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the drawable given to setThumb, because getThumb returns this field; a thumb must be
     * set before applyGradient measures its width.
     */
    Drawable thumbDrawable;
    private ColorChangeListener listener;

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Spans the gradient over the measured width minus the thumb width. The stops are left evenly
     * spaced, so each of the seven gaps matches one 256-step band.
     */
    public void applyGradient() {
        Shader shader = new LinearGradient(0, 0, getMeasuredWidth() - getThumb().getIntrinsicWidth(), 0,
                new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED,
                        Color.MAGENTA, Color.YELLOW, Color.WHITE}, null, Shader.TileMode.CLAMP);

        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(shader);

        setProgressDrawable(shape);
        // Seven bands of 256 give 1792 values, 0..1791. Setting progress to the maximum leaves the
        // thumb on white.
        setMax(1791);
        setProgress(1791);
    }

    @Override
    public Drawable getThumb() {
        return thumbDrawable;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener == null) {
            return;
        }
        int r = 0;
        int g = 0;
        int b = 0;
        // Within each band, progress % 256 is the offset that raises or lowers a channel.
        if (progress < 256) {
            b = progress;
        } else if (progress < 512) {
            g = progress % 256;
            // At progress 256 this gives g = 0 and b = 255, keeping every channel within 0..255.
            b = 255 - g;
        } else if (progress < 768) {
            b = progress % 256;
            g = 255;
        } else if (progress < 1024) {
            // In the cyan-to-red band, red rises while blue and green fall together. For example,
            // progress 900 gives offset 132, so r = 132 and g = b = 123.
            r = progress % 256;
            b = 255 - r;
            g = b;
        } else if (progress < 1280) {
            b = progress % 256;
            g = 0;
            r = 255;
        } else if (progress < 1536) {
            g = progress % 256;
            b = 255 - g;
            r = 255;
        } else if (progress >= 1792) {
            b = 0;
            g = 0;
            r = 0;
        } else {
            b = progress % 256;
            g = 255;
            r = 255;
        }
        // Alpha is fixed at 255, so every reported colour is opaque.
        listener.onColorChanged(seekBar, Color.argb(255, r, g, b), fromUser);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        int progress = getProgress();
        applyGradient();
        // applyGradient resets progress to the maximum, so the saved value is restored only on a
        // true resize. On the first layout, when oldW is 0, the thumb stays on white.
        if (oldW != 0) {
            setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener == null) {
            return;
        }
        listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener == null) {
            return;
        }
        listener.onStopTrackingTouch(seekBar);
    }

    public void setOnColorSeekBarChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }

    public interface ColorChangeListener {

        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

    }
}
