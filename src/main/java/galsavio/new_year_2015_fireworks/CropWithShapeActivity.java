/*
 * Lets the user place a shaped border over a photo and then cuts the photo to that shape. The
 * photo comes from a static bitmap on the screen named by the "fromWhich" extra, and a border
 * template sits on top, with touches on it handled by ImageMatrixTouchListener. Picking a
 * thumbnail changes selectedIndex and the visible border. Done swaps the border for the matching
 * solid mask, snapshots both views and keeps only the photo pixels under the mask in the static
 * croppedBitmap. The result then goes to BackgroundChanger or EchoActivity for launcher sources,
 * or back to the caller as RESULT_OK.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.background_changer.BackgroundChanger;
import galsavio.new_year_2015_fireworks.echo.EchoActivity;

public class CropWithShapeActivity extends AppCompatActivity implements ThumbnailAdapter.OnSimpleClickListener {

    /**
     * One matrix is built here and passed to both the template view and the touch listener.
     */
    private final Matrix matrix = new Matrix();
    private ImageMatrixTouchListener touchListener;
    private int screenWidth;
    private int screenHeight;
    private ImageView previewView;
    private ImageView templateView;
    /**
     * Index into all three shape arrays; it starts at 0, which matches the border shown by
     * centerTemplate.
     */
    private int selectedIndex;
    private String source;
    Bitmap templateBitmap = null;
    private Bitmap shapeBitmap;
    /**
     * Output of the crop, left in a static field for the next screen or the caller to read.
     */
    public static Bitmap croppedBitmap;

    /**
     * The three arrays are parallel, with 23 entries each: a thumbnail, its border overlay and its
     * mask share one index, so all three must keep the same order and length.
     */
    Integer[] shapeIcons = {
            R.drawable.shape_icon1,
            R.drawable.shape_icon2,
            R.drawable.shape_icon3,
            R.drawable.shape_icon4,
            R.drawable.shape_icon5,
            R.drawable.shape_icon6,
            R.drawable.shape_icon7,
            R.drawable.shape_icon8,
            R.drawable.shape_icon9,
            R.drawable.shape_icon10,
            R.drawable.shape_icon11,
            R.drawable.shape_icon12,
            R.drawable.shape_icon13,
            R.drawable.shape_icon14,
            R.drawable.shape_icon15,
            R.drawable.shape_icon16,
            R.drawable.shape_icon17,
            R.drawable.shape_icon18,
            R.drawable.shape_icon19,
            R.drawable.shape_icon20,
            R.drawable.shape_icon21,
            R.drawable.shape_icon22,
            R.drawable.shape_icon23
    };

    int[] borderShapes = {
            R.mipmap.border_shape1,
            R.mipmap.border_shape2,
            R.mipmap.border_shape3,
            R.mipmap.border_shape4,
            R.mipmap.border_shape5,
            R.mipmap.border_shape6,
            R.mipmap.border_shape7,
            R.mipmap.border_shape8,
            R.mipmap.border_shape9,
            R.mipmap.border_shape10,
            R.mipmap.border_shape11,
            R.mipmap.border_shape12,
            R.mipmap.border_shape13,
            R.mipmap.border_shape14,
            R.mipmap.border_shape15,
            R.mipmap.border_shape16,
            R.mipmap.border_shape17,
            R.mipmap.border_shape18,
            R.mipmap.border_shape19,
            R.mipmap.border_shape20,
            R.mipmap.border_shape21,
            R.mipmap.border_shape22,
            R.mipmap.border_shape23};

    int[] shapeMipmaps = new int[]{
            R.mipmap.shape1,
            R.mipmap.shape2,
            R.mipmap.shape3,
            R.mipmap.shape4,
            R.mipmap.shape5,
            R.mipmap.shape6,
            R.mipmap.shape7,
            R.mipmap.shape8,
            R.mipmap.shape9,
            R.mipmap.shape10,
            R.mipmap.shape11,
            R.mipmap.shape12,
            R.mipmap.shape13,
            R.mipmap.shape14,
            R.mipmap.shape15,
            R.mipmap.shape16,
            R.mipmap.shape17,
            R.mipmap.shape18,
            R.mipmap.shape19,
            R.mipmap.shape20,
            R.mipmap.shape21,
            R.mipmap.shape22,
            R.mipmap.shape23,
    };

    private void centerTemplate() {
        templateBitmap = BitmapFactory.decodeResource(getResources(), borderShapes[0]);
        matrix.setScale(0.8f, 0.8f);
        // Moves the first border so its centre is the screen centre: a 600 by 600 bitmap on a 1080
        // by 1920 screen is translated to (240, 660).
        matrix.setTranslate(screenWidth / 2f - templateBitmap.getWidth() / 2f, screenHeight / 2f - templateBitmap.getHeight() / 2f);
        templateView.setImageMatrix(matrix);
        touchListener.setMatrix(matrix);
        templateView.setImageBitmap(templateBitmap);
        matrix.reset();
    }

    /**
     * Decodes a resource at 1/2^multiplier of its size per side. On running out of memory it
     * retries with the next power, so multiplier 1 gives 2, then 4, then 8. Any other exception
     * returns null.
     */
    private Bitmap decodeSampled(int id, int multiplier) {
        Bitmap result = null;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // inSampleSize 2 halves each side and so quarters the pixel count.
            ops.inSampleSize = (int) Math.pow(2, multiplier);
            result = BitmapFactory.decodeResource(getResources(), id, ops);
        } catch (OutOfMemoryError outOfMemoryError) {
            // retry with a larger sample size
            result = decodeSampled(id, multiplier + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    public void onSimpleClick(int pos) {
        try {
            // Only the visible border changes here; the mask for this index is decoded when Done
            // is pressed.
            selectedIndex = pos;
            templateBitmap = BitmapFactory.decodeResource(getResources(), borderShapes[pos]);
            templateView.setImageBitmap(templateBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shape);
        try {
            // API 30 and later hide the status bar through the insets controller; older releases
            // use the fullscreen window flag.
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            source = getIntent().getStringExtra("fromWhich");
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

            previewView = findViewById(R.id.cp_img);
            templateView = findViewById(R.id.cp_face_template);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;
            // Each source label maps to the static bitmap of the screen that launched this one;
            // any other value leaves the preview empty.
            switch (source) {
                case "launcher_background":
                case "launcher_echo":
                    previewView.setImageBitmap(LaunchPage.selectedBitmap);
                    break;
                case "background_changer":
                    previewView.setImageBitmap(BackgroundChanger.shapeCropBitmap);
                    break;
                case "greetings":
                    previewView.setImageBitmap(GreetingsEditActivity.shapeCropBitmap);
                    break;
                case "echo_activity":
                    previewView.setImageBitmap(EchoActivity.shapeCropBitmap);
                    break;
            }


            RecyclerView shapeRecyclerView = findViewById(R.id.shapes_recycler);
            LinearLayoutManager mgr = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            shapeRecyclerView.setLayoutManager(mgr);
            // The thumbnail adapter reports taps through onSimpleClick with the tapped position.
            shapeRecyclerView.setAdapter(new ThumbnailAdapter(this, shapeIcons, CollageConfig.EditorTab.SHAPES, null));
            touchListener = new ImageMatrixTouchListener();
            templateView.setOnTouchListener(touchListener);

            // Needs touchListener and templateView to be set first, since it hands the matrix to
            // both.
            centerTemplate();

            AppCompatImageView doneView = findViewById(R.id.done);
            doneView.setOnClickListener(view -> {
                try {
                    if (previewView != null) {
                        // Snapshot of the photo as it is currently shown in the preview view.
                        previewView.buildDrawingCache(true);
                        previewView.setDrawingCacheEnabled(true);
                        Bitmap drawingCache = previewView.getDrawingCache(true);

                        // The template view is hidden, and its border is replaced by the solid
                        // mask for the selected index before its snapshot is taken.
                        templateView.setVisibility(View.INVISIBLE);
                        try {
                            shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeMipmaps[selectedIndex]);
                        } catch (OutOfMemoryError outOfMemoryError) {
                            // On running out of memory, collect garbage and decode the mask at
                            // half size per side.
                            System.gc();
                            Runtime.getRuntime().gc();
                            shapeBitmap = decodeSampled(shapeMipmaps[selectedIndex], 1);
                            outOfMemoryError.printStackTrace();
                        }
                        templateView.setImageBitmap(shapeBitmap);
                        templateView.buildDrawingCache(true);
                        templateView.setDrawingCacheEnabled(true);
                        Bitmap shapeCache = templateView.getDrawingCache(true);

                        try {
                            // The output is as large as the template view; full ARGB is tried
                            // first, and RGB_565, at half the bytes per pixel, on running out of
                            // memory.
                            croppedBitmap = Bitmap.createBitmap(templateView.getWidth(), templateView.getHeight(), Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError outOfMemoryError) {
                            croppedBitmap = Bitmap.createBitmap(templateView.getWidth(), templateView.getHeight(), Bitmap.Config.RGB_565);
                            outOfMemoryError.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Canvas canvas = new Canvas(croppedBitmap);
                        Paint all = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // DST_IN keeps what is already on the canvas only where the drawn source
                        // is opaque, scaled by its alpha, so the photo survives only under the
                        // mask.
                        all.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        all.setAntiAlias(true);


                        int[] l = new int[2];
                        previewView.getLocationInWindow(l);
                        int xloc = l[0];
                        int yloc = l[1];

                        // The photo must be drawn first, because DST_IN treats it as the
                        // destination that the mask then trims.
                        canvas.drawBitmap(drawingCache, 0, 0, null);
                        // The mask snapshot is shifted left and up by the preview's position in
                        // the window.
                        canvas.drawBitmap(shapeCache, -xloc, -yloc, all);

                        // Launcher sources start the next screen with shape_crop set; every other
                        // source returns RESULT_OK, and the caller reads croppedBitmap.
                        if (source.equals("launcher_background")) {
                            Intent backgroundChangerIntent = new Intent(getApplicationContext(), BackgroundChanger.class);
                            backgroundChangerIntent.putExtra("shape_crop", true);
                            startActivity(backgroundChangerIntent);
                            finish();
                        } else if (source.equals("launcher_echo")) {
                            Intent echoActivityIntent = new Intent(getApplicationContext(), EchoActivity.class);
                            echoActivityIntent.putExtra("shape_crop", true);
                            startActivity(echoActivityIntent);
                            finish();
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
