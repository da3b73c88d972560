/*
 * Tests the online frame packs under Robolectric. AllOnlineFramesActivity shows a pack's grid,
 * where frames on disk under folder(name) are listed by path and the rest by icon. Tapping an icon
 * asks first and then downloads the full frame from the content server. Tapping a frame that is on
 * disk opens the photo picker, and its result opens OnlineFramesSelectedActivity. The public
 * static helpers build frame files, tap rows, read row values, decorate and save an editor, and
 * check the saved creation; setUp installs the fake media store, the Picasso provider and a Wi-Fi
 * connection before each test.
 */
package galsavio.new_year_2015_fireworks.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import galsavio.new_year_2015_fireworks.FakeMediaStore;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.StickersActivity;
import galsavio.new_year_2015_fireworks.TestSupport;
import galsavio.new_year_2015_fireworks.adapters.BaseAdapter2;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FramePacksTest {

    private FakeMediaStore store;

    @Before
    public void setUp() {
        store = FakeMediaStore.install();
        // The editors' filter lists show their thumbnails through Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestSupport.connectWifi();
    }

    /**
     * Creates the parent folders and writes a 20x30 PNG, good enough to stand for a frame on disk
     * or on the server.
     */
    public static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static File folder(String name) {
        // For example, "wall" maps to "Photo Frames/.wall Frames" under the app's external files
        // folder.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Photo Frames/." + name + " Frames");
    }

    /** Taps a grid or strip item; the holders report the tap 250 ms later. */
    public static void tap(RecyclerView list, int position, int id) {
        // The row's holder must be bound before the click. Idling for 300 ms covers the 250 ms
        // delay before the holders report the tap.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static String value(RecyclerView list, int position) {
        // Reads the adapter's item at position and turns its value into a string. For frame rows
        // this is a file path, for example one ending in "/wallframe_1.png".
        return String.valueOf(((BaseAdapter2<ValueHolder, ?, ?>) list.getAdapter()).getItems().get(position).getValue());
    }

    public static ImageView photo(Activity editor) {
        ImageView photo = editor.findViewById(R.id.photo);
        // The photo is decoded after setup, so the test polls until the view holds a bitmap.
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        return photo;
    }

    /**
     * Adds the first bundled sticker and the text "Hello" to an editor that shows its photo, saves
     * and returns the share screen's intent; the photo's bitmap is marked "the photo" first.
     */
    public static Intent decorateAndSave(Activity editor) {
        // Naming the photo's bitmap lets assertSharedCreation find where it was drawn in the saved
        // drawing record.
        shadowOf(((BitmapDrawable) photo(editor).getDrawable()).getBitmap()).setDescription("the photo");
        editor.findViewById(R.id.stickers).performClick();
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent stickers = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickersActivity.class.getName(), stickers.getComponent().getClassName());
        // StickersActivity is not run. Its result is delivered directly, with the sticker tab, the
        // sticker_1 resource URI and position 0.
        shadowOf(editor).receiveResult(stickers, Activity.RESULT_OK, new Intent().putExtra("fromWhichTab", "stickerTab")
                .putExtra("path", "android.resource://galsavio.new_year_2015_fireworks/" + R.drawable.sticker_1).putExtra("clickPosition", 0));

        editor.findViewById(R.id.text).performClick();
        // Idling for a second gives the text dialog time to show, and after done, time for the
        // text to be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog textDialog = ShadowDialog.getLatestDialog();
        assertTrue(textDialog.isShowing());
        ((EditText) textDialog.findViewById(R.id.edit_text_text_dialog)).setText("Hello");
        textDialog.findViewById(R.id.done_text_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        editor.findViewById(R.id.done).performClick();
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    /** The image sticker layer's only StickerImageView. */
    public static StickerImageView sticker(Activity editor) {
        RelativeLayout layer = editor.findViewById(R.id.text_layout);
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof StickerImageView)
                return (StickerImageView) layer.getChildAt(i);
        }
        return null;
    }

    /** Checks that the share screen got a creation in MediaStore drawn from the photo, frame, sticker and text. */
    public static void assertSharedCreation(FakeMediaStore store, Intent share, Activity editor, File frame) {
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        Media media = share.getParcelableExtra("media_object");
        assertTrue(store.fileOf(Uri.parse(media.getName())).length() > 0);
        // The last saved record belongs to the most recent save, that is, the one this share came
        // from.
        String saved = TestSupport.SavedBitmap.saved.get(TestSupport.SavedBitmap.saved.size() - 1);
        int photo = saved.indexOf("the photo");
        // The photo must appear in the record before the frame's bitmap, so the frame is drawn
        // over the photo. The record itself is the failure message.
        assertTrue(saved, photo >= 0 && photo < saved.indexOf("Bitmap for file:" + frame.getPath()));
        assertTrue(saved, saved.contains(" transformed by " + shadowOf(sticker(editor).getImageMatrix()).getDescription()));
        assertTrue(saved, saved.contains("text Hello"));
    }

    @Test
    public void packGridShowsItsFramesDownloadsAMissingOneAndOpensItInTheEditorWithAPickedPhoto() throws Exception {
        // Frames 1 and 2 are on disk, and frame 3 is only on the server.
        png(new File(folder("wall"), "wallframe_1.png"));
        png(new File(folder("wall"), "wallframe_2.png"));
        png(new File(ContentServer.root(), "frames.example/photoframes/wall_photoframes/wallframe_3.png"));
        AllOnlineFramesActivity pack = Robolectric.buildActivity(AllOnlineFramesActivity.class,
                new Intent().putExtra("from", "wall_frames")).setup().get();
        RecyclerView grid = pack.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null);

        // The two frames on disk, the icons of the other eight and an ad slot at 6.
        assertEquals(11, grid.getAdapter().getItemCount());
        // Row 0 is a frame on disk, listed by its file. Row 2 has not been downloaded, so it is
        // listed by its icon.
        assertTrue(value(grid, 0).endsWith("/wallframe_1.png"));
        assertTrue(value(grid, 2).endsWith("/wallframe_3icon.png"));

        // A free frame asks first, then downloads its full picture and takes its place.
        tap(grid, 2, R.id.recycler_frame_root_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // After the download, row 2 names the file in the pack folder, and the item count stays 11
        // because the row was replaced, not added.
        TestSupport.waitFor(() -> value(grid, 2).endsWith(".wall Frames/wallframe_3.png"));
        assertTrue(new File(folder("wall"), "wallframe_3.png").isFile());
        assertEquals(11, grid.getAdapter().getItemCount());

        // Tapping the frame again, now on disk, starts the photo picker instead of asking to
        // download.
        tap(grid, 2, R.id.recycler_frame_root_layout);
        TestSupport.waitFor(() -> shadowOf(pack).peekNextStartedActivity() != null);
        Intent picker = shadowOf(pack).getNextStartedActivity();
        assertEquals(PhotoSelectionActivity.class.getName(), picker.getComponent().getClassName());
        Uri photo = store.addPhoto("Camera", "me.png", 40, 60, 1000);
        // The picker's result carries the chosen photo under image_uri. The pack then starts the
        // editor with it.
        shadowOf(pack).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_uri", photo));

        Intent edit = shadowOf(pack).getNextStartedActivity();
        assertEquals(OnlineFramesSelectedActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo, edit.getParcelableExtra("image_uri"));
        // The editor gets the grid position and the pack name, which it uses to find the frame.
        assertEquals(2, edit.getIntExtra("position", -1));
        assertEquals("wall_frames", edit.getStringExtra("from"));
        OnlineFramesSelectedActivity editor = Robolectric.buildActivity(OnlineFramesSelectedActivity.class, edit).setup().get();
        photo(editor);
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // Robolectric describes a bitmap decoded from a file by its path, so the frame shown is
        // the downloaded wallframe_3.png.
        assertTrue(shadowOf(frame).getDescription().endsWith("wallframe_3.png"));
    }

    @Test
    public void packEditorSavesTheFramedPhotoWithAStickerAndATextAndOpensTheShareScreen() throws Exception {
        File frame = new File(folder("beach"), "beach_1.png");
        png(frame);
        Uri photo = store.addPhoto("Camera", "me.png", 40, 60, 1000);
        OnlineFramesSelectedActivity editor = Robolectric.buildActivity(OnlineFramesSelectedActivity.class, new Intent()
                .putExtra("image_uri", photo).putExtra("position", 0).putExtra("from", "beach_frames")).setup().get();

        // Decorates the editor, saves, and checks that the saved creation holds the photo, the
        // beach_1 frame, the sticker and the text.
        assertSharedCreation(store, decorateAndSave(editor), editor, frame);
    }

    @Test
    public void aFailedDownloadAndAnEmptyPackEndInTheirOwnMessages() throws Exception {
        // romantic_1.png is not on the server: the grid stays as it was.
        AllOnlineFramesActivity pack = Robolectric.buildActivity(AllOnlineFramesActivity.class,
                new Intent().putExtra("from", "romantic_frames")).setup().get();
        RecyclerView grid = pack.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(11, grid.getAdapter().getItemCount());
        tap(grid, 0, R.id.recycler_frame_root_layout);
        // After the confirmation, the download of romantic_1.png fails with the "No Internet"
        // toast. Row 0 keeps its icon and no file is written.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(value(grid, 0).endsWith("/romantic_1icon.png"));
        assertFalse(new File(folder("romantic"), "romantic_1.png").exists());

        // The editor of a pack with no frame on disk still shows the photo.
        OnlineFramesSelectedActivity editor = Robolectric.buildActivity(OnlineFramesSelectedActivity.class, new Intent()
                .putExtra("image_uri", store.addPhoto("Camera", "me.png", 40, 60, 1000)).putExtra("from", "romantic_frames")).setup().get();
        photo(editor);
        assertEquals("downloaded frames does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aFrameServedAsNoImageIsNotKeptAsDownloaded() throws Exception {
        // valentine_1.png is served as no image. After confirming, the row keeps its icon and no
        // file is left in the pack folder.
        TestSupport.serveNoImage("frames.example/photoframes/valentine_photoframes/valentine_1.png");
        AllOnlineFramesActivity pack = Robolectric.buildActivity(AllOnlineFramesActivity.class,
                new Intent().putExtra("from", "valentine_frames")).setup().get();
        RecyclerView grid = pack.findViewById(R.id.framesView);
        TestSupport.waitFor(() -> grid.getAdapter() != null);

        tap(grid, 0, R.id.recycler_frame_root_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(value(grid, 0).endsWith("/valentine_1icon.png"));
        assertFalse(new File(folder("valentine"), "valentine_1.png").exists());
    }
}
