/*
 * Hosts a photo-picking screen and hands its views, a preconfigured loading dialog and any
 * restored state to a PhotoPickerController, which does the album and grid work. State flows in a
 * loop: onSaveInstanceState asks the controller for the album index, three list scroll states and
 * the selected paths, and onCreate reads them back under the same keys to build a new controller.
 * A granted read or write storage permission starts the controller's album load, onResume clears
 * its bottom bar, and onDestroy cancels any album load in progress.
 */
package galsavio.new_year_2015_fireworks.custom_galry;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.permission.StoragePermissionHelper;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {
   private int albumPosition = 0;
   private PhotoPickerController controller;
   private boolean isCollage;
   private Parcelable savedGridPosition;
   private Parcelable savedHListPosition;
   private Parcelable savedRPosition;
   private TextView counterText;

   /**
    * Reset to 0 in onCreate; onResume closes the screen whenever it holds -1, so code that sets it
    * to -1 ends the activity on its next resume.
    */
   public int exitCode;

   /**
    * Counts of 0 or 1 get singular wording and larger counts plural, e.g. 3 gives "3 Photos are
    * selected."; a null counterText before onCreate has set it is caught and logged.
    */
   public void updateSelectionText(int selectedCount) {
      try {
         if (selectedCount <= 1) {
            this.counterText.setText(String.valueOf(selectedCount) + " Photo is selected.");
         } else {
            this.counterText.setText(String.valueOf(selectedCount) + " Photos are selected.");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.grid_collage_gallery);
      // Stays null on a fresh start or when no selection was saved, since onSaveInstanceState
      // stores only a non-empty list; the check below turns it into an empty list so the
      // controller always receives a list.
      ArrayList<String> selectedPaths = null;
      try {
         // Restored state overrides the intent: collage mode comes from the saved flag, and the
         // intent extra is read only on first creation.
         if (savedInstanceState != null) {
            this.albumPosition = savedInstanceState.getInt("albumPosition", 0);
            this.savedRPosition = savedInstanceState.getParcelable("rPosition");
            this.savedGridPosition = savedInstanceState.getParcelable("gridPosition");
            this.savedHListPosition = savedInstanceState.getParcelable("mHListPosition");
            this.isCollage = savedInstanceState.getBoolean("isCollage", false);
            selectedPaths = savedInstanceState.getStringArrayList("selectedList");
         } else {
            this.isCollage = getIntent().getBooleanExtra("collage", false);
         }
         if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
         }
         // Collage mode passes 8 to the controller and plain mode passes 6.
         int columns = this.isCollage ? 8 : 6;
         LoadingDialog loadingDialog = LoadingDialog.create(this);
         loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
         loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
         loadingDialog.setDimAmount(0.5f);
         loadingDialog.setCornerRadius(2.0f);
         loadingDialog.setCancellable(false);
         loadingDialog.setLabel("LOADING...", getResources().getColor(R.color.grey_600));
         loadingDialog.setAnimationSpeed(2);

         HListView selectedListView = findViewById(R.id.hListView1);
         LinearLayout galleryLayout = findViewById(R.id.layoutGalleryPhoto);
         LinearLayout bottomBar = findViewById(R.id.scollBottom);
         this.counterText = findViewById(R.id.textview_photo_counter);
         bottomBar.setVisibility(View.GONE);
         this.controller = new PhotoPickerController(this, galleryLayout, selectedListView, bottomBar, columns, this.isCollage, loadingDialog, this.albumPosition, this.savedRPosition, this.savedGridPosition, this.savedHListPosition, selectedPaths);
         this.exitCode = 0;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      try {
         // If onCreate threw before the controller was built, the resulting NullPointerException
         // is caught and logged below.
         this.controller.cancelAlbumLoad();
         System.gc();
         Runtime.getRuntime().gc();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Only the Back key closes the screen.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Either a read or a write grant starts the album load; the generic grant callback is empty,
      // so only those two paths load albums.
      StoragePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new StoragePermissionHelper.PermissionListener() {
         @Override
         public void onWritePermitted() {
            GalleryActivity.this.controller.startAlbumLoad();
         }

         @Override
         public void onReadPermitted() {
            GalleryActivity.this.controller.startAlbumLoad();
         }

         @Override
         public void onPermissionGranted(StoragePermissionHelper.PermissionType permissionType) {
         }
      });
   }

   @Override
   protected void onResume() {
      super.onResume();
      try {
         if (this.controller != null) {
            // Runs on every resume, including the first one after onCreate; the null check covers
            // an onCreate that threw before the controller existed.
            this.controller.clearBottomBar();
         }
         if (this.exitCode == -1) {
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
         outState.putBoolean("isCollage", this.isCollage);
         // Keys here must match the ones onCreate reads; a missing scroll state is left out and
         // comes back as null.
         outState.putInt("albumPosition", this.controller.getSelectedAlbum());
         if (this.controller.saveAlbumListState() != null) {
            outState.putParcelable("rPosition", this.controller.saveAlbumListState());
         }
         if (this.controller.saveGridState() != null) {
            outState.putParcelable("gridPosition", this.controller.saveGridState());
         }
         if (this.controller.saveSelectedListState() != null) {
            outState.putParcelable("mHListPosition", this.controller.saveSelectedListState());
         }
         // An empty selection is not stored, so onCreate sees null and falls back to an empty
         // list.
         if (this.controller.getSelectedPhotoPaths().size() > 0) {
            outState.putStringArrayList("selectedList", this.controller.getSelectedPhotoPaths());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
