/*
 * Hosts a photo selection screen on the grid_collage_gallery layout, handing its views, a
 * preconfigured loading dialog and any restored album index and list states to a
 * PhotoSelectionController. Unlike the picker screen, it keeps no selected paths or collage flag
 * across recreation: onSaveInstanceState stores only the album index and two scroll states, which
 * onCreate reads back under the same keys. A granted storage permission reloads the controller's
 * albums, onResume resumes it, and onDestroy releases it.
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

public class PhotoSelectionActivity extends AppCompatActivity {
   private int albumPosition = 0;
   private PhotoSelectionController controller;
   private TextView counterText;
   private int exitCode;
   private Parcelable savedGridPosition;
   private Parcelable savedRPosition;

   /**
    * Counts of 0 or 1 get singular wording and larger counts plural, e.g. 2 gives "2 Photos are
    * selected."; being package-private, it can be called from other classes in this package.
    */
   void updateSelectionText(int selectedCount) {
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
      try {
         // On a fresh start the fields keep their defaults: album 0 and null list states.
         if (savedInstanceState != null) {
            this.albumPosition = savedInstanceState.getInt("albumPosition", 0);
            this.savedRPosition = savedInstanceState.getParcelable("rPosition");
            this.savedGridPosition = savedInstanceState.getParcelable("gridPosition");
         }

         LoadingDialog loadingDialog = LoadingDialog.create(this);
         loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
         loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
         loadingDialog.setDimAmount(0.5f);
         loadingDialog.setCornerRadius(2.0f);
         loadingDialog.setCancellable(false);
         loadingDialog.setLabel("LOADING...", getResources().getColor(R.color.grey_600));
         loadingDialog.setAnimationSpeed(2);

         HListView rListView = findViewById(R.id.hListView1);
         LinearLayout galleryLayout = findViewById(R.id.layoutGalleryPhoto);
         LinearLayout bottomBar = findViewById(R.id.scollBottom);
         // The bottom bar is hidden here and, unlike on the gallery screen, is never passed to the
         // controller.
         bottomBar.setVisibility(View.GONE);
         this.counterText = findViewById(R.id.textview_photo_counter);
         this.controller = new PhotoSelectionController(this, galleryLayout, rListView, loadingDialog, this.albumPosition, this.savedRPosition, this.savedGridPosition);
         this.exitCode = 0;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      try {
         // Throws if onCreate failed before the controller was created; the catch logs it, and the
         // garbage collection requests are then skipped.
         this.controller.release();
         System.gc();
         Runtime.getRuntime().gc();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Every key, not only Back, closes the screen and is reported as handled, so no key event
      // reaches the default handling.
      finish();
      return true;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Read and write grants both reload albums; the generic grant callback is empty.
      StoragePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new StoragePermissionHelper.PermissionListener() {
         @Override
         public void onWritePermitted() {
            PhotoSelectionActivity.this.controller.reloadAlbums();
         }

         @Override
         public void onReadPermitted() {
            PhotoSelectionActivity.this.controller.reloadAlbums();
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
            this.controller.resume();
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
         // Keys must match those read in onCreate; null list states are left out and come back as
         // null.
         outState.putInt("albumPosition", this.controller.getAlbumPosition());
         if (this.controller.getSavedRPosition() != null) {
            outState.putParcelable("rPosition", this.controller.getSavedRPosition());
         }
         if (this.controller.getSavedGridPosition() != null) {
            outState.putParcelable("gridPosition", this.controller.getSavedGridPosition());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
