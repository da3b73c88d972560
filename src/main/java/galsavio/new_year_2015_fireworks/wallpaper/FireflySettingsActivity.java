/*
 * Lets the user pick three firefly wallpaper options (a color, a count and a speed) and saves each
 * choice as a string in default SharedPreferences under firefly_color, firefly_number and
 * firefly_speed. onCreate binds the views, reads the saved color index and starts ImageLoadTask.
 * That task builds one bitmap per iconIds entry into the shared bitmaps list, then fills the ten
 * option icons and the three preview images. Each option group has a collapsed label row and an
 * expanded icon row; tapping its arrow or label swaps the two with slide animations and collapses
 * any other open group. Tapping an icon calls a setter that commits the pref, collapses the row,
 * bounces the preview and updates the label, reading bitmaps by a fixed layout: 0-3 colors, 4-6
 * counts, 7-9 speeds.
 */
package galsavio.new_year_2015_fireworks.wallpaper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.interpolator.ElasticInterpolator;

import java.util.ArrayList;

public class FireflySettingsActivity extends AppCompatActivity {

    /**
     * Label texts for the collapsed rows; each shows a string resource prefix followed by the
     * chosen option's name, e.g. fly_speed followed by "Slow".
     */
    private TextView typeText;
    private TextView numberText;
    private TextView speedText;

    /**
     * Color group: the icon row, the collapsed label row and the preview of the current choice.
     * The number and speed groups below follow the same three-part pattern.
     */
    private LinearLayout colorLayout;
    private LinearLayout colorTextLayout;
    private AppCompatImageView colorSelectedImage;

    private LinearLayout numberLayout;
    private LinearLayout numberTextLayout;
    private AppCompatImageView numberSelectedImage;

    private LinearLayout speedLayout;
    private LinearLayout speedTextLayout;
    private AppCompatImageView speedSelectedImage;

    /**
     * The editor is created once in onCreate and reused by every setter; each put is followed by
     * commit, which writes synchronously.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Shared animation objects: slideRightAnim plays on the view being hidden, slideLeftAnim on
     * the view being shown, and bounceAnim on a preview after a pick. The same instances run on
     * two or more views at once during a swap.
     */
    private Animation slideLeftAnim;
    private Animation slideRightAnim;
    private Animation bounceAnim;

    /**
     * colorNames[i] labels bitmap i. The lengths of colorNames (4) and numberNames (3) also serve
     * as offsets into bitmaps, so adding or removing a name shifts every later index.
     */
    private final String[] colorNames = {"Multicolor", "Green", "Yellow", "Blue"};
    private final String[] numberNames = {"Many", "Normal", "Few"};
    private final String[] speedNames = {"Fast", "Medium", "Slow"};

    /**
     * Ten option icons in the same order as iconIds, so onPostExecute can assign bitmaps[a] to
     * colorViews[a]; it holds the count and speed icons as well as the color ones.
     */
    private AppCompatImageView[] colorViews;

    /**
     * Filled by ImageLoadTask in iconIds order and read by position everywhere else; until the
     * task finishes it can hold fewer than ten entries.
     */
    private ArrayList<Bitmap> bitmaps;

    private LoadingDialog loadingHud;
    private ImageLoadTask loadingTask;

    /**
     * Saved color choice parsed from firefly_color in onCreate; it picks the color label there and
     * the color preview bitmap in onPostExecute.
     */
    private int colorIndex;

