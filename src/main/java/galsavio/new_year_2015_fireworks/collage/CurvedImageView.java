/*
 * A rounded-corner image view that loads photos off the main thread, runs them through a filter
 * effect and adjusts their colour live. The photo can also be dragged and pinched. setup, or
 * setInterfaceContext which calls it, must run first. It creates the EffectSession that loadBitmap
 * renders through and the subject that the four set* adjusters feed. Each setter stores its value,
 * picks a mode and pushes the value. The subscriber then rebuilds one ColorMatrix from all four
 * stored values and applies it on the main thread. The loadImage variants decode and rotate
 * through BitmapLoader on an io thread, apply the current filter type, and hand the result to the
 * view, a CollageConfig slot and the caller's Observer.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.imaging.effects.render.BitmapEffect;
import galsavio.new_year_2015_fireworks.imaging.effects.render.EffectSession;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class CurvedImageView extends AppCompatImageView {
    /**
     * Static, so every instance shares one radius for the clip in onDraw; changing it affects all
     * of them on their next draw.
     */
    public static float cornerRadius;
    /**
     * Picks which make* method the subscriber in setup runs: 1 contrast, 2 saturation, 3 hue, any
     * other value brightness. Each setter writes it just before pushing its value.
     */
    private int adjustmentMode;
    private PublishSubject<Float> adjustmentSubject;
    /**
     * Offset added to each of red, green and blue on the 0–255 scale; 0 leaves colours unchanged.
     */
    private float bright;
    /**
     * Multiplier around mid-grey; 1 leaves colours unchanged. It is stored in this form, while
     * getContrast and setContrast use a slider scale.
     */
    private float contrast;
    /**
     * Last combined filter built by the contrast, saturation or brightness builder.
     */
    private ColorMatrixColorFilter colorFilter;
    private Context context;
    /**
     * One session per view, created in setup; loadBitmap locks on it, so it must not be null when
     * a load runs.
     */
    private EffectSession effectSession;
    /**
     * Degrees; clampHue limits it to [-180, 180] when the matrix is built.
     */
    private float hue;
    /**
     * The filter most recently applied on the main thread, exposed through
     * getResultantColorMatrixColorFilter.
     */
    private ColorMatrixColorFilter resultantFilter;
    /**
     * Multiplier passed to ColorMatrix.setSaturation: 1 is unchanged and 0 is greyscale.
     */
    private float saturation;
    /**
     * Filter type of the image currently loaded. The loadImage variants skip a load whose type
     * equals it, and loadBitmap hands it to the EffectSession.
     */
    private EffectKinds.FilterType type;
    /**
     * The single-photo editors set this through setInterfaceContext; it receives the touch and
     * change callbacks, and the view then moves and zooms the photo itself.
     */
    private Context interfaceContext;
    /**
     * Only created in setInterfaceContext; onTouchEvent reaches it only after that check passes.
     */
    private GestureDetector gestureDetector;
    /**
     * False until the first touch copies the CENTER_CROP matrix and switches to MATRIX; callers
     * set it back to false after setScaleType(CENTER_CROP).
     */
    public boolean cropEnabled;
    /**
     * Matrix applied to the image during a gesture, built from savedMatrix on each move.
     */
    private final Matrix touchMatrix = new Matrix();
    /**
     * Snapshot of touchMatrix at the start of a drag or pinch, so each move applies the total
     * offset or scale once instead of compounding it.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF touchStart = new PointF();
    private final PointF touchMid = new PointF();
    /**
     * Finger distance when the second finger went down; the pinch scale is the current distance
     * divided by this.
     */
    private float touchSpread;
    // 0 = idle, 1 = drag, 2 = pinch
    private int touchMode;

    static  {
        CurvedImageView.cornerRadius = 15.0f;
    }

    public CurvedImageView(final Context context, final AttributeSet set) {
        super(context, set);
        this.contrast = 1.0f;
        this.saturation = 1.0f;
        this.context = context;
        // Draws through a software layer on releases below API 18 so the clipPath in onDraw takes
        // effect there.
        if (Build.VERSION.SDK_INT < 18) {
            this.setLayerType(1, (Paint)null);
        }
    }

    /**
     * Builds the combined filter when contrast is the value being changed. The matrices apply in
     * this order: contrast, then brightness, then saturation, then hue. The argument equals
     * this.contrast, because setContrast stores the value before pushing it.
     */
    private ColorMatrixColorFilter makeFilterWithContrast(final float n) {
        // The offset keeps mid-grey fixed. For contrast 1.5 it is (-0.75 + 0.5) × 255 = -63.75, so
        // an input of 127.5 maps to 1.5 × 127.5 - 63.75 = 127.5, while 200 maps to 236.25.
        final float n2 = (-0.5f * n + 0.5f) * 255.0f;
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[] { n, 0.0f, 0.0f, 0.0f, n2, 0.0f, n, 0.0f, 0.0f, n2, 0.0f, 0.0f, n, 0.0f, n2, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        final ColorMatrix colorMatrix2 = new ColorMatrix();
        final float[] array = new float[20];
        array[0] = 1.0f;
        array[1] = 0.0f;
        array[2] = 0.0f;
        array[3] = 0.0f;
        final float bright = this.bright;
        array[4] = bright;
        array[5] = 0.0f;
        array[6] = 1.0f;
        array[7] = 0.0f;
        array[8] = 0.0f;
        array[9] = bright;
        array[10] = 0.0f;
        array[11] = 0.0f;
        array[12] = 1.0f;
        array[13] = 0.0f;
        array[14] = bright;
        array[15] = 0.0f;
        array[16] = 0.0f;
        array[17] = 0.0f;
        array[18] = 1.0f;
        array[19] = 0.0f;
        colorMatrix2.set(array);
        // postConcat makes the brightness matrix apply after the contrast matrix already held in
        // colorMatrix. Each later postConcat adds one more stage at the end.
        colorMatrix.postConcat(colorMatrix2);
        final ColorMatrix colorMatrix3 = new ColorMatrix();
        colorMatrix3.setSaturation(this.saturation);
        colorMatrix.postConcat(colorMatrix3);
        final ColorMatrix colorMatrix4 = new ColorMatrix();
        // Hue rotation around the luminance axis
        final float n3 = this.clampHue(this.hue) / 180.0f * 3.1415927f;
        // At zero degrees the matrix stays the identity that new ColorMatrix() starts as, so the
        // hue stage changes nothing.
        if (n3 != 0.0f) {
            final float cos = (float)Math.cos(n3);
            final float sin = (float)Math.sin(n3);
            final float[] array2 = new float[25];
            array2[0] = cos * 0.787f + 0.213f + sin * -0.213f;
            array2[1] = cos * -0.715f + 0.715f + -0.715f * sin;
            array2[2] = cos * -0.072f + 0.072f + sin * 0.928f;
            array2[3] = 0.0f;
            array2[4] = 0.0f;
            array2[5] = cos * -0.213f + 0.213f + 0.143f * sin;
            array2[6] = 0.28500003f * cos + 0.715f + 0.14f * sin;
            array2[7] = cos * -0.072f + 0.072f + -0.283f * sin;
            array2[8] = 0.0f;
            array2[9] = 0.0f;
            array2[10] = cos * -0.213f + 0.213f + -0.787f * sin;
            array2[11] = cos * -0.715f + 0.715f + 0.715f * sin;
            array2[12] = cos * 0.928f + 0.072f + sin * 0.072f;
            array2[13] = 0.0f;
            array2[14] = 0.0f;
            array2[15] = 0.0f;
            array2[16] = 0.0f;
            array2[17] = 0.0f;
            array2[18] = 1.0f;
            array2[19] = 0.0f;
            array2[20] = 0.0f;
            array2[21] = 0.0f;
            array2[22] = 0.0f;
            array2[23] = 0.0f;
            array2[24] = 1.0f;
            colorMatrix4.set(array2);
        }
        colorMatrix.postConcat(colorMatrix4);
        return this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Builds the combined filter when hue is the value being changed, starting from the clamped
     * argument. The order of application is hue, brightness, contrast, then saturation. The result
     * is returned without being stored in colorFilter.
     */
    private ColorMatrixColorFilter makeFilterWithHue(final float n) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        // Hue rotation around the luminance axis
        final float n2 = this.clampHue(n) / 180.0f * 3.1415927f;
        if (n2 != 0.0f) {
            final float cos = (float)Math.cos(n2);
            final float sin = (float)Math.sin(n2);
            final float[] array2 = new float[25];
            array2[0] = cos * 0.787f + 0.213f + sin * -0.213f;
            array2[1] = cos * -0.715f + 0.715f + -0.715f * sin;
            array2[2] = cos * -0.072f + 0.072f + sin * 0.928f;
            array2[3] = 0.0f;
            array2[4] = 0.0f;
            array2[5] = cos * -0.213f + 0.213f + 0.143f * sin;
            array2[6] = 0.28500003f * cos + 0.715f + 0.14f * sin;
            array2[7] = cos * -0.072f + 0.072f + -0.283f * sin;
            array2[8] = 0.0f;
            array2[9] = 0.0f;
            array2[10] = cos * -0.213f + 0.213f + -0.787f * sin;
            array2[11] = cos * -0.715f + 0.715f + 0.715f * sin;
            array2[12] = cos * 0.928f + 0.072f + sin * 0.072f;
            array2[13] = 0.0f;
            array2[14] = 0.0f;
            array2[15] = 0.0f;
            array2[16] = 0.0f;
            array2[17] = 0.0f;
            array2[18] = 1.0f;
            array2[19] = 0.0f;
            array2[20] = 0.0f;
            array2[21] = 0.0f;
            array2[22] = 0.0f;
            array2[23] = 0.0f;
            array2[24] = 1.0f;
            colorMatrix.set(array2);
        }
        final ColorMatrix colorMatrix2 = new ColorMatrix();
        final float[] array = new float[20];
        array[0] = 1.0f;
        array[1] = 0.0f;
        array[2] = 0.0f;
        array[3] = 0.0f;
        final float bright = this.bright;
        array[4] = bright;
        array[5] = 0.0f;
        array[6] = 1.0f;
        array[7] = 0.0f;
        array[8] = 0.0f;
        array[9] = bright;
        array[10] = 0.0f;
        array[11] = 0.0f;
        array[12] = 1.0f;
        array[13] = 0.0f;
        array[14] = bright;
        array[15] = 0.0f;
        array[16] = 0.0f;
        array[17] = 0.0f;
        array[18] = 1.0f;
        array[19] = 0.0f;
        colorMatrix2.set(array);
        colorMatrix.postConcat(colorMatrix2);
        final ColorMatrix colorMatrix3 = new ColorMatrix();
        final float n3 = (-0.5f * this.contrast + 0.5f) * 255.0f;
        colorMatrix3.set(new float[] { this.contrast, 0.0f, 0.0f, 0.0f, n3, 0.0f, this.contrast, 0.0f, 0.0f, n3, 0.0f, 0.0f, this.contrast, 0.0f, n3, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        colorMatrix.postConcat(colorMatrix3);
        final ColorMatrix colorMatrix4 = new ColorMatrix();
        colorMatrix4.setSaturation(this.saturation);
        colorMatrix.postConcat(colorMatrix4);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Builds the combined filter when saturation is the value being changed. The order of
     * application is saturation, brightness, contrast, then hue. The argument equals
     * this.saturation because the setter stores it first.
     */
    private ColorMatrixColorFilter makeFilterWithSaturation(final float saturation) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        final ColorMatrix colorMatrix2 = new ColorMatrix();
        final float[] array = new float[20];
        array[0] = 1.0f;
        array[1] = 0.0f;
        array[2] = 0.0f;
        array[3] = 0.0f;
        final float bright = this.bright;
        array[4] = bright;
        array[5] = 0.0f;
        array[6] = 1.0f;
        array[7] = 0.0f;
        array[8] = 0.0f;
        array[9] = bright;
        array[10] = 0.0f;
        array[11] = 0.0f;
        array[12] = 1.0f;
        array[13] = 0.0f;
        array[14] = bright;
        array[15] = 0.0f;
        array[16] = 0.0f;
        array[17] = 0.0f;
        array[18] = 1.0f;
        array[19] = 0.0f;
        colorMatrix2.set(array);
        colorMatrix.postConcat(colorMatrix2);
        final ColorMatrix colorMatrix3 = new ColorMatrix();
        final float n = (-0.5f * this.contrast + 0.5f) * 255.0f;
        colorMatrix3.set(new float[] { this.contrast, 0.0f, 0.0f, 0.0f, n, 0.0f, this.contrast, 0.0f, 0.0f, n, 0.0f, 0.0f, this.contrast, 0.0f, n, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        colorMatrix.postConcat(colorMatrix3);
        final ColorMatrix colorMatrix4 = new ColorMatrix();
        // Hue rotation around the luminance axis
        final float n2 = this.clampHue(this.hue) / 180.0f * 3.1415927f;
        if (n2 != 0.0f) {
            final float cos = (float)Math.cos(n2);
            final float sin = (float)Math.sin(n2);
            final float[] array2 = new float[25];
            array2[0] = cos * 0.787f + 0.213f + sin * -0.213f;
            array2[1] = cos * -0.715f + 0.715f + -0.715f * sin;
            array2[2] = cos * -0.072f + 0.072f + sin * 0.928f;
            array2[3] = 0.0f;
            array2[4] = 0.0f;
            array2[5] = cos * -0.213f + 0.213f + 0.143f * sin;
            array2[6] = 0.28500003f * cos + 0.715f + 0.14f * sin;
            array2[7] = cos * -0.072f + 0.072f + -0.283f * sin;
            array2[8] = 0.0f;
            array2[9] = 0.0f;
            array2[10] = cos * -0.213f + 0.213f + -0.787f * sin;
            array2[11] = cos * -0.715f + 0.715f + 0.715f * sin;
            array2[12] = cos * 0.928f + 0.072f + sin * 0.072f;
            array2[13] = 0.0f;
            array2[14] = 0.0f;
            array2[15] = 0.0f;
            array2[16] = 0.0f;
            array2[17] = 0.0f;
            array2[18] = 1.0f;
            array2[19] = 0.0f;
            array2[20] = 0.0f;
            array2[21] = 0.0f;
            array2[22] = 0.0f;
            array2[23] = 0.0f;
            array2[24] = 1.0f;
            colorMatrix4.set(array2);
        }
        colorMatrix.postConcat(colorMatrix4);
        return this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Builds the combined filter when brightness is the value being changed. The order of
     * application is brightness, contrast, saturation, then hue. An offset of 0 with default
     * contrast, saturation and hue gives an identity filter.
     */
    private ColorMatrixColorFilter makeFilterWithBright(final float n) {
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[] { 1.0f, 0.0f, 0.0f, 0.0f, n, 0.0f, 1.0f, 0.0f, 0.0f, n, 0.0f, 0.0f, 1.0f, 0.0f, n, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        final ColorMatrix colorMatrix2 = new ColorMatrix();
        final float n2 = (-0.5f * this.contrast + 0.5f) * 255.0f;
        colorMatrix2.set(new float[] { this.contrast, 0.0f, 0.0f, 0.0f, n2, 0.0f, this.contrast, 0.0f, 0.0f, n2, 0.0f, 0.0f, this.contrast, 0.0f, n2, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        colorMatrix.postConcat(colorMatrix2);
        final ColorMatrix colorMatrix3 = new ColorMatrix();
        colorMatrix3.setSaturation(this.saturation);
        colorMatrix.postConcat(colorMatrix3);
        final ColorMatrix colorMatrix4 = new ColorMatrix();
        // Hue rotation around the luminance axis
        final float n3 = this.clampHue(this.hue) / 180.0f * 3.1415927f;
        if (n3 != 0.0f) {
            final float cos = (float)Math.cos(n3);
            final float sin = (float)Math.sin(n3);
            final float[] array2 = new float[25];
            array2[0] = cos * 0.787f + 0.213f + sin * -0.213f;
            array2[1] = cos * -0.715f + 0.715f + -0.715f * sin;
            array2[2] = cos * -0.072f + 0.072f + sin * 0.928f;
            array2[3] = 0.0f;
            array2[4] = 0.0f;
            array2[5] = cos * -0.213f + 0.213f + 0.143f * sin;
            array2[6] = 0.28500003f * cos + 0.715f + 0.14f * sin;
            array2[7] = cos * -0.072f + 0.072f + -0.283f * sin;
            array2[8] = 0.0f;
            array2[9] = 0.0f;
            array2[10] = cos * -0.213f + 0.213f + -0.787f * sin;
            array2[11] = cos * -0.715f + 0.715f + 0.715f * sin;
            array2[12] = cos * 0.928f + 0.072f + sin * 0.072f;
            array2[13] = 0.0f;
            array2[14] = 0.0f;
            array2[15] = 0.0f;
            array2[16] = 0.0f;
            array2[17] = 0.0f;
            array2[18] = 1.0f;
            array2[19] = 0.0f;
            array2[20] = 0.0f;
            array2[21] = 0.0f;
            array2[22] = 0.0f;
            array2[23] = 0.0f;
            array2[24] = 1.0f;
            colorMatrix4.set(array2);
        }
        colorMatrix.postConcat(colorMatrix4);
        return this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    // Limits the hue to the range [-180, 180] degrees
    private float clampHue(final float n) {
        return Math.min(180.0f, Math.max(-180.0f, n));
    }

    /**
     * Runs on an io thread from loadImage. It returns null when decoding fails twice for lack of
     * memory, or when the retry throws, and the Rx map then reports that as an error.
     */
    private Bitmap loadBitmap(final Uri uri) {
        Bitmap bitmap;
        try {
            bitmap = BitmapLoader.decodeBitmap(this.context, uri);
        }
        catch (OutOfMemoryError error) {
            error.printStackTrace();
            // Retry with a smaller target size, then restore the default one
            try {
                // maxSize is static and shared by every BitmapLoader caller, so each path out of
                // this block sets it back to 800.
                BitmapLoader.maxSize = 400;
                bitmap = BitmapLoader.decodeBitmap(this.context, uri);
            }
            catch (OutOfMemoryError error2) {
                error2.printStackTrace();
                BitmapLoader.maxSize = 800;
                bitmap = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                BitmapLoader.maxSize = 800;
                bitmap = null;
            }
            BitmapLoader.maxSize = 800;
        }
        if (bitmap != null) {
            final int rotation = BitmapLoader.readRotation(this.context, uri);
            // Only these three rotations are applied; any other value leaves the bitmap as
            // decoded.
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                final Matrix matrix = new Matrix();
                matrix.setRotate((float)rotation);
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    try {
                        // Retries with half the width and height. If this also runs out of memory,
                        // the decoded, unrotated bitmap is kept.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, matrix, true);
                    }
                    catch (OutOfMemoryError error2) {
                        error2.printStackTrace();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (bitmap != null) {
            final EffectSession session = this.effectSession;
            // The lock keeps two loads on this view from interleaving the type, bitmap, render and
            // clear steps on the one shared session. Clearing last leaves the session empty for
            // the next load.
            synchronized (session) {
                final BitmapEffect effect = new BitmapEffect(bitmap.getWidth(), bitmap.getHeight());
                effect.setSession(session);
                session.setFilterType(this.type);
                session.setBitmap(bitmap);
                effect.render();
                bitmap = effect.getBitmap();
                effect.release();
                session.clear();
            }
        }
        return bitmap;
    }

    /**
     * Each of these four wrappers builds its filter eagerly when switchMap calls it, then emits
     * that single filter.
     */
    private Observable<ColorMatrixColorFilter> observeBrightFilter(final float n) {
        return Observable.just(this.makeFilterWithBright(n));
    }

    private Observable<ColorMatrixColorFilter> observeContrastFilter(final float n) {
        return Observable.just(this.makeFilterWithContrast(n));
    }

    private Observable<ColorMatrixColorFilter> observeHueFilter(final float n) {
        return Observable.just(this.makeFilterWithHue(n));
    }

    private Observable<ColorMatrixColorFilter> observeSaturationFilter(final float n) {
        return Observable.just(this.makeFilterWithSaturation(n));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public float getBright() {
        return this.bright;
    }

    /**
     * Converts the stored multiplier back to the slider scale that setContrast takes. For example,
     * 1.5 gives (1.5 - 1) × 180 = 90.
     */
    public float getContrast() {
        return (this.contrast - 1.0f) * 180.0f;
    }

    public float getHue() {
        return this.hue;
    }

    public ColorMatrixColorFilter getResultantColorMatrixColorFilter() {
        return this.resultantFilter;
    }

    /**
     * Converts the stored multiplier back to the slider scale that setSaturation takes. For
     * example, 0 gives -100 and 1.5 gives 50.
     */
    public float getSaturation() {
        return (this.saturation - 1.0f) * 100.0f;
    }

    public EffectKinds.FilterType getType() {
        return this.type;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            // Clips the canvas to a rounded rectangle the size of the view before the image is
            // drawn, so the picture's corners are cut off. The path is drawn with a fully
            // transparent paint, which leaves no visible stroke.
            final Path path = new Path();
            path.addRoundRect(new RectF(0.0f, 0.0f, (float)this.getWidth(), (float)this.getHeight()), CurvedImageView.cornerRadius, CurvedImageView.cornerRadius, Path.Direction.CCW);
            final Paint paint = new Paint();
            paint.setColor(0);
            paint.setStrokeWidth(27.0f);
            canvas.clipPath(path);
            canvas.drawPath(path, paint);
            this.invalidate();
            // The image is drawn after the clip is set, so it is bounded by the rounded corners.
            super.onDraw(canvas);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before any setter or loadImage, since it creates the subject and the session they
     * use. Calling it again replaces both and starts a new subscription, without disposing the
     * earlier one.
     */
    @SuppressLint("CheckResult")
    public void setup(final Context context, final EffectKinds.FilterType type) {
        this.context = context;
        this.effectSession = new EffectSession(context, type);
        this.type = type;
        (this.adjustmentSubject = PublishSubject.create()).debounce(0L, TimeUnit.MILLISECONDS).distinctUntilChanged().switchMap(n -> {
            if (adjustmentMode == 1) {
                return observeContrastFilter(n);
            }
            if (adjustmentMode == 2) {
                return observeSaturationFilter(n);
            }
            if (adjustmentMode != 3) {
                return observeBrightFilter(n);
            }
            return observeHueFilter(n);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resultantFilter -> {
            // Runs on the main thread: it records the filter and applies it to the drawable.
            CurvedImageView.this.resultantFilter = resultantFilter;
            CurvedImageView.this.setColorFilter(resultantFilter);
        });
    }

    // Loads, rotates and filters the image in the background, then stores it in the given collage slot
    public void loadImage(final Uri uri, final EffectKinds.FilterType type, final Observer<Uri> observer, final int slot, final boolean skipDisplay) {
        // A type equal to the current one returns without loading or calling the observer. The
        // type is set before the background work because loadBitmap reads it.
        if (this.type == type) {
            return;
        }
        this.type = type;
        final CurvedImageView view = this;
        // A null bitmap from loadBitmap makes the Rx map fail, so the caller receives onError and
        // nothing is stored.
        Observable.just(uri).map(source -> view.loadBitmap(source)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onComplete() {
                observer.onComplete();
            }

            @Override
            public void onSubscribe(final Disposable disposable) {
                observer.onSubscribe(disposable);
            }

            @Override
            public void onNext(final Bitmap bitmap) {
                // Slots 1 to 8 each store the bitmap in their CollageConfig field and show it
                // unless skipDisplay is set. Any other slot stores and shows nothing, yet the
                // observer still gets the uri.
                switch (slot) {
                    case 1:
                        CollageConfig.bitmap1 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    case 2:
                        CollageConfig.bitmap2 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    case 3:
                        CollageConfig.bitmap3 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    case 4:
                        CollageConfig.bitmap4 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    case 5:
                        CollageConfig.bitmap5 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    case 6:
                        CollageConfig.bitmap6 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    case 7:
                        CollageConfig.bitmap7 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    case 8:
                        CollageConfig.bitmap8 = bitmap;
                        if (!skipDisplay) {
                            CurvedImageView.this.setImageBitmap(bitmap);
                        }
                        break;
                    default:
                        break;
                }
                observer.onNext(uri);
            }

            @Override
            public void onError(final Throwable error) {
                observer.onError(error);
            }
        });
    }

    /**
     * Each setter writes its field before pushing, because the subscriber rebuilds the filter from
     * all four fields, not only from the pushed value.
     */
    public void setBright(final float n) {
        this.adjustmentMode = 0;
        this.adjustmentSubject.onNext(this.bright = n);
    }

    public void setContrast(final float n) {
        this.adjustmentMode = 1;
        // Maps the slider value to a multiplier. For example, 90 gives 90/180 + 1 = 1.5 and -180
        // gives 0, which collapses every channel to mid-grey.
        this.adjustmentSubject.onNext(this.contrast = n / 180.0f + 1.0f);
    }

    public void setHue(final float n) {
        this.adjustmentMode = 3;
        this.adjustmentSubject.onNext(this.hue = n);
    }

    public void setSaturation(final float n) {
        this.adjustmentMode = 2;
        // Maps the slider value to a multiplier. For example, -100 gives 0, which is greyscale,
        // and 100 gives 2.
        this.adjustmentSubject.onNext(this.saturation = n / 100.0f + 1.0f);
    }

    /**
     * Loads, rotates and filters the image in the background and shows it. A type equal to the
     * current one does nothing.
     */
    public void loadImage(final Uri uri, final EffectKinds.FilterType type, final Observer<String> observer) {
        if (this.type == type) {
            return;
        }
        this.type = type;
        // On success, the observer receives the uri as a string after the bitmap is shown. On
        // failure it receives the error, including the null-bitmap case.
        Observable.just(uri).map(this::loadBitmap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(final Disposable disposable) {
                observer.onSubscribe(disposable);
            }

            @Override
            public void onNext(final Bitmap bitmap) {
                CurvedImageView.this.setImageBitmap(bitmap);
                observer.onNext(uri.toString());
            }

            @Override
            public void onError(final Throwable error) {
                observer.onError(error);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }

    /**
     * Follows the same rule as loadImage: a type equal to the current one does nothing.
     */
    public void applyFilter(final Uri uri, final EffectKinds.FilterType type, final Observer<String> observer) {
        loadImage(uri, type, observer);
    }

    /**
     * These four return the same values as the getters above; contrast and saturation are on the
     * slider scale.
     */
    public float getBrightness() {
        return getBright();
    }

    public float getContrastValue() {
        return getContrast();
    }

    public float getSaturationValue() {
        return getSaturation();
    }

    public float getHueValue() {
        return getHue();
    }

    /**
     * Sets up the filter pipeline for a single photo. The context gets the ImageTouchListener and
     * ImageChangeListener callbacks it implements; a double tap asks to change the photo.
     */
    public void setInterfaceContext(final Context context) {
        this.interfaceContext = context;
        // Sets the type to Normal, so a later loadImage or applyFilter with Normal returns without
        // loading.
        this.setup(context, EffectKinds.FilterType.Normal);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                // Each double tap calls these three one after another, but only when the context
                // implements ImageChangeListener; it always reports the tap as handled.
                if (interfaceContext instanceof ImageChangeListener) {
                    final ImageChangeListener listener = (ImageChangeListener) interfaceContext;
                    listener.onChangeImage();
                    listener.onLoadingShown();
                    listener.onImageLoadStart();
                }
                return true;
            }
        });
    }

    /**
     * Straight-line distance between the first two pointers; the event must hold at least two.
     */
    private float spacing(final MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Without an interface context the view keeps default touch handling, with no gestures or
        // pan and zoom.
        if (this.interfaceContext == null) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the detector first so double taps are seen alongside the drag and
        // pinch.
        this.gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (interfaceContext instanceof ImageTouchListener) {
                    ((ImageTouchListener) interfaceContext).onImageTouch();
                    ((ImageTouchListener) interfaceContext).onImageTouched();
                }
                // On the first touch, copying the current image matrix keeps the centre-cropped
                // framing before switching to MATRIX, so the picture does not jump. Later touches
                // reuse touchMatrix until a caller clears cropEnabled.
                if (!cropEnabled) {
                    touchMatrix.set(this.getImageMatrix());
                    this.setScaleType(ScaleType.MATRIX);
                    cropEnabled = true;
                }
                savedMatrix.set(touchMatrix);
                touchStart.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchSpread = spacing(event);
                savedMatrix.set(touchMatrix);
                touchMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                touchMode = 2;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch ends the gesture. The remaining finger does not
                // drag until a new first touch.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    touchMatrix.set(savedMatrix);
                    touchMatrix.postTranslate(event.getX() - touchStart.x, event.getY() - touchStart.y);
                } else if (touchMode == 2 && event.getPointerCount() == 2 && spacing(event) > 10f) {
                    final float scale = spacing(event) / touchSpread;
                    touchMatrix.set(savedMatrix);
                    touchMatrix.postScale(scale, scale, touchMid.x, touchMid.y);
                }
                // Applied on every move, including idle ones, where it re-sets the unchanged
                // matrix.
                this.setImageMatrix(touchMatrix);
                break;
        }
        // Consuming every event keeps the stream of move and pointer events arriving at this view.
        return true;
    }

    /**
     * Finger down on the photo.
     */
    public interface ImageTouchListener {
        /**
         * Called one after the other on each first-finger down; the empty defaults let an
         * implementer override either one.
         */
        default void onImageTouch() {
        }

        default void onImageTouched() {
        }
    }

    /**
     * Double tap on the photo: the editor asks whether to change it.
     */
    public interface ImageChangeListener {
        /**
         * Called in this order on each double tap: onChangeImage, onLoadingShown, then
         * onImageLoadStart.
         */
        default void onChangeImage() {
        }

        default void onLoadingShown() {
        }

        default void onImageLoadStart() {
        }
    }

    /**
     * Changes the type that the loadImage variants compare against and that loadBitmap passes to
     * the session, without loading anything.
     */
    public void setType(final EffectKinds.FilterType type) {
        this.type = type;
    }


}
