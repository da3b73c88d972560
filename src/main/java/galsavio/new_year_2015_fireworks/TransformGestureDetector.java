/*
 * Tracks a pair of touch pointers and turns their motion into a two-finger gesture: a vector
 * between them, their midpoint and a scale ratio. onTouchEvent is the entry point; it picks a
 * primary and a secondary pointer, keeps a baseline copy of an earlier event and, on each update,
 * compares that baseline with the current event in updateStateByEvent. A TwoFingerGestureListener
 * receives begin, progress and end calls, and its return values decide whether the gesture stays
 * active and whether the baseline moves forward. Lifting or adding fingers ends the current
 * gesture and may restart it with a new pointer pair.
 */
package galsavio.new_year_2015_fireworks;

import android.view.MotionEvent;
import android.view.View;

public class TransformGestureDetector {

    public interface TwoFingerGestureListener {

        boolean onGestureBegin(View view, TransformGestureDetector detector);

        boolean onGestureProgress(View view, TransformGestureDetector detector);

        void onGestureEnd(View view, TransformGestureDetector detector);
    }

    /**
     * No-op listener meant to be subclassed; because onGestureBegin returns false here, a subclass
     * must override it to return true, or the detector never becomes active.
     */
    public static class TransformGestureListener implements TwoFingerGestureListener {
        @Override
        public boolean onGestureBegin(View view, TransformGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onGestureProgress(View view, TransformGestureDetector detector) {
            return false;
        }

        @Override
        public void onGestureEnd(View view, TransformGestureDetector detector) {
        }
    }

    /**
     * A single shared instance that each update overwrites, so callers of getVector see later
     * changes.
     */
    private final Vector2D vector;

    private final TwoFingerGestureListener listener;
    private boolean active;

    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * Records which pointer of the last pair survives when a new finger goes down: true after a
     * pointer was reassigned as primary, false after a new secondary was taken.
     */
    private boolean firstPointerIsPrimary;
    private float startVectorX;
    private float startVectorY;
    private float vectorX;
    private float vectorY;
    /**
     * startSpan, currentSpan and scaleFactor use -1 to mean not yet computed; updateStateByEvent
     * sets them back to -1, and the getters fill them lazily.
     */
    private float startSpan;
    private float currentSpan;


    private float focusX;
    private float focusY;
    private float scaleFactor;
    private float pressure;
    private float prevPressure;

    /**
     * startEvent is the baseline that the current event is compared against, and prevEvent is a
     * copy of the latest event; both are obtained copies that reset recycles.
     */
    private MotionEvent startEvent;
    private MotionEvent prevEvent;
    /**
     * Set when a tracked pointer is missing from either event; onTouchEvent then ignores
     * everything until the next ACTION_DOWN resets it.
     */
    private boolean invalid;

    public TransformGestureDetector(TwoFingerGestureListener listener) {
        this.listener = listener;
        vector = new Vector2D();
    }

    /**
     * Returns the lowest pointer index that is neither skipIndex nor the index of the given
     * pointer id, or -1 when none is left. With pointers at indexes 0, 1 and 2, the given id at
     * index 0 and skipIndex 1, it returns 2.
     */
    private int findNewPointerIndex(MotionEvent event, int primaryPointerId, int skipIndex) {
        int pointerCount = event.getPointerCount();
        int primaryIndex = event.findPointerIndex(primaryPointerId);
        for (int i = 0; i < pointerCount; i++) {
            if ((i != skipIndex) && (i != primaryIndex)) {
                return i;
            }
        }
        return -1;
    }

    private float getCurrentSpan() {
        if (currentSpan == -1) {
            currentSpan = (float) Math.sqrt(vectorX * vectorX + vectorY * vectorY);
        }
        return currentSpan;
    }

    private float getStartSpan() {
        if (startSpan == -1) {
            startSpan = (float) Math.sqrt(startVectorX * startVectorX
                                          + startVectorY * startVectorY);
        }
        return startSpan;
    }

    /**
     * Leaves firstPointerIsPrimary untouched, so the ACTION_POINTER_DOWN branch can still read it
     * after a reset.
     */
    private void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        active = false;
        primaryPointerId = -1;
        secondaryPointerId = -1;
        invalid = false;
    }


