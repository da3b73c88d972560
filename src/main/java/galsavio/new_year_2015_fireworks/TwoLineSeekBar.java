/*
 * Treats a SeekBar's integer progress as a float value: progress p stands for min + p * step. Its
 * own bar listener forwards start, stop and user moves to a single OnSeekChangeListener. Calls to
 * setValue and reset change the bar but notify no one.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar over a value range: setRange(min, max, base, step) maps the thumb to min..max in steps,
 * and reset() returns it to base. Only the user's moves reach the listener.
 */
public class TwoLineSeekBar extends AppCompatSeekBar {
    private int min;
    private int base;
    private float step = 1f;
    private OnSeekChangeListener listener;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar keeps this listener for itself; calling setOnSeekBarChangeListener on it later
        // replaces it and ends the forwarding.
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onSeekChanged(getValue(), step);
                    listener.onSeekChange(getValue(), step);
                    listener.onValueChanged(getValue(), step);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSeekStart(getValue(), step);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSeekStopped(getValue(), step);
                }
            }
        });
    }

    public void setRange(int min, int max, int base, float step) {
        this.min = min;
        this.base = base;
        this.step = step;
        // min and step are stored first because setMax's caller and setValue read them. For
        // example, min -100, max 100, step 2 gives max progress 100, and base 0 becomes progress
        // 50.
        setMax(Math.round((max - min) / step));
        setValue(base);
    }

    public void setValue(float value) {
        // Values round to the nearest step: with min 0 and step 2.5, a value of 6 becomes progress
        // round(2.4) = 2, which reads back as 5.
        setProgress(Math.round((value - min) / step));
    }

    public float getValue() {
        return min + getProgress() * step;
    }

    public void reset() {
        setValue(base);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each call passes the value and the step. A user move calls all three change names.
     */
    public interface OnSeekChangeListener {
        default void onSeekChanged(float value, float step) {
        }

        default void onSeekChange(float value, float step) {
        }

        default void onValueChanged(float value, float step) {
        }

        default void onSeekStart(float value, float step) {
        }

        default void onSeekStopped(float value, float step) {
        }
    }
}
