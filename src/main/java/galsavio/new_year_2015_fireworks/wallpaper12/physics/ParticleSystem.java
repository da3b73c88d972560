/*
 * Each update moves every particle whose spawned flag is clear: attractors whose spawned flag is
 * clear pull it, the touch repeller pushes it, then it is damped, moved and bounced off the screen
 * edges. All state is static and shared. Callers queue attractors and particles, and update()
 * moves them into the live lists before applying forces. reset() empties every list and puts the
 * touch repeller back as the only attractor.
 */
package galsavio.new_year_2015_fireworks.wallpaper12.physics;

import galsavio.new_year_2015_fireworks.wallpaper12.sprites.Repeller;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.ShapedBitmapDrawable;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.Spark;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.Trail;

import java.util.ArrayList;

public class ParticleSystem
{
	/**
	 * Live lists read by update(). A Spark whose spawned flag is set exerts no force, and a
	 * ShapedBitmapDrawable whose spawned flag is set is not moved.
	 */
	public static ArrayList<Spark> attractors = new ArrayList<Spark>();
	public static ArrayList<ShapedBitmapDrawable> particles = new ArrayList<ShapedBitmapDrawable>();
	public static ArrayList<Trail> trails = new ArrayList<Trail>();

	private static ArrayList<Spark> pendingAttractors = new ArrayList<Spark>();
	private static ArrayList<ShapedBitmapDrawable> pendingParticles = new ArrayList<ShapedBitmapDrawable>();
	private static ArrayList<Trail> pendingTrails = new ArrayList<Trail>();

	/**
	 * A single repeller kept across resets; update() copies touchX, touchY and touchForce into it
	 * on every frame.
	 */
	private static Repeller touchRepeller = new Repeller();

	public static float touchX;
	public static float touchY;
	public static float touchForce;
	public static boolean paused = false;

	/**
	 * Zero means no frame has run since reset(), so the next frameDelta is zero and positions do
	 * not change on that update.
	 */
	private static long lastTimeMillis = 0;
	static long lastFrameTime;
	/**
	 * Milliseconds between the last two update() calls; position steps are scaled by it.
	 */
	static long frameDelta;

	private static void addAttractor(Spark attractor)
	{
		attractors.add(attractor);
	}

	private static void addTrail(Trail trail)
	{
		trails.add(trail);
	}

	private static void addParticle(ShapedBitmapDrawable particle)
	{
		particles.add(particle);
	}

	/**
	 * Leaves the touch repeller marked spawned, so it pushes nothing until update() copies the
	 * paused flag into it.
	 */
	public static void reset()
	{
		attractors.clear();
		particles.clear();
		trails.clear();
		pendingAttractors.clear();
		pendingParticles.clear();
		pendingTrails.clear();
		lastTimeMillis = 0;
		// reset your touch interation attrator
		touchRepeller.spawned = true;
		attractors.add(touchRepeller);
	}

	/**
	 * Queued objects join the live lists only at the start of the next update().
	 */
	public static void queueAttractor(Spark attractor)
	{
		pendingAttractors.add(attractor);
	}

	public static void queueParticle(ShapedBitmapDrawable particle)
	{
		pendingParticles.add(particle);
	}

