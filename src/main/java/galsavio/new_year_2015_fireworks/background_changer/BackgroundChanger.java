/*
 * Builds a composed picture from a background and stickers. The background comes from bundled
 * drawables, from images already saved in an app folder, or from online images downloaded on
 * demand. Photos the user picks are cropped freehand or to a shape and then placed as image
 * stickers. Text typed in a dialog becomes a text sticker on a StickerCanvas, styled through
 * color, shadow and font panels. Most toolbar buttons only record the chosen page in currentPage
 * and start the shared buttonAnim, and that animation's end handler does the work. Three
 * background tasks share one loading dialog, and the finished square area is captured, saved and
 * passed to a share screen.
 */
package galsavio.new_year_2015_fireworks.background_changer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import galsavio.new_year_2015_fireworks.CropWithShapeActivity;
import galsavio.new_year_2015_fireworks.CroppingActivity;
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
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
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
 * Activity that also receives background-list clicks through onPhotoClick and back-key or close
 * events from the text dialog's input through onTextDialogClosed. Its view fields are declared at
 * the bottom of the class and are all bound in onCreate.
 */
public class BackgroundChanger extends AppCompatActivity implements ImageAdapter.ImageClickListener, EditTextBackEvent.BackEventListener

{

    /**
     * Set to true only after a downloaded background is shown successfully. When it is true,
     * leaving the activity with back returns RESULT_OK with selectedPosition as "position".
     */
    private boolean backgroundChanged;
    /**
     * True when the activity was opened to place a shape-cropped image. It is read from the
     * launching intent's "shape_crop" extra on first creation and from the saved state after
     * recreation, and onSaveInstanceState writes it back.
     */
    private boolean shapeCropMode;

    /**
     * The most recently decoded and rotated photo from UriLoadTask. When a crop choice is made, it
     * is handed to the matching crop screen through one of the static fields below.
     */
    private Bitmap sourceBitmap;

    /**
     * Static handoff slots filled just before CroppingActivity or CropWithShapeActivity is
     * started. The crop screens are expected to read them from there, because the bitmaps are not
     * put into the intent.
     */
    public static Bitmap cropBitmap;
    public static Bitmap shapeCropBitmap;
    /**
     * Which toolbar action is active. The buttonAnim end handler and onBackPressed both switch on
     * this value to decide what to do.
     */
    private enum Page
    {
        IMAGE_PAGE, BG_PAGE,
        STICKER_PAGE, HOME_PAGE,TEXT_PAGE
    }
    private Page currentPage = Page.HOME_PAGE;

    /**
     * Toggled by the background button. When buttonAnim ends, this flag decides whether the list
     * zooms in and shows, or zooms out, hides and returns to HOME_PAGE.
     */
    private boolean bgListVisible;

    /**
     * Bundled backgrounds. They occupy the first positions of the background list, so an adapter
     * position below this array's length is used as an index into it directly.
     */
    Integer[] bgResIds =
            {
                    R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4
            };



    /**
     * Full-size online backgrounds. Entry i pairs with entry i of onlineBgIconUrls. The text after
     * the last '/' is the file name a downloaded copy gets in backgroundFolder, and
     * loadOnlineLists compares those names to skip images already on disk.
     */
    String[] onlineBgUrls =
            {
                    "https://files.example/bgchanger/bg5.jpg",
                    "https://files.example/bgchanger/bg6.jpg",
                    "https://files.example/bgchanger/bg7.jpg",
                    "https://files.example/bgchanger/bg8.jpg",
                    "https://files.example/bgchanger/bg9.jpg",
                    "https://files.example/bgchanger/bg10.jpg",
                    "https://files.example/bgchanger/bg11.jpg",
                    "https://files.example/bgchanger/bg12.jpg",
                    "https://files.example/bgchanger/bg13.jpg",
                    "https://files.example/bgchanger/bg14.jpg",
                    "https://files.example/bgchanger/bg15.jpg",
                    "https://files.example/bgchanger/bg16.jpg",
                    "https://files.example/bgchanger/bg17.jpg",
                    "https://files.example/bgchanger/bg18.jpg",
                    "https://files.example/bgchanger/bg19.jpg",
                    "https://files.example/bgchanger/bg20.jpg",
            };

    /**
     * Thumbnail addresses for the list. Each one sits at the same index as its full-size entry in
     * onlineBgUrls.
     */
    String[] onlineBgIconUrls =
            {
                    "https://files.example/bgchanger/bgicon5.jpg",
                    "https://files.example/bgchanger/bgicon6.jpg",
                    "https://files.example/bgchanger/bgicon7.jpg",
                    "https://files.example/bgchanger/bgicon8.jpg",
                    "https://files.example/bgchanger/bgicon9.jpg",
                    "https://files.example/bgchanger/bgicon10.jpg",
                    "https://files.example/bgchanger/bgicon11.jpg",
                    "https://files.example/bgchanger/bgicon12.jpg",
                    "https://files.example/bgchanger/bgicon13.jpg",
                    "https://files.example/bgchanger/bgicon14.jpg",
                    "https://files.example/bgchanger/bgicon15.jpg",
                    "https://files.example/bgchanger/bgicon16.jpg",
                    "https://files.example/bgchanger/bgicon17.jpg",
                    "https://files.example/bgchanger/bgicon18.jpg",
                    "https://files.example/bgchanger/bgicon19.jpg",
                    "https://files.example/bgchanger/bgicon20.jpg",
            };
    /**
     * Folder under the app's external files directory that holds downloaded backgrounds. onCreate
     * and both list loaders create it if it is missing.
     */
    private File backgroundFolder;
    private String backgroundFolderPath;
    /**
     * localImagePaths holds the saved png or jpg files, sorted. onlineImageUrls and
     * filteredIconUrls hold only the online entries not yet downloaded, added in step with each
     * other. A list position among the online thumbnails therefore indexes the matching full-size
     * address in onlineImageUrls.
     */
    private ArrayList<String> localImagePaths, onlineImageUrls,filteredIconUrls;

    /**
     * Index into fontFiles. It picks the typeface for new text stickers and decides which font row
     * shows the selected radio icon. It is reloaded from textStyle when the font panel opens.
     */
    private int fontIndex;

    /**
     * Helper text view. Text, size, shadow and typeface are applied to it first, then its measured
     * width and height and its shadow values are copied into sticker info.
     */
    private TextView previewText;
    private ColorPickerSeekBar textColorBar, shadowColorBar;
    private DiscreteSeekBar shadowSizeBar;
    /**
     * Used as both the horizontal and vertical shadow offset. It is the DiscreteSeekBar value
     * divided by 10, so a value of 9 gives 0.9.
     */
    private float shadowOffset = 0.9f;
    /**
     * Progress positions of the text and shadow color bars. They are copied into FrameInfo so the
     * bars can be restored when the sticker is selected again.
     */
    private int textAlpha = 1791, shadowAlpha = 1791;
    private int textColor = Color.WHITE, shadowColor = Color.WHITE;
    private FontAdapter fontAdapter;
    /**
     * Each crop button gets its own Animation instance so that each can carry its own end
     * listener. buttonAnim is shared by the toolbar buttons and dispatches on currentPage instead.
     */
    private Animation shapeCropAnim;
    private Animation handCropAnim;
    private Dialog textDialog;
    /**
     * isEditingText is true while the dialog edits an existing sticker, which happens after the
     * keyboard button is pressed. textDirty records whether the typed text differs from that
     * sticker's stored text, and the done button uses it to decide whether anything needs to be
     * applied.
     */
    private boolean textDirty, isEditingText;

    /**
     * Style record of the text sticker currently selected. It is replaced in the canvas callbacks
     * for added, clicked and selected stickers. The color, shadow and font controls write into it
     * as well as into currentTextSticker.
     */
    private FrameInfo textStyle;
    private TextSticker currentTextSticker;
    /**
     * Full-size canvas placed inside textLayout. It hosts the text stickers, while image stickers
     * are separate StickerImageView children of the same layout.
     */
    private StickerCanvas stickerCanvas;

