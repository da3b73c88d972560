/*
 * Keeps an ordered list of stickers drawn over the child views, the last one on top, and tracks
 * one current sticker that gets handles. onTouchEvent turns a finger down into one of four modes.
 * Later moves apply a translate, or a scale and rotate, to a snapshot of the current sticker's
 * matrix taken when the gesture began. Finger up ends the mode and reports a tap, double tap, drag
 * or zoom through StickerOperationListener, firing several callback names for each event.
 */
package galsavio.new_year_2015_fireworks.online.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import galsavio.new_year_2015_fireworks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer that draws stickers over the photo and lets the user move, pinch, rotate, flip and delete
 * the current one. The current sticker shows a border with a delete icon (top-left), a flip icon
 * (top-right) and a zoom-rotate handle (bottom-right). A touch that hits no sticker is not
 * consumed, so it reaches the views below.
 */
public class StickerCanvas extends FrameLayout {
    /**
     * Gesture modes: no gesture, one finger dragging a sticker's body, one finger on the
     * zoom-rotate handle, and two fingers pinching.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap deleteIcon;
    private final Bitmap flipIcon;
    private final Bitmap zoomIcon;
    private final float iconSize;
    private final int touchSlop;
    /**
     * The sticker that gets the border and icons and that gestures act on; null when there is
     * none.
     */
    private Sticker currentSticker;
    private boolean locked;
    private boolean constrained;
    private StickerOperationListener listener;

    private int mode = NONE;
    private boolean moved;
    /**
     * Whether the sticker hit on the last finger down was already current; only then does a tap
     * ask for editing.
     */
    private boolean wasCurrent;
    private float downX, downY;
    /**
     * Fixed pivot of a HANDLE or PINCH gesture: the sticker centre, or the midpoint of the two
     * fingers at gesture start.
     */
    private float midX, midY;
    /**
     * Distance and angle in degrees at gesture start, against which each move measures its scale
     * and rotation.
     */
    private float startDistance, startAngle;
    /**
     * The current sticker's matrix when the gesture began; every move rebuilds the matrix from it.
     */
    private final float[] downMatrixValues = new float[9];
    /**
     * Sticker and event time of the last single tap, used to detect a double tap.
     */
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerCanvas(Context context) {
        this(context, null);
    }

