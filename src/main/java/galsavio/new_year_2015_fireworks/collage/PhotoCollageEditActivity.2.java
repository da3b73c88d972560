package galsavio.new_year_2015_fireworks.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.DiscreteSeekBar;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.FrameInfo;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.online.sticker.Sticker;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.shashank.sony.fancytoastlib.FancyToast;

public class PhotoCollageEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        Animation.AnimationListener, GestureDetector.OnGestureListener,
        EditTextBackEvent.BackEventListener, PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener,
        BitmapAdapter.OnBitmapClickListener, ImageAdapter.ImageClickListener {

    private TextView labelText;
    private RelativeLayout canvasLayout;
    private ThumbnailAdapter adapter;
    private BitmapAdapter blurController;
    private ColorPickerSeekBar colorPicker;
    private int fontIndex;
    private ColorPickerSeekBar colorPickerB;
    private DiscreteSeekBar opacitySeekBar;
    private RelativeLayout layoutContainerA;
    private LinearLayout colorPanel;
    private RelativeLayout backgroundPanel;
    private LinearLayout stickerPanel;
    private RelativeLayout layoutContainerB;
    private ImageView confirmButton;
    private ArrayList<String> downloadedFrames;
    private int selectedFrame;
    private CardView cardViewB;
    private StickerImageView activeItem;
    private PhotoSlotFragment binding;
    private String borderFramesPath;
    private StickerCanvas fontChooser;
    private int borderSelection;
    private TextSticker stickerChooser;
    private FrameInfo textStyle;
    private TwoLineSeekBar brightnessSeekBar;
    private TwoLineSeekBar contrastBar;
    private TwoLineSeekBar borderSeekBar;
    private TwoLineSeekBar cornerSeekBar;
    private FilterAdapter adapterHolder;
    private View panelView;
    private TextView titleText;
    private boolean blurApplied;
    private File cacheDir;
    private Animation fadeAnimation;
    private int lastTextIndex = -1;

    private enum EditorPage {
        homePage,
        sizePage,
        overlayPage,
        framesPage,
        stickersPage,
        colorPage,
        textPage,
        colorEffectsPage,
        bgPage,
        blurPage,
        bgSelectionPage
    }

    /**
     * Twenty colour resources. Code that indexes this array must stay within 0 to 19.
     */
    private final int[] materialColors = {R.color.meterial0,
            R.color.meterial1,
            R.color.meterial2,
            R.color.meterial3,
            R.color.meterial4,
            R.color.meterial5,
            R.color.meterial6,
            R.color.meterial7,
            R.color.meterial8,
            R.color.meterial9,
            R.color.meterial10,
            R.color.meterial11,
            R.color.meterial12,
            R.color.meterial13,
            R.color.meterial14,
            R.color.meterial15,
            R.color.meterial16,
            R.color.meterial17,
            R.color.meterial18,
            R.color.meterial19};
    /**
     * The starting blur strength, passed to blurBitmap when the preview is refreshed.
     */
    private int blurProgress = 10;
    /**
     * Both fields start on the home page, so going back before any page change stays on home.
     */
    private EditorPage currentPage, previousPage = currentPage = EditorPage.homePage;
    private Integer[] collageBackgroundIds = CollageIcons.singleFrameIcons;
    private int slotCount = 8;
    private float overlayAlpha = 0.9F;
    private int defaultTextColor = 1791;
    private int defaultStrokeColor = 1791;
    private int backgroundColor = -1;
    private int shadowColor = -1;
    private final ArrayList<Bitmap> collageBitmaps = new ArrayList<>();
    /**
     * borderUrls and borderIconIds are parallel arrays of 17 entries each, numbered 4 to 20. Index
     * i of one matches index i of the other, so both must change together.
     */
    String[] borderUrls = {"https://assets.example/borders/border_4.png",
            "https://assets.example/borders/border_5.png",
            "https://assets.example/borders/border_6.png",
            "https://assets.example/borders/border_7.png",
            "https://assets.example/borders/border_8.png",
            "https://assets.example/borders/border_9.png",
            "https://assets.example/borders/border_10.png",
            "https://assets.example/borders/border_11.png",
            "https://assets.example/borders/border_12.png",
            "https://assets.example/borders/border_13.png",
            "https://assets.example/borders/border_14.png",
            "https://assets.example/borders/border_15.png",
            "https://assets.example/borders/border_16.png",
            "https://assets.example/borders/border_17.png",
            "https://assets.example/borders/border_18.png",
            "https://assets.example/borders/border_19.png",
            "https://assets.example/borders/border_20.png"};
    Integer[] borderIconIds = {R.drawable.border_ic_4,
            R.drawable.border_ic_5,
            R.drawable.border_ic_6,
            R.drawable.border_ic_7,
            R.drawable.border_ic_8,
            R.drawable.border_ic_9,
            R.drawable.border_ic_10,
            R.drawable.border_ic_11,
            R.drawable.border_ic_12,
            R.drawable.border_ic_13,
            R.drawable.border_ic_14,
            R.drawable.border_ic_15,
            R.drawable.border_ic_16,
            R.drawable.border_ic_17,
            R.drawable.border_ic_18,
            R.drawable.border_ic_19,
            R.drawable.border_ic_20};
    /**
     * The bundled borders, numbered 1 to 3, pair with localBorderIconIds by index in the same way.
     */
    Integer[] localBorderIds = {R.drawable.border_1,
            R.drawable.border_2,
            R.drawable.border_3};
    Integer[] localBorderIconIds = {R.drawable.border_ic_1,
            R.drawable.border_ic_2,
            R.drawable.border_ic_3};

    private void syncSeekBarsWithItem() {
        try {
            if (stickerPanel.getVisibility() == View.VISIBLE && adapter != null) {
                // This value is also the index into fontFileNames when the typeface is built. An
                // index past the array end throws and is swallowed below.
                fontIndex = textStyle.getWidth();
                adapter.notifyDataSetChanged();
            }
            if (colorPanel.getVisibility() == View.VISIBLE) {
                colorPicker.setProgress(textStyle.getXPosition());
                colorPickerB.setProgress(textStyle.getYPosition());
            }
            if (layoutContainerB.getVisibility() == View.VISIBLE) {
                // Scale is stored as a float and the bar as an int. A scale of 0.55 becomes
                // progress 5, because the cast truncates.
                opacitySeekBar.setProgress((int) (textStyle.getScale() * 10.0F));
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
    }

    private void showSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void showTextPage() {
        try {
            layoutContainerA.setVisibility(View.VISIBLE);
            cardViewB.setVisibility(View.VISIBLE);
            currentPage = EditorPage.textPage;
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    private void addImageView(int resId, Bitmap bitmap) {
        try {
            final StickerImageView photoImageView = new StickerImageView(this);
            // A non-null bitmap takes precedence, and resId is then ignored.
            if (bitmap != null) {
                photoImageView.setBitmap(bitmap);
            } else {
                photoImageView.setImageResource(resId);
            }
            photoImageView.setOperationListener(new StickerImageView.OperationListener() {
                @Override
                public void onDelete() {
                    canvasLayout.removeView(photoImageView);
                }

                @Override
                public void onMoved(StickerImageView photoView) {
                    if (activeItem != null) {
                        activeItem.setInEdit(false);
                    }
                }

                @Override
                public void onSelected(StickerImageView photoItem) {

                    // Only one item is in edit mode at a time. Text sticker selection is cleared
                    // and the previous image item is switched off before the new one is switched
                    // on.
                    fontChooser.setLocked(false);
                    fontChooser.clearSelection();
                    activeItem.setInEdit(false);
                    activeItem = photoItem;
                    activeItem.setInEdit(true);
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        restorePage();
                    }
                }
            });
            // The item fills the whole canvas, so it can take touches anywhere on the canvas for
            // moving and scaling.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            canvasLayout.addView(photoImageView, layoutParams);
            canvasLayout.invalidate();
            photoImageView.invalidate();

            // A newly added item becomes the active one straight away.
            setActiveItem(photoImageView);
        } catch (Exception exception0) {
            exception0.printStackTrace();
        }
    }

    private void applyColorEffect(int type) {
        // Only types 1 to 8 have a slot; any other value does nothing. A failure in one slot is
        // logged and does not reach the caller.
        switch (type) {
            case 1:
                try {
                    applyFilterToItem(type, binding.slot1.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    applyFilterToItem(type, binding.slot2.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                try {
                    applyFilterToItem(type, binding.slot3.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                try {
                    applyFilterToItem(type, binding.slot4.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                try {
                    applyFilterToItem(type, binding.slot5.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 6:
                try {
                    applyFilterToItem(type, binding.slot6.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 7:
                try {
                    applyFilterToItem(type, binding.slot7.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 8:
                try {
                    applyFilterToItem(type, binding.slot8.getResultantColorMatrixColorFilter());
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }

    private void reloadPhotoList() {
        // The list is cleared first, so it reflects only what is in the directory now. Nothing
        // from an earlier scan is kept.
        downloadedFrames.clear();
        cacheDir = new File(borderFramesPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // listFiles returns null when the path is not a readable directory. In that case the list
        // stays empty.
        File[] files = cacheDir.listFiles();

        if (files != null && files.length > 0) {
            // Sorting before filtering keeps the frame list in a stable name order between
            // reloads.
            Arrays.sort(files, FileNameComparator.INSTANCE);
            for (File file : files) {
                String filePath = file.getName();
                // The suffix check is case-sensitive and does not look for the dot. "a.PNG" and
                // "a.jpeg" are skipped, while any name ending in "png" is kept.
                if (filePath.endsWith("png") || filePath.endsWith("jpg")) {
                    String absolutePath = file.getAbsolutePath();
                    downloadedFrames.add(absolutePath);
                }
            }
        }
    }

    private void configureTextSticker(TextSticker textSticker, FrameInfo frameInfo) {
        try {
            textSticker.applyFrameInfo(frameInfo);
            textSticker.setText(frameInfo.getName());
            textSticker.setStyle(frameInfo.getShadowRadius(), frameInfo.getOpacity(), frameInfo.getPadding(), frameInfo.getBorderColor());
            textSticker.setZOrder(frameInfo.getZOrder());
            // The font is chosen by getWidth() used as an index into fontFileNames. An
            // out-of-range value throws before the sticker is added to the canvas.
            textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[frameInfo.getWidth()]));
            fontChooser.setConstrained(true);
            fontChooser.setAlpha(frameInfo.getAngle());
            textSticker.refresh();
            // The operation listener is set again on every call, so all text stickers share these
            // callbacks.
            fontChooser.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
                @Override
                public void onStickerAdded(Sticker sticker) {
                    restorePage();
                }

                @Override
                public void onStickerDeleted() {
                    // Deleting or removing a sticker has the same effect as tapping the confirm
                    // button.
                    confirmButton.performClick();
                }

                @Override
                public void onStickerDragEnd(Sticker sticker) {
                }

                @Override
                public void onStickerFlipped(Sticker sticker) {

                }

                @Override
                public void onStickerDoubleTapped(Sticker sticker) {
                    currentPage = EditorPage.textPage;
                }

                @Override
                public void onStickerRemoved(Sticker sticker) {
                    confirmButton.performClick();
                }

                @Override
                public void onStickerSelected(Sticker sticker) {
                    if (activeItem != null) {
                        activeItem.setInEdit(false);
                    }
                    stickerChooser = (TextSticker) sticker;
                    textStyle = stickerChooser.getFrameInfo();
                }

                @Override
                public void onStickerMoved(Sticker sticker) {
                    // previousPage is saved only when leaving a non-text page. Repeated drags or
                    // rotations on the text page therefore keep the page to return to.
                    if (currentPage != EditorPage.textPage) {
                        previousPage = currentPage;
                    }
                    if (activeItem != null) {
                        activeItem.setInEdit(false);
                    }
                    updatePageVisibility(currentPage);
                    stickerChooser = (TextSticker) sticker;
                    textStyle = stickerChooser.getFrameInfo();
                    syncSeekBarsWithItem();
                }

                @Override
                public void onStickerRotated(Sticker sticker) {
                    if (currentPage != EditorPage.textPage) {
                        previousPage = currentPage;
                    }
                    if (activeItem != null) {
                        activeItem.setInEdit(false);
                    }
                    updatePageVisibility(currentPage);
                    stickerChooser = (TextSticker) sticker;
                    textStyle = stickerChooser.getFrameInfo();
                    syncSeekBarsWithItem();
                }
            });
            // The sticker is added only after it has been fully styled and refreshed. If any
            // earlier step throws, it is never added.
            fontChooser.addSticker(textSticker);
        } catch (Exception exception0) {
            exception0.printStackTrace();
        }
    }

    // Without an added item the adapter positions are shifted by one against the slot numbers.
    private void applyFilterToItem(int imageViewIndex, ColorMatrixColorFilter selectedFilter) {
        try {
            if (blurController != null && selectedFilter != null) {
                // With no added item, adapter position is slot number minus one, so slot 3 maps to
                // position 2. With an added item the slot number is used as is.
                if (!blurController.hasItemAdded()) {
                    blurController.setFilter(imageViewIndex - 1, selectedFilter);
                    // The preview is recoloured only when the blurred preview is showing and it
                    // displays the same position that was just filtered.
                    if (blurApplied && blurController.getSelectedPosition() == imageViewIndex - 1) {
                        binding.previewImage.setColorFilter(selectedFilter);
                    }
                } else {
                    blurController.setFilter(imageViewIndex, selectedFilter);
                    if (blurApplied && blurController.getSelectedPosition() == imageViewIndex) {
                        binding.previewImage.setColorFilter(selectedFilter);
                    }
                }
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }

    }

    private void refreshPreview() {
        try {
            // The preview is marked as applied only when blurring produced a bitmap. With a null
            // result, blurApplied and the preview stay as they were.
            Bitmap bitmap = blurBitmap(blurController.getSelectedBitmap(), blurProgress);
            if (bitmap != null) {
                binding.previewImage.setImageBitmap(bitmap);

                // The selected item's filter is reapplied or cleared, because the preview
                // ImageView keeps its previous colour filter.
                ColorMatrixColorFilter colorMatrixColorFilter = blurController.getSelectedFilter();
                if (colorMatrixColorFilter != null) {
                    binding.previewImage.setColorFilter(colorMatrixColorFilter);
                } else {
                    binding.previewImage.clearColorFilter();
                }
                blurApplied = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void loadImageWithSpinner(Uri testUri, EffectKinds.FilterType filterType, final CurvedImageView imageView, final SpinView trisectionView) {
        if (testUri != null) {

            imageView.loadFilteredImage(testUri, filterType, new Observer<Uri>() {

                @Override
                public void onSubscribe(Disposable disposable) {
                    try {
                        if (trisectionView != null) {
                            trisectionView.setVisibility(View.VISIBLE);
                        }
                        // Each new load resets the adjustment bars and the image together, so a
                        // bar never shows a value the image is not using. Brightness starts at
                        // 0.1, all others at 0.
                        brightnessSeekBar.setValue(0.1f);
                        imageView.setBright(0.1f);
                        contrastBar.setValue(0.0f);
                        imageView.setContrast(0.0f);
                        borderSeekBar.setValue(0.0f);
                        imageView.setSaturation(0.0f);
                        cornerSeekBar.setValue(0.0f);
                        imageView.setHue(0.0f);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onNext(Uri uri) {
                    // Slot numbers 1 to 8 map to list index 0 to 7, each with its own bitmap. Any
                    // other selectedFrame value leaves every slot unchanged.
                    switch (selectedFrame) {
                        case 1:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapOne);
                            break;
                        case 2:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapTwo);
                            break;
                        case 3:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapThree);
                            break;
                        case 4:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapFour);
                            break;
                        case 5:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapFive);
                            break;
                        case 6:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapSix);
                            break;
                        case 7:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapSeven);
                            break;
                        case 8:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmapEight);
                            break;
                    }
                }

                @Override
                public void onComplete() {
                    try {
                        if (trisectionView != null) {
                            trisectionView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        if (trisectionView != null) {
                            trisectionView.setVisibility(View.GONE);
                        }

                        // On load failure the filter selection goes back to the previous entry.
                        // Both old and new rows are redrawn so the highlight moves back, and the
                        // previous filter is applied again to the image.
                        int previousIndex = adapterHolder.getPreviousIndex();

                        int selectedIndex = adapterHolder.getSelectedIndex();
                        adapterHolder.setSelected(previousIndex);

                        adapterHolder.notifyItemChanged(previousIndex);
                        adapterHolder.notifyItemChanged(selectedIndex);

                        applyFilterByIndex(imageView, previousIndex);

                        // Only a NullPointerException or an OutOfMemoryError gets the memory
                        // message; every other failure gets the generic one.
                        if (throwable instanceof NullPointerException || throwable instanceof OutOfMemoryError) {
                            FancyToast.makeText(getApplicationContext(), "Less memory to process.", 0, FancyToast.ERROR, false).show();
                        } else {
                            FancyToast.makeText(getApplicationContext(), "Undetermined operation", 0, FancyToast.ERROR, false).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, selectedFrame, false);
        }
    }


    /**
     * addBitmapFive runs before slot eight is appended. Slot eight is always the last entry, or
     * absent if its bitmap is null.
     */
    private void addFrameOverlay() {
        addBitmapFive();
        try {
            if (CollageConfig.bitmapEight != null) collageBitmaps.add(CollageConfig.bitmapEight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chain appends through slot four first, then slot five, keeping the list in slot order.
     */
    private void addBorderOverlay() {

        addPatternOverlay();
        try {
            if (CollageConfig.bitmapFive != null) collageBitmaps.add(CollageConfig.bitmapFive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bitmaps are appended in slot order: the earlier slots go first through the chained call,
     * then slot four. A null bitmap is skipped, so list positions can fall behind slot numbers.
     */
    private void addPatternOverlay() {

        addBitmapThree();
        try {
            if (CollageConfig.bitmapFour != null) collageBitmaps.add(CollageConfig.bitmapFour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
