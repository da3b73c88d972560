/*
 * Shows a chosen picture full screen under a selectable animated overlay, and on save passes the
 * picture and the overlay choice to the matching live wallpaper service through the system live
 * wallpaper chooser. onCreate picks the picture from the position extra: built-in drawables come
 * first, then sorted jpg files from the app's wallpaper folder. It wires the option cards and,
 * after the first layout pass, starts InitTask, which decodes every overlay bitmap, builds the
 * overlay views and restores the last saved choice. selectedLayout is the shared state: click
 * handlers remove the overlay for its old value before adding the new one, and SaveTask maps it to
 * a service. For the cube option, onTouch steers the OpenGL view through static fields of
 * GLSceneRenderer.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.ob.GLSceneRenderer;
import galsavio.new_year_2015_fireworks.views.PetalView;
import galsavio.new_year_2015_fireworks.views.SparkleView;
import galsavio.new_year_2015_fireworks.views.TouchParticleView;
import galsavio.new_year_2015_fireworks.photoCube3D.CubeSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Editor screen that previews a wallpaper picture with one animated overlay. It listens to touches
 * on the cube container and to changes in the default shared preferences.
 */
public class EditFrameActivity_Wallpaper extends AppCompatActivity implements View.OnTouchListener,SharedPreferences.OnSharedPreferenceChangeListener {
    ImageView frameImage;
    private RelativeLayout animationViewLayout,cubeMainLayout;
    private galsavio.new_year_2015_fireworks.views.FallingDropView rainAnimation;
    private galsavio.new_year_2015_fireworks.views.BurstView starAnimation;
    private PetalView fireworksAnimation;
    private galsavio.new_year_2015_fireworks.views.FireworksView digitalAnimation;
    private galsavio.new_year_2015_fireworks.views.HeartView loveAnimation;
    private SparkleView flowerAnimation;
    private RelativeLayout clockMainLayout;
    private TouchParticleView touchAnimation;
    private GLSurfaceView glView;
    /**
     * Code of the overlay on screen: 1 flower, 2 rain, 3 star, 4 cube, 7 neon, 11 digital, 12
     * love, 20 touch. It starts at 0, which matches no overlay, so the first removeAnimation only
     * hides the cube container.
     */
    private int selectedLayout;
    CardView saveImageButton;
    Animation blinkAnimation;
    private galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog loadingDialog;
    /**
     * Names of the downloaded jpg files, sorted. Positions past the built-in drawables index into
     * this array. It stays null when the folder cannot be listed.
     */
    private String[] wallpaperFiles;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    DisplayMetrics displayMetrics;
    /**
     * currentBitmap is the picture on screen; the cube renderer and the saved wallpaper file both
     * use it. tempBitmap is scratch space for the fireworks decoding.
     */
    private Bitmap tempBitmap, currentBitmap;
    private Animation slideAnimation;private CardView firstCard, secondCard, thirdCard, fourthCard, fifthCard, sixthCard;
    private CardView seventhCard,eighthCard;
    LinearLayout flowerLayout, rainLayout, fireLayout, digitalLayout, neonLayout, cubeLayout,touchLayout,loveLayout;
    /**
     * animationStep counts finished slide-in animations; it chains the eight option cards one
     * after another.
     */
    private int screenWidth, screenHeight, animationStep;
    private SaveTask saveTask;
    private InitTask initTask;
    /**
     * Index of the picture to show. It comes from the launching intent or from saved state, and is
     * 0 when neither has it.
     */
    private int itemPosition;
    // drawables for the animation overlays
    private final int[] rainDrawables = new int[]{
            R.drawable.raindrop_a, R.drawable.staticraindrop_small, R.drawable.staticraindrop_big};
    /**
     * Star images, one bitmap each, handed to the BurstView overlay.
     */
    private final int[] starDrawables = new int[]{
            R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6,
            R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11};
    private final int[] fireworksDrawables = new int[]{
            R.drawable.fw_1, R.drawable.fw_2, R.drawable.fw_3, R.drawable.fw_4, R.drawable.fw_5, R.drawable.fw_6, R.drawable.fw_7,
            R.drawable.fw_8, R.drawable.fw_9, R.drawable.fw_10, R.drawable.fw_11, R.drawable.fw_12, R.drawable.fw_13};
    /**
     * Three flower images repeated to fill thirteen entries. Each entry is decoded and halved on
     * its own, so the SparkleView receives thirteen bitmaps.
     */
    private final int[] flowerDrawables = new int[]{
            R.drawable.sai_flower1, R.drawable.sai_flower2,
            R.drawable.sai_flower5, R.drawable.sai_flower1,R.drawable.sai_flower2,
            R.drawable.sai_flower5,R.drawable.sai_flower1,R.drawable.sai_flower2,R.drawable.sai_flower5,
            R.drawable.sai_flower1,R.drawable.sai_flower2, R.drawable.sai_flower5,R.drawable.sai_flower1};
    /**
     * Four firework frames. InitTask also builds copies of them rotated by 90, -90 and 180 degrees
     * for the FireworksView.
     */
    private final int[] fireworkFrameDrawables = new int[]{
            R.drawable.g1, R.drawable.r1, R.drawable.p1, R.drawable.b1};
    private final int[] loveDrawables = new int[]{
            R.drawable.love_green, R.drawable.love_violet, R.drawable.love_red, R.drawable.love_blue};
    /**
     * Filled by InitTask.doInBackground and read in its onPostExecute to build the overlay views.
     * None of them is cleared anywhere, so each run of InitTask appends to them.
     */
    ArrayList<Bitmap> rainBitmaps = new ArrayList<>(),starBitmaps = new ArrayList<>(),
            fireworksBitmaps=new ArrayList<>(),flowerBitmaps=new ArrayList<>(),
            loveBitmaps=new ArrayList<>(),fireworkFrameBitmaps=new ArrayList<>(),
            fireworkBitmaps90=new ArrayList<>(),fireworkBitmapsMinus90=new ArrayList<>(),
    fireworkBitmaps180=new ArrayList<>();
    /**
     * Built-in pictures for positions 0 to 7. Position 8 and above maps to wallpaperFiles, offset
     * by this array's length.
     */
    Integer[] wallpaperDrawables = {
            R.drawable.wall1,R.drawable.wall2,R.drawable.wall3,R.drawable.wall4,R.drawable.wall5,R.drawable.wall6,
            R.drawable.wall7,R.drawable.wall8
    };

