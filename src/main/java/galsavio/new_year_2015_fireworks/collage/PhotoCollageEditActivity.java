/*
 * Runs a collage editor for one to eight photo slots. It builds the slot layout fragment, applies
 * per-slot filters and colour adjustments, sets a solid, patterned or blurred square background,
 * shows border overlays, adds image and text stickers, and saves the square area before opening a
 * share screen. A slot touch stores selectedFrame, which the sliders and filter list read to pick
 * slot1 to slot8, and each slot change is pushed into blurAdapter so a blurred background matches.
 * BackgroundTask subclasses build the filter list, gather blur pictures, rebuild the fragment and
 * download borders. currentPage and previousPage decide which panels open and close.
 */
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
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.shashank.sony.fancytoastlib.FancyToast;
import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.StickerResources;
import galsavio.new_year_2015_fireworks.StickersActivity;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.filter.CenterSnapHelper;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.online.sticker.Sticker;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

/**
 * The class implements every one of these listener and callback interfaces itself. One instance
 * can therefore be registered for seek bars, animations, gestures, the text input's back event,
 * slot callbacks and the three adapters' clicks. Callbacks of the same kind from different sources
 * reach the same method.
 * <p>
 * Collage editor screen. This one activity drives the slot fragment, the bottom tab panels, the
 * text sticker dialog, the per-slot colour sliders and the final capture. Nearly every handler
 * catches and prints its own exceptions, so a failure leaves the screen as it was instead of
 * closing it.
 * <p>
 * Collage editing screen. It routes slot, blur, filter, background and sticker events into the
 * preview and its slots.
 * <p>
 * Collage editor for up to eight photo slots, held as slot1 to slot8 on PhotoSlotFragment and
 * indexed 1 to 8 in callbacks. The animation, gesture and seek bar callbacks below are empty and
 * only satisfy the interfaces.
 * <p>
 * Editing screen for a photo collage. Slow image work runs through BackgroundTask subclasses, and
 * their results are applied to the views in onPostExecute.
 */
public class PhotoCollageEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, GestureDetector.OnGestureListener, EditTextBackEvent.BackEventListener, PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener, BitmapAdapter.OnBitmapClickListener, ImageAdapter.ImageClickListener {

    private SpriteState collageSlotPanelA;
    /**
     * Preview text view inside the text dialog. applyTextStyle and the font rows read its measured
     * width and height after a short delay and use them as the size of text stickers, so its text,
     * size, shadow and font must be set before that delay ends.
     */
    private TextView labelText;
    private SpriteState collageSlotPanelC;
    private RelativeLayout canvasLayout;
    /**
     * Font list adapter. A new one is made on each tap of the font button and it stays null until
     * the first tap, which is why syncSeekBarsWithItem checks it before refreshing the radio
     * marks.
     */
    private FontAdapter adapter;
    private Animation slideInAnimation;
    /**
     * Screen width in pixels, set in onCreate. selectItem uses it as the side of the tiled
     * background square, and createColorCircle uses it together with imageHeight to choose the
     * larger or smaller swatch radii.
     */
    private int canvasSize;
    /**
     * Adapter of blur source pictures, created in CollageBuildTask.onPostExecute and null before
     * that. Its positions follow the slots from 0, and every caller that maps a slot to a position
     * branches on hasItemAdded to add one when a gallery picture sits at position 0.
     */
    private BitmapAdapter blurAdapter;
    /**
     * Text colour slider in the text options. Its listener stores the colour and the progress in
     * the selected sticker's style.
     */
    private ColorPickerSeekBar colorPicker;
    RelativeLayout.LayoutParams subLayoutParams;
    /**
     * Shadow colour slider in the text options. It writes the colour and progress into the style's
     * borderColor and yPosition fields.
     */
    private ColorPickerSeekBar colorPickerB;
    RelativeLayout.LayoutParams frameLayoutParams;
    /**
     * Shadow depth bar in the text options. Its value divided by 10 becomes the shadow offset, so
     * progress 9 matches the default depth of 0.9.
     */
    private DiscreteSeekBar opacitySeekBar;
    /**
     * Square capture area. onCreate resizes it to screen width by screen width after the first
     * layout, and the done button draws it into the saved bitmap.
     */
    private RelativeLayout bottomContainer;
    /**
     * List of pattern backgrounds built from collageBackgroundIds. The text and sticker tabs hide
     * it with a fade when it is open.
     */
    private RecyclerView bgRecycler;
    private LinearLayout optionsLayout;
    /**
     * Colour effects panel that holds the filter list and the four adjustment sliders for the
     * touched slot.
     */
    private RelativeLayout colorEffectsContainer;
    /**
     * Text option panel holding the font list. syncSeekBarsWithItem refreshes the font marks only
     * while it is visible.
     */
    private LinearLayout stickerPanel;
    /**
     * Horizontal list of layout choices for the current slot count. Tapping one ends in
     * selectFrame.
     */
    private RecyclerView framesList;
    /**
     * Row of background choices: colours, patterns and blur. It hides while one of those three
     * panels is open and comes back on cancel or back.
     */
    private LinearLayout blurSelectLayout;
    /**
     * Horizontal filter list. FilterLoadTask attaches adapterHolder to it, and the edit and filter
     * toggles switch between it and the sliders.
     */
    private RecyclerView filterRecycler;
    private ImageView bgPreviewImage;
    /**
     * URLs of borders whose files are not yet in the border folder, in borderUrls order.
     * FrameDownloadTask reads the entry at its frameIndex, so this list and colorIdList must stay
     * paired entry for entry.
     */
    private ArrayList<String> downloadedNames;
    /**
     * Spinner dialog shown while a layout is rebuilt or a border downloads. onPause dismisses it,
     * and onDestroy dismisses it and drops the reference.
     */
    private LoadingDialog imageDownloader;
    private CardView cardViewA;
    /**
     * Icons of borders still to download. It is filled alongside downloadedNames, so icon n and
     * URL n describe the same border.
     */
    private ArrayList<Integer> colorIdList;
    /**
     * Screen height in pixels, set in onCreate. createColorCircle checks it with canvasSize to
     * pick the swatch radii.
     */
    private int imageHeight;
    private CardView cardViewB;
    /**
     * Icons of borders already on disk, in file name order, so icon n here matches entry n of
     * downloadedFrames.
     */
    private ArrayList<Integer> downloadedIcons;
    private Animation fadeAnimation;
    /**
     * True while the preview background shows a blurred picture. Solid colours and patterns set it
     * back to false. It is passed to each new fragment, decides whether slot changes recolour the
     * background, and is saved across recreation.
     */
    private boolean blurApplied;
    /**
     * Absolute paths of the png and jpg files in the border folder, sorted by name. onPhotoClick
     * indexes it with the list position minus the number of built-in borders.
     */
    private ArrayList<String> downloadedFrames;
    private Animation fadeInAnimation;
    /**
     * False on the first build, so switchFrameFragment adds the fragment. BackgroundLoadTask sets
     * it to true, so every later build replaces the current fragment. It is saved and restored so
     * a rebuilt screen replaces as well.
     */
    private boolean fragmentReplaced;
    /**
     * Running border download, kept so onDestroy can cancel it.
     */
    private FrameDownloadTask bitmapTask;
    private Animation fadeInAnimation2;
    /**
     * BackgroundLoadTask started by selectFrame. onDestroy cancels it.
     */
    private BackgroundLoadTask loadFontTask;
    /**
     * Image sticker now in edit mode. Only one is in edit mode at a time, because every newly
     * selected item turns the previous one off first.
     */
    private StickerImageView activeItem;
    /**
     * CollageBuildTask started in onCreate. onDestroy cancels it.
     */
    private CollageBuildTask effectsAdapter;
    private LinearLayout colorPanel;
    private RecyclerView colorRecycler;
    /**
     * True when the text dialog was opened from the keyboard button to change the selected text
     * sticker. False when it was opened from the text tab to add a new one. The dialog's done
     * button and onDialogDismissed branch on it.
     */
    private boolean editingText;
    private RelativeLayout backgroundPanel;
    /**
     * Set once a gallery picture has been prepended to the blur list. onSaveInstanceState stores
     * blurBackgroundUri only while it is true.
     */
    private boolean extraBlurAdded;
    /**
     * Fragment holding the current slot views slot1 to slot8, their spinners spin1 to spin8, and
     * the background previewImage. switchFrameFragment swaps it on every layout change, so a
     * reference kept from before a change points at the old slots.
     */
    private PhotoSlotFragment binding;
    /**
     * Text field inside the text dialog. Its watcher warns at 32 characters and tracks whether an
     * edited sticker's text changed.
     */
    private EditTextBackEvent textInput;
    /**
     * Gallery picture chosen for the blurred background. A value restored from saved state makes
     * CollageBuildTask decode it again and put it back at position 0.
     */
    private Uri blurBackgroundUri;
    private String textFace;
    /**
     * Text sticker last selected, moved or rotated on the canvas. The colour, shadow and font
     * controls all change this one.
     */
    private TextSticker stickerChooser;
    /**
     * Selected blur list position read back from saved state. It is applied only once the list
     * exists and only when blurApplied is true.
     */
    private int blurPosition;
    /**
     * Save button. Tapping it captures the square area and saves it.
     */
    private AppCompatImageView doneButton;
    /**
     * Canvas layer holding the text stickers, stretched over canvasLayout in onCreate. Its lock
     * and selection are cleared whenever an image sticker or a slot takes focus.
     */
    private StickerCanvas fontChooser;
    /**
     * Number of slots, read from the intent extra no_of_frames or from saved state. Nearly every
     * slot switch below keys on it.
     */
    private CollageConfig.FrameCount frameCount;
    /**
     * Style of the selected text sticker. Several fields carry values their names do not suggest.
     * width holds the font index, and xPosition and yPosition hold the text and shadow colour
     * slider progress. zOrder holds the text colour, borderColor the shadow colour, and scale the
     * shadow depth.
     */
    private FrameInfo textStyle;
    /**
     * Index into fontFileNames for the font in use. The font list marks this row, and new text
     * styles store it in their width field.
     */
    private int fontIndex;
    /**
     * Colour adjustment sliders for the selected slot. Their listeners divide the reported value
     * by 10 before handing it to the slot, and onSlotTouchDown multiplies a slot's values by 10 to
     * show them.
     */
    private TwoLineSeekBar seek_saturation;
    private RecyclerView blurRecyclerView;
    private TwoLineSeekBar seek_hue;
    private TwoLineSeekBar seek_brightness;
    private TwoLineSeekBar seek_contrast;
    /**
     * Filter list built by FilterLoadTask, with Normal at position 0 and FilterN at position N.
     * applyFilterType and applyFilterByIndex rely on that order to turn a filter type into a
     * position and back.
     */
    private FilterAdapter adapterHolder;
    private View filtersBar;
    /**
     * Bottom tab bar. The end listener of fadeInAnimation2 hides it, and closing the frames, size
     * or background panels shows it again.
     */
    private View bottomBar;
    /**
     * Background tab panel with the colour, pattern and blur choices.
     */
    private LinearLayout bgSelectionLayout;
    private TextView brightnessValue;
    private TextView contrastValue;
    private TextView hueValue;
    private TextView blurTitle;
    /**
     * List of border overlays: the three built-ins, then the borders on disk, then those still to
     * download.
     */
    private RecyclerView backgroundRecycler;
    private RelativeLayout layoutContrast;
    /**
     * While an existing text sticker is being edited, true when the typed text differs from the
     * sticker's stored name. The done button restyles the sticker only when it is true.
     */
    private boolean isStickerMode;
    private SpriteState effectsPanel;
    private CardView cardViewC;
    private SpriteState brightessPanel;
    /**
     * Bar shown under the frames, size and background panels in place of the main tab bar.
     */
    private CardView backCard;
    /**
     * Saved state for slot 8, read from the bundle in onCreate. markSlotFilled(8) applies it once
     * and then clears it, the role frameEffect1 to frameEffect7 play for slots 1 to 7.
     */
    private SpriteState collageSlotPanelB;
    /**
     * Tab label for layouts. It turns clickColor while its panel is open and defaultColor again
     * when the panel closes.
     */
    private TextView collageFrameText;
    /**
     * Saved state for slot 1, read from the bundle. markSlotFilled(1) applies it once and then
     * clears it, and it takes priority over fallbackAdjust1.
     */
    private SpriteState frameEffect1;
    /**
     * Container of the text options. showTextPage and showTextEditor show it, and hideOverlayViews
     * hides it.
     */
    private RelativeLayout layoutContainerA;
    private SpriteState frameEffect2;
    /**
     * Text size panel holding the shadow depth bar. syncSeekBarsWithItem updates that bar only
     * while this panel is visible.
     */
    private RelativeLayout layoutContainerB;
    /**
     * Slot 1 settings copied by switchFrameFragment just before a layout is replaced. The new
     * fragment's slot 1 gets them back through markSlotFilled when no saved state is waiting.
     */
    private SpriteState fallbackAdjust1;
    private TextView sizeFrameText;
    private SpriteState fallbackAdjust2;
    /**
     * Dialog holding the text entry layout. It is built once in onCreate and shown for each new or
     * edited text sticker.
     */
    private Dialog progressDialog;
    private TextView bgFrameText;
    private SpriteState fallbackAdjust3;
    /**
     * Index of the chosen layout within the layout array for frameCount, and of its icon in
     * frameBorders. It is set by selectFrame and saved across recreation.
     */
    private int imagePosition;
    /**
     * Panel with the four adjustment sliders. The filter and edit toggles show it in turn with the
     * filter list.
     */
    private LinearLayout editLinearLayout;
    private SpriteState fallbackAdjust4;
    /**
     * 1-based number of the slot last touched. It stays 0 until a slot is touched, and while it is
     * 0 the colour effects tab shows a hint instead of opening. It is not reset when the layout
     * changes.
     */
    private int selectedFrame;
    private RelativeLayout bottomBar0;
    private SpriteState fallbackAdjust5;
    private RelativeLayout bottomBar1;
    /**
     * Title bar above the panel area. It hides while the frames, size or background panels use the
     * lower layout.
     */
    private RelativeLayout bottomBarRight;
    private SpriteState fallbackAdjust6;
    /**
     * Overlay image view that shows the chosen border frame above the collage.
     */
    private ImageView previewImage;
    /**
     * Border folder as a File. FrameDownloadTask writes each downloaded border into it.
     */
    private File cacheDir;
    private SpriteState fallbackAdjust7;
    /**
     * zoom_exit animation used when a panel is hidden because another tab opened.
     */
    private Animation animation;
    private LinearLayout editorCanvas;
    private SpriteState fallbackAdjust8;
    /**
     * Border list adapter. It is rebuilt after each download so the new border moves into the
     * on-disk range.
     */
    private ImageAdapter adapterTwo;
    private SpriteState frameEffect3;
    /**
     * -1 when no pattern is shown and 1 after selectItem draws a tiled pattern. It is passed to
     * every new fragment and saved across recreation.
     */
    private int backgroundResource = -1;
    private int lastLayoutId = -1;

    /**
     * Pattern backgrounds for selectItem. Entry 0 stands for no pattern, which selectItem handles
     * without decoding anything.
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
     * One-slot layouts indexed by imagePosition. This array and doubleLayoutIds hold 15 entries
     * and the others 18. An imagePosition of 15 or more therefore throws in switchFrameFragment
     * before binding is reassigned, and the catch there leaves the old layout in place.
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
     * Two-slot layouts indexed by imagePosition, 15 entries like the one-slot list.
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
     * Three-slot layouts indexed by imagePosition, 18 entries like those for four to eight slots.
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
     * Eight-slot layouts, the largest slot count switchFrameFragment handles.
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

    /**
     * Keyboard icon in the text options. Tapping it reopens the dialog for the selected sticker,
     * and the canvas's delete and remove callbacks click it as well.
     */
    private ImageView confirmButton;
    /**
     * Folder under the app's external files directory where downloaded borders are kept.
     * reloadPhotoList, updateDownloadedIcons and downloadImages each create it when it is missing.
     */
    private String borderFramesPath;
    private int borderSelection;
    private View panelView;
    private TextView titleText;