    private void updateStateByEvent(View v, MotionEvent event) {
        if (prevEvent != null) {
            prevEvent.recycle();
        }
        prevEvent = MotionEvent.obtain(event);
        currentSpan = -1;
        startSpan = -1;
        scaleFactor = -1;
        vector.set(0, 0);

        final MotionEvent prev = startEvent;

        int prevIndex1 = prev.findPointerIndex(primaryPointerId);
        int prevIndex2 = prev.findPointerIndex(secondaryPointerId);
        int currIndex1 = event.findPointerIndex(primaryPointerId);
        int currIndex2 = event.findPointerIndex(secondaryPointerId);

        // If either pointer is absent from the baseline or the current event, the gesture is
        // marked invalid and ended, and the vector stays at (0,0).
        if ((prevIndex1 < 0) || (prevIndex2 < 0) || (currIndex1 < 0) || (currIndex2 < 0)) {
            invalid = true;
            if (active) {
                listener.onGestureEnd(v, this);
            }
            return;
        }
        float px0 = prev.getX(prevIndex1);
        float py0 = prev.getY(prevIndex1);
        float px1 = prev.getX(prevIndex2);
        float py1 = prev.getY(prevIndex2);
        float cx0 = event.getX(currIndex1);
        float cy0 = event.getY(currIndex1);
        float cx1 = event.getX(currIndex2);
        float cy1 = event.getY(currIndex2);
        float vectorX = cx1 - cx0;
        float vectorY = cy1 - cy0;
        vector.set(vectorX, vectorY);
        startVectorX = px1 - px0;
        startVectorY = py1 - py0;
        this.vectorX = vectorX;
        this.vectorY = vectorY;
        // Focus is the midpoint: pointers at (100,200) and (300,400) give vector (200,200) and
        // focus (200,300).
        this.focusX = cx0 + vectorX * 0.5f;
        this.focusY = cy0 + vectorY * 0.5f;
        pressure = event.getPressure(currIndex1) + event.getPressure(currIndex2);
        prevPressure = prev.getPressure(prevIndex1) + prev.getPressure(prevIndex2);
    }

    public Vector2D getVector() {
        return vector;
    }

    /**
     * The midpoint of the two pointers as a vector.
     */
    public Vector2D getFocus() {
        // Returns a new object on each call, unlike getVector.
        Vector2D focus = new Vector2D();
        focus.set(focusX, focusY);
        return focus;
    }

    public float scale() {
        return getScaleFactor();
    }

    public boolean onTouch(View view, MotionEvent event) {
        return onTouchEvent(view, event);
    }


    public float getFocusX() {
        return focusX;
    }


    public float getFocusY() {
        return focusY;
    }