    public StickerCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(Color.WHITE);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.a_stickdelete);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.a_stickflip);
        zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.a_stickscale);
        // Icons are 28 dp, converted to pixels for drawing and for hit tests.
        iconSize = 28 * getResources().getDisplayMetrics().density;
        // A drag only starts once the finger has moved further than this from where it went down.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * A locked canvas draws its stickers without handles and lets every touch through.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * A constrained canvas keeps each dragged sticker's centre inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * Adds the sticker centred in the view and makes it the current one.
     */
    public void addSticker(final Sticker sticker) {
        // Before the first layout the width is 0, so centring is posted to run later; until then
        // the sticker is listed and current but keeps its earlier matrix. For a 1080x1920 view and
        // a 400x300 sticker, the translation is (340, 810).
        if (getWidth() == 0) {
            post(() -> sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f));
        } else {
            sticker.getMatrix().setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * Makes a sticker already on the canvas the current one again and redraws it.
     */
    public void updateSticker(Sticker sticker) {
        // A sticker not in the list leaves the current one unchanged; the view is still redrawn.
        if (stickers.contains(sticker)) {
            currentSticker = sticker;
        }
        invalidate();
    }

    public void selectSticker(Sticker sticker) {
        updateSticker(sticker);
    }

    public void setSelectedSticker(Sticker sticker) {
        updateSticker(sticker);
    }

    /**
     * No sticker is current afterwards, so no handles are drawn.
     */
    public void clearSelection() {
        currentSticker = null;
        invalidate();
    }

    public void clearCurrentSticker() {
        clearSelection();
    }

    public void resetSelection() {
        clearSelection();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // List order is draw order, so later stickers cover earlier ones.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            float[] c = currentSticker.getMappedCorners();
            // Draws four edges from the corner pairs; the modulo closes the outline, so i=6 joins
            // the bottom-left corner back to the top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            // Each icon is centred on its corner; the bottom-left corner has none.
            drawIcon(canvas, deleteIcon, c[0], c[1]);
            drawIcon(canvas, flipIcon, c[2], c[3]);
            drawIcon(canvas, zoomIcon, c[4], c[5]);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            float half = iconSize / 2f;
            canvas.drawBitmap(icon, null, new RectF(x - half, y - half, x + half, y + half), null);
        }
    }

    private boolean hitsIcon(float x, float y, float iconX, float iconY) {
        // The touch radius is the full icon size, twice the drawn half-width, so with a 56 px icon
        // a touch up to 56 px from the corner counts.
        return Math.hypot(x - iconX, y - iconY) <= iconSize;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    // Restores the matrix the gesture started from, so each move applies the total change
    private void restoreDownMatrix() {
        // Needs a non-null current sticker; the modes that call it are only entered with one.
        currentSticker.getMatrix().setValues(downMatrixValues);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // The current sticker's icons are tested before any sticker body, in the order
                // delete, flip, handle, so where corners overlap on a small sticker the earlier
                // icon wins.
                if (currentSticker != null) {
                    float[] c = currentSticker.getMappedCorners();
                    if (hitsIcon(x, y, c[0], c[1])) {
                        Sticker deleted = currentSticker;
                        // The deleted sticker leaves the list and nothing is current, so the later
                        // move and up events find mode NONE and do nothing.
                        stickers.remove(deleted);
                        currentSticker = null;
                        mode = NONE;
                        if (listener != null) {
                            listener.onStickerDeleted(deleted);
                            listener.onStickerRemoved(deleted);
                            listener.onStickerDeleted();
                        }
                        invalidate();
                        return true;
                    }
                    if (hitsIcon(x, y, c[2], c[3])) {
                        // Flip acts at once on finger down and starts no gesture.
                        currentSticker.flip();
                        mode = NONE;
                        if (listener != null) {
                            listener.onStickerFlipped(currentSticker);
                            listener.onStickerMirrored(currentSticker);
                        }
                        invalidate();
                        return true;
                    }
                    if (hitsIcon(x, y, c[4], c[5])) {
                        // The handle pivots around the sticker's centre; distance and angle are
                        // measured from there to the finger.
                        float[] center = currentSticker.getMappedCenter();
                        midX = center[0];
                        midY = center[1];
                        startDistance = (float) Math.hypot(x - midX, y - midY);
                        startAngle = (float) Math.toDegrees(Math.atan2(y - midY, x - midX));
                        currentSticker.getMatrix().getValues(downMatrixValues);
                        mode = HANDLE;
                        return true;
                    }
                }
                Sticker hit = null;
                // Searches from the end of the list, so the topmost sticker under the finger is
                // hit.
                for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        hit = stickers.get(i);
                    }
                }
                if (hit == null) {
                    currentSticker = null;
                    mode = NONE;
                    if (listener != null) {
                        listener.onEmptyAreaTouched();
                    }
                    invalidate();
                    // Returning false on the down event leaves the whole gesture to the views
                    // below, and the current sticker has just been cleared.
                    return false;
                }
                wasCurrent = hit == currentSticker;
                currentSticker = hit;
                // The touched sticker is drawn last, on top of the others.
                stickers.remove(hit);
                stickers.add(hit);
                hit.getMatrix().getValues(downMatrixValues);
                mode = DRAG;
                if (listener != null) {
                    listener.onStickerTouchedDown(hit);
                    listener.onStickerTouched(hit);
                    listener.onStickerPressed(hit);
                    listener.onStickerSelected(hit);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a drag or handle gesture into a pinch only when exactly
                // two fingers are down. Their midpoint at that moment stays the pivot for the rest
                // of the pinch.
                if (currentSticker != null && mode != NONE && event.getPointerCount() == 2) {
                    startDistance = spacing(event);
                    startAngle = angle(event);
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    currentSticker.getMatrix().getValues(downMatrixValues);
                    mode = PINCH;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Until the finger passes the touch slop, the sticker stays put and the
                    // gesture can still end as a tap.
                    if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        // Each move applies the total offset from the down point to the snapshot,
                        // so small moves do not accumulate.
                        restoreDownMatrix();
                        currentSticker.getMatrix().postTranslate(x - downX, y - downY);
                        if (constrained) {
                            // The centre is clamped into the view and the sticker is shifted by
                            // the difference; in a 1080 px wide view, a centre at x=1150 moves by
                            // -70.
                            float[] center = currentSticker.getMappedCenter();
                            currentSticker.getMatrix().postTranslate(
                                    Math.max(0, Math.min(getWidth(), center[0])) - center[0],
                                    Math.max(0, Math.min(getHeight(), center[1])) - center[1]);
                        }
                        invalidate();
                    }
                } else if (mode == HANDLE && startDistance > 0) {
                    // Scale and rotation are relative to the down point: going from 100 px at 30
                    // degrees to 150 px at 75 degrees gives scale 1.5 and rotation 45.
                    float scale = (float) Math.hypot(x - midX, y - midY) / startDistance;
                    float rotation = (float) Math.toDegrees(Math.atan2(y - midY, x - midX)) - startAngle;
                    restoreDownMatrix();
                    // Scales, then rotates, about the same pivot, so the pivot stays where it is
                    // on screen.
                    currentSticker.getMatrix().postScale(scale, scale, midX, midY);
                    currentSticker.getMatrix().postRotate(rotation, midX, midY);
                    moved = true;
                    invalidate();
                } else if (mode == PINCH && event.getPointerCount() >= 2 && startDistance > 0) {
                    float scale = spacing(event) / startDistance;
                    restoreDownMatrix();
                    currentSticker.getMatrix().postScale(scale, scale, midX, midY);
                    currentSticker.getMatrix().postRotate(angle(event) - startAngle, midX, midY);
                    moved = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // Lifting either finger ends the pinch; the remaining finger does not resume
                    // dragging, so the following up event reports nothing more.
                    mode = NONE;
                    fireZoomFinished();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A finger down and up on a sticker without passing the slop is a tap.
                if (mode == DRAG && !moved) {
                    fireTap(event.getEventTime());
                } else if (mode == DRAG) {
                    if (listener != null) {
                        listener.onStickerDragFinished(currentSticker);
                        listener.onStickerDragEnd(currentSticker);
                        listener.onStickerReleased(currentSticker);
                        listener.onStickerMoved(currentSticker);
                        listener.onStickerPlaced(currentSticker);
                    }
                } else if (mode == HANDLE) {
                    fireZoomFinished();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the gesture without callbacks; the matrix stays as the last move
                // left it.
                mode = NONE;
                return true;
        }
        return true;
    }

    /**
     * A second tap on the same sticker within the double-tap timeout is a double tap. Otherwise a
     * tap is a click, and a click on the sticker that was already current also asks for editing.
     */
    private void fireTap(long time) {
        Sticker sticker = currentSticker;
        // With a 300 ms timeout, taps on the same sticker at 1000 ms and 1200 ms make a double
        // tap; lastClicked is reset, so a third tap starts a new pair.
        if (sticker == lastClicked && time - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastClicked = null;
            if (listener != null) {
                listener.onStickerDoubleTapped(sticker);
                listener.onStickerDoubleTap(sticker);
            }
            return;
        }
        lastClicked = sticker;
        lastClickTime = time;
        if (listener != null) {
            listener.onStickerClicked(sticker);
            listener.onStickerTapped(sticker);
            // wasCurrent comes from this tap's finger down, so the first tap on a sticker only
            // selects it and a later single tap asks for editing.
            if (wasCurrent) {
                listener.onTextEditRequested();
                listener.onEditRequested();
                listener.onEditClicked();
                listener.onStickerEdit(sticker);
            }
        }
    }

    private void fireZoomFinished() {
        if (listener != null) {
            // All four names fire both for the handle and for a pinch, whether the size, the angle
            // or both changed.
            listener.onStickerZoomFinished(currentSticker);
            listener.onStickerZoomed(currentSticker);
            listener.onStickerResized(currentSticker);
            listener.onStickerRotated(currentSticker);
        }
    }

    /**
     * Every callback name the editors use. Each event calls all names given for it, so an editor
     * overrides only its own names.
     */
    public interface StickerOperationListener {
        // addSticker
        default void onStickerAdded(Sticker sticker) {
        }

        // delete icon
        default void onStickerDeleted(Sticker sticker) {
        }

        default void onStickerRemoved(Sticker sticker) {
        }

        /**
         * Called last of the three, after the sticker has left the list and nothing is current.
         */
        default void onStickerDeleted() {
        }

        // finger down on a sticker
        default void onStickerTouchedDown(Sticker sticker) {
        }

        default void onStickerTouched(Sticker sticker) {
        }

        default void onStickerPressed(Sticker sticker) {
        }

        /**
         * By the time these fire, the sticker is current and has been moved to the top of the
         * list.
         */
        default void onStickerSelected(Sticker sticker) {
        }

        // tap
        default void onStickerClicked(Sticker sticker) {
        }

        default void onStickerTapped(Sticker sticker) {
        }

        // tap on the sticker that was already current
        default void onTextEditRequested() {
        }

        default void onEditRequested() {
        }

        default void onEditClicked() {
        }

        default void onStickerEdit(Sticker sticker) {
        }

        // second tap within the double-tap timeout
        default void onStickerDoubleTapped(Sticker sticker) {
        }

        default void onStickerDoubleTap(Sticker sticker) {
        }

        // finger up after a drag
        default void onStickerDragFinished(Sticker sticker) {
        }

        default void onStickerDragEnd(Sticker sticker) {
        }

        default void onStickerReleased(Sticker sticker) {
        }

        /**
         * Like the rest of this group, fired only when the finger passed the touch slop during the
         * drag.
         */
        default void onStickerMoved(Sticker sticker) {
        }

        default void onStickerPlaced(Sticker sticker) {
        }

        // end of a pinch or of the zoom-rotate handle
        default void onStickerZoomFinished(Sticker sticker) {
        }

        default void onStickerZoomed(Sticker sticker) {
        }

        default void onStickerResized(Sticker sticker) {
        }

        default void onStickerRotated(Sticker sticker) {
        }

        // flip icon
        default void onStickerFlipped(Sticker sticker) {
        }

        default void onStickerMirrored(Sticker sticker) {
        }

        // finger down where there is no sticker
        default void onEmptyAreaTouched() {
        }
    }
}
