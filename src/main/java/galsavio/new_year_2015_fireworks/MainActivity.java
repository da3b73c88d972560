/*
 * Runs the photo editing screen: up to two gallery photos sit in slots behind a chosen frame
 * background, stickers and text stickers are stacked on top of them in canvasLayout, and a
 * snapshot of that layout can be saved, handed to the live wallpaper or sent to a share app. The
 * static panelMode records which slide-in panel is open, and the button handlers, onThumbnailClick
 * and onBackPressed all read and reset it. Actions that need storage first store clickedItem or
 * pendingSlot plus permissionAction, so onRequestPermissionsResult can resume them after a grant.
 * A picked photo comes back through onActivityResult, where a background task finds its file path
 * before the photo is decoded, downscaled, rotated and placed in its slot.
 */
package galsavio.new_year_2015_fireworks;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import galsavio.new_year_2015_fireworks.permissions.PermissionHelper;

/**
 * Implements the preference listener only so it can register in onCreate and unregister in
 * onDestroy. FrameAdapter's listener interface delivers taps from both the frame grid and the
 * sticker grid to the single onThumbnailClick method, which tells them apart through panelMode.
 */
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, FrameAdapter.OnItemSelectedListener {

    /**
     * Static, so the last picked text color carries into every later text dialog while the process
     * lives; the preview, the color picker's start value and each new TextStickerView all read it.
     */
    static int textColor = Color.WHITE;
    /**
     * Position of the chosen frame in frameIds; together with LauncherActivity.currentFrameType it
     * selects the margin set in updateImageMargins.
     */
    public static int frameIndex;
    /**
     * Holds 0 when no panel is open, else one of modeFrame, modeSticker, modeFont or modeOptions;
     * it is static, so its value outlives a single instance of this screen.
     */
    public static int panelMode = 0;
    /**
     * Drawable id of the chosen frame, kept static so onCreate can put the same frame back on a
     * new instance; its starting value 0 makes setBackgroundResource clear the background.
     */
    static int frameResId = 0;
    ImageButton textButton;
    /**
     * Request code for the gallery pick; onActivityResult reacts to no other code.
     */
    private static int REQUEST_PICK_IMAGE = 2;
    ListView actionList;
    PackageManager packageManager;
    Drawable saveIcon;
    Drawable wallpaperIcon;
    private View snackbarAnchor;
    /**
     * Share apps found at start-up; row n of the action list maps to element n - 2, because rows 0
     * and 1 are the fixed save and wallpaper actions.
     */
    private List<ResolveInfo> shareTargets;
    private SharedPreferences prefs;
    private RecyclerView stickerList;
    private TextView loadingText;
    /**
     * Uri of the last picked photo, set on the worker thread in resolvePath and later passed to
     * readExifRotation.
     */
    private Uri pickedUri;

    /**
     * Action list row that is waiting on the storage permission, replayed by
     * onRequestPermissionsResult once access is granted.
     */
    private int clickedItem;
    /**
     * Tells the permission result which action it belongs to: 0 replays the clicked menu row and 1
     * opens the image picker; 2 selects the camera wording in the denial messages.
     */
    private int permissionAction;
    /**
     * Values stored in panelMode; 0, not listed here, means no panel is open.
     */
    final int modeFrame = 1;
    final int modeSticker = 2;
    final int modeFont = 3;
    final int modeOptions = 4;
    /**
     * Photo slot, 1 or 2, that the next picked image fills; it is set before any permission detour
     * so it survives the round trip to the system dialog and the gallery.
     */
    private int pendingSlot;
    LinearLayout optionsLayout;
    /**
     * Screen-sized params for the two slot containers; updateImageMargins rewrites their margins
     * for each frame and keeps reusing these same objects.
     */
    RelativeLayout.LayoutParams img1Params;
    RelativeLayout.LayoutParams img2Params;
    /**
     * Wrap-content params centered in the parent, used for an empty slot that shows its plus
     * placeholder.
     */
    private RelativeLayout.LayoutParams centeredParams;
    /**
     * Match-parent params given to a slot image once a photo has been loaded into it.
     */
    private RelativeLayout.LayoutParams fullParams;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout framesList;
    private RelativeLayout frameLayout;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    RelativeLayout stickersLayout;
    String[] fontNames;
    private ImageButton optionsToggle;
    MyImageView img1;
    MyImageView img2;
    private RelativeLayout img1Layout;
    private RelativeLayout img2Layout;
    RelativeLayout canvasLayout;

    Animation layoutUpAnim;
    Animation layoutDownAnim;
    Animation stickersUpAnim;
    Animation stickersDownAnim;
    Animation slideOutAnim;
    Animation slideInAnim;
    private Dialog textDialog;
    Animation doneDownAnim;
    Animation doneUpAnim;
    private TextView preview;
    /**
     * When true, the next layout pass of the font grid highlights cell 0 and clears this flag
     * again.
     */
    private boolean needsColorReset;
    Typeface currentFont;
    /**
     * Font grid cell that is highlighted now, so the next tap knows which cell to return to its
     * normal color.
     */
    private int selectedFontPosition;
    /**
     * One-based font choice, equal to the tapped grid position plus one; the preview, the text
     * watcher and the OK handler each pick their font file from it.
     */
    private int fontIndex = 1;
    ImageButton stickersButton;
    /**
     * File path of the picked photo, written by resolvePath on the worker thread and read by
     * applyResult on the main thread.
     */
    String pickedPath;

    /**
     * Nine stickers used when currentFrameType is 1, both as grid thumbnails and as the image that
     * a tap adds to the canvas.
     */
    private int[] stickerImageIds = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4,
            R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9};

    /**
     * Full-size stickers for the other frame types; element i must match element i of
     * stickerIconIds, because the grid shows the icon and a tap decodes the sheet image at the
     * same position.
     */
    private int[] stickerSheetIds = {R.drawable.stickers_all_1, R.drawable.stickers_all_2, R.drawable.stickers_all_3, R.drawable.stickers_all_4,
            R.drawable.stickers_all_5, R.drawable.stickers_all_6, R.drawable.stickers_all_7, R.drawable.stickers_all_8, R.drawable.stickers_all_9,
            R.drawable.stickers_all_10, R.drawable.stickers_all_11, R.drawable.stickers_all_12, R.drawable.stickers_all_13, R.drawable.stickers_all_14,
            R.drawable.stickers_all_15, R.drawable.stickers_all_16, R.drawable.stickers_all_17, R.drawable.stickers_all_18,
            R.drawable.stickers_all_19, R.drawable.stickers_all_20, R.drawable.stickers_all_21, R.drawable.stickers_all_22, R.drawable.stickers_all_23,
            R.drawable.stickers_all_24, R.drawable.stickers_all_25, R.drawable.stickers_all_26, R.drawable.stickers_all_27, R.drawable.stickers_all_28,
            R.drawable.stickers_all_29};
    /**
     * Grid thumbnails paired one to one with stickerSheetIds, with 29 entries in each array.
     */
    private int[] stickerIconIds = {R.drawable.stickers_all_icon_1, R.drawable.stickers_all_icon_2, R.drawable.stickers_all_icon_3,
            R.drawable.stickers_all_icon_4, R.drawable.stickers_all_icon_5, R.drawable.stickers_all_icon_6, R.drawable.stickers_all_icon_7,
            R.drawable.stickers_all_icon_8, R.drawable.stickers_all_icon_9, R.drawable.stickers_all_icon_10,
            R.drawable.stickers_all_icon_11, R.drawable.stickers_all_icon_12, R.drawable.stickers_all_icon_13, R.drawable.stickers_all_icon_14,
            R.drawable.stickers_all_icon_15, R.drawable.stickers_all_icon_16, R.drawable.stickers_all_icon_17, R.drawable.stickers_all_icon_18,
            R.drawable.stickers_all_icon_19, R.drawable.stickers_all_icon_20, R.drawable.stickers_all_icon_21, R.drawable.stickers_all_icon_22,
            R.drawable.stickers_all_icon_23, R.drawable.stickers_all_icon_24, R.drawable.stickers_all_icon_25, R.drawable.stickers_all_icon_26,
            R.drawable.stickers_all_icon_27, R.drawable.stickers_all_icon_28, R.drawable.stickers_all_icon_29};


    /**
     * Frame drawables shown in the frame grid, assigned outside this class; onThumbnailClick reads
     * it at the tapped position, so its order has to match the order of the grid.
     */
    public static int[] frameIds;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // activity_main also holds LaunchPage's home screen, which would cover the editor.
        findViewById(R.id.scroll_view).setVisibility(View.GONE);
        // Shows LauncherActivity.interstitial when the launcher's flags match either pairing,
        // canShowAd false with adsShown 0 or canShowAd true with adsShown above 0; nothing happens
        // when it is null or not loaded yet.
        if ((LauncherActivity.canShowAd == false && LauncherActivity.adsShown == 0) || (LauncherActivity.canShowAd == true && LauncherActivity.adsShown > 0)) {
            if (LauncherActivity.interstitial != null && LauncherActivity.interstitial.isLoaded()) {
                LauncherActivity.interstitial.show();
            }
        }
        // These default preferences also receive the wallpaper path written by the wallpaper
        // action in handleMenuChoice.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the unregister call in onDestroy; the callback itself does nothing.
        prefs.registerOnSharedPreferenceChangeListener(this);
        snackbarAnchor = findViewById(R.id.snackbarPosition);


        canvasLayout = findViewById(R.id.midRelative);

        optionsLayout = findViewById(R.id.options_layout);
        stickersButton = findViewById(R.id.stickers);

        //INITIALIZATION OF ANIMATIONS TO BE PERFORMED
        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);

        stickersUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.stickers_layout_up);
        stickersDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.stickers_layout_down);

        //INITIALIZATION OF VIEWS
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        textButton = findViewById(R.id.text_button);
        ImageButton frames = findViewById(R.id.frames);
        ImageButton delete = findViewById(R.id.delete);
        img1Layout = findViewById(R.id.img1_lay);
        img2Layout = findViewById(R.id.img2_lay);

        // The four layout animations are loaded once the view tree has laid out; showTextDialog,
        // onBackPressed and the text button load some of them again, so those paths do not depend
        // on this callback.
        canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
                layoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
                doneDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_down);
                doneUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);
                snackbarAnchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        frameLayout = findViewById(R.id.frame);
        // Restores the frame picked on an earlier visit, since frameResId is static.
        frameLayout.setBackgroundResource(frameResId);

        optionsToggle = findViewById(R.id.save);
        actionList = findViewById(R.id.listView);
        saveIcon = ContextCompat.getDrawable(this, R.mipmap.ic_save_white_48dp);
        wallpaperIcon = ContextCompat.getDrawable(this, R.mipmap.ic_wallpaper_white_48dp);
        // Row order matters: save is row 0, wallpaper row 1, then one row per share target in
        // query order, which both the click listener and handleMenuChoice rely on.
        ArrayList<AppItem> appItems = new ArrayList<>();
        packageManager = getPackageManager();
        shareTargets = getShareTargets();
        AppItem save_to_gall = new AppItem(ContextCompat.getDrawable(this, R.mipmap.ic_save_white_48dp),"Save to gallery");
        AppItem wall = new AppItem(ContextCompat.getDrawable(this, R.mipmap.ic_wallpaper_white_48dp), "SetWallpaper");
        appItems.add(save_to_gall);
        appItems.add(wall);
        for (int i = 0; i < shareTargets.size(); i++) {
            ResolveInfo shareTarget = shareTargets.get(i);
            AppItem appItem = new AppItem(shareTarget.loadIcon(packageManager),
                    String.valueOf(shareTarget.loadLabel(packageManager)));
            appItems.add(appItem);
        }
        // Toggles the options panel by its current visibility, highlighting the button and setting
        // panelMode while it is open so the back key can close it.
        optionsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsLayout.getVisibility() == View.INVISIBLE) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.startAnimation(slideInAnim);
                    optionsToggle.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.DodgerBlue));
                    panelMode = modeOptions;
                } else {
                    optionsLayout.startAnimation(slideOutAnim);
                    optionsLayout.setVisibility(View.INVISIBLE);
                    optionsToggle.setBackgroundColor(Color.TRANSPARENT);
                    panelMode = 0;
                }

            }
        });
        loadingText = findViewById(R.id.loading_text);
        ShareListAdapter adapter = new ShareListAdapter(this, appItems, getResources());
        actionList.setAdapter(adapter);
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Kept so the same row can run after a permission grant arrives.
                clickedItem = position;

                // Only the two fixed rows need storage permission. Share rows run at once.
                if (position < 2) {

                    //MAIN Feature - SAVE and SET WALLPAPER

                    if (PermissionHelper.runtimePermissions && (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                        // permissionAction 0 together with clickedItem lets
                        // onRequestPermissionsResult run handleMenuChoice for this row once the
                        // user grants access. Both read and write must already be granted for the
                        // request to be skipped.
                        permissionAction = 0;
                        PermissionHelper.requestStorage(MainActivity.this, 0, PermissionHelper.STORAGE_REQUEST);

                    } else {

                        handleMenuChoice(position);

                    }

                } else {

                    handleMenuChoice(position);

                }

            }
        });

        //FRAMES Feature - FRAMES

        framesList = findViewById(R.id.frames_list);
        // Frame grid in two columns; its taps reach onThumbnailClick with panelMode already set to
        // modeFrame by the frames button.
        RecyclerView framesView = findViewById(R.id.grid);
        RecyclerView.Adapter fadapter = new FrameAdapter(this, frameIds);
        framesView.setHasFixedSize(true);

        // GRIDVIEW LAYOUT
        framesView.setLayoutManager(new GridLayoutManager(this, 2));
        framesView.setAdapter(fadapter);
        frames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fadeInAnim is assigned further down in onCreate; clicks only arrive after
                // onCreate returns, so it is loaded by then.
                framesList.startAnimation(fadeInAnim);
                framesList.setVisibility(View.VISIBLE);
                panelMode = modeFrame;
            }
        });

        //STICKERS Feature - STICKERS

        stickersLayout = findViewById(R.id.stickersLayout);
        stickerList = findViewById(R.id.listView1);

        //INITIALIZATION OF ANIMATIONS TO BE PERFORMED
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);

        RecyclerView.Adapter stickerAdapter;
        // The thumbnail array chosen here must match the one onThumbnailClick decodes: type 1
        // shows and adds from stickerImageIds, other types show icons and add from stickerSheetIds
        // at the same position.
        if (LauncherActivity.currentFrameType == 1)
            stickerAdapter = new FrameAdapter(this, stickerImageIds, 120, 200);
        else
            stickerAdapter = new FrameAdapter(this, stickerIconIds, 120, 200);
        stickerList.setHasFixedSize(true);
        stickerList.setLayoutManager(new GridLayoutManager(this, 2));
        stickerList.setAdapter(stickerAdapter);
        // Toggles the sticker panel; hiding resets panelMode to 0 and showing sets modeSticker,
        // which onThumbnailClick checks to treat a grid tap as a sticker.
        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickersLayout.getVisibility() == View.VISIBLE) {
                    stickersLayout.setVisibility(View.INVISIBLE);
                    stickerList.startAnimation(fadeOutAnim);

                    panelMode = 0;
                } else {
                    stickersLayout.setVisibility(View.VISIBLE);
                    stickerList.startAnimation(fadeInAnim);
                    panelMode = modeSticker;
                }
            }
        });

        //TEXT Feature - All Text

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Twenty labels rebuilt before each dialog; FontAdapter reads this array by
                // position, so its length sets the number of font cells and matches the twenty
                // fontIndex branches in the dialog.
                fontNames = new String[]{"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC",
                        "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};

                doneUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);
                showTextDialog();
            }
        });

        //DELETE Feature - Reset Button
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Views above the first three children are stickers and text added with addView,
                // which appends, so the newest one is removed first; with five children, for
                // example, index 4 goes. Only when none remain does a press clear a photo slot.
                int childViewCount = canvasLayout.getChildCount();
                if (childViewCount > 3) {

                    canvasLayout.removeViewAt(childViewCount - 1);
                    canvasLayout.invalidate();

                } else {

                    // flag limits each press to one slot: slot 2 is emptied before slot 1, so two
                    // presses clear both photos.
                    boolean flag = false;
                    if (img2.bitmapLoaded) {
                        // Puts the slot back in its placeholder state: plus image, identity
                        // matrix, centered params and touch turned off, as it looked before a
                        // photo was picked.
                        img2.setImageResource(R.drawable.plus);
                        img2.bitmapLoaded = false;
                        img2.setImageMatrix(new Matrix());
                        img2.setLayoutParams(centeredParams);
                        img2.touchEnabled = false;
                        // applyResult removed the click listener when the photo arrived, so a new
                        // one is set to let the empty slot open the picker again.
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!img2.bitmapLoaded) {
                                    pickImageForSlot(2);
                                }
                            }
                        });
                        flag = true;
                    }

                    if (!flag && img1.bitmapLoaded) {
                        img1.setImageResource(R.drawable.plus);
                        img1.bitmapLoaded = false;
                        img1.touchEnabled = false;
                        img1.setImageMatrix(new Matrix());
                        img1.setLayoutParams(centeredParams);
                        img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!img1.bitmapLoaded) {
                                    pickImageForSlot(1);
                                }
                            }
                        });
                    }
                }
            }
        });

        // An empty slot opens the picker on tap; a filled slot has its listener removed in
        // applyResult, and the bitmapLoaded test covers any tap in between.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!img1.bitmapLoaded) {

                    pickImageForSlot(1);

                }
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!img2.bitmapLoaded) {

                    pickImageForSlot(2);

                }
            }
        });

        // Pixel size of the display, the base for every margin fraction in updateImageMargins.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Both slot containers start screen-sized; only their margins change from frame to frame.
        img1Params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        img2Params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);

        centeredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Places the slots for the frame restored through the static frameIndex.
        updateImageMargins();
    }

    /**
     * Runs one action-list row: 0 writes a PNG snapshot into a folder on external storage, 1 hands
     * the snapshot to the live wallpaper, and any higher row shares it with
     * shareTargets.get(position - 2), so row 4 uses share target 2. Failures are caught and
     * printed rather than passed up.
     */
    private void handleMenuChoice(int position) {

        switch (position) {
            case 0:
                try {

                    loadingText.setText("Loading...");
                    loadingText.setBackgroundResource(R.drawable.button_bg);
                    // captureView hides empty photo slots for the draw, so their placeholders stay
                    // out of the saved image.
                    Bitmap snapshot = captureView(canvasLayout);

                    try {

                        // mkdirs does nothing when the folder already exists.
                        File root = new File(Environment.getExternalStorageDirectory().toString() + "/2017 New Year Fireworks");
                        root.mkdirs();
                        // The file name uses a random number from 0 to 9999, so 42 gives
                        // Image-42.png; a file with that name from an earlier save is deleted and
                        // overwritten.
                        Random generator = new Random();
                        int n = 10000;
                        n = generator.nextInt(n);
                        String fname = "Image-" + n + ".png";
                        File file = new File(root, fname);
                        if (file.exists())
                            file.delete();
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // PNG is lossless, so the quality argument 100 has no effect on the
                            // output.
                            snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            // Asks the media scanner to index the new file so gallery apps can
                            // list it.
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + file.toString())));
                            Toast.makeText(getApplicationContext(), "Saved To Gallery", Toast.LENGTH_SHORT).show();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success or failure, so the loading indicator is cleared whether
                    // or not the save worked.
                    try {
                        loadingText.setText("");
                        loadingText.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1:

                try {

                    loadingText.setText("Loading...");
                    loadingText.setBackgroundResource(R.drawable.button_bg);
                    Bitmap snapshot = captureView(canvasLayout);
                    // captureView returns null when it could not draw the canvas.
                    if (snapshot != null) {
                        try {

                            // Hands the snapshot to the wallpaper class in memory and also stores
                            // its saved file path under user_bg, with user_bg_enable set to false.
                            SunsetClock.userBitmap = snapshot;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("user_bg", saveWallpaperImage(snapshot));
                            editor.putBoolean("user_bg_enable", false);
                            editor.apply();

                            Intent intent = new Intent();

                            // Above API 15 the system preview opens directly on this app's
                            // wallpaper component; older versions open the general live wallpaper
                            // chooser and show a custom toast.
                            if (Build.VERSION.SDK_INT > 15) {

                                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                // The component is built from SunsetClock's package name and
                                // canonical class name.
                                String pkgName = SunsetClock.class.getPackage().getName();
                                String clsName = SunsetClock.class.getCanonicalName();
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkgName, clsName));

                            } else {

                                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.my_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
                                Toast toast = new Toast(getApplicationContext());
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.setView(layout);
                                toast.show();

                            }

                            // Request code 0 gets no handling in onActivityResult, which only
                            // reacts to REQUEST_PICK_IMAGE.
                            startActivityForResult(intent, 0);
                            Toast.makeText(getApplicationContext(), "Please wait a moment", Toast.LENGTH_SHORT).show();
                            loadingText.setText("");
                            loadingText.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));

                        } catch (Exception e) {
                            Toast.makeText(this, "Error setting Wallpaper", Toast.LENGTH_SHORT).show();
                            loadingText.setText("");
                            loadingText.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                try {
                    // Rows from 2 up are share targets, offset by the two fixed rows; shareImage
                    // only posts its work, so the finally block below runs before the capture
                    // happens.
                    shareImage(shareTargets.get(position - 2));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        loadingText.setText("");
                        loadingText.setBackgroundColor(ContextCompat.getColor(this, R.color.Transparent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Records which slot to fill, then opens the gallery at once, or, where runtime permissions
     * apply and storage is not granted, asks first with permissionAction 1 so the grant handler
     * opens the picker.
     */
    private void pickImageForSlot(int slot) {

        pendingSlot = slot;
        if (PermissionHelper.runtimePermissions && (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||

                ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            permissionAction = 1;
            PermissionHelper.requestStorage(MainActivity.this, 1, PermissionHelper.STORAGE_REQUEST);
        } else {
            startImagePicker();
        }

    }

    private void startImagePicker() {
        // ACTION_PICK on the external images table returns a content Uri, which resolvePath later
        // turns into a file path.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 3433) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (permissionAction == 1) {

                    startImagePicker();

                } else if (permissionAction == 0) {

                    handleMenuChoice(clickedItem);

                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // After a denial where the system still allows explaining, a toast is shown.
                // Otherwise PermissionHelper.showDenied is called for the matching action.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // message stays null for any other permissionAction value, and then no toast
                    // is shown.
                    String message = null;
                    switch (permissionAction) {
                        case 0:
                            message = "Sorry.. images can not be Stored, please allow Storage permission in app settings, to capture images";
                            break;
                        case 1:
                            message = "Sorry.. images cannot be retrieved, please allow Storage permission in app settings, to see images";
                            break;
                        case 2:
                            message = "Sorry.. Camera is not Accessible, please allow Camera permission in app settings, to capture images";
                            break;
                    }
                    if (message != null) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {

                    // Maps permissionAction to PermissionHelper's matching message constant; any
                    // other value shows nothing.
                    switch (permissionAction) {
                        case 0:
                            PermissionHelper.showDenied(this, PermissionHelper.STORE_DENIED);
                            break;
                        case 1:
                            PermissionHelper.showDenied(this, PermissionHelper.RETRIEVE_DENIED);
                            break;
                        case 2:
                            PermissionHelper.showDenied(this, PermissionHelper.CAMERA_DENIED);
                            break;
                    }
                }
            }
        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    /**
     * Sets both slot containers' margins, left, top, right and bottom, as fractions of the screen
     * cast down to int, for the pair currentFrameType and frameIndex. Example, type 1 frame 0 on
     * 1080 by 1920: 1080/14 = 77, 1920/16 = 120, 1080/15 = 72, 1920/3 = 640. A pair with no branch
     * keeps whatever margins the previous call set, because the params objects are reused.
     */
    private void updateImageMargins() {
        switch (LauncherActivity.currentFrameType) {
            case 1:
                if (frameIndex == 0) {
                    img1Params.setMargins((int) (screenWidth / 14.0f), (int) (screenHeight / 16.0f),
                            (int) (screenWidth / 15.0f), (int) (screenHeight / 3.0f));
                    // In type 1 every frame gives img2 the same margins, right and bottom equal to
                    // the full screen size; only img1's margins vary.
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 1) {
                    img1Params.setMargins((int) (screenWidth / 14.0f), (int) (screenHeight / 16.0f),
                            (int) (screenWidth / 13.0f), (int) (screenHeight / 3.0f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 2) {
                    img1Params.setMargins((int) (screenWidth / 11.0f), (int) (screenHeight / 6.0f),
                            (int) (screenWidth / 8.0f), (int) (screenHeight / 3.25f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 3) {
                    img1Params.setMargins((int) (screenWidth / 8.75f), (int) (screenHeight / 8.0f),
                            (int) (screenWidth / 12.0f), (int) (screenHeight / 4.5f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 4) {
                    img1Params.setMargins((int) (screenWidth / 12.0f), (int) (screenHeight / 5.0f),
                            (int) (screenWidth / 8.2f), (int) (screenHeight / 3.25f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 5) {
                    img1Params.setMargins((int) (screenWidth / 12.0f), (int) (screenHeight / 10.0f),
                            (int) (screenWidth / 4.5f), (int) (screenHeight / 3.4f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 6) {
                    img1Params.setMargins((int) (screenWidth / 12.0f), (int) (screenHeight / 10.0f),
                            (int) (screenWidth / 15.0f), (int) (screenHeight / 3.5f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 7) {
                    img1Params.setMargins((int) (screenWidth / 12.0f), (int) (screenHeight / 10.0f),
                            (int) (screenWidth / 15.0f), (int) (screenHeight / 3.5f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 8) {
                    img1Params.setMargins((int) (screenWidth / 12.0f), (int) (screenHeight / 10.0f),
                            (int) (screenWidth / 15.0f), (int) (screenHeight / 3.5f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                } else if (frameIndex == 9) {
                    img1Params.setMargins((int) (screenWidth / 12.0f), (int) (screenHeight / 10.0f),
                            (int) (screenWidth / 15.0f), (int) (screenHeight / 3.5f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);
                }
                break;

            case 2:

                if (frameIndex == 0) {
                    // screenHeight / 3.5 is a double division and screenWidth / 9 an integer one;
                    // both truncate toward zero when cast, so 1920 / 3.5 = 548.57 gives 548.
                    img1Params.setMargins(screenWidth / 9, (int) (screenHeight / 3.5), (int) (screenWidth / 7.5f),
                            (int) (screenHeight / 3.6f));
                    // Indexes 0 to 2 of type 2 give img2 right and bottom margins of the screen
                    // size divided by 1.1, which is 981 and 1745 on 1080 by 1920; indexes 3 to 5
                    // give img2 its own region starting near half the screen height.
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 1) {
                    img1Params.setMargins(screenWidth / 40, (int) (screenHeight / 4.5), (int) (screenWidth / 11.0f),
                            (int) (screenHeight / 5.0f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 2) {
                    img1Params.setMargins(screenWidth / 10, screenHeight / 5, (int) (screenWidth / 10.0f),
                            (int) (screenHeight / 5.0f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                }
                // A second if chain starts here rather than continuing the one above; indexes 0 to
                // 2 match nothing in it, so their margins from above stand.
                if (frameIndex == 3) {

                    img1Params.setMargins(screenWidth / 8, screenHeight / 8, (int) (screenWidth / 12.0f),
                            (int) (screenHeight / 1.95f));
                    img2Params.setMargins((int) (screenWidth / 11.0f), (int) (screenHeight / 2.1f),
                            (int) (screenWidth / 8.0f), (int) (screenHeight / 10.0f));

                } else if (frameIndex == 4) {
                    img1Params.setMargins(screenWidth / 4, screenHeight / 5, (int) (screenWidth / 10.0f),
                            (int) (screenHeight / 2.05f));
                    img2Params.setMargins((int) (screenWidth / 18.0f), (int) (screenHeight / 2.15f),
                            (int) (screenWidth / 3.0f), (int) (screenHeight / 9.0f));

                } else if (frameIndex == 5) {
                    img1Params.setMargins(screenWidth / 3, screenHeight / 8, (screenWidth / 16), (int) (screenHeight / 2.0f));
                    img2Params.setMargins((int) (screenWidth / 10.0f), (int) (screenHeight / 2.15f),
                            (int) (screenWidth / 3.0f), (int) (screenHeight / 7.0f));
                }
                break;
            // Type 3: indexes 0 to 4 leave img2 with large right and bottom margins, while 5 to 8
            // place img2 in the lower part of the screen, some with a bottom margin of 0.
            case 3:

                if (frameIndex == 0) {
                    img1Params.setMargins(screenWidth / 3, (int) (screenHeight / 2.8), (int) (screenWidth / 7.0f),
                            (int) (screenHeight / 3.3f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 1) {
                    img1Params.setMargins(screenWidth / 6, (int) (screenHeight / 3.5), (int) (screenWidth / 5.0f),
                            (int) (screenHeight / 3.3f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 2) {
                    img1Params.setMargins(screenWidth / 6, (int) (screenHeight / 3.5), (int) (screenWidth / 6.0f),
                            (int) (screenHeight / 3.2f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 3) {
                    img1Params.setMargins(screenWidth / 6, screenHeight / 8, (int) (screenWidth / 7.0f),
                            (int) (screenHeight / 9.0f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);

                } else if (frameIndex == 4) {

                    img1Params.setMargins(screenWidth / 7, screenHeight / 8, (int) (screenWidth / 7.0f),
                            (int) (screenHeight / 7.0f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);

                } else if (frameIndex == 5) {

                    img1Params.setMargins((int) (screenWidth / 2.2), screenHeight / 8, (int) (screenWidth / 25.0f),
                            (int) (screenHeight / 2.0f));
                    img2Params.setMargins((int) (screenWidth / 12.0f), (int) (screenHeight / 2.15f), (int) (screenWidth / 2.8f), 0);

                } else if (frameIndex == 6) {

                    img1Params.setMargins(screenWidth / 8, screenHeight / 8, (int) (screenWidth / 3.0f),
                            (int) (screenHeight / 1.8f));
                    img2Params.setMargins((int) (screenWidth / 3.0f), (int) (screenHeight / 2.5f), (int) (screenWidth / 18.0f), 0);

                } else if (frameIndex == 7) {

                    img1Params.setMargins(screenWidth / 9, screenHeight / 9, (int) (screenWidth / 2.8),
                            (int) (screenHeight / 2.05f));
                    img2Params.setMargins((int) (screenWidth / 2.8f), (int) (screenHeight / 2.2f),
                            (int) (screenWidth / 14.0f), (int) (screenHeight / 9.0f));

                } else if (frameIndex == 8) {

                    img1Params.setMargins(screenWidth / 8, screenHeight / 12, (screenWidth / 3),
                            (int) (screenHeight / 2.0f));
                    img2Params.setMargins((int) (screenWidth / 3.0f), (int) (screenHeight / 2.1f), (int) (screenWidth / 10.0f), 0);

                }
                break;
            // Type 4 follows the same split: indexes 0 to 4 keep img2's large right and bottom
            // margins, and 5 to 8 give it a region whose top lies between about 43 and 53 percent
            // of the screen height.
            case 4:

                if (frameIndex == 0) {
                    img1Params.setMargins(screenWidth / 10, screenHeight / 7, (int) (screenWidth / 12.0f),
                            (int) (screenHeight / 7.0f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 1) {
                    img1Params.setMargins(screenWidth / 6, (int) (screenHeight / 5.5), (int) (screenWidth / 7.0f),
                            (int) (screenHeight / 5.5f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 2) {
                    img1Params.setMargins(screenWidth / 12, (int) (screenHeight / 6.5), (int) (screenWidth / 16.0f),
                            (int) (screenHeight / 7.0f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 3) {
                    img1Params.setMargins(screenWidth / 8, screenHeight / 5, (int) (screenWidth / 8.0f),
                            (int) (screenHeight / 5.0f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);

                } else if (frameIndex == 4) {

                    img1Params.setMargins(screenWidth / 9, screenHeight / 7, (int) (screenWidth / 10.0f),
                            (int) (screenHeight / 8.0f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);

                } else if (frameIndex == 5) {

                    img1Params.setMargins(screenWidth / 9, screenHeight / 9, (screenWidth / 5),
                            (int) (screenHeight / 1.8f));
                    img2Params.setMargins((int) (screenWidth / 3.0f), (int) (screenHeight / 2.3f), (int) (screenWidth / 10.0f), 0);

                } else if (frameIndex == 6) {

                    img1Params.setMargins((int) (screenWidth / 2.8), screenHeight / 18, (screenWidth / 30),
                            (int) (screenHeight / 1.95f));
                    img2Params.setMargins((int) (screenWidth / 20.0f), (int) (screenHeight / 2.2f),
                            (int) (screenWidth / 2.4f), (int) (screenHeight / 7.0f));

                } else if (frameIndex == 7) {

                    img1Params.setMargins((int) (screenWidth / 3.5), screenHeight / 16, (screenWidth / 9),
                            (int) (screenHeight / 1.9f));
                    img2Params.setMargins((int) (screenWidth / 6.0f), (int) (screenHeight / 2.0f),
                            (int) (screenWidth / 3.0f), (int) (screenHeight / 8.0f));

                } else if (frameIndex == 8) {

                    img1Params.setMargins(screenWidth / 9, screenHeight / 10, (screenWidth / 9),
                            (int) (screenHeight / 2.0f));
                    img2Params.setMargins((int) (screenWidth / 8.0f), (int) (screenHeight / 1.9f),
                            (int) (screenWidth / 8.0f), (int) (screenHeight / 9.0f));

                }
                break;
            // Type 5 defines indexes 0 to 5 and moves only img1, while img2 keeps large right and
            // bottom margins in all six; some img1 margins here are 0, such as the right margin
            // for indexes 0 and 1.
            case 5:

                if (frameIndex == 0) {
                    img1Params.setMargins((int) (screenWidth / 2.7), screenHeight / 10, 0,
                            (int) (screenHeight / 4.0f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 1) {
                    img1Params.setMargins(screenWidth / 6, screenHeight / 12, 0,
                            (int) (screenHeight / 2.3f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 2) {
                    img1Params.setMargins(0, screenHeight / 13, (int) (screenWidth / 3.0f),
                            (int) (screenHeight / 2.3f));
                    img2Params.setMargins(0, 0, (int) (screenWidth / 1.1f), (int) (screenHeight / 1.1f));

                } else if (frameIndex == 3) {
                    img1Params.setMargins(screenWidth / 6, screenHeight / 16, (int) (screenWidth / 40.0f),
                            (int) (screenHeight / 2.2f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);

                } else if (frameIndex == 4) {

                    img1Params.setMargins(screenWidth / 13, screenHeight / 12, (int) (screenWidth / 40.0f),
                            (int) (screenHeight / 2.5f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);

                } else if (frameIndex == 5) {

                    img1Params.setMargins(screenWidth / 12, screenHeight / 20, (int) (screenWidth / 40.0f),
                            (int) (screenHeight / 2.4f));
                    img2Params.setMargins(0, 0, screenWidth, screenHeight);

                }
                break;

        }

        // Setting the params again makes the containers lay out with the new margins, since the
        // same objects were changed in place above.
        img1Layout.setLayoutParams(img1Params);
        img2Layout.setLayoutParams(img2Params);

        img1Layout.invalidate();
        img2Layout.invalidate();
        canvasLayout.invalidate();
    }

    /**
     * Opens the text dialog: typing updates a preview in the chosen font and color, the grid picks
     * one of twenty fonts, the color button opens ColorPickerDialog, and OK turns the text into a
     * TextStickerView on the canvas. fontNames must be filled before this runs, because the grid
     * adapter reads it.
     */
    void showTextDialog() {
        layoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        layoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        stickersUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.stickers_layout_up);
        // Each opening starts on the first font, so the check below always loads font1 into the
        // preview.
        fontIndex = 1;

        textDialog = null;
        // Shows at the top of the screen on a transparent background and can be dismissed with
        // back.
        textDialog = new Dialog(this, R.style.DialogSlideAnim);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.text_dialog, null);
        textDialog.setContentView(layout);
        textDialog.getWindow().setGravity(Gravity.TOP);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.setCancelable(true);
        final EditText editText = textDialog.findViewById(R.id.text_enter);
        preview = textDialog.findViewById(R.id.preview);
        if (fontIndex == 1) {

            currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
            preview.setTypeface(currentFont);
        }

        // Each edit copies the whole text to the preview and reapplies the font for fontIndex and
        // the current color; fontIndex n loads the same file as grid position n - 1 in the click
        // handler.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                preview.setText("");
                preview.setText(editText.getText().toString());

                if (fontIndex == 1) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 2) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font2.TTF");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 3) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 4) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 5) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 6) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 7) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font7.TTF");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 8) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 9) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 10) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 11) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 12) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 13) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 14) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 15) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 16) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 17) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 18) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 19) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                    preview.setTypeface(currentFont);

                } else if (fontIndex == 20) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    preview.setTypeface(currentFont);
                }
                // Reapplied after each edit, so the preview follows a color picked before the user
                // typed.
                preview.setTextColor(textColor);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageButton colorPicker = textDialog.findViewById(R.id.colorPickerForText);

        // The picker opens on the current color; its callback stores the pick in the static
        // textColor, which later previews and the OK handler use.
        colorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog dialog = new ColorPickerDialog(MainActivity.this, MainActivity.this
                        .getApplicationContext(), textColor, false, new ColorPickerDialog.OnColorPickedListener() {
                    @Override
                    public void onColorPicked(ColorPickerDialog dialog, int color) {
                        textColor = color;
                        preview.setTextColor(textColor);
                    }
                });

                dialog.show();
            }
        });

        final GridView gridView = textDialog.findViewById(R.id.gridView);

        // FontAdapter draws each label in its own font; building the cells also overwrites
        // currentFont, which is why the OK handler reloads the font from fontIndex.
        gridView.setAdapter(new FontAdapter(this, R.layout.custom_spinner, fontNames));
        gridView.setSelected(true);
        // Runs on every layout pass of the grid but only acts while needsColorReset is set.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (needsColorReset) {

                    selectedFontPosition = 0;
                    // The first child view gets the selected color, and selectedFontPosition is
                    // reset to match it.
                    gridView.getChildAt(0).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.DeepSkyBlue));
                    needsColorReset = false;
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Moves the highlight from the previous cell to the tapped one, then loads that
                // cell's font and stores fontIndex = position + 1; position 3, for example, loads
                // font4.ttf and sets fontIndex 4.
                gridView.getChildAt(selectedFontPosition).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.DodgerBlue));
                selectedFontPosition = position;
                gridView.getChildAt(position).setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.DeepSkyBlue));

                // Some positions share a file: 7 loads font3 like position 2, 9 and 13 load font1
                // like position 0, and 19 loads font4 like position 3.
                if (position == 0) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    preview.setTypeface(currentFont);
                    fontIndex = 1;

                } else if (position == 1) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font2.TTF");
                    preview.setTypeface(currentFont);
                    fontIndex = 2;

                } else if (position == 2) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 3;

                } else if (position == 3) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 4;

                } else if (position == 4) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 5;

                } else if (position == 5) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 6;

                } else if (position == 6) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font7.TTF");
                    preview.setTypeface(currentFont);
                    fontIndex = 7;

                } else if (position == 7) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 8;

                } else if (position == 8) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 9;

                } else if (position == 9) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    preview.setTypeface(currentFont);
                    fontIndex = 10;

                } else if (position == 10) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 11;

                } else if (position == 11) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 12;

                } else if (position == 12) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 13;

                } else if (position == 13) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    preview.setTypeface(currentFont);
                    fontIndex = 14;

                } else if (position == 14) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 15;

                } else if (position == 15) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 16;

                } else if (position == 16) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 17;

                } else if (position == 17) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 18;

                } else if (position == 18) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 19;

                } else if (position == 19) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    preview.setTypeface(currentFont);
                    fontIndex = 20;

                }

                preview.setTextColor(textColor);
                preview.invalidate();
            }
        });

        ImageButton ok = textDialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed has no branch for modeFont, so back after adding text goes to the
                // superclass, as when no panel is open.
                panelMode = modeFont;

                // currentFont is loaded again from fontIndex because FontAdapter.buildItemView
                // assigns it for every cell it draws, so once the grid has rendered it may hold a
                // different font than the one chosen.
                if (fontIndex == 1) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");

                } else if (fontIndex == 2) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font2.TTF");

                } else if (fontIndex == 3) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");

                } else if (fontIndex == 4) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");

                } else if (fontIndex == 5) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");

                } else if (fontIndex == 6) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");

                } else if (fontIndex == 7) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font7.TTF");

                } else if (fontIndex == 8) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");

                } else if (fontIndex == 9) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");

                } else if (fontIndex == 10) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");

                } else if (fontIndex == 11) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");

                } else if (fontIndex == 12) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");

                } else if (fontIndex == 13) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");

                } else if (fontIndex == 14) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");

                } else if (fontIndex == 15) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");

                } else if (fontIndex == 16) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");

                } else if (fontIndex == 17) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");

                } else if (fontIndex == 18) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");

                } else if (fontIndex == 19) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");

                } else if (fontIndex == 20) {

                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");

                }

                // These locals shadow the fields of the same name and come from the same display
                // metrics.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;

                // The text sticker is appended to canvasLayout above earlier children, so the
                // delete button removes it before any older sticker.
                final TextStickerView textStickerView = new TextStickerView(MainActivity.this);
                textStickerView.configure(editText.getText().toString(), textColor, currentFont, 100);
                canvasLayout.addView(textStickerView);
                Matrix matrix = new Matrix();
                // Starts the text a quarter of the way across and near mid-height; on 1080 by 1920
                // the integer division gives a translation of 270, 910.
                matrix.setTranslate(screenWidth / 4, screenHeight / 2 - 50);
                textStickerView.setImgMatrix(matrix);
                canvasLayout.invalidate();
                textDialog.dismiss();
            }
        });

        textDialog.show();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size and returns it, or
     * null when view is null or drawing fails; a view that has not been laid out has size 0, and
     * createBitmap rejects that with an exception that is logged here.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Slots without a photo are hidden for the draw so their plus placeholders stay
                // out of the snapshot, then both are made visible again.
                if (!img1.bitmapLoaded)
                    img1.setVisibility(View.INVISIBLE);
                if (!img2.bitmapLoaded)
                    img2.setVisibility(View.INVISIBLE);
                view.draw(canvas);
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Only a hint to the runtime to collect garbage.
        System.gc();
        return bitmap;
    }

    /**
     * Required by the listener interface registered in onCreate; no preference change has any
     * effect here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onThumbnailClick(int position) {
        // The same callback serves the sticker grid and the frame grid. panelMode tells them
        // apart, and the open sticker panel does so when the options toggle has reset panelMode.
        if (panelMode == modeSticker || panelMode != modeFrame && stickersLayout.getVisibility() == View.VISIBLE) {
            // The sticker is a new StickerImageView filling the canvas with MATRIX scaling,
            // decoded at full resolution from the array that matches the grid adapter chosen in
            // onCreate, so a position maps to the sticker shown in its thumbnail.
            StickerImageView imageView = new StickerImageView(getApplicationContext());

            if (LauncherActivity.currentFrameType == 1)
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), stickerImageIds[position]));
            else
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), stickerSheetIds[position]));
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);

            // Added last, so it draws above the photos and earlier stickers and is the first one
            // the delete button removes.
            canvasLayout.addView(imageView);
            canvasLayout.invalidate();

            // Closing the panel and resetting panelMode means the next grid tap is routed afresh
            // by whatever panel sets panelMode next.
            stickersLayout.setVisibility(View.INVISIBLE);
            stickerList.startAnimation(fadeOutAnim);
            panelMode = 0;
        } else {
            // The chosen frame goes into the static fields so a new instance of the screen
            // restores it, then the slots are repositioned for that frame.
            frameIndex = position;
            frameResId = frameIds[position];
            frameLayout.setBackgroundResource(frameResId);

            framesList.startAnimation(fadeOutAnim);
            framesList.setVisibility(View.INVISIBLE);
            updateImageMargins();
            panelMode = 0;
        }
    }

    @Override
    public void onBackPressed() {

        stickersUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.stickers_layout_up);
        stickersDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.stickers_layout_down);
        layoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        layoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        doneDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_down);
        doneUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);

        if (panelMode == modeSticker) {

            stickersLayout.startAnimation(fadeOutAnim);
            stickersLayout.setVisibility(View.INVISIBLE);
            panelMode = 0;
        } else if (panelMode == modeFrame) {

            framesList.startAnimation(fadeOutAnim);
            framesList.setVisibility(View.INVISIBLE);
            panelMode = 0;
        } else if (panelMode == modeOptions) {

            optionsLayout.startAnimation(slideOutAnim);
            optionsLayout.setVisibility(View.INVISIBLE);
            optionsToggle.setBackgroundColor(Color.TRANSPARENT);
            panelMode = 0;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fetches the same default preferences used in onCreate, so the listener registered there
        // is removed as the activity ends.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        System.gc();

    }

    // keeps only the listed sharing apps among those that accept a PNG
    private List<ResolveInfo> getShareTargets() {
        List<ResolveInfo> acts = new ArrayList<>();
        List<ResolveInfo> actList = new ArrayList<>();
        // Only the action and the image/png type decide which activities resolve; the text extra
        // plays no part in matching.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
        intent.setType("image/png");
        PackageManager manager = getPackageManager();
        acts = manager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : acts) {
            String packgeName = info.activityInfo.packageName;
            // Keeps only activities whose package is in this fixed list, in the order the package
            // manager returned them; a package with several matching activities adds one row for
            // each.
            if (packgeName.equals("com.facebook.katana")||packgeName.equals("com.android.bluetooth")
                    ||packgeName.equals("com.google.android.apps.plus")||packgeName.equals("com.android.email")
                    ||packgeName.equals("com.google.android.gm")||packgeName.equals("com.whatsapp")||
                    packgeName.equals("com.instagram.android") ||packgeName.equals("org.telegram.messenger")||
                    packgeName.equals("jp.naver.line.android")||packgeName.equals("com.facebook.orca")||
                    packgeName.equals("com.google.android.apps.messaging")||packgeName.equals("com.bsb.hike")||
                    packgeName.equals("com.yahoo.mobile.client.android.im")||packgeName.equals("com.tencent.mm")||
                    packgeName.equals("com.facebook.lite")||packgeName.equals("kik.android")||
                    packgeName.equals("com.nimbuzz")||packgeName.equals("com.imo.android.imoimbeta")|| packgeName.equals("com.imo.android.imoim")||
                    packgeName.equals("com.bbm")||packgeName.equals("com.google.android.talk") ||
                    packgeName.equals("com.groupme.android")||packgeName.equals("com.skype.raider")||
                    packgeName.equals("com.twitter.android")||packgeName.equals("com.sgiggle.production")||
                    packgeName.equals("com.path")||packgeName.equals("com.sec.chaton")||
                    packgeName.equals("com.futurebits.instamessage.free")||packgeName.equals("com.vkontakte.android")||
                    packgeName.equals("com.groupme.android")||packgeName.equals("com.viber.voip")||
            packgeName.equals("com.lenovo.anyshare.gps")|| packgeName.equals("com.kakao.talk") ||
            packgeName.equals("com.facebook.groups")||
            packgeName.equals("com.snapchat.android")||packgeName.equals("com.tumblr")||
            packgeName.equals("com.google.android.apps.blogger")||packgeName.equals("com.oovoo")||
            packgeName.equals("com.nimbuzz")||packgeName.equals("net.lovoo.android")||
            packgeName.equals("com.jnj.mocospace.android")||packgeName.equals("com.myyearbook.m")) {
                actList.add(info);
            }
        }
        acts.clear();
        return actList;
    }

    /**
     * Captures the canvas on a later main-thread pass, stores it in MediaStore titled Edit Photo,
     * and sends its content Uri to the chosen app through an explicit component, so no chooser
     * appears; a null target leaves the send intent implicit.
     */
    private void shareImage(final ResolveInfo selectedShareTarget) {
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = captureView(canvasLayout);
                if (bitmap != null) {
                    try {
                        // insertImage returns null when the insert fails; Uri.parse then throws,
                        // and the catch below ends the share without a message.
                        Uri pathofBmp = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Edit Photo", null));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "You will definitely have good Photo Editor");
                        if (selectedShareTarget != null) {
                            shareIntent.setComponent(new ComponentName(selectedShareTarget.activityInfo.packageName,
                                    selectedShareTarget.activityInfo.name));
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, pathofBmp);
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the rotation in degrees, 0, 90, 180 or 270, that the EXIF orientation tag of the
     * file at path asks for; a missing tag, flipped or transposed orientations and any read error
     * all give 0.
     */
    public int readExifRotation(Context context, Uri selected_image, String path) {
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(selected_image, null);
            File imageFile = new File(path);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Writes the bitmap as wallpaper.png in the same folder used for gallery saves, replacing the
     * previous copy, and returns its absolute path, or null if writing fails; handleMenuChoice
     * stores that path in preferences.
     */
    protected String saveWallpaperImage(Bitmap bitmap)
    {
        String path = null;
        try
        {
            File root=new File(Environment.getExternalStorageDirectory()+File.separator+"2017 New Year Fireworks");
            root.mkdirs();
            Random generator = new Random();
            int n = 10000;
            n = generator.nextInt(n);
            String fname = "wallpaper.png";
            File file=new File(root, fname);
            if (file.exists ())
                file.delete ();
            try {
                FileOutputStream out=new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                path = file.getAbsolutePath();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch(Exception ex)
        {

        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful gallery pick that carries data; the path lookup runs on a
        // worker thread while a progress dialog blocks the screen, and the decode runs back on the
        // main thread in onPostExecute.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {

            new AsyncTask() {
                public Dialog progressDialog;

                @Override
                protected Object doInBackground(Object[] params) {
                    // The params are the empty String array passed to execute and go unused;
                    // resolvePath reports through the pickedPath field, not through its return
                    // value.
                    return resolvePath((String[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Runs on the main thread, where views may be changed; the result object is
                    // null, and applyResult works from pickedPath instead.
                    applyResult((String) o);
                }

                @Override
                protected void onPreExecute() {
                    // A 300 by 300 dialog that can not be cancelled; applyResult dismisses it at
                    // the end whether or not a photo was loaded.
                    progressDialog = new Dialog(MainActivity.this);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View progbar = inflater.inflate(R.layout.custom_progressbar, null);
                    progressDialog.setContentView(progbar);
                    progressDialog.getWindow().getAttributes().width = 300;
                    progressDialog.getWindow().getAttributes().height = 300;
                    progressDialog.getWindow().setGravity(Gravity.CENTER);
                    progressDialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    TextView tv = progressDialog.findViewById(R.id.textView1);
                    tv.setTypeface(null, Typeface.BOLD);
                    progressDialog.show();
                }

                protected String resolvePath(String... params) {

                    // Asks the content resolver for the DATA column, the file path on disk, of the
                    // picked Uri, and reads it from the first row when a cursor comes back.
                    pickedUri = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(pickedUri, filePathColumn, null, null, null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        pickedPath = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    return null;
                }

                protected void applyResult(String result) {
                    if (pickedPath != null) {
                        Bitmap bitmap = null;
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first pass reads only the dimensions without allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(pickedPath, options);
                            int width = options.outWidth;
                            int height = options.outHeight;
                            options.inJustDecodeBounds = false;
                            // Images over 3000 pixels on the longer side get a sample size of that
                            // side divided by 1000, raised by one if the result still exceeds
                            // 1000. Example: 4000 gives 4 and 4000/4 = 1000, so 4 stays; 4500
                            // gives 4 and 4500/4 = 1125, so it becomes 5. The decoder may round
                            // the size down to a power of two; smaller images decode at full size.
                            if (Math.max(width, height) > 3000) {

                                options.inSampleSize = Math.max(width, height) / 1000;

                                int inSampleSize = Math.max(width, height) / options.inSampleSize;

                                if (inSampleSize > 1000)
                                    options.inSampleSize++;

                            } else {

                                options.inSampleSize = 1;

                            }

                            try {

                                // An OutOfMemoryError here leaves bitmap null, and the slot stays
                                // empty.
                                bitmap = BitmapFactory.decodeFile(pickedPath, options);

                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Rotates the decoded pixels by the EXIF angle with filtering, so the
                            // photo appears upright in its slot.
                            int rotation = readExifRotation(MainActivity.this, pickedUri, pickedPath);

                            Matrix matrix = new Matrix();

                            matrix.postRotate(rotation);
                            if (bitmap != null)
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


                        } catch (OutOfMemoryError outOfMem) {
                            outOfMem.printStackTrace();
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }

                        // Fills the pending slot: stores the bitmap, marks it loaded, drops the
                        // picker listener and switches to match-parent params; the delete button
                        // undoes each of these steps.
                        if (bitmap != null) {
                            if (pendingSlot == 1) {
                                img1.setImageBitmap(bitmap);
                                img1.bitmapLoaded = true;
                                img1.setOnClickListener(null);
                                img1.setLayoutParams(fullParams);
                            }
                            if (pendingSlot == 2) {
                                img2.setImageBitmap(bitmap);
                                img2.bitmapLoaded = true;
                                img2.setOnClickListener(null);
                                img2.setLayoutParams(fullParams);
                            }
                        }
                    }
                    progressDialog.dismiss();
                }
            }.execute(new String[0]);
        }
    }

    /**
     * Grid adapter for the font dialog; every call inflates a fresh cell without reusing
     * convertView and labels it from fontNames in the font for its position, using the same file
     * mapping as the grid's click handler.
     */
    class FontAdapter extends ArrayAdapter<String> {

        public FontAdapter(Context context, int resource, String[] objects) {

            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItemView(position, parent);
        }

        public View buildItemView(int position, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
            TextView textView = view.findViewById(R.id.gridbutton);
            // The label comes from the outer fontNames field, not from the array passed to the
            // constructor; in showTextDialog they are the same array.
            textView.setText(fontNames[position]);
            textView.setTextSize(14f);
            // Assigns the shared currentFont field as a side effect, so the last cell drawn
            // decides its value until the OK handler reloads it.
            switch (position) {

                case 0:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    textView.setTypeface(currentFont);
                    break;
                case 1:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font2.TTF");
                    textView.setTypeface(currentFont);
                    break;
                case 2:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 3:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 4:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 5:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 6:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font7.TTF");
                    textView.setTypeface(currentFont);
                    break;
                case 7:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 8:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 9:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    textView.setTypeface(currentFont);
                    break;
                case 10:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 11:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 12:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 13:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font1.TTF");
                    textView.setTypeface(currentFont);
                    break;
                case 14:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 15:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 16:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 17:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 18:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                    textView.setTypeface(currentFont);
                    break;
                case 19:
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    textView.setTypeface(currentFont);
                    break;
            }


            return view;
        }
    }

}
