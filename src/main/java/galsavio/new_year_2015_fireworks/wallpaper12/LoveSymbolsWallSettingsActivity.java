/*
 * Lets the user set up a live wallpaper's love-symbol overlay and stores each choice in the
 * default SharedPreferences through one shared editor. onCreate reads the saved keys and restores
 * the on/off state, the two photo slots, the symbol, shape, quantity and border colors. It then
 * wires click listeners that write new values back or slide an option list in or out. Picking a
 * photo is a two-step chain: pickImage starts a gallery pick (request 1), onActivityResult turns
 * the result into a file path and calls startCrop (request 101), and the cropped file is
 * downsampled, saved through BitmapLoader and recorded under the photo keys. Those photo keys also
 * decide whether the symbols may be switched off, so the photo flow and the on/off toggle share
 * state through preferences.
 */
package galsavio.new_year_2015_fireworks.wallpaper12;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.ColorPickerDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.interpolator.ElasticInterpolator;
import galsavio.new_year_2015_fireworks.wallpaper12.crop.CropImage;

import java.util.ArrayList;

public class LoveSymbolsWallSettingsActivity extends AppCompatActivity {
    /**
     * Pixel size of the display, read in onCreate. The width sets the size of the second photo's
     * preview, and the exact pair 320x480 selects a smaller decode target in decodeSampledBitmap.
     */
    private int screenWidth, screenHeight;
    /**
     * The single editor from the default preferences, shared by every listener. Each change is put
     * on this same instance and then committed or applied.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Scaled icons kept in the same order as their drawable arrays, so a stored index maps
     * straight to its bitmap when the current choice is shown again.
     */
    private ArrayList<Bitmap> symbolBitmaps, shapeBitmaps;
    /**
     * Indexed by the stored "symbols" value, 0 to 4, in the same order as the five symbol
     * drawables built in onCreate.
     */
    private final String[] symbolNames = {"Symbol 1", "Symbol 2", "Symbol 3", "Symbol 4", "Symbol 5"};
    /**
     * Indexed by the stored "shapes" value, 0 to 5, matching the six shape drawables. The default
     * index 3 reads "Love Symbol".
     */
    private final String[] shapeNames = {"Circle", "Vertical Oval", "Horizontal Oval", "Love Symbol", "Star", "Square"};
    /**
     * Indexed by the stored "quantity" value: "0" is Few, "1" Normal and "2" Many.
     */
    private final String[] quantityNames = {"Few", "Normal", "Many"};
    /**
     * Copied into quantityIcons in this order, so index 0, 1 and 2 give the few, normal and many
     * indicator icons.
     */
    private final int[] quantityIconIds = {R.drawable.ic_few10, R.drawable.ic_normal10, R.drawable.ic_many10};
    /**
     * Listed as many, normal, few, the same order as the view array they are paired with in
     * onCreate, so each choice button shows its own icon.
     */
    private final int[] quantityButtonIconIds = {R.drawable.ic_many10, R.drawable.ic_normal10, R.drawable.ic_few10};
    private ArrayList<Integer> quantityIcons;
    /**
     * Passed as the "output" extra of the gallery pick intent used from API 19 on.
     */
    Uri imageUri;
    /**
     * Holds the latest preview thumbnail placed in a photo slot. Both onCreate and
     * onActivityResult overwrite it.
     */
    private Bitmap selectedBitmap;
    /**
     * Loaded once in onCreate. The slide-in animation runs on a layout being shown, the slide-out
     * on one being hidden, and the bounce on a preview icon that just changed.
     */
    private Animation slideLeftInAnimation, slideRightOutAnimation, bounceAnimation;
    // Odd while the symbols are on, even while they are off
    private int loveState = 3;
    /**
     * Set by the photo click listeners right before pickImage. onActivityResult reads it to choose
     * which slot, and which preference keys, the cropped image belongs to.
     */
    private boolean selectingPhoto2;
    /**
     * Built and styled at the end of onCreate, and dismissed in onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Preview views at the side of each settings row, showing the current value of that setting.
     */
    private AppCompatImageView photo1Selected, photo2Selected, loveSymbolsOnOffSelected, loveSymbolsSelectionSelected, shapesSelected, quantitySelected,
            borderColor1Selected, borderColor2Selected;
    AppCompatImageView borderColor1Button, borderColor2Button, quantityFewButton, quantityNormalButton, quantityManyButton;
    /**
     * Each option row pairs a list layout holding the choices with a text layout showing the
     * current value. The listeners swap which one of the pair is visible.
     */
    private LinearLayout loveSymbolsListLayout, shapesLayout, quantityLayout, loveSymbolsSelectionTextLayout, shapesTextLayout, quantityTextLayout;
    /**
     * Top-level rows that the on/off state shows or hides: the symbol row while symbols are on,
     * and the shape and border-color rows while they are off.
     */
    LinearLayout borderColor1Layout, borderColor2Layout, loveSymbolsSelectionMainLayout, shapesMainLayout;
    private TextView loveSymbolsOnOffText, loveSymbolsSelectionText, shapesText, quantityText;

