/*
 * Shows a two-column grid of greeting frames for one category (flower, birthday, love or morning),
 * lets the user open a frame in the editor, and downloads extra frame packs on request. onCreate
 * picks the category's arrays and storage folder, then ScanFramesTask scans that folder off the UI
 * thread (loadLocalFrames, refreshPackLists) and populateGallery builds the list: bundled
 * drawables, saved files, one tile per pack that still has missing files, and an ad slot inserted
 * at packSlotIndex. FramesDownloadTask, started by startPackDownload, and onActivityResult both
 * rebuild the same list in the same order and push it to the adapter with a diff. galleryItems,
 * localFramePaths, packEntries, the four pending lists and the four pack-index fields are shared
 * state rewritten by every scan. A separate popup native ad button floats over the grid and swaps
 * the main layout for an ad layout when tapped.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.adapters.GreetingsAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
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

/**
 * Besides being the screen, the activity is the close listener for the popup ad (hideAdPopup) and
 * implements ColorMath, whose computeArgb picks a tile colour from the pack-index fields below;
 * report is another overridden callback that receives taps with a position, an item count and a
 * label string.
 */
public class GreetingsFramesSelectionActivity extends AppCompatActivity implements NativeAdManager.OnClosePopupListener, ColorMath {


    /**
     * Shown by showLoadingVideoDialog when the watch button is pressed but no rewarded ad is
     * loaded yet.
     */
    Dialog loadingVideoDialog;
    /**
     * Read only in report; while true, taps on the last four grid positions open the editor with
     * no interstitial. The watch button in showWatchVideoDialog sets it back to false.
     */
    boolean pendingAdShow;
    private RecyclerView framesRecyclerView;
    private RelativeLayout totalLayout;
    private FrameLayout popupHolder;
    private ImageView popupImage;
    private UnifiedNativeAd nativeAd;
    private LinearLayout popupButton;
    private Animation adScaleAnimation;
    private TextView adHintView;
    private String category;
    private ArrayList<String> localFramePaths;
    /**
     * isResultProcessStarted becomes true once the editor is launched and is saved with the state;
     * isActivityResultPending is restored from the "isActivityResult" key after a recreation and,
     * while true, makes onActivityResult skip its list rebuild.
     */
    private boolean isResultProcessStarted, isActivityResultPending;

    /**
     * Frame index sent to the editor as the "position" extra; report subtracts one for taps past
     * the ad slot so the value counts only frames. openEditor refuses -1.
     */
    int selectedPosition;
    private File downloadDir;
    private GreetingsAdapter framesAdapter;
    private ScanFramesTask scanTask;
    private LoadingDialog loadingDialog;
    /**
     * Grid scroll state restored from the saved bundle; applied only after populateGallery has set
     * the adapter, because a layout manager with no items has nothing to restore against.
     */
    private Parcelable savedLayoutState;
    private RelativeLayout adLayoutContainer;
    private String framesDirPath;
    /**
     * Position where an empty holder for the in-list ad is inserted; set to 8 in every category,
     * so with ten bundled frames the last two bundled frames move to positions 9 and 10.
     */
    private int packSlotIndex;
    /**
     * The category's sixteen downloadable URLs; refreshPackLists walks this array to find files
     * that are not on disk yet.
     */
    private String[] allUrls;
    /**
     * Bundled drawable ids for the category; always listed first in the grid.
     */
    private Integer[] resourceIds;
    /**
     * Pack tile URLs used when the frames folder is empty; each one equals the first URL of its
     * group, which is the key the rest of the code matches on.
     */
    private String[] packThumbUrls;
    private RelativeLayout downloadRootLayout;
    private Dialog downloadDialog, watchVideoDialog;
    private TextView totalCountText, currentCountText, allGreetingsText;
    private FramesDownloadTask downloadTask;
    /**
     * The category's four groups of four URLs. The first element of each group is the pack key: it
     * is the pack tile's value and is compared against gallery items to find pack positions.
     */
    private String[] pack1Urls, pack2Urls, pack3Urls, pack4Urls;

    /**
     * Ten drawables per category. getTotalItemCount adds one for the ad slot to these ten, which
     * is where its constant 11 comes from.
     */
    static final Integer[] flowerResIds = new Integer[]{R.drawable.flower_greeting_1, R.drawable.flower_greeting_2,
            R.drawable.flower_greeting_3, R.drawable.flower_greeting_4, R.drawable.flower_greeting_5,
            R.drawable.flower_greeting_6, R.drawable.flower_greeting_7, R.drawable.flower_greeting_8,
            R.drawable.flower_greeting_9, R.drawable.flower_greeting_10};

    static final Integer[] birthdayResIds = new Integer[]{R.drawable.birthday_greeting_1, R.drawable.birthday_greeting_2,
            R.drawable.birthday_greeting_3, R.drawable.birthday_greeting_4, R.drawable.birthday_greeting_5,
            R.drawable.birthday_greeting_6, R.drawable.birthday_greeting_7, R.drawable.birthday_greeting_8,
            R.drawable.birthday_greeting_9, R.drawable.birthday_greeting_10};

    static final Integer[] loveResIds = new Integer[]{R.drawable.love_greeting_1, R.drawable.love_greeting_2,
            R.drawable.love_greeting_3, R.drawable.love_greeting_4, R.drawable.love_greeting_5,
            R.drawable.love_greeting_6, R.drawable.love_greeting_7, R.drawable.love_greeting_8,
            R.drawable.love_greeting_9, R.drawable.love_greeting_10};
    static final Integer[] morningResIds = new Integer[]{
            R.drawable.morning_greeting_1, R.drawable.morning_greeting_2,
            R.drawable.morning_greeting_3, R.drawable.morning_greeting_4, R.drawable.morning_greeting_5,
            R.drawable.morning_greeting_6, R.drawable.morning_greeting_7, R.drawable.morning_greeting_8,
            R.drawable.morning_greeting_9, R.drawable.morning_greeting_10
    };
    /**
     * Each group holds four consecutive file numbers; the four groups together equal
     * flowerAllUrls, and the same layout repeats for the other three categories.
     */
    private final String[] flowerGroup1Urls = {
            "https://frames.example/greetings/flower/11.jpg",
            "https://frames.example/greetings/flower/12.jpg",
            "https://frames.example/greetings/flower/13.jpg",
            "https://frames.example/greetings/flower/14.jpg"};
    private final String[] flowerGroup2Urls = {
            "https://frames.example/greetings/flower/15.jpg",
            "https://frames.example/greetings/flower/16.jpg",
            "https://frames.example/greetings/flower/17.jpg",
            "https://frames.example/greetings/flower/18.jpg"};
    private final String[] flowerGroup3Urls = {
            "https://frames.example/greetings/flower/19.jpg",
            "https://frames.example/greetings/flower/20.jpg",
            "https://frames.example/greetings/flower/21.jpg",
            "https://frames.example/greetings/flower/22.jpg"};
    private final String[] flowerGroup4Urls = {
            "https://frames.example/greetings/flower/23.jpg",
            "https://frames.example/greetings/flower/24.jpg",
            "https://frames.example/greetings/flower/25.jpg",
            "https://frames.example/greetings/flower/26.jpg"};

