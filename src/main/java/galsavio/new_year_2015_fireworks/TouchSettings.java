/*
 * Settings screen for two values in the default SharedPreferences: "starscolor", the index of one
 * of eleven falling-item images stored as a string, and the boolean "stars". onCreate builds a row
 * of eleven tappable thumbnails; tapping one saves its index, hides the row and shows a text line
 * naming the choice, with a bounce on the preview image. Tapping the star image or the text line
 * swaps between the row and the text line with slide animations. The on/off switch is read from
 * the saved value, then flipped by either of two views, with the current state held in the parity
 * of starsState.
 */
package galsavio.new_year_2015_fireworks;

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

import galsavio.new_year_2015_fireworks.interpolator.ElasticInterpolator;

import java.util.ArrayList;

public class TouchSettings extends AppCompatActivity {


    private LinearLayout starTextLayout, starLayout;

    private Animation slideRightOut, slideLeftIn, bounceAnimation;

    /**
     * One editor reused by every click handler; the picker saves with apply, which writes in the
     * background, while the toggles use commit, which writes before returning.
     */
    private SharedPreferences.Editor editor;

    private AppCompatImageView starImageSelected, starsOnOffImage;

    private TextView starTextEdit, cubeOnOffTextEdit;

    // even = off, odd = on
    private int starsState = 2;

    /**
     * Scaled thumbnails in the same order as starArr and dotNames, so one index selects the image,
     * the label and the saved value alike.
     */
    private ArrayList<Bitmap> bitmaps;

