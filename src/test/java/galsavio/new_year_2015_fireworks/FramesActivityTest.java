/*
 * Drives a category's frame grid through Robolectric. Each test opens MyFramesActivity, clicks a
 * category card and builds FramesActivity from the intent that click started, so the grid gets
 * exactly the extras the menu sends. Helpers read the adapter's item list, tap tiles, write frame
 * images under ContentServer.root() and locate the category's download folder. Downloads finish
 * off the main thread, so tests poll a condition (a grid item, a toast, a started activity)
 * instead of idling for a fixed time. The love grid holds 8 bundled frames and 12 downloadable
 * ones around ad slots at 6 and 15, so a position is not a frame number: position 0 is frame 1,
 * position 7 is frame 7, position 9 is frame 9.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.adapters.FrameAdapter;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    @Before
    public void setUp() {
        // What the splash screen does at start.
        AdManager.resetAds();
        AdManager.initAds(RuntimeEnvironment.getApplication());
    }

    /** Opens the category as the user does: its card on MyFramesActivity. */
    private static FramesActivity openCategory(int card) {
        // setup() takes the menu through create, start and resume, so the card's click listener is
        // in place before the click.
        MyFramesActivity menu = Robolectric.buildActivity(MyFramesActivity.class).setup().get();
        menu.findViewById(card).performClick();
        // getNextStartedActivity returns the intent the card's click started; building
        // FramesActivity from it means the grid sees the menu's own extras, not extras written by
        // the test.
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        // The adapter may be attached after setup() returns, so its presence is polled instead of
        // assumed.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        return frames;
    }

    private static List<ValueHolder> items(FramesActivity frames) {
        // Both casts require the grid's adapter to be a FrameAdapter. Each call reads the adapter
        // again, so the polls in waitForDownload see whatever items it holds at that moment.
        return ((FrameAdapter) ((RecyclerView) frames.findViewById(R.id.framesView)).getAdapter()).getItems();
    }

    /** Taps the grid's tile at position; the tile reports the tap 250 ms later. */
    private static void tap(FramesActivity frames, int position) {
        RecyclerView grid = frames.findViewById(R.id.framesView);
        // findViewHolderForAdapterPosition returns null for a position with no laid-out view, so
        // the grid is scrolled there and the main looper idled first.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recycler_frame_root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static File serve(String path) throws IOException {
        // The file's place under ContentServer.root() is built from a host folder and a URL path;
        // the download tests expect the app to fetch love_9.png and love_10.png from this folder.
        // A real 6×6 PNG is written, as opposed to what TestSupport.serveNoImage puts in place.
        File file = new File(ContentServer.root(), "frames.example/photoframes/love_photoframes/" + path);
        // FileOutputStream does not create missing parent folders, so they are made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File loveFolder(Activity activity, String name) {
        // getExternalFilesDir(null) is the app's own external folder; the leading dot belongs to
        // the folder name, e.g. "Photo Frames/.Love Frames/love_9.png".
        return new File(activity.getExternalFilesDir(null), "Photo Frames/.Love Frames/" + name);
    }

    /** Waits for the download's worker until the grid holds the file after the bundled frames. */
    private static void waitForDownload(FramesActivity frames, File file) {
        // Index 9 is the first position after the eight bundled frames and the first ad slot, and
        // whichever frame was downloaded is expected there. The match is on absolute path strings,
        // so the item's value must be a path, not a resource id.
        TestSupport.waitFor(() -> file.getAbsolutePath().equals(items(frames).get(9).getValue()));
    }

    @Test
    public void aCategoryCardOpensItsGridOfBundledAndDownloadableFrames() {
        FramesActivity frames = openCategory(R.id.love);

        assertEquals("Love Frames", ((TextView) frames.findViewById(R.id.title)).getText().toString());
        List<ValueHolder> items = items(frames);
        // 8 bundled frames, 12 to download (every other one free), and the two ad slots at 6 and 15.
        assertEquals(22, items.size());
        assertEquals(R.drawable.love_1, items.get(0).getValue());
        assertEquals(R.drawable.love_8, items.get(8).getValue());
        // An ad slot holds no value until an ad is set on it, which is why positions 6 and 15 read
        // null.
        assertNull(items.get(6).getValue());
        // Labels alternate from position 9: 9 is Free, 10 Unlock, 11 Free, and the run after the
        // slot at 15 ends at 21 with Unlock.
        assertEquals("Free", items.get(9).getLabel());
        assertEquals("Unlock", items.get(10).getLabel());
        assertNull(items.get(15).getValue());
        assertEquals("Unlock", items.get(21).getLabel());
    }

    private static UnifiedNativeAd ad(String headline) {
        // Builds an ad carrying only the given headline, with an empty body and call to action and
        // no icon, so the bound row's headline shows which ad the row was last bound to.
        return new UnifiedNativeAd() {
            public String getHeadline() { return headline; }
            public String getBody() { return ""; }
            public String getCallToAction() { return ""; }
            public NativeAd.Image getIcon() { return null; }
            public void destroy() { }
        };
    }

    @Test
    public void anAdRowRecycledForTheSecondAdShowsThatAd() {
        FramesActivity frames = openCategory(R.id.love);
        RecyclerView grid = frames.findViewById(R.id.framesView);
        List<ValueHolder> items = items(frames);
        // A distinct headline per slot lets the assertion tell the second ad from the first.
        items.get(6).setValue(ad("first"));
        items.get(15).setValue(ad("second"));
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The holder is created with the view type of position 6, and the same holder is then
        // bound to position 15, as a scrolling list reuses a row of the same type.
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid, adapter.getItemViewType(6));
        adapter.bindViewHolder(row, 6);
        // Measuring at an exact 1080 px width with unbounded height puts the row through a measure
        // pass with the first ad before it is rebound.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The list scrolls on and hands the same row to the second ad slot.
        adapter.bindViewHolder(row, 15);
        assertEquals("second", ((TextView) row.itemView.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void aFreeFrameDownloadsFromItsUrlIntoTheCategoryFolder() throws Exception {
        // Tile 9 is love frame 9 and labelled Free, so the dialog it opens offers a yes button
        // that starts the download.
        serve("love_9.png");
        FramesActivity frames = openCategory(R.id.love);

        tap(frames, 9);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        File saved = loveFolder(frames, "love_9.png");
        // The downloaded file now stands after the bundled frames, ready to use.
        waitForDownload(frames, saved);

        assertTrue(saved.exists());
        // Tile 10 still reads Unlock: downloading the free frame leaves the locked one after it
        // locked.
        assertEquals("Unlock", items(frames).get(10).getLabel());
    }

    @Test
    public void aFrameServedAsNoImageIsNotKeptAsDownloaded() throws Exception {
        // The URL for love frame 11 answers with content that is not an image.
        TestSupport.serveNoImage("frames.example/photoframes/love_photoframes/love_11.png");
        FramesActivity frames = openCategory(R.id.love);

        // Tile 11 is love frame 11, free.
        tap(frames, 11);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // "No Internet" is the toast this failure ends with; the test waits for it before checking
        // the folder.
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(loveFolder(frames, "love_11.png").exists());
        // Opened again, the category still offers the frame for download.
        assertEquals("Free", items(openCategory(R.id.love)).get(11).getLabel());
    }

    @Test
    public void aLockedFrameDownloadsOnlyAfterTheRewardedAdGrantsItsReward() throws Exception {
        serve("love_10.png");
        FramesActivity frames = openCategory(R.id.love);
        File saved = loveFolder(frames, "love_10.png");

        tap(frames, 10);
        // For a locked tile the dialog's watch choice shows a rewarded ad; with no reward granted,
        // nothing is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
        // One second of main-looper time lets the ad flow finish, so the asserts below see its
        // outcome and not a pending state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(saved.exists());
        assertEquals("Unlock", items(frames).get(10).getLabel());

        // Set before the second tap, so that the ad that tap opens grants its reward and the
        // download follows.
        RewardedAd.grantNextRewardForTesting();
        tap(frames, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForDownload(frames, saved);

        assertTrue(saved.exists());
    }

    @Test
    public void aFrameTapOpensThePhotoPickerThenTheEditorWithPhotoFrameAndCategory() {
        FramesActivity frames = openCategory(R.id.love);

        tap(frames, 2);
        // peek leaves the intent in the queue for the get on the next line; the picker starts only
        // after the tap's delay.
        TestSupport.waitFor(() -> shadowOf(frames).peekNextStartedActivityForResult() != null);
        IntentForResult picker = shadowOf(frames).getNextStartedActivityForResult();
        assertEquals(PhotoSelectionActivity.class.getName(), picker.intent.getComponent().getClassName());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picker's intent comes back with RESULT_OK and the photo under image_uri, the reply
        // the grid reads before starting the editor.
        shadowOf(frames).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));
        IntentForResult editor = shadowOf(frames).getNextStartedActivityForResult();
        // The editor is started for a result with request code 143, and its extras carry the
        // photo, the tile's adapter position and the category name.
        assertEquals(FramesSelectedActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(143, editor.requestCode);
        assertEquals(photo, editor.intent.getParcelableExtra("image_uri"));
        assertEquals(2, editor.intent.getIntExtra("position", -1));
        assertEquals("love", editor.intent.getStringExtra("from"));
    }

    @Test
    public void aTileAfterTheFirstAdSlotOpensTheEditorOnItsOwnFrame() {
        FramesActivity frames = openCategory(R.id.love);

        // Nothing downloaded: the tile at 7, after the ad slot at 6, is love frame 7.
        tap(frames, 7);
        TestSupport.waitFor(() -> shadowOf(frames).peekNextStartedActivityForResult() != null);
        IntentForResult picker = shadowOf(frames).getNextStartedActivityForResult();
        shadowOf(frames).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("image_uri", Uri.parse("content://media/external/images/media/7")));
        Intent editor = shadowOf(frames).getNextStartedActivityForResult().intent;
        // Building the editor from the intent the grid started makes it read the grid's own
        // extras.
        FramesSelectedActivity selected = Robolectric.buildActivity(FramesSelectedActivity.class, editor).setup().get();

        ImageView frame = selected.findViewById(R.id.imageView);
        // The frame image is set after setup() returns, so the test polls for a drawable.
        TestSupport.waitFor(() -> frame.getDrawable() != null);
        // getCreatedFromResId names the resource the drawable was loaded from; love_7 shows that
        // the ad slot at 6 is not counted when position 7 is turned into a frame.
        assertEquals(R.drawable.love_7, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }
}
