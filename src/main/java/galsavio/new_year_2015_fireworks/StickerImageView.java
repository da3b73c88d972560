/*
 * Shows one bitmap, or a cycle of frames, through a Matrix and lets the user drag it, pinch-scale
 * it, and rotate and scale it from a corner handle, reporting each step to an OperationListener.
 * The matrix holds all placement: onDraw maps the bitmap's corners through it, draws the border
 * and icons, and stores the handle rectangles. onTouchEvent hit-tests those rectangles, so touches
 * depend on a prior draw. setBitmap, or the first non-null frame in showNextFrame, resets the
 * matrix to a centered starting scale between the limits loadIcons computes. Frame lists start a
 * 200 ms main-thread loop that runs until isStopped is set.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

public class StickerImageView extends AppCompatImageView {

    /**
     * The frame currently drawn. It is null until setBitmap or the first showNextFrame, and onDraw
     * draws nothing while it is null.
     */
    public Bitmap currentBitmap;
    /**
     * When true, onDraw adds the border and the corner icons.
     */
    public boolean inEdit = true;
    /**
     * Set once the first non-null animation frame has placed the matrix, so later frames keep the
     * user's placement.
     */
    public boolean isReady;
    /**
     * Checked by cycleRunnable on each tick; once it is true the loop stops reposting.
     */
    public boolean isStopped;
    private boolean isScaling = false;
    private boolean isDragging;
    private boolean isRotating = false;
    /**
     * The pivot for pinch and handle gestures, set by updateCenter.
     */
    private final PointF center = new PointF();
    /**
     * Maps bitmap pixels to view pixels with scale, rotation and translation; getImageMatrix
     * returns this same object.
     */
    private final Matrix matrix = new Matrix();
    private Bitmap deleteBitmap;
    private Bitmap scaleBitmap;
    private Paint borderPaint;
    /**
     * Half the unscaled bitmap diagonal, the reference length for the handle's scale limits.
     */
    private double halfDiagonal;
    private Rect flipRect;
    private Rect scaleRect;
    private Rect rotateRect;
    private Rect deleteRect;
    /**
     * Limits on the image's scale, recomputed by loadIcons for each bitmap.
     */
    private float minScale = 0.5f;
    private float maxScale = 1.0f;
    private OperationListener listener;
    private int screenWidth;
    private int ids;
    /**
     * The unscaled bitmap width, used while pinching to turn the on-screen handle gap back into a
     * scale factor.
     */
    private float baseWidth = 0;
    private float lastTouchX;
    private float lastTouchY;
    private float lastDistance;
    private float lastAngle;
    /**
     * The finger spacing when the pinch began; every later move compares against it, not against
     * the previous move.
     */
    private float startPinchDistance;
    private Context context;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private int imageCount;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * index tracks the frame shown by showNextFrame, and nextIndex is a separate cursor for
     * getNext, so the two never disturb each other.
     */
    private int index = 0;
    private int nextIndex = 0;

    public StickerImageView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }


    /**
     * Distance in view pixels from the first pointer to center.
     */
    private float distanceToCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - center.x, event.getY(0) - center.y);
    }

    private void initPaints() {
        List<Rect> rects = new ArrayList<>();

        flipRect = new Rect();
        scaleRect = new Rect();
        rotateRect = new Rect();
        deleteRect = new Rect();

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sets the scale limits by comparing the bitmap's longer side with the screen width, then
     * measures the icons. Example with a 1080 px wide screen and a 400x300 bitmap: the width is
     * the longer side, minWidth is 135, minScale is 135/400 = 0.3375 and maxScale is 1080/400 =
     * 2.7. A side already under 135 px gets minScale 1, and a side wider than the screen gets
     * maxScale 1.
     */
    private void loadIcons() {

        if (currentBitmap.getWidth() >= currentBitmap.getHeight()) {
            int minWidth = screenWidth / 8;

            if (currentBitmap.getWidth() < minWidth) {
                minScale = 1.0f;
            } else {
                minScale = minWidth * 1.0f / currentBitmap.getWidth();
            }

            if (currentBitmap.getWidth() > screenWidth) {
                maxScale = 1.0f;
            } else {
                maxScale = screenWidth * 1.0f / currentBitmap.getWidth();
            }

        } else {
            int minWidth = screenWidth / 8;

            if (currentBitmap.getHeight() < minWidth) {
                minScale = 1.0f;
            } else {
                minScale = minWidth * 1.0f / currentBitmap.getHeight();
            }

            if (currentBitmap.getHeight() > screenWidth) {
                maxScale = 1.0f;
            } else {
                maxScale = screenWidth * 1.0f / currentBitmap.getHeight();
            }
        }

        // With density fixed at 1, the icon sizes are the drawables' own pixel sizes; the rotate
        // size is taken from the delete drawable.
        float density = 1.0f;
        Bitmap delete = createBitmapFromDrawable(context, R.drawable.a_stickdelete);
        deleteBitmap = createBitmapFromDrawable(context, R.drawable.a_stickdelete);
        Bitmap flip = createBitmapFromDrawable(context, R.drawable.a_stickflip);
        scaleBitmap = createBitmapFromDrawable(context, R.drawable.a_stickscale);

        deleteWidth = (int) (deleteBitmap.getWidth() * density);
        deleteHeight = (int) (deleteBitmap.getHeight() * density);
        scaleWidth = (int) (scaleBitmap.getWidth() * density);
        scaleHeight = (int) (scaleBitmap.getHeight() * density);
        flipWidth = (int) (flip.getWidth() * density);
        flipHeight = (int) (flip.getHeight() * density);
        rotateWidth = (int) (delete.getWidth() * density);
        rotateHeight = (int) (delete.getHeight() * density);
    }

    private int deleteWidth;
    private int deleteHeight;
    private int scaleWidth;
    private int scaleHeight;
    private int flipWidth;
    private int flipHeight;
    private int rotateWidth;
    private int rotateHeight;

    /**
     * Maps the four bitmap corners through the matrix and tests the first pointer against the
     * resulting quad.
     */
    private boolean isInsideImage(MotionEvent event) {
        if (currentBitmap == null) return false;

        float[] v = new float[9];
        matrix.getValues(v);
        // Matrix value indices 0 to 5 are scale-x, skew-x, translate-x, skew-y, scale-y and
        // translate-y. Each line computes x' = v0*px + v1*py + v2 and y' = v3*px + v4*py + v5 for
        // the corners (0,0), (w,0), (0,h) and (w,h); perspective is not applied.
        float x1 = v[0] * 0 + v[1] * 0 + v[2];
        float y1 = v[3] * 0 + v[4] * 0 + v[5];
        float x2 = v[0] * currentBitmap.getWidth() + v[1] * 0 + v[2];
        float y2 = v[3] * currentBitmap.getWidth() + v[4] * 0 + v[5];
        float x3 = v[0] * 0 + v[1] * currentBitmap.getHeight() + v[2];
        float y3 = v[3] * 0 + v[4] * currentBitmap.getHeight() + v[5];
        float x4 = v[0] * currentBitmap.getWidth() + v[1] * currentBitmap.getHeight() + v[2];
        float y4 = v[3] * currentBitmap.getWidth() + v[4] * currentBitmap.getHeight() + v[5];
        // The corners are reordered to run around the edge (top-left, top-right, bottom-right,
        // bottom-left), which isInQuad needs for its side lengths.
        float[] xarr = new float[]{x1, x2, x4, x3};
        float[] yarr = new float[]{y1, y2, y4, y3};

        return isInQuad(xarr, yarr, event.getX(0), event.getY(0));
    }


    private boolean isInRect(MotionEvent event, Rect rect) {

        int xLeft = rect.left;
        int xRight = rect.right;
        int yTop = rect.top;
        int yBottom = rect.bottom;

        return event.getX(0) >= xLeft && event.getX(0) <= xRight && event.getY(0) >= yTop && event.getY(0) <= yBottom;
    }


    private boolean isInScaleHandle(MotionEvent event) {

        // The scale handle's hit area is widened by 20 px on each side, so a 40 px icon accepts
        // touches over an 80 px square.
        int xLeft = scaleRect.left - 20;
        int xRight = scaleRect.right + 20;
        int yTop = scaleRect.top - 20;
        int yBottom = scaleRect.bottom + 20;

        return event.getX(0) >= xLeft && event.getX(0) <= xRight && event.getY(0) >= yTop && event.getY(0) <= yBottom;
    }

    /**
     * Sets center to the midpoint between the image's mapped top-left corner and the first
     * pointer. A corner at (100, 200) and a touch at (500, 600) give (300, 400).
     */
    private void updateCenter(MotionEvent event) {

        float[] v = new float[9];
        matrix.getValues(v);
        float x1 = v[0] * 0 + v[1] * 0 + v[2];
        float y1 = v[3] * 0 + v[4] * 0 + v[5];
        float x = x1 + event.getX(0);
        float y = y1 + event.getY(0);
        center.set(x / 2, y / 2);
    }


    // The point lies inside when the four triangles it forms with the edges add up to the quad's area
    private boolean isInQuad(float[] xarr, float[] yarr, float x, float y) {
        // Each triangle's area comes from Heron's formula on its three side lengths, and the sum
        // is compared with a*b within 0.5 square pixels. a*b is the area of the quad while it
        // stays a rectangle under rotation and uniform scaling. For a 100x50 quad and a point at
        // its middle, the four triangles give 1250 each, summing to 5000 = 100*50; a point outside
        // makes the sum larger.
        double a = Math.hypot(xarr[0] - xarr[1], yarr[0] - yarr[1]);
        double b = Math.hypot(xarr[1] - xarr[2], yarr[1] - yarr[2]);
        double c = Math.hypot(xarr[3] - xarr[2], yarr[3] - yarr[2]);
        double d = Math.hypot(xarr[0] - xarr[3], yarr[0] - yarr[3]);
        double e = Math.hypot(x - xarr[0], y - yarr[0]);
        double f = Math.hypot(x - xarr[1], y - yarr[1]);
        double g = Math.hypot(x - xarr[2], y - yarr[2]);
        double h = Math.hypot(x - xarr[3], y - yarr[3]);
        double p = (a + e + f) / 2;
        double q = (b + f + g) / 2;
        double r = (c + g + h) / 2;
        double s = (d + h + e) / 2;
        double i = Math.sqrt(p * (p - a) * (p - e) * (p - f));
        double j = Math.sqrt(q * (q - b) * (q - f) * (q - g));
        double k = Math.sqrt(r * (r - c) * (r - g) * (r - h));
        double l = Math.sqrt(s * (s - d) * (s - h) * (s - e));

        return Math.abs(a * b - (i + j + k + l)) < 0.5;
    }


    /**
     * Returns the angle in degrees, from -180 to 180, of the first pointer as seen from the
     * image's mapped top-left corner. Moves use the difference between two readings.
     */
    private float angleToCenter(MotionEvent event) {
        float[] v = new float[9];
        matrix.getValues(v);
        float x1 = v[0] * 0 + v[1] * 0 + v[2];
        float y1 = v[3] * 0 + v[4] * 0 + v[5];
        double angle = Math.atan2(event.getY(0) - y1, event.getX(0) - x1);
        return (float) Math.toDegrees(angle);
    }

    /**
     * On OutOfMemoryError it retries with inSampleSize raised by 2 (2, 4, 6 and so on), recursing
     * until a decode succeeds. Any other exception is printed and null is returned.
     */
    private Bitmap decodeSampled(int resId, int inSampleSize) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (OutOfMemoryError e) {

            return decodeSampled(resId, inSampleSize + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void updateRadius() {
        halfDiagonal = Math.hypot(currentBitmap.getWidth(), currentBitmap.getHeight()) / 2;
    }

    /**
     * Returns the straight-line distance between the two pointers, or 0 unless exactly two are
     * down.
     */
    private float pinchSpan(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
        return 0;
    }

    /**
     * Starts the frame loop after 200 ms; the frames must already be in bitmaps.
     */
    public void startCycling() {
        handler.postDelayed(cycleRunnable, 200);
    }

    /**
     * Reposts itself every 200 ms while isStopped is false. On the first tick that sees isStopped,
     * it removes any pending copy and stops, so restarting needs isStopped cleared and
     * startCycling called again.
     */
    Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isStopped) {
                showNextFrame();
                handler.postDelayed(this, 200);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Advances index with wrap-around before reading, so with three frames the order from a fresh
     * view is 1, 2, 0, 1, and with one frame it always shows 0. An empty list throws
     * IndexOutOfBoundsException, which is caught and printed.
     */
    public void showNextFrame() {
        try {

            index++;
            if (index >= imageCount) index = 0;
            currentBitmap = bitmaps.get(index);
            // A null frame, such as a resource that failed to decode, shows a toast and asks the
            // listener to delete the sticker.
            if (currentBitmap == null && listener != null) {
                if (context != null) {
                    Toast.makeText(context, "Something went wrong,Please try again", Toast.LENGTH_SHORT).show();
                }
                listener.onDelete();
            }


            // Only the first non-null frame places the image; later frames reuse the matrix, so
            // the user's moves, scaling and rotation carry over.
            if (!isReady && currentBitmap != null) {
                isReady = true;

                matrix.reset();
                updateRadius();
                loadIcons();
                int currentBitmapWidth = currentBitmap.getWidth();
                int currentBitmapHeight = currentBitmap.getHeight();
                baseWidth = currentBitmapWidth;
                // Starts midway between the limits, which is 1.51875 for the 400x300 example in
                // loadIcons. The scale is applied about the bitmap center, then the image is
                // shifted so that center sits near (screenWidth/2, screenWidth/2). The halves use
                // integer division.
                float scale = (minScale + maxScale) / 2;
                matrix.postScale(scale, scale, currentBitmapWidth / 2, currentBitmapHeight / 2);
                matrix.postTranslate(screenWidth / 2 - currentBitmapWidth / 2, screenWidth / 2 - currentBitmapHeight / 2);
            }

            System.gc();
            // postInvalidate, unlike invalidate, may be called off the main thread.
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a drawable at its intrinsic size into a new ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports -1, and createBitmap then throws IllegalArgumentException; a missing
     * drawable gives null.
     */
    public Bitmap createBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = null;
            if (bitmap != null) {
                canvas = new Canvas(bitmap);
            }
            if (canvas != null) {
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        }
        return bitmap;
    }

    public int getIds() {
        return ids;
    }

    @Override
    public Matrix getImageMatrix() {
        return matrix;
    }

    /**
     * Hands out frames 0, 1, 2 and so on in order, wrapping before each read, independent of the
     * frame on screen.
     */
    public Bitmap getNext() {
        if (nextIndex >= imageCount) nextIndex = 0;
        Bitmap currentbtm = bitmaps.get(nextIndex);
        nextIndex++;
        return currentbtm;
    }

    /**
     * Recomputes the handle rectangles on every draw from the mapped corners, because onTouchEvent
     * hit-tests whatever was drawn last.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (currentBitmap != null) {

            try {

                float[] mapPoints = new float[9];
                matrix.getValues(mapPoints);
                float x1 = mapPoints[0] * 0 + mapPoints[1] * 0 + mapPoints[2];
                float y1 = mapPoints[3] * 0 + mapPoints[4] * 0 + mapPoints[5];
                float x2 = mapPoints[0] * currentBitmap.getWidth() + mapPoints[1] * 0 + mapPoints[2];
                float y2 = mapPoints[3] * currentBitmap.getWidth() + mapPoints[4] * 0 + mapPoints[5];
                float x3 = mapPoints[0] * 0 + mapPoints[1] * currentBitmap.getHeight() + mapPoints[2];
                float y3 = mapPoints[3] * 0 + mapPoints[4] * currentBitmap.getHeight() + mapPoints[5];
                float x4 = mapPoints[0] * currentBitmap.getWidth() + mapPoints[1] * currentBitmap.getHeight() + mapPoints[2];
                float y4 = mapPoints[3] * currentBitmap.getWidth() + mapPoints[4] * currentBitmap.getHeight() + mapPoints[5];

                canvas.save();
                canvas.drawBitmap(currentBitmap, matrix, null);

                // Each rectangle is centered on a corner: delete at top-right, scale at
                // bottom-right, flip at top-left and rotate at bottom-left. Integer halving means
                // an odd 45 px icon gets a 44 px rectangle.
                deleteRect.left = (int) (x2 - (deleteWidth / 2));
                deleteRect.right = (int) (x2 + (deleteWidth / 2));
                deleteRect.top = (int) (y2 - (deleteHeight / 2));
                deleteRect.bottom = (int) (y2 + (deleteHeight / 2));

                scaleRect.left = (int) (x4 - (scaleWidth / 2));
                scaleRect.right = (int) (x4 + (scaleWidth / 2));
                scaleRect.top = (int) (y4 - (scaleHeight / 2));
                scaleRect.bottom = (int) (y4 + (scaleHeight / 2));

                flipRect.left = (int) (x1 - (flipWidth / 2));
                flipRect.right = (int) (x1 + (flipWidth / 2));
                flipRect.top = (int) (y1 - (flipHeight / 2));
                flipRect.bottom = (int) (y1 + (flipHeight / 2));

                rotateRect.left = (int) (x3 - (rotateWidth / 2));
                rotateRect.right = (int) (x3 + (rotateWidth / 2));
                rotateRect.top = (int) (y3 - (rotateHeight / 2));
                rotateRect.bottom = (int) (y3 + (rotateHeight / 2));

                if (inEdit) {
                    canvas.drawLine(x1, y1, x2, y2, borderPaint);
                    canvas.drawLine(x2, y2, x4, y4, borderPaint);
                    canvas.drawLine(x3, y3, x4, y4, borderPaint);
                    canvas.drawLine(x3, y3, x1, y1, borderPaint);

                    // The delete icon is drawn in flipRect at the top-left corner, which is where
                    // onTouchEvent treats a tap as delete.
                    if (deleteBitmap != null)
                        canvas.drawBitmap(deleteBitmap, null, flipRect, null);

                    if (scaleBitmap != null)
                        canvas.drawBitmap(scaleBitmap, null, scaleRect, null);
                }


                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for ACTION_DOWN makes the framework skip the rest of that gesture for
        // this view, so touches outside the sticker reach the views beneath it.
        boolean result = true;
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                // The hit-tests run in this order, so where regions overlap, a tap on the top-left
                // icon deletes before any drag can start.
                if (isInRect(event, flipRect)) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                } else if (isInScaleHandle(event)) {
                    // The bottom-right handle rotates and scales together, with the starting angle
                    // and distance measured from the corner and center captured here.
                    isRotating = true;
                    lastAngle = angleToCenter(event);
                    updateCenter(event);
                    lastDistance = distanceToCenter(event);
                } else if (isInRect(event, deleteRect)) {
                    invalidate();
                } else if (isInsideImage(event)) {
                    isDragging = true;
                    lastTouchX = event.getX(0);
                    lastTouchY = event.getY(0);

                    // Removing and re-adding the view makes it the parent's last child, which is
                    // drawn on top of the other stickers. The parent must be a RelativeLayout,
                    // since the cast sits outside the try.
                    RelativeLayout parent = ((RelativeLayout) getParent());
                    try {
                        parent.removeView(this);
                        parent.addView(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else result = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts pinch scaling only if the two are more than 20 px apart;
                // either way, any drag or handle gesture ends.
                if (pinchSpan(event) > 20) {
                    startPinchDistance = pinchSpan(event);
                    isScaling = true;
                    updateCenter(event);
                } else isScaling = false;
                isDragging = false;
                isRotating = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // onMoved fires before this move is applied.
                if (listener != null) {
                    listener.onMoved(this);
                }
                if (isScaling) {
                    float scale = 1.0f;
                    float span = pinchSpan(event);
                    if (span != 0 && !(span < 20)) {
                        // The ratio to the starting span is damped to 9%: spans of 200 and then
                        // 300 give a ratio of 1.5 and a per-event scale of 1.045. Because
                        // startPinchDistance is not updated, holding the fingers apart keeps
                        // growing the image on every move.
                        float scaleFactor = span / startPinchDistance;
                        scale = 1.0f + (scaleFactor - 1.0f) * 0.09f;
                    }

                    // The gap between the bottom-left and bottom-right handle rectangles stands in
                    // for the displayed width (exact only while unrotated), and dividing by
                    // baseWidth gives the current scale. With baseWidth 400, a 600 px gap and
                    // scale 1.045, actualScale is 627/400 = 1.5675, below maxScale 2.7, so the
                    // step is kept; past a limit, a step further in that direction becomes 1.
                    float newScaleFactor = Math.abs(rotateRect.left - scaleRect.left) * scale;
                    float actualScale = newScaleFactor / baseWidth;
                    if (!(actualScale <= minScale && scale < 1.0f) && !(actualScale >= maxScale && scale > 1.0f)) {
                        lastDistance = distanceToCenter(event);
                    } else {
                        scale = 1.0f;
                    }


                    matrix.postScale(scale, scale, center.x, center.y);
                    invalidate();
                } else if (isRotating) {

                    // 旋转、缩放
                    float newAngle = angleToCenter(event);
                    // The angle change is doubled before rotating about center, so a 10 degree
                    // sweep of the finger turns the image 20 degrees.
                    matrix.postRotate((newAngle - lastAngle) * 2, center.x, center.y);
                    lastAngle = angleToCenter(event);
                    float newDistance = distanceToCenter(event);
                    // Scaling follows the change in finger distance from center since the last
                    // move. The limits below compare that distance with halfDiagonal rather than
                    // reading the real scale.
                    float scale = newDistance / lastDistance;
                    // 极限处理
                    if (!(distanceToCenter(event) / halfDiagonal <= minScale && scale < 1.0f) && !(distanceToCenter(event) / halfDiagonal >= maxScale && scale > 1.0f)) {
                        lastDistance = distanceToCenter(event);
                    } else {
                        // 开始点已经超出范围
                        if (!isInScaleHandle(event)) {
                            // Leaving the widened handle while past a limit ends the gesture until
                            // the next ACTION_DOWN.
                            isRotating = false;
                        }
                        scale = 1.0f;
                    }
                    matrix.postScale(scale, scale, center.x, center.y);
                    invalidate();
                } else if (isDragging) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    // Moves by the change since the last event, so the image keeps its offset from
                    // the finger.
                    matrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                    invalidate();
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                isDragging = false;
                isRotating = false;
                isScaling = false;
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                isRotating = false;
                isScaling = false;
            }
            break;
        }
        // onSelected fires after every event this view consumes, including ACTION_UP and
        // ACTION_CANCEL.
        if (result) {
            if (listener != null) {
                listener.onSelected(this);
            }
        }
        return result;
    }

    /**
     * Works on its own mutable ARGB_8888 copy. If copying runs out of memory, a half-size scaled
     * copy is used instead. Any earlier placement is discarded by the matrix reset.
     */
    public void setBitmap(Bitmap bitmap) {
        try {
            matrix.reset();

            try {
                currentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e) {
                currentBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Uses the same centered starting placement as the first frame in showNextFrame.
            if (currentBitmap != null) {

                updateRadius();
                loadIcons();
                int currentBitmapWidth = currentBitmap.getWidth();
                int currentBitmapHeight = currentBitmap.getHeight();
                baseWidth = currentBitmapWidth;
                float scale = (minScale + maxScale) / 2;

                matrix.postScale(scale, scale, currentBitmapWidth / 2, currentBitmapHeight / 2);
                matrix.postTranslate(screenWidth / 2 - currentBitmapWidth / 2, screenWidth / 2 - currentBitmapHeight / 2);
                invalidate();
            } else {
                Toast.makeText(context, "Something went wrong ,Please try again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIds(int ids) {
        this.ids = ids;
    }

    @Override
    public void setImageResource(int resId) {
        try {
            // An OutOfMemoryError while decoding is printed, and the current image stays.
            setBitmap(BitmapFactory.decodeResource(getResources(), resId));
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        }
    }

    /**
     * Decodes each resource in order into the frame list, retrying an out-of-memory decode at half
     * resolution through decodeSampled. A frame that still comes back null is kept, and
     * showNextFrame answers it with a delete request.
     */
    public void setImageResourceType(int[] res) {

        Bitmap bitmap = null;
        bitmaps.clear();
        for (int re : res) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), re);
            } catch (OutOfMemoryError e) {

                bitmap = decodeSampled(re, 2);
                e.printStackTrace();
            }
            bitmaps.add(bitmap);

        }

        imageCount = bitmaps.size();
        startCycling();
    }

    /**
     * Uses the caller's list itself rather than a copy, so later changes to it show up in the
     * cycle.
     */
    public void setImageResourceType_bitmaps(ArrayList<Bitmap> bitmap) {

        bitmaps.clear();
        bitmaps = bitmap;

        imageCount = bitmaps.size();
        startCycling();
    }


    /**
     * Hides or shows the border and icons; onTouchEvent still hit-tests the icon rectangles either
     * way.
     */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.listener = operationListener;
    }

    /**
     * The editors implement these under different names; each event calls every name given for it.
     */
    public interface OperationListener {

        /**
         * Called on a tap in the top-left icon and when showNextFrame meets a null frame; the view
         * itself takes no further action.
         */
        default void onDelete() {
            onDeleteClick();
        }

        default void onDeleteClick() {
        }

        /**
         * Called after every touch event this view consumes.
         */
        default void onSelected(StickerImageView stickerImageView) {
            onEdit(stickerImageView);
            onTouched(stickerImageView);
        }

        default void onEdit(StickerImageView stickerImageView) {
        }

        default void onTouched(StickerImageView stickerImageView) {
        }

        /**
         * Called at the start of every ACTION_MOVE, before the matrix changes.
         */
        default void onMoved(StickerImageView stickerImageView) {
            onReleased(stickerImageView);
            onDeselect(stickerImageView);
            onTop(stickerImageView);
        }

        default void onReleased(StickerImageView stickerImageView) {
        }

        default void onDeselect(StickerImageView stickerImageView) {
        }

        default void onTop(StickerImageView stickerImageView) {
        }
    }
}
