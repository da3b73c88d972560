/*
 * Lets a user place a photo inside a decorative frame from one category, filter and adjust it, add
 * text and image stickers, and save the square result for sharing. onCreate reads the category and
 * photo uri, picks that category's bundled, offline-icon and remote arrays, and waits for the
 * first layout to size the square before starting FrameDownloadTask. That task decodes the photo
 * and, on its first run, builds the filter strip and the frame strip in a fixed order of bundled
 * frames, downloaded files, then frames not yet downloaded. report handles frame taps,
 * applyFrameMargins fits the photo to each frame, and BitmapProcessTask downloads a locked or free
 * remote frame into the category folder. Toolbar buttons record currentPage and act when the
 * shared buttonAnimation ends, while fontPicker and onlineStickerLoader always describe the text
 * sticker that the text tools edit.
 */
package galsavio.new_year_2015_fireworks;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.filter.CenterSnapHelper;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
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
import java.util.HashMap;

import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class FramesSelectedActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener,
        CurvedImageView.ImageTouchListener, EditTextBackEvent.BackEventListener, CurvedImageView.ImageChangeListener, ColorMath {

    /**
     * Tracks which toolbar panel is active. Each toolbar click writes currentPage before starting
     * the shared buttonAnimation, and that animation's end handler switches on the value to decide
     * what to open or close. onBackPressed also switches on it, so panels close one at a time
     * before the activity itself is left.
     */
    private enum PageType {
        IMAGE_PAGE, BG_PAGE, STICKER_PAGE, HOME_PAGE, TEXT_PAGE, FILTER_PAGE
    }

    /**
     * Shows the chosen frame image; report, the download task and the first FrameDownloadTask set
     * it either from a drawable resource or from a decoded file.
     */
    private ImageView previewImage;
    private float touchStartX;
    /**
     * The user's photo with its filter and brightness, contrast, saturation and hue applied;
     * setInterfaceContext(this) in onCreate ties its callbacks to this activity.
     */
    private CurvedImageView frameView;
    private float touchStartY;
    private DisplayMetrics displayMetrics;
    /**
     * The image sticker currently in edit mode, or null. Only one StickerImageView is meant to
     * show edit mode at a time, so every path that selects another one first calls
     * setInEdit(false) on this reference.
     */
    private StickerImageView currentText;
    private float touchEndX;
    /**
     * Main bottom toolbar. It is hidden while the text tools are open and its measured height is
     * subtracted from the screen height when the square area is sized.
     */
    private CardView bottomCard;
    private TextView mTextPreview;
    private float touchEndY;
    private RelativeLayout textContainer;
    /**
     * True while the text dialog was opened to change an existing text sticker through
     * backgroundPreview, false when the text button opened it to create a new one;
     * done_text_dialog, onImeBack and the text watcher branch on it.
     */
    private boolean isEditingText;
    /**
     * Uri of the user's photo. It comes from the launching intent, from saved state or from the
     * photo picker result, and every filter load in loadSelectedImage reads it again, so it must
     * stay set for filters to work.
     */
    private Uri mPath;
    /**
     * Font list of the font tab. A new one is made on each tab click, and refreshToolValues asks
     * it to rebind so the radio icon follows fontIndex.
     */
    private FontListAdapter adapter;
    private boolean isMoving;
    private Animation fadeInAnimation;
    private ColorPickerSeekBar colorSeekBar;
    private Animation fadeOutAnimation;
    private ColorPickerSeekBar alphaSeekBar;
    private String category;
    private DiscreteSeekBar opacitySeek;
    private Dialog loadingDialog;
    /**
     * Index into fontFiles for the font being previewed or applied, so it must stay within 0..19.
     * It is copied from the selected sticker's FrameInfo width slot when the font tab opens and
     * written back there when a font row is tapped.
     */
    private int fontIndex;
    private ImageView confirmImage;
    /**
     * Layer that holds the text canvas and, above it, every image sticker; addSticker adds to it
     * and a sticker's delete action removes from it.
     */
    private RelativeLayout bottomBar;
    private File cacheDir;
    private LinearLayout stickerPanel;
    private boolean isFrameLoading;
    private LinearLayout adjustPanel;
    private EditAdapter framesAdapter;
    /**
     * Text options card. Its visibility is the test for whether text editing is active:
     * closeEditPanels, resetToHome and the sticker callbacks all check it before changing panels.
     */
    private CardView bgCard;
    private RecyclerView filtersRecycler;
    private RelativeLayout opacityPanel;
    /**
     * Set by the text watcher while an existing sticker is edited: true once the typed text
     * differs from the sticker's stored name, which tells done_text_dialog to re-render the
     * sticker instead of only closing the dialog.
     */
    private boolean isFilterMode;
    private ImageView backgroundPreview;
    /**
     * Index of the selected filter in editorView, restored from saved state. When it is above 0
     * after an image load, the filter is applied again through onFilterSelected instead of showing
     * the plain bitmap.
     */
    private int filterPosition;
    /**
     * Card holding the color, shadow and font sub-panels; exactly one of the three is made visible
     * by the adjust, opacity and font buttons.
     */
    private CardView filterCard;
    private boolean bgPageVisible;
    /**
     * Square area holding photo, frame and stickers. The layout listener sizes it to frame_size,
     * and captureView draws this view when the result is saved.
     */
    private RelativeLayout imageContainer;
    private boolean filterPageVisible;
    private Dialog exitDialog;
    /**
     * Folder for this category's downloaded frames, chosen in onCreate from the category;
     * loadImageList, refreshFileList and downloadFrame all read it.
     */
    private String folderPath;
    /**
     * Offline icons of the remote frames, index-aligned with fileNames; refreshFileList copies
     * entry i into missingIds when file i is absent.
     */
    private Integer[] frameIconIds;
    private EditTextBackEvent editText;
    private Dialog framesDialog;
    /**
     * FrameInfo of the selected text sticker. Tool callbacks write slider and color values into it
     * and refreshToolValues reads them back to place the sliders, so it must be non-null before
     * any text tool is used.
     */
    private FrameInfo fontPicker;
    /**
     * The selected TextSticker, kept in step with fontPicker by the canvas listener set in
     * applyTextStyle, and the target of every text color, shadow and font change.
     */
    private TextSticker onlineStickerLoader;
    /**
     * Canvas view that holds the text stickers. onCreate adds it to bottomBar first, so image
     * stickers added later by addSticker are drawn above it.
     */
    private StickerCanvas onlineFrameLoader;
    private TwoLineSeekBar contrastSeekBar;
    private TwoLineSeekBar brightnessSeekBar;
    /**
     * Progress dialog shown by BitmapProcessTask while one frame downloads; frameTask is the one
     * shown while the photo is decoded or filtered.
     */
    private LoadingDialog downloadDialog;
    private TwoLineSeekBar saturationSeekBar;
    private LoadingDialog frameTask;
    private TwoLineSeekBar hueSeek;
    private View doneButton;
    /**
     * Bundled frames of the chosen category; their count marks where downloaded frames begin in
     * the frame strip.
     */
    private Integer[] defaultFrames;
    private View cancelButton;
    /**
     * Remote frame URLs of the chosen category, read as a list parallel to frameIconIds.
     */
    private String[] fileNames;
    private LinearLayout editLayout;
    private TextView contrastValueText;
    private TextView brightnessValueText;
    private TextView labelSticker;
    private TextView hueValueText;
    private Dialog textDialog;
    Dialog inputDialog;
    /**
     * False until the first FrameDownloadTask finishes. Its doInBackground and onPostExecute both
     * check it, so the filter adapter, the frame lists and the frame preview are set up once,
     * while later photo loads only replace the image.
     */
    boolean isFramesVisible;
    private Animation buttonAnimation;
    /**
     * Filter strip adapter, created by the first FrameDownloadTask; loadImage's error handler and
     * onSaveInstanceState read its selection, so both depend on that first load having run.
     */
    private FilterAdapter editorView;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    /**
     * Set after a frame download succeeds; onBackPressed then returns RESULT_OK so the caller can
     * tell that the frame folder changed.
     */
    private boolean frameDownloaded;
    private FrameDownloadTask frameLoadTask;
    /**
     * Horizontal frame strip, shown and hidden by the frame button through bgPageVisible.
     */
    private RecyclerView bgRecycler;
    private BitmapProcessTask downloadTask;
    /**
     * Filter panel, shown and hidden by the filter button through filterPageVisible.
     */
    private RelativeLayout container;
    /**
     * Absolute paths of frame images already saved in folderPath, sorted by FileNameComparator and
     * refilled by loadImageList. They follow the bundled frames in the strip, so position
     * defaultFrames.length + i maps to selectedPaths.get(i).
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private PageType currentPage = PageType.HOME_PAGE;

    /**
     * Bundled frames 1 to 8. onCreate uses this set as the bundled frames of the flower category;
     * each other category has its own eight-entry set below, and applyFrameMargins keeps eight
     * position cases 0..7 per category to match.
     */
    private final Integer[] frameResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.frame1, galsavio.new_year_2015_fireworks.R.drawable.frame2,
            galsavio.new_year_2015_fireworks.R.drawable.frame3, galsavio.new_year_2015_fireworks.R.drawable.frame4,
            galsavio.new_year_2015_fireworks.R.drawable.frame5, galsavio.new_year_2015_fireworks.R.drawable.frame6,
            galsavio.new_year_2015_fireworks.R.drawable.frame7, galsavio.new_year_2015_fireworks.R.drawable.frame8
    };

    private final Integer[] birthdayResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.birthday_1, galsavio.new_year_2015_fireworks.R.drawable.birthday_2,
            galsavio.new_year_2015_fireworks.R.drawable.birthday_3, galsavio.new_year_2015_fireworks.R.drawable.birthday_4,
            galsavio.new_year_2015_fireworks.R.drawable.birthday_5, galsavio.new_year_2015_fireworks.R.drawable.birthday_6,
            galsavio.new_year_2015_fireworks.R.drawable.birthday_7, galsavio.new_year_2015_fireworks.R.drawable.birthday_8
    };

    private final Integer[] loveResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.love_1, galsavio.new_year_2015_fireworks.R.drawable.love_2,
            galsavio.new_year_2015_fireworks.R.drawable.love_3, galsavio.new_year_2015_fireworks.R.drawable.love_4,
            galsavio.new_year_2015_fireworks.R.drawable.love_5, galsavio.new_year_2015_fireworks.R.drawable.love_6,
            galsavio.new_year_2015_fireworks.R.drawable.love_7, galsavio.new_year_2015_fireworks.R.drawable.love_8
    };

    private final Integer[] morningResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.morning_1, galsavio.new_year_2015_fireworks.R.drawable.morning_2,
            galsavio.new_year_2015_fireworks.R.drawable.morning_3, galsavio.new_year_2015_fireworks.R.drawable.morning_4,
            galsavio.new_year_2015_fireworks.R.drawable.morning_5, galsavio.new_year_2015_fireworks.R.drawable.morning_6,
            galsavio.new_year_2015_fireworks.R.drawable.morning_7, galsavio.new_year_2015_fireworks.R.drawable.morning_8
    };

    private final Integer[] funnyResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.funny_1, galsavio.new_year_2015_fireworks.R.drawable.funny_2,
            galsavio.new_year_2015_fireworks.R.drawable.funny_3, galsavio.new_year_2015_fireworks.R.drawable.funny_4,
            galsavio.new_year_2015_fireworks.R.drawable.funny_5, galsavio.new_year_2015_fireworks.R.drawable.funny_6,
            galsavio.new_year_2015_fireworks.R.drawable.funny_7, galsavio.new_year_2015_fireworks.R.drawable.funny_8
    };

    private final Integer[] hoardingResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_1, galsavio.new_year_2015_fireworks.R.drawable.hoarding_2,
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_3, galsavio.new_year_2015_fireworks.R.drawable.hoarding_4,
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_5, galsavio.new_year_2015_fireworks.R.drawable.hoarding_6,
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_7, galsavio.new_year_2015_fireworks.R.drawable.hoarding_8
    };

    private final Integer[] weddingResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.wedding_1, galsavio.new_year_2015_fireworks.R.drawable.wedding_2,
            galsavio.new_year_2015_fireworks.R.drawable.wedding_3, galsavio.new_year_2015_fireworks.R.drawable.wedding_4,
            galsavio.new_year_2015_fireworks.R.drawable.wedding_5, galsavio.new_year_2015_fireworks.R.drawable.wedding_6,
            galsavio.new_year_2015_fireworks.R.drawable.wedding_7, galsavio.new_year_2015_fireworks.R.drawable.wedding_8
    };

    private final Integer[] creativeResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.creative_1, galsavio.new_year_2015_fireworks.R.drawable.creative_2,
            galsavio.new_year_2015_fireworks.R.drawable.creative_3, galsavio.new_year_2015_fireworks.R.drawable.creative_4,
            galsavio.new_year_2015_fireworks.R.drawable.creative_5, galsavio.new_year_2015_fireworks.R.drawable.creative_6,
            galsavio.new_year_2015_fireworks.R.drawable.creative_7, galsavio.new_year_2015_fireworks.R.drawable.creative_8
    };

    /**
     * Icon resource ids of remote frames whose file is not yet in folderPath. refreshFileList
     * fills this and frameName together, so index i of both lists always refers to the same frame.
     */
    private final ArrayList<Integer> missingIds = new ArrayList<>();
    /**
     * URLs paired with missingIds. BitmapProcessTask takes the URL at the index it is given, so
     * that index counts within this list, not within the frame strip.
     */
    private final ArrayList<String> frameName = new ArrayList<>();

    // Remote frames 9 to 20 of each category
    private final String[] morningFrameUrls = {
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_9.png", "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_10.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_11.png", "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_12.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_13.png", "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_14.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_15.png", "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_16.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_17.png", "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_18.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_19.png", "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_20.png"
    };

    /**
     * Like every URL array here, paired by index with the offline icon array of the same category
     * (funnyFrames for this one); refreshFileList compares only the part after the last slash with
     * the names of files in the local folder.
     */
    private final String[] funnyFrameUrls = {
            "https://frames.example/photoframes/funny_photoframes/funny_9.png", "https://frames.example/photoframes/funny_photoframes/funny_10.png",
            "https://frames.example/photoframes/funny_photoframes/funny_11.png", "https://frames.example/photoframes/funny_photoframes/funny_12.png",
            "https://frames.example/photoframes/funny_photoframes/funny_13.png", "https://frames.example/photoframes/funny_photoframes/funny_14.png",
            "https://frames.example/photoframes/funny_photoframes/funny_15.png", "https://frames.example/photoframes/funny_photoframes/funny_16.png",
            "https://frames.example/photoframes/funny_photoframes/funny_17.png", "https://frames.example/photoframes/funny_photoframes/funny_18.png",
            "https://frames.example/photoframes/funny_photoframes/funny_19.png", "https://frames.example/photoframes/funny_photoframes/funny_20.png"
    };

    private final String[] hoardingFrameUrls = {
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_9.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_10.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_11.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_12.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_13.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_14.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_15.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_16.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_17.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_18.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_19.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_20.png"
    };

    private final String[] weddingFrameUrls = {
            "https://frames.example/photoframes/wedding_photoframes/wedding_9.png", "https://frames.example/photoframes/wedding_photoframes/wedding_10.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_11.png", "https://frames.example/photoframes/wedding_photoframes/wedding_12.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_13.png", "https://frames.example/photoframes/wedding_photoframes/wedding_14.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_15.png", "https://frames.example/photoframes/wedding_photoframes/wedding_16.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_17.png", "https://frames.example/photoframes/wedding_photoframes/wedding_18.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_19.png", "https://frames.example/photoframes/wedding_photoframes/wedding_20.png"
    };

    private final String[] creativeFrameUrls = {
            "https://frames.example/photoframes/creative_photoframes/creative_9.png", "https://frames.example/photoframes/creative_photoframes/creative_10.png",
            "https://frames.example/photoframes/creative_photoframes/creative_11.png", "https://frames.example/photoframes/creative_photoframes/creative_12.png",
            "https://frames.example/photoframes/creative_photoframes/creative_13.png", "https://frames.example/photoframes/creative_photoframes/creative_14.png",
            "https://frames.example/photoframes/creative_photoframes/creative_15.png", "https://frames.example/photoframes/creative_photoframes/creative_16.png",
            "https://frames.example/photoframes/creative_photoframes/creative_17.png", "https://frames.example/photoframes/creative_photoframes/creative_18.png",
            "https://frames.example/photoframes/creative_photoframes/creative_19.png", "https://frames.example/photoframes/creative_photoframes/creative_20.png"
    };

    private final String[] flowerFrameUrls = {
            "https://frames.example/photoframes/flower_photoframes/flower_9.png", "https://frames.example/photoframes/flower_photoframes/flower_10.png",
            "https://frames.example/photoframes/flower_photoframes/flower_11.png", "https://frames.example/photoframes/flower_photoframes/flower_12.png",
            "https://frames.example/photoframes/flower_photoframes/flower_13.png", "https://frames.example/photoframes/flower_photoframes/flower_14.png",
            "https://frames.example/photoframes/flower_photoframes/flower_15.png", "https://frames.example/photoframes/flower_photoframes/flower_16.png",
            "https://frames.example/photoframes/flower_photoframes/flower_17.png", "https://frames.example/photoframes/flower_photoframes/flower_18.png",
            "https://frames.example/photoframes/flower_photoframes/flower_19.png", "https://frames.example/photoframes/flower_photoframes/flower_20.png"
    };

    private final String[] birthdayFrameUrls = {
            "https://frames.example/photoframes/birthday_photoframes/birthday_9.png", "https://frames.example/photoframes/birthday_photoframes/birthday_10.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_11.png", "https://frames.example/photoframes/birthday_photoframes/birthday_12.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_13.png", "https://frames.example/photoframes/birthday_photoframes/birthday_14.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_15.png", "https://frames.example/photoframes/birthday_photoframes/birthday_16.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_17.png", "https://frames.example/photoframes/birthday_photoframes/birthday_18.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_19.png", "https://frames.example/photoframes/birthday_photoframes/birthday_20.png"
    };

    private final String[] loveFrameUrls = {
            "https://frames.example/photoframes/love_photoframes/love_9.png", "https://frames.example/photoframes/love_photoframes/love_10.png",
            "https://frames.example/photoframes/love_photoframes/love_11.png", "https://frames.example/photoframes/love_photoframes/love_12.png",
            "https://frames.example/photoframes/love_photoframes/love_13.png", "https://frames.example/photoframes/love_photoframes/love_14.png",
            "https://frames.example/photoframes/love_photoframes/love_15.png", "https://frames.example/photoframes/love_photoframes/love_16.png",
            "https://frames.example/photoframes/love_photoframes/love_17.png", "https://frames.example/photoframes/love_photoframes/love_18.png",
            "https://frames.example/photoframes/love_photoframes/love_19.png", "https://frames.example/photoframes/love_photoframes/love_20.png"
    };

    /**
     * Icons shown for flower frames not yet downloaded, index-aligned with flowerFrameUrls;
     * FrameDownloadTask also uses these ids as keys of frameNameMap.
     */
    private final Integer[] flowerOfflineResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline9, galsavio.new_year_2015_fireworks.R.drawable.flower_offline10,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline11, galsavio.new_year_2015_fireworks.R.drawable.flower_offline12,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline13, galsavio.new_year_2015_fireworks.R.drawable.flower_offline14,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline15, galsavio.new_year_2015_fireworks.R.drawable.flower_offline16,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline17, galsavio.new_year_2015_fireworks.R.drawable.flower_offline18,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline19, galsavio.new_year_2015_fireworks.R.drawable.flower_offline20
    };

    private RelativeLayout rootLayout;

    /**
     * Offline icons for birthday frames 9 to 20 in the same order as birthdayFrameUrls; the arrays
     * of the other categories below keep the same twelve-entry order.
     */
    private final Integer[] birthdayFrames = {
            R.drawable.birthday_offline9,
            R.drawable.birthday_offline10,
            R.drawable.birthday_offline11,
            R.drawable.birthday_offline12,
            R.drawable.birthday_offline13,
            R.drawable.birthday_offline14,
            R.drawable.birthday_offline15,
            R.drawable.birthday_offline16,
            R.drawable.birthday_offline17,
            R.drawable.birthday_offline18,
            R.drawable.birthday_offline19,
            R.drawable.birthday_offline20
    };

    private final Integer[] loveFrames = {
            R.drawable.love_offline9,
            R.drawable.love_offline10,
            R.drawable.love_offline11,
            R.drawable.love_offline12,
            R.drawable.love_offline13,
            R.drawable.love_offline14,
            R.drawable.love_offline15,
            R.drawable.love_offline16,
            // same frame as the birthday set
            R.drawable.birthday_offline17,
            R.drawable.love_offline18,
            R.drawable.love_offline19,
            R.drawable.love_offline20,
    };

    private final Integer[] morningFrames = {
            R.drawable.morning_offline9,
            R.drawable.morning_offline10,
            R.drawable.morning_offline11,
            R.drawable.morning_offline12,
            R.drawable.morning_offline13,
            R.drawable.morning_offline14,
            R.drawable.morning_offline15,
            R.drawable.morning_offline16,
            R.drawable.morning_offline17,
            R.drawable.morning_offline18,
            R.drawable.morning_offline19,
            R.drawable.morning_offline20,
    };

    private final Integer[] funnyFrames = {
            R.drawable.funny_offline9,
            R.drawable.funny_offline10,
            R.drawable.funny_offline11,
            R.drawable.funny_offline12,
            R.drawable.funny_offline13,
            R.drawable.funny_offline14,
            R.drawable.funny_offline15,
            R.drawable.funny_offline16,
            R.drawable.funny_offline17,
            R.drawable.funny_offline18,
            R.drawable.funny_offline19,
            R.drawable.funny_offline20,
    };

    private final Integer[] hoardingFrames = {
            R.drawable.hoarding_offline9,
            R.drawable.hoarding_offline10,
            R.drawable.hoarding_offline11,
            R.drawable.hoarding_offline12,
            R.drawable.hoarding_offline13,
            R.drawable.hoarding_offline14,
            R.drawable.hoarding_offline15,
            R.drawable.hoarding_offline16,
            R.drawable.hoarding_offline17,
            R.drawable.hoarding_offline18,
            R.drawable.hoarding_offline19,
            R.drawable.hoarding_offline20,
    };

    private final Integer[] weddingFrames = {
            R.drawable.wedding_offline9,
            R.drawable.wedding_offline10,
            R.drawable.wedding_offline11,
            R.drawable.wedding_offline12,
            R.drawable.wedding_offline13,
            R.drawable.wedding_offline14,
            R.drawable.wedding_offline15,
            R.drawable.wedding_offline16,
            R.drawable.wedding_offline17,
            R.drawable.wedding_offline18,
            R.drawable.wedding_offline19,
            R.drawable.wedding_offline20,
    };

    private final Integer[] creativeFrames = {
            R.drawable.creative_offline9,
            R.drawable.creative_offline10,
            R.drawable.creative_offline11,
            R.drawable.creative_offline12,
            R.drawable.creative_offline13,
            R.drawable.creative_offline14,
            R.drawable.creative_offline15,
            R.drawable.creative_offline16,
            R.drawable.creative_offline17,
            R.drawable.creative_offline18,
            R.drawable.creative_offline19,
            R.drawable.creative_offline20,
    };

    /**
     * Used as the x and y offset of the preview text shadow, while the radius is fixed at 1.5. New
     * text stickers also store it as their scale, so the shadow slider opens at 0.9 × 10 = 9.
     */
    private float shadowRadius = 0.9f;

    /**
     * Initial value stored in a new sticker's FrameInfo x slot, which the text color slider later
     * reads back as its progress; shadowPaddingBottom plays the same role for the shadow color
     * slider through the y slot.
     */
    private int shadowPaddingLeft = 1791;

    private int shadowPaddingBottom = 1791;

    /**
     * Updated by the shadow color slider and used by the shadow slider for the preview; new
     * stickers store its value in their z-order slot when created.
     */
    private int shadowColor = 0xffffffff;

    /**
     * Shadow color of the preview text, copied into each new sticker's border color slot, which
     * applyTextStyle passes on to setShadowLayer.
     */
    private int fontShadowColor = 0xffffffff;

    /**
     * Asset file names under fonts/, indexed by fontIndex and by the FrameInfo width slot. The
     * font list shows one row per entry, so this length sets the 20 choices; asset names are
     * case-sensitive, hence the mixed extensions.
     */
    private final String[] fontFiles = {
            "font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf",
            "font6.ttf", "font7.ttf", "font8.TTF", "font9.ttf", "font10.otf",
            "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf", "font15.ttf",
            "font16.TTF", "font17.TTF", "font18.ttf", "font19.ttf", "font20.ttf"
    };

    /**
     * Everything the frame strip shows, in strip order: bundled resource ids, then downloaded file
     * paths, then ids of frames still to download with their labels. report reads file paths from
     * it by position.
     */
    private final ArrayList<ValueHolder> frameItems = new ArrayList<>();

    /**
     * Maps each remote frame's icon id to the label "Free" or "Unlock". It is filled once in
     * FrameDownloadTask and attached to strip items by initAdapter and buildFrameList.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, String> frameNameMap = new HashMap<>();

    private boolean isLooping = true;

    /**
     * Side length in pixels of the square photo area, set once by the global layout listener.
     * Every margin in applyFrameMargins scales with it, so all margins come out 0 until that first
     * layout.
     */
    private int frame_size;

    private TwoLineSeekBar seekbar_opacity;

    /**
     * Loading dialog shown by showVideoLoadingDialog while no rewarded ad is ready; created bare
     * in onCreate and given its content each time it is shown.
     */
    Dialog dialog;
    boolean isInitialized;
    private Animation bounceAnimation;
    private Animation fadeAnimation;

    /**
     * Adjustment values restored from saved state and applied to their sliders after the next
     * image load; 0 means the slider keeps the value the load reset it to. endScale holds the hue.
     */
    private float brightness;
    private float contrast;
    private float saturation;
    private float endScale;
    /**
     * Strip position of the chosen frame or, for a frame still to download, its index among those
     * frames; downloadFrame and onSaveInstanceState both read it.
     */
    int framePosition;
    /**
     * isCropping is true while the photo picker is open; it is saved under the key
     * "isResultProcessStarted" and, when true, also makes onSaveInstanceState write
     * isActivityResult, which onActivityResult reads after a recreation.
     */
    private boolean isActivityResult, isCropping;
    private boolean isResultProcessStarted;
    private Animation fadeAnimation2;
    private Animation zoomExitAnimation;
    private float shadowOffset;
    private int backgroundColor;
    private int fillColor;
    private int outlineColor;
    private boolean ready;

    /**
     * Layout inside the square area whose margins applyFrameMargins sets per frame, so its content
     * fills the rectangle left after the four margins.
     */
    private RelativeLayout frame_layout;

    /**
     * Starts MyShareActivity with the saved image as a Parcelable under "media_object" and isFrom
     * false; a failure to start is printed and the user stays on this screen.
     */
    private void openShare(Media object) {
        try {
            Intent mediaStoreActivity = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("media_object", object);
            mediaStoreActivity.putExtras(bundle);
            mediaStoreActivity.putExtra("isFrom", false);
            startActivity(mediaStoreActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the current image sticker out of edit mode; does nothing when no image sticker has
     * been selected yet.
     */
    private void clearEditState() {
        if (currentText != null) {
            currentText.setInEdit(false);
        }
    }

    // Collects the frames whose files are not yet in the local folder.
    private void refreshFileList() {
        // frameIconIds and fileNames are read as parallel arrays. fileNames must be at least as long as
        // frameIconIds, and only fileNames's length bounds the loop.
        try {
            // Both lists are rebuilt from scratch on every call, so a frame downloaded since the
            // last call drops out of them.
            missingIds.clear();
            frameName.clear();
            // The folder is created when absent, so a first run lists an empty folder and takes
            // the all-missing branch.
            File yourgiftDir = new File(folderPath);
            if (!yourgiftDir.exists()) {
                yourgiftDir.mkdirs();
            }

            final File[] onlyGifFiles = yourgiftDir.listFiles();

            // listFiles returns null when the folder cannot be listed, which is handled like an
            // empty folder: every remote frame counts as missing. Example: birthday with an empty
            // folder gives 12 icons in missingIds and 12 URLs in frameName.
            if (onlyGifFiles == null || onlyGifFiles.length == 0) {

                Collections.addAll(missingIds, frameIconIds);
                Collections.addAll(frameName, fileNames);

            } else {

                // matchFound is reset at the end of every outer pass, so one found file does not
                // mark the following entries as present.
                boolean matchFound = false;

                for (int i = 0; i < fileNames.length; i++) {

                    for (final File localFile : onlyGifFiles) {

                        // Only the last path segment is compared, case included. Example: a URL
                        // ending in "/love_12.png" gives "love_12.png", which matches a local file
                        // of exactly that name and no other.
                        final String localFileName = fileNames[i].substring(fileNames[i].lastIndexOf("/") + 1);

                        if (localFileName.equals(localFile.getName())) {
                            matchFound = true;
                            break;
                        }
                    }

                    // Unmatched entries keep their relative order. Example: with files 9 and 12
                    // present, both lists hold frames 10, 11 and 13 to 20, ten entries each,
                    // aligned index by index.
                    if (!matchFound) {
                        missingIds.add(frameIconIds[i]);
                        frameName.add(fileNames[i]);
                    } else {
                        matchFound = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the dialog text into mTextPreview with the chosen font and shadow, then after 300 ms
     * uses the preview's measured size either to build and add a new TextSticker
     * (isStickerCreation true) or to resize and re-text the selected one. Callers reach it from
     * done_text_dialog, which has already rejected blank text.
     */
    private void updateTextPreview(boolean isStickerCreation) {
        if (editText.getText() != null) {
            mTextPreview.setText(editText.getText().toString());
        }
        // The preview is always sized at 60, so the sticker's bitmap size depends on the text and
        // font, not on any slider.
        mTextPreview.setTextSize(60);
        // Radius 1.5 with both offsets taken from shadowRadius; the shadow slider later replaces
        // these offsets with its own value.
        mTextPreview.setShadowLayer(1.5f, shadowRadius, shadowRadius, fontShadowColor);
        // fontIndex indexes fontFiles, so it must stay in 0..19. Asset names are case-sensitive, so
        // entries such as "font4.TTF" must match the real file names exactly.
        mTextPreview.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]));

        // Delayed so the preview has been measured with the new text and font.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // FrameInfo setters serve as slots whose names differ from the values stored: alpha
            // holds the sticker width, color its height, width the font index, zOrder a color,
            // borderColor the shadow color and angle the preview alpha. Every reader of FrameInfo
            // in this activity uses the same mapping, so a new setter call must follow it.
            if (isStickerCreation) {
                FrameInfo frameInfo = new FrameInfo();
                if (editText.getText() != null) {
                    frameInfo.setName(editText.getText().toString());
                }
                frameInfo.setXPosition(shadowPaddingLeft);
                frameInfo.setYPosition(shadowPaddingBottom);
                frameInfo.setRotation(60);
                frameInfo.setScale(shadowRadius);
                // Width is the preview width plus a twentieth of the screen width. Example: a
                // preview measuring 400 px on a 1080 px screen gives 400 + 54 = 454 px.
                frameInfo.setAlpha(mTextPreview.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                frameInfo.setColor(mTextPreview.getMeasuredHeight());
                frameInfo.setBorderColor(fontShadowColor);
                frameInfo.setShadowRadius(mTextPreview.getShadowRadius());
                frameInfo.setOpacity(mTextPreview.getShadowDx());
                frameInfo.setPadding(mTextPreview.getShadowDy());
                frameInfo.setWidth(fontIndex);
                frameInfo.setZOrder(shadowColor);
                frameInfo.setAngle(mTextPreview.getAlpha());
                // The constructor receives width, height and the value 60 stored in the rotation
                // slot above; applyTextStyle then styles the sticker and adds it to the canvas.
                applyTextStyle(new TextSticker(getApplicationContext(), frameInfo.getAlpha(), frameInfo.getColor(), frameInfo.getRotation()), frameInfo);
                // Unlocked so the newly added sticker can be moved and selected right away.
                onlineFrameLoader.setLocked(false);

            } else {
                // Edit path: the selected sticker is updated in place rather than replaced, and
                // its FrameInfo receives the new text, size and shadow values.
                onlineFrameLoader.updateSticker(onlineStickerLoader);
                if (editText.getText() != null) {
                    fontPicker.setName(editText.getText().toString());
                }
                fontPicker.setAlpha(mTextPreview.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                fontPicker.setColor(mTextPreview.getMeasuredHeight());
                fontPicker.setShadowRadius(mTextPreview.getShadowRadius());
                fontPicker.setOpacity(mTextPreview.getShadowDx());
                fontPicker.setPadding(mTextPreview.getShadowDy());
                onlineStickerLoader.setText(editText.getText().toString());
                // Same width rule as the creation path, so an edited sticker is sized like a
                // freshly created one with the same text.
                onlineStickerLoader.setSize(mTextPreview.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, mTextPreview.getMeasuredHeight());
                onlineStickerLoader.refresh();
                onlineFrameLoader.invalidate();
            }
        }, 300);
    }

    // Retries with a larger sample size when the bitmap does not fit in memory.
    private void loadResourceImage(int imageResourceId, final int scaleFactor) {
        // Each OutOfMemoryError recurses with a sample size larger by 2; report starts at 2, so
        // the steps are 2, 4, 6 and so on. Any other exception ends the attempt and leaves the
        // previous frame image shown.
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = scaleFactor;
            Bitmap sampledBitmap = BitmapFactory.decodeResource(getResources(), imageResourceId, bitmapOptions);
            previewImage.setImageBitmap(sampledBitmap);

        } catch (final OutOfMemoryError oomException) {
            loadResourceImage(imageResourceId, scaleFactor + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File counterpart of loadResourceImage: each OutOfMemoryError retries with double the sample
     * size, so from 2 the steps are 2, 4, 8, each cutting the pixel count to a quarter. A decode
     * that returns null clears the preview.
     */
    private void loadFileImage(final String filePath, int scaleFactor) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scaleFactor;
            Bitmap bm = BitmapFactory.decodeFile(filePath, options);
            previewImage.setImageBitmap(bm);

        } catch (final OutOfMemoryError ooe) {
            loadFileImage(filePath, scaleFactor * 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes with a sample size of 2^scaleFactor.
    private Bitmap decodeSampledStream(InputStream inputStream, int scaleFactor) {
        // Example: scaleFactor 1 gives inSampleSize 2, and each OutOfMemoryError recursion doubles
        // it to 4, 8 and so on. Any other exception returns null.
        Bitmap sampledBitmap = null;

        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = (int) Math.pow(2, scaleFactor);
            sampledBitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
        } catch (final OutOfMemoryError oomException) {
            sampledBitmap = decodeSampledStream(inputStream, scaleFactor + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sampledBitmap;
    }

    /**
     * Makes the given image sticker the one in edit mode. The text canvas is unlocked and its
     * selection cleared first, so a text sticker and an image sticker are not shown selected at
     * once.
     */
    private void selectText(StickerImageView textToSelect) {

        try {

            onlineFrameLoader.setLocked(false);
            onlineFrameLoader.clearSelection();
            if (currentText != null) {
                currentText.setInEdit(false);
            }
            currentText = textToSelect;
            currentText.setInEdit(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a filter strip index to its FilterType: 0 is Normal and n in 1..20 is Filter n, the
     * order in which FrameDownloadTask adds items to editorView. loadImage's error path uses it to
     * show the previous filter again; any other index returns without change.
     */
    private void applyFilterType(CurvedImageView imageView, int filterIndex) {

        try {
            switch (filterIndex) {
                case 0:
                    imageView.setType(FilterType.Normal);
                    break;
                case 1:
                    imageView.setType(FilterType.Filter1);
                    break;
                case 2:
                    imageView.setType(FilterType.Filter2);
                    break;
                case 3:
                    imageView.setType(FilterType.Filter3);
                    break;
                case 4:
                    imageView.setType(FilterType.Filter4);
                    break;
                case 5:
                    imageView.setType(FilterType.Filter5);
                    break;
                case 6:
                    imageView.setType(FilterType.Filter6);
                    break;
                case 7:
                    imageView.setType(FilterType.Filter7);
                    break;
                case 8:
                    imageView.setType(FilterType.Filter8);
                    break;
                case 9:
                    imageView.setType(FilterType.Filter9);
                    break;
                case 10:
                    imageView.setType(FilterType.Filter10);
                    break;
                case 11:
                    imageView.setType(FilterType.Filter11);
                    break;
                case 12:
                    imageView.setType(FilterType.Filter12);
                    break;
                case 13:
                    imageView.setType(FilterType.Filter13);
                    break;
                case 14:
                    imageView.setType(FilterType.Filter14);
                    break;
                case 15:
                    imageView.setType(FilterType.Filter15);
                    break;
                case 16:
                    imageView.setType(FilterType.Filter16);
                    break;
                case 17:
                    imageView.setType(FilterType.Filter17);
                    break;
                case 18:
                    imageView.setType(FilterType.Filter18);
                    break;
                case 19:
                    imageView.setType(FilterType.Filter19);
                    break;
                case 20:
                    imageView.setType(FilterType.Filter20);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Margins are given on a 600-unit reference frame and scaled to frame_size.
    private void applyFrameMargins(int position, String framePath) {
        // Example: frame_size 1080 with birthday bundled frame 0 gives left 1080 × 291 / 600 =
        // 523, top 199, right 135 and bottom 451, integer division dropping fractions. Multiplying
        // before dividing keeps the proportion even for small sizes.
        try {
            int left = 0, top = 0, right = 0, bottom = 0;

            // Bundled frames (framePath empty) are looked up by position 0..7 and downloaded ones
            // by file name. A category, position or name with no case leaves all four margins at
            // 0, so the content fills the square. category must be non-null: a switch on a null
            // String throws, and the catch then leaves the layout unchanged.
            switch (category) {
                case "birthday":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 291 / 600;
                                top = frame_size * 111 / 600;
                                right = frame_size * 75 / 600;
                                bottom = frame_size * 251 / 600;
                                break;
                            case 1:
                                left = frame_size * 278 / 600;
                                top = frame_size * 67 / 600;
                                right = frame_size * 79 / 600;
                                bottom = frame_size * 297 / 600;
                                break;
                            case 2:
                                left = frame_size * 79 / 600;
                                top = frame_size * 128 / 600;
                                right = frame_size * 244 / 600;
                                bottom = frame_size * 163 / 600;
                                break;
                            case 3:
                                left = frame_size * 100 / 600;
                                top = frame_size * 113 / 600;
                                right = frame_size * 210 / 600;
                                bottom = frame_size * 209 / 600;
                                break;
                            case 4:
                                left = frame_size * 290 / 600;
                                top = frame_size * 107 / 600;
                                right = frame_size * 47 / 600;
                                bottom = frame_size * 238 / 600;
                                break;
                            case 5:
                                left = frame_size * 124 / 600;
                                top = frame_size * 178 / 600;
                                right = frame_size * 230 / 600;
                                bottom = frame_size * 168 / 600;
                                break;
                            case 6:
                                left = frame_size * 95 / 600;
                                top = frame_size * 148 / 600;
                                right = frame_size * 233 / 600;
                                bottom = frame_size * 184 / 600;
                                break;
                            case 7:
                                left = frame_size * 183 / 600;
                                top = frame_size * 116 / 600;
                                right = frame_size * 145 / 600;
                                bottom = frame_size * 215 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "birthday_9.png":
                            left = frame_size * 259 / 600;
                            top = frame_size * 115 / 600;
                            right = frame_size * 94 / 600;
                            bottom = frame_size * 237 / 600;
                            break;
                        case "birthday_10.png":
                            left = frame_size * 85 / 600;
                            top = frame_size * 83 / 600;
                            right = frame_size * 81 / 600;
                            bottom = frame_size * 78 / 600;
                            break;
                        case "birthday_11.png":
                            left = frame_size * 162 / 600;
                            top = frame_size * 106 / 600;
                            right = frame_size * 170 / 600;
                            bottom = frame_size * 123 / 600;
                            break;
                        case "birthday_12.png":
                            left = frame_size * 204 / 600;
                            top = frame_size * 89 / 600;
                            right = frame_size * 67 / 600;
                            bottom = frame_size * 181 / 600;
                            break;
                        case "birthday_13.png":
                            left = frame_size * 182 / 600;
                            top = frame_size * 109 / 600;
                            right = frame_size * 164 / 600;
                            bottom = frame_size * 165 / 600;
                            break;
                        case "birthday_14.png":
                            left = frame_size * 179 / 600;
                            top = frame_size * 175 / 600;
                            right = frame_size * 131 / 600;
                            bottom = frame_size * 61 / 600;
                            break;
                        case "birthday_15.png":
                            left = frame_size * 146 / 600;
                            top = frame_size * 109 / 600;
                            right = frame_size * 149 / 600;
                            bottom = frame_size * 114 / 600;
                            break;
                        case "birthday_16.png":
                            left = frame_size * 140 / 600;
                            top = frame_size * 115 / 600;
                            right = frame_size * 148 / 600;
                            bottom = frame_size * 131 / 600;
                            break;
                        case "birthday_17.png":
                            left = frame_size * 296 / 600;
                            top = frame_size * 261 / 600;
                            right = frame_size * 99 / 600;
                            bottom = frame_size * 67 / 600;
                            break;
                        case "birthday_18.png":
                            left = frame_size * 151 / 600;
                            top = frame_size * 114 / 600;
                            right = frame_size * 146 / 600;
                            bottom = frame_size * 118 / 600;
                            break;
                        case "birthday_19.png":
                            left = frame_size * 94 / 600;
                            top = frame_size * 99 / 600;
                            right = frame_size * 99 / 600;
                            bottom = frame_size * 96 / 600;
                            break;
                        case "birthday_20.png":
                            left = frame_size * 253 / 600;
                            top = frame_size * 159 / 600;
                            right = frame_size * 58 / 600;
                            bottom = frame_size * 86 / 600;
                            break;
                    }
                    break;
                case "love":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 165 / 600;
                                top = frame_size * 56 / 600;
                                right = frame_size * 100 / 600;
                                bottom = frame_size * 202 / 600;
                                break;
                            case 1:
                                left = frame_size * 224 / 600;
                                top = frame_size * 43 / 600;
                                right = frame_size * 44 / 600;
                                bottom = frame_size * 234 / 600;
                                break;
                            case 2:
                                left = frame_size * 145 / 600;
                                top = frame_size * 92 / 600;
                                right = frame_size * 134 / 600;
                                bottom = frame_size * 230 / 600;
                                break;
                            case 3:
                                left = frame_size * 92 / 600;
                                top = frame_size * 155 / 600;
                                right = frame_size * 154 / 600;
                                bottom = frame_size * 109 / 600;
                                break;
                            case 4:
                                left = frame_size * 219 / 600;
                                top = frame_size * 111 / 600;
                                right = frame_size * 74 / 600;
                                bottom = frame_size * 203 / 600;
                                break;
                            case 5:
                                left = frame_size * 207 / 600;
                                top = frame_size * 186 / 600;
                                right = frame_size * 31 / 600;
                                bottom = frame_size * 130 / 600;
                                break;
                            case 6:
                                left = frame_size * 203 / 600;
                                top = frame_size * 59 / 600;
                                right = frame_size * 38 / 600;
                                bottom = frame_size * 197 / 600;
                                break;
                            case 7:
                                left = frame_size * 251 / 600;
                                top = frame_size * 11 / 600;
                                right = frame_size * 32 / 600;
                                bottom = frame_size * 270 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "love_9.png":
                            left = frame_size * 252 / 600;
                            top = frame_size * 86 / 600;
                            right = frame_size * 63 / 600;
                            bottom = frame_size * 240 / 600;
                            break;
                        case "love_10.png":
                            left = frame_size * 210 / 600;
                            top = frame_size * 67 / 600;
                            right = frame_size * 52 / 600;
                            bottom = frame_size * 230 / 600;
                            break;
                        case "love_11.png":
                            left = frame_size * 86 / 600;
                            top = frame_size * 123 / 600;
                            right = frame_size * 89 / 600;
                            bottom = frame_size * 85 / 600;
                            break;
                        case "love_12.png":
                            left = frame_size * 127 / 600;
                            top = frame_size * 138 / 600;
                            right = frame_size * 111 / 600;
                            bottom = frame_size * 104 / 600;
                            break;
                        case "love_13.png":
                            left = frame_size * 52 / 600;
                            top = frame_size * 96 / 600;
                            right = frame_size * 156 / 600;
                            bottom = frame_size * 139 / 600;
                            break;
                        case "love_14.png":
                            left = frame_size * 14 / 600;
                            top = frame_size * 139 / 600;
                            right = frame_size * 220 / 600;
                            bottom = frame_size * 35 / 600;
                            break;
                        case "love_15.png":
                            left = frame_size * 232 / 600;
                            top = frame_size * 124 / 600;
                            right = frame_size * 125 / 600;
                            bottom = frame_size * 166 / 600;
                            break;
                        case "love_16.png":
                            left = frame_size * 115 / 600;
                            top = frame_size * 90 / 600;
                            right = frame_size * 145 / 600;
                            bottom = frame_size * 218 / 600;
                            break;
                        case "love_17.png":
                            left = frame_size * 65 / 600;
                            top = frame_size * 109 / 600;
                            right = frame_size * 210 / 600;
                            bottom = frame_size * 75 / 600;
                            break;
                        case "love_18.png":
                            left = frame_size * 14 / 600;
                            top = frame_size * 80 / 600;
                            right = frame_size * 215 / 600;
                            bottom = frame_size * 111 / 600;
                            break;
                        case "love_19.png":
                            left = frame_size * 50 / 600;
                            top = frame_size * 121 / 600;
                            right = frame_size * 157 / 600;
                            bottom = frame_size * 230 / 600;
                            break;
                        case "love_20.png":
                            left = frame_size * 128 / 600;
                            top = frame_size * 99 / 600;
                            right = frame_size * 113 / 600;
                            bottom = frame_size * 175 / 600;
                            break;
                    }
                    break;
                case "morning":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 73 / 600;
                                top = frame_size * 79 / 600;
                                right = frame_size * 233 / 600;
                                bottom = frame_size * 95 / 600;
                                break;
                            case 1:
                                left = frame_size * 266 / 600;
                                top = frame_size * 57 / 600;
                                right = frame_size * 44 / 600;
                                bottom = frame_size * 251 / 600;
                                break;
                            case 2:
                                left = frame_size * 256 / 600;
                                top = frame_size * 45 / 600;
                                right = frame_size * 57 / 600;
                                bottom = frame_size * 268 / 600;
                                break;
                            case 3:
                                left = frame_size * 79 / 600;
                                top = frame_size * 69 / 600;
                                right = frame_size * 240 / 600;
                                bottom = frame_size * 202 / 600;
                                break;
                            case 4:
                                left = frame_size * 61 / 600;
                                top = frame_size * 101 / 600;
                                right = frame_size * 318 / 600;
                                bottom = frame_size * 183 / 600;
                                break;
                            case 5:
                                left = frame_size * 146 / 600;
                                top = frame_size * 43 / 600;
                                right = frame_size * 156 / 600;
                                bottom = frame_size * 253 / 600;
                                break;
                            case 6:
                                left = frame_size * 82 / 600;
                                top = frame_size * 56 / 600;
                                right = frame_size * 233 / 600;
                                bottom = frame_size * 250 / 600;
                                break;
                            case 7:
                                left = frame_size * 53 / 600;
                                top = frame_size * 78 / 600;
                                right = frame_size * 251 / 600;
                                bottom = frame_size * 225 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        // Morning file names start with "goodmorning_", as in morningFrameUrls,
                        // not with the category key "morning".
                        case "goodmorning_9.png":
                            left = frame_size * 46 / 600;
                            top = frame_size * 159 / 600;
                            right = frame_size * 210 / 600;
                            bottom = frame_size * 110 / 600;
                            break;
                        case "goodmorning_10.png":
                            left = frame_size * 308 / 600;
                            top = frame_size * 229 / 600;
                            right = frame_size * 60 / 600;
                            bottom = frame_size * 48 / 600;
                            break;
                        case "goodmorning_11.png":
                            left = frame_size * 63 / 600;
                            top = frame_size * 191 / 600;
                            right = frame_size * 109 / 600;
                            bottom = frame_size * 206 / 600;
                            break;
                        case "goodmorning_12.png":
                            left = frame_size * 265 / 600;
                            top = frame_size * 181 / 600;
                            right = frame_size * 72 / 600;
                            bottom = frame_size * 62 / 600;
                            break;
                        case "goodmorning_13.png":
                            left = frame_size * 244 / 600;
                            top = frame_size * 48 / 600;
                            right = frame_size * 92 / 600;
                            bottom = frame_size * 287 / 600;
                            break;
                        case "goodmorning_14.png":
                            left = frame_size * 262 / 600;
                            top = frame_size * 157 / 600;
                            right = frame_size * 75 / 600;
                            bottom = frame_size * 178 / 600;
                            break;
                        case "goodmorning_15.png":
                            left = frame_size * 52 / 600;
                            top = frame_size * 173 / 600;
                            right = frame_size * 238 / 600;
                            bottom = frame_size * 106 / 600;
                            break;
                        case "goodmorning_16.png":
                            left = frame_size * 222 / 600;
                            top = frame_size * 67 / 600;
                            right = frame_size * 16 / 600;
                            bottom = frame_size * 238 / 600;
                            break;
                        case "goodmorning_17.png":
                            left = frame_size * 27 / 600;
                            top = frame_size * 146 / 600;
                            right = frame_size * 259 / 600;
                            bottom = frame_size * 94 / 600;
                            break;
                        case "goodmorning_18.png":
                            left = frame_size * 233 / 600;
                            top = frame_size * 60 / 600;
                            right = frame_size * 18 / 600;
                            bottom = frame_size * 278 / 600;
                            break;
                        case "goodmorning_19.png":
                            left = frame_size * 248 / 600;
                            top = frame_size * 200 / 600;
                            right = frame_size * 40 / 600;
                            bottom = frame_size * 77 / 600;
                            break;
                        case "goodmorning_20.png":
                            left = frame_size * 158 / 600;
                            top = frame_size * 249 / 600;
                            right = frame_size * 184 / 600;
                            bottom = frame_size * 68 / 600;
                            break;
                    }
                    break;
                case "funny":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 248 / 600;
                                top = frame_size * 181 / 600;
                                right = frame_size * 90 / 600;
                                bottom = frame_size * 150 / 600;
                                break;
                            case 1:
                                left = frame_size * 186 / 600;
                                top = frame_size * 297 / 600;
                                right = frame_size * 190 / 600;
                                bottom = frame_size * 90 / 600;
                                break;
                            case 2:
                                left = frame_size * 65 / 600;
                                top = frame_size * 147 / 600;
                                right = frame_size * 64 / 600;
                                bottom = frame_size * 88 / 600;
                                break;
                            case 3:
                                left = frame_size * 220 / 600;
                                top = frame_size * 85 / 600;
                                right = frame_size * 115 / 600;
                                bottom = frame_size * 250 / 600;
                                break;
                            case 4:
                                left = frame_size * 152 / 600;
                                top = frame_size * 70 / 600;
                                right = frame_size * 148 / 600;
                                bottom = frame_size * 176 / 600;
                                break;
                            case 5:
                                left = frame_size * 180 / 600;
                                top = frame_size * 92 / 600;
                                right = frame_size * 130 / 600;
                                bottom = frame_size * 210 / 600;
                                break;
                            case 6:
                                left = frame_size * 226 / 600;
                                top = frame_size * 233 / 600;
                                right = frame_size * 74 / 600;
                                bottom = frame_size * 75 / 600;
                                break;
                            case 7:
                                left = frame_size * 166 / 600;
                                top = frame_size * 59 / 600;
                                right = frame_size * 200 / 600;
                                bottom = frame_size * 308 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "funny_9.png":
                            left = frame_size * 208 / 600;
                            top = frame_size * 127 / 600;
                            right = frame_size * 138 / 600;
                            bottom = frame_size * 222 / 600;
                            break;
                        case "funny_10.png":
                            left = frame_size * 63 / 600;
                            top = frame_size * 192 / 600;
                            right = frame_size * 230 / 600;
                            bottom = frame_size * 116 / 600;
                            break;
                        case "funny_11.png":
                            left = frame_size * 145 / 600;
                            top = frame_size * 93 / 600;
                            right = frame_size * 178 / 600;
                            bottom = frame_size * 258 / 600;
                            break;
                        case "funny_12.png":
                            left = frame_size * 114 / 600;
                            top = frame_size * 214 / 600;
                            right = frame_size * 152 / 600;
                            bottom = frame_size * 95 / 600;
                            break;
                        case "funny_13.png":
                            left = frame_size * 86 / 600;
                            top = frame_size * 288 / 600;
                            right = frame_size * 86 / 600;
                            bottom = frame_size * 73 / 600;
                            break;
                        case "funny_14.png":
                            left = frame_size * 352 / 600;
                            top = frame_size * 72 / 600;
                            right = frame_size * 21 / 600;
                            bottom = frame_size * 112 / 600;
                            break;
                        case "funny_15.png":
                            left = frame_size * 215 / 600;
                            top = frame_size * 45 / 600;
                            right = frame_size * 112 / 600;
                            bottom = frame_size * 244 / 600;
                            break;
                        case "funny_16.png":
                            left = frame_size * 68 / 600;
                            top = frame_size * 20 / 600;
                            right = frame_size * 373 / 600;
                            bottom = frame_size * 260 / 600;
                            break;
                        case "funny_17.png":
                            left = frame_size * 71 / 600;
                            top = frame_size * 116 / 600;
                            right = frame_size * 205 / 600;
                            bottom = frame_size * 221 / 600;
                            break;
                        case "funny_18.png":
                            left = frame_size * 154 / 600;
                            top = frame_size * 114 / 600;
                            right = frame_size * 237 / 600;
                            bottom = frame_size * 208 / 600;
                            break;
                        case "funny_19.png":
                            left = frame_size * 168 / 600;
                            top = frame_size * 80 / 600;
                            right = frame_size * 191 / 600;
                            bottom = frame_size * 219 / 600;
                            break;
                        case "funny_20.png":
                            left = frame_size * 50 / 600;
                            top = frame_size * 257 / 600;
                            right = frame_size * 226 / 600;
                            bottom = frame_size * 22 / 600;
                            break;
                    }
                    break;
                case "hoarding":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 26 / 600;
                                top = frame_size * 111 / 600;
                                right = frame_size * 24 / 600;
                                bottom = frame_size * 71 / 600;
                                break;
                            case 1:
                                left = frame_size * 64 / 600;
                                top = frame_size * 105 / 600;
                                right = frame_size * 172 / 600;
                                bottom = frame_size * 184 / 600;
                                break;
                            case 2:
                                left = frame_size * 111 / 600;
                                top = frame_size * 149 / 600;
                                right = frame_size * 141 / 600;
                                bottom = frame_size * 73 / 600;
                                break;
                            case 3:
                                left = frame_size * 143 / 600;
                                top = frame_size * 84 / 600;
                                right = frame_size * 38 / 600;
                                bottom = frame_size * 214 / 600;
                                break;
                            case 4:
                                left = frame_size * 90 / 600;
                                top = frame_size * 203 / 600;
                                right = frame_size * 153 / 600;
                                bottom = frame_size * 101 / 600;
                                break;
                            case 5:
                                left = frame_size * 255 / 600;
                                top = frame_size * 95 / 600;
                                right = frame_size * 112 / 600;
                                bottom = frame_size * 168 / 600;
                                break;
                            case 6:
                                left = frame_size * 254 / 600;
                                top = frame_size * 138 / 600;
                                right = frame_size * 99 / 600;
                                bottom = frame_size * 116 / 600;
                                break;
                            case 7:
                                left = frame_size * 176 / 600;
                                top = frame_size * 208 / 600;
                                right = frame_size * 155 / 600;
                                bottom = frame_size * 155 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "hoarding_9.png":
                            left = frame_size * 102 / 600;
                            top = frame_size * 52 / 600;
                            right = frame_size * 169 / 600;
                            bottom = frame_size * 179 / 600;
                            break;
                        case "hoarding_10.png":
                            left = frame_size * 145 / 600;
                            top = frame_size * 60 / 600;
                            right = frame_size * 144 / 600;
                            bottom = frame_size * 253 / 600;
                            break;
                        case "hoarding_11.png":
                            left = frame_size * 165 / 600;
                            top = frame_size * 135 / 600;
                            right = frame_size * 232 / 600;
                            bottom = frame_size * 173 / 600;
                            break;
                        case "hoarding_12.png":
                            left = frame_size * 235 / 600;
                            top = frame_size * 101 / 600;
                            right = frame_size * 135 / 600;
                            bottom = frame_size * 172 / 600;
                            break;
                        case "hoarding_13.png":
                            left = frame_size * 154 / 600;
                            top = frame_size * 137 / 600;
                            right = frame_size * 306 / 600;
                            bottom = frame_size * 128 / 600;
                            break;
                        case "hoarding_14.png":
                            left = frame_size * 269 / 600;
                            top = frame_size * 99 / 600;
                            right = frame_size * 86 / 600;
                            bottom = frame_size * 128 / 600;
                            break;
                        case "hoarding_15.png":
                            left = frame_size * 107 / 600;
                            top = frame_size * 86 / 600;
                            right = frame_size * 306 / 600;
                            bottom = frame_size * 250 / 600;
                            break;
                        case "hoarding_16.png":
                            left = frame_size * 214 / 600;
                            top = frame_size * 163 / 600;
                            right = frame_size * 84 / 600;
                            bottom = frame_size * 218 / 600;
                            break;
                        case "hoarding_17.png":
                            left = frame_size * 86 / 600;
                            top = frame_size * 116 / 600;
                            right = frame_size * 302 / 600;
                            bottom = frame_size * 83 / 600;
                            break;
                        case "hoarding_18.png":
                            left = frame_size * 94 / 600;
                            top = frame_size * 132 / 600;
                            right = frame_size * 281 / 600;
                            bottom = frame_size * 166 / 600;
                            break;
                        case "hoarding_19.png":
                            left = frame_size * 28 / 600;
                            top = frame_size * 42 / 600;
                            right = frame_size * 208 / 600;
                            bottom = frame_size * 261 / 600;
                            break;
                        case "hoarding_20.png":
                            left = frame_size * 147 / 600;
                            top = frame_size * 149 / 600;
                            right = frame_size * 131 / 600;
                            bottom = frame_size * 150 / 600;
                            break;
                    }
                    break;
                case "wedding":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 180 / 600;
                                top = frame_size * 142 / 600;
                                right = frame_size * 173 / 600;
                                bottom = frame_size * 100 / 600;
                                break;
                            case 1:
                                left = frame_size * 106 / 600;
                                top = frame_size * 73 / 600;
                                right = frame_size * 235 / 600;
                                bottom = frame_size * 241 / 600;
                                break;
                            case 2:
                                left = frame_size * 308 / 600;
                                top = frame_size * 187 / 600;
                                right = frame_size * 45 / 600;
                                bottom = frame_size * 58 / 600;
                                break;
                            case 3:
                                left = frame_size * 55 / 600;
                                top = frame_size * 58 / 600;
                                right = frame_size * 247 / 600;
                                bottom = frame_size * 240 / 600;
                                break;
                            case 4:
                                left = frame_size * 254 / 600;
                                top = frame_size * 190 / 600;
                                right = frame_size * 53 / 600;
                                bottom = frame_size * 43 / 600;
                                break;
                            case 5:
                                left = frame_size * 65 / 600;
                                top = frame_size * 77 / 600;
                                right = frame_size * 184 / 600;
                                bottom = frame_size * 165 / 600;
                                break;
                            case 6:
                                left = frame_size * 31 / 600;
                                top = frame_size * 160 / 600;
                                right = frame_size * 244 / 600;
                                bottom = frame_size * 108 / 600;
                                break;
                            case 7:
                                left = frame_size * 234 / 600;
                                top = frame_size * 58 / 600;
                                right = frame_size * 37 / 600;
                                bottom = frame_size * 187 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "wedding_9.png":
                            left = frame_size * 140 / 600;
                            top = frame_size * 41 / 600;
                            right = frame_size * 22 / 600;
                            bottom = frame_size * 139 / 600;
                            break;
                        case "wedding_10.png":
                            left = frame_size * 65 / 600;
                            top = frame_size * 278 / 600;
                            right = frame_size * 67 / 600;
                            bottom = frame_size * 88 / 600;
                            break;
                        case "wedding_11.png":
                            left = frame_size * 203 / 600;
                            top = frame_size * 141 / 600;
                            right = frame_size * 61 / 600;
                            bottom = frame_size * 96 / 600;
                            break;
                        case "wedding_12.png":
                            left = frame_size * 179 / 600;
                            top = frame_size * 229 / 600;
                            right = frame_size * 169 / 600;
                            bottom = frame_size * 79 / 600;
                            break;
                        case "wedding_13.png":
                            left = frame_size * 208 / 600;
                            top = frame_size * 195 / 600;
                            right = frame_size * 142 / 600;
                            bottom = frame_size * 101 / 600;
                            break;
                        case "wedding_14.png":
                            left = frame_size * 165 / 600;
                            top = frame_size * 256 / 600;
                            right = frame_size * 73 / 600;
                            bottom = frame_size * 55 / 600;
                            break;
                        case "wedding_15.png":
                            left = frame_size * 140 / 600;
                            top = frame_size * 96 / 600;
                            right = frame_size * 153 / 600;
                            bottom = frame_size * 122 / 600;
                            break;
                        case "wedding_16.png":
                            left = frame_size * 69 / 600;
                            top = frame_size * 171 / 600;
                            right = frame_size * 276 / 600;
                            bottom = frame_size * 91 / 600;
                            break;
                        case "wedding_17.png":
                            left = frame_size * 267 / 600;
                            top = frame_size * 188 / 600;
                            right = frame_size * 114 / 600;
                            bottom = frame_size * 110 / 600;
                            break;
                        case "wedding_18.png":
                            left = frame_size * 23 / 600;
                            top = frame_size * 187 / 600;
                            right = frame_size * 155 / 600;
                            bottom = frame_size * 87 / 600;
                            break;
                        case "wedding_19.png":
                            left = frame_size * 165 / 600;
                            top = frame_size * 55 / 600;
                            right = frame_size * 84 / 600;
                            bottom = frame_size * 174 / 600;
                            break;
                        case "wedding_20.png":
                            left = frame_size * 142 / 600;
                            top = frame_size * 134 / 600;
                            right = frame_size * 196 / 600;
                            bottom = frame_size * 104 / 600;
                            break;
                    }
                    break;
                case "creative":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 162 / 600;
                                top = frame_size * 18 / 600;
                                right = frame_size * 140 / 600;
                                bottom = frame_size * 326 / 600;
                                break;
                            case 1:
                                left = frame_size * 105 / 600;
                                top = frame_size * 37 / 600;
                                right = frame_size * 57 / 600;
                                bottom = frame_size * 192 / 600;
                                break;
                            case 2:
                                left = frame_size * 119 / 600;
                                top = frame_size * 198 / 600;
                                right = frame_size * 112 / 600;
                                bottom = frame_size * 132 / 600;
                                break;
                            case 3:
                                left = frame_size * 168 / 600;
                                top = frame_size * 20 / 600;
                                right = frame_size * 128 / 600;
                                bottom = frame_size * 313 / 600;
                                break;
                            case 4:
                                left = frame_size * 229 / 600;
                                top = frame_size * 195 / 600;
                                right = frame_size * 198 / 600;
                                bottom = frame_size * 197 / 600;
                                break;
                            case 5:
                                left = frame_size * 154 / 600;
                                top = frame_size * 87 / 600;
                                right = frame_size * 258 / 600;
                                bottom = frame_size * 257 / 600;
                                break;
                            case 6:
                                left = frame_size * 119 / 600;
                                top = frame_size * 225 / 600;
                                right = frame_size * 200 / 600;
                                bottom = frame_size * 55 / 600;
                                break;
                            case 7:
                                left = frame_size * 227 / 600;
                                top = frame_size * 135 / 600;
                                right = frame_size * 73 / 600;
                                bottom = frame_size * 123 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "creative_9.png":
                            left = frame_size * 24 / 600;
                            top = frame_size * 222 / 600;
                            right = frame_size * 267 / 600;
                            bottom = frame_size * 83 / 600;
                            break;
                        case "creative_10.png":
                            left = frame_size * 210 / 600;
                            top = frame_size * 170 / 600;
                            right = frame_size * 70 / 600;
                            bottom = frame_size * 126 / 600;
                            break;
                        case "creative_11.png":
                            left = frame_size * 60 / 600;
                            top = frame_size * 44 / 600;
                            right = frame_size * 207 / 600;
                            bottom = frame_size * 170 / 600;
                            break;
                        case "creative_12.png":
                            left = frame_size * 177 / 600;
                            top = frame_size * 230 / 600;
                            right = frame_size * 155 / 600;
                            bottom = frame_size * 113 / 600;
                            break;
                        case "creative_13.png":
                            left = frame_size * 133 / 600;
                            top = frame_size * 251 / 600;
                            right = frame_size * 48 / 600;
                            bottom = frame_size * 68 / 600;
                            break;
                        case "creative_14.png":
                            left = frame_size * 129 / 600;
                            top = frame_size * 164 / 600;
                            right = frame_size * 68 / 600;
                            bottom = frame_size * 94 / 600;
                            break;
                        case "creative_15.png":
                            left = frame_size * 84 / 600;
                            top = frame_size * 86 / 600;
                            right = frame_size * 205 / 600;
                            bottom = frame_size * 205 / 600;
                            break;
                        case "creative_16.png":
                            left = frame_size * 120 / 600;
                            top = frame_size * 151 / 600;
                            right = frame_size * 297 / 600;
                            bottom = frame_size * 267 / 600;
                            break;
                        case "creative_17.png":
                            left = frame_size * 331 / 600;
                            top = frame_size * 54 / 600;
                            right = frame_size * 50 / 600;
                            bottom = frame_size * 185 / 600;
                            break;
                        case "creative_18.png":
                            left = frame_size * 35 / 600;
                            top = frame_size * 193 / 600;
                            right = frame_size * 258 / 600;
                            bottom = frame_size * 98 / 600;
                            break;
                        case "creative_19.png":
                            left = frame_size * 38 / 600;
                            top = frame_size * 264 / 600;
                            right = frame_size * 322 / 600;
                            bottom = frame_size * 63 / 600;
                            break;
                        case "creative_20.png":
                            left = frame_size * 280 / 600;
                            top = frame_size * 84 / 600;
                            right = frame_size * 62 / 600;
                            bottom = frame_size * 263 / 600;
                            break;
                    }
                    break;
                case "flower":
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 53 / 600;
                                top = frame_size * 72 / 600;
                                right = frame_size * 209 / 600;
                                bottom = frame_size * 213 / 600;
                                break;
                            case 1:
                                left = frame_size * 95 / 600;
                                top = frame_size * 76 / 600;
                                right = frame_size * 116 / 600;
                                bottom = frame_size * 160 / 600;
                                break;
                            case 2:
                                left = frame_size * 38 / 600;
                                top = frame_size * 113 / 600;
                                right = frame_size * 221 / 600;
                                bottom = frame_size * 151 / 600;
                                break;
                            case 3:
                                left = frame_size * 280 / 600;
                                top = frame_size * 60 / 600;
                                right = frame_size * 52 / 600;
                                bottom = frame_size * 194 / 600;
                                break;
                            case 4:
                                left = frame_size * 61 / 600;
                                top = frame_size * 204 / 600;
                                right = frame_size * 178 / 600;
                                bottom = frame_size * 67 / 600;
                                break;
                            case 5:
                                left = frame_size * 119 / 600;
                                top = frame_size * 135 / 600;
                                right = frame_size * 152 / 600;
                                bottom = frame_size * 160 / 600;
                                break;
                            case 6:
                                left = frame_size * 252 / 600;
                                top = frame_size * 50 / 600;
                                right = frame_size * 34 / 600;
                                bottom = frame_size * 228 / 600;
                                break;
                            case 7:
                                left = frame_size * 56 / 600;
                                top = frame_size * 55 / 600;
                                right = frame_size * 238 / 600;
                                bottom = frame_size * 247 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "flower_9.png":
                            left = frame_size * 50 / 600;
                            top = frame_size * 104 / 600;
                            right = frame_size * 248 / 600;
                            bottom = frame_size * 198 / 600;
                            break;
                        case "flower_10.png":
                            left = frame_size * 122 / 600;
                            top = frame_size * 67 / 600;
                            right = frame_size * 138 / 600;
                            bottom = frame_size * 15 / 600;
                            break;
                        case "flower_11.png":
                            left = frame_size * 173 / 600;
                            top = frame_size * 85 / 600;
                            right = frame_size * 127 / 600;
                            bottom = frame_size * 183 / 600;
                            break;
                        case "flower_12.png":
                            left = frame_size * 273 / 600;
                            top = frame_size * 98 / 600;
                            right = frame_size * 93 / 600;
                            bottom = frame_size * 276 / 600;
                            break;
                        case "flower_13.png":
                            left = frame_size * 265 / 600;
                            top = frame_size * 60 / 600;
                            right = frame_size * 100 / 600;
                            bottom = frame_size * 271 / 600;
                            break;
                        case "flower_14.png":
                            left = frame_size * 278 / 600;
                            top = frame_size * 92 / 600;
                            right = frame_size * 49 / 600;
                            bottom = frame_size * 230 / 600;
                            break;
                        case "flower_15.png":
                            left = frame_size * 84 / 600;
                            top = frame_size * 57 / 600;
                            right = frame_size * 237 / 600;
                            bottom = frame_size * 224 / 600;
                            break;
                        case "flower_16.png":
                            left = frame_size * 172 / 600;
                            top = frame_size * 35 / 600;
                            right = frame_size * 52 / 600;
                            bottom = frame_size * 184 / 600;
                            break;
                        case "flower_17.png":
                            left = frame_size * 275 / 600;
                            top = frame_size * 63 / 600;
                            right = frame_size * 65 / 600;
                            bottom = frame_size * 274 / 600;
                            break;
                        case "flower_18.png":
                            left = frame_size * 66 / 600;
                            top = frame_size * 75 / 600;
                            right = frame_size * 235 / 600;
                            bottom = frame_size * 277 / 600;
                            break;
                        case "flower_19.png":
                            left = frame_size * 56 / 600;
                            top = frame_size * 105 / 600;
                            right = frame_size * 264 / 600;
                            bottom = frame_size * 219 / 600;
                            break;
                        case "flower_20.png":
                            left = frame_size * 53 / 600;
                            top = frame_size * 36 / 600;
                            right = frame_size * 240 / 600;
                            bottom = frame_size * 263 / 600;
                            break;
                    }
                    break;
            }

            // New params replace the old ones, so switching frames never adds margins together.
            // MATCH_PARENT minus the margins leaves frame_size − left − right of width; the
            // birthday example gives 1080 − 523 − 135 = 422 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(left, top, right, bottom);
            frame_layout.setLayoutParams(params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the visible text tool's controls to the values stored for a newly selected sticker.
     * Only visible panels are touched: the font list from the width slot, both color sliders from
     * the x and y slots, and the shadow slider from scale × 10, so scale 0.9 gives progress 9.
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
                opacitySeek.setProgress((int) (fontPicker.getScale() * 10.0f));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds frameItems in three runs and hands them to a new EditAdapter: bundled ids, downloaded
     * paths, then ids to download with labels. Example: birthday with 3 downloaded and 9 missing
     * gives 8 + 3 + 9 = 20 items, and setStyle gets 11, the frames usable without a download.
     * report's index ranges rely on this order.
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
            framesAdapter = new EditAdapter(this, this, "SQUARE", 600, 600);
            framesAdapter.setItems(frameItems);
            framesAdapter.setStyle(totalImageCount());
            bgRecycler.setHasFixedSize(true);
            bgRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            bgRecycler.setAdapter(framesAdapter);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Refills selectedPaths from folderPath when it is set. The filter is a case-sensitive suffix
     * test, so "a.png" and "a.jpg" are kept while "a.PNG" and "a.jpeg" are skipped; a name ending
     * in those letters without a dot also passes.
     */
    private void loadImageList() {
        if (folderPath != null) {
            File file = new File(folderPath);
            if (!file.exists()) {
                file.mkdirs();
            }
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
     * toggleSoftInput flips the keyboard state, so this shows it when hidden; SHOW_FORCED keeps it
     * up until it is hidden through the manager.
     */
    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Configures a TextSticker from the FrameInfo slots described in updateTextPreview, installs
     * the canvas listener and adds the sticker. The listener keeps onlineStickerLoader and
     * fontPicker pointing at the text sticker last added, touched or clicked, and ends
     * image-sticker edit mode on each of those events.
     */
    private void applyTextStyle(final TextSticker sticker, FrameInfo frameInfo) {
        sticker.setFrameInfo(frameInfo);
        sticker.setText(frameInfo.getName());
        sticker.setShadowLayer(frameInfo.getShadowRadius(), frameInfo.getOpacity(), frameInfo.getPadding(), frameInfo.getBorderColor());
        sticker.setZOrder(frameInfo.getZOrder());
        // The width slot holds the font index, so it must lie within 0..19.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[frameInfo.getWidth()]);
        sticker.setTypeface(typeface);
        onlineFrameLoader.setConstrained(true);
        // The canvas alpha comes from the angle slot, which holds the preview's alpha at creation.
        onlineFrameLoader.setAlpha(frameInfo.getAngle());
        sticker.refresh();
        onlineFrameLoader.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Deleting a text sticker closes the text panels and returns the toolbar to home.
                resetToHome();
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                if (currentText != null) {
                    currentText.setInEdit(false);
                }
                // A newly added sticker becomes the target of every text tool.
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
                // An empty-area touch and a double tap both reuse the edit click on
                // backgroundPreview, which reopens the dialog filled with the selected sticker's
                // text.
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
                // When the options card is not yet showing, the main toolbar is hidden and the
                // text panel opened, so touching a sticker enters text editing.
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
     * Shows the loading dialog used while no rewarded ad is ready. Its width is 90% of the screen,
     * so 1080 px gives 972 px. On API 30 and later the activity's status bar is hidden through the
     * insets controller; older versions set the dialog window to fullscreen.
     */
    private void showVideoLoadingDialog() {
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsController insetsController = this.getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            // The content is inflated again on every call, so the close listener is always wired
            // to the view being shown.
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

            // The dialog is shown only when it is not already up and the activity is not
            // finishing.
            if (dialog != null && !dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Runs the filter through frameView.applyFilter with an Observer: onSubscribe shows the
     * progress dialog and resets all four adjustments, onComplete hides it, onError restores the
     * previous filter, and onNext is ignored. A null uri does nothing, so no progress dialog
     * appears.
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
                        // Each new filter starts from neutral adjustments, brightness 0.1 and the
                        // others 0, set on both the sliders and the view so the two agree.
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
                        // Out-of-memory errors and null pointers get the memory message; any other
                        // throwable gets the generic one.
                        if (th instanceof NullPointerException || th instanceof OutOfMemoryError) {
                            FancyToast.makeText(getApplicationContext(), "Less memory to process.", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        } else {
                            FancyToast.makeText(getApplicationContext(), "Undetermined operation", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }

                @Override
                public void onNext(String str) {
                }
            });
        }
    }

    /**
     * Opens the text panel and options card and sets TEXT_PAGE, so the next back press closes this
     * panel instead of leaving the activity.
     */
    private void showTextPanel() {
        try {
            textContainer.setVisibility(View.VISIBLE);
            bgCard.setVisibility(View.VISIBLE);
            currentPage = PageType.TEXT_PAGE;
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Draws the view into a new bitmap of its current size, after closeEditPanels clears sticker
     * selection and edit mode. On OutOfMemoryError it retries with RGB_565, 2 bytes per pixel
     * instead of 4 and no alpha: 1080 × 1080 needs about 4.7 MB versus 2.3 MB. Returns null when
     * both fail, when the view is null, or when a zero size makes createBitmap throw.
     */
    private Bitmap captureView(View view) {
        closeEditPanels();
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (OutOfMemoryError e) {
                // retry with a lower-memory bitmap config
                try {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
                if (bitmap != null) {
                    view.draw(new Canvas(bitmap));
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        System.gc();
        return bitmap;
    }

    /**
     * Prompt for frames whose label is not "Free". The watch button waits 250 ms, clears
     * isInitialized, closes the prompt, registers a FramesSelectedAdListener and shows the
     * rewarded ad if one is loaded, otherwise the loading dialog; the close button only dismisses.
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
                    isInitialized = false;
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    AdManager.setRewardListener(new FramesSelectedAdListener(this));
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

    /**
     * Each filter load starts from mPath, the photo's uri, not from the bitmap currently shown.
     */
    private void loadSelectedImage(EffectKinds.FilterType filterType) {
        loadImage(mPath, filterType, frameView);
    }

    /**
     * Adds an image sticker above the text canvas inside bottomBar, using bitmap when non-null and
     * resId otherwise, then selects it. Its listener removes it from bottomBar on delete and, on
     * edit, moves edit mode to it and closes the text panel if open.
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

                @Override
                public void onEdit(StickerImageView stickerView) {
                    onlineFrameLoader.setLocked(false);
                    onlineFrameLoader.clearSelection();
                    // currentText is non-null here, because selectText at the end of addSticker
                    // has already made a sticker current.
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
     * Counterpart of showKeyboard, called whenever the text dialog is closed by back, cancel or
     * done.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Leaves text editing when the options card is visible, deselecting the canvas, hiding the
     * panels, restoring the toolbar and setting HOME_PAGE, and in every case ends image-sticker
     * edit mode. Called on photo taps and before capture.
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
     * Called through EditTextBackEvent when back is pressed in the text field. The input dialog
     * closes; an edit of an existing sticker then returns home, while for new text currentPage
     * becomes HOME_PAGE only when isEditing is false.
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
     * Closes the text dialog, then either opens the text tools for the sticker just made or edited
     * (show true) or returns home (show false).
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

    /**
     * ImageChangeListener callback: shows the confirmation dialog whose yes button opens the photo
     * picker.
     */
    @Override
    public void onImageLoadStart() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Tapping the photo closes any open text editing.
     */
    @Override
    public void onImageTouch() {
        closeEditPanels();
    }

    /**
     * Hides the decorate card, options card and text container; the bottom toolbar is left alone,
     * so callers make it visible themselves.
     */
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
     * Starts a BitmapProcessTask for the frame at this index in frameName after making sure the
     * folder exists; without a network only a toast is shown. The index travels as a String and is
     * parsed back in doInBackground.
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
            FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    /**
     * Frames usable without a download: bundled plus downloaded. Example: 8 bundled and 3 files
     * gives 11; the online category has no bundled frames, so it counts files only.
     */
    private int totalImageCount() {
        return defaultFrames.length + selectedPaths.size();
    }

    /**
     * Acts only while the options card is visible, so calling it from home has no effect.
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

    /**
     * Called by FilterAdapter when a filter item is chosen; the item's FilterType is applied to a
     * fresh load of mPath.
     */
    @Override
    public void onFilterSelected(FilterItem item) {
        loadSelectedImage(item.getSource());
    }

    /**
     * Handles three request codes: 1 is the photo picker returning a uri under "image_uri", 2 only
     * returns to home, and 1000 is the sticker picker. Results other than RESULT_OK are ignored,
     * so cancelling the picker keeps the current photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                isResultProcessStarted = false;
                // data must be non-null for request 1. The adjustment fields are zeroed so the
                // next load does not restore values saved for the previous photo.
                mPath = data.getParcelableExtra("image_uri");
                if (mPath != null) {
                    filterPosition = 0;
                    brightnessSeekBar.setValue(.1f);
                    contrastSeekBar.setValue(0);
                    saturationSeekBar.setValue(0);
                    hueSeek.setValue(0);

                    brightness = 0;
                    saturation = 0;
                    contrast = 0;
                    endScale = 0;

                    // The load only starts here when isActivityResult is false. That flag is
                    // restored from saved state in onCreate and cleared here, so only the first
                    // result after a recreation is skipped.
                    if (!isActivityResult) {
                        // Because isFramesVisible is already true after the first load, this task
                        // only decodes and shows the new photo.
                        frameLoadTask = new FrameDownloadTask(mPath);
                        frameLoadTask.execute();
                    }
                    // Cleared after every result, so a later pick starts its own load; after a
                    // recreation the layout listener registered in onCreate starts a load from
                    // mPath as well.
                    isActivityResult = false;
                    isCropping = false;
                }
            } else if (requestCode == 2) {
                currentPage = PageType.HOME_PAGE;
            } else if (requestCode == 1000) {
                // A "stickerTab" result uses the bundled sticker array at clickPosition; any other
                // tab decodes the image file at "path". Both values must be present or nothing is
                // added.
                Bundle bundle = data.getExtras();
                String fromWhichTab = null;
                String onlineImagePathStickers = null;
                int clickPositionStickers = 0;
                if (bundle != null) {
                    fromWhichTab = bundle.getString("fromWhichTab");
                    onlineImagePathStickers = bundle.getString("path");
                    clickPositionStickers = bundle.getInt("clickPosition");
                }
                if (onlineImagePathStickers != null && fromWhichTab != null)
                    if (fromWhichTab.equals("stickerTab")) {
                        addSticker(StickerResources.stickerIds[clickPositionStickers], null);
                    } else {
                        addSticker(0, BitmapFactory.decodeFile(onlineImagePathStickers));
                    }
            }
        }
    }

    /**
     * Reads the frame position, category and photo uri from the intent on a fresh start, or from
     * saved state after recreation, then builds the views, dialogs and listeners. No image is
     * loaded here: the first load waits for the global layout listener, once the square's size is
     * known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_in_frames);
        try {

            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
            frame_layout = findViewById(R.id.photo_relative);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    framePosition = extras.getInt("position", 0);
                    category = extras.getString("from");
                    mPath = extras.getParcelable("image_uri");
                }
            } else {
                // Saved state also brings back the filter index and the four adjustment values,
                // which FrameDownloadTask applies after the photo loads.
                framePosition = savedInstanceState.getInt("framePosition", 0);
                filterPosition = savedInstanceState.getInt("filterPosition", 0);
                brightness = savedInstanceState.getFloat("brightnessValue", 0);
                contrast = savedInstanceState.getFloat("contrastValue", 0);
                saturation = savedInstanceState.getFloat("saturationValue", 0);
                endScale = savedInstanceState.getFloat("hueValue", 0);
                mPath = savedInstanceState.getParcelable("mPath");
                category = savedInstanceState.getString("category");
                isActivityResult = savedInstanceState.getBoolean("isActivityResult", false);
                isCropping = savedInstanceState.getBoolean("isResultProcessStarted", false);
            }
            bottomBar = findViewById(R.id.text_layout);
            // The text canvas fills bottomBar; image stickers added later go above it.
            onlineFrameLoader = new StickerCanvas(this);
            onlineFrameLoader.setLocked(false);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            onlineFrameLoader.setLayoutParams(params1);
            bottomBar.addView(onlineFrameLoader);
            // Two progress dialogs in the same style: this one covers photo decoding and
            // filtering, the next one frame downloads. Neither can be cancelled by the user.
            LoadingDialog dialog = LoadingDialog.create(this);
            dialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            dialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            dialog.setDimAmount(.5f);
            dialog.setCornerRadius(2.0f);
            dialog.setCancellable(false);
            dialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
            dialog.setAnimationSpeed(2);
            frameTask = dialog;

            LoadingDialog dialog1 = LoadingDialog.create(this);
            dialog1.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            dialog1.setWindowColor(ContextCompat.getColor(this, R.color.White));
            dialog1.setDimAmount(.5f);
            dialog1.setCornerRadius(2.0f);
            dialog1.setCancellable(false);
            dialog1.setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600));
            dialog1.setAnimationSpeed(2);
            downloadDialog = dialog1;

            loadingDialog = null;
            // Confirmation dialog shown by onImageLoadStart; confirmImage previews the current
            // photo, filled by Glide after each load, and its yes button opens the picker.
            loadingDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View loadingView = (View) inflater.inflate(R.layout.delete_conformation_dialog, null);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCancelable(true);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }


            confirmImage = loadingView.findViewById(R.id.imgv_con);
            ImageView stamp = loadingView.findViewById(R.id.delete_stamp);
            stamp.setImageResource(R.drawable.delete4);

            previewImage = findViewById(R.id.imageView);
            frameView = findViewById(R.id.photo);
            isResultProcessStarted = true;


            filtersRecycler = findViewById(R.id.filters_recycle);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            filtersRecycler.setLayoutManager(layoutManager);

            container = findViewById(R.id.filters_rel_layout);
            RelativeLayout filters = findViewById(R.id.show_filter_relative_layout);
            RelativeLayout edits = findViewById(R.id.show_edit_relative_layout);
            editLayout = findViewById(R.id.edit_linear_layout);
            doneButton = findViewById(R.id.filters_bar);
            cancelButton = findViewById(R.id.edit_bar);

            brightnessSeekBar = findViewById(R.id.brightness_seekBar);
            contrastSeekBar = findViewById(R.id.contrast_seekBar);
            saturationSeekBar = findViewById(R.id.saturation_seekBar);
            hueSeek = findViewById(R.id.hue_seekBar);

            brightnessValueText = findViewById(R.id.brightness_value);
            contrastValueText = findViewById(R.id.contrast_value);
            labelSticker = findViewById(R.id.saturation_value);
            hueValueText = findViewById(R.id.hue_value);

            // All four sliders get the range -1000 to 1000; the listeners below divide each value
            // by 10 before showing or applying it. Brightness starts at 0.1, the same value
            // loadImage resets it to.
            brightnessSeekBar.reset();
            brightnessSeekBar.setRange(-1000, 1000, 0, 1f);
            brightnessSeekBar.setValue(.1f);

            contrastSeekBar.reset();
            contrastSeekBar.setRange(-1000, 1000, 0, 1f);
            contrastSeekBar.setValue(0);

            saturationSeekBar.reset();
            saturationSeekBar.setRange(-1000, 1000, 0, 1f);
            saturationSeekBar.setValue(0);

            hueSeek.reset();
            hueSeek.setRange(-1000, 1000, 0, 1f);
            hueSeek.setValue(0);


            /**
             * Showing 'Filters' view and hiding the 'Edit' view
             */
            filters.setOnClickListener(v -> {
                try {
                    cancelButton.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    filtersRecycler.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            /**
             * Showing 'Edit' view and hiding the 'Filters' view
             */
            edits.setOnClickListener(v -> {
                try {
                    doneButton.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.VISIBLE);
                    filtersRecycler.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The category picks the storage folder together with the offline resource, URL and
            // icon arrays. The "online" category has no bundled or remote frames, so its three
            // arrays are empty. An unrecognised category leaves all four unset.
            switch (category) {
                // Flower uses the generic frame1..frame8 set as its bundled frames.
                case "flower":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Flower Frames";
                    defaultFrames = frameResIds;
                    fileNames = flowerFrameUrls;
                    frameIconIds = flowerOfflineResIds;
                    break;
                case "birthday":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Birthday Frames";
                    defaultFrames = birthdayResIds;
                    fileNames = birthdayFrameUrls;
                    frameIconIds = birthdayFrames;
                    break;
                case "love":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Love Frames";
                    defaultFrames = loveResIds;
                    fileNames = loveFrameUrls;
                    frameIconIds = loveFrames;
                    break;
                case "morning":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Morning Frames";
                    defaultFrames = morningResIds;
                    fileNames = morningFrameUrls;
                    frameIconIds = morningFrames;
                    break;
                case "funny":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Funny Frames";
                    defaultFrames = funnyResIds;
                    fileNames = funnyFrameUrls;
                    frameIconIds = funnyFrames;
                    break;
                case "hoarding":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Hoarding Frames";
                    defaultFrames = hoardingResIds;
                    fileNames = hoardingFrameUrls;
                    frameIconIds = hoardingFrames;
                    break;
                case "wedding":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Wedding Frames";
                    defaultFrames = weddingResIds;
                    fileNames = weddingFrameUrls;
                    frameIconIds = weddingFrames;
                    break;
                case "creative":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Creative Frames";
                    defaultFrames = creativeResIds;
                    fileNames = creativeFrameUrls;
                    frameIconIds = creativeFrames;
                    break;
                // The online folder sits one directory deeper, and with all three arrays empty the
                // strip lists downloaded files only.
                case "online":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Online Frames/Online Frames";
                    defaultFrames = new Integer[0];
                    fileNames = new String[0];
                    frameIconIds = new Integer[0];
                    break;
            }

            bgCard = findViewById(R.id.text_options);
            textContainer = findViewById(R.id.text_whole_layout);
            adjustPanel = findViewById(R.id.text_color_layout);
            opacityPanel = findViewById(R.id.text_size_layout);
            stickerPanel = findViewById(R.id.text_font_layout);
            backgroundPreview = findViewById(R.id.keyboard);
            ImageView adjust = findViewById(R.id.color_options_image_view);
            ImageView opacity = findViewById(R.id.size_options_image_view);
            ImageView stickerTab = findViewById(R.id.font_options_image_view);
            filterCard = findViewById(R.id.text_decorate_card_view);

            mTextPreview = findViewById(R.id.preview_text_view);
            colorSeekBar = findViewById(R.id.text_color_seek_bar);
            alphaSeekBar = findViewById(R.id.shadow_color_seek_bar);
            opacitySeek = findViewById(R.id.shadow_seek_bar);


            // Each adjustment listener divides the value by 10 and truncates for its label: 257
            // shows "25" and applies 25.7, while -15 shows "-1" and applies -1.5.
            brightnessSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStart(float value, float maxValue) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onValueChanged(float value, float maxValue) {
                    try {
                        brightnessValueText.setText(Integer.toString((int) (value / 10)));
                        frameView.setBright(value / 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            contrastSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStart(float value, float maxValue) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onValueChanged(float value, float maxValue) {
                    try {
                        contrastValueText.setText(Integer.toString((int) (value / 10)));
                        frameView.setContrast(value / 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            saturationSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStart(float value, float maxValue) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onValueChanged(float value, float maxValue) {
                    try {
                        labelSticker.setText(Integer.toString((int) (value / 10)));
                        frameView.setSaturation(value / 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            hueSeek.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                public void onSeekStart(float value, float maxValue) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onValueChanged(float value, float maxValue) {
                    try {
                        hueValueText.setText(Integer.toString((int) (value / 10)));
                        frameView.setHue(value / 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Button no = loadingView.findViewById(R.id.no);
            Button yes = loadingView.findViewById(R.id.yes);

            ((ImageView) loadingView.findViewById(R.id.cancel_conformationDialog)).setOnClickListener(view1 -> {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });

            // Declining only closes the dialog and keeps the current photo.
            no.setOnClickListener(view1 -> {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });

            // Confirming opens the photo picker with request code 1 and sets isCropping, which
            // onSaveInstanceState records in case the activity is recreated while the picker is
            // open.
            yes.setOnClickListener(view1 -> {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                Intent intent = new Intent(this, PhotoSelectionActivity.class);
                startActivityForResult(intent, 1);
                isCropping = true;
            });

            // The square area becomes visible when the bounce starts; the bounce runs only when
            // isFrameLoading is set.
            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            fadeAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_enter);
            zoomExitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_exit);
            buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

            imageContainer = findViewById(R.id.midRelative);
            bottomCard = findViewById(R.id.main);
            imageContainer.setOnClickListener(v -> closeEditPanels());
            // Runs once: the listener removes itself first, because setting layout params below
            // causes another layout pass that would call it again.
            imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        displayMetrics = getResources().getDisplayMetrics();
                        int bottom = bottomCard.getMeasuredHeight();
                        // The square takes the smaller of the screen width and the height left
                        // above the bottom toolbar. Example: 1080 × 2340 with a 400 px toolbar
                        // gives min(1080, 1940) = 1080.
                        frame_size = minValue(displayMetrics.widthPixels, displayMetrics.heightPixels - bottom);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frame_size, frame_size);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageContainer.setLayoutParams(params);

                        // The initial photo is loaded only after frame_size is known, so the frame
                        // is drawn at its final size.
                        if (mPath != null) {
                            frameLoadTask = new FrameDownloadTask(mPath);
                            frameLoadTask.execute();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            bgRecycler = findViewById(R.id.bg_recyler);
            AppCompatImageView bg = findViewById(R.id.bg);
            // Toggles the frame strip. The click only flips bgPageVisible; the strip is shown or
            // hidden when buttonAnimation ends. Coming from the filter page, that panel is closed
            // first.
            bg.setOnClickListener(v -> {
                if (currentPage == PageType.FILTER_PAGE) {
                    filterPageVisible = false;
                    container.startAnimation(zoomExitAnimation);
                    container.setVisibility(View.INVISIBLE);
                }
                bgPageVisible = !bgPageVisible;
                currentPage = PageType.BG_PAGE;
                bg.startAnimation(buttonAnimation);
            });

            AppCompatImageView sticker = findViewById(R.id.stickers);
            // Closes an open strip or filter panel without animation, then opens the sticker
            // picker when the button animation ends.
            sticker.setOnClickListener(v -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgPageVisible = false;
                    bgRecycler.setVisibility(View.INVISIBLE);
                } else if (currentPage == PageType.FILTER_PAGE) {
                    filterPageVisible = false;
                    container.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.STICKER_PAGE;
                sticker.startAnimation(buttonAnimation);
            });

            AppCompatImageView browse = findViewById(R.id.add_image);
            // Closes an open strip or filter panel, then opens the photo picker with request code
            // 1 when the button animation ends.
            browse.setOnClickListener(v -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgPageVisible = false;
                    bgRecycler.startAnimation(zoomExitAnimation);
                    bgRecycler.setVisibility(View.INVISIBLE);
                } else if (currentPage == PageType.FILTER_PAGE) {
                    filterPageVisible = false;
                    container.startAnimation(zoomExitAnimation);
                    container.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.IMAGE_PAGE;
                browse.startAnimation(buttonAnimation);
            });

            AppCompatImageView filter = findViewById(R.id.filter);
            // Toggles the filter panel like the frame strip, closing the strip first if it is
            // open.
            filter.setOnClickListener(v -> {
                if (currentPage == PageType.BG_PAGE) {
                    bgPageVisible = false;
                    bgRecycler.startAnimation(zoomExitAnimation);
                    bgRecycler.setVisibility(View.INVISIBLE);
                }
                filterPageVisible = !filterPageVisible;
                currentPage = PageType.FILTER_PAGE;
                filter.startAnimation(buttonAnimation);
            });

            // One listener serves every toolbar button that uses buttonAnimation, so the action
            // depends on currentPage when the animation ends. A click handler must set currentPage
            // before starting the animation, and a second click before the end changes the page
            // acted on.
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    switch (currentPage) {
                        case IMAGE_PAGE: {
                            Intent intent = new Intent(FramesSelectedActivity.this, PhotoSelectionActivity.class);
                            startActivityForResult(intent, 1);
                            isCropping = true;
                            break;
                        }

                        // A fresh text: the dialog opens empty with the keyboard shown. The text
                        // button cleared isEditingText, so done will create a new sticker.
                        case TEXT_PAGE:
                            if (inputDialog != null && !inputDialog.isShowing()) {
                                inputDialog.show();
                            }
                            if (editText.getText() != null) {
                                editText.getText().clear();
                            }
                            showKeyboard();
                            break;
                        case STICKER_PAGE: {
                            Intent intent = new Intent(getApplicationContext(), StickersActivity.class);
                            startActivityForResult(intent, 1000);
                        }
                        break;

                        // A second tap on the frame button leaves bgPageVisible false, so the
                        // strip closes and the page returns to home.
                        case BG_PAGE: {
                            if (bgPageVisible) {
                                bgRecycler.startAnimation(fadeAnimation2);
                                bgRecycler.setVisibility(View.VISIBLE);
                            } else {
                                bgRecycler.startAnimation(zoomExitAnimation);
                                bgRecycler.setVisibility(View.INVISIBLE);
                                currentPage = PageType.HOME_PAGE;
                            }
                            break;
                        }

                        // Same toggle as the frame strip, driven by filterPageVisible.
                        case FILTER_PAGE: {
                            if (filterPageVisible) {
                                container.startAnimation(fadeAnimation2);
                                container.setVisibility(View.VISIBLE);
                            } else {
                                container.startAnimation(zoomExitAnimation);
                                container.setVisibility(View.INVISIBLE);
                                currentPage = PageType.HOME_PAGE;
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Uses its own animation instance, so its end handler stays separate from the
            // toolbar's shared one.
            AppCompatImageView done = findViewById(R.id.done);
            final Animation done_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            done.setOnClickListener(v -> done.startAnimation(done_anim));
            done_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Captures only the square area with photo, frame and stickers. If capture
                    // fails nothing is saved and no message is shown.
                    Bitmap resultBitmap = captureView(imageContainer);
                    if (resultBitmap == null) {
                        return;
                    }
                    try {
                        // The current time in milliseconds serves as the save id and as the ".jpg"
                        // name stored in Media; the share screen opens from the interstitial's
                        // callback.
                        long id = System.currentTimeMillis();
                        Uri path = ImageSaver.saveImage(FramesSelectedActivity.this, resultBitmap, id);
                        if (path != null) {
                            Media media = new Media();
                            media.setName(path.toString());
                            media.setPath(id + ".jpg");
                            AdManager.showInterstitial(getApplicationContext(), () -> openShare(media), 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            frameView.setInterfaceContext(this);

            // Full-screen text entry dialog with a transparent background; its EditText reports
            // the back key through onImeBack and treats the keyboard's done action as a tap on the
            // done icon.
            inputDialog = new Dialog(this);
            inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View v = (View) inflater1.inflate(R.layout.text_dialog1, null);
            inputDialog.setContentView(v);
            if (inputDialog.getWindow() != null) {
                inputDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
                inputDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
                inputDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView cancel_text_dialog = v.findViewById(R.id.close_text_dialog);
            ImageView done_text_dialog = v.findViewById(R.id.done_text_dialog);
            editText = v.findViewById(R.id.edit_text_text_dialog);
            editText.requestFocus();
            editText.setKeyEvent(this);
            editText.setCursorVisible(true);
            editText.setOnEditorActionListener((v1, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done_text_dialog.performClick();
                }
                // Returning false lets the editor also run its default handling of the action.
                return false;
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (editText.getText() != null) {
                            if (isEditingText) {
                                // fontPicker is set whenever isEditingText is true, because
                                // editing starts from a selected sticker.
                                isFilterMode = !fontPicker.getName().equals(editText.getText().toString());
                            }
                            // Only a warning is shown at 32 or more characters; nothing here trims
                            // the text.
                            if (editText.getText().length() >= 32) {
                                FancyToast.makeText(getApplicationContext(), "Maximum length reached",
                                        Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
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

            cancel_text_dialog.setOnClickListener(v12 -> handleDialogState(false));
            done_text_dialog.setOnClickListener(view1 -> {
                if (editText.getText() != null) {
                    // Whitespace-only input is rejected, so every sticker has visible text.
                    if (editText.getText().toString().trim().length() == 0) {
                        FancyToast.makeText(getApplicationContext(), "Please enter some text",
                                Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        return;
                    }
                    // Three outcomes: editing with changed text re-renders the sticker, editing
                    // with unchanged text only closes, and new text creates a sticker.
                    if (isEditingText) {
                        if (isFilterMode) {
                            updateTextPreview(false);
                            handleDialogState(true);
                        } else {
                            handleDialogState(false);
                        }
                    } else {
                        updateTextPreview(true);
                        handleDialogState(true);
                    }
                }
            });

            AppCompatImageView textIcon = findViewById(R.id.text);
            // Starts a new text: image-sticker edit mode and canvas selection are cleared, an open
            // strip or filter panel is closed, and the dialog opens when the button animation
            // ends.
            textIcon.setOnClickListener(v12 -> {
                try {
                    clearEditState();
                    isEditingText = false;
                    isFilterMode = false;

                    if (onlineFrameLoader != null) {
                        onlineFrameLoader.setLocked(false);
                        onlineFrameLoader.clearSelection();
                    }
                    if (currentPage == PageType.BG_PAGE) {
                        bgPageVisible = false;
                        bgRecycler.setVisibility(View.INVISIBLE);
                    } else if (currentPage == PageType.FILTER_PAGE) {
                        filterPageVisible = false;
                        container.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageType.TEXT_PAGE;
                    textIcon.startAnimation(buttonAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


            // Edits the selected text sticker: the dialog opens with its text and the cursor
            // placed at the end. onlineStickerLoader must point at a sticker for the text to be
            // filled in.
            backgroundPreview.setOnClickListener(v13 -> {
                try {
                    onlineFrameLoader.setLocked(false);
                    onlineFrameLoader.clearSelection();
                    filterCard.setVisibility(View.GONE);
                    isEditingText = true;
                    if (inputDialog != null && !inputDialog.isShowing()) {
                        inputDialog.show();
                    }
                    editText.setText(onlineStickerLoader.getText());
                    editText.setCursorVisible(true);
                    if (onlineStickerLoader.getText() != null) {
                        editText.setSelection(onlineStickerLoader.getText().length());
                    }
                    showKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Shows the two color sliders at the selected sticker's stored progress values.
            adjust.setOnClickListener(v14 -> {
                try {
                    filterCard.setVisibility(View.VISIBLE);
                    adjustPanel.setVisibility(View.VISIBLE);
                    opacityPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    colorSeekBar.setProgress(fontPicker.getXPosition());
                    alphaSeekBar.setProgress(fontPicker.getYPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Shows the shadow slider at scale × 10, the inverse of the listener's value / 10.
            opacity.setOnClickListener(v16 -> {
                try {
                    filterCard.setVisibility(View.VISIBLE);
                    adjustPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.VISIBLE);
                    stickerPanel.setVisibility(View.GONE);
                    opacitySeek.setProgress((int) (fontPicker.getScale() * 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Shows the font list in two columns. A new adapter is made on each click, and
            // fontIndex is taken from the selected sticker so its font shows as chosen.
            stickerTab.setOnClickListener(v15 -> {
                try {
                    RecyclerView fontRecycler = findViewById(R.id.font_recycler_view);
                    fontRecycler.setLayoutManager(new GridLayoutManager(this, 2,
                            GridLayoutManager.VERTICAL, false));
                    adapter = new FontListAdapter(this);
                    fontRecycler.setAdapter(adapter);
                    filterCard.setVisibility(View.VISIBLE);
                    adjustPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        fontIndex = fontPicker.getWidth();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Text color: the color goes to the sticker and to the FrameInfo z-order slot, and the
            // raw progress to the x slot so refreshToolValues can restore the slider later.
            colorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        backgroundColor = color;
                        outlineColor = seekBar.getProgress();
                        fontPicker.setZOrder(backgroundColor);
                        fontPicker.setXPosition(outlineColor);
                        onlineStickerLoader.setColor(backgroundColor);
                        onlineFrameLoader.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Shadow color: stored in the border color slot with its progress in the y slot, and
            // the sticker's shadow is rebuilt from the stored radius and offsets with the new
            // color.
            alphaSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        shadowColor = color;
                        fillColor = seekBar.getProgress();
                        fontPicker.setBorderColor(shadowColor);
                        fontPicker.setYPosition(fillColor);
                        onlineStickerLoader.setShadow(fontPicker.getShadowRadius(),
                                fontPicker.getOpacity(), fontPicker.getPadding(), fontPicker.getBorderColor());
                        onlineFrameLoader.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Shadow offset: value / 10 becomes both the x and y offset, so 15 gives 1.5. The
            // preview is updated first and its shadow values are copied into FrameInfo, so the
            // sticker receives exactly what the preview shows.
            opacitySeek.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        shadowOffset = value / 10f;
                        mTextPreview.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
                        fontPicker.setShadowRadius(mTextPreview.getShadowRadius());
                        fontPicker.setOpacity(mTextPreview.getShadowDx());
                        fontPicker.setPadding(mTextPreview.getShadowDy());
                        fontPicker.setScale(shadowOffset);
                        onlineStickerLoader.setShadow(fontPicker.getShadowRadius(),
                                fontPicker.getOpacity(),
                                fontPicker.getPadding(),
                                fontPicker.getBorderColor());
                        onlineStickerLoader.refresh();
                        onlineFrameLoader.invalidate();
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


            // Asks before downloading a free frame; yes calls downloadFrame with framePosition,
            // which report set to the frame's index among those not yet downloaded.
            framesDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            framesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View loadingView2 = (View) inflater2.inflate(R.layout.frames_dialog, null);
            framesDialog.setContentView(loadingView2);
            framesDialog.setCanceledOnTouchOutside(false);
            framesDialog.setCancelable(true);
            if (framesDialog.getWindow() != null) {
                framesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                framesDialog.getWindow().setGravity(Gravity.CENTER);
            }

            RelativeLayout yes1 = loadingView2.findViewById(R.id.yes);
            RelativeLayout no1 = loadingView2.findViewById(R.id.no);
            TextView text = loadingView2.findViewById(R.id.text);
            text.setText(R.string.want_to_download_the_photo_frame);

            yes1.setOnClickListener(view1 -> {
                if (framesDialog != null) {
                    if (framesDialog.isShowing()) {
                        framesDialog.dismiss();
                    }
                }
                downloadFrame(framePosition);
            });

            no1.setOnClickListener(view1 -> {
                if (framesDialog != null) {
                    if (framesDialog.isShowing()) {
                        framesDialog.dismiss();
                    }
                }
            });

            // exitDialog holds the watch-video prompt and dialog the ad-loading view; both receive
            // their content only when shown.
            exitDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            this.dialog = new Dialog(this, R.style.MaterialDialogSheet);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.dialog.setCancelable(true);
            this.dialog.setCanceledOnTouchOutside(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the open panel before leaving: the frame strip, the filter panel and the text tools
     * each take one back press and return to home. From home the activity finishes, returning
     * RESULT_OK only if a frame was downloaded during this visit.
     */
    @Override
    public void onBackPressed() {
        if (currentPage == PageType.BG_PAGE) {
            bgPageVisible = false;
            bgRecycler.startAnimation(zoomExitAnimation);
            bgRecycler.setVisibility(View.INVISIBLE);
            currentPage = PageType.HOME_PAGE;
        } else if (currentPage == PageType.FILTER_PAGE) {
            filterPageVisible = false;
            container.startAnimation(zoomExitAnimation);
            container.setVisibility(View.INVISIBLE);
            currentPage = PageType.HOME_PAGE;
        } else if (currentPage == PageType.TEXT_PAGE) {
            resetToHome();
            currentPage = PageType.HOME_PAGE;
            if (onlineFrameLoader != null) {
                onlineFrameLoader.setLocked(false);
                onlineFrameLoader.clearSelection();
            }
        } else {
            if (frameDownloaded) {
                setResult(RESULT_OK, new Intent());
            }
            super.onBackPressed();
        }
    }

    /**
     * Dismisses every dialog that is still showing and cancels both background tasks when they
     * exist.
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
     * Saves what onCreate reads back: frame and filter indexes, photo uri, category, the four
     * adjustment values and the picker state. editorView must exist for the keys from
     * "filterPosition" on to be written; before the first load finishes that call throws and the
     * catch stops there.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            if (framesAdapter != null) {
                bundle.putInt("framePosition", framePosition);
            }
            bundle.putParcelable("mPath", mPath);
            bundle.putString("category", category);
            bundle.putInt("filterPosition", editorView.getSelectedIndex());
            bundle.putFloat("brightnessValue", frameView.getBrightness());
            bundle.putFloat("contrastValue", frameView.getContrastValue());
            bundle.putFloat("saturationValue", frameView.getSaturationValue());
            bundle.putFloat("hueValue", frameView.getHueValue());
            bundle.putBoolean("isResultProcessStarted", isCropping);
            // Written only while the picker is open, so after a recreation onActivityResult leaves
            // the load of the returned photo to the layout listener.
            if (isCropping) {
                bundle.putBoolean("isActivityResult", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame-strip callback with the tapped position. Below defaultFrames.length it shows a bundled
     * frame, below listSize a downloaded file from frameItems, and beyond that a frame to
     * download. Example: listSize 11 and index 14 give framePosition 3, the frameName index used
     * for the download. The third argument, which hides the category field here, selects the free
     * prompt when it equals "Free".
     */
    @Override
    public void report(int index, int listSize, String category) {
        try {

            // Tapping the last item collapses the strip's expanded state.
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
                // Bundled frames use their position for the margin table; downloaded ones, below,
                // use their file name.
                applyFrameMargins(index, "");
                frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frameView.cropEnabled = false;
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
                    applyFrameMargins(index, framePath.substring(framePath.lastIndexOf('/') + 1));
                    frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frameView.cropEnabled = false;
                }

            } else {
                framePosition = index - listSize;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (category != null) {
                        if (category.equals("Free")) {
                            if (framesDialog != null && !framesDialog.isShowing()) {
                                framesDialog.show();
                            }
                        } else {
                            showWatchVideoDialog();
                        }
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for any input.
     */
    @Override
    public int computeChannel(int color, int color2, int channel) {
        return 0;
    }

    /**
     * Returns 0 for any input.
     */
    @Override
    public int computeArgb(int a, int r, int g, int b) {
        return 0;
    }

    /**
     * Returns the color argument unchanged; alpha and color2 are not used.
     */
    @Override
    public int computeAlpha(int alpha, int color, int color2) {
        return color;
    }

    /**
     * Downloads one frame by its index in frameName. It caches the image as a PNG in cacheDir and
     * rebuilds the frame list so it can be merged into the adapter.
     */
    private class BitmapProcessTask extends BackgroundTask<String, Bitmap, Bitmap> {
        /**
         * Target file in cacheDir for this download; stays null when the URL has no path.
         */
        private File cachedFile = null;
        /**
         * Full frame list rebuilt after a successful save and merged into the adapter; emptied at
         * the end of onPostExecute in both outcomes.
         */
        private final ArrayList<ValueHolder> itemsToAdd = new ArrayList<>();

        /**
         * URL taken from frameName; onPostExecute derives the margin key from its file name.
         */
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

        /**
         * Fetches the URL at the given index of frameName, decodes it, writes it as PNG, registers
         * it through MediaScanner and rebuilds the frame list. Any failure is printed; a bitmap
         * decoded before a write failure is still returned, and onPostExecute treats a bitmap with
         * empty itemsToAdd as a failure.
         */
        @Override
        protected Bitmap doInBackground(String str) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream;
            int frameIndex = Integer.parseInt(str);
            try {
                // An index outside frameName throws IndexOutOfBoundsException, caught below, and
                // the task returns null.
                currentUrl = frameName.get(frameIndex);

                URL url = new URL(currentUrl);
                String fileName = null;
                String urlPath = url.getPath();
                if (urlPath != null) {
                    // The substring keeps the leading slash: a path ending "/love_12.png" gives
                    // "/love_12.png", and new File(cacheDir, ...) still names the file
                    // "love_12.png", the name refreshFileList later matches.
                    fileName = urlPath.substring(urlPath.lastIndexOf('/'));
                }
                if (fileName != null) {
                    cachedFile = new File(cacheDir, fileName);
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();

                // A cancel that arrives after the connection opens stops before decoding; the
                // finally block still closes the stream.
                if (isCancelled()) {
                    return null;
                }
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError e) {
                    bitmap = decodeSampledStream(inputStream, 1);
                    e.printStackTrace();
                }

                // A file is opened only when both target and bitmap exist. PNG is lossless, so the
                // quality value 100 has no effect on the output.
                fileOutputStream = cachedFile != null && bitmap != null ? new FileOutputStream(cachedFile) : null;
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

                // The list is rebuilt only after a save, so any earlier failure leaves itemsToAdd
                // empty.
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

        /**
         * On success shows the new frame at once: margins from the URL's file name, the bitmap as
         * the frame image, and an adapter update with the rebuilt list. Every failure, including a
         * decode or save failure, shows the same "No Internet" toast.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }

                if (bitmap != null && itemsToAdd.size() > 0) {
                    FancyToast.makeText(getApplicationContext(), "Frame Downloaded Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    frameDownloaded = true;
                    // Read after buildFrameList refreshed selectedPaths, so it already counts the
                    // new file. Example: 8 bundled plus a first download gives 9, and
                    // framePosition becomes 8.
                    int newSize = totalImageCount();

                    String fileName = currentUrl.substring(currentUrl.lastIndexOf('/') + 1);
                    applyFrameMargins(framePosition, fileName);
                    previewImage.setImageBitmap(bitmap);
                    frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frameView.cropEnabled = false;

                    // The last visible position is kept across the diff update, so the strip
                    // scrolls back to where the user was.
                    int itemPosition = -1;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) bgRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        itemPosition = layoutManager.findLastVisibleItemPosition();
                        bgRecycler.scrollToPosition(itemPosition);
                    }
                    framesAdapter.updateItemsWithDiff(itemsToAdd);
                    framesAdapter.setStyle(newSize);

                    framePosition = newSize - 1;
                    framesAdapter.setExpanded(true);
                    if (itemPosition != -1) {
                        bgRecycler.scrollToPosition(itemPosition);
                    } else {
                        bgRecycler.scrollToPosition(newSize - 1);
                    }


                    // frameItems takes the adapter's merged list, so report reads the same
                    // positions the strip shows.
                    frameItems.clear();
                    frameItems.addAll(framesAdapter.getItems());
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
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
         * Rebuilds the same three-part list as initAdapter into itemsToAdd, after rescanning the
         * folder and recomputing the frames still missing.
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

    /**
     * Decodes the user's photo from the uri given to the constructor and turns it upright; the
     * String argument of doInBackground is not used. On the first run it also builds the filter
     * adapter, the frame lists and the Free/Unlock labels, and onPostExecute shows the photo and
     * restores filter and adjustment state.
     */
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
                    frameTask.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String filePath) {
            Bitmap image = null;
            try {
                // BitmapLoader limits decoded size through its static maxSize. On OutOfMemoryError
                // one retry runs with 400, and the value is set back to 800 whatever the outcome,
                // since the field is shared with every other caller.
                image = BitmapLoader.decodeBitmap(FramesSelectedActivity.this, sourceUri);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Retry with a smaller maximum size, then restore the default
                try {
                    BitmapLoader.maxSize = 400;
                    image = BitmapLoader.decodeBitmap(FramesSelectedActivity.this, sourceUri);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    BitmapLoader.maxSize = 800;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    BitmapLoader.maxSize = 800;
                }

                BitmapLoader.maxSize = 800;
            }

            if (image != null) {
                // Apply the rotation stored with the image
                int orientation = BitmapLoader.readRotation(FramesSelectedActivity.this, sourceUri);
                // Only quarter turns are applied; any other value, including 0, leaves the bitmap
                // as decoded.
                if (orientation == 270 || orientation == 180 || orientation == 90) {

                    Matrix mat = new Matrix();
                    mat.setRotate(orientation);

                    try {
                        // filter true smooths the rotated pixels. Example: a 4000 × 3000 image
                        // turned by 90 comes out 3000 × 4000.
                        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        try {
                            // The fallback turns only the top-left quarter of the source, half the
                            // width and half the height; if that also fails the unrotated image is
                            // kept.
                            image = Bitmap.createBitmap(image, 0, 0, image.getWidth() / 2, image.getHeight() / 2, mat, true);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            if (!isFramesVisible) {
                // Filter items go in the order Normal, Filter1 to Filter20, so item n matches
                // applyFilterType's case n and the saved filterPosition.
                editorView = new FilterAdapter(FramesSelectedActivity.this);
                editorView.setOnFilterSelectedListener(FramesSelectedActivity.this);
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

                // Both scans must run before the label loop and before onPostExecute calls
                // initAdapter, which reads selectedPaths and missingIds.
                loadImageList();


                refreshFileList();

                // Example for the loop below: index 0 is Free, 1 Unlock, 2 Free, so in a
                // twelve-entry category six frames are free.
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
                // One-time setup: the filter strip with center snapping, the frame strip, and the
                // preview of the frame at framePosition.
                if (!isFramesVisible) {
                    isFramesVisible = true;
                    filtersRecycler.setAdapter(editorView);
                    CenterSnapHelper centerSnapHelper = new CenterSnapHelper(); // Create Helper to get the Center snap of RecyclerView
                    centerSnapHelper.attachToRecyclerView(filtersRecycler);
                    initAdapter();

                    if (framePosition < defaultFrames.length) {
                        try {
                            previewImage.setImageResource(defaultFrames[framePosition]);
                        } catch (OutOfMemoryError oom) {
                            loadResourceImage(defaultFrames[framePosition], 2);
                            oom.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        applyFrameMargins(framePosition, "");
                    } else {
                        String filePath;

                        try {
                            // A position past the bundled frames indexes selectedPaths. Example:
                            // with 8 bundled frames, framePosition 10 reads selectedPaths.get(2);
                            // an out-of-range position falls back to the first downloaded file.
                            filePath = selectedPaths.get(framePosition - defaultFrames.length);
                        } catch (IndexOutOfBoundsException ioBe) {
                            ioBe.printStackTrace();
                            filePath = selectedPaths.get(0);
                        }
                        try {
                            Bitmap bmp = BitmapFactory.decodeFile(filePath);
                            previewImage.setImageBitmap(bmp);

                        } catch (OutOfMemoryError outOfMemoryError) {
                            // Retry at half width and height, a quarter of the pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
                            options.inJustDecodeBounds = false;

                            previewImage.setImageBitmap(bmp);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // Margins use the bare file name, matching the cases in applyFrameMargins.
                        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
                        applyFrameMargins(framePosition, name);
                    }
                }

                // With a restored filter index above 0, the filter is applied again from mPath and
                // its observer hides the progress dialog; otherwise the decoded bitmap is shown
                // with Normal.
                if (result != null) {
                    ready = false;
                    if (filterPosition > 0) {
                        editorView.setSelected(filterPosition);
                        onFilterSelected(editorView.getItem(filterPosition));
                    } else {
                        if ((frameTask != null) && frameTask.isShowing())
                            frameTask.dismiss();
                        frameView.setImageBitmap(result);
                        if (editorView.setSelected(0)) {
                            frameView.setType(EffectKinds.FilterType.Normal);
                        }
                    }

                    // Saved adjustments are set only when non-zero, leaving the sliders at their
                    // load-time values otherwise.
                    if (brightness != 0)
                        brightnessSeekBar.setValue(brightness);
                    if (contrast != 0)
                        contrastSeekBar.setValue(contrast);
                    if (saturation != 0)
                        saturationSeekBar.setValue(saturation);
                    if (endScale != 0)
                        hueSeek.setValue(endScale);
                    frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frameView.cropEnabled = false;
                    try {
                        // Glide loads the same uri into the confirmation dialog's preview image.
                        Glide.with(getApplicationContext())
                                .load(sourceUri)
                                .into(confirmImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isFrameLoading) {
                        imageContainer.startAnimation(bounceAnimation);
                    }

                    imageContainer.setVisibility(View.VISIBLE);
                } else {
                    // Decode failure: the progress dialog closes and a warning is shown, leaving
                    // the previous photo in place.
                    if ((frameTask != null) && frameTask.isShowing())
                        frameTask.dismiss();
                    FancyToast.makeText(getApplicationContext(), "Unable to get image.", Toast.LENGTH_SHORT,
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

/**
 * Lists the 20 fonts, each name drawn in its own typeface. Tapping a row sets fontIndex and
 * updates the preview at once, then after 100 ms applies the font to the selected sticker and
 * resizes it to the preview's new measured size. The radio icon marks the row equal to fontIndex
 * at bind time.
 */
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
        // position indexes fontFiles directly; getItemCount keeps it within bounds.
        holder.fontName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        holder.touchView.setOnClickListener(v -> {
            fontIndex = position;
            clearEditState();
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
            mTextPreview.setTypeface(typeface);

            // The 100 ms delay lets mTextPreview measure with the new typeface before its width and
            // height size the sticker.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The width slot keeps the font index, so refreshToolValues and applyTextStyle
                // read the same font.
                fontPicker.setWidth(fontIndex);
                onlineStickerLoader.setTypeface(typeface);
                onlineStickerLoader.setSize((mTextPreview.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20), mTextPreview.getMeasuredHeight());
                onlineStickerLoader.refresh();
                onlineFrameLoader.invalidate();
            }, 100);
        });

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

    /**
     * Holds the row's touch area, its sample text and its radio icon.
     */
    class FontViewHolder extends RecyclerView.ViewHolder {
        private final View touchView;
        private final TextView fontName;
        private final ImageView selectedIcon;
        FontViewHolder(View itemView) {
            super(itemView);
            touchView = itemView.findViewById(R.id.font_touch);
            fontName = itemView.findViewById(R.id.tv_font);
            selectedIcon = itemView.findViewById(R.id.font_seletd_img_view);
        }
    }

}
}
