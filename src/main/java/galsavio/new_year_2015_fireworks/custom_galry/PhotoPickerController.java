/*
 * Runs a photo picker screen with three linked views: a list of image albums, a grid of the chosen
 * album's photos, and a horizontal strip of picked photos. Once StoragePermissionHelper runs the
 * start callback, AlbumLoadTask queries MediaStore for images and keeps at most one Album per
 * bucket id. Its onPostExecute then builds the adapters, attaches the click listeners and opens
 * the album at selectedAlbum. Tapping an album refills bucketPhotos and rebuilds the grid, tapping
 * a grid cell appends that photo to the strip up to maxPhotos, and tapping a strip item removes
 * it. The done button either decodes the picks into the static CollageConfig slots through
 * SaveCollageTask and opens the collage editor, or hands the list to PhotoCubeSettingsActivity.
 */
package galsavio.new_year_2015_fireworks.custom_galry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.collage.PhotoCollageEditActivity;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.permission.StoragePermissionHelper;
import galsavio.new_year_2015_fireworks.photoCube3D.PhotoCubeSettingsActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashSet;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Owns no layout of its own: it finds its views inside the containers it is given and keeps the
 * picker state in fields that the inner adapters, listeners and tasks read directly. Its own
 * onClick is empty, so every click it handles goes through one of the inner listener classes.
 */
public class PhotoPickerController implements View.OnClickListener {
    private final Context context;
    private final ListView albumList;
    private final GridView photoGrid;
    private final HListView selectedList;
    private final TextView emptyText;
    private final CardView card;
    private final LinearLayout root;
    private final AppCompatImageView doneButton;
    private final LinearLayout doneBar;
    private final LinearLayout bottomBar;
    /**
     * Cap on the strip size, enforced only in SelectedPhotoAdapter.addPhotoSafe. It applies both
     * to grid taps and to the preselected URIs that seed the strip.
     */
    private final int maxPhotos;
    /**
     * Dialog shown while albums load and while SaveCollageTask decodes bitmaps. Every use checks
     * it for null, so a caller may pass none.
     */
    private final LoadingDialog imageLoader;
    /**
     * Chooses the done action: true runs SaveCollageTask, false hands the picks to the photo cube
     * screen, which needs at least six.
     */
    private final boolean collageMode;
    /**
     * The same object as context, cast in the constructor. A context that is not a GalleryActivity
     * makes construction throw ClassCastException.
     */
    private final GalleryActivity activity;
    /**
     * Seeds the selected strip when AlbumLoadTask finishes. It is filled from the constructor's
     * alreadySelected strings.
     */
    private final ArrayList<Uri> preselectedUris = new ArrayList<>();
    /**
     * Written from the selected count just before the collage editor is launched, and sent to it
     * as the "no_of_frames" extra.
     */
    private CollageConfig.FrameCount frameType;
    /**
     * Index into albums of the album whose photos are shown. The caller passes it in so a saved
     * choice comes back, AlbumItemClickListener updates it, and getSelectedAlbum reports it.
     */
    private int selectedAlbum;
    /**
     * Saved scroll state for the album list. RestoreScrollTask prefers it over scrolling to
     * selectedAlbum.
     */
    private Parcelable albumListState;
    /**
     * Saved grid scroll state. loadAlbumPhotos applies it every time it rebuilds the grid adapter,
     * not only on the first load.
     */
    private Parcelable photoGridState;
    /**
     * Saved strip scroll state, restored once the strip adapter is set in
     * AlbumLoadTask.onPostExecute.
     */
    private Parcelable selectedListState;
    /**
     * Square size for grid cells, half the card's measured width on each side. It stays null until
     * albums load, and PhotoGridAdapter keeps the inflated layout params until then.
     */
    private RelativeLayout.LayoutParams thumbLayoutParams;
    /**
     * Gates album taps in AlbumItemClickListener. It is set true in the AlbumLoadTask constructor,
     * before the query results have been read.
     */
    private boolean albumsLoaded;
    private ArrayList<Album> albums;
    private PhotoGridAdapter photoGridAdapter;
    /**
     * Lets AlbumAdapter.getView skip Glide thumbnail loads. An album tap sets it false; any scroll
     * state change or a newly inflated row sets it true again.
     */
    private boolean loadThumbnails;
    /**
     * Content URIs of the shown album's photos, newest first. loadAlbumPhotos replaces the list on
     * every call, and PhotoGridAdapter and GridItemClickListener read this field directly rather
     * than a copy.
     */
    private ArrayList<Uri> bucketPhotos;
    private SelectedPhotoAdapter selectedAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * The task started most recently, kept so cancelAlbumLoad can reach it. Each start replaces
     * it.
     */
    private AlbumLoadTask albumLoadTask;

