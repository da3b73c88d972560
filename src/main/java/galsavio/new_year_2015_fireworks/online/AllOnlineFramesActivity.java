/*
 * Shows a two-column grid of photo frames for one of four categories. The grid mixes frames
 * already saved in the app's external files folder with the icon URLs of frames not yet
 * downloaded, plus one ad placeholder inserted at addPosition. onCreate picks the category's
 * parallel icon and full-size URL arrays and its folder, then LoadFramesTask scans the folder into
 * downloadedPaths and missingFrames, and populateFrameGrid builds frameItems and the adapter.
 * Selections arrive through report: a missing frame opens a download or watch-video dialog, after
 * which DownloadFrameTask saves the full image and rebuilds the list by diff; a saved frame opens
 * the photo picker, whose result is forwarded to the editor. Every rebuild keeps the same order:
 * downloaded paths, then missing icon URLs, then the existing placeholder inserted at addPosition.
 */
package galsavio.new_year_2015_fireworks.online;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.adapters.FrameAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;
import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.DrawableTinter;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class AllOnlineFramesActivity extends AppCompatActivity implements ColorMath {

    /**
     * Request code for the photo picker; onActivityResult matches it to forward the chosen image
     * on to the editor activity.
     */
    private static final int REQ_GALLERY = 115;
    /**
     * Request code for the editor activity; an OK result with it triggers a rescan and rebuild of
     * the grid unless resultRestored is set.
     */
    private static final int REQ_EDITOR = 143;

    /**
     * Intent extra holding the category on a first launch; the same literal key is written into
     * the editor intent in onActivityResult.
     */
    private static final String EXTRA_CATEGORY = "from";
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; each value written there is read
     * back under the same key after the activity is recreated.
     */
    private static final String STATE_DIALOG_POSITION = "itemPosition";
    private static final String STATE_CATEGORY = "category";
    private static final String STATE_RESULT_STARTED = "isResultProcessStarted";
    private static final String STATE_ACTIVITY_RESULT = "isActivityResult";
    /**
     * onSaveInstanceState writes this key as the literal "rPosition" rather than through the
     * constant, so the two must stay equal for the scroll position to come back.
     */
    private static final String STATE_SCROLL_POSITION = "rPosition";
    private LoadingDialog progressDialog;
    private Dialog framesDialog;
    private RecyclerView framesView;
    private Dialog watchVideoDialog;
    Dialog loadVideoDialog;
    private FrameAdapter framesAdapter;

    /**
     * Icon URLs of the chosen category, parallel to frameUrls by index, so frameNames[i] and
     * frameUrls[i] describe the same frame. Both are assigned in onCreate before the label map and
     * the scans read them.
     */
    private String[] frameNames;
    private String[] frameUrls;
    /**
     * Reassigned in startDownload just before DownloadFrameTask runs; doInBackground creates the
     * saved file inside it.
     */
    private File frameDir;
    private String framesDirPath;
    private String category;
    /**
     * Item index recorded by report and passed to startDownload and to the editor intent; it is
     * kept across recreation.
     */
    int selectedPosition;
    /**
     * Read by report to let the last item open the picker without an interstitial; cleared when
     * the watch button of the video prompt is used.
     */
    boolean rewardPending;
    /**
     * Cached result of getAdSlotCount, refreshed after each list rebuild and added to the
     * saved-frame count in getTotalItemCount.
     */
    private int adSlotCount;
    /**
     * Index where the ad placeholder is inserted into each item list; all four categories set it
     * to 6, so item 6 of frameItems holds the placeholder rather than a frame.
     */
    private int addPosition;
    /**
     * Layout manager state restored from the bundle; populateFrameGrid applies it once the adapter
     * is attached.
     */
    private Parcelable savedScrollState;
    /**
     * Set from the bundle when the activity was saved while an editor result was outstanding; the
     * next editor result then skips the rebuild once.
     */
    private boolean resultRestored;
    /**
     * True from launching the editor until its result has been applied; onSaveInstanceState turns
     * it into the restored flag above.
     */
    private boolean resultProcessing;
    private NativeAdManager adManager;
    private LoadFramesTask loadTask;
    private DownloadFrameTask downloadTask;

    /**
     * Ten icon URLs per category; the matching full-size image sits at the same index in the
     * corresponding full-URL array.
     */
    private final String[] wallIconUrls = {
            "https://frames.example/photoframes/wall_photoframes/wallframe_1icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_2icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_3icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_4icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_5icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_6icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_7icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_8icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_9icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_10icon.png"
    };

    private final String[] beachIconUrls = {
            "https://frames.example/photoframes/beach_photoframes/beach_1icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_2icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_3icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_4icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_5icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_6icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_7icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_8icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_9icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_10icon.png"
    };

    private final String[] romanticIconUrls = {
            "https://frames.example/photoframes/romantic_photoframes/romantic_1icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_2icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_3icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_4icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_5icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_6icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_7icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_8icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_9icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_10icon.png"
    };

    private final String[] valentineIconUrls = {
            "https://frames.example/photoframes/valentine_photoframes/valentine_1icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_2icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_3icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_4icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_5icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_6icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_7icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_8icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_9icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_10icon.png"
    };

    /**
     * Full-size images fetched by DownloadFrameTask; scanMissingFrames compares the last path
     * segment of each with the saved file names to decide what is missing.
     */
    private final String[] wallFullUrls = {
            "https://frames.example/photoframes/wall_photoframes/wallframe_1.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_2.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_3.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_4.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_5.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_6.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_7.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_8.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_9.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_10.png"
    };

    private final String[] beachFullUrls = {
            "https://frames.example/photoframes/beach_photoframes/beach_1.png",
            "https://frames.example/photoframes/beach_photoframes/beach_2.png",
            "https://frames.example/photoframes/beach_photoframes/beach_3.png",
            "https://frames.example/photoframes/beach_photoframes/beach_4.png",
            "https://frames.example/photoframes/beach_photoframes/beach_5.png",
            "https://frames.example/photoframes/beach_photoframes/beach_6.png",
            "https://frames.example/photoframes/beach_photoframes/beach_7.png",
            "https://frames.example/photoframes/beach_photoframes/beach_8.png",
            "https://frames.example/photoframes/beach_photoframes/beach_9.png",
            "https://frames.example/photoframes/beach_photoframes/beach_10.png"
    };

    private final String[] romanticFullUrls = {
            "https://frames.example/photoframes/romantic_photoframes/romantic_1.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_2.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_3.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_4.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_5.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_6.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_7.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_8.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_9.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_10.png"
    };

    private final String[] valentineFullUrls = {
            "https://frames.example/photoframes/valentine_photoframes/valentine_1.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_2.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_3.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_4.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_5.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_6.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_7.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_8.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_9.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_10.png"
    };

    /**
     * Absolute paths of saved frames, filled by scanDownloadedFrames in the order given by
     * FileNameComparator.
     */
    private final ArrayList<String> downloadedPaths = new ArrayList<>();
    /**
     * Icon URLs whose full image has no file of the same name in the folder, filled by
     * scanMissingFrames in array order.
     */
    private final ArrayList<String> missingFrames = new ArrayList<>();
    /**
     * The grid's item list, placeholder included; after each diff update it is refilled from the
     * adapter so indexes used by report and DownloadFrameTask match what is on screen.
     */
    private final ArrayList<ValueHolder> frameItems = new ArrayList<>();
    /**
     * Maps an icon URL to its full-size URL; DownloadFrameTask looks up the value of a selected
     * missing item here.
     */
    private final HashMap<String, String> iconToFullUrl = new HashMap<>();
    /**
     * Maps an icon URL to "Free" or "Unlock"; the label is attached to missing items and decides
     * in report which dialog opens.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<String, String> frameLabels = new HashMap<>();

    /**
     * Rebuilds downloadedPaths from the category folder, creating the folder when absent. Only
     * names ending in png or jpg count, and files are sorted first so the grid order stays the
     * same between scans. An exception is only logged and leaves whatever was added before it.
     */
    private void scanDownloadedFrames() {
        downloadedPaths.clear();
        try {
            File dir = new File(framesDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a readable directory; that case and an
            // empty folder both leave the list empty.
            if (files != null && files.length != 0) {
                Arrays.sort(files, FileNameComparator.INSTANCE);

                for (File file : files) {
                    String name = file.getName();
                    if (name.endsWith("png") || name.endsWith("jpg")) {
                        downloadedPaths.add(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts fetching the full image for the item at itemPosition, an index into frameItems that
     * counts the placeholder. The index travels as a string because that is the task's parameter
     * type, and doInBackground parses it back. Without a network only a toast is shown and no task
     * is created.
     */
    final void startDownload(int itemPosition) {
        // frameDir must be set before the task starts because doInBackground builds the output
        // file from it.
        frameDir = new File(framesDirPath);
        if (!frameDir.exists()) {
            frameDir.mkdirs();
        }

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            downloadTask = new DownloadFrameTask();
            downloadTask.execute(String.valueOf(itemPosition));
        } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    /**
     * The count the adapter is styled with: saved frames plus the ad slot when one applies.
     */
    private int getTotalItemCount() {
        return downloadedPaths.size() + adSlotCount;
    }

    /**
     * One ad slot once more than six frames are saved: 7 saved frames give 1 and a total of 8,
     * while 6 give 0 and a total of 6.
     */
    private int getAdSlotCount() {
        return downloadedPaths.size() > 6 ? 1 : 0;
    }

    /**
     * Opens PhotoSelectionActivity for a result; REQ_GALLERY routes the chosen image on to the
     * editor in onActivityResult. A NullPointerException shows an error toast on the UI thread,
     * other exceptions are only logged.
     */
    private void openPhotoPicker() {
        try {
            startActivityForResult(new Intent(getApplicationContext(), PhotoSelectionActivity.class), REQ_GALLERY);
        } catch (NullPointerException e) {
            e.printStackTrace();
            runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "Error! Please go back and come again", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Requests a native ad and, when it arrives, stores it in the ValueHolder at position and
     * pushes it to the adapter. The position is captured at call time, so the callback depends on
     * the placeholder still being at that index; exceptions in the callback are only logged.
     */
    private void loadNativeAd(final int position) {
        new AdLoader.Builder(getApplicationContext(), getString(R.string.wall_beach_romantic_valentine_native_id))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    try {
                        ValueHolder adHolder = frameItems.get(position);
                        adHolder.setValue(unifiedNativeAd);
                        framesAdapter.updateItem(position, adHolder);
                        frameItems.set(position, adHolder);
                    } catch (IllegalStateException e2) {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills missingFrames with the icon URL of each frame whose full-size file name is absent from
     * the folder. Each full URL's last path segment is compared with every file name; for example,
     * if only the file for the third frame exists, the other nine icon URLs are added in array
     * order.
     */
    private void scanMissingFrames() {
        try {
            missingFrames.clear();

            File dir = new File(framesDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File[] files = dir.listFiles();
            // With no files at all every icon URL is missing, so the per-URL comparison is
            // skipped.
            if (files == null || files.length == 0) {
                Collections.addAll(missingFrames, frameNames);
                return;
            }

            for (int i = 0; i < frameUrls.length; i++) {
                boolean found = false;
                for (File file : files) {
                    String fileName = frameUrls[i].substring(frameUrls[i].lastIndexOf("/") + 1);
                    if (fileName.equals(file.getName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    missingFrames.add(frameNames[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds frameItems and a new adapter after the initial scan, then attaches a two-column grid.
     * A cached ad from NativeAdManager fills the placeholder at once when present, and
     * loadNativeAd then requests a fresh one for the same slot. The saved scroll state is applied
     * last, after the adapter is set, so the layout manager has items to position against.
     */
    private void populateFrameGrid() {
        try {
            NativeAdHolder adHolder = adManager.getValentineAd();
            frameItems.clear();

            for (int i = 0; i < downloadedPaths.size(); i++) {
                ValueHolder holder = new ValueHolder();
                holder.setValue(downloadedPaths.get(i));
                frameItems.add(holder);
            }

            for (int i = 0; i < missingFrames.size(); i++) {
                String url = missingFrames.get(i);
                ValueHolder holder = new ValueHolder();
                holder.setValue(url);
                holder.setLabel(frameLabels.get(url));
                frameItems.add(holder);
            }

            // Inserted after both loops so it lands at addPosition however many frames are saved;
            // for example 3 saved and 7 missing give 10 items, and the placeholder becomes item 6
            // of 11.
            ValueHolder placeholder = new ValueHolder();
            frameItems.add(addPosition, placeholder);

            // Recomputed before setStyle because getTotalItemCount adds it to the saved-frame
            // count.
            adSlotCount = getAdSlotCount();
            framesAdapter = new FrameAdapter(this, this, "VERTICAL", 100, 143);
            framesAdapter.setItems(frameItems);
            framesAdapter.setStyle(getTotalItemCount());

            if (adHolder != null) {
                placeholder.setValue(adHolder.getAd());
                frameItems.set(addPosition, placeholder);
                framesAdapter.updateItem(addPosition, placeholder);
            }

            loadNativeAd(addPosition);
            framesView.setHasFixedSize(true);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // Items of view type 2126 take one of the two spans and type 2226 takes the whole row;
            // the types come from the adapter.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (framesAdapter.getItemViewType(position)) {
                        case 2126:
                            return 1;
                        case 2226:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });

            framesView.setLayoutManager(gridLayoutManager);
            framesView.setAdapter(framesAdapter);

            if (savedScrollState != null) {
                gridLayoutManager.onRestoreInstanceState(savedScrollState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes with inSampleSize set to 2 raised to sampleSize, so 1 gives 2 and halves both
     * dimensions, 2 gives 4. On OutOfMemoryError it calls itself with the next power; other
     * exceptions are logged and the result is null.
     */
    private Bitmap decodeSampled(InputStream stream, int sampleSize) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2.0d, sampleSize);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (OutOfMemoryError e) {
            bitmap = decodeSampled(stream, sampleSize + 1);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public int computeAlpha(int i, int i2, int i3) {
        return i2;
    }

    @Override
    public int computeArgb(int i, int i2, int i3, int i4) {
        return 0;
    }

    @Override
    public int computeChannel(int i, int i2, int i3) {
        return i == addPosition ? i3 : i2;
    }

    /**
     * Handles two chained results. A picker result starts the editor with the picked image, the
     * selected position and the category. An editor result, unless it follows a recreation,
     * rescans the folder, rebuilds the list in the populateFrameGrid order, applies it by diff and
     * turns selection off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_GALLERY && resultCode == RESULT_OK) {
            Uri imageUri = data.getParcelableExtra("image_uri");
            Intent editorIntent = new Intent(getApplicationContext(), OnlineFramesSelectedActivity.class);
            editorIntent.putExtra("image_uri", imageUri);
            editorIntent.putExtra("position", selectedPosition);
            editorIntent.putExtra("from", category);
            startActivityForResult(editorIntent, REQ_EDITOR);
            // Set after launching the editor so onSaveInstanceState can record that a result is
            // still outstanding.
            resultProcessing = true;
            return;
        }
        if (requestCode == REQ_EDITOR && resultCode == RESULT_OK && !resultRestored && data != null) {
            try {
                scanDownloadedFrames();
                scanMissingFrames();

                // The current placeholder is reused so an ad already loaded into it survives the
                // rebuild.
                ValueHolder placeholder = frameItems.get(addPosition);
                ArrayList<ValueHolder> updatedItems = new ArrayList<>();

                for (int i = 0; i < downloadedPaths.size(); i++) {
                    ValueHolder holder = new ValueHolder();
                    holder.setValue(downloadedPaths.get(i));
                    updatedItems.add(holder);
                }

                for (int i = 0; i < missingFrames.size(); i++) {
                    String url = missingFrames.get(i);
                    ValueHolder holder = new ValueHolder();
                    holder.setValue(url);
                    holder.setLabel(frameLabels.get(url));
                    updatedItems.add(holder);
                }

                updatedItems.add(addPosition, placeholder);
                framesAdapter.updateItemsWithDiff(updatedItems);

                adSlotCount = getAdSlotCount();
                int totalCount = getTotalItemCount();

                framesAdapter.setStyle(totalCount);
                framesAdapter.setSelectable(false);
                // Scrolls to the last item: with 8 saved frames and one ad slot totalCount is 9
                // and the target position is 8.
                framesView.scrollToPosition(totalCount - 1);

                updatedItems.clear();
                // Refilled from the adapter rather than from updatedItems, which was just cleared,
                // so later index lookups use exactly what the adapter holds.
                frameItems.clear();
                frameItems.addAll(framesAdapter.getItems());
                resultProcessing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared after any editor result so the skip that follows a recreation applies only once.
        if (requestCode == REQ_EDITOR) {
            resultRestored = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_frames);

        try {
            adManager = NativeAdManager.getInstance();

            // On a first launch only the category comes from the intent; the other fields keep
            // their defaults.
            if (savedInstanceState == null) {
                Bundle args = getIntent().getExtras();
                if (args != null) {
                    category = args.getString(EXTRA_CATEGORY);
                }
            } else {
                selectedPosition = savedInstanceState.getInt(STATE_DIALOG_POSITION, 0);
                category = savedInstanceState.getString(STATE_CATEGORY);
                savedScrollState = savedInstanceState.getParcelable(STATE_SCROLL_POSITION);
                resultRestored = savedInstanceState.getBoolean(STATE_ACTIVITY_RESULT, false);
                resultProcessing = savedInstanceState.getBoolean(STATE_RESULT_STARTED, false);
            }

            LoadingDialog dialog = LoadingDialog.create(this);
            dialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            dialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            dialog.setDimAmount(0.5f);
            dialog.setCornerRadius(2.0f);
            dialog.setCancellable(false);
            dialog.setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600));
            dialog.setAnimationSpeed(2);
            progressDialog = dialog;

            TextView title = findViewById(R.id.title);

            // Each case sets the same five values for its category; a category matching none of
            // the four leaves the arrays and folder path null.
            switch (category) {
                case "wall_frames":
                    frameNames = wallIconUrls;
                    frameUrls = wallFullUrls;
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.wall Frames";
                    title.setText(R.string.wall);
                    addPosition = 6;
                    break;
                case "beach_frames":
                    frameNames = beachIconUrls;
                    frameUrls = beachFullUrls;
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.beach Frames";
                    title.setText(R.string.beach);
                    addPosition = 6;
                    break;
                case "romantic_frames":
                    frameNames = romanticIconUrls;
                    frameUrls = romanticFullUrls;
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.romantic Frames";
                    title.setText(R.string.romantic);
                    addPosition = 6;
                    break;
                case "valentine_frames":
                    frameNames = valentineIconUrls;
                    frameUrls = valentineFullUrls;
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.valentine Frames";
                    title.setText(R.string.valentine);
                    addPosition = 6;
                    break;
            }

            // Even-indexed frames are free, the others are unlocked by watching a video
            for (int i = 0; i < frameNames.length; i++) {
                iconToFullUrl.put(frameNames[i], frameUrls[i]);
                // Keys are icon URLs, the values held by missing items; with ten frames, indexes
                // 0, 2, 4, 6 and 8 get "Free" and the other five get "Unlock".
                if (i % 2 == 0) {
                    frameLabels.put(frameNames[i], "Free");
                } else {
                    frameLabels.put(frameNames[i], "Unlock");
                }
            }

            File outDir = new File(framesDirPath);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            framesView = findViewById(R.id.framesView);
            framesDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            framesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            View dialogView = inflater.inflate(R.layout.frames_dialog, null);

            framesDialog.setContentView(dialogView);
            framesDialog.setCanceledOnTouchOutside(false);
            framesDialog.setCancelable(true);

            if (framesDialog.getWindow() != null) {
                framesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                framesDialog.getWindow().setGravity(17);
            }

            RelativeLayout yesBtn = dialogView.findViewById(R.id.yes);
            RelativeLayout noBtn = dialogView.findViewById(R.id.no);

            // The confirm button downloads the frame at selectedPosition, which report sets just
            // before showing this dialog.
            yesBtn.setOnClickListener(v -> {
                if (framesDialog != null && framesDialog.isShowing()) {
                    framesDialog.dismiss();
                }
                startDownload(selectedPosition);
            });

            noBtn.setOnClickListener(v -> {
                if (framesDialog != null && framesDialog.isShowing()) {
                    framesDialog.dismiss();
                }
            });

            watchVideoDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watchVideoDialog.setCancelable(true);
            watchVideoDialog.setCanceledOnTouchOutside(false);

            loadVideoDialog = new Dialog(this, R.style.MaterialDialogSheet);
            loadVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadVideoDialog.setCancelable(true);
            loadVideoDialog.setCanceledOnTouchOutside(false);

            // The scan runs in LoadFramesTask, whose onPostExecute builds the grid.
            loadTask = new LoadFramesTask();
            loadTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                watchVideoDialog.dismiss();
                watchVideoDialog = null;
            }

            if (loadVideoDialog != null && loadVideoDialog.isShowing()) {
                loadVideoDialog.dismiss();
                loadVideoDialog = null;
            }

            if (framesDialog != null && framesDialog.isShowing()) {
                framesDialog.dismiss();
                framesDialog = null;
            }

            if (loadTask != null) {
                loadTask.cancel();
            }
            if (downloadTask != null) {
                downloadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt(STATE_DIALOG_POSITION, selectedPosition);
            outState.putString(STATE_CATEGORY, category);
            outState.putBoolean(STATE_RESULT_STARTED, resultProcessing);
            if (resultProcessing) {
                outState.putBoolean(STATE_ACTIVITY_RESULT, true);
            }
            if (framesView.getLayoutManager() != null) {
                outState.putParcelable("rPosition", framesView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void report(int index, int totalCount, String label) {
        try {
            if (index < totalCount) {
                // With 11 adapter items, the ten frames of a category plus the placeholder,
                // indexes past addPosition shift back by one so they count frames only: index 8
                // gives selectedPosition 7, while index 4 stays 4.
                if (framesAdapter.getItemCount() == 11) {
                    if (index < addPosition) {
                        selectedPosition = index;
                    } else {
                        selectedPosition = index - 1;
                    }
                } else {
                    selectedPosition = index;
                }

                try {
                    if (rewardPending) {
                        if (index == totalCount - 1) {
                            openPhotoPicker();
                            framesAdapter.setSelectable(false);
                        } else {
                            AdManager.showInterstitial(getApplicationContext(),
                                    () -> {
                                        try {
                                            openPhotoPicker();
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }, 6);
                        }
                    } else {
                        if (index == totalCount - 1) {
                            framesAdapter.setSelectable(false);
                        }
                        AdManager.showInterstitial(getApplicationContext(),
                                () -> {
                                    try {
                                        openPhotoPicker();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }, 6);
                    }
                } catch (ActivityNotFoundException e3) {
                    openPhotoPicker();
                    e3.printStackTrace();
                }
            } else {
                // Here the raw index, placeholder included, is kept because startDownload reads
                // frameItems at that index.
                selectedPosition = index;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (label.equals("Free")) {
                        framesDialog.show();
                    } else {
                        showWatchVideoDialog();
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the rewarded ad is not ready: fills loadVideoDialog with the loading layout at 90
     * percent of the screen width, e.g. 972 px on a 1080 px screen, and tints its spinner. On API
     * 30 and later the status bar is hidden through the activity window's insets controller;
     * earlier versions set flags on the dialog window.
     */
    private void showLoadingDialog() {
        try {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            Window dialogWindow = loadVideoDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    loadVideoDialog.getWindow().setFlags(1024, 1024);
                }
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.load_video, null, false);
            loadVideoDialog.setContentView(dialogView);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(loadVideoDialog.getWindow().getAttributes());
            params.width = (int) (0.9f * screenWidth);
            params.gravity = 17;
            loadVideoDialog.getWindow().setAttributes(params);

            FrameLayout closeBtn = dialogView.findViewById(R.id.close_dialog_frame_layout);
            ProgressBar progressBar = dialogView.findViewById(R.id.loading_progress_bar);
            DrawableTinter.tint(progressBar.getIndeterminateDrawable(), getResources().getColor(R.color.blueColorPrimary));

            closeBtn.setOnClickListener(v -> {
                if (loadVideoDialog != null && loadVideoDialog.isShowing()) {
                    loadVideoDialog.dismiss();
                }
            });

            // Not shown again when already visible, nor while the activity is finishing.
            if (loadVideoDialog != null && !loadVideoDialog.isShowing() && !isFinishing()) {
                loadVideoDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void showWatchVideoDialog() {
        try {
            Window dialogWindow = watchVideoDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    watchVideoDialog.getWindow().setFlags(1024, 1024);
                }
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.watch_video_download_dialog, null, false);
            watchVideoDialog.setContentView(dialogView);

            RelativeLayout closeBtn = dialogView.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout watchBtn = dialogView.findViewById(R.id.watch_frame_layout);

            TextView messageText = dialogView.findViewById(R.id.tv_conform_text);
            messageText.setText(getString(R.string.watch_a_video_to_download_this_frame));

            closeBtn.setOnClickListener(v -> {
                if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                    watchVideoDialog.dismiss();
                }
            });

            watchBtn.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    rewardPending = false;
                    if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                        watchVideoDialog.dismiss();
                    }
                    // Registered first, before showRewardedAd is called, so the listener is in
                    // place for that ad.
                    AdManager.setRewardListener(new OnlineFramesRewardListener(this));
                    if (AdManager.isRewardedAdLoaded()) {
                        AdManager.showRewardedAd(this);
                    } else {
                        showLoadingDialog();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }, 250L));

            if (watchVideoDialog != null && !watchVideoDialog.isShowing() && !isFinishing()) {
                watchVideoDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFrameTask extends BackgroundTask<String, Bitmap, Bitmap> {
        private File frameFile = null;
        private final ArrayList<ValueHolder> frameList = new ArrayList<>();

        /**
         * Rescans the folder after the new file is written and rebuilds the list in the
         * populateFrameGrid order, reusing the current placeholder from frameItems so its ad is
         * kept.
         */
        private void buildFrameList() {
            try {
                scanDownloadedFrames();
                scanMissingFrames();

                ValueHolder placeholder = frameItems.get(addPosition);

                for (int i = 0; i < downloadedPaths.size(); i++) {
                    ValueHolder holder = new ValueHolder();
                    holder.setValue(downloadedPaths.get(i));
                    frameList.add(holder);
                }

                for (int i = 0; i < missingFrames.size(); i++) {
                    String url = missingFrames.get(i);
                    ValueHolder holder = new ValueHolder();
                    holder.setValue(url);
                    holder.setLabel(frameLabels.get(url));
                    frameList.add(holder);
                }

                frameList.add(addPosition, placeholder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String itemPosition) {
            InputStream inputStream = null;

            int position = Integer.parseInt(itemPosition);
            Bitmap bitmap = null;

            try {
                URL url = new URL(iconToFullUrl.get(frameItems.get(position).getValue().toString()));
                String path = url.getPath();
                String fileName = null;
                if (path != null) {
                    fileName = path.substring(path.lastIndexOf(47));
                }
                if (fileName != null) {
                    frameFile = new File(frameDir, fileName);
                }

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();

                // After a cancel nothing is decoded or written and null is returned, which
                // onPostExecute treats as a failure.
                if (!isCancelled()) {
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (OutOfMemoryError e5) {
                        bitmap = decodeSampled(inputStream, 1);
                        e5.printStackTrace();
                    }

                    FileOutputStream fos = null;
                    if (frameFile != null && bitmap != null) {
                        fos = new FileOutputStream(frameFile);
                    }
                    if (bitmap != null && fos != null) {
                        // Re-encoded as PNG at quality 100 whatever format the server sent, so the
                        // file name's png ending matches what scanDownloadedFrames accepts.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (frameFile != null) {
                        new MediaScanner(AllOnlineFramesActivity.this, frameFile.getAbsolutePath());
                    }
                    // The list is rebuilt only when a bitmap was written, so onPostExecute finds
                    // frameList empty whenever the download failed.
                    if (frameFile != null && bitmap != null) {
                        buildFrameList();
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (IndexOutOfBoundsException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e8) {
                        e8.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (bitmap != null && frameList.size() > 0) {
                    framesAdapter.updateItemsWithDiff(frameList);
                    adSlotCount = getAdSlotCount();
                    int totalCount = getTotalItemCount();
                    framesAdapter.setStyle(totalCount);
                    framesAdapter.setSelectable(true);

                    framesView.scrollToPosition(totalCount - 1);
                    // frameItems is refilled from the adapter so later index lookups match the
                    // diffed list.
                    frameItems.clear();
                    frameItems.addAll(framesAdapter.getItems());
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }

                frameList.clear();
            } catch (Exception e) {
                e.printStackTrace();
                frameList.clear();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadFramesTask extends BackgroundTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected Void doInBackground(String itemPosition) {
            try {
                scanDownloadedFrames();
                scanMissingFrames();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                populateFrameGrid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
