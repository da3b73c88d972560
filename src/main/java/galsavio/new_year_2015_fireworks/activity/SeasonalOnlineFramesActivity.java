/*
 * Shows a two-column grid of seasonal photo frames. The grid mixes frames already saved in the
 * app's external files directory, frames still to download, and native ad cells at fixed
 * positions. On start, FrameListLoadTask uses the icon and frame link lists passed in the intent,
 * or fetches a JSON catalog when none are given, and then prepareFrameMaps, loadDownloadedFiles,
 * collectPendingFrames and populateGrid build frameItems and the adapter. A tap arrives in report:
 * a position below totalItems leads through an interstitial to the photo picker and then the edit
 * screen, while any other position asks for confirmation and runs FrameBitmapTask, which saves the
 * image and rebuilds the list. Both tasks and onActivityResult rewrite the shared fields
 * downloadedFiles, pendingFiles and frameItems, and each rebuild rereads the disk before putting
 * the ad slots back.
 */
package galsavio.new_year_2015_fireworks.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.NetworkUtils;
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
import galsavio.new_year_2015_fireworks.http.HttpFetcher;
import galsavio.new_year_2015_fireworks.permission.StoragePermissionHelper;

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
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements ColorMath; computeChannel and report below are its overrides, and the adapter is
 * built with this activity as its second argument.
 */
public class SeasonalOnlineFramesActivity extends AppCompatActivity implements ColorMath {
    /**
     * Absolute path of the seasonal frames cache; it is set in onCreate before any task reads it.
     */
    private String framesDirectory = null;
    /**
     * selectedPosition is the frameItems index of the tapped cell, downloadCount the number of
     * icon links, seasonalSlotCount how many ad slots (0 to 5) populateGrid inserted, and
     * extraItems how many of those slots fall inside the downloaded part of the grid.
     */
    private int selectedPosition, iconWidth, iconHeight, downloadCount, extraItems,seasonalSlotCount;
    /**
     * downloadedFiles holds absolute paths of cached png/jpg frames sorted by name; pendingFiles
     * holds the icon links of catalog frames whose image is not on disk yet.
     */
    private final ArrayList<String> downloadedFiles = new ArrayList<>(), pendingFiles = new ArrayList<>();
    /**
     * Maps each icon link to the full-size frame link at the same index; FrameBitmapTask looks up
     * the download URL here.
     */
    private final HashMap<String, String> frameUrls = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private final HashMap<String, String> frameStates = new HashMap<>();
    /**
     * Mirror of the adapter's list, ad slots included, so indexes here match adapter positions.
     */
    private final ArrayList<ValueHolder> frameItems = new ArrayList<>();
    private RecyclerView framesView;
    private FrameListLoadTask frameListTask;
    private FrameBitmapTask frameBitmapTask;
    private FrameAdapter framesAdapter;
    /**
     * Grid scroll state restored from a saved bundle and applied once the layout manager is
     * attached.
     */
    private Parcelable savedLayoutState;
    private Dialog framesDialog, noInternetDialog;
    /**
     * signatureConstant becomes the signature of every pending item and is passed on to the edit
     * screen.
     */
    private String signatureConstant, seasonTitle, seasonDescription,seasonalIconPath;
    private ArrayList<String> iconLinks = new ArrayList<>(), frameLinks = new ArrayList<>();
    private NativeAdManager adManager;
    private LoadingDialog progressIndicator;
    private TextView errorTextView, titleView;
    /**
     * versionMatched false on entry means the cached frames belong to an older catalog and are
     * wiped; newFramesUpdated decides whether back press returns the new catalog to the caller;
     * isActivityResult and isResultProcessing track an edit round-trip across recreation.
     */
    private boolean versionMatched, newFramesUpdated, seasonalSlotsEnabled, isActivityResult, isResultProcessing;

    // Ad slots sit at positions 8, 17, 26, 35 and 44; these copy them from the current list into a new one.
    private void insertSeasonalSlot1(ArrayList<ValueHolder> list) {
        // The ad item is read from the activity's current frameItems, so the ad already loaded for
        // slot 8 carries into the new list.
        list.add(8, frameItems.get(8));
    }

    private void insertSeasonalSlot2(ArrayList<ValueHolder> list) {
        // Slots are added in ascending order because each add shifts later items by one; adding 8
        // first and then 17 leaves both at their final indexes.
        insertSeasonalSlot1(list);
        list.add(17, frameItems.get(17));
    }

    private void insertSeasonalSlot3(ArrayList<ValueHolder> list) {
        insertSeasonalSlot2(list);
        // Example: with three slots, the list gets cells at 8, then 17, then 26, which together
        // match what populateGrid built.
        list.add(26, frameItems.get(26));
    }

    private void insertSeasonalSlot4(ArrayList<ValueHolder> list) {
        insertSeasonalSlot3(list);
        list.add(35, frameItems.get(35));
    }

