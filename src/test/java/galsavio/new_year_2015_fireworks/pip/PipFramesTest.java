/*
 * Robolectric tests that drive the Pip frames screen end to end: tapping grid tiles, answering the
 * photo picker and crop screens by hand with receiveResult, running the editor, and watching
 * downloads from a local content server. Frame files are written as small PNGs, either into the
 * app's external "Photo Frames/Pip" folders where a finished download leaves them or under
 * ContentServer.root() so a download can fetch them. Most tests build PipFramesActivity, wait for
 * the grid adapter, scroll and idle the main looper so a view holder exists, then click its
 * relativeLayout1. A grid reload is detected by comparing adapter identity before and after.
 */
package galsavio.new_year_2015_fireworks.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.FakeMediaStore;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.wallpaper12.crop.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PipFramesTest {

    /**
     * Creates the parent folders first because FileOutputStream does not, then writes a 50 by 50
     * ARGB_8888 bitmap as PNG so any code decoding the file gets a real image.
     */
    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Puts frame n's three files where a finished download leaves them. */
    private static void downloaded(int n) throws Exception {
        File pip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo Frames/Pip");
        writeImage(new File(pip, ".PIP Frames/pip" + n + ".png"));
        writeImage(new File(pip, ".PIP Icons/pipicon" + n + ".jpg"));
        writeImage(new File(pip, ".PIP Masks/pipmask" + n + ".png"));
    }

    /**
     * Scrolling comes first because RecyclerView binds view holders only for laid-out positions;
     * idling the main looper runs that layout, so findViewHolderForAdapterPosition returns
     * non-null instead of throwing on the click.
     */
    private static void tapTile(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.relativeLayout1).performClick();
    }

    /**
     * Grid position 1 leads to the bundled pip2 and pipmask2 resources, so frame resource numbers
     * run one ahead of the grid position here.
     */
    @Test
    public void aPickedPhotoGoesThroughTheCropIntoTheFrameAndTheSavedCreationReloadsTheGrid() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Uri photo = store.addPhoto("Camera", "me.png", 40, 60, 1000);
        PipFramesActivity frames = Robolectric.buildActivity(PipFramesActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        // The adapter is set asynchronously, so the test waits for both it and the bound holder at
        // position 1 before clicking.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
        // Kept only to detect, by identity, that saving a creation makes the screen install a new
        // adapter.
        RecyclerView.Adapter<?> shown = grid.getAdapter();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relativeLayout1).performClick();
        TestSupport.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
        Intent pick = shadowOf(frames).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the picker as a successful pick, with the photo's uri under "image_uri"; the
        // screen reacts by starting CropImage.
        shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));
        Intent cropIntent = shadowOf(frames).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());

        // A cancelled crop opens nothing.
        shadowOf(frames).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        // A RESULT_CANCELED crop with no data must start nothing, so the flow stops there.
        assertNull(shadowOf(frames).peekNextStartedActivity());

        // The real CropImage runs on the same intent, and its result code and data are forwarded
        // to the frames screen exactly as recorded.
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_save).performClick();
        shadowOf(frames).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent editIntent = shadowOf(frames).getNextStartedActivity();
        // The tapped grid position reaches the editor through the "position" extra.
        assertEquals(1, editIntent.getIntExtra("position", -1));

        PipEditActivity editor = Robolectric.buildActivity(PipEditActivity.class, editIntent).setup().get();
        ImageView pip = editor.findViewById(R.id.pip_view);
        TestSupport.waitFor(() -> pip.getDrawable() != null);
        // The shadow bitmap's description records what was drawn into it, so the test checks which
        // frame and mask resources were composed.
        String drawn = shadowOf(((BitmapDrawable) pip.getDrawable()).getBitmap()).getDescription();
        assertTrue(drawn.contains("drawable/pip2"));
        assertTrue(drawn.contains("drawable/pipmask2"));
        editor.findViewById(R.id.save).performClick();
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        Media media = share.getParcelableExtra("media_object");
        // The media name holds a uri string, which the fake store maps back to its file; 200 is
        // the saved width the editor produces from this 40 by 60 photo.
        BufferedImage saved = ImageIO.read(store.fileOf(Uri.parse(media.getName())));
        assertEquals(200, saved.getWidth());

        // Forwarding the editor's result is what triggers the grid reload awaited below.
        shadowOf(frames).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestSupport.waitFor(() -> grid.getAdapter() != shown);
    }

    @Test
    public void aLockedFrameDownloadsOnlyWithTheRewardAndTheEditorThenUsesIt() throws Exception {
        for (String name : new String[]{"pip6.png", "pipicon6.jpg", "pipmask6.png"}) {
            // Only frame 6 is served, so only the locked tile can download.
            writeImage(new File(ContentServer.root(), "frames.example/pip/" + name));
        }
        TestSupport.connectWifi();
        PipFramesActivity frames = Robolectric.buildActivity(PipFramesActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        File frame = new File(frames.getExternalFilesDir(null), "Photo Frames/Pip/.PIP Frames/pip6.png");
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        RecyclerView.Adapter<?> before = grid.getAdapter();
        // Four bundled frames, an ad, then pipicon5 (free) and pipicon6 (behind the video).
        for (boolean rewarded : new boolean[]{false, true}) {
            // Its reward listener loads no next ad, so each video here is loaded first.
            AdManager.loadRewardedAd(frames);
            if (rewarded) {
                RewardedAd.grantNextRewardForTesting();
            }
            // The same scroll, idle and click steps as tapTile, written out inline.
            grid.scrollToPosition(6);
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.relativeLayout1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
            // Advances the looper clock 300 ms so tasks the click posts with a delay get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (!rewarded) {
                assertFalse(frame.exists());
            }
        }
        // After the rewarded download the screen installs a new adapter.
        TestSupport.waitFor(() -> grid.getAdapter() != before);
        grid.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();

        // The downloaded frame, after the bundled four and the ad, is frame 4.
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.relativeLayout1).performClick();
        TestSupport.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
        // The frame file itself serves as the picked photo, and the crop is answered with its uri
        // as the data, without running CropImage.
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("image_uri", Uri.fromFile(frame)));
        shadowOf(frames).receiveResult(shadowOf(frames).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(frame)));
        Intent editIntent = shadowOf(frames).getNextStartedActivity();
        // Position 4 is the grid position 5 minus the ad slot, matching the frame index the editor
        // receives.
        assertEquals(4, editIntent.getIntExtra("position", -1));
        PipEditActivity editor = Robolectric.buildActivity(PipEditActivity.class, editIntent).setup().get();
        ImageView pip = editor.findViewById(R.id.pip_view);
        TestSupport.waitFor(() -> pip.getDrawable() != null);
        String drawn = shadowOf(((BitmapDrawable) pip.getDrawable()).getBitmap()).getDescription();
        // The editor now reads frame 6 and its mask from the downloaded files rather than from
        // resources.
        assertTrue(drawn.contains(".PIP Frames/pip6.png"));
        assertTrue(drawn.contains(".PIP Masks/pipmask6.png"));
    }

    @Test
    public void aDownloadWhoseIconFailsIsReportedAndLeavesNoFiles() throws Exception {
        // The free frame 5 is served without its icon.
        for (String name : new String[]{"pip5.png", "pipmask5.png"}) {
            // Only the icon is absent, so two of the three fetches succeed.
            writeImage(new File(ContentServer.root(), "frames.example/pip/" + name));
        }
        TestSupport.connectWifi();
        PipFramesActivity frames = Robolectric.buildActivity(PipFramesActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        tapTile(grid, 5);
        // The free frame asks for confirmation with a yes button rather than a video.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Although wifi is connected, a failed icon fetch is reported with the "No Internet" text.
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        File pip = new File(frames.getExternalFilesDir(null), "Photo Frames/Pip");
        // The frame was served and fetched, yet it must not remain, so a partial download leaves
        // nothing behind.
        assertFalse(new File(pip, ".PIP Frames/pip5.png").exists());
        assertFalse(new File(pip, ".PIP Icons/pipicon5.jpg").exists());
        // The grid still offers frame 5 for download.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.free_layout).getVisibility());
    }

    @Test
    public void aDownloadedFrameStillOpensThePickerAfterTheNetworkReturns() throws Exception {
        downloaded(5);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty network capabilities make the active network look offline while the grid is built.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        PipFramesActivity frames = Robolectric.buildActivity(PipFramesActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(4) != null);
        // Built offline the frame is at 4; the ad slot the network brings moves it to 5.
        TestSupport.connectWifi();
        // Position 5 is tapped after the network returns; the grid built offline had this frame at
        // position 4.
        tapTile(grid, 5);
        TestSupport.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
        // A downloaded frame opens the photo picker rather than offering a download.
        assertEquals(PhotoSelectionActivity.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withSevenDownloadedFramesTheNextTileStillOffersTheDownload() throws Exception {
        // Seven frames, 5 to 11, are already on disk, so positions 5 to 11 are filled and position
        // 12 is frame 12.
        for (int n = 5; n <= 11; n++) {
            downloaded(n);
        }
        TestSupport.connectWifi();
        PipFramesActivity frames = Robolectric.buildActivity(PipFramesActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // Four bundled, an ad, the seven downloaded, then the locked frame 12 before the second ad.
        tapTile(grid, 12);
        // The locked tile shows the video dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout));
        assertNull(shadowOf(frames).peekNextStartedActivity());
    }
}
