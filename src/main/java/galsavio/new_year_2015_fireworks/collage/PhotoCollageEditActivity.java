package galsavio.new_year_2015_fireworks.collage;

import android.app.Dialog;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.DiscreteSeekBar;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.FrameInfo;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.SpriteState;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;

import java.io.File;
import java.util.ArrayList;

/**
 * The class implements every one of these listener and callback interfaces itself. One instance
 * can therefore be registered for seek bars, animations, gestures, the text input's back event,
 * slot callbacks and the three adapters' clicks. Callbacks of the same kind from different sources
 * reach the same method.
 */
public class PhotoCollageEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, GestureDetector.OnGestureListener, EditTextBackEvent.BackEventListener, PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener, BitmapAdapter.OnBitmapClickListener, ImageAdapter.ImageClickListener {

    private SpriteState collageSlotPanelA;
    private TextView labelText;
    private SpriteState collageSlotPanelC;
    private RelativeLayout canvasLayout;
    private ThumbnailAdapter adapter;
    private Animation slideInAnimation;
    private int canvasSize;
    private BitmapAdapter blurController;
    private ColorPickerSeekBar colorPicker;
    /**
     * This field has no access modifier, so it is package-private. Other classes in the collage
     * package can read and replace it, not only this activity.
     */
    RelativeLayout.LayoutParams subLayoutParams;
    private ColorPickerSeekBar colorPickerB;
    /**
     * This field is package-private as well, so it is open to the rest of the collage package.
     */
    RelativeLayout.LayoutParams frameLayoutParams;
    private DiscreteSeekBar opacitySeekBar;
    private RelativeLayout bottomContainer;
    private RecyclerView bgRecycler;
    private LinearLayout optionsLayout;
    private RelativeLayout colorEffectsContainer;
    private LinearLayout stickerPanel;
    private RecyclerView framesList;
    private RelativeLayout blurSelectLayout;
    private RecyclerView filterRecycler;
    private ImageView bgPreviewImage;
    private ArrayList<String> downloadedNames;
    private LoadingDialog imageDownloader;
    private CardView cardViewA;
    private ArrayList<Integer> colorIdList;
    private int imageHeight;
    private CardView cardViewB;
    private ArrayList<Integer> downloadedIcons;
    private Animation fadeAnimation;
    private boolean blurApplied;
    private ArrayList<String> downloadedFrames;
    private Animation fadeInAnimation;
    private boolean fragmentReplaced;
    private BitmapLoadTask bitmapTask;
    private Animation fadeInAnimation2;
    private BackgroundLoadTask loadFontTask;
    private StickerImageView activeItem;
    private PathLoadTask effectsAdapter;
    private LinearLayout colorPanel;
    private StringLoadTask stringLoadTask;
    private RecyclerView colorRecycler;
    private boolean editingText;
    private RelativeLayout backgroundPanel;
    private boolean extraBlurAdded;
    private PhotoSlotFragment binding;
    private EditTextBackEvent textInput;
    private Uri blurBackgroundUri;
    private String textFace;
    private TextSticker stickerChooser;
    private int blurPosition;
    private AppCompatImageView doneButton;
    private StickerCanvas fontChooser;
    private CollageConfig.FrameCount frameCount;
    private FrameInfo textStyle;
    private int fontIndex;
    private TwoLineSeekBar borderSeekBar;
    private RecyclerView blurRecyclerView;
    private TwoLineSeekBar cornerSeekBar;
    private TwoLineSeekBar brightnessSeekBar;
    private TwoLineSeekBar contrastBar;
    private FilterAdapter adapterHolder;
    private View filtersBar;
    private View bottomBar;
    private LinearLayout bgSelectionLayout;
    private TextView brightnessValue;
    private TextView contrastValue;
    private TextView hueValue;
    private TextView blurTitle;
    private RecyclerView backgroundRecycler;
    private RelativeLayout layoutContrast;
    private boolean isStickerMode;
    private SpriteState effectsPanel;
    private CardView cardViewC;
    private SpriteState brightessPanel;
    private CardView backCard;
    private SpriteState collageSlotPanelB;
    private TextView collageFrameText;
    private SpriteState frameEffect1;
    private RelativeLayout layoutContainerA;
    private SpriteState frameEffect2;
    private RelativeLayout layoutContainerB;
    private SpriteState fallbackAdjust1;
    private TextView sizeFrameText;
    private SpriteState fallbackAdjust2;
    private Dialog progressDialog;
    private TextView bgFrameText;
    private SpriteState fallbackAdjust3;
    private int imagePosition;
    private LinearLayout editLinearLayout;
    private SpriteState fallbackAdjust4;
    private int selectedFrame;
    private RelativeLayout bottomBar0;
    private SpriteState fallbackAdjust5;
    private RelativeLayout bottomBar1;
    private RelativeLayout bottomBarRight;
    private SpriteState fallbackAdjust6;
    private ImageView previewImage;
    private File cacheDir;
    private SpriteState fallbackAdjust7;
    private Animation animation;
    private LinearLayout editorCanvas;
    private SpriteState fallbackAdjust8;
    private ImageAdapter adapterTwo;
    private SpriteState frameEffect3;
    /**
     * Starts at -1. Generated app resource ids in R are positive, so -1 cannot equal any real
     * drawable and marks that no value has been set yet.
     */
    private int backgroundResource = -1;
    /**
     * Also starts at -1, so it cannot equal any generated layout id from R. The first comparison
     * against a real layout id therefore never counts as a match.
     */
    private int lastLayoutId = -1;

