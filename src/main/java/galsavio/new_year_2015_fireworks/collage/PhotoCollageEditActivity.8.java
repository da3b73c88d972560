package galsavio.new_year_2015_fireworks.collage;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.filter.CenterSnapHelper;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.frames.FrameLayoutAdapter;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;

/**
 * Collage editor for up to eight photo slots, held as slot1 to slot8 on PhotoSlotFragment and
 * indexed 1 to 8 in callbacks. The animation, gesture and seek bar callbacks below are empty and
 * only satisfy the interfaces.
 */
public class PhotoCollageEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener,
        GestureDetector.OnGestureListener, EditTextBackEvent.BackEventListener, PhotoSlotFragment.SlotCallback,
        FilterAdapter.OnFilterSelectedListener, BlurAdapter.OnBlurSelectedListener, FrameLayoutAdapter.OnFrameLayoutSelectedListener {

    private RelativeLayout mainLayout;
    private BlurAdapter blurController;
    private RecyclerView backgroundRecycler;
    private RecyclerView frameRecycler;
    private LoadingDialog imageDownloader;
    private int selectedFrame;
    private BitmapLoadTask bitmapTask;
    private BackgroundLoadTask backgroundTask;
    private EffectsLoadTask effectsTask;
    private LinearLayout toolsLayout;
    private FilterLoadTask filterTask;
    private boolean fragmentReplaced;
    private boolean extraBlurAdded;
    private PhotoSlotFragment slotFragment;
    private Uri blurBackgroundUri;
    private CollageConfig.FrameType frameCount;
    private int imagePosition;
    private TwoLineSeekBar seek_brightness;
    private TwoLineSeekBar seek_contrast;
    private TwoLineSeekBar seek_saturation;
    private TwoLineSeekBar seek_hue;
    private FilterAdapter filterAdapter;
    private View overlayView;
    private RecyclerView filterRecycler;
    private boolean blurApplied;
    private Dialog dialog;
    private int selectedLayout;
    private int backgroundColor = -1;
    private int backgroundResource = -1;
    private int blurProgress = 10;
    private int marginValue = 8;

    /**
     * Dialogs are dismissed first, then each load task is cancelled. All of these steps share one
     * try block, so an exception stops the steps after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The reference is cleared only when the dialog was still showing. A dialog already
            // dismissed in onPause stays referenced.
            if (this.imageDownloader != null && this.imageDownloader.isShowing()) {
                this.imageDownloader.dismiss();
                this.imageDownloader = null;
            }
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
                this.dialog = null;
            }
            if (this.backgroundTask != null) {
                this.backgroundTask.cancelTask();
            }
            if (this.effectsTask != null) {
                this.effectsTask.cancelTask();
            }
            if (this.filterTask != null) {
                this.filterTask.cancelTask();
            }
            if (this.bitmapTask != null) {
                this.bitmapTask.cancelTask();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // This only requests a collection; the runtime may ignore it.
        System.gc();
    }

    /**
     * Closes the open dialog through the same path as a user dismissal, then hides the loading
     * dialog. The field is not cleared here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Passing true is the same argument used for every pause.
            onDialogDismissed(true);
            if (this.imageDownloader != null && this.imageDownloader.isShowing()) {
                this.imageDownloader.dismiss();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A single try covers every put, so an exception part way through leaves the bundle
        // holding only the keys written before it.
        try {
            // The FrameType enum is stored under "no_of_frames".
            outState.putSerializable("no_of_frames", this.frameCount);
            outState.putInt("imagePosition", this.imagePosition);
            outState.putInt("marginValue", this.marginValue);
            outState.putInt("backgroundColor", this.backgroundColor);
            // This key is absent when the blur adapter has not been created yet.
            if (this.blurController != null) {
                outState.putInt("blurCurrentPosition", this.blurController.getSelectedPosition());
            }
            outState.putInt("blurProgress", this.blurProgress);
            outState.putInt("backgroundResource", this.backgroundResource);
            outState.putBoolean("isFragmentReplace", this.fragmentReplaced);
            outState.putBoolean("isSquareBlurBitmapSet", this.blurApplied);
            outState.putBoolean("isExtraBlurBitmapAdded", this.extraBlurAdded);
            // The URI is written only when the extra blur bitmap was added, so a restore must not
            // expect this key otherwise.
            if (this.extraBlurAdded) {
                outState.putParcelable("blurBackgroundImageUri", this.blurBackgroundUri);
            }
            // Per-slot keys follow the pattern "frame_<n>_<property>", where n runs from 1 to 8
            // and matches slot1 to slot8. A slot that is null writes no keys. Values are the
            // slot's raw adjustments, not the times-ten seek bar values.
            if (this.slotFragment != null) {
                if (this.slotFragment.slot1 != null) {
                    outState.putSerializable("frame_1_filter_type", this.slotFragment.slot1.getType());
                    outState.putFloat("frame_1_brightness", this.slotFragment.slot1.getBright());
                    outState.putFloat("frame_1_contrast", this.slotFragment.slot1.getContrast());
                    outState.putFloat("frame_1_saturation", this.slotFragment.slot1.getSaturation());
                    outState.putFloat("frame_1_hue", this.slotFragment.slot1.getHue());
                }
                if (this.slotFragment.slot2 != null) {
                    outState.putSerializable("frame_2_filter_type", this.slotFragment.slot2.getType());
                    outState.putFloat("frame_2_brightness", this.slotFragment.slot2.getBright());
                    outState.putFloat("frame_2_contrast", this.slotFragment.slot2.getContrast());
                    outState.putFloat("frame_2_saturation", this.slotFragment.slot2.getSaturation());
                    outState.putFloat("frame_2_hue", this.slotFragment.slot2.getHue());
                }
                if (this.slotFragment.slot3 != null) {
                    outState.putSerializable("frame_3_filter_type", this.slotFragment.slot3.getType());
                    outState.putFloat("frame_3_brightness", this.slotFragment.slot3.getBright());
                    outState.putFloat("frame_3_contrast", this.slotFragment.slot3.getContrast());
                    outState.putFloat("frame_3_saturation", this.slotFragment.slot3.getSaturation());
                    outState.putFloat("frame_3_hue", this.slotFragment.slot3.getHue());
                }
                if (this.slotFragment.slot4 != null) {
                    outState.putSerializable("frame_4_filter_type", this.slotFragment.slot4.getType());
                    outState.putFloat("frame_4_brightness", this.slotFragment.slot4.getBright());
                    outState.putFloat("frame_4_contrast", this.slotFragment.slot4.getContrast());
                    outState.putFloat("frame_4_saturation", this.slotFragment.slot4.getSaturation());
                    outState.putFloat("frame_4_hue", this.slotFragment.slot4.getHue());
                }
                if (this.slotFragment.slot5 != null) {
                    outState.putSerializable("frame_5_filter_type", this.slotFragment.slot5.getType());
                    outState.putFloat("frame_5_brightness", this.slotFragment.slot5.getBright());
                    outState.putFloat("frame_5_contrast", this.slotFragment.slot5.getContrast());
                    outState.putFloat("frame_5_saturation", this.slotFragment.slot5.getSaturation());
                    outState.putFloat("frame_5_hue", this.slotFragment.slot5.getHue());
                }
                if (this.slotFragment.slot6 != null) {
                    outState.putSerializable("frame_6_filter_type", this.slotFragment.slot6.getType());
                    outState.putFloat("frame_6_brightness", this.slotFragment.slot6.getBright());
                    outState.putFloat("frame_6_contrast", this.slotFragment.slot6.getContrast());
                    outState.putFloat("frame_6_saturation", this.slotFragment.slot6.getSaturation());
                    outState.putFloat("frame_6_hue", this.slotFragment.slot6.getHue());
                }
                if (this.slotFragment.slot7 != null) {
                    outState.putSerializable("frame_7_filter_type", this.slotFragment.slot7.getType());
                    outState.putFloat("frame_7_brightness", this.slotFragment.slot7.getBright());
                    outState.putFloat("frame_7_contrast", this.slotFragment.slot7.getContrast());
                    outState.putFloat("frame_7_saturation", this.slotFragment.slot7.getSaturation());
                    outState.putFloat("frame_7_hue", this.slotFragment.slot7.getHue());
                }
                if (this.slotFragment.slot8 != null) {
                    outState.putSerializable("frame_8_filter_type", this.slotFragment.slot8.getType());
                    outState.putFloat("frame_8_brightness", this.slotFragment.slot8.getBright());
                    outState.putFloat("frame_8_contrast", this.slotFragment.slot8.getContrast());
                    outState.putFloat("frame_8_saturation", this.slotFragment.slot8.getSaturation());
                    outState.putFloat("frame_8_hue", this.slotFragment.slot8.getHue());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void selectSlot(int slotIndex) {
        try {
            // Position 0 is the Normal entry, because FilterLoadTask adds Normal first. Only when
            // setSelected(0) returns true is the slot's filter type reset to Normal. Slot indexes
            // outside 1 to 8 are ignored.
            if (this.filterAdapter.setSelected(0)) {
                switch (slotIndex) {
                    case 1:
                        this.slotFragment.slot1.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 2:
                        this.slotFragment.slot2.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 3:
                        this.slotFragment.slot3.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 4:
                        this.slotFragment.slot4.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 5:
                        this.slotFragment.slot5.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 6:
                        this.slotFragment.slot6.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 7:
                        this.slotFragment.slot7.setType(EffectKinds.FilterType.Normal);
                        break;
                    case 8:
                        this.slotFragment.slot8.setType(EffectKinds.FilterType.Normal);
                        break;
                    default:
                        break;
                }
            }
            // These resets run even when setSelected returns false, but an exception in the switch
            // above skips them. Brightness goes back to 0.1 while the other three go to 0.0, all
            // in the seek bar's units.
            this.seek_brightness.setValue(0.1f);
            this.seek_contrast.setValue(0.0f);
            this.seek_saturation.setValue(0.0f);
            this.seek_hue.setValue(0.0f);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onSlotTouchUp() {
        try {
            if (this.blurController != null) {
                refreshPreview();

            } else {
                // blur adapter not ready yet, try again shortly
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> {
                            // This delayed call has no null check and runs outside the surrounding
                            // try block, so an exception thrown here is not caught by it. There is
                            // only one retry, after 100 ms.
                            refreshPreview();
                        },
                        100L
                );
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onSlotTouchDown(int slotIndex) {
        // This is set before the switch, so it changes even for an index outside 1 to 8 or a slot
        // whose update throws.
        this.selectedFrame = slotIndex;
        // seek bars show the slot's adjustments scaled by 10
        switch (slotIndex) {
            case 1:
                try {
                    applyFilterType(this.slotFragment.slot1);
                    // For example, a slot brightness of 0.5 shows as 5.0 on the bar. If any call
                    // in a case throws, the bars after it keep their old values for that slot.
                    this.seek_brightness.setValue(this.slotFragment.slot1.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot1.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot1.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot1.getHue() * 10.0f);

                    break;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    break;
                }
            case 2:
                try {
                    applyFilterType(this.slotFragment.slot2);
                    this.seek_brightness.setValue(this.slotFragment.slot2.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot2.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot2.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot2.getHue() * 10.0f);

                    break;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break;
                }
            case 3:
                try {
                    applyFilterType(this.slotFragment.slot3);
                    this.seek_brightness.setValue(this.slotFragment.slot3.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot3.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot3.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot3.getHue() * 10.0f);

                    break;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    break;
                }
            case 4:
                try {
                    applyFilterType(this.slotFragment.slot4);
                    this.seek_brightness.setValue(this.slotFragment.slot4.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot4.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot4.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot4.getHue() * 10.0f);

                    break;
                } catch (Exception e5) {
                    e5.printStackTrace();
                    break;
                }
            case 5:
                try {
                    applyFilterType(this.slotFragment.slot5);
                    this.seek_brightness.setValue(this.slotFragment.slot5.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot5.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot5.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot5.getHue() * 10.0f);

                    break;
                } catch (Exception e6) {
                    e6.printStackTrace();
                    break;
                }
            case 6:
                try {
                    applyFilterType(this.slotFragment.slot6);
                    this.seek_brightness.setValue(this.slotFragment.slot6.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot6.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot6.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot6.getHue() * 10.0f);

                    break;
                } catch (Exception e7) {
                    e7.printStackTrace();
                    break;
                }
            case 7:
                try {
                    applyFilterType(this.slotFragment.slot7);
                    this.seek_brightness.setValue(this.slotFragment.slot7.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot7.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot7.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot7.getHue() * 10.0f);

                    break;
                } catch (Exception e8) {
                    e8.printStackTrace();
                    break;
                }
            case 8:
                try {
                    applyFilterType(this.slotFragment.slot8);
                    this.seek_brightness.setValue(this.slotFragment.slot8.getBright() * 10.0f);
                    this.seek_contrast.setValue(this.slotFragment.slot8.getContrast() * 10.0f);
                    this.seek_saturation.setValue(this.slotFragment.slot8.getSaturation() * 10.0f);
                    this.seek_hue.setValue(this.slotFragment.slot8.getHue() * 10.0f);

                    break;
                } catch (Exception e9) {
                    e9.printStackTrace();
                    break;
                }
            default:
                break;
        }
        // Both calls always run after the switch, including for unknown indexes and after a caught
        // exception.
        unlockAndRefresh();
        restorePage();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Returning false reports the gesture as not consumed.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f2, float f3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i2, boolean z2) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f2, float f3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Builds the filter adapter in doInBackground and attaches it to filterRecycler in
     * onPostExecute. onPreExecute has nothing to prepare.
     */
    private class FilterLoadTask extends BackgroundTask<String, Void, String> {

        @Override
        protected String doInBackground(String strings) {
            try {
                // A new adapter replaces the field each time this runs. It is assigned before any
                // filters are added, so if an add throws, the adapter keeps the filters added so
                // far and onPostExecute still attaches it.
                PhotoCollageEditActivity.this.filterAdapter = new FilterAdapter(PhotoCollageEditActivity.this);
                PhotoCollageEditActivity.this.filterAdapter.setOnFilterSelectedListener(PhotoCollageEditActivity.this);
                // Normal must stay first: selectSlot selects position 0 to reset a slot to Normal.
                // The list holds 21 entries, Normal plus Filter1 to Filter20.
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Normal, R.drawable.normal_filter));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter1, R.drawable.filter1));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter2, R.drawable.filter2));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter3, R.drawable.filter3));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter4, R.drawable.filter4));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter5, R.drawable.filter5));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter6, R.drawable.filter6));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter7, R.drawable.filter7));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter8, R.drawable.filter8));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter9, R.drawable.filter9));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter10, R.drawable.filter10));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter11, R.drawable.filter11));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter12, R.drawable.filter12));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter13, R.drawable.filter13));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter14, R.drawable.filter14));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter15, R.drawable.filter15));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter16, R.drawable.filter16));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter17, R.drawable.filter17));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter18, R.drawable.filter18));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter19, R.drawable.filter19));
                PhotoCollageEditActivity.this.filterAdapter.addFilter(new FilterItem(EffectKinds.FilterType.Filter20, R.drawable.filter20));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null, and the input string is not read.
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                // Each run attaches a new CenterSnapHelper. Only IllegalStateException is caught
                // here; any other exception propagates.
                PhotoCollageEditActivity.this.filterRecycler.setAdapter(PhotoCollageEditActivity.this.filterAdapter);
                new CenterSnapHelper().attachToRecyclerView(PhotoCollageEditActivity.this.filterRecycler);
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception exception) {
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
