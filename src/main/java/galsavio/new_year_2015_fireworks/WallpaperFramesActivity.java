/*
 * Shows a two-column grid of wallpaper frames. The grid mixes bundled drawables, images already
 * saved in a folder under the app's external files directory, and remote icon URLs whose full
 * images are not saved yet, with native-ad slots at list positions 6, 19 and 32. onCreate sets up
 * the dialogs and starts WallpaperListLoadTask, which scans the folder off the UI thread and then
 * calls buildFrameList to fill frameItems and the FrameAdapter. Taps arrive through the ColorMath
 * callback report, which either opens EditFrameActivity_Wallpaper after an interstitial or asks to
 * download and runs WallpaperDownloadTask. frameItems, downloadedPaths and missingIconUrls are
 * shared fields that both the background tasks and the UI callbacks rewrite.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.adapters.FrameAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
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
import java.util.HashMap;

public class WallpaperFramesActivity extends AppCompatActivity implements ColorMath {
    /**
     * Absolute paths of the png/jpg files found in wallpaperDir, in the order FileNameComparator
     * gives; refilled from scratch by loadDownloadedFiles.
     */
    private final ArrayList<String> downloadedPaths = new ArrayList<>();
    /**
     * Icon URLs whose matching full image has no file of the same name in wallpaperDir yet;
     * rebuilt by collectMissingIconUrls.
     */
    private final ArrayList<String> missingIconUrls = new ArrayList<>();
    /**
     * Backing list for the grid: local resource ids, then downloaded paths, then missing icon
     * URLs, with three ad holders spliced in at indexes 6, 19 and 32.
     */
    private final ArrayList<ValueHolder> frameItems = new ArrayList<>();
    /**
     * Maps each icon URL to the full-size URL at the same array index, so a tapped icon item can
     * be turned into the image to download.
     */
    private final HashMap<String,String> urlMap = new HashMap<>();

    /**
     * Paired by index with fullUrlList; collectMissingIconUrls and the urlMap loop both rely on
     * the two arrays having the same length and order.
     */
    private final String[] iconUrlList = {
        "https://media.example/wallpaper_bg/9icon.jpg",
        "https://media.example/wallpaper_bg/10icon.jpg",
        "https://media.example/wallpaper_bg/11icon.jpg",
        "https://media.example/wallpaper_bg/12icon.jpg",
        "https://media.example/wallpaper_bg/13icon.jpg",
        "https://media.example/wallpaper_bg/14icon.jpg",
        "https://media.example/wallpaper_bg/15icon.jpg",
        "https://media.example/wallpaper_bg/16icon.jpg",
        "https://media.example/wallpaper_bg/17icon.jpg",
        "https://media.example/wallpaper_bg/18icon.jpg",
        "https://media.example/wallpaper_bg/19icon.jpg",
        "https://media.example/wallpaper_bg/20icon.jpg",
        "https://media.example/wallpaper_bg/21icon.jpg",
        "https://media.example/wallpaper_bg/22icon.jpg",
        "https://media.example/wallpaper_bg/23icon.jpg",
        "https://media.example/wallpaper_bg/24icon.jpg",
        "https://media.example/wallpaper_bg/25icon.jpg",
        "https://media.example/wallpaper_bg/26icon.jpg",
        "https://media.example/wallpaper_bg/27icon.jpg",
        "https://media.example/wallpaper_bg/28icon.jpg",
        "https://media.example/wallpaper_bg/29icon.jpg",
        "https://media.example/wallpaper_bg/30icon.jpg",
        "https://media.example/wallpaper_bg/31icon.jpg",
        "https://media.example/wallpaper_bg/32icon.jpg",
        "https://media.example/wallpaper_bg/33icon.jpg",
        "https://media.example/wallpaper_bg/34icon.jpg"
    };

    /**
     * The last path segment of each URL here is the file name the download is saved under and the
     * name collectMissingIconUrls looks for on disk.
     */
    private final String[] fullUrlList = {
        "https://media.example/wallpaper_bg/9.jpg",
        "https://media.example/wallpaper_bg/10.jpg",
        "https://media.example/wallpaper_bg/11.jpg",
        "https://media.example/wallpaper_bg/12.jpg",
        "https://media.example/wallpaper_bg/13.jpg",
        "https://media.example/wallpaper_bg/14.jpg",
        "https://media.example/wallpaper_bg/15.jpg",
        "https://media.example/wallpaper_bg/16.jpg",
        "https://media.example/wallpaper_bg/17.jpg",
        "https://media.example/wallpaper_bg/18.jpg",
        "https://media.example/wallpaper_bg/19.jpg",
        "https://media.example/wallpaper_bg/20.jpg",
        "https://media.example/wallpaper_bg/21.jpg",
        "https://media.example/wallpaper_bg/22.jpg",
        "https://media.example/wallpaper_bg/23.jpg",
        "https://media.example/wallpaper_bg/24.jpg",
        "https://media.example/wallpaper_bg/25.jpg",
        "https://media.example/wallpaper_bg/26.jpg",
        "https://media.example/wallpaper_bg/27.jpg",
        "https://media.example/wallpaper_bg/28.jpg",
        "https://media.example/wallpaper_bg/29.jpg",
        "https://media.example/wallpaper_bg/30.jpg",
        "https://media.example/wallpaper_bg/31.jpg",
        "https://media.example/wallpaper_bg/32.jpg",
        "https://media.example/wallpaper_bg/33.jpg",
        "https://media.example/wallpaper_bg/34.jpg"
    };

    /**
     * Bundled frames that always head the list; with eight entries the first ad slot at index 6
     * falls among these.
     */
    private final Integer[] localResList = {
        R.drawable.wall1,R.drawable.wall2,R.drawable.wall3,
        R.drawable.wall4,R.drawable.wall5,R.drawable.wall6,
        R.drawable.wall7,R.drawable.wall8
    };

    private NativeAdManager adManager;
    /**
     * Grid scroll state restored from the saved bundle, applied once the layout manager exists in
     * buildFrameList.
     */
    private Parcelable savedLayoutState;
    private String[] iconUrls,fullUrls;
    private String wallpaperDir;
    private Integer[] localResIds;
    private RecyclerView gridView;
    private FrameAdapter adapter;
    private Dialog confirmDialog;
    private LoadingDialog progress;
    /**
     * Position of the tapped item; report sets it, it survives recreation through the
     * "itemPosition" key, and it is passed to the editor or the download task.
     */
    private int selectedPosition;
    private WallpaperDownloadTask downloadTask;
    private WallpaperListLoadTask loadTask;
    /**
     * Extra count fed into getTotalItemCount, recomputed from the number of downloaded files each
     * time the list is rebuilt.
     */
    private int adSlotCount;
    /**
     * Folder the download task writes into; startDownload sets it and creates it before the task
     * runs.
     */
    private File cacheDir;

    /**
     * Example: with 12 downloaded files computeColumnTier gives 1, so this returns 12 + 9 + 1 =
     * 22, which is passed to adapter.setStyle.
     */
    private int getTotalItemCount() {
        return downloadedPaths.size() + 9 + adSlotCount;
    }

    /**
     * Buckets the downloaded-file count: 0 to 10 gives 0, 11 to 22 gives 1, 23 and above gives 2.
     */
    private int computeColumnTier() {
        if (downloadedPaths.size() <= 10) return 0;
        if (downloadedPaths.size() <= 22) return 1;
        return 2;
    }

    /**
     * Requests a fresh unified native ad for list index n; when it arrives the holder at n gets
     * the ad and the adapter is told to redraw that item. n is fixed when the request is made, so
     * the callback assumes the ad slot is still at that index.
     */
    private void loadNativeAd(final int n) {
        new AdLoader.Builder(getApplicationContext(),getString(R.string.set_wall_native_id))
        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Any failure while swapping the ad in, such as the list no longer having index n,
                // is printed and otherwise ignored.
                try{
                    ValueHolder h = frameItems.get(n);
                    h.setValue(ad);
                    adapter.updateItem(n,h);
                    frameItems.set(n,h);
                }
                catch(IllegalStateException e){
                    e.printStackTrace();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Compares each full URL's file name with the names in wallpaperDir and collects the icon URL
     * at the same index when no file matches. Example: after 12.jpg has been saved, the full URL
     * ending in 12.jpg finds it, so the icon 12icon.jpg is left out.
     */
    private void collectMissingIconUrls() {
        missingIconUrls.clear();
        try {
            File dir = new File(wallpaperDir);
            // Creating the folder here means a first run lists an empty directory instead of
            // failing.
            if (!dir.exists()) dir.mkdirs();
            File[] files = dir.listFiles();
            // An empty or unreadable directory (listFiles returning null) falls to the else
            // branch, where every icon URL counts as missing.
            if (files != null && files.length != 0) {
                for (int i = 0; i < fullUrls.length; i++) {
                    boolean found = false;
                    for (File f : files) {
                        if (fullUrls[i].substring(fullUrls[i].lastIndexOf("/") + 1).equals(f.getName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) missingIconUrls.add(iconUrls[i]);
                }
            } else {
                Collections.addAll(missingIconUrls, iconUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after the load task has filled downloadedPaths and missingIconUrls. It
     * fills frameItems, creates a new FrameAdapter, seeds the ad slots from any cached ad, asks
     * for fresh ads, and attaches a two-column GridLayoutManager.
     */
    private void buildFrameList() {
        try {
            frameItems.clear();
            // A NativeAdHolder cached by the shared NativeAdManager; may be null, in which case
            // the ad slots stay empty until loadNativeAd delivers.
            NativeAdHolder holder = adManager.getSetWallAd();
            for (Integer res : localResIds) {
                ValueHolder v = new ValueHolder();
                v.setValue(res);
                frameItems.add(v);
            }
            for (int i = 0; i < downloadedPaths.size(); i++) {
                ValueHolder v = new ValueHolder();
                v.setValue(downloadedPaths.get(i));
                frameItems.add(v);
            }
            for (String url : missingIconUrls) {
                ValueHolder v = new ValueHolder();
                v.setValue(url);
                frameItems.add(v);
            }
            // native ad slots
            ValueHolder ad1 = new ValueHolder();
            ValueHolder ad2 = new ValueHolder();
            ValueHolder ad3 = new ValueHolder();
            // Inserted in ascending order so each later index already counts the earlier
            // insertions: after the add at 6, the item that was at 18 sits at 19, and the new
            // holder goes in front of it. The list must already hold at least 32 items or these
            // adds throw and the catch below skips the rest of the setup.
            frameItems.add(6, ad1);
            frameItems.add(19, ad2);
            frameItems.add(32, ad3);
            // Recomputed before setStyle so the total reflects the current downloaded-file count.
            adSlotCount = computeColumnTier();
            adapter = new FrameAdapter(this, this,"WALLPAPER",480,800);
            adapter.setItems(frameItems);
            adapter.setStyle(getTotalItemCount());
            // The same cached ad object is placed in all three slots, giving them something to
            // show until the separate loadNativeAd calls below replace each one.
            if (holder != null) {
                ad1.setValue(holder.getAd());
                ad2.setValue(holder.getAd());
                ad3.setValue(holder.getAd());
                frameItems.set(6, ad1);
                adapter.updateItem(6, ad1);
                frameItems.set(19, ad2);
                adapter.updateItem(19, ad2);
                frameItems.set(32, ad3);
                adapter.updateItem(32, ad3);
            }

            loadNativeAd(6);
            loadNativeAd(19);
            loadNativeAd(32);

            gridView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(this,2);
            // View type 2126 takes one of the two columns and 2226 spans both; the type numbers
            // come from FrameAdapter.getItemViewType.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    switch (type) {
                        case 2126:
                        {
                            return 1;
                        }
                        case 2226:
                        {
                            return 2;
                        }
                    }
                    return -1;
                }
            });
            gridView.setLayoutManager(layoutManager);
            gridView.setAdapter(adapter);
            // Restores the scroll position saved before recreation; it has to follow setAdapter so
            // the manager has items to position.
            if (savedLayoutState != null) layoutManager.onRestoreInstanceState(savedLayoutState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds downloadedPaths from the files in wallpaperDir, keeping names that end in "png" or
     * "jpg". Sorting first fixes the order these images take in the grid.
     */
    private void loadDownloadedFiles() {
        downloadedPaths.clear();
        try {
            File dir = new File(wallpaperDir);
            if (!dir.exists()) dir.mkdirs();
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files,FileNameComparator.INSTANCE);
                for (File f : files) {
                    String name = f.getName();
                    if (name.endsWith("png") || name.endsWith("jpg")) downloadedPaths.add(f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes with inSampleSize = 2^depth, so depth 1 reads every second pixel in each direction
     * (a quarter of the pixels) and depth 2 every fourth. An OutOfMemoryError makes it try once
     * more one level deeper on the same stream.
     */
    private Bitmap decodeSampled(InputStream is, int depth) {
        Bitmap result = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = (int) Math.pow(2.0,depth);
            result = BitmapFactory.decodeStream(is, null, opts);
        } catch (OutOfMemoryError err) {
            decodeSampled(is,depth + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * i is the tapped adapter index; it is passed as a string because the task's input type is
     * String, and doInBackground parses it back.
     */
    private void startDownload(int i) {
        cacheDir = new File(wallpaperDir);
        if (!cacheDir.exists()) cacheDir.mkdirs();
        // Without a network the task is not created and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            downloadTask = new WallpaperDownloadTask();
            downloadTask.execute(String.valueOf(i));
        } else {
            FancyToast.makeText(getApplicationContext(),"No Internet",Toast.LENGTH_SHORT,FancyToast.ERROR,false).show();
        }
    }

    /**
     * Hands selectedPosition to the editor under the "position" extra. The NullPointerException
     * branch shows its toast through runOnUiThread so the message appears on the UI thread
     * whichever thread called this.
     */
    private void openEditor() {
        try {
            Intent intent = new Intent(getApplicationContext(),EditFrameActivity_Wallpaper.class);
            intent.putExtra("position",selectedPosition);
            startActivity(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FancyToast.makeText(getApplicationContext(),"Error! Please go back and come again",Toast.LENGTH_SHORT, FancyToast.ERROR,false).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_paper);
        try {
            adManager = NativeAdManager.getInstance();
            // Reads the same "itemPosition" and "rPosition" keys that onSaveInstanceState writes.
            if (savedInstanceState != null) {
                selectedPosition = savedInstanceState.getInt("itemPosition",0);
                savedLayoutState = savedInstanceState.getParcelable("rPosition");
            }

            iconUrls = iconUrlList;
            fullUrls = fullUrlList;
            // Downloads go into a hidden ".Wallpaper" folder under the app's external files
            // directory. If that directory is unavailable, getExternalFilesDir returns null and
            // the catch below skips the rest of the setup.
            wallpaperDir = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Wallpaper";
            localResIds = localResList;

            // Pairs icon and full URLs by index; the download task uses this map to find the image
            // behind a tapped icon.
            for (int i = 0; i < iconUrls.length; i++) urlMap.put(iconUrls[i],fullUrls[i]);
            File dir = new File(wallpaperDir);
            if (!dir.exists()) dir.mkdirs();

            gridView = findViewById(R.id.framesView);

            // One indeterminate spinner is shared by both tasks; each sets its own label before
            // showing it.
            LoadingDialog ld = LoadingDialog.create(this);
            ld.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            ld.setWindowColor(ContextCompat.getColor(this,R.color.White));
            ld.setDimAmount(0.5F);
            ld.setCornerRadius(2.0F);
            ld.setCancellable(false);
            ld.setAnimationSpeed(2);
            progress = ld;

            confirmDialog = new Dialog(this,R.style.DialogSlideAnimationTopDown);
            confirmDialog.requestWindowFeature(1);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LayoutInflater li = inflater;
            View dlgView = li.inflate(R.layout.frames_dialog,null);
            confirmDialog.setContentView(dlgView);
            // Outside taps do not close the dialog, but the back button does, since it stays
            // cancelable.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(true);
            if (confirmDialog.getWindow() != null) {
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                confirmDialog.getWindow().setGravity(17);
            }

            RelativeLayout btnYes = dlgView.findViewById(R.id.yes);
            RelativeLayout btnNo = dlgView.findViewById(R.id.no);
            TextView tv = dlgView.findViewById(R.id.text);
            tv.setText(R.string.want_to_download_wallpaper);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
                    // Downloads the item that report stored in selectedPosition when it opened
                    // this dialog.
                    startDownload(selectedPosition);
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
                }
            });

            // Placeholder adapter so adapter is not null before the load task finishes;
            // buildFrameList replaces it.
            adapter = new FrameAdapter(this,this,"WALLPAPER",480,800);
            loadTask = new WallpaperListLoadTask();
            loadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing open dialogs here keeps them from outliving the activity's window, and
            // cancelling both tasks stops their callbacks from touching views afterwards.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (loadTask != null) loadTask.cancel();
            if (downloadTask != null) downloadTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("itemPosition",selectedPosition);
            if (gridView.getLayoutManager() != null) {
                // Saves the grid's scroll state so buildFrameList can restore it after recreation.
                Parcelable state = gridView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition",state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int computeChannel(int id, int value, int defaultVal) {
        // Ids 6, 19 and 32 are the ad-slot indexes in frameItems; for those the default is
        // returned, for every other id the given value.
        return (id == 6 || id == 19 || id == 32) ? defaultVal : value;
    }

    @Override
    public int computeArgb(int id, int colorVal, int alpha, int maxVal) {
        return 0;
    }

    @Override
    public void report(int index, int total, String tag) {
        try {
            if (index < total) {
                // with all three ad slots present, skip them when mapping to the frame position
                if (adapter.getItemCount() == 37) {
                    if (index < 6) selectedPosition = index;
                    else if (index < 19) selectedPosition = index - 1;
                    else if (index < 32) selectedPosition = index - 2;
                    else selectedPosition = index - 3;
                }
                else {
                    selectedPosition = index;
                }
                try {
                    // Selection is turned off when the last counted item is tapped; the download
                    // task turns it back on after a rebuild.
                    if (index == total - 1) adapter.setSelectable(false);
                    // The editor opens only when the interstitial reports it has finished; if the
                    // attempt throws ActivityNotFoundException the editor is opened directly
                    // instead.
                    AdManager.showInterstitial(getApplicationContext(), new AdManager.AdCloseListener() {
                        @Override
                        public void onAdFinished() {
                            try {
                                openEditor();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },3);
                } catch (ActivityNotFoundException e) {
                    openEditor();
                    e.printStackTrace();
                }
            } else {
                // Here the raw index is stored unadjusted, because the download task reads
                // frameItems at exactly this index to find the icon URL.
                selectedPosition = index;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The confirmation dialog's Yes button is what actually starts the download.
                    confirmDialog.show();
                } else {
                    FancyToast.makeText(getApplicationContext(),"No Internet",Toast.LENGTH_SHORT,FancyToast.ERROR,false).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int computeAlpha(int id, int defaultVal, int val) {
        return defaultVal;
    }

    private class WallpaperDownloadTask extends BackgroundTask<String,String,Bitmap> {
        private File outputFile = null;
        /**
         * Rebuilt list handed to the adapter after a successful download; filled on the worker
         * thread, consumed and cleared in onPostExecute.
         */
        private final ArrayList<ValueHolder> pendingItems = new ArrayList<>();

        /**
         * Rescans the folder and rebuilds the same order buildFrameList uses, but takes the three
         * ad holders out of the current frameItems so ads already loaded stay in their slots. It
         * is called only after a file has been written, so the new image shows up among the
         * downloaded paths.
         */
        private void prepareItems() {
            try {
                loadDownloadedFiles();
                collectMissingIconUrls();

                ValueHolder ad1 = frameItems.get(6);
                ValueHolder ad2 = frameItems.get(19);
                ValueHolder ad3 = frameItems.get(32);

                for (Integer resId : localResIds) {
                    ValueHolder v = new ValueHolder();
                    v.setValue(resId);
                    pendingItems.add(v);
                }
                for (int i = 0; i < downloadedPaths.size(); i++) {
                    ValueHolder v = new ValueHolder();
                    v.setValue(downloadedPaths.get(i));
                    pendingItems.add(v);
                }
                for (int i = 0; i < missingIconUrls.size(); i++) {
                    ValueHolder v = new ValueHolder();
                    v.setValue(missingIconUrls.get(i));
                    pendingItems.add(v);
                }

                pendingItems.add(6,ad1);
                pendingItems.add(19,ad2);
                pendingItems.add(32,ad3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Only shows the spinner if it is not already up, so the labels of the two tasks
                // do not stack.
                if (progress != null && !progress.isShowing()) {
                    progress.setLabel("DOWNLOADING...",getResources().getColor(R.color.grey_600));
                    progress.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String input) {
            InputStream is = null;
            Bitmap bmp = null;
            URL imgUrl = null;
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            int idx = Integer.parseInt(input);
            try {
                try {
                    // The tapped item's value should be an icon URL; urlMap turns it into the
                    // full-size URL. A NullPointerException while building the URL is caught here,
                    // leaving imgUrl null so the task returns a null bitmap.
                    imgUrl = new URL(urlMap.get(frameItems.get(idx).getValue().toString()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (imgUrl == null) return bmp;
                conn = (HttpURLConnection) imgUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                // Cancellation is checked once, after the connection is open and before decoding;
                // a cancel after this point does not stop the save.
                if (!isCancelled()) {
                    try {
                        bmp = BitmapFactory.decodeStream(is);
                    } catch (OutOfMemoryError err) {
                        // After an OutOfMemoryError the same stream is handed to decodeSampled,
                        // starting at inSampleSize 2.
                        bmp = decodeSampled(is,1);
                        err.printStackTrace();
                    }
                    String path = imgUrl.getPath();
                    String fileName = null;
                    // The name keeps its leading slash, e.g. "/12.jpg" from a path ending in
                    // 12.jpg; the File(parent, child) constructor still resolves it to a file
                    // directly inside cacheDir.
                    if (path != null) fileName = path.substring(path.lastIndexOf('/'));
                    if (fileName != null) outputFile = new File(cacheDir,fileName);
                    if (outputFile != null && bmp != null) fos = new FileOutputStream(outputFile);
                    // The bitmap is written as PNG at quality 100 under the URL's file name, so
                    // collectMissingIconUrls later finds a file with that exact name.
                    if (bmp != null && fos != null) bmp.compress(Bitmap.CompressFormat.PNG,100,fos);
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    // Makes the saved file known to the media scanner by its absolute path.
                    if (outputFile != null) new MediaScanner(WallpaperFramesActivity.this,outputFile.getAbsolutePath());
                    // Only a bitmap that was actually written leads to the list rebuild; otherwise
                    // pendingItems stays empty and onPostExecute reports failure.
                    if (outputFile != null && bmp != null) prepareItems();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                bmp = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Null on any failure path, including a missing URL, a failed decode or an exception
            // other than IOException.
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            try {
                if (progress != null && progress.isShowing()) progress.dismiss();
                // Either a null bitmap or an empty rebuilt list counts as failure and only shows
                // the error toast.
                if (bmp == null || pendingItems.size() <= 0) {
                    FancyToast.makeText(getApplicationContext(),"Something went wrong,try again",0,FancyToast.ERROR,false).show();
                }
                else {
                    // The adapter diffs the new list against its current one; frameItems is then
                    // replaced from adapter.getItems so both stay the same after the update.
                    adapter.updateItemsWithDiff(pendingItems);
                    adSlotCount = computeColumnTier();
                    int total = getTotalItemCount();
                    adapter.setStyle(total);
                    adapter.setSelectable(true);
                    // Scrolls to the last position of the new total so the end of the grid comes
                    // into view after the download.
                    gridView.scrollToPosition(total - 1);
                    frameItems.clear();
                    frameItems.addAll(adapter.getItems());
                }
                // Cleared on both paths so the list holds nothing once the result has been applied
                // or rejected.
                pendingItems.clear();
            } catch (Exception e) {
                e.printStackTrace();
                pendingItems.clear();
            }
        }

        @Override
        protected void onError(Exception e) {}
    }

    /**
     * Startup loader: scans the folder on the worker thread and builds the grid on the UI thread
     * when done.
     */
    private class WallpaperListLoadTask extends BackgroundTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progress != null && !progress.isShowing()) {
                    progress.setLabel("LOADING...",getResources().getColor(R.color.grey_600));
                    progress.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String input) {
            try {
                // Order matters only for what the grid shows: both lists must be filled before
                // onPostExecute calls buildFrameList, which reads them.
                loadDownloadedFiles();
                collectMissingIconUrls();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progress != null && progress.isShowing()) progress.dismiss();
                // Runs even if the scan failed, in which case the lists may be empty and
                // buildFrameList's fixed ad indexes can throw, which its own catch absorbs.
                buildFrameList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {}
    }
}
