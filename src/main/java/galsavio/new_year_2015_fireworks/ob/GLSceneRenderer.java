/*
 * Draws an animated fireworks scene with the fixed-function OpenGL ES 1.x pipeline, one call of
 * onDrawFrame per frame of a GLSurfaceView. onSurfaceCreated sets depth, texture and shading state
 * and uploads the backdrop bitmap, the burst and the star sprite texture. onSurfaceChanged then
 * fits the viewport and projection to the surface. Each frame draws the backdrop, a rotating burst
 * and seven copies of one star sprite, then advances the angles and sprite motion that the next
 * frame reads.
 */
package galsavio.new_year_2015_fireworks.ob;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import galsavio.new_year_2015_fireworks.photoCube3D.BackgroundQuad;
import galsavio.new_year_2015_fireworks.photoCube3D.TextureLoader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSceneRenderer implements GLSurfaceView.Renderer {
    /**
     * Degrees added to angleX and angleY after every frame, so at 1.5 the burst turns a full
     * circle on each axis every 240 frames.
     */
    public static float speedX = 1.5F;
    public static float speedY = 1.5F;
    public static float angleX = 0;
    public static float angleY = 0.0F;
    public static float angleZ = -5.0F;
    public static float lastTouchX = 0;
    public static float lastTouchY = 0;
    public static float touchFactor = 0.2F;
    /**
     * Sprites 1 and 2 are static, so every renderer instance shares their position and scale,
     * while sprites 3 to 7 belong to one instance.
     */
    private static float sprite1X = 0.2F;
    private static float sprite1Y = 0.0F;
    private static float sprite1Scale = 0.0F;
    private static float sprite2X = 0.2F;
    private static float sprite2Y = 0.0F;
    private static float sprite2Scale = 0.0F;
    private final Context context;
    private final TextureLoader burst;
    private final BackgroundQuad backdrop;
    /**
     * One star texture object serves all seven sprites; only the transform set before each draw
     * differs.
     */
    private final StarTexture starTexture;
    private final Bitmap bitmap;
    /**
     * Each sprite restarts at x 0.2, y 0 and scale 0, so it appears as a point that grows by 0.002
     * per frame.
     */
    private float sprite3X = 0.2F;
    private float sprite3Y = 0.0F;
    private float sprite3Scale = 0.0F;
    private float sprite4X = 0.2F;
    private float sprite4Y = 0.0F;
    private float sprite4Scale = 0.0F;
    private float sprite5X = 0.2F;
    private float sprite5Y = 0.0F;
    private float sprite5Scale = 0.0F;
    private float sprite6X = 0.2F;
    private float sprite6Y = 0.0F;
    private float sprite6Scale = 0.0F;
    private float sprite7X = 0.2F;
    private float sprite7Y = 0.0F;
    private float sprite7Scale = 0.0F;

    public GLSceneRenderer(Context context, Bitmap bitmap) {
        this.context = context;
        this.backdrop = new BackgroundQuad();
        this.starTexture = new StarTexture();
        this.bitmap = bitmap;
        this.burst = new TextureLoader(context);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Restart each star sprite once it has drifted past its limit
        if (sprite1X > 2.0F) {
            // Starting at 0.2 and moving 0.02 per frame, sprite 1 passes 2.0 after about 90
            // frames, when its scale has reached about 0.18.
            sprite1Scale = 0.0F;
            sprite1X = 0.2F;
            sprite1Y = 0.0F;
        }

        if (sprite2X < -2.0F) {
            sprite2Scale = 0.0F;
            sprite2X = 0.2F;
            sprite2Y = 0.0F;
        }

        // Sprite 3 moves only 0.01 per frame in x, so with its 1.0 limit it restarts after about
        // 80 frames, having climbed about 3.2 in y.
        if (this.sprite3X > 1.0F) {
            this.sprite3Scale = 0.0F;
            this.sprite3X = 0.2F;
            this.sprite3Y = 0.0F;
        }

        if (this.sprite4X < -2.0F) {
            this.sprite4Scale = 0.0F;
            this.sprite4X = 0.2F;
            this.sprite4Y = 0.0F;
        }

        // Sprite 5 never changes y, so it slides left 0.05 per frame and restarts after about 44
        // frames.
        if (this.sprite5X < -2.0F) {
            this.sprite5Scale = 0.0F;
            this.sprite5X = 0.2F;
            this.sprite5Y = 0.0F;
        }

        if (this.sprite6X > 2.0F) {
            this.sprite6Scale = 0.0F;
            this.sprite6X = 0.2F;
            this.sprite6Y = 0.0F;
        }

        // Sprite 7 never changes x, so it is tested on y, falling 0.03 per frame and restarting
        // after about 100 frames.
        if (this.sprite7Y < -3.0F) {
            this.sprite7Scale = 0.0F;
            this.sprite7X = 0.2F;
            this.sprite7Y = 0.0F;
        }

        // Color and depth buffers are cleared and the modelview matrix reset every frame, so
        // transforms never accumulate across frames.
        gl.glDisable(3024);
        gl.glClear(16640);
        gl.glLoadIdentity();
        // Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA lets transparent parts of the burst and
        // star textures show what was drawn behind them.
        gl.glEnable(3042);
        gl.glBlendFunc(1, 771);
        gl.glPushMatrix();
        // The backdrop sits farthest back and is stretched 1.8 by 2.8; a z scale of 0 flattens it
        // onto that plane.
        gl.glTranslatef(0.0F, 0.0F, -5.9F);
        gl.glScalef(1.8F, 2.8F, 0.0F);
        this.backdrop.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(0.0F, 0.0F, -5.0F);
        gl.glScalef(0.6F, 0.6F, 0.6F);
        gl.glRotatef(angleX, 1.0F, 0.0F, 0.0F);
        gl.glRotatef(angleY, 0.0F, 1.0F, 0.0F);
        this.burst.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        // This clear color takes effect at the next frame's glClear, so from the second frame on
        // the screen clears to fully transparent black instead of the 0.5 alpha set in
        // onSurfaceCreated.
        gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        gl.glTranslatef(sprite1X, sprite1Y, -5.0F);
        gl.glScalef(sprite1Scale, sprite1Scale, sprite1Scale);
        gl.glRotatef(50.0F, 1.0F, 0.0F, 0.0F);
        this.starTexture.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(sprite2X, sprite2Y, -5.0F);
        gl.glScalef(sprite2Scale, sprite2Scale, sprite2Scale);
        gl.glRotatef(50.0F, 1.0F, 0.0F, 0.0F);
        this.starTexture.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(this.sprite3X, this.sprite3Y, -5.0F);
        gl.glScalef(this.sprite3Scale, this.sprite3Scale, this.sprite3Scale);
        gl.glRotatef(20.0F, 1.0F, 0.0F, 0.0F);
        this.starTexture.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(this.sprite4X, this.sprite4Y, -5.0F);
        gl.glScalef(this.sprite4Scale, this.sprite4Scale, this.sprite4Scale);
        gl.glRotatef(50.0F, 1.0F, 0.0F, 0.0F);
        this.starTexture.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(this.sprite5X, this.sprite5Y, -5.0F);
        gl.glScalef(this.sprite5Scale, this.sprite5Scale, this.sprite5Scale);
        gl.glRotatef(50.0F, 1.0F, 0.0F, 0.0F);
        this.starTexture.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(this.sprite6X, this.sprite6Y, -5.0F);
        gl.glScalef(this.sprite6Scale, this.sprite6Scale, this.sprite6Scale);
        gl.glRotatef(50.0F, 1.0F, 0.0F, 0.0F);
        this.starTexture.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(this.sprite7X, this.sprite7Y, -5.0F);
        gl.glScalef(this.sprite7Scale, this.sprite7Scale, this.sprite7Scale);
        gl.glRotatef(50.0F, 1.0F, 0.0F, 0.0F);
        this.starTexture.draw(gl);
        gl.glPopMatrix();
        // Motion is advanced only after all draws, so the reset checks at the top of the next
        // frame test the values reached here.
        angleX += speedX;
        angleY += speedY;
        sprite1X += 0.02F;
        sprite1Y += 0.01F;
        sprite1Scale += 0.002F;
        sprite2X -= 0.02F;
        sprite2Y -= 0.01F;
        sprite2Scale += 0.002F;
        this.sprite3Scale += 0.002F;
        this.sprite3X += 0.01F;
        this.sprite3Y += 0.04F;
        this.sprite4Scale += 0.002F;
        this.sprite4X -= 0.02F;
        this.sprite4Y += 0.03F;
        this.sprite5Scale += 0.002F;
        this.sprite5X -= 0.05F;
        this.sprite6Scale += 0.002F;
        this.sprite6X += 0.02F;
        this.sprite6Y -= 0.03F;
        this.sprite7Scale += 0.002F;
        this.sprite7Y -= 0.03F;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A zero height would make the aspect ratio below divide by zero, so it is treated as 1.
        if (height == 0) {
            height = 1;
        }

        gl.glViewport(0, 0, width, height);
        // The projection matrix is rebuilt with a 45 degree field of view and the surface's aspect
        // ratio, for example 1080 by 1920 gives 0.5625, and then the modelview matrix is reset for
        // drawing.
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0F, (float) width / (float) height, 0.1F, 100.0F);
        gl.glMatrixMode(5888);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLU.gluPerspective(gl, 15.0F, 1.6666666F, 1.0F, 100.0F);
        GLU.gluLookAt(gl, 0.0F, -10.0F, 15.0F, 0.5F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
        gl.glEnableClientState(32884);
        // Textures are uploaded here rather than in the constructor because GL calls need the
        // context that GLSurfaceView makes current for these callbacks.
        this.backdrop.loadTexture(gl, bitmap);
        gl.glEnable(3553);
        gl.glShadeModel(7425);
        gl.glClearColor(0.0F, 0.0F, 0.0F, 0.5F);
        gl.glClearDepthf(1.0F);
        gl.glEnable(2929);
        gl.glDepthFunc(515);
        this.burst.load(gl, this.context);
        this.starTexture.loadTexture(gl, context);
    }
}
