package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Editor screen for applying a frame over an image. It picks frames from built-in resources, local
 * files or downloads, and implements the touch, back-key, image-change and color callbacks itself.
 */
public class FramesSelectedActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, CurvedImageView.ImageTouchListener, EditTextBackEvent.BackEventListener, CurvedImageView.ImageChangeListener, ColorMath {
    private LoadingDialog frameTask;
    private LoadingDialog downloadDialog;
    private FrameDownloadTask frameLoadTask;

    private Integer[] defaultFrames;
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private final String[] fontFiles;

    private Uri imageUri;
    private File cacheDir;
    private final ArrayList<Integer> missingIds = new ArrayList<>();
    private final ArrayList<ValueHolder> frameItems;

    private EditAdapter framesAdapter;
    private RecyclerView bgRecycler;
    private TwoLineSeekBar brightnessSeekBar;
    private TwoLineSeekBar saturationSeekBar;
    private DisplayMetrics displayMetrics;
    private boolean isCropping;

    private ImageView previewImage;
    private RelativeLayout container;
    private LinearLayout editLayout;
    private RelativeLayout imageContainer;
    private FilterAdapter editorView;
    private Dialog exitDialog;
    boolean isInitialized;
    private Animation fadeAnimation;
    int framePosition;
    private CurvedImageView frameView;
    private String category;
    private boolean frameDownloaded;
    private final ArrayList<String> frameUrls = new ArrayList<>();
    private Dialog framesDialog;
    private BitmapProcessTask downloadTask;
    private Dialog loadingDialog;

    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, String> frameNameMap;

