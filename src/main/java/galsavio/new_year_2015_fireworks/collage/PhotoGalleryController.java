/*
 * Lets the user pick a photo for one collage slot. It lists image albums from the device media
 * store, shows the chosen album's photos in a grid of toggle buttons, and mirrors the checked
 * photos in a horizontal strip. An AlbumLoadTask queries every image row, groups the rows into
 * albums by bucket id, then installs the adapters and listeners. Tapping an album re-queries that
 * bucket and rebuilds the grid. Tapping a grid photo, or tapping Done with photos checked, decodes
 * one photo into the CollageConfig uri and bitmap pair chosen by slot, rotates it when needed, and
 * finishes the activity with RESULT_OK.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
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

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.permission.StoragePermissionHelper;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashSet;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Must be built with a PhotoSelectionActivity as its context, because the constructor casts it.
 * Every view it drives is looked up once in the constructor and held in a final field. The album
 * index and the two scroll states can be read back and handed to a new controller.
 */
public class PhotoGalleryController implements View.OnClickListener {
    /**
     * Used for the adapters, the No Photos toast and the Done listener. The same object, cast, is
     * also held in activity.
     */
    private final Context context;
    private final PhotoSelectionActivity activity;
    private final LinearLayout rootView;
    private final ListView albumList;
    private final TextView emptyText;
    private final GridView photoGrid;
    private final HListView selectedList;
    private final LoadingDialog loadingDialog;
    private final LinearLayout bottomBar;
    private final CardView mainCard;
    private final AppCompatImageView doneButton;
    /**
     * Chooses which numbered CollageConfig pair receives the photo: 0 maps to uri1 and bitmap1,
     * and so on up to 7, which maps to uri8 and bitmap8. Any other value stores nothing, but the
     * activity still finishes with RESULT_OK.
     */
    private final int slot;
    private AlbumListAdapter albumAdapter;
    /**
     * Created only in AlbumLoadTask.onPostExecute when at least one album exists. The Done handler
     * and the grid's check handler both dereference it, so they rely on that setup having run.
     */
    private SelectedPhotosAdapter selectedAdapter;
    /**
     * Gates cover loading in AlbumListAdapter.getView. An album tap clears it, so the redraw that
     * only moves the highlight does not reload the covers. Inflating a new row or any scroll state
     * change sets it again.
     */
    private boolean loadThumbnails;
    private PhotoGridAdapter photoGridAdapter;
    /**
     * Index into albums of the highlighted album. It is seeded from the constructor, read by
     * restoreAlbumSelection and updated on each album tap.
     */
    private int selectedAlbum;
    /**
     * Set to true by each AlbumLoadTask constructor. AlbumItemClickListener acts on a tap only
     * while it is true.
     */
    private boolean albumsLoading;
    /**
     * Saved album list state. RestoreScrollRunnable applies it after each album load, and
     * getListPosition refreshes it.
     */
    private Parcelable albumState;
    /**
     * Saved grid state. It is reapplied each time a grid adapter is installed, and
     * getGridViewPosition refreshes it.
     */
    private Parcelable photoState;
    /**
     * A single LayoutParams object, sized in onPostExecute to half of mainCard's measured width in
     * each direction and shared by every grid cell.
     */
    private RelativeLayout.LayoutParams thumbLayoutParams;
    /**
     * Content URIs of the current album's photos, newest first. Each loadAlbumPhotos call replaces
     * the whole list, and PhotoGridAdapter reads this field directly.
     */
    private ArrayList<Uri> photoUris;
    /**
     * Albums in first-seen order, one per bucket id. Each AlbumLoadTask constructor swaps in a
     * fresh empty list before its query runs.
     */
    private ArrayList<AlbumInfo> albums;
    /**
     * The task started most recently. release cancels only this one.
     */
    private AlbumLoadTask albumLoadTask;

    /**
     * The album list, grid, empty-state text and card come from imagePickerLayout; the strip and
     * the bottom bar come from hListView; the Done image comes from doneButtonLayout.
     * selectedAlbum, albumState and photoState restore where the user was.
     */
    PhotoGalleryController(Context context, LinearLayout imagePickerLayout,
                           HListView hListView, LoadingDialog loadingDialog,
                           LinearLayout doneButtonLayout, int slot,
                           int selectedAlbum, Parcelable albumState, Parcelable photoState) {
        {
            this.slot = slot;
            loadThumbnails = true;
            rootView = imagePickerLayout;
            // A context of any other type throws ClassCastException here, before the remaining
            // view lookups run.
            activity = (PhotoSelectionActivity) context;
            albumList = rootView.findViewById(R.id.listViewImage);
            photoGrid = rootView.findViewById(R.id.gridGallery);
            this.selectedAlbum = selectedAlbum;
            this.albumState = albumState;
            this.photoState = photoState;
            emptyText = rootView.findViewById(R.id.textview_no_gallery_image);
            this.loadingDialog = loadingDialog;
            this.context = context;
            selectedList = hListView.findViewById(R.id.hListView1);
            // Header and footer dividers on the strip are turned on once here, not on every bind.
            selectedList.setHeaderDividersEnabled(true);
            selectedList.setFooterDividersEnabled(true);
            mainCard = rootView.findViewById(R.id.main);
            bottomBar = hListView.findViewById(R.id.linearBottom);
            doneButton = doneButtonLayout.findViewById(R.id.imageDone1);
        }

        // No album query runs until the permission helper invokes this callback, so the adapters
        // and listeners stay unset until then.
        StoragePermissionHelper.runWithPermission(activity, () -> {
            albumLoadTask = new AlbumLoadTask();
            albumLoadTask.execute();
        });
    }