    /**
     * Only stores views and saved states here. The album load is handed to
     * StoragePermissionHelper.runWithPermission instead of being started directly, so when albums
     * appear depends on that helper.
     */
    PhotoPickerController(Context context, LinearLayout root, HListView rootSelected,
                          LinearLayout doneBar, int maxSelection, boolean collageMode,
                          LoadingDialog imageLoader, int selectedAlbum, Parcelable albumListState,
                          Parcelable photoGridState, Parcelable selectedListState, ArrayList<String> alreadySelected) {
        this.imageLoader = imageLoader;
        this.collageMode = collageMode;
        this.loadThumbnails = true;
        this.maxPhotos = maxSelection;
        this.root = root;
        this.context = context;
        activity = (GalleryActivity) context;
        albumList = root.findViewById(R.id.listViewImage);
        photoGrid = this.root.findViewById(R.id.gridGallery);
        // The strip and the bottom bar are found in rootSelected, not in root, so the two
        // containers may come from different parts of the screen.
        selectedList = rootSelected.findViewById(R.id.hListView1);
        this.selectedAlbum = selectedAlbum;
        this.albumListState = albumListState;
        this.photoGridState = photoGridState;
        this.selectedListState = selectedListState;
        this.emptyText = this.root.findViewById(R.id.textview_no_gallery_image);
        selectedList.setHeaderDividersEnabled(true);
        selectedList.setFooterDividersEnabled(true);
        card = this.root.findViewById(R.id.main);
        bottomBar = rootSelected.findViewById(R.id.linearBottom);
        this.doneBar = doneBar;
        doneButton = this.doneBar.findViewById(R.id.imageDone1);
        // Each string goes through Uri.parse. Strings built by getSelectedPhotoPaths with
        // Uri.toString can therefore be passed back here to restore the strip.
        for (String p : alreadySelected) {
            preselectedUris.add(Uri.parse(p));
        }
        // The AlbumLoadTask constructor runs the MediaStore query on whichever thread makes the
        // task. Only the row walk happens in doInBackground.
        StoragePermissionHelper.runWithPermission(activity, () -> (albumLoadTask = new AlbumLoadTask()).execute());
    }

