/*
 * Lets the user drag, pinch-scale and two-finger rotate a photo inside one collage slot by editing
 * its ImageView's image matrix. Each gesture copies currentMatrix into savedMatrix at the down
 * event. Each move then rebuilds currentMatrix from that copy plus the total change since the
 * down, so per-event changes never pile up. Events also go to a TransformGestureDetector and a
 * GestureDetector. A double tap reports the slot to a FrameCountListener, and every down event is
 * reported to the PhotoSlotFragment.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.TransformGestureDetector;

public class ImageTouchListener implements View.OnTouchListener {

    ///<editor-fold desc="Fields">
    private final GestureDetector gestureDetector;
    /**
     * One-based slot number passed on to fragment.notifyTouchDown and the double-tap listener.
     */
    private final int slotIndex;
    private final PhotoSlotFragment fragment;
    private final TransformGestureDetector transformDetector;
    /**
     * Snapshot of currentMatrix taken when a finger goes down; moves are measured from it.
     */
    private final Matrix savedMatrix;
    /**
     * False until the first down event; from then on the view stays in MATRIX scale type.
     */
    private boolean scaleTypeSet = false;
    private float startRotation = 0f;
    /**
     * Matrix that is applied to the view after every event, kept across gestures so a new drag
     * continues from the last position.
     */
    private final Matrix currentMatrix;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startSpread = 1f;
    /**
     * Non-null only while two fingers are down; rotation is applied only in that state.
     */
    private float[] startCoords = null;
    // 0 = idle, 1 = drag, 2 = pinch/rotate
    private int mode = 0;

    ///</editor-fold>

    ImageTouchListener(final CollageConfig.FrameCount frameMode, final int index, final PhotoSlotFragment fragment, PhotoSlotFragment.SlotTransformListener touchListener, final FrameCountListener listener) {
        this.transformDetector = new TransformGestureDetector(touchListener);
        this.currentMatrix = new Matrix();
        this.slotIndex = index;
        this.savedMatrix = new Matrix();
        this.fragment = fragment;
        // The fragment is the GestureDetector's OnGestureListener, and the double-tap listener is
        // attached separately just below.
        this.gestureDetector = new GestureDetector(fragment);

        this.gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent arg0) {
                // A double tap asks the listener to act on this slot. PhotoSlotFragment does this
                // by opening its replace dialog.
                listener.onFrameSelected(frameMode, index);
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent arg0) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent arg0) {
                return true;
            }
        });

    }

    /**
     * Midpoint between the first two pointers, used as the scale pivot, e.g. fingers at x=100
     * and x=300 give a pivot at x=200.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event
                .getY(1)) / 2);
    }

    /**
     * Angle of the line from the second pointer to the first, in degrees from -180 to 180. For
     * example, dx = 100 and dy = 100 gives 45.
     */
    private float computeAngle(MotionEvent event) {
        double aX = (event.getX(0) - event.getX(1));
        double aY = (event.getY(0) - event.getY(1));
        return (float) Math.toDegrees(Math.atan2(aY, aX));

    }

    /**
     * Straight-line distance between the first two pointers, e.g. dx = 30 and dy = 40 gives 50.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, final MotionEvent event) {

        final ImageView view = (ImageView) v;
        // The GestureDetector gets the event only when the transform detector reports it as
        // handled, so double taps depend on that result.
        boolean retValue = transformDetector.onTouch(view, event);
        if (retValue) {
            retValue = gestureDetector.onTouchEvent(event);
        }

        // ACTION_MASK removes the pointer-index bits, so a second finger at any index matches
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // On the first touch, the matrix the view built for its current scale type is
                // copied before switching to MATRIX, so the photo does not jump from where it was
                // drawn.
                if (!scaleTypeSet) {
                    Matrix matrix = view.getImageMatrix();
                    currentMatrix.set(matrix);
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    scaleTypeSet = true;
                }

                fragment.notifyTouchDown(slotIndex);

                // The snapshot must come before the move events, because each move restarts from
                // savedMatrix.
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = 1;
                startCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch. The starting spread, midpoint, pointer
                // coordinates and angle become the baseline for the later ratio and angle change.
                startSpread = computeSpacing(event);
                savedMatrix.set(currentMatrix);
                computeMidpoint(midPoint, event);
                mode = 2;
                startCoords = new float[4];
                startCoords[0] = event.getX(0);
                startCoords[1] = event.getX(1);
                startCoords[2] = event.getY(0);
                startCoords[3] = event.getY(1);

                startRotation = computeAngle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of two fingers ends the pinch and leaves mode 0, so the remaining
                // finger moves nothing until a new first touch.
                mode = 0;
                startCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    currentMatrix.set(savedMatrix);
                    // Translates by the total offset since the down, e.g. a start at (50,50) and a
                    // finger now at (80,40) shifts the photo by (30,-10).
                    currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == 2) {
                    if(event.getPointerCount() == 2) {
                        float dstSpread = computeSpacing(event);
                        currentMatrix.set(savedMatrix);
                        // The scale is skipped when the fingers are 10 px apart or less. Otherwise
                        // it is the spread ratio about the start midpoint, e.g. 100 px growing to
                        // 150 px scales by 1.5.
                        if (dstSpread > 10f) {
                            float scaleBy = dstSpread / startSpread;
                            currentMatrix.postScale(scaleBy, scaleBy, midPoint.x, midPoint.y);
                        }
                        if (startCoords != null) {
                            float dstRotation = computeAngle(event);
                            float rotation = (dstRotation - startRotation);
                            // Rotates by the change in finger angle (e.g. 30 to 45 degrees gives
                            // 15), about the view's centre rather than the finger midpoint.
                            currentMatrix.postRotate(rotation, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                        }
                    }
                }
                break;
        }

        // The matrix is set and the view redrawn on every event, including downs that changed
        // nothing.
        view.setImageMatrix(currentMatrix);
        view.invalidate();

        // When the first pass was not handled, the transform detector is given the same event once
        // more, and the listener claims the event if that pass returns true.
        if (retValue || transformDetector.onTouch(view, event)) {

            return true;
        }
        return false;
    }
}