    /**
     * Dismisses any dialog still showing so none outlives the activity, then cancels both
     * background tasks. Each dismissed dialog is set to null so a later call cannot dismiss it
     * twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (frameTask != null && frameTask.isShowing()) {
                frameTask.dismiss();
                frameTask = null;
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (framesDialog != null && framesDialog.isShowing()) {
                framesDialog.dismiss();
                framesDialog = null;
            }
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
                exitDialog = null;
            }
            if (frameLoadTask != null) {
                frameLoadTask.cancel();
            }
            if (downloadTask != null) {
                downloadTask.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * framePosition is stored only once the frames adapter exists. isActivityResult is written
     * only while a crop is in progress, so its absence on restore means no crop was pending.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            if (framesAdapter != null) {
                bundle.putInt("framePosition", framePosition);
            }
            bundle.putParcelable("mPath", imageUri);
            bundle.putString("category", category);
            bundle.putInt("filterPosition", editorView.getSelectedIndex());
            bundle.putFloat("brightnessValue", frameView.getBrightness());
            bundle.putFloat("contrastValue", frameView.getContrastValue());
            bundle.putFloat("saturationValue", frameView.getSaturationValue());
            bundle.putFloat("hueValue", frameView.getHueValue());
            bundle.putBoolean("isResultProcessStarted", isCropping);
            if (isCropping) {
                bundle.putBoolean("isActivityResult", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The index falls into one of three ranges, matching the order buildFrameList fills the list
     * in. Below defaultFrames.length it is a bundled resource. From there up to listSize it is a
     * local file taken from frameItems. At listSize or above it is a frame not yet downloaded. For
     * example, with 5 resources and listSize 8, index 6 is a file and index 9 is download slot 1.
     */
    @Override
    public void report(int index, int listSize, String category) {
        try {

            // Picking the last visible entry collapses the adapter's expanded state.
            if (index == (listSize - 1)) {
                framesAdapter.setExpanded(false);
            }
            if (index < defaultFrames.length) {
                try {
                    framePosition = index;
                    previewImage.setImageResource(defaultFrames[index]);
                    container.startAnimation(fadeAnimation);
                } catch (OutOfMemoryError e) {
                    loadResourceImage(defaultFrames[index], 2);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                applyFrameMargins(index, "");
                frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameView.scaleChanged = false;
            } else if (index < listSize) {
                framePosition = index;
                if (index < frameItems.size()) {
                    String framePath = frameItems.get(index).getValue().toString();
                    try {
                        Bitmap frameBitmap = BitmapFactory.decodeFile(framePath);
                        previewImage.setImageBitmap(frameBitmap);
                        container.startAnimation(fadeAnimation);
                    } catch (OutOfMemoryError e) {
                        loadFileImage(framePath, 2);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Margins are looked up by the bare file name after the last '/'. Bundled
                    // resources pass an empty name.
                    applyFrameMargins(index, framePath.substring(framePath.lastIndexOf('/') + 1));
                    frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frameView.scaleChanged = false;
                }

            } else {
                // For download entries, framePosition becomes an offset into the download list
                // rather than a position in the adapter.
                framePosition = index - listSize;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (category != null) {
                        // Only the "Free" category opens the download dialog directly. Any other
                        // non-null category asks for a video first. A null category does nothing.
                        if (category.equals("Free")) {
                            if (framesDialog != null && !framesDialog.isShowing()) {
                                framesDialog.show();
                            }
                        } else {
                            showWatchVideoDialog();
                        }
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", 0, FancyToast.ERROR, false).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These ColorMath methods return fixed values, and computeAlpha passes its first color through
     * unchanged.
     */
    @Override
    public int computeChannel(int color, int color2, int channel) {
        return 0;
    }

    @Override
    public int computeArgb(int a, int r, int g, int b) {
        return 0;
    }

    @Override
    public int computeAlpha(int alpha, int color, int color2) {
        return color;
    }

    /**
     * Downloads one frame by its index in frameUrls. It caches the image as a PNG in cacheDir and
     * rebuilds the frame list so it can be merged into the adapter.
     */
    private class BitmapProcessTask extends BackgroundTask<String, Bitmap, Bitmap> {
        private File cachedFile = null;
        private final ArrayList<ValueHolder> itemsToAdd = new ArrayList<>();

        private String currentUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (downloadDialog != null && !downloadDialog.isShowing()) {
                    downloadDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String str) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream;
            // The argument is an index, not a URL. A non-numeric or out-of-range value ends up in
            // the catch blocks and the task returns null.
            int frameIndex = Integer.parseInt(str);
            try {
                currentUrl = frameUrls.get(frameIndex);

                URL url = new URL(currentUrl);
                String fileName = null;
                String urlPath = url.getPath();
                if (urlPath != null) {
                    // The substring keeps the leading '/', and File(parent, child) still resolves
                    // the name inside cacheDir.
                    fileName = urlPath.substring(urlPath.lastIndexOf('/'));
                }
                if (fileName != null) {
                    cachedFile = new File(cacheDir, fileName);
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();

                // Cancellation is checked after the connection opens and before the costly decode.
                // A cancelled task returns null, so onPostExecute shows no success message.
                if (isCancelled()) {
                    return null;
                }
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError e) {
                    bitmap = decodeSampledStream(inputStream, 1);
                    e.printStackTrace();
                }

                fileOutputStream = cachedFile != null ? new FileOutputStream(cachedFile) : null;
                if (bitmap != null && fileOutputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                if (cachedFile != null) {
                    new MediaScanner(FramesSelectedActivity.this, cachedFile.getAbsolutePath());
                }

                // The list is rebuilt only when the bitmap was both decoded and written to the
                // cache. Otherwise itemsToAdd stays empty and onPostExecute reports failure.
                if (cachedFile != null && bitmap != null) {
                    buildFrameList();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }

                // Success requires both a bitmap and a rebuilt list, so a decoded image that was
                // not cached still counts as a failure.
                if (bitmap != null && itemsToAdd.size() > 0) {
                    FancyToast.makeText(getApplicationContext(), "Frame Downloaded Successfully", 0, FancyToast.SUCCESS, false).show();
                    frameDownloaded = true;
                    int newSize = totalImageCount();

                    String fileName = currentUrl.substring(currentUrl.lastIndexOf('/') + 1);
                    applyFrameMargins(framePosition, fileName);
                    previewImage.setImageBitmap(bitmap);
                    frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frameView.scaleChanged = false;

                    int itemPosition = -1;
                    // The first visible item is captured before the adapter data changes and
                    // scrolled back to afterwards, so the list does not jump. If no layout manager
                    // is present, it scrolls to the new last item instead.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) bgRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        itemPosition = layoutManager.findLastVisibleItemPosition();
                        bgRecycler.scrollToPosition(itemPosition);
                    }
                    framesAdapter.updateItemsWithDiff(itemsToAdd);
                    framesAdapter.setStyle(newSize);

                    // The newly downloaded frame is last in the list, so it becomes the selection.
                    framePosition = newSize - 1;
                    framesAdapter.setExpanded(true);
                    if (itemPosition != -1) {
                        bgRecycler.scrollToPosition(itemPosition);
                    } else {
                        bgRecycler.scrollToPosition(newSize - 1);
                    }


                    // frameItems is copied back from the adapter so that report() indexes the same
                    // items the user sees.
                    frameItems.clear();
                    frameItems.addAll(framesAdapter.getItems());
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", 0, FancyToast.ERROR, false).show();
                }
                // itemsToAdd is cleared on every path, including errors, so the next download does
                // not append to stale entries.
                itemsToAdd.clear();
            } catch (Exception e) {
                e.printStackTrace();
                itemsToAdd.clear();
            }
        }

        @Override
        protected void onError(Exception e) {
        }

        /**
         * The order here fixes the index ranges report() relies on: bundled resource ids first,
         * then local paths from selectedPaths, then entries for missingIds labelled from
         * frameNameMap. loadImageList and refreshFileList run first so that selectedPaths and
         * missingIds are current.
         */
        private void buildFrameList() {
            try {
                loadImageList();

                //=========Default Frames=====================================================================
                refreshFileList();
                for (Integer resourceId : defaultFrames) {
                    ValueHolder item = new ValueHolder();
                    item.setValue(resourceId);
                    itemsToAdd.add(item);
                }
                for (int i = 0; i < selectedPaths.size(); i++) {
                    ValueHolder item = new ValueHolder();
                    item.setValue(selectedPaths.get(i));
                    itemsToAdd.add(item);
                }
                //===========Download Frames===================================================================
                for (int m = 0; m < missingIds.size(); m++) {
                    Integer id = missingIds.get(m);
                    ValueHolder item = new ValueHolder();
                    item.setValue(id);
                    item.setLabel(frameNameMap.get(id));
                    itemsToAdd.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
