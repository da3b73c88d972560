package galsavio.new_year_2015_fireworks;

import android.app.Dialog;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.listeners.EditorListener;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Editor screen for a chosen photo frame. It implements the adapter, image-view, back-key and
 * editor listener interfaces, so the adapters and views it creates call back into this one
 * activity rather than into separate listener objects.
 */
public class FramesSelectedActivity extends AppCompatActivity implements EditAdapter.Listener,
        CurvedImageView.Callback, EditTextBackEvent.BackListener, CurvedImageView.Listener, EditorListener {

    /**
     * One value per editing page. Only one page is current at a time, held in currentPage, so
     * adding a page means adding a value here as well as handling it wherever currentPage is
     * checked.
     */
    private enum PageType {
        IMAGE_PAGE, BG_PAGE, STICKER_PAGE, HOME_PAGE, TEXT_PAGE, FILTER_PAGE
    }

    private ImageView previewImage;
    private float touchStartX;
    private CurvedImageView frameView;
    private float touchStartY;
    private DisplayMetrics displayMetrics;
    private StickerImageView currentText;
    private float touchEndX;
    private CardView bottomCard;
    private TextView previewText;
    private float touchEndY;
    private RelativeLayout textContainer;
    private boolean isEditingText;
    private Uri imageUri;
    private FontListAdapter fontAdapter;
    private boolean isMoving;
    private Animation fadeInAnimation;
    private ColorPickerSeekBar colorSeekBar;
    private Animation fadeOutAnimation;
    private ColorPickerSeekBar alphaSeekBar;
    private String category;
    private DiscreteSeekBar opacitySeek;
    private Dialog loadingDialog;
    private int fontIndex;
    private ImageView confirmImage;
    private RelativeLayout boxPanel;
    private File cacheDir;
    private LinearLayout stickerPanel;
    private boolean isFrameLoading;
    private LinearLayout adjustPanel;
    private EditAdapter framesAdapter;
    private CardView bgCard;
    private RecyclerView framesRecycler;
    private RelativeLayout opacityPanel;
    private boolean isFilterMode;
    private ImageView backgroundPreview;
    private int filterPosition;
    private CardView filterCard;
    int frameIndex;
    private boolean bgPageVisible;
    private RelativeLayout imageContainer;
    private boolean filterPageVisible;
    private Dialog exitDialog;
    private String folderPath;
    private Integer[] frameIconIds;
    private EditTextBackEvent editText;
    private Dialog framesDialog;
    private FrameInfo frameInfo;
    private TextSticker onlineStickerLoader;
    private StickerCanvas onlineFrameLoader;
    private TwoLineSeekBar contrastSeekBar;
    private boolean isInitialized;
    private TwoLineSeekBar brightnessSeekBar;
    private LoadingDialog downloadDialog;
    private TwoLineSeekBar saturationSeekBar;
    private LoadingDialog frameLoadingDialog;
    private TwoLineSeekBar hueSeekBar;
    private RelativeLayout frameLayout;
    private View doneButton;
    private Integer[] defaultFrames;
    private View cancelButton;
    private String[] frameNames;
    private LinearLayout editLayout;
    private TextView contrastValueText;
    private TextView brightnessValueText;
    private TextView saturationValueText;
    private TextView hueValueText;
    private Dialog textDialog;
    Dialog inputDialog;
    boolean isFramesVisible;
    private Animation buttonAnimation;
    private FilterAdapter editorView;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private boolean frameDownloaded;
    private boolean isCropping;
    private FrameDownloadTask frameLoadTask;
    private RecyclerView bgRecycler;
    private BitmapProcessTask downloadTask;
    private RelativeLayout container;
    private int frameSize;
    /**
     * Final and created empty with the activity. Code can add to and clear it but never replace
     * it, so any reference handed out stays the live list.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Starts on the home page, so code that reads currentPage before any navigation sees HOME_PAGE
     * and never null.
     */
    private PageType currentPage = PageType.HOME_PAGE;

    /**
     * Local frames 1 to 8 of the default set. Each bundled array holds exactly eight entries, in
     * frame order, so frame number n is at index n - 1. For example, frame 5 is at index 4.
     */
    private final Integer[] frameResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.frame1, galsavio.new_year_2015_fireworks.R.drawable.frame2,
            galsavio.new_year_2015_fireworks.R.drawable.frame3, galsavio.new_year_2015_fireworks.R.drawable.frame4,
            galsavio.new_year_2015_fireworks.R.drawable.frame5, galsavio.new_year_2015_fireworks.R.drawable.frame6,
            galsavio.new_year_2015_fireworks.R.drawable.frame7, galsavio.new_year_2015_fireworks.R.drawable.frame8
    };

    /**
     * Same eight-entry layout as frameResIds: birthday frame n is at index n - 1.
     */
    private final Integer[] birthdayResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.birthday_1, galsavio.new_year_2015_fireworks.R.drawable.birthday_2,
            galsavio.new_year_2015_fireworks.R.drawable.birthday_3, galsavio.new_year_2015_fireworks.R.drawable.birthday_4,
            galsavio.new_year_2015_fireworks.R.drawable.birthday_5, galsavio.new_year_2015_fireworks.R.drawable.birthday_6,
            galsavio.new_year_2015_fireworks.R.drawable.birthday_7, galsavio.new_year_2015_fireworks.R.drawable.birthday_8
    };

    /**
     * Same eight-entry layout: love frame n is at index n - 1.
     */
    private final Integer[] loveResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.love_1, galsavio.new_year_2015_fireworks.R.drawable.love_2,
            galsavio.new_year_2015_fireworks.R.drawable.love_3, galsavio.new_year_2015_fireworks.R.drawable.love_4,
            galsavio.new_year_2015_fireworks.R.drawable.love_5, galsavio.new_year_2015_fireworks.R.drawable.love_6,
            galsavio.new_year_2015_fireworks.R.drawable.love_7, galsavio.new_year_2015_fireworks.R.drawable.love_8
    };

    /**
     * Same eight-entry layout: morning frame n is at index n - 1.
     */
    private final Integer[] morningResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.morning_1, galsavio.new_year_2015_fireworks.R.drawable.morning_2,
            galsavio.new_year_2015_fireworks.R.drawable.morning_3, galsavio.new_year_2015_fireworks.R.drawable.morning_4,
            galsavio.new_year_2015_fireworks.R.drawable.morning_5, galsavio.new_year_2015_fireworks.R.drawable.morning_6,
            galsavio.new_year_2015_fireworks.R.drawable.morning_7, galsavio.new_year_2015_fireworks.R.drawable.morning_8
    };

    /**
     * Same eight-entry layout: funny frame n is at index n - 1.
     */
    private final Integer[] funnyResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.funny_1, galsavio.new_year_2015_fireworks.R.drawable.funny_2,
            galsavio.new_year_2015_fireworks.R.drawable.funny_3, galsavio.new_year_2015_fireworks.R.drawable.funny_4,
            galsavio.new_year_2015_fireworks.R.drawable.funny_5, galsavio.new_year_2015_fireworks.R.drawable.funny_6,
            galsavio.new_year_2015_fireworks.R.drawable.funny_7, galsavio.new_year_2015_fireworks.R.drawable.funny_8
    };

    /**
     * Same eight-entry layout: hoarding frame n is at index n - 1.
     */
    private final Integer[] hoardingResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_1, galsavio.new_year_2015_fireworks.R.drawable.hoarding_2,
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_3, galsavio.new_year_2015_fireworks.R.drawable.hoarding_4,
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_5, galsavio.new_year_2015_fireworks.R.drawable.hoarding_6,
            galsavio.new_year_2015_fireworks.R.drawable.hoarding_7, galsavio.new_year_2015_fireworks.R.drawable.hoarding_8
    };

    /**
     * Same eight-entry layout: wedding frame n is at index n - 1.
     */
    private final Integer[] weddingResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.wedding_1, galsavio.new_year_2015_fireworks.R.drawable.wedding_2,
            galsavio.new_year_2015_fireworks.R.drawable.wedding_3, galsavio.new_year_2015_fireworks.R.drawable.wedding_4,
            galsavio.new_year_2015_fireworks.R.drawable.wedding_5, galsavio.new_year_2015_fireworks.R.drawable.wedding_6,
            galsavio.new_year_2015_fireworks.R.drawable.wedding_7, galsavio.new_year_2015_fireworks.R.drawable.wedding_8
    };

    /**
     * Same eight-entry layout: creative frame n is at index n - 1.
     */
    private final Integer[] creativeResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.creative_1, galsavio.new_year_2015_fireworks.R.drawable.creative_2,
            galsavio.new_year_2015_fireworks.R.drawable.creative_3, galsavio.new_year_2015_fireworks.R.drawable.creative_4,
            galsavio.new_year_2015_fireworks.R.drawable.creative_5, galsavio.new_year_2015_fireworks.R.drawable.creative_6,
            galsavio.new_year_2015_fireworks.R.drawable.creative_7, galsavio.new_year_2015_fireworks.R.drawable.creative_8
    };

    /**
     * Final list that starts empty. It can be cleared and refilled but never replaced, so holders
     * of the reference always see its current contents.
     */
    private final ArrayList<Integer> missingIds = new ArrayList<>();
    /**
     * Final list that starts empty, like missingIds. Refilling it in place keeps any reference to
     * it valid.
     */
    private final ArrayList<String> frameUrls = new ArrayList<>();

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
     * Twelve entries in frame order, so funny frame n (9 to 20) is at index n - 9. For example,
     * frame 12 is at index 3. A category's bundled array plus its URL array covers frames 1 to 20
     * without overlap.
     */
    private final String[] funnyFrameUrls = {
            "https://frames.example/photoframes/funny_photoframes/funny_9.png", "https://frames.example/photoframes/funny_photoframes/funny_10.png",
            "https://frames.example/photoframes/funny_photoframes/funny_11.png", "https://frames.example/photoframes/funny_photoframes/funny_12.png",
            "https://frames.example/photoframes/funny_photoframes/funny_13.png", "https://frames.example/photoframes/funny_photoframes/funny_14.png",
            "https://frames.example/photoframes/funny_photoframes/funny_15.png", "https://frames.example/photoframes/funny_photoframes/funny_16.png",
            "https://frames.example/photoframes/funny_photoframes/funny_17.png", "https://frames.example/photoframes/funny_photoframes/funny_18.png",
            "https://frames.example/photoframes/funny_photoframes/funny_19.png", "https://frames.example/photoframes/funny_photoframes/funny_20.png"
    };

    /**
     * Twelve entries: hoarding frame n is at index n - 9, after the eight bundled hoarding frames.
     */
    private final String[] hoardingFrameUrls = {
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_9.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_10.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_11.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_12.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_13.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_14.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_15.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_16.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_17.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_18.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_19.png", "https://frames.example/photoframes/hoarding_photoframes/hoarding_20.png"
    };

    /**
     * Twelve entries: wedding frame n is at index n - 9, after the eight bundled wedding frames.
     */
    private final String[] weddingFrameUrls = {
            "https://frames.example/photoframes/wedding_photoframes/wedding_9.png", "https://frames.example/photoframes/wedding_photoframes/wedding_10.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_11.png", "https://frames.example/photoframes/wedding_photoframes/wedding_12.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_13.png", "https://frames.example/photoframes/wedding_photoframes/wedding_14.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_15.png", "https://frames.example/photoframes/wedding_photoframes/wedding_16.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_17.png", "https://frames.example/photoframes/wedding_photoframes/wedding_18.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_19.png", "https://frames.example/photoframes/wedding_photoframes/wedding_20.png"
    };

    /**
     * Twelve entries: creative frame n is at index n - 9, after the eight bundled creative frames.
     */
    private final String[] creativeFrameUrls = {
            "https://frames.example/photoframes/creative_photoframes/creative_9.png", "https://frames.example/photoframes/creative_photoframes/creative_10.png",
            "https://frames.example/photoframes/creative_photoframes/creative_11.png", "https://frames.example/photoframes/creative_photoframes/creative_12.png",
            "https://frames.example/photoframes/creative_photoframes/creative_13.png", "https://frames.example/photoframes/creative_photoframes/creative_14.png",
            "https://frames.example/photoframes/creative_photoframes/creative_15.png", "https://frames.example/photoframes/creative_photoframes/creative_16.png",
            "https://frames.example/photoframes/creative_photoframes/creative_17.png", "https://frames.example/photoframes/creative_photoframes/creative_18.png",
            "https://frames.example/photoframes/creative_photoframes/creative_19.png", "https://frames.example/photoframes/creative_photoframes/creative_20.png"
    };

    /**
     * Twelve entries: flower frame n is at index n - 9. The positions line up one to one with
     * flowerOfflineResIds, so index 0 is frame 9 in both arrays.
     */
    private final String[] flowerFrameUrls = {
            "https://frames.example/photoframes/flower_photoframes/flower_9.png", "https://frames.example/photoframes/flower_photoframes/flower_10.png",
            "https://frames.example/photoframes/flower_photoframes/flower_11.png", "https://frames.example/photoframes/flower_photoframes/flower_12.png",
            "https://frames.example/photoframes/flower_photoframes/flower_13.png", "https://frames.example/photoframes/flower_photoframes/flower_14.png",
            "https://frames.example/photoframes/flower_photoframes/flower_15.png", "https://frames.example/photoframes/flower_photoframes/flower_16.png",
            "https://frames.example/photoframes/flower_photoframes/flower_17.png", "https://frames.example/photoframes/flower_photoframes/flower_18.png",
            "https://frames.example/photoframes/flower_photoframes/flower_19.png", "https://frames.example/photoframes/flower_photoframes/flower_20.png"
    };

    /**
     * Twelve entries: birthday frame n is at index n - 9, after the eight bundled birthday frames.
     */
    private final String[] birthdayFrameUrls = {
            "https://frames.example/photoframes/birthday_photoframes/birthday_9.png", "https://frames.example/photoframes/birthday_photoframes/birthday_10.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_11.png", "https://frames.example/photoframes/birthday_photoframes/birthday_12.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_13.png", "https://frames.example/photoframes/birthday_photoframes/birthday_14.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_15.png", "https://frames.example/photoframes/birthday_photoframes/birthday_16.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_17.png", "https://frames.example/photoframes/birthday_photoframes/birthday_18.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_19.png", "https://frames.example/photoframes/birthday_photoframes/birthday_20.png"
    };

    /**
     * Twelve entries: love frame n is at index n - 9, after the eight bundled love frames.
     */
    private final String[] loveFrameUrls = {
            "https://frames.example/photoframes/love_photoframes/love_9.png", "https://frames.example/photoframes/love_photoframes/love_10.png",
            "https://frames.example/photoframes/love_photoframes/love_11.png", "https://frames.example/photoframes/love_photoframes/love_12.png",
            "https://frames.example/photoframes/love_photoframes/love_13.png", "https://frames.example/photoframes/love_photoframes/love_14.png",
            "https://frames.example/photoframes/love_photoframes/love_15.png", "https://frames.example/photoframes/love_photoframes/love_16.png",
            "https://frames.example/photoframes/love_photoframes/love_17.png", "https://frames.example/photoframes/love_photoframes/love_18.png",
            "https://frames.example/photoframes/love_photoframes/love_19.png", "https://frames.example/photoframes/love_photoframes/love_20.png"
    };

    /**
     * Bundled flower frames 9 to 20, with the same length and order as flowerFrameUrls. Index i
     * here and index i there are the same frame number, i + 9. Adding or removing an entry in only
     * one of the two arrays breaks that pairing.
     */
    private final Integer[] flowerOfflineResIds = {
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline9, galsavio.new_year_2015_fireworks.R.drawable.flower_offline10,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline11, galsavio.new_year_2015_fireworks.R.drawable.flower_offline12,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline13, galsavio.new_year_2015_fireworks.R.drawable.flower_offline14,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline15, galsavio.new_year_2015_fireworks.R.drawable.flower_offline16,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline17, galsavio.new_year_2015_fireworks.R.drawable.flower_offline18,
            galsavio.new_year_2015_fireworks.R.drawable.flower_offline19, galsavio.new_year_2015_fireworks.R.drawable.flower_offline20
    };
}
