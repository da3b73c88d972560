/*
 * Shows a settings screen with two pickers, one for the count and one for the falling speed,
 * stored as the strings leaf_number and leaf_falling_speed in the default shared preferences. Each
 * picker has a summary row (numberLayout, speedLayout) and an icon panel (numberLayoutMain,
 * speedLayoutMain). Tapping a picker's image or row swaps the two views with slide animations,
 * closing the other picker's open panel first. onCreate reads the stored values to fill each
 * summary's text and icon. Tapping an icon calls setLeafNumber or setLeafFallingSpeed, which
 * commit the value, collapse the panel and refresh the summary.
 */
package galsavio.new_year_2015_fireworks.wallpaper11;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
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

public class DigitalSettingsActivity extends AppCompatActivity {
    /**
     * These are the six icon views. onCreate gives them images from iconResIds in the order many,
     * normal, few, fast, medium, slow.
     */
    AppCompatImageView icFast;
    AppCompatImageView icFew;
    AppCompatImageView icMany;
    AppCompatImageView icMedium;
    AppCompatImageView icNormal;
    AppCompatImageView icSlow;
    /**
     * Indexes 0 to 2 are the count icons and 3 to 5 are the speed icons; the speed branches reach
     * the second group by adding labelsCircleNumber.length.
     */
    private int[] iconResIds = {R.drawable.ic_many10, R.drawable.ic_normal10, R.drawable.ic_few10, R.drawable.ic_speed10, R.drawable.ic_medium10, R.drawable.ic_slow10};
    /**
     * This is a boxed copy of iconResIds in the same order, read by index when showing the
     * selected icon.
     */
    private ArrayList<Integer> iconIds;
    /**
     * The labels are indexed like the icon groups: 0 is many or fast, 1 is normal or medium, and 2
     * is few or slow.
     */
    private String[] labelsCircleNumber = {"Many", "Normal", "Few"};
    private String[] labelsSpeed = {"Fast", "Medium", "Slow"};
    private SharedPreferences.Editor prefsEditor;
    /**
     * The same animation objects are reused on several views: slide-in plays on the view being
     * shown and slide-out on the view being hidden.
     */
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation bounceAnim;
    private LinearLayout numberLayoutMain;
    private LinearLayout speedLayoutMain;
    private AppCompatImageView selectedNumberImage;
    private TextView fireflyNumberText;
    private TextView fireflySpeedText;
    private AppCompatImageView selectedSpeedImage;
    private LinearLayout numberLayout;
    private LinearLayout speedLayout;