    /**
     * Twenty-one entries. Index 0 is R.drawable.no_background, and index n from 1 to 20 is
     * collage_bg{n}. For example, position 7 maps to collage_bg7, and the highest valid index is
     * 20. The array holds boxed Integer values rather than int, so it can be passed where an
     * Object array or a generic type is expected.
     */
    private final Integer[] collageBackgroundIds = {
            R.drawable.no_background,R.drawable.collage_bg1,R.drawable.collage_bg2,
            R.drawable.collage_bg3,R.drawable.collage_bg4,R.drawable.collage_bg5,
            R.drawable.collage_bg6,R.drawable.collage_bg7,R.drawable.collage_bg8,
            R.drawable.collage_bg9,R.drawable.collage_bg10,R.drawable.collage_bg11,
            R.drawable.collage_bg12,R.drawable.collage_bg13,R.drawable.collage_bg14,
            R.drawable.collage_bg15,R.drawable.collage_bg16,R.drawable.collage_bg17,
            R.drawable.collage_bg18,R.drawable.collage_bg19,R.drawable.collage_bg20


    };

    /**
     * Fifteen layouts, for single1 through single15, at indices 0 to 14. The triple to eight
     * arrays hold 18 entries each, so an index of 15, 16 or 17 that is valid there throws
     * ArrayIndexOutOfBoundsException here.
     */
    private final int[] singleLayoutIds = {
            R.layout.single1_fragment_layout,R.layout.single2_fragment_layout,R.layout.single3_fragment_layout,R.layout.single4_fragment_layout,
            R.layout.single5_fragment_layout,R.layout.single6_fragment_layout,R.layout.single7_fragment_layout,R.layout.single8_fragment_layout,
            R.layout.single9_fragment_layout,R.layout.single10_fragment_layout,
            R.layout.single11_fragment_layout,R.layout.single12_fragment_layout,
            R.layout.single13_fragment_layout,R.layout.single14_fragment_layout,
            R.layout.single15_fragment_layout
    };

    /**
     * Fifteen layouts, double1 through double15, at indices 0 to 14. This array is the same length
     * as the single array and three shorter than the triple to eight arrays.
     */
    private final int[] doubleLayoutIds = {
             R.layout.double1_fragment_layout,
            R.layout.double2_fragment_layout,R.layout.double3_fragment_layout,
            R.layout.double4_fragment_layout,
            R.layout.double5_fragment_layout,R.layout.double6_fragment_layout,
            R.layout.double7_fragment_layout,
            R.layout.double8_fragment_layout,R.layout.double9_fragment_layout,
            R.layout.double10_fragment_layout,
            R.layout.double11_fragment_layout,R.layout.double12_fragment_layout,
            R.layout.double13_fragment_layout,
            R.layout.double14_fragment_layout,R.layout.double15_fragment_layout
    };

    /**
     * Eighteen layouts, for triple1 through triple18. The comma after the last entry is legal in a
     * Java array initializer and adds no element, so the length stays 18. Index i holds layout
     * number i + 1.
     */
    private final int[] tripleLayoutIds = {
            R.layout.triple1_fragment_layout,
            R.layout.triple2_fragment_layout,R.layout.triple3_fragment_layout,
            R.layout.triple4_fragment_layout,
            R.layout.triple5_fragment_layout,R.layout.triple6_fragment_layout,
            R.layout.triple7_fragment_layout,
            R.layout.triple8_fragment_layout,R.layout.triple9_fragment_layout,
            R.layout.triple10_fragment_layout,
            R.layout.triple11_fragment_layout,R.layout.triple12_fragment_layout,
            R.layout.triple13_fragment_layout,
            R.layout.triple14_fragment_layout,R.layout.triple15_fragment_layout,
            R.layout.triple16_fragment_layout,
            R.layout.triple17_fragment_layout,R.layout.triple18_fragment_layout,

    };

