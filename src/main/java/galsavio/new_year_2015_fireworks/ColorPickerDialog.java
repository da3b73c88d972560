/*
 * Builds an AlertDialog with a preview strip above a six-column grid of eighteen fixed swatches.
 * Each tap on a swatch sets the colour field and repaints the strip. OK passes the colour held at
 * that moment to the listener, and Cancel does nothing. The shorter constructor wraps a
 * one-argument listener around the full one.
 */
package galsavio.new_year_2015_fireworks;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/**
 * A dialog of colour swatches. A tap on a swatch picks it and shows it in the strip above them;
 * OK reports the picked colour.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerDialog dialog, int color);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int[] SWATCHES = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY,
            Color.WHITE, 0xFF795548, Color.RED, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, Color.BLUE,
            0xFF03A9F4, Color.CYAN, 0xFF009688, Color.GREEN, 0xFFCDDC39, Color.YELLOW, 0xFFFF9800};

    /**
     * Starts as initialColor, so pressing OK without tapping a swatch reports the starting colour
     * unchanged, alpha included.
     */
    private int color;

    /**
     * alphaSupport false reports the colour opaque; true keeps the alpha of the starting colour.
     * resourceContext gives the swatch sizes.
     */
    public ColorPickerDialog(Context context, Context resourceContext, int initialColor,
                             boolean alphaSupport, OnColorPickedListener listener) {
        super(context);
        color = initialColor;
        // 40 dp in pixels: at density 2.0 each swatch is 80 px square, the preview strip is 80 px
        // high and the padding is 40 px.
        int size = (int) (40 * resourceContext.getResources().getDisplayMetrics().density);
        View preview = new View(context);
        preview.setBackgroundColor(color);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        for (int swatchColor : SWATCHES) {
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColor);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            // These margins are raw pixels and are not scaled by density.
            params.setMargins(4, 4, 4, 4);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(view -> {
                // With alphaSupport the swatch's RGB is kept and the starting colour's alpha is
                // reused: swatch 0xFFFF0000 with initial 0x80123456 gives 0x80FF0000.
                color = alphaSupport ? (swatchColor & 0xFFFFFF) | (initialColor & 0xFF000000) : swatchColor;
                preview.setBackgroundColor(color);
            });
            grid.addView(swatch);
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(size / 2, size / 2, size / 2, 0);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        content.addView(grid);
        setView(content);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (dialog, which) -> listener.onColorPicked(this, color));
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> {
        });
    }

    /**
     * Uses the one context for both views and resources, and turns alphaSupport off.
     */
    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        this(context, context, initialColor, false, (dialog, color) -> listener.onColorSelected(color));
    }
}
