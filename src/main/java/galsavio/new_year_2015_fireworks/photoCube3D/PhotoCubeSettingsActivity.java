/*
 * Settings screen for a photo cube that shows the current frame, star, cube size, cube speed,
 * touch on/off and photo mode, and writes each choice to the default shared preferences through
 * one shared editor. onCreate builds the icon lists, reads the saved values to show each current
 * choice, and wires click handlers that open or close a picker row and save the picked value. A
 * single photo goes from a picker activity to a crop activity and comes back through
 * onActivityResult. A multi-photo pick goes to PhotoLoadTask, which decodes the chosen images,
 * writes six 256 by 256 JPEG faces into app files and publishes their paths in CollageConfig.
 * Public static fields hold the picked Uris and decoded bitmaps so they can be read outside an
 * instance.
 */
package galsavio.new_year_2015_fireworks.photoCube3D;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.custom_galry.GalleryActivity;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.interpolator.ElasticInterpolator;
import galsavio.new_year_2015_fireworks.wallpaper12.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PhotoCubeSettingsActivity extends AppCompatActivity {
    /**
     * Mirrors the saved "single_photo" flag. onCreate reloads it from preferences and defaults to
     * true when no value is stored.
     */
    public static boolean singlePhotoEnabled = true;
    /**
     * Read in the request-code-2 result branch and copied into collageUris. This class only reads
     * it, and the null check in onActivityResult covers the case where it was never set.
     */
    public static ArrayList<Uri> selectedUris;
    /**
     * PhotoLoadTask refills this with one decoded bitmap per collage Uri, with null entries where
     * decoding failed, and then reads it back to build the thumbnail row.
     */
    public static ArrayList<Bitmap> selectedBitmaps = new ArrayList<>();
    /**
     * Row of multi-photo thumbnails. onCreate rebuilds it from the saved face files, and
     * PhotoLoadTask rebuilds it from fresh picks.
     */
    public LinearLayout multiPhotoList;
    LinearLayout frameTextLayout;
    LinearLayout starTextLayout;
    LinearLayout cubeSizeTextLayout;
    LinearLayout cubeSpeedTextLayout;
    LinearLayout cubeOnOffTextLayout;
    LinearLayout singlePhotoTextLayout;
    TextView frameText;
    TextView starText;
    TextView cubeSizeText;
    TextView cubeSpeedText;
    TextView cubeOnOffText;
    TextView singlePhotoText;
    TextView multiPhotoText;
    /**
     * The frame and star picker rows are hidden with GONE, while the size and speed rows use
     * INVISIBLE. Each toggle handler tests for the state that its own row uses.
     */
    private LinearLayout frameList;
    private LinearLayout starList;
    private LinearLayout cubeSizeList;
    private LinearLayout cubeSpeedList;
    LinearLayout multiPhotoTextLayout;
    AppCompatImageView frameImage;
    AppCompatImageView starImage;
    AppCompatImageView cubeSizeImage;
    AppCompatImageView cubeSpeedImage;
    AppCompatImageView cubeOnOffImage;
    AppCompatImageView singlePhotoImage;
    AppCompatImageView multiPhotoImage;
    /**
     * The views ending in Selected show the currently saved choice next to each setting's label.
     */
    AppCompatImageView frameImageSelected;
    AppCompatImageView starImageSelected;
    AppCompatImageView cubeSizeImageSelected;
    AppCompatImageView cubeSpeedImageSelected;
    private AppCompatImageView cubeOnOffImageSelected;
    AppCompatImageView singlePhotoImageSelected;
    /**
     * Fixed three-choice buttons. Their click handlers pass indexes 0 to 2 to setCubeSize or
     * setCubeSpeed.
     */
    AppCompatImageView cubeSizeSmall;
    AppCompatImageView cubeSizeNormal;
    AppCompatImageView cubeSizeBig;
    AppCompatImageView cubeSpeedSlow;
    AppCompatImageView cubeSpeedNormal;
    AppCompatImageView cubeSpeedFast;
    /**
     * Display names indexed by the saved "frame" value. The order and length (16) must match the
     * frameIcons array built in onCreate, because the same index picks both the name and the
     * bitmap.
     */
    private final String[] frameNames = {"No Frame", "Frame 1", "Frame 2", "Frame 3", "Frame 4", "Frame 5", "Frame 6", "Frame 7", "Frame 8", "Frame 9", "Frame 10", "Frame 11", "Frame 12", "Frame 13", "Frame 14", "Frame 15"};
    /**
     * Seventeen names. The star loop in onCreate runs to this length and indexes starIcons with
     * it, so both arrays must stay the same length.
     */
    private final String[] starNames = {"Star 1", "Star 2", "Star 3", "Star 4", "Star 5", "Star 6", "Star 7", "Star 8", "Star 9", "Star 10", "Star 11", "Star 12", "Star 13", "Star 14", "Star 15", "Star 16", "Star 17"};
    /**
     * Its length (3) is also the offset at which the speed bitmaps start in cubeBitmaps.
     */
    private final String[] cubeSizeNames = {"Small", "Normal", "Big"};
    private final String[] cubeSpeedNames = {"Slow", "Normal", "Speed"};
    /**
     * Decoded in the order 0 small, 1 normal, 2 big, which matches the stored "cube_size" values.
     */
    private final int[] cubeSizeIcons = {R.drawable.ic_cube_small, R.drawable.ic_cube_normal, R.drawable.ic_cube_large};
    /**
     * Rendered through a Drawable onto a canvas, in the order of the stored "cube_speed" values 0
     * to 2.
     */
    private final int[] cubeSpeedIcons = {R.drawable.ic_slow10, R.drawable.ic_medium10, R.drawable.ic_speed10};
    /**
     * Working copy of the picked Uris that PhotoLoadTask iterates. It is cleared and refilled on
     * each gallery result.
     */
    private final ArrayList<Uri> collageUris = new ArrayList<>();
    /**
     * One editor is shared by every handler. Some paths call commit(), which writes synchronously,
     * and others call apply(), which writes in the background; either call persists whatever puts
     * are pending on the editor.
     */
    private SharedPreferences.Editor prefsEditor;
    private LoadingDialog loadingDialog;
    /**
     * These animation objects are reused for every row. The bounce animation gets an elastic
     * interpolator in onCreate.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation bounceAnimation;
    /**
     * Icons scaled to 20 by 20 are kept here so that a click or the saved index can set the
     * matching selected image without decoding again.
     */
    private ArrayList<Bitmap> frameBitmaps;
    private ArrayList<Bitmap> starBitmaps;
    // size icons first, followed by the speed icons
    private ArrayList<Bitmap> cubeBitmaps;
    // even value means touch is currently off
    private int touchState = 2;
    /**
     * Kept so that onDestroy can cancel the most recent load.
     */
    private PhotoLoadTask photoLoadTask;
    /**
     * Parsed from the saved "single_photo_image" string. It stays null when no photo has been
     * stored.
     */
    private Uri singlePhotoUri;
    /**
     * Full decoded single photo. The 40 by 40 preview is scaled from it.
     */
    private Bitmap selectedSingleBitmap;
    /**
     * Starts as the scaled default picture and is replaced by the preview of the user's photo when
     * one loads.
     */
    private Bitmap singlePhotoBitmap;
    /**
     * 40 by 40 icon shown while single-photo mode is off.
     */
    private Bitmap singlePhotoOffBitmap;

    /**
     * Opens CropImage for the picked image with a 3:4 aspect and a 300 by 400 output size, and the
     * two agree because 300/400 = 3/4. The result comes back under request code 101, where the
     * returned data Uri is loaded as the single photo. Any exception while building or starting
     * the intent is only printed.
     */
    private void startCrop(Uri imageUri) {
        try {
            Intent cropIntent = new Intent(this.getApplicationContext(), CropImage.class);
            cropIntent.putExtra("image-path", imageUri);
            cropIntent.putExtra("set_wall", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 4);
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 400);
            this.startActivityForResult(cropIntent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the size choice, collapses the size row back to its label, and shows the chosen icon.
     * sizeValue doubles as the cubeBitmaps index, so "2" shows the third size icon. commit()
     * finishes the write before the UI update runs.
     */
    private void setCubeSize(String sizeValue, String sizeName) {
        try {
            // Stored as a string, matching the getString and parseInt read in onCreate.
            this.prefsEditor.putString("cube_size", sizeValue);
            this.prefsEditor.commit();
            this.cubeSizeList.startAnimation(this.slideOutAnimation);
            this.cubeSizeList.setVisibility(View.INVISIBLE);
            this.cubeSizeTextLayout.startAnimation(this.slideInAnimation);
            this.cubeSizeTextLayout.setVisibility(View.VISIBLE);
            this.cubeSizeImageSelected.startAnimation(this.bounceAnimation);
            this.cubeSizeImageSelected.setImageBitmap(this.cubeBitmaps.get(Integer.parseInt(sizeValue)));
            this.cubeSizeText.setText(String.format("%s%s", this.getString(R.string.cube_current), sizeName));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as setCubeSize, but for speed. The speed icons sit after the three size icons in
     * cubeBitmaps, so the index is cubeSizeNames.length plus the value: "2" gives 3 + 2 = 5, the
     * last speed icon.
     */
    private void setCubeSpeed(String speedValue, String speedName) {
        try {
            this.prefsEditor.putString("cube_speed", speedValue);
            this.prefsEditor.commit();
            this.cubeSpeedList.startAnimation(this.slideOutAnimation);
            this.cubeSpeedList.setVisibility(View.INVISIBLE);
            this.cubeSpeedTextLayout.startAnimation(this.slideInAnimation);
            this.cubeSpeedTextLayout.setVisibility(View.VISIBLE);
            this.cubeSpeedImageSelected.startAnimation(this.bounceAnimation);
            this.cubeSpeedImageSelected.setImageBitmap(this.cubeBitmaps.get(this.cubeSizeNames.length + Integer.parseInt(speedValue)));
            this.cubeSpeedText.setText(String.format("%s%s", this.getString(R.string.cube_current), speedName));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes a Uri through BitmapLoader at its current size limit. Only an OutOfMemoryError leads
     * to the retry path; any other throwable from the first decode reaches the caller. If the
     * retry also fails the method returns null, so callers must handle null.
     */
    private Bitmap loadBitmap(Uri imageUri) {
        Bitmap bitmap;
        try {
            bitmap = BitmapLoader.decodeBitmap(this, imageUri);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();

            // retry with a smaller size limit, then restore the default
            try {
                // Lower limit for the second attempt. BitmapLoader.maxSize is static, so this
                // change affects every caller until it is reset below.
                BitmapLoader.maxSize = 400;
                bitmap = BitmapLoader.decodeBitmap(this, imageUri);
            } catch (OutOfMemoryError retryError) {
                retryError.printStackTrace();
                BitmapLoader.maxSize = 800;
                bitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                BitmapLoader.maxSize = 800;
                bitmap = null;
            }

            // The limit is reset on every retry path, including after a successful second decode,
            // so later loads go back to 800.
            BitmapLoader.maxSize = 800;
        }

        return bitmap;
    }

    /**
     * PhotoSelectionActivity answers under request code 1 with an "image_uri" extra, which
     * onActivityResult forwards to startCrop.
     */
    private void openPhotoPicker() {
        this.startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 1);
    }

    /**
     * Writes one cube face as a JPEG at quality 90 into the app-specific external files directory
     * and returns its absolute path. Only indexes 1 to 6 map to a file name (temp_photoN.jpg). Any
     * other index leaves photoFile null, and the method returns null without writing. Any
     * exception, including a null directory from getExternalFilesDir, is printed and also yields
     * null.
     */
    protected String saveTempPhoto(final Bitmap bitmap, int index) {
        String path = null;

        try {
            File directory = new File(this.getExternalFilesDir(null).getAbsolutePath());
            // mkdirs creates the directory when needed and just returns false when it already
            // exists.
            directory.mkdirs();
            File photoFile = null;
            switch (index) {
                case 1:
                    photoFile = new File(directory, "temp_photo1.jpg");
                    break;
                case 2:
                    photoFile = new File(directory, "temp_photo2.jpg");
                    break;
                case 3:
                    photoFile = new File(directory, "temp_photo3.jpg");
                    break;
                case 4:
                    photoFile = new File(directory, "temp_photo4.jpg");
                    break;
                case 5:
                    photoFile = new File(directory, "temp_photo5.jpg");
                    break;
                case 6:
                    photoFile = new File(directory, "temp_photo6.jpg");
            }

            if (photoFile != null) {
                // An existing face file with the same name is removed first so that the new JPEG
                // replaces it.
                if (photoFile.exists()) {
                    photoFile.delete();
                }

                FileOutputStream stream = new FileOutputStream(photoFile);
                // compress writes the whole JPEG into the stream, and flush and close finish the
                // file before the path is returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
                stream.close();
                path = photoFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. Cancelled or failed results are ignored entirely.
        if (resultCode == -1) {
            // Request code 222 finishes the screen. The switch below has no case for 222, so
            // nothing else runs for it.
            if (requestCode == 222) {
                this.finish();
            }

            // The codes match the launches in this class: 1 from openPhotoPicker, 2 from the
            // multi-photo handlers and 101 from startCrop.
            switch (requestCode) {
                case 1:
                    try {
                        // Passes the picker result straight on to the crop screen. A missing extra
                        // ends up in the catch.
                        this.startCrop((Uri) intent.getParcelableExtra("image_uri"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // Earlier picks are dropped so that the task sees only this result's Uris.
                        this.collageUris.clear();
                        this.prefsEditor.commit();
                        // When selectedUris was never set, collageUris stays empty, and the task's
                        // first face lookup throws inside its own catch.
                        if (selectedUris != null) {
                            this.collageUris.addAll(selectedUris);
                        }

                        // A new task is created for each result. The field keeps the latest one so
                        // that onDestroy can cancel it.
                        this.photoLoadTask = new PhotoCubeSettingsActivity.PhotoLoadTask();
                        this.photoLoadTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 101:
                    try {
                        // The crop screen returns the cropped image as the intent's data Uri.
                        Uri imageUri = intent.getData();
                        this.selectedSingleBitmap = this.loadBitmap(imageUri);
                        // The Uri string is stored so that onCreate can reload this photo on the
                        // next visit.
                        this.prefsEditor.putString("single_photo_image", imageUri.toString());
                        // Turning single mode on here is the counterpart of PhotoLoadTask setting
                        // it to false after a multi-photo pick.
                        this.prefsEditor.putBoolean("single_photo", true);
                        // apply() writes in the background, and the UI changes below do not wait
                        // for it.
                        this.prefsEditor.apply();
                        // 40 by 40 preview, the same size as the default and off icons.
                        this.singlePhotoBitmap = Bitmap.createScaledBitmap(this.selectedSingleBitmap, 40, 40, true);
                        this.singlePhotoImageSelected.setImageBitmap(this.singlePhotoBitmap);
                        this.singlePhotoText.setText(this.getString(R.string.enabled));
                        // Collapses the multi-photo row back to its label, which now reads
                        // disabled.
                        this.multiPhotoList.startAnimation(this.slideOutAnimation);
                        this.multiPhotoList.setVisibility(View.INVISIBLE);
                        this.multiPhotoTextLayout.startAnimation(this.slideInAnimation);
                        this.multiPhotoTextLayout.setVisibility(View.VISIBLE);
                        this.multiPhotoText.setText(this.getString(R.string.disabled));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_poto_cube__settings);

        try {
            // All settings live in the default shared preferences. The editor is kept for the
            // click handlers created below.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            this.prefsEditor = preferences.edit();
            this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
            this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
            this.bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
            // The elastic interpolator gives the selected-icon animation its spring. The shared
            // Animation is changed once here for all rows.
            ElasticInterpolator interpolator = new ElasticInterpolator(0.2D, 20.0D);
            this.bounceAnimation.setInterpolator(interpolator);
            this.frameImage = this.findViewById(R.id.frame_image);
            this.frameImageSelected = this.findViewById(R.id.frame_image_selected);
            this.frameTextLayout = this.findViewById(R.id.frame_type_text_layout);
            this.frameText = this.findViewById(R.id.frame_type_text_edit);
            this.starImage = this.findViewById(R.id.star_image);
            this.starImageSelected = this.findViewById(R.id.star_image_selected);
            this.starTextLayout = this.findViewById(R.id.star_text_layout);
            this.starText = this.findViewById(R.id.star_text_edit);
            this.cubeSizeList = this.findViewById(R.id.cubesizelyout);
            this.cubeSizeImage = this.findViewById(R.id.cubesize_image);
            this.cubeSizeImageSelected = this.findViewById(R.id.cubesize_image_selected);
            this.cubeSizeTextLayout = this.findViewById(R.id.cubesize_text_layout);
            this.cubeSizeText = this.findViewById(R.id.cubesize_text_edit);
            this.cubeSpeedList = this.findViewById(R.id.cubespeedlyout);
            this.cubeSpeedImage = this.findViewById(R.id.cubespeed_image);
            this.cubeSpeedImageSelected = this.findViewById(R.id.cubespeed_image_selected);
            this.cubeSpeedTextLayout = this.findViewById(R.id.cubespeed_text_layout);
            this.cubeSpeedText = this.findViewById(R.id.cubespeed_text_edit);
            this.cubeOnOffImage = this.findViewById(R.id.cubeonoff_image);
            this.cubeOnOffImageSelected = this.findViewById(R.id.cubeonoff_image_selected);
            this.cubeOnOffTextLayout = this.findViewById(R.id.cubeonoff_text_layout);
            this.cubeOnOffText = this.findViewById(R.id.cubeonoff_text_edit);
            this.singlePhotoImage = this.findViewById(R.id.singlephoto_image);
            this.singlePhotoImageSelected = this.findViewById(R.id.singlephoto_image_selected);
            this.singlePhotoTextLayout = this.findViewById(R.id.singlephoto_text_layout);
            this.singlePhotoText = this.findViewById(R.id.singlephoto_text_edit);
            this.multiPhotoList = this.findViewById(R.id.multiphotolay);
            this.multiPhotoImage = this.findViewById(R.id.multiphoto_image);
            this.multiPhotoTextLayout = this.findViewById(R.id.multiphoto_text_layout);
            this.multiPhotoText = this.findViewById(R.id.multiphoto_text_edit);
            this.cubeSizeSmall = this.findViewById(R.id.cubesize_small);
            this.cubeSizeNormal = this.findViewById(R.id.cubesize_normal);
            this.cubeSizeBig = this.findViewById(R.id.cubesize_big);
            this.cubeSpeedSlow = this.findViewById(R.id.cubespeed_slow);
            this.cubeSpeedNormal = this.findViewById(R.id.cubespeed_normal);
            this.cubeSpeedFast = this.findViewById(R.id.cubespeed_speed);
            // Views are listed in size order so that the loop index lines up with cubeSizeIcons
            // and cubeBitmaps.
            AppCompatImageView[] sizeViews = new AppCompatImageView[]{this.cubeSizeSmall, this.cubeSizeNormal, this.cubeSizeBig};
            this.cubeBitmaps = new ArrayList();
            int index;
            int loopCount;

            // Adds the three size icons at cubeBitmaps positions 0 to 2. Each is scaled to 40 by
            // 40 and also set on its button.
            for (index = 0; index < this.cubeSizeIcons.length; ++index) {
                Bitmap icon = BitmapFactory.decodeResource(this.getResources(), this.cubeSizeIcons[index]);
                Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, 40, 40, true);
                this.cubeBitmaps.add(scaledIcon);
                sizeViews[index].setImageBitmap(scaledIcon);
            }

            AppCompatImageView[] speedViews = new AppCompatImageView[]{this.cubeSpeedSlow, this.cubeSpeedNormal, this.cubeSpeedFast};
            loopCount = 0;

            // Speed icons are drawn through a Drawable onto a Canvas at the drawable's intrinsic
            // size instead of being decoded with BitmapFactory. If the drawable can't be loaded,
            // or an OutOfMemoryError occurs while drawing, speedBitmap stays null and both the
            // list add and the button image are skipped.
            while (loopCount < this.cubeSpeedIcons.length) {
                Bitmap speedBitmap = null;
                Drawable drawable = AppCompatResources.getDrawable(this.getApplicationContext(), this.cubeSpeedIcons[loopCount]);
                if (drawable != null) {
                    try {
                        speedBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(speedBitmap);
                        // The bounds are set to the full canvas so that the drawable fills the
                        // bitmap it is drawn into.
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                if (speedBitmap != null) {
                    this.cubeBitmaps.add(speedBitmap);
                    speedViews[loopCount].setImageBitmap(speedBitmap);
                }

                ++loopCount;
            }

            this.frameBitmaps = new ArrayList();
            // Sixteen resources in the same order as frameNames, so index 0, the no-frame icon,
            // pairs with "No Frame".
            int[] frameIcons = new int[]{R.drawable.ic_no_frame, R.drawable.pinkframe, R.drawable.heartframe, R.drawable.flowerframe, R.drawable.star_frame, R.drawable.pentagon_frame, R.drawable.f11, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5, R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9, R.drawable.f10};
            this.frameList = this.findViewById(R.id.frameslyout);
            // One LayoutParams instance with 5 px margins is shared by every frame and star item.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(5, 5, 5, 5);

            for (loopCount = 0; loopCount < frameIcons.length; ++loopCount) {
                ImageView frameView = new ImageView(this.getApplicationContext());
                Bitmap frameBitmap = BitmapFactory.decodeResource(this.getResources(), frameIcons[loopCount]);
                // Icons are shrunk to 20 by 20 before they are displayed and cached in
                // frameBitmaps.
                frameBitmap = Bitmap.createScaledBitmap(frameBitmap, 20, 20, true);
                this.frameBitmaps.add(frameBitmap);
                frameView.setImageBitmap(frameBitmap);
                frameView.setPadding(10, 10, 10, 10);
                frameView.setLayoutParams(itemParams);
                frameView.setBackgroundResource(R.drawable.settings_circle3_icon);
                // Copied into an effectively final local so that each click handler keeps its own
                // index.
                final int frameIndex = loopCount;
                frameView.setOnClickListener((clickedView) -> {
                    try {
                        // Stored as a string index, the same form that is read back below with
                        // getString and Integer.parseInt.
                        this.prefsEditor.putString("frame", String.valueOf(frameIndex));
                        this.prefsEditor.apply();
                        this.frameList.startAnimation(this.slideOutAnimation);
                        // Picking a frame closes the row and shows the label with the new name and
                        // icon.
                        this.frameList.setVisibility(View.GONE);
                        this.frameTextLayout.startAnimation(this.slideInAnimation);
                        this.frameTextLayout.setVisibility(View.VISIBLE);
                        this.frameText.setText(String.format("%s%s", this.getString(R.string.current_cube), this.frameNames[frameIndex]));
                        this.frameImageSelected.startAnimation(this.bounceAnimation);
                        this.frameImageSelected.setImageBitmap(this.frameBitmaps.get(frameIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
                this.frameList.addView(frameView);
            }

            // The default "0" selects "No Frame" and the first frame icon when nothing is saved.
            // The parsed value is the index into both frameNames and frameBitmaps.
            String savedFrame = preferences.getString("frame", "0");
            // Read here, but used only later in the single-photo section.
            String savedPhoto = preferences.getString("single_photo_image", null);
            if (savedPhoto != null) {
                this.singlePhotoUri = Uri.parse(savedPhoto);
            }

            loopCount = 0;
            if (savedFrame != null) {
                loopCount = Integer.parseInt(savedFrame);
            }

            this.frameText.setText(String.format("%s%s", this.getString(R.string.current_cube), this.frameNames[loopCount]));
            this.frameImageSelected.setImageBitmap(this.frameBitmaps.get(loopCount));
            // An open frame row is closed. Otherwise an open star row is closed first, so that
            // only one of the two pickers shows, and then the frame row opens. starList is
            // assigned further down, which works because this handler runs only on a click after
            // onCreate has finished.
            this.frameImage.setOnClickListener((clickedView) -> {
                try {
                    if (PhotoCubeSettingsActivity.this.frameList.getVisibility() != View.GONE) {
                        this.frameList.startAnimation(this.slideOutAnimation);
                        this.frameList.setVisibility(View.GONE);
                        this.frameTextLayout.startAnimation(this.slideInAnimation);
                        this.frameTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (PhotoCubeSettingsActivity.this.starList.getVisibility() == View.VISIBLE) {
                            this.starList.startAnimation(this.slideOutAnimation);
                            this.starList.setVisibility(View.GONE);
                            this.starTextLayout.startAnimation(this.slideInAnimation);
                            this.starTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.frameTextLayout.startAnimation(this.slideOutAnimation);
                        this.frameTextLayout.setVisibility(View.INVISIBLE);
                        this.frameList.startAnimation(this.slideInAnimation);
                        this.frameList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // The label behaves exactly like the frame icon, so tapping either one toggles the
            // row.
            this.frameTextLayout.setOnClickListener((clickedView) -> {
                try {
                    if (PhotoCubeSettingsActivity.this.frameList.getVisibility() != View.GONE) {
                        this.frameList.startAnimation(this.slideOutAnimation);
                        this.frameList.setVisibility(View.GONE);
                        this.frameTextLayout.startAnimation(this.slideInAnimation);
                        this.frameTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (PhotoCubeSettingsActivity.this.starList.getVisibility() == View.VISIBLE) {
                            this.starList.startAnimation(this.slideOutAnimation);
                            this.starList.setVisibility(View.GONE);
                            this.starTextLayout.startAnimation(this.slideInAnimation);
                            this.starTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.frameTextLayout.startAnimation(this.slideOutAnimation);
                        this.frameTextLayout.setVisibility(View.INVISIBLE);
                        this.frameList.startAnimation(this.slideInAnimation);
                        this.frameList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            this.starBitmaps = new ArrayList();
            // Seventeen star resources, index-aligned with starNames.
            int[] starIcons = new int[]{R.drawable.gstar1, R.drawable.gstar2, R.drawable.gstar3, R.drawable.gstar4, R.drawable.gstar5, R.drawable.gstar6, R.drawable.gstar7, R.drawable.gstar8, R.drawable.gstar9, R.drawable.gstar10, R.drawable.gstar11, R.drawable.gstar12, R.drawable.gstar13, R.drawable.gstar14, R.drawable.gstar15, R.drawable.gstar16, R.drawable.gstar17};
            this.starList = this.findViewById(R.id.starlyout);

            // The loop bound comes from starNames, so starIcons must be at least as long.
            for (index = 0; index < this.starNames.length; ++index) {
                ImageView starView = new ImageView(this.getApplicationContext());
                Bitmap starBitmap = BitmapFactory.decodeResource(this.getResources(), starIcons[index]);
                starBitmap = Bitmap.createScaledBitmap(starBitmap, 20, 20, true);
                this.starBitmaps.add(starBitmap);
                starView.setImageBitmap(starBitmap);
                starView.setPadding(10, 10, 10, 10);
                starView.setLayoutParams(itemParams);
                starView.setBackgroundResource(R.drawable.settings_circle4_icon);
                final int starIndex = index;
                starView.setOnClickListener((clickedView) -> {
                    try {
                        this.prefsEditor.putString("star", String.valueOf(starIndex));
                        // The star choice uses commit() while the frame choice uses apply(). Both
                        // end up in the same preference file.
                        this.prefsEditor.commit();
                        this.starList.startAnimation(this.slideOutAnimation);
                        this.starList.setVisibility(View.GONE);
                        this.starTextLayout.startAnimation(this.slideInAnimation);
                        this.starTextLayout.setVisibility(View.VISIBLE);
                        this.starText.setText(String.format("%s%s", this.getString(R.string.current_cube), this.starNames[starIndex]));
                        this.starImageSelected.startAnimation(this.bounceAnimation);
                        this.starImageSelected.setImageBitmap(this.starBitmaps.get(starIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
                this.starList.addView(starView);
            }

            // Restored the same way as the frame: the default "0" shows Star 1.
            String savedStar = preferences.getString("star", "0");
            index = 0;
            if (savedStar != null) {
                index = Integer.parseInt(savedStar);
            }

            this.starText.setText(String.format("%s%s", this.getString(R.string.current_cube), this.starNames[index]));
            this.starImageSelected.setImageBitmap(this.starBitmaps.get(index));
            // Mirror of the frame toggle. It closes the frame row if it is open, so that only one
            // picker is visible.
            this.starImage.setOnClickListener((clickedView) -> {
                try {
                    if (PhotoCubeSettingsActivity.this.starList.getVisibility() != View.GONE) {
                        this.starList.startAnimation(this.slideOutAnimation);
                        this.starList.setVisibility(View.GONE);
                        this.starTextLayout.startAnimation(this.slideInAnimation);
                        this.starTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (PhotoCubeSettingsActivity.this.frameList.getVisibility() == View.VISIBLE) {
                            this.frameList.startAnimation(this.slideOutAnimation);
                            this.frameList.setVisibility(View.GONE);
                            this.frameTextLayout.startAnimation(this.slideInAnimation);
                            this.frameTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.starTextLayout.startAnimation(this.slideOutAnimation);
                        this.starTextLayout.setVisibility(View.INVISIBLE);
                        this.starList.startAnimation(this.slideInAnimation);
                        this.starList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            this.starTextLayout.setOnClickListener((clickedView) -> {
                try {
                    if (PhotoCubeSettingsActivity.this.starList.getVisibility() != View.GONE) {
                        this.starList.startAnimation(this.slideOutAnimation);
                        this.starList.setVisibility(View.GONE);
                        this.starTextLayout.startAnimation(this.slideInAnimation);
                        this.starTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (PhotoCubeSettingsActivity.this.frameList.getVisibility() == View.VISIBLE) {
                            this.frameList.startAnimation(this.slideOutAnimation);
                            this.frameList.setVisibility(View.GONE);
                            this.frameTextLayout.startAnimation(this.slideInAnimation);
                            this.frameTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.starTextLayout.startAnimation(this.slideOutAnimation);
                        this.starTextLayout.setVisibility(View.INVISIBLE);
                        this.starList.startAnimation(this.slideInAnimation);
                        this.starList.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Restores the saved size. The index picks both the name and the cubeBitmaps entry, 0
            // to 2.
            String savedValue = preferences.getString("cube_size", "0");
            int savedIndex = 0;
            if (savedValue != null) {
                savedIndex = Integer.parseInt(savedValue);
            }

            this.cubeSizeText.setText(String.format("%s%s", this.getString(R.string.current_cube), this.cubeSizeNames[savedIndex]));
            this.cubeSizeImageSelected.setImageBitmap(this.cubeBitmaps.get(savedIndex));
            // The size row is tracked as INVISIBLE rather than GONE. When it is closed, an open
            // speed row is closed first and then the size row opens. In any other state the size
            // row is closed.
            this.cubeSizeImage.setOnClickListener((clickedView) -> {
                try {
                    if (PhotoCubeSettingsActivity.this.cubeSizeList.getVisibility() == View.INVISIBLE) {
                        if (PhotoCubeSettingsActivity.this.cubeSpeedList.getVisibility() == View.VISIBLE) {
                            this.cubeSpeedList.startAnimation(this.slideOutAnimation);
                            this.cubeSpeedList.setVisibility(View.INVISIBLE);
                            this.cubeSpeedTextLayout.startAnimation(this.slideInAnimation);
                            this.cubeSpeedTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.cubeSizeTextLayout.startAnimation(this.slideOutAnimation);
                        this.cubeSizeTextLayout.setVisibility(View.INVISIBLE);
                        this.cubeSizeList.startAnimation(this.slideInAnimation);
                        this.cubeSizeList.setVisibility(View.VISIBLE);
                    } else {
                        this.cubeSizeList.startAnimation(this.slideOutAnimation);
                        this.cubeSizeList.setVisibility(View.INVISIBLE);
                        this.cubeSizeTextLayout.startAnimation(this.slideInAnimation);
                        this.cubeSizeTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Same toggle as the size icon.
            this.cubeSizeTextLayout.setOnClickListener((clickedView) -> {
                try {

                    if (PhotoCubeSettingsActivity.this.cubeSizeList.getVisibility() == View.INVISIBLE) {
                        if (PhotoCubeSettingsActivity.this.cubeSpeedList.getVisibility() == View.VISIBLE) {
                            this.cubeSpeedList.startAnimation(this.slideOutAnimation);
                            this.cubeSpeedList.setVisibility(View.INVISIBLE);
                            this.cubeSpeedTextLayout.startAnimation(this.slideInAnimation);
                            this.cubeSpeedTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.cubeSizeTextLayout.startAnimation(this.slideOutAnimation);
                        this.cubeSizeTextLayout.setVisibility(View.INVISIBLE);
                        this.cubeSizeList.startAnimation(this.slideInAnimation);
                        this.cubeSizeList.setVisibility(View.VISIBLE);
                    } else {
                        this.cubeSizeList.startAnimation(this.slideOutAnimation);
                        this.cubeSizeList.setVisibility(View.INVISIBLE);
                        this.cubeSizeTextLayout.startAnimation(this.slideInAnimation);
                        this.cubeSizeTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Each button passes its fixed index and the matching name, and setCubeSize saves the
            // choice and redraws.
            this.cubeSizeSmall.setOnClickListener((clickedView) -> {
                this.setCubeSize("0", this.cubeSizeNames[0]);
            });
            this.cubeSizeNormal.setOnClickListener((clickedView) -> {
                this.setCubeSize("1", this.cubeSizeNames[1]);
            });
            this.cubeSizeBig.setOnClickListener((clickedView) -> {
                this.setCubeSize("2", this.cubeSizeNames[2]);
            });
            // Reuses savedValue and savedIndex for the speed setting.
            savedValue = preferences.getString("cube_speed", "0");
            savedIndex = 0;
            if (savedValue != null) {
                savedIndex = Integer.parseInt(savedValue);
            }

            this.cubeSpeedText.setText(String.format("%s%s", this.getString(R.string.current_cube), this.cubeSpeedNames[savedIndex]));
            // Offset by the three size icons, so a saved "1" shows cubeBitmaps entry 4.
            this.cubeSpeedImageSelected.setImageBitmap(this.cubeBitmaps.get(this.cubeSizeNames.length + savedIndex));
            // Mirror of the size toggle. It closes an open size row first.
            this.cubeSpeedImage.setOnClickListener((clickedView) -> {
                try {
                    if (PhotoCubeSettingsActivity.this.cubeSpeedList.getVisibility() == View.INVISIBLE) {
                        if (PhotoCubeSettingsActivity.this.cubeSizeList.getVisibility() == View.VISIBLE) {
                            this.cubeSizeList.startAnimation(this.slideOutAnimation);
                            this.cubeSizeList.setVisibility(View.INVISIBLE);
                            this.cubeSizeTextLayout.startAnimation(this.slideInAnimation);
                            this.cubeSizeTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.cubeSpeedTextLayout.startAnimation(this.slideOutAnimation);
                        this.cubeSpeedTextLayout.setVisibility(View.INVISIBLE);
                        this.cubeSpeedList.startAnimation(this.slideInAnimation);
                        this.cubeSpeedList.setVisibility(View.VISIBLE);
                    } else {
                        this.cubeSpeedList.startAnimation(this.slideOutAnimation);
                        this.cubeSpeedList.setVisibility(View.INVISIBLE);
                        this.cubeSpeedTextLayout.startAnimation(this.slideInAnimation);
                        this.cubeSpeedTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            this.cubeSpeedTextLayout.setOnClickListener((clickedView) -> {
                try {
                    if (PhotoCubeSettingsActivity.this.cubeSpeedList.getVisibility() == View.INVISIBLE) {
                        if (PhotoCubeSettingsActivity.this.cubeSizeList.getVisibility() == View.VISIBLE) {
                            this.cubeSizeList.startAnimation(this.slideOutAnimation);
                            this.cubeSizeList.setVisibility(View.INVISIBLE);
                            this.cubeSizeTextLayout.startAnimation(this.slideInAnimation);
                            this.cubeSizeTextLayout.setVisibility(View.VISIBLE);
                        }

                        this.cubeSpeedTextLayout.startAnimation(this.slideOutAnimation);
                        this.cubeSpeedTextLayout.setVisibility(View.INVISIBLE);
                        this.cubeSpeedList.startAnimation(this.slideInAnimation);
                        this.cubeSpeedList.setVisibility(View.VISIBLE);
                    } else {
                        this.cubeSpeedList.startAnimation(this.slideOutAnimation);
                        this.cubeSpeedList.setVisibility(View.INVISIBLE);
                        this.cubeSpeedTextLayout.startAnimation(this.slideInAnimation);
                        this.cubeSpeedTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            this.cubeSpeedSlow.setOnClickListener((clickedView) -> {
                this.setCubeSpeed("0", this.cubeSpeedNames[0]);
            });
            this.cubeSpeedNormal.setOnClickListener((clickedView) -> {
                this.setCubeSpeed("1", this.cubeSpeedNames[1]);
            });
            this.cubeSpeedFast.setOnClickListener((clickedView) -> {
                this.setCubeSpeed("2", this.cubeSpeedNames[2]);
            });
            // Touch defaults to on when the preference has never been written.
            boolean touchEnabled = preferences.getBoolean("touch", true);
            if (touchEnabled) {
                // 3 means on and 2 means off. The handlers step the value by one, so it alternates
                // between these two. Example: starting at 3, a tap sees 3 % 2 = 1, saves false and
                // drops to 2; the next tap sees 0, saves true and returns to 3.
                this.touchState = 3;
                this.cubeOnOffImageSelected.setImageResource(R.drawable.ic_touchon);
                this.cubeOnOffText.setText(R.string.cube_current_on);
            } else {
                this.touchState = 2;
                this.cubeOnOffImageSelected.setImageResource(R.drawable.ic_touchoff);
                this.cubeOnOffText.setText(R.string.cube_current_off);
            }

            // Flips the touch preference according to the parity of touchState and updates the
            // icon and label.
            this.cubeOnOffImage.setOnClickListener((clickedView) -> {
                try {
                    if (this.touchState % 2 == 0) {
                        this.prefsEditor.putBoolean("touch", true);
                        this.prefsEditor.commit();
                        this.cubeOnOffImageSelected.setImageResource(R.drawable.ic_touchon);
                        this.cubeOnOffText.setText(R.string.cube_current_on);
                        ++this.touchState;
                    } else {
                        this.prefsEditor.putBoolean("touch", false);
                        this.prefsEditor.commit();
                        this.cubeOnOffImageSelected.setImageResource(R.drawable.ic_touchoff);
                        this.cubeOnOffText.setText(R.string.cube_current_off);
                        --this.touchState;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // A click on the label does the same flip as a click on the icon.
            this.cubeOnOffTextLayout.setOnClickListener((clickedView) -> {
                try {
                    if (this.touchState % 2 == 0) {
                        this.prefsEditor.putBoolean("touch", true);
                        this.prefsEditor.commit();
                        this.cubeOnOffImageSelected.setImageResource(R.drawable.ic_touchon);
                        this.cubeOnOffText.setText(R.string.cube_current_on);
                        ++this.touchState;
                    } else {
                        this.prefsEditor.putBoolean("touch", false);
                        this.prefsEditor.commit();
                        this.cubeOnOffImageSelected.setImageResource(R.drawable.ic_touchoff);
                        this.cubeOnOffText.setText(R.string.cube_current_off);
                        --this.touchState;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Default picture, scaled to the same 40 by 40 preview size used for picked photos.
            this.singlePhotoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.defaltpic, null);
            this.singlePhotoBitmap = Bitmap.createScaledBitmap(this.singlePhotoBitmap, 40, 40, true);
            this.singlePhotoOffBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_cube_sigleimageoff, null);
            this.singlePhotoOffBitmap = Bitmap.createScaledBitmap(this.singlePhotoOffBitmap, 40, 40, true);
            singlePhotoEnabled = preferences.getBoolean("single_photo", true);
            if (singlePhotoEnabled) {
                // The saved photo is used only when its Uri decodes. Otherwise the default picture
                // stays as the preview.
                if (this.singlePhotoUri != null && this.loadBitmap(this.singlePhotoUri) != null) {
                    this.selectedSingleBitmap = this.loadBitmap(this.singlePhotoUri);
                    this.singlePhotoBitmap = Bitmap.createScaledBitmap(this.selectedSingleBitmap, 40, 40, true);
                }

                this.singlePhotoImageSelected.setImageBitmap(this.singlePhotoBitmap);
                this.singlePhotoText.setText(R.string.enabled);
            } else {
                // Multi-photo mode: the row is shown at once, without animation, and rebuilt from
                // the face files saved by an earlier PhotoLoadTask run.
                this.singlePhotoText.setText(R.string.disabled);
                this.singlePhotoImageSelected.setImageBitmap(this.singlePhotoOffBitmap);
                this.multiPhotoTextLayout.setVisibility(View.INVISIBLE);
                this.multiPhotoList.setVisibility(View.VISIBLE);
                this.multiPhotoList.removeAllViews();
                LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                photoParams.setMargins(2, 2, 2, 2);

                // Six slots, one per cube face. Each case also sets the matching
                // CollageConfig.photoPathN to the file's absolute path, so the paths are published
                // even when no picture is decoded. The try inside the loop means that a failed
                // slot drops only its own thumbnail and the loop goes on.
                for (loopCount = 0; loopCount < 6; ++loopCount) {
                    try {
                        ImageView photoView = new ImageView(this.getApplicationContext());
                        Bitmap photo = null;
                        switch (loopCount) {
                            case 0:
                                File photoFile1 = new File(this.getExternalFilesDir(null).getAbsolutePath(), "temp_photo1.jpg");
                                if (!photoFile1.exists()) {
                                    photoFile1.mkdirs();
                                }

                                // The assignment inside the call stores the path and passes it to
                                // decodeFile in one step.
                                photo = BitmapFactory.decodeFile(CollageConfig.photoPath1 = photoFile1.getAbsolutePath());
                                break;
                            case 1:
                                File photoFile2 = new File(this.getExternalFilesDir(null).getAbsolutePath(), "temp_photo2.jpg");
                                if (!photoFile2.exists()) {
                                    photoFile2.mkdirs();
                                }

                                photo = BitmapFactory.decodeFile(CollageConfig.photoPath2 = photoFile2.getAbsolutePath());
                                break;
                            case 2:
                                File photoFile3 = new File(this.getExternalFilesDir(null).getAbsolutePath(), "temp_photo3.jpg");
                                if (!photoFile3.exists()) {
                                    photoFile3.mkdirs();
                                }

                                photo = BitmapFactory.decodeFile(CollageConfig.photoPath3 = photoFile3.getAbsolutePath());
                                break;
                            case 3:
                                File photoFile4 = new File(this.getExternalFilesDir(null).getAbsolutePath(), "temp_photo4.jpg");
                                if (!photoFile4.exists()) {
                                    photoFile4.mkdirs();
                                }

                                photo = BitmapFactory.decodeFile(CollageConfig.photoPath4 = photoFile4.getAbsolutePath());
                                break;
                            case 4:
                                File photoFile5 = new File(this.getExternalFilesDir(null).getAbsolutePath(), "temp_photo5.jpg");
                                if (!photoFile5.exists()) {
                                    photoFile5.mkdirs();
                                }

                                photo = BitmapFactory.decodeFile(CollageConfig.photoPath5 = photoFile5.getAbsolutePath());
                                break;
                            case 5:
                                File photoFile6 = new File(this.getExternalFilesDir(null).getAbsolutePath(), "temp_photo6.jpg");
                                if (!photoFile6.exists()) {
                                    photoFile6.mkdirs();
                                }

                                photo = BitmapFactory.decodeFile(CollageConfig.photoPath6 = photoFile6.getAbsolutePath());
                        }

                        // Restored thumbnails are 50 by 50, with 25 px padding on a circle-box
                        // background.
                        photo = Bitmap.createScaledBitmap(photo, 50, 50, true);
                        photoView.setLayoutParams(photoParams);
                        if (photo != null) {
                            photoView.setImageBitmap(photo);
                        }

                        photoView.setPadding(25, 25, 25, 25);
                        photoView.setBackgroundResource(R.drawable.settings_circle2_box);
                        this.multiPhotoList.addView(photoView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The single-photo flow starts here: picker, then crop, then the 101 branch of
            // onActivityResult.
            this.singlePhotoImage.setOnClickListener(view -> this.openPhotoPicker());
            this.singlePhotoTextLayout.setOnClickListener(view -> this.openPhotoPicker());

            // GalleryActivity is opened with "collage" set to false, and its result arrives under
            // request code 2.
            this.multiPhotoImage.setOnClickListener(view -> {
                Intent intent = new Intent(this.getApplicationContext(), GalleryActivity.class);
                intent.putExtra("collage", false);
                this.startActivityForResult(intent, 2);
            });
            // The label starts the same launch as the icon.
            this.multiPhotoTextLayout.setOnClickListener(view -> {
                Intent intent = new Intent(this.getApplicationContext(), GalleryActivity.class);
                intent.putExtra("collage", false);
                this.startActivityForResult(intent, 2);
            });
            // Built once here and shown only while PhotoLoadTask runs. setCancellable(false) keeps
            // the user from dismissing it.
            LoadingDialog dialog = LoadingDialog.create(this);
            dialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            dialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            dialog.setDimAmount(0.5f);
            dialog.setCornerRadius(2.0f);
            dialog.setCancellable(false);
            dialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
            dialog.setAnimationSpeed(2);
            this.loadingDialog = dialog;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // The dialog is dismissed only if it is showing, and the field is cleared only in that
            // case.
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }

            if (this.photoLoadTask != null) {
                // Calls cancel on the last load task if one was started.
                this.photoLoadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the multi-photo selection. onPreExecute shows the dialog. doInBackground decodes
     * collageUris into selectedBitmaps, writes the first six as faces and posts a thumbnail
     * rebuild through runOnUiThread. onPostExecute dismisses the dialog and switches the screen
     * into multi-photo mode only when all six faces were written.
     */
    private class PhotoLoadTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Set only after all six saves have run without throwing. It decides whether onPostExecute
         * switches the mode.
         */
        private boolean facesSaved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Skips show() when the dialog is missing or already showing.
                if (PhotoCubeSettingsActivity.this.loadingDialog != null && !PhotoCubeSettingsActivity.this.loadingDialog.isShowing()) {
                    PhotoCubeSettingsActivity.this.loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void params) {
            try {
                // The static list is emptied first so that its indexes line up with collageUris
                // for this run.
                PhotoCubeSettingsActivity.selectedBitmaps.clear();

                for (int i = 0; i < PhotoCubeSettingsActivity.this.collageUris.size(); ++i) {
                    // Null is added where a Uri fails to decode, which keeps the positions
                    // aligned.
                    PhotoCubeSettingsActivity.selectedBitmaps.add(PhotoCubeSettingsActivity.this.loadBitmap(PhotoCubeSettingsActivity.this.collageUris.get(i)));
                }

                // Indexes 0 to 5 become faces 1 to 6. With fewer than six picks, get() throws
                // IndexOutOfBoundsException, the catch below prints it, and facesSaved stays
                // false. A null entry fails in createScaledBitmap and ends the same way.
                Bitmap face = PhotoCubeSettingsActivity.selectedBitmaps.get(0);
                // Each face is scaled to 256 by 256 before it is saved.
                face = Bitmap.createScaledBitmap(face, 256, 256, true);
                // saveTempPhoto's path, or null if the write failed, goes straight into
                // CollageConfig.
                CollageConfig.photoPath1 = PhotoCubeSettingsActivity.this.saveTempPhoto(face, 1);
                face = PhotoCubeSettingsActivity.selectedBitmaps.get(1);
                face = Bitmap.createScaledBitmap(face, 256, 256, true);
                CollageConfig.photoPath2 = PhotoCubeSettingsActivity.this.saveTempPhoto(face, 2);
                face = PhotoCubeSettingsActivity.selectedBitmaps.get(2);
                face = Bitmap.createScaledBitmap(face, 256, 256, true);
                CollageConfig.photoPath3 = PhotoCubeSettingsActivity.this.saveTempPhoto(face, 3);
                face = PhotoCubeSettingsActivity.selectedBitmaps.get(3);
                face = Bitmap.createScaledBitmap(face, 256, 256, true);
                CollageConfig.photoPath4 = PhotoCubeSettingsActivity.this.saveTempPhoto(face, 4);
                face = PhotoCubeSettingsActivity.selectedBitmaps.get(4);
                face = Bitmap.createScaledBitmap(face, 256, 256, true);
                CollageConfig.photoPath5 = PhotoCubeSettingsActivity.this.saveTempPhoto(face, 5);
                face = PhotoCubeSettingsActivity.selectedBitmaps.get(5);
                face = Bitmap.createScaledBitmap(face, 256, 256, true);
                CollageConfig.photoPath6 = PhotoCubeSettingsActivity.this.saveTempPhoto(face, 6);
                this.facesSaved = true;
                // View changes go through runOnUiThread, which runs them on the UI thread. Every
                // entry in selectedBitmaps gets a thumbnail, including any beyond the six faces.
                PhotoCubeSettingsActivity.this.runOnUiThread(() -> {
                    try {
                        PhotoCubeSettingsActivity.this.multiPhotoList.removeAllViews();
                        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        photoParams.setMargins(2, 2, 2, 2);

                        for (int i = 0; i < PhotoCubeSettingsActivity.selectedBitmaps.size(); ++i) {
                            ImageView photoView = new ImageView(PhotoCubeSettingsActivity.this.getApplicationContext());
                            Bitmap thumbnail = PhotoCubeSettingsActivity.selectedBitmaps.get(i);
                            thumbnail = Bitmap.createScaledBitmap(thumbnail, 50, 50, true);
                            photoView.setLayoutParams(photoParams);
                            photoView.setImageBitmap(thumbnail);
                            photoView.setPadding(25, 25, 25, 25);
                            // Fresh picks use the settings_box background, while thumbnails
                            // restored in onCreate use settings_circle2_box.
                            photoView.setBackgroundResource(R.drawable.settings_box);
                            PhotoCubeSettingsActivity.this.multiPhotoList.addView(photoView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception printError) {
                    printError.printStackTrace();
                }
            }

            // The result value is unused; onPostExecute checks facesSaved instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The dialog is dismissed whether or not the load succeeded.
                if (PhotoCubeSettingsActivity.this.loadingDialog != null && PhotoCubeSettingsActivity.this.loadingDialog.isShowing()) {
                    PhotoCubeSettingsActivity.this.loadingDialog.dismiss();
                }

                // A failed or partial load leaves the single-photo state and its preference
                // unchanged.
                if (!this.facesSaved) {
                    return;
                }

                // Opens the thumbnail row, marks multi-photo as enabled and marks single photo as
                // disabled.
                PhotoCubeSettingsActivity.this.multiPhotoTextLayout.startAnimation(PhotoCubeSettingsActivity.this.slideOutAnimation);
                PhotoCubeSettingsActivity.this.multiPhotoTextLayout.setVisibility(View.INVISIBLE);
                PhotoCubeSettingsActivity.this.multiPhotoList.startAnimation(PhotoCubeSettingsActivity.this.slideInAnimation);
                PhotoCubeSettingsActivity.this.multiPhotoList.setVisibility(View.VISIBLE);
                PhotoCubeSettingsActivity.this.multiPhotoText.setText(PhotoCubeSettingsActivity.this.getString(R.string.enabled));
                PhotoCubeSettingsActivity.this.singlePhotoText.setText(PhotoCubeSettingsActivity.this.getString(R.string.disabled));
                PhotoCubeSettingsActivity.this.singlePhotoImageSelected.startAnimation(PhotoCubeSettingsActivity.this.bounceAnimation);
                PhotoCubeSettingsActivity.this.singlePhotoImageSelected.setImageBitmap(PhotoCubeSettingsActivity.this.singlePhotoOffBitmap);
                // Saves the mode so that the next onCreate rebuilds the multi-photo row from the
                // saved face files.
                PhotoCubeSettingsActivity.this.prefsEditor.putBoolean("single_photo", false);
                PhotoCubeSettingsActivity.this.prefsEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onError(Exception error) {
        }
    }
}