    /**
     * Takes off the overlay for the given code, stopping its animation first where the view has
     * one. A code with no case, such as the initial 0, only hides the cube container. Null checks
     * cover clicks that come before InitTask has built the views.
     */
    private void removeAnimation(int selectedLayout) {
        // The cube container is hidden for every code, so changing away from the cube leaves
        // nothing visible there.
        cubeMainLayout.setVisibility(View.INVISIBLE);
        switch (selectedLayout){
            case 1:
                if (flowerAnimation != null) {
                    flowerAnimation.stop();
                    animationViewLayout.removeView(flowerAnimation);
                }
                break;
            case 2:
                if (rainAnimation != null) {
                    rainAnimation.stop();
                    animationViewLayout.removeView(rainAnimation);
                }
                break;
            case 3:
                if (starAnimation != null) {
                    starAnimation.stop();
                    animationViewLayout.removeView(starAnimation);
                }
                break;
            case 4:
                // The GL view is only detached, with no stop call. addAnimation builds a fresh one
                // each time the cube is chosen.
                if (glView != null) {
                    cubeMainLayout.removeView(glView);
                }
                break;
            case 7:
                if (fireworksAnimation != null) {
                    fireworksAnimation.stop();
                    animationViewLayout.removeView(fireworksAnimation);
                }
                break;
            case 11:
                if (digitalAnimation != null) {
                    digitalAnimation.stop();
                    animationViewLayout.removeView(digitalAnimation);
                }
                break;
            case 12:
                if (loveAnimation != null) {
                    loveAnimation.stop();
                    animationViewLayout.removeView(loveAnimation);
                }
                break;
            case 20:
                if (touchAnimation != null) {
                    touchAnimation.stop();
                    animationViewLayout.removeView(touchAnimation);
                }
                break;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to the fixed file wallpaper.jpg in the app's
     * external files directory. It returns that file's absolute path, or null if any step throws.
     * Every save overwrites the same file, so only the latest picture is kept.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String imagePath = null;
        try {
            // If external storage is not available, getExternalFilesDir returns null and the
            // resulting exception leads to a null return.
            File dir = new File(getExternalFilesDir(null).getAbsolutePath());
            dir.mkdirs();
            // The old file is deleted first, so a failed write leaves no stale picture behind
            // under the same name.
            File file = new File(dir, "wallpaper" + ".jpg");
            if (file.exists())
                file.delete();
            FileOutputStream fOut;
            try {
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
                fOut.close();
                imagePath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Decodes one fireworks drawable into fireworksBitmaps, subsampled by sampleSize. On
     * OutOfMemoryError it retries with a coarser sample: 2, then 4, then 6, and so on. A sample of
     * 2 halves width and height, which quarters the pixel count. Other exceptions are only logged,
     * and then nothing is added.
     */
    private void loadFireworkBitmap(int currentDrawable, int sampleSize) {
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = sampleSize;
            tempBitmap = BitmapFactory.decodeResource(getResources(), currentDrawable, bitmapOptions);
            fireworksBitmaps.add(tempBitmap);
        } catch (OutOfMemoryError e) {
            // This recursion ends only when a decode succeeds or throws something other than
            // OutOfMemoryError.
            loadFireworkBitmap(currentDrawable, sampleSize + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same retry scheme as loadFireworkBitmap, but it returns the bitmap instead of storing it.
     * The result is null when decoding throws anything other than OutOfMemoryError.
     */
    private Bitmap decodeScaledBitmap(int drawable, int sampleSize) {
        Bitmap solution = null;
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = sampleSize;
            solution = BitmapFactory.decodeResource(getResources(), drawable, bitmapOptions);
        } catch (OutOfMemoryError e) {
            solution = decodeScaledBitmap(drawable, sampleSize + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return solution;
    }

    /**
     * Saves currentBitmap, records its path for the wallpaper service, then opens the system
     * preview for the live wallpaper service class given. The chosen overlay decides which class
     * is passed in.
     */
    private void setLiveWallpaper(Class cls) {
        try {
            // saving the image and opening the live wallpaper preview
            Intent intent = new Intent();
            // The path is null if saving failed. It is still written to the preferences below.
            String path = saveBitmapToFile(currentBitmap);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("bg_image", path);//path of the saved image is stored so the live wallpaper can use it
            // The value 2 is stored together with the image path for the service to read. Its
            // meaning is defined on the service side.
            editor.putInt("bg_value", 2);
            editor.apply();
            try {
                intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                String pkg = null;
                // The component is built from the class's package name and canonical name. If
                // either is missing, no intent is sent and the preview does not open.
                if(cls.getPackage()!=null) {
                    pkg = cls.getPackage().getName();
                }
                String cls1 = cls.getCanonicalName(); //specifies which live wallpaper cls setLiveWallpaper(Class cls) will set
                if(pkg!=null && cls1!=null) {
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(pkg, cls1)); //this live wall paper will be set as wallapaper
                    startActivityForResult(intent, 0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setLiveWallpaper, fixed to the GLExample service. The path goes into the
     * private preferences file main_preference, not the default preferences.
     */
    private void setGLWallpaper() {
        try {
            // saving the image and opening the live wallpaper preview
            Intent intent = new Intent();
            String path = saveBitmapToFile(currentBitmap);
            // This is a different store from the one setLiveWallpaper and setSunsetWallpaper write
            // to. A service reading bg_image has to read the matching file.
            SharedPreferences preferences = getSharedPreferences("main_preference", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("bg_image", path);
            editor.putInt("bg_value", 2);
            editor.apply();
            try {
                intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                String pkg = null;
                if(GLExample.class.getPackage()!=null) {
                    pkg = GLExample.class.getPackage().getName();
                }
                String cls = GLExample.class.getCanonicalName(); //specifies which live wallpaper service will be set
                if(cls!=null && pkg!=null) {
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(pkg, cls)); //this live wall paper will be set as wallapaper
                    startActivityForResult(intent, 0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the overlay for the given code on screen. Every view except the cube's is created in
     * InitTask.onPostExecute, so this expects that step to have run. Only the flower and neon
     * views get an explicit start call here.
     */
    public void addAnimation(int whichLayout) {
        switch (whichLayout){
            case 1:
                flowerAnimation.start();
                animationViewLayout.addView(flowerAnimation);
                break;
            case 2:
                animationViewLayout.addView(rainAnimation);
                break;
            case 3:
                animationViewLayout.addView(starAnimation);
                break;
            case 4:
                // A new GLSurfaceView and renderer are made on each call. The renderer gets the
                // current picture, which is shown on the cube.
                glView = new GLSurfaceView(this);
                glView.setRenderer(new GLSceneRenderer(getApplicationContext(), currentBitmap));
                cubeMainLayout.setVisibility(View.VISIBLE);
                cubeMainLayout.addView(glView);
                break;
            case 7:
                fireworksAnimation.start();
                animationViewLayout.addView(fireworksAnimation);
                break;
            case 11:
                animationViewLayout.addView(digitalAnimation);
                break;
            case 12:
                animationViewLayout.addView(loveAnimation);
                break;
            case 20:
                animationViewLayout.addView(touchAnimation);
                break;
        }
    }
    /**
     * Used for the touch overlay, code 20. It saves the bitmap that is in frameImage, not
     * currentBitmap, stores only bg_image without bg_value, and opens the preview of the
     * SunsetClock service.
     */
    public void setSunsetWallpaper() {
        try {
            // converting frameImage (ImageView) drawable into bitmap
            // for saving purpose
            Bitmap bitmap = ((BitmapDrawable) frameImage.getDrawable()).getBitmap();
            // saving the image and opening the live wallpaper preview
            Intent intent = new Intent();
            String path = saveBitmapToFile(bitmap);//saving the image and storing its path in preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("bg_image", path);
            editor.apply();
            try {
                intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                String pkg=null;
                if(SunsetClock.class.getPackage()!=null) {
                    pkg = SunsetClock.class.getPackage().getName();
                }
                String cls = SunsetClock.class.getCanonicalName();
                if(pkg!=null && cls!=null) {
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(pkg, cls));
                    // This path uses startActivity. The other two use startActivityForResult with
                    // request code 0, whose result this class does not handle.
                    startActivity(intent);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_frame_wallpaper_layout);
        try {
            // A fresh launch reads the position extra. A recreated activity reads the value stored
            // by onSaveInstanceState, which keeps the same picture across rotation.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    itemPosition = extras.getInt("position");
                }
            } else {
                itemPosition = savedInstanceState.getInt("itemPosition", 0);
            }
            blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_in);
            // The dialog cannot be cancelled. It is shown by the background tasks' pre-execute
            // step and dismissed in their post-execute step or in onDestroy.
            galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog dialog = galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog.create(this);
            dialog.setStyle(galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            dialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            dialog.setDimAmount(0.5F);
            dialog.setCornerRadius(2.0F);
            dialog.setCancellable(false);
            dialog.setLabel("Loading please wait...", getResources().getColor(R.color.grey_600));
            dialog.setAnimationSpeed(2);
            loadingDialog = dialog;
            firstCard = findViewById(R.id.first_lay);
            secondCard = findViewById(R.id.second_lay);
            thirdCard = findViewById(R.id.third_lay);
            fourthCard = findViewById(R.id.fourth_lay);
            fifthCard = findViewById(R.id.fifth_lay);
            sixthCard = findViewById(R.id.sixth_lay);
            seventhCard=findViewById(R.id.seventh_lay);
            eighthCard=findViewById(R.id.eight_lay);
            // Screen size in pixels. It sizes frameImage and is passed to the overlay views that
            // take width and height.
            displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            flowerLayout =  findViewById(R.id.flower_layout);
            rainLayout =  findViewById(R.id.rain_layout);
            fireLayout =  findViewById(R.id.fire_layout);
            cubeLayout =  findViewById(R.id.cube_layout);
            neonLayout =  findViewById(R.id.neon_layout);
            touchLayout =  findViewById(R.id.touch);
            digitalLayout =  findViewById(R.id.digital_layout);
            loveLayout =  findViewById(R.id.love_layout);
            saveImageButton = findViewById(R.id.save_image);
            animationViewLayout =  findViewById(R.id.animation_view_layout);
            clockMainLayout =  findViewById(R.id.clock_main_layout);
            cubeMainLayout =  findViewById(R.id.cube_main_layout);
            frameImage =  findViewById(R.id.frame_image);
            // The same default preferences hold def_layout, the overlay choice kept between
            // launches.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            prefsEditor = preferences.edit();
            final RelativeLayout mainLayout = findViewById(R.id.main_layout);
            // InitTask waits for the first layout pass. The listener removes itself before
            // starting the task, so later layout passes do not start it again.
            mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    try {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        initTask= new InitTask();
                        initTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // frameImage is forced to the full screen size and FIT_XY stretches the picture to
            // fill it, so its aspect ratio is not kept.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            params.setMargins(0, 0, 0, 0);
            frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
            frameImage.setLayoutParams(params);
            frameImage.invalidate();
            // loading frames from Photo Frames folder if it exist (created by this code)
            try {
                String wallpaperDir = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Wallpaper";//wallpaper folder in the app's external files directory
                File fileDir = new File(wallpaperDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();//if that dile does not exist then create one.
                }
                // loading files from "Photo Frames" folder
                if (fileDir.listFiles() != null) {//if that folder can be listed
                    // Only names ending in "jpg" are kept. The match is case-sensitive and does
                    // not check for a dot. They are sorted by name, the order of the downloaded
                    // entries in WallpaperFramesActivity's grid, so a position opens the file tapped.
                    wallpaperFiles = fileDir.list((dir, name) -> name.endsWith("jpg"));//populate wallpaperFiles with all the files inside that folder with extension of jpg
                    Arrays.sort(wallpaperFiles);
                }
                // Example with 8 built-in pictures: position 5 shows wall6, and position 10 shows
                // wallpaperFiles[2].
                if (itemPosition<wallpaperDrawables.length){
                    try {
                        currentBitmap=BitmapFactory.decodeResource(getResources(),wallpaperDrawables[itemPosition]);
                    } catch (OutOfMemoryError e) {
                        // If the full-size decode runs out of memory, the picture is decoded at
                        // half width and height, with coarser retries after that.
                        currentBitmap=decodeScaledBitmap(wallpaperDrawables[itemPosition], 2);
                        e.printStackTrace();
                    }
                    if (currentBitmap!=null) {
                        frameImage.setImageBitmap(currentBitmap);
                    }
                }
                else {
                    // The same value is used as the array index two lines below.
                    int currentPosition=itemPosition-wallpaperDrawables.length;
                    if (wallpaperFiles!=null && currentPosition<wallpaperFiles.length){
                        String currentDrawable = wallpaperFiles[itemPosition-wallpaperDrawables.length];
                        currentBitmap = BitmapFactory.decodeFile(fileDir.getAbsolutePath() + "/" + currentDrawable);
                        frameImage.setImageBitmap(currentBitmap);
                    }
                    else{
                        // Reached when the position is past the built-in pictures and either the
                        // folder could not be listed or there are too few files. No picture is set
                        // in that case.
                        FancyToast.makeText(getApplicationContext(), "index error", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // selectedLayout is still 0 here, so this call only hides the cube container.
            removeAnimation(selectedLayout);
            // Each option follows the same order: remove the overlay of the old selectedLayout,
            // store the new code, then add the new overlay. Swapping the first two steps would
            // leave the old overlay on screen.
            flowerLayout.setOnClickListener(v -> {
                // The clock container is emptied for every option, before or after the removal.
                clockMainLayout.removeAllViews();
                removeAnimation(selectedLayout);
                selectedLayout = 1;
                addAnimation(1);
            });
            touchLayout.setOnClickListener(v -> {
                clockMainLayout.removeAllViews();
                removeAnimation(selectedLayout);
                selectedLayout = 20;
                addAnimation(20);
            });
            neonLayout.setOnClickListener(v -> {
                clockMainLayout.removeAllViews();
                removeAnimation(selectedLayout);
                selectedLayout = 7;
                addAnimation(7);
            });
            rainLayout.setOnClickListener(v -> {
                removeAnimation(selectedLayout);
                selectedLayout = 2;
                clockMainLayout.removeAllViews();
                addAnimation(2);
            });
            fireLayout.setOnClickListener(v -> {
                removeAnimation(selectedLayout);
                selectedLayout = 3;
                clockMainLayout.removeAllViews();
                addAnimation(3);
            });
            cubeLayout.setOnClickListener(v -> {
                removeAnimation(selectedLayout);
                selectedLayout = 4;
                clockMainLayout.removeAllViews();
                addAnimation(4);
            });
            digitalLayout.setOnClickListener(v -> {
                clockMainLayout.removeAllViews();
                removeAnimation(selectedLayout);
                selectedLayout = 11;
                addAnimation(11);
            });
            loveLayout.setOnClickListener(v -> {
                clockMainLayout.removeAllViews();
                removeAnimation(selectedLayout);
                selectedLayout = 12;
                addAnimation(12);
            });

            // storing the selected animation and setting
            // the matching live wallpaper
            saveImageButton.setOnClickListener(v -> {
                try {
                    // The choice is saved before SaveTask runs, so the next launch restores this
                    // overlay in InitTask.onPostExecute.
                    prefsEditor.putInt("def_layout", selectedLayout);
                    prefsEditor.apply();
                    saveTask= new SaveTask();
                    saveTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Touches on the cube container rotate the cube through onTouch.
            cubeMainLayout.setOnTouchListener(this);
            // One animation object is reused for all eight cards. Each start shows the card for
            // the current step, and each end advances the step and starts the animation on the
            // next card.
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The card is made visible when its animation starts, so it appears as it
                    // slides in rather than before.
                    switch (animationStep) {
                        case 0:
                            firstCard.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            secondCard.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            thirdCard.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            fourthCard.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            fifthCard.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            sixthCard.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            seventhCard.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            eighthCard.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Example: the first card's animation ends, the step goes from 0 to 1, and the
                    // second card starts. After the eighth card the step is 8, no case matches,
                    // and the chain stops.
                    animationStep = animationStep + 1;
                    switch (animationStep) {
                        case 1:
                            firstCard.clearAnimation();
                            secondCard.startAnimation(slideAnimation);
                            break;
                        case 2:
                            secondCard.clearAnimation();
                            thirdCard.startAnimation(slideAnimation);
                            break;
                        case 3:
                            thirdCard.clearAnimation();
                            fourthCard.startAnimation(slideAnimation);
                            break;
                        case 4:
                            fourthCard.clearAnimation();
                            fifthCard.startAnimation(slideAnimation);
                            break;
                        case 5:
                            fifthCard.clearAnimation();
                            sixthCard.startAnimation(slideAnimation);
                            break;
                        case 6:
                            sixthCard.clearAnimation();
                            seventhCard.startAnimation(slideAnimation);
                            break;
                        case 7:
                            seventhCard.clearAnimation();
                            eighthCard.startAnimation(slideAnimation);
                            break;
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog and cancels both background tasks, so their completion steps do not touch
     * this activity after it is gone.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadingDialog!=null&&loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog=null;
            }
            if (initTask!=null) {
                initTask.cancel();
            }
            if(saveTask!=null){
                saveTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the picture index so onCreate can show the same picture after the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("itemPosition", itemPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if ("def_layout".equals(key)) {
            pref.getInt(key, 1);
        }
    }
    /**
     * Runs the save: it shows the dialog and blinks the save button, calls the wallpaper setter
     * that matches selectedLayout, and dismisses the dialog when finished.
     */
    @SuppressLint("StaticFieldLeak") private class SaveTask extends BackgroundTask<Void, String, String> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            try {
                saveImageButton.startAnimation(blinkAnimation);
                if(loadingDialog!=null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override protected String doInBackground(Void param) {
            try {
                // Codes 1, 2, 3, 7, 11 and 12 go to setLiveWallpaper with a service class. Code 4
                // uses the GL service and code 20 the sunset one. Any other value, such as 0 when
                // nothing was chosen, does nothing.
                switch(selectedLayout) {
                    case 1:
                        setLiveWallpaper(FallingFlowerService.class);
                        break;
                    case  2:
                        setLiveWallpaper(FallingRainService.class);
                        break;
                    case  3:
                        setLiveWallpaper(FallingFlysservice.class);
                        break;
                    case  4:
                        setGLWallpaper();
                        break;
                    case 7:
                        setLiveWallpaper(NeonFlowerMovingService.class);
                        break;
                    case 11:
                        setLiveWallpaper(DigitalWallpaperService.class);
                        break;
                    case 12:
                        setLiveWallpaper(LoveSymbolsService.class);
                        break;
                    case 20:
                        setSunsetWallpaper();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected void onPostExecute(String bitmapFiles) {
            super.onPostExecute(bitmapFiles);
            try {
                if(loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true below makes this listener consume every touch on the cube container,
        // including down, move and up.
        super.onTouchEvent(event);
        //get the coordinates where the screen was being touched
        float x = event.getX();
        float y = event.getY();
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // The drag distance is measured from the position stored at the end of the previous
            // event. Storing the new position after every action, not only moves, keeps the first
            // move after a touch-down from jumping.
            float deltax = x - GLSceneRenderer.lastTouchX;
            float deltay = y - GLSceneRenderer.lastTouchY;

            // dragging in the top tenth of the screen turns around the z axis
            if(y < CubeSettings.screenHeight / 10)
                GLSceneRenderer.angleZ -= deltax * GLSceneRenderer.touchFactor/2;
            else {
                // Outside the top tenth, a vertical drag turns around x and a horizontal drag
                // turns around y at the full touch factor. The top strip uses half that factor for
                // z. Example with CubeSettings.screenHeight 2000: the strip is y below 200, and a
                // 40 px horizontal drag there subtracts 20 times touchFactor from angleZ.
                GLSceneRenderer.angleX += deltay * GLSceneRenderer.touchFactor;
                GLSceneRenderer.angleY += deltax * GLSceneRenderer.touchFactor;
            }
        }

        // Touching down sets both cube speeds to zero, and lifting the finger sets both to 1.5.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            GLSceneRenderer.speedX = 0.0f;
            GLSceneRenderer.speedY = 0.0f;
        }

        if(event.getAction() == MotionEvent.ACTION_UP) {
            GLSceneRenderer.speedX = 1.5f;
            GLSceneRenderer.speedY = 1.5f;
        }

        GLSceneRenderer.lastTouchX = x;
        GLSceneRenderer.lastTouchY = y;

        return true;
    }

    @SuppressLint("StaticFieldLeak")
    class InitTask extends BackgroundTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if(loadingDialog!=null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected String doInBackground(Void param) {
            try {
                Bitmap tempBitmap;
                for (int drawableId : rainDrawables) {
                    tempBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    rainBitmaps.add(tempBitmap);
                }
                for (int drawableId : starDrawables) {
                    tempBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    starBitmaps.add(tempBitmap);
                }
                for (int drawableId : fireworksDrawables) {
                    try {
                        // The loop variable tempBitmap declared above shadows the field, so this
                        // loop names the field explicitly. loadFireworkBitmap also writes to that
                        // field.
                        EditFrameActivity_Wallpaper.this.tempBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                        fireworksBitmaps.add(EditFrameActivity_Wallpaper.this.tempBitmap);
                    } catch (OutOfMemoryError e) {
                        loadFireworkBitmap(drawableId, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Flowers are decoded, falling back to half size on OutOfMemoryError, and then
                // scaled again.
                for (int drawableId : flowerDrawables) {
                    try {
                        tempBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        tempBitmap = decodeScaledBitmap(drawableId, 2);
                    }
                    try {
                        // Example: a 200x120 flower becomes 100x60. If that runs out of memory, it
                        // becomes 66x40 by integer division by 3.
                        tempBitmap = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth()/2, tempBitmap.getHeight()/2, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        tempBitmap = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth()/3, tempBitmap.getHeight()/3, true);
                    }
                    flowerBitmaps.add(tempBitmap);
                }
                for (int drawableId : fireworkFrameDrawables) {
                    try {
                        tempBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                    } catch (OutOfMemoryError e) {
                        tempBitmap = decodeScaledBitmap(drawableId, 2);
                        e.printStackTrace();
                    }
                    fireworkFrameBitmaps.add(tempBitmap);
                }
                // The crop size for all rotated copies is taken from the second frame. It expects
                // at least two frames to have loaded, and every frame to be at least that size.
                int width = fireworkFrameBitmaps.get(1).getWidth(), height = fireworkFrameBitmaps.get(1).getHeight();
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                // For each frame, a copy rotated 90 degrees is added. If that runs out of memory,
                // the unrotated frame decoded at half size is added instead, so the list length
                // stays equal to the frame count.
                for(int i = 0; i < fireworkFrameDrawables.length; i++) {
                    try {
                        tempBitmap = Bitmap.createBitmap(fireworkFrameBitmaps.get(i), 0, 0, width, height, matrix, true);
                        fireworkBitmaps90.add(tempBitmap);
                    } catch(OutOfMemoryError e) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        tempBitmap = BitmapFactory.decodeResource(getResources(), fireworkFrameDrawables[i], options);
                        fireworkBitmaps90.add(tempBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The matrix is reset and reused for the -90 and 180 degree passes, which follow
                // the same fallback rule.
                matrix.reset();
                matrix.setRotate(-90);
                for(int i = 0; i < fireworkFrameDrawables.length; i++) {
                    try {
                        tempBitmap = Bitmap.createBitmap(fireworkFrameBitmaps.get(i), 0, 0, width, height, matrix, true);
                        fireworkBitmapsMinus90.add(tempBitmap);
                    } catch(OutOfMemoryError e) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        tempBitmap = BitmapFactory.decodeResource(getResources(), fireworkFrameDrawables[i], options);
                        fireworkBitmapsMinus90.add(tempBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                matrix.reset();
                matrix.setRotate(180);
                for(int i = 0; i < fireworkFrameDrawables.length; i++) {
                    try {
                        tempBitmap = Bitmap.createBitmap(fireworkFrameBitmaps.get(i), 0, 0, width, height, matrix, true);
                        fireworkBitmaps180.add(tempBitmap);
                    } catch(OutOfMemoryError e) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        tempBitmap = BitmapFactory.decodeResource(getResources(), fireworkFrameDrawables[i], options);
                        fireworkBitmaps180.add(tempBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Love images are decoded at full size, or at half size after an OutOfMemoryError.
                for (int drawableId : loveDrawables) {
                    try {
                        tempBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                        loveBitmaps.add(tempBitmap);
                    } catch (OutOfMemoryError e) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        tempBitmap = BitmapFactory.decodeResource(getResources(), drawableId,options);
                        loveBitmaps.add(tempBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String bitmaps) {
            super.onPostExecute(bitmaps);
            try {
                if (loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The views are built only now, from the lists filled in doInBackground, so
                // options clicked earlier find null views.
                rainAnimation=new galsavio.new_year_2015_fireworks.views.FallingDropView(getApplicationContext(),rainBitmaps);
                starAnimation = new galsavio.new_year_2015_fireworks.views.BurstView(getApplicationContext(),starBitmaps);
                loveAnimation = new galsavio.new_year_2015_fireworks.views.HeartView(getApplicationContext(),screenWidth,screenHeight);
                digitalAnimation = new galsavio.new_year_2015_fireworks.views.FireworksView(getApplicationContext(),fireworkFrameBitmaps,fireworkBitmaps90,fireworkBitmapsMinus90,fireworkBitmaps180);
                fireworksAnimation = new PetalView(getApplicationContext(),fireworksBitmaps,screenWidth,screenHeight);
                flowerAnimation = new SparkleView(getApplicationContext(),flowerBitmaps,screenWidth,screenHeight);
                touchAnimation=new TouchParticleView(getApplicationContext());
                // At first launch selectedLayout is 0, so this only hides the cube container.
                removeAnimation(selectedLayout);
                // Restores the overlay saved by the save button. With nothing saved yet, the rain
                // overlay, code 2, is used.
                selectedLayout = preferences.getInt("def_layout", 2);
                clockMainLayout.removeAllViews();
                addAnimation(selectedLayout);
                // Starts the chained slide-in of the option cards at step 0.
                firstCard.startAnimation(slideAnimation);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
