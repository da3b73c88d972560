package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.filter.CenterSnapHelper;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;

import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.HashMap;

public class FramesSelectedActivity extends AppCompatActivity implements
        FilterAdapter.OnFilterSelectedListener, CurvedImageView.ImageTouchListener, EditTextBackEvent.BackEventListener, CurvedImageView.ImageChangeListener, ColorMath
{

    private StickerCanvas onlineFrameLoader;
    private TextSticker onlineStickerLoader;
    private Uri         imageUri;

    private DisplayMetrics displayMetrics;

    int frameIndex;
    private int filterPosition;
    private float brightness = 0;
    private float contrast = 0;
    private float saturation = 0;
    private float endScale;

    private boolean isFrameLoading;
    private RecyclerView filtersRecycler;
    private ImageView previewImage;
    private LoadingDialog frameTask;
    private RelativeLayout container;
    private Animation zoomExitAnimation;

    private TwoLineSeekBar brightnessSeekBar;
    private TwoLineSeekBar contrastSeekBar;
    private TwoLineSeekBar saturationSeekBar;
    private TwoLineSeekBar hueSeek;

    private FilterAdapter editorView;
    private CurvedImageView frameView;

    private boolean ready;
    private boolean isFramesVisible;

    private Animation bounceAnimation;
    private Animation buttonAnimation;

    private final ArrayList<String> selectedPaths = new ArrayList<>();

    private Integer[] defaultFrames;
    private Integer[] frameIconIds;

    private String category;
    boolean isInitialized;
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, String> frameNameMap;
    private FrameInfo fontPicker;

    private Dialog loadingDialog;

    private final String[] fontFiles;
    private ImageView confirmImage;

    private int fontIndex;
    private TextView previewText;
    private RelativeLayout imageContainer;

    private class FrameDownloadTask extends BackgroundTask<String, Void, Bitmap> {
        Uri sourceUri;

        FrameDownloadTask(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if ((frameTask != null) && !frameTask.isShowing())
                    frameTask.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String filePath) {
            Bitmap image = null;
            try {
                image = BitmapLoader.decodeBitmap(FramesSelectedActivity.this, sourceUri);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Retry with a smaller maximum size, then restore the default
                try {
                    // BitmapLoader.maxSize is a shared static setting, so this smaller limit
                    // applies to any load that runs at the same time until it is reset.
                    BitmapLoader.maxSize = 400;
                    image = BitmapLoader.decodeBitmap(FramesSelectedActivity.this, sourceUri);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    // A successful retry still leaves maxSize at 400 until the final reset below,
                    // so every path out of this catch block ends with maxSize back at 800 for
                    // later loads.
                    BitmapLoader.maxSize = 800;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    BitmapLoader.maxSize = 800;
                }

                // This reset runs whether the retry succeeded or failed, so the reduced limit of
                // 400 only ever covers the single retry load.
                BitmapLoader.maxSize = 800;
            }

            if (image != null) {
                // Apply the rotation stored with the image
                int orientation = BitmapLoader.readRotation(FramesSelectedActivity.this, sourceUri);
                // Only quarter turns are rotated; any other value leaves the bitmap exactly as it
                // was decoded.
                if (orientation == 270 || orientation == 180 || orientation == 90) {

                    Matrix mat = new Matrix();
                    mat.setRotate(orientation);

                    try {
                        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        try {
                            // The fallback rotates only the top-left quarter of the source (half
                            // the width and half the height); it does not scale the whole image
                            // down. If it also runs out of memory, the unrotated image is
                            // returned.
                            image = Bitmap.createBitmap(image, 0, 0, image.getWidth() / 2, image.getHeight() / 2, mat, true);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            // The filter list, frame lists and frame name map are only built while the frames have
            // not been shown yet. onPostExecute sets isFramesVisible to true, so later runs of
            // this task skip this block.
            if (!isFramesVisible) {
                editorView = new FilterAdapter(FramesSelectedActivity.this);
                editorView.setOnFilterSelectedListener(FramesSelectedActivity.this);
                // The order of these items is the adapter position. filterPosition and
                // setSelected(0) in onPostExecute depend on Normal staying first.
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Normal, R.drawable.normal_filter));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter1, R.drawable.filter1));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter2, R.drawable.filter2));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter3, R.drawable.filter3));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter4, R.drawable.filter4));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter5, R.drawable.filter5));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter6, R.drawable.filter6));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter7, R.drawable.filter7));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter8, R.drawable.filter8));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter9, R.drawable.filter9));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter10, R.drawable.filter10));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter11, R.drawable.filter11));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter12, R.drawable.filter12));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter13, R.drawable.filter13));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter14, R.drawable.filter14));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter15, R.drawable.filter15));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter16, R.drawable.filter16));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter17, R.drawable.filter17));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter18, R.drawable.filter18));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter19, R.drawable.filter19));
                editorView.addItem(new FilterItem(EffectKinds.FilterType.Filter20, R.drawable.filter20));

                loadImageList();


                refreshFileList();

                // frameIconIds must already be filled by the calls above, or this line throws
                // before any image is returned.
                int iconListLength = frameIconIds.length;


                // Every other frame is free, the rest are locked
                for (int i = 0; i < iconListLength; i++) {
                    if ((i % 2) == 0) {
                        frameNameMap.put(frameIconIds[i], "Free");
                    } else {
                        frameNameMap.put(frameIconIds[i], "Unlock");
                    }
                }
            }


            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (!isFramesVisible) {
                    isFramesVisible = true;
                    filtersRecycler.setAdapter(editorView);
                    CenterSnapHelper centerSnapHelper = new CenterSnapHelper(); // Create Helper to get the Center snap of RecyclerView
                    centerSnapHelper.attachToRecyclerView(filtersRecycler);
                    initAdapter();

                    // Frame indexes below defaultFrames.length are bundled resources. Higher
                    // indexes point into selectedPaths, offset by the number of defaults. For
                    // example, with 10 defaults, index 12 reads selectedPaths[2].
                    if (frameIndex < defaultFrames.length) {
                        try {
                            previewImage.setImageResource(defaultFrames[frameIndex]);
                        } catch (OutOfMemoryError oom) {
                            loadResourceImage(defaultFrames[frameIndex], 2);
                            oom.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        applyFrameMargins(frameIndex, "");
                    } else {
                        String filePath;

                        try {
                            // An index past the end of the list falls back to the first stored
                            // path. If selectedPaths is empty, this second get also throws and is
                            // caught by the outer handler.
                            filePath = selectedPaths.get(frameIndex - defaultFrames.length);
                        } catch (IndexOutOfBoundsException ioBe) {
                            ioBe.printStackTrace();
                            filePath = selectedPaths.get(0);
                        }
                        try {
                            Bitmap bmp = BitmapFactory.decodeFile(filePath);
                            previewImage.setImageBitmap(bmp);

                        } catch (OutOfMemoryError outOfMemoryError) {
                            // The retry decodes at half width and half height, about a quarter of
                            // the pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
                            options.inJustDecodeBounds = false;

                            previewImage.setImageBitmap(bmp);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // Only the file name after the last '/' is passed on. For a path with no
                        // '/', lastIndexOf returns -1 and the whole path is used.
                        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
                        applyFrameMargins(frameIndex, name);
                    }
                }

                // A null result means both decodes failed. The frame setup above has still run,
                // and finish() only happens when ready is true.
                if (result != null) {
                    ready = false;
                    // When a filter was chosen earlier, it is reapplied instead of showing the
                    // plain image. The loading dialog is dismissed directly only on the unfiltered
                    // path.
                    if (filterPosition > 0) {
                        editorView.setSelected(filterPosition);
                        applyFilter(editorView.getItem(filterPosition));
                    } else {
                        if ((frameTask != null) && frameTask.isShowing())
                            frameTask.dismissDialog();
                        frameView.setImageBitmap(result);
                        if (editorView.setSelected(0)) {
                            frameView.setType(EffectKinds.FilterType.Normal);
                        }
                    }

                    // Zero is treated as "never adjusted", so a seek bar is only restored when its
                    // saved value is not zero.
                    if (brightness != 0)
                        brightnessSeekBar.setValue(brightness);
                    if (contrast != 0)
                        contrastSeekBar.setValue(contrast);
                    if (saturation != 0)
                        saturationSeekBar.setValue(saturation);
                    if (endScale != 0)
                        hueSeek.setValue(endScale);
                    frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The preview is shown cropped and cannot be touched while the confirmation
                    // container is visible.
                    frameView.interactive = false;
                    try {
                        Glide.with(getApplicationContext())
                                .load(sourceUri)
                                .into(confirmImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bounce animation plays only when isFrameLoading is set; otherwise the
                    // container just appears.
                    if (isFrameLoading) {
                        imageContainer.startAnimation(bounceAnimation);
                    }

                    imageContainer.setVisibility(View.VISIBLE);
                } else {
                    FancyToast.makeText(getApplicationContext(), "Unable to get image.", 0,
                            FancyToast.WARNING, false).show();
                    if (ready)
                        finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

private class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder>{

    private final Context context;

    FontListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.font_item_layout, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        // Each name in fontFiles must match a file under the assets "fonts/" folder, or
        // createFromAsset fails while the row is being bound.
        holder.fontName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        // The click handler uses the bound position, so fontIndex and the typeface follow the row
        // that was clicked.
        holder.touchView.setOnClickListener(v -> {
            fontIndex = position;
            clearEditSelection();
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
            previewText.setTypeface(typeface);

            // The 100 ms delay lets previewText measure with the new typeface before its width and
            // height size the sticker.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                fontPicker.setWidth(fontIndex);
                onlineStickerLoader.setTypeface(typeface);
                // The sticker width adds a twentieth of the screen width as padding. For example,
                // a 1080 px wide screen adds 54 px to the measured text width.
                onlineStickerLoader.setSize((previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20), previewText.getMeasuredHeight());
                onlineStickerLoader.refresh();
                onlineFrameLoader.invalidate();
            }, 100);
        });

        // Only the row matching fontIndex shows the selected radio icon. Other rows are redrawn as
        // unselected when they are rebound.
        if (fontIndex == position) {
            holder.selectedIcon.setImageResource(R.drawable.ic_radiobutton_selected);
        } else {
            holder.selectedIcon.setImageResource(R.drawable.ic_radiobutton_un_selected);
        }
    }

    @Override
    public int getItemCount() {
        return fontFiles.length;
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        private final View touchView;
        private final TextView fontName;
        private final ImageView selectedIcon;
        FontViewHolder(View itemView) {
            super(itemView);
            touchView = itemView.findViewById(R.id.font_touch);
            fontName = (TextView) itemView.findViewById(R.id.tv_font);
            selectedIcon = (ImageView) itemView.findViewById(R.id.font_seletd_img_view);
        }
    }

}

    private enum PageType {
        IMAGE_PAGE,
        BG_PAGE,
        STICKER_PAGE,
        HOME_PAGE,
        TEXT_PAGE,
        FILTER_PAGE
    }
    }
