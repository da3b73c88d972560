/*
 * Turns a bitmap into a square sprite image and draws it at posX/posY. With a Context, the
 * constructor either cuts the supplied bitmap into one of six outlines with a border in the
 * caller's paint color (createMaskedBitmap), or falls back to a bundled resource image. It then
 * scales the result to a fixed square whose side depends on the screen diagonal in inches, and
 * shrinks that by a random factor. The mask builders also store the paints in shaderPaint and
 * maskPaint, and draw() reuses shaderPaint.
 */
package galsavio.new_year_2015_fireworks.wallpaper12.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import galsavio.new_year_2015_fireworks.R;

import java.util.Random;

public class ShapedBitmapDrawable extends BaseSprite {
    /**
     * Square, mutable image the sprite is built from; drawBitmap is derived from it.
     */
    private Bitmap scaledBitmap;
    private Bitmap drawBitmap;
    private int drawWidth, drawHeight;
    /**
     * Random shrink factor picked per sprite; stays 0 in the Bitmap-only constructor, which
     * triggers the full-size fallback there.
     */
    private float scaleFactor;
    /**
     * Kept as a field, so an index that matches no case in createMaskedBitmap returns whatever the
     * previous call stored here, or null on the first call.
     */
    private Bitmap maskedBitmap;
    /**
     * Physical screen diagonal in inches; at 4 or more, the larger square sizes are used.
     */
    private double screenDiagonal;
    /**
     * Assigned only by the mask builders, so sprites built without one draw with a null paint,
     * which Canvas.drawBitmap accepts.
     */
    private Paint shaderPaint;
    private Paint maskPaint;


    /**
     * Builds a sprite from a bitmap without a mask or a Context; the image ends up 70x70 because
     * both size inputs are still 0.
     */
    public ShapedBitmapDrawable(Bitmap bitmap) {
        super();

        // scaleFactor and screenDiagonal are not computed here and stay 0
        this.scaledBitmap = bitmap;
        if (screenDiagonal >= 4) {

            this.scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        } else {
            this.scaledBitmap = Bitmap.createScaledBitmap(bitmap, 70, 70, true);
        }
        // copy(config, true) yields a mutable bitmap, separate from the one createScaledBitmap
        // returned.
        this.scaledBitmap = this.scaledBitmap.copy(this.scaledBitmap.getConfig(), true);


        // With scaleFactor 0, 70 * 0 gives 0, so the check below restores the full 70x70.
        drawWidth = (int) (this.scaledBitmap.getWidth() * scaleFactor);

        drawHeight = (int) (this.scaledBitmap.getHeight() * scaleFactor);

        // Guards against a zero dimension, which Bitmap.createScaledBitmap rejects.
        if (drawWidth == 0 || drawHeight == 0) {
            drawWidth = this.scaledBitmap.getWidth();
            drawHeight = this.scaledBitmap.getHeight();
        }


        drawBitmap = Bitmap.createScaledBitmap(this.scaledBitmap, drawWidth, drawHeight, true);

        visible = 1;
    }