    /**
     * Screens of the bottom panel. framesPage, sizePage and bgSelectionPage swap the main bar for
     * backCard. colorPage, bgPage and blurPage open from bgSelectionPage, and back returns there.
     * overlayPage and colorEffectsPage show a panel over the main bar, textPage shows the text
     * sticker options, and stickersPage lasts while the sticker picker is open.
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

    /**
     * Swatch colours for solid backgrounds. The swatch thread builds one circle for each entry 0
     * to 19, and setSolidBackground reads the entry at the tapped index.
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
     * Blur radius for blurBitmap, in pixels of the 30% copy. The blur bar sets it when a drag
     * ends, and a value below 1 leaves the picture unblurred.
     */
    private int blurProgress = 10;
    /**
     * Both start at homePage through the chained assignment. previousPage changes only when a text
     * sticker moves or rotates, and restorePage returns to it when the text options close.
     */
    private EditorPage currentPage, previousPage = currentPage = EditorPage.homePage;
    private int slotCount = 8;
    private float overlayAlpha = 0.9F;
    /**
     * Solid background colour. -1 is opaque white as an Android colour int.
     */
    private int backgroundColor = -1;
    /**
     * Slot pictures gathered by the addBitmap chain in CollageBuildTask. They are handed to the
     * blur adapter and cleared at the end of onPostExecute.
     */
    private final ArrayList<Bitmap> collageBitmaps = new ArrayList<>();
    /**
     * Remote border images. Only the part after the last slash is compared with file names on
     * disk, so that part is what marks a border as downloaded.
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
    /**
     * Icons in the same order as borderUrls. updateDownloadedIcons pairs entry n of each array.
     */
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
    Integer[] localBorderIds = {R.drawable.border_1,
            R.drawable.border_2,
            R.drawable.border_3};
    Integer[] localBorderIconIds = {R.drawable.border_ic_1,
            R.drawable.border_ic_2,
            R.drawable.border_ic_3};

