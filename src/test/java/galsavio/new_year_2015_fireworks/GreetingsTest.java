/*
 * Robolectric test of the greetings path from the category menu to the editor. It serves four
 * downloadable love cards from the local content server, opens the love grid, downloads a pack
 * after a rewarded video and opens the first downloaded card in the editor. The tap helper keeps
 * the scroll, bind and click steps in the order RecyclerView needs.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GreetingsTest {

    /**
     * Scrolls so the position gets a view holder, idles so it is bound, clicks the given view
     * inside it, then idles 300 ms for handlers posted with a delay.
     */
    private static void tap(RecyclerView grid, int position, int viewId) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aCategoryShowsItsCardsAndAPackDownloadsAfterTheRewardedVideo() throws Exception {
        // Cards 11 to 14 are served, each 30 px wide, so the width check at the end tells a
        // downloaded card from a bundled one.
        for (int i = 11; i <= 14; i++) {
            File served = new File(ContentServer.root(), "frames.example/greetings/love/" + i + ".jpg");
            served.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(served)) {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        TestSupport.connectWifi();
        GreetingsMenuActivity menu = Robolectric.buildActivity(GreetingsMenuActivity.class).setup().get();
        menu.findViewById(R.id.love).performClick();
        GreetingsFramesSelectionActivity cards = Robolectric.buildActivity(GreetingsFramesSelectionActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView grid = cards.findViewById(R.id.framesView);
        // The adapter may be set only after setup returns, so the test waits for it.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // Ten bundled cards, the ad slot and four packs to download.
        assertEquals(15, grid.getAdapter().getItemCount());

        // The ad is loaded and its reward granted in advance, so watching the video from the
        // dialog counts as watched.
        AdManager.loadRewardedAd(cards);
        RewardedAd.grantNextRewardForTesting();
        tap(grid, 11, R.id.greetings_pack_root_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
        // The pack's four cards come in, and the three other packs stay.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return grid.getAdapter().getItemCount() == 18;
        });

        // Past the ad slot, grid position 11 is card 10: the first downloaded one, after the ten bundled.
        tap(grid, 11, R.id.greetings_root_layout);
        TestSupport.waitFor(() -> shadowOf(cards).peekNextStartedActivity() != null);
        Intent edit = shadowOf(cards).getNextStartedActivity();
        // The editor gets card index 10, not grid position 11, so the ad slot is not counted.
        assertEquals(10, edit.getIntExtra("position", -1));
        GreetingsEditActivity editor = Robolectric.buildActivity(GreetingsEditActivity.class, edit).setup().get();
        ImageView greeting = editor.findViewById(R.id.greeting_view);
        assertEquals(30, ((BitmapDrawable) greeting.getDrawable()).getBitmap().getWidth());
    }
}
