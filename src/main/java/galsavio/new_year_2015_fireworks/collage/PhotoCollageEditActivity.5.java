package galsavio.new_year_2015_fireworks.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;

import java.io.InputStream;
import java.util.ArrayList;

import com.shashank.sony.fancytoastlib.FancyToast;

public class PhotoCollageEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
      Animation.AnimationListener, GestureDetector.OnGestureListener, EditTextBackEvent.BackEventListener,
      PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener, BitmapAdapter.OnBitmapClickListener,
      ImageAdapter.ImageClickListener {
   private TextView labelText;
   private ThumbnailAdapter adapter;
   private ArrayList<String> downloadedFrames;
   private CardView cardViewB;
   private StickerImageView activeItem;
   private RelativeLayout bottomBar2;
   private PhotoSlotFragment binding;
   private StickerCanvas fontChooser;
   private FilterAdapter adapterHolder;
   private View bottomBar;
   private boolean blurApplied;
   private CardView cardViewC;
   private ImageView previewImage;
   /**
    * -1 as an ARGB int is opaque white.
    */
   private int backgroundColor = -1;
   /**
    * -1 means no background resource is chosen. Picking a solid colour resets it to this value.
    */
   private int backgroundResource = -1;

   /**
    * The order of this array fixes the first positions in onPhotoClick. With three entries,
    * positions 0 to 2 are built-in borders.
    */
   Integer[] borderIds = {
         R.drawable.border_1, R.drawable.border_2, R.drawable.border_3
   };

   private enum EditorPage {
      homePage, sizePage, overlayPage, framesPage, stickersPage, colorPage, textPage, colorEffectsPage, bgPage, blurPage, bgSelectionPage
   }

   // Selects the filter list entry that matches the view's current filter.
   private void applyFilterType(CurvedImageView view) {
      try {
         // Adapter positions follow the filter numbers, with Normal at 0. The view's type is set
         // again only when setSelected returns true.
         switch(view.getType()) {
         case Filter1:
            if (adapterHolder.setSelected(1)) {
               view.setType(EffectKinds.FilterType.Filter1);
            }
            break;
         case Filter2:
            if (adapterHolder.setSelected(2)) {
               view.setType(EffectKinds.FilterType.Filter2);
            }
            break;
         case Filter3:
            if (adapterHolder.setSelected(3)) {
               view.setType(EffectKinds.FilterType.Filter3);
            }
            break;
         case Filter4:
            if (adapterHolder.setSelected(4)) {
               view.setType(EffectKinds.FilterType.Filter4);
            }
            break;
         case Filter5:
            if (adapterHolder.setSelected(5)) {
               view.setType(EffectKinds.FilterType.Filter5);
            }
            break;
         case Filter6:
            if (adapterHolder.setSelected(6)) {
               view.setType(EffectKinds.FilterType.Filter6);
            }
            break;
         case Filter7:
            if (adapterHolder.setSelected(7)) {
               view.setType(EffectKinds.FilterType.Filter7);
            }
            break;
         case Filter8:
            if (adapterHolder.setSelected(8)) {
               view.setType(EffectKinds.FilterType.Filter8);
            }
            break;
         case Filter9:
            if (adapterHolder.setSelected(9)) {
               view.setType(EffectKinds.FilterType.Filter9);
            }
            break;
         case Filter10:
            if (adapterHolder.setSelected(10)) {
               view.setType(EffectKinds.FilterType.Filter10);
            }
            break;
         case Filter11:
            if (adapterHolder.setSelected(11)) {
               view.setType(EffectKinds.FilterType.Filter11);
            }
            break;
         case Filter12:
            if (adapterHolder.setSelected(12)) {
               view.setType(EffectKinds.FilterType.Filter12);
            }
            break;
         case Filter13:
            if (adapterHolder.setSelected(13)) {
               view.setType(EffectKinds.FilterType.Filter13);
            }
            break;
         case Filter14:
            if (adapterHolder.setSelected(14)) {
               view.setType(EffectKinds.FilterType.Filter14);
            }
            break;
         case Filter15:
            if (adapterHolder.setSelected(15)) {
               view.setType(EffectKinds.FilterType.Filter15);
            }
            break;
         case Filter16:
            if (adapterHolder.setSelected(16)) {
               view.setType(EffectKinds.FilterType.Filter16);
            }
            break;
         case Filter17:
            if (adapterHolder.setSelected(17)) {
               view.setType(EffectKinds.FilterType.Filter17);
            }
            break;
         case Filter18:
            if (adapterHolder.setSelected(18)) {
               view.setType(EffectKinds.FilterType.Filter18);
            }
            break;
         case Filter19:
            if (adapterHolder.setSelected(19)) {
               view.setType(EffectKinds.FilterType.Filter19);
            }
            break;
         case Filter20:
            if (adapterHolder.setSelected(20)) {
               view.setType(EffectKinds.FilterType.Filter20);
            }
            break;
         case Normal:
            if (adapterHolder.setSelected(0)) {
               view.setType(EffectKinds.FilterType.Normal);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns null on out-of-memory. If createBitmap throws any other exception, such as for a view
    * with zero width or height, it also returns null.
    */
   private Bitmap createViewBitmap(View view) {
      Bitmap bitmap = null;

      try {
         // RGB_565 has no alpha channel and uses 2 bytes per pixel, half the memory of ARGB_8888.
         bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
      } catch (OutOfMemoryError e) {
         System.gc();
         e.printStackTrace();
         return null;
      } catch (Exception e) {
         e.printStackTrace();
         return bitmap;
      }

      return bitmap;
   }

   // Decodes a resource at 2^sampleSize downscaling, retrying smaller on out-of-memory up to 2^3.
   private Bitmap decodeSampledResource(int sampleSize, int resourceId) {
      Bitmap bitmap = null;
      // Once sampleSize passes 3 no decode is tried and null is returned, so the out-of-memory
      // retries stop at inSampleSize 8 (1 gives 2, 2 gives 4, 3 gives 8).
      if (sampleSize <= 3) {
         try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int)Math.pow(2.0D, (double)sampleSize);
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
         } catch (OutOfMemoryError e) {
            // Each retry doubles the downscale. A caller starting at 1 tries 2, then 4, then 8,
            // then gets null.
            bitmap = this.decodeSampledResource(sampleSize + 1, resourceId);
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return bitmap;
   }

   /**
    * Unlike the other decoders, sampleSize is used as given rather than as a power of two. Each
    * out-of-memory retry adds 2 to it (2, 4, 6, ...).
    */
   private void loadSampledFile(String path, int sampleSize) {
      try {
         BitmapFactory.Options opts = new BitmapFactory.Options();
         opts.inSampleSize = sampleSize;
         Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
         previewImage.setImageBitmap(bitmap);
      } catch (OutOfMemoryError e) {
         loadSampledFile(path, sampleSize+2);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private Bitmap decodeSampledStream(InputStream is, int sampleSize) {
      Bitmap bitmap = null;

      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // sampleSize is an exponent here, so 2 decodes at a quarter of the width and height.
         options.inSampleSize = (int)Math.pow(2.0D, (double)sampleSize);
         bitmap = BitmapFactory.decodeStream(is, null, options);
      } catch (OutOfMemoryError e) {
         bitmap = this.decodeSampledStream(is, sampleSize + 1);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bitmap;
   }

   private void setSolidBackground(int index) {
      try {
         // index must be valid for colorPalette. Otherwise the exception is caught here and no
         // field changes.
         this.backgroundColor = ContextCompat.getColor(this.getApplicationContext(), this.colorPalette[index]);
         this.backgroundResource = -1;
         // The bitmap is cleared so the background colour is not hidden behind an image.
         this.binding.previewImage.setImageBitmap(null);
         this.binding.previewImage.setBackgroundColor(this.backgroundColor);
         this.binding.previewImage.invalidate();
         this.blurApplied = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void setActiveItem(StickerImageView item) {
      try {
         // The canvas is unlocked and its selection cleared before edit mode moves to the new
         // item. The previous item leaves edit mode first, so only one item is being edited at a
         // time.
         this.fontChooser.setLocked(false);
         this.fontChooser.resetSelection();
         if (this.activeItem != null) {
            this.activeItem.setInEdit(false);
         }

         this.activeItem = item;
         item.setInEdit(true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void applyFilterByIndex(CurvedImageView view, int index) {
      // Same numbering as applyFilterType: 0 is Normal and 1 to 20 are Filter1 to Filter20. Any
      // other index leaves the view unchanged.
      switch(index) {
      case 0:
         try {
            view.setType(EffectKinds.FilterType.Normal);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 1:
         try {
            view.setType(EffectKinds.FilterType.Filter1);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 2:
         try {
            view.setType(EffectKinds.FilterType.Filter2);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 3:
         try {
            view.setType(EffectKinds.FilterType.Filter3);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 4:
         try {
            view.setType(EffectKinds.FilterType.Filter4);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 5:
         try {
            view.setType(EffectKinds.FilterType.Filter5);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 6:
         try {
            view.setType(EffectKinds.FilterType.Filter6);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 7:
         try {
            view.setType(EffectKinds.FilterType.Filter7);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 8:
         try {
            view.setType(EffectKinds.FilterType.Filter8);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 9:
         try {
            view.setType(EffectKinds.FilterType.Filter9);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 10:
         try {
            view.setType(EffectKinds.FilterType.Filter10);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 11:
         try {
            view.setType(EffectKinds.FilterType.Filter11);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 12:
         try {
            view.setType(EffectKinds.FilterType.Filter12);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 13:
         try {
            view.setType(EffectKinds.FilterType.Filter13);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 14:
         try {
            view.setType(EffectKinds.FilterType.Filter14);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 15:
         try {
            view.setType(EffectKinds.FilterType.Filter15);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 16:
         try {
            view.setType(EffectKinds.FilterType.Filter16);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 17:
         try {
            view.setType(EffectKinds.FilterType.Filter17);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 18:
         try {
            view.setType(EffectKinds.FilterType.Filter18);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 19:
         try {
            view.setType(EffectKinds.FilterType.Filter19);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 20:
         try {
            view.setType(EffectKinds.FilterType.Filter20);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Only the pages listed below change anything. stickersPage, textPage and bgSelectionPage leave
    * visibility as it is.
    */
   private void updatePageVisibility(EditorPage page) {
      try {
         switch(page) {
         case overlayPage:
         case colorEffectsPage:
         case framesPage:
         case sizePage:
         case colorPage:
         case bgPage:
         case blurPage:
            // Does nothing when cardViewB has not been created or is already showing.
            if (this.cardViewB == null || this.cardViewB.getVisibility() == View.VISIBLE) {
               break;
            }

            this.bottomBar2.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps cardViewC's space in the layout.
            this.cardViewC.setVisibility(View.INVISIBLE);
            this.showTextPage();
            break;
         case homePage:
            // Unlike the other pages, homePage leaves bottomBar2 as it is.
            if (this.cardViewB != null && this.cardViewB.getVisibility() != View.VISIBLE) {
               this.cardViewC.setVisibility(View.INVISIBLE);
               this.showTextPage();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onFilterSelected(FilterItem item) {
      // The selected item's source is loaded as a frame image.
      loadFrameImage(item.getSource());
   }

   // Positions run through the built-in borders, then downloaded frames, then frames still to download.
   @Override
   public void onPhotoClick(int position, int downloadedCount) {
      // Example with 3 built-in borders and downloadedCount 2. Positions 0 to 2 use borderIds.
      // Positions 3 and 4 use downloadedFrames entries 0 and 1. Position 5 onward starts a
      // download.
      if (position < this.borderIds.length) {
         try {
            previewImage.setImageResource(this.borderIds[position]);
         } catch (OutOfMemoryError e) {
            // Fallback decode at exponent 1, which is half the width and height, with smaller
            // retries inside.
            Bitmap bitmap = decodeSampledResource(1, borderIds[position]);
            if (bitmap != null) {
               previewImage.setImageBitmap(bitmap);
            }
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (position < borderIds.length + downloadedCount) {
         try {
            // downloadedFrames must hold at least downloadedCount entries, or get throws and is
            // caught below.
            Bitmap bitmap = BitmapFactory.decodeFile(downloadedFrames.get(position - borderIds.length));
            previewImage.setImageBitmap(bitmap);
         } catch (OutOfMemoryError e) {
            // Retries the same file at inSampleSize 2 and adds 2 on each further out-of-memory
            // error.
            loadSampledFile(downloadedFrames.get(position - borderIds.length), 2);
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         if (NetworkUtils.isNetworkAvailable(this)) {
            // The first argument counts only frames not yet downloaded. Position 5 in the example
            // above gives 0. The second argument is the original list position.
            downloadImages(position - borderIds.length - downloadedCount, position);
         } else {
            // Offline, nothing is downloaded and only a short message is shown.
            FancyToast.makeText(getApplicationContext(), "No Internet", 0, FancyToast.ERROR, false).show();
         }
      }
   }
}
