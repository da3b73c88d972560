/*
 * Runs a photo-frame editor. The chosen photo is decoded off the main thread, turned by its stored
 * rotation and placed inside a frame image by per-frame margins that are scaled to the measured
 * photo area. Each category has fixed icon and frame URL lists: files already in the category
 * folder form the first part of the thumbnail strip, and the rest can be downloaded, either
 * directly or after a rewarded step through AdManager. The bottom buttons share one animation
 * whose end handler reads currentPage to open filters, frame thumbnails, the photo picker,
 * stickers or the text dialog. Text stickers keep their styling in a FrameInfo, and the done
 * button draws the framed area into a bitmap, saves it and opens sharing.
 */
package galsavio.new_year_2015_fireworks.online;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.DiscreteSeekBar;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.FrameInfo;
import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.StickerResources;
import galsavio.new_year_2015_fireworks.StickersActivity;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.DrawableTinter;
import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.filter.CenterSnapHelper;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.online.sticker.Sticker;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;

import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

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

/**
 * Acts as its own listener for filter picks, for photo touches and change requests from
 * CurvedImageView, and for the back key in the text field. report handles taps in the frame
 * thumbnail strip, and the three ColorMath methods return fixed values.
 */
public class OnlineFramesSelectedActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, CurvedImageView.ImageTouchListener, EditTextBackEvent.BackEventListener, CurvedImageView.ImageChangeListener, ColorMath {

    /**
     * These are the values expected in the "from" extra. onCreate maps each one to a folder under
     * the app's external files directory and to its icon and frame URL arrays. applyFrameMargins
     * uses the same value to pick a margin table, and any other value falls into the valentine
     * table through its default branch.
     */
    private static final String CATEGORY_WALL = "wall_frames";
    private static final String CATEGORY_BEACH = "beach_frames";
    private static final String CATEGORY_ROMANTIC = "romantic_frames";
    private static final String CATEGORY_VALENTINE = "valentine_frames";

    /**
     * Width in pixels of the photo area, derived in the global layout listener from the screen
     * height left above mainCard. Every frame margin is a fraction of this value, so no frame may
     * be applied before that listener has run; the loader that applies the first frame is started
     * from inside it.
     */
    private int photoSize;

    private CardView mainCard;
    private DisplayMetrics metrics;
    private ImageView previewImage;
    /**
     * Built once on the loader's worker thread with Normal followed by Filter1 to Filter20. Its
     * positions are the indexes that applyFilterByIndex maps back to filter types.
     */
    private FilterAdapter filterAdapter;
    /**
     * Adapter of the frame strip in bgRecycler. setupThumbnails creates it, and each successful
     * download refreshes its items.
     */
    private EditAdapter thumbnailAdapter;
    private CurvedImageView photoView;
    /**
     * True until a photo arrives through the activity result. The bounce animation on midLayout
     * plays only while it is set.
     */
    private boolean firstLoad;
    private LoadingDialog loadingDialog;
    /**
     * Separate spinner for frame downloads, so a download and photo decoding each control their
     * own dialog.
     */
    private LoadingDialog downloadDialog;
    private RecyclerView bgRecycler;
    private RelativeLayout midLayout;
    private RecyclerView filtersRecycler;
    private RelativeLayout filtersLayout;
    private View filtersBar;
    private View editBar;
    private LinearLayout editLayout;
    /**
     * buttonAnim is shared by the bottom buttons, and its single listener dispatches on
     * currentPage. The zoom pair opens and closes the filter and frame panels, fade marks a frame
     * change, and bounce marks the first photo display.
     */
    private Animation buttonAnim;
    private Animation zoomEnterAnim;
    private Animation zoomExitAnim;
    private Animation bounceAnim;
    private Animation fadeAnim;
    /**
     * Source photo. Every filter is applied by reloading from this URI, so a new URI from the
     * picker also resets the filter and adjustment state.
     */
    private Uri imageUri;
    private String category;
    private Dialog confirmDialog;
    private ImageView dialogImage;
    private Dialog framesDialog;
    int pendingPosition;
    private Dialog watchVideoDialog;
    boolean rewardPending;
    private final ArrayList<String> downloadedPaths = new ArrayList<>();
    /**
     * Set by downloadFrame to frameDir just before a task starts. The task writes the downloaded
     * frame file into this directory.
     */
    private File downloadDir;
    /**
     * Latest download task, kept so that onDestroy can cancel it.
     */
    private FrameDownloadTask downloadTask;
    /**
     * Holds the photo. applyFrameMargins rewrites its margins for every frame that is shown.
     */
    RelativeLayout photoLayout;
    private TwoLineSeekBar brightnessBar;
    private TwoLineSeekBar contrastBar;
    private TwoLineSeekBar saturationBar;
    private TwoLineSeekBar hueBar;
    private TextView brightnessText;
    private TextView contrastText;
    private TextView saturationText;
    private TextView hueText;
    /**
     * Category folder for frame files, chosen in onCreate. loadDownloadedFrames,
     * collectPendingFrames and downloadFrame each create it when it is missing.
     */
    private String frameDir;
    /**
     * Toggled by their buttons before the shared animation starts. The animation end reads them to
     * decide whether to show or hide the panel.
     */
    private boolean filterOpen;
    private boolean bgOpen;

    /**
     * Most recent photo loader. A new one is created on the first layout and for each picked
     * photo.
     */
    private RotatedBitmapLoader rotateTask;


    /**
     * Names the panel or action chosen by the last button. Back handling and the shared button
     * animation both switch on it.
     */
    private enum PageType {
        IMAGE_PAGE,
        BG_PAGE,
        STICKER_PAGE,
        HOME_PAGE,
        TEXT_PAGE,
        FILTER_PAGE
    }

    ;
    /**
     * Starts at HOME_PAGE. Buttons set it before starting buttonAnim, so the animation end runs
     * the action of the button pressed last; closing a panel puts it back to HOME_PAGE.
     */
    private PageType currentPage = PageType.HOME_PAGE;
    /**
     * Parallel lists: the same index holds the icon URL and the full frame URL of a frame not yet
     * on disk. This lets the index computed in report be used on pendingUrls directly.
     */
    private final ArrayList<String> pendingNames = new ArrayList<>();
    private final ArrayList<String> pendingUrls = new ArrayList<>();
    /**
     * Icon arrays are index-aligned with the frame arrays below: entry i is the thumbnail for
     * frame entry i. collectPendingFrames and the status labels rely on that pairing.
     */
    String[] wallIconUrls = {"https://frames.example/photoframes/wall_photoframes/wallframe_1icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_2icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_3icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_4icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_5icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_6icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_7icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_8icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_9icon.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_10icon.png"
    };
    String[] beachIconUrls = {
            "https://frames.example/photoframes/beach_photoframes/beach_1icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_2icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_3icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_4icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_5icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_6icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_7icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_8icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_9icon.png",
            "https://frames.example/photoframes/beach_photoframes/beach_10icon.png"
    };
    String[] romanticIconUrls = {
            "https://frames.example/photoframes/romantic_photoframes/romantic_1icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_2icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_3icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_4icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_5icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_6icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_7icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_8icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_9icon.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_10icon.png"
    };
    String[] valentineIconUrls = {
            "https://frames.example/photoframes/valentine_photoframes/valentine_1icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_2icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_3icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_4icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_5icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_6icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_7icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_8icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_9icon.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_10icon.png"
    };
    /**
     * Full-size frame files. The last path segment of each URL is the file name written to disk
     * and also the key looked up in applyFrameMargins.
     */
    String[] wallFrameUrls = {
            "https://frames.example/photoframes/wall_photoframes/wallframe_1.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_2.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_3.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_4.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_5.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_6.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_7.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_8.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_9.png",
            "https://frames.example/photoframes/wall_photoframes/wallframe_10.png"

    };
    String[] beachFrameUrls = {
            "https://frames.example/photoframes/beach_photoframes/beach_1.png",
            "https://frames.example/photoframes/beach_photoframes/beach_2.png",
            "https://frames.example/photoframes/beach_photoframes/beach_3.png",
            "https://frames.example/photoframes/beach_photoframes/beach_4.png",
            "https://frames.example/photoframes/beach_photoframes/beach_5.png",
            "https://frames.example/photoframes/beach_photoframes/beach_6.png",
            "https://frames.example/photoframes/beach_photoframes/beach_7.png",
            "https://frames.example/photoframes/beach_photoframes/beach_8.png",
            "https://frames.example/photoframes/beach_photoframes/beach_9.png",
            "https://frames.example/photoframes/beach_photoframes/beach_10.png"

    };
    String[] romanticFrameUrls = {
            "https://frames.example/photoframes/romantic_photoframes/romantic_1.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_2.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_3.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_4.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_5.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_6.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_7.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_8.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_9.png",
            "https://frames.example/photoframes/romantic_photoframes/romantic_10.png",
    };
    String[] valentineFrameUrls = {
            "https://frames.example/photoframes/valentine_photoframes/valentine_1.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_2.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_3.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_4.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_5.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_6.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_7.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_8.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_9.png",
            "https://frames.example/photoframes/valentine_photoframes/valentine_10.png"
    };

