/*
 * Drives the background changer screen under Robolectric. Each test sets up its shape cut-out in
 * one of two ways: through the shape crop screen, or by placing it in
 * CropWithShapeActivity.croppedBitmap and opening with the shape_crop extra. It then taps a
 * background by its list position and checks what is downloaded, shown, saved or refused. Remote
 * backgrounds are files written under ContentServer.root() or marked unusable by
 * TestSupport.serveNoImage. Saved creations are checked through the FakeMediaStore and the drawing
 * records in TestSupport.SavedBitmap.saved.
 */
package galsavio.new_year_2015_fireworks.background_changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.CropWithShapeActivity;
import galsavio.new_year_2015_fireworks.FakeMediaStore;
import galsavio.new_year_2015_fireworks.LaunchPage;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.media.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundChangerTest {

    /**
     * setup() takes the activity through create, start and resume, so its views can be looked up
     * as soon as this returns.
     */
    private static BackgroundChanger open(Intent intent) {
        return Robolectric.buildActivity(BackgroundChanger.class, intent).setup().get();
    }

    /** Taps a background, scrolling the list to it first. */
    private static void tapBackground(BackgroundChanger screen, int position) {
        RecyclerView backgrounds = screen.findViewById(R.id.bg_view);
        // A RecyclerView binds holders only for rows it has laid out. After the scroll, the wait
        // polls until the row's holder exists, because clicking earlier would dereference null.
        backgrounds.scrollToPosition(position);
        TestSupport.waitFor(() -> backgrounds.findViewHolderForAdapterPosition(position) != null);
        backgrounds.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
    }

    /**
     * The cut-out is the last child of the text_layout layer. The wait covers the case where the
     * screen adds it only after setup has returned.
     */
    private static StickerImageView cutOut(BackgroundChanger screen) {
        RelativeLayout layer = screen.findViewById(R.id.text_layout);
        TestSupport.waitFor(() -> layer.getChildAt(layer.getChildCount() - 1) instanceof StickerImageView);
        return (StickerImageView) layer.getChildAt(layer.getChildCount() - 1);
    }

    @Test
    public void shapeCutOutGoesOverADownloadedBackgroundAndTheSavedCreationHoldsBoth() throws Exception {
        // The saved creation goes into this fake store, so the share screen's media name can be
        // looked up in it afterwards.
        FakeMediaStore store = FakeMediaStore.install();
        // The saved list is static and keeps drawing records from earlier tests. Without clearing
        // it, anyMatch below could pass on a stale record.
        TestSupport.SavedBitmap.saved.clear();
        // A 50x40 JPEG is served as the first remote background. Its width of 50 is what the wait
        // below uses to tell it from a bundled background.
        File served = new File(ContentServer.root(), "files.example/bgchanger/bg5.jpg");
        served.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(served)) {
            Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop screen takes its photo from the static LaunchPage.selectedBitmap. With
        // fromWhich set to launcher_background, pressing done starts the intent that the
        // background screen is then built from.
        LaunchPage.selectedBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        CropWithShapeActivity crop = Robolectric.buildActivity(CropWithShapeActivity.class,
                new Intent().putExtra("fromWhich", "launcher_background")).setup().get();
        crop.findViewById(R.id.done).performClick();
        BackgroundChanger screen = open(shadowOf(crop).getNextStartedActivity());
        StickerImageView cutOut = cutOut(screen);

        // Behind the 4 bundled backgrounds come the 16 on the server; the first is downloaded,
        // shown and kept in the backgrounds folder.
        tapBackground(screen, 4);
        ImageView background = screen.findViewById(R.id.imageView);
        // The download and decode may finish after the tap returns, so the test polls until the
        // image view holds the 50-pixel-wide served bitmap.
        TestSupport.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 50);
        assertTrue(new File(screen.getExternalFilesDir(null), "Photo Frames/.Background Changer/bg5.jpg").exists());
        Bitmap downloaded = ((BitmapDrawable) background.getDrawable()).getBitmap();

        screen.findViewById(R.id.done).performClick();
        // Peeking leaves the started intent in place so the wait can poll. getNextStartedActivity
        // then takes it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        Media media = share.getParcelableExtra("media_object");
        assertTrue(store.contains(Uri.parse(media.getName())));
        // The creation written out holds the downloaded background and the cut-out where it stands.
        String backgroundDrawn = shadowOf(downloaded).getDescription();
        String cutOutDrawn = " transformed by " + shadowOf(cutOut.getImageMatrix()).getDescription();
        assertTrue(TestSupport.SavedBitmap.saved.stream().anyMatch(s -> s.contains(backgroundDrawn) && s.contains(cutOutDrawn)));
    }

    @Test
    public void shapeCutOutIsTrimmedToItsOpaquePixels() {
        // Red fills x 10 to 39 and y 20 to 69 of a transparent 60x90 bitmap. Trimming to the
        // opaque pixels should give 30x50, and the trimmed pixel (29,49) comes from the source
        // pixel (39,69), which is red.
        Bitmap cropped = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 40; x++) {
            for (int y = 20; y < 70; y++) {
                cropped.setPixel(x, y, Color.RED);
            }
        }
        CropWithShapeActivity.croppedBitmap = cropped;
        BackgroundChanger screen = open(new Intent(RuntimeEnvironment.getApplication(), BackgroundChanger.class)
                .putExtra("shape_crop", true));

        Bitmap shown = cutOut(screen).currentBitmap;
        assertEquals(30, shown.getWidth());
        assertEquals(50, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(29, 49));
    }

    @Test
    public void failedBackgroundDownloadSaysNoInternetAndKeepsTheBackground() {
        // Deleting bg6.jpg makes sure the server lacks it. Position 5, the second remote
        // background after the four bundled ones, then cannot be downloaded.
        new File(ContentServer.root(), "files.example/bgchanger/bg6.jpg").delete();
        CropWithShapeActivity.croppedBitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        BackgroundChanger screen = open(new Intent(RuntimeEnvironment.getApplication(), BackgroundChanger.class)
                .putExtra("shape_crop", true));
        tapBackground(screen, 5);

        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        ImageView background = screen.findViewById(R.id.imageView);
        // The image view still shows the drawable created from the bundled bg1 resource, so the
        // failed download replaced nothing.
        assertEquals(R.drawable.bg1, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBackgroundServedAsNoImageIsNotKeptAsDownloaded() throws Exception {
        TestSupport.serveNoImage("files.example/bgchanger/bg8.jpg");
        // Wi-Fi is reported connected before the screen opens, so the download is attempted
        // against the unusable served file.
        TestSupport.connectWifi();
        CropWithShapeActivity.croppedBitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundChanger.class).putExtra("shape_crop", true);
        BackgroundChanger screen = open(intent);
        // Behind the 4 bundled backgrounds, bg8.jpg is the fourth on the server.
        tapBackground(screen, 7);
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));

        // The file at the download path must not exist, so nothing was kept for the unusable
        // response.
        assertFalse(new File(screen.getExternalFilesDir(null), "Photo Frames/.Background Changer/bg8.jpg").exists());
        // Reopened, the screen still offers its first server background for download.
        RecyclerView again = open(intent).findViewById(R.id.bg_view);
        TestSupport.waitFor(() -> again.findViewHolderForAdapterPosition(4) != null);
        assertEquals(View.VISIBLE, again.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.downloadImage).getVisibility());
    }
}
