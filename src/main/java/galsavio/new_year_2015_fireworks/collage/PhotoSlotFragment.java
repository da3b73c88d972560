/*
 * Fills the photo slots of a collage from the shared static bitmaps in CollageConfig, and reports
 * slot activity to the host activity through SlotCallback. After the photo picker returns, the
 * matching slot gets its new bitmap and a fresh ImageTouchListener. A double tap on a slot opens a
 * dialog that can start PhotoSelectionActivity again for that slot. The order matters: onAttach
 * sets the callback, onCreate builds the dialog, and onActivityCreated loads any bitmaps already
 * chosen. onFrameSelected relies on the dialog that onCreate built.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TransformGestureDetector;
import galsavio.new_year_2015_fireworks.Vector2D;

/**
 * Hosts up to eight photo slots of a collage; each slot N reads its bitmap from
 * CollageConfig.bitmapN and uses N as its picker request code.
 */
public class PhotoSlotFragment extends Fragment implements GestureDetector.OnGestureListener, FrameCountListener {

    ///<editor-fold desc="Fields">
    public CurvedImageView
            slot1, slot2, slot3,
            slot4, slot5, slot6,
            slot7, slot8;
    public SpinView
            spin1, spin2, spin3,
            spin4, spin5, spin6,
            spin7, spin8;
    public RelativeLayout.LayoutParams layoutParams1,
            layoutParams2, layoutParams3, layoutParams4,
            layoutParams5, layoutParams6,
            layoutParams7, layoutParams8;

    public ImageView previewImage;
    /**
     * Host activity stored in onAttach. It is cast to SlotCallback there and serves as the intent
     * context when getActivity() returns null.
     */
    protected Activity effectStrength;
    /**
     * Read from the "color" and "bg" arguments in onCreate; each defaults to Color.WHITE when
     * absent.
     */
    protected int backgroundColor, backgroundResId;
    private Dialog dialog;
    private ImageView dialogImage;
    protected boolean squareBlur;
    /**
     * Set only when the host activity is attached. Most calls check it for null, but
     * onActivityCreated does not.
     */
    private SlotCallback callback;
    /**
     * One-based slot chosen by the last double tap. It becomes the picker request code, and minus
     * one it becomes the "from" extra.
     */
    public int selectedSlot = 1;
    public RelativeLayout containerLayout;

    /**
     * Passed to every ImageTouchListener and sent to the picker as the "FramesCount" extra.
     */
    public CollageConfig.FrameCount frameMode = CollageConfig.FrameCount.SINGLE_FRAMES;
    ///</editor-fold>

    public void notifyTouchDown(int slotNumber) {
        // Called by ImageTouchListener on each first-finger down with its one-based slot number.
        // It does nothing while no callback is attached.
        if (callback != null) {
            callback.onSlotTouchDown(slotNumber);
        }
    }


