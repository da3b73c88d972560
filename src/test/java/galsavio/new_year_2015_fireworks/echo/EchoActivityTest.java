/*
 * Drives the echo screen under Robolectric. openEcho sends a marked photo through the shape crop
 * screen with the launcher_echo route and builds the echo screen from the intent that screen
 * starts. Because the mark is recorded in every bitmap the photo is drawn on, counting it in a
 * pattern's drawing record gives the number of copies in that pattern. The tests also download a
 * remote background from the content server and share the creation, and check that a background
 * served as no image is neither kept nor shown as downloaded.
 */
package galsavio.new_year_2015_fireworks.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EchoActivityTest {

    /** The echo layer: the sticker view FilterTask adds with id 1. */
    private static StickerImageView echoLayer(RelativeLayout layer) {
        // Searches all children and returns null when none matches, so callers can poll until the
        // layer appears.
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child instanceof StickerImageView && ((StickerImageView) child).getIds() == 1)
                return (StickerImageView) child;
        }
        return null;
    }

    /** Crops a photo from the home screen's echo entry and opens the echo screen with it. */
    private static EchoActivity openEcho() {
        // The photo is named in the drawing record of every bitmap it is drawn on, so each copy of
        // the cut-out in a pattern names it once.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        shadowOf(photo).appendDescription("photo");
        LaunchPage.selectedBitmap = photo;
        CropWithShapeActivity crop = Robolectric.buildActivity(CropWithShapeActivity.class,
                new Intent().putExtra("fromWhich", "launcher_echo")).setup().get();
        crop.findViewById(R.id.done).performClick();

        return Robolectric.buildActivity(EchoActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
    }

    @Test
    public void echoRepeatsTheShapeCutOutAsItsPatternAsksOnADownloadedBackgroundAndShares() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        // A 50x40 JPEG is served as the first remote background. The wait below recognizes it by
        // its width of 50.
        File served = new File(ContentServer.root(), "assets.example/bgchanger/bg5.jpg");
        served.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(served)) {
            Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EchoActivity echo = openEcho();
        RelativeLayout layer = echo.findViewById(R.id.text_layout);
        // The echo layer may be added after setup returns, so the test polls for it.
        TestSupport.waitFor(() -> echoLayer(layer) != null);
        // The first pattern, repeatRow, draws the cut-out five times in a row.
        assertEquals(5, TestSupport.count(shadowOf(echo.effectItems.get(0).getBitmap()).getDescription(), "photo"));

        // wedgeStackMirror: three shrinking and three growing copies, and a large one on top.
        RecyclerView patterns = echo.findViewById(R.id.frame_view);
        // Row 16 is off screen at first. After scrolling, the test waits for its holder to be
        // bound before tapping it.
        patterns.scrollToPosition(16);
        TestSupport.waitFor(() -> patterns.findViewHolderForAdapterPosition(16) != null);
        // The tap replaces the echo layer with a new view. Keeping the old one lets the wait
        // detect the replacement by reference.
        StickerImageView first = echoLayer(layer);
        patterns.findViewHolderForAdapterPosition(16).itemView.performClick();
        TestSupport.waitFor(() -> echoLayer(layer) != first);
        Bitmap mirror = echo.effectItems.get(16).getBitmap();
        assertEquals(7, TestSupport.count(shadowOf(mirror).getDescription(), "photo"));
        // The layer shows the pattern's bitmap at its full width.
        assertEquals(mirror.getWidth(), echoLayer(layer).currentBitmap.getWidth());

        // The first remote background is downloaded from the content server and shown.
        RecyclerView backgrounds = echo.findViewById(R.id.bg_view);
        backgrounds.findViewHolderForAdapterPosition(4).itemView.performClick();
        ImageView background = echo.findViewById(R.id.imageView);
        TestSupport.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 50);

        echo.findViewById(R.id.done).performClick();
        TestSupport.waitFor(() -> shadowOf(echo).peekNextStartedActivity() != null);
        Intent share = shadowOf(echo).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        Media media = share.getParcelableExtra("media_object");
        // The share screen's media name must point to an entry in the fake store, so the creation
        // was saved before sharing.
        assertTrue(store.contains(Uri.parse(media.getName())));
    }

    @Test
    public void aBackgroundServedAsNoImageIsNotKeptAsDownloaded() throws Exception {
        // Only bg7.jpg is unusable, and Wi-Fi is reported connected, so the download is attempted.
        TestSupport.serveNoImage("assets.example/bgchanger/bg7.jpg");
        TestSupport.connectWifi();
        EchoActivity echo = openEcho();

        // Four bundled backgrounds, nothing downloaded: bg7.jpg is the third remote one, at 6.
        RecyclerView backgrounds = echo.findViewById(R.id.bg_view);
        backgrounds.scrollToPosition(6);
        TestSupport.waitFor(() -> backgrounds.findViewHolderForAdapterPosition(6) != null);
        backgrounds.findViewHolderForAdapterPosition(6).itemView.performClick();
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));

        // Nothing may be left at the download path after the unusable response.
        assertFalse(new File(echo.getExternalFilesDir(null), "Photo Frames/.Background Changer/bg7.jpg").exists());
        // Reopened, the screen still offers its first remote background for download.
        RecyclerView again = openEcho().findViewById(R.id.bg_view);
        TestSupport.waitFor(() -> again.findViewHolderForAdapterPosition(4) != null);
        assertEquals(View.VISIBLE, again.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.downloadImage).getVisibility());
    }
}
