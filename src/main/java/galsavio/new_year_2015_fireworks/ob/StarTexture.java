/*
 * Provides a textured square that serves as a star sprite, and the texture drawn on it. The
 * constructor fills direct, native-order buffers with the square's corners and matching texture
 * coordinates. loadTexture must run with a GL context: it reads the "star" preference, decodes and
 * scales the chosen drawable, and uploads it into a new texture whose name is kept in textureIds.
 * draw binds that name and renders the square as a triangle strip, so loadTexture has to come
 * first or draw binds texture 0.
 */
package galsavio.new_year_2015_fireworks.ob;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class StarTexture {
    /**
     * Four corners of a 2 by 2 square on the z = 0 plane, ordered lower-left, upper-left,
     * lower-right, upper-right, which a triangle strip turns into two triangles covering the
     * square.
     */
    private final float[] quadVertices = new float[]{-1.0F, -1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 0.0F};
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    /**
     * Holds the single texture name generated in loadTexture and stays 0 until then.
     */
    private final int[] textureIds = new int[1];

    public StarTexture() {
        // GL reads vertex arrays from native memory, so the buffer is direct, uses platform byte
        // order and is sized at 4 bytes per float, 48 bytes for 12 floats.
        ByteBuffer vbb = ByteBuffer.allocateDirect(this.quadVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).position(0);
        // The vertex buffer was rewound so GL reads from its first float; this second buffer holds
        // 8 floats of 4 bytes, hence 32 bytes.
        vbb = ByteBuffer.allocateDirect(32);
        vbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = vbb.asFloatBuffer();
        // Each pair matches the vertex at the same position, so lower-left gets (0,1) and
        // upper-left (0,0): v runs opposite to y, which puts the bitmap's first row, its top row
        // as uploaded by GLUtils, at the top of the square.
        float[] param = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F};
        texCoordBuffer.put(param);
        ((Buffer) texCoordBuffer).position(0);
    }

    public void draw(GL10 gl) {
        // 3553 is GL_TEXTURE_2D; binding here makes the square show whatever loadTexture last
        // uploaded.
        gl.glBindTexture(3553, textureIds[0]);
        // Vertex and texture coordinate arrays are enabled only for this draw and disabled again
        // afterwards, leaving no client array state for later draws.
        gl.glEnableClientState(32884);
        gl.glEnableClientState(32888);
        // Clockwise winding is declared front-facing, which matters only when face culling is
        // enabled.
        gl.glFrontFace(2304);
        // Both pointers read tightly packed floats (type 5126, GL_FLOAT, stride 0): 3 per vertex
        // and 2 per texture coordinate.
        gl.glVertexPointer(3, 5126, 0, vertexBuffer);
        gl.glTexCoordPointer(2, 5126, 0, texCoordBuffer);
        // Mode 5 is GL_TRIANGLE_STRIP; 12 floats at 3 per vertex gives 4 vertices, the two
        // triangles of the square.
        gl.glDrawArrays(5, 0, this.quadVertices.length / 3);
        gl.glDisableClientState(32884);
        gl.glDisableClientState(32888);
    }

    public void loadTexture(GL10 gl, Context context) {
        Bitmap image = null;
        // The "star" preference holds a numeric string, and when the key is missing getString
        // returns "0", which selects the first star.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultValue = "0";
        defaultValue = sharedPref.getString("star", defaultValue);
        // A null value skips star selection and leaves image null.
        if (defaultValue != null) {
            // Map the "star" preference ("0".."16") to a star drawable index
            byte starIndex = -1;
            // hashCode narrows the candidates and equals confirms the match; a one-character
            // string hashes to its character code, so "0" is 48 and "9" is 57, and any unlisted
            // value leaves starIndex at -1.
            switch(defaultValue.hashCode()) {
                case 48:
                    if (defaultValue.equals("0")) {
                        starIndex = 0;
                    }
                    break;
                case 49:
                    if (defaultValue.equals("1")) {
                        starIndex = 1;
                    }
                    break;
                case 50:
                    if (defaultValue.equals("2")) {
                        starIndex = 2;
                    }
                    break;
                case 51:
                    if (defaultValue.equals("3")) {
                        starIndex = 3;
                    }
                    break;
                case 52:
                    if (defaultValue.equals("4")) {
                        starIndex = 4;
                    }
                    break;
                case 53:
                    if (defaultValue.equals("5")) {
                        starIndex = 5;
                    }
                    break;
                case 54:
                    if (defaultValue.equals("6")) {
                        starIndex = 6;
                    }
                    break;
                case 55:
                    if (defaultValue.equals("7")) {
                        starIndex = 7;
                    }
                    break;
                case 56:
                    if (defaultValue.equals("8")) {
                        starIndex = 8;
                    }
                    break;
                case 57:
                    if (defaultValue.equals("9")) {
                        starIndex = 9;
                    }
                    break;
                // Two-character strings hash as the first character times 31 plus the second, so
                // "10" is 49 × 31 + 48 = 1567, and "11" to "16" follow up to 1573.
                case 1567:
                    if (defaultValue.equals("10")) {
                        starIndex = 10;
                    }
                    break;
                case 1568:
                    if (defaultValue.equals("11")) {
                        starIndex = 11;
                    }
                    break;
                case 1569:
                    if (defaultValue.equals("12")) {
                        starIndex = 12;
                    }
                    break;
                case 1570:
                    if (defaultValue.equals("13")) {
                        starIndex = 13;
                    }
                    break;
                case 1571:
                    if (defaultValue.equals("14")) {
                        starIndex = 14;
                    }
                    break;
                case 1572:
                    if (defaultValue.equals("15")) {
                        starIndex = 15;
                    }
                    break;
                case 1573:
                    if (defaultValue.equals("16")) {
                        starIndex = 16;
                    }
            }

            int scaledWidth;
            int scaledHeight;
            // Index n selects drawable gstar(n+1), for example "4" loads gstar5, and every choice
            // is scaled with filtering to 256 by 256, a power-of-two size; index -1 matches no
            // case and leaves image null.
            switch(starIndex) {
                case 0:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar1), scaledWidth, scaledHeight, true);
                    break;
                case 1:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar2), scaledWidth, scaledHeight, true);
                    break;
                case 2:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar3), scaledWidth, scaledHeight, true);
                    break;
                case 3:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar4), scaledWidth, scaledHeight, true);
                    break;
                case 4:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar5), scaledWidth, scaledHeight, true);
                    break;
                case 5:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar6), scaledWidth, scaledHeight, true);
                    break;
                case 6:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar7), scaledWidth, scaledHeight, true);
                    break;
                case 7:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar8), scaledWidth, scaledHeight, true);
                    break;
                case 8:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar9), scaledWidth, scaledHeight, true);
                    break;
                case 9:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar10), scaledWidth, scaledHeight, true);
                    break;
                case 10:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar11), scaledWidth, scaledHeight, true);
                    break;
                case 11:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar12), scaledWidth, scaledHeight, true);
                    break;
                case 12:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar13), scaledWidth, scaledHeight, true);
                    break;
                case 13:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar14), scaledWidth, scaledHeight, true);
                    break;
                case 14:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar15), scaledWidth, scaledHeight, true);
                    break;
                case 15:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar16), scaledWidth, scaledHeight, true);
                    break;
                case 16:
                    scaledWidth = 256;
                    scaledHeight = 256;
                    image = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.gstar17), scaledWidth, scaledHeight, true);
            }
        }

        // The texture name is generated and its parameters set even when no bitmap was chosen;
        // only the upload below depends on image.
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(3553, textureIds[0]);
        // Minification uses nearest sampling (9728) and magnification linear (9729), and both axes
        // repeat (10497) outside 0 to 1, though the coordinates built in the constructor stay
        // within that range.
        gl.glTexParameterf(3553, 10241, 9728.0F);
        gl.glTexParameterf(3553, 10240, 9729.0F);
        gl.glTexParameterf(3553, 10242, 10497.0F);
        gl.glTexParameterf(3553, 10243, 10497.0F);
        if (image != null) {
            // Uploads the bitmap as mip level 0 with no border, in the bitmap's own pixel format.
            GLUtils.texImage2D(3553, 0, image, 0);
        }

    }
}
