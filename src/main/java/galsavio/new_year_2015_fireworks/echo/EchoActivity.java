/*
 * Builds an echo collage editor: a cropped photo is repeated by one of 22 bitmap layouts, shown as
 * a movable sticker over a chosen background, decorated with image stickers and text, then saved
 * and shared. At startup the editor reads the cropped bitmap that a crop screen left in a static
 * field, sizes a square canvas once layout is known, and runs FilterTask, whose result replaces
 * the previous effect sticker. Picking another effect, re-cropping or loading a new photo reruns
 * FilterTask, and each effect's result is cached in effectItems. A single currentPage value drives
 * both the shared button animation and back handling, so each toolbar click sets the page before
 * that animation ends. Backgrounds come from bundled drawables, from files already saved in the
 * working folder, or from remote images that DownloadFrameTask fetches and saves there.
 */
package galsavio.new_year_2015_fireworks.echo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.CropWithShapeActivity;
import galsavio.new_year_2015_fireworks.CroppingActivity;
import galsavio.new_year_2015_fireworks.DiscreteSeekBar;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.FrameInfo;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.StickerResources;
import galsavio.new_year_2015_fireworks.StickersActivity;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.online.sticker.Sticker;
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
import java.util.Arrays;
import java.util.Collections;

import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Activity hosting the echo editor; it receives background clicks from ImageAdapter, effect clicks
 * from MirrorEffectAdapter and the soft-keyboard back event from EditTextBackEvent, and owns every
 * background task it starts.
 */
public class EchoActivity extends AppCompatActivity implements ImageAdapter.ImageClickListener, MirrorEffectAdapter.OnEffectClickListener, EditTextBackEvent.BackEventListener {
    /**
     * Static hand-off slots that the crop dialog fills with the loaded photo just before it starts
     * the hand or shape crop screen; the crop screens return their own results through
     * CroppingActivity.resultBitmap and CropWithShapeActivity.croppedBitmap.
     */
    public static Bitmap handCropBitmap;
    public static Bitmap shapeCropBitmap;
    /**
     * Holds the effect sticker (the StickerImageView given id 1 by addSticker);
     * FilterTask.onPostExecute removes it when the list has exactly one entry, so each new effect
     * result replaces the old one rather than stacking on top.
     */
    private final ArrayList<StickerImageView> stickerViews = new ArrayList<>();
    /**
     * Bundled backgrounds; they occupy the first positions of the background list, so onPhotoClick
     * treats any position below this length as a drawable index.
     */
    Integer[] bgDrawables = new Integer[]{R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
            R.drawable.bg4};
    /**
     * Full-size remote backgrounds, index-aligned with bgIconUrlsFull; loadBackgroundLists copies
     * only the entries whose file name is not yet in the working folder into bgUrls.
     */
    String[] bgUrls2 = new String[]{"https://assets.example/bgchanger/bg5.jpg",
            "https://assets.example/bgchanger/bg6.jpg",
            "https://assets.example/bgchanger/bg7.jpg",
            "https://assets.example/bgchanger/bg8.jpg",
            "https://assets.example/bgchanger/bg9.jpg",
            "https://assets.example/bgchanger/bg10.jpg",
            "https://assets.example/bgchanger/bg11.jpg",
            "https://assets.example/bgchanger/bg12.jpg",
            "https://assets.example/bgchanger/bg13.jpg",
            "https://assets.example/bgchanger/bg14.jpg",
            "https://assets.example/bgchanger/bg15.jpg",
            "https://assets.example/bgchanger/bg16.jpg",
            "https://assets.example/bgchanger/bg17.jpg",
            "https://assets.example/bgchanger/bg18.jpg",
            "https://assets.example/bgchanger/bg19.jpg",
            "https://assets.example/bgchanger/bg20.jpg"};
    /**
     * Thumbnails for the remote backgrounds, kept at the same index as the matching entry of
     * bgUrls2 so that the filtered icon list and URL list stay paired.
     */
    String[] bgIconUrlsFull = new String[]{"https://assets.example/bgchanger/bgicon5.jpg",
            "https://assets.example/bgchanger/bgicon6.jpg",
            "https://assets.example/bgchanger/bgicon7.jpg",
            "https://assets.example/bgchanger/bgicon8.jpg",
            "https://assets.example/bgchanger/bgicon9.jpg",
            "https://assets.example/bgchanger/bgicon10.jpg",
            "https://assets.example/bgchanger/bgicon11.jpg",
            "https://assets.example/bgchanger/bgicon12.jpg",
            "https://assets.example/bgchanger/bgicon13.jpg",
            "https://assets.example/bgchanger/bgicon14.jpg",
            "https://assets.example/bgchanger/bgicon15.jpg",
            "https://assets.example/bgchanger/bgicon16.jpg",
            "https://assets.example/bgchanger/bgicon17.jpg",
            "https://assets.example/bgchanger/bgicon18.jpg",
            "https://assets.example/bgchanger/bgicon19.jpg",
            "https://assets.example/bgchanger/bgicon20.jpg"};
    /**
     * One cache slot per effect index 0 to 21; onCreate fills 22 uncached placeholders, FilterTask
     * marks a slot cached once it has built that layout, and a new crop result clears every flag
     * so stale layouts of the old image are not reused.
     */
    ArrayList<EffectItem> effectItems = new ArrayList<>();
    private RelativeLayout canvasLayout, mainLayout;
    /**
     * sourceBitmap is the photo decoded by LoadImageTask and handed to the crop screens;
     * outputBitmap is shared by every layout method, each of which overwrites it with its newly
     * created canvas and returns it.
     */
    private Bitmap sourceBitmap, outputBitmap;
    private CardView mainCard;
    /**
     * Toggle flags read when buttonAnim ends: true shows the matching list with the zoom-in
     * animation, false hides it and returns to the home page.
     */
    private boolean bgVisible, echoVisible;
    private RecyclerView bgList, echoList;
    private DownloadFrameTask downloadTask;
    private RelativeLayout textLayer;
    private FilterTask filterTask;
    /**
     * Filtered remote lists shown by ImageAdapter; loadBackgroundLists clears and refills them in
     * place, so the adapter built in onCreate sees the same list objects.
     */
    private ArrayList<String> bgIconUrls, bgUrls;
    private Animation buttonAnim, zoomInAnim, zoomOutAnim, handCropAnim, shapeCropAnim;
    /**
     * Working folder for downloaded backgrounds; both loadLocalBackgrounds and loadBackgroundLists
     * list it, and DownloadFrameTask writes its files here.
     */
    private File workDir;
    /**
     * Absolute paths of png or jpg files found in the working folder, in FileNameComparator order;
     * onPhotoClick indexes it with position minus the number of bundled drawables.
     */
    private ArrayList<String> localBgPaths;
    private Dialog cropDialog;
    private String workDirPath;
    /**
     * The image sticker currently in edit mode; at most one is selected, and selecting a text
     * sticker or going home turns its edit mode off.
     */
    private StickerImageView selectedSticker;
    private StickerCanvas stickerCanvas;
    /**
     * The text sticker last tapped, placed or released on stickerCanvas; the color, shadow and
     * font controls all write to it and to its FrameInfo in stickerParams.
     */
    private TextSticker currentTextSticker;
    private FontAdapter fontAdapter;
    /**
     * Drives back handling and the branch taken when buttonAnim ends; every toolbar click sets it
     * before starting the animation.
     */
    private PageType currentPage = PageType.HOME_PAGE;
    private CardView decorateCard, textOptionsCard;
    private LinearLayout colorLayout, fontLayout;
    private RelativeLayout sizeLayout, textWholeLayout;
    private DiscreteSeekBar shadowSeekBar;
    private ColorPickerSeekBar textColorBar, shadowColorBar;
    private TextView previewText;
    private ImageView keyboardButton;
    /**
     * editingExisting is true while the dialog edits the current sticker (set by the keyboard
     * button) and false for new text; textChanged records whether the edited text differs from the
     * sticker's stored text.
     */
    private boolean editingExisting, textChanged;
    /**
     * Index into fontFiles for the font in use; it is also written into each new FrameInfo and
     * restored from the selected sticker when the font panel is shown.
     */
    private int fontIndex;
    private FrameInfo stickerParams;
    private Dialog textDialog;
    private EditTextBackEvent editText;
    /**
     * Downscaled crop result that every FilterTask works on; it is replaced when a new hand or
     * shape crop comes back.
     */
    private Bitmap inputBitmap;

