/*
 * Lets the user choose which kind of object falls, its particle variant, how many fall and how
 * fast, and stores each choice in the default shared preferences under "witch_type",
 * "type_flower_name", "flower_number" and "flower_speed". Each setting has a summary row and a
 * chooser panel that swap places with slide animations through showPanel, and opening one chooser
 * first closes any other that is open. onCreate builds the object-type thumbnails, then calls
 * selectWitchType so that currentParticleNames and currentTypeImages are set before the particle
 * row is built from them, and fills the summary rows from the stored values. Picking a new object
 * type rebuilds the particle row and resets the particle choice to index 0. Number and speed picks
 * go through onClick to setFlyNumber and setFlySpeed, which store the value and refresh the
 * summary text and icon.
 */
package galsavio.new_year_2015_fireworks.wallpaper1;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.interpolator.ElasticInterpolator;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the six number and speed icons only; every other view
 * gets a lambda listener in onCreate.
 */
public class FlowerFallingSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These three Animation objects are each shared by every view that slides or bounces, so a
     * view swap always starts one view with slideOut and the other with slideIn.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation bounceAnimation;

    /**
     * One editor is taken in onCreate and reused for every write; setFlyNumber and setFlySpeed
     * commit synchronously, while the type and particle pickers use apply.
     */
    private SharedPreferences.Editor prefsEditor;

    AppCompatImageView flyTypeImage;
    LinearLayout leafTypeLayout;
    TextView flyTypeText;
    LinearLayout flyTypeTextLayout;
    AppCompatImageView flyNumberImage;
    LinearLayout flyNumberLayout;
    LinearLayout flyNumberTextLayout;
    TextView flyNumberText;
    AppCompatImageView flySpeedImage;
    LinearLayout flySpeedLayout;
    LinearLayout flySpeedTextLayout;
    TextView flySpeedText;
    AppCompatImageView witchTypeImage;
    LinearLayout witchTypeLayout;
    LinearLayout witchTypeTextLayout;
    TextView witchTypeText;
    AppCompatImageView manyImage;
    AppCompatImageView normalImage;
    AppCompatImageView fewImage;
    AppCompatImageView fastImage;
    AppCompatImageView mediumImage;
    AppCompatImageView slowImage;
    AppCompatImageView flyTypeImageSelected;
    AppCompatImageView flyNumberImageSelected;
    AppCompatImageView flySpeedImageSelected;
    AppCompatImageView witchTypeImageSelected;

    /**
     * Holds the same resource ids as numberIconIds, in the same order: indexes 0 to 2 are the
     * number icons and 3 to 5 the speed icons, which is why updateFlySpeedText adds
     * numberNames.length to its index.
     */
    private ArrayList<Integer> imageResIds;
    /**
     * Order matches the number icons: index 0 is shown for stored "50", 1 for any value other than
     * "50" or "15", and 2 for "15".
     */
    private final String[] numberNames = {"Many", "Normal", "Few"};
    /**
     * Order matches the speed icons: index 0 is shown for stored "15", 1 for any value other than
     * "15" or "50", and 2 for "50".
     */
    private final String[] speedNames = {"Fast", "Medium", "Slow"};
    /**
     * The order must match the view array built in onCreate (many, normal, few, fast, medium,
     * slow), because element i sets the icon of view i.
     */
    private final int[] numberIconIds = {
            R.drawable.ic_many10,
            R.drawable.ic_normal10,
            R.drawable.ic_few10,
            R.drawable.ic_speed10,
            R.drawable.ic_medium10,
            R.drawable.ic_slow10};
    /**
     * Index 0 to 8 of the chosen object type, read from "witch_type" in onCreate and updated
     * whenever a type thumbnail is tapped.
     */
    private int witchType;
    /**
     * Filled once in onCreate with nine 20x20 thumbnails in the same order as witchNames, so a
     * stored type index can pick both its label and its image.
     */
    private final ArrayList<Bitmap> witchBitmaps = new ArrayList<>();
    /**
     * Position in this array is the stored type index; it must stay in step with the thumbnail
     * resources in onCreate and the cases in selectWitchType.
     */
    private final String[] witchNames = {"Flower", "Leaves", "Bubbles", "Balloons", "Dandelions", "Feather", "Love Balloons", "Snowflakes", "stars"};
    /**
     * Scaled images of the particle row currently shown; index i belongs to the view at position i
     * in leafTypeLayout, so the list is cleared whenever that row is rebuilt.
     */
    private final ArrayList<Bitmap> particleBitmaps = new ArrayList<>();
    /**
     * Each particle name array has four entries, parallel by index to the image id array of the
     * same object type; index 0 is the first entry, which a new type choice resets to.
     */
    private final String[] flowerParticleNames = {"Multicolor", "Blue", "White", "Pink"};
    private final String[] leafParticleNames = {"Random", "Leaf 1", "Leaf 2", "Leaf 3"};
    private final String[] bubbleParticleNames = {"Random", "Bubble 1", "Bubble 2", "Bubble 3"};
    private final String[] balloonParticleNames = {"Random", "Balloons 1", "Balloons 2", "Balloons 3"};
    private final String[] dandelionParticleNames = {"Random", "Dandelions 1", "Dandelions 2", "Dandelions 3"};
    private final String[] featherParticleNames = {"Random", "Feather 1", "Feather 2", "Feather 3"};
    private final String[] loveBalloonParticleNames = {"Random", "Love Balloons 1", "Love Balloons 2", "Love Balloons 3"};
    private final String[] snowflakeParticleNames = {"Random", "Snowflakes 1", "Snowflakes 2", "Snowflakes 3"};
    private final String[] starParticleNames = {"Random", "Stars 1", "Stars 2", "Stars 3"};

    /**
     * Every image id array below has four entries in the same order as its names array, so one
     * stored particle index selects both label and picture.
     */
    int[] flowerImageIds = {
            R.drawable.ic_flowerrandom,
            R.drawable.sai_flower5,
            R.drawable.sai_flower1,
            R.drawable.sai_flower2};

    int[] leafImageIds = {
            R.drawable.ic_pa_lefrand,
            R.drawable.ic_pa_lef1,
            R.drawable.ic_pa_lef2,
            R.drawable.ic_pa_lef3};

    int[] bubbleImageIds = {
            R.drawable.ic_pa_bubrand,
            R.drawable.ic_pa_bub1,
            R.drawable.ic_pa_bub2,
            R.drawable.ic_pa_bub3};

    int[] balloonImageIds = {
            R.drawable.ic_pa_brand,
            R.drawable.ic_pa_b1,
            R.drawable.ic_pa_b2,
            R.drawable.ic_pa_b3};

    int[] dandelionImageIds = {
            R.drawable.ic_pa_dandrand,
            R.drawable.ic_pa_dand1,
            R.drawable.ic_pa_dand2,
            R.drawable.ic_pa_dand3};

    int[] featherImageIds = {
            R.drawable.ic_pa_fetrand,
            R.drawable.ic_pa_fet1,
            R.drawable.ic_pa_fet2,
            R.drawable.ic_pa_fet3};

    int[] loveBalloonImageIds = {
            R.drawable.ic_pa_lovrand,
            R.drawable.ic_pa_lov1,
            R.drawable.ic_pa_lov2,
            R.drawable.ic_pa_lov3};

    int[] snowflakeImageIds = {
            R.drawable.ic_pa_snwrand,
            R.drawable.ic_pa_snw1,
            R.drawable.ic_pa_snw2,
            R.drawable.ic_pa_snw3};

    int[] starImageIds = {
            R.drawable.ic_pa_satrsrand,
            R.drawable.ic_pa_str1,
            R.drawable.ic_pa_str2,
            R.drawable.ic_pa_str3};

    /**
     * Set only by selectWitchType and null until its first call, which is why onCreate calls it
     * before building the particle row.
     */
    private int[] currentTypeImages;
    private String[] currentParticleNames;

    /**
     * Stores the chosen count string, swaps the number chooser back to its summary row, bounces
     * the selected icon and relabels it; the chooser is hidden as INVISIBLE, the state the number
     * toggle listeners test for.
     */
    private void setFlyNumber(String str) {
        prefsEditor.putString("flower_number", str);
        prefsEditor.commit();
        flyNumberLayout.startAnimation(slideOutAnimation);
        flyNumberLayout.setVisibility(View.INVISIBLE);
        flyNumberTextLayout.startAnimation(slideInAnimation);
        flyNumberTextLayout.setVisibility(View.VISIBLE);
        flyNumberImageSelected.startAnimation(bounceAnimation);
        updateFlyNumberText(str);
    }

    /**
     * Same flow as setFlyNumber for the speed setting; onClick stores "15" for fast and "50" for
     * slow, so the stored value grows as the speed drops.
     */
    private void setFlySpeed(String str) {
        prefsEditor.putString("flower_speed", str);
        prefsEditor.commit();
        flySpeedLayout.startAnimation(slideOutAnimation);
        flySpeedLayout.setVisibility(View.INVISIBLE);
        flySpeedTextLayout.startAnimation(slideInAnimation);
        flySpeedTextLayout.setVisibility(View.VISIBLE);
        flySpeedImageSelected.startAnimation(bounceAnimation);
        updateFlySpeedText(str);
    }

    /**
     * Turns a stored count string into the summary label and icon; the string must not be null,
     * since its hash code is taken at once.
     */
    void updateFlyNumberText(String str) {
        // 65535 is the largest char value and matches no case below, so any string that is neither
        // "50" nor "15" falls to the default branch.
        char c = 65535;
        // Strings are matched first by hash code and then by equals: "15" hashes to 49*31+53 =
        // 1572 and "50" to 53*31+48 = 1691, so a different string with the same hash still fails
        // the equals test and keeps c at 65535.
        switch (str.hashCode()) {
            case 1572:
                if (str.equals("15")) {
                    c = 1;
                    break;
                }
                break;
            case 1691:
                if (str.equals("50")) {
                    c = 0;
                    break;
                }
                break;
        }
        // Example: "30" leaves c at 65535, so the default branch shows numberNames[1], "Normal",
        // with icon index 1.
        switch (c) {
            case 0:
                flyNumberText.setText(String.format("%s%s", getString(R.string.current_cube), numberNames[0]));
                flyNumberImageSelected.setImageResource(imageResIds.get(0));
                return;
            case 1:
                flyNumberText.setText(String.format("%s%s", getString(R.string.current_cube), numberNames[2]));
                flyNumberImageSelected.setImageResource(imageResIds.get(2));
                return;
            default:
                flyNumberText.setText(String.format("%s%s", getString(R.string.current_cube), numberNames[1]));
                flyNumberImageSelected.setImageResource(imageResIds.get(1));
                return;
        }
    }

    /**
     * Uses the same string matching as updateFlyNumberText but maps "15" to Fast and "50" to Slow,
     * the reverse of the number mapping.
     */
    void updateFlySpeedText(String str) {
        char c = 65535;
        switch (str.hashCode()) {
            case 1572:
                if (str.equals("15")) {
                    c = 1;
                    break;
                }
                break;
            case 1691:
                if (str.equals("50")) {
                    c = 0;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                flySpeedText.setText(String.format("%s%s", getString(R.string.current_cube), speedNames[2]));
                // numberNames.length is 3, so "50" picks index 3 + 2 = 5, the slow icon; "15"
                // picks index 3, the fast icon, and any other value index 4, the medium icon.
                flySpeedImageSelected.setImageResource(imageResIds.get(numberNames.length + 2));
                return;
            case 1:
                flySpeedText.setText(String.format("%s%s", getString(R.string.current_cube), speedNames[0]));
                flySpeedImageSelected.setImageResource(imageResIds.get(numberNames.length));
                return;
            default:
                flySpeedText.setText(String.format("%s%s", getString(R.string.current_cube), speedNames[1]));
                flySpeedImageSelected.setImageResource(imageResIds.get(numberNames.length + 1));
                return;
        }
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps each of the six chooser icons to the value written to preferences; views with other ids
     * do nothing here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ic_many) {
            setFlyNumber("50");
            return;
        }
        if (view.getId() == R.id.ic_normal) {
            setFlyNumber("30");
            return;
        }
        if (view.getId() == R.id.ic_few) {
            setFlyNumber("15");
            return;
        }
        if (view.getId() == R.id.ic_fast) {
            setFlySpeed("15");
            return;
        }
        if (view.getId() == R.id.ic_medium) {
            setFlySpeed("30");
        } else if (view.getId() == R.id.ic_slow) {
            setFlySpeed("50");
        }
    }

    /**
     * Setup order matters: views and the editor come first, the type thumbnails need the shared
     * layoutParams, and selectWitchType must run before the particle row reads currentTypeImages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flower_falling__settings);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = defaultSharedPreferences.edit();
        leafTypeLayout = findViewById(R.id.leaf_type);
        flyTypeImage = findViewById(R.id.fly_type_image);
        flyTypeImageSelected = findViewById(R.id.fly_type_image_selected);
        flyTypeTextLayout = findViewById(R.id.firefly_type_text_layout);
        flyTypeText = findViewById(R.id.firefly_type_text_edit);
        flyNumberLayout = findViewById(R.id.fly_number);
        flyNumberImage = findViewById(R.id.fly_number_image);
        flyNumberImageSelected = findViewById(R.id.fly_number_image_selected);
        flyNumberTextLayout = findViewById(R.id.firefly_number_text_layout);
        flyNumberText = findViewById(R.id.firefly_number_text_edit);
        flySpeedLayout = findViewById(R.id.fly_speed);
        flySpeedImage = findViewById(R.id.fly_speed_image);
        flySpeedImageSelected = findViewById(R.id.fly_speed_image_selected);
        flySpeedTextLayout = findViewById(R.id.firefly_speed_text_layout);
        flySpeedText = findViewById(R.id.firefly_speed_text_edit);
        witchTypeLayout = findViewById(R.id.witch_type);
        witchTypeImage = findViewById(R.id.witch_type_image);
        witchTypeImageSelected = findViewById(R.id.witch_type_image_selected);
        witchTypeTextLayout = findViewById(R.id.witch_type_text_layout);
        witchTypeText = findViewById(R.id.witch_type_text_edit);
        manyImage = findViewById(R.id.ic_many);
        normalImage = findViewById(R.id.ic_normal);
        fewImage = findViewById(R.id.ic_few);
        fastImage = findViewById(R.id.ic_fast);
        mediumImage = findViewById(R.id.ic_medium);
        slowImage = findViewById(R.id.ic_slow);
        // Element i of this array gets icon numberIconIds[i], so the two must have the same length
        // and order.
        AppCompatImageView[] appCompatImageViewArr = {manyImage, normalImage, fewImage, fastImage, mediumImage, slowImage};
        imageResIds = new ArrayList<>();
        for (int i = 0; i < numberIconIds.length; i++) {
            imageResIds.add(numberIconIds[i]);
            appCompatImageViewArr[i].setImageResource(numberIconIds[i]);
        }
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The bounce animation is given an elastic interpolator once, and every later bounce
        // reuses it.
        ElasticInterpolator elasticInterpolator = new ElasticInterpolator(0.2d, 20.0d);
        bounceAnimation.setInterpolator(elasticInterpolator);
        // Thumbnail order gives each type its index 0 to 8; the loop below runs exactly nine
        // times, one per entry, matching witchNames.
        int[] iArr = {R.drawable.sai_flower1, R.drawable.ic_pa_lef1, R.drawable.waterbubble_1, R.drawable.ic_pa_b1, R.drawable.ic_pa_dand1, R.drawable.ic_pa_fet1, R.drawable.ic_pa_lov1, R.drawable.ic_pa_snw1, R.drawable.ic_pa_str1};
        // -2 is LayoutParams.WRAP_CONTENT for both width and height; this one params object is
        // shared by every thumbnail in both rows.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(5, 5, 5, 5);
        for (int i2 = 0; i2 < 9; i2++) {
            ImageView imageView = new ImageView(getApplicationContext());
            // Each resource is decoded at full size and then scaled to 20x20 pixels with filtering
            // before display.
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), iArr[i2]), 20, 20, true);
            witchBitmaps.add(createScaledBitmap);
            imageView.setImageBitmap(createScaledBitmap);
            imageView.setPadding(10, 10, 10, 10);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundResource(R.drawable.settings_circle7_icon);
            // The loop index is copied to a local so that each lambda captures its own type index.
            int typeIndex = i2;
            // Tapping a type thumbnail saves it, switches the particle arrays, rebuilds the
            // particle row, closes the type chooser and resets the particle choice to index 0.
            imageView.setOnClickListener(view -> {
                prefsEditor.putInt("witch_type", typeIndex);
                prefsEditor.apply();
                witchType = typeIndex;
                selectWitchType(typeIndex);
                // Old particle views and bitmaps are dropped together so that view position i and
                // particleBitmaps index i still point to the same particle.
                leafTypeLayout.removeAllViews();
                particleBitmaps.clear();
                // Builds one tappable thumbnail per entry of the newly selected type, four for
                // every type.
                for (int i3 = 0; i3 < currentTypeImages.length; i3++) {
                    ImageView imageView2 = new ImageView(getApplicationContext());
                    Bitmap createScaledBitmap2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), currentTypeImages[i3]), 20, 20, true);
                    particleBitmaps.add(createScaledBitmap2);
                    imageView2.setImageBitmap(createScaledBitmap2);
                    imageView2.setPadding(10, 10, 10, 10);
                    imageView2.setLayoutParams(layoutParams);
                    imageView2.setBackgroundResource(R.drawable.settings_circle5_icon);
                    int particleIndex = i3;
                    // A particle tap stores its index as a string, closes the particle chooser and
                    // shows the chosen name and image; the name is read from currentParticleNames
                    // at tap time.
                    imageView2.setOnClickListener(particleView -> {
                        prefsEditor.putString("type_flower_name", String.valueOf(particleIndex));
                        prefsEditor.apply();
                        showPanel(4);
                        flyTypeText.setText(String.format("%s%s", getString(R.string.current_cube), currentParticleNames[particleIndex]));
                        flyTypeImageSelected.startAnimation(bounceAnimation);
                        flyTypeImageSelected.setImageBitmap(particleBitmaps.get(particleIndex));
                    });
                    leafTypeLayout.addView(imageView2);
                }
                // Code 2 hides the type chooser as GONE, the state the type toggle listeners test
                // for.
                showPanel(2);
                witchTypeText.setText(String.format("%s%s", getString(R.string.current_cube), witchNames[typeIndex]));
                witchTypeImageSelected.startAnimation(bounceAnimation);
                witchTypeImageSelected.setImageBitmap(witchBitmaps.get(typeIndex));
                // A new type always starts on particle 0, so a stored index from the previous type
                // can never point past the new row.
                prefsEditor.putString("type_flower_name", "0");
                prefsEditor.apply();
                // After a type change the label uses a literal "Particle Type " prefix rather than
                // a string resource.
                flyTypeText.setText(String.format("Particle Type %s", currentParticleNames[0]));
                flyTypeImageSelected.setImageBitmap(particleBitmaps.get(0));
            });
            witchTypeLayout.addView(imageView);
        }
        // The stored type index defaults to 0 and is used directly as an index into witchNames and
        // witchBitmaps, so it must lie between 0 and 8.
        witchType = defaultSharedPreferences.getInt("witch_type", 0);
        witchTypeText.setText(String.format("%s%s", getString(R.string.current_cube), witchNames[witchType]));
        witchTypeImageSelected.setImageBitmap(witchBitmaps.get(witchType));
        // Toggles the type chooser: when it is closed, any open number, speed or particle chooser
        // is closed first and then this one opens; when it is open it is closed.
        witchTypeImage.setOnClickListener(view -> {
            // The type and particle choosers are hidden as GONE while the number and speed
            // choosers use INVISIBLE, so each toggle compares against the constant that showPanel
            // sets for its own panel.
            if (witchTypeLayout.getVisibility() == View.GONE) {
                if (flyNumberLayout.getVisibility() == View.VISIBLE) {
                    showPanel(6);
                }
                if (flySpeedLayout.getVisibility() == View.VISIBLE) {
                    showPanel(8);
                }
                if (leafTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(4);
                }
                showPanel(1);
                return;
            }
            showPanel(2);
        });
        // The summary row toggles the type chooser in the same way as the type icon.
        witchTypeTextLayout.setOnClickListener(view -> {
            if (witchTypeLayout.getVisibility() == View.GONE) {
                if (flyNumberLayout.getVisibility() == View.VISIBLE) {
                    showPanel(6);
                }
                if (flySpeedLayout.getVisibility() == View.VISIBLE) {
                    showPanel(8);
                }
                if (leafTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(4);
                }
                showPanel(1);
                return;
            }
            showPanel(2);
        });
        // Sets currentParticleNames and currentTypeImages for the stored type; without this call
        // the loop below would read a null array.
        selectWitchType(witchType);
        leafTypeLayout.removeAllViews();
        // Builds the first particle row; particleBitmaps is still empty here, so each view's
        // position matches its particleIndex.
        for (int i3 = 0; i3 < currentTypeImages.length; i3++) {
            ImageView imageView2 = new ImageView(getApplicationContext());
            Bitmap createScaledBitmap2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), currentTypeImages[i3]), 20, 20, true);
            particleBitmaps.add(createScaledBitmap2);
            imageView2.setImageBitmap(createScaledBitmap2);
            imageView2.setPadding(10, 10, 10, 10);
            imageView2.setLayoutParams(layoutParams);
            imageView2.setBackgroundResource(R.drawable.settings_circle5_icon);
            int particleIndex = i3;
            imageView2.setOnClickListener(view -> {
                prefsEditor.putString("type_flower_name", String.valueOf(particleIndex));
                prefsEditor.apply();
                showPanel(4);
                flyTypeText.setText(String.format("%s%s", getString(R.string.current_cube), currentParticleNames[particleIndex]));
                flyTypeImageSelected.startAnimation(bounceAnimation);
                flyTypeImageSelected.setImageBitmap(particleBitmaps.get(particleIndex));
            });
            leafTypeLayout.addView(imageView2);
        }
        // The stored particle index defaults to "0" and must parse to a number from 0 to 3, since
        // it indexes both currentParticleNames and particleBitmaps.
        String string = defaultSharedPreferences.getString("type_flower_name", "0");
        // On startup the label uses the particle_type string resource as its prefix, while a tap
        // uses current_cube.
        flyTypeText.setText(String.format("%s%s", getString(R.string.particle_type), currentParticleNames[string != null ? Integer.parseInt(string) : 0]));
        flyTypeImageSelected.setImageBitmap(particleBitmaps.get(string != null ? Integer.parseInt(string) : 0));
        // Count and speed both default to "30", which the update methods show as Normal and
        // Medium.
        String string2 = defaultSharedPreferences.getString("flower_number", "30");
        if (string2 != null) {
            updateFlyNumberText(string2);
        }
        String string3 = defaultSharedPreferences.getString("flower_speed", "30");
        if (string3 != null) {
            updateFlySpeedText(string3);
        }
        // Toggles the particle chooser, first closing any open number, speed or type chooser so
        // only one is open at a time.
        flyTypeImage.setOnClickListener(view -> {
            if (leafTypeLayout.getVisibility() == View.GONE) {
                if (flyNumberLayout.getVisibility() == View.VISIBLE) {
                    showPanel(6);
                }
                if (flySpeedLayout.getVisibility() == View.VISIBLE) {
                    showPanel(8);
                }
                if (witchTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(2);
                }
                showPanel(3);
                return;
            }
            showPanel(4);
        });
        flyTypeTextLayout.setOnClickListener(view -> {
            if (leafTypeLayout.getVisibility() == View.GONE) {
                if (flyNumberLayout.getVisibility() == View.VISIBLE) {
                    showPanel(6);
                }
                if (flySpeedLayout.getVisibility() == View.VISIBLE) {
                    showPanel(8);
                }
                if (witchTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(2);
                }
                showPanel(3);
                return;
            }
            showPanel(4);
        });
        // The number chooser is closed when INVISIBLE; opening it first closes the particle, speed
        // and type choosers if they are showing.
        flyNumberImage.setOnClickListener(view -> {
            if (flyNumberLayout.getVisibility() == View.INVISIBLE) {
                if (leafTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(4);
                }
                if (flySpeedLayout.getVisibility() == View.VISIBLE) {
                    showPanel(8);
                }
                if (witchTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(2);
                }
                showPanel(5);
                return;
            }
            showPanel(6);
        });
        flyNumberTextLayout.setOnClickListener(view -> {
            if (flyNumberLayout.getVisibility() == View.INVISIBLE) {
                if (leafTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(4);
                }
                if (flySpeedLayout.getVisibility() == View.VISIBLE) {
                    showPanel(8);
                }
                if (witchTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(2);
                }
                showPanel(5);
                return;
            }
            showPanel(6);
        });
        // Same toggle for the speed chooser, closing the number, particle and type choosers first.
        flySpeedImage.setOnClickListener(view -> {
            if (flySpeedLayout.getVisibility() == View.INVISIBLE) {
                if (flyNumberLayout.getVisibility() == View.VISIBLE) {
                    showPanel(6);
                }
                if (leafTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(4);
                }
                if (witchTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(2);
                }
                showPanel(7);
                return;
            }
            showPanel(8);
        });
        flySpeedTextLayout.setOnClickListener(view -> {
            if (flySpeedLayout.getVisibility() == View.INVISIBLE) {
                if (flyNumberLayout.getVisibility() == View.VISIBLE) {
                    showPanel(6);
                }
                if (leafTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(4);
                }
                if (witchTypeLayout.getVisibility() == View.VISIBLE) {
                    showPanel(2);
                }
                showPanel(7);
                return;
            }
            showPanel(8);
        });
        // These six icons route to onClick, which picks the value to store from the view id.
        manyImage.setOnClickListener(this);
        normalImage.setOnClickListener(this);
        fewImage.setOnClickListener(this);
        fastImage.setOnClickListener(this);
        mediumImage.setOnClickListener(this);
        slowImage.setOnClickListener(this);
    }

    // Odd codes open a chooser panel in place of its summary row, even codes close it again
    void showPanel(int i) {
        // Each case starts the slide-out on the view being hidden and the slide-in on the view
        // being shown, then sets their visibility; any other code does nothing.
        switch (i) {
            case 1:
                witchTypeTextLayout.startAnimation(slideOutAnimation);
                witchTypeTextLayout.setVisibility(View.INVISIBLE);
                witchTypeLayout.startAnimation(slideInAnimation);
                witchTypeLayout.setVisibility(View.VISIBLE);
                return;
            case 2:
                witchTypeLayout.startAnimation(slideOutAnimation);
                witchTypeLayout.setVisibility(View.GONE);
                witchTypeTextLayout.startAnimation(slideInAnimation);
                witchTypeTextLayout.setVisibility(View.VISIBLE);
                return;
            case 3:
                flyTypeTextLayout.startAnimation(slideOutAnimation);
                flyTypeTextLayout.setVisibility(View.INVISIBLE);
                leafTypeLayout.startAnimation(slideInAnimation);
                leafTypeLayout.setVisibility(View.VISIBLE);
                return;
            case 4:
                leafTypeLayout.startAnimation(slideOutAnimation);
                leafTypeLayout.setVisibility(View.GONE);
                flyTypeTextLayout.startAnimation(slideInAnimation);
                flyTypeTextLayout.setVisibility(View.VISIBLE);
                return;
            case 5:
                flyNumberTextLayout.startAnimation(slideOutAnimation);
                flyNumberTextLayout.setVisibility(View.INVISIBLE);
                flyNumberLayout.startAnimation(slideInAnimation);
                flyNumberLayout.setVisibility(View.VISIBLE);
                return;
            case 6:
                flyNumberLayout.startAnimation(slideOutAnimation);
                flyNumberLayout.setVisibility(View.INVISIBLE);
                flyNumberTextLayout.startAnimation(slideInAnimation);
                flyNumberTextLayout.setVisibility(View.VISIBLE);
                return;
            case 7:
                flySpeedTextLayout.startAnimation(slideOutAnimation);
                flySpeedTextLayout.setVisibility(View.INVISIBLE);
                flySpeedLayout.startAnimation(slideInAnimation);
                flySpeedLayout.setVisibility(View.VISIBLE);
                return;
            case 8:
                flySpeedLayout.startAnimation(slideOutAnimation);
                flySpeedLayout.setVisibility(View.INVISIBLE);
                flySpeedTextLayout.startAnimation(slideInAnimation);
                flySpeedTextLayout.setVisibility(View.VISIBLE);
                return;
            default:
        }
    }

    // Picks the particle names and images that belong to the chosen falling object type
    void selectWitchType(int i) {
        // Values outside 0 to 8 leave both current arrays as they were, so a first call with such
        // a value leaves them null.
        switch (i) {
            case 0:
                currentParticleNames = flowerParticleNames;
                currentTypeImages = flowerImageIds;
                return;
            case 1:
                currentParticleNames = leafParticleNames;
                currentTypeImages = leafImageIds;
                return;
            case 2:
                currentParticleNames = bubbleParticleNames;
                currentTypeImages = bubbleImageIds;
                return;
            case 3:
                currentParticleNames = balloonParticleNames;
                currentTypeImages = balloonImageIds;
                return;
            case 4:
                currentParticleNames = dandelionParticleNames;
                currentTypeImages = dandelionImageIds;
                return;
            case 5:
                currentParticleNames = featherParticleNames;
                currentTypeImages = featherImageIds;
                return;
            case 6:
                currentParticleNames = loveBalloonParticleNames;
                currentTypeImages = loveBalloonImageIds;
                return;
            case 7:
                currentParticleNames = snowflakeParticleNames;
                currentTypeImages = snowflakeImageIds;
                return;
            case 8:
                currentParticleNames = starParticleNames;
                currentTypeImages = starImageIds;
                return;
            default:
        }
    }
}
