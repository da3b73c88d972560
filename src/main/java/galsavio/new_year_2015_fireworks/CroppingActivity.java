/*
 * Lets the user trace a freehand outline over an image and cuts that region out with a feathered
 * edge. onCreate picks a source bitmap from another screen's static field by the "fromWhich" key
 * and shows it in an ImageView. After layout it snapshots that view into sourceBitmap and swaps in
 * a DrawView, which records strokes, supports undo/redo and draws a circular magnifier offset by
 * two seek bars. The OK button runs CropTask, which masks sourceBitmap with the traced path, finds
 * the opaque bounds and stores the feathered crop in the static resultBitmap. It then either
 * starts the next screen or returns RESULT_OK.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.background_changer.BackgroundChanger;
import galsavio.new_year_2015_fireworks.echo.EchoActivity;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.BackgroundTask;

import java.util.ArrayList;

/**
 * The preference listener is used only to attach touch listeners to the seek bars when a shared
 * preference changes.
 */
public class CroppingActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the feathered crop written by applyCropMask; being static, it is reachable without an
     * instance of this activity once CropTask finishes.
     */
    public static Bitmap resultBitmap = null;
    private Animation slideInAnimation, slideOutAnimation;
    private String source;
    private LinearLayout cropSeekPanel;
    private AppCompatImageView redoButton;
    private AppCompatImageView undoButton;
    private AppCompatImageView resetButton;
    private RelativeLayout cropLayout;
    private CropTask cropTask;
    private Bitmap sourceBitmap;
    private int screenWidth, screenHeight;
    private LoadingDialog progressHud;

    /**
     * Tracks whether the offset seek bar panel is shown; the toggle button and hidePanelTask flip
     * it together with the arrow icon so both stay in step.
     */
    private boolean panelShown = true;
    private DrawView drawView;

    RelativeLayout mainCropLayout;
    private SeekBar seekBarX, seekBarY;
    private AppCompatImageView toggleButton;
    /**
     * Every MOVE point of every kept stroke, in order, in DrawView coordinates. These equal
     * sourceBitmap pixel coordinates because DrawView draws the bitmap at (0,0).
     * DrawView.initLoupe replaces this list.
     */
    private ArrayList<Point> touchPoints = new ArrayList<>();
    /**
     * Loupe offsets in pixels from the finger, each in -200..200 as set by the seek bars. Being
     * static, they are shared by every instance for the life of the process.
     */
    private static float offsetX = 100, offsetY;
    Handler handler;
    /**
     * Slides the seek bar panel out and marks it hidden; showHintThenHide posts it once, 3000 ms
     * after start.
     */
    Runnable hidePanelTask = new Runnable() {
        @Override
        public void run() {
            cropSeekPanel.startAnimation(slideOutAnimation);
            cropSeekPanel.setVisibility(View.INVISIBLE);
            panelShown = false;
            toggleButton.setImageResource(R.drawable.ic_leftarrow);
        }
    };

    /**
     * Scans every pixel, column by column, and keeps the smallest and largest x and y with
     * non-zero alpha. The result is {left, top, right, bottom} with right and bottom inclusive.
     * For example, opaque pixels spanning x 10..110 and y 5..60 give {10, 5, 110, 60}.
     */
    private int[] findOpaqueBounds(Bitmap bitmap) {
        int left = bitmap.getWidth();
        int top = bitmap.getHeight();
        int right = 0, bottom = 0;

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        int value;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                value = bitmap.getPixel(x, y);
                final int a = Color.alpha(value);

                if (a != 0) {
                    if (x < left) left = x;
                    if (y < top) top = y;
                    if (x > right) right = x;
                    if (y > bottom) bottom = y;
                }
            }
        }

        // Requires at least two distinct columns and rows; a fully transparent bitmap, or one
        // whose opaque pixels sit in a single row or column, yields an empty array.
        if (right > left && bottom > top)
            return new int[]{left, top, right, bottom};
        else
            return new int[]{};
    }

    private void applyCropMask(int[] rect) {

        if (rect.length == 0) finish();

        final int left = rect[0];
        final int top = rect[1];
        final int right = rect[2];
        final int bottom = rect[3];

        // right and bottom are the last opaque column and row, so the width counts both edges. For
        // example, left 10 and right 110 give a width of 101.
        final int width = right - left + 1;
        final int height = bottom - top + 1;


        // Sized to the opaque bounds so the result carries no transparent border beyond the blur
        // of the outline.
        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cropcanvas = new Canvas(resultBitmap);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Feathers the filled outline with a 25 px blur, so pixels near the traced edge get
        // partial alpha instead of a hard cut.
        paint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));

        Path strokePath = new Path();

        // Moves the stored points into the cropped bitmap's frame, changing the shared list in
        // place; for example, with left 100 and top 200, point (150, 220) becomes (50, 20). This
        // must run before the path is built from the points.
        for (int i = 0, ln = touchPoints.size(); i < ln; i++) {
            final Point p = touchPoints.get(i);
            p.x -= left;
            p.y -= top;
        }
        if (touchPoints.size() > 0) {
            for (int i = 0; i < touchPoints.size(); i++) {
                if (i == 0) {
                    strokePath.moveTo(touchPoints.get(i).x, touchPoints.get(i).y);
                } else {
                    strokePath.lineTo(touchPoints.get(i).x, touchPoints.get(i).y);
                }
            }
        } else {
            // With no strokes, the path covers the whole canvas so the crop keeps the full
            // rectangle.
            strokePath.moveTo(0, 0);
            strokePath.lineTo(cropcanvas.getWidth(), 0);
            strokePath.lineTo(cropcanvas.getWidth(), cropcanvas.getHeight());
            strokePath.lineTo(0, cropcanvas.getHeight());
        }
        strokePath.close();
        cropcanvas.drawPath(strokePath, paint);
        // SRC_IN keeps source colour only where the blurred path already left alpha, so the path
        // acts as the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawing at (-left, -top) puts source pixel (left, top) at the result's origin, matching
        // the shifted points.
        cropcanvas.drawBitmap(sourceBitmap, (float) -left, (float) -top, paint);


        try {
            // Replaces sourceBitmap with a plain rectangular crop of the same bounds; if
            // allocation runs out of memory, sourceBitmap keeps its previous value.
            Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            new Canvas(croppedBitmap).drawBitmap(sourceBitmap, (float) -left, (float) -top, null);

            sourceBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims and disables undo, redo and reset, since no stroke exists yet, and schedules the panel
     * to hide after three seconds.
     */
    private void showHintThenHide() {
        resetButton.setAlpha(0.5f);
        resetButton.setClickable(false);
        undoButton.setAlpha(0.2f);
        undoButton.setClickable(false);
        redoButton.setAlpha(0.4f);
        redoButton.setClickable(false);
        resetButton.setAlpha(0.2f);
        resetButton.setClickable(false);
        handler.postDelayed(hidePanelTask, 3000);
        toggleButton.setImageResource(R.drawable.ic_arrow);
    }

    /**
     * Estimates the opaque region from only two scans: the top row gives left and right, then the
     * column at left gives top and bottom. On a 100 px wide bitmap whose top row is opaque for x
     * 5..94, left becomes 5 and right becomes 95, the first transparent column, so the trimmed
     * width is 90. The trimmed copy then replaces sourceBitmap.
     */
    private void trimTransparentEdges() {
        int left = 0;
        int top = 0;
        int right = sourceBitmap.getWidth();
        int bottom = sourceBitmap.getHeight();

        boolean leftFound = false;
        boolean topFound = false;

        final int width = sourceBitmap.getWidth();
        final int height = sourceBitmap.getHeight();

        int pixel;

        // Scan the top row for the left and right edges
        for (int x = 0; x < width; x++) {
            pixel = sourceBitmap.getPixel(x, 0);

            if (!leftFound) {
                if (Color.alpha(pixel) != 0) {
                    left = x;
                    leftFound = true;
                }
            } else {
                // The run also ends at the last column, where right becomes width - 1.
                if (Color.alpha(pixel) == 0 || x == width - 1) {
                    right = x;
                    break;
                }
            }
        }

        // Scan the left column for the top and bottom edges
        for (int y = 0; y < height; y++) {
            // Uses the left edge found above; if the top row had no opaque pixel, left stays 0 and
            // column 0 is scanned.
            pixel = sourceBitmap.getPixel(left, y);

            if (!topFound) {
                if (Color.alpha(pixel) != 0) {
                    top = y;
                    topFound = true;
                }
            } else {
                if (Color.alpha(pixel) == 0 || y == height - 1) {
                    bottom = y;
                    break;
                }
            }
        }

        // Leaves sourceBitmap untouched when the scans found no area of at least one pixel.
        if (right <= left || bottom <= top) {
            // No changes
            return;
        }

        // Create a new bitmap with transparency
        Bitmap trimmedBitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(trimmedBitmap);
        Matrix matrix = new Matrix();
        // Shifts the source so pixel (left, top) lands at the new bitmap's origin.
        matrix.setTranslate(-left, -top);
        canvas.drawBitmap(sourceBitmap, matrix, null);

        // Copy trimmed bitmap back to the original
        try {
            sourceBitmap = trimmedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            // Retries with RGB_565, which uses half the memory of ARGB_8888 but has no alpha
            // channel.
            sourceBitmap = trimmedBitmap.copy(Bitmap.Config.RGB_565, true);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-size copy of sourceBitmap in which only pixels inside the blurred, traced
     * outline remain visible. CropTask then passes it to findOpaqueBounds to locate the crop
     * rectangle. With no strokes, the source is trimmed first and the whole bitmap is kept.
     */
    protected Bitmap buildMaskedBitmap() {
        if (touchPoints.size() == 0) {
            trimTransparentEdges();
        }
        Bitmap mask;
        try {
            mask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        } catch (OutOfMemoryError e) {
            // On memory failure, falls back to RGB_565; that config has no alpha, so every pixel
            // reads as opaque afterwards.
            mask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
            e.printStackTrace();
        }

        Canvas maskcanvas = new Canvas(mask);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A 100 px blur, wider than the 25 px used for the final crop, so the bounds found from
        // this mask include the soft edge.
        paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));

        final Path strokePath = new Path();

        if (touchPoints.size() > 0) {
            for (int i = 0; i < touchPoints.size(); i++) {
                if (i == 0) {
                    strokePath.moveTo(touchPoints.get(i).x, touchPoints.get(i).y);
                } else {
                    strokePath.lineTo(touchPoints.get(i).x, touchPoints.get(i).y);
                }
            }
        } else {
            // The full-canvas rectangle used when nothing was traced.
            strokePath.moveTo(0, 0);
            strokePath.lineTo(maskcanvas.getWidth(), 0);
            strokePath.lineTo(maskcanvas.getWidth(), maskcanvas.getHeight());
            strokePath.lineTo(0, maskcanvas.getHeight());
        }
        strokePath.close();

        maskcanvas.drawPath(strokePath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // SRC_IN draws the source only where the blurred path set alpha, scaling each pixel by
        // that alpha.
        maskcanvas.drawBitmap(sourceBitmap, 0, 0, paint);

        return mask;
    }

    /**
     * Resolves the source key, wires the buttons, seek bars and progress dialog, and defers
     * building DrawView until the ImageView has been laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.croped_activity);


        try {

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;

            // On a fresh start the key comes from the intent; after recreation it comes from
            // onSaveInstanceState, in both cases defaulting to "greetings".
            if (savedInstanceState == null) {
                final Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    source = extras.getString("fromWhich", "greetings");
                }
            } else {
                source = savedInstanceState.getString("fromWhich", "greetings");
            }

            final ImageView imageView = findViewById(R.id.iv);
            // Each source key reads a static bitmap left by the screen that opened this one; both
            // launcher keys share LaunchPage.selectedBitmap.
            switch (source) {
                case "launcher_background":
                case "launcher_echo":
                    imageView.setImageBitmap(LaunchPage.selectedBitmap);
                    break;
                case "greetings":
                    imageView.setImageBitmap(GreetingsEditActivity.cropSourceBitmap);
                    break;
                case "background_changer":
                    imageView.setImageBitmap(BackgroundChanger.cropBitmap);
                    break;
                case "echo_activity":
                    imageView.setImageBitmap(EchoActivity.handCropBitmap);
                    break;
            }

            cropLayout = findViewById(R.id.crop_lay);

            // Measured sizes are zero before layout, so the snapshot waits for the first global
            // layout pass.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Bitmap snapshot = null;
                    try {
                        // Captures the image as displayed, scaled into the view. Strokes drawn
                        // later use the same coordinates as this snapshot.
                        snapshot = Bitmap.createBitmap(imageView.getMeasuredWidth(), imageView.getMeasuredHeight(),
                                Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        try {
                            // Asks for a collection and retries with the smaller RGB_565 config
                            // after the first allocation fails.
                            Runtime.getRuntime().gc();
                            System.runFinalization();
                            snapshot = Bitmap.createBitmap(imageView.getMeasuredWidth(), imageView.getMeasuredHeight(),
                                    Bitmap.Config.RGB_565);
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    Canvas canvas = new Canvas(snapshot);
                    imageView.draw(canvas);
                    sourceBitmap = snapshot;

                    // Removing the listener here makes the snapshot and the DrawView swap happen
                    // only once.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    imageView.setVisibility(View.GONE);
                    cropLayout.removeAllViews();
                    // DrawView replaces every child of cropLayout and draws sourceBitmap itself
                    // from now on.
                    drawView = new DrawView(getApplicationContext());

                    cropLayout.addView(drawView);
                }

            });

            // A modal spinner with a dimmed background; CropTask shows it while cropping and
            // dismisses it when done.
            final LoadingDialog hud = LoadingDialog.create(this);
            hud.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            hud.setWindowColor(ContextCompat.getColor(CroppingActivity.this, R.color.White));
            hud.setCancellable(false);
            hud.setDimAmount(0.5f);
            hud.setCornerRadius(2);
            hud.setLabel("Image Processing....", getResources().getColor(R.color.grey_600));
            hud.setAnimationSpeed(2);
            progressHud = hud;

            sourceBitmap = GreetingsEditActivity.cropSourceBitmap;

            // Registers this activity so onSharedPreferenceChanged can attach the seek bar touch
            // listeners.
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);


            cropSeekPanel = findViewById(R.id.crop_seek);
            seekBarX = findViewById(R.id.seekBar3);
            seekBarY = findViewById(R.id.seekBar4);

            toggleButton = findViewById(R.id.show_seekbar);

            AppCompatImageView okButton = findViewById(R.id.crop_ok);

            undoButton = findViewById(R.id.crop_undo);
            redoButton = findViewById(R.id.crop_redo);

            resetButton = findViewById(R.id.crop_reset);
            mainCropLayout = findViewById(R.id.main_crop_path);
            slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
            slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
            // Bound to the main looper so hidePanelTask, which touches views, runs on the UI
            // thread.
            handler = new Handler(Looper.getMainLooper());
            try {
                // The panel starts visible and the buttons start disabled only when a source
                // bitmap exists.
                if (sourceBitmap != null) {
                    cropSeekPanel.setVisibility(View.VISIBLE);
                    showHintThenHide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clears all strokes and redo history through DrawView; before layout drawView is
            // still null and the click does nothing.
            resetButton.setOnClickListener(view1 -> {
                resetButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                if (drawView != null) {
                    drawView.reset();
                }
                resetButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));

            });

            // Undo always enables redo, since the removed stroke becomes available to restore.
            undoButton.setOnClickListener(view1 -> {
                undoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                redoButton.setAlpha(1.0f);
                redoButton.setClickable(true);
                if (drawView != null) {
                    drawView.undo();
                }

                undoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));

            });

            redoButton.setOnClickListener(view -> {
                redoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                if (drawView != null) {
                    drawView.redo();

                }
                redoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));

            });

            // Redraws once so the view reflects the latest strokes, then starts a new CropTask on
            // each click.
            okButton.setOnClickListener(view ->
            {
                try {
                    drawView.invalidate();
                    cropTask = new CropTask();
                    cropTask.execute();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Flips the panel state immediately and posts the animation and visibility change to
            // run on a later pass of the UI loop.
            toggleButton.setOnClickListener(v -> {

                panelShown = !panelShown;

                if (panelShown) {
                    toggleButton.setImageResource(R.drawable.ic_arrow);

                    mainCropLayout.post(() -> {
                        cropSeekPanel.setVisibility(View.VISIBLE);
                        cropSeekPanel.startAnimation(slideInAnimation);
                    });
                } else {
                    toggleButton.setImageResource(R.drawable.ic_leftarrow);

                    mainCropLayout.post(() -> {
                        cropSeekPanel.startAnimation(slideOutAnimation);
                        cropSeekPanel.setVisibility(View.INVISIBLE);
                    });
                }
            });


            // Setting max and progress before attaching the listener means no callback fires here;
            // the offsets are computed below instead.
            seekBarX.setMax(100);
            seekBarX.setProgress(100);

            seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress 0..100 to -200..200 px around the centre value 50; for
                    // example, progress 80 gives (80 - 50) * 4 = 120 px.
                    if (progress < 50) {
                        offsetX = -(50 - progress) * 4.0f;
                    } else if (progress > 50) {
                        offsetX = (progress - 50) * 4.0f;
                    } else {
                        offsetX = 0f;
                    }
                    if (drawView != null) {
                        drawView.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekBarY.setMax(100);
            seekBarY.setProgress(0);

            seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (progress < 50) {
                        offsetY = -(50 - progress) * 4.0f;
                    } else if (progress > 50) {
                        offsetY = (progress - 50) * 4.0f;
                    } else {
                        offsetY = 0f;
                    }
                    if (drawView != null) {
                        drawView.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Applies the starting positions: X at 100 gives offsetX 200 and Y at 0 gives offsetY
            // -200, so the loupe first sits 200 px right of and 200 px above the finger.
            int progress = seekBarX.getProgress();
            if (progress < 50) {
                offsetX = -(50 - progress) * 4.0f;
            } else if (progress > 50) {
                offsetX = (progress - 50) * 4.0f;
            } else {
                offsetX = 0f;
            }

            progress = seekBarY.getProgress();
            if (progress < 50) {
                offsetY = -(50 - progress) * 4.0f;
            } else if (progress > 50) {
                offsetY = (progress - 50) * 4.0f;
            } else {
                offsetY = 0f;
            }
            if (drawView != null) {
                drawView.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses a showing progress dialog and cancels a running crop so neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
                progressHud = null;
            }

            if (cropTask != null) {
                cropTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Saves the source key so a recreated activity takes the same branch in onCreate and
     * onPostExecute.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("fromWhich", source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the crop pipeline in BackgroundTask's doInBackground step, between a progress dialog
     * shown beforehand and a routing step afterwards.
     */
    private class CropTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                if (progressHud != null && !progressHud.isShowing()) {
                    progressHud.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String s) {
            try {
                // The order matters: the mask gives the bounds, and applyCropMask uses those
                // bounds to shift the points and size resultBitmap.
                Bitmap maskImage = buildMaskedBitmap();
                final int[] rect = findOpaqueBounds(maskImage);
                applyCropMask(rect);
                return "done";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result tells onPostExecute that cropping failed.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                if (progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }

                // On failure, finishes with RESULT_CANCELED so the caller sees the crop did not
                // happen.
                if (s == null) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }

                // Launcher sources start their editor with shape_crop set to false; any other
                // source just returns RESULT_OK to its caller.
                switch (source) {
                    case "launcher_background":
                        final Intent i = new Intent(getApplicationContext(), BackgroundChanger.class);
                        i.putExtra("shape_crop", false);
                        startActivity(i);
                        finish();
                        return;

                    case "launcher_echo":
                        final Intent i1 = new Intent(getApplicationContext(), EchoActivity.class);
                        i1.putExtra("shape_crop", false);
                        startActivity(i1);
                        finish();
                        return;
                    default:
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {

        }
    }


    /**
     * Replaces both seek bar touch listeners on each preference change. The X bar's listener
     * enables reset on press; both return false so the seek bar still handles the touch itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        seekBarX.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    resetButton.setAlpha(1.0f);
                    resetButton.setClickable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }
            return false;
        });
        seekBarY.setOnTouchListener((view, motionEvent) -> false);
    }


    /**
     * Draws sourceBitmap with the dashed outline of every stroke and a 200 px magnifier near the
     * finger, and keeps the stroke, point and redo lists consistent for undo and redo.
     */
    public class DrawView extends View implements View.OnTouchListener {
        /**
         * One TrackedPath per stroke, in drawing order; strokeStarts holds one entry per element
         * here.
         */
        private final ArrayList<TrackedPath> paths = new ArrayList<>();

        float touchX, touchY;
        private Paint maskPaint;
        private Path cropPath;
        private Canvas maskCanvas;
        private Bitmap maskBitmap;
        private Bitmap zoomBitmap;
        private Matrix bitmapMatrix;
        /**
         * True between ACTION_DOWN and ACTION_UP; while it is set, every redraw rebuilds the loupe
         * image.
         */
        private boolean touching;
        /**
         * Set by undo and redo so the next onDraw rebuilds the loupe once even though no finger is
         * down.
         */
        private boolean maskDirty;

        /**
         * redoPaths and redoPoints grow and shrink together, one entry per undone stroke, so the
         * same index restores both.
         */
        private final ArrayList<TrackedPath> redoPaths = new ArrayList<>();
        /**
         * For each stroke, the index in touchPoints where its points begin; for example, [0, 12]
         * means the second stroke's points start at index 12.
         */
        private final ArrayList<Integer> strokeStarts = new ArrayList<>();
        private final ArrayList<ArrayList<Point>> redoPoints = new ArrayList<>();
        /**
         * Also used as a loop variable by onDraw and getBitmapFOR_CIRCLE, so after a redraw it
         * refers to the last stroke in paths.
         */
        public TrackedPath currentPath = new TrackedPath();

        private final Paint pathPaint;


        /**
         * Sets up a white 5 px stroke paint dashed 10 on, 5 off, and takes touch events itself
         * through onTouch.
         */
        @SuppressLint("ClickableViewAccessibility")
        public DrawView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
            pathPaint.setStrokeWidth(5);
            pathPaint.setColor(Color.WHITE);
            setOnTouchListener(this);

            initLoupe();
        }


        /**
         * Renders the 200 x 200 loupe: the translation brings the 200 px square centred on the
         * touch point to the origin, and the clip limits drawing to the circle. It fills the
         * circle dark grey, then draws the source with its strokes on top.
         */
        private void rebuildMask() {
            maskCanvas.setBitmap(maskBitmap);
            bitmapMatrix.setTranslate(-(touchX - 100f), -(touchY - 100f));

            maskCanvas.clipPath(cropPath);
            maskCanvas.drawColor(Color.DKGRAY);

            Bitmap fullBitmap = getBitmapFOR_CIRCLE();
            if (fullBitmap != null) {
                maskCanvas.drawBitmap(fullBitmap, bitmapMatrix, null);
            } else {
                maskCanvas.drawColor(Color.DKGRAY);
            }
        }

        /**
         * Decodes the zoom drawable with the given sample size and scales it to 200 x 200; each
         * memory failure retries with the size raised by 2 (2, 4, 6 and so on).
         */
        private void setBitmapOptions(int size) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = size;
                zoomBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.zoom, options), 200, 200, true);
            } catch (OutOfMemoryError e) {
                setBitmapOptions(size + 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the loupe resources: a fresh touchPoints list, the circular clip path, the zoom
         * image and the 200 x 200 mask bitmap with its canvas.
         */
        void initLoupe() {

            Paint clipPaint1 = new Paint();
            clipPaint1.setColor(Color.RED);
            clipPaint1.setStyle(Paint.Style.STROKE);
            clipPaint1.setStrokeWidth(3);

            // Gives this view its own empty point list, replacing any list from an earlier
            // DrawView.
            touchPoints = new ArrayList<>();
            cropPath = new Path();

            pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

            try {
                zoomBitmap = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.zoom),
                        200, 200, true);
            } catch (OutOfMemoryError e) {
                setBitmapOptions(2);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Traces a circle of radius 100 centred at (100, 100) in 1-degree steps; degree 0 is
            // (100, 200) and degree 90 is (200, 100), filling the 200 px mask exactly.
            cropPath.moveTo(
                    100 + (float) (100 * Math.sin(Math.toRadians(0))),
                    100 + (float) (100 * Math.cos(Math.toRadians(0))));

            for (int i = 0; i <= 360; i++) {
                cropPath.lineTo(
                        100 + (float) (100 * Math.sin(Math.toRadians(i))),
                        100 + (float) (100 * Math.cos(Math.toRadians(i))));
            }

            cropPath.close();

            bitmapMatrix = new Matrix();

            maskBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);

            maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.STROKE);
            maskPaint.setStrokeWidth(3);
            maskPaint.setColor(Color.RED);
        }


        /**
         * Restores the last undone stroke: it records a new stroke start at the current end of
         * touchPoints, appends the saved points and re-adds the path. With nothing to redo, it
         * moves the loupe off-screen to x, y = -1000.
         */
        public void redo() {
            maskDirty = true;
            final int size = redoPaths.size();
            if (size > 0) {
                // Moves the loupe to the restored stroke's getWidth and getHeight, the pair that
                // onTouch also uses as a stroke's end point.
                if (redoPaths.get(size - 1).getPoints().size() > 0) {
                    touchX = redoPaths.get(size - 1).getWidth();
                    touchY = redoPaths.get(size - 1).getHeight();
                }
                // Adding the start before appending keeps one strokeStarts entry per path, as undo
                // expects.
                strokeStarts.add(touchPoints.size());
                touchPoints.addAll(redoPoints.remove(size - 1));
                paths.add(redoPaths.remove(size - 1));
            } else {
                touchX = -1000;
                touchY = -1000;
            }

            // Redo disables itself once its stack is empty.
            if (redoPaths.size() <= 0) {
                redoButton.setAlpha(0.4f);
                redoButton.setClickable(false);
            }

            undoButton.setAlpha(1.0f);
            undoButton.setClickable(true);
            resetButton.setAlpha(1.0f);
            resetButton.setClickable(true);
            invalidate();
        }


        /**
         * Drops every stroke, point and redo entry and parks the loupe at x = -1000 so it is drawn
         * off-screen.
         */
        public void reset() {
            currentPath = null;
            touchX = -1000;
            touchY = 100;
            paths.clear();
            redoPaths.clear();
            touchPoints.clear();
            strokeStarts.clear();
            redoPoints.clear();
            resetButton.setAlpha(0.5f);
            resetButton.setClickable(false);
            undoButton.setAlpha(0.2f);
            undoButton.setClickable(false);
            resetButton.setAlpha(0.5f);
            resetButton.setClickable(false);
            redoButton.setAlpha(0.4f);
            redoButton.setClickable(false);
            invalidate();
        }


        /**
         * Removes the last stroke: its points from its recorded start to the end of touchPoints go
         * to redoPoints, and its path goes to redoPaths. For example, 30 points with starts [0,
         * 12] moves points 12..29 (18 points) and leaves starts [0].
         */
        public void undo() {
            maskDirty = true;
            final int size = paths.size();
            if (size > 0) {
                // Relies on strokeStarts having exactly as many entries as paths, so index size -
                // 1 is the last stroke's start.
                final int start = strokeStarts.remove(size - 1);
                redoPoints.add(new ArrayList<>(touchPoints.subList(start, touchPoints.size())));
                touchPoints.subList(start, touchPoints.size()).clear();
                redoPaths.add(paths.remove(size - 1));
                final int sz = paths.size();
                if (sz > 0) {
                    // Moves the loupe to the end point of the stroke that is now last.
                    touchX = paths.get(sz - 1).getWidth();
                    touchY = paths.get(sz - 1).getHeight();
                } else {
                    touchX = -1000;
                }
            } else {
                touchX = -1000;
                touchY = 100;
            }

            // With no strokes left, undo and reset are disabled; otherwise redo is enabled so the
            // removed stroke can come back.
            if (paths.size() <= 0) {
                undoButton.setAlpha(0.2f);
                undoButton.setClickable(false);
                resetButton.setAlpha(0.2f);
                resetButton.setClickable(false);
            } else {
                redoButton.setAlpha(1.0f);
                redoButton.setClickable(true);
                resetButton.setAlpha(1.0f);
                resetButton.setClickable(true);
            }
            invalidate();
        }


        /**
         * Builds a full-size copy of sourceBitmap with every stroke drawn on it, for the loupe to
         * sample. It falls back to RGB_565 after a collection and returns null when neither
         * allocation succeeds.
         */
        Bitmap getBitmapFOR_CIRCLE() {
            Bitmap frame = null;
            try {
                frame = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Runtime.getRuntime().gc();
                System.runFinalization();
                try {
                    frame = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Canvas c;
            if (frame != null)
                c = new Canvas(frame);
            else
                c = null;
            if (c != null) {
                c.save();
                c.drawBitmap(sourceBitmap, 0, 0, null);
                final int size = paths.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // Leaves currentPath pointing at the last stroke when the loop ends.
                        currentPath = paths.get(i);
                        c.drawPath(currentPath, pathPaint);
                    }
                }
                c.restore();
            }
            return frame;
        }


        /**
         * Draws the source and every stroke outline, rebuilds the loupe when needed and places it
         * so its centre sits at the touch point plus the seek bar offsets.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.save();

            if (sourceBitmap != null) {
                // Drawing at (0,0) keeps view coordinates equal to sourceBitmap pixels, which the
                // crop relies on.
                canvas.drawBitmap(sourceBitmap, 0, 0, pathPaint);
            } else {
                canvas.drawColor(Color.BLUE);
            }

            final int size = paths.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    currentPath = paths.get(i);
                    canvas.drawPath(currentPath, pathPaint);
                }
            }

            resetButton.setAlpha(1.0f);
            resetButton.setClickable(true);

            // Rebuilding allocates a full-size frame, so it runs only while touching or once after
            // undo or redo.
            if (touching || maskDirty) {
                rebuildMask();
                maskDirty = false;
            }


            if (maskBitmap != null) {
                // Subtracting 100 centres the 200 px loupe; with offsetX 200 and offsetY -200, a
                // touch at (300, 500) puts the loupe's corner at (400, 200).
                canvas.drawBitmap(maskBitmap, touchX + offsetX - 100, touchY + offsetY - 100, null);
            } else {
                canvas.drawCircle(touchX + offsetX, touchY + offsetY, 100, maskPaint);
                canvas.drawBitmap(zoomBitmap, touchX + offsetX - 100, touchY + offsetY - 100, null);
                canvas.drawCircle(touchX + offsetX, touchY + offsetY, 3, maskPaint);
                canvas.restore();
            }
        }


        /**
         * Records strokes and moves the loupe. Returning true consumes the event so later MOVE and
         * UP events of the gesture reach this listener.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Point p = new Point();
            p.x = (int) event.getX();
            p.y = (int) event.getY();
            touchX = event.getX();
            touchY = event.getY();

            // Clamps at most one axis per event: x to the screen width or, when x is in range, y
            // to 3 px above the screen height.
            if (touchX >= screenWidth) {
                touchX = screenWidth;
            } else if (touchY >= screenHeight) {
                touchY = screenHeight - 3;
            }

            switch (event.getAction()) {
                // Starts a new stroke. A new stroke invalidates the redo history, so both redo
                // stacks are cleared.
                case MotionEvent.ACTION_DOWN:
                    undoButton.setAlpha(1.0f);
                    undoButton.setClickable(true);
                    touching = true;
                    currentPath = new TrackedPath();
                    redoPaths.clear();
                    redoPoints.clear();

                    // Later strokes begin at the previous stroke's end point and draw a line to
                    // the touch, so all strokes join into one outline.
                    if (paths.size() > 0) {
                        final TrackedPath temp = paths.get(paths.size() - 1);
                        currentPath.moveTo(temp.getWidth(), temp.getHeight());
                        currentPath.setOrigin((temp.getWidth()), (temp.getHeight()));
                        currentPath.lineTo(event.getX(), event.getY());
                    } else {
                        currentPath.moveTo(event.getX(), event.getY());
                        currentPath.lineTo(event.getX(), event.getY());
                        currentPath.setOrigin((int) event.getX(), (int) (event.getY()));
                    }

                    paths.add(currentPath);
                    // Records where this stroke's points begin; the DOWN point itself is not added
                    // to touchPoints, only MOVE points are.
                    strokeStarts.add(touchPoints.size());
                    if (paths.size() > 0) {
                        undoButton.setAlpha(1.0f);
                        undoButton.setClickable(true);
                        resetButton.setAlpha(1.0f);
                        resetButton.setClickable(true);
                    } else {
                        undoButton.setAlpha(0.2f);
                        undoButton.setClickable(false);
                        resetButton.setAlpha(0.2f);
                        resetButton.setClickable(false);
                    }
                    if (redoPaths.size() > 0) {
                        redoButton.setAlpha(1.0f);
                        redoButton.setClickable(true);
                    } else {
                        redoButton.setAlpha(0.4f);
                        redoButton.setClickable(false);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    try {
                        if (currentPath == null) {
                            currentPath = new TrackedPath();
                        }
                        currentPath.lineTo(event.getX(), event.getY());
                        // Only MOVE positions feed touchPoints, which becomes the crop outline in
                        // buildMaskedBitmap and applyCropMask.
                        touchPoints.add(p);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    touching = false;
                    if (currentPath == null) {
                        currentPath = new TrackedPath();
                    }
                    // Stores the lift position; the next stroke, undo and redo read it back
                    // through getWidth and getHeight.
                    currentPath.setSize((int) event.getX(), (int) event.getY());

                    break;
            }
            System.gc();
            invalidate();
            // Each event triggers a redraw so the outline and loupe follow the finger.
            return true;
        }
    }
}
