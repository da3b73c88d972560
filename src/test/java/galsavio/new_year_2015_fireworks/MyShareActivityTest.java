/*
 * Robolectric tests of the share screen. setUp saves a 30 by 20 bitmap through ImageSaver into a
 * fake media store and wraps its Uri in a Media object the way the editors pass it. Each test
 * opens MyShareActivity with that object and an isFrom flag. The tests cover showing and sharing
 * the image, a chosen app that is missing until its package is installed, deletion after
 * confirmation, and the screen opened after saving, which has no delete button and returns to the
 * home screen.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {
    private FakeMediaStore mediaStore;
    private Uri saved;
    private Media media;

    @Before
    public void setUp() {
        mediaStore = FakeMediaStore.install();
        // saveImage returns the media store Uri; 1234 becomes the file name 1234.jpg, checked in
        // the first test.
        saved = ImageSaver.saveImage(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), 1234L);
        // What the editors hand over: the Uri as the name, the file name as the path.
        media = new Media();
        media.setName(saved.toString());
        media.setPath("1234.jpg");
    }

    /**
     * isFrom true opens the screen with a delete button; false opens it without one.
     */
    private MyShareActivity open(boolean isFrom) {
        return Robolectric.buildActivity(MyShareActivity.class,
                new Intent().putExtra("media_object", media).putExtra("isFrom", isFrom)).setup().get();
    }

    private static Intent tapShareTarget(MyShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The share starts when the button's animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Returns null when the tap started nothing, which the missing-app check relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSavedCreationIsShownAndSharedWithItsUri() throws Exception {
        // The store lists exactly one file, named from the timestamp, in the Photo Frames NL
        // folder.
        assertEquals(Collections.singletonList("1234.jpg"), mediaStore.names("Photo Frames NL"));
        assertTrue(mediaStore.fileOf(saved).length() > 0);

        MyShareActivity activity = open(true);
        assertNotNull(((ImageView) activity.findViewById(R.id.share_imageView)).getDrawable());

        Intent chooser = tapShareTarget(activity, R.id.more);
        // More wraps the send intent in a chooser, with the saved Uri as the stream and image/jpg
        // as the type.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpg", send.getType());

        // A chosen app that is missing is only reported; once installed it receives the image.
        assertNull(tapShareTarget(activity, R.id.whats_app));
        assertEquals("WhatsApp is not installed in your phone", ShadowToast.getTextOfLatestToast());
        // Installing the package in the shadow package manager makes the same tap start a send
        // aimed at that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        Intent toWhatsApp = tapShareTarget(activity, R.id.whats_app);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertEquals(saved, toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletingRemovesTheCreationAndReportsIt() {
        MyShareActivity activity = open(true);
        activity.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first; after yes, the entry is gone, the result is
        // RESULT_OK and the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        assertFalse(mediaStore.contains(saved));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterSavingThereIsNoDeleteAndHomeReturnsToTheHomeScreen() {
        MyShareActivity activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.delete).getVisibility());

        activity.findViewById(R.id.home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchPage.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP returns to an existing home screen instead of stacking a new
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(activity.isFinishing());
        // Going home keeps the saved image.
        assertTrue(mediaStore.contains(saved));
    }
}
