/*
 * Checks the hand (lasso) and shape crop screens under Robolectric. Input pictures go in through
 * static fields (LaunchPage.selectedBitmap, EchoActivity.handCropBitmap) and results come out
 * through static fields (CroppingActivity.resultBitmap, CropWithShapeActivity.croppedBitmap), so
 * each test sets them again before it starts. The "fromWhich" extra picks the way out: from the
 * launcher the screen starts the next editor, and from an editor it ends with RESULT_OK and starts
 * nothing.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.background_changer.BackgroundChanger;
import galsavio.new_year_2015_fireworks.echo.EchoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's legacy graphics copy bitmaps into bitmaps but paint no paths or masks, so a cut
 * out here is the box around the picture's opaque pixels, as it is on a device when the lasso or
 * shape encloses them.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** A 200 x 150 transparent picture with an opaque 100 x 60 block at (50, 40). */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // The bounds are exclusive, so the block is 100 columns wide (50 to 149) and 60 rows high
        // (40 to 99).
        for (int x = 50; x < 150; x++) {
            for (int y = 40; y < 100; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    /**
     * Draws a lasso on the hand-crop screen, presses OK and waits for the screen to finish, so
     * callers can read its result and any started activity.
     */
    private static CroppingActivity cropByHand(String fromWhich) {
        CroppingActivity activity = Robolectric.buildActivity(CroppingActivity.class,
                new Intent().putExtra("fromWhich", fromWhich)).setup().get();
        ViewGroup cropLayout = activity.findViewById(R.id.crop_lay);
        // The DrawView is not the layout's first child straight after setup, so touches sent
        // earlier would reach the wrong view.
        TestSupport.waitFor(() -> cropLayout.getChildAt(0) instanceof CroppingActivity.DrawView);
        // A lasso round the block.
        View drawView = cropLayout.getChildAt(0);
        // A closed rectangle from (40, 30) to (160, 110) that encloses the block with 10 pixels to
        // spare on each side; the last point repeats the first.
        float[][] lasso = {{40, 30}, {160, 30}, {160, 110}, {40, 110}, {40, 30}};
        // Down at the first point, a move through every point, then up at the last, the sequence a
        // finger would make.
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, lasso[0][0], lasso[0][1], 0));
        for (float[] point : lasso) {
            drawView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, point[0], point[1], 0));
        }
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, lasso[4][0], lasso[4][1], 0));
        activity.findViewById(R.id.crop_ok).performClick();
        TestSupport.waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void cropByHandCutsOutThePictureAndGoesOnToTheEchoEditor() {
        LaunchPage.selectedBitmap = picture();
        // Clearing the static result keeps a value left by another test from passing the asserts.
        CroppingActivity.resultBitmap = null;
        CroppingActivity activity = cropByHand("launcher_echo");

        // The red block spans columns 50 to 149 and rows 40 to 99.
        assertEquals(100, CroppingActivity.resultBitmap.getWidth());
        assertEquals(60, CroppingActivity.resultBitmap.getHeight());
        // With the cut starting at the block's corner (50, 40), the pixel (10, 10) comes from (60,
        // 50), inside the red block.
        assertEquals(Color.RED, CroppingActivity.resultBitmap.getPixel(10, 10));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EchoActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so false here means the screen put the extra in as false.
        assertFalse(next.getBooleanExtra("shape_crop", true));
    }

    @Test
    public void cropByHandFromAnEditorReturnsTheCutOutToIt() {
        EchoActivity.handCropBitmap = picture();
        CroppingActivity.resultBitmap = null;
        CroppingActivity activity = cropByHand("echo_activity");

        assertNotNull(CroppingActivity.resultBitmap);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Returning to an editor ends the screen without starting another.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cropByShapeCutsTheChosenShapeAndRoutesOnFromWhich() {
        LaunchPage.selectedBitmap = picture();
        CropWithShapeActivity activity = Robolectric.buildActivity(CropWithShapeActivity.class,
                new Intent().putExtra("fromWhich", "launcher_background")).setup().get();
        RecyclerView shapes = activity.findViewById(R.id.shapes_recycler);
        // Picks the third shape in the list before Done.
        shapes.getChildAt(2).findViewById(R.id.iv).performClick();
        activity.findViewById(R.id.done).performClick();

        View template = activity.findViewById(R.id.cp_face_template);
        // The shape crop is as big as the face template view, not as big as the picture.
        assertEquals(template.getWidth(), CropWithShapeActivity.croppedBitmap.getWidth());
        assertEquals(template.getHeight(), CropWithShapeActivity.croppedBitmap.getHeight());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundChanger.class.getName(), next.getComponent().getClassName());
        // The default is false, so true means the extra was set.
        assertTrue(next.getBooleanExtra("shape_crop", false));
        assertTrue(activity.isFinishing());

        // A second run from an editor, with no shape tapped, returns RESULT_OK and starts nothing.
        CropWithShapeActivity fromEditor = Robolectric.buildActivity(CropWithShapeActivity.class,
                new Intent().putExtra("fromWhich", "echo_activity")).setup().get();
        fromEditor.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fromEditor).getResultCode());
        assertEquals(null, shadowOf(fromEditor).getNextStartedActivity());
    }
}
