/*
 * Lets one or two fingers drag, pinch-zoom and twist an ImageView's image by editing a Matrix and
 * applying it after every touch event. On the first touch it copies the view's current image
 * matrix and switches the view to MATRIX scaling. Each gesture starts from a snapshot in
 * savedMatrix, and every MOVE rebuilds matrix as that snapshot plus the change since the gesture
 * began. touchMode tracks the gesture: 0 for none, 1 for a one-finger drag, 2 for two-finger zoom
 * and rotate.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchListener implements View.OnTouchListener {

    /**
     * Public so the owner can clear it, which makes the next touch recopy the view's image matrix.
     */
    public boolean matrixSaved;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private int touchMode = 0;
    private float startRotation = 0f;
    private final PointF startPoint = new PointF();
    private final PointF midPoint = new PointF();
    /**
     * Finger distance when the second finger landed; the zoom factor divides by it.
     */
    private float startSpacing = 1f;
    private float[] pointerCoords = null;

    private void logEvent(MotionEvent event) {
        final String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers, for example (100,200) and (300,400) give (200,300).
        // Needs at least two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Computes rotation
     *
     * @return Angle
     */
    private float computeRotation(MotionEvent event) {
        double dx = (event.getX(0) - event.getX(1));
        double dy = (event.getY(0) - event.getY(1));
        // Angle of the vector from pointer 1 to pointer 0, in degrees from -180 to 180.
        double radians = Math.atan2(dy, dx);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Computes spacing between two fingers
     *
     * @return Spacing
     */
    @SuppressLint("FloatMath")
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance, for example dx 60 and dy 80 give 100.
        return (float) Math.sqrt(x * x + y * y);
    }

    void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        logEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                if (!matrixSaved) {
                    // Copying the matrix once keeps the image where the previous scale type drew
                    // it, rather than resetting it when the scale type changes.
                    matrix.set(view.getImageMatrix());
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    matrixSaved = true;
                }

                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = computeSpacing(event);
                savedMatrix.set(matrix);
                computeMidPoint(midPoint, event);
                touchMode = 2;
                // Later code only checks whether this array is null, and that check gates the
                // rotation step.
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startRotation = computeRotation(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture. The remaining finger moves nothing until
                // a fresh ACTION_DOWN.
                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.set(savedMatrix);
                    // Translates by the offset from the touch-down point. For example, down at
                    // (100,200) and now at (130,180) moves the snapshot by (30,-20).
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float spacing = computeSpacing(event);
                    matrix.set(savedMatrix);

                    // Spacing of 10 px or less skips scaling. Otherwise the scale is current over
                    // starting spacing, so 200 / 100 doubles the image about the midpoint captured
                    // at POINTER_DOWN.
                    if (spacing > 10f) {
                        float scale = spacing / startSpacing;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if (pointerCoords != null) {
                        // Angle turned since the second finger landed, for example 30 now minus 0
                        // at start rotates 30 degrees. It pivots on the view's centre, not the
                        // finger midpoint.
                        float rotation = computeRotation(event) - startRotation;
                        matrix.postRotate(rotation,
                                view.getMeasuredWidth() / 2f, view.getMeasuredHeight() / 2f);
                    }
                }
                break;
        }
        view.setImageMatrix(matrix);
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