    /**
     * Clears every album's checked flag and then sets the tapped one, so one row at most is drawn
     * with the selected background. Example with three albums and position 2: the flags end as
     * false, false, true. An out-of-range position throws after the flags are cleared; the
     * exception is caught, which leaves no album checked.
     */
    private void highlightAlbum(int position) {
        try {
            if (albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    albums.get(i).setChecked(false);
                }
                albums.get(position).setChecked(true);
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                    // post queues the scroll behind the work already on the UI thread, so the list
                    // scrolls after it has taken in the data change. It runs only when the album
                    // adapter exists.
                    albumList.post(new ScrollToPositionTask(position));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from PhotoRemoveClickListener with the position captured when the strip row was last
     * bound. The activity's count label is refreshed after the removal, and an out-of-range index
     * is handled inside removeAt.
     */
    private void removePhoto(int position) {
        try {
            selectedAdapter.removeAt(position);
            selectedAdapter.notifyDataSetChanged();
            activity.updateSelectionText(selectedAdapter.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cap check and its warning toast live in addPhotoSafe. The caller refreshes the count
     * label.
     */
    private void addPhoto(Uri uri) {
        selectedAdapter.addPhotoSafe(uri);
    }

    /**
     * The eight slot loaders share the same steps: slot k reads selectedAdapter.photos.get(k - 1)
     * into its CollageConfig uri and bitmap fields, retries after an OutOfMemoryError, then turns
     * the bitmap upright. A list shorter than k throws IndexOutOfBoundsException before the uri is
     * assigned; it is caught, the bitmap stays as recycleBitmaps left it (null), and the rotation
     * step is skipped.
     */
    private void loadEighthBitmap() {
        try {
            CollageConfig.uri8 = selectedAdapter.photos.get(7);
            CollageConfig.bitmap8 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri8);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Retry once with a smaller target size before giving up
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap8 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri8);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                // This runs from SaveCollageTask.doInBackground, so the out-of-memory toast is
                // posted to the UI thread with runOnUiThread instead of being shown here.
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            // Reached after any OutOfMemoryError in this slot, whether or not the retry worked. It
            // leaves maxSize at 512 for the slots decoded after this one, whatever
            // SaveCollageTask.onPreExecute picked.
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (CollageConfig.bitmap8 != null) {
            // Only 90, 180 and 270 cause a rotation; 0 or any other value keeps the bitmap as
            // decoded. Example: a 1000x800 photo read as 90 becomes 800x1000.
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri8);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap8 = Bitmap.createBitmap(CollageConfig.bitmap8, 0, 0, CollageConfig.bitmap8.getWidth(), CollageConfig.bitmap8.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        // On memory failure the rotation is retried with half the width and half
                        // the height passed to createBitmap. If that also fails, the slot keeps
                        // the unrotated bitmap.
                        CollageConfig.bitmap8 = Bitmap.createBitmap(CollageConfig.bitmap8, 0, 0, CollageConfig.bitmap8.getWidth() / 2, CollageConfig.bitmap8.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as loadEighthBitmap, for slot 5 at list index 4. It runs for counts of 5 or more.
     */
    private void loadFifthBitmap() {
        try {
            CollageConfig.uri5 = selectedAdapter.photos.get(4);
            CollageConfig.bitmap5 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri5);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap5 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri5);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The rotation is read from the same URI that was decoded. A decode that failed leaves
        // bitmap5 null, and the rotation is skipped.
        if (CollageConfig.bitmap5 != null) {
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri5);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap5 = Bitmap.createBitmap(CollageConfig.bitmap5, 0, 0, CollageConfig.bitmap5.getWidth(), CollageConfig.bitmap5.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        CollageConfig.bitmap5 = Bitmap.createBitmap(CollageConfig.bitmap5, 0, 0, CollageConfig.bitmap5.getWidth() / 2, CollageConfig.bitmap5.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as loadEighthBitmap, for slot 1 at list index 0. Every count from 1 to 8 starts
     * with this call.
     */
    private void loadFirstBitmap() {
        try {
            CollageConfig.uri1 = selectedAdapter.photos.get(0);
            CollageConfig.bitmap1 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri1);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap1 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri1);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Rotation follows the same rule as in loadEighthBitmap: only 90, 180 or 270 trigger
        // createBitmap with a rotate matrix.
        if (CollageConfig.bitmap1 != null) {
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri1);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap1 = Bitmap.createBitmap(CollageConfig.bitmap1, 0, 0, CollageConfig.bitmap1.getWidth(), CollageConfig.bitmap1.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        CollageConfig.bitmap1 = Bitmap.createBitmap(CollageConfig.bitmap1, 0, 0, CollageConfig.bitmap1.getWidth() / 2, CollageConfig.bitmap1.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as loadEighthBitmap, for slot 4 at list index 3. It runs for counts of 4 or more.
     */
    private void loadFourthBitmap() {
        try {
            CollageConfig.uri4 = selectedAdapter.photos.get(3);
            CollageConfig.bitmap4 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri4);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap4 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri4);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (CollageConfig.bitmap4 != null) {
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri4);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap4 = Bitmap.createBitmap(CollageConfig.bitmap4, 0, 0, CollageConfig.bitmap4.getWidth(), CollageConfig.bitmap4.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        CollageConfig.bitmap4 = Bitmap.createBitmap(CollageConfig.bitmap4, 0, 0, CollageConfig.bitmap4.getWidth() / 2, CollageConfig.bitmap4.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as loadEighthBitmap, for slot 2 at list index 1. It runs for counts of 2 or more.
     */
    private void loadSecondBitmap() {
        try {
            CollageConfig.uri2 = selectedAdapter.photos.get(1);
            CollageConfig.bitmap2 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri2);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap2 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri2);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (CollageConfig.bitmap2 != null) {
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri2);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap2 = Bitmap.createBitmap(CollageConfig.bitmap2, 0, 0, CollageConfig.bitmap2.getWidth(), CollageConfig.bitmap2.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        CollageConfig.bitmap2 = Bitmap.createBitmap(CollageConfig.bitmap2, 0, 0, CollageConfig.bitmap2.getWidth() / 2, CollageConfig.bitmap2.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as loadEighthBitmap, for slot 7 at list index 6. It runs for counts of 7 or 8.
     */
    private void loadSeventhBitmap() {
        try {
            CollageConfig.uri7 = selectedAdapter.photos.get(6);
            CollageConfig.bitmap7 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri7);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap7 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri7);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (CollageConfig.bitmap7 != null) {
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri7);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap7 = Bitmap.createBitmap(CollageConfig.bitmap7, 0, 0, CollageConfig.bitmap7.getWidth(), CollageConfig.bitmap7.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        CollageConfig.bitmap7 = Bitmap.createBitmap(CollageConfig.bitmap7, 0, 0, CollageConfig.bitmap7.getWidth() / 2, CollageConfig.bitmap7.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as loadEighthBitmap, for slot 6 at list index 5. It runs for counts of 6 or more.
     */
    private void loadSixthBitmap() {
        try {
            CollageConfig.uri6 = selectedAdapter.photos.get(5);
            CollageConfig.bitmap6 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri6);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap6 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri6);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (CollageConfig.bitmap6 != null) {
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri6);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap6 = Bitmap.createBitmap(CollageConfig.bitmap6, 0, 0, CollageConfig.bitmap6.getWidth(), CollageConfig.bitmap6.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        CollageConfig.bitmap6 = Bitmap.createBitmap(CollageConfig.bitmap6, 0, 0, CollageConfig.bitmap6.getWidth() / 2, CollageConfig.bitmap6.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as loadEighthBitmap, for slot 3 at list index 2. It runs for counts of 3 or more.
     */
    private void loadThirdBitmap() {
        try {
            CollageConfig.uri3 = selectedAdapter.photos.get(2);
            CollageConfig.bitmap3 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri3);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            BitmapLoader.maxSize = 256;
            try {
                CollageConfig.bitmap3 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri3);
            } catch (OutOfMemoryError m) {
                m.printStackTrace();
                BitmapLoader.maxSize = 512;
                activity.runOnUiThread(() -> {
                    try {
                        FancyToast.makeText(activity, activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                });
            }
            BitmapLoader.maxSize = 512;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (CollageConfig.bitmap3 != null) {
            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri3);
            if (rotation == 270 || rotation == 180 || rotation == 90) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    CollageConfig.bitmap3 = Bitmap.createBitmap(CollageConfig.bitmap3, 0, 0, CollageConfig.bitmap3.getWidth(), CollageConfig.bitmap3.getHeight(), matrix, true);
                } catch (OutOfMemoryError e3) {
                    e3.printStackTrace();
                    try {
                        CollageConfig.bitmap3 = Bitmap.createBitmap(CollageConfig.bitmap3, 0, 0, CollageConfig.bitmap3.getWidth() / 2, CollageConfig.bitmap3.getHeight() / 2, matrix, true);
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends to the list that loadAlbumPhotos has just put in bucketPhotos, once per cursor row.
     */
    private void addBucketPhoto(Uri uri) {
        try {
            bucketPhotos.add(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from AlbumLoadTask.onPostExecute before albumAdapter exists, so only the checked flag
     * is set here; the adapter reads it once attached. With no images, albums is empty and get
     * throws. The exception is caught, so the grid stays unloaded and the empty text is not shown.
     */
    private void selectCurrentAlbum() {
        try {
            if (albumList != null) {
                albums.get(selectedAlbum).setChecked(true);
                loadAlbumPhotos(albums.get(selectedAlbum).bucketId);
                albumList.post(new RestoreScrollTask(selectedAlbum));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bucketId skips the query and leaves an empty list, which shows the empty text.
     * Otherwise the query takes only the _ID of images in that bucket, newest datetaken first, and
     * each id is appended to EXTERNAL_CONTENT_URI to form the photo's content URI.
     */
    private void loadAlbumPhotos(String bucketId) {
        Cursor cursor = null;
        try {
            if (bucketId != null) {
                cursor = root.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, "bucket_id=?", new String[]{bucketId}, "datetaken DESC");
            }
            // A fresh list is made on each call rather than the old one being cleared. A grid
            // adapter still holding the previous list keeps its own reference to it.
            bucketPhotos = new ArrayList<>();
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    addBucketPhoto(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
                }
                cursor.close();
            }
            emptyText.setVisibility(View.GONE);
            photoGrid.setVisibility(View.VISIBLE);
            // The adapter is built 300 ms later on the main looper, while the empty check below
            // runs at once. The runnable reads the bucketPhotos field when it fires, so two album
            // taps inside that delay both bind the newer list.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    photoGridAdapter = new PhotoGridAdapter(root.getContext(), bucketPhotos);
                    photoGrid.setAdapter(photoGridAdapter);
                    if (photoGridState != null) {
                        photoGrid.onRestoreInstanceState(photoGridState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 300L);
            // bucketPhotos was just assigned, so only the size matters here. INVISIBLE hides the
            // grid but keeps the space it takes in the layout.
            if (bucketPhotos == null || bucketPhotos.size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
                photoGrid.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees every loaded slot and nulls it before a new decode, so slots above the new photo count
     * stay null. Example: after a five-photo collage, a three-photo run finds slots 4 and 5
     * recycled and null. Bitmaps that are already recycled are not touched again.
     */
    private void recycleBitmaps() {
        try {
            if (CollageConfig.bitmap1 != null && !CollageConfig.bitmap1.isRecycled()) {
                CollageConfig.bitmap1.recycle();
                CollageConfig.bitmap1 = null;
            }
            if (CollageConfig.bitmap2 != null && !CollageConfig.bitmap2.isRecycled()) {
                CollageConfig.bitmap2.recycle();
                CollageConfig.bitmap2 = null;
            }
            if (CollageConfig.bitmap3 != null && !CollageConfig.bitmap3.isRecycled()) {
                CollageConfig.bitmap3.recycle();
                CollageConfig.bitmap3 = null;
            }
            if (CollageConfig.bitmap4 != null && !CollageConfig.bitmap4.isRecycled()) {
                CollageConfig.bitmap4.recycle();
                CollageConfig.bitmap4 = null;
            }
            if (CollageConfig.bitmap5 != null && !CollageConfig.bitmap5.isRecycled()) {
                CollageConfig.bitmap5.recycle();
                CollageConfig.bitmap5 = null;
            }
            if (CollageConfig.bitmap6 != null && !CollageConfig.bitmap6.isRecycled()) {
                CollageConfig.bitmap6.recycle();
                CollageConfig.bitmap6 = null;
            }
            if (CollageConfig.bitmap7 != null && !CollageConfig.bitmap7.isRecycled()) {
                CollageConfig.bitmap7.recycle();
                CollageConfig.bitmap7 = null;
            }
            if (CollageConfig.bitmap8 != null && !CollageConfig.bitmap8.isRecycled()) {
                CollageConfig.bitmap8.recycle();
                CollageConfig.bitmap8 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the most recent task. Nothing happens if none has been started yet, for example
     * before the permission callback has run.
     */
    public void cancelAlbumLoad() {
        if (albumLoadTask != null) {
            albumLoadTask.cancel();
        }
    }

    /**
     * Gives the caller the index to pass back as selectedAlbum when the picker is rebuilt.
     */
    public int getSelectedAlbum() {
        return selectedAlbum;
    }

    /**
     * Stores the state as well as returning it, so a later grid rebuild in this same instance
     * restores that scroll position.
     */
    public Parcelable saveGridState() {
        photoGridState = photoGrid.onSaveInstanceState();
        return photoGridState;
    }

    /**
     * Kept in the field as well as returned. The field is applied when AlbumLoadTask next sets the
     * strip adapter.
     */
    public Parcelable saveSelectedListState() {
        selectedListState = selectedList.onSaveInstanceState();
        return selectedListState;
    }

    /**
     * Kept in the field as well as returned. RestoreScrollTask applies the field and skips the
     * scroll to selectedAlbum.
     */
    public Parcelable saveAlbumListState() {
        albumListState = albumList.onSaveInstanceState();
        return albumListState;
    }

    /**
     * Strings in Uri.toString form, in strip order, ready to pass back as the constructor's
     * alreadySelected. selectedAdapter exists only after AlbumLoadTask.onPostExecute, so call this
     * after albums have loaded.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : selectedAdapter.photos) {
            paths.add(uri.toString());
        }
        return paths;
    }

    /**
     * Unlike the constructor, this starts the load directly, without StoragePermissionHelper. The
     * new task's constructor replaces albums with an empty list and runs the query on the calling
     * thread.
     */
    public void startAlbumLoad() {
        (albumLoadTask = new AlbumLoadTask()).execute();
    }

    /**
     * Removes every child view of the linearBottom container found in rootSelected. A null bar is
     * skipped.
     */
    public void clearBottomBar() {
        if (bottomBar != null) bottomBar.removeAllViews();
    }

    /**
     * Empty: clicks are handled by DoneClickListener and the adapters' own listeners instead.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * One album per MediaStore bucket. thumbUri is the content URI string of the first row met for
     * the bucket, and checked decides which background AlbumAdapter draws.
     */
    private static class Album {
        private String thumbUri;
        private String displayName;
        private boolean checked;
        String bucketId;

        public boolean isChecked() {
            return checked;
        }

        void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        void setThumbUri(String thumbUri) {
            this.thumbUri = thumbUri;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Runnable posted by highlightAlbum so the smooth scroll starts after the pending list update.
     */
    class ScrollToPositionTask implements Runnable {
        private final int position;

        ScrollToPositionTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            albumList.smoothScrollToPosition(position);
        }
    }

    /**
     * Posted once the first album is selected. It prefers the saved list state, and scrolls to the
     * album index only when no state was given or saved.
     */
    class RestoreScrollTask implements Runnable {
        private final int position;

        RestoreScrollTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (albumListState != null) {
                albumList.onRestoreInstanceState(albumListState);
            } else {
                albumList.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * A tap on a grid cell appends that cell's photo to the strip. There is no duplicate check, so
     * tapping the same photo twice adds it twice, as long as the cap allows. Any exception, such
     * as a tap before selectedAdapter exists, is dropped silently.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        private final Context context;

        GridItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                Uri uri = bucketPhotos.get(position);
                addPhoto(uri);
                ((GalleryActivity) context).updateSelectionText(selectedAdapter.getCount());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A change to any scroll state, whether scrolling starts, flings or stops, switches thumbnail
     * loading back on.
     */
    class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            loadThumbnails = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Taps are ignored until an AlbumLoadTask has been constructed. The flag is cleared after
     * highlightAlbum's notifyDataSetChanged because the rows are rebound on a later layout pass.
     * By then the flag is false, so recycled rows skip the Glide reload.
     */
    class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (albumsLoaded) {
                selectedAlbum = position;
                highlightAlbum(position);
                loadAlbumPhotos(albums.get(position).bucketId);
                loadThumbnails = false;
            }
        }
    }

    /**
     * Reads the album list from MediaStore. The constructor issues the query, doInBackground walks
     * the rows, and onPostExecute wires every view and listener of the picker.
     */
    private class AlbumLoadTask extends BackgroundTask<String, String, String> {
        Cursor cursor;
        HashSet<String> seenBuckets;

        /**
         * albums gets a fresh list and seenBuckets a fresh set, so each load starts empty. The
         * query takes every external image's id, bucket name and bucket id, newest datetaken
         * first, which makes the first row of each bucket its newest image.
         */
        AlbumLoadTask() {
            albumsLoaded = true;
            albums = new ArrayList<>();
            seenBuckets = new HashSet<>();
            cursor = root.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_ID}, null, null, "datetaken DESC ");
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown only if it is not already up, so a second load does not
            // stack dialogs.
            super.onPreExecute();
            try {
                if (imageLoader != null && !imageLoader.isShowing())
                    imageLoader.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Collects one entry per album, keyed by its bucket id
        @Override
        protected String doInBackground(String s) {
            try {
                if (cursor != null) {
                    // Example with rows (A, bucket b1), (B, b1), (C, b2): the result is two
                    // albums, b1 with thumbnail A and b2 with thumbnail C, in that order. A row
                    // whose columns fail to read is skipped, and the walk goes on.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        try {
                            Album album = new Album();
                            cursor.moveToPosition(i);
                            int col_bucket_name = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                            int col_bucket_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                            int col_img_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            // The id column is read as a string and appended as a path segment to
                            // EXTERNAL_CONTENT_URI to form the thumbnail URI.
                            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(col_img_id));
                            String display_name = cursor.getString(col_bucket_name);
                            album.setDisplayName(display_name);
                            album.setThumbUri(uri.toString());
                            album.bucketId = cursor.getString(col_bucket_id);
                            // Albums are deduplicated by bucket id, so two buckets that share a
                            // display name are both listed. The first row met for each bucket
                            // (its newest image) supplies the thumbnail.
                            if (seenBuckets.add(album.bucketId)) {
                                albums.add(album);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result value is not used; onPostExecute works only from the albums field.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Everything the user can tap is wired here, so no listener is attached before the
            // album query has been read.
            super.onPostExecute(s);
            try {
                if (imageLoader != null && imageLoader.isShowing())
                    imageLoader.dismiss();
                // Before the card is measured, getMeasuredWidth returns 0, which would make 0x0
                // cells. With a 720 px card, each cell is 360x360 and centered.
                int width = card.getMeasuredWidth();
                thumbLayoutParams = new RelativeLayout.LayoutParams(width / 2, width / 2);
                thumbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Runs before the album adapter is attached, so the checked flag is already in
                // place when the list first draws its rows.
                selectCurrentAlbum();
                albumAdapter = new AlbumAdapter(root.getContext(), albums);
                // Preselected URIs pass through addPhotoSafe in the adapter's constructor, so
                // maxPhotos still applies and any extras raise the warning toast.
                if (preselectedUris.size() > 0) {
                    selectedAdapter = new SelectedPhotoAdapter(context, preselectedUris);
                } else {
                    selectedAdapter = new SelectedPhotoAdapter(context, new ArrayList<>());
                }
                selectedList.setAdapter(selectedAdapter);
                if (selectedListState != null) {
                    selectedList.onRestoreInstanceState(selectedListState);
                }
                doneButton.setOnClickListener(new DoneClickListener(context));
                albumList.setAdapter(albumAdapter);
                albumList.setOnItemClickListener(new AlbumItemClickListener());
                albumList.setOnScrollListener(new ListScrollListener());
                photoGrid.setOnItemClickListener(new GridItemClickListener(context));
                // The done bar is revealed 500 ms after loading, with the slide_up animation when
                // the activity is available.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        if (activity != null) {
                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                            doneBar.startAnimation(anim);
                        }
                        doneBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Grid adapter for the open album. Toggle states are kept in checkedStates by position, and
     * getCheckedPhotos maps those positions back to URIs.
     */
    private class PhotoGridAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<Uri> photos;
        SparseBooleanArray checkedStates;
        CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeListener();

        PhotoGridAdapter(Context context, ArrayList<Uri> inputPhotos) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            checkedStates = new SparseBooleanArray();
            photos = new ArrayList<>();
            // photos is the same list object as bucketPhotos at the time of construction. getCount
            // and getView read the bucketPhotos field instead.
            photos = inputPhotos;
        }

        /**
         * Walks the photo positions in order and keeps those whose toggle is on. Example: toggles
         * on at 0 and 2 of three photos gives those two URIs.
         */
        ArrayList<Uri> getCheckedPhotos() {
            ArrayList<Uri> result = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                if (checkedStates.get(i)) {
                    result.add(photos.get(i));
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            return bucketPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_collage_row_multiphoto_item, null);
            }
            try {
                ToggleButton toggleButton = convertView.findViewById(R.id.toggleButton1);
                RelativeLayout relativeLayout = convertView.findViewById(R.id.grid_relative);
                // Stays null until albums load; until then the inflated layout params are kept.
                if (thumbLayoutParams != null) {
                    relativeLayout.setLayoutParams(thumbLayoutParams);
                }
                try {
                    DrawableRequestBuilder request = Glide.with(context).load(bucketPhotos.get(position));
                    request.placeholder(R.drawable.loading);
                    request.into((ImageView) convertView.findViewById(R.id.imageView1));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    DrawableRequestBuilder request = Glide.with(context).load(bucketPhotos.get(0));
                    request.placeholder(R.drawable.loading);
                    request.into((ImageView) convertView.findViewById(R.id.imageView1));
                }
                // The tag is set before setChecked. A recycled button still carries checkListener,
                // and if it fires during setChecked it writes the restored value under the new
                // position rather than the old one.
                toggleButton.setTag(position);
                toggleButton.setChecked(checkedStates.get(position));
                toggleButton.setOnCheckedChangeListener(checkListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Stores the new toggle state under the position saved in the button's tag. It does not
         * touch the selected strip.
         */
        class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put((Integer) buttonView.getTag(), isChecked);
                photoGridAdapter.getCheckedPhotos().size();
            }
        }
    }

    /**
     * Adapter for the selected strip; photos holds the picks in the order they were added. It is
     * created once per album load in AlbumLoadTask.onPostExecute.
     */
    private class SelectedPhotoAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<Uri> photos;

        SelectedPhotoAdapter(Context context, ArrayList<Uri> initial) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            photos = new ArrayList<>();
            // The count label is updated only when there were initial URIs. Example: with
            // maxPhotos of 6 and 8 preselected, the first 6 are kept and two warning toasts are
            // raised.
            if (initial.size() > 0) {
                for (Uri uri : initial) {
                    addPhotoSafe(uri);
                }
                ((GalleryActivity) this.context).updateSelectionText(getCount());
            }
        }

        private void addPhotoSafe(Uri uri) {
            // Example with maxPhotos of 8: the eighth add is accepted because size 7 is below 8,
            // and the ninth is refused with a toast naming the cap.
            if (photos.size() < maxPhotos) {
                photos.add(uri);
                notifyDataSetChanged();
            } else {
                FancyToast.makeText(activity, "Maximum " + maxPhotos + " photos can be selected.", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
            }
        }

        /**
         * An out-of-range index still triggers a redraw, so the strip shows the list as it stands.
         */
        private void removeAt(int index) {
            try {
                photos.remove(index);
                notifyDataSetChanged();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                notifyDataSetChanged();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public Uri getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_collage_test_item_1, null);
            }
            try {
                DrawableRequestBuilder request = Glide.with(context).load(photos.get(position));
                request.placeholder(R.drawable.loading);
                request.into((ImageView) convertView.findViewById(R.id.image));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                DrawableRequestBuilder request = Glide.with(context).load(photos.get(0));
                request.placeholder(R.drawable.loading);
                request.into((ImageView) convertView.findViewById(R.id.image));
            }
            // A new listener is bound with the current position on every bind. The
            // notifyDataSetChanged after a removal rebinds the rows, so the positions held by the
            // listeners follow the shortened list.
            convertView.setOnClickListener(new PhotoRemoveClickListener(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        class PhotoRemoveClickListener implements View.OnClickListener {
            private final int position;

            PhotoRemoveClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                removePhoto(position);
            }
        }
    }

    /**
     * Album list adapter. Each row shows the bucket name and, when loadThumbnails is on, a
     * Glide-loaded thumbnail; the checked album gets the gallery_grid_background resource.
     */
    private class AlbumAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<Album> albums;

        AlbumAdapter(Context context, ArrayList<Album> albics) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            albums = new ArrayList<>();
            albums = albics;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_collage_row_album_item, null);
                // A freshly inflated row has no image yet, so thumbnail loading is switched back
                // on for it.
                loadThumbnails = true;
            }
            ImageView imageView = convertView.findViewById(R.id.imageView1);
            TextView text = convertView.findViewById(R.id.albumName);
            boolean sel = albums.get(position).isChecked();
            if (sel) {
                convertView.setBackgroundResource(R.drawable.gallery_grid_background);
            } else {
                convertView.setBackgroundResource(R.drawable.gallery_click_background);
            }
            // When the flag is off, Glide is not called and the ImageView keeps whatever image the
            // recycled row already showed.
            if (loadThumbnails) {
                Glide.with(context).load(albums.get(position).thumbUri).into(imageView);
            }
            text.setText(albums.get(position).displayName);
            return convertView;
        }
    }

    /**
     * Decodes the picks into CollageConfig and opens the collage editor. It is started by
     * DoneClickListener with the selected count as its string argument.
     */
    private class SaveCollageTask extends BackgroundTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            try {
                if (imageLoader != null && !imageLoader.isShowing()) imageLoader.show();
                // Slots are emptied before maxSize is chosen and before any decode, so leftovers
                // from an earlier run do not reach the editor.
                recycleBitmaps();
                // The load size is picked from the photo count: 512 only for 4 or fewer photos on
                // a device that is not low on memory, and 256 otherwise.
                if (selectedAdapter.photos.size() <= 4 && !BitmapLoader.isLowMemory(activity)) {
                    BitmapLoader.maxSize = 512;
                } else {
                    BitmapLoader.maxSize = 256;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Loads the first n selected photos into the collage slots
        @Override
        protected String doInBackground(String s) {
            try {
                // Counts outside 1 to 8 match no case and load nothing. A string that is not a
                // number throws NumberFormatException, which is caught, so nothing loads. Each
                // loader reads selectedAdapter.photos when it runs, not when the task started.
                switch (Integer.parseInt(s)) {
                    case 1:
                        loadFirstBitmap();
                        break;
                    case 2:
                        loadFirstBitmap();
                        loadSecondBitmap();
                        break;
                    case 3:
                        loadFirstBitmap();
                        loadSecondBitmap();
                        loadThirdBitmap();
                        break;
                    case 4:
                        loadFirstBitmap();
                        loadSecondBitmap();
                        loadThirdBitmap();
                        loadFourthBitmap();
                        break;
                    case 5:
                        loadFirstBitmap();
                        loadSecondBitmap();
                        loadThirdBitmap();
                        loadFourthBitmap();
                        loadFifthBitmap();
                        break;
                    case 6:
                        loadFirstBitmap();
                        loadSecondBitmap();
                        loadThirdBitmap();
                        loadFourthBitmap();
                        loadFifthBitmap();
                        loadSixthBitmap();
                        break;
                    case 7:
                        loadFirstBitmap();
                        loadSecondBitmap();
                        loadThirdBitmap();
                        loadFourthBitmap();
                        loadFifthBitmap();
                        loadSixthBitmap();
                        loadSeventhBitmap();
                        break;
                    case 8:
                        loadFirstBitmap();
                        loadSecondBitmap();
                        loadThirdBitmap();
                        loadFourthBitmap();
                        loadFifthBitmap();
                        loadSixthBitmap();
                        loadSeventhBitmap();
                        loadEighthBitmap();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (imageLoader != null && imageLoader.isShowing())
                    imageLoader.dismiss();
                // The editor is started from the callback given to AdManager.showInterstitial, so
                // when it opens depends on that call.
                AdManager.showInterstitial(activity, () -> {
                    try {
                        if (selectedAdapter.photos.size() > 0) {
                            Intent intent = new Intent(activity, PhotoCollageEditActivity.class);
                            intent.putExtra("home", true);
                            // Maps the count to the frame layout. Example: 3 photos give
                            // THREE_FRAMES, while 1, or any count above 8, falls to the default
                            // SINGLE_FRAMES.
                            switch (selectedAdapter.photos.size()) {
                                case 2:
                                    frameType = CollageConfig.FrameCount.TWO_FRAMES;
                                    break;
                                case 3:
                                    frameType = CollageConfig.FrameCount.THREE_FRAMES;
                                    break;
                                case 4:
                                    frameType = CollageConfig.FrameCount.FOUR_FRAMES;
                                    break;
                                case 5:
                                    frameType = CollageConfig.FrameCount.FIVE_FRAMES;
                                    break;
                                case 6:
                                    frameType = CollageConfig.FrameCount.SIX_FRAMES;
                                    break;
                                case 7:
                                    frameType = CollageConfig.FrameCount.SEVEN_FRAMES;
                                    break;
                                case 8:
                                    frameType = CollageConfig.FrameCount.EIGHT_FRAMES;
                                    break;
                                default:
                                    frameType = CollageConfig.FrameCount.SINGLE_FRAMES;
                                    break;
                            }
                            intent.putExtra("no_of_frames", frameType);
                            // NEW_TASK with CLEAR_TOP brings up the editor and clears any
                            // activities above an existing editor instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * Handler for the done button, attached in AlbumLoadTask.onPostExecute. Its action depends on
     * collageMode and on the number of picks.
     */
    class DoneClickListener implements View.OnClickListener {
        private final Context context;

        DoneClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            if (selectedAdapter.photos.size() > 0) {
                try {
                    // The count goes as a string because SaveCollageTask takes a String argument
                    // and parses it back to an int.
                    if (collageMode) {
                        new SaveCollageTask().execute(String.valueOf(selectedAdapter.photos.size()));
                    } else {
                        // The photo cube needs one image per face
                        if (selectedAdapter.photos.size() >= 6) {
                            // The static field receives the adapter's own list rather than a copy,
                            // so later changes to the strip show there too. The result intent
                            // carries no data; the URIs reach the cube screen through this field.
                            PhotoCubeSettingsActivity.selectedUris = selectedAdapter.photos;
                            Intent intent = new Intent();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            FancyToast.makeText(activity, "Please select 6 images", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                selectedAdapter.photos.size();
                // Reached when the strip is empty, in either mode.
                FancyToast.makeText(context, "Please select images", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
            }
        }
    }
}