    /**
     * Icon sources in fixed groups: four colors (0-3), three counts (4-6) and three speeds (7-9).
     * ImageLoadTask decodes the first four as bitmap resources and rasterizes the rest from
     * drawables.
     */
    private final int[] iconIds = new int[]{
            R.drawable.ic_firefly_random,
            R.drawable.s2,
            R.drawable.s3,
            R.drawable.s5,
            R.drawable.ic_many10,
            R.drawable.ic_normal10,
            R.drawable.ic_few10,
            R.drawable.ic_speed10,
            R.drawable.ic_medium10,
            R.drawable.ic_slow10
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the image task if the activity goes away; any exception from cancel is only
        // printed.
        try {
            if (loadingTask != null) loadingTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ten icon bitmaps, then applies them and the saved count and speed choices to the
     * views. Its string type parameters carry nothing: the argument is ignored and the result is
     * always null.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog is shown only if it exists and is not already up, so it is never
                // shown twice.
                if (loadingHud != null && !loadingHud.isShowing()) {
                    loadingHud.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String arg) {
            try {
                Bitmap bitmap;
                // Index a decides the path. At 0-3 the resource is decoded and scaled to 40x40 px
                // with filtering. At 4-9 it is loaded as a Drawable and drawn onto a new ARGB_8888
                // bitmap of its intrinsic size.
                for (int a = 0; a < iconIds.length; a++) {
                    bitmap = BitmapFactory.decodeResource(getResources(), iconIds[a]);

                    if (a <= 3) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 40, 40, true);
                    } else {
                        // If the drawable is null, or the allocation throws OutOfMemoryError, the
                        // result of decodeResource is kept and added instead.
                        Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), iconIds[a]);

                        if (drawable != null) {
                            try {
                                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);

                                // The bounds match the canvas, so the drawable fills the whole
                                // bitmap at its intrinsic size.
                                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                drawable.draw(canvas);

                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Adding in loop order keeps each list index equal to its iconIds index; an
                    // exception part way ends the loop and leaves a shorter list.
                    bitmaps.add(bitmap);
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed only while it is showing, mirroring the check in
                // onPreExecute.
                if (loadingHud != null && loadingHud.isShowing()) {
                    loadingHud.dismiss();
                }

                int temp;

                // The loop is bounded by bitmaps.size rather than colorViews.length, so a short
                // list leaves the later icons unset instead of failing here.
                for (int a = 0; a < bitmaps.size(); a++) {
                    colorViews[a].setImageBitmap(bitmaps.get(a));
                }

                // colorIndex 0-3 maps directly onto the first four bitmaps.
                colorSelectedImage.setImageBitmap(bitmaps.get(colorIndex));

                // Count mapping: "50" gives 0 (Many), "15" gives 2 (Few), and "30" or any other
                // value gives 1 (Normal). A missing key reads as "30".
                String number = prefs.getString("firefly_number", "30");

                switch (number) {
                    case "50":
                        temp = 0;
                        break;
                    case "15":
                        temp = 2;
                        break;
                    case "30":
                    default:
                        temp = 1;
                        break;
                }

                numberText.setText(String.format("%s%s", getString(R.string.fly_number), numberNames[temp]));
                // Count bitmaps start after the four colors; e.g. "15" gives temp 2 and index 4 +
                // 2 = 6, the ic_few10 icon.
                numberSelectedImage.setImageBitmap(bitmaps.get(colorNames.length + temp));

                // Speed maps the other way round from count: "15" gives 0 (Fast), "50" gives 2
                // (Slow) and anything else gives 1 (Medium). This matches the click handlers,
                // which store "15" for Fast and "50" for Slow.
                String speed = prefs.getString("firefly_speed", "30");

                switch (speed) {
                    case "50":
                        temp = 2;
                        break;
                    case "15":
                        temp = 0;
                        break;
                    case "30":
                    default:
                        temp = 1;
                        break;
                }

                speedText.setText(String.format("%s%s", getString(R.string.fly_speed), speedNames[temp]));
                // Speed bitmaps start at 4 + 3 = 7; e.g. "50" gives temp 2 and index 9, the
                // ic_slow10 icon. Any failure in this block is printed and leaves the remaining
                // views unchanged.
                speedSelectedImage.setImageBitmap(bitmaps.get(colorNames.length + numberNames.length + temp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the count string ("50", "30" or "15"), collapses the icon row back to its label and
     * bounces the preview. It refreshes the label and preview with the same mapping as
     * onPostExecute, so the two switches must stay in step.
     */
    private void setFireflyNumber(String number) {
        prefsEditor.putString("firefly_number", number);
        prefsEditor.commit();

        // This is the same hide/show swap as the collapse branch of the toggle listeners, run
        // unconditionally after a pick.
        numberLayout.startAnimation(slideRightAnim);
        numberLayout.setVisibility(View.INVISIBLE);
        numberTextLayout.startAnimation(slideLeftAnim);
        numberTextLayout.setVisibility(View.VISIBLE);
        numberSelectedImage.startAnimation(bounceAnim);

        int temp;

        switch (number) {
            case "50":
                temp = 0;
                break;
            case "15":
                temp = 2;
                break;
            case "30":
            default:
                temp = 1;
                break;
        }

        numberText.setText(String.format("%s%s", getString(R.string.fly_number), numberNames[temp]));
        // The count preview index is 4 + temp, as in onPostExecute; e.g. "50" gives index 4,
        // ic_many10.
        numberSelectedImage.setImageBitmap(bitmaps.get(colorNames.length + temp));
    }

    /**
     * Works like setFireflyNumber, but for the speed group. The stored string is the one the click
     * handlers pass, where "15" means Fast.
     */
    private void setFireflySpeed(String speed) {
        prefsEditor.putString("firefly_speed", speed);
        prefsEditor.commit();

        speedLayout.startAnimation(slideRightAnim);
        speedLayout.setVisibility(View.INVISIBLE);
        speedTextLayout.startAnimation(slideLeftAnim);
        speedTextLayout.setVisibility(View.VISIBLE);
        speedSelectedImage.startAnimation(bounceAnim);

        int temp;

        switch (speed) {
            case "50":
                temp = 2;
                break;
            case "15":
                temp = 0;
                break;
            case "30":
            default:
                temp = 1;
                break;
        }

        speedText.setText(String.format("%s%s", getString(R.string.fly_speed), speedNames[temp]));
        // The speed preview index is 7 + temp; e.g. "30" gives index 8, ic_medium10.
        speedSelectedImage.setImageBitmap(bitmaps.get(colorNames.length + numberNames.length + temp));
    }

    /**
     * color is the option's index as a string ("0" to "3") and is stored as-is. colorName comes
     * from colorNames at the same index and is used only for the label.
     */
    private void setFireflyColor(String color, String colorName) {
        prefsEditor.putString("firefly_color", color);
        prefsEditor.commit();

        colorLayout.startAnimation(slideRightAnim);
        colorLayout.setVisibility(View.INVISIBLE);
        colorTextLayout.startAnimation(slideLeftAnim);
        colorTextLayout.setVisibility(View.VISIBLE);
        colorSelectedImage.startAnimation(bounceAnim);

        // parseInt turns the stored index back into a bitmap position, so color must stay a digit
        // string in 0-3 for a valid lookup.
        colorSelectedImage.setImageBitmap(bitmaps.get(Integer.parseInt(color)));

        typeText.setText(String.format("%s%s", getString(R.string.fly_type), colorName));
    }

    /**
     * Builds the loading dialog, binds the views, reads the saved color, starts icon loading,
     * loads the animations and wires every click listener. It all runs inside one try, so any
     * exception (including a non-numeric firefly_color) stops setup at that point and leaves the
     * later listeners unattached.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_firefly__settings);

        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The CommitPrefEdits suppression on onCreate covers this editor, which is kept in a
            // field and committed later by the setters.
            prefsEditor = prefs.edit();

            // The dialog is configured once here and held in loadingHud; ImageLoadTask shows and
            // dismisses it.
            LoadingDialog hud = LoadingDialog.create(FireflySettingsActivity.this);
            hud.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            hud.setWindowColor(ContextCompat.getColor(FireflySettingsActivity.this, R.color.White));
            hud.setDimAmount(0.5f);
            hud.setCornerRadius(2.0f);
            hud.setCancellable(false);
            hud.setLabel("LOADING...", getResources().getColor(R.color.grey_600));
            hud.setAnimationSpeed(2);
            loadingHud = hud;

            colorLayout = findViewById(R.id.fir_fly_type);
            AppCompatImageView arrow1 = findViewById(R.id.fly_type_image);
            colorSelectedImage = findViewById(R.id.fly_type_image_selected);

            numberLayout = findViewById(R.id.fly_number);
            AppCompatImageView arrow2 = findViewById(R.id.fly_number_image);
            numberSelectedImage = findViewById(R.id.fly_number_image_selected);

            speedLayout = findViewById(R.id.fly_speed);
            AppCompatImageView arrow3 = findViewById(R.id.fly_speed_image);
            speedSelectedImage = findViewById(R.id.fly_speed_image_selected);

            colorTextLayout = findViewById(R.id.firefly_type_text_layout);
            typeText = findViewById(R.id.firefly_type_text_edit);

            numberTextLayout = findViewById(R.id.firefly_number_text_layout);
            numberText = findViewById(R.id.firefly_number_text_edit);

            speedTextLayout = findViewById(R.id.firefly_speed_text_layout);
            speedText = findViewById(R.id.firefly_speed_text_edit);

            AppCompatImageView ic_blue = findViewById(R.id.ic_blue);
            AppCompatImageView ic_pink = findViewById(R.id.ic_pink);
            AppCompatImageView ic_white = findViewById(R.id.ic_white);
            AppCompatImageView ic_colorful = findViewById(R.id.ic_multicolor);

            AppCompatImageView ic_many = findViewById(R.id.ic_many);
            AppCompatImageView ic_normal = findViewById(R.id.ic_normal);
            AppCompatImageView ic_few = findViewById(R.id.ic_few);

            AppCompatImageView ic_fast = findViewById(R.id.ic_fast);
            AppCompatImageView ic_medium = findViewById(R.id.ic_medium);
            AppCompatImageView ic_slow = findViewById(R.id.ic_slow);

            // Order matches iconIds: colors, then numbers, then speeds
            colorViews = new AppCompatImageView[]{ic_colorful, ic_blue, ic_white, ic_pink,
                    ic_many, ic_normal, ic_few,
                    ic_fast, ic_medium, ic_slow
            };

            // The list must exist before the task starts, since doInBackground adds to it.
            bitmaps = new ArrayList<>();

            // Read before execute because onPostExecute uses it. A non-numeric stored value throws
            // NumberFormatException and ends onCreate here.
            colorIndex = Integer.parseInt(prefs.getString("firefly_color", "0"));

            // The task is started before the animations below are loaded; only the setters and
            // toggles use those, on later clicks.
            loadingTask = new ImageLoadTask();
            loadingTask.execute();

            slideLeftAnim = AnimationUtils.loadAnimation(FireflySettingsActivity.this, R.anim.slide_left_in);
            slideRightAnim = AnimationUtils.loadAnimation(FireflySettingsActivity.this, R.anim.slide_right_out);

            bounceAnim = AnimationUtils.loadAnimation(FireflySettingsActivity.this, R.anim.bounce);

            // Sets this interpolator on bounceAnim, so it applies to every preview that plays the
            // bounce.
            ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20d);
            bounceAnim.setInterpolator(interpolator);

            // A colorIndex outside 0-3 throws here and is caught by the outer catch, which skips
            // listener setup.
            typeText.setText(String.format("%s%s", getString(R.string.fly_type), colorNames[colorIndex]));

            // Toggle for the color group. If its icon row is hidden, open it and collapse any open
            // count or speed row; otherwise collapse it back to its label. The label listener
            // below repeats this logic so either view works.
            arrow1.setOnClickListener(view -> {
                try {
                    if (colorLayout.getVisibility() == View.INVISIBLE) {

                        if (numberLayout.getVisibility() == View.VISIBLE) {
                            numberLayout.startAnimation(slideRightAnim);
                            numberLayout.setVisibility(View.INVISIBLE);

                            numberTextLayout.startAnimation(slideLeftAnim);
                            numberTextLayout.setVisibility(View.VISIBLE);
                        }

                        if (speedLayout.getVisibility() == View.VISIBLE) {
                            speedLayout.startAnimation(slideRightAnim);
                            speedLayout.setVisibility(View.INVISIBLE);

                            speedTextLayout.startAnimation(slideLeftAnim);
                            speedTextLayout.setVisibility(View.VISIBLE);
                        }

                        colorTextLayout.startAnimation(slideRightAnim);
                        colorTextLayout.setVisibility(View.INVISIBLE);

                        colorLayout.startAnimation(slideLeftAnim);
                        colorLayout.setVisibility(View.VISIBLE);

                    } else {
                        colorLayout.startAnimation(slideRightAnim);
                        colorLayout.setVisibility(View.INVISIBLE);

                        colorTextLayout.startAnimation(slideLeftAnim);
                        colorTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Same logic as the color arrow listener, so tapping the label row also toggles the
            // group.
            colorTextLayout.setOnClickListener(view -> {
                try {
                    if (colorLayout.getVisibility() == View.INVISIBLE) {

                        if (numberLayout.getVisibility() == View.VISIBLE) {
                            numberLayout.startAnimation(slideRightAnim);
                            numberLayout.setVisibility(View.INVISIBLE);

                            numberTextLayout.startAnimation(slideLeftAnim);
                            numberTextLayout.setVisibility(View.VISIBLE);
                        }

                        if (speedLayout.getVisibility() == View.VISIBLE) {
                            speedLayout.startAnimation(slideRightAnim);
                            speedLayout.setVisibility(View.INVISIBLE);

                            speedTextLayout.startAnimation(slideLeftAnim);
                            speedTextLayout.setVisibility(View.VISIBLE);
                        }

                        colorTextLayout.startAnimation(slideRightAnim);
                        colorTextLayout.setVisibility(View.INVISIBLE);

                        colorLayout.startAnimation(slideLeftAnim);
                        colorLayout.setVisibility(View.VISIBLE);

                    } else {
                        colorLayout.startAnimation(slideRightAnim);
                        colorLayout.setVisibility(View.INVISIBLE);

                        colorTextLayout.startAnimation(slideLeftAnim);
                        colorTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Count group toggle: opening it collapses any open color or speed row first;
            // otherwise it collapses itself.
            arrow2.setOnClickListener(view -> {
                try {
                    if (numberLayout.getVisibility() == View.INVISIBLE) {

                        if (colorLayout.getVisibility() == View.VISIBLE) {
                            colorLayout.startAnimation(slideRightAnim);
                            colorLayout.setVisibility(View.INVISIBLE);

                            colorTextLayout.startAnimation(slideLeftAnim);
                            colorTextLayout.setVisibility(View.VISIBLE);
                        }

                        if (speedLayout.getVisibility() == View.VISIBLE) {
                            speedLayout.startAnimation(slideRightAnim);
                            speedLayout.setVisibility(View.INVISIBLE);

                            speedTextLayout.startAnimation(slideLeftAnim);
                            speedTextLayout.setVisibility(View.VISIBLE);
                        }

                        numberTextLayout.startAnimation(slideRightAnim);
                        numberTextLayout.setVisibility(View.INVISIBLE);

                        numberLayout.startAnimation(slideLeftAnim);
                        numberLayout.setVisibility(View.VISIBLE);

                    } else {
                        numberLayout.startAnimation(slideRightAnim);
                        numberLayout.setVisibility(View.INVISIBLE);

                        numberTextLayout.startAnimation(slideLeftAnim);
                        numberTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Same logic as the count arrow listener, triggered from the count label row.
            numberTextLayout.setOnClickListener(view -> {
                try {
                    if (numberLayout.getVisibility() == View.INVISIBLE) {

                        if (colorLayout.getVisibility() == View.VISIBLE) {
                            colorLayout.startAnimation(slideRightAnim);
                            colorLayout.setVisibility(View.INVISIBLE);

                            colorTextLayout.startAnimation(slideLeftAnim);
                            colorTextLayout.setVisibility(View.VISIBLE);
                        }

                        if (speedLayout.getVisibility() == View.VISIBLE) {
                            speedLayout.startAnimation(slideRightAnim);
                            speedLayout.setVisibility(View.INVISIBLE);

                            speedTextLayout.startAnimation(slideLeftAnim);
                            speedTextLayout.setVisibility(View.VISIBLE);
                        }

                        numberTextLayout.startAnimation(slideRightAnim);
                        numberTextLayout.setVisibility(View.INVISIBLE);

                        numberLayout.startAnimation(slideLeftAnim);
                        numberLayout.setVisibility(View.VISIBLE);

                    } else {
                        numberLayout.startAnimation(slideRightAnim);
                        numberLayout.setVisibility(View.INVISIBLE);

                        numberTextLayout.startAnimation(slideLeftAnim);
                        numberTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Speed group toggle: opening it collapses any open count or color row; otherwise it
            // collapses itself.
            arrow3.setOnClickListener(view -> {
                try {
                    if (speedLayout.getVisibility() == View.INVISIBLE) {

                        if (numberLayout.getVisibility() == View.VISIBLE) {
                            numberLayout.startAnimation(slideRightAnim);
                            numberLayout.setVisibility(View.INVISIBLE);

                            numberTextLayout.startAnimation(slideLeftAnim);
                            numberTextLayout.setVisibility(View.VISIBLE);
                        }

                        if (colorLayout.getVisibility() == View.VISIBLE) {
                            colorLayout.startAnimation(slideRightAnim);
                            colorLayout.setVisibility(View.INVISIBLE);

                            colorTextLayout.startAnimation(slideLeftAnim);
                            colorTextLayout.setVisibility(View.VISIBLE);
                        }

                        speedTextLayout.startAnimation(slideRightAnim);
                        speedTextLayout.setVisibility(View.INVISIBLE);

                        speedLayout.startAnimation(slideLeftAnim);
                        speedLayout.setVisibility(View.VISIBLE);

                    } else {
                        speedLayout.startAnimation(slideRightAnim);
                        speedLayout.setVisibility(View.INVISIBLE);

                        speedTextLayout.startAnimation(slideLeftAnim);
                        speedTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Same logic as the speed arrow listener, triggered from the speed label row.
            speedTextLayout.setOnClickListener(view -> {
                try {
                    if (speedLayout.getVisibility() == View.INVISIBLE) {

                        if (numberLayout.getVisibility() == View.VISIBLE) {
                            numberLayout.startAnimation(slideRightAnim);
                            numberLayout.setVisibility(View.INVISIBLE);

                            numberTextLayout.startAnimation(slideLeftAnim);
                            numberTextLayout.setVisibility(View.VISIBLE);
                        }

                        if (colorLayout.getVisibility() == View.VISIBLE) {
                            colorLayout.startAnimation(slideRightAnim);
                            colorLayout.setVisibility(View.INVISIBLE);

                            colorTextLayout.startAnimation(slideLeftAnim);
                            colorTextLayout.setVisibility(View.VISIBLE);
                        }

                        speedTextLayout.startAnimation(slideRightAnim);
                        speedTextLayout.setVisibility(View.INVISIBLE);

                        speedLayout.startAnimation(slideLeftAnim);
                        speedLayout.setVisibility(View.VISIBLE);

                    } else {
                        speedLayout.startAnimation(slideRightAnim);
                        speedLayout.setVisibility(View.INVISIBLE);

                        speedTextLayout.startAnimation(slideLeftAnim);
                        speedTextLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Each color icon passes its index as a string plus the matching name, so bitmap i and
            // colorNames[i] must refer to the same icon.
            ic_colorful.setOnClickListener(view -> setFireflyColor("0", colorNames[0]));

            ic_blue.setOnClickListener(view -> setFireflyColor("1", colorNames[1]));

            ic_white.setOnClickListener(view -> setFireflyColor("2", colorNames[2]));

            ic_pink.setOnClickListener(view -> setFireflyColor("3", colorNames[3]));

            // Counts are stored as strings, "50" for Many, "30" for Normal and "15" for Few,
            // matching the count switches.
            ic_many.setOnClickListener(view -> setFireflyNumber("50"));

            ic_normal.setOnClickListener(view -> setFireflyNumber("30"));

            ic_few.setOnClickListener(view -> setFireflyNumber("15"));

            // Speed values run the other way round from counts: Fast stores "15" and Slow stores
            // "50".
            ic_fast.setOnClickListener(view -> setFireflySpeed("15"));

            ic_medium.setOnClickListener(view -> setFireflySpeed("30"));

            ic_slow.setOnClickListener(view -> setFireflySpeed("50"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
