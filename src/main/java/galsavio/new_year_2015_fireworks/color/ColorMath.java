/*
 * Declares how colour channels combine into an ARGB value and alpha, and how coded messages are
 * reported.
 */
package galsavio.new_year_2015_fireworks.color;

public interface ColorMath {

    public int computeAlpha(int color, int b, int value);

    public int computeArgb(int alpha, int red, int green, int blue);

    public int computeChannel(int red, int green, int blue);

    public void report(int code, int position, String message);
}
