package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.activity.SeasonalOnlineFramesActivity;
import galsavio.new_year_2015_fireworks.custom_galry.GalleryActivity;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.exitpage_new.ExitActivity;
import galsavio.new_year_2015_fireworks.exitpage_new.AdsSyncTask;
import galsavio.new_year_2015_fireworks.exitpage_new.callback.ExitPageListener;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;
import galsavio.new_year_2015_fireworks.http.HttpFetcher;
import galsavio.new_year_2015_fireworks.online.AllOnlineFramesActivity;
import galsavio.new_year_2015_fireworks.permission.StoragePermissionHelper;
import galsavio.new_year_2015_fireworks.pip.PipFramesActivity;
import galsavio.new_year_2015_fireworks.BackgroundTask;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.shashank.sony.fancytoastlib.FancyToast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps nearly all of its state in instance fields that the nested tasks, dialogs and listeners
 * share. The inner task classes read currentPage and the folder fields when they run, not when
 * they are created, so those fields are what ties a tap to the work it starts; changing them while
 * a task runs changes where that task writes and which list it opens.
 */
public class LaunchPage extends AppCompatActivity {

    /**
     * Page code of the last tapped card, set before the permission check: 1 wallpaper frames, 2 my
     * frames, 3 greetings, 4 creations, 5 collage, 6 background changer, 7 echo, 8 pip, 9 to 12
     * the wall, beach, romantic and valentine online sets. openSelectedPage, both download tasks,
     * FrameAdapter and ImageCropTask all switch on it, and it survives recreation through the
     * saved instance state.
     */
    private int currentPage;
    private DrawerLayout drawerLayout;
    /**
     * Built once in onCreate: full width, 280 dp tall, with half of a 15 dp margin on each side.
     * It is applied to both ad holders only at the moment an ad is inflated into them, so until
     * then they keep their layout sizes.
     */
    private LinearLayout.LayoutParams cardLayoutParams;
    private Dialog cropDialog;
    private Dialog permissionDialog;
    /**
     * Created lazily by showDownloadDialog and reused on later calls; its child views are looked
     * up only when it is first built, so the button, text and recycler fields below stay valid for
     * the whole activity.
     */
    private Dialog downloadDialog;
    /**
     * The progress dialog shared by DownloadAllTask and DownloadSelectedTask. It is built once in
     * showDownloadAllDialog, which also assigns progressText, progressBar and
     * cancelDownloadButton, so those three fields are null until that method has run at least
     * once.
     */
    private Dialog downloadAllDialog;
    private Dialog loadingDialog;
    private Dialog incorrectPathDialog;
    private TextView progressText;
    /**
     * Square progress bar whose centre image is swapped to the icon of the frame being downloaded;
     * its progress value is a percentage from 0 to 100.
     */
    private SquareProgressBar progressBar;
    private AppCompatImageView cancelDownloadButton;
    private Button handCropButton;
    private Button shapeCropButton;
    /**
     * Held so the cancel button and the dialog's cancel listener can stop the running all-frames
     * download.
     */
    private DownloadAllTask downloadAllTask;
    /**
     * Held so the cancel handlers and onDestroy can stop the running selected-frames download.
     */
    private DownloadSelectedTask selectedDownloadTask;
    private ImageCropTask imageSelectTask;
    /**
     * Chosen by the crop dialog buttons just before the picker opens and read by
     * ImageCropTask.onPostExecute to start either CroppingActivity (true) or CropWithShapeActivity
     * (false); saved in instance state so the choice survives recreation while the picker is open.
     */
    private boolean isHandCrop;
    /**
     * The four set folders are assigned in downloadFrames and downloadSelectedFrames right before
     * a task starts; the tasks build each output file as a child of the folder that matches
     * currentPage.
     */
    private File wallFramesDir;
    private File beachFramesDir;
    private File romanticFramesDir;
    private File valentineFramesDir;
    private RecyclerView frameRecycler;
    private TextView dialogText;
    private Button downloadButton;
    private Button noButton;
    private ImageView cancelDialogImage;
    private FrameLayout popupHolder;
    private FrameLayout popupHolder2;
    /**
     * The four set paths are set in onCreate as dot-prefixed subfolders of "Photo Frames" under
     * the app's external files directory; a card opens the frame list when its folder has any
     * entry and the download dialog when it is empty.
     */
    private String wallFramesPath;
    private String beachFramesPath;
    private String romanticFramesPath;
    private String valentineFramesPath;
    /**
     * True from DownloadAllTask construction until its onPostExecute; the cancel handlers test
     * this flag first, so when it is set they cancel downloadAllTask and leave
     * selectedDownloadTask alone.
     */
    private boolean isDownloadingAll;
    /**
     * True from DownloadSelectedTask construction until its onPostExecute; checked only when
     * isDownloadingAll is false.
     */
    private boolean isDownloadingSelected;
    /**
     * Restored as true only when the activity was saved while the folder picker was open.
     * onActivityResult then takes the tree grant but skips the path check and the MoveFilesTask
     * start, and clears the flag, since onCreate of the recreated activity starts its own
     * MoveFilesTask when storage permission is held.
     */
    private boolean isActivityResult;
    /**
     * Set when the document-tree picker is launched and cleared when its result is processed;
     * onSaveInstanceState writes isActivityResult as true only while this is set.
     */
    private boolean isResultProcessStarted;
    /**
     * Set to true by the copy code, on a background thread, just before each file is saved; the
     * onPostExecute of MoveFilesTask and SaveToPicturesTask shows the moved-files toast when it is
     * true and then resets it.
     */
    private boolean filesMoved;
    private UnifiedNativeAd nativeAd;
    private ScrollView drawerScrollView;
    /**
     * Its scrolling is turned off when the nav icon opens the drawer and back on in
     * onDrawerClosed, so the page beneath does not scroll while the drawer is open.
     */
    private CustomScrollView customScrollView;
    private MoveFilesTask moveFilesTask;
    private SaveToPicturesTask saveToPicturesTask;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    /**
     * The "version" preferences, assigned inside SeasonalLoadTask.doInBackground. OpenSeasonalTask
     * reads it without a null check; it can run only from the seasonal card's click listener,
     * which SeasonalLoadTask.onPostExecute sets after doInBackground has finished.
     */
    private SharedPreferences prefs;
    /**
     * Seasonal version stored on the device under "version_number", read with the default "3";
     * getSignatureConstant combines it with remoteVersion.
     */
    private String localVersion;
    /**
     * Version string from the fetched JSON's version.number, set by the first parse and refreshed
     * by OpenSeasonalTask; it is written to preferences when it differs from localVersion.
     */
    private String remoteVersion;
    private SeasonalLoadTask seasonalLoadTask;
    /**
     * Taken from show_frames.to_show on the first parse; later parses force it to true.
     * SeasonalLoadTask.onPostExecute shows the seasonal card only when it is true.
     */
    private boolean showSeasonalSection;
    /**
     * Icon width and height come from frames_content in the JSON, are sent to the seasonal screen,
     * and are replaced by that screen's result when it returns these extras.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * True when the stored and fetched seasonal versions are equal; passed to the seasonal screen
     * and overwritten by its result, where a missing extra defaults to true.
     */
    private boolean versionCodeMatched;
    /**
     * Folder of cached seasonal frames; OpenSeasonalTask deletes it recursively when the remote
     * version differs from the stored one and storage permission is held.
     */
    private File seasonalCacheDir;
    private int totalFrameCount;
    private TextView seasonalTitleView;
    private TextView seasonalDescriptionView;
    private ImageView seasonalImageView;
    /**
     * Set when the seasonal fetch returns null or the JSON cannot be parsed. No code in this class
     * sets it back to false, so after a failure the seasonal card stays hidden for the life of the
     * activity.
     */
    private boolean seasonalLoadFailed;
    /**
     * Spinning indicator configured in onCreate; ImageCropTask shows it while decoding the picked
     * image and hides it in onPostExecute.
     */
    private LoadingDialog loadingIndicator;
    private NativeAdManager nativeAdHelper;
    @SuppressLint("StaticFieldLeak")
    public static Bitmap selectedBitmap;
    /**
     * Thumbnail URLs for the wall set. Index i here matches index i of wallFrameUrls, and every
     * set has ten entries, which is the count showDownloadDialog hard-codes when it sizes the
     * drawable lists.
     */
    private final String[] wallIconUrls = {
            "https://cdn.example/wall/wallframe_1icon.png",
            "https://cdn.example/wall/wallframe_2icon.png",
            "https://cdn.example/wall/wallframe_3icon.png",
            "https://cdn.example/wall/wallframe_4icon.png",
            "https://cdn.example/wall/wallframe_5icon.png",
            "https://cdn.example/wall/wallframe_6icon.png",
            "https://cdn.example/wall/wallframe_7icon.png",
            "https://cdn.example/wall/wallframe_8icon.png",
            "https://cdn.example/wall/wallframe_9icon.png",
            "https://cdn.example/wall/wallframe_10icon.png"
    };
    /**
     * Thumbnail URLs for the beach set, paired by index with beachFrameUrls.
     */
    private final String[] beachIconUrls = {
            "https://cdn.example/beach/beach_1icon.png",
            "https://cdn.example/beach/beach_2icon.png",
            "https://cdn.example/beach/beach_3icon.png",
            "https://cdn.example/beach/beach_4icon.png",
            "https://cdn.example/beach/beach_5icon.png",
            "https://cdn.example/beach/beach_6icon.png",
            "https://cdn.example/beach/beach_7icon.png",
            "https://cdn.example/beach/beach_8icon.png",
            "https://cdn.example/beach/beach_9icon.png",
            "https://cdn.example/beach/beach_10icon.png"
    };
    /**
     * Thumbnail URLs for the romantic set, paired by index with romanticFrameUrls.
     */
    private final String[] romanticIconUrls = {
            "https://cdn.example/romantic/romantic_1icon.png",
            "https://cdn.example/romantic/romantic_2icon.png",
            "https://cdn.example/romantic/romantic_3icon.png",
            "https://cdn.example/romantic/romantic_4icon.png",
            "https://cdn.example/romantic/romantic_5icon.png",
            "https://cdn.example/romantic/romantic_6icon.png",
            "https://cdn.example/romantic/romantic_7icon.png",
            "https://cdn.example/romantic/romantic_8icon.png",
            "https://cdn.example/romantic/romantic_9icon.png",
            "https://cdn.example/romantic/romantic_10icon.png"
    };
    /**
     * Thumbnail URLs for the valentine set, paired by index with valentineFrameUrls.
     */
    private final String[] valentineIconUrls = {
            "https://cdn.example/valentine/valentine_1icon.png",
            "https://cdn.example/valentine/valentine_2icon.png",
            "https://cdn.example/valentine/valentine_3icon.png",
            "https://cdn.example/valentine/valentine_4icon.png",
            "https://cdn.example/valentine/valentine_5icon.png",
            "https://cdn.example/valentine/valentine_6icon.png",
            "https://cdn.example/valentine/valentine_7icon.png",
            "https://cdn.example/valentine/valentine_8icon.png",
            "https://cdn.example/valentine/valentine_9icon.png",
            "https://cdn.example/valentine/valentine_10icon.png"
    };
    /**
     * Full-size frame URLs for the wall set. The downloaded file is named after the last path
     * segment of each URL, so two URLs ending in the same name would save to the same file.
     */
    private final String[] wallFrameUrls = {
            "https://cdn.example/wall/wallframe_1.png",
            "https://cdn.example/wall/wallframe_2.png",
            "https://cdn.example/wall/wallframe_3.png",
            "https://cdn.example/wall/wallframe_4.png",
            "https://cdn.example/wall/wallframe_5.png",
            "https://cdn.example/wall/wallframe_6.png",
            "https://cdn.example/wall/wallframe_7.png",
            "https://cdn.example/wall/wallframe_8.png",
            "https://cdn.example/wall/wallframe_9.png",
            "https://cdn.example/wall/wallframe_10.png"
    };
    /**
     * Full-size frame URLs for the beach set, saved into beachFramesDir.
     */
    private final String[] beachFrameUrls = {
            "https://cdn.example/beach/beach_1.png",
            "https://cdn.example/beach/beach_2.png",
            "https://cdn.example/beach/beach_3.png",
            "https://cdn.example/beach/beach_4.png",
            "https://cdn.example/beach/beach_5.png",
            "https://cdn.example/beach/beach_6.png",
            "https://cdn.example/beach/beach_7.png",
            "https://cdn.example/beach/beach_8.png",
            "https://cdn.example/beach/beach_9.png",
            "https://cdn.example/beach/beach_10.png"
    };
    /**
     * Full-size frame URLs for the romantic set, saved into romanticFramesDir.
     */
    private final String[] romanticFrameUrls = {
            "https://cdn.example/romantic/romantic_1.png",
            "https://cdn.example/romantic/romantic_2.png",
            "https://cdn.example/romantic/romantic_3.png",
            "https://cdn.example/romantic/romantic_4.png",
            "https://cdn.example/romantic/romantic_5.png",
            "https://cdn.example/romantic/romantic_6.png",
            "https://cdn.example/romantic/romantic_7.png",
            "https://cdn.example/romantic/romantic_8.png",
            "https://cdn.example/romantic/romantic_9.png",
            "https://cdn.example/romantic/romantic_10.png"
    };
    /**
     * Full-size frame URLs for the valentine set, saved into valentineFramesDir.
     */
    private final String[] valentineFrameUrls = {
            "https://cdn.example/valentine/valentine_1.png",
            "https://cdn.example/valentine/valentine_2.png",
            "https://cdn.example/valentine/valentine_3.png",
            "https://cdn.example/valentine/valentine_4.png",
            "https://cdn.example/valentine/valentine_5.png",
            "https://cdn.example/valentine/valentine_6.png",
            "https://cdn.example/valentine/valentine_7.png",
            "https://cdn.example/valentine/valentine_8.png",
            "https://cdn.example/valentine/valentine_9.png",
            "https://cdn.example/valentine/valentine_10.png"
    };
    /**
     * Indexes of the icons ticked in the download dialog, in tap order, with no duplicates because
     * a second tap removes the index. showDownloadDialog clears it on every open, and
     * DownloadSelectedTask keeps a reference to this same list rather than its own list.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Ten slots per set, null until Glide delivers that icon. The progress dialog shows the slot
     * of the frame being downloaded and falls back to a loading image while the slot is still
     * null.
     */
    private final ArrayList<Drawable> wallDrawables = new ArrayList<>();
    private final ArrayList<Drawable> beachDrawables = new ArrayList<>();
    private final ArrayList<Drawable> romanticDrawables = new ArrayList<>();
    private final ArrayList<Drawable> valentineDrawables = new ArrayList<>();
    /**
     * Folder named after the app under its external files directory, created in onCreate;
     * subfolders found in the granted document tree are recreated under it.
     */
    private File appFolder;
    /**
     * App-specific "Photo Frames" folder; the creations card checks it for jpg, jpeg, png or gif
     * names to decide whether to show an interstitial first.
     */
    private String photoFramesPath = null;
    private String seasonalFramesPath = null;
    /**
     * The "Photo Frames" folder at the shared external storage root, the source that MoveFilesTask
     * and SaveToPicturesTask copy from and that the folder picker must point to.
     */
    private File photoFramesFolder;
    /**
     * Built from the Pictures directory-name constant and the creations folder name; copyFromTree
     * passes it to ImageSaver.saveDocumentFile as the destination of top-level files.
     */
    private File creationsFolder;
    /**
     * Seasonal icon and frame URL lists. parseSeasonalJson appends to them, so callers clear both
     * before a re-parse; a result from the seasonal screen replaces both when it carries both
     * lists.
     */
    private final ArrayList<String> iconUrlList = new ArrayList<>();
    private final ArrayList<String> frameUrlList = new ArrayList<>();
    private String seasonalIconLink;
    /**
     * Display names already in the media bucket "Photo Frames NL", gathered by MoveFilesTask on
     * Android 10 and later. copyFromTree skips top-level files whose names are listed here so a
     * second run does not copy them again; copyDocumentTree does not consult it.
     */
    private final ArrayList<String> existingFileNames = new ArrayList<>();
    /**
     * Update icon, shown when an update is available and hidden once an update flow starts or the
     * listener sees install status 4.
     */
    private ImageView updateImageView;

