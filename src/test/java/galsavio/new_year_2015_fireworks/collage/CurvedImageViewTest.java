/*
 * Checks how CurvedImageView loads one photo through applyFilter and how it handles touches.
 * Editor stands in for the hosting screen: it is the view's context and records each listener call
 * in order. The test writes a 30x20 PNG and waits until the observer sees complete. It then checks
 * the drawable, the filter type, and that loadImage with the same Uri and filter sends nothing
 * more. A tap with crop turned off is followed by a second down, and the recorded calls are
 * compared.
 */
package galsavio.new_year_2015_fireworks.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurvedImageViewTest {

    /**
     * Records each callback from the view in calls, in the order they arrive.
     */
    private static class Editor extends ContextWrapper implements CurvedImageView.ImageTouchListener, CurvedImageView.ImageChangeListener {
        final List<String> calls = new ArrayList<>();

        Editor() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onImageTouched() {
            calls.add("touched");
        }

        @Override
        public void onChangeImage() {
            calls.add("change");
        }
    }

    @Test
    public void aSinglePhotoLoadsWithItsFilterAndAnswersTouches() throws Exception {
        Editor editor = new Editor();
        CurvedImageView view = new CurvedImageView(editor, null);
        view.setInterfaceContext(editor);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> events = new ArrayList<>();
        Observer<String> observer = new Observer<String>() {
            public void onSubscribe(Disposable d) { events.add("subscribe"); }
            public void onNext(String s) { events.add(s); }
            public void onError(Throwable e) { events.add("error " + e); }
            public void onComplete() { events.add("complete"); }
        };
        Uri uri = Uri.fromFile(file);
        view.applyFilter(uri, FilterType.Filter2, observer);
        TestSupport.waitFor(() -> events.contains("complete"));
        // Exactly one item, the Uri as a string, between subscribe and complete; an error would
        // show up as "error ..." and break the match.
        assertEquals(List.of("subscribe", uri.toString(), "complete"), events);
        // The drawable keeps the source's 30 px width.
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(FilterType.Filter2, view.getType());
        view.loadImage(uri, FilterType.Filter2, observer);
        // Still three events: the second load with the same Uri and filter sends the observer
        // nothing.
        assertEquals(3, events.size());

        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Turned off so the tap can be seen turning it on again.
        view.cropEnabled = false;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 10 ms apart, make a tap; it must switch the view to
        // MATRIX and turn crop on.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
        assertTrue(view.cropEnabled);
        // A second down, with crop now on, reports touched again but not change, so the calls are
        // touched, change, touched.
        view.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(List.of("touched", "change", "touched"), editor.calls);
    }
}
