package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.DiscreteSeekBar;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickersActivity;
import galsavio.new_year_2015_fireworks.TextStyle;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.SpriteState;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;

import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

/**
 * Collage editor screen. This one activity drives the slot fragment, the bottom tab panels, the
 * text sticker dialog, the per-slot colour sliders and the final capture. Nearly every handler
 * catches and prints its own exceptions, so a failure leaves the screen as it was instead of
 * closing it.
 */
public class PhotoCollageEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, GestureDetector.OnGestureListener, EditTextBackEvent.BackEventListener, PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener, BitmapAdapter.OnBitmapClickListener, ImageAdapter.ImageClickListener {

    private SpriteState frameEffect7;
    private TextView labelText;
    private SpriteState collageSlotPanelB;
    private RelativeLayout canvasLayout;
    private ThumbnailAdapter adapter;
    private Animation slideInAnimation;
    private BitmapAdapter sCtrl;
    private ColorPickerSeekBar colorPicker;
    private int fontIndex;
    RelativeLayout.LayoutParams subLayoutParams;
    private ColorPickerSeekBar colorPickerB;
    RelativeLayout.LayoutParams BottomPanalParams;
    private DiscreteSeekBar opacitySeekBar;
    private RelativeLayout layoutContainerA;
    private RecyclerView blurRecyclerView;
    private LinearLayout colorPanel;
    private RelativeLayout backgroundPanel;
    private LinearLayout stickerPanel;
    private RecyclerView backgroundRecycler;
    private RelativeLayout layoutContainerB;
    private RecyclerView framesList;
    private ImageView confirmButton;
    private ArrayList<String> downloadedFrames;
    private LoadingDialog imageDownloader;
    private CardView cardViewA;
    private ArrayList<Integer> colorIdList;
    private int selectedFrame;
    private CardView cardViewB;
    private ArrayList<Integer> downloadedIcons;
    private Animation fadeInAnimation;
    private boolean editingText;
    private ArrayList<String> downloadedNames;
    private Animation fadeInAnimation2;
    private boolean isStickerMode;
    private Animation animation;
    private EffectsAdapter effectsAdapter;
    private LinearLayout sizePanel;
    private FilterLoadTask filterLoadTask;
    private RecyclerView colorRecycler;
    private boolean isFragmentReplace;
    private RelativeLayout bottomBar;
    private boolean isExtraBlurBitmapAdded;
    private PhotoSlotFragment collageFrameLayout;
    private EditTextBackEvent textInput;
    private Uri blurBackgroundUri;
    private String borderFramesPath;
    private StickerCanvas fontChooser;
    private int blurCurrentPosition;
    private AppCompatImageView doneButton;
    private TextSticker stickerChooser;
    private CollageConfig.FrameCount frameCount;
    private TextStyle textStyle;
    private int imagePosition;
    private TwoLineSeekBar brightnessSeekBar;
    private RecyclerView bgRecycler;
    private TwoLineSeekBar contrastBar;
    private TwoLineSeekBar borderSeekBar;
    private TwoLineSeekBar cornerSeekBar;
    private View filtersBar;
    private View bottomBar2;
    private LinearLayout editLinearLayout;
    private TextView brightnessValue;
    private TextView contrastValue;
    private TextView labelTextC;
    private TextView hueValue;
    private RecyclerView filterRecycler;
    private RelativeLayout colorEffectsContainer;
    private boolean isSquareBlurBitmapSet;
    private CardView cardViewC;
    private CardView backCard;
    private TextView collageFrameText;
    private RelativeLayout bottomBarRight;
    private RelativeLayout layoutContainerD;
    private TextView sizeFrameText;
    private Dialog progressDialog;
    private TextView bgFrameText;
    private int imageHeight;
    private LinearLayout bgSelectionLayout;
    private SpriteState frameEffect1;
    private int canvasSize;
    private RelativeLayout colorPanel2;
    private SpriteState frameEffect2;
    private RelativeLayout bottomContainer;
    private RelativeLayout bgPanel;
    private SpriteState frameEffect3;
    private ImageView previewImage;
    private SpriteState frameEffect4;
    private Animation fadeAnimation;
    private LinearLayout blurSelectLayout;
    private SpriteState frameEffect5;
    private ImageAdapter adapterTwo;
    private SpriteState frameEffect6;
    private int backgroundColor = -1;
    private int backgroundResource = -1;
    /**
     * This is the blur strength passed to blurBitmap. It is replaced by the blur bar's progress
     * when a drag starts.
     */
    private int blurProgress = 10;
    private EditorPage currentPage;
    /**
     * These are the icons for the frames list, starting with the single-frame set.
     */
    private Integer[] frameBorders = CollageIcons.singleFrameIcons;
    /**
     * This is the margin between slots. The size bar shows twice this value, so 8 appears as
     * progress 16.
     */
    private int marginValue = 8;
    /**
     * This is the shadow offset; 0.9 corresponds to opacity bar progress 9.
     */
    private float shadowDepth = 0.9f;
    /**
     * These are the starting positions of the text and shadow colour seek bars. The colour
     * listeners overwrite them with the bar's progress.
     */
    private int textColorProgress = 1791;
    private int shadowColorProgress = 1791;
    /**
     * -1 as an ARGB int is opaque white, the same value as Color.WHITE.
     */
    private int selectedTextColor = -1;
    private int selectedShadowColor = -1;
    /**
     * These fixed icons are passed to the overlay adapter together with downloadedIcons.
     */
    Integer[] borderIcons = {
            R.drawable.border_ic_1,
            R.drawable.border_ic_2,
            R.drawable.border_ic_3
    };

