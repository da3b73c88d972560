/*
 * Robolectric tests of the greeting editor. The first test takes a photo from a fake media store
 * through the picker and both crop routes, then saves and hands the finished card to the share
 * screen. The second shows that a locked greeting, served from the local content server, is
 * written to app storage only after a rewarded video grants its reward. Each step reads the intent
 * the previous click started through the activity shadow and feeds a result back with
 * receiveResult. Static fields on the editor and crop activities carry bitmaps between screens,
 * and the first test compares them directly.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.media.Media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import contentserver.ContentServer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GreetingsEditTest {

    @Test
    public void editorPutsTheCutOutPhotoOnTheGreetingAndSavesTheCard() throws Exception {
        // The store is installed before the editor is built so the photo Uri resolves when the
        // picker result comes back; the photo is 40 wide and 60 high, and the 60 reappears below
        // as the crop source's height.
        FakeMediaStore store = FakeMediaStore.install();
        Uri photo = store.addPhoto("Camera", "me.png", 40, 60, 1000);
        // Position 2 in the love category selects the third bundled card, which is why the
        // expected drawable ends in _3.
        GreetingsEditActivity editor = Robolectric.buildActivity(GreetingsEditActivity.class,
                new Intent().putExtra("position", 2).putExtra("from", "love")).setup().get();
        ImageView greeting = editor.findViewById(R.id.greeting_view);
        assertEquals(R.drawable.love_greeting_3, shadowOf(greeting.getDrawable()).getCreatedFromResId());
        RelativeLayout card = editor.findViewById(R.id.greeting_layout);

        editor.findViewById(R.id.add_photo).performClick();
        // getNextStartedActivity consumes the queued intent, so each later call sees only what the
        // next click started.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's answer carries the chosen Uri under image_uri; the editor responds by
        // showing the crop dialog, read back as the latest dialog.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));
        Dialog cropDialog = ShadowDialog.getLatestDialog();

        // A cancelled crop leaves the card as it was.
        cropDialog.findViewById(R.id.hand_crop).performClick();
        Intent hand = shadowOf(editor).getNextStartedActivity();
        assertEquals(CroppingActivity.class.getName(), hand.getComponent().getClassName());
        assertEquals("greetings", hand.getStringExtra("fromWhich"));
        // The hand crop gets its bitmap through a static field rather than the intent; a height of
        // 60 shows the uncropped photo was handed over.
        assertEquals(60, GreetingsEditActivity.cropSourceBitmap.getHeight());
        shadowOf(editor).receiveResult(hand, Activity.RESULT_CANCELED, null);
        // One child means only the greeting image is in the card layout; an added sticker would
        // make it two.
        assertEquals(1, card.getChildCount());

        cropDialog.findViewById(R.id.shape_crop).performClick();
        Intent shape = shadowOf(editor).getNextStartedActivity();
        // The shape crop screen is really built from the started intent, so its done button yields
        // a real result code and intent to pass back.
        CropWithShapeActivity crop = Robolectric.buildActivity(CropWithShapeActivity.class, shape).setup().get();
        // assertSame proves the crop screen shows the very bitmap object the editor left in the
        // static field.
        assertSame(GreetingsEditActivity.shapeCropBitmap, ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.cp_img)).getDrawable()).getBitmap());
        crop.findViewById(R.id.done).performClick();
        shadowOf(editor).receiveResult(shape, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(2, card.getChildCount());
        // The new child at index 1 is the sticker holding the shape-cropped bitmap, matched by
        // width against the crop screen's static result.
        assertEquals(CropWithShapeActivity.croppedBitmap.getWidth(), ((StickerImageView) card.getChildAt(1)).currentBitmap.getWidth());

        editor.findViewById(R.id.save).performClick();
        // Saving finishes after the click returns, so the test polls until the share screen's
        // intent is queued.
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        Media media = share.getParcelableExtra("media_object");
        // The Media's name holds the saved image's Uri, which the fake store maps back to a file
        // for ImageIO.
        BufferedImage saved = ImageIO.read(store.fileOf(Uri.parse(media.getName())));
        // The saved picture has exactly the card layout's width and height, so it is drawn from
        // the card as laid out.
        assertEquals(card.getWidth(), saved.getWidth());
        assertEquals(card.getHeight(), saved.getHeight());
    }

    @Test
    public void aLockedGreetingDownloadsOnlyWhenTheRewardedVideoWasWatched() throws Exception {
        // Writes a 30 by 20 JPEG where the content server serves flower greeting 11; the width 30
        // is checked at the end to tell the download from a bundled card.
        File served = new File(ContentServer.root(), "frames.example/greetings/flower/11.jpg");
        served.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(served)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Wi-Fi is connected and a rewarded ad loaded before the locked card is tapped.
        TestSupport.connectWifi();
        AdManager.loadRewardedAd(RuntimeEnvironment.getApplication());
        GreetingsEditActivity editor = Robolectric.buildActivity(GreetingsEditActivity.class,
                new Intent().putExtra("position", 0).putExtra("from", "flower")).setup().get();
        RecyclerView strip = editor.findViewById(R.id.greetings_view);
        // Ten bundled greetings, then the sixteen not downloaded yet.
        assertEquals(26, strip.getAdapter().getItemCount());
        // Scrolling and then idling the looper binds the view holder at position 10, which
        // findViewHolderForAdapterPosition needs.
        strip.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        // The file the download would create in app-specific storage; its absence after the first
        // pass shows nothing was fetched without a reward.
        File greeting = new File(editor.getExternalFilesDir(null), "Photo Frames/.Flower greetings/11.jpg");

        // The first pass watches the video with no reward; the second grants the next reward
        // first, so only the second should download. The idle times let the card's delayed click
        // handling and the dialog's action run.
        for (boolean rewarded : new boolean[]{false, true}) {
            if (rewarded) {
                RewardedAd.grantNextRewardForTesting();
            }
            strip.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.frame_root_card_view).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            if (!rewarded) {
                assertFalse(greeting.exists());
            }
        }
        ImageView shown = editor.findViewById(R.id.greeting_view);
        // The download completes asynchronously and the editor sets RESULT_OK once it has applied
        // it, so the test waits for that before reading the image.
        TestSupport.waitFor(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);
        assertEquals(30, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // The tapped adapter position 10 now reports style 11, matching the served file 11.jpg.
        assertEquals(11, ((EditAdapter) strip.getAdapter()).getStyle());
    }
}
