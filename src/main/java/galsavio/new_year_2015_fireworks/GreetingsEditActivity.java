/*
 * Runs the greeting editor. onCreate picks the category's resource ids, URLs and folder, wires the
 * strip and three dialogs, then shows the first greeting. loadItems builds one list whose index
 * unlockedCount splits usable greetings from locked URLs. report and loadGreetings route each
 * strip tap to display, the rewarded-video dialog or a download. A photo travels from
 * PhotoSelectionActivity (request 5) through the crop dialog to CroppingActivity (6) or
 * CropWithShapeActivity (100), and comes back through those classes' static fields as a sticker.
 * saveAndShare renders the card layout into a bitmap.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Greeting editor. Shows the greeting at "position" of category "from", counted as
 * GreetingsFramesSelectionActivity lists them: the bundled cards, then the downloaded ones in name
 * order. A strip below lists them too, followed by the category's cards not downloaded yet, which
 * are locked behind a rewarded video (EditActivityCallback calls loadGreetings once it is earned).
 * The user's photo is cut out by CroppingActivity or CropWithShapeActivity, which read it from
 * cropSourceBitmap or shapeCropBitmap, and goes on the card as a sticker. Save stores the card as a
 * creation and opens the share screen.
 */
public class GreetingsEditActivity extends AppCompatActivity implements ColorMath {

    /**
     * Set just before CroppingActivity starts, so it holds the photo picked last.
     */
    public static Bitmap cropSourceBitmap;
    public static Bitmap shapeCropBitmap;

    boolean rewardPending;
    Dialog rewardDialog;
    /**
     * Set by both report and loadGreetings, so it can point at a locked item while the video
     * dialog is open or a download runs.
     */
    int currentPosition;

