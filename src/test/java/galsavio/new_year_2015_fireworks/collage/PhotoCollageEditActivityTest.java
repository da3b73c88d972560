/*
 * Drives the collage editor and its photo picker under Robolectric. Every test starts from a
 * FakeMediaStore holding nine photos whose widths, 40 to 48, identify them. The test fills the
 * static CollageConfig slots the way the gallery does, opens the editor for a frame count, and
 * waits for the filter and blur lists to get adapters. The tests then change the layout, border
 * size, color, background and filter; replace a slot's photo through PhotoSelectionActivity; save
 * to the share screen; recreate the activity; count the spinner's queued turns; and refuse an
 * unusable border download. Helpers idle the main looper or lay lists out by hand so that posted
 * work and layout have run before views are read.
 */
package galsavio.new_year_2015_fireworks.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.DiscreteSeekBar;
import galsavio.new_year_2015_fireworks.FakeMediaStore;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.media.Media;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollageEditActivityTest {
    /**
     * photos keeps the added URIs in order, so photos.get(i) is the photo that is 40 + i pixels
     * wide.
     */
    private FakeMediaStore mediaStore;
    private final List<Uri> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mediaStore = FakeMediaStore.install();
        // Photo i is 40 + i pixels wide, so a slot's bitmap tells which photo it holds.
        for (int i = 0; i < 9; i++) {
            // The last value falls as i grows. The pick test relies on the picker's grid then
            // showing photo i at position i.
            photos.add(mediaStore.addPhoto("Camera", i + ".png", 40 + i, 30, 9000 - i));
        }
        // Granting the read permission lets the permission checks in the editor and picker pass
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The system starts the manifest's providers with the app; Robolectric leaves them to the
        // test. The filter list shows its thumbnails through Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Fills slots 1 to count as the gallery does before it starts the editor, and starts it. */
    private PhotoCollageEditActivity open(CollageConfig.FrameCount frames, int count) {
        return editor(frames, count).get();
    }

    /**
     * Both arrays have eight entries, and all eight static slots are written on every call. Slots
     * past count are set to null, which clears anything an earlier test left behind.
     */
    private ActivityController<PhotoCollageEditActivity> editor(CollageConfig.FrameCount frames, int count) {
        Uri[] uris = new Uri[8];
        Bitmap[] bitmaps = new Bitmap[8];
        for (int i = 0; i < count; i++) {
            uris[i] = photos.get(i);
            bitmaps[i] = BitmapLoader.decodeBitmap(RuntimeEnvironment.getApplication(), uris[i]);
        }
        CollageConfig.uri1 = uris[0];
        CollageConfig.uri2 = uris[1];
        CollageConfig.uri3 = uris[2];
        CollageConfig.uri4 = uris[3];
        CollageConfig.uri5 = uris[4];
        CollageConfig.uri6 = uris[5];
        CollageConfig.uri7 = uris[6];
        CollageConfig.uri8 = uris[7];
        CollageConfig.bitmap1 = bitmaps[0];
        CollageConfig.bitmap2 = bitmaps[1];
        CollageConfig.bitmap3 = bitmaps[2];
        CollageConfig.bitmap4 = bitmaps[3];
        CollageConfig.bitmap5 = bitmaps[4];
        CollageConfig.bitmap6 = bitmaps[5];
        CollageConfig.bitmap7 = bitmaps[6];
        CollageConfig.bitmap8 = bitmaps[7];
        ActivityController<PhotoCollageEditActivity> controller = Robolectric.buildActivity(PhotoCollageEditActivity.class,
                new Intent().putExtra("home", true).putExtra("no_of_frames", frames)).setup();
        // Waiting here means no caller ever sees the editor before its filter and blur lists have
        // adapters.
        ready(controller.get());
        return controller;
    }

    private static void ready(PhotoCollageEditActivity activity) {
        RecyclerView filters = activity.findViewById(R.id.filters_recycle);
        RecyclerView blurList = activity.findViewById(R.id.blur_recycler_view);
        TestSupport.waitFor(() -> filters.getAdapter() != null && blurList.getAdapter() != null);
    }

    private static PhotoSlotFragment slots(PhotoCollageEditActivity activity) {
        // The slots fragment lives in the fragment_layout container and is replaced when the
        // layout changes. Callers must fetch it again after a layout change instead of keeping an
        // old one.
        return (PhotoSlotFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private static Bitmap photoIn(ImageView slot) {
        // An empty slot gives null instead of failing on the cast.
        return slot.getDrawable() == null ? null : ((BitmapDrawable) slot.getDrawable()).getBitmap();
    }

    /** Where a view sits on the screen and how big it is. */
    private static String bounds(View view) {
        // Idling first lets pending layout run. A view at window position {12, 80} that is 300 by
        // 200 gives "12,80 300x200", so any move or resize changes the string.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
    }

    private static View itemAt(RecyclerView list, int position) {
        // An exact 2000x200 measure and layout binds holders for the first rows without scrolling.
        // A position that does not fit in that width would have no holder, and reading itemView
        // would fail on null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        View item = itemAt(list, position);
        // Option rows take taps on their frame, filter rows on their item view.
        View frame = item.findViewById(R.id.frame_layout);
        (frame != null ? frame : item.findViewById(R.id.item)).performClick();
        // Idling runs the work the click posted, so callers can check its effect right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, long time) {
        // Both timestamps are set to the given time and the point is (10,10) inside the view.
        // Gesture detection compares these times, so callers control the spacing between taps.
        MotionEvent event = MotionEvent.obtain(time, time, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Saves the creation and returns the share screen's intent. */
    private static Intent save(PhotoCollageEditActivity activity) {
        // Saving can finish after the click, so the test polls with peek and only then takes the
        // intent.
        activity.findViewById(R.id.done).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void threePickedPhotosOpenAThreePhotoLayoutHoldingThem() {
        PhotoCollageEditActivity activity = open(CollageConfig.FrameCount.THREE_FRAMES, 3);
        PhotoSlotFragment slots = slots(activity);

        // THREE_FRAMES opens on the first three-slot layout, triple1.
        assertEquals(R.layout.triple1_fragment_layout, slots.getArguments().getInt("layout"));
        assertSame(CollageConfig.bitmap1, photoIn(slots.slot1));
        assertSame(CollageConfig.bitmap2, photoIn(slots.slot2));
        assertSame(CollageConfig.bitmap3, photoIn(slots.slot3));
        // Slot 3 holds photo 2, which is 42 pixels wide.
        assertEquals(42, photoIn(slots.slot3).getWidth());
        // The three-slot layout leaves slot4 unset.
        assertNull(slots.slot4);
        // The blur list offers the three photos as backgrounds.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.blur_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anotherLayoutABorderABackgroundAndAFilterChangeTheCreation() {
        PhotoCollageEditActivity activity = open(CollageConfig.FrameCount.THREE_FRAMES, 3);
        String slot2Before = bounds(slots(activity).slot2);

        // Row 1 of the frames list is the second three-slot layout, triple2. The fragment is then
        // replaced, which is why the wait and the fresh slots() call follow.
        tap(activity.findViewById(R.id.frames_view), 1);
        TestSupport.waitFor(() -> slots(activity).getArguments().getInt("layout") == R.layout.triple2_fragment_layout);
        PhotoSlotFragment slots = slots(activity);
        assertSame(CollageConfig.bitmap2, photoIn(slots.slot2));
        // The same photo now sits at different bounds, so the layout really changed.
        assertNotEquals(slot2Before, bounds(slots.slot2));

        // The width is read before the border change so it can be compared with the width after
        // it.
        int width = slots.slot1.getWidth();
        ((DiscreteSeekBar) activity.findViewById(R.id.seekBar_size)).setProgress(40);
        // A progress of 40 gives a left margin of 20. bounds() then idles the looper so the new
        // margins are laid out before the width is compared.
        assertEquals(20, slots.layoutParams1.leftMargin);
        bounds(slots.slot1);
        assertTrue(slots.slot1.getWidth() < width);

        // Color row 4 sets the preview's background to meterial4. Background row 5 then shows
        // CollageConfig.sharedBackground in the preview.
        tap(activity.findViewById(R.id.pick_color), 4);
        assertEquals(ContextCompat.getColor(activity, R.color.meterial4), ((ColorDrawable) slots.previewImage.getBackground()).getColor());
        tap(activity.findViewById(R.id.bg_view1), 5);
        assertSame(CollageConfig.sharedBackground, photoIn(slots.previewImage));

        // A touch picks the slot the filter list works on.
        touch(slots.slot2, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        // Filtering puts a new bitmap object in the slot, so the wait compares references with
        // this plain one.
        Bitmap plain = photoIn(slots.slot2);
        tap(activity.findViewById(R.id.filters_recycle), 3);
        TestSupport.waitFor(() -> photoIn(slots.slot2) != plain);
        assertEquals(EffectKinds.FilterType.Filter3, slots.slot2.getType());
        assertNotEquals(plain.getPixel(5, 5), photoIn(slots.slot2).getPixel(5, 5));
        // Slot 2 held bitmap2 before the filter. It is still the same object as the slot's
        // filtered bitmap, so CollageConfig.bitmap2 now refers to the filtered result.
        assertSame(CollageConfig.bitmap2, photoIn(slots.slot2));

        Intent share = save(activity);
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void aRecreatedEditorKeepsTheLayoutAndTheFilters() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<PhotoCollageEditActivity> controller = editor(CollageConfig.FrameCount.THREE_FRAMES, 3);
        PhotoCollageEditActivity activity = controller.get();
        tap(activity.findViewById(R.id.frames_view), 1);
        TestSupport.waitFor(() -> slots(activity).getArguments().getInt("layout") == R.layout.triple2_fragment_layout);
        touch(slots(activity).slot2, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        tap(activity.findViewById(R.id.filters_recycle), 3);
        TestSupport.waitFor(() -> slots(activity).slot2.getType() == EffectKinds.FilterType.Filter3);

        // recreate() destroys and rebuilds the activity, as a configuration change does. The lists
        // are rebuilt, so the test waits for their adapters again.
        PhotoCollageEditActivity again = controller.recreate().get();
        ready(again);
        PhotoSlotFragment slots = slots(again);
        assertEquals(R.layout.triple2_fragment_layout, slots.getArguments().getInt("layout"));
        assertEquals(EffectKinds.FilterType.Filter3, slots.slot2.getType());
        // Slot 1 was never filtered, so it must come back as Normal while slot 2 keeps Filter3.
        assertEquals(EffectKinds.FilterType.Normal, slots.slot1.getType());
        assertSame(CollageConfig.bitmap2, photoIn(slots.slot2));
    }

    @Test
    public void aPickForATappedSlotReplacesThatSlotsPhoto() {
        PhotoCollageEditActivity activity = open(CollageConfig.FrameCount.THREE_FRAMES, 3);
        PhotoSlotFragment slots = slots(activity);

        // A double tap on slot 2 asks whether to replace its photo.
        long now = SystemClock.uptimeMillis();
        touch(slots.slot2, MotionEvent.ACTION_DOWN, now);
        touch(slots.slot2, MotionEvent.ACTION_UP, now + 20);
        touch(slots.slot2, MotionEvent.ACTION_DOWN, now + 80);
        touch(slots.slot2, MotionEvent.ACTION_UP, now + 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        // The editor starts the picker for a result. Its intent is taken here and used to build
        // the picker.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectionActivity.class.getName(), pick.getComponent().getClassName());
        PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class, pick).setup().get();
        ListView albums = picker.findViewById(R.id.listViewImage);
        GridView grid = picker.findViewById(R.id.gridGallery);
        TestSupport.waitFor(() -> albums.getAdapter() != null);
        // Idling for 300 ms runs the picker's delayed work before its grid is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The grid lists the newest first: position 8 is the photo no slot holds.
        grid.performItemClick(null, 8, 8);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result carries no data. Slot 2 changes because the picker has already set
        // CollageConfig.uri2.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(photos.get(8), CollageConfig.uri2);
        // Slot 2 now shows photo 8, which is 48 wide. Slot 1 still shows photo 0, which is 40
        // wide.
        assertEquals(48, photoIn(slots.slot2).getWidth());
        assertEquals(40, photoIn(slots.slot1).getWidth());
    }

    @Test
    public void aCheckedPhotoGoesIntoTheSlotOnDone() {
        // With from set to 1, the picker fills the second slot, which the check on
        // CollageConfig.uri2 confirms.
        PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class,
                new Intent().putExtra("from", 1).putExtra("FramesCount", CollageConfig.FrameCount.TWO_FRAMES)).setup().get();
        ListView albums = picker.findViewById(R.id.listViewImage);
        GridView grid = picker.findViewById(R.id.gridGallery);
        TestSupport.waitFor(() -> albums.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ((ToggleButton) grid.getChildAt(0).findViewById(R.id.toggleButton1)).setChecked(true);
        picker.findViewById(R.id.imageDone1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(photos.get(0), CollageConfig.uri2);
    }

    @Test
    public void eightPhotosSaveAndTheShareScreenShowsTheCreation() throws Exception {
        PhotoCollageEditActivity activity = open(CollageConfig.FrameCount.EIGHT_FRAMES, 8);
        PhotoSlotFragment slots = slots(activity);
        assertEquals(R.layout.eight1_fragment_layout, slots.getArguments().getInt("layout"));
        // Slot 8 holds photo 7, which is 47 wide, and the blur list offers all eight photos.
        assertEquals(47, photoIn(slots.slot8).getWidth());
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.blur_recycler_view)).getAdapter().getItemCount());

        Intent share = save(activity);
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        Media media = share.getParcelableExtra("media_object");
        Uri saved = Uri.parse(media.getName());
        assertTrue(mediaStore.contains(saved));
        View area = activity.findViewById(R.id.capture_layout);
        // The decoded creation has the same size as capture_layout, so the saved image is that
        // area at its on-screen size.
        Bitmap creation = BitmapLoader.decodeBitmap(activity, saved);
        assertNotNull(creation);
        assertEquals(area.getWidth(), creation.getWidth());
        assertEquals(area.getHeight(), creation.getHeight());
    }

    /** How many turns of the spinner wait in the main thread's queue. */
    private static int pendingTurns(SpinView spinner) {
        // The spinner's private spinRunnable is read, and the main queue's message list is walked
        // through its mMessages and next fields. Each message whose callback is that runnable
        // counts as one waiting turn.
        Runnable turn = ReflectionHelpers.getField(spinner, "spinRunnable");
        int count = 0;
        for (android.os.Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
                message != null; message = ReflectionHelpers.getField(message, "next")) {
            if (message.getCallback() == turn) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aSlotSpinnerAttachedAgainKeepsASingleLoop() {
        // The spinner is detached and attached again at the same index. If attaching started a
        // second loop, two turns would be queued instead of one.
        SpinView spinner = open(CollageConfig.FrameCount.TWO_FRAMES, 2).findViewById(R.id.progress1);
        ViewGroup parent = (ViewGroup) spinner.getParent();
        int index = parent.indexOfChild(spinner);
        parent.removeView(spinner);
        parent.addView(spinner, index);
        assertEquals(1, pendingTurns(spinner));
    }

    @Test
    public void aBorderServedAsNoImageIsNotKeptAsDownloaded() throws Exception {
        TestSupport.serveNoImage("assets.example/borders/border_4.png");
        TestSupport.connectWifi();
        PhotoCollageEditActivity activity = open(CollageConfig.FrameCount.TWO_FRAMES, 2);

        // Three bundled borders, nothing downloaded: border_4 is the first to download, at 3.
        itemAt(activity.findViewById(R.id.overlay_view), 3).performClick();
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));

        File folder = new File(activity.getExternalFilesDir(null), "Photo Frames/.Border Frames");
        assertFalse(new File(folder, "border_4.png").exists());
        // A freshly opened editor still marks row 3 for download, because the file was not kept.
        View again = itemAt(open(CollageConfig.FrameCount.TWO_FRAMES, 2).findViewById(R.id.overlay_view), 3);
        assertEquals(View.VISIBLE, again.findViewById(R.id.downloadImage).getVisibility());
    }
}
