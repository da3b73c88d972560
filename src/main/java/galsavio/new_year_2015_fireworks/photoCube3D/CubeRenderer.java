/*
 * Renders each frame of a scene: a textured background quad, a textured cube that spins, and seven
 * star sprites that fly outward from near the centre while growing, then restart once they pass a
 * bound. onSurfaceCreated sets GL state and loads both textures, and onSurfaceChanged sets the
 * viewport and perspective projection. onDrawFrame first applies pending settings signalled by
 * static flags in GLExample, then draws, then advances the angles and sprites. Each flag is
 * cleared here once applied, so a change takes effect once. Angles, speeds, the first two sprites
 * and currentGl are static and thus shared by all instances.
 */
package galsavio.new_year_2015_fireworks.photoCube3D;

import android.content.Context;
import android.opengl.GLU;

import galsavio.new_year_2015_fireworks.GLExample;
import galsavio.new_year_2015_fireworks.ob.StarTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CubeRenderer implements CubeSettings.Renderer {

    /**
     * Read from GLExample.appContext when the instance is created, before the constructor body
     * runs, so that field must already be set; the constructor hands this value to TextureLoader.
     */
    public Context context = GLExample.appContext;
    /**
     * Rotation in degrees about X and Y; speedX and speedY are added after every frame, with no
     * wrap-around.
     */
    public static float angleX = 0f, angleY = 0f;

    public static float
            lastTouchX = 0, lastTouchY = 0,
            angleZ = -5f,
            touchFactor = 0.2f;

    /**
     * Degrees added per frame; cubeSpeedSetting "0", "1" and "2" give 0.5/1, 1/2 and 5/5.
     */
    private static float speedX = 1f, speedY = 2f;

    /**
     * Each sprite starts at (0.2, 0) with scale 0, so it appears from nothing, and moves by fixed
     * steps at the end of onDrawFrame.
     */
    private static float
            sprite1X = 0.2f,
            sprite1Y = 0,
            scale1 = 0,
            sprite2X = 0.2f,
            sprite2Y = 0,
            scale2 = 0;

    private float
            sprite3X = 0.2f,
            sprite3Y = 0,
            scale3 = 0,
            sprite4X = 0.2f,
            sprite4Y = 0,
            scale4 = 0,
            sprite5X = 0.2f,
            sprite5Y = 0,
            scale5 = 0,
            sprite6X = 0.2f,
            sprite6Y = 0,
            scale6 = 0,
            sprite7X = 0.2f,
            sprite7Y = 0,
            scale7 = 0;

    /**
     * Uniform cube scale: 0.3, 0.5 or 0.8 for cubeSizeSetting "0", "1" or "2".
     */
    private float cameraScale = 0.5f;

    private final TextureLoader textureLoader;
    private final StarTexture shapeB;
    private final BackgroundQuad shapeA;

    public static GL10 currentGl;

    CubeRenderer() {
        shapeA = new BackgroundQuad();
        textureLoader = new TextureLoader(context);
        shapeB = new StarTexture();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Respawn checks run before drawing. Sprite 1 gains 0.02 in X per frame, so from 0.2 it
        // passes 2 after about 90 frames, when its scale is about 0.9; the reset puts scale back
        // to 0.
        if (sprite1X > 2) {
            scale1 = 0;
            sprite1X = 0.2f;
            sprite1Y = 0;
        }
        if (sprite2X < -2) {
            scale2 = 0;
            sprite2X = 0.2f;
            sprite2Y = 0;
        }
        if (sprite3X > 1) {
            scale3 = 0;
            sprite3X = 0.2f;
            sprite3Y = 0;
        }
        if (sprite4X < -2) {
            scale4 = 0;
            sprite4X = 0.2f;
            sprite4Y = 0;
        }
        if (sprite5X < -2) {
            scale5 = 0;
            sprite5X = 0.2f;
            sprite5Y = 0;
        }

        if (sprite6X > 2) {
            scale6 = 0;
            sprite6X = 0.2f;
            sprite6Y = 0;
        }

        // Sprite 7 never moves in X, so it is tested on Y: falling 0.03 per frame, it passes -3
        // after about 100 frames.
        if (sprite7Y < -3) {
            scale7 = 0;
            sprite7X = 0.2f;
            sprite7Y = 0;
        }
        // load / reload texture
        if( GLExample.visibilityChanged
                || GLExample.frameChanged
                || GLExample.singlePhotoChanged  ) {
            // Any of the three changes reloads the cube textures; clearing all three afterwards
            // lets one reload serve changes that arrive together.
            textureLoader.load(gl, context);
            GLExample.visibilityChanged = false;
            GLExample.frameChanged = false;
            GLExample.singlePhotoChanged = false;
        }

        // load / reload star
        if( GLExample.starChanged ) {
            shapeB.loadTexture(gl, context);
            GLExample.starChanged = false;
        }

        // cube size
        if( GLExample.cubeSizeChanged) {
            // A value other than "0", "1" or "2" leaves cameraScale as it was, yet the flag is
            // still cleared.
            switch (GLExample.cubeSizeSetting) {
                case "0":
                    cameraScale = 0.3f;
                    break;
                case "1":
                    cameraScale = 0.5f;
                    break;
                case "2":
                    cameraScale = 0.8f;
                    break;
            }
            GLExample.cubeSizeChanged = false;
        }

        // cube speed
        if( GLExample.cubeSpeedChanged) {
            switch (GLExample.cubeSpeedSetting) {
                case "0":
                    speedX=0.5f;
                    speedY=1f;
                    break;
                case "1":
                    speedX=1f;
                    speedY=2f;
                    break;
                case "2":
                    speedX=5f;
                    speedY=5f;
                    break;
            }
            GLExample.cubeSpeedChanged = false;
        }

        gl.glDisable(GL10.GL_DITHER);
        // Depth testing is on, so the depth buffer is cleared along with the colour each frame;
        // glLoadIdentity keeps transforms from piling up across frames.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        //draw background
        gl.glEnable(GL10.GL_BLEND);
        // The blended result is source + destination × (1 − source alpha).
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glPushMatrix();
        gl.glTranslatef(0f, 0f, -6f);
        // A zero Z scale flattens the quad; it sits at depth -6, behind the cube at -5.
        gl.glScalef(1.5f, 2.5f, 0);
        shapeA.draw(gl);
        gl.glPopMatrix();
        // draw cube
        gl.glPushMatrix();
        gl.glTranslatef(0f, 0f, -5f);
        gl.glScalef(cameraScale, cameraScale, cameraScale);
        // OpenGL applies these to vertices in reverse order: Y rotation, then X rotation, then
        // scale, then the move to depth -5.
        gl.glRotatef(angleX, 1, 0, 0);
        gl.glRotatef(angleY, 0, 1, 0);
        textureLoader.draw(gl);
        gl.glPopMatrix();
        //draw stars
        gl.glPushMatrix();
        // The clear colour becomes transparent black for later frames, replacing the 0.5 alpha set
        // in onSurfaceCreated.
        gl.glClearColor(0, 0, 0, 0);
        gl.glTranslatef(sprite1X, sprite1Y, -5f);
        gl.glScalef(scale1, scale1, scale1);
        gl.glRotatef(50, 1, 0, 0);
        shapeB.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(sprite2X, sprite2Y, -5f);
        gl.glScalef(scale2, scale2, scale2);
        gl.glRotatef(50, 1, 0, 0);
        shapeB.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(sprite3X, sprite3Y, -5f);
        gl.glScalef(scale3, scale3, scale3);
        gl.glRotatef(20, 1, 0, 0);
        shapeB.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(sprite4X, sprite4Y, -5f);
        gl.glScalef(scale4, scale4, scale4);
        gl.glRotatef(50, 1, 0, 0);
        shapeB.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(sprite5X, sprite5Y, -5f);
        gl.glScalef(scale5, scale5, scale5);
        gl.glRotatef(50, 1, 0, 0);
        shapeB.draw(gl);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(sprite6X, sprite6Y, -5f);
        gl.glScalef(scale6, scale6, scale6);
        gl.glRotatef(50, 1, 0, 0);
        shapeB.draw(gl);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(sprite7X, sprite7Y, -5f);
        gl.glScalef(scale7, scale7, scale7);
        gl.glRotatef(50, 1, 0, 0);
        shapeB.draw(gl);
        gl.glPopMatrix();

        // With touch enabled, a press halts the spin; on release the speeds are restored from
        // cubeSpeedSetting on every frame.
        if( GLExample.touchEnabled ) {
            if( GLExample.touchPressed ) {
                speedX = 0f;
                speedY = 0f;
            }
            if( !GLExample.touchPressed ) {
                switch (GLExample.cubeSpeedSetting) {
                    case "0":
                        speedX = 0.5f;
                        speedY = 1f;
                        break;
                    case "1":
                        speedX = 1f;
                        speedY = 2f;
                        break;
                    case "2":
                        speedX = 5f;
                        speedY = 5f;
                        break;
                }
                GLExample.cubeSpeedChanged = false;
            }
        }
        // Angles and sprites advance after drawing, so the new values show on the next frame.
        angleX += speedX;
        angleY += speedY;

        // Every scale grows 0.01 per frame; positions use per-sprite steps, and sprite 5 moves
        // only in X.
        sprite1X += 0.02f;
        sprite1Y += 0.01f;
        scale1 += 0.01f;

        sprite2X -= 0.02f;
        sprite2Y -= 0.01f;
        scale2 += 0.01f;

        scale3 += 0.01f;
        sprite3X += 0.01f;
        sprite3Y += 0.04f;

        scale4 += 0.01f;
        sprite4X -= 0.02f;
        sprite4Y += 0.03f;

        scale5 += 0.01f;
        sprite5X -= 0.05f;

        scale6 += 0.01f;
        sprite6X += 0.02f;
        sprite6Y -= 0.03f;

        scale7 += 0.01f;
        sprite7Y -= 0.03f;
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {

        // prevent a divide-by-zero error
        if (h == 0) {
            h = 1;
        }
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // A 45-degree vertical field with aspect w/h, so 1080×1920 gives 0.5625; the near plane at
        // 0.1 and the far plane at 100 enclose the objects at depth -5 and -6.
        GLU.gluPerspective(gl, 45.0f, ((float) w) / h, 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config )
    {
        GLU.gluPerspective(gl, 15, 25/15.0F, 1F, 100.0F);
        GLU.gluLookAt(gl, 0.0F, -10.0F, 15.0F, 0.5F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        shapeA.init(gl);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        //Enable Smooth Shading
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0,0,0, 0.5f);
        gl.glClearDepthf(1.0f);
        //Enables Depth Testing
        gl.glEnable(GL10.GL_DEPTH_TEST);

        currentGl = gl;

        //The Type Of Depth Testing To Do
        gl.glDepthFunc(GL10.GL_LEQUAL);

        // Textures live in the GL context, so a newly created context loads them again here.
        textureLoader.load( gl, context );
        shapeB.loadTexture( gl, context );
    }

}