    // Which bottom panel is currently shown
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_collage_edit);

        // All of setup runs inside this one try. An exception part way through leaves every later
        // view and listener unset, so keep steps that others depend on early.
        try {
            LoadingDialog d = LoadingDialog.create(this);
            d.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            d.setWindowColor(ContextCompat.getColor(this, R.color.White));
            d.setDimAmount(0.5f);
            d.setAnimationSpeed(2.0f);
            d.setCancellable(false);
            d.setLabel("Downloading frame...", getResources().getColor(R.color.grey_600));
            d.setAnimationSpeed(2);
            this.imageDownloader = d;

            // getExternalFilesDir returns null when shared storage is not available. The resulting
            // exception is caught by the outer try and ends setup here.
            borderFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Border Frames";
            // These lists are created before reloadPhotoList, updateDownloadedIcons and the
            // overlay adapter, all of which are handed or use them.
            downloadedFrames = new ArrayList<>();
            colorIdList = new ArrayList<>();
            downloadedIcons = new ArrayList<>();
            downloadedNames = new ArrayList<>();

            reloadPhotoList();
            updateDownloadedIcons();

            slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);

            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // Without extras, frameCount stays null. The slider switches below then throw
                    // and are swallowed, and applyFrameMargins receives null.
                    frameCount = (CollageConfig.FrameCount) extras.getSerializable("no_of_frames");
                }
            } else {
                // Each key here must match the key used when the bundle was filled. The defaults
                // equal the field initialisers, so a missing key behaves like a fresh start. On a
                // fresh start, the frameEffect fields and collageSlotPanelB are never created and
                // stay null.
                frameCount = (CollageConfig.FrameCount) savedInstanceState.getSerializable("no_of_frames");
                imagePosition = savedInstanceState.getInt("imagePosition", 0);
                marginValue = savedInstanceState.getInt("marginValue", 8);
                blurCurrentPosition = savedInstanceState.getInt("blurCurrentPosition", 0);
                backgroundColor = savedInstanceState.getInt("backgroundColor", -1);
                blurProgress = savedInstanceState.getInt("blurProgress", 10);
                backgroundResource = savedInstanceState.getInt("backgroundResource", -1);
                isFragmentReplace = savedInstanceState.getBoolean("isFragmentReplace", false);
                isSquareBlurBitmapSet = savedInstanceState.getBoolean("isSquareBlurBitmapSet", false);
                isExtraBlurBitmapAdded = savedInstanceState.getBoolean("isExtraBlurBitmapAdded", false);
                // This is stored under "blurBackgroundImageUri", not under the field name.
                blurBackgroundUri = savedInstanceState.getParcelable("blurBackgroundImageUri");

                // Restore the colour effect state of every collage slot
                frameEffect1 = new SpriteState();
                // setX, setY, setSize and setAlpha hold brightness, contrast, saturation and hue,
                // in that order, and every slot below uses the same mapping. When a filter type
                // key is missing, the sprite is set to null.
                frameEffect1.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_1_filter_type"));
                frameEffect1.setX(savedInstanceState.getFloat("frame_1_brightness", 0.1f));
                frameEffect1.setY(savedInstanceState.getFloat("frame_1_contrast", 0f));
                frameEffect1.setSize(savedInstanceState.getFloat("frame_1_saturation", 0f));
                frameEffect1.setAlpha(savedInstanceState.getFloat("frame_1_hue", 0.0f));

                frameEffect2 = new SpriteState();
                frameEffect2.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_2_filter_type"));
                frameEffect2.setX(savedInstanceState.getFloat("frame_2_brightness", 0.1f));
                frameEffect2.setY(savedInstanceState.getFloat("frame_2_contrast", 0f));
                frameEffect2.setSize(savedInstanceState.getFloat("frame_2_saturation", 0f));
                frameEffect2.setAlpha(savedInstanceState.getFloat("frame_2_hue", 0.0f));

                frameEffect3 = new SpriteState();
                frameEffect3.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_3_filter_type"));
                frameEffect3.setX(savedInstanceState.getFloat("frame_3_brightness", 0.1f));
                frameEffect3.setY(savedInstanceState.getFloat("frame_3_contrast", 0f));
                frameEffect3.setSize(savedInstanceState.getFloat("frame_3_saturation", 0f));
                frameEffect3.setAlpha(savedInstanceState.getFloat("frame_3_hue", 0.0f));

                frameEffect4 = new SpriteState();
                frameEffect4.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_4_filter_type"));
                frameEffect4.setX(savedInstanceState.getFloat("frame_4_brightness", 0.1f));
                frameEffect4.setY(savedInstanceState.getFloat("frame_4_contrast", 0f));
                frameEffect4.setSize(savedInstanceState.getFloat("frame_4_saturation", 0f));
                frameEffect4.setAlpha(savedInstanceState.getFloat("frame_4_hue", 0.0f));

                frameEffect5 = new SpriteState();
                frameEffect5.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_5_filter_type"));
                frameEffect5.setX(savedInstanceState.getFloat("frame_5_brightness", 0.1f));
                frameEffect5.setY(savedInstanceState.getFloat("frame_5_contrast", 0f));
                frameEffect5.setSize(savedInstanceState.getFloat("frame_5_saturation", 0f));
                frameEffect5.setAlpha(savedInstanceState.getFloat("frame_5_hue", 0.0f));

                frameEffect6 = new SpriteState();
                frameEffect6.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_6_filter_type"));
                frameEffect6.setX(savedInstanceState.getFloat("frame_6_brightness", 0.1f));
                frameEffect6.setY(savedInstanceState.getFloat("frame_6_contrast", 0f));
                frameEffect6.setSize(savedInstanceState.getFloat("frame_6_saturation", 0f));
                frameEffect6.setAlpha(savedInstanceState.getFloat("frame_6_hue", 0.0f));

                frameEffect7 = new SpriteState();
                frameEffect7.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_7_filter_type"));
                frameEffect7.setX(savedInstanceState.getFloat("frame_7_brightness", 0.1f));
                frameEffect7.setY(savedInstanceState.getFloat("frame_7_contrast", 0f));
                frameEffect7.setSize(savedInstanceState.getFloat("frame_7_saturation", 0f));
                frameEffect7.setAlpha(savedInstanceState.getFloat("frame_7_hue", 0.0f));

                // Slot 8 is held in collageSlotPanelB; there is no frameEffect8 field.
                collageSlotPanelB = new SpriteState();
                collageSlotPanelB.setSprite((EffectKinds.FilterType) savedInstanceState.getSerializable("frame_8_filter_type"));
                collageSlotPanelB.setX(savedInstanceState.getFloat("frame_8_brightness", 0.1f));
                collageSlotPanelB.setY(savedInstanceState.getFloat("frame_8_contrast", 0f));
                collageSlotPanelB.setSize(savedInstanceState.getFloat("frame_8_saturation", 0f));
                collageSlotPanelB.setAlpha(savedInstanceState.getFloat("frame_8_hue", 0.0f));
            }

            layoutContainerD = findViewById(R.id.root_layout);
            sizePanel = findViewById(R.id.size_seek_bar);

            final Resources resources = getResources();

            final DisplayMetrics metrics = resources.getDisplayMetrics();

            // The screen size is read once here, with canvasSize as the width and imageHeight as
            // the height, both in pixels.
            imageHeight = metrics.heightPixels;
            canvasSize = metrics.widthPixels;

            doneButton = findViewById(R.id.done);

            backgroundRecycler = findViewById(R.id.overlay_view);
            backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            adapterTwo = new ImageAdapter(this, borderIcons, downloadedIcons, colorIdList, "overlay", "download_previous", "");
            backgroundRecycler.setAdapter(adapterTwo);

            bgRecycler = findViewById(R.id.bg_view1);
            bgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            bgRecycler.setAdapter(new EditorOptionsAdapter(this, backgroundIcons, CollageConfig.EditorTab.BG));

            cardViewC = findViewById(R.id.main);
            bottomBar = findViewById(R.id.more_2);

            bottomContainer = findViewById(R.id.capture_layout);

            canvasLayout = findViewById(R.id.text_layout);
            fontChooser = new StickerCanvas(PhotoCollageEditActivity.this);
            fontChooser.setLocked(false);
            // The sticker canvas fills text_layout and is unlocked before it is added.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fontChooser.setLayoutParams(params);
            canvasLayout.addView(fontChooser);

            RelativeLayout sizeFrameLayout = findViewById(R.id.size_frame_layout);
            LinearLayout bgFrameLayout = findViewById(R.id.backgrounds_frame_layout);
            RelativeLayout collageFrameLayout1 = findViewById(R.id.collages_frame_layout);
            RelativeLayout bgFrameLayout1 = findViewById(R.id.bg_view_layout);
            LinearLayout blurLayout = findViewById(R.id.blur_frame_layout);
            LinearLayout colorLayout = findViewById(R.id.colors_frame_layout);
            collageFrameText = findViewById(R.id.collage_frame_text);
            sizeFrameText = findViewById(R.id.size_frame_text);
            bgFrameText = findViewById(R.id.bg_frame_text);
            bgSelectionLayout = findViewById(R.id.bg_selection_layout);
            colorPanel2 = findViewById(R.id.colors_selection_layout);
            bgPanel = findViewById(R.id.pattern_selection_layout);
            ImageView cancelColorsSelection = findViewById(R.id.cancel_colors_selection_layout);
            ImageView cancelPatternSelection = findViewById(R.id.cancel_pattern_selection_layout);
            ImageView cancelBlur = findViewById(R.id.cancel_blur_layout);
            RelativeLayout layoutChangesDone = findViewById(R.id.layoutChangesDone);
            LinearLayout framesNLayout = findViewById(R.id.frames_frame_layout);
            LinearLayout stickersLayout = findViewById(R.id.stickers_frame_layout);
            LinearLayout textLayout = findViewById(R.id.text_frame_layout);
            LinearLayout colorEffectsTabLayout = findViewById(R.id.color_effects_frame_layout);
            LinearLayout allLayout = findViewById(R.id.all_layout);
            backCard = findViewById(R.id.sub_layout);
            bottomBarRight = findViewById(R.id.photo_collage_grid_maker_title);

            // subLayoutParams places root_layout above sub_layout (backCard) for the frames view.
            // BottomPanalParams places it below the title bar and above the main card. The two are
            // swapped on layoutContainerD when that view opens and closes.
            subLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            subLayoutParams.addRule(RelativeLayout.ABOVE, R.id.sub_layout);

            BottomPanalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            BottomPanalParams.addRule(RelativeLayout.ABOVE, R.id.main);
            BottomPanalParams.addRule(RelativeLayout.BELOW, R.id.photo_collage_grid_maker_title);

            cardViewB = (CardView) findViewById(R.id.text_options);
            layoutContainerA = (RelativeLayout) findViewById(R.id.text_whole_layout);
            colorPanel = (LinearLayout) findViewById(R.id.text_color_layout);
            layoutContainerB = (RelativeLayout) findViewById(R.id.text_size_layout);
            stickerPanel = (LinearLayout) findViewById(R.id.text_font_layout);
            confirmButton = (ImageView) findViewById(R.id.keyboard);
            ImageView colorButton = (ImageView) findViewById(R.id.color_options_image_view);
            ImageView sizeButton = (ImageView) findViewById(R.id.size_options_image_view);
            ImageView fontButton = (ImageView) findViewById(R.id.font_options_image_view);
            cardViewA = (CardView) findViewById(R.id.text_decorate_card_view);
            labelText = (TextView) findViewById(R.id.preview_text_view);
            fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_enter);
            fadeInAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_exit);
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_exit);

            colorEffectsContainer = findViewById(R.id.filters_rel_layout);
            colorPicker = findViewById(R.id.text_color_seek_bar);
            colorPickerB = findViewById(R.id.shadow_color_seek_bar);
            opacitySeekBar = findViewById(R.id.shadow_seek_bar);
            DiscreteSeekBar blurSeekBar = findViewById(R.id.blur_seek_bar);
            LinearLayout linearLayout = findViewById(R.id.gallery_layout);
            blurRecyclerView = findViewById(R.id.blur_recycler_view);
            backgroundPanel = (RelativeLayout) findViewById(R.id.blur_layout);
            blurSelectLayout = (LinearLayout) findViewById(R.id.sub_bottom_layout);

            framesList = (RecyclerView) findViewById(R.id.frames_view);
            framesList.setLayoutManager(new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

            filterRecycler = (RecyclerView) findViewById(R.id.filters_recycle);
            LinearLayoutManager manager = new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setLayoutManager(manager);

            filterLoadTask = new FilterLoadTask();
            filterLoadTask.execute();

            RelativeLayout showFilterLayout = (RelativeLayout) findViewById(R.id.show_filter_relative_layout);
            RelativeLayout showEditLayout = (RelativeLayout) findViewById(R.id.show_edit_relative_layout);
            editLinearLayout = (LinearLayout) findViewById(R.id.edit_linear_layout);

            filtersBar = findViewById(R.id.filters_bar);
            this.bottomBar2 = findViewById(R.id.edit_bar);

            this.brightnessSeekBar = (TwoLineSeekBar) findViewById(R.id.brightness_seekBar);
            this.contrastBar = (TwoLineSeekBar) findViewById(R.id.contrast_seekBar);
            this.borderSeekBar = (TwoLineSeekBar) findViewById(R.id.saturation_seekBar);
            this.cornerSeekBar = (TwoLineSeekBar) findViewById(R.id.hue_seekBar);

            this.brightnessValue = (TextView) findViewById(R.id.brightness_value);
            this.contrastValue = (TextView) findViewById(R.id.contrast_value);
            this.labelTextC = (TextView) findViewById(R.id.saturation_value);
            this.hueValue = (TextView) findViewById(R.id.hue_value);

            this.brightnessSeekBar.reset();
            this.brightnessSeekBar.setRange(-1000, 1000, 0, 1.0f);
            // Brightness starts at 0.1, which matches the frame_N_brightness default used on
            // restore. Contrast, saturation and hue start at 0. A value of 0.1 shows as "0" in its
            // label.
            this.brightnessSeekBar.setValue(0.1f);

            this.contrastBar.reset();
            this.contrastBar.setRange(-1000, 1000, 0, 1.0f);
            this.contrastBar.setValue(0.0f);

            this.borderSeekBar.reset();
            this.borderSeekBar.setRange(-1000, 1000, 0, 1.0f);
            this.borderSeekBar.setValue(0.0f);

            this.cornerSeekBar.reset();
            this.cornerSeekBar.setRange(-1000, 1000, 0, 1.0f);
            this.cornerSeekBar.setValue(0.0f);

            // The bar being hidden turns INVISIBLE and keeps its space, while the panel below it
            // switches between GONE and VISIBLE.
            showFilterLayout.setOnClickListener(v -> {
                try {
                    this.bottomBar2.setVisibility(View.INVISIBLE);
                    filtersBar.setVisibility(View.VISIBLE);
                    editLinearLayout.setVisibility(View.GONE);
                    filterRecycler.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            showEditLayout.setOnClickListener(v -> {
                try {
                    filtersBar.setVisibility(View.INVISIBLE);
                    this.bottomBar2.setVisibility(View.VISIBLE);
                    editLinearLayout.setVisibility(View.VISIBLE);
                    filterRecycler.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            //Change Size of Frames
            DiscreteSeekBar sizeBar = findViewById(R.id.seekBar_size);
            sizeBar.setMax(100);
            //Change Corners of Frames
            DiscreteSeekBar cornerBar = findViewById(R.id.seekBar_corner);
            cornerBar.setMax(100);
            cornerBar.setOnProgressChangeListener(
                    new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            try {
                                // cornerRadius is a static field, so this one assignment changes
                                // the radius for every CurvedImageView at once. The value outlives
                                // this activity instance, which is why the delayed block below
                                // reads it back into the bar.
                                CurvedImageView.cornerRadius = value;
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
                    }
            );
            sizeBar.setOnProgressChangeListener(
                    new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            try {
                                // Progress 0 to 100 halves to a margin of 0 to 50. Any result
                                // below 2 collapses to 0: progress 3 gives 3 / 2 = 1, which is
                                // stored as 0, while progress 4 gives 2.
                                marginValue = value / 2;
                                if (marginValue < 2) {
                                    marginValue = 0;
                                }
                                ((CollageFragment) collageFrameLayout).applyFrameMargins(frameCount, imagePosition, marginValue, false);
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
                    }
            );

            effectsAdapter = new EffectsAdapter();
            effectsAdapter.execute();

            // This reads the restored isFragmentReplace, so it must stay after the restore block.
            switchFrameFragment(isFragmentReplace);

            //Initialize Frames List
            EditorOptionsAdapter adapterB = new EditorOptionsAdapter(this, frameBorders, CollageConfig.EditorTab.FRAMES);
            // This highlights the restored imagePosition, which is 0 on a fresh start.
            adapterB.setSelectedPosition(imagePosition);
            framesList.setAdapter(adapterB);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The round trip keeps the margin unchanged: a restored marginValue of 8 sets
                    // progress 16, and 16 / 2 gives 8 again. This block runs 100 ms after setup,
                    // on the main looper.
                    sizeBar.setProgress(marginValue * 2);
                    cornerBar.setProgress((int) CurvedImageView.cornerRadius);
                }
            }, 100);

            brightnessSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        // The seek value is divided by 10 for both the label and the slot. The int
                        // cast truncates toward zero, so 255 shows "25" and -15 shows "-1", while
                        // the slot receives 25.5 and -1.5.
                        brightnessValue.setText(Integer.toString((int) (value / 10.0f)));

                        // Only the slot numbered selectedFrame changes, and only when that number
                        // is within the frame count. A selectedFrame of 0, or one above the count,
                        // matches no branch. A null frameCount throws at the switch and the catch
                        // swallows it.
                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    // applyColorEffect is called after the setter so it sees the
                                    // new value. Every branch in the four slider listeners keeps
                                    // this order.
                                    applyColorEffect(1);
                                }
                                break;
                            }
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setBright(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setBright(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setBright(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setBright(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setBright(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    collageFrameLayout.slot8.setBright(value / 10.0f);
                                    applyColorEffect(8);
                                }

                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float value, float scrollValue) {

                }
            });

            contrastBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        contrastValue.setText(Integer.toString((int) (value / 10.0f)));

                        // The slot selection is the same as for the brightness bar; only the
                        // setter is setContrast.
                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                }

                                break;
                            }
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setContrast(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setContrast(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setContrast(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setContrast(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setContrast(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    collageFrameLayout.slot8.setContrast(value / 10.0f);
                                    applyColorEffect(8);
                                }

                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float value, float scrollValue) {

                }
            });

            // This bar is bound to R.id.saturation_seekBar. It feeds setSaturation and labelTextC,
            // with the same divide-by-10 and slot selection as brightness.
            borderSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        labelTextC.setText(Integer.toString((int) (value / 10.0f)));

                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                }
                                break;
                            }
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setSaturation(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setSaturation(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setSaturation(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setSaturation(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setSaturation(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    collageFrameLayout.slot8.setSaturation(value / 10.0f);
                                    applyColorEffect(8);
                                }

                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float value, float scrollValue) {

                }
            });

            // This bar is bound to R.id.hue_seekBar. It feeds setHue and hueValue, with the same
            // divide-by-10 and slot selection as brightness.
            cornerSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        hueValue.setText(Integer.toString((int) (value / 10.0f)));

                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                }
                                break;
                            }
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setHue(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setHue(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setHue(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    collageFrameLayout.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    collageFrameLayout.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    collageFrameLayout.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    collageFrameLayout.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    collageFrameLayout.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    collageFrameLayout.slot6.setHue(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    collageFrameLayout.slot7.setHue(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    collageFrameLayout.slot8.setHue(value / 10.0f);
                                    applyColorEffect(8);
                                }

                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float value, float scrollValue) {

                }
            });

            // Make the capture area square, as wide as the screen
            bottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            try {
                                // The listener removes itself first so the resize runs only once;
                                // the setLayoutParams call below would otherwise trigger it again.
                                // NoSuchMethodError gets its own catch because it is an Error,
                                // which catch (Exception) would not catch.
                                bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } catch (NoSuchMethodError error) {
                                error.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                                // Using the width for both sides makes the capture area a
                                // screen-wide square, for example 1080 x 1080 on a screen 1080
                                // pixels wide. The -1 passed with CENTER_IN_PARENT is
                                // RelativeLayout.TRUE.
                                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.widthPixels);
                                params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                bottomContainer.setLayoutParams(params2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Build the colour swatches off the main thread
            Thread t3 = new Thread(() -> {
                try {
                    final ArrayList<Bitmap> bgListone = new ArrayList<Bitmap>();
                    // This reads colorPalette[0] to [19]. A palette shorter than 20 throws, the
                    // catch swallows it, and no adapter is set on colorRecycler.
                    for (int i = 0; i < 20; i++) {
                        bgListone.add(createColorCircle(ContextCompat.getColor(this, colorPalette[i])));
                    }
                    // This runnable is posted from a background thread, so it runs on the main
                    // thread only after onCreate returns. colorRecycler, which is assigned further
                    // down in onCreate, is therefore set by then unless setup stopped early.
                    runOnUiThread(() -> {
                        try {
                            EditorOptionsAdapter adapterD = new EditorOptionsAdapter(PhotoCollageEditActivity.this, bgListone, CollageConfig.EditorTab.STICKER_COLOR);
                            colorRecycler.setAdapter(adapterD);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            t3.start();

            bottomContainer.setOnClickListener(v -> {
                unlockAndRefresh();
                // Tapping the capture area or the root layout runs the same two steps the done
                // button runs before capture.
                restorePage();
            });
            layoutContainerD.setOnClickListener(v -> {
                unlockAndRefresh();
                restorePage();
            });

            previewImage = (ImageView) findViewById(R.id.effect_image);

            doneButton.setOnClickListener(v -> {
                try {
                    // unlockAndRefresh and restorePage run before captureView, so the bitmap is
                    // taken after their changes. The canvas and root taps below run the same two
                    // steps in the same order.
                    doneButton.startAnimation(slideInAnimation);
                    bottomContainer.invalidate();

                    unlockAndRefresh();
                    restorePage();

                    final Bitmap capture = captureView(bottomContainer);
                    // A null capture, or a null uri from saveBitmap, ends the tap without any
                    // message.
                    if (capture != null) {
                        // One timestamp is passed to saveBitmap and also forms the Media path, so
                        // both must use the same value: 12345 gives "12345.jpg".
                        long millisecs = System.currentTimeMillis();
                        Uri uri = ImageSaver.saveBitmap(PhotoCollageEditActivity.this, capture, millisecs);
                        if (uri != null) {
                            final Media m = new Media();
                            m.setName(uri.toString());
                            m.setPath(millisecs + ".jpg");
                            // The share screen opens from the callback passed to showInterstitial,
                            // not directly from this handler.
                            AdManager.showInterstitial(PhotoCollageEditActivity.this, () -> {
                                try {
                                    final Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                                    final Bundle bundle = new Bundle();
                                    // The share screen reads the Media under "media_object" and
                                    // the flag under "isFrom".
                                    bundle.putParcelable("media_object", m);
                                    intent.putExtras(bundle);
                                    intent.putExtra("isFrom", false);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 5);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // This is assigned after the swatch thread starts; the posted runnable there runs only
            // after onCreate returns.
            colorRecycler = (RecyclerView) this.findViewById(R.id.pick_color);
            colorRecycler.setLayoutManager(new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

            allLayout.setOnClickListener(v -> {

                clearEditMode();

                if (currentPage == EditorPage.colorEffectsPage) {
                    colorEffectsContainer.setVisibility(View.INVISIBLE);
                } else if (currentPage == EditorPage.overlayPage) {
                    backgroundRecycler.setVisibility(View.INVISIBLE);
                }
                // The current panel hides at once, while the switch to the frames view is posted
                // 400 ms later. A second tap inside that window posts a second switch.
                Handler handler4 = new Handler(Looper.getMainLooper());
                handler4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = EditorPage.framesPage;
                        cardViewC.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        bottomBarRight.setVisibility(View.GONE);
                        backCard.setVisibility(View.VISIBLE);
                        collageFrameText.setTextColor(getResources().getColor(R.color.clickColor));
                        // subLayoutParams re-anchors root_layout above backCard, which has just
                        // been made visible.
                        layoutContainerD.setLayoutParams(subLayoutParams);
                        framesList.setVisibility(View.VISIBLE);
                    }
                }, 400);
            });

            layoutChangesDone.setOnClickListener(v -> {
                if (currentPage == EditorPage.framesPage) {
                    collageFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    framesList.setVisibility(View.INVISIBLE);
                } else if (currentPage == EditorPage.sizePage) {
                    sizeFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    sizePanel.setVisibility(View.GONE);
                } else {
                    bgFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    bgSelectionLayout.setVisibility(View.INVISIBLE);
                }

                backCard.setVisibility(View.GONE);
                cardViewC.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBarRight.setVisibility(View.VISIBLE);

                // BottomPanalParams puts root_layout back between the title bar and the main card,
                // as on the home page.
                layoutContainerD.setLayoutParams(BottomPanalParams);
                currentPage = EditorPage.homePage;
            });

            collageFrameLayout1.setOnClickListener(v -> {

                clearEditMode();
                // This closes whichever of the size or background panels is open. Tapping the tab
                // that is already open returns early, but clearEditMode has already run by then.
                if (currentPage == EditorPage.sizePage) {
                    sizeFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    sizePanel.setVisibility(View.GONE);
                } else if (currentPage == EditorPage.bgSelectionPage) {
                    bgFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    bgSelectionLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (currentPage == EditorPage.framesPage) {
                        return;
                    }
                }
                currentPage = EditorPage.framesPage;

                collageFrameText.setTextColor(getResources().getColor(R.color.clickColor));
                framesList.setVisibility(View.VISIBLE);
                // System.gc only requests a collection and may be ignored.
                System.gc();
            });

            sizeFrameLayout.setOnClickListener(v -> {

                clearEditMode();
                // Same pattern as the frames tab: close the other panel, or return if the size
                // page is already open.
                if (currentPage == EditorPage.framesPage) {
                    framesList.setVisibility(View.INVISIBLE);
                    collageFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                } else if (currentPage == EditorPage.bgSelectionPage) {
                    bgFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    bgSelectionLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (currentPage == EditorPage.sizePage) {
                        return;
                    }
                }
                currentPage = EditorPage.sizePage;
                sizeFrameText.setTextColor(getResources().getColor(R.color.clickColor));
                sizePanel.setVisibility(View.VISIBLE);
            });

            bgFrameLayout1.setOnClickListener(v -> {

                clearEditMode();
                // Same pattern as the frames tab: close the other panel, or return if background
                // selection is already open.
                if (currentPage == EditorPage.framesPage) {
                    framesList.setVisibility(View.INVISIBLE);
                    collageFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                } else if (currentPage == EditorPage.sizePage) {
                    sizeFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    sizePanel.setVisibility(View.GONE);
                } else {
                    if (currentPage == EditorPage.bgSelectionPage) {
                        return;
                    }
                }
                currentPage = EditorPage.bgSelectionPage;
                bgFrameText.setTextColor(getResources().getColor(R.color.clickColor));
                bgSelectionLayout.setVisibility(View.VISIBLE);
            });

            colorLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
                    // The colour, pattern and blur panels each replace blurSelectLayout. Each
                    // cancel button shows it again and sets the page back to bgSelectionPage.
                    blurSelectLayout.setVisibility(View.INVISIBLE);
                    currentPage = EditorPage.colorPage;
                    colorPanel2.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            cancelColorsSelection.setOnClickListener(v -> {
                currentPage = EditorPage.bgSelectionPage;
                blurSelectLayout.setVisibility(View.VISIBLE);
                colorPanel2.setVisibility(View.INVISIBLE);
            });

            bgFrameLayout.setOnClickListener(v -> {
                clearEditMode();
                currentPage = EditorPage.bgPage;
                blurSelectLayout.setVisibility(View.INVISIBLE);
                bgPanel.setVisibility(View.VISIBLE);
            });

            cancelPatternSelection.setOnClickListener(v -> {
                currentPage = EditorPage.bgSelectionPage;
                blurSelectLayout.setVisibility(View.VISIBLE);
                bgPanel.setVisibility(View.INVISIBLE);
            });

            blurLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
                    currentPage = EditorPage.blurPage;
                    blurSelectLayout.setVisibility(View.INVISIBLE);
                    backgroundPanel.setVisibility(View.VISIBLE);
                    // Alpha is reset to 1 because the other tabs leave this panel at 0.5 when they
                    // hide it.
                    backgroundPanel.setAlpha(1f);

                    // Blur the selected picture once for the square background
                    if (!isSquareBlurBitmapSet && sCtrl != null) {
                        Bitmap b = blurBitmap(sCtrl.getSelectedBitmap(), blurProgress);
                        if (b != null) {
                            collageFrameLayout.previewImage.setImageBitmap(b);
                            // The selected picture's colour filter, when present, is reapplied to
                            // the blurred preview so the background matches it.
                            ColorMatrixColorFilter filter = sCtrl.getSelectedFilter();
                            if (filter != null) {
                                collageFrameLayout.previewImage.setColorFilter(filter);
                            }
                            isSquareBlurBitmapSet = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            cancelBlur.setOnClickListener(v -> {
                currentPage = EditorPage.bgSelectionPage;
                blurSelectLayout.setVisibility(View.VISIBLE);
                backgroundPanel.setVisibility(View.INVISIBLE);
            });

            framesNLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
                    bottomBar.setVisibility(View.VISIBLE);
                    if (currentPage == EditorPage.sizePage) {
                        sizePanel.startAnimation(animation);
                        sizePanel.setVisibility(View.GONE);
                        // Alpha is set after hiding, so the panel keeps 0.5 until something resets
                        // it. The same applies to each panel hidden in this chain and in the text
                        // and colour effects tabs.
                        sizePanel.setAlpha(.5f);
                    } else if (currentPage == EditorPage.blurPage) {
                        backgroundPanel.startAnimation(animation);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        backgroundPanel.setAlpha(.5f);
                    } else if (currentPage == EditorPage.bgPage) {
                        bgRecycler.startAnimation(animation);
                        bgRecycler.setVisibility(View.INVISIBLE);
                        bgRecycler.setAlpha(.5f);
                    } else if (currentPage == EditorPage.colorPage) {
                        colorRecycler.startAnimation(animation);
                        colorRecycler.setVisibility(View.INVISIBLE);
                        colorRecycler.setAlpha(.5f);
                    } else if (currentPage == EditorPage.framesPage) {
                        framesList.startAnimation(animation);
                        framesList.setVisibility(View.INVISIBLE);
                    } else if (currentPage == EditorPage.colorEffectsPage) {
                        colorEffectsContainer.startAnimation(animation);
                        colorEffectsContainer.setVisibility(View.INVISIBLE);
                    }
                    // An open overlay page matches none of the branches above. It is left as is,
                    // and fadeInAnimation plays only when the list is opened anew.
                    if (currentPage == EditorPage.overlayPage) {
                        return;
                    }

                    currentPage = EditorPage.overlayPage;
                    backgroundRecycler.startAnimation(fadeInAnimation);
                    backgroundRecycler.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            stickersLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
                    // Only the overlay and colour effects panels are hidden here; any other open
                    // panel stays visible.
                    switch (currentPage) {
                        case overlayPage:
                            backgroundRecycler.setVisibility(View.INVISIBLE);
                            break;
                        case colorEffectsPage:
                            colorEffectsContainer.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }

                    if (currentPage == EditorPage.stickersPage) {
                        return;
                    }
                    // currentPage is set before the sticker screen starts. Its result comes back
                    // under request code 1000.
                    currentPage = EditorPage.stickersPage;
                    final Intent i = new Intent(getApplicationContext(), StickersActivity.class);
                    startActivityForResult(i, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.text_dialog1, null);
            progressDialog.setContentView(dialogLayout);
            if (progressDialog.getWindow() != null) {
                // The text dialog fills the window on a transparent background, so only its own
                // layout shows.
                progressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            ImageView closeButton = (ImageView) dialogLayout.findViewById(R.id.close_text_dialog);
            ImageView doneButtonC = (ImageView) dialogLayout.findViewById(R.id.done_text_dialog);

            textInput = (EditTextBackEvent) dialogLayout.findViewById(R.id.edit_text_text_dialog);
            textInput.requestFocus();
            // The activity itself receives the back key events from this field.
            textInput.setKeyEvent(this);
            textInput.setCursorVisible(true);
            // Done on the soft keyboard acts as the dialog's done button. Returning false leaves
            // the action unconsumed, so the default IME handling still runs.
            textInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneButtonC.performClick();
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
                            if (editingText) {
                                // While editing an existing sticker, isStickerMode becomes true as
                                // soon as the text differs from the stored style name, and false
                                // again if the text matches it.
                                isStickerMode = !textStyle.getName().equals(textInput.getText().toString());
                            }

                            // The limit is only announced, and nothing is cut here. Every change
                            // while the text holds 32 or more characters shows the toast again.
                            if (textInput.getText().length() >= 32) {
                                FancyToast.makeText(getApplicationContext(),
                                        "Maximum length reached",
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
            closeButton.setOnClickListener(view -> onDialogDismissed(false));

            doneButtonC.setOnClickListener(v -> {

                if (textInput.getText() != null) {
                    // Empty or whitespace-only text is refused with a toast, and the dialog stays
                    // open.
                    if (textInput.getText().toString().trim().length() == 0) {
                        FancyToast.makeText(getApplicationContext(),
                                "Please enter some text",
                                Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();

                    } else {
                        // There are three paths. Editing with changed text restyles and calls
                        // showTextEditor(true). Editing with unchanged text only calls
                        // showTextEditor(false). New text always goes through
                        // applyTextStyle(true).
                        if (editingText) {
                            if (isStickerMode) {
                                applyTextStyle(false);
                                showTextEditor(true);
                            } else {
                                showTextEditor(false);
                            }

                        } else {
                            applyTextStyle(true);
                            showTextEditor(true);
                        }
                    }
                }
            });

            textLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
                    // Both flags are cleared for a new text, so the text watcher does not compare
                    // against the previous sticker's style.
                    editingText = false;
                    isStickerMode = false;
                    if (fontChooser != null) {
                        fontChooser.setLocked(false);
                        fontChooser.clearSelection();
                    }
                    if (currentPage == EditorPage.sizePage) {
                        sizePanel.startAnimation(animation);
                        sizePanel.setVisibility(View.GONE);
                        // Whichever panel is open is hidden before the text dialog appears.
                        sizePanel.setAlpha(.5f);
                    } else if (currentPage == EditorPage.blurPage) {
                        backgroundPanel.startAnimation(animation);
                        backgroundPanel.setVisibility(View.INVISIBLE);
                        backgroundPanel.setAlpha(.5f);
                    } else if (currentPage == EditorPage.bgPage) {
                        bgRecycler.startAnimation(animation);
                        bgRecycler.setVisibility(View.INVISIBLE);
                        bgRecycler.setAlpha(.5f);
                    } else if (currentPage == EditorPage.colorPage) {
                        colorRecycler.startAnimation(animation);
                        colorRecycler.setVisibility(View.INVISIBLE);
                        colorRecycler.setAlpha(.5f);
                    } else if (currentPage == EditorPage.framesPage) {
                        framesList.startAnimation(animation);
                        framesList.setVisibility(View.INVISIBLE);
                    } else if (currentPage == EditorPage.overlayPage) {
                        backgroundRecycler.startAnimation(animation);
                        backgroundRecycler.setVisibility(View.INVISIBLE);
                    } else if (currentPage == EditorPage.colorEffectsPage) {
                        colorEffectsContainer.startAnimation(animation);
                        colorEffectsContainer.setVisibility(View.INVISIBLE);
                    }

                    currentPage = EditorPage.textPage;
                    // show is skipped if the dialog is already up, so a repeated tap only clears
                    // the text and opens the keyboard again.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    if (textInput.getText() != null) {
                        // The input is cleared so the dialog opens empty for a new text.
                        textInput.getText().clear();
                    }
                    showSoftKeyboard();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            confirmButton.setOnClickListener(v -> {
                try {
                    fontChooser.setLocked(false);
                    fontChooser.clearSelection();
                    cardViewA.setVisibility(View.GONE);
                    // editingText makes the watcher and the done button treat this as an edit of
                    // stickerChooser's text rather than a new sticker.
                    editingText = true;
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    textInput.setText(stickerChooser.getText());
                    textInput.setCursorVisible(true);
                    if (stickerChooser.getText() != null) {
                        // The cursor goes to the end of the existing text; this is skipped when
                        // the sticker text is null.
                        textInput.setSelection(stickerChooser.getText().length());
                    }
                    showSoftKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            colorButton.setOnClickListener(v -> {
                try {
                    cardViewA.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.VISIBLE);
                    layoutContainerB.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    // The pickers are restored from the style: X position holds the text colour
                    // progress and Y position the shadow colour progress, as written by the colour
                    // listeners below.
                    colorPicker.setProgress(textStyle.getXPosition());
                    colorPickerB.setProgress(textStyle.getYPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            sizeButton.setOnClickListener(v -> {
                try {
                    cardViewA.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.GONE);
                    layoutContainerB.setVisibility(View.VISIBLE);
                    stickerPanel.setVisibility(View.GONE);
                    // The style's scale is the shadow offset, and times 10 it gives progress: 0.9
                    // gives 9, the inverse of value / 10 in the opacity listener. The cast
                    // truncates, so 0.95 also gives 9.
                    opacitySeekBar.setProgress((int) (textStyle.getScale() * 10.00f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            fontButton.setOnClickListener(v -> {
                try {
                    // A new ThumbnailAdapter is made on every tap. fontIndex is read from the
                    // style's width before the list refreshes.
                    RecyclerView fontPicker = findViewById(R.id.font_recycler_view);
                    fontPicker.setLayoutManager(new GridLayoutManager(PhotoCollageEditActivity.this, 2, GridLayoutManager.VERTICAL, false));
                    adapter = new ThumbnailAdapter(PhotoCollageEditActivity.this);
                    fontPicker.setAdapter(adapter);

                    cardViewA.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.GONE);
                    layoutContainerB.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        fontIndex = textStyle.getWidth();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            colorPicker.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean b) {
                    try {
                        selectedTextColor = color;
                        textColorProgress = seekBar.getProgress();
                        // The text colour is stored in the style's zOrder and its seek position in
                        // XPosition. Both are needed, one to redraw the sticker and one to restore
                        // the picker.
                        textStyle.setZOrder(selectedTextColor);
                        textStyle.setXPosition(textColorProgress);
                        stickerChooser.setTextColor(selectedTextColor);
                        fontChooser.invalidate();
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

            colorPickerB.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean b) {
                    try {
                        selectedShadowColor = color;
                        shadowColorProgress = seekBar.getProgress();
                        // The shadow colour goes to borderColor and its seek position to
                        // YPosition. The sticker shadow is then rebuilt from the style's stored
                        // radius and offsets.
                        textStyle.setBorderColor(selectedShadowColor);
                        textStyle.setYPosition(shadowColorProgress);
                        stickerChooser.setShadowLayer(textStyle.getShadowRadius(), textStyle.getOpacity(), textStyle.getPadding(), textStyle.getBorderColor());
                        fontChooser.invalidate();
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

            opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    try {
                        // Progress is divided by 10, so progress 9 gives an offset of 0.9 for both
                        // dx and dy, with a fixed radius of 1.5. The preview label is set first
                        // and the style copies its radius and offsets back, so the style and the
                        // preview agree.
                        shadowDepth = value / 10.0f;
                        labelText.setShadowLayer(1.5f, shadowDepth, shadowDepth, selectedShadowColor);

                        textStyle.setShadowRadius(labelText.getShadowRadius());
                        textStyle.setOpacity(labelText.getShadowDx());
                        textStyle.setPadding(labelText.getShadowDy());
                        textStyle.setScale(shadowDepth);
                        stickerChooser.setShadowLayer(textStyle.getShadowRadius(), textStyle.getOpacity(), textStyle.getPadding(), textStyle.getBorderColor());
                        stickerChooser.applyShadow();
                        fontChooser.invalidate();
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
            // currentPage stays null until this line. It is set after all listeners are
            // registered, so their first tap sees homePage.
            currentPage = EditorPage.homePage;

            linearLayout.setOnClickListener(v -> {
                try {
                    // The gallery result comes back under request code 2001.
                    startActivityForResult(new Intent(PhotoCollageEditActivity.this, PhotoSelectionActivity.class), 2001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            blurSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                    // Blur is recomputed only when a drag starts, using the progress at that
                    // moment. onProgressChanged and onStopTrackingTouch do nothing, so the value
                    // reached on release is not applied until the next drag starts. A null sCtrl
                    // throws here and the catch swallows it.
                    try {
                        blurProgress = seekBar.getProgress();
                        Bitmap b = blurBitmap(sCtrl.getSelectedBitmap(), blurProgress);
                        if (b != null) {
                            collageFrameLayout.previewImage.setImageBitmap(b);
                            isSquareBlurBitmapSet = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            colorEffectsTabLayout.setOnClickListener(v -> {
                clearEditMode();
                // A selectedFrame of 0 means no slot has been touched. The tab then shows a
                // warning and keeps the current page, although clearEditMode has already run.
                if (selectedFrame == 0) {
                    FancyToast.makeText(getApplicationContext(), "Touch gallery image to apply color effects",
                            Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    return;
                }
                bottomBar.setVisibility(View.VISIBLE);
                if (currentPage == EditorPage.sizePage) {
                    sizePanel.startAnimation(animation);
                    sizePanel.setVisibility(View.GONE);
                    sizePanel.setAlpha(.5f);
                } else if (currentPage == EditorPage.bgPage) {
                    bgRecycler.startAnimation(animation);
                    bgRecycler.setVisibility(View.INVISIBLE);
                    bgRecycler.setAlpha(.5f);
                } else if (currentPage == EditorPage.blurPage) {
                    backgroundPanel.startAnimation(animation);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    backgroundPanel.setAlpha(.5f);
                } else if (currentPage == EditorPage.colorPage) {
                    colorRecycler.startAnimation(animation);
                    colorRecycler.setVisibility(View.INVISIBLE);
                    colorRecycler.setAlpha(.5f);
                } else if (currentPage == EditorPage.framesPage) {
                    framesList.startAnimation(animation);
                    framesList.setVisibility(View.INVISIBLE);
                } else if (currentPage == EditorPage.overlayPage) {
                    backgroundRecycler.startAnimation(animation);
                    backgroundRecycler.setVisibility(View.INVISIBLE);
                } else if (currentPage == EditorPage.colorEffectsPage) {
                    // An already open colour effects panel is left as is and not animated again.
                    return;
                }

                currentPage = EditorPage.colorEffectsPage;
                colorEffectsContainer.startAnimation(fadeInAnimation);
                colorEffectsContainer.setVisibility(View.VISIBLE);
            });

            // Only fadeInAnimation2 carries this listener. The field animation is a separate
            // instance loaded from the same zoom_exit resource, so when it finishes bottomBar is
            // not hidden.
            fadeInAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
