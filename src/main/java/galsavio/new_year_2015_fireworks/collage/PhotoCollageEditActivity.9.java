package galsavio.new_year_2015_fireworks.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TextSettings;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.db;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filters.FilterHelper;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Editing screen for a photo collage. Slow image work runs through BackgroundTask subclasses, and
 * their results are applied to the views in onPostExecute.
 */
public class PhotoCollageEditActivity extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener,
        GestureDetector.OnGestureListener, EditTextBackEvent.BackEventListener,
        PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener,
        BitmapAdapter.OnBitmapClickListener, ImageAdapter.ImageClickListener {
    private TextView textPreview;
    private RelativeLayout rootLayout;
    private BitmapAdapter blurController;
    private int fontIndex;
    private ColorPickerSeekBar colorPicker;
    private RecyclerView blurRecyclerView;
    private RecyclerView framesList;
    private RecyclerView overlayList;
    private LoadingDialog imageDownloader;
    private ArrayList<Integer> colorIdList;
    private ArrayList<Integer> downloadedIcons;
    private ArrayList<String> downloadedNames;
    private db dbHelper;
    private LinearLayout editorLayout;
    private boolean fragmentReplaced;
    private RelativeLayout header;
    private boolean extraBlurAdded;
    private Uri blurBackgroundUri;
    private StickerCanvas mainTextStickerView;
    private int blurPosition;
    private TextSticker activeStickerNew;
    private CollageConfig.FrameCount frameCount;
    private TextSettings textSettings;
    private TwoLineSeekBar cornerSeekBar;
    private TwoLineSeekBar borderSeekBar;
    private FilterAdapter filterAdapter;
    private View contentView;
    private TextView brightnessValue;
    private TextView labelText;
    private RelativeLayout colorPickerLayout;
    private boolean blurApplied;
    private FilterHelper filterHelper;
    private int imageWidth;
    private int imageHeight;
    private ImageView previewImage;
    private File cacheDir;
    private ImageAdapter adapterTwo;
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;
    private int lastSelectedIndex = -1;
    private final ArrayList<Bitmap> collageBitmaps = new ArrayList<>();
    /**
     * Built-in border icons, passed to ImageAdapter ahead of the downloaded ones.
     */
    Integer[] borderIcons = {
            R.drawable.border_ic_1, R.drawable.border_ic_2, R.drawable.border_ic_3};

    /**
     * Lists the fonts under the assets "fonts/" folder. The selection lives in the activity field
     * fontIndex, not in the adapter.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final Context context;

        FontAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            try {
                // If the font file cannot be loaded, the exception skips both the click listener
                // and the radio icon for this row.
                holder.fontText.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/" + fontNames[position]));
                holder.touchView.setOnClickListener(view -> {
                    // The index is updated before notifyDataSetChanged, so every rebound row draws
                    // its radio icon from the new choice.
                    fontIndex = position;
                    notifyDataSetChanged();
                    Typeface typeface = Typeface.createFromAsset(getAssets(),
                            "fonts/" + fontNames[position]);
                    textPreview.setTypeface(typeface);
                    // apply the font once the preview text has been measured again
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        textSettings.setFontIndex(fontIndex);
                        activeStickerNew.setTypeface(typeface);
                        // The sticker is sized from the preview, which must have been measured
                        // first. The width gets one twentieth of the screen added, so a 1080 px
                        // wide screen adds 54 px.
                        activeStickerNew.setSize(textPreview.getMeasuredWidth()
                                        + getResources().getDisplayMetrics().widthPixels / 20,
                                textPreview.getMeasuredHeight());
                        activeStickerNew.refresh();
                        mainTextStickerView.invalidate();
                    }, 100L);
                });
                // Both branches set the icon on every bind, so a recycled holder never keeps an
                // old selection mark.
                if (fontIndex == position) {
                    holder.selectionIcon.setImageResource(R.drawable.ic_radiobutton_selected);
                } else {
                    holder.selectionIcon.setImageResource(R.drawable.ic_radiobutton_un_selected);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.font_item_layout, group, false);
            return new FontViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return fontNames.length;
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private final View touchView;
            private final TextView fontText;
            private final ImageView selectionIcon;

            FontViewHolder(View view) {
                super(view);
                touchView = view.findViewById(R.id.font_touch);
                fontText = (TextView) view.findViewById(R.id.tv_font);
                selectionIcon = (ImageView) view.findViewById(R.id.font_seletd_img_view);
            }
        }
    }

    /**
     * Builds the bitmaps for the current frame count and shows them in the blur list. A chosen
     * background image, if set, is put at the front of that list.
     */
    private class CollageBuildTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Clearing first stops a rerun of the task from adding to bitmaps left over from an
            // earlier build.
            collageBitmaps.clear();
        }

        @Override
        protected String doInBackground(String data) {
            try {
                // frameCount picks which method fills collageBitmaps. The default case adds
                // nothing, so onPostExecute builds no adapter.
                switch (frameCount) {
                    case SINGLE_FRAMES:
                        addBitmapOne();
                        break;
                    case TWO_FRAMES:
                        addBitmapTwo();
                        break;
                    case THREE_FRAMES:
                        addBitmapThree();
                        break;
                    case FOUR_FRAMES:
                        addBitmapFour();
                        break;
                    case FIVE_FRAMES:
                        addBitmapFive();
                        break;
                    case SIX_FRAMES:
                        addBitmapSix();
                        break;
                    case SEVEN_FRAMES:
                        addBitmapSeven();
                        break;
                    case EIGHT_FRAMES:
                        addBitmapEight();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // With an empty list, no adapter is created or attached and the blur background is
                // not loaded.
                if (collageBitmaps.size() > 0) {
                    // Orientation 0 is LinearLayoutManager.HORIZONTAL.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhotoCollageEditActivity.this, 0, false);
                    blurRecyclerView.setLayoutManager(linearLayoutManager);
                    // Turning off change animations stops a selection update from cross-fading the
                    // item.
                    if (blurRecyclerView.getItemAnimator() != null) {
                        ((SimpleItemAnimator) blurRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    }
                    blurController = new BitmapAdapter(PhotoCollageEditActivity.this, collageBitmaps);
                    if (blurBackgroundUri != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapLoader.decodeBitmap(PhotoCollageEditActivity.this, blurBackgroundUri);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                            // retry with a smaller decode size
                            BitmapLoader.maxSize = 256;
                            try {
                                bitmap = BitmapLoader.decodeBitmap(PhotoCollageEditActivity.this, blurBackgroundUri);
                            } catch (OutOfMemoryError e3) {
                                e3.printStackTrace();
                                BitmapLoader.maxSize = 512;
                                FancyToast.makeText(getApplicationContext(), "Less memory.", 0, FancyToast.ERROR, false).show();
                            }
                            BitmapLoader.maxSize = 512;
                        }
                        if (bitmap != null) {
                            int rotation = BitmapLoader.readRotation(PhotoCollageEditActivity.this, blurBackgroundUri);
                            // Only right-angle rotations are applied. Any other value leaves the
                            // bitmap as decoded.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {
                                Matrix matrix = new Matrix();
                                matrix.setRotate(rotation);
                                try {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    try {
                                        // This retry copies only the top-left region at half width
                                        // and half height, so a 1000x800 source uses a 500x400
                                        // region. If it fails too, the unrotated bitmap is kept.
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, matrix, true);
                                    } catch (OutOfMemoryError e4) {
                                        e4.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The bitmap can still be null here when both decode attempts ran out of
                        // memory.
                        blurController.prependBitmap(bitmap, blurApplied);
                        // This marks that the list now begins with the extra background entry.
                        extraBlurAdded = true;
                    }
                    blurRecyclerView.setAdapter(blurController);
                    // This restores the earlier blur choice only when blur was already applied.
                    if (blurApplied) {
                        blurController.setSelectedPosition(blurPosition);
                    }
                    collageBitmaps.clear();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Shows the loading dialog while the frame fragment is switched.
     */
    private class BackgroundLoadTask extends
            BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            try {
                if (imageDownloader != null && !imageDownloader.isShowing()) {
                    imageDownloader.show();
                    imageDownloader.setMessage("Loading..");
                }
                // This is set before the background step, so switchFrameFragment always receives
                // true from this task.
                fragmentReplaced = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String data) {
            try {
                // The background thread only posts the switch. Fragment and view work has to run
                // on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        switchFrameFragment(fragmentReplaced);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                if (imageDownloader != null && imageDownloader.isShowing()) {
                    imageDownloader.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {

        }
    }

    /**
     * Downloads one frame image, keeps a PNG copy in cacheDir and refreshes the frames list. A
     * null result reports no connection.
     */
    private class FrameDownloadTask extends BackgroundTask<String, Bitmap, Bitmap> {
        int frameIndex;
        int targetPosition;

        FrameDownloadTask(int frameIndex, int targetPosition) {
            this.frameIndex = frameIndex;
            this.targetPosition = targetPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (imageDownloader != null && !imageDownloader.isShowing()) {
                    imageDownloader.show();
                    imageDownloader.setMessage("Downloading frame..");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String data) {
            InputStream inputStream = null;
            Bitmap decodedBitmap = null;
            FileOutputStream fileOutputStream = null;
            File span = null;
            try {
                // frameIndex indexes downloadedNames, which holds the URL string for each
                // downloadable frame.
                URL getSpan = new URL(downloadedNames.get(this.frameIndex));
                HttpURLConnection connection = (HttpURLConnection) getSpan.openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();
                // A cancelled task skips decoding and returns null. onPostExecute then shows the
                // same "No Internet" message as a failed download.
                if (!isCancelled()) {
                    try {
                        decodedBitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (OutOfMemoryError e) {
                        decodedBitmap = decodeSampledStream(inputStream, 1);
                        e.printStackTrace();
                    }
                    // keep a copy of the downloaded frame on disk
                    try {
                        String path = getSpan.getPath();
                        // The name keeps its leading slash, so "/a/b/frame.png" gives
                        // "/frame.png". File(cacheDir, "/frame.png") still resolves inside
                        // cacheDir.
                        String fileName = path != null ? path.substring(path.lastIndexOf('/')) : null;
                        if (fileName != null) {
                            span = new File(cacheDir, fileName);
                        }
                        if (span != null) {
                            fileOutputStream = new FileOutputStream(span);
                        }
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        if (!(decodedBitmap == null || fileOutputStream == null)) {
                            decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        if (span != null) {
                            new MediaScanner(PhotoCollageEditActivity.this, span.getAbsolutePath());
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            return decodedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                if (imageDownloader != null && imageDownloader.isShowing()) {
                    imageDownloader.dismiss();
                }
                // A null result covers a failed connection, a failed decode and cancellation
                // alike.
                if (result != null) {
                    FancyToast.makeText(getApplicationContext(), "Frame Downloaded", 0, FancyToast.SUCCESS, false).show();
                    try {
                        previewImage.setImageBitmap(result);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // The list and its adapter are rebuilt so the newly downloaded frame appears
                    // in it.
                    reloadPhotoList();
                    updateDownloadedIcons();
                    framesList.setLayoutManager(new LinearLayoutManager(PhotoCollageEditActivity.this, 0, false));
                    adapterTwo = new ImageAdapter(PhotoCollageEditActivity.this, borderIcons, downloadedIcons, colorIdList, "overlay", "download_latest", "");
                    framesList.setAdapter(adapterTwo);
                    framesList.scrollToPosition(this.targetPosition - 1);
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", 0, FancyToast.ERROR, false).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {
        }
    }

    private enum EditorPage {homePage, sizePage, overlayPage, framesPage, stickersPage, colorPage, textPage, colorEffectsPage, bgPage, blurPage, bgSelectionPage}
}