    /**
     * The four flower groups concatenated in order, so refreshPackLists visits the groups in pack
     * order and packEntries lists packs in that same order.
     */
    static final String[] flowerAllUrls = {
            "https://frames.example/greetings/flower/11.jpg",
            "https://frames.example/greetings/flower/12.jpg",
            "https://frames.example/greetings/flower/13.jpg",
            "https://frames.example/greetings/flower/14.jpg",
            "https://frames.example/greetings/flower/15.jpg",
            "https://frames.example/greetings/flower/16.jpg",
            "https://frames.example/greetings/flower/17.jpg",
            "https://frames.example/greetings/flower/18.jpg",
            "https://frames.example/greetings/flower/19.jpg",
            "https://frames.example/greetings/flower/20.jpg",
            "https://frames.example/greetings/flower/21.jpg",
            "https://frames.example/greetings/flower/22.jpg",
            "https://frames.example/greetings/flower/23.jpg",
            "https://frames.example/greetings/flower/24.jpg",
            "https://frames.example/greetings/flower/25.jpg",
            "https://frames.example/greetings/flower/26.jpg"};

    private final String[] birthdayGroup1Urls = {
            "https://frames.example/greetings/birthday/11.jpg",
            "https://frames.example/greetings/birthday/12.jpg",
            "https://frames.example/greetings/birthday/13.jpg",
            "https://frames.example/greetings/birthday/14.jpg"};
    private final String[] birthdayGroup2Urls = {
            "https://frames.example/greetings/birthday/15.jpg",
            "https://frames.example/greetings/birthday/16.jpg",
            "https://frames.example/greetings/birthday/17.jpg",
            "https://frames.example/greetings/birthday/18.jpg"};
    private final String[] birthdayGroup3Urls = {
            "https://frames.example/greetings/birthday/19.jpg",
            "https://frames.example/greetings/birthday/20.jpg",
            "https://frames.example/greetings/birthday/21.jpg",
            "https://frames.example/greetings/birthday/22.jpg"};
    private final String[] birthdayGroup4Urls = {
            "https://frames.example/greetings/birthday/23.jpg",
            "https://frames.example/greetings/birthday/24.jpg",
            "https://frames.example/greetings/birthday/25.jpg",
            "https://frames.example/greetings/birthday/26.jpg"};

    static final String[] birthdayAllUrls = {
            "https://frames.example/greetings/birthday/11.jpg",
            "https://frames.example/greetings/birthday/12.jpg",
            "https://frames.example/greetings/birthday/13.jpg",
            "https://frames.example/greetings/birthday/14.jpg",
            "https://frames.example/greetings/birthday/15.jpg",
            "https://frames.example/greetings/birthday/16.jpg",
            "https://frames.example/greetings/birthday/17.jpg",
            "https://frames.example/greetings/birthday/18.jpg",
            "https://frames.example/greetings/birthday/19.jpg",
            "https://frames.example/greetings/birthday/20.jpg",
            "https://frames.example/greetings/birthday/21.jpg",
            "https://frames.example/greetings/birthday/22.jpg",
            "https://frames.example/greetings/birthday/23.jpg",
            "https://frames.example/greetings/birthday/24.jpg",
            "https://frames.example/greetings/birthday/25.jpg",
            "https://frames.example/greetings/birthday/26.jpg"};

    private final String[] loveGroup1Urls = {
            "https://frames.example/greetings/love/11.jpg",
            "https://frames.example/greetings/love/12.jpg",
            "https://frames.example/greetings/love/13.jpg",
            "https://frames.example/greetings/love/14.jpg"};
    private final String[] loveGroup2Urls = {
            "https://frames.example/greetings/love/15.jpg",
            "https://frames.example/greetings/love/16.jpg",
            "https://frames.example/greetings/love/17.jpg",
            "https://frames.example/greetings/love/18.jpg"};
    private final String[] loveGroup3Urls = {
            "https://frames.example/greetings/love/19.jpg",
            "https://frames.example/greetings/love/20.jpg",
            "https://frames.example/greetings/love/21.jpg",
            "https://frames.example/greetings/love/22.jpg"};
    private final String[] loveGroup4Urls = {
            "https://frames.example/greetings/love/23.jpg",
            "https://frames.example/greetings/love/24.jpg",
            "https://frames.example/greetings/love/25.jpg",
            "https://frames.example/greetings/love/26.jpg"};

    static final String[] loveAllUrls = {
            "https://frames.example/greetings/love/11.jpg",
            "https://frames.example/greetings/love/12.jpg",
            "https://frames.example/greetings/love/13.jpg",
            "https://frames.example/greetings/love/14.jpg",
            "https://frames.example/greetings/love/15.jpg",
            "https://frames.example/greetings/love/16.jpg",
            "https://frames.example/greetings/love/17.jpg",
            "https://frames.example/greetings/love/18.jpg",
            "https://frames.example/greetings/love/19.jpg",
            "https://frames.example/greetings/love/20.jpg",
            "https://frames.example/greetings/love/21.jpg",
            "https://frames.example/greetings/love/22.jpg",
            "https://frames.example/greetings/love/23.jpg",
            "https://frames.example/greetings/love/24.jpg",
            "https://frames.example/greetings/love/25.jpg",
            "https://frames.example/greetings/love/26.jpg"};

    private final String[] morningGroup1Urls = {
            "https://frames.example/greetings/morning/11.jpg",
            "https://frames.example/greetings/morning/12.jpg",
            "https://frames.example/greetings/morning/13.jpg",
            "https://frames.example/greetings/morning/14.jpg"};
    private final String[] morningGroup2Urls = {
            "https://frames.example/greetings/morning/15.jpg",
            "https://frames.example/greetings/morning/16.jpg",
            "https://frames.example/greetings/morning/17.jpg",
            "https://frames.example/greetings/morning/18.jpg"};
    private final String[] morningGroup3Urls = {
            "https://frames.example/greetings/morning/19.jpg",
            "https://frames.example/greetings/morning/20.jpg",
            "https://frames.example/greetings/morning/21.jpg",
            "https://frames.example/greetings/morning/22.jpg"};
    private final String[] morningGroup4Urls = {
            "https://frames.example/greetings/morning/23.jpg",
            "https://frames.example/greetings/morning/24.jpg",
            "https://frames.example/greetings/morning/25.jpg",
            "https://frames.example/greetings/morning/26.jpg"};

    static final String[] morningAllUrls = {
            "https://frames.example/greetings/morning/11.jpg",
            "https://frames.example/greetings/morning/12.jpg",
            "https://frames.example/greetings/morning/13.jpg",
            "https://frames.example/greetings/morning/14.jpg",
            "https://frames.example/greetings/morning/15.jpg",
            "https://frames.example/greetings/morning/16.jpg",
            "https://frames.example/greetings/morning/17.jpg",
            "https://frames.example/greetings/morning/18.jpg",
            "https://frames.example/greetings/morning/19.jpg",
            "https://frames.example/greetings/morning/20.jpg",
            "https://frames.example/greetings/morning/21.jpg",
            "https://frames.example/greetings/morning/22.jpg",
            "https://frames.example/greetings/morning/23.jpg",
            "https://frames.example/greetings/morning/24.jpg",
            "https://frames.example/greetings/morning/25.jpg",
            "https://frames.example/greetings/morning/26.jpg"};

    /**
     * The first URL of each flower group, so a tile built from this array matches pack1Urls[0] to
     * pack4Urls[0] in populateGallery.
     */
    private final String[] flowerThumbUrls = {
            "https://frames.example/greetings/flower/11.jpg",
            "https://frames.example/greetings/flower/15.jpg",
            "https://frames.example/greetings/flower/19.jpg",
            "https://frames.example/greetings/flower/23.jpg"};