    /**
     * Appends to photoUris, which loadAlbumPhotos has just replaced with a new list. An exception
     * is printed and only that photo is skipped.
     */
    private void addPhoto(Uri photoUri) {
        try {
            photoUris.add(photoUri);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs once per album load, right after the album adapter is set. It highlights
     * albums[selectedAlbum], loads that album's photos and posts the scroll restore so it runs
     * after the list has laid out. selectedAlbum must be a valid index into albums. If it is not,
     * get throws, and onPostExecute's catch skips the listener setup that follows this call.
     */
    private void restoreAlbumSelection() {
        if (albumList != null) {

            // The flag is set before the list's first layout pass, so the first getView already
            // draws this row highlighted without a notify.
            albums.get(selectedAlbum).setSelected(true);

            loadAlbumPhotos(albums.get(selectedAlbum).bucketId);

            // Posted rather than run directly, so the list has rows to scroll or to restore into.
            albumList.post(new RestoreScrollRunnable(selectedAlbum));
        }
    }

    /**
     * Queries only the _id column of images whose bucket_id equals bucketId, newest datetaken
     * first, and turns each id into a content URI in photoUris. The grid adapter is built 300 ms
     * later on the main looper, while the empty-state check at the end runs at once. A null cursor
     * leaves photoUris empty, which shows the empty text.
     */
    private void loadAlbumPhotos(String bucketId) {
        Cursor photoCursor = rootView.getContext()
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id"}, "bucket_id=?",
                        new String[]{bucketId}, "datetaken DESC");
        // A new list, not clear(), so the PhotoGridAdapter built for the previous album keeps its
        // own list unchanged.
        photoUris = new ArrayList<>();
        if (photoCursor != null) {
            // Rows are read by absolute position. Each _id becomes a URI; for example, _id 7 gives
            // EXTERNAL_CONTENT_URI with /7 appended.
            for (int index = 0; index < photoCursor.getCount(); index++) {
                photoCursor.moveToPosition(index);
                addPhoto(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photoCursor.getInt(photoCursor.getColumnIndex("_id"))));
            }
            // The URIs built above do not depend on the cursor, so closing it here loses nothing.
            photoCursor.close();
        }
        // The grid is shown first; the check after the post hides it again when the album has no
        // photos.
        emptyText.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);
        // The adapter swap waits 300 ms on the main looper. Until it runs, the grid keeps showing
        // its previous adapter.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                photoGridAdapter = new PhotoGridAdapter(rootView.getContext(), photoUris);
                photoGrid.setAdapter(photoGridAdapter);
                // photoState is reapplied on every install, not only the first. An album switch
                // therefore restores the last saved grid state until getGridViewPosition replaces
                // it.
                if (photoState != null) {
                    photoGrid.onRestoreInstanceState(photoState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 300);
        // photoUris was filled synchronously above, so this check sees the final count even though
        // the adapter is not installed yet. For example, an album with 0 photos hides the grid and
        // shows the empty text.
        if (photoUris == null || photoUris.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the single selected flag to albums[i]. All flags are cleared first, so at most one
     * album is highlighted. A null or empty list does nothing; otherwise i must be in range.
     */
    private void markSelectedAlbum(int i) {
        if (albums != null && albums.size() > 0) {
            for (int j = 0; j < albums.size(); j++)
                albums.get(j).setSelected(false);

            albums.get(i).setSelected(true);
            // The scroll is posted only when an adapter exists, and posting lets it run after the
            // notify has rebuilt the rows.
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
                albumList.post(new ScrollToPositionTask(i));
            }
        }
    }

    /**
     * Drops strip item i and reports the new strip size to the activity's counter. The grid's
     * checked flags are left as they are, so the next toggle in the grid rebuilds the strip from
     * those flags.
     */
    private void removeSelectedPhoto(int i) {
        selectedAdapter.removePhoto(i);
        selectedAdapter.notifyDataSetChanged();
        activity.updatePhotoCounter(selectedAdapter.getCount());
    }

    /**
     * Cancels the most recent album task, if one was started.
     */
    public void release() {
        if (albumLoadTask != null) albumLoadTask.cancel();
    }

    /**
     * The index of the last tapped album, or the value passed to the constructor if no album has
     * been tapped.
     */
    public int getPhotoAlbumPosition() {
        return selectedAlbum;
    }

    /**
     * Stores the grid's current state in photoState as well as returning it, so a later grid
     * install in this controller restores the same position.
     */
    public Parcelable getGridViewPosition() {
        photoState = photoGrid.onSaveInstanceState();
        return photoState;
    }

    /**
     * Stores the album list's state in albumState as well as returning it, so a later restore in
     * this controller uses it.
     */
    public Parcelable getListPosition() {
        albumState = albumList.onSaveInstanceState();
        return albumState;
    }

    /**
     * Starts a new album load directly, without the permission callback used by the constructor.
     * The new task's constructor resets albums, and albumLoadTask now refers to the new task.
     */
    public void reloadGallery() {
        albumLoadTask = new AlbumLoadTask();
        albumLoadTask.execute();
    }

    /**
     * Empties the bottom bar found inside the hListView layout. Does nothing when that view was
     * not found.
     */
    public void resume() {
        if (bottomBar != null) bottomBar.removeAllViews();
    }

    /**
     * One album row. bucketId is both the dedup key and the media-store filter used by
     * loadAlbumPhotos. coverUri is the image shown in the list, and selected chooses the row
     * background. name and coverUri are private, but the enclosing class's adapters read them
     * directly, which Java allows between nested and outer classes.
     */
    public static class AlbumInfo {
        String bucketId;
        private String name;
        private Uri coverUri;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        void setName(String name) {
            this.name = name;
        }

        void setCover(Uri cover) {
            this.coverUri = cover;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Commits the first URI in the strip to the slot. The strip is ordered by grid position, so
     * that is the checked photo closest to the top of the grid, which in this newest-first list is
     * the most recently taken one.
     */
    class DoneClickListener implements View.OnClickListener {

        private final Context context;

        DoneClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // An empty strip skips decoding entirely and leaves the activity open with a toast.
            if (selectedAdapter.uris.size() > 0) {
                // A device low on memory gets the smaller limit: 256 when memory is low,
                // otherwise 512. When the first decode succeeds, that value stays in place
                // afterwards.
                if (BitmapLoader.isLowMemory(context)) {
                    BitmapLoader.maxSize = 256;
                } else {
                    BitmapLoader.maxSize = 512;
                }
                // Decode the first selected photo into the slot, retrying at a smaller size on OOM,
                // then apply its stored rotation
                switch (slot) {
                    // Slot 0 owns uri1 and bitmap1. The URI is stored before decoding, so if both
                    // decode attempts throw, uri1 names the new photo while bitmap1 keeps its
                    // earlier value.
                    case 0:
                        try {

                            CollageConfig.uri1 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap1 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri1);
                        } catch (OutOfMemoryError e0) {

                            e0.printStackTrace();

                            // The first decode ran out of memory. The retry runs with maxSize
                            // lowered to 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap1 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri1);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                // Both attempts failed. maxSize goes back to 512, the user gets an
                                // error toast, and bitmap1 is not reassigned.
                                BitmapLoader.maxSize = 512;

                                // Click handlers run on the UI thread, so runOnUiThread runs this
                                // toast immediately.
                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Runs after either outcome of the retry, so any out-of-memory path
                            // leaves maxSize at 512, even on a device that started at 256.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Rotation is attempted whenever bitmap1 is non-null, which includes an
                        // earlier value kept after both decodes failed.
                        if (CollageConfig.bitmap1 != null) {

                            // Asks readRotation about uri1. Only 90, 180 and 270 produce a rotated
                            // copy; any other value keeps the bitmap as decoded.
                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri1);

                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                // createBitmap maps the whole source through this matrix, so a
                                // 400x300 bitmap rotated 90 degrees comes back 300x400, while 180
                                // keeps it 400x300.
                                matrix.setRotate(rotation);

                                try {

                                    // filter true smooths the resampled pixels. The rotated copy
                                    // replaces bitmap1.
                                    CollageConfig.bitmap1 = Bitmap.createBitmap(CollageConfig.bitmap1,
                                            0, 0, CollageConfig.bitmap1.getWidth(), CollageConfig.bitmap1.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // The full rotate ran out of memory, so this retry takes
                                        // only the top-left quarter region: a 400x300 source gives
                                        // a 200x150 region, which rotated 90 degrees becomes
                                        // 150x200.
                                        CollageConfig.bitmap1 = Bitmap.createBitmap(CollageConfig.bitmap1,
                                                0, 0, CollageConfig.bitmap1.getWidth() / 2, CollageConfig.bitmap1.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e1) {

                                        // If this also fails, bitmap1 stays as decoded and
                                        // unrotated.
                                        e1.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;


                    // Slot 1 runs the same decode, retry and rotate steps on uri2 and bitmap2.
                    case 1:
                        try {

                            CollageConfig.uri2 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap2 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri2);
                        } catch (OutOfMemoryError e1) {

                            e1.printStackTrace();

                            // The first decode of uri2 threw out of memory, so there is one retry
                            // at 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap2 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri2);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                // The second failure leaves bitmap2 unchanged and shows the
                                // out-of-memory toast.
                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e3) {

                                        e3.printStackTrace();
                                    }
                                });
                            }

                            // maxSize ends at 512 here whether the retry succeeded or not.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap2 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri2);

                            // A rotation of 0, or any value other than these three, leaves bitmap2
                            // as decoded.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap2 = Bitmap.createBitmap(CollageConfig.bitmap2,
                                            0, 0, CollageConfig.bitmap2.getWidth(), CollageConfig.bitmap2.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Fallback region is half width and half height from the
                                        // top-left; a 1024x768 bitmap at 270 degrees yields
                                        // 384x512.
                                        CollageConfig.bitmap2 = Bitmap.createBitmap(CollageConfig.bitmap2,
                                                0, 0, CollageConfig.bitmap2.getWidth() / 2, CollageConfig.bitmap2.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 2 stores into uri3 and bitmap3. Only the first strip item is used,
                    // however many photos are checked.
                    case 2:
                        try {

                            CollageConfig.uri3 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap3 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri3);
                        } catch (OutOfMemoryError e2) {

                            e2.printStackTrace();

                            // Retry for uri3 at the smaller limit of 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap3 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri3);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Resets the shared limit to 512 after any out-of-memory path for slot
                            // 2.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap3 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri3);

                            // For example, a stored rotation of 180 keeps a 640x480 bitmap at
                            // 640x480 while turning it upside down.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap3 = Bitmap.createBitmap(CollageConfig.bitmap3,
                                            0, 0, CollageConfig.bitmap3.getWidth(), CollageConfig.bitmap3.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Half-size fallback: a 640x480 bitmap at 180 degrees
                                        // gives a 320x240 result taken from its top-left corner.
                                        CollageConfig.bitmap3 = Bitmap.createBitmap(CollageConfig.bitmap3,
                                                0, 0, CollageConfig.bitmap3.getWidth() / 2, CollageConfig.bitmap3.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 3 stores into uri4 and bitmap4 through the same sequence.
                    case 3:
                        try {

                            CollageConfig.uri4 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap4 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri4);
                        } catch (OutOfMemoryError e3) {

                            e3.printStackTrace();

                            // uri4 did not fit on the first decode, so the retry runs with maxSize
                            // 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap4 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri4);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Leaves maxSize at 512 for every later decode, whichever way the
                            // retry went.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap4 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri4);

                            // Any other reading, such as 0, skips the matrix and keeps bitmap4 as
                            // decoded.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap4 = Bitmap.createBitmap(CollageConfig.bitmap4,
                                            0, 0, CollageConfig.bitmap4.getWidth(), CollageConfig.bitmap4.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // A 600x800 bitmap rotated 90 degrees here gives a 400x300
                                        // result cut from its top-left 300x400 quarter.
                                        CollageConfig.bitmap4 = Bitmap.createBitmap(CollageConfig.bitmap4,
                                                0, 0, CollageConfig.bitmap4.getWidth() / 2, CollageConfig.bitmap4.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 4 stores into uri5 and bitmap5.
                    case 4:
                        try {

                            CollageConfig.uri5 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap5 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri5);
                        } catch (OutOfMemoryError e4) {

                            e4.printStackTrace();

                            // Out of memory on uri5; one more attempt at 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap5 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri5);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                // After a second failure the limit is restored to 512 before the
                                // toast is queued.
                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Whatever the retry did, maxSize is 512 from here on.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap5 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri5);

                            // Rotates only for the three quarter turns; bitmap5 keeps its
                            // orientation otherwise.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap5 = Bitmap.createBitmap(CollageConfig.bitmap5,
                                            0, 0, CollageConfig.bitmap5.getWidth(), CollageConfig.bitmap5.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // The quarter-region fallback: 800x600 at 270 degrees
                                        // yields 300x400.
                                        CollageConfig.bitmap5 = Bitmap.createBitmap(CollageConfig.bitmap5,
                                                0, 0, CollageConfig.bitmap5.getWidth() / 2, CollageConfig.bitmap5.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 5 stores into uri6 and bitmap6.
                    case 5:
                        try {

                            CollageConfig.uri6 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap6 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri6);
                        } catch (OutOfMemoryError e5) {

                            e5.printStackTrace();

                            // uri6 is decoded again with maxSize 256 after the first attempt ran
                            // out of memory.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap6 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri6);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Resets maxSize to 512 once the out-of-memory handling for slot 5 is
                            // done.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap6 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri6);

                            // bitmap6 is rotated only when readRotation reports 90, 180 or 270.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap6 = Bitmap.createBitmap(CollageConfig.bitmap6,
                                            0, 0, CollageConfig.bitmap6.getWidth(), CollageConfig.bitmap6.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Retry on half of each side: 256x192 at 90 degrees yields
                                        // 96x128.
                                        CollageConfig.bitmap6 = Bitmap.createBitmap(CollageConfig.bitmap6,
                                                0, 0, CollageConfig.bitmap6.getWidth() / 2, CollageConfig.bitmap6.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 6 stores into uri7 and bitmap7.
                    case 6:
                        try {

                            CollageConfig.uri7 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap7 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri7);
                        } catch (OutOfMemoryError e6) {

                            e6.printStackTrace();

                            // Second decode of uri7 at the lower limit of 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap7 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri7);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Restores maxSize to 512 after slot 6's out-of-memory path, including
                            // on low-memory devices that began at 256.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap7 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri7);

                            // With no matching rotation, bitmap7 is committed exactly as
                            // decodeBitmap returned it.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap7 = Bitmap.createBitmap(CollageConfig.bitmap7,
                                            0, 0, CollageConfig.bitmap7.getWidth(), CollageConfig.bitmap7.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Falls back to the top-left quarter: 1000x500 at 180
                                        // degrees gives 500x250.
                                        CollageConfig.bitmap7 = Bitmap.createBitmap(CollageConfig.bitmap7,
                                                0, 0, CollageConfig.bitmap7.getWidth() / 2, CollageConfig.bitmap7.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 7, the last one handled, stores into uri8 and bitmap8. Higher slot
                    // values match no case.
                    case 7:
                        try {

                            CollageConfig.uri8 = selectedAdapter.uris.get(0);

                            CollageConfig.bitmap8 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri8);
                        } catch (OutOfMemoryError e7) {

                            e7.printStackTrace();

                            // One retry of uri8 at 256 after the first decode ran out of memory.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap8 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri8);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // maxSize returns to 512 after any out-of-memory path for slot 7.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap8 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri8);

                            // Only quarter turns rotate bitmap8; other values leave it unchanged.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap8 = Bitmap.createBitmap(CollageConfig.bitmap8,
                                            0, 0, CollageConfig.bitmap8.getWidth(), CollageConfig.bitmap8.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // The half-size retry: a 300x200 bitmap at 90 degrees
                                        // gives 100x150.
                                        CollageConfig.bitmap8 = Bitmap.createBitmap(CollageConfig.bitmap8,
                                                0, 0, CollageConfig.bitmap8.getWidth() / 2, CollageConfig.bitmap8.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                }

                // Reached for every slot value, including one outside 0 to 7, which stores
                // nothing.
                activity.setResult(Activity.RESULT_OK);

                activity.finish();

            } else {
                int imageCount = selectedAdapter.uris.size();
                // With an empty strip, Done only shows this toast and the activity stays open.
                Toast.makeText(context, "Please select the images", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posted to albumList so the smooth scroll to the newly highlighted album runs after the
     * notify's layout pass.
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
     * Prefers the saved list state when there is one, and otherwise scrolls to the selected album.
     * For example, a first open with selectedAlbum 3 and no saved state scrolls to row 3.
     */
    class RestoreScrollRunnable implements Runnable {
        private final int position;

        RestoreScrollRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (albumState != null) {
                albumList.onRestoreInstanceState(albumState);
            } else {
                albumList.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Shows the albums list it is given, made of the same AlbumInfo objects whose selected flags
     * markSelectedAlbum changes, so a notify is enough to move the highlight.
     */
    class AlbumListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<AlbumInfo> albums;
        Context context;

        AlbumListAdapter(Context context, ArrayList<AlbumInfo> albums) {
            this.context = context;

            inflater = LayoutInflater.from(context);
            this.albums = new ArrayList<>();

            this.albums = albums;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public AlbumInfo getItem(int index) {
            return albums.get(index);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView. Inflating a new row sets loadThumbnails, so a
            // fresh row always gets a cover.
            View view = convertView;

            if (view == null) {
                // Inflated with a null parent, so the row root's XML layout parameters are not
                // applied.
                view = inflater.inflate(R.layout.grid_collage_row_album_item, null);
                loadThumbnails = true;
            }

            ImageView albumCover = view.findViewById(R.id.imageView1);
            TextView albumNameText = view.findViewById(R.id.albumName);

            // The background is set on every bind, in both branches, because a recycled row may
            // still carry the other background.
            if (albums.get(position).isSelected()) {
                view.setBackgroundResource(R.drawable.gallery_grid_background);
            } else {
                view.setBackgroundResource(R.drawable.gallery_click_background);
            }

            // Covers load only while loadThumbnails is true. Otherwise a recycled row keeps the
            // image it last showed.
            if (loadThumbnails)
                Glide.with(context)
                        .load(albums.get(position).coverUri)
                        .into(albumCover);
            albumNameText.setText(albums.get(position).name);

            return view;
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the row id.
            return index;
        }
    }

    /**
     * Grid of the current album's photos, with one toggle per cell. checkedPositions records which
     * positions are on, and each change rebuilds the strip. A new instance with no checks is built
     * for every album load, so switching albums drops earlier checks from the grid.
     */
    class PhotoGridAdapter extends BaseAdapter {
        LayoutInflater inflater;
        CompoundButton.OnCheckedChangeListener checkListener;
        SparseBooleanArray checkedPositions;
        ArrayList<Uri> uris;

        Context context;

        PhotoGridAdapter(Context context, ArrayList<Uri> uris) {
            // One listener shared by all cells. It finds a cell's position from the button's tag.
            checkListener = new CheckChangeListener();

            this.context = context;

            inflater = LayoutInflater.from(context);

            checkedPositions = new SparseBooleanArray();

            this.uris = new ArrayList<>();

            this.uris = uris;
        }

        /**
         * Walks uris in grid order, so the result is ordered by position, not by when each box was
         * checked. Checking 5 and then 2 returns the URI at 2 followed by the one at 5. Positions
         * never touched read as false.
         */
        ArrayList<Uri> getSelectedUris() {
            ArrayList<Uri> selectedUris = new ArrayList<>();

            for (int index = 0; index < uris.size(); index++) {
                if (checkedPositions.get(index))
                    selectedUris.add(uris.get(index));
            }

            return selectedUris;
        }

        @Override
        public int getCount() {
            // Counts the controller's photoUris field, which is the list this adapter was built
            // with until loadAlbumPhotos assigns a new one.
            return photoUris.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.grid_collage_row_multiphoto_item, null);
            }

            ToggleButton toggleButton = view.findViewById(R.id.toggleButton1);
            RelativeLayout layout = view.findViewById(R.id.grid_relative);

            // Until onPostExecute sets thumbLayoutParams, cells keep the size from their layout
            // file.
            if (thumbLayoutParams != null)
                layout.setLayoutParams(thumbLayoutParams);

            ImageView imageView = view.findViewById(R.id.imageView1);
            try {
                // The image is read from the controller's photoUris at this position, the same
                // list getCount measures.
                DrawableRequestBuilder request = Glide.with(context)
                        .load(photoUris.get(position));
                // placeholder configures the same builder before into, so the loading drawable
                // shows until the photo arrives.
                request.placeholder(R.drawable.loading);
                request.into(imageView);
            } catch (Exception e0) {
                e0.printStackTrace();
            }

            // The tag is set before setChecked. On a recycled cell the shared listener is still
            // attached and setChecked may fire it, so the listener must already see this cell's
            // position.
            toggleButton.setTag(position);
            // Restores this position's own state, false if it was never checked, so a recycled
            // button never shows another cell's check.
            toggleButton.setChecked(checkedPositions.get(position));
            toggleButton.setOnCheckedChangeListener(checkListener);

            return view;
        }

        class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The tag holds the Integer position set in getView, so the state is stored under
                // the cell's grid position.
                checkedPositions.put((Integer) compoundButton.getTag(), isChecked);
                // Replacing the strip's list means that after any toggle the strip holds exactly
                // the checked grid positions, in grid order.
                selectedAdapter.uris = getSelectedUris();
                int selectedCount = selectedAdapter.uris.size();
                selectedAdapter.notifyDataSetChanged();
                // The activity's counter gets the strip size, for example 3 after three boxes are
                // checked.
                activity.updatePhotoCounter(selectedCount);
            }
        }
    }

    /**
     * The horizontal strip of chosen photos. uris is reassigned from the grid on each toggle and
     * shrinks when strip items are tapped.
     */
    class SelectedPhotosAdapter extends BaseAdapter {
        ArrayList<Uri> uris;
        LayoutInflater inflater;
        Context context;

        SelectedPhotosAdapter(Context context, ArrayList<Uri> uris) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.uris = new ArrayList<>();

            this.uris = uris;
        }

        /**
         * index must be in range. List.remove(int) shifts later items left, and the notify rebinds
         * each view with its new position.
         */
        private void removePhoto(int index) {
            uris.remove(index);
            notifyDataSetChanged();
        }

        @Override
        public Uri getItem(int index) {
            return uris.get(index);
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.grid_collage_test_item_1, null);
            }
            ImageView imageView = view.findViewById(R.id.image);
            try {
                // Loads straight from the strip's URI with no placeholder. A failure is printed
                // and the view keeps its old image.
                Glide.with(context)
                        .load(uris.get(position))
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new listener on each bind captures the current position, which stays correct after
            // a removal because the notify rebinds every visible item.
            view.setOnClickListener(new SelectedItemClickListener(position));

            return view;
        }

        class SelectedItemClickListener implements View.OnClickListener {
            private final int position;

            SelectedItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Tapping a strip photo removes that entry and updates the counter.
                removeSelectedPhoto(position);
            }
        }
    }

    /**
     * A plain tap on a grid cell commits that photo to the slot at once, bypassing the strip and
     * the Done button, then finishes the activity with RESULT_OK. position indexes photoUris, the
     * list the grid adapter reads.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long paramLong) {
            // The outer try covers the whole commit. An exception escaping a case, such as a
            // position past the end of photoUris, skips setResult and finish, so the picker stays
            // open.
            try {
                Uri uri = photoUris.get(position);
                // Decode the tapped photo into the slot, retrying at a smaller size on OOM,
                // then apply its stored rotation
                switch (slot) {
                    // Same commit as the Done path for slot 0, but with the tapped URI instead of
                    // the strip's first item.
                    case 0:
                        try {

                            CollageConfig.uri1 = uri;

                            CollageConfig.bitmap1 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri1);
                        } catch (OutOfMemoryError e0) {

                            e0.printStackTrace();

                            // Retry of the tapped photo at 256 after the first decode ran out of
                            // memory.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap1 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri1);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                // Both decodes failed. The limit returns to 512 and bitmap1 keeps
                                // whatever it held before.
                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Every out-of-memory path for this tap ends with maxSize at 512.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap1 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri1);

                            // A tapped photo with rotation 0 is committed exactly as decoded.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap1 = Bitmap.createBitmap(CollageConfig.bitmap1,
                                            0, 0, CollageConfig.bitmap1.getWidth(), CollageConfig.bitmap1.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // The quarter-region retry: a 2000x1500 bitmap at 90
                                        // degrees becomes 750x1000.
                                        CollageConfig.bitmap1 = Bitmap.createBitmap(CollageConfig.bitmap1,
                                                0, 0, CollageConfig.bitmap1.getWidth() / 2, CollageConfig.bitmap1.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e1) {

                                        e1.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;


                    // Slot 1 takes the tapped photo into uri2 and bitmap2.
                    case 1:
                        try {

                            CollageConfig.uri2 = uri;

                            CollageConfig.bitmap2 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri2);
                        } catch (OutOfMemoryError e1) {

                            e1.printStackTrace();

                            // uri2 is decoded again with maxSize 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap2 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri2);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e3) {

                                        e3.printStackTrace();
                                    }
                                });
                            }

                            // Resets the limit to 512 once slot 1's out-of-memory handling is
                            // done.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap2 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri2);

                            // Only a 90, 180 or 270 reading rotates bitmap2.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap2 = Bitmap.createBitmap(CollageConfig.bitmap2,
                                            0, 0, CollageConfig.bitmap2.getWidth(), CollageConfig.bitmap2.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Falls back to half of each side: 480x640 at 270 degrees
                                        // yields 320x240.
                                        CollageConfig.bitmap2 = Bitmap.createBitmap(CollageConfig.bitmap2,
                                                0, 0, CollageConfig.bitmap2.getWidth() / 2, CollageConfig.bitmap2.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 2 takes the tapped photo into uri3 and bitmap3.
                    case 2:
                        try {

                            CollageConfig.uri3 = uri;

                            CollageConfig.bitmap3 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri3);
                        } catch (OutOfMemoryError e2) {

                            e2.printStackTrace();

                            // One retry of uri3 at the lower limit.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap3 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri3);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                // A second failure restores 512, queues the toast and leaves
                                // bitmap3 unchanged.
                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // maxSize is 512 after this point whichever branch ran.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap3 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri3);

                            // Any other reading keeps bitmap3's orientation as decoded.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap3 = Bitmap.createBitmap(CollageConfig.bitmap3,
                                            0, 0, CollageConfig.bitmap3.getWidth(), CollageConfig.bitmap3.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Half-size region from the top-left: 320x240 at 180
                                        // degrees yields 160x120.
                                        CollageConfig.bitmap3 = Bitmap.createBitmap(CollageConfig.bitmap3,
                                                0, 0, CollageConfig.bitmap3.getWidth() / 2, CollageConfig.bitmap3.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 3 takes the tapped photo into uri4 and bitmap4.
                    case 3:
                        try {

                            CollageConfig.uri4 = uri;

                            CollageConfig.bitmap4 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri4);
                        } catch (OutOfMemoryError e3) {

                            e3.printStackTrace();

                            // Second attempt for uri4 with maxSize 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap4 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri4);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Leaves the shared limit at 512 for later decodes.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap4 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri4);

                            // bitmap4 is rotated only for quarter turns.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap4 = Bitmap.createBitmap(CollageConfig.bitmap4,
                                            0, 0, CollageConfig.bitmap4.getWidth(), CollageConfig.bitmap4.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // 900x600 at 90 degrees falls back to a 450x300 region,
                                        // returned as 300x450.
                                        CollageConfig.bitmap4 = Bitmap.createBitmap(CollageConfig.bitmap4,
                                                0, 0, CollageConfig.bitmap4.getWidth() / 2, CollageConfig.bitmap4.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 4 takes the tapped photo into uri5 and bitmap5.
                    case 4:
                        try {

                            CollageConfig.uri5 = uri;

                            CollageConfig.bitmap5 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri5);
                        } catch (OutOfMemoryError e4) {

                            e4.printStackTrace();

                            // uri5 ran out of memory on the first decode; one retry at 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap5 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri5);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Restores maxSize to 512 after slot 4's out-of-memory path.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap5 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri5);

                            // Values outside the three quarter turns leave bitmap5 unrotated.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap5 = Bitmap.createBitmap(CollageConfig.bitmap5,
                                            0, 0, CollageConfig.bitmap5.getWidth(), CollageConfig.bitmap5.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Quarter-region retry: 1200x900 at 180 degrees yields
                                        // 600x450.
                                        CollageConfig.bitmap5 = Bitmap.createBitmap(CollageConfig.bitmap5,
                                                0, 0, CollageConfig.bitmap5.getWidth() / 2, CollageConfig.bitmap5.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 5 takes the tapped photo into uri6 and bitmap6.
                    case 5:
                        try {

                            CollageConfig.uri6 = uri;

                            CollageConfig.bitmap6 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri6);
                        } catch (OutOfMemoryError e5) {

                            e5.printStackTrace();

                            // Retry of uri6 at the lower limit of 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap6 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri6);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Whatever the retry did, the limit is 512 from here on.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap6 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri6);

                            // Only 90, 180 or 270 produce a rotated bitmap6.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap6 = Bitmap.createBitmap(CollageConfig.bitmap6,
                                            0, 0, CollageConfig.bitmap6.getWidth(), CollageConfig.bitmap6.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Fallback on half of each side: 720x1280 at 90 degrees
                                        // yields 640x360.
                                        CollageConfig.bitmap6 = Bitmap.createBitmap(CollageConfig.bitmap6,
                                                0, 0, CollageConfig.bitmap6.getWidth() / 2, CollageConfig.bitmap6.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 6 takes the tapped photo into uri7 and bitmap7.
                    case 6:
                        try {

                            CollageConfig.uri7 = uri;

                            CollageConfig.bitmap7 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri7);
                        } catch (OutOfMemoryError e6) {

                            e6.printStackTrace();

                            // One more decode of uri7 with maxSize 256.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap7 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri7);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // maxSize returns to 512 after slot 6's out-of-memory handling.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap7 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri7);

                            // Without a quarter-turn reading, bitmap7 is committed as decoded.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap7 = Bitmap.createBitmap(CollageConfig.bitmap7,
                                            0, 0, CollageConfig.bitmap7.getWidth(), CollageConfig.bitmap7.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Half-size region: 1600x1200 at 270 degrees yields
                                        // 600x800.
                                        CollageConfig.bitmap7 = Bitmap.createBitmap(CollageConfig.bitmap7,
                                                0, 0, CollageConfig.bitmap7.getWidth() / 2, CollageConfig.bitmap7.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    // Slot 7 takes the tapped photo into uri8 and bitmap8. Slots beyond this match
                    // no case.
                    case 7:
                        try {

                            CollageConfig.uri8 = uri;

                            CollageConfig.bitmap8 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri8);
                        } catch (OutOfMemoryError e7) {

                            e7.printStackTrace();

                            // Retry of uri8 at 256 after the first decode ran out of memory.
                            BitmapLoader.maxSize = 256;

                            try {

                                CollageConfig.bitmap8 = BitmapLoader.decodeBitmap(activity, CollageConfig.uri8);

                            } catch (OutOfMemoryError e) {

                                e.printStackTrace();

                                BitmapLoader.maxSize = 512;

                                activity.runOnUiThread(() -> {
                                    try {

                                        FancyToast.makeText(activity,
                                                activity.getString(R.string.photo_editor_waring_out_of_memory), Toast.LENGTH_SHORT,
                                                FancyToast.ERROR, false).show();

                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                    }
                                });
                            }

                            // Leaves maxSize at 512 after any out-of-memory path for slot 7.
                            BitmapLoader.maxSize = 512;

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        if (CollageConfig.bitmap8 != null) {

                            int rotation = BitmapLoader.readRotation(activity, CollageConfig.uri8);

                            // bitmap8 is rotated only for the three quarter turns.
                            if (rotation == 270 || rotation == 180 || rotation == 90) {

                                Matrix matrix = new Matrix();

                                matrix.setRotate(rotation);

                                try {

                                    CollageConfig.bitmap8 = Bitmap.createBitmap(CollageConfig.bitmap8,
                                            0, 0, CollageConfig.bitmap8.getWidth(), CollageConfig.bitmap8.getHeight(),
                                            matrix, true);

                                } catch (OutOfMemoryError e) {

                                    e.printStackTrace();

                                    try {

                                        // Quarter-region retry: 500x400 at 90 degrees yields
                                        // 200x250.
                                        CollageConfig.bitmap8 = Bitmap.createBitmap(CollageConfig.bitmap8,
                                                0, 0, CollageConfig.bitmap8.getWidth() / 2, CollageConfig.bitmap8.getHeight() / 2,
                                                matrix, true);

                                    } catch (OutOfMemoryError e2) {

                                        e2.printStackTrace();
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                }

                // Reached for any slot value, including one outside 0 to 7, which stores nothing.
                activity.setResult(Activity.RESULT_OK);

                activity.finish();

            } catch (Exception e0) {
                e0.printStackTrace();
            }
        }
    }

    /**
     * Switches the grid to the tapped album and remembers its index for getPhotoAlbumPosition.
     */
    class AlbumItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Acts only while albumsLoading is true, which every AlbumLoadTask sets in its
         * constructor.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long paramLong) {
            if (albumsLoading) {

                selectedAlbum = position;
                markSelectedAlbum(position);
                loadAlbumPhotos(albums.get(position).bucketId);
                // Cleared after markSelectedAlbum's notify, so the rows redrawn on the next layout
                // pass keep their current covers instead of reloading them.
                loadThumbnails = false;
            }
        }
    }

    /**
     * Re-enables cover loading on any scroll state change, idle included, so rows bound during or
     * after a scroll fetch their covers again.
     */
    class AlbumScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            loadThumbnails = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    }

    /**
     * One album load. The constructor runs the media query on the thread that creates the task,
     * doInBackground turns the cursor into albums, and onPostExecute sizes the grid cells and
     * installs the adapters and listeners. onPreExecute shows the loading dialog and onPostExecute
     * dismisses it.
     */
    private class AlbumLoadTask extends BackgroundTask<String, String, String> {

        /**
         * Opened in the constructor and closed after doInBackground reads it. It is null when the
         * query failed.
         */
        Cursor albumCursor;

        /**
         * Bucket ids already added to albums, so each bucket yields exactly one AlbumInfo.
         */
        HashSet<String> addedBuckets;

        AlbumLoadTask() {
            try {
                albumsLoading = true;
                // albums is replaced here, while an album adapter from an earlier load keeps its
                // own reference to the old list.
                albums = new ArrayList<>();
                addedBuckets = new HashSet<>();
                // Selects _id, bucket_display_name and bucket_id with no filter, newest datetaken
                // first. That order makes each bucket's first row its newest photo.
                albumCursor = rootView.getContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                "_id", "bucket_display_name", "bucket_id"
                        }, null, null, "datetaken DESC");
            } catch (Exception e) {

                // A failed query leaves albumCursor null. doInBackground then skips it, which ends
                // in no albums and the No Photos toast.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                // Shown only when it is not already showing, so a reload while the dialog is up
                // does not show it twice.
                if (loadingDialog != null && !loadingDialog.isShowing()) {

                    loadingDialog.show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        /**
         * param is not read and the result is always null. All output goes into albums.
         */
        @Override
        protected String doInBackground(String param) {
            try {
                if (albumCursor != null) {

                    // Rows are visited by absolute position in the query's datetaken DESC order.
                    for (int index = 0; index < albumCursor.getCount(); index++) {
                        AlbumInfo albumInfo = new AlbumInfo();
                        albumCursor.moveToPosition(index);
                        int nameIndex = albumCursor.getColumnIndex("bucket_display_name");
                        int bktIndex = albumCursor.getColumnIndex("bucket_id");
                        // The row's _id becomes the cover URI. For example, _id 42 gives
                        // .../images/media/42.
                        int photoId = albumCursor.getInt(albumCursor.getColumnIndex("_id"));
                        Uri coverUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoId);
                        String name = albumCursor.getString(nameIndex);
                        albumInfo.setName(name);
                        albumInfo.setCover(coverUri);
                        albumInfo.bucketId = albumCursor.getString(bktIndex);
                        // Albums are deduplicated by bucket id, and the first row seen for a
                        // bucket wins. Rows are sorted by datetaken DESC, so each album's cover is
                        // its newest photo. Two buckets that share a display name are both listed.
                        if (addedBuckets.add(albumInfo.bucketId)) albums.add(albumInfo);
                    }
                    // By this point albums holds one entry per distinct bucket id.
                    albumCursor.close();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs the setup that needs the loaded albums. With no albums it only sizes the cells and
         * shows the No Photos toast.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                if (loadingDialog != null && loadingDialog.isShowing()) {

                    loadingDialog.dismiss();
                }

                // mainCard must already be measured. A width of 720 gives 360x360 grid cells, and
                // a width of 0 gives 0x0 cells.
                int thumbDimension = mainCard.getMeasuredWidth();

                thumbLayoutParams = new RelativeLayout.LayoutParams(thumbDimension / 2, thumbDimension / 2);

                thumbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                // Adapters and listeners are attached only on this path, so with no albums neither
                // Done nor album or grid taps respond.
                if (albums.size() > 0) {
                    try {

                        albumAdapter = new AlbumListAdapter(rootView.getContext(), albums);
                        // The strip starts empty on every load. Its list is replaced by the grid's
                        // checked photos on the first toggle.
                        selectedAdapter = new SelectedPhotosAdapter(context, new ArrayList<>());

                        selectedList.setAdapter(selectedAdapter);

                        albumList.setAdapter(albumAdapter);

                        // Called after setting the album adapter and before attaching the
                        // listeners. It also triggers the first loadAlbumPhotos.
                        restoreAlbumSelection();

                        doneButton.setOnClickListener(new DoneClickListener(context));

                        albumList.setOnItemClickListener(new AlbumItemClickListener());

                        albumList.setOnScrollListener(new AlbumScrollListener());

                        // A tap on a grid cell commits that photo at once, while the cell's toggle
                        // button only adds it to the strip.
                        photoGrid.setOnItemClickListener(new GridItemClickListener());

                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }
                } else {

                    FancyToast.makeText(context, "No Photos", Toast.LENGTH_SHORT,
                            FancyToast.WARNING, false).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception e) {

        }
    }
}
