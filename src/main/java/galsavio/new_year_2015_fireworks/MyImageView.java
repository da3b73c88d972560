package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Photo slot of MainActivity. bitmapLoaded tells a picked photo from the placeholder; while
 * touchEnabled, the photo is dragged, pinched and rotated through its image matrix.
 */
public class MyImageView extends ImageView {

    public boolean bitmapLoaded;
    public boolean touchEnabled;
    private final ScaleType fitType;
    private ImageMatrixTouchListener touchListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken from the layout once, so every new bitmap starts with the same fit, whatever scale
        // type was set on the view since.
        fitType = getScaleType();
    }

    /**
     * A new photo starts fitted by the layout's scale type, with a fresh gesture matrix.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setScaleType(fitType);
        super.setImageBitmap(bitmap);
        touchListener = new ImageMatrixTouchListener();
        touchEnabled = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchListener is null until the first setImageBitmap, so touchEnabled must not be set
        // true before a bitmap is set.
        if (touchEnabled) {
            return touchListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }
}