    /**
     * Ratio of the current distance to the baseline distance: a baseline vector (30,40) has span
     * 50 and a current vector (60,80) has span 100, so the factor is 2. A zero baseline span gives
     * Infinity, or NaN when both spans are 0.
     */
    public float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = getCurrentSpan() / getStartSpan();
        }
        return scaleFactor;
    }


    public boolean onTouchEvent(View view, MotionEvent event) {
        final int action = event.getActionMasked();
        // A first finger always starts a fresh state, which also clears any invalid flag left by
        // an earlier gesture.
        if ((action == MotionEvent.ACTION_DOWN)) {
            reset();
        }

        if (invalid) {
            return false;
        }
        // Until a gesture begins, only down, up and second-finger events matter; moves are
        // accepted and ignored.
        if (!active) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    primaryPointerId = event.getPointerId(0);
                    firstPointerIsPrimary = true;
                    return true;
                case MotionEvent.ACTION_UP:
                    reset();
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (startEvent != null) {
                        startEvent.recycle();
                    }
                    startEvent = MotionEvent.obtain(event);
                    final int actionIndex = event.getActionIndex();
                    final int primaryIndex = event.findPointerIndex(primaryPointerId);
                    secondaryPointerId = event.getPointerId(actionIndex);
                    // If the original first finger is gone or is the one just reported, another
                    // pointer becomes primary so that the pair has two distinct ids.
                    if ((primaryIndex < 0) || (primaryIndex == actionIndex)) {
                        final int newIndex = findNewPointerIndex(event, secondaryPointerId, -1);
                        primaryPointerId = event.getPointerId(newIndex);
                    }
                    firstPointerIsPrimary = false;
                    updateStateByEvent(view, event);
                    // If the listener declines, the detector stays inactive, and the next
                    // ACTION_POINTER_DOWN tries again with a fresh baseline.
                    active = listener.onGestureBegin(view, this);
                    break;
            }
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerCount = event.getPointerCount();
                final int actionIndex = event.getActionIndex();
                final int actionId = event.getPointerId(actionIndex);

                boolean gestureEnded = false;

                // With more than two fingers down, a lifted primary or secondary is replaced by
                // another remaining finger, and the gesture restarts from this event; lifting an
                // untracked finger only moves the baseline.
                if (pointerCount > 2) {
                    if (actionId == primaryPointerId) {
                        final int newIndex = findNewPointerIndex(event, secondaryPointerId, actionIndex);
                        if (newIndex >= 0) {
                            listener.onGestureEnd(view, this);
                            primaryPointerId = event.getPointerId(newIndex);
                            firstPointerIsPrimary = true;
                            startEvent = MotionEvent.obtain(event);
                            updateStateByEvent(view, event);
                            active = listener.onGestureBegin(view, this);
                        } else {
                            gestureEnded = true;
                        }
                    } else if (actionId == secondaryPointerId) {
                        final int newIndex = findNewPointerIndex(event, primaryPointerId, actionIndex);
                        if (newIndex >= 0) {
                            listener.onGestureEnd(view, this);
                            secondaryPointerId = event.getPointerId(newIndex);
                            firstPointerIsPrimary = false;
                            startEvent = MotionEvent.obtain(event);
                            updateStateByEvent(view, event);
                            active = listener.onGestureBegin(view, this);
                        } else {
                            gestureEnded = true;
                        }
                    }
                    // Re-baselines on this event, so the next scale is measured from the pointers'
                    // positions at the lift.
                    startEvent.recycle();
                    startEvent = MotionEvent.obtain(event);
                    updateStateByEvent(view, event);
                } else {
                    gestureEnded = true;
                }

                // With two fingers, or with no spare finger to swap in, the gesture ends. Focus is
                // set to the remaining finger's position before onGestureEnd, and that finger
                // becomes primary so that a later second finger can begin a new gesture.
                if (gestureEnded) {
                    updateStateByEvent(view, event);

                    final int remainingPointerId = (actionId == primaryPointerId) ? secondaryPointerId : primaryPointerId;
                    final int remainingIndex = event.findPointerIndex(remainingPointerId);
                    focusX = event.getX(remainingIndex);
                    focusY = event.getY(remainingIndex);

                    listener.onGestureEnd(view, this);
                    reset();
                    primaryPointerId = remainingPointerId;
                    firstPointerIsPrimary = true;
                }
                break;
            // A new finger while active ends the gesture and starts a new pair. The new finger is
            // secondary, and the primary is the old primary if firstPointerIsPrimary is set, else
            // the old secondary; for example, with A primary, B secondary and the flag false, C
            // going down yields the pair B and C.
            case MotionEvent.ACTION_POINTER_DOWN: {
                listener.onGestureEnd(view, this);
                final int oldPrimary = primaryPointerId;
                final int oldSecondary = secondaryPointerId;
                reset();
                startEvent = MotionEvent.obtain(event);
                primaryPointerId = (firstPointerIsPrimary) ? oldPrimary : oldSecondary;
                secondaryPointerId = event.getPointerId(event.getActionIndex());
                firstPointerIsPrimary = false;

                final int primaryIndex = event.findPointerIndex(primaryPointerId);
                if ((primaryIndex < 0) || (primaryPointerId == secondaryPointerId)) {
                    final int newIndex = findNewPointerIndex(event, secondaryPointerId, -1);
                    primaryPointerId = event.getPointerId(newIndex);
                }
                updateStateByEvent(view, event);
                active = listener.onGestureBegin(view, this);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                updateStateByEvent(view, event);
                // The baseline advances only when pressure has not dropped to 67% of the
                // baseline's or below and the listener returns true, so each scale is relative to
                // the last accepted event. For example, pressure 0.5 against 1.0 gives 0.5, which
                // skips the listener and keeps the old baseline.
                if ((pressure / prevPressure > 0.67f) && listener.onGestureProgress(view, this)) {
                    startEvent.recycle();
                    startEvent = MotionEvent.obtain(event);
                }
            }
            break;

            // A final lift only resets; onGestureEnd is not called here, unlike in ACTION_CANCEL.
            case MotionEvent.ACTION_UP:
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onGestureEnd(view, this);
                reset();
                break;
        }

        return true;
    }
}