    public void notifyTouchUp() {
        // Forwards a finger-up to the host, with no slot number.
        if (callback != null) {
            callback.onSlotTouchUp();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // None of the slot fields is assigned in this class, so each one is checked and skipped
        // when null. A null callback throws at markSlotFilled, and the catch below then stops the
        // remaining slots from being set up.
        try {
            if (slot1 != null) {
                if (CollageConfig.bitmap1 != null) {
                    slot1.setImageBitmap(CollageConfig.bitmap1);
                    callback.markSlotFilled(1);
                }
                // CENTER_CROP is set even on slots that have no bitmap yet, and no touch listener
                // is attached here. Touch handling starts only after a picker result.
                slot1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot1.invalidate();

            }
            if (slot2 != null) {
                if (CollageConfig.bitmap2 != null) {
                    slot2.setImageBitmap(CollageConfig.bitmap2);
                    callback.markSlotFilled(2);
                }
                slot2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot2.invalidate();

            }
            if (slot3 != null) {
                if (CollageConfig.bitmap3 != null) {
                    slot3.setImageBitmap(CollageConfig.bitmap3);
                    callback.markSlotFilled(3);
                }
                slot3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot3.invalidate();

            }
            if (slot4 != null) {
                if (CollageConfig.bitmap4 != null) {
                    slot4.setImageBitmap(CollageConfig.bitmap4);
                    callback.markSlotFilled(4);
                }
                slot4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot4.invalidate();
            }

            if (slot5 != null) {
                if (CollageConfig.bitmap5 != null) {
                    slot5.setImageBitmap(CollageConfig.bitmap5);
                    callback.markSlotFilled(5);
                }
                slot5.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot5.invalidate();

            }
            if (slot6 != null) {
                if (CollageConfig.bitmap6 != null) {
                    slot6.setImageBitmap(CollageConfig.bitmap6);
                    callback.markSlotFilled(6);
                }
                slot6.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot6.invalidate();

            }
            if (slot7 != null) {
                if (CollageConfig.bitmap7 != null) {
                    slot7.setImageBitmap(CollageConfig.bitmap7);
                    callback.markSlotFilled(7);
                }
                slot7.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot7.invalidate();
            }
            if (slot8 != null) {
                if (CollageConfig.bitmap8 != null) {
                    slot8.setImageBitmap(CollageConfig.bitmap8);
                    callback.markSlotFilled(8);
                }
                slot8.setScaleType(ImageView.ScaleType.CENTER_CROP);
                slot8.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the picker result; the request code is the one-based slot number that
     * startActivityForResult was started with in the dialog's yes button.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. Request codes outside 1 to 8 match no case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (CollageConfig.bitmap1 != null) {
                        slot1.setImageBitmap(CollageConfig.bitmap1);



                        slot1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // A new listener replaces any earlier one. Because its scaleTypeSet starts
                        // false, the next touch re-reads the image matrix of the newly set bitmap.
                        slot1.setOnTouchListener(new ImageTouchListener(frameMode, 1, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(1);
                            // The callback uses mixed indexing: selectSlot gets the one-based slot
                            // and setSlotBitmap gets a zero-based index, e.g. slot 1 maps to index
                            // 0.
                            callback.setSlotBitmap(0, CollageConfig.bitmap1);
                        }
                        slot1.invalidate();
                    }
                    break;
                case 2:
                    if (CollageConfig.bitmap2 != null) {
                        slot2.setImageBitmap(CollageConfig.bitmap2);



                        slot2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        slot2.setOnTouchListener(new ImageTouchListener(frameMode, 2, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(2);
                            // Same pattern as slot 1: slot 2 is selected as 2 but stored at
                            // zero-based index 1.
                            callback.setSlotBitmap(1, CollageConfig.bitmap2);
                        }
                        slot2.invalidate();
                    }
                    break;
                case 3:

                    if (CollageConfig.bitmap3 != null) {
                        slot3.setImageBitmap(CollageConfig.bitmap3);



                        slot3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        slot3.setOnTouchListener(new ImageTouchListener(frameMode, 3, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(3);
                            callback.setSlotBitmap(2, CollageConfig.bitmap3);
                        }
                        slot3.invalidate();
                    }
                    break;
                case 4:

                    if (CollageConfig.bitmap4 != null) {
                        slot4.setImageBitmap(CollageConfig.bitmap4);



                        slot4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        slot4.setOnTouchListener(new ImageTouchListener(frameMode, 4, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(4);
                            callback.setSlotBitmap(3, CollageConfig.bitmap4);
                        }
                        slot4.invalidate();
                    }
                    break;
                case 5:
                    if (CollageConfig.bitmap5 != null) {
                        slot5.setImageBitmap(CollageConfig.bitmap5);



                        slot5.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        slot5.setOnTouchListener(new ImageTouchListener(frameMode, 5, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(5);
                            callback.setSlotBitmap(4, CollageConfig.bitmap5);
                        }
                        slot5.invalidate();
                    }
                    break;
                case 6:
                    if (CollageConfig.bitmap6 != null) {
                        slot6.setImageBitmap(CollageConfig.bitmap6);



                        slot6.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        slot6.setOnTouchListener(new ImageTouchListener(frameMode, 6, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(6);
                            callback.setSlotBitmap(5, CollageConfig.bitmap6);
                        }
                        slot6.invalidate();
                    }
                    break;
                case 7:
                    if (CollageConfig.bitmap7 != null) {
                        slot7.setImageBitmap(CollageConfig.bitmap7);



                        slot7.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        slot7.setOnTouchListener(new ImageTouchListener(frameMode, 7, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(7);
                            callback.setSlotBitmap(6, CollageConfig.bitmap7);
                        }
                        slot7.invalidate();
                    }
                    break;
                case 8:
                    if (CollageConfig.bitmap8 != null) {
                        slot8.setImageBitmap(CollageConfig.bitmap8);



                        slot8.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        slot8.setOnTouchListener(new ImageTouchListener(frameMode, 8, this, new SlotTransformListener(), this));
                        if (callback != null) {
                            callback.selectSlot(8);
                            callback.setSlotBitmap(7, CollageConfig.bitmap8);
                        }
                        slot8.invalidate();

                    }
                    break;
            }



        }
    }

    @Override
    public void onFrameSelected(CollageConfig.FrameCount mode, int slot) {
        // Stores the slot so the dialog's yes button knows which picker to start, and shows that
        // slot's current bitmap in the dialog.
        selectedSlot = slot;

        switch (slot) {
            case 1:
                dialogImage.setImageBitmap(CollageConfig.bitmap1);
                break;
            case 2:
                dialogImage.setImageBitmap(CollageConfig.bitmap2);
                break;
            case 3:
                dialogImage.setImageBitmap(CollageConfig.bitmap3);
                break;
            case 4:
                dialogImage.setImageBitmap(CollageConfig.bitmap4);
                break;
            case 5:
                dialogImage.setImageBitmap(CollageConfig.bitmap5);
                break;
            case 6:
                dialogImage.setImageBitmap(CollageConfig.bitmap6);
                break;
            case 7:
                dialogImage.setImageBitmap(CollageConfig.bitmap7);
                break;
            case 8:
                dialogImage.setImageBitmap(CollageConfig.bitmap8);
                break;
        }
        // A slot outside 1 to 8 still shows the dialog, with whatever image it held before.
        dialog.show();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The callback is only set when the context is an Activity. If that Activity does not
        // implement SlotCallback, the cast throws ClassCastException.
        if (activity instanceof Activity) {
            effectStrength = (Activity) activity;
        }

        if (effectStrength != null) {
            callback = (SlotCallback) effectStrength;
        }
    }

    /**
     * Reads the arguments and builds the replace dialog once per creation; getArguments() must
     * return a Bundle, since args is not null-checked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // isReplace is read here but not used by any code in this class.
        boolean isReply = args.getBoolean("isReplace", false);

        backgroundColor = args.getInt("color", Color.WHITE);
        backgroundResId = args.getInt("bg", Color.WHITE);
        squareBlur = args.getBoolean("square_blur", false);

        dialog = null;
        // The dialog is built once for each fragment creation and reused for every double tap;
        // onFrameSelected only changes its image.
        dialog = new Dialog(getActivity(), R.style.DialogSlideAnimationTopDown);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogLayout = layoutInflater.inflate(R.layout.delete_conformation_dialog, null);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout supply its own shape,
            // centred on screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        dialogImage = dialogLayout.findViewById(R.id.imgv_con);
        ImageView cancel = dialogLayout.findViewById(R.id.cancel_conformationDialog);

        // The cancel icon and the no button both only close the dialog.
        cancel.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        Button yes , no;
        no = dialogLayout.findViewById(R.id.no);
        yes = dialogLayout.findViewById(R.id.yes);
        no.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        // reopens the photo picker for the selected slot
        yes.setOnClickListener(view -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Falls back to the stored host activity when getActivity() returns null; both branches
            // build the same intent.
            if (getActivity() != null){

                Intent intent = new Intent(getActivity(), PhotoSelectionActivity.class);
                // The picker gets the zero-based slot index, while the request code stays
                // one-based, so onActivityResult can pick the slot directly.
                intent.putExtra("from", selectedSlot - 1);
                intent.putExtra("FramesCount", frameMode);
                startActivityForResult(intent, selectedSlot);
            }else {
                Intent intent = new Intent(effectStrength, PhotoSelectionActivity.class);
                intent.putExtra("from", selectedSlot - 1);
                intent.putExtra("FramesCount", frameMode);
                startActivityForResult(intent, selectedSlot);
            }
        });
    }


    /**
     * These OnGestureListener callbacks do nothing and return false. The fragment is the listener
     * of the GestureDetector built in ImageTouchListener, and double taps reach onFrameSelected
     * through that detector's separate double-tap listener.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The host activity implements this. selectSlot, markSlotFilled and onSlotTouchDown take
     * one-based slot numbers, while setSlotBitmap takes a zero-based index.
     */
    public interface SlotCallback {
        void selectSlot(int slot);

        void setSlotBitmap(int slotIndex, Bitmap bmp);

        void markSlotFilled(int slot1);

        void onSlotTouchUp();

        void onSlotTouchDown(int slot1);
    }

    /**
     * Records the focus at the start of a transform; onGestureProgress reads the deltas but applies
     * nothing and returns false, so the matrix work happens in ImageTouchListener.
     */
    public static class SlotTransformListener extends TransformGestureDetector.TransformGestureListener {

        /**
         * Focus at the start of the gesture. onGestureProgress measures the focus angle against
         * it.
         */
        private final Vector2D lastFocus = new Vector2D();
        /**
         * Each flag gates one part of onGestureProgress and starts enabled.
         */
        boolean rotateEnabled = true;
        boolean moveEnabled = true;
        boolean scaleEnabled = true;
        float minScale = 0.1f;
        float maxScale = 10.0f;
        private float lastFocusX;
        private float lastFocusY;

        @Override
        public boolean onGestureProgress(View v, TransformGestureDetector detector) {
            if (scaleEnabled) {
                float deltaScale = detector.scale();
            }

            if (rotateEnabled) {
                float a = Vector2D.angleBetween(lastFocus, detector.getFocus());
            }

            if (moveEnabled) {
                float x = detector.getFocusX();
            }

            if (moveEnabled) {
                float y = detector.getFocusY();
            }
            return false;
        }

        @Override
        public boolean onGestureBegin(View v, TransformGestureDetector detector) {
            // Stores the focus both as separate coordinates and as a vector, copied from the
            // detector's focus at the moment the gesture begins.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            lastFocus.set(detector.getFocus());
            // Returning true lets the detector go on to deliver onGestureProgress for this gesture.
            return true; // indicate event was handled
        }
    }
}
