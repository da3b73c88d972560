/*
 * Checks that the GIF grid lists bundled, downloaded and downloadable sets and returns the tapped
 * one. The test first makes, under the external files' "Photo Frames" folder, the set folder and
 * the icon file that mark one set as downloaded. It then builds GifGridActivity, waits for the
 * adapter and the holder at position 2, checks the item count, taps that card and reads the result
 * intent's "position", "gif_length" and "gif_obj" extras.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifGridActivityTest {

    @Test
    public void theGridListsBundledDownloadedAndDownloadableGifsAndReturnsTheTappedOne() throws Exception {
        // One set downloaded: its folder and its icon.
        File files = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo Frames");
        new File(files, ".org/Love2").mkdirs();
        new File(files, ".ic_gif").mkdirs();
        new File(files, ".ic_gif/2icon.gif1").createNewFile();
        GifGridActivity activity = Robolectric.buildActivity(GifGridActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.grid_anim);
        // The adapter and its holders come after setup, so the tap waits until position 2 is
        // bound.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null);
        // 21 bundled, 1 downloaded and the 44 other sets.
        assertEquals(66, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view).performClick();
        // Lets the main-looper work queued within 300 ms of the tap run, so the result is set
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("position", -1));
        assertEquals(21, result.getIntExtra("gif_length", 0));
        // The chosen entry carries the drawable of the third icon.
        assertEquals(R.drawable.gif_icon3, ((ColorData) result.getSerializableExtra("gif_obj")).getSelectedIndex());
    }
}
