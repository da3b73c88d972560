/*
 * Screen for choosing photos for a collage with a given frame count. onCreate reads the frame
 * count and saved positions, from the saved state or from the launching intent. It then sets the
 * static BitmapLoader.maxSize from that count, builds a loading dialog, and hands the views and
 * positions to a PhotoGalleryController. Resume, destroy, permission results and state saving all
 * go through that controller, and onSaveInstanceState writes the keys that onCreate reads back.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.permission.StoragePermissionHelper;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;

import it.sephiroth.android.library.widget.HListView;

@SuppressWarnings({"unchecked", "deprecation"})
public class PhotoSelectionActivity extends AppCompatActivity {
    // Restored only from saved state, so it stays 0 on a fresh start.
    private int photoAlbumPosition = 0;
    private int fromPosition = 0;
    // Both Parcelables stay null on a fresh start or when no position was saved.
    private Parcelable listPosition;
    private Parcelable gridViewPosition;
    // Set to 0 once the controller is built, and onResume finishes the activity when it is -1.
    private int galleryState;
    private PhotoGalleryController gallery;
    // Chosen frame count, which picks maxSize below and is saved across recreation.
    private CollageConfig.FrameCount framesCount = null;
    private TextView counterView;

    // A count of 0 or 1 uses the singular text. For example, 1 gives 1 Photo is selected. and 3
    // gives 3 Photos are selected.
    @SuppressLint("SetTextI18n")
    public void updatePhotoCounter(int count) {
        try {
            counterView.setText(count <= 1 ? count + " Photo is selected." : count + " Photos are selected.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_collage_gallery);
        try {
            // After recreation, values come from the bundle under the keys onSaveInstanceState
            // writes. On a fresh start the intent extras use the keys from and FramesCount
            // instead.
            if (savedInstanceState != null) {
                this.photoAlbumPosition = savedInstanceState.getInt("photoAlbumPosition", 0);
                this.listPosition = savedInstanceState.getParcelable("listPosition");
                this.gridViewPosition = savedInstanceState.getParcelable("gridViewPosition");
                this.fromPosition = savedInstanceState.getInt("fromPosition", 0);
                this.framesCount = (CollageConfig.FrameCount) savedInstanceState.getSerializable("collageFramesCount");
            } else {
                Bundle extras = getIntent().getExtras();
                // With no extras, getExtras returns null and this line throws, so the rest of
                // onCreate, including the controller, is skipped.
                this.fromPosition = extras.getInt("from", 0);
                this.framesCount = (CollageConfig.FrameCount) extras.getSerializable("FramesCount");
            }
            LoadingDialog dialog = LoadingDialog.create(this);
            dialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            dialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            dialog.setDimAmount(0.5f);
            dialog.setCornerRadius(2.0f);
            dialog.setCancellable(false);
            dialog.setLabel("LOADING...", getResources().getColor(R.color.grey_600));
            dialog.setAnimationSpeed(2);
            // A null framesCount makes the switch throw NullPointerException, which is caught and
            // printed. The remaining setup is skipped and gallery stays null.
            switch (this.framesCount) {
                case SINGLE_FRAMES:
                case TWO_FRAMES:
                case THREE_FRAMES:
                case FOUR_FRAMES:
                    // BitmapLoader.maxSize is static, so this setting applies to every later load,
                    // not just this screen. For one to four frames, a device low on memory gets 256
                    // and others get 512.
                    if (BitmapLoader.isLowMemory(this)) {
                        BitmapLoader.maxSize = 256;
                        break;
                    }
                    BitmapLoader.maxSize = 512;
                    break;
                case FIVE_FRAMES:
                case SIX_FRAMES:
                case SEVEN_FRAMES:
                case EIGHT_FRAMES:
                    // Five to eight frames always use 256, whatever the memory state.
                    BitmapLoader.maxSize = 256;
                    break;
                // Any other constant falls back to 512.
                default:
                    BitmapLoader.maxSize = 512;
                    break;
            }
            HListView galleryView = findViewById(R.id.hListView1);
            LinearLayout galleryLayout = findViewById(R.id.layoutGalleryPhoto);
            LinearLayout layout = findViewById(R.id.scollBottom);
            // The bottom scroll layout starts hidden.
            layout.setVisibility(View.GONE);
            counterView = findViewById(R.id.textview_photo_counter);
            // The controller receives the positions restored above, all zero or null on a fresh
            // start.
            this.gallery = new PhotoGalleryController(this, galleryLayout, galleryView, dialog, layout, this.fromPosition, this.photoAlbumPosition, this.listPosition, this.gridViewPosition);
            this.galleryState = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the controller before asking for garbage collection. If onCreate failed,
            // gallery is null and the exception is caught and printed.
            this.gallery.release();
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key closes the activity and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A read grant and a write grant both reload the gallery, and the generic granted callback
        // does nothing.
        StoragePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new StoragePermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted(StoragePermissionHelper.PermissionType permissionName) {
            }

            @Override
            public void onReadPermitted() {
                PhotoSelectionActivity.this.gallery.reloadGallery();
            }

            @Override
            public void onWritePermitted() {
                PhotoSelectionActivity.this.gallery.reloadGallery();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // gallery is null if onCreate stopped part way.
            if (this.gallery != null) {
                this.gallery.resume();
            }
            if (this.galleryState == -1) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Positions are read from the controller rather than from the fields, so the current
            // state is saved. A null position is left out and comes back as null.
            outState.putInt("photoAlbumPosition", this.gallery.getPhotoAlbumPosition());
            if (this.gallery.getListPosition() != null) {
                outState.putParcelable("listPosition", this.gallery.getListPosition());
            }
            if (this.gallery.getGridViewPosition() != null) {
                outState.putParcelable("gridViewPosition", this.gallery.getGridViewPosition());
            }
            // This key, collageFramesCount, differs from the intent key FramesCount, which matches
            // the branch in onCreate.
            outState.putSerializable("collageFramesCount", this.framesCount);
            outState.putInt("fromPosition", this.fromPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