    /**
     * Copies the selected text sticker's style into whichever text option panel is open, so the
     * controls match the sticker after it is moved or rotated. A stored scale of 0.9, for example,
     * puts the shadow bar at 9. Closed panels are left alone.
     */
    private void syncSeekBarsWithItem() {
        try {
            if (stickerPanel.getVisibility() == View.VISIBLE && adapter != null) {
                // The style's width field holds the font index, so the radio mark moves to that
                // font.
                fontIndex = textStyle.getWidth();
                adapter.notifyDataSetChanged();
            }
            if (colorPanel.getVisibility() == View.VISIBLE) {
                // xPosition and yPosition hold the text and shadow colour slider progress.
                colorPicker.setProgress(textStyle.getXPosition());
                colorPickerB.setProgress(textStyle.getYPosition());
            }
            if (layoutContainerB.getVisibility() == View.VISIBLE) {
                opacitySeekBar.setProgress((int) (textStyle.getScale() * 10.0F));
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
    }

    /**
     * Forces the keyboard up for the text dialog. A missing input service is skipped without
     * error.
     */
    private void showSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Shows the text options bar and marks textPage, so the next back press closes the options
     * before anything else.
     */
    private void showTextPage() {
        try {
            layoutContainerA.setVisibility(View.VISIBLE);
            cardViewB.setVisibility(View.VISIBLE);
            currentPage = EditorPage.textPage;
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    /**
     * Adds an image sticker spanning canvasLayout and makes it the active item. A non-null bitmap
     * takes priority over resId, so callers pass 0 with a decoded file and null as bitmap with a
     * resource.
     */
    private void addImageView(int resId, Bitmap bitmap) {
        try {
            final StickerImageView photoImageView = new StickerImageView(this);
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

                    // Selecting an image sticker releases any text sticker selection, turns off
                    // the previous item's edit mode and closes the text options if they are
                    // showing.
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
            // It is added after fontChooser, so image stickers are drawn above text stickers.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            canvasLayout.addView(photoImageView, layoutParams);
            canvasLayout.invalidate();
            photoImageView.invalidate();

            setActiveItem(photoImageView);
        } catch (Exception exception0) {
            exception0.printStackTrace();
        }
    }

    /**
     * Pushes the slot's combined colour matrix into the blur list, so a blurred background made
     * from that slot shows the same colours. A type outside 1 to 8 does nothing, and a failure is
     * printed per case.
     */
    private void applyColorEffect(int type) {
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

    /**
     * Rebuilds downloadedFrames from the border folder and creates the folder if it is missing.
     * The list is cleared first, so an empty or unreadable folder leaves it empty.
     */
    private void reloadPhotoList() {
        downloadedFrames.clear();
        cacheDir = new File(borderFramesPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File[] files = cacheDir.listFiles();

        if (files != null && files.length > 0) {
            // Sorting by name gives the order onPhotoClick indexes into and the order
            // updateDownloadedIcons uses for icons, so a border's icon and its file share a
            // position.
            Arrays.sort(files, FileNameComparator.INSTANCE);
            for (File file : files) {
                String filePath = file.getName();
                // Only names ending in png or jpg are listed. Other files in the folder are
                // skipped.
                if (filePath.endsWith("png") || filePath.endsWith("jpg")) {
                    String absolutePath = file.getAbsolutePath();
                    downloadedFrames.add(absolutePath);
                }
            }
        }
    }

    /**
     * Builds a new text sticker from the style: text, shadow, colour and font, then wires the
     * canvas callbacks and adds the sticker. The font comes from fontFileNames at the style's
     * width, so that value must be a valid index. Otherwise the catch stops here before the
     * sticker is added.
     */
    private void configureTextSticker(TextSticker textSticker, FrameInfo frameInfo) {
        try {
            textSticker.applyFrameInfo(frameInfo);
            textSticker.setText(frameInfo.getName());
            textSticker.setStyle(frameInfo.getShadowRadius(), frameInfo.getOpacity(), frameInfo.getPadding(), frameInfo.getBorderColor());
            textSticker.setZOrder(frameInfo.getZOrder());
            textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[frameInfo.getWidth()]));
            fontChooser.setConstrained(true);
            // The canvas alpha is set from the style's angle field, which applyTextStyle fills
            // with the preview label's alpha.
            fontChooser.setAlpha(frameInfo.getAngle());
            textSticker.refresh();
            // Canvas callbacks keep stickerChooser and textStyle on the sticker being handled, and
            // open or close the text options as the sticker is added, moved, rotated or removed.
            fontChooser.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
                @Override
                public void onStickerAdded(Sticker sticker) {
                    restorePage();
                }

                @Override
                public void onStickerDeleted() {
                    // Deleting or removing a sticker clicks the keyboard button, which reopens the
                    // text dialog with the selected sticker's text.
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
                    // A move remembers the page it started from, unless the text options already
                    // show. It then opens the text options for the moved sticker and syncs the
                    // controls to its style. Rotation below follows the same steps.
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
            fontChooser.addSticker(textSticker);
        } catch (Exception exception0) {
            exception0.printStackTrace();
        }
    }

    // Without an added item the adapter positions are shifted by one against the slot numbers.
    private void applyFilterToItem(int imageViewIndex, ColorMatrixColorFilter selectedFilter) {
        // Nothing happens until the blur list exists and the slot reports a filter.
        try {
            if (blurAdapter != null && selectedFilter != null) {
                if (!blurAdapter.hasItemAdded()) {
                    // Slot 3, for example, goes to position 2 here and to position 3 in the branch
                    // below.
                    blurAdapter.setFilter(imageViewIndex - 1, selectedFilter);
                    // The visible background is recoloured only when it is blurred and currently
                    // shows this slot's picture.
                    if (blurApplied && blurAdapter.getSelectedPosition() == imageViewIndex - 1) {
                        binding.previewImage.setColorFilter(selectedFilter);
                    }
                } else {
                    blurAdapter.setFilter(imageViewIndex, selectedFilter);
                    if (blurApplied && blurAdapter.getSelectedPosition() == imageViewIndex) {
                        binding.previewImage.setColorFilter(selectedFilter);
                    }
                }
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }

    }

    /**
     * Re-blurs the blur list's selected picture at blurProgress and puts it behind the slots with
     * that picture's filter, or clears the filter when it has none. A null adapter throws and is
     * caught, so the background stays as it was and blurApplied is not changed.
     */
    private void refreshPreview() {
        try {
            Bitmap bitmap = blurBitmap(blurAdapter.getSelectedBitmap(), blurProgress);
            if (bitmap != null) {
                binding.previewImage.setImageBitmap(bitmap);

                ColorMatrixColorFilter colorMatrixColorFilter = blurAdapter.getSelectedFilter();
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

    /**
     * Reloads a slot image with a filter and shows its spinner while loading. A null uri does
     * nothing. The observer resets the sliders and slot adjustments when loading starts, feeds the
     * reloaded bitmap to the blur list, and on error restores the previous filter.
     */
    private void loadImageWithSpinner(Uri testUri, EffectKinds.FilterType filterType, final CurvedImageView imageView, final SpinView trisectionView) {
        if (testUri != null) {

            imageView.loadImage(testUri, filterType, new Observer<Uri>() {

                @Override
                public void onSubscribe(Disposable disposable) {
                    try {
                        if (trisectionView != null) {
                            trisectionView.setVisibility(View.VISIBLE);
                        }
                        // Brightness returns to 0.1 and the others to 0, the same defaults the
                        // sliders get in onCreate.
                        seek_brightness.setValue(0.1f);
                        imageView.setBright(0.1f);
                        seek_contrast.setValue(0.0f);
                        imageView.setContrast(0.0f);
                        seek_saturation.setValue(0.0f);
                        imageView.setSaturation(0.0f);
                        seek_hue.setValue(0.0f);
                        imageView.setHue(0.0f);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onNext(Uri uri) {
                    // The slot comes from selectedFrame, made 0-based for setSlotBitmap, and its
                    // bitmap is read from the CollageConfig field with that number. A
                    // selectedFrame of 0 adds nothing.
                    switch (selectedFrame) {
                        case 1:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap1);
                            break;
                        case 2:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap2);
                            break;
                        case 3:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap3);
                            break;
                        case 4:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap4);
                            break;
                        case 5:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap5);
                            break;
                        case 6:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap6);
                            break;
                        case 7:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap7);
                            break;
                        case 8:
                            setSlotBitmap(selectedFrame - 1, CollageConfig.bitmap8);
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

                        // The filter list selection goes back to the previous entry, both rows
                        // redraw, and the view gets that filter again.
                        int previousIndex = adapterHolder.getPreviousIndex();

                        int selectedIndex = adapterHolder.getSelectedIndex();
                        adapterHolder.setSelected(previousIndex);

                        adapterHolder.notifyItemChanged(previousIndex);
                        adapterHolder.notifyItemChanged(selectedIndex);

                        applyFilterByIndex(imageView, previousIndex);

                        // A NullPointerException or OutOfMemoryError is reported as low memory,
                        // and any other error gets a generic message.
                        if (throwable instanceof NullPointerException || throwable instanceof OutOfMemoryError) {
                            FancyToast.makeText(getApplicationContext(), "Less memory to process.", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        } else {
                            FancyToast.makeText(getApplicationContext(), "Undetermined operation", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, selectedFrame, false);
        }
    }


    /**
     * Gathers bitmap1 to bitmap8 for eight slots, with addBitmapFive supplying the first seven. A
     * null bitmap is skipped, so every later picture moves down one position in the list.
     */
    private void addFrameOverlay() {
        addBitmapFive();
        try {
            if (CollageConfig.bitmap8 != null) collageBitmaps.add(CollageConfig.bitmap8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers bitmap1 to bitmap5 for five slots, through addPatternOverlay for the first four.
     */
    private void addBorderOverlay() {

        addPatternOverlay();
        try {
            if (CollageConfig.bitmap5 != null) collageBitmaps.add(CollageConfig.bitmap5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gathers bitmap1 to bitmap4 for four slots, through addBitmapThree for the first three.
     */
    private void addPatternOverlay() {

        addBitmapThree();
        try {
            if (CollageConfig.bitmap4 != null) collageBitmaps.add(CollageConfig.bitmap4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment tags are the slot count, then f, then the 1-based layout number. Three slots with
     * imagePosition 4 give 3f5.
     */
    private static final String FRAGMENT_SINGLE = "1f";
    private static final String FRAGMENT_DOUBLE = "2f";
    private static final String FRAGMENT_TRIPLE = "3f";
    private static final String FRAGMENT_QUAD = "4f";
    private static final String FRAGMENT_QUINT = "5f";
    private static final String FRAGMENT_SEX = "6f";
    private static final String FRAGMENT_SEPT = "7f";
    private static final String FRAGMENT_OCTET = "8f";
    /**
     * Tag used only when frameCount matches none of the cases in switchFrameFragment.
     */
    private static final String FRAGMENT_CONTAINER = "2f1";

    private static final int COLOR_WHITE = -1;
    private View bottomBar2;
    /**
     * Layout icons for the current slot count. switchFrameFragment sets them, and onCreate hands
     * them to the frames list after that call.
     */
    private Integer[] frameBorders = (CollageIcons.singleFrameIcons);
    /**
     * Gap between slots, taken from the size bar and passed to every new fragment. It is saved
     * across recreation, and the size bar is set back to twice its value after onCreate.
     */
    private int marginValue = 8;

    // ── One bitmap ────────────────────────────────────────────────────────────
    private void addBitmapOne()
    {
        // Each step of the chain checks its own bitmap, so a missing slot picture shortens the
        // list instead of adding null.
        try
        {
            if (CollageConfig.bitmap1 != null)
                collageBitmaps.add(CollageConfig.bitmap1);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── Two bitmaps ───────────────────────────────────────────────────────────
    private void addBitmapTwo()
    {
        // The one-bitmap step runs first, so bitmap1, when present, comes before bitmap2 in the
        // list.
        addBitmapOne();
        try
        {
            if (CollageConfig.bitmap2 != null)
                collageBitmaps.add(CollageConfig.bitmap2);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── Three bitmaps ─────────────────────────────────────────────────────────
    private void addBitmapThree()
    {
        addBitmapTwo();
        try
        {
            if (CollageConfig.bitmap3 != null)
                collageBitmaps.add(CollageConfig.bitmap3);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Gathers bitmap1 to bitmap6 for six slots, through addBorderOverlay for the first five.
     */
    private void addBitmapFour()
    {
        addBorderOverlay();
        try
        {
            if (CollageConfig.bitmap6 != null)
                collageBitmaps.add(CollageConfig.bitmap6);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Gathers bitmap1 to bitmap7 for seven slots, through addBitmapFour for the first six.
     */
    private void addBitmapFive()
    {
        addBitmapFour();
        try
        {
            if (CollageConfig.bitmap7 != null)
                collageBitmaps.add(CollageConfig.bitmap7);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── Fragment management ───────────────────────────────────────────────────

    private void switchFrameFragment(boolean replaceExisting)
    {
        // Builds the slot fragment for frameCount and imagePosition and puts it in
        // fragment_layout. It adds the fragment on the first build and replaces the current one
        // afterwards. Background, blur and margin settings go into the new fragment so the rebuilt
        // layout keeps them. Every failure is caught and printed, leaving the previous fragment
        // shown.
        try
        {
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            String tag = FRAGMENT_CONTAINER;

            // Save filter states from the currently visible fragment
            if (replaceExisting && binding != null)
            {
                // These copies are read only when markSlotFilled finds no saved-state entry for
                // the slot. Each copy is used once and then cleared.
                if (binding.slot1 != null)
                {
                    fallbackAdjust1 = new SpriteState();
                    fallbackAdjust1.setSprite(binding.slot1.getType());
                    fallbackAdjust1.setX(binding.slot1.getBright());
                    fallbackAdjust1.setY(binding.slot1.getContrast());
                    fallbackAdjust1.setSize(binding.slot1.getSaturation());
                    fallbackAdjust1.setAlpha(binding.slot1.getHue());
                }
                if (binding.slot2 != null)
                {
                    fallbackAdjust2 = new SpriteState();
                    fallbackAdjust2.setSprite(binding.slot2.getType());
                    fallbackAdjust2.setX(binding.slot2.getBright());
                    fallbackAdjust2.setY(binding.slot2.getContrast());
                    fallbackAdjust2.setSize(binding.slot2.getSaturation());
                    fallbackAdjust2.setAlpha(binding.slot2.getHue());
                }
                if (binding.slot3 != null)
                {
                    fallbackAdjust3 = new SpriteState();
                    fallbackAdjust3.setSprite(binding.slot3.getType());
                    fallbackAdjust3.setX(binding.slot3.getBright());
                    fallbackAdjust3.setY(binding.slot3.getContrast());
                    fallbackAdjust3.setSize(binding.slot3.getSaturation());
                    fallbackAdjust3.setAlpha(binding.slot3.getHue());
                }
                if (binding.slot4 != null)
                {
                    fallbackAdjust4 = new SpriteState();
                    fallbackAdjust4.setSprite(binding.slot4.getType());
                    fallbackAdjust4.setX(binding.slot4.getBright());
                    fallbackAdjust4.setY(binding.slot4.getContrast());
                    fallbackAdjust4.setSize(binding.slot4.getSaturation());
                    fallbackAdjust4.setAlpha(binding.slot4.getHue());
                }
                if (binding.slot5 != null)
                {
                    fallbackAdjust5 = new SpriteState();
                    fallbackAdjust5.setSprite(binding.slot5.getType());
                    fallbackAdjust5.setX(binding.slot5.getBright());
                    fallbackAdjust5.setY(binding.slot5.getContrast());
                    fallbackAdjust5.setSize(binding.slot5.getSaturation());
                    fallbackAdjust5.setAlpha(binding.slot5.getHue());
                }
                if (binding.slot6 != null)
                {
                    fallbackAdjust6 = new SpriteState();
                    fallbackAdjust6.setSprite(binding.slot6.getType());
                    fallbackAdjust6.setX(binding.slot6.getBright());
                    fallbackAdjust6.setY(binding.slot6.getContrast());
                    fallbackAdjust6.setSize(binding.slot6.getSaturation());
                    fallbackAdjust6.setAlpha(binding.slot6.getHue());
                }
                if (binding.slot7 != null)
                {
                    fallbackAdjust7 = new SpriteState();
                    fallbackAdjust7.setSprite(binding.slot7.getType());
                    fallbackAdjust7.setX(binding.slot7.getBright());
                    fallbackAdjust7.setY(binding.slot7.getContrast());
                    fallbackAdjust7.setSize(binding.slot7.getSaturation());
                    fallbackAdjust7.setAlpha(binding.slot7.getHue());
                }
                if (binding.slot8 != null)
                {
                    fallbackAdjust8 = new SpriteState();
                    fallbackAdjust8.setSprite(binding.slot8.getType());
                    fallbackAdjust8.setX(binding.slot8.getBright());
                    fallbackAdjust8.setY(binding.slot8.getContrast());
                    fallbackAdjust8.setSize(binding.slot8.getSaturation());
                    fallbackAdjust8.setAlpha(binding.slot8.getHue());
                }
            }

            // Create the appropriate fragment based on frame count
            switch (frameCount)
            {
                // A replace with a current fragment passes slot 1's filter type on. A first build,
                // or a replace without a fragment, passes none.
                case SINGLE_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(singleLayoutIds[imagePosition], 1, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot1.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(singleLayoutIds[imagePosition], 1, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(singleLayoutIds[imagePosition], 1, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    // The frames list icons switch to the one-slot set, so icon positions match
                    // singleLayoutIds.
                    frameBorders = (CollageIcons.singleFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    // Tag for this fragment, for example 1f3 for imagePosition 2.
                    tag = FRAGMENT_SINGLE + (imagePosition + 1);
                    break;

                // Same pattern for two slots, where a replace passes slot 2's filter type.
                case TWO_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(doubleLayoutIds[imagePosition], 2, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot2.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(doubleLayoutIds[imagePosition], 2, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(doubleLayoutIds[imagePosition], 2, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.twoFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_DOUBLE + (imagePosition + 1);
                    break;

                case THREE_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(tripleLayoutIds[imagePosition], 3, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot3.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(tripleLayoutIds[imagePosition], 3, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(tripleLayoutIds[imagePosition], 3, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.threeFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_TRIPLE + (imagePosition + 1);
                    break;

                case FOUR_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(fourLayoutIds[imagePosition], 4, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot4.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(fourLayoutIds[imagePosition], 4, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(fourLayoutIds[imagePosition], 4, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.fourFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_QUAD + (imagePosition + 1);
                    break;

                case FIVE_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(fiveLayoutIds[imagePosition], 5, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot5.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(fiveLayoutIds[imagePosition], 5, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(fiveLayoutIds[imagePosition], 5, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.fiveFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_QUINT + (imagePosition + 1);
                    break;

                case SIX_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(sixLayoutIds[imagePosition], 6, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot6.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(sixLayoutIds[imagePosition], 6, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(sixLayoutIds[imagePosition], 6, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.sixFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_SEX + (imagePosition + 1);
                    break;

                case SEVEN_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(sevenLayoutIds[imagePosition], 7, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot7.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(sevenLayoutIds[imagePosition], 7, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(sevenLayoutIds[imagePosition], 7, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.sevenFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_SEPT + (imagePosition + 1);
                    break;

                // Eight slots. As in every case, a replace passes the filter type of the highest
                // slot, here slot 8.
                case EIGHT_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(eightLayoutIds[imagePosition], 8, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot8.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(eightLayoutIds[imagePosition], 8, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(eightLayoutIds[imagePosition], 8, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.eightFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_OCTET + (imagePosition + 1);
                    break;

                default:
                    break;
            }

            // binding is still null only when no case matched and no fragment had been built
            // before.
            if (binding == null) return;

            // The commit sits in finally, so the transaction is committed even if add or replace
            // throws.
            androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
            try
            {
                if (replaceExisting)
                    tx.replace(R.id.fragment_layout, binding, tag);
                else
                    tx.add(R.id.fragment_layout, binding, tag);
            } catch (Exception error)
            {
                error.printStackTrace();
            } finally
            {
                tx.commit();
            }

            // Remove the fragment found under the tag that binding.getTag() returns, then run pending transactions
            if (binding != null)
            {
                String containerTag = binding.getTag();
                androidx.fragment.app.FragmentTransaction removeTx = fm.beginTransaction();
                try
                {
                    Fragment existingContainer = fm.findFragmentByTag(containerTag);
                    if (existingContainer != null)
                        removeTx.remove(existingContainer);
                } catch (Exception error)
                {
                    error.printStackTrace();
                } finally
                {
                    removeTx.commit();
                    // executePendingTransactions runs the queued add or replace and the remove
                    // now, before frameMode is set and the method returns.
                    fm.executePendingTransactions();
                }
            }

            // Tells the fragment which slot count it was built for.
            if (binding != null)
                binding.frameMode = frameCount;

            System.gc();
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── View capture ──────────────────────────────────────────────────────────

    private Bitmap captureView(View view)
    {
        // Draws a view into a new ARGB_8888 bitmap the size of the view and returns it. Stickers
        // leave edit and selection state first. On out-of-memory it falls back to an RGB_565
        // bitmap. A null view gives null, and so does a view with zero width or height, because
        // createBitmap throws and the catch keeps result null.
        unlockAndRefresh();
        Bitmap result = null;
        if (view != null)
        {
            try
            {
                try
                {
                    result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError error)
                {
                    // The RGB_565 fallback needs half the memory per pixel and has no alpha
                    // channel.
                    System.gc();
                    result = createViewBitmap(view);
                    error.printStackTrace();
                }
                view.draw(new Canvas(result));
            } catch (Exception error)
            {
                error.printStackTrace();
            }
        }
        System.gc();
        return result;
    }

    // ── Stack blur on a copy scaled down to 30% ──────────────────────────────

    private Bitmap blurBitmap(Bitmap source, int radius)
    {
        // A radius below 1 returns the source itself, neither scaled nor copied. Otherwise a
        // source under 2 px on a side rounds to 0 below and createScaledBitmap throws.
        if (radius < 1) return source;

        final float scaleFactor = 0.3f;
        // Working on a 30% copy cuts the pixel count to 9%: 1000 by 800 becomes 300 by 240, so
        // 72,000 pixels are blurred instead of 800,000.
        Bitmap scaled = Bitmap.createScaledBitmap(source,
                Math.round(source.getWidth() * scaleFactor),
                Math.round(source.getHeight() * scaleFactor),
                false);
        // setPixels needs a mutable bitmap, hence the copy.
        Bitmap output = scaled.copy(scaled.getConfig(), true);

        int width = output.getWidth();
        int height = output.getHeight();
        int totalPixels = width * height;

        int[] pixels = new int[totalPixels];
        // All pixels are read into one array, row after row, with the row stride equal to the
        // width.
        output.getPixels(pixels, 0, width, 0, 0, width, height);

        int maxX = width - 1;
        int maxY = height - 1;

        // The window spans radius pixels on each side plus the centre, so radius 10 gives 21.
        int windowSize = radius + radius + 1;
        int radiusPlus1 = radius + 1;

        // Per-channel buffers hold the horizontal pass result for the vertical pass.
        int[] redBuffer = new int[totalPixels];
        int[] greenBuffer = new int[totalPixels];
        int[] blueBuffer = new int[totalPixels];
        // clampBuffer caches edge-clamped offsets, first for columns and then for rows, so its
        // length covers the longer side.
        int[] clampBuffer = new int[Math.max(width, height)];

        // Each pixel's weight is radius + 1 minus its distance from the centre, so the weights add
        // up to (radius + 1) squared, which is 121 for radius 10. divisor is radius + 1, and the
        // table has 256 times its square entries.
        int divisor = (windowSize + 1) >> 1;
        int divisorCubed = divisor * divisor * 256;
        int[] lookup = new int[divisorCubed];
        // The table turns a weighted channel sum into its average by integer division. With radius
        // 10, a sum of 12100 maps to 100. Its size covers the largest possible sum, 255 times 121.
        for (int i = 0; i < divisorCubed; i++)
            lookup[i] = i / (divisor * divisor);

        // Ring buffer of the RGB values now in the window, one row of three per position.
        int[][] window = new int[windowSize][3];
        int yi = 0;
        int yw = 0;

        // Horizontal pass. For each row the weighted sums slide one pixel right per column.
        for (int row = 0; row < height; row++)
        {
            int rSum = 0, gSum = 0, bSum = 0;
            int rInSum = 0, gInSum = 0, bInSum = 0;
            int rOutSum = 0, gOutSum = 0, bOutSum = 0;

            // Fills the window for column 0. Positions left of the image repeat the first pixel,
            // and positions past the right edge repeat the last one.
            for (int x = -radius; x <= radius; x++)
            {
                int color = pixels[yi + Math.min(maxX, Math.max(x, 0))];
                int[] entry = window[x + radius];
                entry[0] = (color & 0xFF_0000) >> 16;
                entry[1] = (color & 0xFF_00) >> 8;
                entry[2] = (color & 0xFF);

                int weight = radiusPlus1 - Math.abs(x);
                rSum += entry[0] * weight;
                gSum += entry[1] * weight;
                bSum += entry[2] * weight;

                // inSum holds the pixels right of the centre, and outSum holds the centre and
                // those left of it. The slide updates the running weighted sum from these two
                // halves.
                if (x > 0)
                {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else
                {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }
            }

            int headIndex = radius;
            for (int col = 0; col < width; col++)
            {
                // Writes the averaged channels for this column before the window moves.
                redBuffer[yi] = lookup[rSum];
                greenBuffer[yi] = lookup[gSum];
                blueBuffer[yi] = lookup[bSum];

                // Removing outSum lowers every left and centre weight by one, and then the oldest
                // entry leaves the window.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                int oldIndex = (headIndex - radius + windowSize) % windowSize;
                int[] evicted = window[oldIndex];
                rOutSum -= evicted[0];
                gOutSum -= evicted[1];
                bOutSum -= evicted[2];

                // The right-edge clamped source columns are the same for every row, so they are
                // computed on row 0 only.
                if (row == 0)
                    clampBuffer[col] = Math.min(col + radius + 1, maxX);

                // The entering pixel overwrites the evicted slot and joins inSum. Adding inSum
                // then raises every right-side weight by one.
                int nextColor = pixels[yw + clampBuffer[col]];
                evicted[0] = (nextColor & 0xFF_0000) >> 16;
                evicted[1] = (nextColor & 0xFF_00) >> 8;
                evicted[2] = (nextColor & 0xFF);

                rInSum += evicted[0];
                gInSum += evicted[1];
                bInSum += evicted[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                // The new centre moves from the right half into outSum.
                headIndex = (headIndex + 1) % windowSize;
                int[] newHead = window[headIndex];
                rOutSum += newHead[0];
                gOutSum += newHead[1];
                bOutSum += newHead[2];
                rInSum -= newHead[0];
                gInSum -= newHead[1];
                bInSum -= newHead[2];

                yi++;
            }
            yw += width;
        }

        // Vertical pass over the horizontal results, one column at a time, writing back into
        // pixels.
        for (int col = 0; col < width; col++)
        {
            int rSum = 0, gSum = 0, bSum = 0;
            int rInSum = 0, gInSum = 0, bInSum = 0;
            int rOutSum = 0, gOutSum = 0, bOutSum = 0;

            // yp starts above the image, and Math.max(0, yp) clamps those positions to row 0.
            int yp = -radius * width;
            for (int row = -radius; row <= radius; row++)
            {
                int idx = Math.max(0, yp) + col;
                int[] entry = window[row + radius];
                entry[0] = redBuffer[idx];
                entry[1] = greenBuffer[idx];
                entry[2] = blueBuffer[idx];

                int weight = radiusPlus1 - Math.abs(row);
                rSum += redBuffer[idx] * weight;
                gSum += greenBuffer[idx] * weight;
                bSum += blueBuffer[idx] * weight;

                if (row > 0)
                {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else
                {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }

                // yp stops advancing at the last row, so window positions below the image repeat
                // that row.
                if (row < maxY) yp += width;
            }

            int ii = col;
            int headIndex = radius;
            for (int row = 0; row < height; row++)
            {
                // The source alpha is kept, and only RGB is replaced.
                pixels[ii] = (pixels[ii] & 0xFF_000000)
                        | (lookup[rSum] << 16)
                        | (lookup[gSum] << 8)
                        | lookup[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                int oldIndex = (headIndex - radius + windowSize) % windowSize;
                int[] evicted = window[oldIndex];
                rOutSum -= evicted[0];
                gOutSum -= evicted[1];
                bOutSum -= evicted[2];

                // The bottom-clamped row offsets, already multiplied by width, are computed on
                // column 0 and reused for every later column.
                if (col == 0)
                    clampBuffer[row] = Math.min(row + radiusPlus1, maxY) * width;

                int baseIdx = clampBuffer[row] + col;
                evicted[0] = redBuffer[baseIdx];
                evicted[1] = greenBuffer[baseIdx];
                evicted[2] = blueBuffer[baseIdx];

                rInSum += evicted[0];
                gInSum += evicted[1];
                bInSum += evicted[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                headIndex = (headIndex + 1) % windowSize;
                int[] newHead = window[headIndex];
                rOutSum += newHead[0];
                gOutSum += newHead[1];
                bOutSum += newHead[2];
                rInSum -= newHead[0];
                gInSum -= newHead[1];
                bInSum -= newHead[2];

                ii += width;
            }
        }

        // The blurred pixels go into the mutable copy, which is returned. The source bitmap is not
        // changed.
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
    private TextView labelTextC;
    private RelativeLayout layoutContainerD;
    private RelativeLayout bgPanel;
    private RelativeLayout colorPanel2;
    private LinearLayout sizePanel;
    private RelativeLayout.LayoutParams BottomPanalParams;

    // Reloads the image of the selected slot with the given filter
    private void loadFrameImage(FilterType filterType) {
        // Within a layout, any selectedFrame not matched earlier falls to the highest slot. With
        // two slots, 0 or 3 both load slot 2, and one slot always loads slot 1.
        switch (frameCount) {
            case SINGLE_FRAMES:
                loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                break;

            case TWO_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                } else {
                    loadImageWithSpinner(CollageConfig.uri2, filterType, binding.slot2, binding.spin2);
                }
                break;

            case THREE_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.uri2, filterType, binding.slot2, binding.spin2);
                } else {
                    loadImageWithSpinner(CollageConfig.uri3, filterType, binding.slot3, binding.spin3);
                }
                break;

            case FOUR_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.uri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.uri3, filterType, binding.slot3, binding.spin3);
                } else {
                    loadImageWithSpinner(CollageConfig.uri4, filterType, binding.slot4, binding.spin4);
                }
                break;

            case FIVE_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.uri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.uri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.uri4, filterType, binding.slot4, binding.spin4);
                } else {
                    loadImageWithSpinner(CollageConfig.uri5, filterType, binding.slot5, binding.spin5);
                }
                break;

            case SIX_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.uri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.uri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.uri4, filterType, binding.slot4, binding.spin4);
                } else if (selectedFrame == 5) {
                    loadImageWithSpinner(CollageConfig.uri5, filterType, binding.slot5, binding.spin5);
                } else {
                    loadImageWithSpinner(CollageConfig.uri6, filterType, binding.slot6, binding.spin6);
                }
                break;

            case SEVEN_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.uri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.uri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.uri4, filterType, binding.slot4, binding.spin4);
                } else if (selectedFrame == 5) {
                    loadImageWithSpinner(CollageConfig.uri5, filterType, binding.slot5, binding.spin5);
                } else if (selectedFrame == 6) {
                    loadImageWithSpinner(CollageConfig.uri6, filterType, binding.slot6, binding.spin6);
                } else {
                    loadImageWithSpinner(CollageConfig.uri7, filterType, binding.slot7, binding.spin7);
                }
                break;

            case EIGHT_FRAMES:
                if (selectedFrame == 1) {
                    loadImageWithSpinner(CollageConfig.uri1, filterType, binding.slot1, binding.spin1);
                } else if (selectedFrame == 2) {
                    loadImageWithSpinner(CollageConfig.uri2, filterType, binding.slot2, binding.spin2);
                } else if (selectedFrame == 3) {
                    loadImageWithSpinner(CollageConfig.uri3, filterType, binding.slot3, binding.spin3);
                } else if (selectedFrame == 4) {
                    loadImageWithSpinner(CollageConfig.uri4, filterType, binding.slot4, binding.spin4);
                } else if (selectedFrame == 5) {
                    loadImageWithSpinner(CollageConfig.uri5, filterType, binding.slot5, binding.spin5);
                } else if (selectedFrame == 6) {
                    loadImageWithSpinner(CollageConfig.uri6, filterType, binding.slot6, binding.spin6);
                } else if (selectedFrame == 7) {
                    loadImageWithSpinner(CollageConfig.uri7, filterType, binding.slot7, binding.spin7);
                } else {
                    loadImageWithSpinner(CollageConfig.uri8, filterType, binding.slot8, binding.spin8);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Closes the innermost open panel for currentPage. colorPage, bgPage and blurPage return to
     * bgSelectionPage. Frames, size and background selection restore the main bar and
     * BottomPanalParams. Overlay and colour effects fade out. homePage, and any page not listed
     * such as stickersPage, closes the editor.
     */
    private void handleBackPress() {
        try {
            switch (currentPage) {
                case overlayPage:
                    clearEditMode();
                    // The end listener of fadeInAnimation2 hides bottomBar once this fade
                    // finishes.
                    backgroundRecycler.startAnimation(fadeInAnimation2);
                    backgroundRecycler.setVisibility(View.INVISIBLE);
                    currentPage = EditorPage.homePage;
                    break;
                case textPage:
                    restorePage();
                    // After the text options close, the text sticker selection and lock are
                    // cleared as well.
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
                    // The layouts tab label goes back to its normal colour along with the main
                    // bar.
                    collageFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    backCard.setVisibility(View.GONE);
                    cardViewC.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarRight.setVisibility(View.VISIBLE);
                    layoutContainerD.setLayoutParams(BottomPanalParams);
                    currentPage = EditorPage.homePage;
                    break;
                case sizePage:
                    sizeFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    sizePanel.setVisibility(View.GONE);
                    backCard.setVisibility(View.GONE);
                    cardViewC.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarRight.setVisibility(View.VISIBLE);
                    layoutContainerD.setLayoutParams(BottomPanalParams);
                    currentPage = EditorPage.homePage;
                    break;
                case bgSelectionPage:
                    bgFrameText.setTextColor(getResources().getColor(R.color.defaultColor));
                    bgSelectionLayout.setVisibility(View.INVISIBLE);
                    backCard.setVisibility(View.GONE);
                    cardViewC.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarRight.setVisibility(View.VISIBLE);
                    layoutContainerD.setLayoutParams(BottomPanalParams);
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
                case blurPage:
                    currentPage = EditorPage.bgSelectionPage;
                    blurSelectLayout.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    break;
                case homePage:
                default:
                    exitEditor();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CurvedImageView.cornerRadius is a shared static value that the corner bar writes directly,
     * so it goes back to 15 before the screen closes.
     */
    private void exitEditor() {
        CurvedImageView.cornerRadius = 15.0f;
        finish();
    }

    /**
     * Called right after the text dialog is dismissed. toggleSoftInput flips the keyboard's
     * current state.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Closes the text dialog. It then shows the text options bar when show is true, or returns to
     * the earlier page when show is false.
     */
    private void showTextEditor(boolean show) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                hideKeyboard();
            }
            if (show) {
                cardViewC.setVisibility(View.INVISIBLE);
                layoutContainerA.setVisibility(View.VISIBLE);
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
     * Hides the text decoration card, the text options bar and their container together.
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
     * Turns off edit mode on the active image sticker, if any, before a tab opens.
     */
    private void clearEditMode() {
        if (activeItem != null) {
            activeItem.setInEdit(false);
        }
    }

    /**
     * Makes a 120 by 120 swatch: a dark grey disc with a smaller disc of the colour on top, so a
     * grey ring shows around it. If the ARGB bitmap cannot be made, an RGB_565 one is tried, and
     * null is returned when that fails too.
     */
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

    /**
     * Ends image sticker edit mode and clears the text sticker lock and selection, so nothing
     * shows as selected. captureView calls it so the saved picture has no selection marks.
     */
    private void unlockAndRefresh() {
        if (activeItem != null) {
            activeItem.setInEdit(false);
        }
        fontChooser.setLocked(false);
        fontChooser.resetSelection();
    }

    /**
     * Starts FrameDownloadTask after making sure the border folder exists. The first argument is
     * used as the index into downloadedNames and the second as the list position scrolled to
     * afterwards. Without a network only a toast appears.
     */
    private void downloadImages(int width, int height) {
        cacheDir = new File(borderFramesPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            bitmapTask = new FrameDownloadTask(width, height);
            bitmapTask.execute();
        } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    // Splits the border list into items not yet saved on disk and items already saved
    private void updateDownloadedIcons() {
        try {
            // All three lists are rebuilt from scratch on each call.
            colorIdList.clear();
            downloadedNames.clear();
            downloadedIcons.clear();
            File dir = new File(borderFramesPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            // For example, if border_5.png and border_7.png are on disk, the other 15 borders fill
            // colorIdList and downloadedNames, and downloadedIcons gets the icons for 5 and 7.
            if (files != null && files.length != 0) {
                boolean found = false;
                // First pass: each border whose file name is not on disk goes into the to-download
                // lists. borderUrls order is kept, so downloadedNames and colorIdList stay paired.
                for (int index = 0; index < borderUrls.length; index++) {
                    for (File file : files) {
                        if (borderUrls[index].substring(borderUrls[index].lastIndexOf("/") + 1).equals(file.getName())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        colorIdList.add(borderIconIds[index]);
                        downloadedNames.add(borderUrls[index]);
                    } else {
                        // found is reset for the next border.
                        found = false;
                    }
                }
                // This pass walks the files sorted by name, the same order reloadPhotoList uses,
                // not the order of borderUrls. If two URLs end in the same name, one file adds
                // both thumbs.
                Arrays.sort(files, FileNameComparator.INSTANCE);
                for (File file : files) {
                    for (int index = 0; index < borderUrls.length; index++) {
                        if (file.getName().equals(borderUrls[index].substring(borderUrls[index].lastIndexOf("/") + 1))) {
                            downloadedIcons.add(borderIconIds[index]);
                        }
                    }
                }
            } else {
                // With an empty or unreadable folder, every border is still to download.
                Collections.addAll(colorIdList, borderIconIds);
                Collections.addAll(downloadedNames, borderUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the text options bar and goes back to previousPage, but only while that bar is
     * visible. Otherwise nothing changes. Every page but homePage also shows bottomBar again.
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
     * Puts the typed text, size 60, shadow and font on the preview label. After 300 ms, once the
     * label has been measured, it adds a new text sticker when isFrameSelected is true, or updates
     * the selected one. Sticker width is the measured width plus a twentieth of the screen width,
     * so 400 px of text on a 1080 px screen gives 454.
     */
    private void applyTextStyle(boolean isFrameSelected) {
        try {
            if (textInput.getText() != null) {
                labelText.setText(textInput.getText().toString());
            }
            labelText.setTextSize(60f);
            labelText.setShadowLayer(1.5f, shadowDepth, shadowDepth, selectedShadowColor);
            labelText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[fontIndex]));
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    if (isFrameSelected) {
                        FrameInfo template = new FrameInfo();
                        template.setName(textInput.getText().toString());
                        template.setXPosition(textColorProgress);
                        template.setYPosition(shadowColorProgress);
                        template.setTextSize(60);
                        template.setShadowOffset(shadowDepth);
                        // The template's alpha and color fields carry the width and height that
                        // the TextSticker constructor receives below, together with the template's
                        // rotation.
                        template.setAlpha(labelText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                        template.setColor(labelText.getMeasuredHeight());
                        template.setShadowColor(selectedShadowColor);
                        template.setShadowRadius(labelText.getShadowRadius());
                        template.setOpacity(labelText.getShadowDx());
                        template.setPadding(labelText.getShadowDy());
                        // width stores fontIndex and zOrder stores the text colour, matching where
                        // configureTextSticker reads them.
                        template.setWidth(fontIndex);
                        template.setZOrder(selectedTextColor);
                        template.setAngle(labelText.getAlpha());
                        configureTextSticker(new TextSticker(getApplicationContext(), template.getAlpha(), template.getColor(),
                                                             template.getRotation()), template);
                        fontChooser.setLocked(false);
                    } else {
                        // Editing keeps the sticker's colours and font, and updates its text, size
                        // and shadow.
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
     * RGB_565 swatch bitmap for when ARGB_8888 runs out of memory. It returns null when this fails
     * as well.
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

   /**
    * Built-in borders, shown as the first entries of the border list and decoded directly from
    * resources.
    */
   Integer[] borderIds = {
         R.drawable.border_1, R.drawable.border_2, R.drawable.border_3
   };

   // Selects the filter list entry that matches the view's current filter.
   private void applyFilterType(CurvedImageView view) {
      try {
         switch(view.getType()) {
         case Filter1:
            // setSelected reports whether the selection took. Only then is the view's type set
            // again, to the same value. Position N holds FilterN and position 0 holds Normal.
            if (adapterHolder.setSelected(1)) {
               view.setType(EffectKinds.FilterType.Filter1);
            }
            break;
         case Filter2:
            if (adapterHolder.setSelected(2)) {
               view.setType(EffectKinds.FilterType.Filter2);
            }
            break;
         case Filter3:
            if (adapterHolder.setSelected(3)) {
               view.setType(EffectKinds.FilterType.Filter3);
            }
            break;
         case Filter4:
            if (adapterHolder.setSelected(4)) {
               view.setType(EffectKinds.FilterType.Filter4);
            }
            break;
         case Filter5:
            if (adapterHolder.setSelected(5)) {
               view.setType(EffectKinds.FilterType.Filter5);
            }
            break;
         case Filter6:
            if (adapterHolder.setSelected(6)) {
               view.setType(EffectKinds.FilterType.Filter6);
            }
            break;
         case Filter7:
            if (adapterHolder.setSelected(7)) {
               view.setType(EffectKinds.FilterType.Filter7);
            }
            break;
         case Filter8:
            if (adapterHolder.setSelected(8)) {
               view.setType(EffectKinds.FilterType.Filter8);
            }
            break;
         case Filter9:
            if (adapterHolder.setSelected(9)) {
               view.setType(EffectKinds.FilterType.Filter9);
            }
            break;
         case Filter10:
            if (adapterHolder.setSelected(10)) {
               view.setType(EffectKinds.FilterType.Filter10);
            }
            break;
         case Filter11:
            if (adapterHolder.setSelected(11)) {
               view.setType(EffectKinds.FilterType.Filter11);
            }
            break;
         case Filter12:
            if (adapterHolder.setSelected(12)) {
               view.setType(EffectKinds.FilterType.Filter12);
            }
            break;
         case Filter13:
            if (adapterHolder.setSelected(13)) {
               view.setType(EffectKinds.FilterType.Filter13);
            }
            break;
         case Filter14:
            if (adapterHolder.setSelected(14)) {
               view.setType(EffectKinds.FilterType.Filter14);
            }
            break;
         case Filter15:
            if (adapterHolder.setSelected(15)) {
               view.setType(EffectKinds.FilterType.Filter15);
            }
            break;
         case Filter16:
            if (adapterHolder.setSelected(16)) {
               view.setType(EffectKinds.FilterType.Filter16);
            }
            break;
         case Filter17:
            if (adapterHolder.setSelected(17)) {
               view.setType(EffectKinds.FilterType.Filter17);
            }
            break;
         case Filter18:
            if (adapterHolder.setSelected(18)) {
               view.setType(EffectKinds.FilterType.Filter18);
            }
            break;
         case Filter19:
            if (adapterHolder.setSelected(19)) {
               view.setType(EffectKinds.FilterType.Filter19);
            }
            break;
         case Filter20:
            if (adapterHolder.setSelected(20)) {
               view.setType(EffectKinds.FilterType.Filter20);
            }
            break;
         case Normal:
            if (adapterHolder.setSelected(0)) {
               view.setType(EffectKinds.FilterType.Normal);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * RGB_565 bitmap the size of the view, used after ARGB_8888 fails. It returns null on
    * out-of-memory.
    */
   private Bitmap createViewBitmap(View view) {
      Bitmap bitmap = null;

      try {
         bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
      } catch (OutOfMemoryError e) {
         System.gc();
         e.printStackTrace();
         return null;
      } catch (Exception e) {
         e.printStackTrace();
         return bitmap;
      }

      return bitmap;
   }

   // Decodes a resource at 2^sampleSize downscaling, retrying smaller on out-of-memory up to 2^3.
   private Bitmap decodeSampledResource(int sampleSize, int resourceId) {
      Bitmap bitmap = null;
      // sampleSize 1 decodes at half size with inSampleSize 2. Out-of-memory retries at 4 and then
      // 8, and past that null comes back.
      if (sampleSize <= 3) {
         try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int)Math.pow(2.0D, (double)sampleSize);
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
         } catch (OutOfMemoryError e) {
            bitmap = this.decodeSampledResource(sampleSize + 1, resourceId);
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return bitmap;
   }

   /**
    * Decodes a border file into the overlay with the given inSampleSize and shows it.
    * Out-of-memory retries with the sample size raised by 2, so 2, then 4, then 6.
    */
   private void loadSampledFile(String path, int sampleSize) {
      try {
         BitmapFactory.Options opts = new BitmapFactory.Options();
         opts.inSampleSize = sampleSize;
         Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
         previewImage.setImageBitmap(bitmap);
      } catch (OutOfMemoryError e) {
         loadSampledFile(path, sampleSize+2);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Decodes a stream at 2 to the power sampleSize downscaling. Out-of-memory retries one power
    * higher on the same stream.
    */
   private Bitmap decodeSampledStream(InputStream is, int sampleSize) {
      Bitmap bitmap = null;

      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inSampleSize = (int)Math.pow(2.0D, (double)sampleSize);
         bitmap = BitmapFactory.decodeStream(is, null, options);
      } catch (OutOfMemoryError e) {
         bitmap = this.decodeSampledStream(is, sampleSize + 1);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bitmap;
   }

   /**
    * Sets the background to a solid palette colour. It clears any picture so the colour shows, and
    * marks no pattern and no blur.
    */
   private void setSolidBackground(int index) {
      try {
         // index must be valid for materialColors. Otherwise the exception is caught here and no
         // field changes.
         this.backgroundColor = ContextCompat.getColor(this.getApplicationContext(), this.materialColors[index]);
         this.backgroundResource = -1;
         this.binding.previewImage.setImageBitmap(null);
         this.binding.previewImage.setBackgroundColor(this.backgroundColor);
         this.binding.previewImage.invalidate();
         this.blurApplied = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Makes item the one image sticker in edit mode, after clearing the text sticker selection and
    * the previous item's edit mode.
    */
   private void setActiveItem(StickerImageView item) {
      try {
         this.fontChooser.setLocked(false);
         this.fontChooser.resetSelection();
         if (this.activeItem != null) {
            this.activeItem.setInEdit(false);
         }

         this.activeItem = item;
         item.setInEdit(true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sets the filter for a filter list position, the inverse of applyFilterType: 0 is Normal and N
    * is FilterN. Any other value does nothing.
    */
   private void applyFilterByIndex(CurvedImageView view, int index) {
      switch(index) {
      case 0:
         try {
            view.setType(EffectKinds.FilterType.Normal);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 1:
         try {
            view.setType(EffectKinds.FilterType.Filter1);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 2:
         try {
            view.setType(EffectKinds.FilterType.Filter2);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 3:
         try {
            view.setType(EffectKinds.FilterType.Filter3);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 4:
         try {
            view.setType(EffectKinds.FilterType.Filter4);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 5:
         try {
            view.setType(EffectKinds.FilterType.Filter5);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 6:
         try {
            view.setType(EffectKinds.FilterType.Filter6);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 7:
         try {
            view.setType(EffectKinds.FilterType.Filter7);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 8:
         try {
            view.setType(EffectKinds.FilterType.Filter8);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 9:
         try {
            view.setType(EffectKinds.FilterType.Filter9);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 10:
         try {
            view.setType(EffectKinds.FilterType.Filter10);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 11:
         try {
            view.setType(EffectKinds.FilterType.Filter11);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 12:
         try {
            view.setType(EffectKinds.FilterType.Filter12);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 13:
         try {
            view.setType(EffectKinds.FilterType.Filter13);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 14:
         try {
            view.setType(EffectKinds.FilterType.Filter14);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 15:
         try {
            view.setType(EffectKinds.FilterType.Filter15);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 16:
         try {
            view.setType(EffectKinds.FilterType.Filter16);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 17:
         try {
            view.setType(EffectKinds.FilterType.Filter17);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 18:
         try {
            view.setType(EffectKinds.FilterType.Filter18);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 19:
         try {
            view.setType(EffectKinds.FilterType.Filter19);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 20:
         try {
            view.setType(EffectKinds.FilterType.Filter20);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Opens the text options for a moved text sticker unless they already show. On the panel pages
    * it also hides the edit bar. On homePage it leaves that bar alone, and the remaining pages do
    * nothing.
    */
   private void updatePageVisibility(EditorPage page) {
      try {
         switch(page) {
         case overlayPage:
         case colorEffectsPage:
         case framesPage:
         case sizePage:
         case colorPage:
         case bgPage:
         case blurPage:
            if (this.cardViewB == null || this.cardViewB.getVisibility() == View.VISIBLE) {
               break;
            }

            this.bottomBar2.setVisibility(View.GONE);
            this.cardViewC.setVisibility(View.INVISIBLE);
            this.showTextPage();
            break;
         case homePage:
            if (this.cardViewB != null && this.cardViewB.getVisibility() != View.VISIBLE) {
               this.cardViewC.setVisibility(View.INVISIBLE);
               this.showTextPage();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * A tapped filter reloads the selected slot's image with that filter.
    */
   @Override
   public void onFilterSelected(FilterItem item) {
      loadFrameImage(item.getSource());
   }

   // Positions run through the built-in borders, then downloaded frames, then frames still to download.
   @Override
   public void onPhotoClick(int position, int downloadedCount) {
      // Example with the 3 built-ins and 2 files on disk: positions 0 to 2 show built-ins, and 3
      // and 4 show downloadedFrames entries 0 and 1. Position 5 downloads downloadedNames entry 0
      // and afterwards scrolls the list to position 4.
      if (position < this.borderIds.length) {
         try {
            previewImage.setImageResource(this.borderIds[position]);
         } catch (OutOfMemoryError e) {
            // On out-of-memory the built-in border is decoded again at half size.
            Bitmap bitmap = decodeSampledResource(1, borderIds[position]);
            if (bitmap != null) {
               previewImage.setImageBitmap(bitmap);
            }
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (position < borderIds.length + downloadedCount) {
         try {
            Bitmap bitmap = BitmapFactory.decodeFile(downloadedFrames.get(position - borderIds.length));
            previewImage.setImageBitmap(bitmap);
         } catch (OutOfMemoryError e) {
            // Out-of-memory retries the file from sample size 2.
            loadSampledFile(downloadedFrames.get(position - borderIds.length), 2);
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         if (NetworkUtils.isNetworkAvailable(this)) {
            downloadImages(position - borderIds.length - downloadedCount, position);
         } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
         }
      }
   }
    private SpriteState frameEffect4;
    private SpriteState frameEffect5;
    private SpriteState frameEffect6;
    private SpriteState frameEffect7;


    /**
     * Closes the text dialog and hides the keyboard. While a sticker is being edited it returns to
     * the earlier page. Otherwise keepOpen false sends the editor to homePage, and true leaves the
     * page as it is. onPause passes true and the dialog's close button passes false.
     */
    @Override
    public void onDialogDismissed(boolean keepOpen) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                hideKeyboard();
            }
            if (editingText) {
                restorePage();
            } else if (!keepOpen) {
                currentPage = EditorPage.homePage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the pattern background from collageBackgroundIds. Index 0 clears the picture to show
     * the solid colour. Any other index tiles the decoded pattern across a canvasSize square,
     * starting at the top-left corner.
     */
    public void selectItem(int index) {

        try {
            if (index == 0) {
                backgroundResource = -1;
                binding.previewImage.setImageBitmap(null);
                binding.previewImage.setBackgroundColor(backgroundColor);
                blurApplied = false;
            } else {
                try {
                    Bitmap source = BitmapFactory.decodeResource(getResources(), collageBackgroundIds[index]);
                    float tileWidth = source.getWidth(), tileHeight = source.getHeight();

                    Bitmap result = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    // Example: a 256 px tile on a 1080 px canvas is drawn at 0, 256, 512, 768 and
                    // 1024 on each axis, 25 tiles, with the last column and row cut off at the
                    // edge.
                    for (float y = 0; y < canvasSize; y += tileHeight) {
                        for (float x = 0; x < canvasSize; x += tileWidth) {
                            canvas.drawBitmap(source, x, y, null);
                        }
                    }

                    backgroundResource = 1;
                    blurApplied = false;

                    // The previous shared pattern bitmap is recycled and dropped before the new
                    // copy takes its place.
                    if (CollageConfig.sharedBackground != null && !CollageConfig.sharedBackground.isRecycled()) {
                        CollageConfig.sharedBackground.recycle();
                        CollageConfig.sharedBackground = null;
                    }
                    CollageConfig.sharedBackground = result.copy(result.getConfig(), true);

                    binding.previewImage.setImageBitmap(CollageConfig.sharedBackground);
                } catch (OutOfMemoryError oe) {
                    // Out of memory leaves the earlier background in place.
                    oe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                binding.previewImage.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tints the tapped layout icon, stores its position and rebuilds the slot fragment through
     * BackgroundLoadTask, which replaces the current layout.
     */
    public void selectFrame(int position, ImageView selectedView) {
        try {
            selectedView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
            imagePosition = position;
            loadFontTask = new BackgroundLoadTask();
            loadFontTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Blur code
    @Override
    public void onBitmapClicked(int position, Bitmap bitmap) {
        // Blurs the picture at blurProgress and shows it behind the slots with the blur list's
        // selected filter, or clears the filter when there is none. blurApplied turns true only
        // when a blurred bitmap was produced.
        try {
            Bitmap blur = blurBitmap(bitmap, blurProgress);
            if (blur != null) {
                binding.previewImage.setImageBitmap(blur);
                if (blurAdapter != null) {
                    ColorMatrixColorFilter selectedFilter = blurAdapter.getSelectedFilter();
                    if (selectedFilter != null) {
                        binding.previewImage.setColorFilter(selectedFilter);
                    } else {
                        binding.previewImage.clearColorFilter();
                    }
                }
                blurApplied = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores a slot's filter and adjustments once the fragment reports that slot index.
     * Saved-instance state comes first, then the copy taken before the last layout replace. Each
     * source is used once and then set to null, so a later call for the same slot changes nothing.
     */
    @Override
    public void markSlotFilled(int slotIndex) {
        try {
            switch (slotIndex) {
                case 1:
                    if (frameEffect1 != null) {
                        binding.slot1.setType(frameEffect1.getSprite());
                        binding.slot1.setBright(frameEffect1.getX());
                        binding.slot1.setContrast(frameEffect1.getY());
                        binding.slot1.setSaturation(frameEffect1.getSize());
                        binding.slot1.setHue(frameEffect1.getAlpha());
                        frameEffect1 = null;
                    } else if (fallbackAdjust1 != null) {
                        binding.slot1.setType(fallbackAdjust1.getSprite());
                        binding.slot1.setBright(fallbackAdjust1.getX());
                        binding.slot1.setContrast(fallbackAdjust1.getY());
                        binding.slot1.setSaturation(fallbackAdjust1.getSize());
                        binding.slot1.setHue(fallbackAdjust1.getAlpha());
                        fallbackAdjust1 = null;
                    }
                    break;
                case 2:
                    if (frameEffect2 != null) {
                        binding.slot2.setType(frameEffect2.getSprite());
                        binding.slot2.setBright(frameEffect2.getX());
                        binding.slot2.setContrast(frameEffect2.getY());
                        binding.slot2.setSaturation(frameEffect2.getSize());
                        binding.slot2.setHue(frameEffect2.getAlpha());
                        frameEffect2 = null;
                    } else if (fallbackAdjust2 != null) {
                        binding.slot2.setType(fallbackAdjust2.getSprite());
                        binding.slot2.setBright(fallbackAdjust2.getX());
                        binding.slot2.setContrast(fallbackAdjust2.getY());
                        binding.slot2.setSaturation(fallbackAdjust2.getSize());
                        binding.slot2.setHue(fallbackAdjust2.getAlpha());
                        fallbackAdjust2 = null;
                    }
                    break;
                case 3:
                    if (frameEffect3 != null) {
                        binding.slot3.setType(frameEffect3.getSprite());
                        binding.slot3.setBright(frameEffect3.getX());
                        binding.slot3.setContrast(frameEffect3.getY());
                        binding.slot3.setSaturation(frameEffect3.getSize());
                        binding.slot3.setHue(frameEffect3.getAlpha());
                        frameEffect3 = null;
                    } else if (fallbackAdjust3 != null) {
                        binding.slot3.setType(fallbackAdjust3.getSprite());
                        binding.slot3.setBright(fallbackAdjust3.getX());
                        binding.slot3.setContrast(fallbackAdjust3.getY());
                        binding.slot3.setSaturation(fallbackAdjust3.getSize());
                        binding.slot3.setHue(fallbackAdjust3.getAlpha());
                        fallbackAdjust3 = null;
                    }
                    break;
                case 4:
                    if (frameEffect4 != null) {
                        binding.slot4.setType(frameEffect4.getSprite());
                        binding.slot4.setBright(frameEffect4.getX());
                        binding.slot4.setContrast(frameEffect4.getY());
                        binding.slot4.setSaturation(frameEffect4.getSize());
                        binding.slot4.setHue(frameEffect4.getAlpha());
                        frameEffect4 = null;
                    } else if (fallbackAdjust4 != null) {
                        binding.slot4.setType(fallbackAdjust4.getSprite());
                        binding.slot4.setBright(fallbackAdjust4.getX());
                        binding.slot4.setContrast(fallbackAdjust4.getY());
                        binding.slot4.setSaturation(fallbackAdjust4.getSize());
                        binding.slot4.setHue(fallbackAdjust4.getAlpha());
                        fallbackAdjust4 = null;
                    }
                    break;
                case 5:
                    if (frameEffect5 != null) {
                        binding.slot5.setType(frameEffect5.getSprite());
                        binding.slot5.setBright(frameEffect5.getX());
                        binding.slot5.setContrast(frameEffect5.getY());
                        binding.slot5.setSaturation(frameEffect5.getSize());
                        binding.slot5.setHue(frameEffect5.getAlpha());
                        frameEffect5 = null;
                    } else if (fallbackAdjust5 != null) {
                        binding.slot5.setType(fallbackAdjust5.getSprite());
                        binding.slot5.setBright(fallbackAdjust5.getX());
                        binding.slot5.setContrast(fallbackAdjust5.getY());
                        binding.slot5.setSaturation(fallbackAdjust5.getSize());
                        binding.slot5.setHue(fallbackAdjust5.getAlpha());
                        fallbackAdjust5 = null;
                    }
                    break;
                case 6:
                    if (frameEffect6 != null) {
                        binding.slot6.setType(frameEffect6.getSprite());
                        binding.slot6.setBright(frameEffect6.getX());
                        binding.slot6.setContrast(frameEffect6.getY());
                        binding.slot6.setSaturation(frameEffect6.getSize());
                        binding.slot6.setHue(frameEffect6.getAlpha());
                        frameEffect6 = null;
                    } else if (fallbackAdjust6 != null) {
                        binding.slot6.setType(fallbackAdjust6.getSprite());
                        binding.slot6.setBright(fallbackAdjust6.getX());
                        binding.slot6.setContrast(fallbackAdjust6.getY());
                        binding.slot6.setSaturation(fallbackAdjust6.getSize());
                        binding.slot6.setHue(fallbackAdjust6.getAlpha());
                        fallbackAdjust6 = null;
                    }
                    break;
                case 7:
                    if (frameEffect7 != null) {
                        binding.slot7.setType(frameEffect7.getSprite());
                        binding.slot7.setBright(frameEffect7.getX());
                        binding.slot7.setContrast(frameEffect7.getY());
                        binding.slot7.setSaturation(frameEffect7.getSize());
                        binding.slot7.setHue(frameEffect7.getAlpha());
                        frameEffect7 = null;
                    } else if (fallbackAdjust7 != null) {
                        binding.slot7.setType(fallbackAdjust7.getSprite());
                        binding.slot7.setBright(fallbackAdjust7.getX());
                        binding.slot7.setContrast(fallbackAdjust7.getY());
                        binding.slot7.setSaturation(fallbackAdjust7.getSize());
                        binding.slot7.setHue(fallbackAdjust7.getAlpha());
                        fallbackAdjust7 = null;
                    }
                    break;
                case 8:
                    // Slot 8's saved state lives in collageSlotPanelB.
                    if (collageSlotPanelB != null) {
                        binding.slot8.setType(collageSlotPanelB.getSprite());
                        binding.slot8.setBright(collageSlotPanelB.getX());
                        binding.slot8.setContrast(collageSlotPanelB.getY());
                        binding.slot8.setSaturation(collageSlotPanelB.getSize());
                        binding.slot8.setHue(collageSlotPanelB.getAlpha());
                        collageSlotPanelB = null;
                    } else if (fallbackAdjust8 != null) {
                        binding.slot8.setType(fallbackAdjust8.getSprite());
                        binding.slot8.setBright(fallbackAdjust8.getX());
                        binding.slot8.setContrast(fallbackAdjust8.getY());
                        binding.slot8.setSaturation(fallbackAdjust8.getSize());
                        binding.slot8.setHue(fallbackAdjust8.getAlpha());
                        fallbackAdjust8 = null;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces a slot's picture in the blur list after the slot is reloaded. slotIndex is 0-based
     * and gains 1 when an extra picture is at position 0, so the second slot is position 1 or 2.
     * With a blurred background the old filter is dropped, and if that position is selected the
     * background is blurred again.
     */
    @Override
    public void setSlotBitmap(int slotIndex, Bitmap bitmap) {
        try {
            if (blurAdapter != null) {
                int selectedPosition = blurAdapter.getSelectedPosition();
                if (!blurAdapter.hasItemAdded()) {
                    blurAdapter.replaceBitmap(slotIndex, bitmap);
                    if (blurApplied) {
                        blurAdapter.setFilter(slotIndex, null);
                        if (selectedPosition == slotIndex) {
                            onBitmapClicked(selectedPosition, bitmap);
                        }
                    }
                } else {
                    blurAdapter.replaceBitmap(slotIndex + 1, bitmap);
                    if (blurApplied) {
                        blurAdapter.setFilter(slotIndex + 1, null);
                        if (selectedPosition == slotIndex + 1) {
                            onBitmapClicked(selectedPosition, bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swatch clicks arrive here with the palette index.
     */
    public void selectStickerColor(int backgroundId) {
        setSolidBackground(backgroundId);
    }


    /**
     * Handles two results. Request 2001 from the gallery picker supplies a picture for the blurred
     * background, and request 1000 from the sticker picker supplies an image sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            try {
                // With no result data, any earlier uri stays in use.
                if (data != null) {
                    blurBackgroundUri = data.getParcelableExtra("image_uri");
                }
                if (blurBackgroundUri != null) {
                    try {
                        int selectedPosition = 0;
                        // Each case compares the picked URI only against the frame URIs in use for
                        // the current frame count, so a match gives the slot number and no match
                        // gives 0. Layouts of five or more frames always load at maxSize 256;
                        // smaller layouts use 256 only when memory is low.
                        switch ((frameCount)) {
                            case SINGLE_FRAMES:
                                selectedPosition = (blurBackgroundUri.equals(CollageConfig.uri1)) ? 1 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }
                                break;
                            case TWO_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.uri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.uri2)
                                        ? 2 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }

                                break;
                            case THREE_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.uri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.uri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.uri3) ? 3 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }
                                break;
                            case FOUR_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.uri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.uri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.uri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.uri4)
                                        ? 4 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }
                                break;
                            case FIVE_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.uri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.uri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.uri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.uri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.uri5) ? 5 : 0;
                                BitmapLoader.maxSize = 256;
                                break;
                            case SIX_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.uri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.uri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.uri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.uri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.uri5) ? 5 : blurBackgroundUri.equals(CollageConfig.uri6) ? 6 :                                          0;
                                BitmapLoader.maxSize = 256;
                                break;
                            case SEVEN_FRAMES:
                                selectedPosition = (blurBackgroundUri.equals(CollageConfig.uri1)) ? 1 : blurBackgroundUri.equals(CollageConfig.uri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.uri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.uri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.uri5)
                                        ? 5 : blurBackgroundUri.equals(CollageConfig.uri6) ? 6 : blurBackgroundUri.equals(CollageConfig.uri7) ? 7 : 0;
                                BitmapLoader.maxSize = 256;
                                break;
                            case EIGHT_FRAMES:
                                selectedPosition = (blurBackgroundUri.equals(CollageConfig.uri1)) ? 1 : blurBackgroundUri.equals(CollageConfig.uri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.uri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.uri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.uri5)
                                        ? 5 : blurBackgroundUri.equals(CollageConfig.uri6)
                                        ? 6 : blurBackgroundUri.equals(CollageConfig.uri7)
                                        ? 7 : blurBackgroundUri.equals(CollageConfig.uri8) ? 8 : 0;
                                BitmapLoader.maxSize = 256;
                                break;
                        }

                        Bitmap bmp = null;
                        // selectedPosition is 1-based, and 0 means the picked URI matches none of
                        // the frame URIs. The adapter index drops the 1 unless an extra bitmap was
                        // prepended at position 0. For example, a match on uri2 selects
                        // adapter position 2 with the extra item and position 1 without it.
                        if (selectedPosition > 0) {
                            if (blurAdapter.hasItemAdded()) {
                                blurAdapter.setSelectedPosition(selectedPosition);
                            } else {
                                blurAdapter.setSelectedPosition(selectedPosition - 1);
                            }
                            switch (selectedPosition) {
                                case 1:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap1);
                                    break;
                                case 2:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap2);
                                    break;
                                case 3:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap3);
                                    break;
                                case 4:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap4);
                                    break;
                                case 5:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap5);
                                    break;
                                case 6:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap6);
                                    break;
                                case 7:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap7);
                                    break;
                                case 8:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.bitmap8);
                                    break;
                            }
                        } else {
                            // A picture that matches no slot is decoded here and retried once at
                            // size 256 on out-of-memory.
                            try {
                                bmp = BitmapLoader.decodeBitmap(this, blurBackgroundUri);
                            } catch (OutOfMemoryError oe) {
                                oe.printStackTrace();
                                BitmapLoader.maxSize = 256;
                                try{
                                    bmp = BitmapLoader.decodeBitmap(this, blurBackgroundUri);
                                }catch(OutOfMemoryError oee) {
                                    oee.printStackTrace();
                                    BitmapLoader.maxSize = 512;
                                    FancyToast.makeText(getApplicationContext(),
                                            "Less memory.", Toast.LENGTH_SHORT,
                                            FancyToast.ERROR, false).show();
                                }
                                // BitmapLoader.maxSize is static, so it is set back to 512
                                // after the retry. Later loads then start from 512 whether or not
                                // the retry worked.
                                BitmapLoader.maxSize = 512;
                            }

                            if (bmp != null) {
                                int rotation = BitmapLoader.readRotation(this, blurBackgroundUri);
                                // Only rotations of 90, 180 or 270 degrees are applied, each with
                                // a matrix rotation of the whole bitmap.
                                if ((rotation == 270 || rotation == 180 || rotation == 90)) {
                                    Matrix mtx = new Matrix();
                                    mtx.setRotate(rotation);

                                    try {
                                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
                                    } catch (OutOfMemoryError oe) {
                                        oe.printStackTrace();
                                        try {
                                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / 2, bmp.getHeight() / 2, mtx, true);
                                        } catch (OutOfMemoryError oee) {
                                            oee.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // If the blur list does not exist yet, it is checked once more after
                            // 100 ms, and the picture is added only if the list exists by then.
                            if (blurAdapter == null) {
                                final Bitmap bmp1 = bmp;
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                    if (bmp1 != null && blurAdapter != null) {
                                        blurAdapter.prependBitmap(bmp1, true);
                                        extraBlurAdded = true;
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> blurRecyclerView.smoothScrollToPosition(0), 250);
                                    }
                                }, 100);
                            } else if (bmp != null && blurAdapter != null) {
                                // The picture goes to position 0 and is selected. extraBlurAdded
                                // makes the saved state keep its uri, and the list scrolls to show
                                // it after 250 ms.
                                blurAdapter.prependBitmap(bmp, true);
                                extraBlurAdded = true;
                                new Handler(Looper.getMainLooper()).postDelayed(() -> blurRecyclerView.smoothScrollToPosition(0), 250);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any other failure while handling the picked picture closes the editor.
                        finish();
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "Unable to get image", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Back from the sticker picker the page returns to home, which lets the stickers tab
            // open the picker again.
            currentPage = EditorPage.homePage;
            //get image sticker

            Bundle extras = data != null ? data.getExtras() : null;
            String whichTab = null, path = null;
            int position = 0;

            if (extras != null) {
                whichTab = extras.getString("fromWhichTab");
                path = extras.getString("path");
                position = extras.getInt("clickPosition");
            }

            if (path != null && whichTab != null) {
                // Stickers from the built-in tab come from StickerResources at clickPosition. Any
                // other tab gives a file path that is decoded here. A missing path or tab adds
                // nothing.
                if (whichTab.equals("stickerTab")) {
                    addImageView(StickerResources.stickerIds[position], null);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    addImageView(0, bitmap);
                }
            }
        } else if (requestCode == 1000 && resultCode == RESULT_CANCELED) {
            // A cancelled picker also resets the page, for the same reason.
            currentPage = EditorPage.homePage;
        }
    }


    /**
     * Back presses go through handleBackPress, which closes panels before it closes the editor.
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }
    private FilterLoadTask filterLoadTask;
    /**
     * Shadow offset for text, set to the shadow bar's value divided by 10.
     */
    private float shadowDepth = 0.9f;
    /**
     * Slider progress values copied into each new text style for the text and shadow colour bars.
     */
    private int textColorProgress = 1791;
    private int shadowColorProgress = 1791;
    /**
     * Text and shadow colours for new stickers, where -1 is white.
     */
    private int selectedTextColor = -1;
    private int selectedShadowColor = -1;
    /**
     * Icons of the three built-in borders, the first entries given to the border list adapter.
     */
    Integer[] borderIcons = {
            R.drawable.border_ic_1,
            R.drawable.border_ic_2,
            R.drawable.border_ic_3
    };

    /**
     * Sets up the whole editor. It reads the frame count and any saved state, loads the border
     * lists, wires every tab, panel, slider and the text dialog, builds the first fragment and
     * starts the filter and blur list tasks. One catch covers the block, so an exception part way
     * through leaves the rest of setup undone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_collage_edit);

        try {
            // Spinner dialog shared by BackgroundLoadTask and FrameDownloadTask. The user cannot
            // cancel it.
            LoadingDialog d = LoadingDialog.create(this);
            d.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            d.setWindowColor(ContextCompat.getColor(this, R.color.White));
            d.setDimAmount(0.5f);
            d.setAnimationSpeed(2.0f);
            d.setCancellable(false);
            d.setLabel("Downloading frame...", getResources().getColor(R.color.grey_600));
            d.setAnimationSpeed(2);
            this.imageDownloader = d;

            borderFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Border Frames";
            downloadedFrames = new ArrayList<>();
            colorIdList = new ArrayList<>();
            downloadedIcons = new ArrayList<>();
            downloadedNames = new ArrayList<>();

            // Both border lists are read before adapterTwo is built below, which takes them as its
            // data.
            reloadPhotoList();
            updateDownloadedIcons();

            slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);

            // A fresh start reads only the frame count from the intent, and every other field
            // keeps its default.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    frameCount = (CollageConfig.FrameCount) extras.getSerializable("no_of_frames");
                }
            } else {
                frameCount = (CollageConfig.FrameCount) savedInstanceState.getSerializable("no_of_frames");
                imagePosition = savedInstanceState.getInt("imagePosition", 0);
                marginValue = savedInstanceState.getInt("marginValue", 8);
                blurPosition = savedInstanceState.getInt("blurCurrentPosition", 0);
                backgroundColor = savedInstanceState.getInt("backgroundColor", -1);
                blurProgress = savedInstanceState.getInt("blurProgress", 10);
                backgroundResource = savedInstanceState.getInt("backgroundResource", -1);
                fragmentReplaced = savedInstanceState.getBoolean("isFragmentReplace", false);
                blurApplied = savedInstanceState.getBoolean("isSquareBlurBitmapSet", false);
                extraBlurAdded = savedInstanceState.getBoolean("isExtraBlurBitmapAdded", false);
                blurBackgroundUri = savedInstanceState.getParcelable("blurBackgroundImageUri");

                // Restore the colour effect state of every collage slot
                frameEffect1 = new SpriteState();
                // A state is made for every slot even when its keys are missing. The defaults
                // match the slider defaults, and a missing filter type comes back null.
                // markSlotFilled then uses these states instead of fallbackAdjust after
                // recreation.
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

            // Screen size in pixels, used for the swatch radii and the pattern canvas.
            imageHeight = metrics.heightPixels;
            canvasSize = metrics.widthPixels;

            doneButton = findViewById(R.id.done);

            backgroundRecycler = findViewById(R.id.overlay_view);
            backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // Border list data in display order: built-in icons, icons on disk, then icons still
            // to download, matching the position ranges in onPhotoClick.
            adapterTwo = new ImageAdapter(this, borderIcons, downloadedIcons, colorIdList, "overlay", "download_previous", "");
            backgroundRecycler.setAdapter(adapterTwo);

            bgRecycler = findViewById(R.id.bg_view1);
            bgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Pattern backgrounds list. Its entries come from collageBackgroundIds.
            bgRecycler.setAdapter(new EditorOptionsAdapter(this, collageBackgroundIds, CollageConfig.EditorTab.BG));

            cardViewC = findViewById(R.id.main);
            bottomBar = findViewById(R.id.more_2);

            bottomContainer = findViewById(R.id.capture_layout);

            canvasLayout = findViewById(R.id.text_layout);
            // Text sticker canvas filling canvasLayout. Image stickers added later sit on top of
            // it.
            fontChooser = new StickerCanvas(PhotoCollageEditActivity.this);
            fontChooser.setLocked(false);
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

            // Panel area layout used while a sub panel shows, sitting above backCard.
            subLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            subLayoutParams.addRule(RelativeLayout.ABOVE, R.id.sub_layout);

            // Default panel area layout, placed between the title bar and the main bar.
            BottomPanalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            BottomPanalParams.addRule(RelativeLayout.ABOVE, R.id.main);
            BottomPanalParams.addRule(RelativeLayout.BELOW, R.id.photo_collage_grid_maker_title);

            cardViewB = findViewById(R.id.text_options);
            layoutContainerA = findViewById(R.id.text_whole_layout);
            colorPanel = findViewById(R.id.text_color_layout);
            layoutContainerB = findViewById(R.id.text_size_layout);
            stickerPanel = findViewById(R.id.text_font_layout);
            confirmButton = findViewById(R.id.keyboard);
            ImageView colorButton = findViewById(R.id.color_options_image_view);
            ImageView sizeButton = findViewById(R.id.size_options_image_view);
            ImageView fontButton = findViewById(R.id.font_options_image_view);
            cardViewA = findViewById(R.id.text_decorate_card_view);
            labelText = findViewById(R.id.preview_text_view);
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
            backgroundPanel = findViewById(R.id.blur_layout);
            blurSelectLayout = findViewById(R.id.sub_bottom_layout);

            framesList = findViewById(R.id.frames_view);
            framesList.setLayoutManager(new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

            filterRecycler = findViewById(R.id.filters_recycle);
            LinearLayoutManager manager = new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setLayoutManager(manager);

            // Builds the filter list off the main thread and attaches it in onPostExecute.
            filterLoadTask = new FilterLoadTask();
            filterLoadTask.execute();

            RelativeLayout showFilterLayout = findViewById(R.id.show_filter_relative_layout);
            RelativeLayout showEditLayout = findViewById(R.id.show_edit_relative_layout);
            editLinearLayout = findViewById(R.id.edit_linear_layout);

            filtersBar = findViewById(R.id.filters_bar);
            this.bottomBar2 = findViewById(R.id.edit_bar);

            this.seek_brightness = findViewById(R.id.brightness_seekBar);
            this.seek_contrast = findViewById(R.id.contrast_seekBar);
            this.seek_saturation = findViewById(R.id.saturation_seekBar);
            this.seek_hue = findViewById(R.id.hue_seekBar);

            this.brightnessValue = findViewById(R.id.brightness_value);
            this.contrastValue = findViewById(R.id.contrast_value);
            this.labelTextC = findViewById(R.id.saturation_value);
            this.hueValue = findViewById(R.id.hue_value);

            // Each slider is reset and given the same range. Brightness starts at 0.1 and the
            // others at 0, the values loadImageWithSpinner resets to.
            this.seek_brightness.reset();
            this.seek_brightness.setRange(-1000, 1000, 0, 1.0f);
            this.seek_brightness.setValue(0.1f);

            this.seek_contrast.reset();
            this.seek_contrast.setRange(-1000, 1000, 0, 1.0f);
            this.seek_contrast.setValue(0.0f);

            this.seek_saturation.reset();
            this.seek_saturation.setRange(-1000, 1000, 0, 1.0f);
            this.seek_saturation.setValue(0.0f);

            this.seek_hue.reset();
            this.seek_hue.setRange(-1000, 1000, 0, 1.0f);
            this.seek_hue.setValue(0.0f);

            // Switches the colour effects panel to the filter list.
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
            // Switches the colour effects panel to the adjustment sliders.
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
                                // The corner bar writes the shared static radius directly, and
                                // exitEditor sets it back to 15.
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
                                // Progress 50 gives a gap of 25, and anything under 4 gives 0
                                // because 3 / 2 is 1. The fragment's margins change at once
                                // without a rebuild.
                                marginValue = value / 2;
                                if (marginValue < 2) {
                                    marginValue = 0;
                                }
                                ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, false);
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

            // Gathers the slot pictures for the blur list.
            effectsAdapter = new CollageBuildTask();
            effectsAdapter.execute();

            // This reads the restored fragmentReplaced, so it must stay after the restore block.
            switchFrameFragment(fragmentReplaced);

            //Initialize Frames List
            EditorOptionsAdapter adapterB = new EditorOptionsAdapter(this, frameBorders, CollageConfig.EditorTab.FRAMES);
            // frameBorders was just set by switchFrameFragment for the current slot count, and the
            // saved imagePosition is marked.
            adapterB.setSelectedPosition(imagePosition);
            framesList.setAdapter(adapterB);

            Handler handler = new Handler(Looper.getMainLooper());
            // After 100 ms the size and corner bars show the current gap and radius. A gap of 8
            // puts the size bar at 16.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sizeBar.setProgress(marginValue * 2);
                    cornerBar.setProgress((int) CurvedImageView.cornerRadius);
                }
            }, 100);

            // Brightness for the touched slot. The label shows the value divided by 10 cut toward
            // zero, and the slot receives the exact quotient, so 123 shows 12 and applies 12.3.
            // applyColorEffect then updates the blur list. A selectedFrame outside the layout's
            // slots, such as 0 or one left from a larger layout, changes nothing.
            seek_brightness.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        brightnessValue.setText(Integer.toString((int) (value / 10.0f)));

                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                // With one slot, only slot 1 responds.
                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                }
                                break;
                            }
                            // With two slots, a selectedFrame of 3 or more left from an earlier
                            // layout matches no branch.
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setBright(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setBright(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setBright(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setBright(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setBright(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setBright(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setBright(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setBright(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setBright(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setBright(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    binding.slot8.setBright(value / 10.0f);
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

            // Contrast works the same way as brightness: label cut toward zero, exact quotient to
            // the slot, then the blur list update.
            seek_contrast.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        contrastValue.setText(Integer.toString((int) (value / 10.0f)));

                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                }

                                break;
                            }
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setContrast(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setContrast(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setContrast(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setContrast(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setContrast(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setContrast(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setContrast(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setContrast(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setContrast(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setContrast(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    binding.slot8.setContrast(value / 10.0f);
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

            // Saturation follows the same pattern, and its label is labelTextC.
            seek_saturation.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        labelTextC.setText(Integer.toString((int) (value / 10.0f)));

                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                }
                                break;
                            }
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setSaturation(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setSaturation(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setSaturation(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setSaturation(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setSaturation(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setSaturation(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setSaturation(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setSaturation(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setSaturation(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setSaturation(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    binding.slot8.setSaturation(value / 10.0f);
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

            // Hue follows the same pattern as the other three sliders.
            seek_hue.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onSeekChange(float value, float scrollValue) {
                    try {
                        hueValue.setText(Integer.toString((int) (value / 10.0f)));

                        switch (frameCount) {
                            case SINGLE_FRAMES: {
                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                }
                                break;
                            }
                            case TWO_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                }

                                break;
                            }
                            case THREE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                }

                                break;
                            }
                            case FOUR_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                }

                                break;
                            }
                            case FIVE_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                }

                                break;
                            }
                            case SIX_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setHue(value / 10.0f);
                                    applyColorEffect(6);
                                }

                                break;
                            }
                            case SEVEN_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setHue(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setHue(value / 10.0f);
                                    applyColorEffect(7);
                                }

                                break;
                            }
                            case EIGHT_FRAMES: {

                                if (selectedFrame == 1) {
                                    binding.slot1.setHue(value / 10.0f);
                                    applyColorEffect(1);
                                } else if (selectedFrame == 2) {
                                    binding.slot2.setHue(value / 10.0f);
                                    applyColorEffect(2);
                                } else if (selectedFrame == 3) {
                                    binding.slot3.setHue(value / 10.0f);
                                    applyColorEffect(3);
                                } else if (selectedFrame == 4) {
                                    binding.slot4.setHue(value / 10.0f);
                                    applyColorEffect(4);
                                } else if (selectedFrame == 5) {
                                    binding.slot5.setHue(value / 10.0f);
                                    applyColorEffect(5);
                                } else if (selectedFrame == 6) {
                                    binding.slot6.setHue(value / 10.0f);
                                    applyColorEffect(6);
                                } else if (selectedFrame == 7) {
                                    binding.slot7.setHue(value / 10.0f);
                                    applyColorEffect(7);
                                } else if (selectedFrame == 8) {
                                    binding.slot8.setHue(value / 10.0f);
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
                            // Runs once: the listener removes itself before resizing. The
                            // NoSuchMethodError catch covers platforms without
                            // removeOnGlobalLayoutListener.
                            try {
                                bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } catch (NoSuchMethodError error) {
                                error.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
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
                    // This reads materialColors[0] to [19]. A palette shorter than 20 throws, the
                    // catch swallows it, and no adapter is set on colorRecycler.
                    for (int i = 0; i < 20; i++) {
                        bgListone.add(createColorCircle(ContextCompat.getColor(this, materialColors[i])));
                    }
                    // The adapter is set from a block posted to the main thread. That block runs
                    // after onCreate returns, by which point colorRecycler has been assigned
                    // further down.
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

            // Taps on the empty capture area or the panel area clear all selections and close the
            // text options.
            bottomContainer.setOnClickListener(v -> {
                unlockAndRefresh();
                restorePage();
            });
            layoutContainerD.setOnClickListener(v -> {
                unlockAndRefresh();
                restorePage();
            });

            previewImage = findViewById(R.id.effect_image);

            // Save: it clears the selections so none are drawn, captures the square area and saves
            // it. The share-screen launch is then passed to AdManager.showInterstitial as a
            // callback.
            doneButton.setOnClickListener(v -> {
                try {
                    doneButton.startAnimation(slideInAnimation);
                    bottomContainer.invalidate();

                    unlockAndRefresh();
                    restorePage();

                    final Bitmap capture = captureView(bottomContainer);
                    // A null capture, or a null uri from saveImage, ends the tap without any
                    // message.
                    if (capture != null) {
                        // One timestamp is passed to saveImage and also forms the Media path, so
                        // both must use the same value: 12345 gives "12345.jpg".
                        long millisecs = System.currentTimeMillis();
                        Uri uri = ImageSaver.saveImage(PhotoCollageEditActivity.this, capture, millisecs);
                        if (uri != null) {
                            // The media name holds the saved uri, and the path holds the file
                            // name.
                            final Media m = new Media();
                            m.setName(uri.toString());
                            m.setPath(millisecs + ".jpg");
                            AdManager.showInterstitial(PhotoCollageEditActivity.this, () -> {
                                try {
                                    final Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                                    final Bundle bundle = new Bundle();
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

            colorRecycler = this.findViewById(R.id.pick_color);
            colorRecycler.setLayoutManager(new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));

            // Opens the frames panel from the layout tab. Any open overlay or effects panel hides
            // first, and 400 ms later the main bar gives way to backCard and the frames list.
            allLayout.setOnClickListener(v -> {

                clearEditMode();

                if (currentPage == EditorPage.colorEffectsPage) {
                    colorEffectsContainer.setVisibility(View.INVISIBLE);
                } else if (currentPage == EditorPage.overlayPage) {
                    backgroundRecycler.setVisibility(View.INVISIBLE);
                }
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
                        layoutContainerD.setLayoutParams(subLayoutParams);
                        framesList.setVisibility(View.VISIBLE);
                    }
                }, 400);
            });

            // Done on backCard closes frames or size and treats any other page as background
            // selection. It then restores the main bar and goes to home.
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

                layoutContainerD.setLayoutParams(BottomPanalParams);
                currentPage = EditorPage.homePage;
            });

            // Frames tab inside backCard. It closes size or background selection if either is
            // open, and a second tap on frames does nothing.
            collageFrameLayout1.setOnClickListener(v -> {

                clearEditMode();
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
                System.gc();
            });

            // Size tab, same pattern: it closes frames or background selection, and a repeated tap
            // returns early.
            sizeFrameLayout.setOnClickListener(v -> {

                clearEditMode();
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

            // Background tab, same pattern: it closes frames or size, and a repeated tap returns
            // early.
            bgFrameLayout1.setOnClickListener(v -> {

                clearEditMode();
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

            // Colour swatches replace the background choices. Cancel and back return to those
            // choices.
            colorLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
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

            // Patterns replace the background choices in the same way, and cancel returns to them.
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
                    // Opening the blur panel blurs the selected picture at once only if no blur is
                    // shown yet. After that, the bar and list taps change the blur.
                    clearEditMode();
                    currentPage = EditorPage.blurPage;
                    blurSelectLayout.setVisibility(View.INVISIBLE);
                    backgroundPanel.setVisibility(View.VISIBLE);
                    backgroundPanel.setAlpha(1f);

                    // Blur the selected picture once for the square background
                    if (!blurApplied && blurAdapter != null) {
                        Bitmap b = blurBitmap(blurAdapter.getSelectedBitmap(), blurProgress);
                        if (b != null) {
                            binding.previewImage.setImageBitmap(b);
                            ColorMatrixColorFilter filter = blurAdapter.getSelectedFilter();
                            if (filter != null) {
                                binding.previewImage.setColorFilter(filter);
                            }
                            blurApplied = true;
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

            // Border overlay tab. It hides whichever panel is open, and a second tap while the
            // borders show does nothing.
            framesNLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
                    bottomBar.setVisibility(View.VISIBLE);
                    if (currentPage == EditorPage.sizePage) {
                        sizePanel.startAnimation(animation);
                        sizePanel.setVisibility(View.GONE);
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
            // Sticker tab. It opens the picker for result 1000. stickersPage stays set until the
            // result returns, so repeated taps do not open the picker twice.
            stickersLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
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
                    currentPage = EditorPage.stickersPage;
                    final Intent i = new Intent(getApplicationContext(), StickersActivity.class);
                    startActivityForResult(i, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Text entry dialog with no title, filling the screen over a transparent background.
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.text_dialog1, null);
            progressDialog.setContentView(dialogLayout);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            ImageView closeButton = dialogLayout.findViewById(R.id.close_text_dialog);
            ImageView doneButtonC = dialogLayout.findViewById(R.id.done_text_dialog);

            textInput = dialogLayout.findViewById(R.id.edit_text_text_dialog);
            textInput.requestFocus();
            // The activity is registered as the field's back-event listener.
            textInput.setKeyEvent(this);
            textInput.setCursorVisible(true);
            // The keyboard's done action acts like the dialog's done button.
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
                                // While editing, isStickerMode tracks whether the text differs
                                // from the sticker's stored name.
                                isStickerMode = !textStyle.getName().equals(textInput.getText().toString());
                            }

                            // Warns on every change at 32 characters or more.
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

            // Blank text only warns. New text adds a sticker, edited text that changed restyles
            // the selected sticker, and unchanged edited text just closes the dialog.
            doneButtonC.setOnClickListener(v -> {

                if (textInput.getText() != null) {
                    if (textInput.getText().toString().trim().length() == 0) {
                        FancyToast.makeText(getApplicationContext(),
                                "Please enter some text",
                                Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();

                    } else {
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

            // Text tab: starts adding a new sticker. It clears the selections and the field, hides
            // the open panel, and shows the dialog with the keyboard.
            textLayout.setOnClickListener(v -> {
                try {
                    clearEditMode();
                    editingText = false;
                    isStickerMode = false;
                    if (fontChooser != null) {
                        fontChooser.setLocked(false);
                        fontChooser.clearSelection();
                    }
                    if (currentPage == EditorPage.sizePage) {
                        sizePanel.startAnimation(animation);
                        sizePanel.setVisibility(View.GONE);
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
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    if (textInput.getText() != null) {
                        textInput.getText().clear();
                    }
                    showSoftKeyboard();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Keyboard button: reopens the dialog to edit the selected sticker, with its text
            // filled in and the cursor at the end.
            confirmButton.setOnClickListener(v -> {
                try {
                    fontChooser.setLocked(false);
                    fontChooser.clearSelection();
                    cardViewA.setVisibility(View.GONE);
                    editingText = true;
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    textInput.setText(stickerChooser.getText());
                    textInput.setCursorVisible(true);
                    if (stickerChooser.getText() != null) {
                        textInput.setSelection(stickerChooser.getText().length());
                    }
                    showSoftKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The colour, size and font buttons each show one text option panel and hide the other
            // two, then load the selected sticker's values.
            colorButton.setOnClickListener(v -> {
                try {
                    cardViewA.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.VISIBLE);
                    layoutContainerB.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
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
                    // Scale holds the shadow depth, so 0.9 sets progress 9.
                    opacitySeekBar.setProgress((int) (textStyle.getScale() * 10.00f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            fontButton.setOnClickListener(v -> {
                try {
                    // A new FontAdapter is made on every tap. fontIndex is read from the
                    // style's width before the list refreshes.
                    RecyclerView fontPicker = findViewById(R.id.font_recycler_view);
                    fontPicker.setLayoutManager(new GridLayoutManager(PhotoCollageEditActivity.this, 2, GridLayoutManager.VERTICAL, false));
                    adapter = new FontAdapter(PhotoCollageEditActivity.this);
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

            // Text colour: stored in the style's zOrder with the slider progress in xPosition,
            // then painted on the sticker.
            colorPicker.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean b) {
                    try {
                        selectedTextColor = color;
                        textColorProgress = seekBar.getProgress();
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

            // Shadow colour: stored in borderColor with the progress in yPosition, and the
            // sticker's shadow is redrawn with it.
            colorPickerB.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean b) {
                    try {
                        selectedShadowColor = color;
                        shadowColorProgress = seekBar.getProgress();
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

            // Shadow depth is value / 10 on both axes with a fixed radius of 1.5, so value 15
            // offsets by 1.5 px. The label is updated first and its shadow values are copied into
            // the style.
            opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    try {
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
            currentPage = EditorPage.homePage;

            // The gallery layout opens the picker for a blur picture with request 2001.
            linearLayout.setOnClickListener(v -> {
                try {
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

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // Blur is recomputed when a drag ends, using the progress reached on release.
                    // refreshPreview also reapplies the selected filter, and a null blurAdapter
                    // throws inside it and is swallowed there.
                    blurProgress = seekBar.getProgress();
                    refreshPreview();
                }
            });

            // Colour effects need a touched slot, and a second tap while they are open does
            // nothing.
            colorEffectsTabLayout.setOnClickListener(v -> {
                clearEditMode();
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
                    return;
                }

                currentPage = EditorPage.colorEffectsPage;
                colorEffectsContainer.startAnimation(fadeInAnimation);
                colorEffectsContainer.setVisibility(View.VISIBLE);
            });

            // When the zoom-exit fade used by the back handler ends, bottomBar hides.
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

    private RelativeLayout mainLayout;
    private RecyclerView frameRecycler;
    private LinearLayout toolsLayout;
    private View overlayView;
    private int selectedLayout;

    /**
     * Dismisses both dialogs and cancels the four background tasks when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (this.imageDownloader != null && this.imageDownloader.isShowing()) {
                this.imageDownloader.dismiss();
                this.imageDownloader = null;
            }
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            if (this.loadFontTask != null) {
                this.loadFontTask.cancel();
            }
            if (this.effectsAdapter != null) {
                this.effectsAdapter.cancel();
            }
            if (this.filterLoadTask != null) {
                this.filterLoadTask.cancel();
            }
            if (this.bitmapTask != null) {
                this.bitmapTask.cancel();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        System.gc();
    }

    /**
     * Closes the text dialog without sending the page to home, and hides the spinner.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            onDialogDismissed(true);
            if (this.imageDownloader != null && this.imageDownloader.isShowing()) {
                this.imageDownloader.dismiss();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Saves the keys onCreate reads back. The blur position is stored only when the list exists,
     * and the uri only after a gallery picture was added. Each slot that exists stores its filter
     * and its four adjustments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putSerializable("no_of_frames", this.frameCount);
            outState.putInt("imagePosition", this.imagePosition);
            outState.putInt("marginValue", this.marginValue);
            outState.putInt("backgroundColor", this.backgroundColor);
            if (this.blurAdapter != null) {
                outState.putInt("blurCurrentPosition", this.blurAdapter.getSelectedPosition());
            }
            outState.putInt("blurProgress", this.blurProgress);
            outState.putInt("backgroundResource", this.backgroundResource);
            outState.putBoolean("isFragmentReplace", this.fragmentReplaced);
            outState.putBoolean("isSquareBlurBitmapSet", this.blurApplied);
            outState.putBoolean("isExtraBlurBitmapAdded", this.extraBlurAdded);
            if (this.extraBlurAdded) {
                outState.putParcelable("blurBackgroundImageUri", this.blurBackgroundUri);
            }
            if (this.binding != null) {
                if (this.binding.slot1 != null) {
                    outState.putSerializable("frame_1_filter_type", this.binding.slot1.getType());
                    outState.putFloat("frame_1_brightness", this.binding.slot1.getBright());
                    outState.putFloat("frame_1_contrast", this.binding.slot1.getContrast());
                    outState.putFloat("frame_1_saturation", this.binding.slot1.getSaturation());
                    outState.putFloat("frame_1_hue", this.binding.slot1.getHue());
                }
                if (this.binding.slot2 != null) {
                    outState.putSerializable("frame_2_filter_type", this.binding.slot2.getType());
                    outState.putFloat("frame_2_brightness", this.binding.slot2.getBright());
                    outState.putFloat("frame_2_contrast", this.binding.slot2.getContrast());
                    outState.putFloat("frame_2_saturation", this.binding.slot2.getSaturation());
                    outState.putFloat("frame_2_hue", this.binding.slot2.getHue());
                }
                if (this.binding.slot3 != null) {
                    outState.putSerializable("frame_3_filter_type", this.binding.slot3.getType());
                    outState.putFloat("frame_3_brightness", this.binding.slot3.getBright());
                    outState.putFloat("frame_3_contrast", this.binding.slot3.getContrast());
                    outState.putFloat("frame_3_saturation", this.binding.slot3.getSaturation());
                    outState.putFloat("frame_3_hue", this.binding.slot3.getHue());
                }
                if (this.binding.slot4 != null) {
                    outState.putSerializable("frame_4_filter_type", this.binding.slot4.getType());
                    outState.putFloat("frame_4_brightness", this.binding.slot4.getBright());
                    outState.putFloat("frame_4_contrast", this.binding.slot4.getContrast());
                    outState.putFloat("frame_4_saturation", this.binding.slot4.getSaturation());
                    outState.putFloat("frame_4_hue", this.binding.slot4.getHue());
                }
                if (this.binding.slot5 != null) {
                    outState.putSerializable("frame_5_filter_type", this.binding.slot5.getType());
                    outState.putFloat("frame_5_brightness", this.binding.slot5.getBright());
                    outState.putFloat("frame_5_contrast", this.binding.slot5.getContrast());
                    outState.putFloat("frame_5_saturation", this.binding.slot5.getSaturation());
                    outState.putFloat("frame_5_hue", this.binding.slot5.getHue());
                }
                if (this.binding.slot6 != null) {
                    outState.putSerializable("frame_6_filter_type", this.binding.slot6.getType());
                    outState.putFloat("frame_6_brightness", this.binding.slot6.getBright());
                    outState.putFloat("frame_6_contrast", this.binding.slot6.getContrast());
                    outState.putFloat("frame_6_saturation", this.binding.slot6.getSaturation());
                    outState.putFloat("frame_6_hue", this.binding.slot6.getHue());
                }
                if (this.binding.slot7 != null) {
                    outState.putSerializable("frame_7_filter_type", this.binding.slot7.getType());
                    outState.putFloat("frame_7_brightness", this.binding.slot7.getBright());
                    outState.putFloat("frame_7_contrast", this.binding.slot7.getContrast());
                    outState.putFloat("frame_7_saturation", this.binding.slot7.getSaturation());
                    outState.putFloat("frame_7_hue", this.binding.slot7.getHue());
                }
                if (this.binding.slot8 != null) {
                    outState.putSerializable("frame_8_filter_type", this.binding.slot8.getType());
                    outState.putFloat("frame_8_brightness", this.binding.slot8.getBright());
                    outState.putFloat("frame_8_contrast", this.binding.slot8.getContrast());
                    outState.putFloat("frame_8_saturation", this.binding.slot8.getSaturation());
                    outState.putFloat("frame_8_hue", this.binding.slot8.getHue());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Resets a slot to Normal and the sliders to their defaults. The slot's type is reset only
     * when the filter list accepts position 0.
     */
    @Override
    public void selectSlot(int slotIndex) {
        try {
            if (this.adapterHolder.setSelected(0)) {
                switch (slotIndex) {
                    case 1:
                        this.binding.slot1.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 2:
                        this.binding.slot2.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 3:
                        this.binding.slot3.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 4:
                        this.binding.slot4.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 5:
                        this.binding.slot5.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 6:
                        this.binding.slot6.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 7:
                        this.binding.slot7.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 8:
                        this.binding.slot8.setType(EffectKinds.FilterType.Normal);
                        break;
                    default:
                        break;
                }
            }
            this.seek_brightness.setValue(0.1f);
            this.seek_contrast.setValue(0.0f);
            this.seek_saturation.setValue(0.0f);
            this.seek_hue.setValue(0.0f);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Refreshes the blurred background after a slot touch ends. If the blur list is not built yet,
     * one more try follows after 100 ms.
     */
    @Override
    public void onSlotTouchUp() {
        try {
            if (this.blurAdapter != null) {
                refreshPreview();

            } else {
                // blur adapter not ready yet, try again shortly
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> {
                            refreshPreview();
                        },
                        100L
                );
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onSlotTouchDown(int slotIndex) {
        // selectedFrame is stored first, so every handler that runs afterwards targets this slot.
        this.selectedFrame = slotIndex;
        // seek bars show the slot's adjustments scaled by 10
        switch (slotIndex) {
            case 1:
                try {
                    // The filter list selects the slot's filter before the sliders move.
                    applyFilterType(this.binding.slot1);
                    this.seek_brightness.setValue(this.binding.slot1.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot1.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot1.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot1.getHue() * 10.0f);

                    break;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    break;
                }
            case 2:
                try {
                    applyFilterType(this.binding.slot2);
                    this.seek_brightness.setValue(this.binding.slot2.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot2.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot2.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot2.getHue() * 10.0f);

                    break;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break;
                }
            case 3:
                try {
                    applyFilterType(this.binding.slot3);
                    this.seek_brightness.setValue(this.binding.slot3.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot3.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot3.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot3.getHue() * 10.0f);

                    break;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    break;
                }
            case 4:
                try {
                    applyFilterType(this.binding.slot4);
                    this.seek_brightness.setValue(this.binding.slot4.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot4.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot4.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot4.getHue() * 10.0f);

                    break;
                } catch (Exception e5) {
                    e5.printStackTrace();
                    break;
                }
            case 5:
                try {
                    applyFilterType(this.binding.slot5);
                    this.seek_brightness.setValue(this.binding.slot5.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot5.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot5.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot5.getHue() * 10.0f);

                    break;
                } catch (Exception e6) {
                    e6.printStackTrace();
                    break;
                }
            case 6:
                try {
                    applyFilterType(this.binding.slot6);
                    this.seek_brightness.setValue(this.binding.slot6.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot6.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot6.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot6.getHue() * 10.0f);

                    break;
                } catch (Exception e7) {
                    e7.printStackTrace();
                    break;
                }
            case 7:
                try {
                    applyFilterType(this.binding.slot7);
                    this.seek_brightness.setValue(this.binding.slot7.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot7.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot7.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot7.getHue() * 10.0f);

                    break;
                } catch (Exception e8) {
                    e8.printStackTrace();
                    break;
                }
            case 8:
                try {
                    applyFilterType(this.binding.slot8);
                    this.seek_brightness.setValue(this.binding.slot8.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.binding.slot8.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.binding.slot8.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.binding.slot8.getHue() * 10.0f);

                    break;
                } catch (Exception e9) {
                    e9.printStackTrace();
                    break;
                }
            default:
                break;
        }
        // Finally clears the selections and closes the text options.
        unlockAndRefresh();
        restorePage();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f2, float f3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i2, boolean z2) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f2, float f3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Builds the filter list with Normal at 0 and then Filter1 to Filter20, the positions the
     * filter helpers rely on. The adapter is attached with a centre snap in onPostExecute.
     */
    private class FilterLoadTask extends BackgroundTask<String, Void, String> {

        @Override
        protected String doInBackground(String strings) {
            try {
                PhotoCollageEditActivity.this.adapterHolder = new FilterAdapter(PhotoCollageEditActivity.this);
                PhotoCollageEditActivity.this.adapterHolder.setOnFilterSelectedListener(PhotoCollageEditActivity.this);
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Normal, R.drawable.normal_filter));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter1, R.drawable.filter1));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter2, R.drawable.filter2));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter3, R.drawable.filter3));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter4, R.drawable.filter4));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter5, R.drawable.filter5));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter6, R.drawable.filter6));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter7, R.drawable.filter7));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter8, R.drawable.filter8));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter9, R.drawable.filter9));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter10, R.drawable.filter10));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter11, R.drawable.filter11));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter12, R.drawable.filter12));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter13, R.drawable.filter13));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter14, R.drawable.filter14));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter15, R.drawable.filter15));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter16, R.drawable.filter16));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter17, R.drawable.filter17));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter18, R.drawable.filter18));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter19, R.drawable.filter19));
                PhotoCollageEditActivity.this.adapterHolder.addItem(new FilterItem(EffectKinds.FilterType.Filter20, R.drawable.filter20));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                // An IllegalStateException from setting the adapter or the snap helper is caught
                // here.
                PhotoCollageEditActivity.this.filterRecycler.setAdapter(PhotoCollageEditActivity.this.adapterHolder);
                new CenterSnapHelper().attachToRecyclerView(PhotoCollageEditActivity.this.filterRecycler);
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception exception) {
        }

        @Override
        protected void onPreExecute() {
        }
    }
    private RelativeLayout rootLayout;
    private RecyclerView overlayList;
    private LinearLayout editorLayout;
    private RelativeLayout header;
    private View contentView;
    private RelativeLayout colorPickerLayout;
    private int imageWidth;
    private int selectedIndex = -1;
    private int lastSelectedIndex = -1;

    /**
     * One row per font file, each drawn in its own font, with a radio mark on fontIndex.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final Context context;

        FontAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            try {
                holder.fontText.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/" + fontFileNames[position]));
                holder.touchView.setOnClickListener(view -> {
                    // A tap moves the mark and sets the preview label's font. After 100 ms it
                    // applies the font and the remeasured size to the selected sticker and records
                    // fontIndex in its style.
                    fontIndex = position;
                    notifyDataSetChanged();
                    Typeface typeface = Typeface.createFromAsset(getAssets(),
                            "fonts/" + fontFileNames[position]);
                    labelText.setTypeface(typeface);
                    // apply the font once the preview text has been measured again
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        textStyle.setWidth(fontIndex);
                        stickerChooser.setTypeface(typeface);
                        stickerChooser.setSize(labelText.getMeasuredWidth()
                                        + getResources().getDisplayMetrics().widthPixels / 20,
                                labelText.getMeasuredHeight());
                        stickerChooser.refresh();
                        fontChooser.invalidate();
                    }, 100L);
                });
                if (fontIndex == position) {
                    holder.selectionIcon.setImageResource(R.drawable.ic_radiobutton_selected);
                } else {
                    holder.selectionIcon.setImageResource(R.drawable.ic_radiobutton_un_selected);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.font_item_layout, group, false);
            return new FontViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return fontFileNames.length;
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private final View touchView;
            private final TextView fontText;
            private final ImageView selectionIcon;

            FontViewHolder(View view) {
                super(view);
                touchView = view.findViewById(R.id.font_touch);
                fontText = view.findViewById(R.id.tv_font);
                selectionIcon = view.findViewById(R.id.font_seletd_img_view);
            }
        }
    }

    /**
     * Collects the slot pictures for the blur list, then builds the list in onPostExecute. After
     * recreation it also decodes the gallery picture, puts it back at position 0 and restores the
     * selected position.
     */
    private class CollageBuildTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            collageBitmaps.clear();
        }

        @Override
        protected String doInBackground(String data) {
            try {
                // Each case gathers bitmap1 up to bitmapN for N slots through the addBitmap chain.
                switch (frameCount) {
                    case SINGLE_FRAMES:
                        addBitmapOne();
                        break;
                    case TWO_FRAMES:
                        addBitmapTwo();
                        break;
                    case THREE_FRAMES:
                        addBitmapThree();
                        break;
                    case FOUR_FRAMES:
                        addPatternOverlay();
                        break;
                    case FIVE_FRAMES:
                        addBorderOverlay();
                        break;
                    case SIX_FRAMES:
                        addBitmapFour();
                        break;
                    case SEVEN_FRAMES:
                        addBitmapFive();
                        break;
                    case EIGHT_FRAMES:
                        addFrameOverlay();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // With no slot pictures, the list is not created here.
                if (collageBitmaps.size() > 0) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    blurRecyclerView.setLayoutManager(linearLayoutManager);
                    if (blurRecyclerView.getItemAnimator() != null) {
                        ((SimpleItemAnimator) blurRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                    }
                    blurAdapter = new BitmapAdapter(PhotoCollageEditActivity.this, collageBitmaps);
                    // A restored gallery picture is decoded again with the same out-of-memory and
                    // rotation handling as onActivityResult.
                    if (blurBackgroundUri != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapLoader.decodeBitmap(PhotoCollageEditActivity.this, blurBackgroundUri);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                            // retry with a smaller decode size
                            BitmapLoader.maxSize = 256;
                            try {
                                bitmap = BitmapLoader.decodeBitmap(PhotoCollageEditActivity.this, blurBackgroundUri);
                            } catch (OutOfMemoryError e3) {
                                e3.printStackTrace();
                                BitmapLoader.maxSize = 512;
                                FancyToast.makeText(getApplicationContext(), "Less memory.", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                            }
                            BitmapLoader.maxSize = 512;
                        }
                        if (bitmap != null) {
                            int rotation = BitmapLoader.readRotation(PhotoCollageEditActivity.this, blurBackgroundUri);
                            if (rotation == 270 || rotation == 180 || rotation == 90) {
                                Matrix matrix = new Matrix();
                                matrix.setRotate(rotation);
                                try {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    try {
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, matrix, true);
                                    } catch (OutOfMemoryError e4) {
                                        e4.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        blurAdapter.prependBitmap(bitmap, blurApplied);
                        extraBlurAdded = true;
                    }
                    blurRecyclerView.setAdapter(blurAdapter);
                    // The saved position is restored only when the background was blurred.
                    if (blurApplied) {
                        blurAdapter.setSelectedPosition(blurPosition);
                    }
                    collageBitmaps.clear();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Rebuilds the slot fragment behind the spinner. onPreExecute sets fragmentReplaced so the
     * build replaces rather than adds, and the build itself is posted to the UI thread with
     * runOnUiThread.
     */
    private class BackgroundLoadTask extends
            BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            try {
                if (imageDownloader != null && !imageDownloader.isShowing()) {
                    imageDownloader.show();
                    imageDownloader.setLabel("Loading..");
                }
                fragmentReplaced = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String data) {
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        switchFrameFragment(fragmentReplaced);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                if (imageDownloader != null && imageDownloader.isShowing()) {
                    imageDownloader.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {

        }
    }

    /**
     * Downloads one border, saves it as a PNG in the border folder, then shows it and refreshes
     * the border list.
     */
    private class FrameDownloadTask extends BackgroundTask<String, Bitmap, Bitmap> {
        /**
         * Index into downloadedNames.
         */
        int frameIndex;
        /**
         * Border list position. After the download the list scrolls to the position before it.
         */
        int targetPosition;

        FrameDownloadTask(int frameIndex, int targetPosition) {
            this.frameIndex = frameIndex;
            this.targetPosition = targetPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (imageDownloader != null && !imageDownloader.isShowing()) {
                    imageDownloader.show();
                    imageDownloader.setLabel("Downloading frame..");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String data) {
            InputStream inputStream = null;
            Bitmap decodedBitmap = null;
            FileOutputStream fileOutputStream = null;
            File span = null;
            try {
                URL getSpan = new URL(downloadedNames.get(this.frameIndex));
                HttpURLConnection connection = (HttpURLConnection) getSpan.openConnection();
                connection.setDoInput(true);
                connection.connect();
                inputStream = connection.getInputStream();
                // A cancelled task skips decoding and returns null.
                if (!isCancelled()) {
                    try {
                        decodedBitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (OutOfMemoryError e) {
                        // On out-of-memory it decodes again at half size from the same stream.
                        decodedBitmap = decodeSampledStream(inputStream, 1);
                        e.printStackTrace();
                    }
                    // keep a copy of the downloaded frame on disk
                    try {
                        String path = getSpan.getPath();
                        // The name keeps its leading slash, and File(parent, child) still places
                        // it inside cacheDir.
                        String fileName = path != null ? path.substring(path.lastIndexOf('/')) : null;
                        if (fileName != null) {
                            span = new File(cacheDir, fileName);
                        }
                        if (span != null && decodedBitmap != null) {
                            fileOutputStream = new FileOutputStream(span);
                        }
                        if (!(decodedBitmap == null || fileOutputStream == null)) {
                            decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        if (span != null) {
                            // The saved file is passed to the media scanner.
                            new MediaScanner(PhotoCollageEditActivity.this, span.getAbsolutePath());
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            return decodedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                if (imageDownloader != null && imageDownloader.isShowing()) {
                    imageDownloader.dismiss();
                }
                if (result != null) {
                    FancyToast.makeText(getApplicationContext(), "Frame Downloaded", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    try {
                        previewImage.setImageBitmap(result);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // Once its file is saved, reloading both lists moves the new border from the
                    // to-download range to the on-disk range before the adapter is rebuilt.
                    reloadPhotoList();
                    updateDownloadedIcons();
                    backgroundRecycler.setLayoutManager(new LinearLayoutManager(PhotoCollageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    adapterTwo = new ImageAdapter(PhotoCollageEditActivity.this, borderIcons, downloadedIcons, colorIdList, "overlay", "download_latest", "");
                    backgroundRecycler.setAdapter(adapterTwo);
                    backgroundRecycler.scrollToPosition(this.targetPosition - 1);
                } else {
                    // Any failure that left no bitmap, not only a missing network, shows this
                    // toast.
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {
        }
    }
}
