/*
 * Checks a sticker canvas holding one text sticker on a 1000 by 1000 view. Drawing it must draw
 * the sticker's text once, in its colour. Taps must reach the listener in a fixed order. A tap on
 * the sticker reports touch-down, press and click, and a second tap after the double-tap timeout
 * also adds a text-edit request. A quick third tap reports a double tap instead of a click. A tap
 * away from the sticker reports an empty area and is not handled.
 */
package galsavio.new_year_2015_fireworks.online.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import galsavio.new_year_2015_fireworks.FrameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerCanvasTest {

    /**
     * Measuring and laying out at exactly 1000 by 1000 gives the view its size before the sticker
     * is added; the later taps use coordinates inside this area.
     */
    private static StickerCanvas canvasWith(TextSticker sticker) {
        StickerCanvas canvas = new StickerCanvas(RuntimeEnvironment.getApplication());
        canvas.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 1000, 1000);
        canvas.addSticker(sticker);
        return canvas;
    }

    /**
     * Sends a down and, 10 ms later, an up at the same point, both with the given down time, and
     * returns only whether the down was handled.
     */
    private static boolean tap(View view, float x, float y, long time) {
        boolean handled = view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        return handled;
    }

    @Test
    public void textAndColourReachTheDrawnSticker() {
        TextSticker sticker = new TextSticker(RuntimeEnvironment.getApplication(), 400, 200, 60);
        FrameInfo info = new FrameInfo();
        sticker.setFrameInfo(info);
        sticker.setText("Happy New Year");
        sticker.setTextColor(Color.RED);
        sticker.refresh();
        StickerCanvas canvas = canvasWith(sticker);
        canvas.clearSelection();
        Canvas drawn = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        canvas.draw(drawn);
        ShadowCanvas shadow = shadowOf(drawn);
        assertEquals(1, shadow.getTextHistoryCount());
        assertEquals("Happy New Year", shadow.getDrawnTextEvent(0).text);
        assertEquals(Color.RED, shadow.getDrawnTextEvent(0).paint.getColor());
        // The sticker must hand back the very FrameInfo object it was given, not a copy.
        assertTrue(info == sticker.toFrameInfo());
    }

    @Test
    public void tapsReachEveryEditorsNames() {
        List<String> calls = new ArrayList<>();
        StickerCanvas canvas = canvasWith(new TextSticker(RuntimeEnvironment.getApplication(), 400, 200, 60));
        canvas.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                calls.add("touchedDown");
            }

            @Override
            public void onStickerPressed(Sticker sticker) {
                calls.add("pressed");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                calls.add("clicked");
            }

            @Override
            public void onTextEditRequested() {
                calls.add("edit");
            }

            @Override
            public void onStickerDoubleTap(Sticker sticker) {
                calls.add("doubleTap");
            }

            @Override
            public void onEmptyAreaTouched() {
                calls.add("empty");
            }
        });
        canvas.clearSelection();
        long t = SystemClock.uptimeMillis();
        // Each gap of this length is longer than the double-tap timeout, so the second tap counts
        // as a fresh single tap; the third tap comes only 50 ms after the second, inside the
        // timeout.
        long later = ViewConfiguration.getDoubleTapTimeout() + 100;
        assertTrue(tap(canvas, 500, 500, t));
        assertTrue(tap(canvas, 500, 500, t + later));
        assertTrue(tap(canvas, 500, 500, t + later + 50));
        // The tap at (50, 50) lies away from the sticker at (500, 500), so the canvas reports an
        // empty area and its down must return false.
        assertFalse(tap(canvas, 50, 50, t + 3 * later));
        // The second tap on the sticker adds "edit" after its click, and the third, within the
        // timeout, gives "doubleTap" in place of "clicked".
        assertEquals(List.of("touchedDown", "pressed", "clicked",
                "touchedDown", "pressed", "clicked", "edit",
                "touchedDown", "pressed", "doubleTap", "empty"), calls);
    }
}
