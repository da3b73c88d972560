package galsavio.new_year_2015_fireworks.collage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerResources;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.SpriteState;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;

import com.shashank.sony.fancytoastlib.FancyToast;

/**
 * Collage editing screen. It routes slot, blur, filter, background and sticker events into the
 * preview and its slots.
 */
public class PhotoCollageEditActivity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener,
        Animation.AnimationListener,
        GestureDetector.OnGestureListener,
        EditTextBackEvent.BackEventListener,
        PhotoSlotFragment.SlotCallback,
        FilterAdapter.OnFilterSelectedListener,
        BitmapAdapter.OnBitmapClickListener,
        ImageAdapter.ImageClickListener {
    /**
     * Pending per-slot adjustments for slots 1 to 7. markSlotFilled consumes each one once.
     */
    private SpriteState frameEffect1;
    private SpriteState frameEffect2;
    private SpriteState frameEffect3;
    private SpriteState frameEffect4;
    private SpriteState frameEffect5;
    private SpriteState frameEffect6;
    private SpriteState frameEffect7;
    /**
     * Pending adjustment for slot 8, consumed by markSlotFilled in the same way as the frameEffect
     * fields.
     */
    private SpriteState collageSlotPanelB;

    // Used for a slot when no pending frame effect is set
    private SpriteState fallbackAdjust1;
    private SpriteState fallbackAdjust2;
    private SpriteState fallbackAdjust3;
    private SpriteState fallbackAdjust4;
    private SpriteState fallbackAdjust5;
    private SpriteState fallbackAdjust6;
    private SpriteState fallbackAdjust7;
    private SpriteState fallbackAdjust8;

    private int imagePosition;
    private LinearLayout editLinearLayout;

    private Dialog progressDialog;

    /**
     * -1 as an ARGB int is opaque white, and it is used as the solid preview colour.
     */
    private int backgroundColor = -1;
    /**
     * -1 means no pattern is set and 1 means a tiled pattern is shown.
     */
    private int backgroundResource = -1;

    private CollageConfig.FrameCount frameCount;
    private PhotoSlotFragment binding;
    /**
     * Side length of the square pattern bitmap built in applyBackgroundPattern.
     */
    private int canvasSize;


    private Uri blurBackgroundUri;


    /**
     * Set once a bitmap picked from outside the frames has been prepended to the blur list.
     */
    private boolean extraBlurAdded;

    private TwoLineSeekBar cornerSeekBar;
    private ColorPickerSeekBar colorPicker;

    private RecyclerView blurRecyclerView;
    private FilterAdapter filterAdapter;

    private BitmapAdapter blurAdapter;

    private boolean blurApplied;

    /**
     * Passed to blurBitmap each time a blur is made.
     */
    private int blurProgress = 10;

    private int imageHeight;
    private View bottomBar2;

    private EditorPage currentPage;

    private BackgroundLoadTask loadFontTask;

    private boolean editingText;

    /**
     * Tracks which editor panel is active. Dialog dismissal and activity results reset it to
     * homePage.
     */
    private enum EditorPage {
        homePage, sizePage, overlayPage, framesPage, stickersPage, colorPage, textPage,
        colorEffectsPage, bgPage, blurPage, bgSelectionPage
    }

    /**
     * The keyboard is hidden only when the progress dialog was actually showing. Text editing
     * takes priority over keepOpen: while editing, the previous page is restored whatever keepOpen
     * says.
     */
    @Override
    public void onDialogDismissed(boolean keepOpen) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                hideKeyboard();
            }
            if (editingText) {
                restorePage();
            } else if (!keepOpen) {
                currentPage = EditorPage.homePage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Index 0 removes any pattern and shows the solid backgroundColor. Other indices tile the
     * pattern resource across a canvasSize square. Either path clears blurApplied, so a later slot
     * change does not re-blur over the pattern.
     */
    public void applyBackgroundPattern(int index) {

        try {
            if (index == 0) {
                backgroundResource = -1;
                binding.previewImage.setImageBitmap(null);
                binding.previewImage.setBackgroundColor(backgroundColor);
                blurApplied = false;
            } else {
                try {
                    // If decoding fails, the resulting exception is caught here. The preview keeps
                    // its previous image and is still invalidated below.
                    Bitmap source = BitmapFactory.decodeResource(getResources(), collageBackgroundIds[index]);
                    float tileWidth = source.getWidth(), tileHeight = source.getHeight();

                    Bitmap result = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    // Tiles start at every multiple of the tile size below canvasSize, and the
                    // canvas clips the last row and column. For example, a 256 px tile on a 1080
                    // px canvas starts at 0, 256, 512, 768 and 1024, and the last tile shows only
                    // 56 px.
                    for (float y = 0; y < canvasSize; y += tileHeight) {
                        for (float x = 0; x < canvasSize; x += tileWidth) {
                            canvas.drawBitmap(source, x, y, null);
                        }
                    }

                    backgroundResource = 1;
                    blurApplied = false;

                    // sharedBackground is static, so the previous pattern is recycled before it is
                    // replaced. The preview is pointed at the new copy straight after.
                    if (CollageConfig.sharedBackground != null && !CollageConfig.sharedBackground.isRecycled()) {
                        CollageConfig.sharedBackground.recycle();
                        CollageConfig.sharedBackground = null;
                    }
                    // The stored background is a mutable copy of the tiled result.
                    CollageConfig.sharedBackground = result.copy(result.getConfig(), true);

                    binding.previewImage.setImageBitmap(CollageConfig.sharedBackground);
                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                binding.previewImage.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The tint marks the chosen item. imagePosition is stored before the task starts, and each
     * call starts a new BackgroundLoadTask.
     */
    public void highlightSelected(int position, ImageView selectedView) {
        try {
            selectedView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clickColor), PorterDuff.Mode.SRC_ATOP);
            imagePosition = position;
            loadFontTask = new BackgroundLoadTask();
            loadFontTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Blur code
    @Override
    public void onBitmapClicked(int position, Bitmap bitmap) {
        // The position argument is not used. The blur is recomputed at the current blurProgress.
        // The adapter's selected color filter is reapplied, or cleared when there is none, so an
        // earlier filter does not stay on the new image. blurApplied is set only when blurBitmap
        // returns a bitmap.
        try {
            Bitmap blur = blurBitmap(bitmap, blurProgress);
            if (blur != null) {
                binding.previewImage.setImageBitmap(blur);
                if (blurAdapter != null) {
                    ColorMatrixColorFilter selectedFilter = blurAdapter.getSelectedFilter();
                    if (selectedFilter != null) {
                        binding.previewImage.setColorFilter(selectedFilter);
                    } else {
                        binding.previewImage.clearColorFilter();
                    }
                }
                blurApplied = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending frameEffect for a slot takes precedence over its fallbackAdjust, and whichever
     * is used is set to null. A second call for the same slot therefore applies the fallback or
     * nothing. The sprite maps to type, X to brightness, Y to contrast, size to saturation and
     * alpha to hue. Slot 8 takes its pending state from collageSlotPanelB. Indices outside 1 to 8
     * do nothing.
     */
    @Override
    public void markSlotFilled(int slotIndex) {
        try {
            switch (slotIndex) {
                case 1:
                    if (frameEffect1 != null) {
                        binding.slot1.setType(frameEffect1.getSprite());
                        binding.slot1.setBright(frameEffect1.getX());
                        binding.slot1.setContrast(frameEffect1.getY());
                        binding.slot1.setSaturation(frameEffect1.getSize());
                        binding.slot1.setHue(frameEffect1.getAlpha());
                        frameEffect1 = null;
                    } else if (fallbackAdjust1 != null) {
                        binding.slot1.setType(fallbackAdjust1.getSprite());
                        binding.slot1.setBright(fallbackAdjust1.getX());
                        binding.slot1.setContrast(fallbackAdjust1.getY());
                        binding.slot1.setSaturation(fallbackAdjust1.getSize());
                        binding.slot1.setHue(fallbackAdjust1.getAlpha());
                        fallbackAdjust1 = null;
                    }
                    break;
                case 2:
                    if (frameEffect2 != null) {
                        binding.slot2.setType(frameEffect2.getSprite());
                        binding.slot2.setBright(frameEffect2.getX());
                        binding.slot2.setContrast(frameEffect2.getY());
                        binding.slot2.setSaturation(frameEffect2.getSize());
                        binding.slot2.setHue(frameEffect2.getAlpha());
                        frameEffect2 = null;
                    } else if (fallbackAdjust2 != null) {
                        binding.slot2.setType(fallbackAdjust2.getSprite());
                        binding.slot2.setBright(fallbackAdjust2.getX());
                        binding.slot2.setContrast(fallbackAdjust2.getY());
                        binding.slot2.setSaturation(fallbackAdjust2.getSize());
                        binding.slot2.setHue(fallbackAdjust2.getAlpha());
                        fallbackAdjust2 = null;
                    }
                    break;
                case 3:
                    if (frameEffect3 != null) {
                        binding.slot3.setType(frameEffect3.getSprite());
                        binding.slot3.setBright(frameEffect3.getX());
                        binding.slot3.setContrast(frameEffect3.getY());
                        binding.slot3.setSaturation(frameEffect3.getSize());
                        binding.slot3.setHue(frameEffect3.getAlpha());
                        frameEffect3 = null;
                    } else if (fallbackAdjust3 != null) {
                        binding.slot3.setType(fallbackAdjust3.getSprite());
                        binding.slot3.setBright(fallbackAdjust3.getX());
                        binding.slot3.setContrast(fallbackAdjust3.getY());
                        binding.slot3.setSaturation(fallbackAdjust3.getSize());
                        binding.slot3.setHue(fallbackAdjust3.getAlpha());
                        fallbackAdjust3 = null;
                    }
                    break;
                case 4:
                    if (frameEffect4 != null) {
                        binding.slot4.setType(frameEffect4.getSprite());
                        binding.slot4.setBright(frameEffect4.getX());
                        binding.slot4.setContrast(frameEffect4.getY());
                        binding.slot4.setSaturation(frameEffect4.getSize());
                        binding.slot4.setHue(frameEffect4.getAlpha());
                        frameEffect4 = null;
                    } else if (fallbackAdjust4 != null) {
                        binding.slot4.setType(fallbackAdjust4.getSprite());
                        binding.slot4.setBright(fallbackAdjust4.getX());
                        binding.slot4.setContrast(fallbackAdjust4.getY());
                        binding.slot4.setSaturation(fallbackAdjust4.getSize());
                        binding.slot4.setHue(fallbackAdjust4.getAlpha());
                        fallbackAdjust4 = null;
                    }
                    break;
                case 5:
                    if (frameEffect5 != null) {
                        binding.slot5.setType(frameEffect5.getSprite());
                        binding.slot5.setBright(frameEffect5.getX());
                        binding.slot5.setContrast(frameEffect5.getY());
                        binding.slot5.setSaturation(frameEffect5.getSize());
                        binding.slot5.setHue(frameEffect5.getAlpha());
                        frameEffect5 = null;
                    } else if (fallbackAdjust5 != null) {
                        binding.slot5.setType(fallbackAdjust5.getSprite());
                        binding.slot5.setBright(fallbackAdjust5.getX());
                        binding.slot5.setContrast(fallbackAdjust5.getY());
                        binding.slot5.setSaturation(fallbackAdjust5.getSize());
                        binding.slot5.setHue(fallbackAdjust5.getAlpha());
                        fallbackAdjust5 = null;
                    }
                    break;
                case 6:
                    if (frameEffect6 != null) {
                        binding.slot6.setType(frameEffect6.getSprite());
                        binding.slot6.setBright(frameEffect6.getX());
                        binding.slot6.setContrast(frameEffect6.getY());
                        binding.slot6.setSaturation(frameEffect6.getSize());
                        binding.slot6.setHue(frameEffect6.getAlpha());
                        frameEffect6 = null;
                    } else if (fallbackAdjust6 != null) {
                        binding.slot6.setType(fallbackAdjust6.getSprite());
                        binding.slot6.setBright(fallbackAdjust6.getX());
                        binding.slot6.setContrast(fallbackAdjust6.getY());
                        binding.slot6.setSaturation(fallbackAdjust6.getSize());
                        binding.slot6.setHue(fallbackAdjust6.getAlpha());
                        fallbackAdjust6 = null;
                    }
                    break;
                case 7:
                    if (frameEffect7 != null) {
                        binding.slot7.setType(frameEffect7.getSprite());
                        binding.slot7.setBright(frameEffect7.getX());
                        binding.slot7.setContrast(frameEffect7.getY());
                        binding.slot7.setSaturation(frameEffect7.getSize());
                        binding.slot7.setHue(frameEffect7.getAlpha());
                        frameEffect7 = null;
                    } else if (fallbackAdjust7 != null) {
                        binding.slot7.setType(fallbackAdjust7.getSprite());
                        binding.slot7.setBright(fallbackAdjust7.getX());
                        binding.slot7.setContrast(fallbackAdjust7.getY());
                        binding.slot7.setSaturation(fallbackAdjust7.getSize());
                        binding.slot7.setHue(fallbackAdjust7.getAlpha());
                        fallbackAdjust7 = null;
                    }
                    break;
                case 8:
                    if (collageSlotPanelB != null) {
                        binding.slot8.setType(collageSlotPanelB.getSprite());
                        binding.slot8.setBright(collageSlotPanelB.getX());
                        binding.slot8.setContrast(collageSlotPanelB.getY());
                        binding.slot8.setSaturation(collageSlotPanelB.getSize());
                        binding.slot8.setHue(collageSlotPanelB.getAlpha());
                        collageSlotPanelB = null;
                    } else if (fallbackAdjust8 != null) {
                        binding.slot8.setType(fallbackAdjust8.getSprite());
                        binding.slot8.setBright(fallbackAdjust8.getX());
                        binding.slot8.setContrast(fallbackAdjust8.getY());
                        binding.slot8.setSaturation(fallbackAdjust8.getSize());
                        binding.slot8.setHue(fallbackAdjust8.getAlpha());
                        fallbackAdjust8 = null;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Slot indices are 1-based, but adapter positions shift by one once an extra bitmap has been
     * prepended at position 0. For example, slot 2 maps to adapter position 2 without the extra
     * item and to position 3 with it. The currently shown blur is redone only when it came from
     * the slot being replaced.
     */
    @Override
    public void setSlotBitmap(int slotIndex, Bitmap bitmap) {
        try {
            if (blurAdapter != null) {
                int selectedPosition = blurAdapter.getSelectedPosition();
                if (!blurAdapter.hasItemAdded()) {
                    blurAdapter.replaceBitmap(slotIndex, bitmap);
                    if (blurApplied) {
                        blurAdapter.setFilter(slotIndex, null);
                        if (selectedPosition == slotIndex) {
                            onBitmapClicked(selectedPosition, bitmap);
                        }
                    }
                } else {
                    blurAdapter.replaceBitmap(slotIndex + 1, bitmap);
                    if (blurApplied) {
                        blurAdapter.setFilter(slotIndex + 1, null);
                        if (selectedPosition == slotIndex + 1) {
                            onBitmapClicked(selectedPosition, bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a solid background by id through setSolidBackground.
     */
    public void selectBackground(int backgroundId) {
        setSolidBackground(backgroundId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            try {
                // When the result carries no data, blurBackgroundUri keeps its value from the
                // previous pick and that URI is processed again.
                if (data != null) {
                    blurBackgroundUri = data.getParcelableExtra("image_uri");
                }
                if (blurBackgroundUri != null) {
                    try {
                        int selectedPosition = 0;
                        // Each case compares the picked URI only against the frame URIs in use for
                        // the current frame count, so a match gives the slot number and no match
                        // gives 0. Layouts of five or more frames always load at maxSize 256;
                        // smaller layouts use 256 only when memory is low.
                        switch ((frameCount)) {
                            case SINGLE_FRAMES:
                                selectedPosition = (blurBackgroundUri.equals(CollageConfig.frameUri1)) ? 1 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }
                                break;
                            case TWO_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.frameUri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.frameUri2)
                                        ? 2 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }

                                break;
                            case THREE_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.frameUri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.frameUri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.frameUri3) ? 3 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }
                                break;
                            case FOUR_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.frameUri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.frameUri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.frameUri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.frameUri4)
                                        ? 4 : 0;
                                if (BitmapLoader.isLowMemory(this)) {
                                    BitmapLoader.maxSize = 256;
                                } else {
                                    BitmapLoader.maxSize = 512;
                                }
                                break;
                            case FIVE_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.frameUri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.frameUri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.frameUri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.frameUri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.frameUri5) ? 5 : 0;
                                BitmapLoader.maxSize = 256;
                                break;
                            case SIX_FRAMES:
                                selectedPosition = blurBackgroundUri.equals(CollageConfig.frameUri1)
                                        ? 1 : blurBackgroundUri.equals(CollageConfig.frameUri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.frameUri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.frameUri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.frameUri5) ? 5 : blurBackgroundUri.equals(CollageConfig.frameUri6) ? 6 :                                          0;
                                BitmapLoader.maxSize = 256;
                                break;
                            case SEVEN_FRAMES:
                                selectedPosition = (blurBackgroundUri.equals(CollageConfig.frameUri1)) ? 1 : blurBackgroundUri.equals(CollageConfig.frameUri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.frameUri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.frameUri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.frameUri5)
                                        ? 5 : blurBackgroundUri.equals(CollageConfig.frameUri6) ? 6 : blurBackgroundUri.equals(CollageConfig.frameUri7) ? 7 : 0;
                                BitmapLoader.maxSize = 256;
                                break;
                            case EIGHT_FRAMES:
                                selectedPosition = (blurBackgroundUri.equals(CollageConfig.frameUri1)) ? 1 : blurBackgroundUri.equals(CollageConfig.frameUri2)
                                        ? 2 : blurBackgroundUri.equals(CollageConfig.frameUri3)
                                        ? 3 : blurBackgroundUri.equals(CollageConfig.frameUri4)
                                        ? 4 : blurBackgroundUri.equals(CollageConfig.frameUri5)
                                        ? 5 : blurBackgroundUri.equals(CollageConfig.frameUri6)
                                        ? 6 : blurBackgroundUri.equals(CollageConfig.frameUri7)
                                        ? 7 : blurBackgroundUri.equals(CollageConfig.frameUri8) ? 8 : 0;
                                BitmapLoader.maxSize = 256;
                                break;
                        }

                        Bitmap bmp = null;
                        // selectedPosition is 1-based, and 0 means the picked URI matches none of
                        // the frame URIs. The adapter index drops the 1 unless an extra bitmap was
                        // prepended at position 0. For example, a match on frameUri2 selects
                        // adapter position 2 with the extra item and position 1 without it.
                        if (selectedPosition > 0) {
                            if (blurAdapter.hasItemAdded()) {
                                blurAdapter.setSelectedPosition(selectedPosition);
                            } else {
                                blurAdapter.setSelectedPosition(selectedPosition - 1);
                            }
                            switch (selectedPosition) {
                                case 1:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap1);
                                    break;
                                case 2:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap2);
                                    break;
                                case 3:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap3);
                                    break;
                                case 4:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap4);
                                    break;
                                case 5:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap5);
                                    break;
                                case 6:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap6);
                                    break;
                                case 7:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap7);
                                    break;
                                case 8:
                                    onBitmapClicked(selectedPosition - 1, CollageConfig.frameBitmap8);
                                    break;
                            }
                        } else {
                            try {
                                bmp = BitmapLoader.decodeBitmap(this, blurBackgroundUri);
                            } catch (OutOfMemoryError oe) {
                                oe.printStackTrace();
                                // On the first OutOfMemoryError the load is retried once at
                                // sampleSize 256. If that also fails, bmp stays null and nothing
                                // is prepended.
                                BitmapLoader.maxSize = 256;
                                try{
                                    bmp = BitmapLoader.decodeBitmap(this, blurBackgroundUri);
                                }catch(OutOfMemoryError oee) {
                                    oee.printStackTrace();
                                    BitmapLoader.maxSize = 512;
                                    FancyToast.makeText(getApplicationContext(),
                                            "Less memory.", 0,
                                            FancyToast.ERROR, false).show();
                                }
                                // BitmapLoader.maxSize is static, so it is set back to 512
                                // after the retry. Later loads then start from 512 whether or not
                                // the retry worked.
                                BitmapLoader.maxSize = 512;
                            }

                            if (bmp != null) {
                                int rotation = BitmapLoader.readRotation(this, blurBackgroundUri);
                                // Only quarter-turn rotations are applied. Any other value,
                                // including 0, leaves the bitmap as decoded.
                                if ((rotation == 270 || rotation == 180 || rotation == 90)) {
                                    Matrix mtx = new Matrix();
                                    mtx.setRotate(rotation);

                                    try {
                                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
                                    } catch (OutOfMemoryError oe) {
                                        oe.printStackTrace();
                                        try {
                                            // The second attempt passes half the width and height
                                            // as the source region, so it rotates the top-left
                                            // part of the image. For example, 4000x3000 gives a
                                            // 2000x1500 region. If this also fails, bmp keeps the
                                            // unrotated bitmap.
                                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / 2, bmp.getHeight() / 2, mtx, true);
                                        } catch (OutOfMemoryError oee) {
                                            oee.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // When the adapter does not exist yet, the check is repeated once 100
                            // ms later. If the adapter is still null then, the loaded bitmap is
                            // dropped.
                            if (blurAdapter == null) {
                                final Bitmap bmp1 = bmp;
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                    if (bmp1 != null && blurAdapter != null) {
                                        blurAdapter.prependBitmap(bmp1, true);
                                        extraBlurAdded = true;
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> blurRecyclerView.smoothScrollToPosition(0), 250);
                                    }
                                }, 100);
                            } else if (bmp != null && blurAdapter != null) {
                                blurAdapter.prependBitmap(bmp, true);
                                extraBlurAdded = true;
                                new Handler(Looper.getMainLooper()).postDelayed(() -> blurRecyclerView.smoothScrollToPosition(0), 250);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "Unable to get image", 0, FancyToast.ERROR, false).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            currentPage = EditorPage.homePage;
            //get image sticker

            Bundle extras = data != null ? data.getExtras() : null;
            String whichTab = null, path = null;
            int position = 0;

            if (extras != null) {
                whichTab = extras.getString("fromWhichTab");
                path = extras.getString("path");
                position = extras.getInt("clickPosition");
            }

            // Both the tab name and the path must be present. For the sticker tab the path only
            // gates the call and the image comes from stickerIds at clickPosition, which defaults
            // to 0 when absent. Any other tab decodes the file at the path.
            if (path != null && whichTab != null) {
                if (whichTab.equals("stickerTab")) {
                    addImageView(StickerResources.stickerIds[position], null);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    addImageView(0, bitmap);
                }
            }
        } else if (requestCode == 1000 && resultCode == RESULT_CANCELED) {
            currentPage = EditorPage.homePage;
        }
    }


    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}
