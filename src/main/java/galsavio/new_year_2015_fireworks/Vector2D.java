package galsavio.new_year_2015_fireworks;

import android.graphics.PointF;

public class Vector2D extends PointF {

	// Angle in degrees from vec1 to vec2; normalizes both vectors in place
	public static float angleBetween(Vector2D vec1, Vector2D vec2) {
		vec1.normalize();
		vec2.normalize();

		double angle1 = Math.atan2(vec2.y, vec2.x);
		double angle2 = Math.atan2(vec1.y, vec1.x);

		return (float) ((angle1 - angle2) * (180 / Math.PI));
	}

	// Convert vector to length 1 (aka Normalize)
	private void normalize() {
		float mag = (float) Math.sqrt(x * x + y * y);
		x = x / mag;
		y = y / mag;
	}
}
