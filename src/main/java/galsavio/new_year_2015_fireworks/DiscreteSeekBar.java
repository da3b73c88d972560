/*
 * Wraps the platform SeekBar listener so that every callback receives this DiscreteSeekBar instead
 * of a plain SeekBar. The listener interface has no-op defaults, so callers override only the
 * callbacks they need.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar whose listener receives this bar; progress runs in whole steps from 0 to max.
 */
public class DiscreteSeekBar extends AppCompatSeekBar {

    /**
     * The layout-inflation constructor is the only one, so the bar is built from XML.
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        // Passing null removes the listener instead of wrapping null.
        setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes DiscreteSeekBar.this, the same bar as seekBar but with the subclass type
                // the interface expects.
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public interface OnProgressChangeListener {
        default void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        }

        default void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        default void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    }
}
