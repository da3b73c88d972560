/*
 * Edits drop display settings held in the default SharedPreferences: which falling and static drop
 * image to use, how many of each, and three on/off flags. onCreate decodes every picker image once
 * into the shared bitmaps list, shows the stored values, then wires tap listeners. Four pickers
 * (falling type, falling count, static type, static count) each pair with a summary row, and
 * showSettingsPanel slides one of the pair in and the other out. Choosing an icon saves the value,
 * closes its picker, bounces the summary image and refreshes its label. The helper methods index
 * bitmaps by fixed offsets, so onCreate must fill bitmaps, animations and view fields before any
 * of them run.
 */
package galsavio.new_year_2015_fireworks.wallpaper2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.interpolator.ElasticInterpolator;

public class RainFallSettingsActivity extends AppCompatActivity {

    /**
     * Display names for the two falling-drop choices; its length (2) is also the offset from the
     * drop bitmaps to the count bitmaps, so every bitmaps lookup below depends on it.
     */
    private String[] dropNames = {"Drop 1", "Drop 2"};
    /**
     * Count labels in many/normal/few order, matching the count drawables at bitmaps indices 2 to
     * 4; its length (3) is part of the offset to the static-drop bitmaps.
     */
    private String[] countNames = {"Many", "Normal", "Few"};
    /**
     * Names for the static-drop choices, indexed by the number stored under
     * "static_drop_selection", so that value must be 0, 1 or 2.
     */
    private String[] staticDropNames = {"Multi", "Big", "Small"};
    /**
     * Editor over the default preferences, created once in onCreate; every write goes through it
     * and is committed straight away.
     */
    private SharedPreferences.Editor editor;

    /**
     * Each picker layout is paired with a text layout; showSettingsPanel makes one of the pair
     * visible and the other invisible, and the click handlers read these visibilities to decide
     * what to open or close.
     */
    LinearLayout fallingTypeLayout, fallingTypeTextLayout, fallingNumberLayout, fallingNumberTextLayout, staticTypeLayout, staticTypeTextLayout, staticNumberLayout, staticNumberTextLayout;
    /**
     * The plain images open pickers or flip toggles when tapped; the "Selected" images show the
     * current choice or on/off icon.
     */
    AppCompatImageView fallingDropImage, staticDropImage, rainImage, fallingTypeImage, fallingNumberImage, staticTypeImage, staticNumberImage, fallingDropImageSelected, staticDropImageSelected, rainImageSelected, fallingTypeImageSelected, fallingNumberImageSelected, staticTypeImageSelected, staticNumberImageSelected;
    TextView fallingTypeText, fallingNumberText, staticTypeText, staticNumberText;
    /**
     * Icons inside the pickers; tapping one saves that choice through the matching helper.
     */
    AppCompatImageView dropIcon1, dropIcon2, manyIcon, normalIcon, fewIcon, multiDropIcon, bigDropIcon, smallDropIcon, manyStaticIcon, normalStaticIcon, fewStaticIcon;

    /**
     * 40x40 bitmaps in dropDrawables order: 0-1 falling drops, 2-4 many/normal/few counts, 5-7
     * static drops.
     */
    private ArrayList<Bitmap> bitmaps;

    /**
     * Toggle counters whose parity is the on/off flag: odd means on, even means off. onCreate sets
     * each to 3 or 2 from preferences and each tap moves it by one the other way, so it stays at 2
     * or 3; e.g. 3 (on) tapped saves false and becomes 2.
     */
    private int fallingState = 2, staticState = 2, rainState = 2;

    /**
     * Loaded once in onCreate; the two slide animations are shared by every panel switch, and
     * bounce is played on a summary image after a choice.
     */
    private Animation slideInAnimation, slideOutAnimation, bounceAnimation;

    /**
     * This order fixes the indices in bitmaps and must match the icon array built in onCreate,
     * which the same loop counter indexes.
     */
    private int dropDrawables[] = { R.drawable.fallingraindrop_selection_drop1,
            R.drawable.fallingraindrop_selection_drop2,
            R.drawable.ic_many, R.drawable.ic_normal, R.drawable.ic_few,
            R.drawable.staticraindrop_selection_multi,
            R.drawable.staticraindrop_selection_big,
            R.drawable.staticraindrop_selection_small
    };

