/*
 * Checks the home screen's routes: cards and drawer entries that start other screens, dialogs that
 * lead to a photo picker and a cropper, storage-permission prompts, frame packs downloaded from
 * files under ContentServer.root(), moving old creations out of a folder picked through the
 * documents UI into FakeMediaStore, and a seasonal card filled from a JSON feed. home() grants
 * READ_EXTERNAL_STORAGE before the page is built; only the permission test builds LaunchPage
 * without it and answers each prompt with answer(). tap() clicks, runs the main looper and returns
 * the next started intent, or null when the click only opened a dialog. Downloads and feed reads
 * finish off the main thread, so those tests poll a condition.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.activity.SeasonalOnlineFramesActivity;
import galsavio.new_year_2015_fireworks.custom_galry.GalleryActivity;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.online.AllOnlineFramesActivity;
import galsavio.new_year_2015_fireworks.pip.PipFramesActivity;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchPageTest {

    private static LaunchPage home() {
        // Granting before the activity is built spares the page the permission request it
        // otherwise raises at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LaunchPage.class).setup().get();
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what its own
        // click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // 20×30 is the size the crop test later checks through LaunchPage.selectedBitmap's
            // width.
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static File pack(String name) {
        // The folder name wraps the pack name, e.g. pack("wall") is "Photo Frames/.wall Frames" in
        // the app's external files folder.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo Frames/." + name + " Frames");
    }

    @Test
    public void eachCardOpensItsScreenWithTheExtrasItReads() throws Exception {
        LaunchPage page = home();
        Intent frames = tap(page, R.id.card3);
        assertEquals(WallpaperFramesActivity.class.getName(), frames.getComponent().getClassName());
        // The wallpaper card is the only card here whose "from" extra is checked.
        assertEquals("wallpaper", frames.getStringExtra("from"));
        assertEquals(MyFramesActivity.class.getName(), tap(page, R.id.card1).getComponent().getClassName());
        assertEquals(GreetingsMenuActivity.class.getName(), tap(page, R.id.card2).getComponent().getClassName());
        assertEquals(CreationDisplay.class.getName(), tap(page, R.id.card4).getComponent().getClassName());
        Intent collage = tap(page, R.id.photo_collage);
        assertEquals(GalleryActivity.class.getName(), collage.getComponent().getClassName());
        // The collage entry reuses GalleryActivity and marks itself with the collage flag, which
        // defaults to false when absent.
        assertTrue(collage.getBooleanExtra("collage", false));
        assertEquals(PipFramesActivity.class.getName(), tap(page, R.id.pip).getComponent().getClassName());
        // A pack already in its folder opens at once.
        png(new File(pack("beach"), "beach_1.png"));
        Intent beach = tap(page, R.id.beach_frames);
        assertEquals(AllOnlineFramesActivity.class.getName(), beach.getComponent().getClassName());
        assertEquals("beach_frames", beach.getStringExtra("from"));
    }

    @Test
    public void theDrawerRatesSharesAndShowsMoreApps() {
        LaunchPage page = home();
        assertEquals("market://details?id=galsavio.new_year_2015_fireworks", tap(page, R.id.rate).getDataString());
        Intent share = tap(page, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and the shared text must contain
        // the store link.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=galsavio.new_year_2015_fireworks"));
        assertEquals(page.getString(R.string.more_link), tap(page, R.id.more).getDataString());
    }

    @Test
    public void backgroundAndEchoAskTheCropThenThePhotoThenOpenTheirCropper() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        png(photo);
        LaunchPage page = home();

        // The background card starts nothing by itself; it opens the crop-choice dialog used on
        // the next line.
        assertNull(tap(page, R.id.background_changer));
        ShadowDialog.getLatestDialog().findViewById(R.id.hand_crop).performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), picker.getComponent().getClassName());
        // The photo comes back as a file Uri to the PNG written above.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_uri", Uri.fromFile(photo)));
        // The cropper starts only after the picked photo has been read, so it is polled for.
        TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals(CroppingActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("launcher_background", crop.getStringExtra("fromWhich"));
        // A width of 20 shows the picked file was decoded into selectedBitmap before the cropper
        // opened.
        assertEquals(20, LaunchPage.selectedBitmap.getWidth());

        tap(page, R.id.echo);
        // Echo takes the shape-crop choice and so ends in CropWithShapeActivity instead of
        // CroppingActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.shape_crop).performClick();
        picker = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_uri", Uri.fromFile(photo)));
        TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        crop = shadowOf(page).getNextStartedActivity();
        assertEquals(CropWithShapeActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("launcher_echo", crop.getStringExtra("fromWhich"));
    }

    /** The user's answer to the system's permission request the activity made last. */
    private static void answer(Activity activity, boolean granted) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Activity.requestPermissions starts an activity for a result with this action, which is
        // how the request shows up among started activities.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        if (granted) {
            // Granting on the application first keeps later permission checks in line with the
            // result reported below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The reply carries the permission names and, in the same order, their grant states, the
        // two extras a permission result is read from.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRefusedPermissionKeepsTheUserHomeAndAGrantOpensTheCard() {
        // Built without home(), so no permission is held and the page asks at start.
        LaunchPage page = Robolectric.buildActivity(LaunchPage.class).setup().get();
        // The first start asks at once; the user refuses.
        answer(page, false);

        page.findViewById(R.id.card1).performClick();
        answer(page, false);
        // After the refusal the card starts nothing and the page explains why in an alert.
        assertNull(shadowOf(page).getNextStartedActivity());
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission required", shadowOf(settings).getMessage().toString());
        // The page stays open; only the card's action is withheld.
        assertFalse(page.isFinishing());

        page.findViewById(R.id.card1).performClick();
        answer(page, true);
        assertEquals(MyFramesActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFramePackDownloadsIntoItsFolderThenOpensItsScreen() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Ten frames, wallframe_1.png to wallframe_10.png, in the wall pack's folder on the
            // content server.
            png(new File(ContentServer.root(), "cdn.example/wall/wallframe_" + i + ".png"));
        }
        // A connected network is reported before the page is built and any download starts.
        TestSupport.connectWifi();
        LaunchPage page = home();
        tap(page, R.id.wall_frames);
        Dialog choice = ShadowDialog.getLatestDialog();
        // This dialog's download button takes the whole pack, so all ten files are expected.
        choice.findViewById(R.id.download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        SquareProgressBar bar = progress.findViewById(R.id.square_progress_bar);
        // Progress reaching 100 marks the end of the pack; the text and file count are checked
        // only after it.
        TestSupport.waitFor(() -> bar.getProgress() == 100);
        assertEquals("All frames downloaded", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        // Ten files in the pack folder, one for each served frame.
        assertEquals(10, pack("wall").list().length);
        // The pack's screen starts after a delay, so a second is idled before it is looked for;
        // the progress dialog is closed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(AllOnlineFramesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("wall_frames", opened.getStringExtra("from"));
        assertFalse(progress.isShowing());
    }

    /** Chooses the first and third frames of a pack's card and downloads them. */
    private static void downloadFirstAndThird(LaunchPage page, int card) {
        tap(page, card);
        Dialog choice = ShadowDialog.getLatestDialog();
        RecyclerView icons = choice.findViewById(R.id.image_recyler);
        // Robolectric gives a floating dialog the width of its narrowest row: room for the icons.
        choice.getWindow().setLayout(1080, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Icons are laid out after the dialog shows, so the holder at position 2 is polled for.
        TestSupport.waitFor(() -> icons.findViewHolderForAdapterPosition(2) != null);
        View third = icons.findViewHolderForAdapterPosition(2).itemView;
        // Taps count once an icon has shown.
        TestSupport.waitFor(() -> {
            // The loop clicks again only while the mark is hidden and stops at the first click
            // that shows it, so the icon is not clicked a further time.
            third.performClick();
            return third.findViewById(R.id.selected).getVisibility() == View.VISIBLE;
        });
        // By the time the third icon shows as selected the icons have loaded, so one click selects
        // the first.
        icons.findViewHolderForAdapterPosition(0).itemView.performClick();
        Button download = choice.findViewById(R.id.download);
        assertEquals("DOWNLOAD", download.getText().toString());
        download.performClick();
    }

    @Test
    public void chosenFramesOfAPackDownloadAloneOnceTheirIconsShow() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Each pack frame needs both an icon, romantic_<n>icon.png, and the full image,
            // romantic_<n>.png.
            png(new File(ContentServer.root(), "cdn.example/romantic/romantic_" + i + "icon.png"));
            png(new File(ContentServer.root(), "cdn.example/romantic/romantic_" + i + ".png"));
        }
        TestSupport.connectWifi();
        LaunchPage page = home();
        downloadFirstAndThird(page, R.id.romantic_frames);
        SquareProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.square_progress_bar);
        TestSupport.waitFor(() -> bar.getProgress() == 100);
        // File.list returns names in no fixed order, so they are sorted before comparing.
        assertEquals(Arrays.asList("romantic_1.png", "romantic_3.png"), Arrays.stream(pack("romantic").list()).sorted().collect(Collectors.toList()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("romantic_frames", shadowOf(page).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void aChosenFrameThatFailsToDownloadIsNotStoredAsTheOneBefore() throws Exception {
        // Frame 1 of the beach pack, downloaded after frame 3, is not served.
        for (int i = 1; i <= 10; i++) {
            png(new File(ContentServer.root(), "cdn.example/beach/beach_" + i + "icon.png"));
        }
        // Only frame 3's full image exists, so of the two chosen frames only frame 3 can download.
        png(new File(ContentServer.root(), "cdn.example/beach/beach_3.png"));
        TestSupport.connectWifi();
        downloadFirstAndThird(home(), R.id.beach_frames);
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        // The folder holds only beach_3.png: the missing frame left no file under any name.
        assertEquals(Arrays.asList("beach_3.png"), Arrays.asList(pack("beach").list()));
    }

    /** The system's documents provider over shared storage, which the folder picker's tree Uri names. */
    public static class SharedStorageDocuments extends ContentProvider {
        /**
         * The authority of shared-storage documents, under which the folder picker's Uris are
         * built and this provider is registered.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";

        private static File fileOf(Uri uri) {
            // A document ID such as "primary:Photo Frames" is split at its first colon and the
            // rest is a path under external storage, here "Photo Frames". An ID without a colon
            // throws ArrayIndexOutOfBoundsException.
            return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).split(":", 2)[1]);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = fileOf(uri);
            String docId = DocumentsContract.getDocumentId(uri);
            // A Uri ending in "/children" lists the folder's entries; any other Uri yields one row
            // for the document itself.
            File[] files = uri.getPath().endsWith("/children") ? file.listFiles() : new File[]{file};
            for (File f : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case DocumentsContract.Document.COLUMN_DOCUMENT_ID:
                            // A child's ID is its parent's ID plus "/" and its name, e.g.
                            // "primary:Photo Frames/Image-1.png".
                            row[i] = f.equals(file) ? docId : docId + "/" + f.getName();
                            break;
                        case DocumentsContract.Document.COLUMN_DISPLAY_NAME:
                            row[i] = f.getName();
                            break;
                        case DocumentsContract.Document.COLUMN_MIME_TYPE:
                            // Every file is reported as image/png whatever its content.
                            row[i] = f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "image/png";
                            break;
                        case DocumentsContract.Document.COLUMN_LAST_MODIFIED:
                            row[i] = f.lastModified();
                            break;
                        default:
                            // Columns other than these four come back null.
                            row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes have no effect: insert returns null and delete and update report zero rows.
         */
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

    @Test
    public void oldCreationsMoveIntoPicturesFromTheFolderTheUserPicks() throws Exception {
        // An old creation sits in "Photo Frames" directly under external storage, where the move
        // expects it.
        png(new File(Environment.getExternalStorageDirectory(), "Photo Frames/Image-1.png"));
        FakeMediaStore store = FakeMediaStore.install();
        ProviderInfo info = new ProviderInfo();
        info.authority = SharedStorageDocuments.AUTHORITY;
        // Registering under the shared-storage authority sends queries and file opens on the
        // picked tree's Uris to SharedStorageDocuments.
        Robolectric.buildContentProvider(SharedStorageDocuments.class).create(info);
        LaunchPage page = home();

        // Android 10 and later: the user is asked to pick the old folder.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.select_frame_layout) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_frame_layout).performClick();
        // The select button acts 250 ms after its click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());

        // Another folder: the page names the one to pick and asks again.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri(SharedStorageDocuments.AUTHORITY, "primary:Download")));
        Dialog wrong = ShadowDialog.getLatestDialog();
        // The message names the path the picked ID resolves to.
        assertEquals("You selected: " + Environment.getExternalStorageDirectory() + "/Download",
                ((TextView) wrong.findViewById(R.id.tv_incorrect_path)).getText().toString());
        wrong.findViewById(R.id.select_frame_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());

        Uri tree = DocumentsContract.buildTreeDocumentUri(SharedStorageDocuments.AUTHORITY, "primary:Photo Frames");
        // "primary:Photo Frames" is the folder holding Image-1.png, so this pick starts the move.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        TestSupport.waitFor(() -> "Files moved to Pictures directory".equals(ShadowToast.getTextOfLatestToast()));
        // The old creation now appears in the store under "Photo Frames NL".
        assertEquals(Arrays.asList("Image-1.png"), store.names("Photo Frames NL"));
    }

    @Test
    public void theSeasonalFeedFillsItsCardAndATapOpensTheSeasonalFrames() throws Exception {
        // The feed is served as a text file under the content server's seasonal folder.
        File feed = new File(ContentServer.root(), "cdn.example/seasonal/newyear2021/seasonal_online_frames.txt");
        feed.getParentFile().mkdirs();
        // Two entries in data, a width of 120 and version number "5" are what the card's intent is
        // later checked against.
        Files.write(feed.toPath(), ("{\"show_frames\":{\"to_show\":\"true\"},\"version\":{\"number\":\"5\"},"
                + "\"text_content\":{\"title\":\"New Year 2021\",\"description\":\"Ten new frames\"},"
                + "\"frames_content\":{\"width\":120,\"height\":160,\"total_count\":2},"
                + "\"main_icon\":{\"main_icon_link\":\"https://cdn.example/seasonal/icon.png\"},"
                + "\"data\":[{\"image_link\":\"https://cdn.example/seasonal/f1.png\",\"icon_link\":\"https://cdn.example/seasonal/i1.png\",\"params\":\"1,2\"},"
                + "{\"image_link\":\"https://cdn.example/seasonal/f2.png\",\"icon_link\":\"https://cdn.example/seasonal/i2.png\",\"params\":\"3,4\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        LaunchPage page = home();
        View card = page.findViewById(R.id.seasonal_card_view);
        // The card is hidden until the feed has been read, so its visibility is polled.
        TestSupport.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("New Year 2021", ((TextView) page.findViewById(R.id.seasonal_title)).getText().toString());
        assertEquals("Ten new frames", ((TextView) page.findViewById(R.id.seasonal_description)).getText().toString());

        card.performClick();
        TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        // The seasonal screen is started for a result with request code 1897.
        assertEquals(1897, opened.requestCode);
        assertEquals(SeasonalOnlineFramesActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("New Year 2021", opened.intent.getStringExtra("seasonTitle"));
        // Version number "5" from the feed is passed as signatureConstant.
        assertEquals("5", opened.intent.getStringExtra("signatureConstant"));
        assertEquals(120, opened.intent.getIntExtra("icon_width", 0));
        // frame_list and icon_list follow the feed's data array in order, so index 1 is the second
        // entry's icon link.
        assertEquals(2, opened.intent.getStringArrayListExtra("frame_list").size());
        assertEquals("https://cdn.example/seasonal/i2.png", opened.intent.getStringArrayListExtra("icon_list").get(1));
        // The default of true makes this check fail if the extra is missing; with this feed the
        // page must send false.
        assertFalse(opened.intent.getBooleanExtra("versionCodeMatched", true));
    }
}
