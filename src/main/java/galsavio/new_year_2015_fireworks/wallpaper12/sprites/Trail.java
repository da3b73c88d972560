package galsavio.new_year_2015_fireworks.wallpaper12.sprites;

/**
 * A trail left behind a particle. ParticleSystem keeps a list of them; nothing makes one yet.
 */
public class Trail {
}
