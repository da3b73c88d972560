/*
 * Shows 200 heart-bitmap particles and one central attractor, all held in the static
 * ParticleSystem, and passes touch input to it. The constructor writes the size into the static
 * ScreenSize fields, decodes the bitmap, then seeds the system. Each onDraw advances the system,
 * draws what it holds and posts the next frame. Touch handling only writes static ParticleSystem
 * fields, so that state is shared by anything else using the class.
 */
package galsavio.new_year_2015_fireworks.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.ShapedBitmapDrawable;
import galsavio.new_year_2015_fireworks.wallpaper12.sprites.Spark;
import galsavio.new_year_2015_fireworks.wallpaper12.physics.ParticleSystem;
import galsavio.new_year_2015_fireworks.wallpaper12.physics.ScreenSize;

@SuppressLint("ViewConstructor")
public class HeartView extends View {

    private final int viewWidth;
    private final int viewHeight;
    private Bitmap heartBitmap;

    public HeartView(Context context, int width, int height) {
        super(context);
        ScreenSize.screenWidth = width;
        ScreenSize.screenHeight = height;
        viewWidth = width;
        viewHeight = height;
        int inSample = 1;
        try {
            heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.love_22);
        } catch (OutOfMemoryError e) {
            // On out-of-memory the first retry uses sample size 2.
            loadBitmap(R.drawable.love_22, inSample + 1);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initParticles();
    }

    // Method that draws sprites to canvas and updates movements
    private void drawParticles(Canvas canvas) {
        ParticleSystem.update();

        for (Spark attractor : ParticleSystem.attractors) {
            // Entries with spawned set are skipped: they stay in the system but are not drawn this
            // frame.
            if (attractor.spawned) continue;
            attractor.draw(canvas);
        }

        for (ShapedBitmapDrawable particle : ParticleSystem.particles) {
            if (particle.spawned) continue;
            particle.draw(canvas);
        }

        // postInvalidate from onDraw queues the next frame, so drawing repeats continuously.
        postInvalidate();
    }

    // Fill world with bunch of particles
    private void initParticles() {

        // The bitmap is decoded here only if the constructor left none, using the sampled fallback.
        if (heartBitmap == null) {
            loadBitmap(R.drawable.love_22, 1);
        }

        int numParticles = 200;
        int spacing = 0;

        ParticleSystem.reset();

        // spacing is the smaller side divided by 200 with integer division, at least 2: a 1080 by
        // 1920 view gives 1080 / 200 = 5, while a 320 wide view gives 1, raised to 2.
        if (viewHeight < viewWidth) {
            spacing = viewHeight / numParticles;
        } else {
            spacing = viewWidth / numParticles;
        }

        if (spacing < 2) {
            spacing = 2;
        }
        for (int i = 0; i < numParticles; i++) {
            ShapedBitmapDrawable particle = new ShapedBitmapDrawable(heartBitmap);
            particle.posX = (int) (Math.random() * viewWidth);
            particle.posY = (int) (Math.random() * viewHeight);
            particle.velocityX = (float) 0.0;
            particle.velocityY = (float) 0.0;
            // Speed is random in [spacing, 3 * spacing); with spacing 5 that is 5 up to but not
            // including 15.
            particle.speed = (float) spacing + (float) (Math.random() * 2 * spacing);
            ParticleSystem.queueParticle(particle);
        }

        // A single attractor of size 50 and speed 5 is queued at the view's center, starting at
        // rest.
        Spark mover = new Spark();
        mover.size = 50;
        mover.posX = viewWidth / 2;
        mover.posY = viewHeight / 2;
        mover.speed = 5;
        mover.velocityX = 0;
        mover.velocityY = 0;
        ParticleSystem.queueAttractor(mover);

    }

    /**
     * Decodes resId at the given sample size into heartBitmap. On out-of-memory it retries with
     * the sample size raised by 2 each time (4, 6, ...), and on any other exception heartBitmap is
     * left unchanged.
     */
    private void loadBitmap(final int resId, final int inSample) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSample;
            heartBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            loadBitmap(resId, inSample + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawParticles(canvas);
    }

    public void stop() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();

        // Both move and down record the touch point and set paused; only down also sets touchForce
        // to 30.
        if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            ParticleSystem.touchX = x;
            ParticleSystem.touchY = y;
            ParticleSystem.paused = true;

        } else if (action == MotionEvent.ACTION_DOWN) {
            ParticleSystem.touchX = event.getX();
            ParticleSystem.touchY = event.getY();
            ParticleSystem.touchForce = 30;
            ParticleSystem.paused = true;

        } else if (action == MotionEvent.ACTION_UP) {
            // Lifting clears paused; other actions such as cancel leave it as it was.
            ParticleSystem.paused = false;
        }
        // Returning true means the rest of the gesture, including the lift, reaches this view.
        return true;
    }
}
