/*
 * A TextView whose three constructors each finish by setting the text colour from the White colour
 * resource. Because this runs after the superclass constructor, it replaces any textColor given in
 * layout XML or a style.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomText extends TextView {

	public CustomText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColor(context);
	}

	public CustomText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColor(context);
	}

	public CustomText(Context context) {
		super(context);
		initColor(context);
	}

	private void initColor(Context context) {
		setTextColor(ContextCompat.getColor(context, R.color.White));
	}

}