    /**
     * Stores the count under "fallingdrop_number", closes the falling-count picker (panel 4),
     * bounces its summary image and refreshes the label. Only "40", "30" and "15" get their own
     * label; any other string is still stored but shows as Normal.
     */
    private void setFallingDropNumber(String numberOfDrops) {
        editor.putString("fallingdrop_number", numberOfDrops);
        editor.commit();
        showSettingsPanel(4);
        fallingNumberImageSelected.startAnimation(bounceAnimation);// we apply
        // the
        // animation
        updateFallingCountLabel(numberOfDrops);
    }

    /**
     * Same flow for static drops under "staticdrop_number", closing panel 8; on this scale the
     * "many" value is "50", not "40".
     */
    private void setStaticDropNumber(String numberOfDrops) {

        editor.putString("staticdrop_number", numberOfDrops);
        editor.commit();
        showSettingsPanel(8);
        staticNumberImageSelected.startAnimation(bounceAnimation);// we apply
        // the
        // animation
        updateStaticCountLabel(numberOfDrops);
    }

    /**
     * Writes one boolean and commits it synchronously; used by all three on/off toggles.
     */
    private void saveFlag(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * dropNumber is both the stored preference and the index into bitmaps, so it must parse to 0
     * or 1. Panel 2 closes the falling-type picker before the summary image and label are updated.
     */
    private void selectFallingDrop(String dropNumber, String dropName) {
        editor.putString("drop_selection", dropNumber);
        editor.commit();
        showSettingsPanel(2);
        fallingTypeImageSelected.startAnimation(bounceAnimation);// we apply the
        // animation
        fallingTypeImageSelected.setImageBitmap(bitmaps.get(Integer.parseInt(dropNumber)));
        fallingTypeText.setText("Current " + dropName);
    }

    /**
     * The static image index skips the falling drops and counts: for "2" (Small) it is 2 + 3 + 2 =
     * 7, the last entry in bitmaps.
     */
    private void selectStaticDrop(String dropNumber, String dropName) {
        editor.putString("static_drop_selection", dropNumber);
        editor.commit();
        showSettingsPanel(6);
        staticTypeImageSelected.startAnimation(bounceAnimation);// we apply the
        // animation
        staticTypeImageSelected.setImageBitmap(bitmaps.get(dropNames.length + countNames.length + Integer.parseInt(dropNumber)));
        staticTypeText.setText("Current " + dropName);
    }

    // allows to show or hide the submenus of the settings
    void showSettingsPanel(int id) {
        // Odd ids open a picker by sliding its text layout out and the picker in; the next even id
        // reverses that pair: 1/2 falling type, 3/4 falling count, 5/6 static type, 7/8 static
        // count. Any other id does nothing. Each animation is started first, and the visibility
        // set right after is what later getVisibility checks see.
        switch (id) {
            case 1:
                fallingTypeTextLayout.startAnimation(slideOutAnimation);
                fallingTypeTextLayout.setVisibility(View.INVISIBLE);

                fallingTypeLayout.startAnimation(slideInAnimation);
                fallingTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                fallingTypeLayout.startAnimation(slideOutAnimation);
                fallingTypeLayout.setVisibility(View.INVISIBLE);

                fallingTypeTextLayout.startAnimation(slideInAnimation);
                fallingTypeTextLayout.setVisibility(View.VISIBLE);
                break;

            case 3:
                fallingNumberTextLayout.startAnimation(slideOutAnimation);
                fallingNumberTextLayout.setVisibility(View.INVISIBLE);

                fallingNumberLayout.startAnimation(slideInAnimation);
                fallingNumberLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                fallingNumberLayout.startAnimation(slideOutAnimation);
                fallingNumberLayout.setVisibility(View.INVISIBLE);

                fallingNumberTextLayout.startAnimation(slideInAnimation);
                fallingNumberTextLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                staticTypeTextLayout.startAnimation(slideOutAnimation);
                staticTypeTextLayout.setVisibility(View.INVISIBLE);

                staticTypeLayout.startAnimation(slideInAnimation);
                staticTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                staticTypeLayout.startAnimation(slideOutAnimation);
                staticTypeLayout.setVisibility(View.INVISIBLE);

                staticTypeTextLayout.startAnimation(slideInAnimation);
                staticTypeTextLayout.setVisibility(View.VISIBLE);
                break;

            case 7:
                staticNumberTextLayout.startAnimation(slideOutAnimation);
                staticNumberTextLayout.setVisibility(View.INVISIBLE);

                staticNumberLayout.startAnimation(slideInAnimation);
                staticNumberLayout.setVisibility(View.VISIBLE);
                break;
            case 8:
                staticNumberLayout.startAnimation(slideOutAnimation);
                staticNumberLayout.setVisibility(View.INVISIBLE);

                staticNumberTextLayout.startAnimation(slideInAnimation);
                staticNumberTextLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a stored falling count to label and icon: "40" gives Many (bitmap 2), "30" Normal (3),
     * "15" Few (4). Any other string, such as the static scale's "50", falls to the default and
     * shows Normal.
     */
    void updateFallingCountLabel(String numberOfDrops) {
        switch (numberOfDrops) {
            case "30":
                fallingNumberText.setText("Current Count " + countNames[1]);
                fallingNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 1));
                break;
            case "40":
                fallingNumberText.setText("Current Count " + countNames[0]);
                fallingNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 0));
                break;
            case "15":
                fallingNumberText.setText("Current Count " + countNames[2]);
                fallingNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 2));
                break;
            default:
                fallingNumberText.setText("Current Count " + countNames[1]);
                fallingNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 1));
                break;
        }
    }

    /**
     * Same mapping for static counts, except Many is "50"; here "40" falls to the default and
     * shows Normal.
     */
    void updateStaticCountLabel(String numberOfDrops) {
        switch (numberOfDrops) {
            case "30":
                staticNumberText.setText("Current Count " + countNames[1]);
                staticNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 1));
                break;
            case "50":
                staticNumberText.setText("Current Count " + countNames[0]);
                staticNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 0));
                break;
            case "15":
                staticNumberText.setText("Current Count " + countNames[2]);
                staticNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 2));
                break;
            default:
                staticNumberText.setText("Current Count " + countNames[1]);
                staticNumberImageSelected.setImageBitmap(bitmaps.get(dropNames.length + 1));
                break;
        }
    }

    /**
     * Binds every view, builds the bitmaps and animations the helpers rely on, shows the stored
     * values, and only then attaches listeners, so no tap can reach a helper before its fields
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rain_fall__settings_);

        // Reads use prefs directly, while the editor kept in a field serves all later writes from
        // the listeners.
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        Bitmap bmp;

        fallingTypeLayout = findViewById(R.id.fallingtype);
        fallingTypeImage = findViewById(R.id.fallingtype_image);
        fallingTypeImageSelected = findViewById(R.id.fallingtype_image_selected);
        fallingNumberLayout = findViewById(R.id.fallingnumber);
        fallingNumberImage = findViewById(R.id.fallingnumber_image);
        fallingNumberImageSelected = findViewById(R.id.fallingnumber_image_selected);

        fallingTypeTextLayout = findViewById(R.id.falling_type_text_layout);
        fallingTypeText = findViewById(R.id.falling_type_text_edit);
        fallingNumberTextLayout = findViewById(R.id.falling_number_text_layout);
        fallingNumberText = findViewById(R.id.falling_number_text_edit);

        staticTypeLayout = findViewById(R.id.statictype);
        staticTypeImage = findViewById(R.id.statictype_image);
        staticTypeImageSelected = findViewById(R.id.statictype_image_selected);
        staticNumberLayout = findViewById(R.id.staticnumber);
        staticNumberImage = findViewById(R.id.staticnumber_image);
        staticNumberImageSelected = findViewById(R.id.staticnumber_image_selected);

        staticTypeTextLayout = findViewById(R.id.static_type_text_layout);
        staticTypeText = findViewById(R.id.static_type_text_edit);
        staticNumberTextLayout = findViewById(R.id.static_number_text_layout);
        staticNumberText = findViewById(R.id.static_number_text_edit);

        fallingDropImage = findViewById(R.id.fallingdrop_image);
        fallingDropImageSelected = findViewById(R.id.fallingdrop_image_selected);
        staticDropImage = findViewById(R.id.statidrop_image);
        staticDropImageSelected = findViewById(R.id.statidrop_image_selected);
        rainImage = findViewById(R.id.rain_image);
        rainImageSelected = findViewById(R.id.rain_image_selected);

        dropIcon2 = findViewById(R.id.ic_drop2);
        dropIcon1 = findViewById(R.id.ic_drop1);
        multiDropIcon = findViewById(R.id.ic_drop_multi);
        bigDropIcon = findViewById(R.id.ic_drop_big);
        smallDropIcon = findViewById(R.id.ic_drop_small);
        manyIcon = findViewById(R.id.ic_many);
        normalIcon = findViewById(R.id.ic_normal);
        fewIcon = findViewById(R.id.ic_few);

        manyStaticIcon = findViewById(R.id.ic_many_static);
        normalStaticIcon = findViewById(R.id.ic_normal_static);
        fewStaticIcon = findViewById(R.id.ic_few_static);

        // Local icon array in dropDrawables order, so the loop below can put the bitmap at each
        // index on the icon at the same index.
        AppCompatImageView drawables[] = {dropIcon1, dropIcon2, manyIcon,
                normalIcon, fewIcon, multiDropIcon, bigDropIcon, smallDropIcon};

        bitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < dropDrawables.length; i++) {
            // Each resource is decoded, then scaled to 40x40 with filtering; the scaled bitmap is
            // both kept in bitmaps and shown on its picker icon.
            bmp = BitmapFactory.decodeResource(getResources(), dropDrawables[i]);
            bmp = Bitmap.createScaledBitmap(bmp, 40, 40, true);
            bitmaps.add(bmp);
            drawables[i].setImageBitmap(bmp);
        }

        // The static count icons reuse count bitmaps 2 to 4 rather than decoding them again.
        AppCompatImageView staticDrawable[] = {manyStaticIcon, normalStaticIcon, fewStaticIcon};
        for (int i = 0; i < staticDrawable.length; i++) {
            staticDrawable[i].setImageBitmap(bitmaps.get(dropNames.length + i));
        }

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // Replaces the interpolator loaded with the bounce animation; one Animation object is
        // shared by all four summary images.
        ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20.0);
        bounceAnimation.setInterpolator(interpolator);

        // Stored as a string; the default "0" selects Drop 1. The value must parse to a valid
        // index of dropNames, since it indexes both dropNames and bitmaps.
        int currentDrop = Integer.parseInt(prefs.getString("drop_selection", "0")); // default value 0
        String dropName = dropNames[currentDrop];

        fallingTypeText.setText("Current " + dropName);
        fallingTypeImageSelected.setImageBitmap(bitmaps.get(currentDrop));

        // Default "30" shows Normal when nothing is stored yet.
        String numberOfDrops = prefs.getString("fallingdrop_number", "30");

        updateFallingCountLabel(numberOfDrops);

        // Static type reuses currentDrop; its image comes from bitmaps index 5 plus the stored
        // value, e.g. default "0" gives index 5 (Multi).
        currentDrop = Integer.parseInt(prefs.getString("static_drop_selection", "0")); // default value 0

        dropName = staticDropNames[currentDrop];

        staticTypeText.setText("Current " + dropName);
        staticTypeImageSelected.setImageBitmap(bitmaps.get(dropNames.length + countNames.length + currentDrop));

        numberOfDrops = prefs.getString("staticdrop_number", "30");

        updateStaticCountLabel(numberOfDrops);

        // A missing flag counts as on, for this toggle and the two below.
        boolean showFallingDrops = prefs.getBoolean("showfallingdrops", true);

        TextView fallingText = findViewById(R.id.falling_text_edit);

        // Both icons are decoded once and captured by the two listeners below, so a tap only swaps
        // bitmaps.
        final Bitmap fallingLabelIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_rain_fallingon), 40, 40, true);
        final Bitmap fallingLabelIconOff = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_rain_fallingoff), 40, 40, true);

        // Starting at 3 for on and 2 for off makes the first tap's parity test save the opposite
        // of the stored flag.
        if (showFallingDrops) {
            fallingState = 3;
            fallingDropImageSelected.setImageBitmap(fallingLabelIcon);
            fallingText.setText("Current On");
        } else {
            fallingState = 2;
            fallingDropImageSelected.setImageBitmap(fallingLabelIconOff);
            fallingText.setText("Current Off");
        }

        // The image and the whole row share the same counter and the same steps, so tapping either
        // flips one flag.
        fallingDropImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Even means off: save true, show the on icon and move to odd; the else branch
                // does the reverse.
                if (fallingState % 2 == 0) {
                    saveFlag("showfallingdrops", true);
                    fallingDropImageSelected.setImageBitmap(fallingLabelIcon);
                    fallingText.setText("Current On");
                    fallingState++;
                } else {
                    saveFlag("showfallingdrops", false);
                    fallingDropImageSelected.setImageBitmap(fallingLabelIconOff);
                    fallingText.setText("Current Off");
                    fallingState--;
                }
            }
        });

        LinearLayout fallingLauout = findViewById(R.id.falling_layout);

        // Duplicates the image listener above; both must change together or the row and image
        // would disagree.
        fallingLauout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fallingState % 2 == 0) {
                    saveFlag("showfallingdrops", true);
                    fallingDropImageSelected.setImageBitmap(fallingLabelIcon);
                    fallingText.setText("Current On");
                    fallingState++;
                } else {
                    saveFlag("showfallingdrops", false);
                    fallingDropImageSelected.setImageBitmap(fallingLabelIconOff);
                    fallingText.setText("Current Off");
                    fallingState--;
                }
            }
        });


        TextView staticText = findViewById(R.id.static_text_edit);

        // Static toggle follows the same pattern with "showstaticdrops" and staticState.
        final Bitmap staticLabelIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_rain_staticon), 40, 40, true);
        final Bitmap staticLabelIconOff = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_rain_staticoff), 40, 40, true);

        boolean showStaticDrops = prefs.getBoolean("showstaticdrops", true);

        if (showStaticDrops) {
            staticState = 3;
            staticDropImageSelected.setImageBitmap(staticLabelIcon);
            staticText.setText("Current On");
        } else {
            staticState = 2;
            staticDropImageSelected.setImageBitmap(staticLabelIconOff);
            staticText.setText("Current Off");
        }

        // Tapping the image or the row below flips the same counter and saves the opposite state.
        staticDropImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (staticState % 2 == 0) {
                    saveFlag("showstaticdrops", true);
                    staticDropImageSelected.setImageBitmap(staticLabelIcon);
                    staticText.setText("Current On");
                    staticState++;
                } else {
                    saveFlag("showstaticdrops", false);
                    staticDropImageSelected.setImageBitmap(staticLabelIconOff);
                    staticText.setText("Current Off");
                    staticState--;
                }
            }
        });

        LinearLayout staticLauout = findViewById(R.id.static_layout);

        staticLauout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (staticState % 2 == 0) {
                    saveFlag("showstaticdrops", true);
                    staticDropImageSelected.setImageBitmap(staticLabelIcon);
                    staticText.setText("Current On");
                    staticState++;
                } else {
                    saveFlag("showstaticdrops", false);
                    staticDropImageSelected.setImageBitmap(staticLabelIconOff);
                    staticText.setText("Current Off");
                    staticState--;
                }
            }
        });

        TextView rainText = findViewById(R.id.rain_text_edit);

        // Rain toggle follows the same pattern with "showraindrops" and rainState.
        final Bitmap rainLabelIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_rain_on), 40, 40, true);
        final Bitmap rainLabelIconOff = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_rain_off), 40, 40, true);

        boolean showRainDrops = prefs.getBoolean("showraindrops", true);

        if (showRainDrops) {
            rainState = 3;
            rainImageSelected.setImageBitmap(rainLabelIcon);
            rainText.setText("Current On");
        } else {
            rainState = 2;
            rainImageSelected.setImageBitmap(rainLabelIconOff);
            rainText.setText("Current Off");
        }

        // Tapping the image or the row below flips the same counter and saves the opposite state.
        rainImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rainState % 2 == 0) {
                    saveFlag("showraindrops", true);
                    rainImageSelected.setImageBitmap(rainLabelIcon);
                    rainText.setText("Current On");
                    rainState++;
                } else {
                    saveFlag("showraindrops", false);
                    rainImageSelected.setImageBitmap(rainLabelIconOff);
                    rainText.setText("Current Off");
                    rainState--;
                }
            }
        });

        LinearLayout rainLauout = findViewById(R.id.rain_layout);

        rainLauout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rainState % 2 == 0) {
                    saveFlag("showraindrops", true);
                    rainImageSelected.setImageBitmap(rainLabelIcon);
                    rainText.setText("Current On");
                    rainState++;
                } else {
                    saveFlag("showraindrops", false);
                    rainImageSelected.setImageBitmap(rainLabelIconOff);
                    rainText.setText("Current Off");
                    rainState--;
                }
            }
        });


        // Before the falling-type picker opens, any open falling-count, static-count or
        // static-type picker is closed (panels 4, 8, 6), so the others are shut first; if it is
        // already open, the tap closes it.
        fallingTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fallingTypeLayout.getVisibility() == View.INVISIBLE) {

                    if (fallingNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(4);

                    if (staticNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(8);

                    if (staticTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(6);

                    showSettingsPanel(1);
                }
                else {
                    showSettingsPanel(2);
                }
            }
        });

        // The summary row shown while the picker is closed runs the same handler, so tapping it
        // reopens the picker.
        fallingTypeTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fallingTypeLayout.getVisibility() == View.INVISIBLE) {

                    if (fallingNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(4);

                    if (staticNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(8);

                    if (staticTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(6);

                    showSettingsPanel(1);
                }
                else {
                    showSettingsPanel(2);
                }

            }
        });

        // Falling-count picker: closes any open falling-type, static-count or static-type picker
        // before opening panel 3; a second tap closes it with panel 4.
        fallingNumberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fallingNumberLayout.getVisibility() == View.INVISIBLE) {

                    if (fallingTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(2);

                    if (staticNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(8);

                    if (staticTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(6);

                    showSettingsPanel(3);
                }

                else
                    showSettingsPanel(4);
            }
        });

        // Summary row for falling count runs the same open/close logic as its image.
        fallingNumberTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fallingNumberLayout.getVisibility() == View.INVISIBLE) {

                    if (fallingTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(2);

                    if (staticNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(8);

                    if (staticTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(6);

                    showSettingsPanel(3);
                }

                else
                    showSettingsPanel(4);
            }
        });

        // Each icon passes the stored index and its display name; the index string must match the
        // name's position in dropNames.
        dropIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFallingDrop("0", dropNames[0]);
            }
        });

        dropIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFallingDrop("1", dropNames[1]);
            }
        });

        // Falling counts are stored as the strings "40", "30" and "15", the exact values
        // updateFallingCountLabel matches.
        manyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFallingDropNumber("40");
            }
        });

        normalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFallingDropNumber("30");
            }
        });

        fewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFallingDropNumber("15");
            }
        });

        // Static-type picker: closes any open static-count, falling-count or falling-type picker
        // before opening panel 5; a second tap closes it with panel 6.
        staticTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (staticTypeLayout.getVisibility() == View.INVISIBLE) {

                    if (staticNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(8);

                    if (fallingNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(4);

                    if (fallingTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(2);

                    showSettingsPanel(5);
                }

                else
                    showSettingsPanel(6);
            }
        });

        // Summary row for static type runs the same open/close logic as its image.
        staticTypeTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (staticTypeLayout.getVisibility() == View.INVISIBLE) {

                    if (staticNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(8);

                    if (fallingNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(4);

                    if (fallingTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(2);

                    showSettingsPanel(5);
                }

                else
                    showSettingsPanel(6);
            }
        });

        // Static-count picker: closes any open static-type, falling-count or falling-type picker
        // before opening panel 7; a second tap closes it with panel 8.
        staticNumberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (staticNumberLayout.getVisibility() == View.INVISIBLE) {

                    if (staticTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(6);

                    if (fallingNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(4);

                    if (fallingTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(2);

                    showSettingsPanel(7);
                }

                else
                    showSettingsPanel(8);
            }
        });

        // Summary row for static count runs the same open/close logic as its image.
        staticNumberTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (staticNumberLayout.getVisibility() == View.INVISIBLE) {

                    if (staticTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(6);

                    if (fallingNumberLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(4);

                    if (fallingTypeLayout.getVisibility() == View.VISIBLE)
                        showSettingsPanel(2);

                    showSettingsPanel(7);
                }

                else
                    showSettingsPanel(8);
            }
        });

        // Indices "0" to "2" match staticDropNames and bitmaps entries 5 to 7.
        multiDropIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStaticDrop("0", staticDropNames[0]);
            }
        });

        bigDropIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStaticDrop("1", staticDropNames[1]);
            }
        });

        smallDropIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStaticDrop("2", staticDropNames[2]);
            }
        });

        // Static Many is stored as "50", the value updateStaticCountLabel matches for that label.
        manyStaticIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStaticDropNumber("50");
            }
        });

        normalStaticIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStaticDropNumber("30");
            }
        });

        fewStaticIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStaticDropNumber("15");
            }
        });
    }
}
