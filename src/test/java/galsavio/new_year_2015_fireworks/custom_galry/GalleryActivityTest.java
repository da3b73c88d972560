/*
 * Tests GalleryActivity in its two modes, chosen by the collage extra. setUp fills a
 * FakeMediaStore with seven 40x30 photos in one Camera album, dated 7000 down to 6994, and grants
 * read access. open builds the activity, waits until the album list has an adapter, then advances
 * 300 ms so the grid holds the photos. pick clicks the first count grid cells. Collage mode hands
 * the picks to PhotoCollageEditActivity through static CollageConfig fields, while cube mode wants
 * six and returns them in the static PhotoCubeSettingsActivity.selectedUris.
 */
package galsavio.new_year_2015_fireworks.custom_galry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.FakeMediaStore;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.collage.PhotoCollageEditActivity;
import galsavio.new_year_2015_fireworks.photoCube3D.PhotoCubeSettingsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private final List<Uri> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FakeMediaStore mediaStore = FakeMediaStore.install();
        for (int i = 0; i < 7; i++) {
            // Falling dates make photo i the i-th newest, so grid position i holds photos.get(i).
            photos.add(mediaStore.addPhoto("Camera", i + ".png", 40, 30, 7000 - i));
        }
        // Granted before any activity is built, so the albums load at once instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static GalleryActivity open(boolean collage) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("collage", collage)).setup().get();
        ListView albums = activity.findViewById(R.id.listViewImage);
        GridView grid = activity.findViewById(R.id.gridGallery);
        TestSupport.waitFor(() -> albums.getAdapter() != null);
        // The photos reach the grid 300 ms after the albums.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static void pick(GalleryActivity activity, int count) {
        GridView grid = activity.findViewById(R.id.gridGallery);
        for (int i = 0; i < count; i++) {
            // The view is null; the click goes to the grid's item click listener with position and
            // id both i.
            grid.performItemClick(null, i, i);
        }
    }

    @Test
    public void threePhotosInCollageModeOpenTheCollageEditorWithThreeFrames() {
        GalleryActivity activity = open(true);
        pick(activity, 3);
        activity.findViewById(R.id.imageDone1).performClick();
        // The editor is started after background work, so the test waits for it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoCollageEditActivity.class.getName(), editor.getComponent().getClassName());
        // Three picks give THREE_FRAMES.
        assertEquals(CollageConfig.FrameCount.THREE_FRAMES, editor.getSerializableExtra("no_of_frames"));
        assertTrue(editor.getBooleanExtra("home", false));
        // The slots hold the picked photos in the order they were picked.
        assertEquals(photos.get(0), CollageConfig.uri1);
        assertEquals(photos.get(2), CollageConfig.uri3);
        // bitmap3 comes from the third pick at its full 40 px width; with no fourth pick, bitmap4
        // stays null.
        assertEquals(40, CollageConfig.bitmap3.getWidth());
        assertNull(CollageConfig.bitmap4);
    }

    @Test
    public void collageModeWithoutAPhotoOpensNothing() {
        GalleryActivity activity = open(true);
        activity.findViewById(R.id.imageDone1).performClick();
        // With nothing picked, Done shows a toast and starts nothing.
        assertEquals("Please select images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cubeModeRefusesFewerThanSixAndReturnsSix() {
        GalleryActivity activity = open(false);
        pick(activity, 5);
        activity.findViewById(R.id.imageDone1).performClick();
        // Five picks are refused with a toast, and the gallery stays open.
        assertEquals("Please select 6 images", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Clicks positions 0 and 1 again: the click on 0 adds photo 0 a second time as the sixth
        // pick, and the click on 1 would be a seventh and is refused.
        pick(activity, 2);
        // A seventh photo is one more than a cube has faces.
        assertEquals("Maximum 6 photos can be selected.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.imageDone1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(PhotoCubeSettingsActivity.selectedUris);
        assertEquals(photos.subList(0, 5), PhotoCubeSettingsActivity.selectedUris.subList(0, 5));
        // The sixth slot holds the repeated photo 0.
        assertEquals(photos.get(0), PhotoCubeSettingsActivity.selectedUris.get(5));
    }
}
