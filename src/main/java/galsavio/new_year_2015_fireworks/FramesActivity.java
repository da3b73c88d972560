/*
 * Shows a two-column grid of photo frames for one category chosen by the "from" extra. The grid
 * holds the bundled drawables first, then frame files already saved in a per-category folder, then
 * frames still to be downloaded, each tagged "Free" or "Unlock", with two native-ad slots inserted
 * at fixed indices. onCreate picks the arrays and folder, FrameListLoadTask builds the id maps and
 * lists, and populateAdapter creates the adapter. A tap arrives in report: an available frame
 * opens the photo picker and then FramesSelectedActivity, while a missing frame leads through a
 * confirm or rewarded-video dialog to FrameDownloadTask. Every rebuild after that reuses the ad
 * holders and copies the adapter's items back into frameItems, so the two lists match. A separate
 * floating button shows an icon ad that expands into a popup.
 */
package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.adapters.FrameAdapter;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import com.shashank.sony.fancytoastlib.FancyToast;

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
 * Grid positions count the two ad slots, but selectedPosition for an available frame does not, so
 * code that moves between the two must subtract the slots that come before. Download paths use the
 * raw grid position instead.
 */
public class FramesActivity extends AppCompatActivity implements NativeAdManager.OnClosePopupListener, ColorMath {
    private RecyclerView framesView;
    /**
     * Download URLs, paired by index with frameIds. The name after the last slash of entry i is
     * what refreshMissingFrames looks for on disk, and urlById maps frame id i to this URL.
     */
    private String[] frameUrls;
    /**
     * Drawable ids for the frames that may still need downloading. Their Integer values are both
     * the keys of the two maps and the values held by grid items for missing frames.
     */
    private Integer[] frameIds;
    /**
     * Set by downloadFrame just before each download and used by FrameDownloadTask as the parent
     * directory of the saved file.
     */
    private File folderFile;
    private FrameAdapter frameAdapter;
    /**
     * frameDialog confirms a free download, watchVideoDialog offers a rewarded video for other
     * frames, and loadingDialog appears when no rewarded ad is ready yet.
     */
    private Dialog frameDialog, watchVideoDialog;
    Dialog loadingDialog;
    private FrameDownloadTask frameDownloadTask;
    private FrameListLoadTask frameListTask;
    /**
     * Absolute paths of the png and jpg files in folderPath, in sorted order. loadLocalFrames
     * replaces it with a new list on every call.
     */
    private ArrayList<String> framePaths;
    /**
     * Ids from frameIds whose file is not yet in folderPath, kept in frameIds order. It is created
     * once in onCreate and cleared at the start of each refresh.
     */
    private ArrayList<Integer> missingFrameIds;
    /**
     * The item list in grid order: bundled frames, local files, then missing frames, with the two
     * ad slots inserted. After every rebuild it is refilled from the adapter's items so both hold
     * the same entries.
     */
    private final ArrayList<ValueHolder> frameItems = new ArrayList<>();
    /**
     * Maps a frame id, written as its decimal string, to its download URL. The string key matches
     * what FrameDownloadTask gets from getValue().toString() on a missing-frame item.
     */
    private final HashMap<String, String> urlById = new HashMap<>();
    /**
     * Maps a frame id to "Free" or "Unlock", alternating by index in frameIds. The value becomes
     * the status of each missing-frame item and is read back in report.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, String> frameTypeById = new HashMap<>();
    private NativeAdManager adManager;
    private FrameLayout popupHolder;
    private RelativeLayout adContainer, totalLayout;
    private Animation scaleAnimation;
    private TextView adHint;
    /**
     * The one thumbnail ad kept for the popup. A newly loaded ad destroys the previous one, and
     * onDestroy destroys the last.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Bundled frames for the category, eight of them. They are placed first in every rebuilt list,
     * before local and missing frames, with the first ad slot at index 6 falling among them.
     */
    private Integer[] imageIds;
    /**
     * Read by report to decide whether the frame just below frameId opens the picker without an
     * interstitial. It is cleared when the user agrees to watch a video.
     */
    boolean skipAdFlag;
    /**
     * Index of the chosen frame. For an available frame it is an index with the ad slots removed,
     * and it is passed to FramesSelectedActivity; for a frame to download it is the raw grid
     * position used by downloadFrame.
     */
    int selectedPosition;
    /**
     * Spinner shared by both tasks. Each task shows it only if it is not already up and dismisses
     * it in onPostExecute.
     */
    private LoadingDialog progressIndicator;
    private ImageView popupImage;
    private String folderPath, category;
    /**
     * firstAdPosition and secondAdPosition are indices of the ad slots in the final list. adCount
     * is the 0 or 1 from computeAdOffset that is added into the item count.
     */
    private int firstAdPosition, secondAdPosition, adCount;
    /**
     * adPopupShown blocks reopening the popup ad until it is closed. resultProcessStarted marks
     * that FramesSelectedActivity was launched and its result is still pending. activityResult,
     * restored from saved state, makes the next result from that screen be ignored once.
     */
    private boolean adPopupShown = false, resultProcessStarted, activityResult;
    private LinearLayout popupButton;
    /**
     * RecyclerView layout state from a saved instance. It is applied only after the adapter is
     * attached in populateAdapter.
     */
    private Parcelable scrollState;
    /**
     * Bundled frame drawables, eight per category, used as imageIds. frameDrawables is the set
     * chosen for the flower category.
     */
    private final Integer[] frameDrawables = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3,
            R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8};
    private final Integer[] birthdayDrawables = {R.drawable.birthday_1, R.drawable.birthday_2, R.drawable.birthday_3,
            R.drawable.birthday_4, R.drawable.birthday_5, R.drawable.birthday_6, R.drawable.birthday_7, R.drawable.birthday_8};
    private final Integer[] loveDrawables = {R.drawable.love_1, R.drawable.love_2, R.drawable.love_3,
            R.drawable.love_4, R.drawable.love_5, R.drawable.love_6, R.drawable.love_7, R.drawable.love_8};
    private final Integer[] morningDrawables = {R.drawable.morning_1, R.drawable.morning_2, R.drawable.morning_3,
            R.drawable.morning_4, R.drawable.morning_5, R.drawable.morning_6, R.drawable.morning_7, R.drawable.morning_8};
    private final Integer[] funnyDrawables = {R.drawable.funny_1, R.drawable.funny_2, R.drawable.funny_3,
            R.drawable.funny_4, R.drawable.funny_5, R.drawable.funny_6, R.drawable.funny_7, R.drawable.funny_8};
    private final Integer[] hoardingDrawables = {R.drawable.hoarding_1, R.drawable.hoarding_2, R.drawable.hoarding_3,
            R.drawable.hoarding_4, R.drawable.hoarding_5, R.drawable.hoarding_6, R.drawable.hoarding_7, R.drawable.hoarding_8};
    private final Integer[] weddingDrawables = {R.drawable.wedding_1, R.drawable.wedding_2, R.drawable.wedding_3,
            R.drawable.wedding_4, R.drawable.wedding_5, R.drawable.wedding_6, R.drawable.wedding_7, R.drawable.wedding_8};
    private final Integer[] creativeDrawables = {R.drawable.creative_1, R.drawable.creative_2, R.drawable.creative_3,
            R.drawable.creative_4, R.drawable.creative_5, R.drawable.creative_6, R.drawable.creative_7, R.drawable.creative_8};


    /**
     * Downloadable frame ids, twelve per category, paired by index with the twelve URLs of the
     * same category. onCreate uses them as frameIds.
     */
    private final Integer[] flowerDrawables = {R.drawable.flower_offline9, R.drawable.flower_offline10, R.drawable.flower_offline11,
            R.drawable.flower_offline12, R.drawable.flower_offline13, R.drawable.flower_offline14, R.drawable.flower_offline15,
            R.drawable.flower_offline16, R.drawable.flower_offline17, R.drawable.flower_offline18, R.drawable.flower_offline19, R.drawable.flower_offline20};
    private final Integer[] birthdayOfflineIds = {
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
            R.drawable.birthday_offline20};
    private final Integer[] loveOfflineIds = {
            R.drawable.love_offline9,
            R.drawable.love_offline10,
            R.drawable.love_offline11,
            R.drawable.love_offline12,
            R.drawable.love_offline13,
            R.drawable.love_offline14,
            R.drawable.love_offline15,
            R.drawable.love_offline16,
            R.drawable.birthday_offline17,
            R.drawable.love_offline18,
            R.drawable.love_offline19,
            R.drawable.love_offline20
    };
    private final Integer[] morningOfflineIds = {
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
            R.drawable.morning_offline20
    };
    private final Integer[] funnyOfflineIds = {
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
            R.drawable.funny_offline20
    };
    private final Integer[] hoardingOfflineIds = {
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
            R.drawable.hoarding_offline20
    };
    private final Integer[] weddingOfflineIds = {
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
            R.drawable.wedding_offline20
    };
    private final Integer[] creativeOfflineIds = {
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
            R.drawable.creative_offline20
    };
    /**
     * Download URLs, twelve per category. Each ends in the file name that is saved to, and looked
     * for in, the category folder.
     */
    private final String[] goodmorningUrls = {
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_9.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_10.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_11.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_12.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_13.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_14.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_15.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_16.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_17.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_18.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_19.png",
            "https://frames.example/photoframes/goodmorning_photoframes/goodmorning_20.png"};
    private final String[] funnyUrls = {
            "https://frames.example/photoframes/funny_photoframes/funny_9.png",
            "https://frames.example/photoframes/funny_photoframes/funny_10.png",
            "https://frames.example/photoframes/funny_photoframes/funny_11.png",
            "https://frames.example/photoframes/funny_photoframes/funny_12.png",
            "https://frames.example/photoframes/funny_photoframes/funny_13.png",
            "https://frames.example/photoframes/funny_photoframes/funny_14.png",
            "https://frames.example/photoframes/funny_photoframes/funny_15.png",
            "https://frames.example/photoframes/funny_photoframes/funny_16.png",
            "https://frames.example/photoframes/funny_photoframes/funny_17.png",
            "https://frames.example/photoframes/funny_photoframes/funny_18.png",
            "https://frames.example/photoframes/funny_photoframes/funny_19.png",
            "https://frames.example/photoframes/funny_photoframes/funny_20.png"};
    private final String[] hoardingUrls = {
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_9.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_10.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_11.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_12.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_13.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_14.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_15.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_16.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_17.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_18.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_19.png",
            "https://frames.example/photoframes/hoarding_photoframes/hoarding_20.png"};
    private final String[] weddingUrls = {
            "https://frames.example/photoframes/wedding_photoframes/wedding_9.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_10.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_11.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_12.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_13.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_14.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_15.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_16.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_17.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_18.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_19.png",
            "https://frames.example/photoframes/wedding_photoframes/wedding_20.png"};
    private final String[] creativeUrls = {
            "https://frames.example/photoframes/creative_photoframes/creative_9.png",
            "https://frames.example/photoframes/creative_photoframes/creative_10.png",
            "https://frames.example/photoframes/creative_photoframes/creative_11.png",
            "https://frames.example/photoframes/creative_photoframes/creative_12.png",
            "https://frames.example/photoframes/creative_photoframes/creative_13.png",
            "https://frames.example/photoframes/creative_photoframes/creative_14.png",
            "https://frames.example/photoframes/creative_photoframes/creative_15.png",
            "https://frames.example/photoframes/creative_photoframes/creative_16.png",
            "https://frames.example/photoframes/creative_photoframes/creative_17.png",
            "https://frames.example/photoframes/creative_photoframes/creative_18.png",
            "https://frames.example/photoframes/creative_photoframes/creative_19.png",
            "https://frames.example/photoframes/creative_photoframes/creative_20.png"};
    private final String[] flowerUrls = {
            "https://frames.example/photoframes/flower_photoframes/flower_9.png",
            "https://frames.example/photoframes/flower_photoframes/flower_10.png",
            "https://frames.example/photoframes/flower_photoframes/flower_11.png",
            "https://frames.example/photoframes/flower_photoframes/flower_12.png",
            "https://frames.example/photoframes/flower_photoframes/flower_13.png",
            "https://frames.example/photoframes/flower_photoframes/flower_14.png",
            "https://frames.example/photoframes/flower_photoframes/flower_15.png",
            "https://frames.example/photoframes/flower_photoframes/flower_16.png",
            "https://frames.example/photoframes/flower_photoframes/flower_17.png",
            "https://frames.example/photoframes/flower_photoframes/flower_18.png",
            "https://frames.example/photoframes/flower_photoframes/flower_19.png",
            "https://frames.example/photoframes/flower_photoframes/flower_20.png"};

    private final String[] birthdayUrls = {
            "https://frames.example/photoframes/birthday_photoframes/birthday_9.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_10.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_11.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_12.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_13.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_14.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_15.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_16.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_17.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_18.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_19.png",
            "https://frames.example/photoframes/birthday_photoframes/birthday_20.png"};
    private final String[] loveUrls = {
            "https://frames.example/photoframes/love_photoframes/love_9.png",
            "https://frames.example/photoframes/love_photoframes/love_10.png",
            "https://frames.example/photoframes/love_photoframes/love_11.png",
            "https://frames.example/photoframes/love_photoframes/love_12.png",
            "https://frames.example/photoframes/love_photoframes/love_13.png",
            "https://frames.example/photoframes/love_photoframes/love_14.png",
            "https://frames.example/photoframes/love_photoframes/love_15.png",
            "https://frames.example/photoframes/love_photoframes/love_16.png",
            "https://frames.example/photoframes/love_photoframes/love_17.png",
            "https://frames.example/photoframes/love_photoframes/love_18.png",
            "https://frames.example/photoframes/love_photoframes/love_19.png",
            "https://frames.example/photoframes/love_photoframes/love_20.png"};


    /**
     * Wires the floating ad button and its popup, then starts loading the icon ad that fills the
     * button. It needs totalLayout already found, because its visibility is set here.
     */
    private void setupPopupAd() {
        try {
            popupButton = findViewById(R.id.popupButton);
            popupHolder = findViewById(R.id.popup_holder);
            adContainer = findViewById(R.id.layoutContainer);
            // Background fallback chain: first the resource itself. If that runs out of memory, a
            // copy decoded at inSampleSize 2 (half width and half height) is used. If that decode
            // also fails, the container gets plain white.
            try {
                adContainer.setBackgroundResource(R.drawable.native_ad_bg);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                try {
                    final Bitmap bitmap = decodeResourceSafe(R.drawable.native_ad_bg, 1);
                    if (bitmap != null) {
                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        adContainer.setBackground(bitmapDrawable);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    adContainer.setBackgroundColor(getResources().getColor(R.color.White));
                }catch (Exception e) {
                    e.printStackTrace();
                    adContainer.setBackgroundColor(getResources().getColor(R.color.White));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
            popupImage = findViewById(R.id.popUpImageView);
            adHint = findViewById(R.id.ad_hint);
            NativeAdManager manager = NativeAdManager.getInstance();
            // The popup container starts hidden while the grid layout is shown.
            adContainer.setVisibility(View.INVISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            // The first click swaps the grid for the popup and inflates the kept nativeAd, with a
            // close control, into popupHolder. The pulse animation is stopped and the button
            // disabled while the popup is up. adPopupShown ignores further clicks until
            // hideAdPopup or the back key resets it.
            popupButton.setOnClickListener(v -> {
                try {
                    if (!adPopupShown) {
                        scaleAnimation.cancel();
                        scaleAnimation.reset();
                        popupButton.clearAnimation();
                        popupButton.setVisibility(View.INVISIBLE);
                        popupButton.setEnabled(false);
                        adContainer.setVisibility(View.VISIBLE);
                        totalLayout.setVisibility(View.GONE);
                        adPopupShown = true;
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            if (manager != null) {
                                manager.inflateAdWithCloseIntoLayout(FramesActivity.this, popupHolder, nativeAd);
                            }
                        } else {
                            totalLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Infinite repeat is set before loadThumbnailAd runs, because that is where the
            // animation starts once an icon ad arrives.
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            loadThumbnailAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds framePaths from the category folder, creating the folder when it is missing. Files
     * are sorted with FileNameComparator and kept only if their name ends with png or jpg. An
     * empty or unlistable folder leaves the list empty, and exceptions are only printed.
     */
    private void loadLocalFrames() {
        framePaths = new ArrayList<>();
        framePaths.clear();
        try {
            final File localFolder = new File(folderPath);
            if (!localFolder.exists()) {
                localFolder.mkdirs();
            }
            final File[] images = localFolder.listFiles();
            if (images != null && images.length > 0) {
                Arrays.sort(images, FileNameComparator.INSTANCE);
                for (File image : images) {
                    final String fileName = image.getName();
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        framePaths.add(image.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * This ColorMath method ignores all four arguments and returns 0.
     */
    @Override
    public int computeArgb(int frameId, int frameColor, int reportedAlpha, int totalFrames) {
        return 0;
    }

    /**
     * Starts FrameDownloadTask for a grid position, counted with the ad slots, after making sure
     * the category folder exists. Without a network it only shows a No Internet toast. The
     * position is sent to the task as a string and parsed back there.
     */
    final void downloadFrame(int position) {
        // folderFile has to be set before the task runs, because the task builds its output file
        // under it.
        folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            frameDownloadTask = new FrameDownloadTask();
            frameDownloadTask.execute(String.valueOf(position));
        } else {
            FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }
    /**
     * Returns margin unchanged; frameId and opacity are not used.
     */
    @Override
    public int computeAlpha(int frameId, int margin, int opacity) {
        return margin;
    }

    /**
     * Count passed to FrameAdapter.setStyle: the constant 9, plus the number of local files, plus
     * adCount. With 3 local frames and adCount 0 this gives 12. Downloads and saved results then
     * scroll to position 11, one less than the count.
     */
    private int computeItemCount() {
        final int localFrameCount = framePaths.size();
        return 9 + localFrameCount + adCount;
    }

    /**
     * Takes the bitmap from the ad's icon, or returns null when the ad has no icon or the icon has
     * no drawable. The drawable is cast to BitmapDrawable, so another drawable type throws
     * ClassCastException, which the catch in loadThumbnailAd absorbs.
     */
    private Bitmap getIconBitmap(UnifiedNativeAd ad) {
        final NativeAd.Image icon = ad.getIcon();
        if (icon == null) {
            return null;
        }
        final Drawable drawable = icon.getDrawable();
        if (drawable == null) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Gives 0 while there are six or fewer local frames, and 1 from seven on: 6 paths give 0 and 7
     * give 1. Callers store the result in adCount before reading computeItemCount.
     */
    private int computeAdOffset() {
        if (framePaths.size() <= 6) {
            return 0;
        }
        return 1;
    }

    /**
     * Opens PhotoSelectionActivity with request code 115, which onActivityResult matches to read
     * the chosen image. Launch errors are only printed; a NullPointerException also shows an error
     * toast on the UI thread.
     */
    private void openPhotoPicker() {
        try {
            startActivityForResult(new Intent(getApplicationContext(), PhotoSelectionActivity.class), 115);
        } catch (NullPointerException e) {
            e.printStackTrace();
            runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "Error! Please go back and come again", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a native ad for one grid slot. When the ad arrives, it is stored in the ValueHolder
     * at that index and the adapter redraws that item. The index is fixed when the request is
     * made, so the ad goes to whatever item sits at that index when the callback runs. Lookup
     * errors are only printed.
     */
    private void loadNativeAd(int position) {
        final AdLoader loader = new AdLoader.Builder(getApplicationContext(), getString(R.string.frames_native_id))
                .forUnifiedNativeAd(e -> {
                    try {
                        ValueHolder holder = frameItems.get(position);
                        holder.setValue(e);
                        frameAdapter.updateItem(position, holder);
                        frameItems.set(position, holder);
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }).build();
        loader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a native ad for the floating button. If the ad has an icon, the icon is shown with the
     * hint and the button pulses. Otherwise the bundled ad drawable is shown and run as an
     * AnimationDrawable with no pulse. It is called at setup and again each time the popup closes.
     */
    private void loadThumbnailAd() {
        try {
            final AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), getString(R.string.thumb_native_id))
                    .forUnifiedNativeAd(unifiedNativeAd -> {
                        //Handle loaded ads
                        try {
                            //Handle ad icon
                            final Bitmap adBitmap = getIconBitmap(unifiedNativeAd);
                            if (adBitmap != null) {
                                popupImage.setImageBitmap(adBitmap);
                                adHint.setVisibility(View.VISIBLE);
                                popupButton.startAnimation(scaleAnimation);
                            } else {
                                try {
                                    popupImage.setImageResource(R.drawable.ad);
                                } catch (OutOfMemoryError error) {
                                    // If the bundled drawable is too large for memory, it is
                                    // decoded at inSampleSize 2 instead.
                                    final Bitmap bitmap = decodeResourceSafeAlt(R.drawable.ad, 1);
                                    popupImage.setImageBitmap(bitmap);
                                    error.printStackTrace();
                                }
                                popupButton.clearAnimation();
                                adHint.setVisibility(View.GONE);
                                final AnimationDrawable animationDrawable = (AnimationDrawable) popupImage.getDrawable();
                                animationDrawable.start();
                            }
                            // isDestroyed needs API 17, so older devices check only isFinishing
                            // and isChangingConfigurations. In any of these states the new ad is
                            // destroyed and not kept.
                            boolean activityHasBeenDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                activityHasBeenDestroyed = isDestroyed();
                            }
                            if (activityHasBeenDestroyed || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // Destroy the previously loaded ad before keeping the new one.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            // The button is shown and enabled only here, once nativeAd holds an ad
                            // for the popup to inflate.
                            popupButton.setVisibility(View.VISIBLE);
                            popupButton.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills missingFrameIds with the ids whose file is not in the category folder. For each URL,
     * the part after the last slash is compared with every file name. A URL ending love_9.png
     * counts as present only if a file named exactly love_9.png exists. A missing or empty folder
     * marks every id as missing.
     */
    private void refreshMissingFrames() {
        try {
            missingFrameIds.clear();
            boolean isFrameAvailable = false;
            final File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            final File[] files = folder.listFiles();
            if (files != null && files.length != 0) {
                for (int index = 0; index < frameUrls.length; index++) {
                    for (File file : files) {
                        final String url = frameUrls[index].substring(frameUrls[index].lastIndexOf("/") + 1);
                        final String name = file.getName();
                        if (url.equals(name)) {
                            isFrameAvailable = true;
                            break;
                        }
                    }
                    if (!isFrameAvailable) {
                        missingFrameIds.add(frameIds[index]);
                    } else {
                        // The flag is reset after each match so the next URL starts out unmatched.
                        isFrameAvailable = false;
                    }
                }
            } else {
                Collections.addAll(missingFrameIds, frameIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first full grid: bundled drawables, local file paths, then missing ids with their
     * Free or Unlock status, followed by two empty ad slots. It creates the adapter, fills both
     * slots from a cached ad if NativeAdManager has one, requests a fresh ad for each slot, and
     * attaches a two-column layout.
     */
    private void populateAdapter() {
        try {
            NativeAdHolder holder = adManager.getFramesAd();
            frameItems.clear();
            for (Integer integer : imageIds) {
                final ValueHolder frameModel = new ValueHolder();
                frameModel.setValue(integer);
                frameItems.add(frameModel);
            }
            for (int index = 0; index < framePaths.size(); index++) {
                final ValueHolder frameModel = new ValueHolder();
                frameModel.setValue(framePaths.get(index));
                frameItems.add(frameModel);
            }
            for (int index = 0; index < missingFrameIds.size(); index++) {
                final Integer frameId = missingFrameIds.get(index);
                final String frameType = frameTypeById.get(frameId);
                final ValueHolder frameModel = new ValueHolder();
                frameModel.setValue(frameId);
                frameModel.setStatus(frameType);
                frameItems.add(frameModel);
            }
            ValueHolder firstAdItem = new ValueHolder();
            ValueHolder secondAdItem = new ValueHolder();
            // The first insert shifts everything after it, so secondAdPosition already counts the
            // first slot. With 8 bundled, 0 local and 12 missing items the list has 20 entries;
            // inserting at 6 and then at 15 gives 22, with eight frames between the two slots.
            frameItems.add(firstAdPosition, firstAdItem);
            frameItems.add(secondAdPosition, secondAdItem);
            // adCount must be updated here, before computeItemCount is read for setStyle.
            adCount = computeAdOffset();
            frameAdapter = new FrameAdapter(FramesActivity.this, FramesActivity.this, "SQUARE", 600,
                    600);
            frameAdapter.setItems(frameItems);
            frameAdapter.setStyle(computeItemCount());
            // Both slots get the same cached ad for now. The loadNativeAd calls below replace each
            // one with its own ad when it arrives.
            if (holder != null) {
                firstAdItem.setValue(holder.getAd());
                secondAdItem.setValue(holder.getAd());
                frameItems.set(firstAdPosition, firstAdItem);
                frameAdapter.updateItem(firstAdPosition, firstAdItem);
                frameItems.set(secondAdPosition, secondAdItem);
                frameAdapter.updateItem(secondAdPosition, secondAdItem);
            }
            loadNativeAd(firstAdPosition);
            loadNativeAd(secondAdPosition);
            framesView.setHasFixedSize(true);
            // Two columns. Each position's span comes from the adapter's item type, so full-width
            // items take both columns.
            GridLayoutManager manager = new GridLayoutManager(FramesActivity.this, 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = frameAdapter.getItemType(position);

                    return switch (type) {
                        case 2226 -> 2;   // full width
                        case 2126 -> 1; // grid
                        default -> -1;
                    };
                }
            });
            framesView.setLayoutManager(manager);
            framesView.setAdapter(frameAdapter);
            // Saved scroll state is restored only after the adapter is attached, so the layout has
            // items to place.
            if (scrollState != null) {
                manager.onRestoreInstanceState(scrollState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a resource at inSampleSize 2 to the power pow: pow 1 gives 2 and pow 2 gives 4, each
     * step halving width and height. On OutOfMemoryError it calls itself with pow raised by one.
     */
    private Bitmap decodeResourceSafe(int currentResourceId, int pow) {
        Bitmap thumbnail = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, pow);
            thumbnail = BitmapFactory.decodeResource(getResources(), currentResourceId, options);
        } catch (OutOfMemoryError e) {
            decodeResourceSafe(currentResourceId, pow + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    /**
     * Stream version of the same sampled decode: inSample 1 gives inSampleSize 2. On
     * OutOfMemoryError it calls itself with the same stream and inSample raised by one.
     */
    private Bitmap decodeStreamSafe(final InputStream stream, int inSample) {
        Bitmap decodedBitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, inSample);
            decodedBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (OutOfMemoryError e) {
            decodeStreamSafe(stream, inSample + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedBitmap;
    }

    /**
     * Same sampled resource decode as decodeResourceSafe; it is used for the fallback popup image
     * in loadThumbnailAd.
     */
    private Bitmap decodeResourceSafeAlt(final int currentResourceId, int inSample) {
        Bitmap decodedBitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, inSample);
            decodedBitmap = BitmapFactory.decodeResource(getResources(), currentResourceId, options);
        } catch (OutOfMemoryError e) {
            decodeResourceSafeAlt(currentResourceId, inSample + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedBitmap;
    }

    /**
     * Shows the LOADING indicator, fills urlById and frameTypeById, and builds both frame lists in
     * doInBackground. onPostExecute then dismisses the indicator and builds the grid with
     * populateAdapter.
     */
    private class FrameListLoadTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onError(Exception e) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressIndicator != null && !progressIndicator.isShowing()) {
                progressIndicator.setLabel("LOADING...", getResources().getColor(R.color.grey_600));
                progressIndicator.show();
            }
        }

        @Override
        protected String doInBackground(String param) {
            try {
                // frameIds and frameUrls are walked together, so they must have the same length.
                // Index 0 maps to the first URL and is Free, index 1 is Unlock, and index 2 is
                // Free again.
                for (int index = 0; index < frameIds.length; index++) {
                    urlById.put(frameIds[index].toString(), frameUrls[index]);
                    if (index % 2 == 0) {
                        frameTypeById.put(frameIds[index], "Free");
                    } else {
                        frameTypeById.put(frameIds[index], "Unlock");
                    }
                }
                // The maps are filled before the lists, so populateAdapter can look up the status
                // of every missing id.
                loadLocalFrames();
                refreshMissingFrames();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressIndicator != null && progressIndicator.isShowing()) {
                    progressIndicator.dismiss();
                }
                populateAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one frame, saves it as a PNG under folderFile, and builds a new item list in
     * pendingFrames for onPostExecute to apply. A null bitmap, from a failure or a cancelled task,
     * ends in the No Internet toast.
     */
    private class FrameDownloadTask extends BackgroundTask<String, Bitmap, Bitmap> {
        private File outputFile = null;
        /**
         * Filled by collectFrames only after a frame is saved, and cleared at the end of every
         * onPostExecute.
         */
        private final ArrayList<ValueHolder> pendingFrames = new ArrayList<>();
        @Override
        protected void onError(Exception e) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressIndicator != null && !progressIndicator.isShowing()) {
                    progressIndicator.setLabel("DOWNLOADING...", getResources().getColor(R.color.grey_600));
                    progressIndicator.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String position) {
            final int currentFrameId = Integer.parseInt(position);
            Bitmap bitmap = null;
            InputStream stream = null;
            FileOutputStream fileOutput = null;
            try {
                // The position indexes frameItems, which include the ad slots. A missing-frame
                // item's value is its frame id, and the id's string form is the urlById key that
                // yields the URL.
                final URL url = new URL(urlById.get(frameItems.get(currentFrameId).getValue().toString()));
                final String filePath = url.getPath();
                String fileName = null;
                if (filePath != null) {
                    // The name keeps its leading slash, as in /love_9.png, and is joined under
                    // folderFile. The saved file therefore has the same name that
                    // refreshMissingFrames looks for.
                    fileName = filePath.substring(filePath.lastIndexOf('/'));
                }
                if (fileName != null) {
                    outputFile = new File(folderFile, fileName);
                }
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                stream = connection.getInputStream();
                // A cancelled task skips decoding and saving and returns null.
                if (!isCancelled()) {
                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError the same stream is passed to decodeStreamSafe at
                        // inSampleSize 2.
                        bitmap = decodeStreamSafe(stream, 1);
                        e.printStackTrace();
                    }
                    if (outputFile != null && bitmap != null) {
                        fileOutput = new FileOutputStream(outputFile);
                    }
                    if (bitmap != null && fileOutput != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
                    }
                    if (fileOutput != null) {
                        fileOutput.flush();
                        fileOutput.close();
                    }
                    if (outputFile != null) {
                        new MediaScanner(FramesActivity.this, outputFile.getAbsolutePath());
                    }
                    // The list is rebuilt only when a bitmap was decoded and a target file exists;
                    // otherwise pendingFrames stays empty and onPostExecute makes no update.
                    if (outputFile != null && bitmap != null) {
                        collectFrames();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        /**
         * Rebuilds the list in the same order as populateAdapter. The folder is reread first, so
         * the new file moves from the missing part into the local part. The holders already at the
         * two ad positions are reused, so ads already shown stay in place.
         */
        private void collectFrames() {
            try {
                loadLocalFrames();
                refreshMissingFrames();
                ValueHolder firstHolder = frameItems.get(firstAdPosition);
                ValueHolder secondHolder = frameItems.get(secondAdPosition);
                for (Integer integer : imageIds) {
                    final ValueHolder frameModel = new ValueHolder();
                    frameModel.setValue(integer);
                    pendingFrames.add(frameModel);
                }
                for (int index = 0; index < framePaths.size(); index++) {
                    final ValueHolder frameModel = new ValueHolder();
                    frameModel.setValue(framePaths.get(index));
                    pendingFrames.add(frameModel);
                }
                for (int index = 0; index < missingFrameIds.size(); index++) {
                    final Integer frameId = missingFrameIds.get(index);
                    final String frameType = frameTypeById.get(frameId);
                    final ValueHolder frameModel = new ValueHolder();
                    frameModel.setValue(frameId);
                    frameModel.setStatus(frameType);
                    pendingFrames.add(frameModel);
                }
                pendingFrames.add(firstAdPosition, firstHolder);
                pendingFrames.add(secondAdPosition, secondHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With a bitmap and a rebuilt list, the adapter diffs to the new items, adCount and the
         * item count are recomputed, and the grid scrolls to the last item. frameItems then copies
         * the adapter's items so the two lists match.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                if (progressIndicator != null && progressIndicator.isShowing()) {
                    progressIndicator.dismiss();
                }
                if (result != null && pendingFrames.size() > 0) {
                    frameAdapter.updateItemsWithDiff(pendingFrames);
                    adCount = computeAdOffset();
                    final int itemCount = computeItemCount();
                    frameAdapter.setStyle(itemCount);
                    frameAdapter.setSelectable(true);
                    framesView.scrollToPosition(itemCount - 1);
                    frameItems.clear();
                    frameItems.addAll(frameAdapter.getItems());
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
                // Clearing here, and in the catch, keeps a later run of this task from appending
                // to old items.
                pendingFrames.clear();
            } catch (Exception e) {
                e.printStackTrace();
                pendingFrames.clear();
            }
        }
    }

    /**
     * Shows the video-loading dialog used when no rewarded ad is ready. The layout is inflated
     * again on each call, the window is made transparent and 90 percent of the display width (972
     * px on a 1080 px wide screen), and the spinner is tinted.
     */
    private void showLoadingDialog() {
        try {
            final int displayWidth = getResources().getDisplayMetrics().widthPixels;
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                // From API 30 the status bar is hidden through the activity window's insets
                // controller; earlier versions set the fullscreen flag on the dialog's own window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowInsetsController insetsController = getWindow().getInsetsController() ;
                    if(insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View contentView = inflater.inflate(R.layout.load_video, null, false);
            loadingDialog.setContentView(contentView);
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(loadingDialog.getWindow().getAttributes());
            lp.width = (int) (displayWidth * 0.9f);
            lp.gravity = Gravity.CENTER;
            loadingDialog.getWindow().setAttributes(lp);
            final FrameLayout closeDialog = contentView.findViewById(R.id.close_dialog_frame_layout);
            final ProgressBar progressBar = contentView.findViewById(R.id.loading_progress_bar);
            Drawable drawable = progressBar.getIndeterminateDrawable();
            DrawableTinter.tint(drawable ,getResources().getColor(R.color.blueColorPrimary));
            closeDialog.setOnClickListener(v -> {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Show is skipped while the dialog is already up or the activity is finishing.
            if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to watch a rewarded video before downloading an Unlock frame. Close only
     * dismisses the dialog. Watch, after a 250 ms delay, clears skipAdFlag, sets a
     * FramesAdListener on AdManager, and shows the rewarded ad, or the loading dialog when none is
     * loaded yet.
     */
    @SuppressLint("CheckResult")
    private void showWatchVideoDialog() {
        try {
            if (watchVideoDialog.getWindow() != null) {
                watchVideoDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowInsetsController insetsController = getWindow().getInsetsController() ;
                    if(insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    watchVideoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View contentView = inflater.inflate(R.layout.watch_video_download_dialog, null, false);
            // Content is inflated again on every call, so the click listeners below are set on a
            // fresh view each time.
            watchVideoDialog.setContentView(contentView);
            final RelativeLayout closeDialog = contentView.findViewById(R.id.close_dialog_frame_layout);
            final RelativeLayout watchVideo = contentView.findViewById(R.id.watch_frame_layout);
            final TextView text = contentView.findViewById(R.id.tv_conform_text);
            text.setText(getString(R.string.watch_a_video_to_download_this_frame));
            closeDialog.setOnClickListener(v -> {
                try {
                    if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                        watchVideoDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            watchVideo.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    skipAdFlag = false;
                    if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
                        watchVideoDialog.dismiss();
                    }
                    // Inside these lambdas this is the activity, which is passed both to the
                    // listener and to showRewardedAd.
                    AdManager.setRewardListener(new FramesAdListener(this));
                    if (AdManager.isRewardedAdLoaded()) {
                        AdManager.showRewardedAd(this);
                    }else{
                        showLoadingDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 250));
            if (watchVideoDialog != null && !watchVideoDialog.isShowing() && !isFinishing()) {
                watchVideoDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns frameCount when startChannel equals either ad position, and endChannel otherwise.
     * With slots at 6 and 15, startChannel 6 returns frameCount and 7 returns endChannel.
     */
    @Override
    public int computeChannel(int startChannel, int endChannel, int frameCount) {
        if(startChannel == firstAdPosition || startChannel == secondAdPosition){
            return frameCount;
        }else{
            return endChannel;
        }
    }

    /**
     * Close callback for the popup ad. It clears the inflated ad, brings the grid back, allows the
     * button to open the popup again, and loads a new thumbnail ad so the button gets a fresh
     * icon.
     */
    @Override
    public void hideAdPopup() {
        try {
            popupHolder.removeAllViews();
            adContainer.setVisibility(View.GONE);
            totalLayout.setVisibility(View.VISIBLE);
            adPopupShown = false;
            loadThumbnailAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two steps in turn. Code 115 returns the picked image and launches
     * FramesSelectedActivity with code 143. Code 143 then refreshes the grid from disk, unless the
     * activity was recreated while that screen was open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 115 && resultCode == RESULT_OK) {
            try {
                // If resultData is null this line throws and the catch only prints it, so nothing
                // is launched.
                final Uri selectedUri = resultData.getParcelableExtra("image_uri");
                if (selectedUri != null) {
                    final Intent intent = new Intent(getApplicationContext(), FramesSelectedActivity.class);
                    intent.putExtra("image_uri", selectedUri);
                    intent.putExtra("position", selectedPosition);
                    intent.putExtra("from", category);
                    startActivityForResult(intent, 143);
                    // onSaveInstanceState turns this flag into isActivityResult if the activity is
                    // destroyed before the result comes back.
                    resultProcessStarted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 143 && activityResult) {
            // The recreated activity already reloads the grid from the folder, so this result is
            // skipped once and later results are handled again.
            activityResult = false;
            resultProcessStarted = false;
        } else if (requestCode == 143 && resultCode == RESULT_OK && !activityResult && resultData != null) {
            // Same rebuild as collectFrames: the folder is reread, missing ids are recomputed, and
            // items are rebuilt with the current ad holders kept at their indices, then diffed
            // into the adapter.
            try {
                loadLocalFrames();
                refreshMissingFrames();
                ValueHolder firstHolder = frameItems.get(firstAdPosition);
                ValueHolder secondHolder = frameItems.get(secondAdPosition);
                ArrayList<ValueHolder> valueHolders = new ArrayList<>();
                for (Integer integer : imageIds) {
                    final ValueHolder frameModel = new ValueHolder();
                    frameModel.setValue(integer);
                    valueHolders.add(frameModel);
                }
                for (int index = 0; index < framePaths.size(); index++) {
                    final ValueHolder frameModel = new ValueHolder();
                    frameModel.setValue(framePaths.get(index));
                    valueHolders.add(frameModel);
                }
                for (int index = 0; index < missingFrameIds.size(); index++) {
                    final Integer frameId = missingFrameIds.get(index);
                    final String frameType = frameTypeById.get(frameId);
                    final ValueHolder frameModel = new ValueHolder();
                    frameModel.setValue(frameId);
                    frameModel.setStatus(frameType);
                    valueHolders.add(frameModel);
                }
                valueHolders.add(firstAdPosition, firstHolder);
                valueHolders.add(secondAdPosition, secondHolder);
                frameAdapter.updateItemsWithDiff(valueHolders);
                adCount = computeAdOffset();
                int itemCount = computeItemCount();
                frameAdapter.setStyle(itemCount);
                frameAdapter.setSelectable(false);
                framesView.scrollToPosition(itemCount - 1);
                valueHolders.clear();
                frameItems.clear();
                frameItems.addAll(frameAdapter.getItems());
                // Clearing the flag means a later save no longer marks the next result to be
                // skipped.
                resultProcessStarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the category, folder and arrays, builds the indicator and dialogs, and starts
     * FrameListLoadTask last, after every field it reads is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        try {
            adManager = NativeAdManager.getInstance();
            //Getting user selected frame category
            if(savedInstanceState == null){
                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    category = extras.getString("from");
                }
            }else{
                selectedPosition = savedInstanceState.getInt("itemPosition", 0);
                category = savedInstanceState.getString("category");
                scrollState = savedInstanceState.getParcelable("rPosition");
                activityResult = savedInstanceState.getBoolean("isActivityResult", false);
                resultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);
            }
            totalLayout = findViewById(R.id.totalLayout);
            final TextView title = findViewById(R.id.title);
            // category must be one of the eight names. A null value throws at the switch, and an
            // unknown one leaves folderPath null; in both cases the catch skips the rest of setup.
            switch (category) {
                case "love" -> {
                    frameIds = loveOfflineIds;
                    frameUrls = loveUrls;
                    // Each category keeps its downloads in its own dot-prefixed folder under the
                    // app's external files directory.
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Love Frames";
                    imageIds = loveDrawables;
                    title.setText(R.string.love_frames);
                    firstAdPosition = 6;
                    // Every category uses slots 6 and 15: the second slot is 9 positions after the
                    // first, leaving eight items between them.
                    secondAdPosition = firstAdPosition + 9;
                }
                case "morning" -> {
                    frameIds = morningOfflineIds;
                    frameUrls = goodmorningUrls;
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Morning Frames";
                    imageIds = morningDrawables;
                    title.setText(R.string.good_morning);
                    firstAdPosition = 6;
                    secondAdPosition = firstAdPosition + 9;
                }
                case "funny" -> {
                    frameIds = funnyOfflineIds;
                    frameUrls = funnyUrls;
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Funny Frames";
                    imageIds = funnyDrawables;
                    title.setText(R.string.funny);
                    firstAdPosition = 6;
                    secondAdPosition = firstAdPosition + 9;
                }
                case "hoarding" -> {
                    frameIds = hoardingOfflineIds;
                    frameUrls = hoardingUrls;
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Hoarding Frames";
                    imageIds = hoardingDrawables;
                    title.setText(R.string.hoarding);
                    firstAdPosition = 6;
                    secondAdPosition = firstAdPosition + 9;
                }
                case "wedding" -> {
                    frameIds = weddingOfflineIds;
                    frameUrls = weddingUrls;
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Wedding Frames";
                    imageIds = weddingDrawables;
                    title.setText(R.string.wedding);
                    firstAdPosition = 6;
                    secondAdPosition = firstAdPosition + 9;
                }
                case "creative" -> {
                    frameIds = creativeOfflineIds;
                    frameUrls = creativeUrls;
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Creative Frames";
                    imageIds = creativeDrawables;
                    title.setText(R.string.creative);
                    firstAdPosition = 6;
                    secondAdPosition = firstAdPosition + 9;
                }
                case "flower" -> {
                    frameIds = flowerDrawables;
                    frameUrls = flowerUrls;
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Flower Frames";
                    imageIds = frameDrawables;
                    title.setText(R.string.flower);
                    firstAdPosition = 6;
                    secondAdPosition = firstAdPosition + 9;
                }
                case "birthday" -> {
                    frameIds = birthdayOfflineIds;
                    frameUrls = birthdayUrls;
                    folderPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Birthday Frames";
                    imageIds = birthdayDrawables;
                    title.setText(R.string.birthday);
                    firstAdPosition = 6;
                    secondAdPosition = firstAdPosition + 9;
                }
                default -> {
                }
            }
            // Created here as well, so the tasks and the download find the folder even before
            // anything is saved.
            final File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            framesView = findViewById(R.id.framesView);
            missingFrameIds = new ArrayList<>();
            progressIndicator = LoadingDialog.create(this);
            progressIndicator.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            progressIndicator.setWindowColor(ContextCompat.getColor(this ,R.color.White));
            progressIndicator.setDimAmount(0.5f);
            progressIndicator.setCornerRadius(2f);
            // The indicator cannot be cancelled, so LOADING and DOWNLOADING stay up until a task
            // dismisses them.
            progressIndicator.setCancellable(false);
            progressIndicator.setAnimationSpeed(2);
            // Runs after totalLayout is found, because setupPopupAd changes its visibility.
            setupPopupAd();
            frameDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            frameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.frames_dialog, null);
            frameDialog.setContentView(dialogView);
            frameDialog.setCanceledOnTouchOutside(false);
            frameDialog.setCancelable(true);
            if (frameDialog.getWindow() != null) {
                frameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                frameDialog.getWindow().setGravity(Gravity.CENTER);
            }
            RelativeLayout yes = dialogView.findViewById(R.id.yes);
            RelativeLayout no = dialogView.findViewById(R.id.no);
            // Yes starts the download for the position that report stored in selectedPosition,
            // which for a missing frame is the raw grid index.
            yes.setOnClickListener(v -> {
                try {
                    if (frameDialog != null && frameDialog.isShowing()) {
                        frameDialog.dismiss();
                    }
                    downloadFrame(selectedPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            no.setOnClickListener(v -> {
                try {
                    if (frameDialog != null && frameDialog.isShowing()) {
                        frameDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The watch-video dialog gets its content inside showWatchVideoDialog each time it is
            // shown.
            watchVideoDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watchVideoDialog.setCancelable(true);
            watchVideoDialog.setCanceledOnTouchOutside(false);

            loadingDialog = new Dialog(this, R.style.MaterialDialogSheet);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);

            // Started last so that the arrays, folderPath, missingFrameIds and the indicator are
            // all ready when it runs.
            frameListTask = new FrameListLoadTask();
            frameListTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Dismisses any showing dialogs, cancels both tasks, and destroys the kept native ad. Each
     * dialog and indicator reference is set to null only if it was showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressIndicator != null && progressIndicator.isShowing()) {
                progressIndicator.dismiss();
                progressIndicator = null;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if(watchVideoDialog != null && watchVideoDialog.isShowing()) {
                watchVideoDialog.dismiss();
                watchVideoDialog = null;
            }
            if (frameDialog != null && frameDialog.isShowing()) {
                frameDialog.dismiss();
                frameDialog = null;
            }
            if (frameListTask != null) {
                frameListTask.cancel();
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (frameDownloadTask != null) {
                frameDownloadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A first back press while the popup ad is open closes it as hideAdPopup does and returns
     * false without calling the superclass, so the activity stays open. Other first back presses
     * get the default handling. Repeated presses and all other keys return false without calling
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                loadThumbnailAd();
                popupHolder.removeAllViews();
                adContainer.setVisibility(View.GONE);
                totalLayout.setVisibility(View.VISIBLE);
                adPopupShown = false;
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return false;
        }
    }

    /**
     * Saves the selection, category, result flags and the grid's layout state for onCreate to
     * restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("itemPosition", selectedPosition);
            outState.putString("category", category);
            outState.putBoolean("isResultProcessStarted", resultProcessStarted);
            // isActivityResult is written only as true, when a FramesSelectedActivity result is
            // still pending; onCreate reads false when the key is absent.
            if (resultProcessStarted) {
                outState.putBoolean("isActivityResult", true);
            }
            if (framesView.getLayoutManager() != null) {
                Parcelable recyclerViewState = framesView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("rPosition", recyclerViewState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a grid position, a frame id and a status. A position below frameId is an available
     * frame: the ad slots before it are subtracted and the picker opens, usually behind an
     * interstitial. Otherwise the frame needs downloading: with a network, Free shows the confirm
     * dialog and any other status shows the watch-video dialog.
     */
    @Override
    public void report(int position, int frameId, String status) {
        try {
            if (position < frameId) {
                //This is an available frame
                if(position < firstAdPosition){
                    selectedPosition = position;
                }else if(position < secondAdPosition){
                    selectedPosition = position - 1 ;
                }else{
                    selectedPosition = position - 2;
                }
                try {
                    // When skipAdFlag is set, the position just below frameId opens the picker at
                    // once and other positions show the interstitial first. When it is clear,
                    // every available frame goes through the interstitial. Either way, that last
                    // position turns selection off in the adapter.
                    if (skipAdFlag) {
                        if (position == frameId - 1) {
                            openPhotoPicker();
                            frameAdapter.setSelectable(false);
                        } else {
                            AdManager.showInterstitial(getApplicationContext(), this::openPhotoPicker, 1);
                        }
                    } else {
                        if (position == frameId - 1) {
                            frameAdapter.setSelectable(false);
                        }
                        AdManager.showInterstitial(getApplicationContext(), this::openPhotoPicker, 1);
                    }
                } catch (ActivityNotFoundException e) {
                    openPhotoPicker();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //This frame needs to be downloaded
                selectedPosition = position;
                // selectedPosition keeps the raw grid position here, because downloadFrame indexes
                // frameItems, which include the ad slots.
                if (NetworkUtils.isNetworkAvailable(FramesActivity.this)) {
                    // A null status throws at this call, and the outer catch only prints it.
                    if (status.equals("Free")) {
                        try {
                            if (frameDialog != null && !frameDialog.isShowing()) {
                                frameDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showWatchVideoDialog();
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
