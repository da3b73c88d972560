/*
 * Tests PhotoSelectionActivity, a picker that returns one photo, against a FakeMediaStore
 * installed fresh for each test. Once read access is granted the albums load in the background, so
 * each test waits until the album list has an adapter. One test picks a photo from the second
 * album, and one checks a device with no photos, where back cancels with no Intent. The last
 * starts without the permission, and the albums load only after onRequestPermissionsResult reports
 * it granted.
 */
package galsavio.new_year_2015_fireworks.custom_galry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import galsavio.new_year_2015_fireworks.FakeMediaStore;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionActivityTest {
    private FakeMediaStore mediaStore;

    @Before
    public void setUp() {
        mediaStore = FakeMediaStore.install();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void tappingAPhotoReturnsItsUriAndAnotherAlbumListsItsOwnPhotos() throws Exception {
        // Dates 1000, 3000 and 2000: Camera holds the newest photo, so it is listed first and
        // opened, with its photos newest first.
        mediaStore.addPhoto("Camera", "old.png", 40, 30, 1000);
        Uri newest = mediaStore.addPhoto("Camera", "new.png", 40, 30, 3000);
        Uri saved = mediaStore.addPhoto("Photo Frames NL", "1.jpg", 40, 30, 2000);
        grantStorage();
        PhotoSelectionActivity activity = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
        ListView albums = activity.findViewById(R.id.listViewImage);
        GridView photos = activity.findViewById(R.id.gridGallery);
        TestSupport.waitFor(() -> albums.getAdapter() != null);

        // One entry per album, the album of the newest photo first and open.
        assertEquals(2, albums.getAdapter().getCount());
        // The grid shows the open Camera album and its two photos.
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals(newest, photos.getAdapter().getItem(0));

        // Position 1 is the other album, Photo Frames NL, which holds one photo.
        albums.performItemClick(null, 1, 1);
        assertEquals(1, photos.getAdapter().getCount());
        // Tapping it finishes with RESULT_OK and the photo's Uri in the image_uri extra.
        photos.performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved, shadowOf(activity).getResultIntent().getParcelableExtra("image_uri"));
    }

    @Test
    public void anEmptyDeviceShowsTheEmptyTextAndBackReturnsNothing() {
        grantStorage();
        PhotoSelectionActivity activity = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
        ListView albums = activity.findViewById(R.id.listViewImage);
        TestSupport.waitFor(() -> albums.getAdapter() != null);

        assertEquals(0, albums.getAdapter().getCount());
        // With no albums, the no-image text is shown.
        assertEquals(View.VISIBLE, ((TextView) activity.findViewById(R.id.textview_no_gallery_image)).getVisibility());

        // Back goes through onKeyDown and finishes with RESULT_CANCELED and no result Intent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void withoutStorageAccessTheAlbumsLoadOnlyOnceItIsGranted() throws Exception {
        mediaStore.addPhoto("Camera", "a.png", 40, 30, 1000);
        PhotoSelectionActivity activity = Robolectric.buildActivity(PhotoSelectionActivity.class).setup().get();
        ListView albums = activity.findViewById(R.id.listViewImage);
        // Lets any loading that would start run first, so the null adapter below means nothing was
        // loaded.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Without the permission no adapter is set, and the activity asks for
        // READ_EXTERNAL_STORAGE.
        assertNull(albums.getAdapter());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granted in the shadow before the callback is called by hand, as the system would have
        // done, so a check inside the callback also sees it.
        grantStorage();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> albums.getAdapter() != null);
        assertEquals(1, albums.getAdapter().getCount());
    }
}
