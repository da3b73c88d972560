/*
 * Screen dimensions that ParticleSystem uses as its bounce bounds.
 */
package galsavio.new_year_2015_fireworks.wallpaper12.physics;

public class ScreenSize
{
	public static int screenWidth;
	public static int screenHeight;
}
