package galsavio.new_year_2015_fireworks.photoCube3D;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLUtils;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The photo cube: six faces two units wide, each with its own texture. load reads what
 * PhotoCubeSettingsActivity stored (one photo on every face, or its six saved faces, and the
 * frame laid over each) and must run on the GL thread before draw.
 */
public class TextureLoader {
    /**
     * Indexed by the "frame" preference, in the order of the settings screen; 0 is no frame.
     */
    private final int[] frames = {0, R.drawable.pinkframe, R.drawable.heartframe, R.drawable.flowerframe, R.drawable.star_frame, R.drawable.pentagon_frame, R.drawable.f11, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5, R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9, R.drawable.f10};
    /**
     * Four corners a face, in strip order: bottom-left, bottom-right, top-left, top-right. Faces:
     * front, back, left, right, top, bottom.
     */
    private final float[] vertices = {
            -1, -1, 1, 1, -1, 1, -1, 1, 1, 1, 1, 1,
            1, -1, -1, -1, -1, -1, 1, 1, -1, -1, 1, -1,
            -1, -1, -1, -1, -1, 1, -1, 1, -1, -1, 1, 1,
            1, -1, 1, 1, -1, -1, 1, 1, 1, 1, 1, -1,
            -1, 1, 1, 1, 1, 1, -1, 1, -1, 1, 1, -1,
            -1, -1, -1, 1, -1, -1, -1, -1, 1, 1, -1, 1};
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final int[] textureIds = new int[6];

    public TextureLoader(Context context) {
        // 72 floats at 4 bytes each: 288 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        // The same corners of the picture on every face; v is flipped as bitmap rows run top down.
        texCoordBuffer = ByteBuffer.allocateDirect(6 * 8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // 6 faces × 4 corners × 2 floats = 48 floats, the 6 * 8 * 4 bytes allocated above.
        for (int face = 0; face < 6; face++) {
            texCoordBuffer.put(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
        }
        ((Buffer) texCoordBuffer).position(0);
    }

    public void load(GL10 gl, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Bitmap[] photos = new Bitmap[6];
        // single_photo defaults to true. With no photo saved, bitmap is null and every face shows
        // the default picture.
        if (preferences.getBoolean("single_photo", true)) {
            String photo = preferences.getString("single_photo_image", null);
            Bitmap bitmap = photo != null ? BitmapLoader.decodeBitmap(context, Uri.parse(photo)) : null;
            for (int i = 0; i < 6; i++) {
                photos[i] = bitmap;
            }
        } else {
            // The faces the settings screen saved as temp_photo1.jpg to temp_photo6.jpg.
            for (int i = 0; i < 6; i++) {
                // A missing or unreadable file decodes to null, and that face shows the default
                // picture.
                photos[i] = BitmapFactory.decodeFile(new File(context.getExternalFilesDir(null), "temp_photo" + (i + 1) + ".jpg").getAbsolutePath());
            }
        }
        // Stored as a string. A non-number throws here; 0 or an index outside frames means no
        // frame.
        int frame = Integer.parseInt(preferences.getString("frame", "0"));
        Bitmap frameBitmap = frame > 0 && frame < frames.length ? BitmapFactory.decodeResource(context.getResources(), frames[frame]) : null;

        // glGenTextures never returns 0, so a non-zero id means an earlier load. Deleting makes a
        // reload replace the six textures rather than add more.
        if (textureIds[0] != 0) {
            gl.glDeleteTextures(6, textureIds, 0);
        }
        gl.glGenTextures(6, textureIds, 0);
        // Each face is 256 square, a power of two as OpenGL ES 1.0 textures need.
        Rect bounds = new Rect(0, 0, 256, 256);
        for (int i = 0; i < 6; i++) {
            // A face that could not be read shows the default picture.
            Bitmap photo = photos[i] != null ? photos[i] : BitmapFactory.decodeResource(context.getResources(), R.drawable.defaltpic);
            Bitmap face = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(face);
            // The photo is stretched to the square; its aspect ratio is not kept.
            canvas.drawBitmap(photo, null, bounds, null);
            if (frameBitmap != null) {
                // The frame goes over the photo, which shows through its transparent parts.
                canvas.drawBitmap(frameBitmap, null, bounds, null);
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, face, 0);
        }
    }

    public void draw(GL10 gl) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Front faces wind counter-clockwise, as each face's corners are listed.
        gl.glFrontFace(GL10.GL_CCW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        for (int i = 0; i < 6; i++) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
            // Face i uses vertices 4i to 4i+3; face 2, the left, starts at vertex 8.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