    private String framesDirPath;
    private Integer[] resourceIds;
    private String[] greetingUrls;
    private final ArrayList<ValueHolder> greetingItems = new ArrayList<>();
    /** Bundled plus downloaded greetings: the unlocked head of greetingItems. */
    private int unlockedCount;
    private EditAdapter greetingsAdapter;
    private ImageView greetingView;
    private RelativeLayout cardLayout;
    private StickerImageView currentSticker;
    private Dialog cropDialog, watchVideoDialog;
    private Bitmap photoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetings_edit);
        try {
            // Any value other than the three checked below, null included, keeps the flower arrays
            // and folder; equals is called on the literal, so null is handled.
            String category = getIntent().getStringExtra("from");
            String folder = ".Flower greetings";
            resourceIds = GreetingsFramesSelectionActivity.flowerResIds;
            greetingUrls = GreetingsFramesSelectionActivity.flowerAllUrls;
            if ("birthday".equals(category)) {
                folder = ".Birthday Greetings";
                resourceIds = GreetingsFramesSelectionActivity.birthdayResIds;
                greetingUrls = GreetingsFramesSelectionActivity.birthdayAllUrls;
            } else if ("love".equals(category)) {
                folder = ".Love Greetings";
                resourceIds = GreetingsFramesSelectionActivity.loveResIds;
                greetingUrls = GreetingsFramesSelectionActivity.loveAllUrls;
            } else if ("morning".equals(category)) {
                folder = ".Morning Greetings";
                resourceIds = GreetingsFramesSelectionActivity.morningResIds;
                greetingUrls = GreetingsFramesSelectionActivity.morningAllUrls;
            }
            // The same folders the selection screen downloads packs into.
            framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/" + folder;

            greetingView = findViewById(R.id.greeting_view);
            cardLayout = findViewById(R.id.greeting_layout);
            RecyclerView greetingsView = findViewById(R.id.greetings_view);
            greetingsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Created before loadItems, which hands it the items; it is attached to the
            // RecyclerView afterwards.
            greetingsAdapter = new EditAdapter(this, this, "GREETINGS", 0, 0);
            loadItems();
            greetingsView.setAdapter(greetingsAdapter);

            findViewById(R.id.add_photo).setOnClickListener(v ->
                    startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 5));
            findViewById(R.id.save).setOnClickListener(v -> saveAndShare());

            cropDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cropDialog.setContentView(R.layout.crop_dialog);
            // The photo goes to the cropper through its static field, not through the intent.
            cropDialog.findViewById(R.id.hand_crop).setOnClickListener(v -> {
                cropSourceBitmap = photoBitmap;
                startActivityForResult(new Intent(this, CroppingActivity.class).putExtra("fromWhich", "greetings"), 6);
            });
            cropDialog.findViewById(R.id.shape_crop).setOnClickListener(v -> {
                shapeCropBitmap = photoBitmap;
                startActivityForResult(new Intent(this, CropWithShapeActivity.class).putExtra("fromWhich", "greetings"), 100);
            });

            watchVideoDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watchVideoDialog.setContentView(R.layout.watch_video_download_dialog);
            watchVideoDialog.findViewById(R.id.close_dialog_frame_layout).setOnClickListener(v -> watchVideoDialog.dismiss());
            watchVideoDialog.findViewById(R.id.watch_frame_layout).setOnClickListener(v -> {
                watchVideoDialog.dismiss();
                rewardPending = false;
                // Registered before the ad is shown or awaited, so the reward reaches this
                // activity.
                AdManager.setRewardListener(new EditActivityCallback(this));
                // Without a loaded rewarded ad the loading dialog waits for one; the callback
                // shows the ad when it arrives.
                if (AdManager.isRewardedAdLoaded()) {
                    AdManager.showRewardedAd(this);
                } else {
                    rewardDialog.show();
                }
            });

            rewardDialog = new Dialog(this, R.style.MaterialDialogSheet);
            rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rewardDialog.setContentView(R.layout.load_video);
            rewardDialog.findViewById(R.id.close_dialog_frame_layout).setOnClickListener(v -> rewardDialog.dismiss());
            if (rewardDialog.getWindow() != null) {
                // A transparent window background leaves only the layout visible.
                rewardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            // The start position defaults to 0; a position in the locked range starts a download
            // at once.
            loadGreetings(getIntent().getIntExtra("position", 0));
        } catch (Exception e) {
            // Any exception during setup is printed, and the activity stays open with whatever was
            // set up before it.
            e.printStackTrace();
        }
    }

    /**
     * Lists the bundled greetings, the downloaded ones in name order, then the URLs of the
     * category's greetings that have no file yet.
     */
    private void loadItems() {
        greetingItems.clear();
        for (Integer resId : resourceIds) {
            addItem(resId);
        }
        File dir = new File(framesDirPath);
        File[] files = dir.listFiles();
        if (files != null) {
            // FileNameComparator gives the name order that the selection screen's positions rely
            // on.
            Arrays.sort(files, FileNameComparator.INSTANCE);
            for (File file : files) {
                // The suffix check has no dot and is case-sensitive, so "card.PNG" is skipped.
                if (file.getName().endsWith("png") || file.getName().endsWith("jpg")) {
                    addItem(file.getAbsolutePath());
                }
            }
        }
        // With 10 bundled and 3 downloaded greetings this is 13, and the locked URLs start at
        // index 13.
        unlockedCount = greetingItems.size();
        for (String url : greetingUrls) {
            // A URL counts as downloaded when a file named after its last path segment exists:
            // ".../g7.png" checks for g7.png in the folder. Such URLs are skipped so the greeting
            // is not listed twice.
            if (!new File(dir, url.substring(url.lastIndexOf('/') + 1)).exists()) {
                addItem(url);
            }
        }
        greetingsAdapter.replaceItems(greetingItems);
        // The holders show items at or past this count as locked.
        greetingsAdapter.setDownloadedCount(unlockedCount);
    }

    private void addItem(Object value) {
        ValueHolder item = new ValueHolder();
        // The value is an Integer resource id, an absolute file path or a URL. loadGreetings tells
        // them apart by instanceof and by the item's index against unlockedCount.
        item.setValue(value);
        item.setLabel("Greeting");
        greetingItems.add(item);
    }

    /**
     * Shows the greeting at position of the strip; a locked one is downloaded first and then
     * shown.
     */
    void loadGreetings(int position) {
        currentPosition = position;
        // Below unlockedCount the item is a resource or a file; from there to the list size it is
        // a URL; anything past the size is ignored.
        if (position < unlockedCount) {
            Object value = greetingItems.get(position).getValue();
            if (value instanceof Integer) {
                greetingView.setImageResource((Integer) value);
            } else {
                // decodeFile returns null for an unreadable file, which leaves the view empty.
                greetingView.setImageBitmap(BitmapFactory.decodeFile(value.toString()));
            }
        } else if (position < greetingItems.size()) {
            // A new task runs on each call, so repeated taps each start a download.
            new GreetingDownloadTask(greetingItems.get(position).getValue().toString()).execute();
        }
    }

    @Override
    public void report(int position, int count, String label) {
        currentPosition = position;
        // count comes from the adapter. Positions below it are shown directly, and a higher one
        // needs a network before the rewarded-video offer appears.
        if (position < count) {
            loadGreetings(position);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            watchVideoDialog.show();
        } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    /** The strip uses EditAdapter's greeting layout for every item. */
    @Override
    public int computeAlpha(int position, int frameLayout, int greetingLayout) {
        // The adapter calls this to choose a layout; returning greetingLayout gives every item the
        // greeting layout.
        return greetingLayout;
    }

    @Override
    public int computeArgb(int alpha, int red, int green, int blue) {
        // Returns 0 because no colour is computed on this screen.
        return 0;
    }

    @Override
    public int computeChannel(int red, int green, int blue) {
        return 0;
    }

    private void addPhoto(Bitmap bitmap) {
        StickerImageView sticker = new StickerImageView(this);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerImageView.OperationListener() {
            @Override
            public void onDeleteClick() {
                cardLayout.removeView(sticker);
            }

            @Override
            public void onEdit(StickerImageView selected) {
                // Moves the edit handles from the previous sticker to the one tapped.
                currentSticker.setInEdit(false);
                currentSticker = selected;
                currentSticker.setInEdit(true);
            }
        });
        // The sticker covers the greeting, so the card keeps the greeting's size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.greeting_view);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.greeting_view);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.greeting_view);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.greeting_view);
        cardLayout.addView(sticker, params);
        // Turns off the previous sticker's handles so only the newest sticker is in edit mode.
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = sticker;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop returns here before the dismiss, so the crop dialog stays open for
        // another attempt.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == 5) {
                Uri imageUri = data.getParcelableExtra("image_uri");
                // A missing "image_uri" extra or a failed decode leaves photoBitmap null, and the
                // crop dialog is not shown.
                photoBitmap = imageUri != null ? BitmapLoader.decodeBitmap(this, imageUri) : null;
                if (photoBitmap != null) {
                    cropDialog.show();
                }
            } else if (requestCode == 6 || requestCode == 100) {
                cropDialog.dismiss();
                // The cut-out is read from the cropper's static field, not from the result intent.
                Bitmap cutOut = requestCode == 6 ? CroppingActivity.resultBitmap : CropWithShapeActivity.croppedBitmap;
                if (cutOut != null) {
                    addPhoto(cutOut);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAndShare() {
        try {
            // The edit handles are hidden so they are not saved with the card.
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            // Uses the layout's current size; a layout not yet measured has width 0, createBitmap
            // throws, and the catch below handles it.
            Bitmap card = Bitmap.createBitmap(cardLayout.getWidth(), cardLayout.getHeight(), Bitmap.Config.ARGB_8888);
            cardLayout.draw(new Canvas(card));
            // One timestamp names both the saved image and the media path: 1234 gives "1234.jpg".
            long currentTime = System.currentTimeMillis();
            Uri imageUri = ImageSaver.saveImage(this, card, currentTime);
            if (imageUri != null) {
                Media media = new Media();
                media.setName(imageUri.toString());
                media.setPath(currentTime + ".jpg");
                AdManager.showInterstitial(getApplicationContext(), () -> {
                    Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                    intent.putExtra("media_object", media);
                    intent.putExtra("isFrom", false);
                    startActivity(intent);
                }, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Downloads one greeting into the category folder, as the selection screen's packs do. */
    private class GreetingDownloadTask extends BackgroundTask<String, Void, Bitmap> {
        private final String url;
        private File file;

        GreetingDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String dummy) {
            Bitmap bitmap = null;
            try {
                File dir = new File(framesDirPath);
                // Creates the category folder if it is missing, so the first download can be
                // written.
                dir.mkdirs();
                // Uses the same last-segment name that loadItems checks, so once saved the URL
                // leaves the locked part of the list.
                file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream returns null for a response that is not an image, so nothing is
                    // saved and onPostExecute shows the error toast.
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap != null) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Always re-encoded as PNG at quality 100 under the URL's file name, even
                        // when that name ends in jpg.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    new MediaScanner(GreetingsEditActivity.this, file.getAbsolutePath());
                }
            } catch (Exception e) {
                // Failures are caught here, so this task's onError never runs; a bitmap decoded
                // before a later failure is still returned.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap means the fetch or decode failed; it is reported as no connection.
            if (bitmap == null) {
                FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                return;
            }
            // The rebuild moves the new file into the unlocked range at its name-order position,
            // and unlockedCount grows by one.
            loadItems();
            for (int i = 0; i < unlockedCount; i++) {
                // Matches the new file by path; Integer resource values never equal the path
                // String.
                if (file.getAbsolutePath().equals(greetingItems.get(i).getValue())) {
                    loadGreetings(i);
                }
            }
            // The selection screen rescans its folder on RESULT_OK, so the new greeting shows there too.
            setResult(RESULT_OK, new Intent());
        }
    }
}
