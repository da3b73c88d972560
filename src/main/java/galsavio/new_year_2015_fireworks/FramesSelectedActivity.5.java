package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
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

import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.helper.FrameHelper;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;

import java.util.ArrayList;

import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Photo-in-frame editor screen. It places a picked photo inside a frame, lets the user adjust it
 * with filters and four sliders, add stickers and text, and then save and share the result.
 */
public class FramesSelectedActivity extends AppCompatActivity implements
        FilterAdapter.OnFilterSelectedListener,
        CurvedImageView.ImageTouchListener,
        EditTextBackEvent.BackEventListener,
        CurvedImageView.ImageChangeListener,
        ColorMath {
    private RecyclerView filtersRecycler;
    private ImageView previewImage;
    private CurvedImageView frameView;
    private RelativeLayout imageContainer;
    private RelativeLayout container;
    private Integer[] frameIconIds;
    private Integer[] defaultFrames;
    private TwoLineSeekBar brightnessSeekBar;
    private TwoLineSeekBar contrastSeekBar;
    private TwoLineSeekBar saturationSeekBar;
    private TwoLineSeekBar hueSeek;

    private float brightness;
    private float contrast;
    private float saturation;
    private float endScale;

    private String[] fileNames;
    private View doneButton;
    private LinearLayout editLayout;

    private TextView brightnessValueText;
    private TextView contrastValueText;
    private TextView labelSticker;
    private TextView hueValueText;

    private DisplayMetrics displayMetrics;

    /**
     * Handles results by request code: 1 is the photo picker, 2 returns to the home page, and 1000
     * is the sticker picker. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A newly picked photo resets the filter and all four sliders to their starting
                // values, so the new image does not inherit the previous adjustments.
                isResultProcessStarted = false;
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
                    // restored from saved state in onCreate.
                    if (!isActivityResult) {
                        task = new FrameLoadTask(mPath);
                        task.execute();
                    }
                    isCropping = false;
                }
            } else if (requestCode == 2) {
                currentPage = PageType.HOME_PAGE;
            } else if (requestCode == 1000) {
                Bundle bundle = data.getExtras();
                // These defaults stay in place when the result carries no extras bundle. A missing
                // path or tab name then adds no sticker at all.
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
     * Tracks which bottom-bar tool is active. The shared button animation reads it when it ends to
     * decide what to open or close.
     */
    private enum PageType {
        IMAGE_PAGE, BG_PAGE, STICKER_PAGE, HOME_PAGE, TEXT_PAGE, FILTER_PAGE
    }

    Dialog dialog;


    private final ArrayList<String> selectedPaths = new ArrayList<>();
    int framePosition;
    private RecyclerView bgRecycler;
    private PageType currentPage = PageType.HOME_PAGE;
    private boolean isFilterMode;
    private Animation bounceAnimation;
    private CardView bgCard;
    private boolean isEditingText;
    private Dialog exitDialog;
    private int fontIndex;
    private boolean isActivityResult, isCropping;
    private boolean isResultProcessStarted;
    private Animation fadeAnimation;
    private String category, folderPath;
    private FontListAdapter adapter;
    private StickerCanvas onlineFrameLoader;
    private RelativeLayout textContainer;
    private boolean bgPageVisible;
    private CardView bottomCard;
    private RelativeLayout bottomBar;
    private Uri mPath;
    private Animation fadeAnimation2;
    private Animation zoomExitAnimation;
    private int frameSize;
    private boolean frameDownloaded;
    private LinearLayout adjustPanel;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerSeekBar alphaSeekBar;
    private DiscreteSeekBar opacitySeek;
    private RelativeLayout opacityPanel;
    private LinearLayout stickerPanel;
    private ImageView backgroundPreview;
    private TextView previewText;
    private EditTextBackEvent editText;
    private View cancelButton;
    private Animation buttonAnimation;
    private CardView filterCard;
    private int filterPosition;
    private boolean filterPageVisible;
    private float shadowOffset;
    private FrameInfo fontPicker;
    private final Integer[] birthdayFrames;
    private final Integer[] loveFrames;
    private final Integer[] morningFrames;
    private final Integer[] funnyFrames;
    private final Integer[] hoardingFrames;
    private final Integer[] weddingFrames;
    private final Integer[] creativeFrames;
    private RelativeLayout frameLayout;
    private int shadowColor;
    private int backgroundColor;
    private int fillColor;
    private int outlineColor;
    private LoadingDialog frameTask;
    private LoadingDialog downloadDialog;
    private TextSticker onlineStickerLoader;
    private Dialog inputDialog;
    private Dialog loadingDialog;
    private Dialog framesDialog;
    private ImageView confirmImage;
    private FrameLoadTask task;
    private FrameHelper frameHelper;

    /**
     * Builds the whole editor. Every step runs inside a single try, so an exception in any step
     * skips all of the setup that follows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_in_frames);
        try {

            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
            frameLayout = (RelativeLayout) findViewById(R.id.photo_relative);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // A fresh start reads its frame, category and photo from the launching intent. A
            // recreated activity reads them from its saved state instead.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    framePosition = extras.getInt("position", 0);
                    category = extras.getString("from");
                    mPath = extras.getParcelable("image_uri");
                }
            } else {
                framePosition = savedInstanceState.getInt("framePosition", 0);
                filterPosition = savedInstanceState.getInt("filterPosition", 0);
                brightness = savedInstanceState.getFloat("brightnessValue", 0);
                contrast = savedInstanceState.getFloat("contrastValue", 0);
                saturation = savedInstanceState.getFloat("saturationValue", 0);
                endScale = savedInstanceState.getFloat("hueValue", 0);
                mPath = savedInstanceState.getParcelable("mPath");
                category = savedInstanceState.getString("category");
                isActivityResult = savedInstanceState.getBoolean("isActivityResult", false);
                // The cropping flag is restored from the "isResultProcessStarted" key.
                isCropping = savedInstanceState.getBoolean("isResultProcessStarted", false);
            }
            // The sticker canvas fills the bottom bar and starts unlocked so that stickers can be
            // selected and moved.
            bottomBar = (RelativeLayout) findViewById(R.id.text_layout);
            onlineFrameLoader = new StickerCanvas(this);
            onlineFrameLoader.setLocked(false);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            onlineFrameLoader.setLayoutParams(params1);
            bottomBar.addView(onlineFrameLoader);
            // Two non-cancellable spinner dialogs are configured the same way and differ only in
            // their label: one for loading and one for downloading a frame.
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

            // Confirmation dialog for replacing the photo. Its "yes" button opens the photo picker
            // with request code 1.
            loadingDialog = null;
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


            confirmImage = (ImageView) loadingView.findViewById(R.id.imgv_con);
            ImageView stamp = (ImageView) loadingView.findViewById(R.id.delete_stamp);
            stamp.setImageResource(R.drawable.delete4);

            previewImage = (ImageView) findViewById(R.id.imageView);
            frameView = (CurvedImageView) findViewById(R.id.photo);
            // This flag is set to true on creation and cleared to false when a picked photo
            // arrives.
            isResultProcessStarted = true;


            filtersRecycler = (RecyclerView) findViewById(R.id.filters_recycle);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            filtersRecycler.setLayoutManager(layoutManager);

            container = (RelativeLayout) findViewById(R.id.filters_rel_layout);
            RelativeLayout filters = (RelativeLayout) findViewById(R.id.show_filter_relative_layout);
            RelativeLayout edits = (RelativeLayout) findViewById(R.id.show_edit_relative_layout);
            editLayout = (LinearLayout) findViewById(R.id.edit_linear_layout);
            doneButton = (View) findViewById(R.id.filters_bar);
            cancelButton = (View) findViewById(R.id.edit_bar);

            brightnessSeekBar = (TwoLineSeekBar) findViewById(R.id.brightness_seekBar);
            contrastSeekBar = (TwoLineSeekBar) findViewById(R.id.contrast_seekBar);
            saturationSeekBar = (TwoLineSeekBar) findViewById(R.id.saturation_seekBar);
            hueSeek = (TwoLineSeekBar) findViewById(R.id.hue_seekBar);

            brightnessValueText = (TextView) findViewById(R.id.brightness_value);
            contrastValueText = (TextView) findViewById(R.id.contrast_value);
            labelSticker = (TextView) findViewById(R.id.saturation_value);
            hueValueText = (TextView) findViewById(R.id.hue_value);

            // All four sliders share the range -1000..1000 with centre 0. Their listeners divide
            // by 10, so the shown value and the applied value run from -100 to 100. For example, a
            // raw value of 550 gives 55.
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
            // icon arrays. The "online" category sets only the folder, so the three arrays stay
            // unassigned for it. An unrecognised category leaves all four unset.
            switch (category) {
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
                case "online":
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Online Frames/Online Frames";
                    break;
            }

            bgCard = (CardView) findViewById(R.id.text_options);
            textContainer = (RelativeLayout) findViewById(R.id.text_whole_layout);
            adjustPanel = (LinearLayout) findViewById(R.id.text_color_layout);
            opacityPanel = (RelativeLayout) findViewById(R.id.text_size_layout);
            stickerPanel = (LinearLayout) findViewById(R.id.text_font_layout);
            backgroundPreview = (ImageView) findViewById(R.id.keyboard);
            ImageView adjust = (ImageView) findViewById(R.id.color_options_image_view);
            ImageView opacity = (ImageView) findViewById(R.id.size_options_image_view);
            ImageView stickerTab = (ImageView) findViewById(R.id.font_options_image_view);
            filterCard = (CardView) findViewById(R.id.text_decorate_card_view);

            previewText = (TextView) findViewById(R.id.preview_text_view);
            colorSeekBar = (ColorPickerSeekBar) findViewById(R.id.text_color_seek_bar);
            alphaSeekBar = (ColorPickerSeekBar) findViewById(R.id.shadow_color_seek_bar);
            opacitySeek = (DiscreteSeekBar) findViewById(R.id.shadow_seek_bar);


            brightnessSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.SeekChangeListener() {
                @Override
                public void onSeekStart(float value, float maxValue) {

                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onValueChanged(float value, float maxValue) {
                    try {
                        // The slider's raw value is scaled by 1/10 both for the label and for the
                        // image. The cast to int truncates the label toward zero, so a raw value
                        // of -15 shows as -1.
                        brightnessValueText.setText(Integer.toString((int) (value / 10)));
                        frameView.setBright(value / 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            contrastSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.SeekChangeListener() {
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

            saturationSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.SeekChangeListener() {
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

            hueSeek.setOnSeekChangeListener(new TwoLineSeekBar.SeekChangeListener() {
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
            Button no = (Button) loadingView.findViewById(R.id.no);
            Button yes = (Button) loadingView.findViewById(R.id.yes);

            ((ImageView) loadingView.findViewById(R.id.cancel_conformationDialog)).setOnClickListener(view1 -> {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });

            no.setOnClickListener(view1 -> {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });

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

            // Makes the photo area visible as soon as the bounce animation starts.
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

            imageContainer = (RelativeLayout) findViewById(R.id.midRelative);
            bottomCard = (CardView) findViewById(R.id.main);
            imageContainer.setOnClickListener(v -> closeEditPanels());
            // Sizing needs the measured height of the bottom card, so it waits for the first
            // layout pass. The listener removes itself first so that this block runs only once.
            imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        displayMetrics = getResources().getDisplayMetrics();
                        int bottom = bottomCard.getMeasuredHeight();
                        // The frame is the largest square that fits: the smaller of the screen
                        // width and the screen height minus the bottom card. For example, a
                        // 1080x1920 screen with a 300 px card gives min(1080, 1620) = 1080.
                        frameSize = minValue(displayMetrics.widthPixels, displayMetrics.heightPixels - bottom);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameSize, frameSize);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageContainer.setLayoutParams(params);

                        // The initial photo is loaded only after frameSize is known, so the frame
                        // is drawn at its final size.
                        if (mPath != null) {
                            task = new FrameLoadTask(mPath);
                            task.execute();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            bgRecycler = (RecyclerView) findViewById(R.id.bg_recyler);
            AppCompatImageView bg = (AppCompatImageView) findViewById(R.id.bg);
            // Tapping the background button toggles the panel's visibility flag. The panel itself
            // is shown or hidden when the button animation ends.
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

            AppCompatImageView sticker = (AppCompatImageView) findViewById(R.id.stickers);
            // Each tool button first closes whichever panel is currently open, then records its
            // own page and starts the shared button animation. The real action waits for that
            // animation to end.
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

            AppCompatImageView browse = (AppCompatImageView) findViewById(R.id.add_image);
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

            AppCompatImageView filter = (AppCompatImageView) findViewById(R.id.filter);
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

            // This is the single point where a bottom-bar tap takes effect. It runs after the tap
            // animation ends and acts on currentPage as set by the tapped button.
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

                        // Opens the text dialog with an empty field and raises the keyboard.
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

                        case BG_PAGE: {
                            // When a panel is closed, currentPage goes back to HOME_PAGE, so the
                            // next back press leaves the screen instead of closing a panel.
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

            AppCompatImageView done = (AppCompatImageView) findViewById(R.id.done);
            final Animation done_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            done.setOnClickListener(v -> done.startAnimation(done_anim));
            done_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // When the done animation ends, the composed square is captured, saved under the
                // current time in milliseconds, and shared after an interstitial. A failed capture
                // or a null save result stops here without showing anything.
                @Override
                public void onAnimationEnd(Animation animation) {
                    Bitmap resultBitmap = captureView(imageContainer);
                    if (resultBitmap == null) {
                        return;
                    }
                    try {
                        long id = System.currentTimeMillis();
                        Uri path = ImageSaver.saveBitmap(FramesSelectedActivity.this, resultBitmap, id);
                        if (path != null) {
                            Media media = new Media();
                            media.setName(path.toString());
                            // The stored path is the same millisecond id with ".jpg" appended, for
                            // example "1700000000000.jpg". The name field holds the saved Uri.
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
            ImageView cancel_text_dialog = (ImageView) v.findViewById(R.id.close_text_dialog);
            ImageView done_text_dialog = (ImageView) v.findViewById(R.id.done_text_dialog);
            editText = (EditTextBackEvent) v.findViewById(R.id.edit_text_text_dialog);
            editText.requestFocus();
            editText.setKeyEvent(this);
            editText.setCursorVisible(true);
            // The keyboard's Done action is routed to the dialog's done button, so both paths run
            // the same validation.
            editText.setOnEditorActionListener((v1, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done_text_dialog.performClick();
                }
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
                                // While an existing text is being edited, this records whether the
                                // text now differs from the stored name. The done button uses that
                                // result to decide whether to rebuild the preview.
                                isFilterMode = !fontPicker.getName().equals(editText.getText().toString());
                            }
                            // At 32 characters or more, a length warning is shown on each further
                            // change.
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

            cancel_text_dialog.setOnClickListener(v12 -> closeTextDialog(false));
            done_text_dialog.setOnClickListener(view1 -> {
                if (editText.getText() != null) {
                    // Text that is empty after trimming is rejected, and the dialog stays open.
                    if (editText.getText().toString().trim().length() == 0) {
                        FancyToast.makeText(getApplicationContext(), "Please enter some text",
                                Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        return;
                    }
                    // New text always builds a preview. Edited text builds a preview only when it
                    // changed; otherwise the dialog is closed without rebuilding.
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

            AppCompatImageView textIcon = (AppCompatImageView) findViewById(R.id.text);
            // Starts a new text entry. It clears any edit state and sticker selection and closes
            // any open panel before the text page opens.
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


            // Reopens the text dialog on the current sticker's text and places the cursor at its
            // end.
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
            adjust.setOnClickListener(v14 -> {
                try {
                    filterCard.setVisibility(View.VISIBLE);
                    adjustPanel.setVisibility(View.VISIBLE);
                    opacityPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    // Restores both colour sliders to the positions stored for the current text.
                    colorSeekBar.setProgress(fontPicker.getXPosition());
                    alphaSeekBar.setProgress(fontPicker.getYPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            opacity.setOnClickListener(v16 -> {
                try {
                    filterCard.setVisibility(View.VISIBLE);
                    adjustPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.VISIBLE);
                    stickerPanel.setVisibility(View.GONE);
                    // The shadow slider works in tenths. A stored scale of 2.5 becomes progress
                    // 25, and onProgressChanged divides by 10 to get 2.5 back.
                    opacitySeek.setProgress((int) (fontPicker.getScale() * 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            stickerTab.setOnClickListener(v15 -> {
                try {
                    RecyclerView fontRecycler = (RecyclerView) findViewById(R.id.font_recycler_view);
                    // A two-column vertical grid of fonts. A new adapter is created each time the
                    // tab is opened.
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
                        adapter.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            colorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        // The picked colour and the raw slider progress are stored separately, so
                        // the slider can be repositioned later when it is shown again.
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

            alphaSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        shadowColor = color;
                        fillColor = seekBar.getProgress();
                        fontPicker.setBorderColor(shadowColor);
                        fontPicker.setYPosition(fillColor);
                        // The shadow is reapplied with the stored radius, offsets and colour so
                        // that the new colour takes effect.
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
            opacitySeek.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        // The progress is converted to a shadow offset applied equally on x and y
                        // with a fixed radius of 1.5. For example, progress 30 gives an offset of
                        // 3.0. The preview's resulting values are then copied into the stored text
                        // settings.
                        shadowOffset = value / 10f;
                        previewText.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
                        fontPicker.setShadowRadius(previewText.getShadowRadius());
                        fontPicker.setOpacity(previewText.getShadowDx());
                        fontPicker.setPadding(previewText.getShadowDy());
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

            RelativeLayout yes1 = (RelativeLayout) loadingView2.findViewById(R.id.yes);
            RelativeLayout no1 = (RelativeLayout) loadingView2.findViewById(R.id.no);
            TextView text = (TextView) loadingView2.findViewById(R.id.text);
            text.setText(R.string.want_to_download_the_photo_frame);

            // Dismisses the dialog and then downloads the frame at the current framePosition.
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
     * Back closes the open panel or the text page first. Only from the home page does it leave the
     * screen, and it reports RESULT_OK only when a frame was downloaded.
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


}
