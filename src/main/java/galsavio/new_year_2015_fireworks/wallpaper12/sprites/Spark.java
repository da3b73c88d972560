package galsavio.new_year_2015_fireworks.wallpaper12.sprites;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import galsavio.new_year_2015_fireworks.wallpaper12.physics.ParticleSystem;
import galsavio.new_year_2015_fireworks.wallpaper12.physics.ScreenSize;

/**
 * Sprite that draws nothing itself; it counts frames and, once past 50, queues a fresh Spark at a
 * random screen position.
 */
public class Spark extends BaseSprite {
    public float size;
    /** How strongly it pulls the particles (ParticleSystem.update); the touch repeller's is set there. */
    public float force = 10;

    int frameCount = 0;

    public Spark() {
        this.paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }


    @Override
    public void draw(Canvas canvas) {

        // Counted once per draw call, so the lifetime is measured in frames, not time.
        frameCount++;

        // After 50 frames, mark this spark as spawned and queue a new one at a random position
        if(frameCount>50){
            // This stays true and a new Spark is queued on every draw after frame 50, not just
            // once.
            spawned = true;
            Spark spark = new Spark();
            spark.size = 10;
            // Random position in [0, screen size), truncated to whole pixels.
            spark.posX = (int)(Math.random()*ScreenSize.screenWidth);
            spark.posY = (int)(Math.random()*ScreenSize.screenHeight);
            spark.speed = 5;
            spark.velocityX = 0;
            spark.velocityY = 0;
            ParticleSystem.queueAttractor(spark);
        }

    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