    /**
     * Font asset names loaded from "fonts/". They are indexed by fontIndex, by FrameInfo's font
     * index and by FontAdapter row position. The names are used exactly as written, including the
     * upper-case extensions.
     */
    private final String[] fontFiles = {
            "font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf",
            "font6.ttf", "font7.ttf", "font8.TTF", "font9.ttf", "font10.otf",
            "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf", "font15.ttf",
            "font16.TTF", "font17.TTF", "font18.ttf", "font19.ttf", "font20.ttf"
    };




    /**
     * One dialog shared by all three tasks. Each task shows it in onPreExecute only if it is not
     * already showing and dismisses it in onPostExecute.
     */
    private LoadingDialog loadingDialog;
    /**
     * Task references are kept so that onDestroy can cancel any that were started.
     */
    private ShapeLoadTask shapeLoadTask;
    private UriLoadTask uriLoadTask;
    private DownloadTask downloadTask;
    /**
     * Adapter position passed to the last startDownload call. It is returned to the caller on back
     * when a background was downloaded.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)


    {
        // The layout must be set before any findViewById call below. The whole setup runs inside
        // one try block, so a failure part way through leaves the remaining listeners
        // unregistered.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_lay);
        try
        {

            // On first creation the mode comes from the launching intent. After recreation it
            // comes from the saved bundle, the same key that onSaveInstanceState writes.
            if (savedInstanceState == null)
            {
                Bundle extras = getIntent().getExtras();
                if (extras != null)
                {
                    shapeCropMode = extras.getBoolean("shape_crop",
                            false);
                }
            } else
            {
                shapeCropMode = savedInstanceState.getBoolean("shape_crop", false);
            }

            mainCard = findViewById(R.id.main);
            textLayout = findViewById(R.id.text_layout);
            // The canvas is added as the first child of textLayout at full size. Image stickers
            // added later by addSticker become further children of the same layout.
            stickerCanvas = new StickerCanvas(this);
            stickerCanvas.setLocked(false);
            RelativeLayout.LayoutParams cvParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            stickerCanvas.setLayoutParams(cvParams);
            textLayout.addView(stickerCanvas);


            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

            // buttonAnim, handCropAnim and shapeCropAnim load the same animation resource. They
            // are separate objects only so each can have its own listener.
            buttonAnim = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.button_anim);
            handCropAnim = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.button_anim);
            shapeCropAnim = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.button_anim);

            zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_enter);
            zoomOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_exit);


            mainRelativeLayout = findViewById(R.id.main_relative);
            midLayout = findViewById(R.id.midRelative);
            backgroundImage = findViewById(R.id.imageView);
            textOptionsCard = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);
            colorOptionsLayout = findViewById(R.id.text_color_layout);
            sizeOptionsLayout = findViewById(R.id.text_size_layout);
            fontOptionsLayout = findViewById(R.id.text_font_layout);
            keyboardButton = findViewById(R.id.keyboard);
            ImageView textColorImageView = findViewById(R.id.color_options_image_view);
            ImageView textSizeImageView = findViewById(R.id.size_options_image_view);
            ImageView fontOptionsImageView = findViewById(R.id.font_options_image_view);

            decorateCard = findViewById(R.id.text_decorate_card_view);
            previewText = findViewById(R.id.preview_text_view);
            textColorBar = findViewById(R.id.text_color_seek_bar);
            shadowColorBar = findViewById(R.id.shadow_color_seek_bar);
            shadowSizeBar = findViewById(R.id.shadow_seek_bar);

            // The dialog cannot be cancelled by the user. It closes only when a task's
            // onPostExecute dismisses it or onDestroy does.
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            loadingDialog.setWindowColor(ContextCompat.getColor(this,R.color.White));
            loadingDialog.setDimAmount(0.5F);
            loadingDialog.setCornerRadius(2.0F);
            loadingDialog.setCancellable(false);
            loadingDialog.setLabel("Loading Image.....",getResources().getColor(R.color.grey_600));
            loadingDialog.setAnimationSpeed(2);


            // The downloaded-background folder is fixed here. Both list loaders read
            // backgroundFolderPath, so this line must run before they are called.
            backgroundFolderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Background Changer";
            backgroundFolder = new File(backgroundFolderPath);
            if (!backgroundFolder.exists())
            {
                backgroundFolder.mkdirs();
            }
            // Local paths are loaded first and the online lists are created before loadOnlineLists
            // runs, because that method clears both lists. The adapter built further down reads
            // all three lists.
            loadLocalImages();
            filteredIconUrls=new ArrayList<String>();
            onlineImageUrls=new ArrayList<String>();
            loadOnlineLists();


            // Shows the first bundled background by default. If that runs out of memory,
            // loadResourceBitmap decodes it at a reduced sample size instead.
            try
            {
                backgroundImage.setImageResource(bgResIds[0]);
            } catch (OutOfMemoryError error)
            {
                loadResourceBitmap(bgResIds[0], 2);
                error.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            // The first sticker comes from a crop screen's static result. In shape mode the
            // shape-cropped bitmap is trimmed on a background task before it is placed, while
            // freehand results are placed directly.
            if (shapeCropMode)
            {
                if (CropWithShapeActivity.croppedBitmap != null){
                    if ((CropWithShapeActivity.croppedBitmap.getWidth() > 0) && (CropWithShapeActivity.croppedBitmap.getHeight() > 0)){
                        shapeLoadTask = new ShapeLoadTask();
                    }
                    shapeLoadTask.execute();
                }
            } else
            {
                if (CroppingActivity.resultBitmap != null){
                    addSticker(0, CroppingActivity.resultBitmap);
                }
            }


            // Once the first layout pass has run, midLayout becomes a centred square whose side is
            // the smaller of the parent's width and the parent's height minus the toolbar card.
            // For example, 1080 wide, 1920 tall and a 300 high card give min(1080, 1620) = 1080.
            // The listener removes itself first so the resize happens only once.
            android.view.ViewTreeObserver vto = midLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    try
                    {
                        midLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int vW = mainRelativeLayout.getMeasuredWidth();
                        int vH = mainRelativeLayout.getMeasuredHeight() - mainCard.getHeight();
                        int reqWidth = smallerOf(vW, vH);
                        int reqHeight = reqWidth;
                        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(reqWidth, reqHeight);
                        ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        midLayout.setLayoutParams(ivParams);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });


            // Horizontal list of the bundled, saved and downloadable backgrounds, in that order.
            // Clicks on items come back through onPhotoClick with the adapter position.
            backgroundList = findViewById(R.id.bg_view);
            backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            backgroundList.setAdapter(new ImageAdapter(this,bgResIds,localImagePaths,filteredIconUrls,"background_changer","download_previous"));

            final AppCompatImageView bgBtn = findViewById(R.id.bg);
            // Only flips the flag and sets the page here. The list is shown or hidden once
            // buttonAnim ends, and the BG_PAGE branch of that handler does the work.
            bgBtn.setOnClickListener(v ->
            {

                bgListVisible = !bgListVisible;
                currentPage = Page.BG_PAGE;
                bgBtn.startAnimation(buttonAnim);

            });

            final AppCompatImageView stickrntBtn = findViewById(R.id.stickers);
            stickrntBtn.setOnClickListener(v ->
            {
                // If the background list is open it is hidden at once, without the zoom-out
                // animation, before the sticker picker is reached through buttonAnim.
                if (currentPage == Page.BG_PAGE)
                {
                    bgListVisible = false;
                    backgroundList.setVisibility(View.INVISIBLE);
                }
                currentPage = Page.STICKER_PAGE;
                stickrntBtn.startAnimation(buttonAnim);
            });


            final AppCompatImageView addBtn = findViewById(R.id.add_image);
            addBtn.setOnClickListener((v ->
            {

                // Leaving the background page closes the list with the zoom-out animation. The
                // photo picker then opens when buttonAnim ends.
                if (currentPage == Page.BG_PAGE)
                {
                    bgListVisible = false;
                    backgroundList.startAnimation(zoomOutAnim);

                    backgroundList.setVisibility(View.INVISIBLE);
                }

                currentPage = Page.IMAGE_PAGE;
                addBtn.startAnimation(buttonAnim);
            }));


            final AppCompatImageView done = findViewById(R.id.done);
            Animation doneAnim = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.button_anim);
            // Saving is deferred to the end of the done button's own animation, so the press
            // animation plays before the view is captured.
            done.setOnClickListener(v -> done.startAnimation(doneAnim));

            doneAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    saveAndShare();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            buttonAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // A single handler serves every toolbar button, so the page set by the click
                    // that started the animation decides the action. BG_PAGE toggles the list,
                    // STICKER_PAGE opens the picker with request 1000, IMAGE_PAGE opens the photo
                    // picker, and TEXT_PAGE opens an empty text dialog.
                    switch (currentPage)
                    {
                        case BG_PAGE:
                            if (bgListVisible)
                            {
                                backgroundList.startAnimation(zoomInAnim);
                                backgroundList.setVisibility(View.VISIBLE);
                            } else
                            {
                                backgroundList.startAnimation(zoomOutAnim);

                                backgroundList.setVisibility(View.INVISIBLE);
                                currentPage = Page.HOME_PAGE;
                            }
                            break;
                        case STICKER_PAGE:
                            Intent stickerIntent = new Intent(getApplicationContext(), StickersActivity.class);
                            startActivityForResult(stickerIntent, 1000);
                            break;
                        case IMAGE_PAGE:
                            startPhotoPicker();
                            break;
                        case TEXT_PAGE:
                            // Opening the dialog for a new sticker clears any leftover text.
                            // hideKeyboard toggles the soft input rather than only hiding it, so
                            // the result depends on whether the keyboard was already shown.
                            if (textDialog != null && !textDialog.isShowing())
                            {
                                textDialog.show();
                            }
                            if ((textInput.getText() != null))
                            {
                                textInput.getText().clear();
                            }
                            hideKeyboard();
                            break;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            // Tapping the empty picture area closes the text panels and takes image stickers out
            // of edit mode.
            midLayout.setOnClickListener(v -> deselectAll());

            // Dialog offering freehand or shape cropping. UriLoadTask shows it after a picked
            // photo has been decoded.
            cropDialog = null;
            cropDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater cropInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cropView = cropInflater.inflate(R.layout.crop_dialog, null);
            cropDialog.setContentView(cropView);
            if (cropDialog.getWindow() != null)
            {
                cropDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                cropDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cropDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            cropDialog.setCancelable(true);
            cropDialog.setCanceledOnTouchOutside(true);
            Button handBtn = cropView.findViewById(R.id.hand_crop);
            Button shapeBtn = cropView.findViewById(R.id.shape_crop);
            handBtn.setOnClickListener(v -> handBtn.startAnimation(handCropAnim));
            shapeBtn.setOnClickListener(v -> shapeBtn.startAnimation(shapeCropAnim));

            handCropAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The freehand crop screen receives the photo through the static slot and is
                    // started with request code 6, which onActivityResult handles by adding
                    // CroppingActivity.resultBitmap.
                    BackgroundChanger.cropBitmap = sourceBitmap;
                    Intent cropIntent = new Intent(getApplicationContext(), CroppingActivity.class);
                    cropIntent.putExtra("fromWhich", "background_changer");
                    startActivityForResult(cropIntent, 6);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            shapeCropAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The shape crop screen is started with request code 100. Its result is read
                    // back from CropWithShapeActivity.croppedBitmap and trimmed by ShapeLoadTask.
                    BackgroundChanger.shapeCropBitmap = sourceBitmap;
                    Intent shapeCropIntent = new Intent(getApplicationContext(),
                            CropWithShapeActivity.class);
                    shapeCropIntent.putExtra("fromWhich", "background_changer");
                    startActivityForResult(shapeCropIntent, 100);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            // Full-screen, transparent dialog used both for entering new sticker text and for
            // editing an existing sticker's text.
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater textInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View textView = textInflater.inflate(R.layout.text_dialog1, null);
            textDialog.setContentView(textView);
            if (textDialog.getWindow() != null)
            {
                textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView textCloseBtn = textView.findViewById(R.id.close_text_dialog);
            ImageView textDoneBtn = textView.findViewById(R.id.done_text_dialog);
            textInput = textView.findViewById(R.id.edit_text_text_dialog);
            textInput.requestFocus();
            // Registers this activity as the back-event listener, so the back key on the input
            // reaches onTextDialogClosed.
            textInput.setKeyEvent(this);
            textInput.setCursorVisible(true);
            textInput.setOnEditorActionListener((v, id, event) ->
            {
                // An editor action id of 6 is routed to the done button, so the keyboard action
                // behaves like tapping done.
                if (id == 6)
                {
                    textDoneBtn.performClick();
                }
                return false;
            });

            textInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count)
                {
                    try
                    {
                        if (textInput.getText() != null)
                        {
                            // While editing, the text counts as changed only if it differs from
                            // the sticker's stored text. Typing and then restoring the original
                            // text clears textDirty again.
                            if (isEditingText)
                            {
                                textDirty = !textStyle.getText().equals(
                                        textInput.getText().toString());
                            }
                            int length = textInput.getText().length();
                            // The warning is shown on every change while the text is 32 characters
                            // or longer. This watcher does not cut the text.
                            if (length >= 32)
                            {
                                FancyToast.makeText(getApplicationContext(),
                                        "Maximum length reached",
                                        Toast.LENGTH_SHORT, FancyToast.WARNING,
                                        false).show();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });

            textCloseBtn.setOnClickListener(v -> onTextDialogClosed(false));

            textDoneBtn.setOnClickListener(v ->
            {
                if ((textInput.getText() != null))
                {
                    // Text made of spaces only counts as empty after trim and is refused with a
                    // toast.
                    if (textInput.getText().toString().trim().length() == 0)
                    {
                        FancyToast.makeText(getApplicationContext(),
                                "Please enter some text",
                                Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    } else
                    {
                        // For an existing sticker, unchanged text just closes the dialog and the
                        // option panels. Changed text is applied and the option panels stay open.
                        // New text always creates a sticker and leaves the option panels showing.
                        if (isEditingText)
                        {
                            if (textDirty)
                            {
                                applyTextToSticker(false);

                                closeTextDialog(true);
                            } else
                            {
                                closeTextDialog(false);
                            }
                        } else
                        {
                            applyTextToSticker(true);
                            closeTextDialog(true);
                        }
                    }
                }
            });


            final AppCompatImageView textBtn = findViewById(R.id.text);
            textBtn.setOnClickListener(v ->
            {
                try
                {
                    // Starting a new text clears every selection and resets the edit flags, so the
                    // watcher does not compare against the previous sticker's text.
                    clearStickerEdit();
                    isEditingText = false;
                    textDirty = false;

                    if (stickerCanvas != null)
                    {
                        stickerCanvas.setLocked(false);
                        stickerCanvas.clearCurrentSticker();
                    }

                    if (currentPage == Page.BG_PAGE)
                    {
                        bgListVisible = false;
                        backgroundList.setVisibility(View.INVISIBLE);
                    }

                    currentPage = Page.TEXT_PAGE;

                    textBtn.startAnimation(buttonAnim);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            });


            keyboardButton.setOnClickListener(v ->
            {
                try
                {
                    // Re-opens the dialog for the selected text sticker. isEditingText is set
                    // before setText so the watcher compares the new text against textStyle. If no
                    // text sticker was ever selected, currentTextSticker is null and the catch
                    // block absorbs the resulting exception.
                    stickerCanvas.setLocked(false);
                    stickerCanvas.clearCurrentSticker();

                    decorateCard.setVisibility(View.GONE);
                    isEditingText = true;

                    if (textDialog != null && !textDialog.isShowing())
                    {
                        textDialog.show();
                    }
                    textInput.setText(currentTextSticker.getText());
                    textInput.setCursorVisible(true);

                    if (currentTextSticker.getText() != null)
                    {
                        textInput.setSelection(currentTextSticker.getText().length());
                    }

                    hideKeyboard();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            });


            textColorImageView.setOnClickListener(v ->
            {
                try
                {
                    decorateCard.setVisibility(View.VISIBLE);
                    colorOptionsLayout.setVisibility(View.VISIBLE);
                    sizeOptionsLayout.setVisibility(View.GONE);
                    fontOptionsLayout.setVisibility(View.GONE);
                    // The bars are restored from the selected sticker's stored progress values, so
                    // each sticker keeps its own color positions.
                    textColorBar.setProgress(textStyle.getTextColorProgress());
                    shadowColorBar.setProgress(textStyle.getShadowColorProgress());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            });

            textSizeImageView.setOnClickListener(v ->
            {
                try
                {
                    decorateCard.setVisibility(View.VISIBLE);
                    colorOptionsLayout.setVisibility(View.GONE);
                    sizeOptionsLayout.setVisibility(View.VISIBLE);
                    fontOptionsLayout.setVisibility(View.GONE);
                    // The shadow offset is stored as a float and turned back into bar steps by
                    // multiplying by 10, so 0.9 becomes 9.
                    shadowSizeBar.setProgress((int) (textStyle.getShadowOffset() * 10));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            });


            fontOptionsImageView.setOnClickListener(v ->
            {
                try
                {
                    // A new adapter is built each time the panel opens. fontIndex is then reloaded
                    // from the selected sticker so the right row shows as selected.
                    RecyclerView fontView = findViewById(R.id.font_recycler_view);
                    fontView.setLayoutManager(new GridLayoutManager(this, 2, 1, false));
                    fontAdapter = new FontAdapter(this);
                    fontView.setAdapter(fontAdapter);

                    decorateCard.setVisibility(View.VISIBLE);
                    colorOptionsLayout.setVisibility(View.GONE);
                    sizeOptionsLayout.setVisibility(View.GONE);
                    fontOptionsLayout.setVisibility(View.VISIBLE);
                    if (fontAdapter != null)
                    {
                        fontIndex = textStyle.getFontIndex();
                        fontAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
            textColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener()
            {
                @Override
                public void onColorChanged(SeekBar seekBar, int selectedColor, boolean isDragging)
                {
                    try
                    {
                        // The picked color and the bar position are stored both as the default for
                        // the next new sticker and in the selected sticker's info, and then drawn
                        // at once on the canvas.
                        textColor = selectedColor;
                        textAlpha = seekBar.getProgress();

                        textStyle.setTextColor(textColor);
                        textStyle.setTextColorProgress(textAlpha);


                        currentTextSticker.setTextColor(textColor);
                        stickerCanvas.invalidate();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });

            shadowColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener()
            {
                @Override
                public void onColorChanged(SeekBar seekBar, int selectedColor, boolean isDragging)
                {
                    try
                    {
                        // The shadow is applied again using the stored radius and offsets with the
                        // new color, so only the color changes.
                        shadowColor = selectedColor;
                        shadowAlpha = seekBar.getProgress();

                        textStyle.setShadowColor(shadowColor);
                        textStyle.setShadowColorProgress(shadowAlpha);


                        currentTextSticker.setShadow(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                        stickerCanvas.invalidate();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });

            shadowSizeBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener()
            {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
                {
                    try
                    {
                        // Bar steps become a pixel offset, so 15 gives 1.5. The shadow layer is
                        // applied to previewText with a fixed radius of 1.5 and then read back, so
                        // textStyle stores exactly what the view holds. updateLayout lets the
                        // sticker adjust its size to the new offset.
                        shadowOffset = value / 10f;
                        previewText
                                .setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
                        textStyle.setShadowRadius(previewText.getShadowRadius());
                        textStyle.setShadowDx(previewText.getShadowDx());
                        textStyle.setShadowDy(previewText.getShadowDy());
                        textStyle.setShadowOffset(shadowOffset);


                        currentTextSticker.setShadow(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                        currentTextSticker.updateLayout();
                        stickerCanvas.invalidate();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar)
                {
                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * url is an index into onlineImageUrls, not an address. scrollPos is stored as
     * selectedPosition even when no network is available and no download starts.
     */
    private void startDownload(int url, int scrollPos)
    {
        selectedPosition = scrollPos;
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            downloadTask = new DownloadTask(url, scrollPos);
            downloadTask.execute();
        } else
        {
            FancyToast.makeText(getApplicationContext(), "No Internet",
                    Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    private void closeTextOptions()
    {
        try
        {
            // Acts only when the option card is visible, so calling it when nothing is open leaves
            // currentPage unchanged.
            if (textOptionsCard != null
                    && textOptionsCard.getVisibility() == View.VISIBLE)
            {
                hideEditPanels();
                mainCard.setVisibility(View.VISIBLE);
                currentPage = Page.HOME_PAGE;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startPhotoPicker()
    {
        // Request code 5 pairs with the onActivityResult branch that decodes the returned
        // "image_uri".
        startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 5);
    }

    private void saveAndShare()

    {
        // captureView deselects everything first, so edit handles are not drawn into the saved
        // picture.
        Bitmap finalBitmap = captureView(midLayout);
        if (finalBitmap != null)
        {
            try
            {
                // The same timestamp is passed to ImageSaver and used as the file name recorded in
                // Media, so both refer to the same save. The share screen opens from the
                // interstitial callback rather than at once.
                long currentTime = System.currentTimeMillis();
                Uri imageUri = ImageSaver.saveImage(this, finalBitmap,
                        currentTime);
                if (imageUri != null)
                {

                    Media media = new Media();
                    media.setName(imageUri.toString());
                    media.setPath(currentTime + ".jpg");
                    AdManager.showInterstitial(getApplicationContext(), () -> openShareScreen(media), 5);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void openShareScreen(Media media)
    {
        try
        {

            // The share screen receives the Media object as a parcelable under "media_object" and
            // false under "isFrom".
            Intent intentToShareActivity = new Intent(getApplicationContext(),
                    MyShareActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("media_object", media);
            intentToShareActivity.putExtras(extras);
            intentToShareActivity.putExtra("isFrom", false);
            startActivity(intentToShareActivity);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void clearStickerEdit()
    {
        // Only the image sticker being edited is affected. Text sticker selection is handled
        // separately by stickerCanvas.
        if (currentSticker != null)
        {
            currentSticker.setInEdit(false);
        }
    }

    private void loadOnlineLists()
    {
        try
        {
            // Both lists are cleared and refilled with the online entries whose file name is not
            // yet in the folder. They are filled in step with each other so their indexes stay
            // aligned. If the folder is empty or cannot be listed, every entry is offered.
            filteredIconUrls.clear();
            onlineImageUrls.clear();
            File target = new File(backgroundFolderPath);
            if (!target.exists())
            {
                target.mkdirs();
            }
            File[] files = target.listFiles();
            boolean isDownloaded = false;
            if ((files == null) || (files.length == 0))
            {
                Collections.addAll(filteredIconUrls, onlineBgIconUrls);
                Collections.addAll(onlineImageUrls, onlineBgUrls);
            } else
            {
                // For each online entry, its file name after the last '/' is compared with every
                // file in the folder. For example, if only bg7.jpg is on disk, entry index 2 is
                // skipped, the lists hold 15 entries, and later entries move down one index.
                for (int bgIdx = 0; bgIdx < onlineBgUrls.length; bgIdx++)
                {
                    for (File f : files)
                    {
                        String name = onlineBgUrls[bgIdx].substring(onlineBgUrls[bgIdx].lastIndexOf("/") + 1);
                        if (name.equals(f.getName()))
                        {
                            isDownloaded = true;
                            break;
                        }
                    }
                    if (!isDownloaded)
                    {
                        filteredIconUrls.add(onlineBgIconUrls[bgIdx]);
                        onlineImageUrls.add(onlineBgUrls[bgIdx]);
                    } else
                    {
                        // isDownloaded is reset after a match so that the next online entry is
                        // checked from scratch.
                        isDownloaded = false;
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void applyTextToSticker(final boolean isNew)
    {
        if ((textInput.getText() != null))
        {
            // previewText is set up with the sticker's text, a size of 60, the current shadow and
            // the current font before anything is measured.
            previewText.setText(textInput.getText().toString());
        }
        previewText.setTextSize(60f);
        previewText
                .setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/"
                + fontFiles[fontIndex]));
        Handler handler = new Handler(Looper.getMainLooper());
        // The 300 ms delay gives previewText time to re-measure after its text, size and typeface
        // change, because the measured width and height read below depend on it.
        handler.postDelayed(() ->
        {
            if (isNew)
            {
                // A new sticker gets a fresh FrameInfo built from the current default color,
                // shadow and font settings.
                FrameInfo stickerInfo = new FrameInfo();
                stickerInfo.setText(textInput.getText().toString());
                stickerInfo.setTextColorProgress(textAlpha);
                stickerInfo.setShadowColorProgress(shadowAlpha);

                stickerInfo.setTextSize(60);
                stickerInfo.setShadowOffset(shadowOffset);
                // Width is the measured text width plus one twentieth of the screen width. On a
                // 1080 px wide screen, a measured width of 400 becomes 454.
                stickerInfo.setWidth(previewText.getMeasuredWidth()
                        + (getResources().getDisplayMetrics().widthPixels) / 20);
                stickerInfo.setHeight(previewText.getMeasuredHeight());

                stickerInfo.setShadowColor(shadowColor);
                stickerInfo.setShadowRadius(previewText.getShadowRadius());
                stickerInfo.setShadowDx(previewText.getShadowDx());
                stickerInfo.setShadowDy(previewText.getShadowDy());
                stickerInfo.setFontIndex(fontIndex);

                stickerInfo.setTextColor(textColor);
                stickerInfo.setAlpha(previewText.getAlpha());

                TextSticker tempText = new TextSticker(
                        getApplicationContext(), stickerInfo.getWidth(),
                        stickerInfo.getHeight(), stickerInfo.getTextSize());
                setupTextSticker(tempText, stickerInfo);
                stickerCanvas.setLocked(false);


            } else
            {
                // For an existing sticker, its info and the sticker itself are both updated to the
                // new text and measured size, and then laid out and redrawn. The current style
                // settings are kept.
                stickerCanvas.updateSticker(currentTextSticker);
                textStyle.setText(textInput.getText().toString());
                textStyle.setWidth(previewText.getMeasuredWidth()
                        + (getResources().getDisplayMetrics().widthPixels) / 20);
                textStyle.setHeight(previewText.getMeasuredHeight());
                textStyle.setShadowRadius(previewText.getShadowRadius());
                textStyle.setShadowDx(previewText.getShadowDx());
                textStyle.setShadowDy(previewText.getShadowDy());


                currentTextSticker.setText(textInput.getText().toString());
                currentTextSticker.setSize(previewText.getMeasuredWidth()
                        + (getResources().getDisplayMetrics().widthPixels) / 20,
                        previewText.getMeasuredHeight());
                currentTextSticker.updateLayout();
                stickerCanvas.invalidate();
            }
        }, 300);
    }

    /**
     * Decodes a bundled image at a reduced size. Each OutOfMemoryError retries with the sample
     * size raised by 2, so the tries go 2, 4, 6 and so on. Any other exception just leaves the
     * previous background showing.
     */
    private void loadResourceBitmap(int resId, int sampling)
    {
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampling;
            Bitmap backBitmap = BitmapFactory.decodeResource(getResources(),
                    resId, opts);
            backgroundImage.setImageBitmap(backBitmap);
        } catch (OutOfMemoryError error)
        {
            loadResourceBitmap(resId, sampling + 2);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The sample size is 2 raised to attempt, so attempt 1 decodes at half width and half height
     * and attempt 2 at a quarter. The method returns null when decoding fails.
     */
    private Bitmap decodeScaledStream(InputStream stream, int attempt)
    {
        Bitmap result = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, attempt);
            result = BitmapFactory.decodeStream(stream, null, options);
        } catch (OutOfMemoryError oom)
        {
            decodeScaledStream(stream, attempt + 1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes the given image sticker the only one in edit mode. It also clears the text sticker
     * selection on the canvas, so a text sticker and an image sticker are not selected at the same
     * time.
     */
    private void selectSticker(StickerImageView sticker)
    {
        try
        {
            stickerCanvas.setLocked(false);
            stickerCanvas.clearCurrentSticker();
            if (currentSticker != null)
            {
                currentSticker.setInEdit(false);
            }
            currentSticker = sticker;
            currentSticker.setInEdit(true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the option panel that is currently visible is refreshed from textStyle. Panels that are
     * hidden are filled in when they are next opened.
     */
    private void syncTextControls()
    {
        try
        {
            if (fontOptionsLayout.getVisibility() == View.VISIBLE && fontAdapter != null)
            {
                fontIndex = textStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
            if (colorOptionsLayout.getVisibility() == View.VISIBLE)
            {
                textColorBar.setProgress(textStyle.getTextColorProgress());
                shadowColorBar.setProgress(textStyle.getShadowColorProgress());
            }
            if (sizeOptionsLayout.getVisibility() == View.VISIBLE)
            {
                shadowSizeBar.setProgress((int) (textStyle.getShadowOffset() * 10));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses toggleSoftInput, which flips the keyboard's current state rather than hiding it
     * outright.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) (getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null)
        {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Shows the text option bar and marks the text page, so back then closes these panels before
     * anything else.
     */
    private void showTextOptions()
    {
        try
        {

            textWholeLayout.setVisibility(View.VISIBLE);
            textOptionsCard.setVisibility(View.VISIBLE);
            currentPage = Page.TEXT_PAGE;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If a bitmap is given it is used and reqResId is ignored. Otherwise the drawable resource is
     * shown. The new sticker fills textLayout and is selected for editing straight away.
     */
    private void addSticker(int reqResId, Bitmap bitmapImage)
    {
        try
        {
            final StickerImageView sticker = new StickerImageView(
                    BackgroundChanger.this);
            if (bitmapImage != null)
            {
                sticker.setBitmap(bitmapImage);
            } else
            {
                sticker.setImageResource(reqResId);
            }

            StickerImageView.OperationListener operListener = new StickerImageView.OperationListener()
            {
                // When another sticker comes to the front, the one previously in edit mode leaves
                // edit mode.
                @Override
                public void onTop(StickerImageView selectedSticker)
                {
                    if (currentSticker != null)
                    {
                        currentSticker.setInEdit(false);
                    }
                }

                @Override
                public void onDeleteClick()
                {
                    // Deleting removes this sticker's view from textLayout, where addSticker
                    // placed it.
                    textLayout.removeView(sticker);
                }

                @Override
                public void onEdit(StickerImageView selectedSticker)
                {
                    // Editing an image sticker clears the text sticker selection and closes the
                    // text panels if they are open. It expects currentSticker to be already set,
                    // which addSticker ensures through selectSticker.
                    stickerCanvas.setLocked(false);
                    stickerCanvas.clearCurrentSticker();
                    currentSticker.setInEdit(false);
                    currentSticker = selectedSticker;
                    currentSticker.setInEdit(true);
                    if (textOptionsCard != null
                            && textOptionsCard.getVisibility() == View.VISIBLE)
                    {
                        closeTextOptions();
                    }
                }
            };

            sticker.setOperationListener(operListener);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            textLayout.addView(sticker, imageViewParams);
            textLayout.invalidate();
            sticker.invalidate();

            selectSticker(sticker);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private Bitmap trimBitmap(Bitmap bitmap)
    {
        // The bounds start as the full bitmap. Each side is then moved inward to the first column
        // or row that holds a pixel with a non-zero ARGB value.
        int smallX = 0;
        int largeX = bitmap.getWidth();
        int smallY = 0;
        int largeY = bitmap.getHeight();
        // Get the pixels in the bitmap
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        // Remove the empty space from the left side
        boolean stop = false;
        for (int x = 0; x < bitmap.getWidth(); x++)
        {
            for (int y = 0; y < bitmap.getHeight() && !stop; y++)
                if (pixels[x + (y * bitmap.getWidth())] != 0)
                {
                    smallX = x;
                    stop = true;
                }
            if (stop)
            {
                break;
            }
        }

        // Remove the empty space from the top
        stop = false;
        for (int y = 0; y < bitmap.getHeight(); y++)
        {
            // Both the top and the right or bottom scans begin from the bounds already found, so
            // they only search the area not yet excluded.
            for (int x = smallX; x < bitmap.getWidth() && !stop; x++)
                if (pixels[x + (y * bitmap.getWidth())] != 0)
                {
                    smallY = y;
                    stop = true;
                }
            if (stop)
            {
                break;
            }
        }

        // Remove the empty space from the right side
        stop = false;
        for (int x = bitmap.getWidth() - 1; x >= smallX; x--)
        {
            for (int y = bitmap.getHeight() - 1; y >= smallY && !stop; y--)
                if (pixels[x + (y * bitmap.getWidth())] != 0)
                {
                    largeX = x + 1;
                    stop = true;
                }
            if (stop)
            {
                break;
            }
        }

        // Remove the empty space from the bottom
        stop = false;
        for (int y = bitmap.getHeight() - 1; y >= smallY; y--)
        {
            for (int x = bitmap.getWidth() - 1; x >= smallX && !stop; x--)
                if (pixels[x + (y * bitmap.getWidth())] != 0)
                {
                    largeY = y + 1;
                    stop = true;
                }
            if (stop)
            {
                break;
            }
        }

        // Trimming a 100 by 100 image whose only visible pixels fill x 20 to 59 and y 30 to 69
        // gives bounds (20, 30) to (60, 70), which is a 40 by 40 result. A fully transparent input
        // keeps the full bounds and is returned at full size.
        return Bitmap.createBitmap(bitmap, smallX, smallY, largeX - smallX,
                largeY - smallY);
    }


    private void loadLocalImages()
    {

        // The list is rebuilt from scratch on every call, so calling this again after a download
        // replaces the old paths.
        localImagePaths = new ArrayList<String>();
        localImagePaths.clear();
        try
        {

            File target = new File(backgroundFolderPath);

            if (!target.exists())
            {
                target.mkdirs();
            }

            File[] files = target.listFiles();

            if ((files != null) && (files.length > 0))
            {
                // Files are put in the order of FileNameComparator before filtering. Only names
                // ending in "png" or "jpg", in that exact lower-case form, are kept.
                Arrays.sort(files, FileNameComparator.INSTANCE);
                for (File f : files)
                {
                    String extension = f.getName();
                    if (extension.endsWith("png") || extension.endsWith("jpg"))
                    {
                        localImagePaths.add(f.getAbsolutePath());
                    }
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onPhotoClick(int position, int idx)
    {
        // Positions are laid out as bundled drawables, then idx saved files, then online
        // thumbnails. With 4 drawables and idx 3, position 2 is drawable 2, position 5 is saved
        // file 1, and position 9 is online entry 9 - 4 - 3 = 2.
        if (position < bgResIds.length)
        {
            try
            {

                backgroundImage.setImageResource(bgResIds[position]);
            } catch (OutOfMemoryError error)
            {
                loadResourceBitmap(bgResIds[position], 2);
                error.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        } else if (position < (bgResIds.length + idx))
        {
            try
            {
                // A saved file is first decoded at full size. If that runs out of memory, it is
                // decoded once more at half width and half height.
                Bitmap tempBitmap = BitmapFactory.decodeFile(localImagePaths
                        .get(position - (bgResIds.length)));
                backgroundImage.setImageBitmap(tempBitmap);
            } catch (OutOfMemoryError oom)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory
                        .decodeFile(localImagePaths
                                        .get(position - (bgResIds.length)),
                                options);
                options.inJustDecodeBounds = false;
                backgroundImage.setImageBitmap(bitmap);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        } else
        {

            // An online entry is downloaded instead of shown at once. The position passed on is
            // idx + 4 with four drawables, the first slot after the saved files, which
            // DownloadTask uses to scroll the rebuilt list.
            int urlPos = position - bgResIds.length - idx;
            if (NetworkUtils.isNetworkAvailable(BackgroundChanger.this))
            {
                startDownload(urlPos, idx+bgResIds.length);
            } else
            {
                FancyToast.makeText(getApplicationContext(), "No Internet",
                        Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        }
    }

    // Stickers
    private void setupTextSticker(TextSticker textSticker, FrameInfo info)
    {
        // Applies the stored text, shadow, color and font to a text sticker, then sets the canvas
        // alpha from the info. The canvas operation listener is registered again each time a
        // sticker is set up. Its callbacks point currentTextSticker and textStyle at the touched
        // sticker and open or refresh the option panels, and double tap or edit reopens the text
        // dialog through the keyboard button.
        textSticker.setInfo(info);
        textSticker.setText(info.getText());
        textSticker.setShadow(info.getShadowRadius(),
                info.getShadowDx(), info.getShadowDy(), info.getShadowColor());
        textSticker.setTextColor(info.getTextColor());
        textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/"
                + fontFiles[info.getFontIndex()]));

        stickerCanvas.setConstrained(true);

        stickerCanvas.setAlpha(info.getAlpha());

        textSticker.updateLayout();

        stickerCanvas
                .setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
                    @Override
                    public void onStickerDeleted(Sticker sticker) {

                        closeTextOptions();
                    }

                    @Override
                    public void onStickerTouchedDown(Sticker sticker) {
                        // Touching a text sticker marks the text page, so back closes the text
                        // panels instead of leaving the activity.
                        currentPage = Page.TEXT_PAGE;
                    }


                    @Override
                    public void onEditClicked() {
                        keyboardButton.performClick();
                    }

                    @Override
                    public void onStickerAdded(Sticker sticker) {
                        // A newly added text sticker becomes the current one, and its info becomes
                        // the style record that the controls edit.
                        if (currentSticker != null) {
                            currentSticker.setInEdit(false);
                        }
                        currentTextSticker = (TextSticker) sticker;
                        textStyle = currentTextSticker.getInfo();
                    }

                    @Override
                    public void onStickerDragFinished(Sticker sticker)
                    {
                    }

                    @Override
                    public void onStickerDoubleTapped(Sticker sticker) {
                        keyboardButton.performClick();
                    }

                    @Override
                    public void onStickerZoomFinished(Sticker sticker)
                    {
                    }

                    @Override
                    public void onStickerClicked(Sticker sticker) {

                        // Selecting a text sticker hides the main toolbar card and shows the text
                        // options if they are not already visible. The image sticker in edit mode
                        // leaves edit mode, and the visible panel is refreshed from the sticker's
                        // info.
                        if (textOptionsCard != null
                                && textOptionsCard.getVisibility() != View.VISIBLE)
                        {
                            mainCard.setVisibility(View.INVISIBLE);
                            showTextOptions();
                        }
                        if (currentSticker != null) {
                            currentSticker.setInEdit(false);
                        }
                        currentTextSticker = (TextSticker) sticker;
                        textStyle = currentTextSticker.getInfo();
                        syncTextControls();
                    }

                    @Override
                    public void onStickerSelected(Sticker sticker) {

                        if (currentSticker != null) {
                            currentSticker.setInEdit(false);
                        }
                        if (textOptionsCard != null
                                && textOptionsCard.getVisibility() != View.VISIBLE)
                        {
                            mainCard.setVisibility(View.INVISIBLE);
                            showTextOptions();
                        }
                        currentTextSticker = (TextSticker) sticker;
                        textStyle = currentTextSticker.getInfo();
                        syncTextControls();
                    }
                });
        // The sticker is added only after the listener has been set on the canvas.
        stickerCanvas.addSticker(textSticker);
    }

    public void deselectAll()
    {
        // Text selection is cleared only while the text options are open. The image sticker leaves
        // edit mode in every case.
        if (textOptionsCard != null
                && textOptionsCard.getVisibility() == View.VISIBLE)
        {
            stickerCanvas.setLocked(false);
            stickerCanvas.clearCurrentSticker();
            hideEditPanels();
            mainCard.setVisibility(View.VISIBLE);
            currentPage = Page.HOME_PAGE;
        }
        if (currentSticker != null)
        {
            currentSticker.setInEdit(false);
        }
    }

    // Saving Processing
    private Bitmap captureView(View targetView)
    {
        // Selections are cleared before drawing, so edit frames and handles are not captured in
        // the picture.
        Bitmap bitmap = null;
        deselectAll();
        if (targetView != null)
        {
            try
            {
                // The capture is first tried at ARGB_8888, four bytes per pixel. On
                // OutOfMemoryError it is retried at RGB_565, two bytes per pixel and without
                // transparency. Any other exception is logged and the method returns null.
                bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                targetView.draw(canvas);
            } catch (OutOfMemoryError e)
            {
                bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                targetView.draw(canvas);
                e.printStackTrace();
            } catch (Exception e)
            {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return bitmap;
    }

    // Utilities
    private void showKeyboard()
    {
        // Uses toggleSoftInput with SHOW_IMPLICIT, which flips the keyboard's current state.
        InputMethodManager imm = (InputMethodManager) (getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null)
        {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Dismisses the dialog and then either shows the text option panels with the decorate card
     * hidden, or closes the text options and returns to the home page.
     */
    private void closeTextDialog(boolean showRootView)
    {
        try
        {
            if (textDialog != null && textDialog.isShowing())
            {
                textDialog.dismiss();
                showKeyboard();
            }
            if (showRootView)
            {
                mainCard.setVisibility(View.INVISIBLE);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptionsCard.setVisibility(View.VISIBLE);
                decorateCard.setVisibility(View.GONE);
            } else
            {
                closeTextOptions();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextDialogClosed(boolean showRootView)
    {
        // Runs on the dialog's close button and on the back event from the input. While editing an
        // existing sticker it closes the text options. When a new text is cancelled with false it
        // returns to the home page.
        try
        {
            if (textDialog != null && textDialog.isShowing())
            {
                textDialog.dismiss();
                showKeyboard();
            }
            if (isEditingText)
            {
                closeTextOptions();
            } else
            {
                if (!showRootView)
                {
                    currentPage = Page.HOME_PAGE;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void hideEditPanels()
    {
        try
        {
            // Hides the decorate card, the text option card and the whole text layout together,
            // but leaves the main card alone, so callers show it again themselves.
            decorateCard.setVisibility(View.GONE);
            textOptionsCard.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Result Capture
    @Override
    protected void onActivityResult(int requestReqCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled. Request codes 5, 6, 100 and 1000 match the photo
        // picker, freehand crop, shape crop and sticker picker started elsewhere in this class.
        super.onActivityResult(requestReqCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestReqCode == 5)
            {
                try
                {
                    // The picked photo arrives as a Uri under "image_uri". It is decoded off the
                    // main thread, and the crop dialog opens afterwards.
                    Uri imageUri = data.getParcelableExtra("image_uri");
                    if (imageUri != null)
                    {
                        uriLoadTask = new UriLoadTask(imageUri);
                        uriLoadTask.execute();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (requestReqCode == 6)
            {
                try
                {
                    // After a crop screen returns, the crop dialog is closed if still open and the
                    // static crop result becomes an image sticker.
                    if (cropDialog != null && cropDialog.isShowing())
                    {
                        cropDialog.dismiss();
                    }

                    if (CroppingActivity.resultBitmap != null)
                    {
                        addSticker(0, CroppingActivity.resultBitmap);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (requestReqCode == 100)
            {
                try
                {
                    if (cropDialog != null && cropDialog.isShowing())
                    {
                        cropDialog.dismiss();
                    }

                    // A shape crop result is trimmed only when it exists and has a positive width
                    // and height.
                    if ((CropWithShapeActivity.croppedBitmap != null)
                            && (CropWithShapeActivity.croppedBitmap.getWidth() > 0)
                            && (CropWithShapeActivity.croppedBitmap.getHeight() > 0))
                    {
                        new ShapeLoadTask().execute();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (requestReqCode == 1000)
            {
                try
                {
                    // Both "path" and "fromWhichTab" must be present. The "stickerTab" tab adds a
                    // bundled sticker from StickerResources at clickPosition, and any other tab
                    // decodes the file at "path".
                    Bundle map = data.getExtras();
                    String fromWhichTab = null;
                    String mImagePath = null;
                    int clickPosition = 0;
                    if (map != null)
                    {
                        fromWhichTab = map.getString("fromWhichTab");
                        mImagePath = map.getString("path");
                        clickPosition = map.getInt("clickPosition");
                    }
                    if ((mImagePath != null) && (fromWhichTab != null))
                    {
                        if (fromWhichTab.equals("stickerTab"))
                        {
                            addSticker(StickerResources.stickerIds[clickPosition],
                                    null);
                        } else
                        {
                            Bitmap decodedBitmap = BitmapFactory
                                    .decodeFile(mImagePath);
                            addSticker(0, decodedBitmap);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // Utilities
    private int smallerOf(int numOne, int numTwo)
    {
        return Math.min(numOne, numTwo);
    }

    private void showCropDialog()
    {
        try
        {
            // Shown only if it exists and is not already on screen, so calling it again does not
            // open a second copy.
            if (cropDialog != null && !cropDialog.isShowing())
            {
                cropDialog.show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Override various
    @Override
    public void onBackPressed()
    {
        // Back closes things in layers. An open background list is closed first, then the text
        // panels, and only from another page does the activity finish. It returns "position" with
        // RESULT_OK when a background was downloaded.
        if (currentPage == Page.BG_PAGE)
        {
            bgListVisible = false;
            backgroundList.startAnimation(zoomOutAnim);
            backgroundList.setVisibility(View.INVISIBLE);
            currentPage = Page.HOME_PAGE;
        } else if (currentPage == Page.TEXT_PAGE)
        {
            closeTextOptions();
            if (stickerCanvas != null)
            {
                stickerCanvas.setLocked(false);
                stickerCanvas.clearCurrentSticker();
            }
        } else
        {
            if (backgroundChanged)
            {
                Intent intent = new Intent();
                intent.putExtra("position", selectedPosition);
                setResult(RESULT_OK, intent);
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy()
    {
        // Dialogs are dismissed and set to null only if they are still showing, and every task
        // that was started is cancelled.
        super.onDestroy();
        try
        {
            if (cropDialog != null && cropDialog.isShowing())
            {
                cropDialog.dismiss();
                cropDialog = null;
            }
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (shapeLoadTask != null)
            {
                shapeLoadTask.cancel();
            }
            if (uriLoadTask != null)
            {
                uriLoadTask.cancel();
            }
            if (downloadTask != null)
            {
                downloadTask.cancel();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try
        {
            // Stores the crop mode so onCreate chooses the same first sticker source after
            // recreation.
            outState.putBoolean("shape_crop", shapeCropMode);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Classes
    private class UriLoadTask extends BackgroundTask<String, Void, Bitmap>
    {
        /**
         * Uri of the picked photo. The task decodes it in the background, rotates it upright, and
         * stores it in sourceBitmap for the crop screens.
         */
        Uri uriImage;

        UriLoadTask(Uri uri)
        {
            this.uriImage = uri;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // The shared dialog's label is changed before showing, because the download task
                // gives it a different label.
                if (loadingDialog != null && !loadingDialog.isShowing())
                {
                    loadingDialog.setLabel("Loading Image.....",getResources().getColor(R.color.grey_600));
                    loadingDialog.show();
                }
            } catch (Resources.NotFoundException e)
            {

                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String s)
        {
            try
            {
                // If decoding runs out of memory, BitmapLoader.maxSize is lowered to 400 for one
                // retry. It is then set back to 800 whether or not the retry succeeds.
                sourceBitmap = BitmapLoader.decodeBitmap(BackgroundChanger.this,uriImage);
            } catch (OutOfMemoryError error)
            {
                error.printStackTrace();
                BitmapLoader.maxSize = 400;
                try
                {
                    sourceBitmap = BitmapLoader.decodeBitmap(BackgroundChanger.this,uriImage);

                } catch (OutOfMemoryError outOfMemoryError)
                {
                    BitmapLoader.maxSize = 800;
                    outOfMemoryError.printStackTrace();
                }
            }
            BitmapLoader.maxSize = 800;
            if (sourceBitmap != null)
            {
                int rotation = BitmapLoader.readRotation(BackgroundChanger.this, uriImage);
                // Only 90, 180 and 270 degrees cause a rotation, so other values leave the bitmap
                // as decoded. The rotated copy replaces sourceBitmap.
                if ((rotation == 270) || (rotation == 180) || (rotation == 90))
                {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    try
                    {
                        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                                matrix, true);
                    } catch (OutOfMemoryError error)
                    {
                        error.printStackTrace();
                        try
                        {
                            // The fallback after a second memory error passes half the width and
                            // height as the source region for the rotated copy.
                            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                    sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2,
                                    matrix, true);
                        } catch (OutOfMemoryError outOfMemoryError)
                        {
                            outOfMemoryError.printStackTrace();
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return sourceBitmap;
        }

        @Override
        protected void onError(Exception ex)
        {

        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            try
            {
                // After the dialog closes, a decoded photo leads to the freehand or shape crop
                // choice, and a null result shows a failure toast.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                if (bitmap != null)
                {
                    showCropDialog();
                } else
                {
                    FancyToast.makeText(getApplicationContext(),
                            "Image loading failed", Toast.LENGTH_SHORT,
                            FancyToast.ERROR, false).show();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one online background, saves it to backgroundFolder, and shows it as the
     * background. index selects an entry in onlineImageUrls, and scrollPosition sets where the
     * rebuilt list scrolls.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends BackgroundTask<String, Bitmap, Bitmap>
    {
        int index, scrollPosition;

        DownloadTask(int index, int scollPos)
        {
            this.index = index;
            this.scrollPosition = scollPos;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                if (loadingDialog != null && !loadingDialog.isShowing())
                {

                    loadingDialog.setLabel("Downloading Frame...",getResources().getColor(R.color.grey_600));
                    loadingDialog.show();
                }
            } catch (Resources.NotFoundException e)
            {

                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String url)
        {
            InputStream input = null;
            FileOutputStream output = null;
            Bitmap bitmap = null;
            try
            {
                // The address is looked up by index in onlineImageUrls, the filtered list, so
                // index must come from the same list state the adapter was built with.
                URL url2 = new URL(onlineImageUrls.get(index));
                HttpURLConnection connection = (HttpURLConnection) url2
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                // A task cancelled before the stream opens skips decoding and saving, and returns
                // null.
                if (!isCancelled())
                {
                    try
                    {
                        bitmap = BitmapFactory.decodeStream(input);
                    } catch (OutOfMemoryError error)
                    {
                        // After an OutOfMemoryError the same stream is decoded again at half size
                        // through decodeScaledStream.
                        bitmap = decodeScaledStream(input, 1);
                        error.printStackTrace();
                    }
                    String str = url2.getPath();
                    if (str != null)
                    {
                        // The kept part includes the leading slash. For a path "/dir/name.jpg" it
                        // gives "/name.jpg", which File resolves as name.jpg inside
                        // backgroundFolder.
                        str = str.substring(str.lastIndexOf('/'));
                    }
                    File mFile = null;
                    if (str != null)
                    {
                        mFile = new File(backgroundFolder, str);
                    }
                    // The file is opened only when the bitmap decoded. It is written with PNG
                    // compression at quality 100 under the name taken from the address, and then
                    // passed to MediaScanner.
                    if (mFile != null && bitmap != null)
                    {
                        output = new FileOutputStream(mFile);
                    }

                    if ((bitmap != null) && (output != null))
                    {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    }

                    if (output != null)
                    {
                        output.flush();
                        output.close();
                    }
                    if (mFile != null)
                    {

                    new MediaScanner(BackgroundChanger.this,
                            mFile.getAbsolutePath());
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // The network stream is closed in every case, and a failed close is only logged.
                if (input != null)
                {
                    try
                    {
                        input.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onError(Exception ex)
        {

        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);

            try
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // On success the new image becomes the background and both lists are reloaded, so the
            // file moves from the online entries to the saved ones. The adapter is rebuilt with
            // "download_latest" and scrolls to scrollPosition - 1.
            if (bitmap != null)
            {
                backgroundChanged = true;
                try
                {
                    backgroundImage.setImageBitmap(bitmap);
                } catch (OutOfMemoryError oom)
                {
                    oom.printStackTrace();
                }
                loadLocalImages();
                loadOnlineLists();
                backgroundList.setLayoutManager(new LinearLayoutManager(BackgroundChanger.this,
                        LinearLayoutManager.HORIZONTAL, false));
                backgroundList.setAdapter(new ImageAdapter(BackgroundChanger.this,bgResIds,localImagePaths,filteredIconUrls,"background_changer","download_latest"));
                backgroundList.scrollToPosition(scrollPosition - 1);
            } else
            {
                // Every null result is reported as "No Internet", whatever caused the download to
                // fail.
                FancyToast.makeText(getApplicationContext(), "No Internet",
                        Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        }
    }

    /**
     * Trims the transparent border from CropWithShapeActivity.croppedBitmap in the background,
     * then adds the trimmed image as a sticker.
     */
    @SuppressLint("StaticFieldLeak")
    public class ShapeLoadTask extends BackgroundTask<String, Void, Bitmap>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                if (loadingDialog != null && !loadingDialog.isShowing())
                {
                    loadingDialog.setLabel("Loading Image.....",getResources().getColor(R.color.grey_600));
                    loadingDialog.show();
                }
            } catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String str)
        {
            return trimBitmap(CropWithShapeActivity.croppedBitmap);
        }

        @Override
        protected void onError(Exception ex)
        {

        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap)
        {
            super.onPostExecute(resultBitmap);

            try
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }

                if (resultBitmap != null)
                {
                    addSticker(0, resultBitmap);
                } else
                {
                    FancyToast.makeText(getApplicationContext(),
                            "Something went wrong,try again", Toast.LENGTH_SHORT,
                            FancyToast.ERROR, false).show();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grid of font rows. Each row previews its own typeface, and a tap applies that font to the
     * selected text sticker.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder>


    {

        FontAdapter(Context context)
        {
            this.context = context;
        }

        private final Context context;

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.font_item_layout, parent, false);
            return new FontViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {
            try
            {
                // A fresh Typeface is created from assets for each bound row.
                holder.fontNameText.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/" + fontFiles[position]));
                holder.touchArea.setOnClickListener(v ->
                {
                    // Tapping a row updates fontIndex and redraws every row's radio icon. The font
                    // is set on previewText first and, after a 100 ms wait for it to re-measure,
                    // applied to the sticker with the new measured size, using the same width rule
                    // as applyTextToSticker.
                    fontIndex = position;
                    notifyDataSetChanged();
                    final Typeface mTypeface = Typeface.createFromAsset(getAssets(),
                            "fonts/" + fontFiles[position]);
                    previewText.setTypeface(mTypeface);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() ->
                    {
                        textStyle.setFontIndex(fontIndex);
                        currentTextSticker.setTypeface(mTypeface);
                        currentTextSticker.setSize(previewText.getMeasuredWidth()
                                        + (getResources().getDisplayMetrics().widthPixels) / 20,
                                previewText.getMeasuredHeight());
                        currentTextSticker.updateLayout();
                        stickerCanvas.invalidate();
                    }, 100);

                });
                // The selected icon follows fontIndex, so rows stay correct after
                // notifyDataSetChanged.
                if (fontIndex == position)
                {
                    holder.radioIcon
                            .setImageResource(R.drawable.ic_radiobutton_selected);
                } else
                {
                    holder.radioIcon
                            .setImageResource(R.drawable.ic_radiobutton_un_selected);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }






        }

        @Override
        public int getItemCount()
        {
            // One row per entry in fontFiles.
            return fontFiles.length;
        }

        class FontViewHolder extends RecyclerView.ViewHolder
        {

            private final TextView fontNameText;
            private final ImageView radioIcon;
            private final View touchArea;

            FontViewHolder(View itemView)
            {
                super(itemView);
                // touchArea takes the clicks, fontNameText shows the typeface sample, and
                // radioIcon shows whether the row is selected.
                touchArea = itemView.findViewById(R.id.font_touch);
                fontNameText = itemView.findViewById(R.id.tv_font);
                radioIcon = itemView
                        .findViewById(R.id.font_seletd_img_view);
            }


        }
    }

    /**
     * buttonAnim is the toolbar animation shared by several buttons. zoomInAnim and zoomOutAnim
     * show and hide the background list.
     */
    private Animation buttonAnim, zoomInAnim, zoomOutAnim;
    private RecyclerView backgroundList;
    private CardView decorateCard, textOptionsCard, mainCard;
    /**
     * midLayout is the square area that captureView saves. textLayout inside it holds the sticker
     * canvas and the image stickers.
     */
    private RelativeLayout mainRelativeLayout, midLayout, sizeOptionsLayout, textWholeLayout;
    private ImageView backgroundImage, keyboardButton;
    private LinearLayout fontOptionsLayout, colorOptionsLayout;


    private RelativeLayout textLayout;
    /**
     * Input of the text dialog. It reports the back key to this activity through setKeyEvent.
     */
    private EditTextBackEvent textInput;
    private Dialog cropDialog;
    /**
     * The image sticker currently in edit mode, or null. selectSticker and the sticker's onEdit
     * callback switch it, and other paths clear its edit mode.
     */
    private StickerImageView currentSticker;
}