    /**
     * Set after a successful download. onBackPressed then returns RESULT_OK to the caller.
     */
    private boolean hasChanges;
    private LinearLayout textColorLayout;
    private CardView textOptions;
    private RelativeLayout textSizeLayout;
    private LinearLayout textFontLayout;
    private CardView textDecorateCard;
    private ColorPickerSeekBar textColorBar, shadowColorBar;
    private RelativeLayout textWholeLayout;
    private DiscreteSeekBar shadowBar;
    private TextView previewText;
    private EditTextBackEvent textInput;
    private Dialog textDialog;
    /**
     * Shadow offset for new text. shadowBar sets it to progress / 10, and it is passed as both dx
     * and dy of the preview's shadow layer.
     */
    private float shadowRadius = 0.9f;
    /**
     * Progress values of the text and shadow color bars. applyTextSticker copies them into a new
     * sticker's FrameInfo, and the color controls later read them back from there.
     */
    private int textAlpha = 1791;
    private int shadowAlpha = 1791;
    /**
     * Text and shadow colors for the next new sticker. The color bars update these along with the
     * current sticker.
     */
    private int textColor = Color.WHITE;
    private int shadowColor = Color.WHITE;
    private RelativeLayout textLayout;
    /**
     * True while the text dialog edits currentText rather than creating a sticker. The done button
     * and onImeBack branch on it.
     */
    private boolean editingText;
    /**
     * Sticker the text controls act on. The sticker listener sets it on touch, click or drag end.
     */
    private TextSticker currentText;
    private StickerCanvas stickerView;
    private FontAdapter fontAdapter;
    /**
     * Index into fontFiles for the font in use. The asset is loaded as "fonts/" plus the name, and
     * fontFiles has 20 entries, so the index must stay within 0 to 19.
     */
    private int fontIndex;
    /**
     * Asset file names under fonts/, used unchanged in the asset path, extension case included.
     */
    private final String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF",
            "font5.ttf", "font6.ttf", "font7.ttf", "font8.TTF", "font9.ttf", "font10.otf",
            "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf",
            "font15.ttf", "font16.TTF", "font17.TTF", "font18.ttf", "font19.ttf", "font20.ttf"};


    /**
     * FrameInfo of currentText, whose setters serve as storage slots. XPosition and YPosition hold
     * the text and shadow color bar progress; ZOrder holds the text color and BorderColor the
     * shadow color; Width holds the font index and Scale the shadow offset. Alpha holds the
     * measured text width plus a twentieth of the screen, Color the measured height and Rotation
     * the text size. ShadowRadius, Opacity and Padding hold the preview's shadow radius, dx and
     * dy, and Angle holds the preview's alpha.
     */
    private FrameInfo textConfig;
    /**
     * Reopens the text dialog for currentText. Sticker double taps and edit requests click it
     * programmatically.
     */
    private ImageView keyboardButton;
    /**
     * Copy of the thumbnail list: downloaded file paths first, then pending icon URLs. report
     * indexes into it, so it is reloaded from the adapter after each download.
     */
    private final ArrayList<ValueHolder> frameItems = new ArrayList<>();
    private StickerImageView activeSticker;

    /**
     * Label for each pending frame, keyed by icon URL: "Free" or "Unlock". report uses the label
     * to choose between the confirmation dialog and the watch-video dialog.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<String, String> frameStatusMap = new HashMap<>();
    /**
     * Window features are set in onCreate, and showLoadingVideoDialog inflates the content each
     * time it is shown.
     */
    Dialog loadingVideoDialog;


    /**
     * True until the first photo loads. Until then a failed load closes the screen; afterwards a
     * failure only shows a toast.
     */
    private boolean finishOnFail = true;
    /**
     * Guards the one-time setup inside the loader. It is set by the first onPostExecute, so later
     * photo loads reuse the filter adapter and frame lists.
     */
    private boolean wasFilterApplied;

    //////////////Rewarded Video Ad/////////////////////////////////////////////////////////////////////////////
    private void showLoadingVideoDialog() {
        // Shown when the rewarded step starts but AdManager reports no ad loaded. The layout is
        // inflated on each call and the window width is set to 90% of the screen, for example 972
        // px on a 1080 px display. The close area only dismisses the dialog, and any failure is
        // caught and printed.
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            if (loadingVideoDialog.getWindow() != null) {
                loadingVideoDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                // On API 30 and above the status bar is hidden through the activity window's
                // insets controller. Older versions set FLAG_FULLSCREEN on the dialog window
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    loadingVideoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            View v = LayoutInflater.from(OnlineFramesSelectedActivity.this).inflate(R.layout.load_video, null, false);
            loadingVideoDialog.setContentView(v);
            // Copying the current attributes first keeps the dialog's other window settings, so
            // only width and gravity change.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(loadingVideoDialog.getWindow().getAttributes());
            wmlp.width = (int) (width * 0.9f);
            wmlp.gravity = Gravity.CENTER;
            loadingVideoDialog.getWindow().setAttributes(wmlp);
            FrameLayout closeLayout = v.findViewById(R.id.close_dialog_frame_layout);
            ProgressBar loadingProgressBar = v.findViewById(R.id.loading_progress_bar);
            Drawable indeterminateDrawable = loadingProgressBar.getIndeterminateDrawable();
            int progressColor = getResources().getColor(R.color.blueColorPrimary);
            DrawableTinter.tint(indeterminateDrawable, progressColor);

            closeLayout.setOnClickListener(v1 -> {
                if (loadingVideoDialog != null && loadingVideoDialog.isShowing()) {
                    loadingVideoDialog.dismiss();
                }
            });
            // The dialog is shown only if it is not already up and the activity is not finishing.
            if (loadingVideoDialog != null && !loadingVideoDialog.isShowing() && !isFinishing()) {
                loadingVideoDialog.show();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Asks the user to watch a video before a locked frame is downloaded. The close area only
     * dismisses. The watch area waits 250 ms, clears rewardPending and dismisses the dialog, then
     * registers a RewardCallback for this activity with AdManager. It then shows the loaded
     * rewarded ad or, when none is loaded, the loading dialog; nothing here starts the download
     * itself.
     */
    @SuppressLint("CheckResult")
    private void showWatchVideoDialog() {
        try {

            if (watchVideoDialog.getWindow() != null) {
                watchVideoDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {

                    watchVideoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                }
            }
            View v = LayoutInflater.from(OnlineFramesSelectedActivity.this).inflate(R.layout.watch_video_download_dialog, null, false);
            watchVideoDialog.setContentView(v);


            RelativeLayout closeLayout = v.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout watchVideoLayout = v.findViewById(R.id.watch_frame_layout);
            TextView confirmText = v.findViewById(R.id.tv_conform_text);
            confirmText.setText(getString(R.string.watch_a_video_to_download_this_frame));

            closeLayout.setOnClickListener(v1 -> {
                if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                    watchVideoDialog.dismiss();
                }
            });
            watchVideoLayout.setOnClickListener(v12 -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    rewardPending = false;
                    if (watchVideoDialog != null) {
                        if (watchVideoDialog.isShowing()) {
                            watchVideoDialog.dismiss();
                        }
                    }
                    AdManager.setRewardListener(new RewardCallback(this));
                    if (AdManager.isRewardedAdLoaded()) {
                        AdManager.showRewardedAd(this);
                    } else {
                        showLoadingVideoDialog();
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }, 250));
            if (watchVideoDialog != null && !watchVideoDialog.isShowing() && !isFinishing()) {
                watchVideoDialog.show();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the whole screen. It reads the photo URI, frame position and category from the
     * starting intent, or the saved values after recreation, then creates the dialogs and wires
     * every button and slider. Photo loading waits for the first layout pass, when photoSize can
     * be measured. All steps share one try block, so an exception stops the remaining setup and is
     * only printed.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_frames);
        try {
            bounceAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.bounce);
            fadeAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade);

            photoLayout = findViewById(R.id.photo_relative);
            textLayout = findViewById(R.id.text_layout);
            // Text stickers are drawn by this canvas, which fills textLayout. Image stickers are
            // added to textLayout as separate views by addStickerImage.
            stickerView = new StickerCanvas(this);
            stickerView.setLocked(false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            stickerView.setLayoutParams(params);
            textLayout.addView(stickerView);

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // A fresh start reads the intent extras, while recreation restores the values written
            // by onSaveInstanceState, including the adjustment values and the activity-result
            // flags. The keys differ between the two paths: the intent uses "position" and
            // "image_uri", and saved state uses "framePosition" and "mPath".
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    framePosition = extras.getInt("position", 0);
                    category = extras.getString("from");
                    //noinspection deprecation
                    imageUri = extras.getParcelable("image_uri");
                }
            } else {
                framePosition = savedInstanceState.getInt("framePosition", 0);
                filterPosition = savedInstanceState.getInt("filterPosition", 0);
                brightnessValue = savedInstanceState.getFloat("brightnessValue", 0.0f);
                contrastValue = savedInstanceState.getFloat("contrastValue", 0.0f);
                saturationValue = savedInstanceState.getFloat("saturationValue", 0.0f);
                hueValue = savedInstanceState.getFloat("hueValue", 0.0f);
                //noinspection deprecation
                imageUri = savedInstanceState.getParcelable("mPath");
                category = savedInstanceState.getString("category");
                fromActivityResult = savedInstanceState.getBoolean("isActivityResult", false);
                resultStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);
            }

            // Non-cancellable spinner for photo decoding and filter work. The one below serves
            // frame downloads.
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            loadingDialog.setDimAmount(0.5f);
            loadingDialog.setCornerRadius(2.0f);
            loadingDialog.setCancellable(false);
            loadingDialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
            loadingDialog.setAnimationSpeed(2);

            this.loadingDialog = loadingDialog;


            LoadingDialog downloadDialog = LoadingDialog.create(this);
            downloadDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            downloadDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            downloadDialog.setDimAmount(0.5f);
            downloadDialog.setCornerRadius(2.0f);
            downloadDialog.setCancellable(false);
            downloadDialog.setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600));
            downloadDialog.setAnimationSpeed(2);
            this.downloadDialog = downloadDialog;

            // Confirmation shown by onChangeImage. Its image gets the current photo once a load
            // succeeds, and its yes button opens PhotoSelectionActivity with request code 1.
            confirmDialog = null;
            confirmDialog = new Dialog(OnlineFramesSelectedActivity.this, R.style.DialogSlideAnimationTopDown);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = (inflater).inflate(R.layout.delete_conformation_dialog, null);
            confirmDialog.setContentView(view);
            confirmDialog.setCancelable(true);
            if (confirmDialog.getWindow() != null) {
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.getWindow().setGravity(Gravity.CENTER);
            }
            dialogImage = view.findViewById(R.id.imgv_con);
            previewImage = findViewById(R.id.imageView);
            photoView = findViewById(R.id.photo);
            firstLoad = true;
            filtersRecycler = findViewById(R.id.filters_recycle);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            filtersRecycler.setLayoutManager(llm);

            filtersLayout = findViewById(R.id.filters_rel_layout);
            RelativeLayout filterButton1 = findViewById(R.id.show_filter_relative_layout);
            RelativeLayout filterButton2 = findViewById(R.id.show_edit_relative_layout);
            editLayout = findViewById(R.id.edit_linear_layout);
            filtersBar = findViewById(R.id.filters_bar);
            editBar = findViewById(R.id.edit_bar);
            brightnessBar = findViewById(R.id.brightness_seekBar);
            contrastBar = findViewById(R.id.contrast_seekBar);
            saturationBar = findViewById(R.id.saturation_seekBar);
            hueBar = findViewById(R.id.hue_seekBar);
            brightnessText = findViewById(R.id.brightness_value);
            contrastText = findViewById(R.id.contrast_value);
            saturationText = findViewById(R.id.saturation_value);
            hueText = findViewById(R.id.hue_value);

            // Each adjustment bar spans -1000 to 1000 around 0, and the listeners divide by 10, so
            // the photo receives -100 to 100. Brightness starts at 0.1 and the others at 0, the
            // same values that loadFilteredImage and a newly picked photo reset them to.
            brightnessBar.reset();
            brightnessBar.setRange(-1000, 1000, 0, 1.0f);
            brightnessBar.setValue(0.1f);

            contrastBar.reset();
            contrastBar.setRange(-1000, 1000, 0, 1.0f);
            contrastBar.setValue(0.0f);

            saturationBar.reset();
            saturationBar.setRange(-1000, 1000, 0, 1.0f);
            saturationBar.setValue(0.0f);

            hueBar.reset();
            hueBar.setRange(-1000, 1000, 0, 1.0f);
            hueBar.setValue(0.0f);

            // These two tabs switch the filter panel between the filter thumbnails and the four
            // adjustment sliders, moving the indicator bar to match.
            filterButton1.setOnClickListener(v -> {
                try {
                    editBar.setVisibility(View.INVISIBLE);
                    filtersBar.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    filtersRecycler.setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            });
            filterButton2.setOnClickListener(v -> {
                try {
                    filtersBar.setVisibility(View.INVISIBLE);
                    editBar.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.VISIBLE);
                    filtersRecycler.setVisibility(View.GONE);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            });

            // frameDir, frameIconUrls and frameUrls are set only here, and a category outside the
            // four leaves them null. For "beach_frames" the folder is the external files directory
            // plus "/Photo Frames/.beach Frames".
            switch (category) {
                case CATEGORY_WALL:
                    frameDir = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.wall Frames";
                    frameIconUrls = wallIconUrls;
                    frameUrls = wallFrameUrls;
                    break;
                case CATEGORY_BEACH:
                    frameDir = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.beach Frames";
                    frameIconUrls = beachIconUrls;
                    frameUrls = beachFrameUrls;
                    break;
                case CATEGORY_ROMANTIC:
                    frameDir = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.romantic Frames";
                    frameIconUrls = romanticIconUrls;
                    frameUrls = romanticFrameUrls;
                    break;
                case CATEGORY_VALENTINE:
                    frameDir = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.valentine Frames";
                    frameIconUrls = valentineIconUrls;
                    frameUrls = valentineFrameUrls;
                    break;
            }


            textOptions = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);
            textColorLayout = findViewById(R.id.text_color_layout);
            textSizeLayout = findViewById(R.id.text_size_layout);
            textFontLayout = findViewById(R.id.text_font_layout);
            keyboardButton = findViewById(R.id.keyboard);
            ImageView colorOption = findViewById(R.id.color_options_image_view);
            ImageView sizeOption = findViewById(R.id.size_options_image_view);
            ImageView fontOption = findViewById(R.id.font_options_image_view);
            textDecorateCard = findViewById(R.id.text_decorate_card_view);
            previewText = findViewById(R.id.preview_text_view);
            textColorBar = findViewById(R.id.text_color_seek_bar);
            shadowColorBar = findViewById(R.id.shadow_color_seek_bar);
            shadowBar = findViewById(R.id.shadow_seek_bar);

            // Only minValue is used. A thumb at 355 shows "35", because the int cast truncates,
            // and passes 35.5 to setBright; at -355 it shows "-35". The contrast, saturation and
            // hue bars below use the same scaling.
            brightnessBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStopped(float minValue, float maxValue) {
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float minValue, float maxValue) {
                    try {
                        brightnessText.setText(Integer.toString((int) (minValue / 10)));
                        photoView.setBright(minValue / 10);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            contrastBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStopped(float minValue, float maxValue) {
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float minValue, float maxValue) {
                    try {
                        contrastText.setText(Integer.toString((int) (minValue / 10)));
                        photoView.setContrast(minValue / 10);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            saturationBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStopped(float minValue, float maxValue) {
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float minValue, float maxValue) {
                    try {
                        saturationText.setText(Integer.toString((int) (minValue / 10)));
                        photoView.setSaturation(minValue / 10);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            hueBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStopped(float minValue, float maxValue) {
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float minValue, float maxValue) {
                    try {
                        hueText.setText(Integer.toString((int) (minValue / 10)));
                        photoView.setHue(minValue / 10);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            ImageView cancelImage = view.findViewById(R.id.cancel_conformationDialog);
            cancelImage.setOnClickListener(v -> {
                if (confirmDialog != null) {
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
            });

            Button btnNo = view.findViewById(R.id.no);
            Button btnYes = view.findViewById(R.id.yes);
            btnNo.setOnClickListener(v -> {
                if (confirmDialog != null) {
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
            });


            btnYes.setOnClickListener(v -> {
                if (confirmDialog != null) {
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
                Intent toApply = new Intent(this, PhotoSelectionActivity.class);
                startActivityForResult(toApply, 1);
                resultStarted = true;
            });

            // midLayout becomes visible as soon as the bounce starts, so it appears with the
            // animation rather than after it.
            bounceAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    midLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            zoomEnterAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_enter);
            zoomExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_exit);
            buttonAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_anim);
            midLayout = findViewById(R.id.midRelative);
            mainCard = findViewById(R.id.main);
            midLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    try {
                        // The listener removes itself first, so later layout passes neither resize
                        // midLayout again nor start another loader.
                        midLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        metrics = getResources().getDisplayMetrics();
                        int cardHeight = mainCard.getMeasuredHeight();
                        int width = metrics.widthPixels;
                        // The photo area is fitted into the height above mainCard. With a 2000 px
                        // screen and a 600 px card, topHeight is 1400 and photoSize is 1400 *
                        // 0.69866 = 978. If the screen is only 900 px wide, photoSize becomes 900
                        // and topHeight 900 / 0.69866 = 1288, so the ratio of width to height
                        // stays the same in both branches.
                        int topHeight = metrics.heightPixels - cardHeight;
                        final float castRatio = 0.69866f;
                        photoSize = (int) (topHeight * castRatio);
                        if (photoSize > width) {
                            photoSize = width;
                            topHeight = (int) (width / castRatio);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoSize, topHeight);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        midLayout.setLayoutParams(params);

                        // The loader runs only once photoSize is known, because its onPostExecute
                        // applies frame margins scaled by photoSize.
                        if (imageUri != null) {
                            rotateTask = new RotatedBitmapLoader(imageUri);
                            rotateTask.execute();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            bgRecycler = findViewById(R.id.bg_view);
            final AppCompatImageView bgButton = findViewById(R.id.bg);
            // Toggles the frame strip, closing the filter panel first if it is open. The button's
            // bounce then ends in the shared handler, which shows or hides bgRecycler according to
            // bgOpen. A second tap therefore closes the strip and returns currentPage to
            // HOME_PAGE.
            bgButton.setOnClickListener(v -> {
                if (currentPage == PageType.FILTER_PAGE) {
                    filterOpen = false;
                    filtersLayout.startAnimation(zoomExitAnim);
                    filtersLayout.setVisibility(View.INVISIBLE);
                }
                bgOpen = !bgOpen;
                currentPage = PageType.BG_PAGE;
                bgButton.startAnimation(buttonAnim);
            });
            final AppCompatImageView stickersButton = findViewById(R.id.stickers);
            // Closes any open panel. After the bounce, the shared handler opens StickersActivity
            // with request code 1000, and its result adds an image sticker.
            stickersButton.setOnClickListener(v -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgOpen = false;
                    bgRecycler.setVisibility(View.INVISIBLE);
                } else if (currentPage == PageType.FILTER_PAGE) {
                    filterOpen = false;
                    filtersLayout.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.STICKER_PAGE;
                stickersButton.startAnimation(buttonAnim);
            });

            final AppCompatImageView addImageButton = findViewById(R.id.add_image);
            // After closing any open panel, the bounce ends in opening PhotoSelectionActivity with
            // request code 1.
            addImageButton.setOnClickListener(v -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgOpen = false;
                    bgRecycler.startAnimation(zoomExitAnim);
                    bgRecycler.setVisibility(View.INVISIBLE);
                } else if (currentPage == PageType.FILTER_PAGE) {
                    filterOpen = false;
                    filtersLayout.startAnimation(zoomExitAnim);
                    filtersLayout.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.IMAGE_PAGE;
                addImageButton.startAnimation(buttonAnim);
            });
            final AppCompatImageView filterButton = findViewById(R.id.filter);
            // Toggles the filter panel in the same way, closing the frame strip first when it is
            // open.
            filterButton.setOnClickListener(v -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgOpen = false;
                    bgRecycler.startAnimation(zoomExitAnim);
                    bgRecycler.setVisibility(View.INVISIBLE);
                }
                filterOpen = !filterOpen;
                currentPage = PageType.FILTER_PAGE;
                filterButton.startAnimation(buttonAnim);
            });

            // Shared by every bottom button except done. Each click sets currentPage before
            // starting this animation, so the end handler runs the action of the last button
            // pressed; HOME_PAGE has no case and does nothing.
            buttonAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    switch (currentPage) {
                        case BG_PAGE:
                            if (bgOpen) {
                                bgRecycler.startAnimation(zoomEnterAnim);
                                bgRecycler.setVisibility(View.VISIBLE);
                            } else {
                                bgRecycler.startAnimation(zoomExitAnim);
                                bgRecycler.setVisibility(View.INVISIBLE);
                                currentPage = PageType.HOME_PAGE;

                            }

                            break;
                        case FILTER_PAGE:
                            if (filterOpen) {
                                filtersLayout.startAnimation(zoomEnterAnim);
                                filtersLayout.setVisibility(View.VISIBLE);
                            } else {
                                filtersLayout.startAnimation(zoomExitAnim);
                                filtersLayout.setVisibility(View.INVISIBLE);
                                currentPage = PageType.HOME_PAGE;
                            }
                            break;
                        case IMAGE_PAGE:
                            Intent toApply = new Intent(getApplicationContext(), PhotoSelectionActivity.class);
                            startActivityForResult(toApply, 1);
                            resultStarted = true;
                            break;
                        // A new text entry starts with an empty field and the keyboard raised.
                        case TEXT_PAGE:
                            if (textDialog != null) {
                                if (!textDialog.isShowing()) {
                                    textDialog.show();
                                }
                            }
                            if (textInput.getText() != null) {
                                textInput.getText().clear();
                            }
                            showKeyboard();
                            break;
                        case STICKER_PAGE:
                            Intent intent = new Intent(getApplicationContext(), StickersActivity.class);
                            startActivityForResult(intent, 1000);
                            break;


                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Done uses its own animation instance because an Animation keeps a single listener,
            // and buttonAnim's listener is already dispatching on currentPage.
            final AppCompatImageView doneButton = findViewById(R.id.done);
            final Animation doneButtonAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_anim);
            doneButton.setOnClickListener(v -> doneButton.startAnimation(doneButtonAnim));

            doneButtonAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // captureView first clears sticker selection, then draws midLayout into a
                    // bitmap. The image is saved under a name built from the current time, and the
                    // Media passed to sharing carries the returned URI as its name and
                    // "<millis>.jpg" as its path. Sharing starts from the callback handed to
                    // AdManager.showInterstitial, so it runs when AdManager invokes that callback.
                    Bitmap tempBitmap = captureView(midLayout);
                    if (tempBitmap != null) {
                        try {

                            long timestamp = System.currentTimeMillis();
                            Uri selectedImageUri = ImageSaver.saveImage(OnlineFramesSelectedActivity.this, tempBitmap, timestamp);
                            if (selectedImageUri != null) {
                                Media media = new Media();
                                media.setName(selectedImageUri.toString());
                                media.setPath(timestamp + ".jpg");
                                AdManager.showInterstitial(OnlineFramesSelectedActivity.this.getApplicationContext(), () -> shareMedia(media), 6);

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


            photoView.setInterfaceContext(this);
            // Transparent, full-size text entry dialog, reused both for creating text and for
            // editing it. Its EditTextBackEvent reports the back key through onImeBack.
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = (inflater1).inflate(R.layout.text_dialog1, null);
            textDialog.setContentView(view1);
            if (textDialog.getWindow() != null) {
                textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView cancelTextDialog = view1.findViewById(R.id.close_text_dialog);
            ImageView doneTextDialog = view1.findViewById(R.id.done_text_dialog);
            textInput = view1.findViewById(R.id.edit_text_text_dialog);
            textInput.requestFocus();
            textInput.setKeyEvent(this);
            textInput.setCursorVisible(true);

            // The keyboard's done action clicks the dialog's done button, so both paths run the
            // same checks. Returning false leaves the action unconsumed.
            textInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneTextDialog.performClick();
                }
                return false;
            });
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (textInput.getText() != null) {
                            // While editing, textChanged records whether the text differs from the
                            // sticker's stored name, which decides whether done rebuilds the
                            // sticker. From 32 characters on, every change shows a warning; the
                            // text itself is not cut here.
                            if (editingText) {
                                textChanged = !(textConfig.getName().equals(textInput.getText().toString()));
                            }
                            int length = textInput.getText().length();
                            if (length >= 32) {
                                FancyToast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            }

                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            cancelTextDialog.setOnClickListener(v -> onImeBack(false));

            // Rejects text that is empty after trimming. New text creates a sticker. Edited text
            // rebuilds currentText only when it changed; otherwise the dialog closes and the home
            // page returns. finishTextEdit(true) leaves the text options on screen for the sticker
            // just created or changed.
            doneTextDialog.setOnClickListener(v -> {
                if (textInput.getText() != null) {
                    if (textInput.getText().toString().trim().length() == 0) {
                        FancyToast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();

                    } else {
                        if (editingText) {
                            if (textChanged) {
                                applyTextSticker(false);
                                finishTextEdit(true);
                            } else {
                                finishTextEdit(false);
                            }
                        } else {
                            applyTextSticker(true);
                            finishTextEdit(true);
                        }
                    }
                }
            });
            final AppCompatImageView textButton = findViewById(R.id.text);
            // Prepares a new text entry. Image sticker edit mode and text sticker selection are
            // cleared, editingText and textChanged are reset and open panels are closed; the
            // shared animation then opens the dialog.
            textButton.setOnClickListener(v -> {
                try {
                    resetEditState();
                    editingText = false;
                    textChanged = false;
                    if (stickerView != null) {
                        stickerView.setLocked(false);
                        stickerView.clearSelection();
                    }
                    if (currentPage == PageType.BG_PAGE) {
                        bgOpen = false;
                        bgRecycler.setVisibility(View.INVISIBLE);
                    } else if (currentPage == PageType.FILTER_PAGE) {
                        filterOpen = false;
                        filtersLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageType.TEXT_PAGE;
                    textButton.startAnimation(buttonAnim);
                    currentPage = PageType.TEXT_PAGE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Edits the current text sticker. The dialog opens holding its text with the cursor at
            // the end, and editingText makes done update currentText instead of adding a new
            // sticker.
            keyboardButton.setOnClickListener(v -> {
                try {
                    stickerView.setLocked(false);
                    stickerView.clearSelection();
                    textDecorateCard.setVisibility(View.GONE);
                    editingText = true;
                    if (textDialog != null) {
                        if (!textDialog.isShowing()) {
                            textDialog.show();
                        }
                    }
                    textInput.setText(currentText.getText());
                    textInput.setCursorVisible(true);
                    if (currentText.getText() != null) {
                        textInput.setSelection(currentText.getText().length());
                    }
                    showKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Opens only the color panel and moves both color bars to the progress values stored
            // in the current sticker's FrameInfo.
            colorOption.setOnClickListener(v -> {
                try {

                    textDecorateCard.setVisibility(View.VISIBLE);
                    textColorLayout.setVisibility(View.VISIBLE);
                    textSizeLayout.setVisibility(View.GONE);
                    textFontLayout.setVisibility(View.GONE);
                    textColorBar.setProgress(textConfig.getXPosition());
                    shadowColorBar.setProgress(textConfig.getYPosition());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Opens the size panel. The bar is set to the stored shadow offset times 10, the
            // inverse of the /10 in its listener, so 2.5 shows as 25.
            sizeOption.setOnClickListener(v -> {
                try {
                    textDecorateCard.setVisibility(View.VISIBLE);
                    textColorLayout.setVisibility(View.GONE);
                    textSizeLayout.setVisibility(View.VISIBLE);
                    textFontLayout.setVisibility(View.GONE);
                    shadowBar.setProgress((int) (textConfig.getScale() * 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // A new FontAdapter is attached each time the panel opens. fontIndex is then taken
            // from the current sticker so that its row shows as selected.
            fontOption.setOnClickListener(v1 -> {
                try {
                    RecyclerView fontView = findViewById(R.id.font_recycler_view);
                    fontView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                    fontAdapter = new FontAdapter(this);
                    fontView.setAdapter(fontAdapter);
                    textDecorateCard.setVisibility(View.VISIBLE);
                    textColorLayout.setVisibility(View.GONE);
                    textSizeLayout.setVisibility(View.GONE);
                    textFontLayout.setVisibility(View.VISIBLE);
                    if (fontAdapter != null) {
                        fontIndex = textConfig.getWidth();
                        fontAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The picked color and the bar's progress go into the current sticker's FrameInfo as
            // ZOrder and XPosition. The sticker is then recolored and the canvas redrawn.
            textColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        textColor = color;
                        textAlpha = seekBar.getProgress();
                        textConfig.setZOrder(textColor);
                        textConfig.setXPosition(textAlpha);
                        currentText.setTextColor(textColor);
                        stickerView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Stores the shadow color and progress as BorderColor and YPosition. It then reapplies
            // the sticker's whole shadow layer from the stored radius, dx, dy and this color.
            shadowColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        shadowColor = color;
                        shadowAlpha = seekBar.getProgress();
                        textConfig.setBorderColor(shadowColor);
                        textConfig.setYPosition(shadowAlpha);
                        currentText.setShadowLayer(textConfig.getShadowRadius(), textConfig.getOpacity(), textConfig.getPadding(), textConfig.getBorderColor());
                        stickerView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            // Progress becomes a shadow offset of value / 10, so 25 gives 2.5. The preview gets
            // radius 1.5 with that dx and dy. Its radius, dx and dy are copied into FrameInfo and
            // applied to the sticker, and Scale keeps 2.5 for the size panel.
            shadowBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        shadowRadius = (float) value / 10;
                        previewText.setShadowLayer(1.5f, shadowRadius, shadowRadius, shadowColor);
                        textConfig.setShadowRadius(previewText.getShadowRadius());
                        textConfig.setOpacity(previewText.getShadowDx());
                        textConfig.setPadding(previewText.getShadowDy());
                        textConfig.setScale(shadowRadius);
                        currentText.setShadowLayer(textConfig.getShadowRadius(), textConfig.getOpacity(), textConfig.getPadding(), textConfig.getBorderColor());
                        currentText.update();
                        stickerView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            // A touch on the frame image closes the text options and ends image sticker editing.
            // Returning false leaves the event to the view's other handling.
            previewImage.setOnTouchListener((v, motionEvent) -> {
                if ((motionEvent.getAction() & motionEvent.ACTION_MASK) == motionEvent.ACTION_DOWN) {
                    resetToHomePage();

                }
                return false;
            });
            // Confirms the download of a free frame. Yes downloads the frame at pendingPosition,
            // which report sets before showing the dialog. Touching outside does not cancel it,
            // but the back key does.
            framesDialog = new Dialog(OnlineFramesSelectedActivity.this, R.style.DialogSlideAnimationTopDown);
            framesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view2 = (inflater2).inflate(R.layout.frames_dialog, null);
            framesDialog.setContentView(view2);
            framesDialog.setCanceledOnTouchOutside(false);
            framesDialog.setCancelable(true);
            if (framesDialog.getWindow() != null) {
                framesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                framesDialog.getWindow().setGravity(Gravity.CENTER);
            }
            RelativeLayout framesDialogYes = view2.findViewById(R.id.yes);
            RelativeLayout framesDialogNo = view2.findViewById(R.id.no);
            framesDialogYes.setOnClickListener(v -> {
                try {
                    if (framesDialog != null && framesDialog.isShowing()) {
                        framesDialog.dismiss();
                    }
                    downloadFrame(pendingPosition);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            });
            framesDialogNo.setOnClickListener(v -> {
                if (framesDialog != null && framesDialog.isShowing()) {
                    framesDialog.dismiss();
                }
            });

            // Only window features are set here. showWatchVideoDialog inflates its content each
            // time it is shown.
            watchVideoDialog = new Dialog(OnlineFramesSelectedActivity.this, R.style.DialogSlideAnimationTopDown);
            watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watchVideoDialog.setCancelable(true);
            watchVideoDialog.setCanceledOnTouchOutside(false);


            loadingVideoDialog = new Dialog(OnlineFramesSelectedActivity.this, R.style.MaterialDialogSheet);
            loadingVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingVideoDialog.setCancelable(true);
            loadingVideoDialog.setCanceledOnTouchOutside(false);


        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Index of the shown frame within downloadedPaths. It is restored from saved state and clamped
     * by the loader when out of range.
     */
    private int framePosition;


    /**
     * Insets photoLayout by four margins per frame. Each constant is multiplied by photoSize
     * before the integer division by 524; dividing first would truncate to 0. With photoSize 700,
     * wallframe_1 gives left 121*700/524 = 161 and top 187*700/524 = 249. A file name with no case
     * in its table leaves all margins 0, so the photo fills the whole area.
     */
    public void applyFrameMargins(String frameFileName) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch (category) {
            case CATEGORY_WALL:
                switch (frameFileName) {
                    case "wallframe_1.png":
                        left = 121 * photoSize / 524;
                        top = 187 * photoSize / 524;
                        right = 143 * photoSize / 524;
                        bottom = 241 * photoSize / 524;
                        break;
                    case "wallframe_2.png":
                        left = 120 * photoSize / 524;
                        top = 127 * photoSize / 524;
                        right = 107 * photoSize / 524;
                        bottom = 415 * photoSize / 524;
                        break;
                    case "wallframe_3.png":
                        left = 160 * photoSize / 524;
                        top = 140 * photoSize / 524;
                        right = 155 * photoSize / 524;
                        bottom = 320 * photoSize / 524;
                        break;
                    case "wallframe_4.png":
                        left = 173 * photoSize / 524;
                        top = 170 * photoSize / 524;
                        right = 174 * photoSize / 524;
                        bottom = 314 * photoSize / 524;
                        break;
                    case "wallframe_5.png":
                        left = 165 * photoSize / 524;
                        top = 182 * photoSize / 524;
                        right = 133 * photoSize / 524;
                        bottom = 281 * photoSize / 524;
                        break;
                    case "wallframe_6.png":
                        left = 225 * photoSize / 524;
                        top = 149 * photoSize / 524;
                        right = 144 * photoSize / 524;
                        bottom = 329 * photoSize / 524;
                        break;
                    case "wallframe_7.png":
                        left = 187 * photoSize / 524;
                        top = 190 * photoSize / 524;
                        right = 153 * photoSize / 524;
                        bottom = 296 * photoSize / 524;
                        break;
                    case "wallframe_8.png":
                        left = 74 * photoSize / 524;
                        top = 129 * photoSize / 524;
                        right = 70 * photoSize / 524;
                        bottom = 369 * photoSize / 524;
                        break;
                    case "wallframe_9.png":
                        left = 106 * photoSize / 524;
                        top = 179 * photoSize / 524;
                        right = 137 * photoSize / 524;
                        bottom = 282 * photoSize / 524;
                        break;
                    case "wallframe_10.png":
                        left = 200 * photoSize / 524;
                        top = 122 * photoSize / 524;
                        right = 135 * photoSize / 524;
                        bottom = 374 * photoSize / 524;
                        break;
                }
                break;
            case CATEGORY_BEACH:
                switch (frameFileName) {
                    case "beach_1.png":
                        left = 116 * photoSize / 524;
                        top = 234 * photoSize / 524;
                        right = 111 * photoSize / 524;
                        bottom = 134 * photoSize / 524;
                        break;
                    case "beach_2.png":
                        left = 87 * photoSize / 524;
                        top = 324 * photoSize / 524;
                        right = 261 * photoSize / 524;
                        bottom = 79 * photoSize / 524;
                        break;
                    case "beach_3.png":
                        left = 143 * photoSize / 524;
                        top = 160 * photoSize / 524;
                        right = 119 * photoSize / 524;
                        bottom = 238 * photoSize / 524;
                        break;
                    case "beach_4.png":
                        left = 167 * photoSize / 524;
                        top = 188 * photoSize / 524;
                        right = 143 * photoSize / 524;
                        bottom = 301 * photoSize / 524;
                        break;
                    case "beach_5.png":
                        left = 117 * photoSize / 524;
                        top = 235 * photoSize / 524;
                        right = 104 * photoSize / 524;
                        bottom = 273 * photoSize / 524;
                        break;
                    case "beach_6.png":
                        left = 128 * photoSize / 524;
                        top = 320 * photoSize / 524;
                        right = 166 * photoSize / 524;
                        bottom = 214 * photoSize / 524;
                        break;
                    case "beach_7.png":
                        left = 111 * photoSize / 524;
                        top = 153 * photoSize / 524;
                        right = 84 * photoSize / 524;
                        bottom = 206 * photoSize / 524;
                        break;
                    case "beach_8.png":
                        left = 163 * photoSize / 524;
                        top = 252 * photoSize / 524;
                        right = 143 * photoSize / 524;
                        bottom = 95 * photoSize / 524;
                        break;
                    case "beach_9.png":
                        left = 126 * photoSize / 524;
                        top = 257 * photoSize / 524;
                        right = 169 * photoSize / 524;
                        bottom = 185 * photoSize / 524;
                        break;
                    case "beach_10.png":
                        left = 118 * photoSize / 524;
                        top = 277 * photoSize / 524;
                        right = 176 * photoSize / 524;
                        bottom = 171 * photoSize / 524;
                        break;
                }
                break;
            case CATEGORY_ROMANTIC:
                switch (frameFileName) {
                    case "romantic_1.png":
                        left = 144 * photoSize / 524;
                        top = 201 * photoSize / 524;
                        right = 183 * photoSize / 524;
                        bottom = 231 * photoSize / 524;
                        break;
                    case "romantic_2.png":
                        left = 57 * photoSize / 524;
                        top = 191 * photoSize / 524;
                        right = 69 * photoSize / 524;
                        bottom = 194 * photoSize / 524;
                        break;
                    case "romantic_3.png":
                        left = 149 * photoSize / 524;
                        top = 216 * photoSize / 524;
                        right = 140 * photoSize / 524;
                        bottom = 183 * photoSize / 524;
                        break;
                    case "romantic_4.png":
                        left = 219 * photoSize / 524;
                        top = 204 * photoSize / 524;
                        right = 86 * photoSize / 524;
                        bottom = 214 * photoSize / 524;
                        break;
                    case "romantic_5.png":
                        left = 155 * photoSize / 524;
                        top = 239 * photoSize / 524;
                        right = 160 * photoSize / 524;
                        bottom = 251 * photoSize / 524;
                        break;
                    case "romantic_6.png":
                        left = 142 * photoSize / 524;
                        top = 162 * photoSize / 524;
                        right = 130 * photoSize / 524;
                        bottom = 214 * photoSize / 524;
                        break;
                    case "romantic_7.png":
                        left = 148 * photoSize / 524;
                        top = 241 * photoSize / 524;
                        right = 135 * photoSize / 524;
                        bottom = 209 * photoSize / 524;
                        break;
                    case "romantic_8.png":
                        left = 82 * photoSize / 524;
                        top = 256 * photoSize / 524;
                        right = 51 * photoSize / 524;
                        bottom = 143 * photoSize / 524;
                        break;
                    case "romantic_9.png":
                        left = 145 * photoSize / 524;
                        top = 228 * photoSize / 524;
                        right = 154 * photoSize / 524;
                        bottom = 170 * photoSize / 524;
                        break;
                    case "romantic_10.png":
                        left = 194 * photoSize / 524;
                        top = 266 * photoSize / 524;
                        right = 119 * photoSize / 524;
                        bottom = 202 * photoSize / 524;
                        break;
                }
                break;
            default:
                // The default branch holds the valentine table and is also reached by any category
                // other than the three above.
                switch (frameFileName) {
                    case "valentine_1.png":
                        left = 94 * photoSize / 524;
                        top = 198 * photoSize / 524;
                        right = 59 * photoSize / 524;
                        bottom = 244 * photoSize / 524;
                        break;
                    case "valentine_2.png":
                        left = 96 * photoSize / 524;
                        top = 178 * photoSize / 524;
                        right = 69 * photoSize / 524;
                        bottom = 258 * photoSize / 524;
                        break;
                    case "valentine_3.png":
                        left = 83 * photoSize / 524;
                        top = 217 * photoSize / 524;
                        right = 58 * photoSize / 524;
                        bottom = 177 * photoSize / 524;
                        break;
                    case "valentine_4.png":
                        left = 76 * photoSize / 524;
                        top = 184 * photoSize / 524;
                        right = 21 * photoSize / 524;
                        bottom = 269 * photoSize / 524;
                        break;
                    case "valentine_5.png":
                        left = 95 * photoSize / 524;
                        top = 209 * photoSize / 524;
                        right = 87 * photoSize / 524;
                        bottom = 204 * photoSize / 524;
                        break;
                    case "valentine_6.png":
                        left = 65 * photoSize / 524;
                        top = 142 * photoSize / 524;
                        right = 69 * photoSize / 524;
                        bottom = 278 * photoSize / 524;
                        break;
                    case "valentine_7.png":
                        left = 56 * photoSize / 524;
                        top = 218 * photoSize / 524;
                        right = 81 * photoSize / 524;
                        bottom = 201 * photoSize / 524;
                        break;
                    case "valentine_8.png":
                        left = 97 * photoSize / 524;
                        top = 185 * photoSize / 524;
                        right = 47 * photoSize / 524;
                        bottom = 261 * photoSize / 524;
                        break;
                    case "valentine_9.png":
                        left = 97 * photoSize / 524;
                        top = 147 * photoSize / 524;
                        right = 33 * photoSize / 524;
                        bottom = 140 * photoSize / 524;
                        break;
                    case "valentine_10.png":
                        left = 121 * photoSize / 524;
                        top = 96 * photoSize / 524;
                        right = 130 * photoSize / 524;
                        bottom = 260 * photoSize / 524;
                        break;
                }
                break;
        }

        // New MATCH_PARENT params are built on every call, so margins from the previous frame do
        // not carry over.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.setMargins(left, top, right, bottom);
        photoLayout.setLayoutParams(params1);
    }

    /**
     * Decodes the photo at uri off the main thread and rotates it by the angle
     * BitmapLoader.readRotation reports. On the first run only, it also builds the filter list and
     * the frame lists. onPostExecute then applies the initial frame and the saved filter and
     * adjustment values, and shows the photo.
     */
    private class RotatedBitmapLoader extends BackgroundTask<String, Void, Bitmap> {

        Uri uri;

        RotatedBitmapLoader(Uri u) {
            uri = u;
        }

        /**
         * The spinner is shown on the main thread before decoding starts. onPostExecute, or a
         * filter's completion, hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String param) {
            int orientation;
            Bitmap bmp;
            try {

                // On OutOfMemoryError the decode is retried once with BitmapLoader.maxSize lowered
                // to 400. maxSize is set back to 800 afterwards whether or not the retry worked,
                // because the value is static and stays set for other calls.
                bmp = BitmapLoader.decodeBitmap(OnlineFramesSelectedActivity.this, uri);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    BitmapLoader.maxSize = 400;
                    bmp = BitmapLoader.decodeBitmap(OnlineFramesSelectedActivity.this, uri);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    BitmapLoader.maxSize = 800;
                    bmp = null;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    BitmapLoader.maxSize = 800;
                    bmp = null;
                }
                BitmapLoader.maxSize = 800;
            }
            if (bmp != null) {
                orientation = BitmapLoader.readRotation(OnlineFramesSelectedActivity.this, uri);
                // Only quarter turns are applied; any other reported value, including 0, leaves
                // the bitmap as decoded. With filtering on, createBitmap returns a rotated copy,
                // so a 4000x3000 photo at 90 becomes 3000x4000.
                if (orientation == 270 || orientation == 180 || orientation == 90) {

                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);
                    try {
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();

                        try {
                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / 2, bmp.getHeight() / 2, matrix, true);
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                }
            }
            // This block runs on the worker thread, but only until the first onPostExecute sets
            // wasFilterApplied. Loading a new photo later therefore keeps the existing filter
            // adapter and frame lists.
            if (!wasFilterApplied) {
                // Item order matters: position N here must match case N in applyFilterByIndex,
                // which the error path uses to restore the previous filter.
                filterAdapter = new FilterAdapter(OnlineFramesSelectedActivity.this);
                filterAdapter.setOnFilterSelectedListener(OnlineFramesSelectedActivity.this);
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Normal, R.drawable.normal_filter));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter1, R.drawable.filter1));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter2, R.drawable.filter2));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter3, R.drawable.filter3));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter4, R.drawable.filter4));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter5, R.drawable.filter5));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter6, R.drawable.filter6));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter7, R.drawable.filter7));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter8, R.drawable.filter8));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter9, R.drawable.filter9));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter10, R.drawable.filter10));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter11, R.drawable.filter11));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter12, R.drawable.filter12));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter13, R.drawable.filter13));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter14, R.drawable.filter14));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter15, R.drawable.filter15));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter16, R.drawable.filter16));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter17, R.drawable.filter17));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter18, R.drawable.filter18));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter19, R.drawable.filter19));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter20, R.drawable.filter20));


                loadDownloadedFrames();
                collectPendingFrames();
                // Status alternates by index within the category: even indexes are labelled "Free"
                // and odd ones "Unlock". Frames _1, _3, _5 and so on are free, while _2, _4, _6
                // need the rewarded step. The map is keyed by icon URL, which is the value pending
                // thumbnails carry.
                for (int i = 0; i < frameIconUrls.length; i++) {
                    if (i % 2 == 0) {
                        frameStatusMap.put(frameIconUrls[i], "Free");
                    } else {
                        frameStatusMap.put(frameIconUrls[i], "Unlock");
                    }
                }
            }
            return bmp;
        }

        /**
         * Runs on the main thread after decoding. The first run attaches the filter adapter with a
         * center snap helper, builds the thumbnail strip and shows a downloaded frame. If a bitmap
         * arrived, the photo is then shown with the restored filter and adjustments; otherwise the
         * failure is reported.
         */
        @Override
        protected void onPostExecute(Bitmap b) {
            try {
                if (loadingDialog != null) {

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }
                if (!wasFilterApplied) {
                    wasFilterApplied = true;
                    filtersRecycler.setAdapter(filterAdapter);
                    final CenterSnapHelper centerSnapHelper = new CenterSnapHelper();
                    centerSnapHelper.attachToRecyclerView(filtersRecycler);
                    setupThumbnails();
                    String fileName = null;
                    // The saved frame index is clamped: a negative value becomes 0, and an index
                    // past the downloaded list falls back to the first file, so framePosition 5
                    // with three files shows file 0. With no downloaded frames only an error toast
                    // appears and no margins are applied.
                    if (framePosition < 0) {
                        framePosition = 0;
                    }
                    if (downloadedPaths.size() > 0) {
                        if (framePosition < downloadedPaths.size()) {
                            fileName = downloadedPaths.get(framePosition);
                        } else {
                            fileName = downloadedPaths.get(0);
                        }
                    } else {
                        FancyToast.makeText(getApplicationContext(), "downloaded frames does not exist", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();

                    }
                    if (fileName != null) {
                        try {
                            Bitmap bmp = BitmapFactory.decodeFile(fileName);
                            previewImage.setImageBitmap(bmp);
                        } catch (OutOfMemoryError error) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            options.inSampleSize = 2;
                            final Bitmap bm = BitmapFactory.decodeFile(fileName, options);
                            options.inJustDecodeBounds = false;
                            previewImage.setImageBitmap(bm);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }


                        // Margins are keyed by file name, so only the part after the last slash is
                        // passed. A path ending in "/.wall Frames/wallframe_3.png" gives
                        // "wallframe_3.png".
                        String frameFileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                        applyFrameMargins(frameFileName);
                    }

                }
                // finishOnFail is cleared on the first success. After that, a failed photo pick
                // shows only a toast instead of closing the screen.
                if (b != null) {
                    finishOnFail = false;

                    // A restored filter index above 0 is reselected and reapplied through
                    // onFilterSelected, which reloads from imageUri. Only the Normal path sets b
                    // directly on photoView.
                    if (filterPosition > 0) {
                        filterAdapter.selectFilter(filterPosition);
                        onFilterSelected(filterAdapter.getItem(filterPosition));
                    } else {
                        if (loadingDialog != null) {

                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                        }
                        photoView.setImageBitmap(b);
                        if (filterAdapter.selectFilter(0)) {
                            photoView.setType(EffectKinds.FilterType.Normal);
                        }
                    }
                    // Saved adjustment values are reapplied only when non-zero; 0 is already the
                    // reset state for contrast, saturation and hue.
                    if (brightnessValue != 0.0f) {
                        brightnessBar.setValue(brightnessValue);
                    }
                    if (contrastValue != 0.0f) {
                        contrastBar.setValue(contrastValue);
                    }
                    if (saturationValue != 0.0f) {
                        saturationBar.setValue(saturationValue);
                    }
                    if (hueValue != 0.0f) {
                        hueBar.setValue(hueValue);
                    }
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView.cropEnabled = false;
                    try {
                        // The confirmation dialog's image shows the same photo.
                        Glide.with(getApplicationContext()).load(uri).into(dialogImage);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // The bounce plays only for the photo passed at start. A photo picked later
                    // simply becomes visible.
                    if (firstLoad) {
                        midLayout.startAnimation(bounceAnim);
                    }
                    midLayout.setVisibility(View.VISIBLE);

                } else {
                    FancyToast.makeText(getApplicationContext(), "File does not exist", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    if (finishOnFail) {
                        finish();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onError(Exception ex) {

        }
    }

    /**
     * Turns off edit mode on the current image sticker, if there is one, without clearing the
     * reference.
     */
    private void resetEditState() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Refills pendingNames and pendingUrls with every frame of the category whose file name is not
     * in frameDir. Each URL's last path segment is compared with the directory listing, and
     * hasAvailable is reset after a match so that the next URL starts false. An empty listing, or
     * a null one from a folder that cannot be read, marks every frame pending. With
     * wallframe_2.png and wallframe_5.png on disk, indexes 1 and 4 are skipped and eight aligned
     * pairs remain.
     */
    private void collectPendingFrames() {
        try {
            pendingNames.clear();
            pendingUrls.clear();
            File dir = new File(frameDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                boolean hasAvailable = false;
                for (int i = 0; i < frameUrls.length; i++) {
                    for (File temp : files) {
                        if (frameUrls[i].substring(frameUrls[i].lastIndexOf("/") + 1).equals(temp.getName())) {
                            hasAvailable = true;
                            break;
                        }
                    }
                    if (!hasAvailable) {
                        pendingNames.add(frameIconUrls[i]);
                        pendingUrls.add(frameUrls[i]);
                    } else {
                        hasAvailable = false;
                    }
                }
            } else {
                Collections.addAll(pendingNames, frameIconUrls);
                Collections.addAll(pendingUrls, frameUrls);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills frameItems with downloaded file paths first, then pending icon URLs labelled from
     * frameStatusMap, and hands them to a new EditAdapter on a horizontal bgRecycler. setStyle
     * receives the downloaded count, which is the boundary between the two groups.
     */
    private void setupThumbnails() {
        try {
            frameItems.clear();
            for (int i = 0; i < downloadedPaths.size(); i++) {
                ValueHolder temp = new ValueHolder();
                temp.setValue(downloadedPaths.get(i));
                frameItems.add(temp);
            }
            for (int i = 0; i < pendingNames.size(); i++) {
                String temp = pendingNames.get(i);
                ValueHolder temp1 = new ValueHolder();
                temp1.setValue(temp);
                temp1.setLabel(frameStatusMap.get(temp));
                frameItems.add(temp1);
            }

            thumbnailAdapter = new EditAdapter(this, OnlineFramesSelectedActivity.this, "VERTICAL", 100, 143);
            thumbnailAdapter.setItems(frameItems);
            thumbnailAdapter.setStyle(getDownloadedCount());
            bgRecycler.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(RecyclerView.HORIZONTAL);
            bgRecycler.setLayoutManager(llm);
            bgRecycler.setAdapter(thumbnailAdapter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Forces the soft keyboard up through toggleSoftInput with SHOW_FORCED.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Lists frameDir into downloadedPaths in FileNameComparator order, keeping only names that end
     * in png or jpg. A missing folder is created first, and a null frameDir leaves the list as it
     * was.
     */
    private void loadDownloadedFrames() {
        if (frameDir != null) {
            File frameFolder = new File(frameDir);
            if (!frameFolder.exists()) {
                frameFolder.mkdirs();
            }
            downloadedPaths.clear();
            File[] frames = frameFolder.listFiles();
            if (frames != null && frames.length > 0) {
                Arrays.sort(frames, FileNameComparator.INSTANCE);
                for (File frameFile : frames) {
                    String name = frameFile.getName();
                    if (name.endsWith("png") || name.endsWith("jpg")) {
                        downloadedPaths.add(frameFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Icon and frame URL arrays of the current category, set in onCreate. Index i of one matches
     * index i of the other.
     */
    private String[] frameIconUrls, frameUrls;

    /**
     * Reloads the photo from imageUri with the chosen filter through loadFilteredImage.
     */
    @Override
    public void onFilterSelected(FilterItem filterItem) {
        applyFilter(filterItem.getSource());
    }

    /**
     * Closes the text dialog and the keyboard. When an existing sticker is being edited, the text
     * options are hidden and the home page returns. For new text, a false argument, as passed by
     * the cancel button, sets currentPage to HOME_PAGE, while true leaves it as it is.
     */
    @Override
    public void onImeBack(boolean text) {
        try {
            if (textDialog != null) {
                if (textDialog.isShowing()) {
                    textDialog.dismiss();
                    hideKeyboard();
                }
            }
            if (editingText) {
                showHomePage();
            } else {
                if (!text) {
                    currentPage = PageType.HOME_PAGE;
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the confirmation whose yes button opens the photo picker.
     */
    @Override
    public void onChangeImage() {
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * A touch on the photo closes the text options and ends image sticker editing.
     */
    @Override
    public void onImageTouch() {
        resetToHomePage();
    }

    /**
     * Downloads one pending frame by its index in pendingUrls, writes it as a PNG into
     * downloadDir, passes the file to MediaScanner and rebuilds the frame lists. onPostExecute
     * then shows the new frame and refreshes the strip. newFrames carries the rebuilt list from
     * the worker thread to onPostExecute and is cleared after use.
     */
    private class FrameDownloadTask extends BackgroundTask<String, Bitmap, Bitmap> {
        private String frameUrl;
        private File targetFile = null;
        private final ArrayList<ValueHolder> newFrames = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (downloadDialog != null) {

                    if (!downloadDialog.isShowing()) {
                        downloadDialog.show();
                    }

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String param) {
            // The index arrives as a string and must be valid for pendingUrls when the task runs.
            // An out-of-range index is caught below, and the task ends with a null bitmap, which
            // leads to the "No Internet" toast.
            int index = Integer.parseInt(param);
            InputStream in = null;
            FileOutputStream out = null;
            Bitmap myBitmap = null;
            try {
                frameUrl = pendingUrls.get(index);
                URL url = new URL(frameUrl);
                String path = url.getPath();
                String name = null;
                if (path != null) {
                    // The name keeps its leading slash, as in "/beach_3.png"; File(parent, child)
                    // still places it inside downloadDir.
                    name = path.substring(path.lastIndexOf('/'));
                }
                if (name != null) {
                    targetFile = new File(downloadDir, name);
                }
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                in = urlConnection.getInputStream();

                // A full decode is tried first. On OutOfMemoryError decodeSampledStream is called
                // with exponent 1, which means an inSampleSize of 2.
                try {
                    myBitmap = BitmapFactory.decodeStream(in);
                } catch (OutOfMemoryError error) {
                    myBitmap = decodeSampledStream(in, 1);
                    error.printStackTrace();

                }


                // The file is opened only when decoding succeeded, so no empty file is listed as
                // a downloaded frame.
                if (targetFile != null && myBitmap != null) {
                    out = new FileOutputStream(targetFile);
                }
                if (myBitmap != null && out != null) {
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
                // The scanner is created for the target path after the file has been written and
                // closed.
                if (targetFile != null) {
                    new MediaScanner(OnlineFramesSelectedActivity.this, targetFile.getAbsolutePath());
                }

                // The lists are rebuilt here on the worker thread, so that onPostExecute only has
                // to swap the prepared items into the adapter.
                if (targetFile != null && myBitmap != null) {
                    loadFrameList();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException error) {
                error.printStackTrace();

            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
            return myBitmap;
        }

        /**
         * Rescans frameDir and the pending set, then fills newFrames in the same order as
         * setupThumbnails: downloaded paths first, then pending icon URLs with their Free or
         * Unlock labels.
         */
        private void loadFrameList() {
            try {
                loadDownloadedFrames();
                collectPendingFrames();
                for (int i = 0; i < downloadedPaths.size(); i++) {
                    ValueHolder temp = new ValueHolder();
                    temp.setValue(downloadedPaths.get(i));
                    newFrames.add(temp);
                }
                for (int i = 0; i < pendingNames.size(); i++) {
                    String temp = pendingNames.get(i);
                    ValueHolder temp1 = new ValueHolder();
                    temp1.setValue(temp);
                    temp1.setLabel(frameStatusMap.get(temp));
                    newFrames.add(temp1);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Success needs both a bitmap and a rebuilt list; otherwise the "No Internet" toast is
         * shown whatever the cause. On success the frame is shown with margins from its file name,
         * the strip gets the new items and hasChanges is set for the back result. frameItems is
         * then reloaded from the adapter so that report sees the same indexes.
         */
        @Override
        protected void onPostExecute(Bitmap param) {
            super.onPostExecute(param);
            try {
                if (downloadDialog != null) {

                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }

                }
                if (param != null && newFrames.size() > 0) {
                    FancyToast.makeText(getApplicationContext(), "Frame Downloaded Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    hasChanges = true;
                    // The file name taken from the URL is the same key that applyFrameMargins uses
                    // for frames loaded from disk.
                    String absolutePath = frameUrl.substring(frameUrl.lastIndexOf('/') + 1);
                    applyFrameMargins(absolutePath);
                    previewImage.setImageBitmap(param);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView.cropEnabled = false;

                    // The last visible position is read before updateItems and scrolled to again
                    // afterwards, so the strip stays where the user was. With no layout manager it
                    // scrolls to the last downloaded item instead.
                    LinearLayoutManager llm = (LinearLayoutManager) bgRecycler.getLayoutManager();
                    int lastVisibleItem = -1;
                    if (llm != null) {
                        lastVisibleItem = llm.findLastVisibleItemPosition();
                        bgRecycler.scrollToPosition(lastVisibleItem);
                    }
                    thumbnailAdapter.updateItems(newFrames);
                    int positionPlace = getDownloadedCount();
                    thumbnailAdapter.setStyle(positionPlace);
                    // Points at the last index of the downloaded group; onSaveInstanceState saves
                    // this value.
                    framePosition = positionPlace - 1;
                    thumbnailAdapter.setHighlightLast(true);
                    if (lastVisibleItem != -1) {
                        bgRecycler.scrollToPosition(lastVisibleItem);
                    } else {
                        bgRecycler.scrollToPosition(positionPlace - 1);
                    }
                    frameItems.clear();
                    frameItems.addAll(thumbnailAdapter.getItems());
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
                newFrames.clear();
            } catch (Exception e) {
                e.printStackTrace();
                newFrames.clear();

            }
        }

        @Override
        protected void onError(Exception ex) {

        }

    }

    /**
     * Number of frame files on disk, which is also the index where pending thumbnails start.
     */
    private int getDownloadedCount() {
        return downloadedPaths.size();
    }

    /**
     * Creates frameDir if needed and starts a FrameDownloadTask for the given pending index.
     * Without a network only a toast is shown. Each new task replaces the reference that onDestroy
     * cancels.
     */
    final void downloadFrame(int position) {
        try {
            downloadDir = new File(frameDir);
            if (!downloadDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                downloadDir.mkdirs();
            }
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                downloadTask = new FrameDownloadTask();
                downloadTask.execute(String.valueOf(position));
            } else {
                FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the text option panels and marks the text page. Callers hide mainCard themselves.
     */
    private void showTextPage() {
        try {
            textWholeLayout.setVisibility(View.VISIBLE);
            textOptions.setVisibility(View.VISIBLE);
            currentPage = PageType.TEXT_PAGE;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lays the text out in previewText at size 60 with the current shadow and font. After 300 ms,
     * giving previewText a layout pass with the new text, it either creates a sticker or updates
     * currentText from the measured size. Sticker width is the measured width plus a twentieth of
     * the screen, so 400 px of text on a 1080 px screen gives 454.
     */
    private void applyTextSticker(boolean add) {
        if (textInput.getText() != null) {
            previewText.setText(textInput.getText().toString());
        }
        // Size 60 is the same value a new sticker stores through setRotation below.
        previewText.setTextSize(60);
        previewText.setShadowLayer(1.5f, shadowRadius, shadowRadius, shadowColor);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]);
        previewText.setTypeface(tf);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (add) {
                // A new sticker gets a fresh FrameInfo filled as described at textConfig.
                // TextSticker is then built from the stored width, height and the value 60.
                FrameInfo textObject = new FrameInfo();
                textObject.setName(textInput.getText().toString());
                textObject.setXPosition(textAlpha);
                textObject.setYPosition(shadowAlpha);
                textObject.setRotation(60);
                textObject.setScale(shadowRadius);
                textObject.setAlpha(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                textObject.setColor(previewText.getMeasuredHeight());
                textObject.setBorderColor(shadowColor);
                textObject.setShadowRadius(previewText.getShadowRadius());
                textObject.setOpacity(previewText.getShadowDx());
                textObject.setPadding(previewText.getShadowDy());
                textObject.setWidth(fontIndex);
                textObject.setZOrder(textColor);
                textObject.setAngle(previewText.getAlpha());

                TextSticker sticker = new TextSticker(getApplicationContext(), textObject.getAlpha(), textObject.getColor(), textObject.getRotation());
                addTextSticker(sticker, textObject);
                stickerView.setLocked(false);
            } else {
                // Editing keeps the sticker's colors, font and shadow offset, and refreshes its
                // text, size and shadow values from the preview.
                stickerView.updateSticker(currentText);
                textConfig.setName(textInput.getText().toString());
                textConfig.setAlpha(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                textConfig.setColor(previewText.getMeasuredHeight());
                textConfig.setShadowRadius(previewText.getShadowRadius());
                textConfig.setOpacity(previewText.getShadowDx());
                textConfig.setPadding(previewText.getShadowDy());
                currentText.setText(textInput.getText().toString());
                currentText.resize(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewText.getMeasuredHeight());
                currentText.update();
                stickerView.invalidate();
            }
        }, 300);

    }

    /**
     * Closes the dialog and the keyboard. With save, the main card is hidden and the text option
     * panels are shown with the decoration card collapsed; otherwise the home page returns.
     */
    private void finishTextEdit(boolean save) {
        try {
            if (textDialog != null) {
                if (textDialog.isShowing()) {
                    textDialog.dismiss();
                    hideKeyboard();
                }
            }
            if (save) {
                mainCard.setVisibility(View.INVISIBLE);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptions.setVisibility(View.VISIBLE);
                textDecorateCard.setVisibility(View.GONE);
            } else {
                showHomePage();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Set by the text watcher while editing and read by the done button.
     */
    private boolean textChanged;

    /**
     * Toggles the soft input with flags 1 and 0. Callers use it right after dismissing the text
     * dialog.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(1, 0);
        }
    }

    /**
     * Lists every font in fontFiles, each row rendered in its own typeface with a radio mark. A
     * tap sets fontIndex and refreshes all rows, so only the tapped row stays marked, then applies
     * the font to the preview. After 100 ms it copies the font into the sticker and resizes the
     * sticker from the preview's new measurement.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final Context context;

        FontAdapter(Context ctx) {
            context = ctx;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, final int position) {
            try {
                // The typeface is created from assets again on every bind.
                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
                holder.fontText.setTypeface(type);
                holder.fontTouchView.setOnClickListener(view -> {
                    fontIndex = position;
                    notifyDataSetChanged();
                    final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
                    previewText.setTypeface(tf);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        textConfig.setWidth(fontIndex);
                        currentText.setTypeface(tf);
                        currentText.resize(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewText.getMeasuredHeight());
                        currentText.update();
                        stickerView.invalidate();
                    }, 100);

                });
                // Only the row at fontIndex shows the selected radio icon.
                if (fontIndex == position) {
                    holder.selectedIcon.setImageResource(R.drawable.ic_radiobutton_selected);
                } else {
                    holder.selectedIcon.setImageResource(R.drawable.ic_radiobutton_un_selected);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.font_item_layout, parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return fontFiles.length;
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private final View fontTouchView;
            private final TextView fontText;
            private final ImageView selectedIcon;

            FontViewHolder(View itemView) {
                super(itemView);
                fontTouchView = itemView.findViewById(R.id.font_touch);
                fontText = itemView.findViewById(R.id.tv_font);
                selectedIcon = itemView.findViewById(R.id.font_seletd_img_view);
            }
        }
    }

    /**
     * ColorMath is implemented with fixed results: computeArgb and computeChannel return 0, and
     * computeAlpha returns alpha1, whatever the other arguments are.
     */
    @Override
    public int computeArgb(int a, int r, int g, int b) {
        return 0;
    }

    @Override
    public int computeAlpha(int val, int alpha1, int alpha2) {
        return alpha1;
    }

    @Override
    public int computeChannel(int version, int first, int second) {
        return 0;
    }

    /**
     * Decodes with inSampleSize = 2^sample, so sample 1 gives 2 and sample 3 gives 8, each side
     * shrinking by that factor. Returns null when the decode throws.
     */
    private Bitmap decodeSampledStream(InputStream input, int sample) {
        Bitmap mBitmap = null;
        BitmapFactory.Options o;
        try {
            o = new BitmapFactory.Options();
            o.inSampleSize = (int) (Math.pow(2, sample));
            mBitmap = BitmapFactory.decodeStream(input, null, o);
        } catch (OutOfMemoryError e) {
            decodeSampledStream(input, sample + 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * Opens MyShareActivity with the Media stored under "media_object" and "isFrom" set to false.
     */
    private void shareMedia(Media media) {
        try {

            Intent shareIntent = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("media_object", media);
            shareIntent.putExtras(bundle);
            shareIntent.putExtra("isFrom", false);
            startActivity(shareIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Leaves text editing when the text panels are visible: text selection is cleared, the panels
     * are hidden, the main card is shown and currentPage is reset. Image sticker edit mode is
     * turned off in every case, even when the text panels were not open.
     */
    public void resetToHomePage() {
        if (textOptions != null && textOptions.getVisibility() == View.VISIBLE) {
            stickerView.setLocked(false);
            stickerView.clearSelection();
            hideTextOptions();
            mainCard.setVisibility(View.VISIBLE);
            currentPage = PageType.HOME_PAGE;
        }
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Collapses all three text panels together, so they are never left partly open.
     */
    private void hideTextOptions() {
        try {
            textDecorateCard.setVisibility(View.GONE);
            textOptions.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Applies a FrameInfo to a new text sticker: text, shadow from ShadowRadius, Opacity, Padding
     * and BorderColor, color from ZOrder, font from Width, and the canvas alpha from Angle. The
     * operation listener is set on the canvas again each time a sticker is added.
     */
    private void addTextSticker(TextSticker sticker, FrameInfo config) {
        sticker.setFrameInfo(config);
        sticker.setText(config.getName());
        sticker.setShadowLayer(config.getShadowRadius(), config.getOpacity(), config.getPadding(), config.getBorderColor());
        sticker.setTextColor(config.getZOrder());
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[config.getWidth()]);
        sticker.setTypeface(tf);

        stickerView.setConstrained(true);
        stickerView.setAlpha(config.getAngle());
        sticker.update();
        // Touch, click and drag end make the sticker current and reload textConfig from it. Touch
        // and click also open the text panels and move the visible controls to its values.
        // Deleting returns to the home page, and a double tap or an edit request reopens the
        // dialog through keyboardButton.
        stickerView.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
            @Override
            public void onStickerDeleted(Sticker sticker) {
                showHomePage();
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                // The cast holds because addTextSticker is the only place that adds to
                // stickerView, and it adds only TextSticker instances.
                currentText = (TextSticker) sticker;
                textConfig = currentText.getFrameInfo();
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                currentPage = PageType.TEXT_PAGE;
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onTextEditRequested() {
                keyboardButton.performClick();
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                keyboardButton.performClick();
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                if (textOptions != null && textOptions.getVisibility() != View.VISIBLE) {
                    mainCard.setVisibility(View.INVISIBLE);
                    showTextPage();
                }
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                currentText = (TextSticker) sticker;
                textConfig = currentText.getFrameInfo();
                syncTextControls();
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                if (textOptions != null && textOptions.getVisibility() != View.VISIBLE) {
                    mainCard.setVisibility(View.INVISIBLE);
                    showTextPage();
                }
                currentText = (TextSticker) sticker;
                textConfig = currentText.getFrameInfo();
                syncTextControls();
            }
        });
        stickerView.addSticker(sticker);
    }

    /**
     * Hides the text panels and shows the main card when the panels are up. Unlike
     * resetToHomePage, it leaves sticker selection and image sticker edit state alone.
     */
    private void showHomePage() {
        try {
            if (textOptions != null && textOptions.getVisibility() == View.VISIBLE) {
                hideTextOptions();


                mainCard.setVisibility(View.VISIBLE);
                currentPage = PageType.HOME_PAGE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the visible panel from the current sticker's FrameInfo. Hidden panels are
     * synced when their option button opens them.
     */
    private void syncTextControls() {
        try {
            if (textFontLayout.getVisibility() == View.VISIBLE) {
                if (fontAdapter != null) {
                    fontIndex = this.textConfig.getWidth();
                    fontAdapter.notifyDataSetChanged();
                }
            }
            if (textColorLayout.getVisibility() == View.VISIBLE) {
                textColorBar.setProgress(textConfig.getXPosition());
                shadowColorBar.setProgress(textConfig.getYPosition());
            }
            if (textSizeLayout.getVisibility() == View.VISIBLE) {
                shadowBar.setProgress((int) (textConfig.getScale() * 10));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * resetToHomePage runs first, so text and image sticker selection is cleared before drawing.
     * The view is drawn into ARGB_8888, or into RGB_565 after an OutOfMemoryError; RGB_565 uses 2
     * instead of 4 bytes per pixel and has no alpha, so 1000x1400 needs 2.8 MB instead of 5.6 MB.
     * A view with zero width or height makes createBitmap throw IllegalArgumentException, which is
     * logged, and null is returned, so done saves nothing.
     */
    private Bitmap captureView(View view) {
        resetToHomePage();
        Bitmap bmp = null;
        if (view != null) {
            try {
                bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bmp);
                view.draw(tempCanvas);
            } catch (OutOfMemoryError error) {
                try {
                    bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);

                } catch (OutOfMemoryError error1) {
                    error1.printStackTrace();
                }
                if (bmp != null) {
                    Canvas tempCanvas = new Canvas(bmp);
                    view.draw(tempCanvas);
                }
            } catch (Exception exception) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + exception.getMessage());
            }
        }
        System.gc();
        return bmp;
    }

    /**
     * Adds an image sticker as its own full-size view in textLayout, built from the bitmap when
     * one is given and otherwise from resId, and makes it the active sticker. Release ends edit
     * mode, delete removes the view, and edit moves edit mode to the touched sticker and closes
     * the text panels.
     */
    private void addStickerImage(int resId, Bitmap bitmap) {
        try {
            final StickerImageView iv = new StickerImageView(this);
            if (bitmap != null) {
                iv.setBitmap(bitmap);
            } else {
                iv.setImageResource(resId);

            }
            iv.setOperationListener(new StickerImageView.OperationListener() {
                @Override
                public void onReleased(StickerImageView imageView) {
                    if (activeSticker != null) {
                        activeSticker.setInEdit(false);
                    }
                }

                @Override
                public void onDeleteClick() {
                    textLayout.removeView(iv);
                }

                @Override
                public void onEdit(StickerImageView imageView) {
                    // The text canvas drops its selection so that a text sticker and an image
                    // sticker are not edited at the same time.
                    stickerView.setLocked(false);
                    stickerView.clearSelection();
                    activeSticker.setInEdit(false);
                    activeSticker = imageView;
                    activeSticker.setInEdit(true);

                    if (textOptions != null && textOptions.getVisibility() == View.VISIBLE) {
                        showHomePage();
                    }
                }
            });
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            textLayout.addView(iv, layoutParams);
            textLayout.invalidate();
            iv.invalidate();
            setActiveSticker(iv);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Clears text sticker selection and ends the previous image sticker's edit mode, then puts the
     * given sticker into edit mode.
     */
    private void setActiveSticker(StickerImageView sticker) {
        try {
            stickerView.setLocked(false);
            stickerView.clearSelection();
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = sticker;
            activeSticker.setInEdit(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 1 carries a new photo: filter and adjustments
     * return to their defaults and firstLoad is cleared before reloading. Request 2 only returns
     * to the home page, and request 1000 adds an image sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {
                    firstLoad = false;
                    imageUri = data.getParcelableExtra("image_uri");
                    if (imageUri != null) {
                        filterPosition = 0;
                        brightnessBar.setValue(0.1f);
                        contrastBar.setValue(0.0f);
                        saturationBar.setValue(0.0f);
                        hueBar.setValue(0.0f);
                        brightnessValue = 0.0f;
                        saturationValue = 0.0f;
                        contrastValue = 0.0f;
                        hueValue = 0.0f;
                        // fromActivityResult is only restored from saved state; the first result
                        // after that is not reloaded here, and later picks are.
                        if (!fromActivityResult) {
                            rotateTask = new RotatedBitmapLoader(imageUri);
                            rotateTask.execute();
                        }
                        fromActivityResult = false;
                        resultStarted = false;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (requestCode == 2) {
                currentPage = PageType.HOME_PAGE;
            } else if (requestCode == 1000) {
                try {
                    String viewType = null, path = null;
                    int position = 0;
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Keys read from the sticker result are "fromWhichTab", "path" and
                        // "clickPosition". A missing path or tab adds nothing.
                        viewType = bundle.getString("fromWhichTab");
                        path = bundle.getString("path");
                        position = bundle.getInt("clickPosition");
                    }
                    if (path != null) {
                        if (viewType != null) {
                            if (viewType.equals("stickerTab")) {
                                // The sticker tab returns an index into StickerResources.stickerIds;
                                // the other tabs return a file path to decode.
                                addStickerImage(StickerResources.stickerIds[position], null);
                            } else {
                                addStickerImage(0, BitmapFactory.decodeFile(path));
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        }
    }

    /**
     * Back first closes whatever panel currentPage names. Only from the home, image or sticker
     * page does it leave the screen, and it sends RESULT_OK when a frame was downloaded during
     * this instance.
     */
    @Override
    public void onBackPressed() {
        if (currentPage == PageType.BG_PAGE) {
            bgOpen = false;
            bgRecycler.startAnimation(zoomExitAnim);
            bgRecycler.setVisibility(View.INVISIBLE);
            currentPage = PageType.HOME_PAGE;
        } else if (currentPage == PageType.FILTER_PAGE) {
            filterOpen = false;
            filtersLayout.startAnimation(zoomExitAnim);
            filtersLayout.setVisibility(View.INVISIBLE);
            currentPage = PageType.HOME_PAGE;
        } else if (currentPage == PageType.TEXT_PAGE) {
            showHomePage();
            if (stickerView != null) {
                stickerView.setLocked(false);
                stickerView.clearSelection();
            }
        } else {
            if (hasChanges) {
                setResult(RESULT_OK, new Intent());
            }
            super.onBackPressed();
        }


    }

    /**
     * Dismisses dialogs that are still showing and cancels the latest download task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadingDialog != null) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
            if (downloadDialog != null) {

                if (downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
            }
            if (confirmDialog != null) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
            if (watchVideoDialog != null) {
                if (watchVideoDialog.isShowing()) {
                    watchVideoDialog.dismiss();
                    watchVideoDialog = null;
                }
            }

            if (loadingVideoDialog != null) {
                if (loadingVideoDialog.isShowing()) {
                    loadingVideoDialog.dismiss();
                    loadingVideoDialog = null;
                }
            }

            if (downloadTask != null) {
                downloadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves what onCreate restores after recreation: the photo URI under "mPath", the category,
     * the filter index, the photo view's current adjustment values and the activity-result flags.
     * framePosition is saved only once the thumbnail adapter exists, so a restore before the first
     * load falls back to 0.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (thumbnailAdapter != null) {
                outState.putInt("framePosition", framePosition);
            }

            outState.putParcelable("mPath", imageUri);
            outState.putString("category", category);
            outState.putInt("filterPosition", filterAdapter.getSelectedPosition());
            outState.putFloat("brightnessValue", photoView.getBrightness());
            outState.putFloat("contrastValue", photoView.getContrastValue());
            outState.putFloat("saturationValue", photoView.getSaturationValue());
            outState.putFloat("hueValue", photoView.getHueValue());
            outState.putBoolean("isResultProcessStarted", resultStarted);
            // A picker request that is still open is recorded as "isActivityResult" for the
            // restore path.
            if (resultStarted) {
                outState.putBoolean("isActivityResult", true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Handles a tapped thumbnail. Positions below dividerPosition are downloaded frames: the file
     * at frameItems[position] is shown with its margins, and tapping the last one removes its
     * highlight. Positions at or past the divider are pending: position minus dividerPosition
     * indexes pendingUrls, so with 3 downloaded frames a tap on 5 gives pending index 2. Free
     * frames ask for confirmation and others open the watch-video dialog; without a network only a
     * toast is shown.
     */
    @Override
    public void report(int position, int dividerPosition, String label) {
        int tempPosition = dividerPosition - 1;
        try {
            if (position == tempPosition) {
                thumbnailAdapter.setHighlightLast(false);
            }
            if (position < dividerPosition) {
                if (position < frameItems.size()) {
                    framePosition = position;
                    String fileName = frameItems.get(position).getValue().toString();
                    try {
                        Bitmap bmp = BitmapFactory.decodeFile(fileName);
                        previewImage.setImageBitmap(bmp);
                        midLayout.startAnimation(fadeAnim);
                    } catch (OutOfMemoryError e) {
                        // An out-of-memory decode is retried with subsampling that starts at 2.
                        loadSampledImage(fileName, 2);
                        e.printStackTrace();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    String frameFileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                    applyFrameMargins(frameFileName);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView.cropEnabled = false;
                } else {
                    FancyToast.makeText(getApplicationContext(), "Invalid index.", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            } else {
                pendingPosition = position - dividerPosition;
                if (NetworkUtils.isNetworkAvailable(OnlineFramesSelectedActivity.this)) {
                    if (label.equals("Free")) {
                        if (framesDialog != null && !framesDialog.isShowing()) {
                            framesDialog.show();
                        }
                    } else {
                        showWatchVideoDialog();
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Decodes the file with inSampleSize set to scaleFactor. On OutOfMemoryError it calls itself
     * with scaleFactor + 2, giving 2, 4, 6 and so on.
     */
    private void loadSampledImage(String Path, int scaleFactor) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scaleFactor;
            Bitmap bmp = BitmapFactory.decodeFile(Path, options);
            previewImage.setImageBitmap(bmp);
        } catch (OutOfMemoryError error) {
            loadSampledImage(Path, scaleFactor + 2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Selected filter index, restored from saved state and reset to 0 when a new photo is picked.
     */
    private int filterPosition;

    /**
     * Adjustment values restored from saved state; the loader reapplies them when they are
     * non-zero.
     */
    private float brightnessValue, contrastValue, saturationValue, hueValue;

    /**
     * Filters start from the photo at imageUri, not from the image currently on screen.
     */
    private void applyFilter(EffectKinds.FilterType filter) {
        loadFilteredImage(imageUri, filter, photoView);
    }

    /**
     * resultStarted is true while a photo picker request is open. onSaveInstanceState turns it
     * into fromActivityResult for the restored instance.
     */
    private boolean fromActivityResult;
    private boolean resultStarted;

    /**
     * Maps a filter list position to its type on the photo view without reloading. Positions 0 to
     * 20 match the order in which filters were added to filterAdapter; any other position leaves
     * the view unchanged.
     */
    private void applyFilterByIndex(CurvedImageView photoView, int position) {
        switch (position) {
            case 0:
                try {
                    photoView.setType(EffectKinds.FilterType.Normal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter11);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter13);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter14);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 15:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter15);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 16:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter16);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter17);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter18);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter19);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Asks the photo view to load uri with the filter and listens through an Observer; a null uri
     * does nothing. onNext is unused, and completion only hides the spinner.
     */
    private void loadFilteredImage(Uri uri, EffectKinds.FilterType filter, CurvedImageView photoView) {
        if (uri != null) {
            photoView.applyFilter(uri, filter, new Observer<String>() {

                @Override
                public void onComplete() {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                // On subscription the spinner is shown, and all four sliders and the view's
                // adjustments return to their defaults, brightness 0.1 and the rest 0, so each new
                // filter starts unadjusted.
                @Override
                public void onSubscribe(Disposable b) {
                    try {
                        if (loadingDialog != null) {
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                        brightnessBar.setValue(0.1f);
                        photoView.setBright(0.1f);
                        contrastBar.setValue(0.0f);
                        photoView.setContrast(0.0f);
                        saturationBar.setValue(0.0f);
                        photoView.setSaturation(0.0f);
                        hueBar.setValue(0.0f);
                        photoView.setHue(0.0f);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // On failure the list selection goes back to the previous filter, both affected
                // rows are redrawn and the previous type is set on the view. NullPointerException
                // and OutOfMemoryError get the low-memory message; any other error gets a generic
                // one.
                @Override
                public void onError(Throwable e) {
                    try {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        int previousPosition = filterAdapter.getPreviousPosition();
                        int currentPosition = filterAdapter.getSelectedPosition();
                        filterAdapter.selectFilter(previousPosition);
                        filterAdapter.notifyItemChanged(previousPosition);
                        filterAdapter.notifyItemChanged(currentPosition);
                        applyFilterByIndex(photoView, previousPosition);
                        if (e instanceof NullPointerException || e instanceof OutOfMemoryError) {
                            FancyToast.makeText(getApplicationContext(), "Less memory to process. Please try after some time", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();

                        } else {
                            FancyToast.makeText(getApplicationContext(), "Undetermined operation", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onNext(String s) {

                }
            });
        }

    }
}
