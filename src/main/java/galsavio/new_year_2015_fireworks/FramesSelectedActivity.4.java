package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.online.sticker.Sticker;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.shashank.sony.fancytoastlib.FancyToast;

public class FramesSelectedActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener,
        CurvedImageView.ImageTouchListener, EditTextBackEvent.BackEventListener, CurvedImageView.ImageChangeListener, ColorMath {

    Dialog dialog;
    boolean isInitialized;
    private DisplayMetrics displayMetrics;

    private final ArrayList<String> selectedPaths = new ArrayList<>();

    private PageType currentPage = PageType.HOME_PAGE;

    private RelativeLayout imageContainer;

    private RelativeLayout bottomBar;
    private boolean isEditingText;

    private final ArrayList<Integer> missingIds = new ArrayList<>();

    private int fontIndex;

    private FontListAdapter adapter;

    private DiscreteSeekBar opacitySeek;
    private RelativeLayout opacityPanel;

    private LinearLayout stickerPanel;
    private LinearLayout adjustPanel;

    private Uri imageUri;

    private CurvedImageView frameView;

    private CardView bottomCard;
    private CardView bgCard;

    private StickerCanvas onlineFrameLoader;
    private RelativeLayout textContainer;
    private FrameInfo fontPicker;

    private TwoLineSeekBar brightnessSeekBar;
    private TwoLineSeekBar contrastSeekBar;
    private TwoLineSeekBar saturationSeekBar;
    private TwoLineSeekBar hueSeek;

    private RelativeLayout container;
    private TextSticker onlineStickerLoader;
    private ImageView backgroundPreview;
    private StickerImageView currentText;
    private Animation bounceAnimation;
    private Animation fadeAnimation;

    private EditAdapter framesAdapter;

    private final String[] fontFiles;
    private final ArrayList<ValueHolder> frameItems;
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, String> frameNameMap;
    private File cacheDir;
    private String folderPath;
    private RecyclerView bgRecycler;
    private FilterAdapter editorView;
    private String category;
    private CardView filterCard;
    private Integer[] defaultFrames;
    private BitmapProcessTask downloadTask;
    private LoadingDialog frameTask;
    private Dialog exitDialog;
    private Dialog loadingDialog;
    private Dialog inputDialog;

    private enum PageType {
        IMAGE_PAGE, BG_PAGE, STICKER_PAGE, HOME_PAGE,TEXT_PAGE, FILTER_PAGE
    }

    /**
     * Copies values from fontPicker into the seek bars, but only for panels that are currently
     * visible. Hidden panels keep stale values until the next call.
     */
    private void refreshToolValues() {
        try {
            if (stickerPanel.getVisibility() == View.VISIBLE && adapter != null) {
                fontIndex = fontPicker.getWidth();
                adapter.notifyDataSetChanged();
            }
            if (adjustPanel.getVisibility() == View.VISIBLE) {
                colorSeekBar.setProgress(fontPicker.getXPosition());
                alphaSeekBar.setProgress(fontPicker.getYPosition());
            }
            if (opacityPanel.getVisibility() == View.VISIBLE) {
                // Scale is stored as a float and the seek bar uses tenths. For example, a scale of
                // 0.5 gives progress 5 and 1.2 gives 12. The fraction is truncated, not rounded.
                opacitySeek.setProgress((int) (fontPicker.getScale() * 10.0f));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private ColorPickerSeekBar colorSeekBar;

    private ColorPickerSeekBar alphaSeekBar;

    /**
     * Rebuilds the list in a fixed order: bundled frame ids, then image files from the folder,
     * then labelled ids from missingIds. Positions in the adapter depend on this order.
     */
    private void initAdapter() {
        try {
            frameItems.clear();
            for (Integer id : defaultFrames) {
                ValueHolder item = new ValueHolder();
                item.setValue(id);
                frameItems.add(item);
            }
            for (int i = 0; i < selectedPaths.size(); i++) {
                ValueHolder item = new ValueHolder();
                item.setValue(selectedPaths.get(i));
                frameItems.add(item);
            }
            for (int i = 0; i < missingIds.size(); i++) {
                Integer id = missingIds.get(i);
                ValueHolder item = new ValueHolder();
                item.setValue(id);
                item.setLabel(frameNameMap.get(id));
                frameItems.add(item);
            }
            // Each call creates a new adapter, so the RecyclerView is rebound rather than updated
            // in place.
            framesAdapter = new EditAdapter(this, this, "SQUARE", 600, 600);
            framesAdapter.setItems(frameItems);
            // The count covers only the bundled and file items, not missingIds. For example, 10
            // defaults plus 3 files gives 13, even if missingIds adds more rows after them.
            framesAdapter.setStyle(totalImageCount());
            bgRecycler.setHasFixedSize(true);
            bgRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            bgRecycler.setAdapter(framesAdapter);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Creates the folder when it is missing and fills selectedPaths with files whose names end in
     * "png" or "jpg". Files are ordered by FileNameComparator. An empty folder, or a null result
     * from listFiles, leaves the list empty.
     */
    private void loadImageList() {
        if (folderPath != null) {
            File file = new File(folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The list is cleared only when folderPath is set; with a null path the earlier
            // contents remain.
            selectedPaths.clear();
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files, FileNameComparator.INSTANCE);
                for (File f : files) {
                    String name = f.getName();
                    if (name.endsWith("png") || name.endsWith("jpg")) {
                        selectedPaths.add(f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
     */
    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Binds a TextSticker to its FrameInfo and adds it to the canvas. The font comes from
     * fontFiles by the info's width value, so a value outside the array throws before the sticker
     * is added.
     */
    private void applyTextStyle(final TextSticker sticker, FrameInfo frameInfo) {
        sticker.setFrameInfo(frameInfo);
        sticker.setText(frameInfo.getName());
        sticker.setShadowLayer(frameInfo.getShadowRadius(), frameInfo.getOpacity(), frameInfo.getPadding(), frameInfo.getBorderColor());
        sticker.setZOrder(frameInfo.getZOrder());
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[frameInfo.getWidth()]);
        sticker.setTypeface(typeface);
        onlineFrameLoader.setConstrained(true);
        onlineFrameLoader.setAlpha(frameInfo.getAngle());
        sticker.refresh();
        // The listener is replaced on every call, so the last one set handles events for all
        // stickers on the canvas.
        onlineFrameLoader.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
            @Override
            public void onStickerDeleted(Sticker sticker) {
                resetToHome();
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                if (currentText != null) {
                    currentText.setInEdit(false);
                }
                // Touching, clicking or adding a text sticker deselects any image sticker first,
                // so only one kind is in edit mode at a time.
                onlineStickerLoader = (TextSticker) sticker;
                fontPicker = onlineStickerLoader.getFrameInfo();
            }

            @Override
            public void onStickerEdit(Sticker sticker) {
                currentPage = PageType.TEXT_PAGE;
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onEmptyAreaTouched() {
                backgroundPreview.performClick();
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                backgroundPreview.performClick();
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                // The text panel opens only when bgCard is not already visible, which avoids
                // reopening it on every touch.
                if (bgCard != null && bgCard.getVisibility() != View.VISIBLE) {
                    bottomCard.setVisibility(View.INVISIBLE);
                    showTextPanel();
                }
                if (currentText != null) {
                    currentText.setInEdit(false);
                }
                onlineStickerLoader = (TextSticker) sticker;
                fontPicker = onlineStickerLoader.getFrameInfo();
                refreshToolValues();
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                if (currentText != null) {
                    currentText.setInEdit(false);
                }
                if (bgCard != null && bgCard.getVisibility() != View.VISIBLE) {
                    bottomCard.setVisibility(View.INVISIBLE);
                    showTextPanel();
                }
                onlineStickerLoader = (TextSticker) sticker;
                fontPicker = onlineStickerLoader.getFrameInfo();
                refreshToolValues();
            }
        });
        onlineFrameLoader.addSticker(sticker);
    }

    /**
     * Sizes the dialog to 90% of the screen width; for example, 1080 px wide gives 972 px.
     */
    private void showVideoLoadingDialog() {
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                // On API 30 and above the status bars are hidden through the activity window's
                // insets controller. Older versions set the fullscreen flag on the dialog window
                // instead.
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsController insetsController = this.getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            View dialogView = LayoutInflater.from(this).inflate(R.layout.load_video, null, false);
            dialog.setContentView(dialogView);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            params.copyFrom(window.getAttributes());
            params.width = (int) (width * 0.9f);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);

            FrameLayout closeLayout = dialogView.findViewById(R.id.close_dialog_frame_layout);
            ProgressBar progressBar = dialogView.findViewById(R.id.loading_progress_bar);
            DrawableTinter.tint(progressBar.getIndeterminateDrawable(), getResources().getColor(R.color.blueColorPrimary));

            closeLayout.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });

            // Showing is skipped while the activity is finishing, because showing a dialog on a
            // finishing activity can throw a window token error.
            if (dialog != null && !dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Does nothing when uri is null, so no loading dialog appears and no slider is reset.
     */
    private void loadImage(Uri uri, EffectKinds.FilterType filterType, final CurvedImageView frameView) {
        if (uri != null) {
            frameView.applyFilter(uri, filterType, new Observer<String>() {
                @Override
                public void onComplete() {
                    try {
                        if (frameTask != null && frameTask.isShowing()) {
                            frameTask.dismiss();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    try {
                        if (frameTask != null && !frameTask.isShowing()) {
                            frameTask.show();
                        }
                        // Each slider is reset together with the matching value on the view, so
                        // the UI and the image stay in step when a new filter starts. Brightness
                        // is reset to 0.1 and the others to 0.
                        brightnessSeekBar.setValue(0.1f);
                        frameView.setBright(0.1f);
                        contrastSeekBar.setValue(0.0f);
                        frameView.setContrast(0.0f);
                        saturationSeekBar.setValue(0.0f);
                        frameView.setSaturation(0.0f);
                        hueSeek.setValue(0.0f);
                        frameView.setHue(0.0f);
                    } catch (Exception e) { e.printStackTrace(); }
                }

                @Override
                public void onError(Throwable th) {
                    try {
                        if (frameTask != null && frameTask.isShowing()) {
                            frameTask.dismiss();
                        }
                        // On failure the selection goes back to the previous filter and that
                        // filter is applied again, so the highlighted item matches what is shown.
                        // Both the old and the new index are passed to editorView.notifyItemChanged.
                        int previous = editorView.getPreviousIndex();
                        int selected = editorView.getSelectedIndex();
                        editorView.setSelected(previous);
                        editorView.notifyItemChanged(previous);
                        editorView.notifyItemChanged(selected);
                        applyFilterType(frameView, previous);
                        // Only NullPointerException and OutOfMemoryError get the memory message;
                        // every other failure gets the generic one.
                        if (th instanceof NullPointerException || th instanceof OutOfMemoryError) {
                            FancyToast.makeText(getApplicationContext(), "Less memory to process.", 0, FancyToast.ERROR, false).show();
                        } else {
                            FancyToast.makeText(getApplicationContext(), "Undetermined operation", 0, FancyToast.ERROR, false).show();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }

                @Override
                public void onNext(String str) {
                }
            });
        }
    }

    private void showTextPanel() {
        try {
            textContainer.setVisibility(View.VISIBLE);
            bgCard.setVisibility(View.VISIBLE);
            currentPage = PageType.TEXT_PAGE;
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Closes the edit panels first so that selection handles and panels are not drawn into the
     * capture. Returns null when the view is null or both allocations fail.
     */
    private Bitmap captureView(View view) {
        closeEditPanels();
        Bitmap bitmap = null;
        if (view != null) {
            try {
                // A 0×0 view makes createBitmap throw IllegalArgumentException, which the generic
                // catch swallows, so the result stays null.
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (OutOfMemoryError e) {
                // retry with a lower-memory bitmap config
                try {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
                // This is null only if the fallback allocation also ran out of memory.
                if (bitmap != null) {
                    view.draw(new Canvas(bitmap));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        System.gc();
        return bitmap;
    }

    /**
     * Asks the user to watch a video before a frame can be downloaded. The click handler waits 250
     * ms before acting.
     */
    @SuppressLint("CheckResult")
    private void showWatchVideoDialog() {
        try {
            if (exitDialog.getWindow() != null) {
                exitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsController insetsController = this.getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            View dialogView = LayoutInflater.from(this).inflate(R.layout.watch_video_download_dialog, null, false);
            exitDialog.setContentView(dialogView);

            RelativeLayout closeLayout = dialogView.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout watchLayout = dialogView.findViewById(R.id.watch_frame_layout);
            TextView messageText = dialogView.findViewById(R.id.tv_conform_text);
            messageText.setText(getString(R.string.watch_a_video_to_download_this_frame));

            closeLayout.setOnClickListener(v -> {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            });

            watchLayout.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // This is cleared before the ad flow starts, and the listener that is set next
                    // receives the reward result.
                    isInitialized = false;
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    AdManager.setRewardListener(new FramesSelectedAdListener(this));
                    // Without a loaded rewarded ad, a loading dialog is shown instead.
                    if (AdManager.isRewardedAdLoaded()) {
                        AdManager.showRewardedAd(FramesSelectedActivity.this);
                    } else {
                        showVideoLoadingDialog();
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }, 250L));

            if (exitDialog != null && !exitDialog.isShowing() && !isFinishing()) {
                exitDialog.show();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void loadSelectedImage(EffectKinds.FilterType filterType) {
        loadImage(imageUri, filterType, frameView);
    }

    /**
     * A non-null bitmap takes precedence and resId is used only when bitmap is null. The sticker
     * fills the parent because -1 is MATCH_PARENT.
     */
    private void addSticker(int resId, Bitmap bitmap) {
        try {
            final StickerImageView sticker = new StickerImageView(this);
            if (bitmap != null) {
                sticker.setBitmap(bitmap);
            } else {
                sticker.setImageResource(resId);
            }
            sticker.setOperationListener(new StickerImageView.OperationListener() {
                @Override
                public void onDeselect(StickerImageView stickerView) {
                    if (currentText != null) {
                        currentText.setInEdit(false);
                    }
                }

                @Override
                public void onDeleteClick() {
                    bottomBar.removeView(sticker);
                }

                // Unlocks and clears the text canvas selection, then makes the tapped image
                // sticker the only one in edit mode.
                @Override
                public void onEdit(StickerImageView stickerView) {
                    onlineFrameLoader.setLocked(false);
                    onlineFrameLoader.clearSelection();
                    currentText.setInEdit(false);
                    currentText = stickerView;
                    currentText.setInEdit(true);
                    if (bgCard != null && bgCard.getVisibility() == View.VISIBLE) {
                        resetToHome();
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            bottomBar.addView(sticker, params);
            bottomBar.invalidate();
            sticker.invalidate();
            selectText(sticker);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * HIDE_IMPLICIT_ONLY toggles the keyboard off only when it was not opened with a forced show.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Unlocking and clearing the selection before hiding the panels leaves no text sticker
     * selected once the home page is shown.
     */
    private void closeEditPanels() {
        if (bgCard != null && bgCard.getVisibility() == View.VISIBLE) {
            onlineFrameLoader.setLocked(false);
            onlineFrameLoader.clearSelection();
            hideEditPanels();
            bottomCard.setVisibility(View.VISIBLE);
            currentPage = PageType.HOME_PAGE;
        }
        if (currentText != null) {
            currentText.setInEdit(false);
        }
    }

    /**
     * Dismisses the input dialog and the keyboard first. The page then returns to home when text
     * editing was active, or when the caller reports no editing.
     */
    @Override
    public void onImeBack(boolean isEditing) {
        try {
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
                hideKeyboard();
            }
            if (isEditingText) {
                resetToHome();
            } else if (!isEditing) {
                currentPage = PageType.HOME_PAGE;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Always closes the input dialog and keyboard. A true argument shows the text tools and hides
     * the filter card; false goes back to home.
     */
    private void handleDialogState(boolean show) {
        try {
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
                hideKeyboard();
            }
            if (show) {
                bottomCard.setVisibility(View.INVISIBLE);
                textContainer.setVisibility(View.VISIBLE);
                bgCard.setVisibility(View.VISIBLE);
                filterCard.setVisibility(View.GONE);
            } else {
                resetToHome();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onImageLoadStart() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onImageTouch() {
        closeEditPanels();
    }

    private void hideEditPanels() {
        try {
            filterCard.setVisibility(View.GONE);
            bgCard.setVisibility(View.GONE);
            textContainer.setVisibility(View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private int minValue(int x, int y) {
        return Math.min(x, y);
    }

    /**
     * Makes sure the frame folder exists before downloading. The position is passed to the task as
     * a string, and without a network only a message is shown.
     */
    final void downloadFrame(int position) {
        cacheDir = new File(folderPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            downloadTask = new BitmapProcessTask();
            downloadTask.execute(String.valueOf(position));
        } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", 0, FancyToast.ERROR, false).show();
        }
    }

    /**
     * Counts bundled frames plus files on disk. Ids in missingIds are not counted.
     */
    private int totalImageCount() {
        return defaultFrames.length + selectedPaths.size();
    }

    /**
     * Acts only when bgCard is visible, so calling it on the home page changes nothing.
     */
    private void resetToHome() {
        try {
            if (bgCard != null && bgCard.getVisibility() == View.VISIBLE) {
                hideEditPanels();
                bottomCard.setVisibility(View.VISIBLE);
                currentPage = PageType.HOME_PAGE;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        loadSelectedImage(item.getSource());
    }
}