    private void insertSeasonalSlot5(ArrayList<ValueHolder> list) {
        insertSeasonalSlot4(list);
        // Calling the five-slot version requires frameItems to hold at least 45 entries, which
        // populateGrid guaranteed when it set seasonalSlotCount to 5.
        list.add(44, frameItems.get(44));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_frames);
        try {
            // A fresh start reads the catalog data passed by the caller; a recreation restores the
            // same keys that onSaveInstanceState wrote, plus the round-trip flags and scroll
            // state.
            if (savedInstanceState == null) {
                final Bundle bundle = getIntent().getExtras();
                // Icon width and height only pick the grid orientation and sizes; equal values
                // give a square layout.
                iconWidth = bundle.getInt("icon_width", 0);
                iconHeight = bundle.getInt("icon_height", 0);
                versionMatched = bundle.getBoolean("versionCodeMatched", false);
                signatureConstant = bundle.getString("signatureConstant", "0");
                seasonTitle = bundle.getString("seasonTitle");
                iconLinks = bundle.getStringArrayList("icon_list");
                frameLinks = bundle.getStringArrayList("frame_list");
            } else {
                selectedPosition = savedInstanceState.getInt("itemPosition", 0);
                iconWidth = savedInstanceState.getInt("icon_width", 0);
                iconHeight = savedInstanceState.getInt("icon_height", 0);
                versionMatched = savedInstanceState.getBoolean("versionCodeMatched", false);
                newFramesUpdated = savedInstanceState.getBoolean("newFramesUpdated", false);
                seasonTitle = savedInstanceState.getString("seasonTitle");
                seasonDescription = savedInstanceState.getString("seasonDescription");
                seasonalIconPath = savedInstanceState.getString("seasonalIconPath");
                signatureConstant = savedInstanceState.getString("signatureConstant", "0");
                iconLinks = savedInstanceState.getStringArrayList("icon_list");
                frameLinks = savedInstanceState.getStringArrayList("frame_list");
                isActivityResult = savedInstanceState.getBoolean("isActivityResult", false);
                isResultProcessing = savedInstanceState.getBoolean("isResultProcessStarted", false);
                savedLayoutState = savedInstanceState.getParcelable("rPosition");
            }
            // Missing lists become empty so FrameListLoadTask takes the network fetch path instead
            // of failing on null.
            if (iconLinks == null) iconLinks = new ArrayList<>();
            if (frameLinks == null) frameLinks = new ArrayList<>();
            // Frames are cached in a dot-prefixed subfolder of the app-specific external files
            // directory.
            framesDirectory = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Seasonal Frames";
            framesView = findViewById(R.id.framesView);
            titleView = findViewById(R.id.title);
            // One spinner dialog is shared by both tasks; each changes the label before showing
            // it.
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            loadingDialog.setDimAmount(0.5f);
            loadingDialog.setCornerRadius(2f);
            loadingDialog.setCancellable(false);
            loadingDialog.setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600));
            loadingDialog.setAnimationSpeed(2);
            progressIndicator = loadingDialog;
            // The no-internet dialog is created once here, while its content and buttons are set
            // up on each showNoInternetDialog call.
            noInternetDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noInternetDialog.setCancelable(false);
            noInternetDialog.setCanceledOnTouchOutside(false);
            // Loading starts at once; the grid is attached only when populateGrid posts to the UI
            // thread.
            frameListTask = new FrameListLoadTask();
            frameListTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the frame catalog off the UI thread, builds the grid data, and on completion prepares
     * the download confirmation dialog.
     */
    private class FrameListLoadTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The isShowing check keeps a retry from stacking a second show on a spinner that
                // is already visible.
                if (progressIndicator != null && !progressIndicator.isShowing()) {
                    progressIndicator.setLabel("Loading...", getResources().getColor(R.color.grey_600));
                    progressIndicator.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Takes one of two paths. If link lists were passed in, it uses them and clears the cache
         * when the version did not match. Otherwise, when online, it downloads the JSON catalog,
         * fills the lists and CollageConfig.frameParams, updates the stored version, and sets
         * signatureConstant. An empty result or no network opens the retry dialog on the UI
         * thread.
         */
        @Override
        protected String doInBackground(String param) {
            try {
                // The ad manager is fetched here because populateGrid, reached through
                // prepareFrameMaps, reads a preloaded ad from it.
                adManager = NativeAdManager.getInstance();
                final File fileDir = new File(framesDirectory);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // Title updates go through runOnUiThread because this runs on the worker thread.
                if (seasonTitle != null && titleView != null)
                    runOnUiThread(() -> titleView.setText(seasonTitle));
                if (iconLinks != null && frameLinks != null && iconLinks.size() > 0 && frameLinks.size() > 0) {
                    // The caller's lists come from a different catalog version, so stale cached
                    // images are removed before the pending list is built; the flag is then set so
                    // later passes keep the cache.
                    if (!versionMatched) {
                        if (fileDir.exists()) deleteRecursively(fileDir);
                        versionMatched = true;
                    }
                    prepareFrameMaps();
                } else {
                    try {
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            SharedPreferences versionData = getApplicationContext().getSharedPreferences("version", 0);
                            // The stored catalog version defaults to "3" when nothing has been
                            // saved yet.
                            String mVersion = versionData.getString("version_number", "3");
                            String response = new HttpFetcher().fetch("https://content.example/seasonal/seasonal_online_frames.txt");
                            if (response != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    JSONObject versionObj = jsonObj.getJSONObject("version");
                                    String newVer = versionObj.getString("number");
                                    JSONObject textContent = jsonObj.getJSONObject("text_content");
                                    seasonTitle = textContent.getString("title");
                                    seasonDescription = textContent.getString("description");
                                    if (seasonTitle != null && titleView != null)
                                        runOnUiThread(() -> titleView.setText(seasonTitle));
                                    JSONObject icon = jsonObj.getJSONObject("main_icon");
                                    seasonalIconPath = icon.getString("main_icon_link");
                                    JSONArray array = jsonObj.getJSONArray("data");
                                    // frameParams is rebuilt from scratch so entries from an
                                    // earlier catalog do not linger.
                                    CollageConfig.frameParams.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        String ilink = obj.getString("image_link");
                                        String motions = obj.getString("icon_link");
                                        String ifParams = obj.getString("params");
                                        // Each entry's params string is split on commas with
                                        // optional spaces around them and keyed by the frame's
                                        // file name; an image_link ending in /f1.png with params
                                        // "1, 2,3" stores f1.png -> [1, 2, 3].
                                        CollageConfig.frameParams.put(ilink.substring(ilink.lastIndexOf('/') + 1), Arrays.asList(ifParams.split("\\s*,\\s*")));
                                        // iconLinks and frameLinks are appended in the same order,
                                        // so index i in both lists always refers to the same
                                        // catalog entry.
                                        iconLinks.add(motions);
                                        frameLinks.add(ilink);
                                    }
                                    // A version change persists the new number and, with storage
                                    // permission, wipes the cache so old images are not shown as
                                    // downloaded; newFramesUpdated makes back press return the new
                                    // catalog.
                                    if (!mVersion.equals(newVer)) {
                                        SharedPreferences.Editor editor = versionData.edit();
                                        editor.putString("version_number", newVer);
                                        editor.apply();
                                        if (StoragePermissionHelper.hasStoragePermission(SeasonalOnlineFramesActivity.this))
                                            if (fileDir.exists()) deleteRecursively(fileDir);
                                        versionMatched = true;
                                        newFramesUpdated = true;
                                    }
                                    // signatureConstant choice: stored "0" and new "0" gives "0";
                                    // stored "5" and new "0" keeps "5"; any other new value, such
                                    // as "7", is used as is.
                                    if (mVersion.equals("0") && newVer.equals("0")) {
                                        SeasonalOnlineFramesActivity.this.signatureConstant = "0";
                                    } else if (Integer.parseInt(mVersion) > 0 && newVer.equals("0")) {
                                        SeasonalOnlineFramesActivity.this.signatureConstant = mVersion;
                                    } else {
                                        SeasonalOnlineFramesActivity.this.signatureConstant = newVer;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // If parsing failed before any entry was added, the lists stay empty
                            // and the error dialog is shown instead of an empty grid.
                            if (iconLinks.size() > 0 && frameLinks.size() > 0)
                                prepareFrameMaps();
                            else
                                runOnUiThread(() -> {
                                    try {
                                        // showNoInternetDialog must run first because it assigns
                                        // errorTextView from the freshly inflated layout.
                                        showNoInternetDialog();
                                        errorTextView.setText(getString(R.string.unable_to_load_images));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                        } else
                            runOnUiThread(() -> {
                                try {
                                    showNoInternetDialog();
                                    errorTextView.setText(getString(R.string.no_internet));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after loading. It builds the yes/no dialog only once and hides the
         * spinner; the grid itself was already posted by populateGrid.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (framesDialog == null) {
                    framesDialog = new Dialog(SeasonalOnlineFramesActivity.this, R.style.DialogSlideAnimationTopDown);
                    framesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View dialogView = ((LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.frames_dialog, null);
                    framesDialog.setContentView(dialogView);
                    framesDialog.setCanceledOnTouchOutside(false);
                    framesDialog.setCancelable(true);
                    if (framesDialog.getWindow() != null) {
                        framesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        framesDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    RelativeLayout yes = dialogView.findViewById(R.id.yes);
                    RelativeLayout no = dialogView.findViewById(R.id.no);
                    yes.setOnClickListener(v -> {
                        try {
                            if (framesDialog != null && framesDialog.isShowing())
                                framesDialog.dismiss();
                            // The Yes button downloads the item stored in selectedPosition, which
                            // report set before it showed this dialog.
                            downloadFrame(selectedPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    no.setOnClickListener(v -> {
                        try {
                            if (framesDialog != null && framesDialog.isShowing())
                                framesDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                if (progressIndicator != null && progressIndicator.isShowing())
                    progressIndicator.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }

        /**
         * Fills the URL and status maps from the parallel lists, then rereads the disk, works out
         * what is pending, and builds the grid, in that order, since each step uses the previous
         * one's output. frameLinks must be at least as long as iconLinks.
         */
        private void prepareFrameMaps() {
            try {
                downloadCount = iconLinks.size();
                for (int i = 0; i < downloadCount; i++) {
                    frameUrls.put(iconLinks.get(i), frameLinks.get(i));
                    frameStates.put(iconLinks.get(i), "Download");
                }
                loadDownloadedFiles();
                collectPendingFrames();
                populateGrid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Deletes children before their parent, because File.delete removes a directory only when
         * it is empty.
         */
        private void deleteRecursively(File fileOrDirectory) {
            try {
                if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
                    for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                        deleteRecursively(child);
                fileOrDirectory.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds downloadedFiles from the cache directory, keeping only names ending in png or jpg,
     * sorted with FileNameComparator so the grid order stays the same between runs. The directory
     * is created if missing, which leaves the list empty.
     */
    private void loadDownloadedFiles() {
        try {
            downloadedFiles.clear();
            if (framesDirectory != null) {
                File rootDir = new File(framesDirectory);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                File[] files = rootDir.listFiles();
                if (files != null && files.length > 0) {
                    Arrays.sort(files, FileNameComparator.INSTANCE);
                    for (File file : files) {
                        String path = file.getName();
                        if (path.endsWith("png") || path.endsWith("jpg")) {
                            downloadedFiles.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pos is an index into frameItems and is passed to the task as a string, since the task's
     * input type is String.
     */
    private void downloadFrame(int pos) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            frameBitmapTask = new FrameBitmapTask();
            frameBitmapTask.execute(String.valueOf(pos));
        } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    /**
     * Downloads one frame image, saves it as PNG in the cache, and builds a fresh item list into
     * its own frameItems, which shadows the activity's field. onPostExecute hands that list to the
     * adapter, copies the adapter's items back into the activity's frameItems, and clears its own
     * list.
     */
    private class FrameBitmapTask extends BackgroundTask<String, Bitmap, Bitmap> {
        private File tempFile = null;
        private final ArrayList<ValueHolder> frameItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressIndicator != null && !progressIndicator.isShowing()) {
                    progressIndicator.setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600));
                    progressIndicator.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Resolves the frame URL from the icon link stored at idx, decodes the HTTP response into
         * a bitmap, writes it into the cache and rebuilds the list. Any exception is logged and
         * whatever bitmap exists at that point is returned, so onPostExecute shows the error toast
         * when the result is null.
         */
        @Override
        protected Bitmap doInBackground(String index) {
            int idx = Integer.parseInt(index);
            Bitmap bitmap = null;
            InputStream input = null;
            FileOutputStream outputStream = null;
            try {
                final File fileDir = new File(framesDirectory);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // The value of a pending item is its icon link, which is the key of frameUrls.
                String key = SeasonalOnlineFramesActivity.this.frameItems.get(idx).getValue().toString();
                final URL url = new URL(frameUrls.get(key));
                String path = url.getPath();
                String fileName = null;
                if (path != null) {
                    int lastIndexOf = path.lastIndexOf('/');
                    // The name keeps its leading slash; File(parent, child) still places it
                    // directly inside the cache directory, with the same name that
                    // collectPendingFrames compares against.
                    fileName = path.substring(lastIndexOf);
                }
                if (fileName != null) {
                    tempFile = new File(fileDir, fileName);
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                // If a full decode runs out of memory, decodeSampled is tried with a sample size
                // of 2.
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (OutOfMemoryError e) {
                    // Retry with a downsampled decode
                    bitmap = decodeSampled(input, 1);
                    e.printStackTrace();
                }
                // The file is created only once a bitmap exists, so a failed decode leaves no
                // empty file behind.
                if (tempFile != null && bitmap != null) {
                    outputStream = new FileOutputStream(tempFile);
                }
                if (bitmap != null && outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (tempFile != null) {
                    new MediaScanner(SeasonalOnlineFramesActivity.this, tempFile.getAbsolutePath());
                }
                if (tempFile != null && bitmap != null) {
                    // The list is rebuilt here, off the UI thread, so that it already includes the
                    // new file; onPostExecute only publishes it.
                    rebuildFrameList();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (IndexOutOfBoundsException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        /**
         * Repeats the grid assembly: downloaded paths first, each signed with length@lastModified
         * so a changed file gets a new signature, then pending icon links signed with
         * signatureConstant, then the same number of ad slots as before, taken from the current
         * list.
         */
        private void rebuildFrameList() {
            try {
                loadDownloadedFiles();
                collectPendingFrames();
                for (int i = 0; i < downloadedFiles.size(); i++) {
                    ValueHolder valueHolder = new ValueHolder();
                    valueHolder.setValue(downloadedFiles.get(i));
                    File file = new File(downloadedFiles.get(i));
                    valueHolder.setSignature(file.length() + "@" + file.lastModified());
                    frameItems.add(valueHolder);
                }
                for (int i = 0; i < pendingFiles.size(); i++) {
                    String key = pendingFiles.get(i);
                    ValueHolder valueHolder = new ValueHolder();
                    valueHolder.setValue(key);
                    valueHolder.setSignature(signatureConstant);
                    valueHolder.setStatus(frameStates.get(key));
                    frameItems.add(valueHolder);
                }
                // The slot count is not recomputed, so the new list has as many ad cells as the
                // grid already has.
                if (seasonalSlotsEnabled) {
                    if (seasonalSlotCount == 1)
                        insertSeasonalSlot1(frameItems);
                    else if (seasonalSlotCount == 2)
                        insertSeasonalSlot2(frameItems);
                    else if (seasonalSlotCount == 3)
                        insertSeasonalSlot3(frameItems);
                    else if (seasonalSlotCount == 4)
                        insertSeasonalSlot4(frameItems);
                    else if (seasonalSlotCount == 5)
                        insertSeasonalSlot5(frameItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Publishes the rebuilt list, sets how many leading cells count as downloaded, highlights
         * and scrolls to the last of them. With no bitmap or an empty list it shows the network
         * error toast instead. The task's list is cleared on both paths.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (progressIndicator != null && progressIndicator.isShowing())
                    progressIndicator.dismiss();
                if (bitmap != null && frameItems.size() > 0) {
                    framesAdapter.updateItems(frameItems);
                    if (seasonalSlotsEnabled) {
                        // With ads, the downloaded range also covers the ad cells inside it; 20
                        // saved frames give 2 such cells and a count of 22.
                        extraItems = computePageCount();
                        int totalItems = totalItemCount();
                        framesAdapter.setDownloadedCount(totalItems);
                        framesAdapter.setHighlightLast(true);
                        framesView.scrollToPosition(totalItems - 1);
                    } else {
                        framesAdapter.setDownloadedCount(downloadedFiles.size());
                        framesAdapter.setHighlightLast(true);
                        framesView.scrollToPosition(downloadedFiles.size() - 1);
                    }
                    // The activity's mirror is refilled from the adapter so later index lookups
                    // match what is on screen.
                    SeasonalOnlineFramesActivity.this.frameItems.clear();
                    SeasonalOnlineFramesActivity.this.frameItems.addAll(framesAdapter.getItems());
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
                frameItems.clear();
            } catch (Exception e) {
                e.printStackTrace();
                frameItems.clear();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Number of leading grid cells before the first pending frame: saved frames plus the ad cells
     * among them.
     */
    private int totalItemCount() {
        return downloadedFiles.size() + extraItems;
    }

    /**
     * Counts the ad cells that fall among the saved frames: 8 or fewer frames give 0, 9 to 16 give
     * 1, 25 to 32 give 3, and anything above 32 is capped at 4.
     */
    private int computePageCount() {
        if (downloadedFiles.size() <= 8) return 0;
        else if (downloadedFiles.size() <= 16) return 1;
        else if (downloadedFiles.size() <= 24) return 2;
        else if (downloadedFiles.size() <= 32) return 3;
        else return 4;
    }

    private void openPhotoSelection() {
        try {
            // Request code 1235 is matched in onActivityResult to forward the picked image to the
            // edit screen.
            startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 1235);
        } catch (NullPointerException e) {
            e.printStackTrace();
            runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "Error! Please go back and come again", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh native ad on the UI thread and, when it arrives, puts it into the existing
     * holder at position, both in frameItems and in the adapter. This replaces the preloaded ad
     * that populateGrid put there.
     */
    private void loadNativeAd(int position) {
        runOnUiThread(() -> new AdLoader.Builder(getApplicationContext(), getString(R.string.wall_beach_romantic_valentine_native_id))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    try {
                        final ValueHolder valueHolder = frameItems.get(position);
                        valueHolder.setValue(unifiedNativeAd);
                        // The adapter update is posted to the UI thread because the load
                        // callback's thread is not set here.
                        runOnUiThread(() -> framesAdapter.updateItem(position, valueHolder));
                        frameItems.set(position, valueHolder);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .build().loadAd(new AdRequest.Builder().build()));
    }

    /**
     * Fills pendingFiles with the icon link of every catalog entry whose frame file name, taken
     * after the last slash of its frame link, is not in the cache directory. An empty or missing
     * directory makes every entry pending.
     */
    private void collectPendingFrames() {
        try {
            pendingFiles.clear();
            File fileDir = new File(framesDirectory);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File[] files = fileDir.listFiles();
            if (files != null && files.length > 0) {
                boolean isAvailable = false;
                // isAvailable is reset after each match so that one found frame does not mark the
                // next entries as present.
                for (int i = 0; i < frameLinks.size(); i++) {
                    for (File file : files) {
                        if (frameLinks.get(i).substring(frameLinks.get(i).lastIndexOf("/") + 1).equals(file.getName())) {
                            isAvailable = true;
                            break;
                        }
                    }
                    if (!isAvailable) {
                        pendingFiles.add(iconLinks.get(i));
                    } else {
                        isAvailable = false;
                    }
                }
            } else {
                for (int i = 0; i < iconLinks.size(); i++) {
                    pendingFiles.add(iconLinks.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds frameItems from saved frames followed by pending ones, inserts ad holders at 8, 17,
     * 26, 35 and 44 while the list is long enough, and creates the adapter. If a preloaded ad
     * exists, it fills every slot with it and requests a fresh ad for each slot. Finally it posts
     * the RecyclerView setup to the UI thread.
     */
    private void populateGrid() {
        try {
            NativeAdHolder nativeAdHolder = adManager.getValentineAd();
            // Cleared first because a retry or a reload after a cancelled edit calls this again on
            // the same list.
            frameItems.clear();
            for (int i = 0; i < downloadedFiles.size(); i++) {
                ValueHolder valueHolder = new ValueHolder();
                valueHolder.setValue(downloadedFiles.get(i));
                File file = new File(downloadedFiles.get(i));
                valueHolder.setSignature(file.length() + "@" + file.lastModified());
                frameItems.add(valueHolder);
            }
            for (int i = 0; i < pendingFiles.size(); i++) {
                String key = pendingFiles.get(i);
                ValueHolder valueHolder = new ValueHolder();
                valueHolder.setValue(key);
                valueHolder.setSignature(signatureConstant);
                valueHolder.setStatus(frameStates.get(key));
                frameItems.add(valueHolder);
            }
            // Equal icon width and height select the square layout; any other pair selects
            // vertical.
            String orientation = iconWidth == iconHeight ? "SQUARE" : "VERTICAL";
            // Slots are added only while each one would have at least one item after it: 10 items
            // get a slot at 8 and become 11, while 18 items become 19 after the first insert and
            // get a second slot at 17.
            if (frameItems.size() >= 10) {
                ValueHolder valueHolder1 = null;
                ValueHolder valueHolder2 = null;
                ValueHolder valueHolder3 = null;
                ValueHolder valueHolder4 = null;
                ValueHolder valueHolder5 = new ValueHolder();
                frameItems.add(8, valueHolder5);
                seasonalSlotCount = 1;
                if (frameItems.size() >= 19) {
                    valueHolder1 = new ValueHolder();
                    frameItems.add(17, valueHolder1);
                    seasonalSlotCount = 2;
                }
                if (frameItems.size() >= 28) {
                    valueHolder2 = new ValueHolder();
                    frameItems.add(26, valueHolder2);
                    seasonalSlotCount = 3;
                }
                if (frameItems.size() >= 37) {
                    valueHolder3 = new ValueHolder();
                    frameItems.add(35, valueHolder3);
                    seasonalSlotCount = 4;
                }
                if (frameItems.size() >= 46) {
                    valueHolder4 = new ValueHolder();
                    frameItems.add(44, valueHolder4);
                    seasonalSlotCount = 5;
                }
                seasonalSlotsEnabled = true;
                // extraItems is computed from the saved-frame count only, so pending frames never
                // raise the downloaded range.
                extraItems = computePageCount();
                framesAdapter = new FrameAdapter(this, this, orientation, iconWidth, iconHeight);
                framesAdapter.setItems(frameItems);
                framesAdapter.setDownloadedCount(totalItemCount());
                // Without a preloaded ad the holders stay empty, and no per-slot requests are
                // made.
                if (nativeAdHolder != null) {
                    valueHolder5.setValue(nativeAdHolder.getAd());
                    frameItems.set(8, valueHolder5);
                    framesAdapter.updateItem(8, valueHolder5);
                    loadNativeAd(8);
                    if (valueHolder1 != null) {
                        valueHolder1.setValue(nativeAdHolder.getAd());
                        frameItems.set(17, valueHolder1);
                        framesAdapter.updateItem(17, valueHolder1);
                        loadNativeAd(17);
                    }
                    if (valueHolder2 != null) {
                        valueHolder2.setValue(nativeAdHolder.getAd());
                        frameItems.set(26, valueHolder2);
                        framesAdapter.updateItem(26, valueHolder2);
                        loadNativeAd(26);
                    }
                    if (valueHolder3 != null) {
                        valueHolder3.setValue(nativeAdHolder.getAd());
                        frameItems.set(35, valueHolder3);
                        framesAdapter.updateItem(35, valueHolder3);
                        loadNativeAd(35);
                    }
                    if (valueHolder4 != null) {
                        valueHolder4.setValue(nativeAdHolder.getAd());
                        frameItems.set(44, valueHolder4);
                        framesAdapter.updateItem(44, valueHolder4);
                        loadNativeAd(44);
                    }
                }
            } else {
                framesAdapter = new FrameAdapter(this, this, orientation, iconWidth, iconHeight);
                framesAdapter.setItems(frameItems);
                framesAdapter.setDownloadedCount(downloadedFiles.size());
            }
            // Two columns: view type 2126 takes one column, and 2226 spans both.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final int itemType = framesAdapter.getItemViewType(position);
                    switch (itemType) {
                        case 2126:
                            return 1;
                        case 2226:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });
            // Views are touched only on the UI thread, because this method is reached from the
            // loading task's background thread.
            runOnUiThread(() -> {
                try {
                    framesView.setHasFixedSize(true);
                    framesView.setLayoutManager(gridLayoutManager);
                    framesView.setAdapter(framesAdapter);
                    // Saved scroll state is applied after the adapter is set, so it has items to
                    // restore against.
                    if (savedLayoutState != null)
                        gridLayoutManager.onRestoreInstanceState(savedLayoutState);
                    if (!NetworkUtils.isNetworkAvailable(SeasonalOnlineFramesActivity.this))
                        FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes with inSampleSize set to 2 to the power of iteration: iteration 1 gives 2, which
     * halves each dimension, and each further level doubles the factor. On another out-of-memory
     * error it calls itself with the next level.
     */
    private Bitmap decodeSampled(final InputStream input, final int iteration) {
        Bitmap sampledBitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, iteration);
            sampledBitmap = BitmapFactory.decodeStream(input, null, options);
        } catch (final OutOfMemoryError error) {
            decodeSampled(input, iteration + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampledBitmap;
    }

    // Ad slot positions use the ad channel, all others the background one.
    @Override
    public int computeChannel(final int position, final int backgroundChannel, final int adMobChannel) {
        // Example: position 17 returns adMobChannel and position 18 returns backgroundChannel; the
        // list must match the slot indexes used by populateGrid.
        return (position == 8 || position == 17 || position == 26 || position == 35 || position == 44) ? adMobChannel : backgroundChannel;
    }

    @Override
    public int computeArgb(int first, int second, int third, int fourth) {
        return 0;
    }

    @Override
    public int computeAlpha(int first, int second, int third) {
        return 0;
    }

    /**
     * Rebuilds the retry dialog's content on each call, sizes it to 90% of the screen width (1080
     * px gives 972), and wires Retry to rerun the loading task and Close to finish the activity.
     * errorTextView is reassigned here, so callers set the message only after this returns.
     */
    private void showNoInternetDialog() {
        try {
            final int screenWidth = getResources().getDisplayMetrics().widthPixels;
            if (noInternetDialog.getWindow() != null) {
                noInternetDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                // On API 30 and later the status bar of the activity's own window is hidden; older
                // versions set the fullscreen flag on the dialog window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    noInternetDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            final View retryView = LayoutInflater.from(this).inflate(R.layout.no_internet_dialog, null, false);
            noInternetDialog.setContentView(retryView);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(noInternetDialog.getWindow().getAttributes());
            layoutParams.width = (int) (screenWidth * 0.9f);
            layoutParams.gravity = Gravity.CENTER;
            noInternetDialog.getWindow().setAttributes(layoutParams);
            final TextView retry = retryView.findViewById(R.id.try_again);
            final TextView cancel = retryView.findViewById(R.id.close);
            errorTextView = retryView.findViewById(R.id.error_text_view);
            retry.setOnClickListener(v -> {
                try {
                    if (noInternetDialog != null && noInternetDialog.isShowing())
                        noInternetDialog.dismiss();
                    frameListTask = new FrameListLoadTask();
                    frameListTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            cancel.setOnClickListener(v -> {
                try {
                    if (noInternetDialog != null && noInternetDialog.isShowing())
                        noInternetDialog.dismiss();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The isFinishing check avoids showing a dialog on an activity that is closing.
            if (noInternetDialog != null && !noInternetDialog.isShowing() && !isFinishing())
                noInternetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles three results. A picked image is forwarded to the edit screen with the catalog data.
     * A successful edit rebuilds the grid from disk, keeping the same ad slots. A cancelled edit
     * reloads the catalog from the network after a 2 second delay.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1235 && resultCode == RESULT_OK) {
            try {
                // The edit screen gets selectedPosition and both link lists so it can match the
                // chosen frame.
                final Uri uri = data.getParcelableExtra("image_uri");
                final Intent intent = new Intent(this.getApplicationContext(), SeasonalOnlineFramesEditActivity.class);
                intent.putExtra("image_uri", uri);
                intent.putExtra("signatureConstant", signatureConstant);
                intent.putExtra("position", selectedPosition);
                intent.putExtra("icon_width", iconWidth);
                intent.putExtra("icon_height", iconHeight);
                intent.putStringArrayListExtra("icon_list", iconLinks);
                intent.putStringArrayListExtra("frame_list", frameLinks);
                startActivityForResult(intent, 3245);
                // Marks a round trip in progress; onSaveInstanceState turns it into
                // isActivityResult if the activity is recreated meanwhile.
                isResultProcessing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3245 && resultCode == RESULT_OK) {
            try {
                // After a recreation during editing, isActivityResult is true and the rebuild is
                // skipped; the flag is then reset for later results.
                if (data != null && !isActivityResult) {
                    loadDownloadedFiles();
                    collectPendingFrames();
                    ArrayList<ValueHolder> list = new ArrayList<>();
                    for (int i = 0; i < downloadedFiles.size(); i++) {
                        ValueHolder valueHolder = new ValueHolder();
                        valueHolder.setValue(downloadedFiles.get(i));
                        File file = new File(downloadedFiles.get(i));
                        valueHolder.setSignature(file.length() + "@" + file.lastModified());
                        list.add(valueHolder);
                    }
                    for (int i = 0; i < pendingFiles.size(); i++) {
                        String key = pendingFiles.get(i);
                        ValueHolder valueHolder = new ValueHolder();
                        valueHolder.setValue(key);
                        valueHolder.setSignature(signatureConstant);
                        valueHolder.setStatus(frameStates.get(key));
                        list.add(valueHolder);
                    }
                    // Reuses the existing ad cells through the insert helpers, so frameItems must
                    // still hold the previous grid at this point.
                    if (seasonalSlotsEnabled) {
                        if (seasonalSlotCount == 1)
                            insertSeasonalSlot1(list);
                        else if (seasonalSlotCount == 2)
                            insertSeasonalSlot2(list);
                        else if (seasonalSlotCount == 3)
                            insertSeasonalSlot3(list);
                        else if (seasonalSlotCount == 4)
                            insertSeasonalSlot4(list);
                        else if (seasonalSlotCount == 5)
                            insertSeasonalSlot5(list);
                    }
                    framesAdapter.updateItems(list);
                    if (seasonalSlotsEnabled) {
                        extraItems = computePageCount();
                        int totalData = totalItemCount();
                        framesAdapter.setDownloadedCount(totalData);
                        // Unlike a fresh download, a return from editing does not highlight the
                        // last saved frame.
                        framesAdapter.setHighlightLast(false);
                        framesView.scrollToPosition(totalData - 1);
                    } else {
                        framesAdapter.setDownloadedCount(downloadedFiles.size());
                        framesAdapter.setHighlightLast(false);
                        framesView.scrollToPosition(downloadedFiles.size() - 1);
                    }
                    list.clear();
                    frameItems.clear();
                    frameItems.addAll(framesAdapter.getItems());
                    isResultProcessing = false;
                }
                isActivityResult = false;
                isResultProcessing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3245 && resultCode == RESULT_CANCELED) {
            // Clearing both lists makes the reload fetch the catalog again rather than reuse the
            // intent data; with no network nothing happens.
            if (NetworkUtils.isNetworkAvailable(SeasonalOnlineFramesActivity.this))
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        iconLinks.clear();
                        frameLinks.clear();
                        frameListTask = new FrameListLoadTask();
                        frameListTask.execute();
                        isResultProcessing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 2000);
        }
    }

    /**
     * Called with a tapped grid position. Positions below totalItems open the picker after an
     * interstitial; any other position is stored and opens the download confirmation when online.
     */
    @Override
    public void report(final int position, final int totalItems, final String link) {
        try {
            if (position < totalItems) {
                // Skip the ad slots in front of the position when all frames plus ads are shown
                if (framesAdapter.getItemCount() == downloadCount + seasonalSlotCount) {
                    if (position < 8) {
                        selectedPosition = position;
                    } else if (position < 17) {
                        selectedPosition = position - 1;
                    } else if (position < 26) {
                        selectedPosition = position - 2;
                    } else if (position < 35) {
                        selectedPosition = position - 3;
                    } else if (position < 44) {
                        selectedPosition = position - 4;
                    } else {
                        selectedPosition = position - 5;
                    }
                } else {
                    // In any other case the raw adapter position is kept, which is what
                    // downloadFrame uses to index frameItems.
                    selectedPosition = position;
                }
                try {
                    // Tapping the last item in the range turns off its highlight.
                    if (position == totalItems - 1)
                        framesAdapter.setHighlightLast(false);
                    // The photo picker opens from the interstitial callback, so the picker waits
                    // on the ad flow.
                    AdManager.showInterstitial(SeasonalOnlineFramesActivity.this.getApplicationContext(), () -> {
                        try {
                            openPhotoSelection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The raw position is kept here because the Yes button passes it to downloadFrame,
                // which reads frameItems at that index.
                selectedPosition = position;
                if (NetworkUtils.isNetworkAvailable(SeasonalOnlineFramesActivity.this)) {
                    if (framesDialog != null && !framesDialog.isShowing())
                        framesDialog.show();
                } else
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a newer catalog was loaded, it returns the lists, titles, icon path, signature and
     * version flag so the caller can relaunch with them; otherwise it behaves as a normal back
     * press.
     */
    @Override
    public void onBackPressed() {
        if (newFramesUpdated) {
            final Intent data = new Intent();
            data.putExtra("icon_width", iconWidth);
            data.putExtra("icon_height", iconHeight);
            data.putExtra("seasonTitle", seasonTitle);
            data.putExtra("seasonDescription",seasonDescription);
            data.putExtra("signatureConstant", signatureConstant);
            data.putStringArrayListExtra("icon_list", iconLinks);
            data.putStringArrayListExtra("frame_list", frameLinks);
            data.putExtra("versionCodeMatched", versionMatched);
            data.putExtra("seasonalIconPath",seasonalIconPath);
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes the keys onCreate restores. isActivityResult is written only while an edit round trip
     * is in progress.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("itemPosition", selectedPosition);
            outState.putInt("icon_width", iconWidth);
            outState.putInt("icon_height", iconHeight);
            outState.putBoolean("isResultProcessStarted", isResultProcessing);
            outState.putString("seasonTitle", seasonTitle);
            outState.putString("seasonDescription", seasonDescription);
            outState.putString("seasonalIconPath", seasonalIconPath);
            outState.putString("signatureConstant", signatureConstant);
            outState.putStringArrayList("icon_list", iconLinks);
            outState.putStringArrayList("frame_list", frameLinks);
            outState.putBoolean("versionCodeMatched", versionMatched);
            outState.putBoolean("newFramesUpdated", newFramesUpdated);
            if (isResultProcessing)
                outState.putBoolean("isActivityResult", true);
            // Grid scroll position is saved only after the layout manager has been attached by
            // populateGrid.
            if (framesView.getLayoutManager() != null)
                outState.putParcelable("rPosition", framesView.getLayoutManager().onSaveInstanceState());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner so it does not outlive the activity and cancels both tasks if they were
     * started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressIndicator != null && progressIndicator.isShowing()) {
                progressIndicator.dismiss();
                progressIndicator = null;
            }
            if (frameListTask != null)
                frameListTask.cancel();
            if (frameBitmapTask != null)
                frameBitmapTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