    private final String[] birthdayThumbUrls = {
            "https://frames.example/greetings/birthday/11.jpg",
            "https://frames.example/greetings/birthday/15.jpg",
            "https://frames.example/greetings/birthday/19.jpg",
            "https://frames.example/greetings/birthday/23.jpg"};
    private final String[] loveThumbUrls = {
            "https://frames.example/greetings/love/11.jpg",
            "https://frames.example/greetings/love/15.jpg",
            "https://frames.example/greetings/love/19.jpg",
            "https://frames.example/greetings/love/23.jpg"};
    private final String[] morningThumbUrls = {
            "https://frames.example/greetings/morning/11.jpg",
            "https://frames.example/greetings/morning/15.jpg",
            "https://frames.example/greetings/morning/19.jpg",
            "https://frames.example/greetings/morning/23.jpg"};
    /**
     * Keys (first URLs) of the packs that still have at least one file missing from the frames
     * folder; one tile is shown per entry.
     */
    private final ArrayList<String> packEntries = new ArrayList<>();
    /**
     * Working copy of the adapter's items; after every rebuild it is cleared and refilled from
     * framesAdapter.getItems() so indices here match grid positions.
     */
    private final ArrayList<ValueHolder> galleryItems = new ArrayList<>();
    /**
     * Shared ad manager; populateGallery takes a preloaded in-list ad from it.
     */
    private final NativeAdManager adManager = NativeAdManager.getInstance();
    /**
     * One list per pack holding the URLs of that pack not yet on disk; refreshPackLists clears and
     * refills all four, and startPackDownload hands one of them to FramesDownloadTask.
     */
    private final ArrayList<String> flowerPendingUrlsList = new ArrayList<>();
    private final ArrayList<String> birthdayPendingUrlsList = new ArrayList<>();
    private final ArrayList<String> lovePendingUrlsList = new ArrayList<>();
    private final ArrayList<String> morningPendingUrlsList = new ArrayList<>();
    /**
     * True while the ad layout opened by the popup button is showing; the button's click handler
     * ignores taps until hideAdPopup or the back key resets it.
     */
    private boolean popupClosed = false;
    /**
     * Grid position of each pack tile, or -1 when the pack is complete. The value stored is the
     * list size right after adding the tile, which equals its final position once the ad holder is
     * inserted before it: with ten bundled frames and no saved files the first pack tile is added
     * at index 10, size 11 is stored, and inserting the holder at 8 moves the tile to 11.
     */
    private int flowerPackIndex = -1;
    private int birthdayPackIndex = -1;
    private int lovePackIndex = -1;
    private int morningPackIndex = -1;

