/*
 * Checks the creations screen under Robolectric against a FakeMediaStore that setUp installs and
 * fills: three images saved through ImageSaver, one photo in the "Photo Frames" album and one in
 * "Camera". Each test builds CreationDisplay, waits until its progress bar is gone so the grids
 * are loaded, then finds the image or GIF tab, its grid and a card by adapter position through the
 * helper methods. The tests cover opening a creation in the share screen and deleting it there,
 * deleting a multiple selection through the consent step, and counting a selection once.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreationDisplayTest {
    private FakeMediaStore mediaStore;
    private final Uri[] creations = new Uri[3];

    @Before
    public void setUp() throws Exception {
        mediaStore = FakeMediaStore.install();
        for (int i = 0; i < 3; i++) {
            // The dates are 1000, 2000 and 3000, so creations[2] is the newest and shows at
            // position 0, and creations[0] is the oldest and shows at position 2.
            creations[i] = ImageSaver.saveImage(RuntimeEnvironment.getApplication(),
                    Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), 1000L * (i + 1));
        }
        // The one entry the GIF tab is expected to count.
        mediaStore.addPhoto("Photo Frames", "5000.gif", 30, 20, 5000);
        // Not a creation: another album.
        mediaStore.addPhoto("Camera", "6000.jpg", 30, 20, 6000);
    }

    /**
     * Scans the activity's fragments for the first one of the type, failing with the missing
     * fragment's name instead of a null.
     */
    private static <T extends Fragment> T tab(CreationDisplay activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView grid(Fragment tab) {
        return tab.getView().findViewById(R.id.grid_view);
    }

    private static View card(RecyclerView grid, int position) {
        // The holder exists only for a bound position, so callers wait for loading before asking.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card);
    }

    @Test
    public void aCreationOpensInTheShareScreenAndIsGoneAfterItsDelete() {
        CreationDisplay activity = Robolectric.buildActivity(CreationDisplay.class).setup().get();
        // Until the bar is gone the adapters may still be empty, so the counts below would be read
        // too early.
        TestSupport.waitFor(() -> activity.findViewById(R.id.creations_progress_bar).getVisibility() == View.GONE);
        RecyclerView images = grid(tab(activity, ImageCreationFragment.class));
        assertEquals(3, images.getAdapter().getItemCount());
        assertEquals(1, grid(tab(activity, GifCreationsFragment.class)).getAdapter().getItemCount());

        // The newest creation comes first; a tap opens it in the share screen.
        card(images, 0).performClick();
        // Runs main-looper work queued within 150 ms of the tap, so the start of the share screen
        // can be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyShareActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Position 0 holds the newest creation, so the Media names the Uri of creations[2].
        Media media = opened.intent.getParcelableExtra("media_object");
        assertEquals(creations[2].toString(), media.getName());

        // Builds the share screen from the very intent the grid started, then deletes and confirms
        // in its dialog.
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, opened.intent).setup().get();
        share.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Hands the share screen's result code and intent back to the creations screen, as the
        // system does when a started-for-result screen ends.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        // Leaves time for the grid to reload after the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        assertFalse(mediaStore.contains(creations[2]));
        assertEquals(2, images.getAdapter().getItemCount());
    }

    @Test
    public void severalSelectedCreationsAreDeletedOnceTheUserAllows() {
        CreationDisplay activity = Robolectric.buildActivity(CreationDisplay.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.creations_progress_bar).getVisibility() == View.GONE);
        ImageCreationFragment imageTab = tab(activity, ImageCreationFragment.class);
        RecyclerView images = grid(imageTab);

        // A long press starts the selection; Back first only ends it.
        card(images, 0).performLongClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.deleteView.getVisibility());

        // The long press selects position 0 (creations[2]) and the tap adds position 2
        // (creations[0]), so the count reads "2".
        card(images, 0).performLongClick();
        card(images, 2).performClick();
        assertEquals("2", ((TextView) activity.findViewById(R.id.delete_count)).getText().toString());
        activity.deleteView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        // Android 11 asks the user; the system deletes them once allowed.
        mediaStore.approveDeleteRequest();
        // The store is cleared before the result arrives, so the screen's refresh sees the items
        // gone; 40049 is passed just as the tab expects it.
        imageTab.onActivityResult(40049, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Both selected creations are gone and the middle one, creations[1], is left as the grid's
        // only item.
        assertFalse(mediaStore.contains(creations[2]));
        assertFalse(mediaStore.contains(creations[0]));
        assertTrue(mediaStore.contains(creations[1]));
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.deleteView.getVisibility());
    }

    @Test
    public void aSecondLongPressOnASelectedGifCountsItOnce() {
        CreationDisplay activity = Robolectric.buildActivity(CreationDisplay.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.creations_progress_bar).getVisibility() == View.GONE);
        RecyclerView gifs = grid(tab(activity, GifCreationsFragment.class));

        card(gifs, 0).performLongClick();
        // The same card again; the selection must not hold it twice.
        card(gifs, 0).performLongClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.delete_count)).getText().toString());
    }
}