    /**
     * Indexed by the saved "starscolor" value; index 0 is the random option.
     */
    private final String[] dotNames = {"Random ", "Dot 1", "Dot 2", "Dot 3", "Dot 4", "Dot 5", "Dot 6", "Dot 7", "Dot 8", "Dot 9", "Dot 10"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.touch_settings_lay);
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);

        starsOnOffImage = findViewById(R.id.stars_on_off);
        // Replaces the interpolator loaded with R.anim.bounce, so the preview bounce follows the
        // elastic curve.
        ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20.0);
        bounceAnimation.setInterpolator(interpolator);

        ImageView starOptImage = findViewById(R.id.star_image);
        starImageSelected = findViewById(R.id.star_image_selected);
        starTextLayout = findViewById(R.id.star_text_layout);
        starTextEdit = findViewById(R.id.star_text_edit);
        starLayout = findViewById(R.id.starlyout);


        ImageView cubeOnOffImage = findViewById(R.id.cubeonoff_image);
        LinearLayout cubeOnOffTextLayout = findViewById(R.id.cubeonoff_text_layout);
        cubeOnOffTextEdit = findViewById(R.id.cubeonoff_text_edit);
        bitmaps = new ArrayList<>();

        // Drawables in picker order with the random image first; this order must match dotNames,
        // since both are read with the same saved index.
        final int[] starArr = { R.drawable.falling_flower_random, R.drawable.falling_flower_2_icon, R.drawable.falling_flower_1_icon,
                R.drawable.falling_flower_3_icon, R.drawable.falling_flower_4_icon, R.drawable.falling_flower_5_icon, R.drawable.falling_love_1_icon,
                R.drawable.falling_love_2_icon, R.drawable.falling_love_3_icon, R.drawable.falling_love_4_icon, R.drawable.falling_love_5_icon};

        starLayout = findViewById(R.id.starlyout);

        // One LayoutParams instance with 5px margins, passed to all eleven thumbnails.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5,5,5,5);

        // The bound 11 matches the lengths of starArr and dotNames; a larger bound would throw
        // ArrayIndexOutOfBoundsException.
        for (int i =0; i<11; i++) {

            ImageView imageView = new ImageView(getApplicationContext());

            Bitmap btm = BitmapFactory.decodeResource(getResources(), starArr[i]);
            // Each resource is decoded at full size, then scaled to 40x40 with filtering; only the
            // scaled bitmap is kept and shown.
            Bitmap resized = Bitmap.createScaledBitmap(btm, 40, 40, true);
            bitmaps.add(resized);
            imageView.setImageBitmap(resized);
            imageView.setBackgroundResource(R.drawable.settings_circle2_icon);
            imageView.setPadding(20, 20, 20, 20);

            imageView.setLayoutParams(params);

            // The lambda can capture only effectively final locals, so the loop index is copied
            // here.
            final int finalI = i;
            imageView.setOnClickListener(v -> {
                // Saved as a decimal string, so it is read back with Integer.parseInt further
                // down.
                editor.putString("starscolor", String.valueOf(finalI));
                editor.apply();


                // Same switch to the text line as the else branches of the star image and text
                // line handlers.
                starLayout.startAnimation(slideRightOut);
                starLayout.setVisibility(View.GONE);
                starTextLayout.startAnimation(slideLeftIn);
                starTextLayout.setVisibility(View.VISIBLE);
                starTextEdit.setText("Current: " + dotNames[finalI]);
                starImageSelected.startAnimation(bounceAnimation);
                starImageSelected.setImageBitmap(bitmaps.get(finalI));

            });
            starLayout.addView(imageView);
        }

        // The default "0" selects the random option on first launch; a stored value that is not a
        // number, or lies outside 0 to 10, would throw here.
        int option = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("starscolor", "0"));
        starTextEdit.setText("Current: " + dotNames[option]);
        starImageSelected.setImageBitmap(bitmaps.get(option));

        // When the row is GONE it is shown and the text line becomes INVISIBLE, keeping its space;
        // otherwise the row becomes GONE and the text shows. The text line handler below does the
        // same.
        starOptImage.setOnClickListener(v -> {

            if (starLayout.getVisibility() == View.GONE) {
                starTextLayout.startAnimation(slideRightOut);
                starTextLayout.setVisibility(View.INVISIBLE);
                starLayout.startAnimation(slideLeftIn);
                starLayout.setVisibility(View.VISIBLE);
            } else {
                starLayout.startAnimation(slideRightOut);
                starLayout.setVisibility(View.GONE);
                starTextLayout.startAnimation(slideLeftIn);
                starTextLayout.setVisibility(View.VISIBLE);
            }
        });

        starTextLayout.setOnClickListener(v -> {
            if (starLayout.getVisibility() == View.GONE) {
                starTextLayout.startAnimation(slideRightOut);
                starTextLayout.setVisibility(View.INVISIBLE);
                starLayout.startAnimation(slideLeftIn);
                starLayout.setVisibility(View.VISIBLE);
            } else {
                starLayout.startAnimation(slideRightOut);
                starLayout.setVisibility(View.GONE);
                starTextLayout.startAnimation(slideLeftIn);
                starTextLayout.setVisibility(View.VISIBLE);
            }

        });

        // The default true makes the switch read On before it was ever set; 3 is odd (on) and 2 is
        // even (off).
        boolean cubeState = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("stars", true);
        if (cubeState) {
            starsState = 3;

            starsOnOffImage.setImageResource(R.drawable.ic_touchon);
            cubeOnOffTextEdit.setText("Current On");
        } else {
            starsState = 2;

            starsOnOffImage.setImageResource(R.drawable.ic_touchoff);
            cubeOnOffTextEdit.setText("Current Off");
        }
        // Parity picks the direction: even saves true and adds 1, odd saves false and subtracts 1,
        // so starsState only moves between 2 and 3; e.g. off at 2, a tap saves true and makes it
        // 3.
        cubeOnOffImage.setOnClickListener(v -> {
            if ((starsState % 2) == 0) {
                editor.putBoolean("stars", true);
                editor.commit();

                starsOnOffImage.setImageResource(R.drawable.ic_touch_on);
                cubeOnOffTextEdit.setText("Current On");
                starsState += 1;
            } else {
                editor.putBoolean("stars", false);
                editor.commit();
                starsOnOffImage.setImageResource(R.drawable.ic_touch_off);
                cubeOnOffTextEdit.setText("Current Off");
                starsState -= 1;
            }
        });

        // Same toggle as the image handler; both read and change starsState, so they stay in step
        // whichever view is tapped.
        cubeOnOffTextLayout.setOnClickListener(v -> {
            if ((starsState % 2) == 0) {
                editor.putBoolean("stars", true);
                editor.commit();

                starsOnOffImage.setImageResource(R.drawable.ic_touchon);
                cubeOnOffTextEdit.setText("Current On");
                starsState += 1;
            } else {
                editor.putBoolean("stars", false);
                editor.commit();
                starsOnOffImage.setImageResource(R.drawable.ic_touchoff);
                cubeOnOffTextEdit.setText("Current Off");
                starsState -= 1;
            }
        });
    }
}
