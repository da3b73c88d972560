/*
 * Robolectric tests of the older screens: the launcher with its frame type dialog and frame grid,
 * and MainActivity, the frame editor with its photo slot, stickers, text, delete and save list.
 * They also cover the storage permission flows, PhotoSettings and the page that opens a saved
 * image. Several of these screens keep state in static fields, so freshStatics resets them before
 * every test to keep results independent of run order. Two small content providers answer the
 * gallery pick and the media scanner call, and editorWithPhoto builds the common starting point:
 * an editor with a picked photo and two registered send targets.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.exitpage.CloseActivity;
import galsavio.new_year_2015_fireworks.permissions.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    /** The gallery's answer to a pick: one row whose DATA column is the photo's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; each test sets the path
         * before registering the provider.
         */
        static String photoPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same one-row cursor for any Uri, projection or selection, so every query
            // resolves to photoPath.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {photoPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The folder the legacy editor writes saved images and wallpaper.png to; tests read its
     * contents directly.
     */
    private final File savedFolder = new File(Environment.getExternalStorageDirectory(), "2017 New Year Fireworks");

    @Before
    public void freshStatics() {
        PermissionHelper.runtimePermissions = false;
        LauncherActivity.currentFrameType = 1;
        MainActivity.panelMode = 0;
        MainActivity.frameIndex = 0;
        MainActivity.frameResId = R.drawable.type_1_1;
        MainActivity.frameIds = new int[] {R.drawable.type_1_1, R.drawable.type_1_2};
        SunsetClock.userBitmap = null;
    }

    private static void layOut(View view) {
        // An exact 1080 by 1920 measure and layout makes a RecyclerView create its child views, so
        // getChildAt finds them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void olderHomeOpensTheEditorWithTheChosenFrame() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.select_photo).performClick();
        // Choosing type 2 fills the grid with type 2 frames; child 1 is then the second one, which
        // is why the editor shows type_2_2.
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2).performClick();
        RecyclerView grid = home.findViewById(R.id.grid);
        layOut(grid);
        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(R.drawable.type_2_2, shadowOf(editor.findViewById(R.id.frame).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backHidesTheFrameListFirstThenLeavesForTheExitPage() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.select_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.type_1).performClick();

        // The first back press only hides the frame list the dialog opened and starts nothing.
        home.onBackPressed();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.frames_list).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The second back press finishes the launcher and starts the exit page.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(CloseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creationsWaitForStoragePermissionAndARefusalShowsTheCodesMessage() {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.creations).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Clears what the click started so the later checks see only what follows the permission
        // results.
        shadowOf(home).clearNextStartedActivities();
        assertEquals(PermissionHelper.STORAGE_REQUEST, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // Refused while the system still lets the app explain.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // The two refusals give different toasts depending on whether the rationale may still be
        // shown.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("Sorry.. images cannot be retrieved, please allow Storage permission in app settings, to see images",
                ShadowToast.getTextOfLatestToast());

        // Refused for good.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("Storage permission is denied, images can not be retrieved. Please allow it in app settings",
                ShadowToast.getTextOfLatestToast());
        // Neither refusal opens the creations screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant opens the creations screen, possibly after background work, hence the wait.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CreationDisplay.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the editor with a share target installed and the photo picked into slot 1. */
    private MainActivity editorWithPhoto() throws Exception {
        // Two handlers for a PNG send are registered; the action list is expected to include only
        // the one whose package the editor lists.
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.notlisted";
        other.activityInfo.name = "com.example.notlisted.Share";
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addResolveInfoForIntent(send, other);
        shadowOf(packages).addResolveInfoForIntent(send, whatsApp);

        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        // Copies a bundled sticker image to external storage as the photo to pick; the gallery
        // provider hands back its absolute path.
        Files.copy(Paths.get("src/main/res/drawable/sticker_1.png"), photo.toPath());
        Gallery.photoPath = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "legacy.gallery");

        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        editor.findViewById(R.id.img1).performClick();
        // Tapping slot 1 starts a pick for a result; the returned content Uri reaches the gallery
        // provider, whose DATA path the editor loads.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://legacy.gallery/1")));
        // The photo loads off the click, and img1.bitmapLoaded turns true once it has.
        TestSupport.waitFor(() -> editor.img1.bitmapLoaded);
        // Drops the pick intent so each test sees only the intents it starts itself.
        shadowOf(editor).clearNextStartedActivities();
        return editor;
    }

    @Test
    public void editorSavesThePictureAsPngAndSharesItWithTheChosenApp() throws Exception {
        MainActivity editor = editorWithPhoto();
        // The save button opens the action list rather than saving directly.
        editor.findViewById(R.id.save).performClick();
        ListView actions = editor.findViewById(R.id.listView);
        // Save, wallpaper and the one listed app that takes a PNG.
        assertEquals(3, actions.getAdapter().getCount());

        // Item 0 saves at once because freshStatics turned runtime permissions off.
        shadowOf(actions).performItemClick(0);
        File[] saved = savedFolder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.png"));
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // Byte 1 of every PNG file is 'P' from the PNG signature, so this proves the format.
        assertEquals('P', png[1]);
        assertEquals("Saved To Gallery", ShadowToast.getTextOfLatestToast());

        // What the media store keeps of the shared picture.
        Uri shared = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // Registering a stream for this Uri lets the editor's write into the media store succeed;
        // the share intent must then carry exactly this Uri.
        shadowOf(editor.getContentResolver()).registerOutputStream(shared, new ByteArrayOutputStream());
        // Item 2 is the listed app, and the send intent is aimed at its component.
        shadowOf(actions).performItemClick(2);
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), share.getComponent());
        assertEquals(shared, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void editorSetsThePictureOfFrameAndPhotoAsTheTouchClockWallpaper() throws Exception {
        MainActivity editor = editorWithPhoto();
        // Item 1 sets the wallpaper.
        shadowOf((ListView) editor.findViewById(R.id.listView)).performItemClick(1);

        // Robolectric records in a bitmap's description what was drawn into it, so the check finds
        // both the frame drawable and the photo's file in the composite.
        String picture = shadowOf(SunsetClock.userBitmap).getDescription();
        assertTrue(picture, picture.contains("drawable/type_1_1"));
        assertTrue(picture, picture.contains("photo.png"));
        // The wallpaper's path is stored under user_bg, the same key PhotoSettings writes.
        assertEquals(new File(savedFolder, "wallpaper.png").getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(editor).getString("user_bg", null));
        // The live wallpaper change screen is then started for the clock.
        Intent preview = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(SunsetClock.class.getName(), ((ComponentName) preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
    }

    @Test
    public void editorSaveWaitsForStoragePermission() throws Exception {
        MainActivity editor = editorWithPhoto();
        // With runtime permissions on, save asks for write permission before writing anything.
        PermissionHelper.runtimePermissions = true;
        shadowOf((ListView) editor.findViewById(R.id.listView)).performItemClick(0);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // listFiles returns null here because the folder does not exist yet.
        assertNull(savedFolder.listFiles());

        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is denied, images can not be stored. Please allow it in app settings",
                ShadowToast.getTextOfLatestToast());
        // Only the grant writes the file.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, savedFolder.listFiles().length);
    }

    @Test
    public void aStickerTapAfterTheOptionsPanelWasToggledStillAddsTheSticker() {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup canvas = editor.findViewById(R.id.midRelative);
        // The sticker added later is expected at this index, right after the existing children.
        int children = canvas.getChildCount();
        editor.findViewById(R.id.stickers).performClick();
        // Opening and closing the options panel resets the panel mode.
        editor.findViewById(R.id.save).performClick();
        editor.findViewById(R.id.save).performClick();
        RecyclerView stickers = editor.findViewById(R.id.listView1);
        layOut(stickers);
        stickers.getChildAt(1).performClick();

        assertTrue(canvas.getChildAt(children) instanceof StickerImageView);
        // The frame background stays type_1_1, so the sticker tap was not taken as a frame choice.
        assertEquals(R.drawable.type_1_1, shadowOf(editor.findViewById(R.id.frame).getBackground()).getCreatedFromResId());
    }

    @Test
    public void deleteTakesOffTheLastOverlayFirstThenThePhotos() throws Exception {
        MainActivity editor = editorWithPhoto();
        ViewGroup canvas = editor.findViewById(R.id.midRelative);
        editor.findViewById(R.id.stickers).performClick();
        RecyclerView stickers = editor.findViewById(R.id.listView1);
        layOut(stickers);
        // Sticker 0 and a text sticker reading 2017 are added at canvas indices 3 and 4, after the
        // three children already there.
        stickers.getChildAt(0).performClick();
        editor.findViewById(R.id.text_button).performClick();
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.text_enter)).setText("2017");
        text.findViewById(R.id.ok).performClick();
        assertTrue(canvas.getChildAt(3) instanceof StickerImageView);
        assertTrue(canvas.getChildAt(4) instanceof TextStickerView);

        View delete = editor.findViewById(R.id.delete);
        // Two deletes take off the text and then the sticker, newest first, leaving the three
        // original children and the photo still loaded.
        delete.performClick();
        delete.performClick();
        assertEquals(3, canvas.getChildCount());
        assertTrue(editor.img1.bitmapLoaded);
        // A third delete clears the photo, and slot 1 shows the plus image again.
        delete.performClick();
        assertTrue(!editor.img1.bitmapLoaded);
        assertEquals(R.drawable.plus, shadowOf(editor.img1.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoSettingsKeepsThePickedPhotoForTheTouchClock() {
        // The gallery returns this path when PhotoSettings starts its pick during setup.
        Gallery.photoPath = "/sdcard/DCIM/sea.jpg";
        Robolectric.setupContentProvider(Gallery.class, "legacy.gallery");
        PhotoSettings settings = Robolectric.buildActivity(PhotoSettings.class).setup().get();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://legacy.gallery/1")));
        // The picked path is stored under user_bg and the screen finishes.
        assertEquals("/sdcard/DCIM/sea.jpg", PreferenceManager.getDefaultSharedPreferences(settings).getString("user_bg", null));
        assertTrue(settings.isFinishing());
    }

    /** The media scanner's answer: a content Uri named after the scanned file. */
    public static class MediaScanner extends Gallery {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/" + new File(arg).getName()));
            return result;
        }
    }

    @Test
    public void extraPageOpensTheChosenSavedImageInAViewer() throws Exception {
        savedFolder.mkdirs();
        // With these two files, id 1 must select Image-7.png, which pins down which entry the page
        // picks for that id.
        Files.write(new File(savedFolder, "Image-7.png").toPath(), new byte[] {1});
        Files.write(new File(savedFolder, "Image-12.png").toPath(), new byte[] {2});
        // Registered under the media store authority so the page's scan call reaches
        // MediaScanner.call.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ExtraActivity page = Robolectric.buildActivity(ExtraActivity.class, new Intent().putExtra("id", 1)).setup().get();
        TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://media/external/images/Image-7.png", viewer.getDataString());
    }
}