    /** SCAN LOCAL FRAMES */
    private void loadLocalFrames() {
        // Rebuilds the list from scratch on each call. It runs on worker threads from
        // ScanFramesTask and FramesDownloadTask and on the UI thread from onActivityResult.
        localFramePaths = new ArrayList<>();
        localFramePaths.clear();
        try {
            if (framesDirPath != null) {
                File dir = new File(framesDirPath);
                if (!dir.exists()) {
                    // Creating the folder keeps listFiles returning an empty array rather than
                    // failing on the first run.
                    dir.mkdirs();
                }
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    // Sorting by name gives the saved frames the same order on every scan, so a
                    // frame keeps its grid position after a rebuild.
                    Arrays.sort(files, FileNameComparator.INSTANCE);
                    for (File file : files) {
                        String fName = file.getName();
                        // Matches the name suffix without a dot; any name ending in png or jpg is
                        // taken, and other files in the folder are skipped.
                        if (fName.endsWith("png")) {
                            localFramePaths.add(file.getAbsolutePath());

                        } else if (fName.endsWith("jpg")) {
                            localFramePaths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** shows download progress */
    private void showDownloadDialog() {
        try {
            // The dialog and the four views it exposes are built once and then reused for every
            // download.
            if (downloadDialog == null) {
                downloadDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
                downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                assert inflater != null;
                @SuppressLint("InflateParams")
                View cv = inflater.inflate(R.layout.greetings_download_dialog, null);
                downloadDialog.setContentView(cv);
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                if (downloadDialog.getWindow() != null) {
                    downloadDialog
                            .getWindow()
                            .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    downloadDialog.getWindow().setGravity(Gravity.CENTER);
                }

                totalCountText = cv.findViewById(R.id.text);
                downloadRootLayout = cv.findViewById(R.id.download_greeting_root_layout);
                currentCountText = cv.findViewById(R.id.downloaded_text_view);
                allGreetingsText = cv.findViewById(R.id.all_greetings_text_view);
            }

            // Registered on each call so that cancelling the dialog stops whichever download task
            // is current.
            downloadDialog.setOnCancelListener(
                    dialog -> {
                        assert downloadTask != null;
                        downloadTask.cancel();
                    });

            // Showing is skipped when the dialog is already up, so back-to-back downloads do not
            // stack windows.
            if (downloadDialog != null && !downloadDialog.isShowing()) {
                downloadDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * packIndex is a grid position including the ad slot, as report stores it for pack taps. The
     * URL at that position is matched against the four groups to choose which pending list to
     * download; a pack tile for the second group holds the second group's first URL, so it selects
     * birthdayPendingUrlsList.
     */
    final void startPackDownload(int packIndex) {
        try {
            // downloadDir is the folder that doInBackground writes into, so it must be set before
            // the task runs.
            downloadDir = new File(framesDirPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // start the download.
                ArrayList<String> group = null;
                // An index past the end throws here and is caught by the outer catch, so nothing
                // is downloaded and no toast is shown.
                String url = galleryItems.get(packIndex).getValue().toString();
                if (Arrays.asList(pack1Urls).contains(url)) {
                    group = flowerPendingUrlsList;
                } else if (Arrays.asList(pack2Urls).contains(url)) {
                    group = birthdayPendingUrlsList;
                } else if (Arrays.asList(pack3Urls).contains(url)) {
                    group = lovePendingUrlsList;
                } else if (Arrays.asList(pack4Urls).contains(url)) {
                    group = morningPendingUrlsList;
                }

                if (group != null) {
                    // The total is captured now, before the task runs, because the pending list
                    // itself is rewritten by refreshPackLists when the last file finishes.
                    final int downloadCount = group.size();
                    downloadTask = new FramesDownloadTask(group);
                    downloadTask.execute();
                    downloadTask.setOnProgressListener(
                            integer -> {
                                try {
                                    // The task publishes the number of files finished, so adding
                                    // one shows the file now being fetched: for four files,
                                    // finishing the first shows 2 of 4, and after the fourth the
                                    // value 5 fails the check and the text stays at 4 of 4.
                                    int i = integer + 1;
                                    if (i <= downloadCount) {
                                        currentCountText.setText(String.valueOf(i));
                                        totalCountText.setText(
                                                String.format(CollageConfig.getLocale(this), "of %d", downloadCount));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                } else {
                    // Reached when the position holds a bundled frame, a saved file or the ad,
                    // none of which belong to a group.
                    FancyToast.makeText(
                                    getApplicationContext(),
                                    "Invalid index.",
                                    Toast.LENGTH_SHORT,
                                    FancyToast.ERROR,
                                    false)
                            .show();
                }
            } else {
                FancyToast.makeText(
                                getApplicationContext(),
                                "No Internet",
                                Toast.LENGTH_SHORT,
                                FancyToast.ERROR,
                                false)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getTotalItemCount() {
        // Ten bundled frames plus one ad slot plus the saved files; pack tiles are not counted.
        // With three saved frames this gives 14.
        return 11 + localFramePaths.size();
    }

    /**
     * Returns the ad icon as a bitmap, or null when the ad has no icon or the icon has no
     * drawable. A drawable that is not a BitmapDrawable throws ClassCastException, which
     * loadPopupAd's catch absorbs.
     */
    private Bitmap getAdIconBitmap(UnifiedNativeAd ad) {
        NativeAd.Image icon = ad.getIcon();
        if (icon == null) return null;

        Drawable drawable = icon.getDrawable();
        if (drawable == null) return null;

        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    private void initPopupAd() {
        try {
            popupButton = findViewById(R.id.popupButton);
            popupHolder = findViewById(R.id.popup_holder);
            adLayoutContainer = findViewById(R.id.layoutContainer);
            try {
                // Falls back in steps if the background does not fit in memory: first a copy
                // decoded at half width and height, then plain white.
                adLayoutContainer.setBackgroundResource(R.drawable.native_ad_bg);

            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                try {
                    // A flow of 1 gives inSampleSize 2, so a 1000 by 800 image decodes at 500 by
                    // 400, a quarter of the pixels.
                    Bitmap bitmap = decodeResourceSampled(R.drawable.native_ad_bg, 1);
                    if (bitmap != null) {
                        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                        adLayoutContainer.setBackground(bd);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    adLayoutContainer.setBackgroundColor(getResources().getColor(R.color.White));

                } catch (Exception e) {
                    e.printStackTrace();
                    adLayoutContainer.setBackgroundColor(getResources().getColor(R.color.White));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            adScaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
            popupImage = findViewById(R.id.popUpImageView);
            adHintView = findViewById(R.id.ad_hint);

            // Same singleton as the adManager field; the click lambda uses this local.
            NativeAdManager adManager = NativeAdManager.getInstance();
            // The ad layout stays hidden until the popup button is tapped; the main layout is
            // shown in the meantime.
            adLayoutContainer.setVisibility(View.INVISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            popupButton.setOnClickListener(
                    v -> {
                        // popupClosed guards against a second tap while the ad layout is open.
                        // hideAdPopup and the back key clear it again.
                        if (!popupClosed) {
                            // The pulsing started in loadPopupAd is stopped and the button removed
                            // so it cannot be tapped again while the ad layout is open.
                            adScaleAnimation.cancel();
                            adScaleAnimation.reset();
                            popupButton.clearAnimation();
                            popupButton.setVisibility(View.INVISIBLE);
                            popupButton.setEnabled(false);
                            adLayoutContainer.setVisibility(View.VISIBLE);
                            totalLayout.setVisibility(View.GONE);
                            popupClosed = true;
                            if (adLayoutContainer.getVisibility() != View.VISIBLE)
                            {
                                totalLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            if (adManager != null) {
                                // Fills the holder with the ad stored by loadPopupAd; the manager
                                // also receives this activity as the close listener, whose
                                // hideAdPopup restores the layout.
                                adManager.inflateAdWithCloseIntoLayout(this, popupHolder, nativeAd);
                            }
                        }
                    });
            // Makes the pulse loop until the click handler cancels it; loadPopupAd starts it only
            // when the ad has an icon.
            adScaleAnimation.setRepeatCount(Animation.INFINITE);

            // Requests the first popup ad; the button stays hidden and disabled until one arrives.
            loadPopupAd();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** Loads an ad into a gallery item */
    private void loadItemAd(final int position) {
        // Requests a native ad for the in-list ad slot. When one arrives it replaces the value of
        // the holder at position and the adapter redraws that cell; every rebuild reinserts the
        // holder at packSlotIndex, so the index still points at the ad slot.
        AdLoader adLoader =
                new AdLoader.Builder(getApplicationContext(), getString(R.string.greetings_native_id))
                        .forUnifiedNativeAd(
                                ad -> {
                                    try {
                                        ValueHolder item = galleryItems.get(position);
                                        item.setValue(ad);
                                        // The item was fetched from galleryItems, so the set below
                                        // writes back the same object; the adapter call is what
                                        // refreshes the cell.
                                        framesAdapter.updateItem(position, item);
                                        galleryItems.set(position, item);
                                    } catch (IllegalStateException stateException) {
                                        stateException.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                })
                        .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Launches the editor with request code 143, which onActivityResult matches, passing the frame
     * index and the category as the "from" extra.
     */
    private void openEditor() {
        if (selectedPosition != -1) {
            try {
                Intent i = new Intent(getApplicationContext(), GreetingsEditActivity.class);
                i.putExtra("position", selectedPosition);
                i.putExtra("from", category);
                startActivityForResult(i, 143);
                // Set only after startActivityForResult returned without throwing, so a saved
                // state records that the editor was really opened.
                isResultProcessStarted = true;
            } catch (NullPointerException ignored) {
                ignored.printStackTrace();
                // Toasts are posted with runOnUiThread so this method can also be reached from the
                // interstitial callback.
                runOnUiThread(
                        () ->
                                FancyToast.makeText(
                                                getApplicationContext(),
                                                "Error! Please go back and come again",
                                                Toast.LENGTH_SHORT,
                                                FancyToast.ERROR,
                                                false)
                                        .show());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(
                    () ->
                            FancyToast.makeText(
                                            getApplicationContext(),
                                            "Invalid Index.",
                                            Toast.LENGTH_SHORT,
                                            FancyToast.ERROR,
                                            false)
                                    .show());
        }
    }

    private void loadPopupAd() {
        // Uses a different ad unit id from loadItemAd; this ad only feeds the floating popup
        // button.
        AdLoader adLoader =
                new AdLoader.Builder(getApplicationContext(), getString(R.string.thumb_native_id))
                        .forUnifiedNativeAd(
                                ad -> {
                                    try {
                                        Bitmap bitmap = getAdIconBitmap(ad);
                                        // With an icon the button shows it and pulses; without one
                                        // a bundled animated drawable is shown instead, which must
                                        // be an AnimationDrawable for the cast below.
                                        if (bitmap != null) {
                                            popupImage.setImageBitmap(bitmap);
                                            adHintView.setVisibility(View.VISIBLE);
                                            popupButton.startAnimation(adScaleAnimation);
                                        } else {
                                            popupImage.setImageResource(R.drawable.ad);
                                            popupButton.clearAnimation();
                                            adHintView.setVisibility(View.GONE);
                                            AnimationDrawable adAnimation =
                                                    (AnimationDrawable) popupImage.getDrawable();
                                            adAnimation.start();
                                        }
                                        // If the activity is going away or being recreated the new
                                        // ad is destroyed rather than stored; isDestroyed is only
                                        // checked on API 17 and above, where it exists.
                                        if ((Build.VERSION.SDK_INT >= 17 ? isDestroyed() : false)
                                                || isFinishing()
                                                || isChangingConfigurations()) {
                                            ad.destroy();
                                            return;
                                        }

                                        // Only one popup ad is held at a time; the previous one is
                                        // destroyed before it is replaced.
                                        if (nativeAd != null) {
                                            nativeAd.destroy();
                                        }
                                        nativeAd = ad;
                                        // The button becomes tappable only after an ad is stored,
                                        // so the click handler always has an ad to show.
                                        popupButton.setVisibility(View.VISIBLE);
                                        popupButton.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                })
                        .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Recomputes which pack files are missing by comparing file names on disk with the category
     * URLs, then refills packEntries and the four pending lists. All five lists are cleared first
     * so files downloaded since the last scan drop out.
     */
    private void refreshPackLists() {
        try {
            packEntries.clear();
            flowerPendingUrlsList.clear();
            birthdayPendingUrlsList.clear();
            lovePendingUrlsList.clear();
            morningPendingUrlsList.clear();

            File dir = new File(framesDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            // An empty folder means nothing has been downloaded: every pack gets a tile and every
            // URL is pending.
            if (files == null || files.length == 0) {
                if (packThumbUrls != null) {
                    Collections.addAll(packEntries, packThumbUrls);
                }
                if (pack1Urls != null) {
                    Collections.addAll(flowerPendingUrlsList, pack1Urls);
                }
                if (pack2Urls != null) {
                    Collections.addAll(birthdayPendingUrlsList, pack2Urls);
                }
                if (pack3Urls != null) {
                    Collections.addAll(lovePendingUrlsList, pack3Urls);
                }
                if (pack4Urls != null) {
                    Collections.addAll(morningPendingUrlsList, pack4Urls);
                }
            } else {
                boolean flow;
                // A URL counts as downloaded when a file named after its last path segment exists;
                // for a URL ending in /17.jpg the folder must contain 17.jpg.
                for (String currentUrl : allUrls) {
                    flow = false;
                    int index = currentUrl.lastIndexOf("/");
                    String substring = currentUrl.substring(index + 1);

                    for (File file : files) {
                        String fName = file.getName();
                        if (substring.equals(fName)) {
                            flow = true;
                            break;
                        }
                    }
                    if (!flow) {
                        // A missing file is added to its group's pending list, and the group's
                        // first URL is added to packEntries once, however many of its files are
                        // missing.
                        if (Arrays.asList(pack1Urls).contains(currentUrl)) {

                            flowerPendingUrlsList.add(currentUrl);
                            if (!packEntries.contains(pack1Urls[0])) {
                                packEntries.add(pack1Urls[0]);
                            }

                        } else if (Arrays.asList(pack2Urls).contains(currentUrl)) {
                            birthdayPendingUrlsList.add(currentUrl);
                            if (!packEntries.contains(pack2Urls[0])) {
                                packEntries.add(pack2Urls[0]);
                            }

                        } else if (Arrays.asList(pack3Urls).contains(currentUrl)) {
                            lovePendingUrlsList.add(currentUrl);
                            if (!packEntries.contains(pack3Urls[0])) {
                                packEntries.add(pack3Urls[0]);
                            }

                        } else if (Arrays.asList(pack4Urls).contains(currentUrl)) {
                            morningPendingUrlsList.add(currentUrl);
                            if (!packEntries.contains(pack4Urls[0])) {
                                packEntries.add(pack4Urls[0]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first grid: bundled frames, then saved frames, then one tile per incomplete pack,
     * then an empty holder inserted at packSlotIndex for the in-list ad. FramesDownloadTask and
     * onActivityResult repeat this order, so positions stay comparable across rebuilds.
     */
    private void populateGallery() {
        try {
            galleryItems.clear();
            // A preloaded ad, if the manager has one, fills the slot at once instead of waiting
            // for loadItemAd.
            NativeAdHolder ah = adManager.getGreetingsAd();
            ValueHolder item;

            for (Integer resId : resourceIds) {
                item = new ValueHolder();
                item.setValue(resId);
                item.setLabel("Greeting");
                galleryItems.add(item);
            }


            for (int i = 0; i < localFramePaths.size(); i++) {
                item = new ValueHolder();
                String path = localFramePaths.get(i);
                item.setValue(path);
                item.setLabel("Greeting");
                galleryItems.add(item);
            }

            for (int i = 0; i < packEntries.size(); i++) {
                String url = packEntries.get(i);
                item = new ValueHolder();
                item.setValue(url);
                item.setLabel("GreetingsPack");
                galleryItems.add(item);

                // Stores size after adding, not before, so the value already accounts for the ad
                // holder inserted later.
                if (url.equals(pack1Urls[0])) {
                    flowerPackIndex = galleryItems.size();
                } else if (url.equals(pack2Urls[0])) {
                    birthdayPackIndex = galleryItems.size();
                } else if (url.equals(pack3Urls[0])) {
                    lovePackIndex = galleryItems.size();
                } else if (url.equals(pack4Urls[0])) {
                    morningPackIndex = galleryItems.size();
                }
            }

            item = new ValueHolder();
            // The holder is inserted after the packs are added, so it pushes every later item down
            // by one.
            galleryItems.add(packSlotIndex, item);

            framesAdapter = new GreetingsAdapter(this, this, "WALLPAPER");
            framesAdapter.setItems(galleryItems);
            // The adapter is told the count of frames plus the ad slot, pack tiles excluded.
            framesAdapter.setStyle(getTotalItemCount());

            if (ah != null) {
                item.setValue(ah.getAd());
                galleryItems.set(packSlotIndex, item);
                framesAdapter.updateItem(packSlotIndex, item);
            }

            // A fresh in-list ad is requested even when a preloaded one was used; it replaces the
            // slot's value when it arrives.
            loadItemAd(packSlotIndex);
            framesRecyclerView.setHasFixedSize(true);
            // Two columns; items of view type 2226 take a whole row, while 2326 and 2426 take one
            // column each.
            GridLayoutManager lm = new GridLayoutManager(this, 2);
            lm.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = framesAdapter.getItemViewType(position);
                            if (viewType == 2226) {
                                return 2;
                            } else if (viewType == 2326
                                    || viewType == 2426) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });
            framesRecyclerView.setLayoutManager(lm);
            framesRecyclerView.setAdapter(framesAdapter);

            // Restores the scroll position saved before a recreation, once the adapter is set.
            if (savedLayoutState != null) {
                lm.onRestoreInstanceState(savedLayoutState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * inSampleSize is 2 raised to flow, so flow 1 decodes at half size and flow 2 at a quarter per
     * side.
     */
    private Bitmap decodeResourceSampled(int res, int flow) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int ss = (int) Math.pow(2, flow);
            options.inSampleSize = ss;
            return BitmapFactory.decodeResource(getResources(), res, options);
        } catch (OutOfMemoryError error) {
            decodeResourceSampled(res, ++flow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same sample size rule as decodeResourceSampled, applied to a stream.
     */
    private Bitmap decodeStreamSampled(InputStream in, int flow) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int ss = (int) Math.pow(2, flow);
            options.inSampleSize = ss;
            bm = BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError error) {
            decodeStreamSampled(in, ++flow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /* Downloads the missing frames of a pack */
    private class FramesDownloadTask extends BackgroundTask<String, Integer, Bitmap> {
        /**
         * The same ArrayList object as one of the pending list fields, not a copy;
         * refreshPackLists, run during the final iteration, clears and refills it.
         */
        private final ArrayList<String> urlList;
        /**
         * The rebuilt grid list prepared on the worker thread after the last file; onPostExecute
         * hands it to the adapter and then clears it.
         */
        private final ArrayList<ValueHolder> downloadedItems = new ArrayList<>();

        FramesDownloadTask(ArrayList<String> urlsList) {
            this.urlList = urlsList;
        }

        /**
         * Runs on the worker thread after the last file is saved. It rescans the folder and builds
         * the same order as populateGallery, but reinserts the existing ad holder taken from
         * galleryItems so an ad already loaded stays in place. The pack indices are reset first,
         * so a pack that is now complete stays at -1 and computeArgb stops colouring it.
         */
        private void collectDownloadItems() {
            try {
                flowerPackIndex = -1;
                birthdayPackIndex = -1;
                lovePackIndex = -1;
                morningPackIndex = -1;

                loadLocalFrames();
                refreshPackLists();

                ValueHolder item;
                ValueHolder packHolder = galleryItems.get(packSlotIndex);
                for (Integer resId : resourceIds) {
                    item = new ValueHolder();
                    item.setValue(resId);
                    item.setLabel("Greeting");
                    downloadedItems.add(item);
                }

                for (int i = 0; i < localFramePaths.size(); i++) {
                    item = new ValueHolder();
                    String path = localFramePaths.get(i);

                    item.setValue(path);
                    item.setLabel("Greeting");
                    downloadedItems.add(item);
                }

                for (int i = 0; i < packEntries.size(); i++) {
                    String url = packEntries.get(i);
                    item = new ValueHolder();
                    item.setValue(url);
                    item.setLabel("GreetingsPack");
                    downloadedItems.add(item);
                    if (url.equals(pack1Urls[0])) {
                        flowerPackIndex = downloadedItems.size();
                    } else if (url.equals(pack2Urls[0])) {
                        birthdayPackIndex = downloadedItems.size();
                    } else if (url.equals(pack3Urls[0])) {
                        lovePackIndex = downloadedItems.size();
                    } else if (url.equals(pack4Urls[0])) {
                        morningPackIndex = downloadedItems.size();
                    }
                }
                // The saved ad holder goes back at the same slot, shifting later items down by one
                // as in populateGallery.
                downloadedItems.add(packSlotIndex, packHolder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Creating the dialog first makes sure the count views exist before their text is
                // set.
                showDownloadDialog();
                downloadRootLayout.setVisibility(View.VISIBLE);
                allGreetingsText.setVisibility(View.GONE);

                // Shows the pending file count; the current count starts from a string resource
                // and then follows the progress listener.
                totalCountText.setText(String.format("of %d", urlList.size()));
                currentCountText.setText(getString(R.string.one));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String dummy) {
            // Downloads the pending files one after another, saving each as PNG under downloadDir
            // with the URL's file name. Cancellation is checked only before starting each file.
            Bitmap b = null;
            InputStream in = null;
            for (int i = 0; i < urlList.size(); i++) {
                if (isCancelled()) {
                    break;
                }
                try {
                    URL url = new URL(urlList.get(i));
                    String path = url.getPath();
                    String fName = null;
                    if (path != null) {
                        int index = path.lastIndexOf('/');
                        // The substring keeps the leading slash, so a path ending in /17.jpg gives
                        // /17.jpg; File with a parent joins it as downloadDir/17.jpg.
                        fName = path.substring(index);
                    }
                    File file = null;
                    if (fName != null) {
                        file = new File(downloadDir, fName);
                    }
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    in = connection.getInputStream();

                    try {
                        // A full-size decode is tried first; on OutOfMemoryError the same stream
                        // is passed to the sampled decoder.
                        b = BitmapFactory.decodeStream(in);
                    } catch (OutOfMemoryError error) {
                        b = decodeStreamSampled(in, 1);
                        error.printStackTrace();
                    }
                    FileOutputStream out = null;
                    if (file != null) {
                        out = new FileOutputStream(file);
                    }
                    if (b != null && out != null) {
                        // The file keeps its jpg name but holds PNG data; loadLocalFrames and
                        // refreshPackLists only look at names, so it is still found.
                        b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }

                    if (file != null) {
                        new MediaScanner(GreetingsFramesSelectionActivity.this, file.getAbsolutePath());
                        if (file.exists()) {
                            long fileFile = file.length();
                            // An empty file is deleted so refreshPackLists, which matches names
                            // only, reports that URL as still missing.
                            if (fileFile == 0) {
                                file.delete();
                            }
                        }
                    }
                    // Publishes how many files have been handled so far, counting from 1.
                    publishProgress(i + 1);
                } catch (IOException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only after the last URL, and only if a bitmap was decoded on the last attempt,
                // is the replacement list built; otherwise downloadedItems stays empty and
                // onPostExecute reports failure.
                if (i == urlList.size() - 1) {
                    if (b != null) {
                        collectDownloadItems();
                    }
                }
            }

            // The last decoded bitmap is returned only as a success signal for onPostExecute; it
            // is not shown.
            return b;
        }

        @Override
        protected void onError(Exception e) {

        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            try {
                // Success needs both a bitmap and a rebuilt list. The dialog switches to its
                // completion text, and after a 500 ms delay the grid is updated.
                if (b != null && downloadedItems.size() > 0) {
                    allGreetingsText.setVisibility(View.VISIBLE);
                    downloadRootLayout.setVisibility(View.INVISIBLE);
                    new Handler(Looper.getMainLooper())
                            .postDelayed(
                                    () -> {
                                        try {
                                            if (downloadDialog != null && downloadDialog.isShowing()) {
                                                downloadDialog.dismiss();
                                            }
                                            totalCountText.setText("");
                                            currentCountText.setText("");
                                            // The diff update animates only the items that
                                            // changed, such as pack tiles replaced by the newly
                                            // saved frames.
                                            framesAdapter.updateItemsWithDiff(downloadedItems);
                                            int count = getTotalItemCount();
                                            framesAdapter.setStyle(count);
                                            framesAdapter.setSelectable(true);
                                            // Scrolls near the end of the frames: with ten bundled
                                            // frames and four saved ones the count is 15, so
                                            // position 11 is brought into view.
                                            framesRecyclerView.scrollToPosition(count - 4);
                                            galleryItems.clear();
                                            // galleryItems is resynced from the adapter so later
                                            // index lookups match what is on screen.
                                            galleryItems.addAll(framesAdapter.getItems());
                                            downloadedItems.clear();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    },
                                    500);
                } else {
                    // Any failure, including a decode failure or a null bitmap on the last file,
                    // ends with the dialog dismissed and a No Internet toast.
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    FancyToast.makeText(
                                    getApplicationContext(),
                                    "No Internet",
                                    Toast.LENGTH_SHORT,
                                    FancyToast.ERROR,
                                    false)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing prevents a failed run's items from being reused.
                downloadedItems.clear();
            }
        }
    }

    /**
     * Performs the first folder scan off the UI thread behind the loading dialog; populateGallery
     * runs afterwards on the UI thread with the scan results.
     */
    private class ScanFramesTask extends BackgroundTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String dummy) {
            try {
                // loadLocalFrames must run before refreshPackLists, which only reads the folder,
                // but populateGallery needs both lists filled.
                loadLocalFrames();
                refreshPackLists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Called even when the scan threw, since errors are caught inside, so the bundled
                // frames always appear.
                populateGallery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close callback for the popup ad: restores the main layout, clears popupClosed so the button
     * works again, and requests a new ad. The button stays hidden until that ad arrives and
     * loadPopupAd makes it visible.
     */
    @Override
    public void hideAdPopup() {
        popupHolder.removeAllViews();
        adLayoutContainer.setVisibility(View.GONE);
        totalLayout.setVisibility(View.VISIBLE);
        popupClosed = false;
        loadPopupAd();
    }

    @Override
    public int computeAlpha(int alp1, int alp2, int position) {
        return 0;
    }

    @Override
    public int computeChannel(int ch1, int ch2, int channel) {
        return 0;
    }

    /**
     * Chooses one of three colours by grid position: a pack tile position gets the second
     * argument, the ad slot gets the third, and every other position gets the first. With
     * flowerPackIndex at 11, position 11 returns birthdayColor; a complete pack holds -1, which
     * matches no position.
     */
    @Override
    public int computeArgb(int position, int flowerColor, int birthdayColor, int loveColor) {
        if (position == flowerPackIndex
                || position == birthdayPackIndex
                || position == lovePackIndex
                || position == morningPackIndex) {
            return birthdayColor;
        } else if (position == packSlotIndex) {
            return loveColor;
        }
        return flowerColor;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 143 is the editor request code from openEditor.
        if (requestCode == 143 && resultCode == RESULT_OK) {

            // The rebuild is skipped after a recreation while the editor was open, because the
            // ScanFramesTask started by the new onCreate scans the folder itself.
            if (!isActivityResultPending && null != data) {
                try {
                    // Indices are reset so packs that are now complete stay at -1 after the
                    // rebuild.
                    flowerPackIndex = -1;
                    birthdayPackIndex = -1;
                    lovePackIndex = -1;
                    morningPackIndex = -1;

                    loadLocalFrames();
                    refreshPackLists();
                    // Taken before the rebuild so the existing ad holder, and any ad in it, is
                    // kept at the same slot.
                    final ValueHolder temp = galleryItems.get(packSlotIndex);
                    ArrayList<ValueHolder> custom = new ArrayList<>();

                    for (Integer integer : resourceIds) {
                        ValueHolder item = new ValueHolder();
                        item.setValue(integer);
                        item.setLabel("Greeting");
                        custom.add(item);
                    }


                    for (int i = 0; i < localFramePaths.size(); i++) {
                        ValueHolder item = new ValueHolder();
                        String path = localFramePaths.get(i);
                        item.setValue(path);
                        item.setLabel("Greeting");
                        custom.add(item);
                    }

                    for (int i = 0; i < packEntries.size(); i++) {
                        String url = packEntries.get(i);
                        ValueHolder item = new ValueHolder();
                        item.setValue(url);
                        item.setLabel("GreetingsPack");
                        custom.add(item);

                        if (url.equals(pack1Urls[0])) {
                            flowerPackIndex = custom.size();
                        } else if (url.equals(pack2Urls[0])) {
                            birthdayPackIndex = custom.size();
                        } else if (url.equals(pack3Urls[0])) {
                            lovePackIndex = custom.size();
                        } else if (url.equals(pack4Urls[0])) {
                            morningPackIndex = custom.size();
                        }
                    }

                    // Inserted last, matching populateGallery, so the stored pack indices already
                    // account for it.
                    custom.add(packSlotIndex, temp);

                    framesAdapter.updateItemsWithDiff(custom);

                    int totalItemCount = getTotalItemCount();
                    framesAdapter.setStyle(totalItemCount);
                    // Selection is turned off after returning from the editor; FramesDownloadTask
                    // turns it back on after a download.
                    framesAdapter.setSelectable(false);
                    // Jumps to the last frame, where a frame saved from the editor appears once
                    // its name sorts last.
                    framesRecyclerView.scrollToPosition(totalItemCount - 1);

                    galleryItems.clear();
                    galleryItems.addAll(framesAdapter.getItems());

                    custom.clear();

                    isResultProcessStarted = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Any result for the editor request, including a cancel, clears both flags so the next
        // launch starts clean.
        if (requestCode == 143) {
            isActivityResultPending = false;
            isResultProcessStarted = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        try {

            // On a fresh start the category comes from the "from" extra, defaulting to flower;
            // after a recreation it and the selection, scroll state and editor flags come from the
            // saved bundle.
            if (savedInstanceState == null) {

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    this.category = extras.getString("from", "flower");
                }

            } else {
                selectedPosition = savedInstanceState.getInt("itemPosition", 0);
                this.category = savedInstanceState.getString("category", "flower");
                savedLayoutState = savedInstanceState.getParcelable("rPosition");
                isActivityResultPending = savedInstanceState.getBoolean("isActivityResult", false);
                isResultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);
            }

            totalLayout = findViewById(R.id.totalLayout);

            TextView toolTitle = findViewById(R.id.title);


            // Each case binds the category's URLs, drawables, title and folder; all cases use slot
            // 8 for the ad.
            switch (category) {
                case "flower":
                    packThumbUrls = flowerThumbUrls;
                    allUrls = flowerAllUrls;
                    // The folder sits under the app's external files directory, so it needs no
                    // storage permission.
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Flower greetings";
                    resourceIds = flowerResIds;
                    toolTitle.setText(R.string.flower_greetings);
                    packSlotIndex = 8;
                    pack1Urls = flowerGroup1Urls;
                    pack2Urls = flowerGroup2Urls;
                    pack3Urls = flowerGroup3Urls;
                    pack4Urls = flowerGroup4Urls;

                    break;

                case "birthday":
                    packThumbUrls = birthdayThumbUrls;
                    allUrls = birthdayAllUrls;
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Birthday Greetings";
                    resourceIds = birthdayResIds;
                    toolTitle.setText(R.string.birthday_greetings);
                    packSlotIndex = 8;
                    pack1Urls = birthdayGroup1Urls;
                    pack2Urls = birthdayGroup2Urls;
                    pack3Urls = birthdayGroup3Urls;
                    pack4Urls = birthdayGroup4Urls;

                    break;

                case "love":
                    packThumbUrls = loveThumbUrls;
                    allUrls = loveAllUrls;
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Love Greetings";
                    resourceIds = loveResIds;
                    toolTitle.setText(R.string.love_greetings);
                    packSlotIndex = 8;
                    pack1Urls = loveGroup1Urls;
                    pack2Urls = loveGroup2Urls;
                    pack3Urls = loveGroup3Urls;
                    pack4Urls = loveGroup4Urls;

                    break;
                case "morning":
                    packThumbUrls = morningThumbUrls;
                    allUrls = morningAllUrls;
                    framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Morning Greetings";
                    resourceIds = morningResIds;
                    toolTitle.setText(R.string.morning_greetings);
                    packSlotIndex = 8;
                    pack1Urls = morningGroup1Urls;
                    pack2Urls = morningGroup2Urls;
                    pack3Urls = morningGroup3Urls;
                    pack4Urls = morningGroup4Urls;

                    break;
            }

            File dir = new File(framesDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            framesRecyclerView = findViewById(R.id.framesView);

            // Spinner dialog shown by ScanFramesTask while the folder is scanned; it cannot be
            // cancelled by the user.
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            loadingDialog.setDimAmount(.5f);
            loadingDialog.setCornerRadius(2.0f);
            loadingDialog.setCancellable(false);
            loadingDialog.setLabel("Loading Frames...", getResources().getColor(R.color.grey_600));
            loadingDialog.setAnimationSpeed(2);


            // The scan runs in the background while initPopupAd sets up the popup; populateGallery
            // only happens when the scan finishes.
            scanTask = new ScanFramesTask();
            scanTask.execute();

            initPopupAd();

            // Both video dialogs are created here and get their content views each time they are
            // shown.
            watchVideoDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watchVideoDialog.setCancelable(true);
            watchVideoDialog.setCanceledOnTouchOutside(false);

            loadingVideoDialog = new Dialog(this, R.style.MaterialDialogSheet);
            loadingVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingVideoDialog.setCancelable(true);
            loadingVideoDialog.setCanceledOnTouchOutside(false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Each dialog is dismissed only if showing; a hidden dialog keeps its reference.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                watchVideoDialog.dismiss();
                watchVideoDialog = null;
            }
            if (loadingVideoDialog != null && loadingVideoDialog.isShowing()) {
                loadingVideoDialog.dismiss();
                loadingVideoDialog = null;
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }

            // Both tasks are cancelled so their callbacks do not touch views of a destroyed
            // activity.
            if (scanTask != null) {
                scanTask.cancel();
            }

            if (downloadTask != null) {
                downloadTask.cancel();
            }

            // The stored popup ad is released here; a newer one is destroyed in loadPopupAd when
            // it arrives during shutdown.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press while the popup ad layout is open only closes that layout and
        // requests a new ad; the next back press reaches the default handling. Repeated key events
        // and other keys are not handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (adLayoutContainer != null && adLayoutContainer.getVisibility() == View.VISIBLE) {
                loadPopupAd();
                popupHolder.removeAllViews();
                adLayoutContainer.setVisibility(View.GONE);
                totalLayout.setVisibility(View.VISIBLE);
                popupClosed = false;
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These keys mirror the ones read in onCreate; "isActivityResult" is written only when
            // the editor was launched and comes back as isActivityResultPending.
            outState.putInt("itemPosition", selectedPosition);
            outState.putString("category", category);
            outState.putBoolean("isResultProcessStarted", isResultProcessStarted);

            if (isResultProcessStarted) {
                outState.putBoolean("isActivityResult", true);
            }

            if (framesRecyclerView.getLayoutManager() != null) {
                outState.putParcelable("rPosition", framesRecyclerView.getLayoutManager().onSaveInstanceState());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void report(int position, int itemCount, String fromClass) {
        // Receives taps from the grid. For a frame the ad slot is removed from the position: with
        // the slot at 8, a tap at 5 gives 5 and a tap at 9 gives 8.
        if (fromClass.equals("Greeting")) {
            if (position < packSlotIndex) {
                selectedPosition = position;
            } else {
                selectedPosition = position - 1;
            }

            try {
                // Taps in the last four positions of itemCount skip the interstitial only while
                // pendingAdShow is set; otherwise every frame tap goes through the interstitial,
                // which opens the editor through the callback.
                if (pendingAdShow) {
                    if (position >= itemCount - 4) {
                        openEditor();
                        framesAdapter.setSelectable(false);
                    } else {
                        AdManager.showInterstitial(getApplicationContext(), () -> {
                            try {
                                openEditor();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 2);
                    }
                } else {
                    if (position >= itemCount - 4) {
                        // Selection is turned off for the last four positions before the
                        // interstitial is shown.
                        framesAdapter.setSelectable(false);
                    }
                    AdManager.showInterstitial(getApplicationContext(), () -> {
                        try {
                            openEditor();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 2);
                }
            } catch (ActivityNotFoundException e) {
                // If no activity can handle the interstitial, the editor is opened directly.
                openEditor();
                e.printStackTrace();
            }
        } else if (fromClass.equals("GreetingsPack")) {
            // Pack taps keep the raw grid position, ad slot included, which is the form
            // startPackDownload uses to index galleryItems.
            selectedPosition = position;
            if (NetworkUtils.isNetworkAvailable(this)) {
                showWatchVideoDialog();

            } else {
                FancyToast.makeText(
                                getApplicationContext(),
                                "No Internet",
                                Toast.LENGTH_SHORT,
                                FancyToast.ERROR,
                                false)
                        .show();
            }
        }
    }

    private void showLoadingVideoDialog() {
        try {
            // The dialog is made 90% of the screen width: on a 1080 pixel wide screen it is 972
            // pixels wide.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int mWidth = metrics.widthPixels;
            if (loadingVideoDialog.getWindow() != null) {
                loadingVideoDialog
                        .getWindow()
                        .setBackgroundDrawableResource(R.color.transparent);
                // Below Android 11 the dialog window is made fullscreen with a flag; from Android
                // 11 the activity window's insets controller hides the status bars instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    loadingVideoDialog
                            .getWindow()
                            .setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    final WindowInsetsController insetsController = getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }

                }
            }

            @SuppressLint("InflateParams")
            View cv = LayoutInflater.from(this).inflate(R.layout.load_video, null, false);
            loadingVideoDialog.setContentView(cv);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(loadingVideoDialog.getWindow().getAttributes());
            params.width = (int) (mWidth * 0.9f);
            params.gravity = Gravity.CENTER;
            loadingVideoDialog.getWindow().setAttributes(params);

            FrameLayout closeFrameLayout = (FrameLayout) cv.findViewById(R.id.close_dialog_frame_layout);

            ProgressBar progressBar = (ProgressBar) cv.findViewById(R.id.loading_progress_bar);

            Drawable drawable = progressBar.getIndeterminateDrawable();

            // Tints the spinner's indeterminate drawable with the app's primary blue.
            DrawableTinter.tint(drawable, getResources().getColor(R.color.blueColorPrimary));

            closeFrameLayout.setOnClickListener(v -> {

                if (loadingVideoDialog != null && loadingVideoDialog.isShowing()) {
                    loadingVideoDialog.dismiss();
                }
            });

            if (loadingVideoDialog != null && !loadingVideoDialog.isShowing() && !isFinishing()) {
                loadingVideoDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void showWatchVideoDialog() {
        try {
            // Same fullscreen handling as showLoadingVideoDialog, chosen by Android version.
            if (watchVideoDialog.getWindow() != null) {
                watchVideoDialog
                        .getWindow()
                        .setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    watchVideoDialog
                            .getWindow()
                            .setFlags(
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    final WindowInsetsController insetsController = getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                }
            }

            @SuppressLint("InflateParams")
            View cv = LayoutInflater.from(this).inflate(R.layout.watch_video_download_dialog, null, false);
            watchVideoDialog.setContentView(cv);

            RelativeLayout closeFrameLayout = (RelativeLayout) cv.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout watchFrameLayout = (RelativeLayout) cv.findViewById(R.id.watch_frame_layout);
            TextView textView = (TextView) cv.findViewById(R.id.tv_conform_text);
            textView.setText(getString(R.string.watch_a_video_to_get_this_pack_for_free));

            closeFrameLayout.setOnClickListener(v -> {
                if (watchVideoDialog != null && watchVideoDialog.isShowing())
                    watchVideoDialog.dismiss();
            });

            // The watch action runs 250 ms after the tap. Inside the lambdas this still refers to
            // the activity, so the reward listener and the rewarded ad are bound to it.
            watchFrameLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    pendingAdShow = false;
                    if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                        watchVideoDialog.dismiss();
                    }

                    AdManager.setRewardListener(new FramesSelectionCallback(this));
                    // If a rewarded ad is ready it is shown at once; otherwise the loading dialog
                    // is shown instead.
                    if (AdManager.isRewardedAdLoaded()) {
                        AdManager.showRewardedAd(this);
                    } else {
                        showLoadingVideoDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 250));

            // Not shown again if already visible or if the activity is finishing, which would fail
            // on a closing window.
            if (watchVideoDialog != null && !watchVideoDialog.isShowing() && !isFinishing()) {
                watchVideoDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
