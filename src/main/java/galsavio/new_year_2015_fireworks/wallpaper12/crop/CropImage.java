package galsavio.new_year_2015_fireworks.wallpaper12.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crop screen. Takes the picture in the "image-path" extra (a Uri or a file path) and shows a
 * crop box of "aspectX":"aspectY" over it that the user drags about. OK returns RESULT_OK with the
 * cropped picture's file Uri as the result's data and its path in the "path" extra; the picture is
 * scaled to "outputX" x "outputY" when "scale" is set and they are given. "set_wall" keeps the file
 * among the app's files, for a wallpaper to read later; otherwise it goes to the cache.
 */
public class CropImage extends AppCompatActivity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // getExtras() is null when the intent has no extras at all. A Uri is decoded as one; any
        // other value is taken as a path through its toString.
        Object imagePath = getIntent().getExtras() == null ? null : getIntent().getExtras().get("image-path");
        if (imagePath instanceof Uri) {
            bitmap = BitmapLoader.decodeBitmap(this, (Uri) imagePath);
        } else if (imagePath != null) {
            bitmap = new BitmapLoader().loadBitmap(imagePath.toString());
        }
        // A missing extra and a picture that fails to load both end here, before the view or
        // save() can touch a null bitmap.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = findViewById(R.id.crop_view);
        // A missing aspect extra reads as 0, which setImage takes as no aspect, so the box starts
        // as the whole picture.
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
        findViewById(R.id.crop_discard).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.crop_save).setOnClickListener(view -> save());
    }

    private void save() {
        Rect box = cropView.getCropRect();
        // getCropRect clips the box to the picture, so this window lies inside bitmap.
        Bitmap cropped = Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height());
        int outputX = getIntent().getIntExtra("outputX", 0);
        int outputY = getIntent().getIntExtra("outputY", 0);
        // Scaling needs the flag and both sizes above zero. Otherwise the crop keeps its own size.
        // The aspect is not checked against outputX:outputY.
        if (getIntent().getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        File folder = getIntent().getBooleanExtra("set_wall", false) ? getFilesDir() : getCacheDir();
        // The millisecond stamp gives each save its own file unless two saves land in the same
        // millisecond.
        File file = new File(folder, "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)).putExtra("path", file.getAbsolutePath()));
        finish();
    }

    /** Shows the picture fitted to the view, dimmed outside the crop box, which a drag moves. */
    public static class CropView extends View {
        private Bitmap image;
        /** The crop box, in the picture's pixels. */
        private final RectF box = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint();
        private float scale = 1, offsetX, offsetY, lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
        }

        /** The largest box of the aspect (the whole picture when none is given), centred. */
        void setImage(Bitmap image, int aspectX, int aspectY) {
            this.image = image;
            float width = image.getWidth();
            float height = image.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                // For example, a 1000 x 800 picture at 16:9 gives a height of 562.5, which fits.
                // At 1:2 the height would be 2000, so it becomes 800 and the width 400.
                height = width * aspectY / aspectX;
                if (height > image.getHeight()) {
                    height = image.getHeight();
                    width = height * aspectX / aspectY;
                }
            }
            box.set(0, 0, width, height);
            // Centres the box, with half the spare width and height on each side.
            box.offset((image.getWidth() - width) / 2, (image.getHeight() - height) / 2);
            invalidate();
        }

        Rect getCropRect() {
            Rect rect = new Rect();
            // Rounds to whole pixels and clips to the picture, so the result can go straight to
            // createBitmap.
            box.round(rect);
            rect.intersect(0, 0, image.getWidth(), image.getHeight());
            return rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image == null) {
                return;
            }
            // Worked out again on every draw, so it follows any change of view size.
            fit();
            canvas.save();
            // Translate, then scale, so everything below is drawn in picture pixels, the same
            // units as box.
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            // Four bands around the box dim everything outside it and leave the box itself
            // uncovered.
            canvas.drawRect(0, 0, image.getWidth(), box.top, dimPaint);
            canvas.drawRect(0, box.bottom, image.getWidth(), image.getHeight(), dimPaint);
            canvas.drawRect(0, box.top, box.left, box.bottom, dimPaint);
            canvas.drawRect(box.right, box.top, image.getWidth(), box.bottom, dimPaint);
            // Divided by scale so the frame stays about 2 view pixels wide at any zoom.
            framePaint.setStrokeWidth(2 / scale);
            canvas.drawRect(box, framePaint);
            canvas.restore();
        }

        /** The scale and offset that fit the picture in the view, centred. */
        private void fit() {
            // For example, a 1000 x 800 picture in a 500 x 600 view gives scale min(0.5, 0.75) =
            // 0.5. It is drawn at 500 x 400 with offsetY 100.
            scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            offsetX = (getWidth() - image.getWidth() * scale) / 2;
            offsetY = (getHeight() - image.getHeight() * scale) / 2;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (image == null) {
                return false;
            }
            fit();
            // Only a move shifts the box. Every event, DOWN included, records lastX/lastY, so the
            // first move measures from the touch point.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The drag in view pixels, turned into picture pixels, keeping the box inside.
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                // Clamped so the box never leaves the picture. dx lies between -left and the room
                // left on the right.
                dx = Math.max(-box.left, Math.min(image.getWidth() - box.right, dx));
                dy = Math.max(-box.top, Math.min(image.getHeight() - box.bottom, dy));
                box.offset(dx, dy);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