    /**
     * Saves a quantity choice and collapses the choice list back to the current-value text.
     * quantityValue must be "0", "1" or "2", because it is parsed and used as an index into
     * quantityIcons; for "2" the preview gets ic_many10. Any exception is only printed, and
     * whatever steps ran before it stay done.
     */
    private void selectQuantity(String quantityValue, String qName) {
        try {
            prefsEditor.putString("quantity", quantityValue);
            // commit writes synchronously, so the value is stored before the views change.
            prefsEditor.commit();
            quantityLayout.startAnimation(slideRightOutAnimation);
            // INVISIBLE keeps the row's space. It is also the value 4 that the quantity toggle
            // listeners test to decide whether the list is hidden.
            quantityLayout.setVisibility(View.INVISIBLE);
            quantityTextLayout.startAnimation(slideLeftInAnimation);
            quantityTextLayout.setVisibility(View.VISIBLE);
            quantitySelected.startAnimation(bounceAnimation);
            quantitySelected.setImageResource(quantityIcons.get(Integer.parseInt(quantityValue)));
            quantityText.setText("Current " + qName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes an image file at reduced resolution in two passes. The first pass, with
     * inJustDecodeBounds set, only fills outWidth and outHeight. calculateSampleSize turns those
     * into inSampleSize, and the second pass decodes the pixels at that sampling. A 320x480
     * display targets 400 pixels on the long side; every other display targets 1000.
     */
    private Bitmap decodeSampledBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (screenWidth == 320 && screenHeight == 480) {
            options.inSampleSize = calculateSampleSize(options, 400);
        } else {
            options.inSampleSize = calculateSampleSize(options, 1000);
        }
        // Must be cleared before the second decode. While it is set, decodeFile returns no bitmap,
        // only the bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Hands the image file path to CropImage and waits for request code 101. onActivityResult
     * answers that code by reading the "path" extra. The extras ask for a 3:4 crop scaled to
     * 300x400; the other flags are read by CropImage. If starting the activity throws, the
     * exception is printed and no crop runs.
     */
    private void startCrop(String imagePath) {
        try {
            Intent cropIntent = new Intent(getApplicationContext(), CropImage.class);
            cropIntent.putExtra("image-path", imagePath);
            cropIntent.putExtra("set_wall", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 4);
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 400);
            startActivityForResult(cropIntent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a sampling factor from the longer image side divided by targetSize, rounded to the
     * nearest integer. A 3000x4000 image with target 1000 uses the height and gives 4; a 1500x1000
     * image uses the width and gives round(1.5) = 2. A square image takes the width branch and
     * gets the same result. A long side under half the target gives 0, which BitmapFactory treats
     * like 1, so the image is decoded at full size.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int targetSize) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        if (imageWidth < imageHeight) {
            return Math.round((float) imageHeight / (float) targetSize);
        }
        return Math.round((float) imageWidth / (float) targetSize);
    }

    private void pickImage() {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                Intent galleryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 1);
            } else {
                Intent imageIntent = new Intent("android.intent.action.PICK");
                imageIntent.setType("image/*");
                imageIntent.putExtra("output", imageUri);
                startActivityForResult(Intent.createChooser(imageIntent, "Complete action using"), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != -1) {
            return;
        }
        // Request 222 closes this screen. The later checks match only 1 and 101, so nothing else
        // runs for this code.
        if (requestCode == 222) {
            finish();
        }
        if (requestCode == 1) {
            try {
                Uri selectedImageUri = data.getData();
                // "_data" is the MediaStore column holding the file path, and only the cursor's
                // first row is read. A null cursor does nothing; other failures, such as a missing
                // column or no row, are caught and printed, so no crop starts.
                String[] projection = {"_data"};
                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                    startCrop(imagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 101) {
            // CropImage returns the file path of the saved crop in the "path" extra. The file is
            // decoded downsampled before any preview is scaled from it.
            String croppedImagePath = data.getStringExtra("path");
            Bitmap originalBitmap = decodeSampledBitmap(croppedImagePath);
            if (!selectingPhoto2) {
                // The first slot uses a fixed 40x40 preview and also shows it in the second slot.
                selectedBitmap = Bitmap.createScaledBitmap(originalBitmap, 40, 40, true);
                photo1Selected.setImageBitmap(selectedBitmap);
                photo2Selected.setImageBitmap(selectedBitmap);
                // BitmapLoader saves the full decoded bitmap, not the thumbnail, and the path it
                // returns is stored under "img_path".
                String savedPath = new BitmapLoader().saveBitmap(originalBitmap);
                prefsEditor.putString("img_path", savedPath);
                // i1 and i2 are always written as opposites, so each completed crop leaves exactly
                // one of them true. onCreate and the on/off listeners branch on this pair.
                prefsEditor.putBoolean("i1", true);
                prefsEditor.putBoolean("i2", false);
            } else {
                // The second slot's preview is a square one tenth of the screen width, for example
                // 108x108 on a display 1080 pixels wide.
                selectedBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth / 10, screenWidth / 10, true);
                photo2Selected.setImageBitmap(selectedBitmap);
                String savedPath = new BitmapLoader().saveBitmap(originalBitmap);
                prefsEditor.putString("img_path1", savedPath);
                prefsEditor.putBoolean("i1", false);
                prefsEditor.putBoolean("i2", true);
            }
            // One commit writes the path and both flags together.
            prefsEditor.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_symbols__wall__settings);
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefsEditor = prefs.edit();
            // The application's display metrics supply the pixel size used for the second photo's
            // preview and the decode target.
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            slideLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
            slideRightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
            bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
            // The bounce animation gets an ElasticInterpolator and is shared by the three preview
            // icons that bounce when a new choice is made.
            ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20.0);
            bounceAnimation.setInterpolator(interpolator);
            AppCompatImageView photo1 = findViewById(R.id.photo1_image);
            photo1Selected = findViewById(R.id.photo1_image_selected);
            AppCompatImageView photo2 = findViewById(R.id.photo2_image);
            photo2Selected = findViewById(R.id.photo2_image_selected);
            AppCompatImageView loveOnOff = findViewById(R.id.lovesymbolsonoff_image);
            loveSymbolsOnOffSelected = findViewById(R.id.lovesymbolsonoff_image_selected);
            loveSymbolsOnOffText = findViewById(R.id.lovesymbolsonoff_text_edit);
            loveSymbolsListLayout = findViewById(R.id.lovesymbolsselectionlyout);
            AppCompatImageView loveSelection = findViewById(R.id.lovesymbolsselection_image);
            loveSymbolsSelectionSelected = findViewById(R.id.lovesymbolsselection_image_selected);
            loveSymbolsSelectionTextLayout = findViewById(R.id.lovesymbolsselection_text_layout);
            loveSymbolsSelectionText = findViewById(R.id.lovesymbolsselection_text_edit);
            shapesLayout = findViewById(R.id.shapeslyout);
            AppCompatImageView shapeSelection = findViewById(R.id.shapes_image);
            shapesSelected = findViewById(R.id.shapes_image_selected);
            shapesTextLayout = findViewById(R.id.shapes_text_layout);
            shapesText = findViewById(R.id.shapes_text_edit);
            AppCompatImageView quantity = findViewById(R.id.qunatity_image);
            quantitySelected = findViewById(R.id.qunatity_image_selected);
            quantityTextLayout = findViewById(R.id.qunatity_text_layout);
            quantityText = findViewById(R.id.qunatity_text_edit);
            quantityLayout = findViewById(R.id.qunatitylayout);
            borderColor1Button = findViewById(R.id.bordercolor1_image);
            borderColor1Selected = findViewById(R.id.bordercolor1_image_selected);
            borderColor2Button = findViewById(R.id.bordercolor2_image);
            borderColor2Selected = findViewById(R.id.bordercolor2_image_selected);
            quantityFewButton = findViewById(R.id.qunatity_few);
            quantityNormalButton = findViewById(R.id.qunatity_normal);
            quantityManyButton = findViewById(R.id.qunatity_many);
            borderColor1Layout = findViewById(R.id.bordercolor1mainlayout);
            borderColor2Layout = findViewById(R.id.bordercolor2mainlayout);
            loveSymbolsSelectionMainLayout = findViewById(R.id.lovesymbolsselectionmainlayout);
            shapesMainLayout = findViewById(R.id.shapesmainlayout);
            // Both this array and quantityButtonIconIds run many, normal, few, so pairing them by
            // index gives each button its own icon. quantityIcons is filled in the few, normal,
            // many order, so it can be indexed by the stored quantity value.
            AppCompatImageView[] quantityImageViews = {quantityManyButton, quantityNormalButton, quantityFewButton};
            quantityIcons = new ArrayList<>();
            for (int i = 0; i < quantityIconIds.length; i++) {
                quantityIcons.add(quantityIconIds[i]);
                quantityImageViews[i].setImageResource(quantityButtonIconIds[i]);
            }
            // Photo flags written by onActivityResult: i1 means the first photo is in use, i2
            // means the second one is.
            boolean isPhoto1Selected = prefs.getBoolean("i1", false);
            boolean isPhoto2Selected = prefs.getBoolean("i2", false);
            // The on and off indicator bitmaps are decoded once and captured by both toggle
            // listeners.
            Bitmap loveOnBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lovesybon), 40, 40, true);
            Bitmap loveOffBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_lovesyboff), 40, 40, true);
            // With a first photo stored, the off layout shows the shape row and only the first
            // border color.
            if (isPhoto1Selected) {
                String imgPath1 = prefs.getString("img_path", null);
                selectedBitmap = Bitmap.createScaledBitmap(new BitmapLoader().loadBitmap(imgPath1), 40, 40, true);
                photo1Selected.setImageBitmap(selectedBitmap);
                photo2Selected.setImageBitmap(selectedBitmap);
                loveSymbolsOnOffSelected.setImageBitmap(loveOffBitmap);
                loveSymbolsOnOffText.setText("Current Off");
                loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                shapesMainLayout.setVisibility(View.VISIBLE);
                borderColor1Layout.setVisibility(View.VISIBLE);
                borderColor2Layout.setVisibility(View.GONE);
                int color1 = prefs.getInt("color", 0);
                borderColor1Selected.setBackgroundColor(color1);
            } else if (isPhoto2Selected) {
                String imgPath2 = prefs.getString("img_path1", null);
                selectedBitmap = Bitmap.createScaledBitmap(new BitmapLoader().loadBitmap(imgPath2), screenWidth / 10, screenWidth / 10, true);
                photo2Selected.setImageBitmap(selectedBitmap);
                String imgPath1 = prefs.getString("img_path", null);
                // The first slot shows the stored first image if "img_path" exists. Otherwise it
                // shows the second image's thumbnail, which is still held in selectedBitmap.
                if (imgPath1 != null) {
                    selectedBitmap = Bitmap.createScaledBitmap(new BitmapLoader().loadBitmap(imgPath1), 40, 40, true);
                }
                photo1Selected.setImageBitmap(selectedBitmap);
                loveSymbolsOnOffSelected.setImageBitmap(loveOffBitmap);
                loveSymbolsOnOffText.setText("Current Off");
                loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                shapesMainLayout.setVisibility(View.VISIBLE);
                borderColor1Layout.setVisibility(View.VISIBLE);
                borderColor2Layout.setVisibility(View.VISIBLE);
                int color1 = prefs.getInt("color", 0);
                borderColor1Selected.setBackgroundColor(color1);
                int color2 = prefs.getInt("color1", 0);
                borderColor2Selected.setBackgroundColor(color2);
            } else {
                // With no photo stored, both slots show the placeholder drawable.
                Bitmap defaultBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.slectpic1), 40, 40, true);
                photo1Selected.setImageBitmap(defaultBitmap);
                photo2Selected.setImageBitmap(defaultBitmap);
            }
            // "love" defaults to true, so a fresh install starts with symbols on and only the
            // symbol row shown.
            boolean isLoveOn = prefs.getBoolean("love", true);
            if (isLoveOn) {
                // The toggles add or subtract one from this value, so only its parity carries
                // meaning.
                loveState = 3;
                loveSymbolsOnOffSelected.setImageBitmap(loveOnBitmap);
                loveSymbolsOnOffText.setText("Current On");
                loveSymbolsSelectionMainLayout.setVisibility(View.VISIBLE);
                shapesMainLayout.setVisibility(View.GONE);
                borderColor1Layout.setVisibility(View.GONE);
                borderColor2Layout.setVisibility(View.GONE);
            } else {
                loveState = 2;
                loveSymbolsOnOffSelected.setImageBitmap(loveOffBitmap);
                loveSymbolsOnOffText.setText("Current Off");
                // With symbols off and neither photo flag set, neither branch runs, and row
                // visibility stays as the layout file defines it.
                if (isPhoto1Selected) {
                    loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                    shapesMainLayout.setVisibility(View.VISIBLE);
                    borderColor1Layout.setVisibility(View.VISIBLE);
                    borderColor2Layout.setVisibility(View.GONE);
                    int color1 = prefs.getInt("color", 0);
                    borderColor1Selected.setBackgroundColor(color1);
                } else if (isPhoto2Selected) {
                    loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                    shapesMainLayout.setVisibility(View.VISIBLE);
                    borderColor1Layout.setVisibility(View.VISIBLE);
                    borderColor2Layout.setVisibility(View.VISIBLE);
                    int color1 = prefs.getInt("color", 0);
                    borderColor1Selected.setBackgroundColor(color1);
                    int color2 = prefs.getInt("color1", 0);
                    borderColor2Selected.setBackgroundColor(color2);
                }
            }
            // Toggles the symbols. Turning them on always succeeds and shows only the symbol row.
            // Turning them off needs a photo flag, which is re-read from preferences at click
            // time, so a photo picked earlier in this session counts. With no flag set, a toast
            // appears and loveState stays unchanged. Example: loveState 3 (on), then tapping with
            // i2 true shows both border rows and leaves loveState at 2.
            loveOnOff.setOnClickListener(view -> {
                if (loveState % 2 == 0) {
                    prefsEditor.putBoolean("love", true);
                    prefsEditor.apply();
                    loveSymbolsOnOffSelected.setImageBitmap(loveOnBitmap);
                    loveSymbolsOnOffText.setText("Current On");
                    loveSymbolsSelectionMainLayout.setVisibility(View.VISIBLE);
                    shapesMainLayout.setVisibility(View.GONE);
                    borderColor1Layout.setVisibility(View.GONE);
                    borderColor2Layout.setVisibility(View.GONE);
                    loveState += 1;
                } else {
                    boolean photo1Check = prefs.getBoolean("i1", false);
                    boolean photo2Check = prefs.getBoolean("i2", false);
                    if (!photo1Check && !photo2Check) {
                        Toast.makeText(LoveSymbolsWallSettingsActivity.this, "Please Select image to Symbols Off", Toast.LENGTH_SHORT).show();
                    } else if (photo1Check) {
                        prefsEditor.putBoolean("love", false);
                        prefsEditor.commit();
                        loveSymbolsOnOffSelected.setImageBitmap(loveOffBitmap);
                        loveSymbolsOnOffText.setText("Current Off");
                        loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                        shapesMainLayout.setVisibility(View.VISIBLE);
                        borderColor1Layout.setVisibility(View.VISIBLE);
                        borderColor2Layout.setVisibility(View.GONE);
                        int color1 = prefs.getInt("color", 0);
                        borderColor1Selected.setBackgroundColor(color1);
                        loveState -= 1;
                    } else {
                        prefsEditor.putBoolean("love", false);
                        prefsEditor.commit();
                        loveSymbolsOnOffSelected.setImageBitmap(loveOffBitmap);
                        loveSymbolsOnOffText.setText("Current Off");
                        loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                        shapesMainLayout.setVisibility(View.VISIBLE);
                        borderColor1Layout.setVisibility(View.VISIBLE);
                        borderColor2Layout.setVisibility(View.VISIBLE);
                        int color1 = prefs.getInt("color", 0);
                        borderColor1Selected.setBackgroundColor(color1);
                        int color2 = prefs.getInt("color1", 0);
                        borderColor2Selected.setBackgroundColor(color2);
                        loveState -= 1;
                    }
                }
            });
            ((LinearLayout) findViewById(R.id.lovesymbolsonoff_text_layout)).setOnClickListener(view -> {
                if (loveState % 2 == 0) {
                    prefsEditor.putBoolean("love", true);
                    prefsEditor.commit();
                    loveSymbolsOnOffSelected.setImageBitmap(loveOnBitmap);
                    loveSymbolsOnOffText.setText("Current On");
                    loveSymbolsSelectionMainLayout.setVisibility(View.VISIBLE);
                    shapesMainLayout.setVisibility(View.GONE);
                    borderColor1Layout.setVisibility(View.GONE);
                    borderColor2Layout.setVisibility(View.GONE);
                    loveState += 1;
                } else {
                    boolean photo1Check = prefs.getBoolean("i1", false);
                    boolean photo2Check = prefs.getBoolean("i2", false);
                    if (!photo1Check && !photo2Check) {
                        Toast.makeText(LoveSymbolsWallSettingsActivity.this, "Please Select image to Symbols Off", Toast.LENGTH_SHORT).show();
                    } else if (photo1Check) {
                        prefsEditor.putBoolean("love", false);
                        prefsEditor.commit();
                        loveSymbolsOnOffSelected.setImageBitmap(loveOffBitmap);
                        loveSymbolsOnOffText.setText("Current Off");
                        loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                        shapesMainLayout.setVisibility(View.VISIBLE);
                        borderColor1Layout.setVisibility(View.VISIBLE);
                        borderColor2Layout.setVisibility(View.GONE);
                        int color1 = prefs.getInt("color", 0);
                        borderColor1Selected.setBackgroundColor(color1);
                        loveState -= 1;
                    } else {
                        prefsEditor.putBoolean("love", false);
                        prefsEditor.commit();
                        loveSymbolsOnOffSelected.setImageBitmap(loveOffBitmap);
                        loveSymbolsOnOffText.setText("Current Off");
                        loveSymbolsSelectionMainLayout.setVisibility(View.GONE);
                        shapesMainLayout.setVisibility(View.VISIBLE);
                        borderColor1Layout.setVisibility(View.VISIBLE);
                        borderColor2Layout.setVisibility(View.VISIBLE);
                        int color1 = prefs.getInt("color", 0);
                        borderColor1Selected.setBackgroundColor(color1);
                        int color2 = prefs.getInt("color1", 0);
                        borderColor2Selected.setBackgroundColor(color2);
                        loveState -= 1;
                    }
                }
            });
            // Each photo entry point records its slot before opening the picker. onActivityResult
            // reads that flag when the crop comes back, so the last tap decides which slot the
            // image fills.
            photo1.setOnClickListener(view -> {
                selectingPhoto2 = false;
                pickImage();
            });
            ((LinearLayout) findViewById(R.id.photo1_text_layout)).setOnClickListener(view -> {
                selectingPhoto2 = false;
                pickImage();
            });
            photo2.setOnClickListener(view -> {
                selectingPhoto2 = true;
                pickImage();
            });
            ((LinearLayout) findViewById(R.id.photo2_text_layout)).setOnClickListener(view -> {
                selectingPhoto2 = true;
                pickImage();
            });
            symbolBitmaps = new ArrayList<>();
            int[] symbolResIds = {R.drawable.love_11, R.drawable.love_22, R.drawable.love_33, R.drawable.love_44, R.drawable.love_55};
            // One wrap-content params object with 5-pixel margins is shared by every symbol view
            // and every shape view.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.setMargins(5, 5, 5, 5);
            // Builds five tappable 25x25 symbol icons. A click stores the icon's index as a string
            // under "symbols", collapses the list and shows the choice with a bounce.
            for (int i = 0; i < 5; i++) {
                ImageView symbolView = new ImageView(getApplicationContext());
                Bitmap symbolBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), symbolResIds[i]), 25, 25, true);
                symbolBitmaps.add(symbolBitmap);
                symbolView.setImageBitmap(symbolBitmap);
                symbolView.setPadding(10, 10, 10, 10);
                symbolView.setLayoutParams(layoutParams);
                symbolView.setBackgroundResource(R.drawable.settings_circle4_icon);
                // A per-iteration copy of i, so each click lambda keeps its own index.
                int finalI = i;
                symbolView.setOnClickListener(view -> {
                    prefsEditor.putString("symbols", String.valueOf(finalI));
                    prefsEditor.commit();
                    loveSymbolsListLayout.startAnimation(slideRightOutAnimation);
                    loveSymbolsListLayout.setVisibility(View.GONE);
                    loveSymbolsSelectionTextLayout.startAnimation(slideLeftInAnimation);
                    loveSymbolsSelectionTextLayout.setVisibility(View.VISIBLE);
                    loveSymbolsSelectionText.setText("Current: " + symbolNames[finalI]);
                    loveSymbolsSelectionSelected.startAnimation(bounceAnimation);
                    loveSymbolsSelectionSelected.setImageBitmap(symbolBitmaps.get(finalI));
                });
                loveSymbolsListLayout.addView(symbolView);
            }
            // The stored index, "0" by default, indexes both symbolNames and symbolBitmaps, which
            // hold the same five entries in the same order.
            int currentSymbolIndex = Integer.parseInt(prefs.getString("symbols", "0"));
            loveSymbolsSelectionText.setText("Current: " + symbolNames[currentSymbolIndex]);
            loveSymbolsSelectionSelected.setImageBitmap(symbolBitmaps.get(currentSymbolIndex));
            loveSelection.setOnClickListener(view -> {
                // 8 is View.GONE. A hidden list slides in while the current-value text turns
                // invisible; otherwise the list slides out and the text slides back.
                if (loveSymbolsListLayout.getVisibility() == 8) {
                    loveSymbolsSelectionTextLayout.startAnimation(slideRightOutAnimation);
                    loveSymbolsSelectionTextLayout.setVisibility(View.INVISIBLE);
                    loveSymbolsListLayout.startAnimation(slideLeftInAnimation);
                    loveSymbolsListLayout.setVisibility(View.VISIBLE);
                } else {
                    loveSymbolsListLayout.startAnimation(slideRightOutAnimation);
                    loveSymbolsListLayout.setVisibility(View.GONE);
                    loveSymbolsSelectionTextLayout.startAnimation(slideLeftInAnimation);
                    loveSymbolsSelectionTextLayout.setVisibility(View.VISIBLE);
                }
            });
            // Runs the same swap when the current-value text is tapped.
            loveSymbolsSelectionTextLayout.setOnClickListener(view -> {
                if (loveSymbolsListLayout.getVisibility() == 8) {
                    loveSymbolsSelectionTextLayout.startAnimation(slideRightOutAnimation);
                    loveSymbolsSelectionTextLayout.setVisibility(View.INVISIBLE);
                    loveSymbolsListLayout.startAnimation(slideLeftInAnimation);
                    loveSymbolsListLayout.setVisibility(View.VISIBLE);
                } else {
                    loveSymbolsListLayout.startAnimation(slideRightOutAnimation);
                    loveSymbolsListLayout.setVisibility(View.GONE);
                    loveSymbolsSelectionTextLayout.startAnimation(slideLeftInAnimation);
                    loveSymbolsSelectionTextLayout.setVisibility(View.VISIBLE);
                }
            });
            shapeBitmaps = new ArrayList<>();
            int[] shapeResIds = {R.drawable.shape_icon_1, R.drawable.shape_icon_2, R.drawable.shape_icon_3, R.drawable.shape_icon_4, R.drawable.shape_icon_5, R.drawable.shape_icon_6};
            // Builds six 40x40 shape icons; a click stores the icon's index under "shapes" and
            // collapses the list the same way.
            for (int i = 0; i < 6; i++) {
                ImageView shapeView = new ImageView(getApplicationContext());
                Bitmap shapeBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), shapeResIds[i]), 40, 40, true);
                shapeBitmaps.add(shapeBitmap);
                shapeView.setImageBitmap(shapeBitmap);
                shapeView.setPadding(5, 5, 5, 5);
                shapeView.setLayoutParams(layoutParams);
                shapeView.setBackgroundResource(R.drawable.settings_circle7_icon);
                int finalI1 = i;
                shapeView.setOnClickListener(view -> {
                    prefsEditor.putString("shapes", String.valueOf(finalI1));
                    prefsEditor.commit();
                    shapesLayout.startAnimation(slideRightOutAnimation);
                    shapesLayout.setVisibility(View.GONE);
                    shapesTextLayout.startAnimation(slideLeftInAnimation);
                    shapesTextLayout.setVisibility(View.VISIBLE);
                    shapesText.setText("Current: " + shapeNames[finalI1]);
                    shapesSelected.startAnimation(bounceAnimation);
                    shapesSelected.setImageBitmap(shapeBitmaps.get(finalI1));
                });
                shapesLayout.addView(shapeView);
            }
            // The default "3" shows "Love Symbol" until the user picks a shape.
            int currentShapeIndex = Integer.parseInt(prefs.getString("shapes", "3"));
            shapesText.setText("Current: " + shapeNames[currentShapeIndex]);
            shapesSelected.setImageBitmap(shapeBitmaps.get(currentShapeIndex));
            shapeSelection.setOnClickListener(view -> {
                if (shapesLayout.getVisibility() == 8) {
                    shapesTextLayout.startAnimation(slideRightOutAnimation);
                    shapesTextLayout.setVisibility(View.INVISIBLE);
                    shapesLayout.startAnimation(slideLeftInAnimation);
                    shapesLayout.setVisibility(View.VISIBLE);
                } else {
                    shapesLayout.startAnimation(slideRightOutAnimation);
                    shapesLayout.setVisibility(View.GONE);
                    shapesTextLayout.startAnimation(slideLeftInAnimation);
                    shapesTextLayout.setVisibility(View.VISIBLE);
                }
            });
            shapesTextLayout.setOnClickListener(view -> {
                if (shapesLayout.getVisibility() == 8) {
                    shapesTextLayout.startAnimation(slideRightOutAnimation);
                    shapesTextLayout.setVisibility(View.INVISIBLE);
                    shapesLayout.startAnimation(slideLeftInAnimation);
                    shapesLayout.setVisibility(View.VISIBLE);
                } else {
                    shapesLayout.startAnimation(slideRightOutAnimation);
                    shapesLayout.setVisibility(View.GONE);
                    shapesTextLayout.startAnimation(slideLeftInAnimation);
                    shapesTextLayout.setVisibility(View.VISIBLE);
                }
            });
            // The default "0" shows Few and its icon from quantityIcons.
            int currentQuantityIndex = Integer.parseInt(prefs.getString("quantity", "0"));
            quantityText.setText("Current: " + quantityNames[currentQuantityIndex]);
            quantitySelected.setImageResource(quantityIcons.get(currentQuantityIndex));
            quantity.setOnClickListener(view -> {
                // 4 is View.INVISIBLE, the state that selectQuantity and the else branch leave the
                // quantity list in.
                if (quantityLayout.getVisibility() == 4) {
                    quantityTextLayout.startAnimation(slideRightOutAnimation);
                    quantityTextLayout.setVisibility(View.INVISIBLE);
                    quantityLayout.startAnimation(slideLeftInAnimation);
                    quantityLayout.setVisibility(View.VISIBLE);
                } else {
                    quantityLayout.startAnimation(slideRightOutAnimation);
                    quantityLayout.setVisibility(View.INVISIBLE);
                    quantityTextLayout.startAnimation(slideLeftInAnimation);
                    quantityTextLayout.setVisibility(View.VISIBLE);
                }
            });
            quantityTextLayout.setOnClickListener(view -> {
                if (quantityLayout.getVisibility() == 4) {
                    quantityTextLayout.startAnimation(slideRightOutAnimation);
                    quantityTextLayout.setVisibility(View.INVISIBLE);
                    quantityLayout.startAnimation(slideLeftInAnimation);
                    quantityLayout.setVisibility(View.VISIBLE);
                } else {
                    quantityLayout.startAnimation(slideRightOutAnimation);
                    quantityLayout.setVisibility(View.INVISIBLE);
                    quantityTextLayout.startAnimation(slideLeftInAnimation);
                    quantityTextLayout.setVisibility(View.VISIBLE);
                }
            });
            // The strings "0" to "2" are the indices that selectQuantity parses.
            quantityFewButton.setOnClickListener(view -> selectQuantity("0", quantityNames[0]));
            quantityNormalButton.setOnClickListener(view -> selectQuantity("1", quantityNames[1]));
            quantityManyButton.setOnClickListener(view -> selectQuantity("2", quantityNames[2]));
            // Each border color row opens ColorPickerDialog with -16777216, which is 0xFF000000,
            // opaque black. The picked ARGB int is saved under "color" for the first border and
            // painted as the preview background. onCreate reads the same key with default 0.
            borderColor1Button.setOnClickListener(view -> new ColorPickerDialog(LoveSymbolsWallSettingsActivity.this, -16777216, color -> {
                prefsEditor.putInt("color", color);
                prefsEditor.commit();
                borderColor1Selected.setBackgroundColor(color);
            }).show());
            ((LinearLayout) findViewById(R.id.bordercolor1_text_layout)).setOnClickListener(view -> new ColorPickerDialog(LoveSymbolsWallSettingsActivity.this, -16777216, color -> {
                prefsEditor.putInt("color", color);
                prefsEditor.commit();
                borderColor1Selected.setBackgroundColor(color);
            }).show());
            // The second border uses the key "color1", which onCreate restores only when the
            // second photo is in use.
            borderColor2Button.setOnClickListener(view -> new ColorPickerDialog(LoveSymbolsWallSettingsActivity.this, -16777216, color -> {
                prefsEditor.putInt("color1", color);
                prefsEditor.commit();
                borderColor2Selected.setBackgroundColor(color);
            }).show());
            ((LinearLayout) findViewById(R.id.bordercolor2_text_layout)).setOnClickListener(view -> new ColorPickerDialog(LoveSymbolsWallSettingsActivity.this, -16777216, color -> {
                prefsEditor.putInt("color1", color);
                prefsEditor.commit();
                borderColor2Selected.setBackgroundColor(color);
            }).show());
            // A spinning, non-cancellable dialog with a white window and half-strength dimming. It
            // is stored in the field so onDestroy can close it.
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            loadingDialog.setDimAmount(0.5f);
            loadingDialog.setCornerRadius(2.0f);
            loadingDialog.setCancellable(false);
            loadingDialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
            loadingDialog.setAnimationSpeed(2);
            this.loadingDialog = loadingDialog;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
