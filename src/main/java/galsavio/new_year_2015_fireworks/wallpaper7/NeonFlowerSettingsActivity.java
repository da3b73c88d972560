/*
 * A settings screen for three values in the default SharedPreferences: "flower_type" (an index
 * 0–13), "flower_number" ("25", "15" or "10") and "flower_moving_speed" ("10", "20" or "50").
 * onCreate binds the views, labels each row from its stored value, and wires three rows. Tapping a
 * row swaps its summary layout for a picker layout with slide animations, and opening one picker
 * collapses the other two. Picking an option writes the preference, closes the picker, and updates
 * the summary text and icon with a bounce. The type picker uses GONE as its closed state, while
 * the number and speed pickers use INVISIBLE.
 */
package galsavio.new_year_2015_fireworks.wallpaper7;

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

public class NeonFlowerSettingsActivity extends AppCompatActivity {
	AppCompatImageView manyIcon, normalIcon, fewIcon, fastIcon, mediumIcon, slowIcon;
	/**
	 * The order matches the first three entries of iconIds, so numberNames[k] and
	 * drawableIds.get(k) describe the same choice.
	 */
	private String[] numberNames = {"Many", "Normal", "Few"};
	/**
	 * The order matches the last three entries of iconIds, reached as
	 * drawableIds.get(numberNames.length + k).
	 */
	private String[] speedNames = {"Fast", "Medium","Slow"};
	/**
	 * The order matters: indices 0–2 are the number icons and 3–5 are the speed icons, and the
	 * loop in onCreate pairs each index with the icons array.
	 */
	private int[] iconIds = {R.drawable.ic_many10, R.drawable.ic_normal10, R.drawable.ic_few10,
			R.drawable.ic_speed10, R.drawable.ic_medium10, R.drawable.ic_slow10};
	/**
	 * A list copy of iconIds. The label code indexes it for the number and speed summary icons.
	 */
	private ArrayList<Integer> drawableIds;
	AppCompatImageView typeImage, numberImage, speedImage;
	AppCompatImageView typeImageSelected, numberImageSelected, speedImageSelected;
	LinearLayout typeLayout, numberLayout, speedLayout;
	LinearLayout typeTextLayout, numberTextLayout, speedTextLayout;
	TextView typeText, numberText, speedText;
	/**
	 * A single editor serves every write on this screen.
	 */
	private SharedPreferences.Editor editor;
	private Animation slideLeftIn, slideRightOut, bounceAnimation;
	/**
	 * Holds the 40x40 bitmaps built in onCreate, in typeIconIds order, so each index lines up with
	 * typeNames and the stored "flower_type".
	 */
	private ArrayList<Bitmap> typeBitmaps = new ArrayList<Bitmap>();
	/**
	 * Index 0 is the random choice. The index of each name is the value stored under
	 * "flower_type".
	 */
	private String[] typeNames = {"Random", "Type 1", "Type 2", "Type 3", "Type 4",
			"Type 5", "Type 6", "Type 7", "Type 8", "Type 9",
			"Type 10", "Type 11", "Type 12", "Type 13"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_neanon__flower__settings);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (this);
		editor = prefs.edit();
		typeLayout = findViewById(R.id.firflytype);
		typeImage = findViewById(R.id.fireflytype_image);
		typeImageSelected = findViewById(R.id.fireflytype_image_selected);
		numberLayout = findViewById(R.id.firflynumber);
		numberImage = findViewById(R.id.fireflynumber_image);
		numberImageSelected = findViewById(R.id.fireflynumber_image_selected);
		speedLayout = findViewById(R.id.firflyspeed);
		speedImage = findViewById(R.id.fireflyspeed_image);
		speedImageSelected = findViewById(R.id.fireflyspeed_image_selected);
		typeTextLayout = findViewById(R.id.firefly_type_text_layout);
		typeText = findViewById(R.id.firefly_type_text_edit);
		numberTextLayout = findViewById(R.id.firefly_number_text_layout);
		numberText = findViewById(R.id.firefly_number_text_edit);
		speedTextLayout = findViewById(R.id.firefly_speed_text_layout);
		speedText = findViewById(R.id.firefly_speed_text_edit);
		manyIcon = findViewById(R.id.ic_many);
		normalIcon = findViewById(R.id.ic_normal);
		fewIcon = findViewById(R.id.ic_few);
		fastIcon = findViewById(R.id.ic_fast);
		mediumIcon = findViewById(R.id.ic_medium);
		slowIcon = findViewById(R.id.ic_slow);
		// Must list the same six icons in the same order as iconIds, because the loop applies
		// iconIds[i] to icons[i].
		AppCompatImageView[] icons = {manyIcon, normalIcon, fewIcon,fastIcon, mediumIcon, slowIcon};
		drawableIds = new ArrayList<Integer>();
		for (int i = 0; i < iconIds.length; i ++) {
			drawableIds.add(iconIds[i]);
			icons[i].setImageResource(iconIds[i]);
		}
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
		// Replaces the bounce animation's own interpolator, and the selected-icon bounce uses it.
		ElasticInterpolator interpolator = new ElasticInterpolator(0.2, 20);
		bounceAnimation.setInterpolator(interpolator);
		// When the key is unset, the default "15" falls to the default branch and shows the middle
		// label. Any value other than "25" or "10" also shows it.
		String storedValue= prefs.getString("flower_number", "15");
		if (storedValue != null) {
			switch (storedValue) {
				case "25": {
					numberText.setText(String.format("%s%s",
							this.getString(R.string.flowers_number), numberNames[0]));
					numberImageSelected.setImageResource(drawableIds.get(0));
					break;
				}
				case "10": {
					numberText.setText(String.format("%s%s",
							getString(R.string.flowers_number), numberNames[2]));
					numberImageSelected.setImageResource(drawableIds.get(2));
					break;
				}
				default: {
					numberText.setText(String.format("%s%s",
							getString(R.string.flowers_number), numberNames[1]));
					numberImageSelected.setImageResource(drawableIds.get(1));
					break;
				}
			}
		}
		// When the key is unset, "10" shows the first speed label. "50" shows the last, and any
		// other value, including "20", shows the middle one. Speed icons sit at offset
		// numberNames.length (3), so "50" uses index 5.
		storedValue= prefs.getString("flower_moving_speed", "10");
		if (storedValue != null) {
			switch (storedValue) {
				case "50": {
					speedText.setText(String.format("%s%s",
							getString(R.string.flowers_speed), speedNames[2]));
					speedImageSelected.setImageResource(drawableIds.get(numberNames.length + 2));
					break;
				}
				case "10": {
					speedText.setText(String.format("%s%s",
							getString(R.string.flowers_speed), speedNames[0]));
					speedImageSelected.setImageResource(drawableIds.get(numberNames.length));
					break;
				}
				default: {
					speedText.setText(String.format
							("%s%s", getString(R.string.flowers_speed), speedNames[1]));
					speedImageSelected.setImageResource(drawableIds.get(numberNames.length + 1));
					break;
				}
			}
		}
		// If the type picker is closed (GONE), this closes an open number or speed picker, then
		// replaces the type summary with the type picker. Otherwise it closes the type picker and
		// brings the summary back.
		typeImage.setOnClickListener(view -> {
			if (typeLayout.getVisibility() == View.GONE) {
				if (numberLayout.getVisibility() == View.VISIBLE) {
					numberLayout.startAnimation(slideRightOut);
					numberLayout.setVisibility(View.INVISIBLE);
					numberTextLayout.startAnimation(slideLeftIn);
					numberTextLayout.setVisibility(View.VISIBLE);
				}
				if (speedLayout.getVisibility() == View.VISIBLE) {
					speedLayout.startAnimation(slideRightOut);
					speedLayout.setVisibility(View.INVISIBLE);
					speedTextLayout.startAnimation(slideLeftIn);
					speedTextLayout.setVisibility(View.VISIBLE);
				}
				typeTextLayout.startAnimation(slideRightOut);
				typeTextLayout.setVisibility(View.INVISIBLE);
				typeLayout.startAnimation(slideLeftIn);
				typeLayout.setVisibility(View.VISIBLE);
			} else {
				typeLayout.startAnimation(slideRightOut);
				typeLayout.setVisibility(View.GONE);
				typeTextLayout.startAnimation(slideLeftIn);
				typeTextLayout.setVisibility(View.VISIBLE);
			}
		});
		// Repeats the image's toggle, so tapping the summary text behaves the same as tapping the
		// icon.
		typeTextLayout.setOnClickListener(view -> {
			if (typeLayout.getVisibility() == View.GONE) {
				if (numberLayout.getVisibility() == View.VISIBLE) {
					numberLayout.startAnimation(slideRightOut);
					numberLayout.setVisibility(View.INVISIBLE);
					numberTextLayout.startAnimation(slideLeftIn);
					numberTextLayout.setVisibility(View.VISIBLE);
				}
				if (speedLayout.getVisibility() == View.VISIBLE) {
					speedLayout.startAnimation(slideRightOut);
					speedLayout.setVisibility(View.INVISIBLE);
					speedTextLayout.startAnimation(slideLeftIn);
					speedTextLayout.setVisibility(View.VISIBLE);
				}
				typeTextLayout.startAnimation(slideRightOut);
				typeTextLayout.setVisibility(View.INVISIBLE);
				typeLayout.startAnimation(slideLeftIn);
				typeLayout.setVisibility(View.VISIBLE);
			} else {
				typeLayout.startAnimation(slideRightOut);
				typeLayout.setVisibility(View.GONE);
				typeTextLayout.startAnimation(slideLeftIn);
				typeTextLayout.setVisibility(View.VISIBLE);
			}
		});
		// The number picker counts as closed only when it is INVISIBLE. Unlike GONE, that state
		// keeps its space in the layout. Opening it closes the type and speed pickers first.
		numberImage.setOnClickListener(view -> {
			if (numberLayout.getVisibility() == View.INVISIBLE) {
				if (typeLayout.getVisibility() == View.VISIBLE) {
					typeLayout.startAnimation(slideRightOut);
					typeLayout.setVisibility(View.GONE);
					typeTextLayout.startAnimation(slideLeftIn);
					typeTextLayout.setVisibility(View.VISIBLE);
				}
				if (speedLayout.getVisibility() == View.VISIBLE) {
					speedLayout.startAnimation(slideRightOut);
					speedLayout.setVisibility(View.INVISIBLE);
					speedTextLayout.startAnimation(slideLeftIn);
					speedTextLayout.setVisibility(View.VISIBLE);
				}
				numberTextLayout.startAnimation(slideRightOut);
				numberTextLayout.setVisibility(View.INVISIBLE);
				numberLayout.startAnimation(slideLeftIn);
				numberLayout.setVisibility(View.VISIBLE);
			} else {
				numberLayout.startAnimation(slideRightOut);
				numberLayout.setVisibility(View.INVISIBLE);
				numberTextLayout.startAnimation(slideLeftIn);
				numberTextLayout.setVisibility(View.VISIBLE);
			}
		});
		// Repeats the number image's toggle for taps on the summary layout.
		numberTextLayout.setOnClickListener(view -> {
			if (numberLayout.getVisibility() == View.INVISIBLE) {
				if (typeLayout.getVisibility() == View.VISIBLE) {
					typeLayout.startAnimation(slideRightOut);
					typeLayout.setVisibility(View.GONE);
					typeTextLayout.startAnimation(slideLeftIn);
					typeTextLayout.setVisibility(View.VISIBLE);
				}
				if (speedLayout.getVisibility() == View.VISIBLE) {
					speedLayout.startAnimation(slideRightOut);
					speedLayout.setVisibility(View.INVISIBLE);
					speedTextLayout.startAnimation(slideLeftIn);
					speedTextLayout.setVisibility(View.VISIBLE);
				}
				numberTextLayout.startAnimation(slideRightOut);
				numberTextLayout.setVisibility(View.INVISIBLE);
				numberLayout.startAnimation(slideLeftIn);
				numberLayout.setVisibility(View.VISIBLE);
			} else {
				numberLayout.startAnimation(slideRightOut);
				numberLayout.setVisibility(View.INVISIBLE);
				numberTextLayout.startAnimation(slideLeftIn);
				numberTextLayout.setVisibility(View.VISIBLE);
			}
		});
		// Toggles the speed picker the same way and closes the number and type pickers before it
		// opens.
		speedImage.setOnClickListener(view -> {
			if (speedLayout.getVisibility() == View.INVISIBLE) {
				if (numberLayout.getVisibility() == View.VISIBLE) {
					numberLayout.startAnimation(slideRightOut);
					numberLayout.setVisibility(View.INVISIBLE);
					numberTextLayout.startAnimation(slideLeftIn);
					numberTextLayout.setVisibility(View.VISIBLE);
				}
				if (typeLayout.getVisibility() == View.VISIBLE) {
					typeLayout.startAnimation(slideRightOut);
					typeLayout.setVisibility(View.GONE);
					typeTextLayout.startAnimation(slideLeftIn);
					typeTextLayout.setVisibility(View.VISIBLE);
				}
				speedTextLayout.startAnimation(slideRightOut);
				speedTextLayout.setVisibility(View.INVISIBLE);
				speedLayout.startAnimation(slideLeftIn);
				speedLayout.setVisibility(View.VISIBLE);
			} else {
				speedLayout.startAnimation(slideRightOut);
				speedLayout.setVisibility(View.INVISIBLE);
				speedTextLayout.startAnimation(slideLeftIn);
				speedTextLayout.setVisibility(View.VISIBLE);
			}
		});
		// Repeats the speed image's toggle for taps on the summary layout.
		speedTextLayout.setOnClickListener(view -> {
			if (speedLayout.getVisibility() == View.INVISIBLE) {
				if (numberLayout.getVisibility() == View.VISIBLE) {
					numberLayout.startAnimation(slideRightOut);
					numberLayout.setVisibility(View.INVISIBLE);
					numberTextLayout.startAnimation(slideLeftIn);
					numberTextLayout.setVisibility(View.VISIBLE);
				}
				if (typeLayout.getVisibility() == View.VISIBLE) {
					typeLayout.startAnimation(slideRightOut);
					typeLayout.setVisibility(View.GONE);
					typeTextLayout.startAnimation(slideLeftIn);
					typeTextLayout.setVisibility(View.VISIBLE);
				}
				speedTextLayout.startAnimation(slideRightOut);
				speedTextLayout.setVisibility(View.INVISIBLE);
				speedLayout.startAnimation(slideLeftIn);
				speedLayout.setVisibility(View.VISIBLE);
			} else {
				speedLayout.startAnimation(slideRightOut);
				speedLayout.setVisibility(View.INVISIBLE);
				speedTextLayout.startAnimation(slideLeftIn);
				speedTextLayout.setVisibility(View.VISIBLE);
			}
		});
		// Fourteen icons in the same order as typeNames. The loop index becomes the stored type
		// value.
		int[] typeIconIds = {R.drawable.random_icon, R.drawable.flower_icon_1, R.drawable.flower_icon_2,
				R.drawable.flower_icon_3, R.drawable.flower_icon_4, R.drawable.flower_icon_5, R.drawable.flower_icon_6,
				R.drawable.flower_icon_7, R.drawable.flower_icon_8, R.drawable.flower_icon_9, R.drawable.flower_icon_10,
				R.drawable.flower_icon_11, R.drawable.flower_icon_12, R.drawable.flower_icon_13};
		// A single params object with 5 px margins is shared by every type icon.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.setMargins(5, 5, 5, 5);
		for (int i = 0; i < typeIconIds.length; i++) {
			ImageView symbol = new ImageView(getApplicationContext());
			// Each resource is decoded once and scaled to 40x40. The same bitmap is kept in
			// typeBitmaps for the summary icon, so it is never decoded again.
			Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(), typeIconIds[i]);
			bitmap1 = Bitmap.createScaledBitmap(bitmap1, 40, 40, true);
			typeBitmaps.add(bitmap1);
			symbol.setImageBitmap(bitmap1);
			symbol.setPadding(10, 10, 10, 10);
			symbol.setLayoutParams(lParams);
			symbol.setBackgroundResource(galsavio.
					new_year_2015_fireworks.R.drawable.settings_circle5_icon);
			// A final copy of the loop index, which the click lambda needs to capture.
			final int typeIndex = i;
			symbol.setOnClickListener(view -> {
				// apply writes in the background, while the number and speed setters use the
				// synchronous commit.
				editor.putString("flower_type", String.valueOf(typeIndex));
				editor.apply();
				typeLayout.startAnimation(slideRightOut);
				typeLayout.setVisibility(View.GONE);
				typeTextLayout.startAnimation(slideLeftIn);
				typeTextLayout.setVisibility(View.VISIBLE);
				typeText.setText(String.format("%s%s", getString(R.string.current_cube), typeNames[typeIndex]));
				typeImageSelected.startAnimation(bounceAnimation);
				typeImageSelected.setImageBitmap(typeBitmaps.get(typeIndex));
			});
			typeLayout.addView(symbol);
		}
		// The stored type is parsed and used directly as an index. A non-numeric string throws
		// NumberFormatException, and a number outside 0–13 throws an out-of-bounds exception on
		// typeNames.
		storedValue= prefs.getString("flower_type", "0");
		int selectedType;
		if (storedValue != null) {
			selectedType = Integer.parseInt(storedValue);
		} else {
			selectedType = 0;
		}
		typeText.setText(String.format("%s%s", getString(R.string.flowers_type), typeNames[selectedType]));
		typeImageSelected.setImageBitmap(typeBitmaps.get(selectedType));
		// The number icons store "25", "15" and "10". The speed icons store "10", "20" and "50",
		// so the smallest speed value is the one labelled fast.
		manyIcon.setOnClickListener(view ->  {
			setFlowerNumber("25");
		});
		normalIcon.setOnClickListener(view -> {
			setFlowerNumber("15");
		});
		fewIcon.setOnClickListener(view -> {
			setFlowerNumber("10");
		});
		fastIcon.setOnClickListener(view -> {
			setFlowerSpeed("10");
		});
		mediumIcon.setOnClickListener(view -> {
			setFlowerSpeed("20");
		});
		slowIcon.setOnClickListener(view -> {
			setFlowerSpeed("50");
		});
	}
	/**
	 * Saves the count with a synchronous commit, closes the number picker, bounces the summary
	 * icon, and relabels it with the same mapping onCreate uses.
	 */
	private void setFlowerNumber (String value) {
		editor.putString("flower_number", value);
		editor.commit();
		numberLayout.startAnimation(slideRightOut);
		numberLayout.setVisibility(View.INVISIBLE);
		numberTextLayout.startAnimation(slideLeftIn);
		numberTextLayout.setVisibility(View.VISIBLE);
		numberImageSelected.startAnimation(bounceAnimation);
		// For example, "15" matches neither case, so it shows numberNames[1] and
		// drawableIds.get(1).
		switch (value) {
			case "25": {
				numberText.setText(String.format("%s%s",
						this.getString(R.string.flowers_number), numberNames[0]));
				numberImageSelected.setImageResource(drawableIds.get(0));
				break;
			}
			case "10": {
				numberText.setText(String.format("%s%s",
						getString(R.string.flowers_number), numberNames[2]));
				numberImageSelected.setImageResource(drawableIds.get(2));
				break;
			}
			default: {
				numberText.setText(String.format("%s%s",
						getString(R.string.flowers_number), numberNames[1]));
				numberImageSelected.setImageResource(drawableIds.get(1));
				break;
			}
		}
	}
	/**
	 * Saves the speed with a synchronous commit, closes the speed picker, bounces the summary
	 * icon, and relabels it.
	 */
	private void setFlowerSpeed (String value) {
		editor.putString("flower_moving_speed", value);
		editor.commit();
		speedLayout.startAnimation(slideRightOut);
		speedLayout.setVisibility(View.INVISIBLE);
		speedTextLayout.startAnimation(slideLeftIn);
		speedTextLayout.setVisibility(View.VISIBLE);
		speedImageSelected.startAnimation(bounceAnimation);
		// For example, "20" falls to the default branch, which shows speedNames[1] and
		// drawableIds.get(3 + 1), the medium icon.
		switch (value) {
			case "50": {
				speedText.setText(String.format("%s%s",
						getString(R.string.flowers_speed), speedNames[2]));
				speedImageSelected.setImageResource(drawableIds.get(numberNames.length + 2));
				break;
			}
			case "10": {
				speedText.setText(String.format("%s%s",
						getString(R.string.flowers_speed), speedNames[0]));
				speedImageSelected.setImageResource(drawableIds.get(numberNames.length));
				break;
			}
			default: {
				speedText.setText(String.format("%s%s",
						getString(R.string.flowers_speed), speedNames[1]));
				speedImageSelected.setImageResource(drawableIds.get(numberNames.length + 1));
				break;
			}
		}
	}
}