    /**
     * Eighteen layouts, four1 through four18, and the trailing comma adds nothing. The sixth
     * entry's resource name is four6_fragament_layout, and this reference has to match the layout
     * file's name exactly, letter for letter.
     */
    private final int[] fourLayoutIds = {
            R.layout.four1_fragment_layout,
            R.layout.four2_fragment_layout,R.layout.four3_fragment_layout,
            R.layout.four4_fragment_layout,
            R.layout.four5_fragment_layout,R.layout.four6_fragament_layout,
            R.layout.four7_fragment_layout,
            R.layout.four8_fragment_layout,R.layout.four9_fragment_layout,
            R.layout.four10_fragment_layout,
            R.layout.four11_fragment_layout,R.layout.four12_fragment_layout,
            R.layout.four13_fragment_layout,
            R.layout.four14_fragment_layout,R.layout.four15_fragment_layout,
            R.layout.four16_fragment_layout,
            R.layout.four17_fragment_layout,R.layout.four18_fragment_layout,

    };

    /**
     * Eighteen layouts, five1 through five18. Index i holds layout number i + 1, the same mapping
     * the other layout arrays use.
     */
    private final int[] fiveLayoutIds = {
            R.layout.five1_fragment_layout,
            R.layout.five2_fragment_layout,R.layout.five3_fragment_layout,
            R.layout.five4_fragment_layout,
            R.layout.five5_fragment_layout,R.layout.five6_fragment_layout,
            R.layout.five7_fragment_layout,
            R.layout.five8_fragment_layout,R.layout.five9_fragment_layout,
            R.layout.five10_fragment_layout,
            R.layout.five11_fragment_layout,R.layout.five12_fragment_layout,
            R.layout.five13_fragment_layout,
            R.layout.five14_fragment_layout,R.layout.five15_fragment_layout,
            R.layout.five16_fragment_layout,
            R.layout.five17_fragment_layout,R.layout.five18_fragment_layout
    };

    /**
     * Eighteen layouts. Their resource names use the prefix "sixth", running from sixth1 to
     * sixth18.
     */
    private final int[] sixLayoutIds = {
            R.layout.sixth1_fragment_layout,
            R.layout.sixth2_fragment_layout,R.layout.sixth3_fragment_layout,
            R.layout.sixth4_fragment_layout,
            R.layout.sixth5_fragment_layout,R.layout.sixth6_fragment_layout,
            R.layout.sixth7_fragment_layout,
            R.layout.sixth8_fragment_layout,R.layout.sixth9_fragment_layout,
            R.layout.sixth10_fragment_layout,
            R.layout.sixth11_fragment_layout,R.layout.sixth12_fragment_layout,
            R.layout.sixth13_fragment_layout,
            R.layout.sixth14_fragment_layout,R.layout.sixth15_fragment_layout,
            R.layout.sixth16_fragment_layout,
            R.layout.sixth17_fragment_layout,R.layout.sixth18_fragment_layout
    };

    /**
     * Eighteen layouts, seven1 through seven18, at indices 0 to 17.
     */
    private final int[] sevenLayoutIds = {
            R.layout.seven1_fragment_layout,
            R.layout.seven2_fragment_layout,R.layout.seven3_fragment_layout,
            R.layout.seven4_fragment_layout,
            R.layout.seven5_fragment_layout,R.layout.seven6_fragment_layout,
            R.layout.seven7_fragment_layout,
            R.layout.seven8_fragment_layout,R.layout.seven9_fragment_layout,
            R.layout.seven10_fragment_layout,
            R.layout.seven11_fragment_layout,R.layout.seven12_fragment_layout,
            R.layout.seven13_fragment_layout,
            R.layout.seven14_fragment_layout,R.layout.seven15_fragment_layout,
            R.layout.seven16_fragment_layout,
            R.layout.seven17_fragment_layout,R.layout.seven18_fragment_layout
    };

    /**
     * Eighteen layouts, eight1 through eight18, at indices 0 to 17.
     */
    private final int[] eightLayoutIds = {
            R.layout.eight1_fragment_layout,
            R.layout.eight2_fragment_layout,R.layout.eight3_fragment_layout,
            R.layout.eight4_fragment_layout,
            R.layout.eight5_fragment_layout,R.layout.eight6_fragment_layout,
            R.layout.eight7_fragment_layout,
            R.layout.eight8_fragment_layout,R.layout.eight9_fragment_layout,
            R.layout.eight10_fragment_layout,
            R.layout.eight11_fragment_layout,R.layout.eight12_fragment_layout,
            R.layout.eight13_fragment_layout,
            R.layout.eight14_fragment_layout,R.layout.eight15_fragment_layout,
            R.layout.eight16_fragment_layout,
            R.layout.eight17_fragment_layout,R.layout.eight18_fragment_layout
    };

    // Font files available for text stickers
    private final String[] fontFileNames = {
            "font1.ttf",
            "font2.ttf",
            "font3.ttf",
            "font4.TTF",
            "font5.ttf",
            "font6.ttf",
            "font7.ttf",
            "font8.TTF",
            "font9.ttf",
            "font10.otf",
            "font11.ttf",
            "font12.ttf",
            "font13.ttf",
            "font14.ttf",
            "font15.ttf",
            "font16.TTF",
            "font17.TTF",
            "font18.ttf",
            "font19.ttf",
            "font20.ttf"};
}