    @Override
    @SuppressLint({"CommitPrefEdits"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_settings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is created once here and committed later in setLeafNumber and
        // setLeafFallingSpeed, which is why the CommitPrefEdits lint check is suppressed on this
        // method.
        this.prefsEditor = prefs.edit();
        this.numberLayoutMain = findViewById(R.id.fir_fly_number);
        ImageView numberItem = findViewById(R.id.fire_fly_number_image);
        this.selectedNumberImage = findViewById(R.id.fire_fly_number_image_selected);
        LinearLayout fireFlyNumLayout = findViewById(R.id.firefly_number_text_layout);
        this.numberLayout = fireFlyNumLayout;
        this.fireflyNumberText = findViewById(R.id.firefly_number_text_edit);
        this.speedLayoutMain = findViewById(R.id.fly_speed);
        ImageView flySpeedItem = findViewById(R.id.fly_speed_image);
        this.selectedSpeedImage = findViewById(R.id.fly_speed_image_selected);
        LinearLayout fireFlySpeedLayout = findViewById(R.id.firefly_speed_text_layout);
        this.speedLayout = fireFlySpeedLayout;
        this.fireflySpeedText = findViewById(R.id.firefly_speed_text_edit);
        this.icMany = findViewById(R.id.ic_many);
        this.icNormal = findViewById(R.id.ic_normal);
        this.icFew = findViewById(R.id.ic_few);
        this.icFast = findViewById(R.id.ic_fast);
        this.icMedium = findViewById(R.id.ic_medium);
        this.icSlow = findViewById(R.id.ic_slow);
        // The array order matches iconResIds, so the loop gives each view its icon and fills
        // iconIds in the same order.
        AppCompatImageView[] icons = {this.icMany, this.icNormal, this.icFew, this.icFast, this.icMedium, this.icSlow};
        this.iconIds = new ArrayList<>();
        for (int i = 0; i < this.iconResIds.length; i++) {
            this.iconIds.add(Integer.valueOf(this.iconResIds[i]));
            icons[i].setImageResource(this.iconResIds[i]);
        }
        this.slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        this.slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        this.bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // bounceAnim runs with ElasticInterpolator instead of its own interpolator, and plays on
        // the selected icon after each pick.
        ElasticInterpolator interpolator = new ElasticInterpolator(0.2d, 20.0d);
        this.bounceAnim.setInterpolator(interpolator);
        // A missing key defaults to "3", which is shown as Few.
        String curNumberLeaf = prefs.getString("leaf_number", "3");
        if (curNumberLeaf != null) {
            // c keeps 65535 unless the string is "3" or "8", so any other value, "5" included,
            // reaches the default case below.
            char c = 65535;
            // The hash switch only narrows the choice, and equals decides the match, so another
            // string with the same hash still goes to the default case.
            switch (curNumberLeaf.hashCode()) {
                case 51:
                    if (curNumberLeaf.equals("3")) {
                        c = 1;
                        break;
                    }
                    break;
                case 56:
                    if (curNumberLeaf.equals("8")) {
                        c = 0;
                        break;
                    }
                    break;
            }
            // "8" shows Many with icon 0, "3" shows Few with icon 2, and anything else shows
            // Normal with icon 1. The text is the strip_number string followed by the label.
            switch (c) {
                case 0:
                    this.fireflyNumberText.setText(String.format("%s%s", getString(R.string.strip_number), this.labelsCircleNumber[0]));
                    this.selectedNumberImage.setImageResource(this.iconIds.get(0).intValue());
                    break;
                case 1:
                    this.fireflyNumberText.setText(String.format("%s%s", getString(R.string.strip_number), this.labelsCircleNumber[2]));
                    this.selectedNumberImage.setImageResource(this.iconIds.get(2).intValue());
                    break;
                default:
                    this.fireflyNumberText.setText(String.format("%s%s", getString(R.string.strip_number), this.labelsCircleNumber[1]));
                    this.selectedNumberImage.setImageResource(this.iconIds.get(1).intValue());
                    break;
            }
        }
        // Speed also defaults to "3", which is shown as Fast.
        String curSpeedLeaf = prefs.getString("leaf_falling_speed", "3");
        if (curSpeedLeaf != null) {
            char c2 = 65535;
            switch (curSpeedLeaf.hashCode()) {
                case 51:
                    if (curSpeedLeaf.equals("3")) {
                        c2 = 1;
                        break;
                    }
                    break;
                case 56:
                    if (curSpeedLeaf.equals("8")) {
                        c2 = 0;
                        break;
                    }
                    break;
            }
            // Lower stored values mean faster: "8" shows Slow with icon 5, "3" shows Fast with
            // icon 3, and anything else shows Medium with icon 4.
            switch (c2) {
                case 0:
                    this.fireflySpeedText.setText(String.format("%s%s", getString(R.string.strip_speed), this.labelsSpeed[2]));
                    this.selectedSpeedImage.setImageResource(this.iconIds.get(this.labelsCircleNumber.length + 2).intValue());
                    break;
                case 1:
                    this.fireflySpeedText.setText(String.format("%s%s", getString(R.string.strip_speed), this.labelsSpeed[0]));
                    this.selectedSpeedImage.setImageResource(this.iconIds.get(this.labelsCircleNumber.length).intValue());
                    break;
                default:
                    this.fireflySpeedText.setText(String.format("%s%s", getString(R.string.strip_speed), this.labelsSpeed[1]));
                    this.selectedSpeedImage.setImageResource(this.iconIds.get(this.labelsCircleNumber.length + 1).intValue());
                    break;
            }
        }
        // A visibility of 4 is View.INVISIBLE and 0 is View.VISIBLE. If the count panel is hidden,
        // an open speed panel is first swapped back to its summary row, then the count summary
        // slides out and the count panel slides in. Otherwise the count panel collapses back to
        // its summary.
        numberItem.setOnClickListener(v -> {
            if (DigitalSettingsActivity.this.numberLayoutMain.getVisibility() == 4) {
                if (DigitalSettingsActivity.this.speedLayoutMain.getVisibility() == 0) {
                    DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                    DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.INVISIBLE);
                    DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                    DigitalSettingsActivity.this.speedLayout.setVisibility(View.VISIBLE);
                }
                DigitalSettingsActivity.this.numberLayout.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                DigitalSettingsActivity.this.numberLayout.setVisibility(View.INVISIBLE);
                DigitalSettingsActivity.this.numberLayoutMain.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                DigitalSettingsActivity.this.numberLayoutMain.setVisibility(View.VISIBLE);
                return;
            }
            DigitalSettingsActivity.this.numberLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
            DigitalSettingsActivity.this.numberLayoutMain.setVisibility(View.INVISIBLE);
            DigitalSettingsActivity.this.numberLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
            DigitalSettingsActivity.this.numberLayout.setVisibility(View.VISIBLE);
        });
        // Tapping the count summary row behaves the same as tapping the count image.
        fireFlyNumLayout.setOnClickListener(v -> {
            if (DigitalSettingsActivity.this.numberLayoutMain.getVisibility() == 4) {
                if (DigitalSettingsActivity.this.speedLayoutMain.getVisibility() == 0) {
                    DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                    DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.INVISIBLE);
                    DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                    DigitalSettingsActivity.this.speedLayout.setVisibility(View.VISIBLE);
                }
                DigitalSettingsActivity.this.numberLayout.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                DigitalSettingsActivity.this.numberLayout.setVisibility(View.INVISIBLE);
                DigitalSettingsActivity.this.numberLayoutMain.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                DigitalSettingsActivity.this.numberLayoutMain.setVisibility(View.VISIBLE);
                return;
            }
            DigitalSettingsActivity.this.numberLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
            DigitalSettingsActivity.this.numberLayoutMain.setVisibility(View.INVISIBLE);
            DigitalSettingsActivity.this.numberLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
            DigitalSettingsActivity.this.numberLayout.setVisibility(View.VISIBLE);
        });
        // This mirrors the count handler for speed. If the speed panel is hidden, an open count
        // panel closes first and then the speed panel opens; otherwise the speed panel collapses
        // to its summary.
        flySpeedItem.setOnClickListener(v -> {
            if (DigitalSettingsActivity.this.speedLayoutMain.getVisibility() == 4) {
                if (DigitalSettingsActivity.this.numberLayoutMain.getVisibility() == 0) {
                    DigitalSettingsActivity.this.numberLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                    DigitalSettingsActivity.this.numberLayoutMain.setVisibility(View.INVISIBLE);
                    DigitalSettingsActivity.this.numberLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                    DigitalSettingsActivity.this.numberLayout.setVisibility(View.VISIBLE);
                }
                if (DigitalSettingsActivity.this.speedLayoutMain.getVisibility() == 0) {
                    DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                    DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.INVISIBLE);
                    DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                    DigitalSettingsActivity.this.speedLayout.setVisibility(View.VISIBLE);
                }
                DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                DigitalSettingsActivity.this.speedLayout.setVisibility(View.INVISIBLE);
                DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.VISIBLE);
                return;
            }
            DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
            DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.INVISIBLE);
            DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
            DigitalSettingsActivity.this.speedLayout.setVisibility(View.VISIBLE);
        });
        // Tapping the speed summary row behaves the same as tapping the speed image.
        fireFlySpeedLayout.setOnClickListener(v -> {
            if (DigitalSettingsActivity.this.speedLayoutMain.getVisibility() == 4) {
                if (DigitalSettingsActivity.this.numberLayoutMain.getVisibility() == 0) {
                    DigitalSettingsActivity.this.numberLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                    DigitalSettingsActivity.this.numberLayoutMain.setVisibility(View.INVISIBLE);
                    DigitalSettingsActivity.this.numberLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                    DigitalSettingsActivity.this.numberLayout.setVisibility(View.VISIBLE);
                }
                if (DigitalSettingsActivity.this.speedLayoutMain.getVisibility() == 0) {
                    DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                    DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.INVISIBLE);
                    DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                    DigitalSettingsActivity.this.speedLayout.setVisibility(View.VISIBLE);
                }
                DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
                DigitalSettingsActivity.this.speedLayout.setVisibility(View.INVISIBLE);
                DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideInAnim);
                DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.VISIBLE);
                return;
            }
            DigitalSettingsActivity.this.speedLayoutMain.startAnimation(DigitalSettingsActivity.this.slideOutAnim);
            DigitalSettingsActivity.this.speedLayoutMain.setVisibility(View.INVISIBLE);
            DigitalSettingsActivity.this.speedLayout.startAnimation(DigitalSettingsActivity.this.slideInAnim);
            DigitalSettingsActivity.this.speedLayout.setVisibility(View.VISIBLE);
        });
        // The count choices store "8", "5" and "3", and the speed choices store "3" for fast, "5"
        // for medium and "8" for slow, matching the mappings read in onCreate.
        this.icMany.setOnClickListener(v -> DigitalSettingsActivity.this.setLeafNumber("8"));
        this.icNormal.setOnClickListener(v -> DigitalSettingsActivity.this.setLeafNumber("5"));
        this.icFew.setOnClickListener(v -> DigitalSettingsActivity.this.setLeafNumber("3"));
        this.icFast.setOnClickListener(v -> DigitalSettingsActivity.this.setLeafFallingSpeed("3"));
        this.icMedium.setOnClickListener(v -> DigitalSettingsActivity.this.setLeafFallingSpeed("5"));
        this.icSlow.setOnClickListener(v -> DigitalSettingsActivity.this.setLeafFallingSpeed("8"));
    }

    /**
     * This commits synchronously before touching any view, then collapses the count panel to its
     * summary and bounces the selected icon. It then sets the text and icon with the same mapping
     * as onCreate, but prefixes the text with the circle_number string. It is called from the
     * count icon listeners.
     */
    private void setLeafNumber(String number) {
        this.prefsEditor.putString("leaf_number", number);
        this.prefsEditor.commit();
        this.numberLayoutMain.startAnimation(this.slideOutAnim);
        this.numberLayoutMain.setVisibility(View.INVISIBLE);
        this.numberLayout.startAnimation(this.slideInAnim);
        this.numberLayout.setVisibility(View.VISIBLE);
        this.selectedNumberImage.startAnimation(this.bounceAnim);
        // Any value other than "3" or "8" leaves c at 65535 and takes the default Normal branch.
        char c = 65535;
        switch (number.hashCode()) {
            case 51:
                if (number.equals("3")) {
                    c = 1;
                    break;
                }
                break;
            case 56:
                if (number.equals("8")) {
                    c = 0;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                this.fireflyNumberText.setText(String.format("%s%s", getString(R.string.circle_number), this.labelsCircleNumber[0]));
                this.selectedNumberImage.setImageResource(this.iconIds.get(0).intValue());
                return;
            case 1:
                this.fireflyNumberText.setText(String.format("%s%s", getString(R.string.circle_number), this.labelsCircleNumber[2]));
                this.selectedNumberImage.setImageResource(this.iconIds.get(2).intValue());
                return;
            default:
                this.fireflyNumberText.setText(String.format("%s%s", getString(R.string.circle_number), this.labelsCircleNumber[1]));
                this.selectedNumberImage.setImageResource(this.iconIds.get(1).intValue());
                return;
        }
    }

    /**
     * This is the speed counterpart of setLeafNumber: it stores under leaf_falling_speed,
     * collapses the speed panel, and prefixes the label with the circle_speed string.
     */
    private void setLeafFallingSpeed(String speed) {
        this.prefsEditor.putString("leaf_falling_speed", speed);
        this.prefsEditor.commit();
        this.speedLayoutMain.startAnimation(this.slideOutAnim);
        this.speedLayoutMain.setVisibility(View.INVISIBLE);
        this.speedLayout.startAnimation(this.slideInAnim);
        this.speedLayout.setVisibility(View.VISIBLE);
        this.selectedSpeedImage.startAnimation(this.bounceAnim);
        char c = 65535;
        switch (speed.hashCode()) {
            case 51:
                if (speed.equals("3")) {
                    c = 1;
                    break;
                }
                break;
            case 56:
                if (speed.equals("8")) {
                    c = 0;
                    break;
                }
                break;
        }
        // "8" gives Slow with icon index 5, "3" gives Fast with index 3, and other values give
        // Medium with index 4.
        switch (c) {
            case 0:
                this.fireflySpeedText.setText(String.format("%s%s", getString(R.string.circle_speed), this.labelsSpeed[2]));
                this.selectedSpeedImage.setImageResource(this.iconIds.get(this.labelsCircleNumber.length + 2).intValue());
                return;
            case 1:
                this.fireflySpeedText.setText(String.format("%s%s", getString(R.string.circle_speed), this.labelsSpeed[0]));
                this.selectedSpeedImage.setImageResource(this.iconIds.get(this.labelsCircleNumber.length).intValue());
                return;
            default:
                this.fireflySpeedText.setText(String.format("%s%s", getString(R.string.circle_speed), this.labelsSpeed[1]));
                this.selectedSpeedImage.setImageResource(this.iconIds.get(this.labelsCircleNumber.length + 1).intValue());
                return;
        }
    }
}
