/*
 * Tests the seasonal online frames screen and its editor against a JSON feed written under the
 * content server root. The main test covers the whole path: it downloads one of the feed's two
 * frames, picks a photo for it, edits and saves the result, and on back hands the fresh feed data
 * to the caller. The other tests cover a feed that cannot be fetched and a frame served as bytes
 * that do not decode, once from the grid and once from the editor's own strip. Grid and file
 * helpers come from FramePacksTest, and looper waiting and network setup come from TestSupport.
 */
package galsavio.new_year_2015_fireworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import galsavio.new_year_2015_fireworks.FakeMediaStore;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.online.FramePacksTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeasonalFramesTest {
    /**
     * The base of every image URL in the feed; files for these URLs must sit under the server root
     * at frames.example/seasonal/.
     */
    private static final String SERVER = "https://frames.example/seasonal/";

    /**
     * One shared path for every test in the class, so a test that needs no feed deletes it rather
     * than relying on test order.
     */
    private static final File FEED = new File(ContentServer.root(), "content.example/seasonal/seasonal_online_frames.txt");

    /**
     * The feed's version is "4"; the main test passes "3" as the caller's copy, and the result
     * must then carry "4". The frames are listed as ny1 first, then ny2.
     */
    private static void feed() throws Exception {
        FEED.getParentFile().mkdirs();
        Files.writeString(FEED.toPath(), "{\"version\": {\"number\": \"4\"},"
                + " \"text_content\": {\"title\": \"New Year\", \"description\": \"Frames for the new year\"},"
                + " \"main_icon\": {\"main_icon_link\": \"" + SERVER + "icon.png\"},"
                + " \"data\": [{\"image_link\": \"" + SERVER + "ny1.png\", \"icon_link\": \"" + SERVER + "ny1_icon.png\", \"params\": \"2, 3, 2, 5\"},"
                + " {\"image_link\": \"" + SERVER + "ny2.png\", \"icon_link\": \"" + SERVER + "ny2_icon.png\", \"params\": \"1, 1, 1, 1\"}]}");
    }

    @Test
    public void seasonalFeedOfTwoFramesDownloadsOneEditsSavesAndBackHandsTheFeedBack() throws Exception {
        // Installed first so the photo the picker returns, and the creation the editor saves, both
        // go through the fake store.
        FakeMediaStore store = FakeMediaStore.install();
        // Picasso takes its context from this provider, so it must be set up before the activity
        // loads any icon.
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.connectWifi();
        feed();
        // Only ny2.png is served as a real image, so it is the only frame in the main test that
        // can be downloaded.
        FramePacksTest.png(new File(ContentServer.root(), "frames.example/seasonal/ny2.png"));
        // The home page passes no frames when its own copy of the feed is out of date.
        SeasonalOnlineFramesActivity seasonal = Robolectric.buildActivity(SeasonalOnlineFramesActivity.class, new Intent()
                .putExtra("versionCodeMatched", true).putExtra("seasonTitle", "Old").putExtra("signatureConstant", "3")
                .putExtra("icon_width", 100).putExtra("icon_height", 143).putExtra("icon_total_count", 0)).setup().get();
        RecyclerView grid = seasonal.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // One grid item for each entry in the feed's data array.
        assertEquals(2, grid.getAdapter().getItemCount());

        FramePacksTest.tap(grid, 1, R.id.recycler_frame_root_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        File frame = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo Frames/.Seasonal Frames/ny2.png");
        // Once downloaded, ny2 moves to position 0 with its local path, and ny1's icon URL shifts
        // to position 1.
        TestSupport.waitFor(() -> FramePacksTest.value(grid, 0).equals(frame.getPath()));
        assertEquals(SERVER + "ny1_icon.png", FramePacksTest.value(grid, 1));

        // Tapping a frame that is already downloaded goes straight to the photo picker, with no
        // download dialog.
        FramePacksTest.tap(grid, 0, R.id.recycler_frame_root_layout);
        // peekNextStartedActivity leaves the intent in place, so the following
        // getNextStartedActivity still returns it.
        TestSupport.waitFor(() -> shadowOf(seasonal).peekNextStartedActivity() != null);
        Intent picker = shadowOf(seasonal).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), picker.getComponent().getClassName());
        Uri photo = store.addPhoto("Camera", "me.png", 40, 60, 1000);
        // The result is delivered to the activity at once, and it starts the editor before the
        // next line reads the started intent, without any wait.
        shadowOf(seasonal).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));

        Intent edit = shadowOf(seasonal).getNextStartedActivity();
        assertEquals(SeasonalOnlineFramesEditActivity.class.getName(), edit.getComponent().getClassName());
        SeasonalOnlineFramesEditActivity editor = Robolectric.buildActivity(SeasonalOnlineFramesEditActivity.class, edit).setup().get();
        ImageView shownFrame = editor.findViewById(R.id.imageView);
        TestSupport.waitFor(() -> shownFrame.getDrawable() != null);
        // FramePacksTest's helpers decorate the picture and save it, then check the saved creation
        // against the fake store, the editor and the downloaded frame file.
        FramePacksTest.assertSharedCreation(store, FramePacksTest.decorateAndSave(editor), editor, frame);

        // The returned lists keep the feed's order, ny1 before ny2, even though the grid now shows
        // ny2 first.
        seasonal.onBackPressed();
        assertTrue(seasonal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(seasonal).getResultCode());
        Intent result = shadowOf(seasonal).getResultIntent();
        assertEquals("New Year", result.getStringExtra("seasonTitle"));
        assertEquals("4", result.getStringExtra("signatureConstant"));
        assertEquals(List.of(SERVER + "ny1_icon.png", SERVER + "ny2_icon.png"), result.getStringArrayListExtra("icon_list"));
        assertEquals(List.of(SERVER + "ny1.png", SERVER + "ny2.png"), result.getStringArrayListExtra("frame_list"));
    }

    @Test
    public void aFeedThatCannotBeFetchedShowsItsRetryDialogAndCloseLeaves() {
        // Deleted so that a feed written by an earlier test in the same run cannot be served here.
        FEED.delete();
        TestSupport.connectWifi();
        SeasonalOnlineFramesActivity seasonal = Robolectric.buildActivity(SeasonalOnlineFramesActivity.class, new Intent()
                .putExtra("icon_width", 100).putExtra("icon_height", 100)).setup().get();
        // Checking for the error text view tells the retry dialog apart from any other dialog that
        // is the latest while loading.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_text_view) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(seasonal.getString(R.string.unable_to_load_images),
                ((TextView) retry.findViewById(R.id.error_text_view)).getText().toString());

        retry.findViewById(R.id.close).performClick();
        assertTrue(seasonal.isFinishing());
    }

    /**
     * A frame that does not decode must leave the grid cell on its icon URL and keep no file.
     */
    @Test
    public void aFrameServedAsNoImageIsNotKeptAsDownloaded() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.connectWifi();
        feed();
        // Called after feed(), so the feed itself is valid and only the ny1 frame URL serves bytes
        // that do not decode.
        TestSupport.serveNoImage("frames.example/seasonal/ny1.png");
        SeasonalOnlineFramesActivity seasonal = Robolectric.buildActivity(SeasonalOnlineFramesActivity.class, new Intent()
                .putExtra("icon_width", 100).putExtra("icon_height", 143)).setup().get();
        RecyclerView grid = seasonal.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null);

        FramePacksTest.tap(grid, 0, R.id.recycler_frame_root_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SERVER + "ny1_icon.png", FramePacksTest.value(grid, 0));
        assertFalse(new File(FramePacksTest.folder("Seasonal"), "ny1.png").exists());
    }

    @Test
    public void theEditorKeepsNoFrameServedAsNoImage() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.connectWifi();
        TestSupport.serveNoImage("frames.example/seasonal/ny1.png");
        // Built directly with a photo URI and one-element icon and frame lists, so the editor's
        // strip is tested without going through the grid.
        SeasonalOnlineFramesEditActivity editor = Robolectric.buildActivity(SeasonalOnlineFramesEditActivity.class, new Intent()
                .putExtra("image_uri", store.addPhoto("Camera", "me.png", 40, 60, 1000)).putExtra("icon_width", 100).putExtra("icon_height", 143)
                .putStringArrayListExtra("icon_list", new ArrayList<>(List.of(SERVER + "ny1_icon.png")))
                .putStringArrayListExtra("frame_list", new ArrayList<>(List.of(SERVER + "ny1.png")))).setup().get();
        RecyclerView strip = editor.findViewById(R.id.bg_view);

        // The strip's item root is the card view, unlike the grid's root layout, so the helper is
        // told which view to click.
        FramePacksTest.tap(strip, 0, R.id.frame_root_card_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SERVER + "ny1_icon.png", FramePacksTest.value(strip, 0));
        // Both the strip cell and the Seasonal folder must show that no broken frame was kept.
        assertFalse(new File(FramePacksTest.folder("Seasonal"), "ny1.png").exists());
    }
}