	// This is where phisics magic happen
	public static void update()
	{
		lastFrameTime = System.currentTimeMillis();
		// The first update after a reset has no earlier frame to measure a step from
		frameDelta = lastTimeMillis == 0 ? 0 : lastFrameTime - lastTimeMillis;
		lastTimeMillis = lastFrameTime;
		if (lastFrameTime == 0)
		{
			return;
		}

		// update your touch interation attrator
		touchRepeller.posX = touchX;
		touchRepeller.posY = touchY;
		touchRepeller.force = touchForce;
		// While paused (a finger is down) the repeller is not marked spawned, so it pushes.
		touchRepeller.spawned = !paused;

		// Add queued attractors, particles and trails
		if (pendingAttractors.size() > 0)
		{
			// A Spark that queued its successor is done with: drop it, so the list does not grow
			attractors.removeIf(attractor -> attractor.spawned && attractor != touchRepeller);
			for (Spark attractor : pendingAttractors)
			{
				addAttractor(attractor);
			}
			pendingAttractors.clear();
		}
		if (pendingParticles.size() > 0)
		{
			for (ShapedBitmapDrawable particle : pendingParticles)
			{
				addParticle(particle);
			}
			pendingParticles.clear();
		}
		if (pendingTrails.size() > 0)
		{
			for (Trail trail : pendingTrails)
			{
				addTrail(trail);
			}
			pendingTrails.clear();
		}

		for (ShapedBitmapDrawable particle : particles)
		{
			if (particle.spawned)
			{
				continue;
			}
			for (Spark attractor : attractors)
			{
				if (attractor.spawned)
				{
					continue;
				}
				// Finding the distance between the attractor and the particle
				float dx = Math.abs(attractor.posX - particle.posX);
				float dy = Math.abs(attractor.posY - particle.posY);
				double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
				// theta lies between 0 and pi/2 because dx and dy are absolute; the quadrant tests
				// below restore the signs.
				double theta = Math.acos(dx / distance);
				// Example: force 1 at distance 100 gives 1000 / 1000 = 1, and at distance 10 about
				// 31.6. The push is added to velocity once per update and is not scaled by
				// frameDelta.
				double velForce = 1000 * attractor.force / Math.pow(distance, 1.5);
				// Keeps the particle from accelerating too much
				if (velForce > 100)
				{
					velForce = 100;
				}
				double forceX = (velForce * Math.cos(theta));
				double forceY = (velForce * Math.sin(theta));
				if (attractor instanceof Repeller)
				{
					forceX = -forceX;
					forceY = -forceY;
				}
				// Quadrant 1
				if (particle.posX < attractor.posX && particle.posY > attractor.posY)
				{
					particle.velocityX += forceX;
					particle.velocityY -= forceY;
				}
				// Quadrant 2
				else if (particle.posX < attractor.posX && particle.posY < attractor.posY)
				{
					particle.velocityX += forceX;
					particle.velocityY += forceY;
				}
				// Quadrant 3
				else if (particle.posX > attractor.posX && particle.posY < attractor.posY)
				{
					particle.velocityX -= forceX;
					particle.velocityY += forceY;
				}
				// Quadrant 4
				else if (particle.posX > attractor.posX && particle.posY > attractor.posY)
				{
					particle.velocityX -= forceX;
					particle.velocityY -= forceY;
				}
			}

			// Dampening
			if (particle.velocityX != 0)
			{
				// Each axis loses 5% of its value per update toward zero, e.g. 200 becomes 190;
				// the else branch sets it to zero.
				if (particle.velocityX > 0 && particle.velocityX - Math.abs(0.05f * particle.velocityX) >= 0)
				{
					particle.velocityX -= Math.abs(0.05f * particle.velocityX);
				}
				else if (particle.velocityX < 0 && particle.velocityX + Math.abs(0.05f * particle.velocityX) <= 0)
				{
					particle.velocityX += Math.abs(0.05f * particle.velocityX);
				}
				else
				{
					particle.velocityX = 0;
				}
			}
			if (particle.velocityY != 0)
			{
				if (particle.velocityY > 0 && particle.velocityY - Math.abs(0.05f * particle.velocityY) >= 0)
				{
					particle.velocityY -= Math.abs(0.05f * particle.velocityY);
				}
				else if (particle.velocityY < 0 && particle.velocityY + Math.abs(0.05f * particle.velocityY) <= 0)
				{
					particle.velocityY += Math.abs(0.05f * particle.velocityY);
				}
				else
				{
					particle.velocityY = 0;
				}
			}

			// Set the new positions of X and Y on the particle
			particle.posX = (float) (particle.posX + (double) particle.velocityX
					* ((double) frameDelta / (double) 1000));
			particle.posY = (float) (particle.posY + (double) particle.velocityY
					* ((double) frameDelta / (double) 1000));
			// Screen edges testing
			if (particle.posX + particle.speed > ScreenSize.screenWidth)
			{
				particle.posX = ScreenSize.screenWidth - particle.speed;
				particle.velocityX = -particle.velocityX;
			}
			if (particle.posY + particle.speed > ScreenSize.screenHeight)
			{
				particle.posY = ScreenSize.screenHeight - particle.speed;
				particle.velocityY = -particle.velocityY;
			}
			if (particle.posX - particle.speed < 0)
			{
				particle.posX = 0 + particle.speed;
				particle.velocityX = -particle.velocityX;
			}
			if (particle.posY - particle.speed < 0)
			{
				particle.posY = 0 + particle.speed;
				particle.velocityY = -particle.velocityY;
			}
		}
	}
}