    private AppUpdateManager appUpdateManager;

    private String seasonalTitle;
    private String seasonalDescription;

    /**
     * Reacts to in-app update progress. Status 2 switches the icon image and shows the snack bar
     * with its spinner, status 11 shows the snack bar with the install button, and status 4 hides
     * the icon and unregisters this listener; other statuses do nothing.
     */
    InstallStateUpdatedListener updateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {
            try {
                if (installState.installStatus() == 2) {
                    if (updateImageView != null) {
                        updateImageView.setImageResource(R.drawable.ic_update_24dp);
                    }
                    showUpdateSnackBar(false);
                } else if (installState.installStatus() == 11) {
                    showUpdateSnackBar(true);
                } else {
                    if (installState.installStatus() == 4) {
                        if (appUpdateManager != null) {
                            // updateImageView is used here without a null check; any exception
                            // from this block is caught and printed below.
                            updateImageView.setVisibility(View.GONE);
                            appUpdateManager.unregisterListener(updateListener);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Opens the page whose card was tapped before the permission result arrived.
    private void openSelectedPage() {
        // Replays the tapped card's action, chosen by currentPage, after a permission callback; it
        // repeats the bodies of the click handlers in onCreate, so a change to one should be
        // mirrored in the other.
        try {
            switch (currentPage) {
                case 1:
                    Intent intent = new Intent(this, WallpaperFramesActivity.class);
                    intent.putExtra("from", "wallpaper");
                    startActivity(intent);
                    break;
                case 2:
                    startActivity(new Intent(this, MyFramesActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(this, GreetingsMenuActivity.class));
                    break;
                case 4:
                    // The folder is created first so file.list returns an empty array rather than
                    // null on first use; the interstitial is shown only when the folder already
                    // holds at least one photo or gif.
                    try {
                        File file = new File(photoFramesPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String[] mPhotoList = file.list((_f, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")); // return array of photo by name even if multiple dots.
                        String[] gifList = file.list((dir, name) -> name.endsWith(".gif")); // return array of gif image by name even if multiple dots.
                        if ((mPhotoList != null && mPhotoList.length > 0) || (gifList != null && gifList.length > 0)) {
                            AdManager.showInterstitial(getApplicationContext(), this::openCreations, 4);
                        } else {
                            openCreations();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    intent = new Intent(getApplicationContext(), GalleryActivity.class);
                    intent.putExtra("collage", true);
                    startActivity(intent);
                    break;
                // Pages 6 and 7 both open the same crop dialog; currentPage stays at 6 or 7 and
                // ImageCropTask uses it later to choose the "fromWhich" extra.
                case 6:
                case 7:
                    showCropDialog();
                    break;
                case 8:
                    startActivity(new Intent(this, PipFramesActivity.class));
                    break;
                case 9:
                    // Any entry in the set folder, file or subfolder, counts as already downloaded
                    // and opens the list directly. Unlike the card handler in onCreate, this path
                    // does not check the network before opening the download dialog.
                    try {
                        File wallDir = new File(wallFramesPath);

                        if (!wallDir.exists()) {
                            wallDir.mkdirs();
                        }

                        File[] list = wallDir.listFiles();

                        if (list != null && list.length > 0) {
                            intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "wall_frames");
                            startActivity(intent);
                        } else {
                            showDownloadDialog(currentPage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    try {
                        File beachDir = new File(beachFramesPath);

                        if (!beachDir.exists()) {
                            beachDir.mkdirs();
                        }

                        File[] list = beachDir.listFiles();

                        if (list != null && list.length > 0) {
                            intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "beach_frames");
                            startActivity(intent);
                        } else {
                            showDownloadDialog(currentPage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    try {
                        File romanticDir = new File(romanticFramesPath);

                        if (!romanticDir.exists()) {
                            romanticDir.mkdirs();
                        }

                        File[] list = romanticDir.listFiles();

                        if (list != null && list.length > 0) {
                            intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "romantic_frames");
                            startActivity(intent);
                        } else {
                            showDownloadDialog(currentPage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    try {
                        File valentineDir = new File(valentineFramesPath);

                        if (!valentineDir.exists()) {
                            valentineDir.mkdirs();
                        }

                        File[] list = valentineDir.listFiles();

                        if (list != null && list.length > 0) {
                            intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "valentine_frames");
                            startActivity(intent);
                        } else {
                            showDownloadDialog(currentPage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes any Closeable, accepting null. RuntimeExceptions are rethrown so programming errors
     * still surface, while checked exceptions such as IOException from close are dropped, which
     * lets it sit in a finally block without hiding the first error.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts dp to whole pixels using densityDpi over the 160 dpi baseline, truncating the
     * fraction. Example: 15 dp on a 480 dpi screen gives 15 * 3 = 45 px, and 280 dp on a 420 dpi
     * screen gives 280 * 2.625 = 735 px.
     */
    private int dpToPx(float dp, Context context) {
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Deletes children before their parent, because a directory can only be removed once it is
     * empty. Each deleted path is handed to MediaScanner so media listings can drop it; delete
     * results are ignored, and an exception stops only the level where it happened.
     */
    private void deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }

            fileOrDirectory.delete();

            new MediaScanner(this, fileOrDirectory.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the frame selection dialog for pages 9 to 12. The dialog is built once, but every call
     * picks the URL arrays for the given page, resets the selection and icon slots, installs a new
     * adapter and re-binds the buttons, so the listeners always capture this call's page and URLs.
     */
    private void showDownloadDialog(final int selectedPage) {
        try {
            if (downloadDialog == null) {
                downloadDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
                downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.download_dialog, null);
                downloadDialog.setContentView(view);
                downloadDialog.setCancelable(true);
                if (downloadDialog.getWindow() != null) {
                    downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    downloadDialog.getWindow().setGravity(Gravity.CENTER);
                }

                downloadButton = view.findViewById(R.id.download);
                noButton = view.findViewById(R.id.no);
                dialogText = view.findViewById(R.id.text);
                frameRecycler = view.findViewById(R.id.image_recyler);
                cancelDialogImage = view.findViewById(R.id.cancel_conformationDialog);
            }

            // Both arrays start empty, so a page outside 9 to 12 gives an adapter with no items
            // and an empty download list.
            String[] frameUrls;
            String[] iconUrls;
            frameUrls = new String[0];

            iconUrls = new String[0];

            switch (selectedPage) {
                case 9:
                    frameUrls = wallFrameUrls;
                    iconUrls = wallIconUrls;
                    break;
                case 10:
                    frameUrls = beachFrameUrls;
                    iconUrls = beachIconUrls;
                    break;
                case 11:
                    frameUrls = romanticFrameUrls;
                    iconUrls = romanticIconUrls;
                    break;
                case 12:
                    frameUrls = valentineFrameUrls;
                    iconUrls = valentineIconUrls;
                    break;
            }

            // Resets shared state before the new adapter binds: a stale selection would otherwise
            // mark icons and drive downloads from the previous open.
            selectedPositions.clear();
            wallDrawables.clear();
            beachDrawables.clear();
            romanticDrawables.clear();
            valentineDrawables.clear();

            // All four lists get ten null slots, not just the shown set's, because FrameAdapter
            // and the tasks index the list for currentPage by position with get and remove, which
            // need the slots to exist; ten matches the length of every URL array.
            for (int i = 0; i < 10; i++) {
                wallDrawables.add(i, null);
                beachDrawables.add(i, null);
                romanticDrawables.add(i, null);
                valentineDrawables.add(i, null);
            }

            // A horizontal LinearLayoutManager shows the icons as a single scrolling row.
            frameRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            FrameAdapter adapter = new FrameAdapter(this, iconUrls);
            frameRecycler.setAdapter(adapter);

            final String[] downloadUrls = frameUrls;

            // The download button dismisses the selection dialog, opens the progress dialog, and
            // then starts either the all-frames or the selected-frames download;
            // showDownloadAllDialog must run first because it is what assigns progressBar and
            // progressText.
            downloadButton.setOnClickListener(view13 -> {
                try {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }

                    showDownloadAllDialog();

                    // The all-frames path is chosen only when the button text is exactly "DOWNLOAD
                    // ALL", the label shown while nothing is selected; any other label means at
                    // least one icon is ticked and the selected path runs.
                    if (downloadButton.getText().equals("DOWNLOAD ALL")) {
                        // Uses the first frame's icon as the progress image if Glide has already
                        // delivered it, otherwise the loading placeholder.
                        switch (selectedPage) {
                            case 9:
                                if (wallDrawables.get(0) != null) {
                                    progressBar.setImageDrawable(wallDrawables.get(0));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                            case 10:
                                if (beachDrawables.get(0) != null) {
                                    progressBar.setImageDrawable(beachDrawables.get(0));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                            case 11:
                                if (romanticDrawables.get(0) != null) {
                                    progressBar.setImageDrawable(romanticDrawables.get(0));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                            case 12:
                                if (valentineDrawables.get(0) != null) {
                                    progressBar.setImageDrawable(valentineDrawables.get(0));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                        }

                        progressBar.setProgress(0);
                        // Formats the downloading prefix string followed directly by the count,
                        // for example the prefix followed by 10 for a full set, using the app's
                        // configured locale for the number.
                        progressText.setText(String.format(CollageConfig.getLocale(this), "%s%d", getResources().getString(R.string.downloading_frame1), downloadUrls.length));
                        progressBar.setColor("#229954");
                        progressBar.setWidth(4);

                        // Downloads every frame of the set, in array order.
                        downloadFrames(downloadUrls);
                    } else {
                        // Shows the icon of the first ticked position, which is the first index in
                        // tap order, not the lowest index.
                        switch (selectedPage) {
                            case 9:
                                if (wallDrawables.get(selectedPositions.get(0)) != null) {
                                    progressBar.setImageDrawable(wallDrawables.get(selectedPositions.get(0)));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                            case 10:
                                if (beachDrawables.get(selectedPositions.get(0)) != null) {
                                    progressBar.setImageDrawable(beachDrawables.get(selectedPositions.get(0)));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                            case 11:
                                if (romanticDrawables.get(selectedPositions.get(0)) != null) {
                                    progressBar.setImageDrawable(romanticDrawables.get(selectedPositions.get(0)));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                            case 12:
                                if (valentineDrawables.get(selectedPositions.get(0)) != null) {
                                    progressBar.setImageDrawable(valentineDrawables.get(selectedPositions.get(0)));
                                } else {
                                    progressBar.setImage(R.drawable.loading1);
                                }
                                break;
                        }

                        progressBar.setProgress(0);
                        progressText.setText(String.format(CollageConfig.getLocale(this), "%s%d", getResources().getString(R.string.downloading_frame1), selectedPositions.size()));
                        progressBar.setColor("#229954");
                        progressBar.setWidth(4);

                        // Downloads only the ticked indexes; the task reads the same
                        // selectedPositions list object rather than a copy.
                        downloadSelectedFrames(selectedPositions, downloadUrls);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The No button and the close image both just dismiss the dialog; the dismiss listener
            // below then restores its labels.
            noButton.setOnClickListener(view12 -> {
                try {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            cancelDialogImage.setOnClickListener(view1 -> {
                try {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Restores the all-frames label and description on every dismissal, so the next open
            // starts in all-frames mode, matching the selection that showDownloadDialog clears.
            downloadDialog.setOnDismissListener(dialogInterface -> {
                try {
                    downloadButton.setText(getResources().getString(R.string.download_all));
                    dialogText.setText(getResources().getString(R.string.download_all_frames_des));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            });

            // Shown only when not already visible, so repeated taps do not stack show calls.
            if (downloadDialog != null && !downloadDialog.isShowing()) {
                downloadDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class DownloadAllTask extends BackgroundTask<String, Integer, Bitmap> {
        String[] frameUrls;
        int progressUpdaterUnit;

        /**
         * Sets isDownloadingAll as soon as the task is created, so the cancel handlers already
         * treat this task as active before execute is called.
         */
        DownloadAllTask(String[] frameUrlsJotBag) {
            frameUrls = frameUrlsJotBag;
            isDownloadingAll = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showDownloadAllDialog();
                // Integer step in percent per frame: 100 / 10 = 10 for a full set. With three URLs
                // it would be 33, so the bar stops at 66 before onPostExecute jumps it to 100.
                progressUpdaterUnit = 100 / frameUrls.length;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @Override
        protected Bitmap doInBackground(String input) {
            // b and url are reset for each frame. After the loop b holds the last frame's
            // bitmap, and onPostExecute reports success whenever it is non-null.
            Bitmap b = null;
            URL url = null;
            // Cancellation is checked only at the top of each iteration, so a frame already
            // downloading is finished and saved before the loop stops.
            for (int i = 0; i < frameUrls.length; i++) {
                if (isCancelled()) {
                    break;
                }
                String frameUrl = frameUrls[i];
                InputStream is = null;
                b = null;
                url = null;
                try {
                    url = new URL(frameUrl);
                    HttpURLConnection connection = (HttpURLConnection)
                            url.openConnection();
                    connection.setDoInput(true);
                    // A plain HttpURLConnection GET; IO and other errors are printed and leave b
                    // null, which the write step below handles by producing an empty file that is
                    // then removed.
                    connection.connect();
                    is = connection.getInputStream();
                    try {
                        b = BitmapFactory.decodeStream(is);
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError the decode is retried through decodeSampled with
                        // shift 1, which asks for an inSampleSize of 2, from the same input
                        // stream.
                        b = decodeSampled(is, 1);
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String path = url != null ? url.getPath() : null;
                    // The name keeps the leading slash: for a path ending in "/wallframe_3.png" it
                    // is "/wallframe_3.png", and new File(dir, name) still resolves it as a child
                    // of dir, giving dir + "/wallframe_3.png".
                    String extractedPhotoFameName = path != null ? path.substring(path.lastIndexOf('/')) : null;

                    File filesDir = null;

                    if (extractedPhotoFameName != null) {
                        // Chooses the folder from currentPage at run time; downloadFrames has
                        // created all four folder fields, so each case has a non-null directory.
                        switch (currentPage) {
                            case 9:
                                filesDir = new File(wallFramesDir, extractedPhotoFameName);
                                break;
                            case 10:
                                filesDir = new File(beachFramesDir, extractedPhotoFameName);
                                break;
                            case 11:
                                filesDir = new File(romanticFramesDir, extractedPhotoFameName);
                                break;
                            case 12:
                                filesDir = new File(valentineFramesDir, extractedPhotoFameName);
                                break;
                        }
                    }
                    FileOutputStream out = null;
                    // The output file is opened even when decoding failed, so a failed frame first
                    // leaves a zero-length file.
                    if (filesDir != null) {
                        out = new FileOutputStream(filesDir);
                    }
                    if (b != null && out != null) {
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    if (filesDir != null) {
                        // The media scan runs for every written path, and a zero-length file,
                        // which a failed decode leaves behind, is deleted so the folder holds only
                        // real frames.
                        new MediaScanner(LaunchPage.this, filesDir.getAbsolutePath());
                        if (filesDir.exists() && filesDir.length() == 0) {
                            //noinspection ResultOfMethodCallIgnored
                            filesDir.delete();
                        }
                    }

                    // For every frame but the last, the progress image moves to the next frame's
                    // icon, for example after frame index 2 it shows slot 3; the view change must
                    // run on the UI thread, hence runOnUiThread.
                    if (i < frameUrls.length - 1) {
                        final int current = i;

                        runOnUiThread(() -> {
                            switch (currentPage) {
                                case 9:
                                    if (wallDrawables.get(current + 1) != null) {
                                        progressBar.setImageDrawable(wallDrawables.get(current + 1));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;
                                case 10:
                                    if (beachDrawables.get(current + 1) != null) {
                                        progressBar.setImageDrawable(beachDrawables.get(current + 1));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;
                                case 11:
                                    if (romanticDrawables.get(current + 1) != null) {
                                        progressBar.setImageDrawable(romanticDrawables.get(current + 1));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;
                                case 12:
                                    if (valentineDrawables.get(current + 1) != null) {
                                        progressBar.setImageDrawable(valentineDrawables.get(current + 1));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;
                            }
                        });
                    }

                    // Called directly from the worker thread rather than through a publish step,
                    // which is why onProgressUpdate itself posts its view updates with
                    // runOnUiThread.
                    onProgressUpdate(i + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The input stream is closed here for every iteration, whether the decode or
                    // the write failed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);

            try {
                isDownloadingAll = false;
                if (b != null) {
                    progressBar.setProgress(100);
                    progressText.setText(getResources().getString(R.string.all_frames_download));
                    // The one-second delay leaves the completed bar and message on screen before
                    // the list screen opens.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        try {
                            if (downloadAllDialog != null && downloadAllDialog.isShowing()) {
                                downloadAllDialog.dismiss();
                            }
                            progressBar.setImageBitmap(null);
                            progressBar.setProgress(0);
                            progressText.setText("");
                            Intent intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            switch (currentPage) {
                                case 9:
                                    intent.putExtra("from", "wall_frames");
                                    break;
                                case 10:
                                    intent.putExtra("from", "beach_frames");
                                    break;
                                case 11:
                                    intent.putExtra("from", "romantic_frames");
                                    break;
                                case 12:
                                    intent.putExtra("from", "valentine_frames");
                                    break;
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }, 1000);

                } else {
                    // Any null result, including a failed last frame, is reported with the same
                    // "No Internet" toast after the dialog is closed and reset.
                    try {
                        if (downloadAllDialog != null && downloadAllDialog.isShowing()) {
                            downloadAllDialog.dismiss();
                        }
                        progressBar.setImageBitmap(null);
                        progressBar.setProgress(0);
                        progressText.setText("");
                        FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer index) {
            super.onProgressUpdate(index);
            try {
                final int indx = index + 1;
                if (indx <= frameUrls.length) {
                    runOnUiThread(() -> {
                        progressText.setText(String.format(CollageConfig.getLocale(LaunchPage.this), "%s %d of %d", getString(R.string.downloading_frame), indx, frameUrls.length));
                        progressBar.setProgress(progressUpdaterUnit * (indx - 1));
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(final Exception e) {

        }
    }

    /**
     * Creates all four set folders and assigns their fields, whatever set is shown, so the task's
     * folder switch never meets an unassigned field; the task is started only when the network is
     * available.
     */
    private void downloadFrames(String[] frameUrls) {
        try {
            wallFramesDir = new File(wallFramesPath);

            if (!wallFramesDir.exists()) {
                wallFramesDir.mkdirs();
            }

            beachFramesDir = new File(beachFramesPath);

            if (!beachFramesDir.exists()) {
                beachFramesDir.mkdirs();
            }

            romanticFramesDir = new File(romanticFramesPath);

            if (!romanticFramesDir.exists()) {
                romanticFramesDir.mkdirs();
            }

            valentineFramesDir = new File(valentineFramesPath);

            if (!valentineFramesDir.exists()) {
                valentineFramesDir.mkdirs();
            }

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // A new task object is made for each run because a task instance is executed once;
                // the field keeps the latest one for cancellation.
                downloadAllTask = new DownloadAllTask(frameUrls);

                downloadAllTask.execute();
            } else {
                FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class DownloadSelectedTask extends BackgroundTask<String, Integer, Bitmap> {
        String[] frameUrls;
        ArrayList<Integer> positions;
        int progressUpdaterUnit;

        /**
         * Keeps a reference to the caller's list, which is selectedPositions itself, and marks the
         * selected download as active at construction.
         */
        DownloadSelectedTask(ArrayList<Integer> selectedPositions, String[] frameUrlsJotBag) {
            positions = selectedPositions;
            frameUrls = frameUrlsJotBag;
            isDownloadingSelected = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Percent step per selected frame. With three selected frames it is 100 / 3 = 33,
                // so the bar shows 0, 33 and 66 before onPostExecute sets 100.
                progressUpdaterUnit = 100 / positions.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @Override
        protected Bitmap doInBackground(String input) {
            Bitmap b = null;
            URL url = null;
            for (int i = 0; i < positions.size(); i++) {
                if (isCancelled()) {
                    break;
                }
                // Maps a selection order to a URL index: with positions [7, 2] the first download
                // is frameUrls[7] and the second frameUrls[2].
                String frameUrl = frameUrls[positions.get(i)];
                InputStream is = null;
                b = null;
                try {
                    url = new URL(frameUrl);
                    HttpURLConnection connection = (HttpURLConnection)
                            url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    is = connection.getInputStream();
                    try {
                        b = BitmapFactory.decodeStream(is);
                    } catch (OutOfMemoryError e) {
                        b = decodeSampled(is, 1);
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // IndexOutOfBoundsException is caught separately; it arises if a position is
                    // past the end of the frame array.
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    String path = url != null ? url.getPath() : null;
                    // Same name extraction as the all-frames task: the leading slash is kept and
                    // the file lands directly inside the folder for currentPage.
                    String extractedPhotoFameName = path != null ? path.substring(path.lastIndexOf('/')) : null;

                    File filesDir = null;

                    if (extractedPhotoFameName != null) {
                        switch (currentPage) {
                            case 9:
                                filesDir = new File(wallFramesDir, extractedPhotoFameName);
                                break;
                            case 10:
                                filesDir = new File(beachFramesDir, extractedPhotoFameName);
                                break;
                            case 11:
                                filesDir = new File(romanticFramesDir, extractedPhotoFameName);
                                break;
                            case 12:
                                filesDir = new File(valentineFramesDir, extractedPhotoFameName);
                                break;
                        }
                    }
                    FileOutputStream out = null;
                    if (filesDir != null) {
                        out = new FileOutputStream(filesDir);
                    }
                    if (b != null && out != null) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    if (filesDir != null) {
                        new MediaScanner(LaunchPage.this, filesDir.getAbsolutePath());
                        // A zero-length file from a failed decode is removed after the scan.
                        if (filesDir.exists() && filesDir.length() == 0) {
                            filesDir.delete();
                        }
                    }
                    if (i < positions.size() - 1) {
                        final int current = i;

                        // Shows the icon of the next selected position, so with positions [7, 2]
                        // the bar switches to slot 2 after slot 7 finishes.
                        runOnUiThread(() -> {
                            switch (currentPage) {
                                case 9:
                                    if (wallDrawables.get(positions.get(current + 1)) != null) {
                                        progressBar.setImageDrawable(wallDrawables.get(positions.get(current + 1)));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;

                                case 10:
                                    if (beachDrawables.get(positions.get(current + 1)) != null) {
                                        progressBar.setImageDrawable(beachDrawables.get(positions.get(current + 1)));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;

                                case 11:
                                    if (romanticDrawables.get(positions.get(current + 1)) != null) {
                                        progressBar.setImageDrawable(romanticDrawables.get(positions.get(current + 1)));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;

                                case 12:
                                    if (valentineDrawables.get(positions.get(current + 1)) != null) {
                                        progressBar.setImageDrawable(valentineDrawables.get(positions.get(current + 1)));
                                    } else {
                                        progressBar.setImage(R.drawable.loading1);
                                    }
                                    break;
                            }
                        });
                    }
                    // Reports the number of frames finished so far; onProgressUpdate shows the
                    // following one.
                    onProgressUpdate(i + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return b;
        }


        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            try {
                isDownloadingSelected = false;
                if (b != null) {
                    progressBar.setProgress(100);
                    progressText.setText(getResources().getString(R.string.selected_frames_download));
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {

                        try {
                            if (downloadAllDialog != null && downloadAllDialog.isShowing()) {
                                downloadAllDialog.dismiss();
                            }
                            progressBar.setImageBitmap(null);
                            progressBar.setProgress(0);
                            progressText.setText("");
                            Intent intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            switch (currentPage) {
                                case 9:
                                    intent.putExtra("from", "wall_frames");
                                    break;

                                case 10:
                                    intent.putExtra("from", "beach_frames");
                                    break;

                                case 11:
                                    intent.putExtra("from", "romantic_frames");
                                    break;

                                case 12:
                                    intent.putExtra("from", "valentine_frames");
                                    break;
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1000);

                } else {
                    try {
                        if (downloadAllDialog != null && downloadAllDialog.isShowing()) {
                            downloadAllDialog.dismiss();
                        }
                        progressBar.setImageBitmap(null);
                        progressBar.setProgress(0);
                        progressText.setText("");
                        FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer index) {
            super.onProgressUpdate(index);
            try {
                final int indx = index + 1;
                if (indx <= positions.size()) {
                    runOnUiThread(() -> {

                        progressText.setText(String.format(CollageConfig.getLocale(LaunchPage.this), "%s %d of %d", getString(R.string.downloading_frame), indx, positions.size()));
                        progressBar.setProgress(progressUpdaterUnit * (indx - 1));
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(final Exception e) {

        }

    }

    /**
     * Prepares the four set folders like downloadFrames, then starts the selected-frames task when
     * online or shows the "No Internet" toast.
     */
    private void downloadSelectedFrames(ArrayList<Integer> positions, String[] frameUrls) {
        try {
            wallFramesDir = new File(wallFramesPath);

            if (!wallFramesDir.exists()) {
                wallFramesDir.mkdirs();
            }

            beachFramesDir = new File(beachFramesPath);

            if (!beachFramesDir.exists()) {
                beachFramesDir.mkdirs();
            }

            romanticFramesDir = new File(romanticFramesPath);

            if (!romanticFramesDir.exists()) {
                romanticFramesDir.mkdirs();
            }

            valentineFramesDir = new File(valentineFramesPath);

            if (!valentineFramesDir.exists()) {
                valentineFramesDir.mkdirs();
            }

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                selectedDownloadTask = new DownloadSelectedTask(positions, frameUrls);

                selectedDownloadTask.execute();
            } else {
                FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Feeds the horizontal icon row of the download dialog. Each bound icon is loaded with Glide,
     * stored into the icon slot for currentPage when it arrives, and toggled in selectedPositions
     * on tap.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        private final String[] frameIconUrls;
        private Context context;
        private LayoutInflater inflater;
        private int itemLayout;
        /**
         * Adapter-wide, not per icon: it turns true when the first icon finishes loading, and taps
         * on any card are ignored until then.
         */
        private boolean selectionEnabled;


        FrameAdapter(final Context context, String[] frameIconUrls) {
            this.frameIconUrls = frameIconUrls;
            setupAdapter(context);
        }

        private void setupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            itemLayout = R.layout.launcher_item;
        }


        @SuppressWarnings("deprecation")
        @Override
        public void onBindViewHolder(final FrameViewHolder holder, final int position) {
            // Uses the Glide 3 builder API; the placeholder shows until the icon arrives or fails.
            DrawableRequestBuilder drawableRequestBuilder = Glide.with(context).load(frameIconUrls[position]);
            drawableRequestBuilder.placeholder(R.drawable.vertical_loading);

            drawableRequestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable model, String s, Target<GlideDrawable> target, boolean isFirstResource, boolean isMemoryCache) {
                    // remove then add at the same index replaces the slot and keeps the list at
                    // ten entries; the list is chosen by currentPage, which is the page whose
                    // dialog is showing.
                    switch (currentPage) {
                        case 9:
                            wallDrawables.remove(position);
                            wallDrawables.add(position, model);
                            break;
                        case 10:
                            beachDrawables.remove(position);
                            beachDrawables.add(position, model);
                            break;
                        case 11:
                            romanticDrawables.remove(position);
                            romanticDrawables.add(position, model);
                            break;
                        case 12:
                            valentineDrawables.remove(position);
                            valentineDrawables.add(position, model);
                            break;
                    }
                    selectionEnabled = true;

                    // Returning false lets Glide go on to set the drawable into the ImageView
                    // itself.
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure itself; the slot stays null,
                    // so the progress dialog shows the loading image for that frame.
                    return false;
                }
            });

            drawableRequestBuilder.fitCenter();

            drawableRequestBuilder.into(holder.imageView);

            // Holders are recycled, so the tick must be set from selectedPositions on every bind
            // rather than kept in the view.
            if (selectedPositions.contains(position)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            holder.cardView.setOnClickListener(view -> {
                try {
                    if (selectionEnabled) {
                        if (selectedPositions.contains(position)) {
                            // The cast makes this remove by value: with selectedPositions [5, 2],
                            // removing (Integer) 2 leaves [5], whereas remove(2) with an int would
                            // mean index 2 and throw.
                            selectedPositions.remove((Integer) position);
                            holder.selectedIcon.setVisibility(View.INVISIBLE);
                        } else {
                            selectedPositions.add(position);
                            holder.selectedIcon.setVisibility(View.VISIBLE);
                        }

                        // The button label and description follow the selection: any tick switches
                        // to the selected-download wording, and clearing every tick returns to the
                        // all-frames wording that the download click tests for.
                        if (selectedPositions.size() > 0) {
                            downloadButton.setText(getResources().getString(R.string.download2));
                            dialogText.setText(getResources().getString(R.string.download_selected_frames_des));
                        } else {
                            downloadButton.setText(getResources().getString(R.string.download_all));
                            dialogText.setText(getResources().getString(R.string.download_all_frames_des));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }


        @Override
        public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = inflater.inflate(itemLayout, parent, false);
            return new FrameViewHolder(v);
        }


        @Override
        public int getItemCount() {
            return frameIconUrls.length;
        }


        class FrameViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final CardView cardView;
            private final AppCompatImageView selectedIcon;

            FrameViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv);
                cardView = itemView.findViewById(R.id.card_view);
                selectedIcon = itemView.findViewById(R.id.selected);
            }
        }
    }

    /**
     * Shows the shared progress dialog, building it and its progress views on first use. It can be
     * cancelled with back or the close icon but not by touching outside.
     */
    private void showDownloadAllDialog() {
        try {
            if (downloadAllDialog == null) {
                downloadAllDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
                downloadAllDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.download_all_dialog, null);
                downloadAllDialog.setContentView(view);
                downloadAllDialog.setCancelable(true);
                downloadAllDialog.setCanceledOnTouchOutside(false);
                if (downloadAllDialog.getWindow() != null) {
                    downloadAllDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    downloadAllDialog.getWindow().setGravity(Gravity.CENTER);
                }

                progressText = view.findViewById(R.id.progress_text);
                progressBar = view.findViewById(R.id.square_progress_bar);
                cancelDownloadButton = view.findViewById(R.id.cancel_Dialog);
            }

            progressBar.setRoundedCorners(true);
            progressBar.setWidth(4);

            // dismiss() does not call the cancel listener, so the close icon performs its own
            // cancel; the back key goes through setOnCancelListener below instead.
            cancelDownloadButton.setOnClickListener(view12 -> {
                try {
                    if (downloadAllDialog != null && downloadAllDialog.isShowing()) {
                        downloadAllDialog.dismiss();
                    }
                    if (isDownloadingAll) {
                        FancyToast.makeText(getApplicationContext(), "Download cancelled", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        // Cancelling only sets the task's cancelled state; the loop sees it at the
                        // start of its next iteration.
                        downloadAllTask.cancel();
                    } else if (isDownloadingSelected) {
                        FancyToast.makeText(getApplicationContext(), "Download cancelled", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        selectedDownloadTask.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            downloadAllDialog.setOnCancelListener(dialogInterface -> {
                try {
                    if (isDownloadingAll) {
                        FancyToast.makeText(getApplicationContext(), "Download cancelled", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        downloadAllTask.cancel();
                    } else if (isDownloadingSelected) {
                        FancyToast.makeText(getApplicationContext(), "Download cancelled", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        selectedDownloadTask.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            if (downloadAllDialog != null && !downloadAllDialog.isShowing()) {
                downloadAllDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ImageCropTask extends BackgroundTask<String, Void, Bitmap> {
        Uri imageUri;

        ImageCropTask(Uri imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingIndicator != null && !loadingIndicator.isShowing()) {
                    loadingIndicator.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @SuppressWarnings({"deprecation", "unused"})
        @Override
        protected Bitmap doInBackground(String input) {
            try {
                selectedBitmap = BitmapLoader.decodeBitmap(LaunchPage.this, imageUri);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On OutOfMemoryError it retries with BitmapLoader.maxSize set to 400. The
                // field is static, so it is set back to 800 below for every later load.
                BitmapLoader.maxSize = 400;
                try {
                    selectedBitmap = BitmapLoader.decodeBitmap(LaunchPage.this, imageUri);
                } catch (OutOfMemoryError er) {
                    BitmapLoader.maxSize = 800;
                    er.printStackTrace();
                }
            }

            // Reset on every path, including a successful first decode, so the smaller limit used
            // after an OutOfMemoryError never carries over to the next load.
            BitmapLoader.maxSize = 800;

            if (selectedBitmap != null) {
                // Only right-angle rotations are applied; 0 or any other value leaves the bitmap
                // as decoded.
                int rotation = BitmapLoader.readRotation(LaunchPage.this, imageUri);
                if (rotation == 270 || rotation == 180 || rotation == 90) {
                    Matrix mat = new Matrix();
                    mat.setRotate(rotation);

                    try {
                        // The filter flag smooths the pixels of the rotated copy; the copy
                        // replaces the unrotated bitmap in the static field.
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0,
                                selectedBitmap.getWidth(), selectedBitmap.getHeight(), mat,
                                true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        try {
                            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth() / 2,
                                    selectedBitmap.getHeight() / 2,
                                    mat, true);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns the static field, so the result handed to onPostExecute and selectedBitmap
            // are the same bitmap.
            return selectedBitmap;
        }


        @Override
        protected void onPostExecute(Bitmap selectedImageBitmap) {
            try {
                if (loadingIndicator != null && loadingIndicator.isShowing()) {
                    loadingIndicator.dismiss();
                }
                if (selectedImageBitmap != null) {
                    if (isHandCrop) {
                        Intent intent = new Intent(getApplicationContext(), CroppingActivity.class);
                        if (currentPage == 6) {
                            intent.putExtra("fromWhich", "launcher_background");
                        } else {
                            intent.putExtra("fromWhich", "launcher_echo");

                        }
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), CropWithShapeActivity.class);
                        if (currentPage == 6) {
                            intent.putExtra("fromWhich", "launcher_background");
                        } else {
                            intent.putExtra("fromWhich", "launcher_echo");

                        }
                        startActivity(intent);
                    }
                } else {
                    // A null bitmap, from a failed decode even after the smaller retry, ends with
                    // this toast and no crop screen.
                    FancyToast.makeText(getApplicationContext(), "Image loading failed", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onError(final Exception e) {

        }
    }

    /**
     * Request code 1; onActivityResult expects the picked image as the "image_uri" extra.
     */
    private void pickImage() {
        startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 1);
    }

    /**
     * Offers hand or shape crop. The dialog is built once; both buttons record the mode in
     * isHandCrop before opening the picker, and onActivityResult dismisses the dialog when a
     * picture comes back.
     */
    private void showCropDialog() {
        try {
            if (cropDialog == null) {
                cropDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
                cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.crop_dialog, null);
                cropDialog.setContentView(view);
                if (cropDialog.getWindow() != null) {
                    cropDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
                    cropDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
                    cropDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                    cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                cropDialog.setCancelable(true);
                cropDialog.setCanceledOnTouchOutside(true);

                handCropButton = view.findViewById(R.id.hand_crop);
                shapeCropButton = view.findViewById(R.id.shape_crop);
            }

            handCropButton.setOnClickListener(view1 -> {
                isHandCrop = true;
                pickImage();
            });

            shapeCropButton.setOnClickListener(view12 -> {
                isHandCrop = false;
                pickImage();
            });

            if (cropDialog != null && !cropDialog.isShowing()) {
                cropDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the Glide signature for the seasonal icon, so a new version string forces a fresh
     * load. Both "0" gives "0"; a local value above 0 with a remote "0" keeps the local value, for
     * example "3" and "0" give "3"; otherwise the remote value wins, for example "3" and "5" give
     * "5".
     */
    private String getSignatureConstant() {

        if (localVersion.equals("0") && remoteVersion.equals("0")) return "0";

        return (Integer.parseInt(localVersion) > 0) && remoteVersion.equals("0") ? localVersion : remoteVersion;
    }

    private void openCreations() {

        try {
            startActivity(new Intent(getApplicationContext(), CreationDisplay.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves files out of the shared "Photo Frames" folder when it has any entries. On Android 10
     * and later it needs a persisted tree grant on that exact folder and copies through it;
     * without one, and on older versions, it shows the permission dialog, whose older-version path
     * runs SaveToPicturesTask.
     */
    private class MoveFilesTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String input) {

            try {
                File photoFramesDir = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Frames");
                int arrayLength;

                // A missing folder, or one whose listing fails, counts as zero entries, and then
                // nothing is done.
                if (photoFramesDir.exists() && photoFramesDir.listFiles() != null) {
                    arrayLength = photoFramesDir.listFiles().length;
                } else {
                    arrayLength = 0;
                }

                if (arrayLength > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        existingFileNames.clear();
                        // Collects names already indexed in the "Photo Frames NL" bucket; the sort
                        // order does not matter since the names are only used for membership
                        // checks.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media.DISPLAY_NAME},
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ",
                                new String[]{"Photo Frames NL"},
                                MediaStore.Images.Media.DATE_TAKEN + " DESC");

                        if (cursor != null) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                int fileNameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                                String fileName = cursor.getString(fileNameColumn);
                                existingFileNames.add(fileName);
                            }
                            cursor.close();
                        }

                        boolean isPathMatched = false;
                        Uri treeUri = null;

                        // Looks for a previously persisted grant whose path equals the shared
                        // folder; the first match supplies the tree to copy from.
                        for (UriPermission persistableUri : getContentResolver().getPersistedUriPermissions()) {
                            String uriPath = ImageSaver.getPathFromUri(persistableUri.getUri(), LaunchPage.this);

                            //noinspection ConstantConditions
                            if (uriPath.equals(photoFramesFolder.getAbsolutePath())) {
                                isPathMatched = true;
                                treeUri = persistableUri.getUri();
                                break;
                            }
                        }

                        if (isPathMatched && treeUri != null) {
                            copyFromTree(treeUri);
                        } else {
                            // The loading dialog is dismissed before the permission dialog appears
                            // so the two are not on screen together; view work must run on the UI
                            // thread.
                            runOnUiThread(() -> {
                                try {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    showPermissionDialog(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } else {
                        // Below Android 10 the dialog is shown in its older-version form, whose
                        // button starts SaveToPicturesTask.
                        runOnUiThread(() -> {
                            try {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                showPermissionDialog(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Shows the toast only if at least one file save was reached, then resets the flag
                // for the next run.
                if (filesMoved) {
                    FancyToast.makeText(getApplicationContext(), "Files moved to Pictures directory", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                }
                filesMoved = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(final Exception e) {

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveToPicturesTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String input) {

            try {
                File desDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_creations_folder_name));
                try {
                    filesMoved = true;
                    ImageSaver.copyTree(LaunchPage.this, photoFramesFolder, desDirectory, appFolder);
                    // The source is deleted only when copyTree returns without an IOException,
                    // since both calls share this try block.
                    deleteRecursively(photoFramesFolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (filesMoved) {
                    FancyToast.makeText(getApplicationContext(), "Files moved to Pictures directory", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                }
                filesMoved = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(final Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    try {
                        if (cropDialog != null && cropDialog.isShowing()) {
                            cropDialog.dismiss();
                        }

                        // The picked image arrives as a Parcelable "image_uri" extra; a null extra
                        // starts nothing.
                        Uri selectedImageUri = data.getParcelableExtra("image_uri");

                        if (selectedImageUri != null) {
                            imageSelectTask = new ImageCropTask(selectedImageUri);

                            imageSelectTask.execute();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    if (requestCode == 1897 && resultCode == RESULT_OK) {
                        try {
                            if (data != null) {
                                // Each value falls back to its current field value when the
                                // seasonal screen leaves that extra out.
                                iconWidth = data.getIntExtra("icon_width", iconWidth);
                                iconHeight = data.getIntExtra("icon_height", iconHeight);
                                String seasonTitle = data.getStringExtra("seasonTitle");
                                if (seasonTitle != null) {
                                    seasonalTitle = seasonTitle;
                                }
                                seasonalTitleView.setText(seasonalTitle);
                                String seasonDescription = data.getStringExtra("seasonDescription");
                                if (seasonDescription != null) {
                                    seasonalDescription = seasonDescription;
                                }
                                seasonalDescriptionView.setText(seasonalDescription);
                                ArrayList<String> iconList = data.getStringArrayListExtra("icon_list");
                                ArrayList<String> frameList = data.getStringArrayListExtra("frame_list");
                                // The lists are replaced only when both are present, so icon and
                                // frame lists stay paired by index.
                                if (iconList != null && frameList != null) {
                                    iconUrlList.clear();
                                    frameUrlList.clear();
                                    iconUrlList.addAll(iconList);
                                    frameUrlList.addAll(frameList);
                                }
                                versionCodeMatched = data.getBooleanExtra("versionCodeMatched", true);
                                seasonalIconLink = data.getStringExtra("seasonalIconPath");
                                String signConstant = data.getStringExtra("signatureConstant");
                                // Reloads the seasonal icon without disk caching and with the
                                // returned signature, so a changed signature fetches the image
                                // again.
                                if (seasonalIconLink != null && signConstant != null) {
                                    DrawableRequestBuilder drawableTypeRequest = Glide.with(this)
                                            .load(seasonalIconLink);
                                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                                    drawableTypeRequest.signature(new StringSignature(signConstant));
                                    drawableTypeRequest.placeholder(R.drawable.seasonal_loading_place_holder);
                                    drawableTypeRequest.into(seasonalImageView);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (requestCode == 2939) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri treeUri = null;
                                if (data != null) {
                                    treeUri = data.getData();
                                    if (treeUri != null) {
                                        // Persisting the read grant lets later launches find it in
                                        // getPersistedUriPermissions, which is what MoveFilesTask
                                        // searches.
                                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                }
                                if (!isActivityResult) {
                                    if (treeUri != null) {
                                        String selectedPath = ImageSaver.getPathFromUri(treeUri, this);
                                        // Only the exact legacy folder is accepted; on a match
                                        // MoveFilesTask runs again and now finds the grant, and
                                        // any other folder opens the dialog that shows the
                                        // expected and the chosen path.
                                        if (selectedPath.equals(photoFramesFolder.getAbsolutePath())) {
                                            moveFilesTask = new MoveFilesTask();
                                            moveFilesTask.execute();
                                        } else {
                                            showIncorrectPathDialog(ImageSaver.getPathFromUri(treeUri, this));
                                        }
                                    }
                                    isResultProcessStarted = false;
                                }
                                isActivityResult = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // Copies the files of the granted document tree into the app's own folders.
    private void copyFromTree(Uri treeUri) {
        // Walks the children of the tree root: each subfolder is recreated under appFolder and
        // copied recursively by copyDocumentTree, and each top-level file not already in
        // existingFileNames is saved into creationsFolder.
        Uri pickedDir;
        ContentResolver resolver = getContentResolver();
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        pickedDir = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId);

        List<Uri> removeList = new LinkedList<>();
        // Only the root is ever put in this queue, so the outer loop runs once; deeper levels are
        // handled by recursion in copyDocumentTree.
        removeList.add(pickedDir);

        while (!removeList.isEmpty()) {
            Uri childrenUri = removeList.remove(0);
            // Asks for exactly three columns, which is why the cursor reads use indexes 0, 1 and
            // 2.
            Cursor cursor = resolver.query(childrenUri,
                    new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE},
                    null, null, null);
            try {
                while (cursor.moveToNext()) {

                    String docIdSource = cursor.getString(0);
                    String nameSource = cursor.getString(1);
                    String mimeType = cursor.getString(2);
                    if (isDirectoryMime(mimeType)) {
                        Uri newNode = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docIdSource);
                        File f = new File(appFolder, nameSource);
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        copyDocumentTree(treeUri, newNode, f);
                    } else {
                        try {
                            if (!existingFileNames.contains(nameSource)) {

                                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(childrenUri, docIdSource);
                                DocumentFile treeFile = DocumentFile.fromSingleUri(this, docUri);
                                filesMoved = true;

                                ImageSaver.saveDocumentFile(this, treeFile, creationsFolder);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                // The cursor is closed even when a row throws, through closeQuietly in the finally
                // block.
                closeQuietly(cursor);
            }
        }

        try {
            // After the copy, the source tree's path is scanned if it still exists so media
            // listings reflect its state.
            DocumentFile documentFile = DocumentFile.fromTreeUri(this, treeUri);

            if (documentFile != null && documentFile.exists()) {
                new MediaScanner(this, ImageSaver.getPathFromUri(treeUri, this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares against the document directory MIME type; a null type is not equal to it, so such
     * an entry is treated as a file.
     */
    private static boolean isDirectoryMime(String mimeType) {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }


    /**
     * Copies one directory level of the granted tree into destinationFile and recurses into
     * subdirectories depth-first, creating each destination folder first. Every file is saved by
     * display name, without the existingFileNames check used for the top level.
     */
    private void copyDocumentTree(Uri treeUri, Uri docUri, File destinationFile) {
        ContentResolver content = getContentResolver();
        Cursor c = content.query(docUri,
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE},
                null, null, null);
        try {
            while (c.moveToNext()) {
                String childDocId = c.getString(0);
                String displayName = c.getString(1);
                String mimeType = c.getString(2);
                if (isDirectoryMime(mimeType)) {
                    Uri newNode = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, childDocId);
                    File newFile = new File(destinationFile, displayName);
                    if (!newFile.exists()) {
                        newFile.mkdirs();
                    }
                    copyDocumentTree(treeUri, newNode, newFile);
                } else {
                    try {
                        Uri desUri = DocumentsContract.buildDocumentUriUsingTree(docUri, childDocId);

                        filesMoved = true;

                        ImageSaver.saveDocument(this, displayName, desUri, destinationFile);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            closeQuietly(c);
        }
    }

    /**
     * Fallback used when NativeAdManager had no cached frames ad: loads one native ad with this
     * screen's unit id and inflates that same ad into both holders, resizing them first.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(
                getApplicationContext(),
                getString(R.string.frames_native_id)
        );

        AdLoader adLoader = builder.forUnifiedNativeAd(
                unifiedNativeAd -> {
                    try {
                        popupHolder.setLayoutParams(cardLayoutParams);
                        popupHolder2.setLayoutParams(cardLayoutParams);

                        nativeAdHelper.inflateAdIntoLayout(getApplicationContext(), popupHolder, unifiedNativeAd);
                        nativeAdHelper.inflateAdIntoLayout(getApplicationContext(), popupHolder2, unifiedNativeAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Set to true when the exit page reports it was shown; nothing in this class sets it back to
     * false. Read through isExitAdShown.
     */
    static boolean exitAdShown;

    private void startExitAdTask() {
        ExitPageListener exitPageListener = new ExitPageListener() {
            @Override
            public void onPageShown() {
                exitAdShown = true;
            }

            @Override
            public void onPageHidden() {

            }
        };

        // Starts the exit-page ad sync with the application context, so the sync does not hold
        // this activity.
        new AdsSyncTask(getApplicationContext(), exitPageListener).start();
    }

    /**
     * Prefetches the exit-page ads, only when online.
     */
    private void startExitAdTaskWhenOnline() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            startExitAdTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoragePermissionHelper.init(this, getString(R.string.app_name));

        AdManager.initAds(getApplicationContext());

        setContentView(R.layout.activity_main);

        try {
            // Restores the state needed to finish a flow that was interrupted by recreation: the
            // tapped page, the crop mode and the folder picker flags.
            if (savedInstanceState != null) {
                currentPage = savedInstanceState.getInt("currentPage");
                isHandCrop = savedInstanceState.getBoolean("isHandCrop");
                isActivityResult = savedInstanceState.getBoolean("isActivityResult", false);
                isResultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);
            }

            // Paths under the app's external files directory; the seasonal cache is a dot-prefixed
            // subfolder of the Photo Frames path.
            photoFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames";
            seasonalFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Seasonal Frames";

            appFolder = new File(getExternalFilesDir(null).getAbsolutePath(), getString(R.string.app_name));

            if (!appFolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                appFolder.mkdirs();
            }

            // The shared root folder copied by the move tasks; it is compared with the picker's
            // chosen path, so it must be an absolute path.
            photoFramesFolder = new File(Environment.getExternalStorageDirectory().toString() + "/Photo Frames");
            creationsFolder = new File(Environment.DIRECTORY_PICTURES, getString(R.string.app_creations_folder_name));

            drawerLayout = findViewById(R.id.drawer_layout);
            customScrollView = findViewById(R.id.scroll_view);
            drawerScrollView = findViewById(R.id.drawer_scrollview);

            ImageView navIcon = findViewById(R.id.navigation);

            // Configured once and kept in loadingIndicator; it cannot be cancelled by the user and
            // is dismissed by ImageCropTask or onDestroy.
            LoadingDialog indicator = LoadingDialog.create(this);
            indicator.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            indicator.setWindowColor(ContextCompat.getColor(this, R.color.White));
            indicator.setDimAmount(0.5f);
            indicator.setCornerRadius(2.0f);
            indicator.setCancellable(false);
            indicator.setLabel("Loading pls wait...", getResources().getColor(R.color.grey_600));
            indicator.setAnimationSpeed(2);

            loadingIndicator = indicator;

            wallFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.wall Frames";
            beachFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.beach Frames";
            romanticFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.romantic Frames";
            valentineFramesPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.valentine Frames";

            // Scrolling is switched off before opening the drawer and restored by onDrawerClosed.
            navIcon.setOnClickListener(view -> {
                customScrollView.setEnableScrolling(false);
                drawerLayout.openDrawer(drawerScrollView);
            });

            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    customScrollView.setEnableScrolling(true);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                }

            });

            // Example on a 320 dpi screen: the margin is 30 px, so each side gets 15 px, and the
            // card height is 560 px.
            int margin = dpToPx(15f, getApplicationContext());
            cardLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(280f, getApplicationContext()));

            cardLayoutParams.setMargins(margin / 2, 0, margin / 2, 0);

            popupHolder = findViewById(R.id.popup_holder);
            popupHolder2 = findViewById(R.id.popup_holder_2);

            CardView myFrames = findViewById(R.id.card1);
            CardView photoFrames = findViewById(R.id.card3);
            CardView greetings = findViewById(R.id.card2);
            CardView myCreations = findViewById(R.id.card4);
            CardView rateUs = findViewById(R.id.card5);
            CardView pip = findViewById(R.id.pip);
            CardView echo = findViewById(R.id.echo);
            CardView photoCollage = findViewById(R.id.photo_collage);
            CardView backgroundChanger = findViewById(R.id.background_changer);
            ImageView photoCollageImageView = findViewById(R.id.photo_collage_view);
            ImageView backgroundImageView = findViewById(R.id.background_view);
            ImageView echoImageView = findViewById(R.id.echo_view);
            ImageView pipImageView = findViewById(R.id.pip_view);
            ImageView wallImageView = findViewById(R.id.wall_view);
            ImageView beachImageView = findViewById(R.id.beach_view);
            ImageView romanticImageView = findViewById(R.id.romantic_view);
            ImageView valentineImageView = findViewById(R.id.valentine_view);
            seasonalTitleView = findViewById(R.id.seasonal_title);
            seasonalDescriptionView = findViewById(R.id.seasonal_description);
            seasonalImageView = findViewById(R.id.seasonal_image_view);

            // Each feature card image is a bundled drawable loaded through Glide with a shared
            // placeholder.
            DrawableRequestBuilder icon1 = Glide.with(this)
                    .load(R.drawable.photo_collage);

            icon1.placeholder(R.drawable.seasonal_loading_place_holder);
            icon1.into(photoCollageImageView);

            DrawableRequestBuilder icon2 = Glide.with(this)
                    .load(R.drawable.background_changer);
            icon2.placeholder(R.drawable.seasonal_loading_place_holder);
            icon2.into(backgroundImageView);

            DrawableRequestBuilder icon3 = Glide.with(this)
                    .load(R.drawable.echo);
            icon3.placeholder(R.drawable.seasonal_loading_place_holder);
            icon3.into(echoImageView);
            DrawableRequestBuilder icon4 = Glide.with(this)
                    .load(R.drawable.pp);

            icon4.placeholder(R.drawable.seasonal_loading_place_holder);
            icon4.into(pipImageView);

            DrawableRequestBuilder icon5 = Glide.with(this)
                    .load(R.drawable.wall);
            icon5.placeholder(R.drawable.seasonal_loading_place_holder);
            icon5.into(wallImageView);

            DrawableRequestBuilder icon6 = Glide.with(this)
                    .load(R.drawable.beach);
            icon6.placeholder(R.drawable.seasonal_loading_place_holder);
            icon6.into(beachImageView);

            DrawableRequestBuilder icon7 = Glide.with(this)
                    .load(R.drawable.romantic);
            icon7.placeholder(R.drawable.seasonal_loading_place_holder);
            icon7.into(romanticImageView);

            DrawableRequestBuilder icon8 = Glide.with(this)
                    .load(R.drawable.valentine);
            icon8.placeholder(R.drawable.seasonal_loading_place_holder);
            icon8.into(valentineImageView);

            // Ad holders are hidden when offline so empty ad space is not shown; they are shown
            // again only on the next onCreate.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                popupHolder.setVisibility(View.VISIBLE);
                popupHolder2.setVisibility(View.VISIBLE);
            } else {
                popupHolder.setVisibility(View.GONE);
                popupHolder2.setVisibility(View.GONE);
            }

            // Each card stores its page code before asking for permission, because
            // onRequestPermissionsResult replays the action through openSelectedPage, which reads
            // currentPage.
            photoFrames.setOnClickListener(view -> {
                currentPage = 1;

                StoragePermissionHelper.runWithPermission(this, () -> {
                    Intent intent = new Intent(this, WallpaperFramesActivity.class);
                    intent.putExtra("from", "wallpaper");
                    startActivity(intent);
                });
            });

            myFrames.setOnClickListener(view -> {
                currentPage = 2;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    startActivity(new Intent(this, MyFramesActivity.class));
                });
            });

            greetings.setOnClickListener(view -> {
                currentPage = 3;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    startActivity(new Intent(this, GreetingsMenuActivity.class));
                });
            });

            // The interstitial is shown only when the creations folder already holds at least one
            // photo or gif; otherwise the creations screen opens straight away.
            myCreations.setOnClickListener(view -> {
                currentPage = 4;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    try {
                        File file = new File(photoFramesPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String[] mPhotoList = file.list((_f, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")); // return array of photo by name even if multiple dots.
                        String[] gifList = file.list((dir, name) -> name.endsWith(".gif")); // return array of gif image by name even if multiple dots.
                        if ((mPhotoList != null && mPhotoList.length > 0) || (gifList != null && gifList.length > 0)) {
                            AdManager.showInterstitial(this, this::openCreations, 4);
                        } else {
                            openCreations();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });

            // Tries the store app first through its market scheme, then the web link from
            // resources, and shows a toast if neither can be handled.
            rateUs.setOnClickListener(view -> {
                try {
                    Uri uri = Uri.parse("market://details?id=galsavio.new_year_2015_fireworks");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(getString(R.string.app_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                        Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            photoCollage.setOnClickListener(v -> {
                try {
                    currentPage = 5;
                    StoragePermissionHelper.runWithPermission(this, () -> {
                        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                        intent.putExtra("collage", true);
                        startActivity(intent);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Background changer and echo share the crop dialog; their different page codes later
            // choose the "fromWhich" extra.
            backgroundChanger.setOnClickListener(v -> {
                currentPage = 6;
                StoragePermissionHelper.runWithPermission(this, LaunchPage.this::showCropDialog);
            });

            echo.setOnClickListener(v -> {
                currentPage = 7;
                StoragePermissionHelper.runWithPermission(this, LaunchPage.this::showCropDialog);
            });

            pip.setOnClickListener(v -> {
                currentPage = 8;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    startActivity(new Intent(this, PipFramesActivity.class));
                });
            });


            CardView wallFramesCard = findViewById(R.id.wall_frames);
            // Here, unlike openSelectedPage, an empty set folder opens the download dialog only
            // when the network is available, and a warning toast is shown otherwise.
            wallFramesCard.setOnClickListener(v -> {
                currentPage = 9;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    try {
                        File wallDir = new File(wallFramesPath);

                        if (!wallDir.exists()) {
                            wallDir.mkdirs();
                        }

                        File[] list = wallDir.listFiles();

                        if (list != null && list.length > 0) {
                            Intent intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "wall_frames");
                            startActivity(intent);
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                showDownloadDialog(currentPage);
                            } else {
                                FancyToast.makeText(getApplicationContext(), "Connect Internet To Download Frames", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });


            CardView beachFramesCard = findViewById(R.id.beach_frames);
            // Same flow as the wall card, for the beach folder and page 10.
            beachFramesCard.setOnClickListener(v -> {
                currentPage = 10;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    try {
                        File beachDir = new File(beachFramesPath);

                        if (!beachDir.exists()) {
                            beachDir.mkdirs();
                        }

                        File[] list = beachDir.listFiles();

                        if (list != null && list.length > 0) {
                            Intent intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "beach_frames");
                            startActivity(intent);
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                showDownloadDialog(currentPage);
                            } else {
                                FancyToast.makeText(getApplicationContext(), "Connect Internet To Download Frames", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });

            CardView romanticFramesCard = findViewById(R.id.romantic_frames);
            // Same flow as the wall card, for the romantic folder and page 11.
            romanticFramesCard.setOnClickListener(v -> {
                currentPage = 11;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    try {
                        File romanticDir = new File(romanticFramesPath);

                        if (!romanticDir.exists()) {
                            romanticDir.mkdirs();
                        }

                        File[] list = romanticDir.listFiles();

                        if (list != null && list.length > 0) {
                            Intent intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "romantic_frames");
                            startActivity(intent);
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                showDownloadDialog(currentPage);
                            } else {
                                FancyToast.makeText(getApplicationContext(), "Connect Internet To Download Frames", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });

            CardView valentineFramesCard = findViewById(R.id.valentine_frames);
            // Same flow as the wall card, for the valentine folder and page 12.
            valentineFramesCard.setOnClickListener(v -> {
                currentPage = 12;
                StoragePermissionHelper.runWithPermission(this, () -> {
                    try {
                        File valentineDir = new File(valentineFramesPath);

                        if (!valentineDir.exists()) {
                            valentineDir.mkdirs();
                        }

                        File[] list = valentineDir.listFiles();

                        if (list != null && list.length > 0) {
                            Intent intent = new Intent(getApplicationContext(), AllOnlineFramesActivity.class);
                            intent.putExtra("from", "valentine_frames");
                            startActivity(intent);
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                showDownloadDialog(currentPage);
                            } else {
                                FancyToast.makeText(getApplicationContext(), "Connect Internet To Download Frames", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            });


            LinearLayout homeNav = findViewById(R.id.home);
            LinearLayout shareNav = findViewById(R.id.share);
            LinearLayout rateNav = findViewById(R.id.rate);
            LinearLayout moreNav = findViewById(R.id.more);
            CardView romanticCard = findViewById(R.id.romantic_card);
            CardView funnyCard = findViewById(R.id.funny_card);

            CardView photoCollageCard = findViewById(R.id.photo_collage_card);
            CardView funnyVoiceCard = findViewById(R.id.funny_voice_changer_card);
            CardView dontTouchCard = findViewById(R.id.dont_touch_my_phone_card);

            ImageView romanticImageAd = findViewById(R.id.romantic_image_view);
            ImageView funnyImageAd = findViewById(R.id.funny_photo_editor_image_view);
            ImageView photoCollageImageAd = findViewById(R.id.photo_collage_image_view);
            ImageView funnyVoiceChangerImageAd = findViewById(R.id.funny_voice_changer_image_view);
            ImageView dontTouchMyPhoneImageAd = findViewById(R.id.dont_touch_my_phone_image_view);

            // Promotional cards use bundled images; each click opens a store listing with the same
            // market-then-web fallback as the rate card.
            Glide.with(this).load(R.drawable.romantic_love_photo_frames_ad).into(romanticImageAd);
            Glide.with(this).load(R.drawable.funny_photo_editor_ad).into(funnyImageAd);
            Glide.with(this).load(R.drawable.photo_collage_grid_maker_ad).into(photoCollageImageAd);
            Glide.with(this).load(R.drawable.funny_voice_changer_ad).into(funnyVoiceChangerImageAd);
            Glide.with(this).load(R.drawable.dont_touch_my_phone_ad).into(dontTouchMyPhoneImageAd);


            romanticCard.setOnClickListener(view -> {

                try {
                    Uri uri = Uri.parse("market://details?id=com.app2game.romantic.photo.frames");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(getString(R.string.romantic_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                        Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            funnyCard.setOnClickListener(view -> {

                try {
                    Uri uri = Uri.parse("market://details?id=galsavio.funny_photo_editor");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(getString(R.string.funny_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                        Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            photoCollageCard.setOnClickListener(view -> {

                try {
                    Uri uri = Uri.parse("market://details?id=com.visu.photo.collage.grid.maker");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(getString(R.string.photo_collage_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                        Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            funnyVoiceCard.setOnClickListener(view -> {

                try {
                    Uri uri = Uri.parse("market://details?id=com.visu.funny.voice.changer");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(getString(R.string.funny_voice_changer_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                        Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            dontTouchCard.setOnClickListener(view -> {

                try {
                    Uri uri = Uri.parse("market://details?id=com.visu.dont.touch.my.phone");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(getString(R.string.dont_touch_my_phone_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                        Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The drawer closes 300 ms after the tap rather than at once.
            homeNav.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> drawerLayout.closeDrawer(drawerScrollView), 300));

            // Shares a plain-text invitation through the system chooser.
            shareNav.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "\nTry this application\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + "galsavio.new_year_2015_fireworks" + "\n\n";
                intent.putExtra(Intent.EXTRA_SUBJECT, "Photo Frames");
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "choose one"));
            });

            rateNav.setOnClickListener(view -> {
                try {
                    Uri uri = Uri.parse("market://details?id=galsavio.new_year_2015_fireworks");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(getString(R.string.rate_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                        Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            moreNav.setOnClickListener(view -> {
                try {
                    Uri uri = Uri.parse(getString(R.string.more_link));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(LaunchPage.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            });

            // Starts loading native ads for slots 1 to 5 when online, then uses the manager's
            // cached frames ad if one is already there; without one, and only when online, this
            // screen loads its own through loadNativeAd.
            nativeAdHelper = NativeAdManager.getInstance();

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                NativeAdManager.getInstance().loadNativeAd(this, 1);
                NativeAdManager.getInstance().loadNativeAd(this, 2);
                NativeAdManager.getInstance().loadNativeAd(this, 3);
                NativeAdManager.getInstance().loadNativeAd(this, 4);
                NativeAdManager.getInstance().loadNativeAd(this, 5);
            }

            if (nativeAdHelper.getFramesAd() != null) {
                nativeAd = nativeAdHelper.getFramesAd().getAd();
            }

            if (nativeAd != null) {
                popupHolder.setLayoutParams(cardLayoutParams);
                popupHolder2.setLayoutParams(cardLayoutParams);

                nativeAdHelper.inflateAdIntoLayout(getApplicationContext(), popupHolder, nativeAd);
                nativeAdHelper.inflateAdIntoLayout(getApplicationContext(), popupHolder2, nativeAd);
            } else {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    loadNativeAd();
                }
            }

            // The three dialogs are created once here; their content views are inflated again each
            // time showPermissionDialog, showLoadingDialog or showIncorrectPathDialog runs.
            permissionDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setCancelable(true);
            permissionDialog.setCanceledOnTouchOutside(false);

            loadingDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);

            incorrectPathDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            incorrectPathDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            incorrectPathDialog.setCancelable(true);
            incorrectPathDialog.setCanceledOnTouchOutside(false);

            // Fetches the seasonal config; the seasonal card stays hidden unless this succeeds and
            // the config asks for it.
            seasonalLoadTask = new SeasonalLoadTask();

            seasonalLoadTask.execute();

            // Without storage permission neither the exit ads nor the file move start here;
            // onPermissionGranted starts them later.
            if (StoragePermissionHelper.hasStoragePermission(this)) {
                startExitAdTaskWhenOnline();
                moveFilesTask = new MoveFilesTask();
                moveFilesTask.execute();
            }

            updateImageView = findViewById(R.id.update_app_image_view);

            slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.snack_bar_slide_up);
            slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.snack_bar_slide_down);

            appUpdateManager = AppUpdateManagerFactory.create(this);

            // The update info request is made before the listener is registered, but its success
            // callback runs later on the main thread, so both paths can update the icon and snack
            // bar.
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateManager.registerListener(updateListener);

            appUpdateInfoTask.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) appUpdateInfo -> {
                // Availability 2 together with update type 0 being allowed shows the update icon;
                // availability 1 is only logged; for the other cases, install status 11 shows the
                // install snack bar and status 2 shows the in-progress snack bar.
                if (appUpdateInfo.updateAvailability() == 2
                        && appUpdateInfo.isUpdateTypeAllowed(0)) {
                    if (updateImageView != null) {
                        updateImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (appUpdateInfo.updateAvailability() == 1) {
                        Log.e("Update", "Update not available");
                    } else {
                        if (appUpdateInfo.installStatus() == 11) {
                            showUpdateSnackBar(true);
                        } else {
                            if (appUpdateInfo.installStatus() == 2) {
                                if (updateImageView != null) {
                                    updateImageView.setImageResource(R.drawable.ic_update_24dp);
                                }
                                showUpdateSnackBar(false);
                            }
                        }
                    }
                }

                if (updateImageView != null) {
                    // The click handler tests the statuses from the info captured in this
                    // callback, not fresh ones. Statuses 2, 11 and 3 only show a toast; any other
                    // status starts the type 0 update flow with request code 10001 and hides the
                    // icon.
                    updateImageView.setOnClickListener(view -> {
                        try {
                            if (appUpdateInfo.installStatus() == 2) {
                                Toast.makeText(this, "Update is downloading in the background", Toast.LENGTH_SHORT).show();
                            } else if (appUpdateInfo.installStatus() == 11) {
                                Toast.makeText(this, "Please click on Install on top", Toast.LENGTH_SHORT).show();
                            } else if (appUpdateInfo.installStatus() == 3) {
                                Toast.makeText(this, "App is installing in the background", Toast.LENGTH_SHORT).show();
                            } else {
                                if (appUpdateManager != null) {
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, 10001);
                                    updateImageView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the seasonal JSON in the background, parses it as a first load, and on success shows
     * and wires the seasonal card.
     */
    private class SeasonalLoadTask extends BackgroundTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String s) {
            try {
                // The cache folder and preferences are assigned here, before any code path that
                // uses them, because OpenSeasonalTask reads both later.
                seasonalCacheDir = new File(seasonalFramesPath);

                prefs = getApplicationContext().getSharedPreferences(
                        "version", LaunchPage.MODE_PRIVATE);

                String result = new HttpFetcher().
                        fetch("https://cdn.example/seasonal/newyear2021/seasonal_online_frames.txt");

                if (result != null) {
                    try {
                        parseSeasonalJson(result, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        seasonalLoadFailed = true;
                    }
                } else {
                    seasonalLoadFailed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The card is shown only when the load and parse succeeded and the config's
                // to_show flag was true.
                if (!seasonalLoadFailed && showSeasonalSection) {

                    CardView seasonsCard = findViewById(R.id.seasonal_card_view);
                    TextView seasonalLatestText = findViewById(R.id.seasonal_description);

                    if (seasonalTitle != null) {
                        seasonalTitleView.setText(seasonalTitle);
                    }

                    if (seasonalDescription != null) {
                        seasonalLatestText.setText(seasonalDescription);
                    }

                    // localVersion must be loaded before getSignatureConstant is called just
                    // below.
                    localVersion = prefs.getString("version_number", "3");

                    if (seasonalIconLink != null) {
                        DrawableRequestBuilder drawableTypeRequest = Glide.with(LaunchPage.this)
                                .load(seasonalIconLink);
                        drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                        drawableTypeRequest.signature(new StringSignature(getSignatureConstant()));
                        drawableTypeRequest.placeholder(R.drawable.seasonal_loading_place_holder);
                        drawableTypeRequest.into(seasonalImageView);
                    }

                    seasonsCard.setVisibility(View.VISIBLE);

                    // A tap checks permission, shows an interstitial with slot 5, and only then
                    // starts OpenSeasonalTask.
                    seasonsCard.setOnClickListener(view -> StoragePermissionHelper.runWithPermission(LaunchPage.this, () -> {
                        AdManager.showInterstitial(LaunchPage.this, () -> {
                            try {
                                new OpenSeasonalTask().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 5);
                    }));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(final Exception e) {

        }
    }

    /**
     * Re-fetches the seasonal JSON when the card is tapped, and when the remote version differs
     * from the stored one it saves the new version, clears the cached seasonal frames, re-parses
     * the lists and refreshes the card. Its onPostExecute then opens the seasonal screen with
     * request code 1897.
     */
    private class OpenSeasonalTask extends BackgroundTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String s) {

            try {
                localVersion = prefs.getString("version_number", "3");
                final String data = new HttpFetcher().
                        fetch("https://cdn.example/seasonal/newyear2021/seasonal_online_frames.txt");
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject versionCode = jsonObject.getJSONObject("version");
                        // On a failed fetch or parse remoteVersion keeps the value from the first
                        // load, so the comparison below uses that older value.
                        remoteVersion = versionCode.getString("number");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (localVersion.equals(remoteVersion)) {

                    versionCodeMatched = true;

                } else {
                    // The new version is saved before the cache is cleared, so the next run treats
                    // this version as the local one.
                    SharedPreferences.Editor prefsEditor = prefs.edit();

                    prefsEditor.putString("version_number", remoteVersion);
                    prefsEditor.apply();
                    if (StoragePermissionHelper.hasStoragePermission(LaunchPage.this)) {
                        // Old seasonal frames are deleted only with storage permission, so files
                        // from a previous version are not reused.
                        if (seasonalCacheDir.exists()) {
                            deleteRecursively(seasonalCacheDir);
                        }
                    }

                    // parseSeasonalJson appends to these lists, so they must be cleared first or
                    // the entries would be duplicated.
                    frameUrlList.clear();
                    iconUrlList.clear();

                    // firstTime is false, which forces the section on and leaves remoteVersion as
                    // read above.
                    parseSeasonalJson(data, false);

                    // Card views can only change on the UI thread, and this runs inside
                    // doInBackground.
                    runOnUiThread(() -> {
                        try {
                            if (seasonalTitle != null) {
                                seasonalTitleView.setText(seasonalTitle);
                            }

                            if (seasonalDescription != null) {
                                seasonalDescriptionView.setText(seasonalDescription);
                            }

                            if (seasonalIconLink != null) {
                                DrawableRequestBuilder drawableTypeRequest = Glide.with(LaunchPage.this)
                                        .load(seasonalIconLink);
                                drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                                drawableTypeRequest.signature(new StringSignature(getSignatureConstant()));
                                drawableTypeRequest.placeholder(R.drawable.seasonal_loading_place_holder);
                                drawableTypeRequest.into(seasonalImageView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Passes the current seasonal state to the seasonal screen; its result comes back to
            // the 1897 branch of onActivityResult, which may replace these values.
            super.onPostExecute(s);
            try {
                Intent intent = new Intent(getApplicationContext(),
                        SeasonalOnlineFramesActivity.class);

                intent.putExtra("versionCodeMatched", versionCodeMatched);

                intent.putExtra("seasonTitle", seasonalTitle);

                intent.putExtra("signatureConstant", getSignatureConstant());

                intent.putExtra("icon_width", iconWidth);

                intent.putExtra("icon_height", iconHeight);

                intent.putExtra("icon_total_count", totalFrameCount);

                intent.putStringArrayListExtra("icon_list", iconUrlList);

                intent.putStringArrayListExtra("frame_list", frameUrlList);

                startActivityForResult(intent, 1897);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(final Exception e) {

        }
    }


    /**
     * Shows the update snack bar, sliding it in and tinting its spinner white only if it is not
     * already visible. When isComplete is true it swaps the spinner for an install button whose
     * click completes the update and slides the card out.
     */
    private void showUpdateSnackBar(boolean isComplete) {

        try {
            CardView snackBarCard = findViewById(R.id.snack_bar_card_view);
            ProgressBar progressBar = findViewById(R.id.downloading_progress_bar);

            if (snackBarCard.getVisibility() != View.VISIBLE) {
                snackBarCard.startAnimation(slideDownAnimation);
                snackBarCard.setVisibility(View.VISIBLE);
                DrawableTinter.tint(progressBar.getIndeterminateDrawable(), getResources().getColor(R.color.White));
            }

            if (isComplete) {
                ((TextView) findViewById(R.id.snack_bar_content_text_view)).setText(getString(R.string.app_update_ready));
                progressBar.setVisibility(View.GONE);

                FrameLayout installFrameLayout = findViewById(R.id.install_frame_layout);
                installFrameLayout.setVisibility(View.VISIBLE);

                installFrameLayout.setOnClickListener(view -> {
                    if (appUpdateManager != null) {
                        try {
                            appUpdateManager.completeUpdate();
                            snackBarCard.startAnimation(slideUpAnimation);

                            // The listener is attached after the slide-up starts;
                            // HideCardAnimationListener receives the card, so it can hide it when
                            // the animation ends.
                            slideUpAnimation.setAnimationListener(new HideCardAnimationListener(this, snackBarCard));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the seasonal config: show_frames.to_show, version.number, text_content title and
     * description, frames_content width, height and total_count, main_icon.main_icon_link, and a
     * data array of items with image_link, icon_link and params. A JSONException marks the load as
     * failed.
     */
    private void parseSeasonalJson(String result, boolean firstTime) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject showObject = jsonObject.getJSONObject("show_frames");

            // Only the first parse honours to_show; a re-parse after a version change always shows
            // the section.
            if (firstTime) {
                showSeasonalSection = Boolean.parseBoolean(showObject.getString("to_show"));
            } else {
                showSeasonalSection = true;
            }

            if (showSeasonalSection) {

                if (firstTime) {
                    JSONObject versionCode = jsonObject.getJSONObject("version");
                    remoteVersion = versionCode.getString("number");
                }

                JSONObject titleObject = jsonObject.getJSONObject("text_content");
                seasonalTitle = titleObject.getString("title");
                seasonalDescription = titleObject.getString("description");

                JSONObject iconObject = jsonObject.getJSONObject("frames_content");
                iconWidth = iconObject.getInt("width");
                iconHeight = iconObject.getInt("height");
                totalFrameCount = iconObject.getInt("total_count");

                JSONObject seasonalIconObject = jsonObject.getJSONObject("main_icon");
                seasonalIconLink = seasonalIconObject.getString("main_icon_link");

                JSONArray dataArray = jsonObject.getJSONArray("data");

                // frameParams is cleared before the loop, unlike the two URL lists, which the
                // caller must clear.
                CollageConfig.frameParams.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject itemObject = dataArray.getJSONObject(i);
                    String imageLink = itemObject.getString("image_link");
                    String iconLink = itemObject.getString("icon_link");
                    String icParams = itemObject.getString("params");
                    // The key is the frame's file name without the slash: a link ending in
                    // "/frame_3.png" gives "frame_3.png".
                    String extractedPhotoFameName = imageLink.substring(imageLink.lastIndexOf('/') + 1);
                    // Splits on commas and trims surrounding spaces: "10, 20 ,30" becomes ["10",
                    // "20", "30"].
                    String params[] = icParams.split("\\s*,\\s*");
                    CollageConfig.frameParams.put(extractedPhotoFameName, Arrays.asList(params));
                    iconUrlList.add(iconLink);
                    frameUrlList.add(imageLink);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            seasonalLoadFailed = true;
        }
    }


    /**
     * Decodes with inSampleSize 2 to the power newShift: shift 1 gives 2, which halves each side
     * and keeps a quarter of the pixels, shift 2 gives 4. On OutOfMemoryError it calls itself with
     * the next shift.
     */
    private Bitmap decodeSampled(InputStream inputStream, int newShift) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, newShift);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError error) {
            decodeSampled(inputStream, newShift + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Explains the file move and asks the user to go on. With api_below_29 true it shows an OK
     * button, the older-version text and no close button, and proceeding runs SaveToPicturesTask;
     * otherwise proceeding opens the document-tree picker with request code 2939.
     */
    private void showPermissionDialog(boolean api_below_29) {
        try {
            if (permissionDialog.getWindow() != null) {
                permissionDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                // On Android 11 and later the activity window's status bar is hidden through the
                // insets controller; on older versions the dialog window is made full screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    permissionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(this).inflate(R.layout.file_transfer_dialog, null, false);
            permissionDialog.setContentView(view);
            RelativeLayout closeFrame = view.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout selectFrame = view.findViewById(R.id.select_frame_layout);
            if (api_below_29) {
                TextView selectTV = view.findViewById(R.id.select_text_view);
                TextView confirmTV = view.findViewById(R.id.tv_conform_text);
                selectTV.setText(getString(R.string.okay_capital));
                confirmTV.setText(getString(R.string.file_transfer_description_below_28));
                closeFrame.setVisibility(View.GONE);
            }

            closeFrame.setOnClickListener(view13 -> {
                try {
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            selectFrame.setOnClickListener(view1 -> {
                // Actions start 250 ms after the tap, after the dialog has been dismissed.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        if (api_below_29) {
                            saveToPicturesTask = new SaveToPicturesTask();
                            saveToPicturesTask.execute();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                DocumentFile file;

                                // On Android 10 the picker opens at the shared "Photo Frames"
                                // folder; on later versions it opens at the storage root and a
                                // toast asks the user to select that folder.
                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                                    file = DocumentFile.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/Photo Frames"));
                                } else {
                                    file = DocumentFile.fromFile(new File(Environment.getExternalStorageDirectory().toString()));

                                    FancyToast.makeText(getApplicationContext(), getString(R.string.select_photo_frames_folder), Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                                }

                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                                // Requests read and persistable grants, which onActivityResult
                                // needs to take a persistable permission on the chosen tree.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, file.getUri());

                                startActivityForResult(intent, 2939);
                                isResultProcessStarted = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 250);
            });
            // Not shown while the activity is finishing, to avoid showing a dialog over a closing
            // window.
            if (permissionDialog != null && !permissionDialog.isShowing() && !LaunchPage.this.isFinishing()) {
                permissionDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the non-cancellable move progress dialog with a tinted spinner; the move tasks dismiss
     * it when they end or before showing the permission dialog.
     */
    private void showLoadingDialog() {
        try {
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(this).inflate(R.layout.file_transfer_loading_dialog, null, false);
            loadingDialog.setContentView(view);

            ProgressBar linearProgressBar = loadingDialog.findViewById(R.id.loading_progress_bar);
            DrawableTinter.tint(linearProgressBar.getIndeterminateDrawable(), getResources().getColor(R.color.blueColorPrimary));
            if (loadingDialog != null && !loadingDialog.isShowing() && !LaunchPage.this.isFinishing()) {
                loadingDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the user that the chosen folder is not the shared "Photo Frames" folder, showing both
     * paths, and lets them pick again with the same request code. It is reached only from the 2939
     * result branch, which runs on Android 10 and later.
     */
    private void showIncorrectPathDialog(String selectedPath) {
        try {
            if (incorrectPathDialog.getWindow() != null) {
                incorrectPathDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    incorrectPathDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            View view = LayoutInflater.from(this).inflate(R.layout.incorrect_path_dialog, null, false);
            incorrectPathDialog.setContentView(view);
            RelativeLayout closeFrame = view.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout selectFrame = view.findViewById(R.id.select_frame_layout);
            TextView correctPathTV = view.findViewById(R.id.tv_correct_path);
            TextView incorrectPathTV = view.findViewById(R.id.tv_incorrect_path);
            correctPathTV.setText(getString(R.string.path_to_be_selected_assign, photoFramesFolder.getAbsolutePath()));
            incorrectPathTV.setText(getString(R.string.selected_path_assign, selectedPath));

            closeFrame.setOnClickListener(view13 -> {
                try {
                    if (incorrectPathDialog != null && incorrectPathDialog.isShowing()) {
                        incorrectPathDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            selectFrame.setOnClickListener(view1 -> {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        if (incorrectPathDialog != null && incorrectPathDialog.isShowing()) {
                            incorrectPathDialog.dismiss();
                        }
                        DocumentFile file;
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            file = DocumentFile.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/Photo Frames"));
                        } else {
                            file = DocumentFile.fromFile(new File(Environment.getExternalStorageDirectory().toString()));
                            FancyToast.makeText(getApplicationContext(), getString(R.string.select_photo_frames_folder), Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        }
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, file.getUri());

                        // isResultProcessStarted is set again so a recreation while the picker is
                        // open is handled as in showPermissionDialog.
                        startActivityForResult(intent, 2939);

                        isResultProcessStarted = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 250);
            });

            if (incorrectPathDialog != null && !incorrectPathDialog.isShowing() && !LaunchPage.this.isFinishing()) {
                incorrectPathDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        AdManager.showInterstitial(this, () -> {
            startActivityForResult(new Intent(getApplicationContext(), ExitActivity.class), 40);
        }, 7);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StoragePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new StoragePermissionHelper.PermissionListener() {

            @Override
            public void onPermissionGranted(StoragePermissionHelper.PermissionType type) {
                try {
                    startExitAdTaskWhenOnline();
                    moveFilesTask = new MoveFilesTask();
                    moveFilesTask.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWritePermitted() {
                openSelectedPage();
                startExitAdTaskWhenOnline();
            }

            @Override
            public void onReadPermitted() {
                openSelectedPage();
                startExitAdTaskWhenOnline();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                NativeAdManager.getInstance().loadNativeAd(this, 4);
            }

            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {
                        if (appUpdateInfo.installStatus() == 11) {
                            showUpdateSnackBar(true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("currentPage", currentPage);
            outState.putBoolean("isHandCrop", isHandCrop);
            outState.putBoolean("isResultProcessStarted", isResultProcessStarted);

            if (isResultProcessStarted) {
                outState.putBoolean("isActivityResult", true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AdManager.resetAds();

            // Each dialog is dismissed and nulled only when it is currently showing; hidden
            // dialogs keep their references.
            if (loadingIndicator != null && loadingIndicator.isShowing()) {
                loadingIndicator.dismiss();
                loadingIndicator = null;
            }

            if (downloadAllDialog != null && downloadAllDialog.isShowing()) {
                downloadAllDialog.dismiss();
                downloadAllDialog = null;
            }

            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }

            if (cropDialog != null && cropDialog.isShowing()) {
                cropDialog.dismiss();
                cropDialog = null;
            }

            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }

            if (imageSelectTask != null) {
                imageSelectTask.cancel();
            }
            if (selectedDownloadTask != null) {
                selectedDownloadTask.cancel();
            }
            if (seasonalLoadTask != null) {
                seasonalLoadTask.cancel();
            }
            if (moveFilesTask != null) {
                moveFilesTask.cancel();
            }

            if (appUpdateManager != null && updateListener != null) {
                appUpdateManager.unregisterListener(updateListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read access to the static flag that the exit-page listener sets.
     */
    public static boolean isExitAdShown() {
        return exitAdShown;
    }
}
