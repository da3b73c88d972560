/*
 * A point that flies straight out from the position given to reset, along a random whole-degree
 * direction fixed at construction; each move adds 2 to 5 to distance, chosen by a random speed
 * level 0 to 3.
 */
package galsavio.new_year_2015_fireworks;

import java.util.Random;

public class Particle {
	public int x;
	public int y;
	private int originX;
	private int originY;
	public int distance = 0;
	public double alpha = 255;
	private final double cosDir;
	private final double sinDir;
	public int speedlevel;


	public Particle(int x, int y) {
		reset(x, y);

		double thetaP = new Random().nextInt(360);
		double theta = Math.PI * 2 * thetaP / 360;

		this.cosDir = Math.cos(theta);
		this.sinDir = Math.sin(theta);
		this.speedlevel=new Random().nextInt(4);

	}

	public void reset(int x, int y) {
		distance = 0;
		this.x = x;
		this.originX = x ;
		this.y = y ;
		this.originY = y ;

	}

	public void move() {
		if(speedlevel==3) {
			distance += 5;
		}else if(speedlevel==2){
			distance += 4;
		}else if(speedlevel==1){
			distance += 3;
		}else if(speedlevel==0){
			distance += 2;
		}
		// Position is recomputed from the origin each step rather than accumulated, so int
		// truncation never compounds; e.g. at 90 degrees with distance 10, x stays originX and y
		// is originY + 10.
		x = (int) (originX + distance * cosDir);
		y = (int) (originY + distance * sinDir);
	}
}
