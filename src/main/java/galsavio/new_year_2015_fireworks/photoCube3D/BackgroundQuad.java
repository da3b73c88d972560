package galsavio.new_year_2015_fireworks.photoCube3D;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import galsavio.new_year_2015_fireworks.GLExample;
import galsavio.new_year_2015_fireworks.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The picture behind the cube, on one square two units wide. init loads the picture the wallpaper
 * editor saved for the cube; loadTexture takes any picture. Either must run on the GL thread
 * before draw.
 */
public class BackgroundQuad {
    /**
     * Triangle strip order: bottom-left, top-left, bottom-right, top-right, all at z 0.
     */
    private final float[] quadVertices = {-1, -1, 0, -1, 1, 0, 1, -1, 0, 1, 1, 0};
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final int[] textureIds = new int[1];

    public BackgroundQuad() {
        // Four bytes a float, direct and in native order so GL can read the buffer outside the
        // Java heap.
        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).position(0);
        texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // v is 1 at the bottom corners because bitmap rows run top down.
        texCoordBuffer.put(new float[]{0, 1, 0, 0, 1, 1, 1, 0});
        ((Buffer) texCoordBuffer).position(0);
    }

    /**
     * Reads "bg_image" from "main_preference", where the editor's cube layout stores it, and
     * shows wall1 until a picture is saved there.
     */
    public void init(GL10 gl) {
        Context context = GLExample.appContext;
        SharedPreferences preferences = context.getSharedPreferences("main_preference", Context.MODE_PRIVATE);
        Bitmap picture = null;
        // The saved path is read only when bg_value is 2. A picture that fails to decode also
        // falls back to wall1.
        if (preferences.getInt("bg_value", 0) == 2) {
            picture = BitmapFactory.decodeFile(preferences.getString("bg_image", null));
        }
        if (picture == null) {
            picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.wall1);
        }
        loadTexture(gl, picture);
    }

    public void loadTexture(GL10 gl, Bitmap bitmap) {
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // A null bitmap leaves the texture bound with no image.
        if (bitmap != null) {
            // Power-of-two sides, which OpenGL ES 1.0 textures need.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Bitmap.createScaledBitmap(bitmap, 512, 512, true), 0);
        }
    }

    public void draw(GL10 gl) {
        // textureIds[0] names a texture only after init or loadTexture ran.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // Turns the client states off again, so later drawing does not read these arrays.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