    public ShapedBitmapDrawable(Context context, String maskIndexValue, Bitmap bitmap, Paint paint) {
        super();

        // nextFloat() * 0.9 lies in [0, 0.9); values at or below 0.3 become 0.5, so the factor
        // ends up in (0.3, 0.9). For example, 0.2 becomes 0.5.
        scaleFactor = new Random().nextFloat() * 0.9f;
        if (scaleFactor > 0.3) {

        } else scaleFactor = 0.5f;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Pixels divided by dpi gives inches. For example, 1080 x 1920 px at 480 dpi is 2.25 x 4
        // in, a diagonal of about 4.59, so the larger size is chosen.
        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        screenDiagonal = diagonalInches;

        // A null bitmap takes the resource-image path and skips masking entirely.
        if (bitmap != null) {
            this.scaledBitmap = createMaskedBitmap(maskIndexValue, bitmap, paint);
            //Scalling the mask bitmap to required size
            if (screenDiagonal >= 4) {
                this.scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 170, 170, true);
            } else {
                this.scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 150, 150, true);
            }
        } else {
            // Scalling the default bitmap(love icon) to required size
            this.scaledBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.love_1);
            if (screenDiagonal >= 4) {
                this.scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 100, 100, true);
            } else {
                this.scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 70, 70, true);
            }
        }
        // Both branches converge here; everything below works on the fixed-size square.
        this.scaledBitmap = this.scaledBitmap.copy(this.scaledBitmap.getConfig(), true);


        // For example, 170 * 0.5 gives an 85x85 draw size; 150 * 0.31 truncates to 46.
        drawWidth = (int) (this.scaledBitmap.getWidth() * scaleFactor);

        drawHeight = (int) (this.scaledBitmap.getHeight() * scaleFactor);

        if (drawWidth == 0 || drawHeight == 0) {
            drawWidth = this.scaledBitmap.getWidth();
            drawHeight = this.scaledBitmap.getHeight();
        }

        // The final scaled image that draw() blits; scaledBitmap itself is never drawn.
        drawBitmap = Bitmap.createScaledBitmap(this.scaledBitmap, drawWidth, drawHeight, true);

        visible = 1;
    }

    /**
     * Draws the source image as a filled circle, then the caller's paint as a circle 4 px larger
     * on top. For a 320x320 input: center (160,160), image radius 151, second circle radius 155.
     */
    private Bitmap circleMask(Bitmap bitmap, Paint paint) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int centerX = width / 2;
        int centerY = height / 2;
        float radius = Math.min(centerX, centerY);

        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        // Clears the new ARGB_8888 canvas to fully transparent, so pixels outside the drawn shapes
        // stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        // CLAMP with no matrix samples the source at its own pixel coordinates, so the circle
        // shows the part of the image that lies beneath it.
        BitmapShader bitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(bitmapShader);
        canvas.drawCircle(centerX, centerY, radius - 9, shaderPaint);

        // Replaces the SRC_IN paint built above, so the second circle uses the caller's paint with
        // whatever style and xfermode it carries.
        maskPaint = paint;
        canvas.drawCircle(centerX, centerY, radius - 5, maskPaint);

        return output;
    }

    /**
     * Produces a heart-shaped image with a border band in the caller's color. The heart is built
     * from two fixed paths: an outer one and an inner one set in by about 10 px.
     */
    private Bitmap heartMask(Bitmap bitmap, Paint paint) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        maskPaint.setStyle(Paint.Style.FILL);

        // Path coordinates are absolute pixels in a 0–320 box and are not scaled to the bitmap. A
        // smaller bitmap therefore shows only part of the heart, and a larger one keeps only the
        // heart's area.
        Path clipP = new Path();
        Path clipBorderPath = new Path();


        clipBorderPath.moveTo(160, 80);
        clipP.moveTo(160, 64);


        clipBorderPath.cubicTo(120, 15, 95, 15, 60, 25);
        clipP.cubicTo(120, 5, 95, 5, 60, 15);

        clipBorderPath.cubicTo(32, 38, 16, 58, 18, 72);
        clipP.cubicTo(32, 28, 16, 48, 8, 72);

        clipBorderPath.cubicTo(10, 96, 15, 120, 15, 120);
        clipP.cubicTo(0, 96, 5, 120, 5, 120);

        clipBorderPath.cubicTo(23, 160, 85, 215, 115, 235);
        clipP.cubicTo(13, 160, 85, 225, 115, 245);

        clipBorderPath.cubicTo(135, 255, 152, 275, 160, 290);
        clipP.cubicTo(135, 265, 152, 285, 160, 300);

        clipBorderPath.cubicTo(158, 285, 175, 265, 195, 245);
        clipP.cubicTo(168, 285, 185, 265, 205, 245);

        clipBorderPath.cubicTo(225, 225, 297, 160, 305, 120);
        clipP.cubicTo(235, 225, 307, 160, 315, 120);

        clipBorderPath.cubicTo(305, 120, 310, 96, 302, 72);
        clipP.cubicTo(315, 120, 320, 96, 312, 72);

        clipBorderPath.cubicTo(294, 48, 288, 38, 260, 25);
        clipP.cubicTo(304, 48, 288, 28, 260, 15);

        clipBorderPath.cubicTo(225, 15, 200, 15, 160, 80);
        clipP.cubicTo(225, 5, 200, 5, 160, 64);
        // Clip calls intersect with the current clip, so repeating clipP later leaves the same
        // region.
        canvas.clipPath(clipP);


        maskPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        BitmapShader bitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(bitmapShader);


        canvas.clipPath(clipP);
        canvas.drawBitmap(bitmap, new Rect(0, 0, (int) w, (int) h),
                new Rect(0, 0, (int) w, (int) h), shaderPaint);
        // Floods the whole outer heart with the caller's color, covering the bitmap just drawn.
        // This must come before the inner clip so that the band between the two outlines keeps
        // this color.
        canvas.drawColor(paint.getColor());
        // Narrows the clip to the inner outline. SRC_IN then puts the image back only where the
        // color fill left opaque pixels, so a translucent color gives a translucent image.
        canvas.clipPath(clipBorderPath);
        canvas.drawBitmap(bitmap, new Rect(0, 0, (int) w, (int) h),
                new Rect(0, 0, (int) w, (int) h), maskPaint);
        return scaledBitmap;
    }

    /**
     * Like circleMask, but the circle is sized from the width minus 40. For a 320x320 input: width
     * 280, center (140,160), radius 140, output 288x328.
     */
    private Bitmap circleMaskWidthInset(Bitmap bitmap, Paint paint) {
        int width = bitmap.getWidth() - 40;
        int height = bitmap.getHeight();

        int centerX = width / 2;
        int centerY = height / 2;
        float radius = Math.min(centerX, centerY);

        // Inputs 32 px wide or less give a non-positive output width, which createBitmap rejects
        // with an exception.
        Bitmap output = Bitmap.createBitmap(width + 8, height + 8,
                Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        BitmapShader bitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(bitmapShader);
        canvas.drawCircle(centerX, centerY, radius - 9, shaderPaint);

        maskPaint = paint;
        canvas.drawCircle(centerX, centerY, radius - 5, maskPaint);

        return output;
    }

    /**
     * Same three-step layering as heartMask. The outer square spans 0–320, and the inner square
     * 10–310 leaves a 10 px border of the caller's color.
     */
    private Bitmap squareMask(Bitmap bitmap, Paint paint) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        maskPaint.setStyle(Paint.Style.FILL);
        Path clipP = new Path();
        Path clipBorderPath = new Path();

        // Inner outline; the image survives only inside it.
        clipBorderPath.moveTo(10, 10);
        clipP.moveTo(0, 0);


        clipBorderPath.lineTo(10, 310);
        clipP.lineTo(0, 320);


        clipBorderPath.lineTo(310, 310);
        clipP.lineTo(320, 320);


        clipBorderPath.lineTo(310, 10);
        clipP.lineTo(320, 0);


        clipBorderPath.lineTo(10, 10);
        clipP.lineTo(0, 0);

        canvas.clipPath(clipP);


        maskPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        BitmapShader bitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(bitmapShader);


        canvas.clipPath(clipP);
        canvas.drawBitmap(bitmap, new Rect(0, 0, (int) w, (int) h),
                new Rect(0, 0, (int) w, (int) h), shaderPaint);
        // The fill covers the outer square before the clip narrows to the inner one, which is what
        // leaves the border band.
        canvas.drawColor(paint.getColor());
        canvas.clipPath(clipBorderPath);
        canvas.drawBitmap(bitmap, new Rect(0, 0, (int) w, (int) h),
                new Rect(0, 0, (int) w, (int) h), maskPaint);
        return scaledBitmap;
    }

    /**
     * Same layering as heartMask, with a six-pointed star. The outer tips touch the 0–320 box
     * edges, and the inner outline is set in by 15 px.
     */
    private Bitmap starMask(Bitmap bitmap, Paint paint) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        maskPaint.setStyle(Paint.Style.FILL);

        Path bg = new Path();
        Path aboutpath = new Path();

        aboutpath.moveTo(160, 15);
        bg.moveTo(160, 0);

        aboutpath.lineTo(100, 95);
        bg.lineTo(100, 80);

        aboutpath.lineTo(15, 95);
        bg.lineTo(0, 80);

        aboutpath.lineTo(65, 160);
        bg.lineTo(50, 160);

        aboutpath.lineTo(15, 225);
        bg.lineTo(0, 240);

        aboutpath.lineTo(100, 225);
        bg.lineTo(100, 240);

        aboutpath.lineTo(160, 305);
        bg.lineTo(160, 320);

        aboutpath.lineTo(220, 225);
        bg.lineTo(220, 240);

        aboutpath.lineTo(305, 225);
        bg.lineTo(320, 240);

        aboutpath.lineTo(255, 160);
        bg.lineTo(270, 160);

        aboutpath.lineTo(305, 95);
        bg.lineTo(320, 80);

        aboutpath.lineTo(220, 95);
        bg.lineTo(220, 80);

        aboutpath.lineTo(160, 15);
        bg.lineTo(160, 0);

        aboutpath.lineTo(160, 15);
        bg.lineTo(160, 0);
        canvas.clipPath(bg);


        maskPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        BitmapShader bitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(bitmapShader);


        canvas.clipPath(bg);
        canvas.drawBitmap(bitmap, new Rect(0, 0, (int) w, (int) h),
                new Rect(0, 0, (int) w, (int) h), shaderPaint);
        // Colors the whole outer star; only the inner star gets the image back below.
        canvas.drawColor(paint.getColor());


        canvas.clipPath(aboutpath);
        canvas.drawBitmap(bitmap, new Rect(0, 0, (int) w, (int) h),
                new Rect(0, 0, (int) w, (int) h), maskPaint);
        return output;
    }

    /**
     * Mirror of circleMaskWidthInset with 40 px taken off the height. For a 320x320 input: center
     * (160,140), radius 140, output 328x288.
     */
    private Bitmap circleMaskHeightInset(Bitmap bitmap, Paint paint) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight() - 40;

        int centerX = width / 2;
        int centerY = height / 2;
        float radius = Math.min(centerX, centerY);

        Bitmap output = Bitmap.createBitmap(width + 8, height + 8,
                Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        BitmapShader bitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(bitmapShader);
        canvas.drawCircle(centerX, centerY, radius - 9, shaderPaint);

        maskPaint = paint;
        canvas.drawCircle(centerX, centerY, radius - 5, maskPaint);

        return output;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only visible == 1 draws; every constructor sets it to 1.
        if (visible == 1) {
            // Draws the bitmap's top-left corner at (posX, posY).
            canvas.drawBitmap(drawBitmap, posX, posY, shaderPaint);
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * 0 equals PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return 0;
    }

    public Bitmap createMaskedBitmap(String maskIndexValue, Bitmap bitmap, Paint paint) {
        // Non-numeric text makes Integer.parseInt throw a NumberFormatException. Values 0–5 select
        // the outline: plain circle, height-inset circle, width-inset circle, heart, star or
        // square.
        int index=Integer.parseInt(maskIndexValue);
        switch (index) {
            case 0:
                maskedBitmap = circleMask(bitmap, paint);
                break;

            case 1:
                maskedBitmap = circleMaskHeightInset(bitmap, paint);

                break;
            case 2:
                maskedBitmap = circleMaskWidthInset(bitmap, paint);
                break;
            case 3:
                maskedBitmap = heartMask(bitmap, paint);

                break;
            case 4:
                maskedBitmap = starMask(bitmap, paint);
                break;
            case 5:
                maskedBitmap = squareMask(bitmap, paint);

                break;

        }
        // Both branches return maskedBitmap, so this can return null, as noted on the field.
        if (maskedBitmap != null) {
            return maskedBitmap;
        } else {
            return null;
        }
    }
}
