package galsavio.new_year_2015_fireworks.collage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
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
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.FrameInfo;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.SpriteState;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.shashank.sony.fancytoastlib.FancyToast;

public class PhotoCollageEditActivity extends AppCompatActivity
    implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, GestureDetector.OnGestureListener,
               EditTextBackEvent.BackEventListener, PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener,
               BitmapAdapter.OnBitmapClickListener, ImageAdapter.ImageClickListener {

    private SpriteState frameEffect1;
    private SpriteState frameEffect2;
    private SpriteState fallbackAdjust5;
    private SpriteState fallbackAdjust6;
    private SpriteState frameEffect3;
    private SpriteState fallbackAdjust7;
    private SpriteState fallbackAdjust8;
    private RecyclerView backgroundRecycler;
    private StickerImageView activeItem;
    private TextView labelText;
    private ImageView previewImage;
    private TextView labelTextC;
    private RelativeLayout layoutContainerD;
    private RelativeLayout bgPanel;
    private RelativeLayout backgroundPanel;
    private RelativeLayout colorPanel2;
    private String borderFramesPath;
    private CardView cardViewB;
    private CardView cardViewA;
    private CardView cardViewC;
    private RelativeLayout bottomBar;
    private RelativeLayout layoutContainerA;
    private RelativeLayout bottomBarRight;
    private View bottomBar2;
    private PhotoSlotFragment binding;
    private BitmapLoadTask bitmapTask;
    private RecyclerView framesList;
    private CardView backCard;
    private LinearLayout sizeLayout;
    private TextView collageFrameText;
    private TextView sizeFrameText;
    private TextView bgFrameText;
    private LinearLayout blurSelectLayout;
    private LinearLayout bgSelectionLayout;
    private RelativeLayout colorEffectsContainer;

    private int selectedFrame;
    private int fontIndex;
    private int defaultTextColor              = 1791;
    private int defaultStrokeColor            = 1791;
    private int lastTextIndex                 = -1;
    private int shadowColor                   = -1;
    private float shadowOffset                = 0.9f;
    private TextSticker stickerChooser;

    private Dialog progressDialog;
    private RelativeLayout.LayoutParams bottomPanelParams;
    private EditTextBackEvent textInput;
    private StickerCanvas fontChooser;
    private File cacheDir;
    private FrameInfo textStyle;
    private Animation fadeAnimation;
    private int canvasSize;
    private int imageHeight;
    private CollageConfig.FrameCount frameCount;

    private ArrayList<String> downloadedNames;
    private ArrayList<Integer> downloadedIcons;
    private ArrayList<Integer> colorIdList;

    private Animation fadeInAnimation2;
    private EditorPage currentPage            = EditorPage.homePage;
    /**
     * Initializers run in order, so previousPage also starts as homePage.
     */
    private EditorPage previousPage           = currentPage;

    // Reloads the image of the selected slot with the given filter
    private void loadFrameImage(FilterType filterType) {
        switch (frameCount) {
            case SINGLE_FRAMES:
                loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                break;

            case TWO_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                } else {
                    loadImageWithSpinner(CollageConfig.slotUri2, filterType, binding.slot2, binding.spin2);
                }
                break;

            case THREE_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.slotUri2, filterType, binding.slot2, binding.spin2);
                } else {
                    loadImageWithSpinner(CollageConfig.slotUri3, filterType, binding.slot3, binding.spin3);
                }
                break;

            case FOUR_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.slotUri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.slotUri3, filterType, binding.slot3, binding.spin3);
                } else {
                    loadImageWithSpinner(CollageConfig.slotUri4, filterType, binding.slot4, binding.spin4);
                }
                break;

            case FIVE_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.slotUri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.slotUri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.slotUri4, filterType, binding.slot4, binding.spin4);
                } else {
                    loadImageWithSpinner(CollageConfig.slotUri5, filterType, binding.slot5, binding.spin5);
                }
                break;

            case SIX_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.slotUri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.slotUri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.slotUri4, filterType, binding.slot4, binding.spin4);
                } else if (selectedFrame == 5) {
                    loadImageWithSpinner(CollageConfig.slotUri5, filterType, binding.slot5, binding.spin5);
                } else {
                    loadImageWithSpinner(CollageConfig.slotUri6, filterType, binding.slot6, binding.spin6);
                }
                break;

            case SEVEN_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.slotUri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.slotUri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.slotUri4, filterType, binding.slot4, binding.spin4);
                } else if (selectedFrame == 5) {
                    loadImageWithSpinner(CollageConfig.slotUri5, filterType, binding.slot5, binding.spin5);
                } else if (selectedFrame == 6) {
                    loadImageWithSpinner(CollageConfig.slotUri6, filterType, binding.slot6, binding.spin6);
                } else {
                    loadImageWithSpinner(CollageConfig.slotUri7, filterType, binding.slot7, binding.spin7);
                }
                break;

            case EIGHT_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.slotUri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.slotUri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.slotUri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.slotUri4, filterType, binding.slot4, binding.spin4);
                } else if (selectedFrame == 5) {
                    loadImageWithSpinner(CollageConfig.slotUri5, filterType, binding.slot5, binding.spin5);
                } else if (selectedFrame == 6) {
                    loadImageWithSpinner(CollageConfig.slotUri6, filterType, binding.slot6, binding.spin6);
                } else if (selectedFrame == 7) {
                    loadImageWithSpinner(CollageConfig.slotUri7, filterType, binding.slot7, binding.spin7);
                } else {
                    loadImageWithSpinner(CollageConfig.slotUri8, filterType, binding.slot8, binding.spin8);
                }
                break;

            default:
                break;
        }
    }

    private void handleBackPress() {
        try {
            switch (currentPage) {
                case overlayPage:
                    clearEditMode();
                    backgroundRecycler.startAnimation(fadeInAnimation2);
                    backgroundRecycler.setVisibility(View.INVISIBLE);
                    currentPage = EditorPage.homePage;
                    break;
                case textPage:
                    // The text page does not set currentPage itself; restorePage chooses it from
                    // previousPage.
                    restorePage();
                    if (fontChooser != null) {
                        fontChooser.setLocked(false);
                        fontChooser.resetSelection();
                    }
                    break;
                case colorEffectsPage:
                    clearEditMode();
                    colorEffectsContainer.startAnimation(fadeInAnimation2);
                    colorEffectsContainer.setVisibility(View.INVISIBLE);
                    currentPage = EditorPage.homePage;
                    break;
                case framesPage:
                    framesList.setVisibility(View.INVISIBLE);
                    collageFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    backCard.setVisibility(View.GONE);
                    cardViewC.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarRight.setVisibility(View.VISIBLE);
                    layoutContainerD.setLayoutParams(bottomPanelParams);
                    currentPage = EditorPage.homePage;
                    break;
                case sizePage:
                    sizeFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    sizeLayout.setVisibility(View.GONE);
                    backCard.setVisibility(View.GONE);
                    cardViewC.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarRight.setVisibility(View.VISIBLE);
                    layoutContainerD.setLayoutParams(bottomPanelParams);
                    currentPage = EditorPage.homePage;
                    break;
                case bgSelectionPage:
                    bgFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    bgSelectionLayout.setVisibility(View.INVISIBLE);
                    backCard.setVisibility(View.GONE);
                    cardViewC.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarRight.setVisibility(View.VISIBLE);
                    layoutContainerD.setLayoutParams(bottomPanelParams);
                    currentPage = EditorPage.homePage;
                    break;
                case colorPage:
                    currentPage = EditorPage.bgSelectionPage;
                    blurSelectLayout.setVisibility(View.VISIBLE);
                    colorPanel2.setVisibility(View.INVISIBLE);
                    break;
                case bgPage:
                    currentPage = EditorPage.bgSelectionPage;
                    blurSelectLayout.setVisibility(View.VISIBLE);
                    bgPanel.setVisibility(View.INVISIBLE);
                    break;
                // The colour, background and blur sub-pages return to bgSelectionPage and show its
                // chooser again. Every other page returns to homePage.
                case blurPage:
                    currentPage = EditorPage.bgSelectionPage;
                    blurSelectLayout.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    break;
                // Pages with no case of their own, such as stickersPage, also close the editor.
                case homePage:
                default:
                    exitEditor();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitEditor() {
        // cornerRadius is static and outlives this activity, so it is set back to 15 before
        // finishing and the next editor starts from that value.
        CurvedImageView.cornerRadius = 15.0f;
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the current keyboard state, and it is called only when the
            // progress dialog was showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    private void showTextEditor(boolean show) {
        try {
            // The dialog is dismissed before the panels change, so it does not stay over the text
            // editor.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                hideKeyboard();
            }
            if (show) {
                cardViewC.setVisibility(View.INVISIBLE);
                layoutContainerA.setVisibility(View.VISIBLE);
                // The fade starts before the card is made visible, so the card appears with the
                // animation.
                cardViewB.startAnimation(fadeAnimation);
                cardViewB.setVisibility(View.VISIBLE);
                cardViewA.setVisibility(View.GONE);
            } else {
                restorePage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the text editor cards and their container, and leaves the bottom bar to the caller.
     */
    private void hideOverlayViews() {
        try {
            cardViewA.setVisibility(View.GONE);
            cardViewB.setVisibility(View.GONE);
            layoutContainerA.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the active sticker out of edit mode. Does nothing when no sticker is active.
     */
    private void clearEditMode() {
        if (activeItem != null) {
            activeItem.setInEdit(false);
        }
    }

    private Bitmap createColorCircle(int color) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = createFallbackBitmap();
            e.printStackTrace();
        }
        Canvas canvas;
        if (bitmap != null) {
            // The canvas draws into this mutable copy, and the copy is what gets returned. If both
            // allocations fail, null is returned and nothing is drawn.
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            canvas = new Canvas(bitmap);
        } else {
            canvas = null;
        }
        // Configure the Paint object for drawing the inner circle
        Paint fillPaint = new Paint();
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // Configure the Paint object for drawing the border circle
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);

        // The circle's center
        float centerX = 55;
        float centerY = 55;

        if (canvas != null) {
            // Draw the border circle first, then the inner circle on top
            if (canvasSize >= 1000 && imageHeight >= 1000) {
                canvas.drawCircle(centerX, centerY, 55, strokePaint);
                canvas.drawCircle(centerX, centerY, 50, fillPaint);
            } else {
                canvas.drawCircle(centerX, centerY, 38, strokePaint);
                canvas.drawCircle(centerX, centerY, 35, fillPaint);
            }
        }

        return bitmap;
    }

    private void unlockAndRefresh() {
        if (activeItem != null) {
            activeItem.setInEdit(false);
        }
        // Unlike handleBackPress, this path does not check fontChooser for null, so it must be set
        // before this is called.
        fontChooser.setLocked(false);
        fontChooser.resetSelection();
    }

    private void downloadImages(int width, int height) {
        // The folder is created before the task starts, so the task can write into it.
        cacheDir = new File(borderFramesPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // When offline, no task is started and bitmapTask keeps its earlier value.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            bitmapTask = new BitmapLoadTask(width, height);
            bitmapTask.execute();
        } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", 0, FancyToast.ERROR, false).show();
        }
    }

    // Splits the border list into items not yet saved on disk and items already saved
    private void updateDownloadedIcons() {
        try {
            // All three lists are cleared first so a repeated call does not add duplicate entries.
            colorIdList.clear();
            downloadedNames.clear();
            downloadedIcons.clear();
            File dir = new File(borderFramesPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                boolean found = false;
                for (int index = 0; index < borderUrls.length; index++) {
                    for (File file : files) {
                        // A border counts as saved when a file in the folder has the same name as
                        // the part of its URL after the last "/", so "a/b/c.png" matches "c.png".
                        // A URL with no "/" gives -1 + 1 = 0 and is compared whole.
                        if (borderUrls[index].substring(borderUrls[index].lastIndexOf("/") + 1).equals(file.getName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        colorIdList.add(borderThumbs[index]);
                        downloadedNames.add(borderUrls[index]);
                    } else {
                        // The flag must go back to false after each match, or every later URL
                        // would also count as saved and be left out of the not-saved lists.
                        found = false;
                    }
                }
                // This pass walks the files, so downloadedIcons follows the order listFiles
                // returns, not the order of borderUrls. If two URLs end in the same name, one file
                // adds both thumbs.
                for (File file : files) {
                    for (int index = 0; index < borderUrls.length; index++) {
                        if (file.getName().equals(borderUrls[index].substring(borderUrls[index].lastIndexOf("/") + 1))) {
                            downloadedIcons.add(borderThumbs[index]);
                        }
                    }
                }
            } else {
                Collections.addAll(colorIdList, borderThumbs);
                Collections.addAll(downloadedNames, borderUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case acts only while cardViewB, the text panel, is visible. Otherwise nothing changes,
     * including currentPage.
     */
    private void restorePage() {
        try {
            switch (previousPage) {
                case overlayPage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        bottomBar.setVisibility(View.VISIBLE);
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.overlayPage;
                    }
                    break;
                case colorEffectsPage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        bottomBar.setVisibility(View.VISIBLE);
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.colorEffectsPage;
                    }
                    break;
                case framesPage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        bottomBar.setVisibility(View.VISIBLE);
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.framesPage;
                    }
                    break;
                case sizePage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        bottomBar.setVisibility(View.VISIBLE);
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.sizePage;
                    }
                    break;
                case colorPage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        bottomBar.setVisibility(View.VISIBLE);
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.colorPage;
                    }
                    break;
                case bgPage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        bottomBar.setVisibility(View.VISIBLE);
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.bgPage;
                    }
                    break;
                case blurPage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        bottomBar.setVisibility(View.VISIBLE);
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.blurPage;
                    }
                    break;
                // Unlike the other cases, the home case does not show bottomBar again.
                case homePage:
                    if (cardViewB != null && cardViewB.getVisibility() == View.VISIBLE) {
                        hideOverlayViews();
                        cardViewC.setVisibility(View.VISIBLE);
                        currentPage = EditorPage.homePage;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defines the different editor state pages used for navigation and back-press handling.
     */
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

    private void applyTextStyle(boolean isFrameSelected) {
        try {
            if (textInput.getText() != null) {
                labelText.setText(textInput.getText().toString());
            }
            labelText.setTextSize(60f);
            labelText.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
            // fontIndex must be a valid index into fontFileNames. Otherwise the outer catch
            // swallows the exception: the label keeps the new text and shadow, but no sticker is
            // created or updated.
            labelText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[fontIndex]));
            // The measured width and height are read only after the 300 ms delay, so setText and
            // setTextSize can first trigger a new measure. Read at once, they would still hold the
            // previous text's size.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (isFrameSelected) {
                        FrameInfo template = new FrameInfo();
                        template.setName(textInput.getText().toString());
                        template.setTextColor(defaultTextColor);
                        template.setStrokeColor(defaultStrokeColor);
                        template.setTextSize(60);
                        template.setShadowOffset(shadowOffset);
                        // The width is padded by a twentieth of the screen width using integer
                        // division, so 1080 px adds 54 px. FrameInfo's alpha field carries this
                        // width and its color field carries the height; both are passed to the
                        // TextSticker constructor as its size.
                        template.setAlpha(labelText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                        template.setColor(labelText.getMeasuredHeight());
                        template.setShadowColor(shadowColor);
                        template.setShadowRadius(labelText.getShadowRadius());
                        // The opacity field holds the shadow dx and the padding field holds the
                        // shadow dy.
                        template.setOpacity(labelText.getShadowDx());
                        template.setPadding(labelText.getShadowDy());
                        template.setFontIndex(fontIndex);
                        template.setTextIndex(lastTextIndex);
                        template.setTextAlpha(labelText.getAlpha());
                        configureTextSticker(new TextSticker(getApplicationContext(), template.getAlpha(), template.getColor(),
                                                             template.getRotation()), template);
                        // Only a new sticker unlocks fontChooser here.
                        fontChooser.setLocked(false);
                    } else {
                        fontChooser.selectSticker(stickerChooser);
                        textStyle.setName(textInput.getText().toString());
                        textStyle.setAlpha(labelText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                        textStyle.setColor(labelText.getMeasuredHeight());
                        textStyle.setShadowRadius(labelText.getShadowRadius());
                        textStyle.setOpacity(labelText.getShadowDx());
                        textStyle.setPadding(labelText.getShadowDy());
                        stickerChooser.setText(textInput.getText().toString());
                        stickerChooser.setSize(labelText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20,
                                               labelText.getMeasuredHeight());
                        stickerChooser.refresh();
                        fontChooser.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 300L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RGB_565 uses 2 bytes per pixel, so 120 x 120 needs 28,800 bytes instead of 57,600 for
     * ARGB_8888. Returns null when even that allocation fails.
     */
    private Bitmap createFallbackBitmap() {
        Bitmap fallback = null;
        try {
            fallback = Bitmap.createBitmap(120, 120, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fallback;
    }
}
