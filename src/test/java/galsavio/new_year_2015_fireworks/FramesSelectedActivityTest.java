/*
 * Exercises the photo editor FramesActivity opens, built directly from the intent that screen
 * sends: a photo added to FakeMediaStore, position 2 and the love category. Bottom-bar buttons act
 * after an animation, so each press idles the main looper; image loads, filters and frame
 * downloads finish off the main thread and are waited on by condition. The save test plants
 * CanvasRecorder in the editor's square to read back the drawing of the finished picture, then
 * follows the share intent to the file written into FakeMediaStore. setUp must run before open(),
 * which adds its photo to the store setUp installs.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.media.Media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.squareup.picasso.PicassoProvider;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FramesSelectedActivityTest {
    /**
     * The loaded photo's pixel at (5, 5) must equal this before any filter and differ from it
     * after one.
     */
    private static final int PHOTO_COLOR = 0xff3366cc;

    /**
     * Installed anew in setUp; open() adds the photo to it and the save test looks up the saved
     * picture in it.
     */
    private FakeMediaStore mediaStore;

    /** Keeps the canvas the editor's square is drawn on, as the last view in it. */
    private static class CanvasRecorder extends View {
        /**
         * Replaced on every draw, so after Done it holds the canvas the saved picture was drawn
         * on.
         */
        Canvas canvas;

        CanvasRecorder(Context context) {
            super(context);
        }

        /**
         * Not calling super leaves nothing of this view's own on the canvas, so the recorded
         * description holds only the editor's layers.
         */
        @Override
        public void draw(Canvas canvas) {
            this.canvas = canvas;
        }
    }

    @Before
    public void setUp() {
        // What the device does at start: Picasso's provider (FilterAdapter) and the splash's ads.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // The store is installed before any activity is built, so the photo added in open() and
        // the saved picture both go through it.
        mediaStore = FakeMediaStore.install();
        AdManager.resetAds();
        AdManager.initAds(RuntimeEnvironment.getApplication());
    }

    /** The editor as FramesActivity opens it: a picked photo on love frame 3. */
    private FramesSelectedActivity open() throws Exception {
        // A 40×30 photo, the size the save test then looks for in the canvas description.
        Uri photo = mediaStore.addPhoto("Camera", "photo.png", 40, 30, 1000);
        // Position 2 and "love" are the extras the grid sends for tile 2, which the first test
        // checks shows love_3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesSelectedActivity.class)
                .putExtra("image_uri", photo).putExtra("position", 2).putExtra("from", "love");
        FramesSelectedActivity editor = Robolectric.buildActivity(FramesSelectedActivity.class, intent).setup().get();
        CurvedImageView photoView = editor.findViewById(R.id.photo);
        // The photo loads after setup() returns; waiting here lets photoOf find a drawable.
        TestSupport.waitFor(() -> photoView.getDrawable() != null);
        return editor;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A bottom-bar button acts when its tap animation ends. */
    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One second of main-looper time is what the tests allow for the animation to end and the
        // button's action to run.
        idle(1000);
    }

    private static Bitmap photoOf(FramesSelectedActivity editor) {
        // The cast requires the photo view to hold a BitmapDrawable; the filter step compares the
        // Bitmap objects this returns by identity.
        return ((BitmapDrawable) ((CurvedImageView) editor.findViewById(R.id.photo)).getDrawable()).getBitmap();
    }

    private static Dialog typeText(FramesSelectedActivity editor, String text) {
        press(editor, R.id.text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_text_dialog)).setText(text);
        dialog.findViewById(R.id.done_text_dialog).performClick();
        // Half a second lets the done button's handling run; the dialog is returned so a test can
        // see whether it stayed open.
        idle(500);
        return dialog;
    }

    /** Taps the frame list's item at position; the item reports the tap 250 ms later. */
    private static void tapFrame(FramesSelectedActivity editor, int position) {
        RecyclerView frames = editor.findViewById(R.id.bg_recyler);
        frames.scrollToPosition(position);
        idle(0);
        // The click goes to the item's root card view, and as with the grid the item reacts only
        // after the 250 ms idle below.
        frames.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frame_root_card_view).performClick();
        idle(250);
    }

    @Test
    public void theEditedFrameWithFilterStickerAndTextIsSavedAndShared() throws Exception {
        FramesSelectedActivity editor = open();
        ImageView frame = editor.findViewById(R.id.imageView);
        assertEquals(R.drawable.love_3, shadowOf(frame.getDrawable()).getCreatedFromResId());
        assertEquals(PHOTO_COLOR, photoOf(editor).getPixel(5, 5));

        // A filter redraws the photo's pixels.
        press(editor, R.id.filter);
        ((RecyclerView) editor.findViewById(R.id.filters_recycle)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The loaded bitmap is kept so the wait ends when the filter has put a new Bitmap object
        // in its place; a change made to the same object would not end it.
        Bitmap loaded = photoOf(editor);
        TestSupport.waitFor(() -> photoOf(editor) != loaded);
        int filtered = photoOf(editor).getPixel(5, 5);
        assertNotEquals(PHOTO_COLOR, filtered);

        // Brightness +50: the user drags the bar to 3/4 of -100..100.
        editor.findViewById(R.id.show_edit_relative_layout).performClick();
        // setProgressInternal is ProgressBar's non-public setter taking the progress, whether the
        // change came from the user and whether to animate, so the bar's listener sees a user
        // change to 1500. Taking 1500 as three quarters of the bar, the value reads −100 + 0.75 ×
        // 200 = 50.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, editor.findViewById(R.id.brightness_seekBar), "setProgressInternal",
                ClassParameter.from(int.class, 1500), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        idle(100);
        assertEquals("50", ((TextView) editor.findViewById(R.id.brightness_value)).getText().toString());
        ColorMatrix brightness = new ColorMatrix();
        ((ColorMatrixColorFilter) ((CurvedImageView) editor.findViewById(R.id.photo)).getColorFilter()).getColorMatrix(brightness);
        float[] m = brightness.getArray();
        // The array is the 4×5 matrix row by row: m[0] scales red and m[4] is added to it, so the
        // check is that the red of the filtered pixel rises under the matrix, leaving out the
        // green and blue terms.
        assertTrue(m[0] * Color.red(filtered) + m[4] > Color.red(filtered));

        // A sticker picked in StickersActivity.
        press(editor, R.id.stickers);
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, pick.intent).setup().get();
        ViewPager pager = stickers.findViewById(R.id.sticker_pager);
        // getItem(0) is the first tab's fragment; requireView throws unless that fragment's view
        // was created during setup().
        GridView grid = ((TabPagerAdapter) pager.getAdapter()).getItem(0).requireView().findViewById(R.id.sticker_grid);
        // getView builds item 4's view outside any layout, and the click on its "main" child is
        // what sets StickersActivity's result.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.main).performClick();
        // The result code and intent StickersActivity set are passed back unchanged, as the system
        // would deliver them to the editor.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());

        // A text typed in the dialog.
        typeText(editor, "Hello");

        ViewGroup square = editor.findViewById(R.id.midRelative);
        CanvasRecorder recorder = new CanvasRecorder(editor);
        // Added as the square's last child, so it is drawn after the other layers and on the same
        // canvas.
        square.addView(recorder);
        press(editor, R.id.done);
        // Done counts as finished once the next activity has been started; the canvas and file
        // checks rely on that.
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        // Robolectric's legacy graphics record a drawing rather than paint its pixels, so the saved
        // picture is checked on the canvas it was drawn on: the frame, the filtered photo under its
        // brightness matrix, the sticker without its edit handles, and the text.
        String picture = shadowOf(recorder.canvas).getDescription();
        assertTrue(picture.contains("drawable/love_3"));
        // The 40×30 bitmap is the photo added in open(), drawn with a ColorMatrixColorFilter,
        // which is how the brightness matrix shows in the description.
        assertTrue(picture.contains("Bitmap (40 x 30) with ColorMatrixColorFilter"));
        assertTrue(picture.contains("transformed by Matrix"));
        // a_stickdelete is a drawable name; its absence means the sticker's delete handle was left
        // out of the picture.
        assertFalse(picture.contains("a_stickdelete"));
        // Event 0 is the first drawText on the recorded canvas.
        assertEquals("Hello", shadowOf(recorder.canvas).getDrawnTextEvent(0).text);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives a Media whose name holds the saved picture's Uri as a string.
        Uri saved = Uri.parse(((Media) share.getParcelableExtra("media_object")).getName());
        assertTrue(mediaStore.contains(saved));
        // Exactly one entry under "Photo Frames NL" means one picture was written into that
        // folder.
        assertEquals(1, mediaStore.names("Photo Frames NL").size());
        // ImageIO reads the stored bytes on the JVM, so the real dimensions are checked even
        // though the canvas painted no pixels; they must equal the square view's size.
        BufferedImage creation = ImageIO.read(mediaStore.fileOf(saved));
        assertEquals(square.getWidth(), creation.getWidth());
        assertEquals(square.getHeight(), creation.getHeight());
    }

    @Test
    public void anEmptyTextIsRefusedAndAddsNothing() throws Exception {
        FramesSelectedActivity editor = open();

        // Whitespace only, which the editor treats as empty.
        Dialog dialog = typeText(editor, "   ");

        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ViewGroup layer = editor.findViewById(R.id.text_layout);
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the text layer.
        Canvas canvas = new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888));
        layer.draw(canvas);
        // getTextHistoryCount counts drawText calls on this canvas; zero means nothing in the
        // layer drew text.
        assertEquals(0, shadowOf(canvas).getTextHistoryCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main).getVisibility());
    }

    @Test
    public void aFrameTheServerLacksLeavesTheEditorAsItWas() throws Exception {
        // delete returns false when the file is already absent; either way the server then lacks
        // love frame 9.
        new File(ContentServer.root(), "frames.example/photoframes/love_photoframes/love_9.png").delete();
        FramesSelectedActivity editor = open();
        // The bg button opens the frame list the later taps use.
        press(editor, R.id.bg);
        RecyclerView frames = editor.findViewById(R.id.bg_recyler);
        // Taken before the tap, so the final check can show the failed download neither added nor
        // removed an item.
        int count = frames.getAdapter().getItemCount();

        // Item 8 is love frame 9, the first to download, and free.
        tapFrame(editor, 8);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Any toast ends the wait, and the next line checks its text, so a different message fails
        // instead of timing out.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        // The frame on screen stays love_3, the one open() started with.
        assertEquals(R.drawable.love_3, shadowOf(((ImageView) editor.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(count, frames.getAdapter().getItemCount());
        assertFalse(new File(editor.getExternalFilesDir(null), "Photo Frames/.Love Frames/love_9.png").exists());
    }

    @Test
    public void aFrameServedAsNoImageIsNotKeptAsDownloadedInTheEditor() throws Exception {
        TestSupport.serveNoImage("frames.example/photoframes/love_photoframes/love_11.png");
        FramesSelectedActivity editor = open();
        press(editor, R.id.bg);

        // Item 10 is love frame 11, free.
        tapFrame(editor, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(editor.getExternalFilesDir(null), "Photo Frames/.Love Frames/love_11.png").exists());
    }

    @Test
    public void aLockedFrameInTheEditorDownloadsOnlyAfterTheReward() throws Exception {
        // A 6×6 PNG is put where the editor fetches love frame 10, so the rewarded path has
        // something to download.
        File served = new File(ContentServer.root(), "frames.example/photoframes/love_photoframes/love_10.png");
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) {
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FramesSelectedActivity editor = open();
        press(editor, R.id.bg);
        File saved = new File(editor.getExternalFilesDir(null), "Photo Frames/.Love Frames/love_10.png");

        // Item 9 is love frame 10, locked.
        tapFrame(editor, 9);
        // With no reward granted, the watch choice ends with nothing saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
        idle(1000);
        assertFalse(saved.exists());

        // Set before the second tap, so the ad that tap opens grants its reward.
        RewardedAd.grantNextRewardForTesting();
        tapFrame(editor, 9);
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
        idle(1000);
        // The download's end is read from its success toast; the file check follows it.
        TestSupport.waitFor(() -> "Frame Downloaded Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertTrue(saved.exists());
        // Back closes the frame list, then leaves and tells the frame grid to reload.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