    /**
     * Chooses which crop screen's static result onCreate reads; it comes from the launching intent
     * or, after recreation, from the saved state.
     */
    private boolean shapeCropMode;
    /**
     * Set once a remote background downloads; onBackPressed then returns bgPosition to the caller
     * as the result.
     */
    private boolean bgChanged;
    /**
     * bgPosition is the list offset where remote items began when the last download started;
     * canvasSize is the side of the square canvas; effectIndex is the last effect chosen, reused
     * when a new crop arrives.
     */
    private int bgPosition, canvasSize, effectIndex;
    private ImageView imageView;
    private LoadingDialog loadingDialog;
    /**
     * Shadow dx and dy for text; the shadow seek bar sets it to progress / 10, so this default
     * corresponds to a bar progress of 9.
     */
    private float shadowOffset = 0.9F;
    /**
     * Initial bar progress values and colors written into each new FrameInfo; the two color bars
     * overwrite them when moved.
     */
    private int textAlpha = 1791, shadowAlpha = 1791, textColor = Color.WHITE, shadowColor = Color.WHITE;
    /**
     * Font file names under the assets fonts folder; FrameInfo stores an index into this array,
     * and FontAdapter shows one row per entry.
     */
    private final String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf",
            "font4.TTF", "font5.ttf", "font6.ttf",
            "font7.ttf", "font8.TTF", "font9.ttf",
            "font10.otf", "font11.ttf", "font12.ttf",
            "font13.ttf", "font14.ttf", "font15.ttf",
            "font16.TTF", "font17.TTF", "font18.ttf",
            "font19.ttf", "font20.ttf"};
    /**
     * Icons for the effect list, one per FilterTask case from 0 to 21, so the clicked position is
     * used directly as the effect index.
     */
    private final Integer[] effectIcons = new Integer[]{R.drawable.ic_eff_icon1, R.drawable.ic_eff_icon2, R.drawable.ic_eff_icon3, R.drawable.ic_eff_icon4,
            R.drawable.ic_eff_icon5, R.drawable.ic_eff_icon6, R.drawable.ic_eff_icon7, R.drawable.ic_eff_icon8, R.drawable.ic_eff_icon9,
            R.drawable.ic_eff_icon10, R.drawable.ic_eff_icon11, R.drawable.ic_eff_icon12, R.drawable.ic_eff_icon13, R.drawable.ic_eff_icon14,
            R.drawable.ic_eff_icon15, R.drawable.ic_eff_icon16, R.drawable.ic_eff_icon17, R.drawable.ic_eff_icon18, R.drawable.ic_eff_icon19,
            R.drawable.ic_eff_icon20, R.drawable.ic_eff_icon21, R.drawable.ic_eff_icon22};

    /**
     * Rebuilds localBgPaths from the working folder, creating the folder if it is missing; an
     * empty or unreadable folder leaves the list empty, and any exception is only logged.
     */
    private void loadLocalBackgrounds() {
        localBgPaths = new ArrayList<>();
        localBgPaths.clear();
        try {
            File dir = new File(workDirPath);
            if (!dir.exists()) dir.mkdirs();
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                // Sorting keeps the local background order stable between rebuilds, since
                // listFiles returns files in no defined order.
                Arrays.sort(files, FileNameComparator.INSTANCE);
                for (File file : files) {
                    String name = file.getName();
                    // Filters on the name's ending; the check is case-sensitive, so names ending
                    // in uppercase extensions are left out.
                    if (name.endsWith("png") || name.endsWith("jpg")) {
                        localBgPaths.add(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the share screen with the saved image wrapped in a Media parcelable under the
     * media_object key; the isFrom extra is always false from this screen.
     */
    private void shareMedia(Media media) {
        try {
            Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("media_object", media);
            intent.putExtras(bundle);
            intent.putExtra("isFrom", false);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a FrameInfo to a new text sticker, installs the canvas-wide listener that keeps
     * currentTextSticker, stickerParams and the text panels in step with touches, and only then
     * adds the sticker, so the sticker's placement callbacks reach a listener that is already set.
     */
    private void setupTextSticker(TextSticker sticker, FrameInfo info) {
        try {
            sticker.setTextInfo(info);
            sticker.setText(info.getText());
            sticker.setShadowLayer(info.getShadowRadius(), info.getShadowDx(), info.getShadowDy(), info.getShadowColor());
            sticker.setTextColor(info.getTextColor());
            // The stored font index must be inside fontFiles, otherwise the lookup throws and the
            // catch below skips adding the sticker.
            sticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[info.getFontIndex()]));
            stickerCanvas.setConstrained(true);
            stickerCanvas.setAlpha(info.getAlpha());
            sticker.refresh();
            // The listener is set on the whole canvas, so every text sticker, including older
            // ones, reports through this latest instance.
            stickerCanvas.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
                @Override
                public void onStickerRemoved(Sticker removed) {
                    closeTextOptions();
                }

                @Override
                public void onStickerReleased(Sticker released) {
                    // Releasing a text sticker deselects any image sticker and makes the released
                    // one current, so the option panels then edit it.
                    if (selectedSticker != null)
                        selectedSticker.setInEdit(false);
                    currentTextSticker = (TextSticker) released;
                    stickerParams = currentTextSticker.getTextInfo();
                }

                @Override
                public void onStickerPressed(Sticker pressed) {
                    currentPage = PageType.TEXT_PAGE;
                }

                @Override
                public void onStickerResized(Sticker resized) {

                }

                @Override
                public void onEditRequested() {
                    // Both the edit request and a double tap reuse the keyboard button's click
                    // handler, which opens the dialog filled with the current sticker's text.
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerDoubleTap(Sticker tapped) {
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerMirrored(Sticker mirrored) {

                }

                @Override
                public void onStickerTapped(Sticker tapped) {
                    // A tap opens the text panels in place of the main toolbar when they are not
                    // already visible, then loads the tapped sticker's settings into the controls.
                    if (textOptionsCard != null) {
                        if (textOptionsCard.getVisibility() != View.VISIBLE) {
                            mainCard.setVisibility(View.INVISIBLE);
                            showTextPanels();
                        }
                    }
                    if (selectedSticker != null)
                        selectedSticker.setInEdit(false);
                    currentTextSticker = (TextSticker) tapped;
                    stickerParams = currentTextSticker.getTextInfo();
                    syncTextControls();
                }

                // Runs when a sticker is added to the canvas; it makes the new sticker current and
                // shows its options, so after adding text the user can style it straight away.
                @Override
                public void onStickerPlaced(Sticker placed) {
                    if (selectedSticker != null)
                        selectedSticker.setInEdit(false);

                    if (textOptionsCard != null) {

                        if (textOptionsCard.getVisibility() != View.VISIBLE) {
                            mainCard.setVisibility(View.INVISIBLE);
                            showTextPanels();
                        }
                    }

                    currentTextSticker = (TextSticker) placed;
                    stickerParams = currentTextSticker.getTextInfo();
                    syncTextControls();

                }
            });
            // Adding the sticker triggers the placed callback above, which in turn switches the
            // toolbar to the text panels.
            stickerCanvas.addSticker(sticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deselectSticker() {
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);
    }

    /**
     * Renders a view into a new bitmap the size of the view, first trying ARGB_8888 and on
     * OutOfMemoryError falling back to RGB_565, which uses half the memory per pixel but has no
     * alpha channel; it returns null if view is null or no bitmap could be made.
     */
    private Bitmap captureView(View view) {
        // Going home first closes the text panels and turns off image-sticker edit mode, so
        // selection handles are off before the view is drawn.
        resetToHome();
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            } catch (OutOfMemoryError e) {
                try {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
        return bitmap;
    }

    /**
     * Rebuilds bgIconUrls and bgUrls from the full remote arrays, leaving out each background
     * whose file name already exists in the working folder; for example, once one remote image has
     * been saved, both lists shrink by one entry at the same index.
     */
    private void loadBackgroundLists() {
        try {
            bgIconUrls.clear();
            bgUrls.clear();
            File dir = new File(workDirPath);
            if (!dir.exists()) dir.mkdirs();
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                boolean skip = false;
                // For each remote entry the inner loop scans every local file; skip is set on the
                // first matching name and reset after the check, so one match affects only that
                // entry.
                for (int x = 0; x < bgUrls2.length; x++) {
                    for (File file : files) {
                        String fullUrl = bgUrls2[x];
                        // The local file name is compared with the part of the URL after the last
                        // slash, which is the name DownloadFrameTask uses when saving.
                        String name = fullUrl.substring(fullUrl.lastIndexOf("/") + 1);
                        if (name.equals(file.getName())) {
                            skip = true;
                            break;
                        }
                    }
                    if (!skip) {
                        bgIconUrls.add(bgIconUrlsFull[x]);
                        bgUrls.add(bgUrls2[x]);
                    } else {
                        skip = false;
                    }
                }
            } else {
                // With no local files, every remote entry is listed.
                Collections.addAll(bgIconUrls, bgIconUrlsFull);
                Collections.addAll(bgUrls, bgUrls2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the soft keyboard off; HIDE_IMPLICIT_ONLY asks the system to hide it only if it was
     * not shown forcibly.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Copies the dialog text and current style into previewText, waits 300 ms, then either builds
     * a new FrameInfo and text sticker (isNewText) or updates the current sticker and its
     * FrameInfo; the sticker's size is taken from the preview's measured size, so the preview is
     * laid out with the new text before being measured.
     */
    private void applyTextChange(boolean isNewText) {
        try {
            if (editText.getText() != null)
                previewText.setText(editText.getText().toString());
            // Every text sticker is created at this text size; FrameInfo records the same value.
            previewText.setTextSize(60);
            previewText.setShadowLayer(1.5F, shadowOffset, shadowOffset, shadowColor);
            previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]));
            // The delay gives the preview a layout pass, so getMeasuredWidth and getMeasuredHeight
            // reflect the new text rather than the old.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                if (isNewText) {
                    FrameInfo info = new FrameInfo();
                    info.setText(editText.getText().toString());
                    info.setTextColorProgress(textAlpha);
                    info.setShadowColorProgress(shadowAlpha);
                    info.setTextSize(60);
                    info.setShadowOffset(shadowOffset);
                    // Width gets a margin of one twentieth of the screen width; on a
                    // 1080-pixel-wide screen a 400-pixel preview gives a sticker 454 pixels wide.
                    info.setWidth(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                    info.setHeight(previewText.getMeasuredHeight());
                    info.setShadowColor(shadowColor);
                    info.setShadowRadius(previewText.getShadowRadius());
                    info.setShadowDx(previewText.getShadowDx());
                    info.setShadowDy(previewText.getShadowDy());
                    info.setFontIndex(fontIndex);
                    info.setTextColor(textColor);
                    info.setAlpha(previewText.getAlpha());

                    // The sticker is sized from the FrameInfo just filled; setupTextSticker then
                    // applies the remaining style and adds it to the canvas.
                    TextSticker sticker = new TextSticker(getApplicationContext(), info.getWidth(), info.getHeight(), info.getTextSize());

                    setupTextSticker(sticker, info);
                    // Unlocking the canvas lets the new sticker be moved and selected.
                    stickerCanvas.setLocked(false);
                } else {
                    // Editing keeps the existing sticker object: its FrameInfo gets the new text,
                    // size and shadow values, then the sticker is resized and redrawn.
                    stickerCanvas.updateSticker(currentTextSticker);
                    stickerParams.setText(editText.getText().toString());
                    stickerParams.setWidth(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                    stickerParams.setHeight(previewText.getMeasuredHeight());
                    stickerParams.setShadowRadius(previewText.getShadowRadius());
                    stickerParams.setShadowDx(previewText.getShadowDx());
                    stickerParams.setShadowDy(previewText.getShadowDy());

                    currentTextSticker.setText(editText.getText().toString());
                    currentTextSticker.setSize(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20,
                            previewText.getMeasuredHeight());
                    currentTextSticker.refresh();
                    stickerCanvas.invalidate();
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the text dialog and keyboard; after Done the text panels are shown in place of the
     * main toolbar with the decorate card hidden, otherwise the text panels are closed and the
     * home page returns.
     */
    private void closeTextDialog(boolean fromDone) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                hideKeyboard();
            }
            if (fromDone) {
                mainCard.setVisibility(View.INVISIBLE);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptionsCard.setVisibility(View.VISIBLE);
                decorateCard.setVisibility(View.GONE);
            } else {
                closeTextOptions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a drawable at the given sample size and shows it; each OutOfMemoryError retries with
     * the sample size raised by 2, so a start at 2 tries 2, then 4, then 6.
     */
    private void loadBackgroundResource(int res, int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res, options);
            imageView.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            loadBackgroundResource(res, sampleSize + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all three text panels at once; callers decide whether to show the main toolbar
     * afterwards.
     */
    private void hideTextPanels() {
        try {
            decorateCard.setVisibility(View.GONE);
            textOptionsCard.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a stream with inSampleSize equal to 2 raised to sampleSize; a call with 1 samples
     * every second pixel, giving half the width and height.
     */
    private Bitmap decodeSampled(InputStream inputStream, int sampleSize) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, sampleSize);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
            decodeSampled(inputStream, sampleSize + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private int minOf(int x, int y) {
        return Math.min(x, y);
    }

    /**
     * Makes an image sticker the only selected item: the text sticker selection is cleared and the
     * previous image sticker leaves edit mode before the new one enters it.
     */
    private void selectSticker(StickerImageView siv) {
        try {
            stickerCanvas.setLocked(false);
            stickerCanvas.clearSelection();

            if (selectedSticker != null)
                selectedSticker.setInEdit(false);

            selectedSticker = siv;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the crop choice dialog unless it is already visible; it is posted after a photo
     * finishes loading.
     */
    private void showCropDialog() {
        try {
            if (cropDialog != null && !cropDialog.isShowing())
                cropDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current sticker's stored settings into whichever option panel is visible, so
     * switching stickers moves the bars and the font mark to that sticker's values.
     */
    private void syncTextControls() {
        try {
            if (fontLayout.getVisibility() == View.VISIBLE && fontAdapter != null) {
                fontIndex = stickerParams.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
            if (colorLayout.getVisibility() == View.VISIBLE) {
                textColorBar.setProgress(stickerParams.getTextColorProgress());
                shadowColorBar.setProgress(stickerParams.getShadowColorProgress());
            }
            if (sizeLayout.getVisibility() == View.VISIBLE) {
                // Shadow offset is stored as a float and the bar holds ten times that value; an
                // offset of 0.9 sets progress 9.
                shadowSeekBar.setProgress((int) (stickerParams.getShadowOffset() * 10));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns to the home toolbar when the text panels are open, unlocking and clearing the text
     * sticker selection, and always turns off image-sticker edit mode.
     */
    private void resetToHome() {

        if (textOptionsCard != null) {
            if (textOptionsCard.getVisibility() == View.VISIBLE) {

                stickerCanvas.setLocked(false);
                stickerCanvas.clearSelection();
                hideTextPanels();
                mainCard.setVisibility(View.VISIBLE);
                currentPage = PageType.HOME_PAGE;


            }
        }

        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }


    }

    /**
     * Forces the soft keyboard up; it is called after the text dialog is shown so typing can start
     * at once.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Starts a download of remote background number position when the network is available;
     * fullPosition is kept in bgPosition and is later used as the scroll target once the list is
     * rebuilt.
     */
    private void downloadBackground(int position, int fullPosition) {
        try {
            bgPosition = fullPosition;

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                downloadTask = new DownloadFrameTask(position, fullPosition);
                downloadTask.execute();
            } else {
                FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the text panels and marks the text page, so back presses close them first.
     */
    private void showTextPanels() {
        try {
            textWholeLayout.setVisibility(View.VISIBLE);
            textOptionsCard.setVisibility(View.VISIBLE);
            currentPage = PageType.TEXT_PAGE;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a resource or bitmap in a new StickerImageView that fills the text layer and selects
     * it; a bitmap flagged isBackground is the effect sticker, marked with id 1 and recorded in
     * stickerViews so the next FilterTask can remove it.
     */
    private void addSticker(int rs, Bitmap bitmap, boolean isBackground) {
        try {
            StickerImageView stickerImageView = new StickerImageView(this);
            if (bitmap != null) {

                if (isBackground) {
                    stickerImageView.setIds(1);
                    stickerViews.add(stickerImageView);
                }
                stickerImageView.setBitmap(bitmap);
            } else stickerImageView.setImageResource(rs);
            stickerImageView.setOperationListener(new StickerImageView.OperationListener() {
                @Override
                public void onDeselect(StickerImageView view) {
                    if (selectedSticker != null)
                        selectedSticker.setInEdit(false);
                }

                @Override
                public void onDeleteClick() {
                    // Removes the sticker's view from the text layer; for an id-1 sticker,
                    // stickerViews also drops the selected sticker.
                    if (stickerImageView.getIds() == 1) {
                        textLayer.removeView(stickerImageView);
                        stickerViews.remove(selectedSticker);
                    } else
                        textLayer.removeView(stickerImageView);
                }

                // Touching an image sticker moves selection from any text sticker and the previous
                // image sticker to it, and closes the text panels if they are open.
                @Override
                public void onTouched(StickerImageView view) {
                    stickerCanvas.setLocked(false);
                    stickerCanvas.clearSelection();
                    selectedSticker.setInEdit(false);
                    selectedSticker = view;
                    selectedSticker.setInEdit(true);
                    if (textOptionsCard != null)
                        if (textOptionsCard.getVisibility() == View.VISIBLE)
                            closeTextOptions();
                }
            });
            // -1 is MATCH_PARENT for both width and height, so the sticker view covers the whole
            // text layer and positions its bitmap inside.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            textLayer.addView(stickerImageView, params);
            textLayer.invalidate();
            stickerImageView.invalidate();
            selectSticker(stickerImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the text panels back for the main toolbar only when they are visible, leaving the page
     * unchanged otherwise.
     */
    private void closeTextOptions() {
        try {
            if (textOptionsCard != null)
                if (textOptionsCard.getVisibility() == View.VISIBLE) {
                    hideTextPanels();
                    mainCard.setVisibility(View.VISIBLE);
                    currentPage = PageType.HOME_PAGE;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the photo picker with request code 1; its result is handled by onActivityResult, which
     * loads the chosen image.
     */
    private void openPhotoPicker() {
        startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 1);
    }

    /**
     * Maps a background list position onto three ranges: bundled drawables first, then localCount
     * saved files, then remote items; with 4 drawables and localCount 3, position 5 opens
     * localBgPaths[1] and position 9 downloads remote item 2.
     */
    @Override
    public void onPhotoClick(int position, int localCount) {
        if (position < bgDrawables.length) {
            try {
                imageView.setImageResource(bgDrawables[position]);
            } catch (OutOfMemoryError e) {
                loadBackgroundResource(bgDrawables[position], 2);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position < bgDrawables.length + localCount) {
            try {
                // The drawable count is subtracted to turn the list position into a local path
                // index.
                String path = this.localBgPaths.get(position - bgDrawables.length);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                imageView.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = 2;
                String path = this.localBgPaths.get(position - bgDrawables.length);
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Remote items start after the drawables and local files, so both counts are
            // subtracted to reach an index into bgUrls.
            int actualPosition = position - bgDrawables.length - localCount;

            if (NetworkUtils.isNetworkAvailable(EchoActivity.this)) {
                // The second argument is the position of the first remote item in the list, which
                // DownloadFrameTask later uses to scroll back to that area.
                downloadBackground(actualPosition, localCount + bgDrawables.length);
            } else {
                FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        }
    }

    /**
     * Handles closing the text dialog by the keyboard's back key or the close icon (fromDoneClick
     * false); when editing an existing sticker the text panels are closed, and for new text the
     * page returns home unless the call came from Done.
     */
    @Override
    public void onImeBack(boolean fromDoneClick) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                hideKeyboard();
            }
            // When editing, closing without Done leaves the sticker as it was.
            if (editingExisting) {
                closeTextOptions();
            } else {
                if (!fromDoneClick)
                    currentPage = PageType.HOME_PAGE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on request code: 1 loads the picked photo, 6 and 100 take hand and shape crop
     * results and rerun the current effect, and 1000 adds a sticker from the stickers screen;
     * nothing happens unless the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The picker returns the image as a Uri under image_uri; LoadImageTask decodes it and
            // then offers the crop dialog.
            if (requestCode == 1) {
                try {
                    Uri uri = data.getParcelableExtra("image_uri");
                    if (uri != null) {
                        new LoadImageTask(uri).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 6) {
                try {
                    // The crop dialog is dismissed here because the crop screen was opened from
                    // it.
                    if (cropDialog != null && cropDialog.isShowing())
                        cropDialog.dismiss();
                    // The hand crop result arrives through a static field on the crop screen, not
                    // through the intent.
                    inputBitmap = CroppingActivity.resultBitmap;
                    // Larger crops are scaled down more so the echo layouts, which draw several
                    // copies side by side, fit the canvas; with canvasSize 1000, a 600x800 crop is
                    // over 750 high and 500 wide, so it is quartered to 150x200.
                    if (inputBitmap.getHeight() > canvasSize * 3 / 4 && inputBitmap.getWidth() > canvasSize / 2) {
                        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 4, inputBitmap.getHeight() / 4, false);
                    } else if (inputBitmap.getWidth() > canvasSize / 2) {
                        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 3, inputBitmap.getHeight() / 3, false);
                    } else if (inputBitmap.getWidth() > canvasSize / 3) {
                        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 2, inputBitmap.getHeight() / 2, false);
                    } else {
                        inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth(), inputBitmap.getHeight(), false);
                    }
                    // All cached layouts belong to the previous image, so every cache flag is
                    // cleared before the new image is processed.
                    for (int i = 0; i < effectItems.size(); i++) {
                        effectItems.get(i).setCached(false);
                    }
                    filterTask = new FilterTask(effectIndex, this, inputBitmap);
                    filterTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100) {
                try {
                    if (cropDialog != null && cropDialog.isShowing())
                        cropDialog.dismiss();
                    // A shape crop is always reduced to a third of its size, whatever the canvas
                    // size.
                    inputBitmap = CropWithShapeActivity.croppedBitmap;
                    inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 3, inputBitmap.getHeight() / 3, false);
                    for (int i = 0; i < effectItems.size(); i++) {
                        effectItems.get(i).setCached(false);
                    }
                    filterTask = new FilterTask(effectIndex, this, inputBitmap);
                    filterTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1000) {
                try {
                    // The stickers screen returns the tab name, a file path and the clicked
                    // position; without both path and tab name nothing is added.
                    String fromWhichTab = null, path = null;
                    int clickPosition = 0;
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        fromWhichTab = extras.getString("fromWhichTab");
                        path = extras.getString("path");
                        clickPosition = extras.getInt("clickPosition");
                    }
                    if (path != null && fromWhichTab != null) {
                        // The sticker tab maps clickPosition into StickerResources.stickerIds and
                        // adds a resource, any other tab decodes the returned file.
                        if (fromWhichTab.equals("stickerTab")) {
                            addSticker(StickerResources.stickerIds[clickPosition], null, false);
                        } else {
                            addSticker(0, BitmapFactory.decodeFile(path), false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws five unscaled copies left to right, each starting three quarters of a width after the
     * previous one, on a canvas four widths wide and one height high.
     */
    public Bitmap repeatRow(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int[] matPos = new int[2];
                int newWidth = 4 * bitmap.getWidth();
                int newHeight = bitmap.getHeight();
                try {
                    // On OutOfMemoryError the canvas is retried as RGB_565, which halves the
                    // memory but has no alpha; every layout method below uses the same fallback.
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                // For a 200-pixel-wide input the copies start at x = 0, 150, 300, 450 and 600, so
                // the last one ends exactly at the 800-pixel edge.
                for (int i = 0, point = 0; i < 5; i++, point += (bitmap.getWidth() * 3) / 4) {
                    matPos[0] = point;
                    matPos[1] = 0;
                    canvas.drawBitmap(bitmap, matPos[0], matPos[1], null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Lays out five unscaled copies on a 4W by 2.6H canvas: two on the top row at x 0 and 3W, one
     * in the middle at (1.5W, 0.75H), and two on a lower row at y 1.5H, which ends at 2.5H.
     */
    public Bitmap tileQuad(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = 4 * bitmapWidth;
                int newHeight = (int) (2.6f * bitmapHeight);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(3 * bitmapWidth, 0);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(1.5f * bitmapWidth, (bitmapHeight * 3) / 4);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(0, 1.5f * bitmapHeight);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(3 * bitmapWidth, 1.5f * bitmapHeight);
                canvas.drawBitmap(bitmap, matrix, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Places three copies on a diagonal stepping one width right and a third of the height down
     * each time, on a 3W by 1.7H canvas; for H = 300 the tops are at 0, 100 and 200.
     */
    public Bitmap stackDiagonal(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (3 * bitmapWidth * 1f);
                int newHeight = (int) (bitmapHeight * 1.7f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 1f;
                int movingXDirection = 0;
                int movingYDirection = 0;
                Matrix matrix = new Matrix();
                for (int i = 0; i < 3; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    // setTranslate replaces the whole matrix, so the scale set on the previous
                    // line does not carry into the drawing.
                    matrix.setTranslate(movingXDirection, movingYDirection);
                    canvas.drawBitmap(bitmap, matrix, null);
                    scale = scale - 0.3f;
                    movingXDirection = movingXDirection + bitmapWidth;
                    movingYDirection = movingYDirection + (bitmapHeight / 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws three copies at shrinking scales 1.3, 1.1 and 0.9, each shifted right by three
     * quarters of the next copy's width and down a tenth of the height, on a 2.4W by 1.3H canvas.
     */
    public Bitmap fanRows(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (bitmapWidth * 2.4f);
                int newHeight = (int) (bitmapHeight * 1.3f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 1.3f;
                int movingXDirection = 0;
                int movingYDirection = 0;
                Matrix matrix = new Matrix();
                for (int i = 0; i < 3; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    canvas.drawBitmap(bitmap, matrix, null);
                    scale = scale - 0.2f;
                    // The offset uses the scale already reduced for the next copy; for W = 100 the
                    // copies start at x = 0, 82 and 149 after the int casts.
                    movingXDirection = (int) (movingXDirection + ((bitmapWidth * scale) * 3) / 4);
                    movingYDirection = movingYDirection + (bitmapHeight / 10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws five copies growing from scale 0.8 to 1.6 in 0.2 steps, moving right by half the next
     * copy's width and up by H / 9.5 each time, so later, larger copies lie on top and rise toward
     * the top edge.
     */
    public Bitmap cascadeRowsDown(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (bitmapWidth * 4.2f);
                int newHeight = (int) (bitmapHeight * 1.7f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 0.8f;
                int movingXDirection = 0;
                int movingYDirection = bitmapHeight / 2;
                Matrix matrix = new Matrix();
                for (int i = 0; i < 5; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    canvas.drawBitmap(bitmap, matrix, null);
                    scale = scale + 0.2f;
                    movingXDirection = (int) (movingXDirection + (scale * bitmapWidth) / 2);
                    // Starting at half the height, with H = 100 the copies are placed at y = 50,
                    // 39, 28, 17 and 6.
                    movingYDirection = (int) (movingYDirection - (bitmapHeight / 9.5));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Computes five positions with scales 1.8 down to 1.0, each moving right by three quarters of
     * the next copy's width and down by H / 9.5, then draws them in reverse so the smallest copy
     * is drawn first and the largest, at the left edge, ends on top.
     */
    public Bitmap cascadeRowsUp(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = 5 * bitmapWidth;
                int newHeight = (int) (bitmapHeight * 1.85f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 1.8f;
                int movingXDirection = 0;
                int movingYDirection = 0;
                int[] movingXDirectionArray = new int[5];
                int[] movingYDirectionArray = new int[5];
                float[] scaleArray = new float[5];
                Matrix matrix = new Matrix();
                for (int i = 0; i < 5; i++) {
                    scaleArray[i] = scale;
                    movingXDirectionArray[i] = movingXDirection;
                    movingYDirectionArray[i] = movingYDirection;
                    scale = scale - 0.2f;
                    movingXDirection = (int) (movingXDirection + ((bitmapWidth * scale) * 3) / 4);
                    movingYDirection = (int) (movingYDirection + (bitmapHeight / 9.5));
                }
                // Reverse order controls overlap: index 4 is drawn first, index 0 last.
                for (int i = 0; i < 5; i++) {
                    matrix.reset();
                    matrix.setScale(scaleArray[4 - i], scaleArray[4 - i]);
                    matrix.postTranslate(movingXDirectionArray[4 - i], movingYDirectionArray[4 - i]);
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws a descending run of five copies stepping W/3 right and H/5 down, then an ascending run
     * of five starting where the first ended and stepping W/3 right and H/5 up, drawn from its far
     * end back.
     */
    public Bitmap crissCross(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (bitmapWidth * 3.8f);
                int newHeight = (int) (bitmapHeight * 1.9f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                int movingXDirection = 0;
                int movingYDirection = 0;
                for (int i = 0; i < 5; i++) {
                    canvas.drawBitmap(bitmap, movingXDirection, movingYDirection, null);
                    // The guard keeps the position at the fifth copy, (4W/3, 4H/5) with integer
                    // division, so the second run starts on that copy.
                    if (i < 4) {
                        movingXDirection = movingXDirection + bitmapWidth / 3;
                        movingYDirection = movingYDirection + bitmapHeight / 5;
                    }
                }
                int[] movingXDirectionArray = new int[5];
                int[] movingYDirectionArray = new int[5];
                // The second run's positions reach (8W/3, 0) at index 4, the top right corner of
                // the pattern.
                for (int i = 0; i < 5; i++) {
                    movingXDirectionArray[i] = movingXDirection;
                    movingYDirectionArray[i] = movingYDirection;
                    movingXDirection = movingXDirection + bitmapWidth / 3;
                    movingYDirection = movingYDirection - bitmapHeight / 5;
                }
                // Drawing from index 4 down to 0 puts the copy nearest the first run on top of the
                // ones to its right.
                for (int i = 0; i < 5; i++) {
                    canvas.drawBitmap(bitmap, movingXDirectionArray[4 - i], movingYDirectionArray[4 - i], null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Builds a wedge: a left half of four copies shrinking from scale 1.6 to 1.0 and stepping
     * down, then a right half growing back up from the smallest copy, on a 5.55W by 1.6H canvas.
     */
    public Bitmap wedgeStack(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (bitmapWidth * 5.55f);
                int newHeight = (int) (bitmapHeight * 1.6f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 1.6f;
                int movingXDirection = 0;
                int movingYDirection = 0;
                int[] movingXDirectionArray = new int[4];
                int[] movingYDirectionArray = new int[4];
                float[] scaleArray = new float[4];
                Matrix matrix = new Matrix();
                // Positions are x = 0, 3W/4, 3W/2, 9W/4 and y = 0, H/10, 2H/10, 3H/10 with scales
                // 1.6, 1.4, 1.2 and 1.0; the guard leaves the running values at the last one.
                for (int i = 0; i < 4; i++) {
                    scaleArray[i] = scale;
                    movingXDirectionArray[i] = movingXDirection;
                    movingYDirectionArray[i] = movingYDirection;
                    if (i < 3) {
                        scale = scale - 0.2f;
                        movingXDirection = movingXDirection + bitmapWidth * 3 / 4;
                        movingYDirection = movingYDirection + bitmapHeight / 10;
                    }
                }
                // Smallest first, so the 1.6 copy at the left edge is drawn on top.
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(scaleArray[3 - i], scaleArray[3 - i]);
                    matrix.postTranslate(movingXDirectionArray[3 - i], movingYDirectionArray[3 - i]);
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                // Continuing from scale 1.0 at (9W/4, 3H/10), the first step is skipped because
                // that copy was just drawn; the remaining three use scales 1.2, 1.4 and 1.6 at x =
                // 11W/4, 13W/4 and 15W/4, so the last ends at 5.35W.
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    if (i != 0)
                        canvas.drawBitmap(bitmap, matrix, null);
                    scale = scale + 0.2f;
                    movingXDirection = movingXDirection + (bitmapWidth / 2);
                    movingYDirection = movingYDirection - bitmapHeight / 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Same wedge as wedgeStack but without the smallest middle copy, plus one extra copy at scale
     * 1.7 placed near the middle on top of both halves.
     */
    public Bitmap wedgeStackMirror(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (bitmapWidth * 5.4f);
                int newHeight = (int) (bitmapHeight * 1.7f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 1.6f;
                int movingXDirection = 0;
                int movingYDirection = 0;
                int[] movingXDirectionArray = new int[4];
                int[] movingYDirectionArray = new int[4];
                float[] scaleArray = new float[4];
                Matrix matrix = new Matrix();
                for (int i = 0; i < 4; i++) {
                    scaleArray[i] = scale;
                    movingXDirectionArray[i] = movingXDirection;
                    movingYDirectionArray[i] = movingYDirection;
                    if (i < 3) {
                        scale = scale - 0.2f;
                        movingXDirection = movingXDirection + bitmapWidth * 3 / 4;
                        movingYDirection = movingYDirection + bitmapHeight / 10;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(scaleArray[3 - i], scaleArray[3 - i]);
                    matrix.postTranslate(movingXDirectionArray[3 - i], movingYDirectionArray[3 - i]);
                    // Skipping index 3 leaves out the scale 1.0 copy that both halves would share.
                    if (i != 0)
                        canvas.drawBitmap(bitmap, matrix, null);
                }
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    if (i != 0)
                        canvas.drawBitmap(bitmap, matrix, null);
                    scale = scale + 0.2f;
                    movingXDirection = movingXDirection + (bitmapWidth / 2);
                    movingYDirection = movingYDirection - bitmapHeight / 10;
                }
                // After the second loop the running x is 9W/4 + 4 * W/2 = 17W/4; half of it minus
                // W/3.8 puts the 1.7x copy at about 1.86W, covering the centre of the wedge.
                matrix.reset();
                matrix.setScale(1.7f, 1.7f);
                matrix.postTranslate((movingXDirection / 2) - (bitmapWidth / 3.8f), 0);
                canvas.drawBitmap(bitmap, matrix, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws eight rotated copies on a square canvas 2.8 times the input height: four on the
     * diagonals, then four forming a cross around a central W by W square whose corner is at (H,
     * H).
     */
    public Bitmap ringRotate(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int dimensions = (int) (bitmapHeight * 2.8f);
                try {
                    outputBitmap = Bitmap.createBitmap(dimensions, dimensions, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(dimensions, dimensions, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                Matrix matrix = new Matrix();
                // Rotating by 0 leaves the matrix as it was; each branch below resets it anyway.
                matrix.preRotate(0);
                // Diagonal copies at 225, 135, 45 and 315 degrees, shifted by about ten pixels
                // from the cross positions so they sit between its arms.
                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        matrix.reset();
                        matrix.setRotate(225);
                        matrix.postTranslate(bitmapHeight + bitmapWidth + 10, bitmapWidth / 2 + bitmapHeight + 10);
                    } else if (i == 1) {
                        matrix.reset();
                        matrix.setRotate(135);
                        matrix.postTranslate(bitmapHeight + 10 + bitmapWidth / 2, bitmapHeight - 10);
                    } else if (i == 2) {
                        matrix.reset();
                        matrix.setRotate(45);
                        matrix.postTranslate(bitmapHeight - 10, bitmapHeight + 10 + bitmapWidth / 2 - 10);
                    } else {
                        matrix.reset();
                        matrix.setRotate(315);
                        matrix.postTranslate(bitmapWidth / 2 + bitmapHeight - 10, bitmapWidth + bitmapHeight + 10);
                    }
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                // The 180-degree copy fills x H to H+W, y 0 to H (top); 90 degrees fills x 0 to H,
                // y H to H+W (left); 270 degrees fills x H+W to 2H+W (right); 0 degrees fills y
                // H+W to 2H+W (bottom); this fits the 2.8H canvas when W is at most 0.8H.
                for (int i = 0; i < 4; i++) {
                    if (i == 0) {
                        matrix.reset();
                        matrix.setRotate(180);
                        matrix.postTranslate(bitmapHeight + bitmapWidth, bitmapHeight);
                    } else if (i == 1) {
                        matrix.reset();
                        matrix.setRotate(90);
                        matrix.postTranslate(bitmapHeight, bitmapHeight);
                    } else if (i == 2) {
                        matrix.reset();
                        matrix.setRotate(270);
                        matrix.postTranslate(bitmapHeight + bitmapWidth, bitmapHeight + bitmapWidth);
                    } else {
                        matrix.reset();
                        matrix.setRotate(0);
                        matrix.postTranslate(bitmapHeight, bitmapHeight + bitmapWidth);
                    }
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Same layout as cascadeRowsUp, but each copy also gets an alpha that falls by 20 per step,
     * from 255 for the large left copy to 175 for the smallest.
     */
    public Bitmap fadeCascade(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = 5 * bitmapWidth;
                int newHeight = (int) (bitmapHeight * 1.85f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 1.8f;
                int movingXDirection = 0;
                int movingYDirection = 0;
                int alpha = 255;
                int[] movingXDirectionArray = new int[5];
                int[] movingYDirectionArray = new int[5];
                int[] alphaArray = new int[5];
                float[] scaleArray = new float[5];
                Matrix matrix = new Matrix();
                Paint paint = new Paint();
                for (int i = 0; i < 5; i++) {
                    scaleArray[i] = scale;
                    movingXDirectionArray[i] = movingXDirection;
                    movingYDirectionArray[i] = movingYDirection;
                    scale = scale - 0.2f;
                    movingXDirection = (int) (movingXDirection + ((bitmapWidth * scale) * 3) / 4);
                    movingYDirection = (int) (movingYDirection + (bitmapHeight / 9.5));
                    // The alpha is stored before the decrement, so index 0 keeps full opacity and
                    // index 4 gets 175.
                    alphaArray[i] = alpha;
                    alpha -= 20;
                }
                for (int i = 0; i < 5; i++) {
                    matrix.reset();
                    matrix.setScale(scaleArray[4 - i], scaleArray[4 - i]);
                    matrix.postTranslate(movingXDirectionArray[4 - i], movingYDirectionArray[4 - i]);
                    paint.setAlpha(alphaArray[4 - i]);
                    canvas.drawBitmap(bitmap, matrix, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws five unscaled copies stepping half a width right and a fifth of the height down, on a
     * 3W by 2H canvas; the last starts at (2W, 4H/5).
     */
    public Bitmap gridShift(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = 3 * bitmapWidth;
                int newHeight = 2 * bitmapHeight;
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                int movingXDirection = 0;
                int movingYDirection = 0;
                for (int i = 0; i < 5; i++) {
                    canvas.drawBitmap(bitmap, movingXDirection, movingYDirection, null);
                    movingXDirection = movingXDirection + (bitmapWidth / 2);
                    movingYDirection = movingYDirection + (bitmapHeight / 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Like crissCross, but in each run of five the copies with i above 2 use a paint with alpha 0,
     * so only three copies of each run appear; the second run climbs by H/4 per step.
     */
    public Bitmap fadeGrid(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (bitmapWidth * 3.8f);
                int newHeight = (int) (bitmapHeight * 1.9f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                int movingXDirection = 0;
                int movingYDirection = 0;
                Paint paint = new Paint();
                // Alpha 0 makes a bitmap drawn with this paint fully transparent.
                paint.setAlpha(0);
                for (int i = 0; i < 5; i++) {
                    if (i > 2) {
                        canvas.drawBitmap(bitmap, movingXDirection, movingYDirection, paint);
                    } else {
                        canvas.drawBitmap(bitmap, movingXDirection, movingYDirection, null);
                    }
                    movingXDirection = movingXDirection + bitmapWidth / 3;
                    movingYDirection = movingYDirection + bitmapHeight / 5;
                }
                // The first loop advanced after its fifth copy, so the second run starts at (5W/3,
                // H) and ends at (3W, 0); drawn from index 4 down, the visible copies are at (3W,
                // 0), (8W/3, H/4) and (7W/3, H/2).
                int[] movingXDirectionArray = new int[5];
                int[] movingYDirectionArray = new int[5];
                for (int i = 0; i < 5; i++) {
                    movingXDirectionArray[i] = movingXDirection;
                    movingYDirectionArray[i] = movingYDirection;
                    movingXDirection = movingXDirection + bitmapWidth / 3;
                    movingYDirection = movingYDirection - bitmapHeight / 4;
                }
                for (int i = 0; i < 5; i++) {
                    if (i > 2) {
                        canvas.drawBitmap(bitmap, movingXDirectionArray[4 - i], movingYDirectionArray[4 - i], paint);
                    } else {
                        canvas.drawBitmap(bitmap, movingXDirectionArray[4 - i], movingYDirectionArray[4 - i], null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Same wedge as wedgeStack, except the smallest left-half copy is drawn with a zero-alpha
     * paint, and the right half skips its first step as before, so no copy shows at the scale 1.0
     * position.
     */
    public Bitmap fadeWedge(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = (int) (bitmapWidth * 5.55f);
                int newHeight = (int) (bitmapHeight * 1.6f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                float scale = 1.6f;
                int movingXDirection = 0;
                int movingYDirection = 0;
                int[] movingXDirectionArray = new int[4];
                int[] movingYDirectionArray = new int[4];
                float[] scaleArray = new float[4];
                Matrix matrix = new Matrix();
                Paint paint = new Paint();
                paint.setAlpha(0);
                for (int i = 0; i < 4; i++) {
                    scaleArray[i] = scale;
                    movingXDirectionArray[i] = movingXDirection;
                    movingYDirectionArray[i] = movingYDirection;
                    if (i < 3) {
                        scale = scale - 0.2f;
                        movingXDirection = movingXDirection + bitmapWidth * 3 / 4;
                        movingYDirection = movingYDirection + bitmapHeight / 10;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(scaleArray[3 - i], scaleArray[3 - i]);
                    matrix.postTranslate(movingXDirectionArray[3 - i], movingYDirectionArray[3 - i]);
                    // i == 0 is index 3, the smallest copy, drawn transparent.
                    if (i == 0) {
                        canvas.drawBitmap(bitmap, matrix, paint);
                    } else {
                        canvas.drawBitmap(bitmap, matrix, null);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    if (i != 0)
                        canvas.drawBitmap(bitmap, matrix, null);
                    scale = scale + 0.2f;
                    movingXDirection = movingXDirection + (bitmapWidth / 2);
                    movingYDirection = movingYDirection - bitmapHeight / 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Eight unscaled copies on a 6W by 2.6H canvas: rows of three at y 0 and 1.5H with x 0, 2.5W
     * and 5W, and two copies between them at y 0.75H with x 1.4W and 3.7W.
     */
    public Bitmap wideTile(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int newWidth = 6 * bitmapWidth;
                int newHeight = (int) (2.6f * bitmapHeight);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(2.5f * bitmapWidth, 0);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(5 * bitmapWidth, 0);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(1.4f * bitmapWidth, (bitmapHeight * 3) / 4);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(3.7f * bitmapWidth, (bitmapHeight * 3) / 4);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(0, 1.5f * bitmapHeight);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(2.5f * bitmapWidth, 1.5f * bitmapHeight);
                canvas.drawBitmap(bitmap, matrix, null);

                matrix.reset();
                matrix.postTranslate(5 * bitmapWidth, 1.5f * bitmapHeight);
                canvas.drawBitmap(bitmap, matrix, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws five unscaled copies stepping half a width right and a fifth of the height up,
     * starting at (0, H), so the run climbs from the lower left; the canvas is 3W by 2H.
     */
    public Bitmap staggerRows(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int movingYDirection = bitmap.getHeight();

                int newWidth = (int) (bitmapWidth * 3f);
                int newHeight = movingYDirection * 2;
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                int movingXDirection = 0;
                for (int i = 0; i < 5; i++) {
                    canvas.drawBitmap(bitmap, movingXDirection, movingYDirection, null);
                    movingXDirection = movingXDirection + (bitmapWidth / 2);
                    movingYDirection = movingYDirection - (bitmapHeight / 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws five copies stepping half a width right at scales 1.3, 1.2, 1.1, 1.0 and 0.9, all at y
     * 0; each smaller copy is drawn over the right part of the larger one before it.
     */
    public Bitmap shrinkRows(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                Matrix matrix = new Matrix();
                int newWidth = bitmapWidth * 3;
                int newHeight = (int) (bitmapHeight * 1.3f);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                int movingXDirection = 0;
                int movingYDirection = 0;
                float scale = 1.3f;
                for (int i = 0; i < 5; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    canvas.drawBitmap(bitmap, matrix, null);
                    movingXDirection = movingXDirection + (bitmapWidth / 2);
                    scale = (float) (scale - 0.1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws five copies at scales 0.8 to 1.2, each starting where the previous copy's scaled width
     * ends, so they sit edge to edge.
     */
    public Bitmap growRows(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                int newWidth = (int) (bitmapWidth * 5.1);
                int newHeight = (int) (bitmapHeight * 1.3);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                Matrix matrix = new Matrix();
                int movingXDirection = 0;
                int movingYDirection = 0;
                float scale = 0.8f;
                for (int i = 0; i < 5; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    canvas.drawBitmap(bitmap, matrix, null);
                    // The step uses the scale of the copy just drawn; for W = 100 the copies start
                    // at x = 0, 80, 170, 270 and 380, and the last, 120 wide, ends at 500 within
                    // the 510-pixel canvas.
                    movingXDirection = (int) (movingXDirection + (bitmapWidth * scale));
                    scale = (float) (scale + 0.1);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws five copies at scales 0.8 to 1.2 stepping a fixed half width right, so each larger
     * copy overlaps and covers the right part of the previous one.
     */
    public Bitmap spreadRows(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                int newWidth = (int) (bitmapWidth * 3.1F);
                int newHeight = (int) (bitmapHeight * 1.3);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Matrix matrix = new Matrix();
                Canvas canvas = new Canvas(outputBitmap);
                int movingXDirection = 0;
                int movingYDirection = 0;
                float scale = 0.8f;
                for (int i = 0; i < 5; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    canvas.drawBitmap(bitmap, matrix, null);
                    scale = (float) (scale + 0.1);
                    movingXDirection = movingXDirection + (bitmapWidth / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws a row growing from scale 0.8 to 1.1, then a second set from the same point shrinking
     * back to 0.8, drawn smallest first so the 1.1 copy at 3W/2 ends on top, giving a peak in the
     * middle.
     */
    public Bitmap spreadWedge(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                int newWidth = (int) (bitmapWidth * 4.0f);
                int newHeight = (int) (bitmapHeight * 1.3);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Matrix matrix = new Matrix();
                Canvas canvas = new Canvas(outputBitmap);
                int tempMoving = 0;
                float scale = 0.8f;
                /////////for first row//////
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(tempMoving, 0);
                    canvas.drawBitmap(bitmap, matrix, null);
                    if (i < 3) {
                        tempMoving = tempMoving + (bitmapWidth / 2);
                        scale = (float) (scale + 0.1);
                    }
                }
                /////////for second row//////
                int[] temp = new int[4];
                float[] tempScale = new float[4];

                // Starting from the last first-row values, positions are 3W/2, 2W, 5W/2 and 3W
                // with scales 1.1, 1.0, 0.9 and 0.8; the last copy ends at 3.8W inside the 4W
                // canvas.
                for (int i = 0; i < 4; i++) {
                    temp[i] = tempMoving;
                    tempScale[i] = scale;
                    if (i < 3) {
                        tempMoving = tempMoving + (bitmapWidth / 2);
                        scale = (float) (scale - 0.1);
                    }
                }
                // Reverse order draws the right end first, so the copy at 3W/2 is drawn over the
                // others.
                for (int i = 0; i < 4; i++) {
                    matrix.reset();
                    matrix.setScale(tempScale[3 - i], tempScale[3 - i]);
                    matrix.postTranslate(temp[3 - i], 0);
                    canvas.drawBitmap(bitmap, matrix, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Places three unscaled copies edge to edge on a 3W by H canvas.
     */
    public Bitmap tripleRow(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                Matrix matrix = new Matrix();
                int newWidth = bitmapWidth * 3;
                int newHeight = (int) (bitmapHeight);
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                int movingXDirection = 0;
                for (int i = 0; i < 3; i++) {
                    matrix.reset();
                    matrix.setTranslate(movingXDirection, 0);
                    canvas.drawBitmap(bitmap, matrix, null);
                    movingXDirection = movingXDirection + bitmapWidth;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Draws a full-size copy at x 0, a 0.8-scale copy at (W, H/10), then a full-size copy whose
     * start is pulled left by H/8 from 2W.
     */
    public Bitmap doubleShift(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                int newWidth = bitmapWidth * 3;
                int newHeight = bitmapHeight;
                try {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                    outOfMemoryError.printStackTrace();
                }
                Canvas canvas = new Canvas(outputBitmap);
                Matrix matrix = new Matrix();
                int movingXDirection = 0;
                int movingYDirection = 0;
                float scale = 1.0f;
                for (int i = 0; i < 2; i++) {
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(movingXDirection, movingYDirection);
                    canvas.drawBitmap(bitmap, matrix, null);
                    movingXDirection = movingXDirection + bitmapWidth;
                    scale = scale - 0.2f;
                    // The y offset is set to H/10 rather than added, so only copies after the
                    // first are lowered.
                    movingYDirection = (int) (bitmapHeight / 10);

                }
                // The final copy goes back to full size at y 0, starting at 2W - H/8 so it
                // overlaps the scaled copy.
                matrix.reset();
                matrix.setScale(1, 1);
                matrix.postTranslate(movingXDirection - (bitmapHeight / 8), 0);
                canvas.drawBitmap(bitmap, matrix, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Back first closes whatever panel the current page opened; only from the home page, or any
     * page not listed, does the activity finish, returning the background position when a
     * background was downloaded.
     */
    @Override
    public void onBackPressed() {
        if (currentPage == PageType.BG_PAGE) {
            bgVisible = false;
            bgList.startAnimation(zoomOutAnim);
            bgList.setVisibility(View.INVISIBLE);
            currentPage = PageType.HOME_PAGE;
        } else if (currentPage == PageType.ECHO_PAGE) {
            echoVisible = false;
            echoList.startAnimation(zoomOutAnim);
            echoList.setVisibility(View.INVISIBLE);
            currentPage = PageType.HOME_PAGE;
        } else if (currentPage == PageType.TEXT_PAGE) {
            closeTextOptions();
            if (stickerCanvas != null) {

                stickerCanvas.setLocked(false);
                stickerCanvas.clearSelection();
            }
        } else {

            // The caller only receives RESULT_OK and the position when a download succeeded during
            // this visit.
            if (bgChanged) {
                Intent intent = new Intent();
                intent.putExtra("position", bgPosition);
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
        }
    }

    /**
     * Sets up views, lists, animations and dialogs, then defers the first effect until the canvas
     * has been measured; the whole body is wrapped in one try, so a failure partway leaves later
     * views without listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echo_lay);
        try {
            // On first launch the crop mode comes from the intent; after recreation it comes from
            // onSaveInstanceState.
            if (savedInstanceState == null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    shapeCropMode = bundle.getBoolean("shape_crop", false);
                }
            } else {
                shapeCropMode = savedInstanceState.getBoolean("shape_crop", false);
            }
            mainCard = findViewById(R.id.main);
            textLayer = findViewById(R.id.text_layout);
            // The text sticker canvas is added to the text layer before any image stickers, so
            // those later views are drawn above it.
            stickerCanvas = new StickerCanvas(this);
            stickerCanvas.setLocked(false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            stickerCanvas.setLayoutParams(params);
            textLayer.addView(stickerCanvas);
            // One 100x100 bitmap is shared by all 22 placeholder items; FilterTask replaces an
            // item's bitmap when it first builds that effect.
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 22; i++) {
                EffectItem item = new EffectItem(bitmap, false);
                effectItems.add(item);
            }
            echoList = findViewById(R.id.frame_view);
            echoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            MirrorEffectAdapter adapter = new MirrorEffectAdapter(this, effectIcons);
            echoList.setAdapter(adapter);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            handCropAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            shapeCropAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_enter);
            zoomOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_exit);
            mainLayout = findViewById(R.id.main_relative);
            canvasLayout = findViewById(R.id.midRelative);
            imageView = findViewById(R.id.imageView);
            // A single non-cancellable spinner dialog is shared by LoadImageTask and
            // DownloadFrameTask, each changing its label before showing it.
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            loadingDialog.setCancellable(false);
            loadingDialog.setDimAmount(0.5f);
            loadingDialog.setCornerRadius(2);
            loadingDialog.setLabel("Loading..", getResources().getColor(R.color.grey_600));
            loadingDialog.setAnimationSpeed(2);
            this.loadingDialog = loadingDialog;
            // getExternalFilesDir is app-specific external storage and can return null, in which
            // case this line throws into the outer catch.
            workDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Background Changer";
            workDir = new File(workDirPath);
            if (!workDir.exists()) workDir.mkdirs();

            // bgIconUrls and bgUrls must exist before loadBackgroundLists runs, because it clears
            // them first.
            loadLocalBackgrounds();
            bgIconUrls = new ArrayList<>();
            bgUrls = new ArrayList<>();

            loadBackgroundLists();
            try {
                // The first bundled drawable is the default background; on OutOfMemoryError it is
                // decoded at a sample size of 2.
                imageView.setImageResource(bgDrawables[0]);
            } catch (OutOfMemoryError e) {
                loadBackgroundResource(bgDrawables[0], 2);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs once after the first layout so real sizes are known; it squares the canvas and
            // starts the first effect from the crop result.
            canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // Removing the listener first keeps later layout passes from rerunning the
                        // effect.
                        canvasLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int mainLayoutWidth = mainLayout.getMeasuredWidth();
                        int mainLayoutHeight = mainLayout.getMeasuredHeight() - mainCard.getHeight();

                        // The canvas side is the smaller of the layout width and the height left
                        // above the toolbar; a 1080-wide layout with 1500 pixels of free height
                        // gives 1080.
                        canvasSize = minOf(mainLayoutWidth, mainLayoutHeight);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvasSize, canvasSize);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        canvasLayout.setLayoutParams(layoutParams);


                        // Shape crops are always divided by 3; hand crops use the same size bands
                        // as the result handler for code 6.
                        if (shapeCropMode) {
                            inputBitmap = CropWithShapeActivity.croppedBitmap;
                            inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 3, inputBitmap.getHeight() / 3, false);
                        } else {
                            inputBitmap = CroppingActivity.resultBitmap;
                            // Same size bands as in onActivityResult; a crop no wider than a third
                            // of the canvas is copied at its own size.
                            if (inputBitmap.getHeight() > canvasSize * 3 / 4 && inputBitmap.getWidth() > canvasSize / 2) {
                                inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 4, inputBitmap.getHeight() / 4, false);
                            } else if (inputBitmap.getWidth() > canvasSize / 2) {
                                inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 3, inputBitmap.getHeight() / 3, false);
                            } else if (inputBitmap.getWidth() > canvasSize / 3) {
                                inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 2, inputBitmap.getHeight() / 2, false);
                            } else {
                                inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth(), inputBitmap.getHeight(), false);
                            }
                        }


                        // Effect 0 is the default layout on first open; effectIndex keeps its
                        // default of 0 until an effect is clicked.
                        filterTask = new FilterTask(0, getApplicationContext(), inputBitmap);
                        filterTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            textOptionsCard = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);
            colorLayout = findViewById(R.id.text_color_layout);
            sizeLayout = findViewById(R.id.text_size_layout);
            fontLayout = findViewById(R.id.text_font_layout);
            keyboardButton = findViewById(R.id.keyboard);
            ImageView colorButton = findViewById(R.id.color_options_image_view);
            ImageView sizeButton = findViewById(R.id.size_options_image_view);
            ImageView fontButton = findViewById(R.id.font_options_image_view);
            decorateCard = findViewById(R.id.text_decorate_card_view);
            previewText = findViewById(R.id.preview_text_view);
            textColorBar = findViewById(R.id.text_color_seek_bar);
            shadowColorBar = findViewById(R.id.shadow_color_seek_bar);
            shadowSeekBar = findViewById(R.id.shadow_seek_bar);

            bgList = findViewById(R.id.bg_view);
            bgList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            // The last argument differs from the one used after a download, telling ImageAdapter
            // which variant of the list to show.
            ImageAdapter imageAdapter = new ImageAdapter(this, bgDrawables,
                    localBgPaths, bgIconUrls, "background_changer", "download_previous");
            bgList.setAdapter(imageAdapter);

            AppCompatImageView bgButton = findViewById(R.id.bg);
            // Background toggles the list open or closed on each press and closes the echo list
            // first; the actual show or hide happens when buttonAnim ends.
            bgButton.setOnClickListener(view -> {
                if (currentPage == PageType.ECHO_PAGE) {
                    echoVisible = false;
                    echoList.startAnimation(zoomOutAnim);
                    echoList.setVisibility(View.INVISIBLE);
                }
                bgVisible = !bgVisible;
                currentPage = PageType.BG_PAGE;
                bgButton.startAnimation(buttonAnim);
            });

            AppCompatImageView stickersButton = findViewById(R.id.stickers);
            // Closes whichever list is open, then the animation end opens the stickers screen.
            stickersButton.setOnClickListener(view -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgVisible = false;
                    bgList.setVisibility(View.INVISIBLE);
                } else if (currentPage == PageType.ECHO_PAGE) {
                    echoVisible = false;
                    echoList.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.STICKER_PAGE;
                stickersButton.startAnimation(buttonAnim);
            });

            AppCompatImageView addImageButton = findViewById(R.id.add_image);
            // Closes an open list, then the animation end opens the photo picker.
            addImageButton.setOnClickListener(view -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgVisible = false;
                    bgList.startAnimation(zoomOutAnim);
                    bgList.setVisibility(View.INVISIBLE);
                } else if (currentPage == PageType.ECHO_PAGE) {
                    echoVisible = false;
                    echoList.startAnimation(zoomOutAnim);
                    echoList.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.IMAGE_PAGE;
                addImageButton.startAnimation(buttonAnim);
            });

            AppCompatImageView echoButton = findViewById(R.id.echo);
            // Echo toggles the effect list; the background list is closed first so only one list
            // shows at a time.
            echoButton.setOnClickListener(view -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgVisible = false;
                    bgList.startAnimation(zoomOutAnim);
                    bgList.setVisibility(View.INVISIBLE);
                }

                echoVisible = !echoVisible;
                currentPage = PageType.ECHO_PAGE;
                echoButton.startAnimation(buttonAnim);
            });

            AppCompatImageView doneButton = findViewById(R.id.done);
            Animation doneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            // The save runs when the done button's own animation ends, so the press animation
            // plays before the capture.
            doneButton.setOnClickListener(view -> doneButton.startAnimation(doneAnimation));
            doneAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The capture covers only the square canvas layout with its background, effect
                    // and stickers.
                    Bitmap bitmap = captureView(canvasLayout);
                    if (bitmap != null) {
                        try {
                            long currentTime = System.currentTimeMillis();
                            // The current time both names the saved file and is passed to the
                            // saver; the Media path uses the same value with a jpg extension.
                            Uri savedUri = ImageSaver.saveImage(EchoActivity.this, bitmap, currentTime);
                            if (savedUri != null) {
                                Media media = new Media();
                                media.setName(savedUri.toString());
                                media.setPath(currentTime + ".jpg");
                                // The share screen opens from the callback passed to
                                // AdManager.showInterstitial, not directly.
                                AdManager.showInterstitial(getApplicationContext(), () -> shareMedia(media), 5);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Shared by all toolbar buttons; the branch taken depends on currentPage, which each
            // click handler sets before starting this animation.
            buttonAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Background and echo pages show or hide their list based on the toggle flag;
                    // image, sticker and text pages launch the picker, the stickers screen or the
                    // text dialog.
                    switch (currentPage) {
                        case BG_PAGE:
                            if (bgVisible) {
                                bgList.startAnimation(zoomInAnim);
                                bgList.setVisibility(View.VISIBLE);
                            } else {
                                bgList.startAnimation(zoomOutAnim);
                                bgList.setVisibility(View.INVISIBLE);
                                currentPage = PageType.HOME_PAGE;
                            }
                            break;
                        case ECHO_PAGE:
                            if (echoVisible) {
                                echoList.startAnimation(zoomInAnim);
                                echoList.setVisibility(View.VISIBLE);
                            } else {
                                echoList.startAnimation(zoomOutAnim);
                                echoList.setVisibility(View.INVISIBLE);
                                currentPage = PageType.HOME_PAGE;
                            }
                            break;
                        case IMAGE_PAGE:
                            openPhotoPicker();
                            break;
                        case STICKER_PAGE:
                            Intent stickerIntent = new Intent(getApplicationContext(), StickersActivity.class);
                            startActivityForResult(stickerIntent, 1000);
                            break;
                        // New text starts from an empty field; the dialog is shown first so the
                        // keyboard has a field to type into.
                        case TEXT_PAGE:
                            if (textDialog != null) {
                                if (!textDialog.isShowing()) textDialog.show();
                            }
                            if (editText.getText() != null)
                                editText.getText().clear();
                            showKeyboard();
                            break;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Tapping the empty canvas closes text options and deselects image stickers.
            canvasLayout.setOnClickListener(view -> {
                resetToHome();
            });
            cropDialog = null;
            // Dialog offering hand or shape cropping for a freshly loaded photo; it is shown by
            // LoadImageTask and dismissed when a crop result returns.
            cropDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View view = inflater.inflate(R.layout.crop_dialog, null);
            cropDialog.setContentView(view);
            if (cropDialog.getWindow() != null) {
                cropDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                cropDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cropDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            cropDialog.setCancelable(true);
            cropDialog.setCanceledOnTouchOutside(true);
            Button handCropButton = view.findViewById(R.id.hand_crop);
            Button shapeCropButton = view.findViewById(R.id.shape_crop);
            // Each crop button starts its own animation, and the crop screen opens only when that
            // animation ends.
            handCropButton.setOnClickListener(view1 -> handCropButton.startAnimation(handCropAnim));
            shapeCropButton.setOnClickListener(view12 -> shapeCropButton.startAnimation(shapeCropAnim));
            handCropAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // The loaded photo is passed through the static field because the crop
                        // screen reads it from there, with fromWhich marking this screen as the
                        // caller.
                        handCropBitmap = sourceBitmap;
                        Intent intent = new Intent(getApplicationContext(), CroppingActivity.class);
                        intent.putExtra("fromWhich", "echo_activity");
                        startActivityForResult(intent, 6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            shapeCropAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Shape crop uses request code 100, handled separately from the hand crop's 6.
                    shapeCropBitmap = sourceBitmap;
                    Intent intent = new Intent(getApplicationContext(), CropWithShapeActivity.class);
                    intent.putExtra("fromWhich", "echo_activity");
                    startActivityForResult(intent, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Full-screen dialog with a transparent background for typing sticker text; the same
            // dialog serves new text and edits.
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater2 != null;
            View view2 = inflater2.inflate(R.layout.text_dialog1, null);
            textDialog.setContentView(view2);
            if (textDialog.getWindow() != null) {
                textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView closeTextDialog = view2.findViewById(R.id.close_text_dialog);
            ImageView doneTextDialog = view2.findViewById(R.id.done_text_dialog);
            editText = view2.findViewById(R.id.edit_text_text_dialog);
            editText.requestFocus();
            // Registers this activity for the keyboard back event, which arrives in onImeBack.
            editText.setKeyEvent(this);
            editText.setCursorVisible(true);
            // The keyboard's Done action presses the dialog's done icon, so both follow the same
            // path.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    doneTextDialog.performClick();
                // Returning false lets the editor also run its default handling of the action.
                return false;
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (editText.getText() != null) {

                            // For an edit, each keystroke recomputes whether the text differs from
                            // the sticker's stored text, so typing back the original leaves
                            // textChanged false.
                            if (editingExisting) {
                                textChanged = !stickerParams.getText().equals(editText.getText().toString());
                            }
                            // Only a warning is shown at 32 characters; this code sets no input
                            // limit.
                            if (editText.getText().length() >= 32) {
                                FancyToast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The close icon behaves like the keyboard back key without Done.
            closeTextDialog.setOnClickListener(view14 -> onImeBack(false));
            // Whitespace-only text is rejected; an edit with no change only closes the dialog,
            // while new or changed text goes through applyTextChange before the text panels are
            // shown.
            doneTextDialog.setOnClickListener(view13 -> {
                if (editText.getText() != null) {
                    if (editText.getText().toString().trim().length() == 0) {
                        FancyToast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    } else {
                        if (editingExisting) {
                            if (textChanged) {
                                applyTextChange(false);
                                closeTextDialog(true);
                            } else {
                                closeTextDialog(false);
                            }
                        } else {
                            applyTextChange(true);
                            closeTextDialog(true);
                        }
                    }
                }
            });
            AppCompatImageView textButton = findViewById(R.id.text);
            // Starts new text: clears edit flags and all selections, hides an open list, then the
            // text page branch of buttonAnim opens the dialog.
            textButton.setOnClickListener(view15 -> {
                try {
                    deselectSticker();
                    editingExisting = false;
                    textChanged = false;
                    if (stickerCanvas != null) {

                        stickerCanvas.setLocked(false);
                        stickerCanvas.clearSelection();
                    }
                    if (currentPage == PageType.BG_PAGE) {
                        bgVisible = false;
                        bgList.setVisibility(View.INVISIBLE);
                    } else if (currentPage == PageType.ECHO_PAGE) {
                        echoVisible = false;
                        echoList.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageType.TEXT_PAGE;
                    textButton.startAnimation(buttonAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Opens the dialog to edit the current text sticker, filling the field with its text
            // and putting the cursor at the end.
            keyboardButton.setOnClickListener(view16 -> {
                try {

                    stickerCanvas.setLocked(false);
                    stickerCanvas.clearSelection();
                    decorateCard.setVisibility(View.GONE);
                    editingExisting = true;
                    if (textDialog != null) {
                        if (!textDialog.isShowing()) textDialog.show();
                    }
                    editText.setText(currentTextSticker.getText());
                    editText.setCursorVisible(true);
                    if (currentTextSticker.getText() != null)
                        editText.setSelection(currentTextSticker.getText().length());
                    showKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Shows only the color panel and moves its bars to the current sticker's stored
            // positions.
            colorButton.setOnClickListener(view17 -> {
                try {
                    decorateCard.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.VISIBLE);
                    sizeLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    textColorBar.setProgress(stickerParams.getTextColorProgress());
                    shadowColorBar.setProgress(stickerParams.getShadowColorProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Shows only the shadow panel, with the bar at ten times the stored offset.
            sizeButton.setOnClickListener(view18 -> {
                try {
                    decorateCard.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.VISIBLE);
                    fontLayout.setVisibility(View.GONE);
                    shadowSeekBar.setProgress((int) (stickerParams.getShadowOffset() * 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // A new FontAdapter is created on each press, then the mark is moved to the current
            // sticker's font.
            fontButton.setOnClickListener(view17 -> {
                try {
                    RecyclerView fontRecyclerView = findViewById(R.id.font_recycler_view);
                    fontRecyclerView.setLayoutManager(new GridLayoutManager(this, 2,
                            RecyclerView.VERTICAL, false));
                    fontAdapter = new FontAdapter(this);
                    fontRecyclerView.setAdapter(fontAdapter);
                    decorateCard.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.VISIBLE);
                    if (fontAdapter != null) {
                        fontIndex = stickerParams.getFontIndex();
                        fontAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The bar reports the chosen color as progress; it becomes the text color, and the
            // bar's raw position is stored as the color progress so syncTextControls can restore
            // it.
            textColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar p, int progress, boolean fromUser) {
                    try {
                        // Both the FrameInfo and the live sticker are updated, so later edits
                        // rebuild the sticker with this color.
                        textColor = progress;
                        textAlpha = p.getProgress();

                        stickerParams.setTextColor(textColor);
                        stickerParams.setTextColorProgress(textAlpha);

                        currentTextSticker.setTextColor(textColor);
                        stickerCanvas.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar p) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar p) {
                }
            });

            // Same pattern for the shadow color; the sticker's shadow is reset from the FrameInfo
            // so radius and offsets stay unchanged.
            shadowColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar p, int progress, boolean fromUser) {
                    try {
                        shadowColor = progress;
                        shadowAlpha = p.getProgress();

                        stickerParams.setShadowColor(shadowColor);
                        stickerParams.setShadowColorProgress(shadowAlpha);

                        currentTextSticker.setShadowLayer(stickerParams.getShadowRadius(), stickerParams.getShadowDx(),
                                stickerParams.getShadowDy(), stickerParams.getShadowColor());
                        stickerCanvas.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar p) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar p) {
                }
            });
            // Moving the bar sets both shadow offsets to progress / 10, applies them to the
            // preview, and copies the preview's radius and offsets into the FrameInfo and the
            // sticker.
            shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar p, int progress, boolean fromUser) {
                    try {
                        // Progress 15 gives an offset of 1.5 pixels in both directions.
                        shadowOffset = progress / 10f;
                        previewText.setShadowLayer(1.5F, shadowOffset, shadowOffset, shadowColor);

                        stickerParams.setShadowRadius(previewText.getShadowRadius());
                        stickerParams.setShadowDx(previewText.getShadowDx());
                        stickerParams.setShadowDy(previewText.getShadowDy());
                        stickerParams.setShadowOffset(shadowOffset);

                        currentTextSticker.setShadowLayer(stickerParams.getShadowRadius(), stickerParams.getShadowDx(),
                                stickerParams.getShadowDy(), stickerParams.getShadowColor());
                        currentTextSticker.refresh();
                        stickerCanvas.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar p) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar p) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses dialogs still showing and cancels running tasks so their callbacks do not touch
     * views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.dismiss();
                cropDialog = null;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (filterTask != null)
                filterTask.cancel();
            if (downloadTask != null)
                downloadTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the crop mode is saved; onCreate reads it back to choose which crop result to use.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("shape_crop", shapeCropMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the effect so a later crop result reuses it, and builds or fetches that layout
     * from the current input bitmap.
     */
    @Override
    public void onEffectClick(int effectIndex) {
        try {
            this.effectIndex = effectIndex;
            filterTask = new FilterTask(effectIndex, this, inputBitmap);
            filterTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the picked photo off the main thread into sourceBitmap, upright per its stored
     * rotation, then offers the crop dialog.
     */
    private class LoadImageTask extends BackgroundTask<String, Void, Bitmap> {
        Uri imageUri;

        LoadImageTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.setLabel("Loading image..");
                        loadingDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The result is also stored in the activity's sourceBitmap field, which the crop buttons
         * pass on to the crop screens.
         */
        @Override
        protected Bitmap doInBackground(String param) {
            try {
                sourceBitmap = BitmapLoader.decodeBitmap(EchoActivity.this, imageUri);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On OutOfMemoryError the decode is retried with a maximum size of 400 instead of
                // 800.
                BitmapLoader.maxSize = 400;
                try {
                    sourceBitmap = BitmapLoader.decodeBitmap(EchoActivity.this, imageUri);
                } catch (OutOfMemoryError outOfMemoryError) {
                    BitmapLoader.maxSize = 800;
                    outOfMemoryError.printStackTrace();
                }
            }
            // The maximum is reset to 800 on every path so the lower limit never affects later
            // loads.
            BitmapLoader.maxSize = 800;
            if (sourceBitmap != null) {
                // Only rotations of 90, 180 and 270 degrees are applied; any other value leaves
                // the bitmap as decoded.
                int rotation = BitmapLoader.readRotation(EchoActivity.this, imageUri);
                if (rotation == 270 || rotation == 180 || rotation == 90) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    try {
                        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        try {
                            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                    sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, matrix, true);
                        } catch (OutOfMemoryError outOfMemoryError) {
                            outOfMemoryError.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return sourceBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> showCropDialog(), 300);
                } else {
                    FancyToast.makeText(getApplicationContext(), "Image loading failed", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Downloads one remote background, saves it in the working folder under its URL file name, and
     * then rebuilds the background lists so it moves from the remote part to the local part.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFrameTask extends BackgroundTask<String, Bitmap, Bitmap> {
        /**
         * position indexes bgUrls; scrollTarget is the list position where remote items began when
         * the download started.
         */
        int position, scrollTarget;

        DownloadFrameTask(int position, int scrollTarget) {
            this.position = position;
            this.scrollTarget = scrollTarget;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.setLabel("Downloading Frame...");
                        loadingDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the decoded bitmap, or null if the connection, decode or save failed; the input
         * stream is closed in finally on every path.
         */
        @Override
        protected Bitmap doInBackground(String param) {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            FileOutputStream outputStream = null;
            try {
                URL url = new URL(bgUrls.get(position));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
                // A cancelled task skips decoding and saving but still closes the stream.
                if (!isCancelled()) {
                    try {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError the stream is decoded again at half size with
                        // decodeSampled.
                        bitmap = decodeSampled(inputStream, 1);
                        e.printStackTrace();
                    }
                    String path = url.getPath();
                    String fileName = null;
                    if (path != null) {
                        // The name keeps its leading slash; File(dir, child) still places it
                        // inside the working folder.
                        fileName = path.substring(path.lastIndexOf((int) '/'));
                    }
                    File outputFile = null;
                    if (fileName != null) {
                        outputFile = new File(workDir, fileName);
                    }
                    // The file is written only when a bitmap was decoded, and always as PNG at
                    // quality 100, whatever the URL's extension.
                    if (outputFile != null && bitmap != null) {
                        outputStream = new FileOutputStream(outputFile);
                    }
                    if (bitmap != null && outputStream != null)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (outputFile != null) {
                        // Passes the saved file to MediaScanner.
                        new MediaScanner(EchoActivity.this, outputFile.getAbsolutePath());
                    }
                }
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

        /**
         * On success the new background is shown, both lists are rebuilt from disk, and a fresh
         * adapter replaces the old one; a null result shows the no-internet message.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
                if (bitmap != null) {
                    try {
                        // Setting this makes back return bgPosition to the caller.
                        bgChanged = true;
                        imageView.setImageBitmap(bitmap);
                        loadLocalBackgrounds();
                        // Rebuilding both lists drops the saved item from the remote part, since
                        // its name now exists in the folder.
                        loadBackgroundLists();
                        bgList.setLayoutManager(new LinearLayoutManager(EchoActivity.this,
                                RecyclerView.HORIZONTAL, false));
                        ImageAdapter adapter = new ImageAdapter(EchoActivity.this, bgDrawables,
                                localBgPaths, bgIconUrls, "background_changer", "download_latest");
                        bgList.setAdapter(adapter);
                        // Scrolls to the entry just before where the remote items began, near
                        // where the user tapped.
                        bgList.scrollToPosition(scrollTarget - 1);

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Builds or reuses one echo layout from the input bitmap and shows it as the effect sticker,
     * replacing the previous one.
     */
    @SuppressLint("StaticFieldLeak")
    private class FilterTask extends BackgroundTask<Bitmap, Bitmap, Bitmap> {
        private final int filterIndex;
        /**
         * This copy is the inputBitmap passed in, not the activity's loaded photo of the same
         * name.
         */
        private final Bitmap sourceBitmap;

        FilterTask(int filterIndex, Context context, Bitmap bitmap) {
            this.filterIndex = filterIndex;
            sourceBitmap = bitmap;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Every case follows the same pattern: reuse the cached bitmap if its slot is flagged,
         * otherwise build it, then flag the slot and store the result.
         */
        @Override
        protected Bitmap doInBackground(Bitmap param) {
            Bitmap bitmap = null;
            System.gc();
            // The case numbers match the positions of effectIcons, so an effect list click maps
            // straight to a layout.
            switch (filterIndex) {
                case 0:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = repeatRow(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = gridShift(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = staggerRows(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = shrinkRows(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = growRows(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = spreadRows(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = spreadWedge(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 7:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = tripleRow(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 8:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = doubleShift(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 9:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = tileQuad(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case 10:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = stackDiagonal(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = fanRows(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 12:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = cascadeRowsDown(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 13:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = cascadeRowsUp(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 14:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = crissCross(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 15:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = wedgeStack(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 16:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        bitmap = wedgeStackMirror(sourceBitmap);
                        effectItems.get(filterIndex).setCached(true);
                        effectItems.get(filterIndex).setBitmap(bitmap);
                    }
                    break;
                case 17:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = ringRotate(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 18:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = fadeCascade(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 19:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = fadeGrid(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 20:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = fadeWedge(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 21:
                    if (effectItems.get(filterIndex).isCached()) {
                        bitmap = effectItems.get(filterIndex).getBitmap();
                    } else {
                        try {
                            bitmap = wideTile(sourceBitmap);
                            effectItems.get(filterIndex).setCached(true);
                            effectItems.get(filterIndex).setBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Indexes outside 0 to 21 return null.
                default:
                    break;
            }
            return bitmap;
        }

        /**
         * Removes the previous effect sticker, then adds the new result as a selected sticker with
         * id 1.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // The check removes an entry only when the list holds exactly one.
                if (stickerViews.size() == 1) {
                    StickerImageView bg = stickerViews.get(stickerViews.size() - 1);
                    stickerViews.remove(stickerViews.size() - 1);
                    textLayer.removeView(bg);
                }
                // A null result still creates a sticker view, showing resource 0.
                addSticker(0, bitmap, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Lists every font in fontFiles with a radio mark on fontIndex; tapping one applies it to the
     * preview and, after a short delay, to the current text sticker.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final Context context;

        FontAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {
            try {
                holder.fontNameView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
                // Rebinding all rows after fontIndex changes moves the radio mark to the tapped
                // font.
                holder.touchArea.setOnClickListener(view -> {
                    fontIndex = position;
                    notifyDataSetChanged();
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
                    previewText.setTypeface(typeface);
                    // The 100 ms delay lets the preview re-measure with the new typeface before
                    // the sticker is resized to it, using the same width margin as
                    // applyTextChange.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        stickerParams.setFontIndex(fontIndex);
                        currentTextSticker.setTypeface(typeface);
                        currentTextSticker.setSize(previewText.getMeasuredWidth() + getResources().
                                        getDisplayMetrics().widthPixels / 20
                                , previewText.getMeasuredHeight());
                        currentTextSticker.refresh();
                        stickerCanvas.invalidate();
                    }, 100);
                });
                // Only the row whose position equals fontIndex shows the selected icon.
                if (fontIndex == position) {
                    holder.selectedIcon.setImageResource(R.drawable.ic_radiobutton_selected);
                } else {
                    holder.selectedIcon.setImageResource(R.drawable.ic_radiobutton_un_selected);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.font_item_layout,
                    parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // One row per entry in fontFiles.
            return fontFiles.length;
        }

        /**
         * Caches the row's touch area, name view and selection icon so binding does not search the
         * layout each time.
         */
        class FontViewHolder extends RecyclerView.ViewHolder {
            private final View touchArea;
            private final TextView fontNameView;
            private final ImageView selectedIcon;

            FontViewHolder(View view) {
                super(view);
                this.touchArea = view.findViewById(R.id.font_touch);
                this.fontNameView = view.findViewById(R.id.tv_font);
                this.selectedIcon = view.findViewById(R.id.font_seletd_img_view);
            }
        }
    }

    /**
     * Screen states read by back handling and the shared button animation; HOME_PAGE is the state
     * with no list or text panel open.
     */
    private enum PageType {
        IMAGE_PAGE,
        BG_PAGE,
        STICKER_PAGE,
        HOME_PAGE,
        TEXT_PAGE,
        ECHO_PAGE
    }
}
