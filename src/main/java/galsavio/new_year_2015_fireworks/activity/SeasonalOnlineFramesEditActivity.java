/*
 * Edits a picked photo inside a seasonal frame. The photo is decoded in the background and shown
 * in a CurvedImageView, where it can take a filter and brightness, contrast, saturation and hue
 * adjustments. Text stickers and image stickers can be laid over it. Frames come from a local
 * folder and from a remote list, which is either passed in the intent or fetched as JSON, and a
 * missing frame is downloaded when the user confirms. Bottom-bar buttons set currentPage and start
 * one shared animation, and the end handler of that animation opens the matching page. Done draws
 * the framed area to a bitmap, saves it and passes it to the share screen.
 */
package galsavio.new_year_2015_fireworks.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.DiscreteSeekBar;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.FrameInfo;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.StickerImageView;
import galsavio.new_year_2015_fireworks.StickersActivity;
import galsavio.new_year_2015_fireworks.TwoLineSeekBar;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.StickerResources;
import galsavio.new_year_2015_fireworks.adapters.EditAdapter;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.filter.CenterSnapHelper;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterItem;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds;
import galsavio.new_year_2015_fireworks.online.sticker.Sticker;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;
import galsavio.new_year_2015_fireworks.http.HttpFetcher;
import galsavio.new_year_2015_fireworks.seekBar.ColorPickerSeekBar;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;

import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener roles let FilterAdapter, photoView and textEditor call back into this activity.
 * FilterAdapter reports a chosen filter, photoView reports touches and loading, and textEditor
 * reports the back key. ColorMath is implemented at the end of the class.
 */
public class SeasonalOnlineFramesEditActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener,
        CurvedImageView.ImageTouchListener, EditTextBackEvent.BackEventListener, CurvedImageView.ImageChangeListener, ColorMath {

    /**
     * Marks the active tool or overlay. Both onBackPressed and the shared button animation branch
     * on it, so each bottom button must set it before it starts that animation.
     */
    private PageType currentPage = PageType.HOME_PAGE;
    private View editBar, filtersBar;
    private Dialog framesDialog;
    private ImageView previewImage, confirmImage;
    /**
     * downloadedFiles holds the absolute paths of png and jpg frames already in framesDir, sorted
     * by name. newFrameList holds the icon URLs of frames whose full image is not there yet.
     * frameItems is built from the first list followed by the second, in that order.
     */
    private final ArrayList<String> downloadedFiles = new ArrayList<>(), newFrameList = new ArrayList<>();
    /**
     * filterPageOpen and bgPageOpen are toggles that are read when the button animation ends.
     * animateOnLoad decides whether the first frame bounces in. frameDownloaded makes the final
     * back press return RESULT_OK.
     */
    private boolean filterPageOpen = false, bgPageOpen = false, animateOnLoad, filtersLoaded, frameDownloaded;
    private RecyclerView bgRecycler, filtersRecycler;
    private Dialog confirmDialog, textDialog;
    private Uri imageUri;
    /**
     * framesDir is the app-specific external folder where downloaded frames are stored and listed.
     * orientation is SQUARE when the icon width equals the icon height, and VERTICAL otherwise; it
     * is passed to each EditAdapter.
     */
    private String framesDir, orientation;
    private RelativeLayout filtersLayout, textWholeLayout, textLayout, textSizeLayout, midLayout;
    /**
     * Holds the photo under the frame image. Its margins are reset for every frame, so that the
     * photo fills only the opening that the frame leaves.
     */
    RelativeLayout photoFrameLayout;
    private LinearLayout editLinearLayout, textColorLayout, textFontLayout;
    private CurvedImageView photoView;
    private CardView mainCard, textOptionsCard, textDecorateCard;
    private Animation bounceAnimation, zoomEnterAnimation, zoomExitAnimation, fadeAnimation, buttonAnimation;
    private EditTextBackEvent textEditor;
    private ColorPickerSeekBar textColorBar, shadowColorBar;
    private DiscreteSeekBar shadowSeekBar;
    private ImageView keyboardButton;
    private TextView previewText;
    /**
     * framePosition is the index of the frame being shown, in downloadedFiles and frameItems.
     * fontPosition indexes fontFiles. selectedFramePosition remembers which remote item the
     * download dialog refers to until the user answers it.
     */
    private int framePosition, fontPosition, selectedFramePosition;
    private ImageLoadTask imageLoadTask;
    private EditAdapter frameAdapter;
    private FontAdapter fontAdapter;
    /**
     * iconList and frameList run in parallel: entry i of iconList is the thumbnail URL for the
     * frame URL at entry i of frameList. computeNewFrames and saveFrameMetadata both index one
     * list by the other, so both lists must keep the same order and length.
     */
    private ArrayList<String> iconList = new ArrayList<>(), frameList = new ArrayList<>();
    /**
     * These are the thumbnail dimensions taken from the intent or the saved state. Their ratio
     * sets the size of midLayout and picks the orientation.
     */
    private float iconWidth, iconHeight;
    /**
     * Pixel width of the frame bitmap that was last measured from disk. setFrameMargins divides by
     * it, which is why each caller checks that it is positive.
     */
    private int imageWidth;
    private String signature;
    /**
     * Property bag of the selected text sticker, with fields reused by meaning. XPosition is the
     * text color bar progress and YPosition the shadow color bar progress. Width is the font
     * index, ZOrder the text color and BorderColor the shadow color. Scale is the shadow offset.
     * ShadowRadius, Opacity and Padding are the shadow radius, dx and dy. Alpha and Color are the
     * measured width and height, and Angle is the view alpha. Every writer and reader in this
     * class relies on this mapping.
     */
    private FrameInfo textParams;
    private TextSticker textSticker;
    private StickerCanvas stickerContainer;
    private FilterAdapter filterAdapter;
    /**
     * editingExistingText is true while the text dialog edits a sticker that already exists.
     * textChanged then records whether the typed text differs from the sticker's stored name.
     */
    private boolean textChanged, editingExistingText;
    private StickerImageView currentSticker;
    /**
     * The list backing the frames strip. Its positions are the ones that report and
     * FrameDownloadTask receive, so it must be kept in step with the adapter.
     */
    private final ArrayList<ValueHolder> frameItems = new ArrayList<>();
    /**
     * shadowSize stores the progress of the text color bar, and shadowSizeUnused stores the
     * progress of the shadow color bar. A new sticker copies them as XPosition and YPosition, and
     * both start at 1791. textColorIndex and shadowColorIndex hold the ARGB ints picked on those
     * bars.
     */
    private int photoWidth, shadowSize = 1791, textColorIndex = -1, shadowColorIndex = -1, shadowSizeUnused = 1791;
    /**
     * The four adjustment values are restored from saved state and put back on the sliders after
     * the image reloads with a restored filter. shadowScale becomes both shadow dx and shadow dy.
     * Its start value of 0.90 matches a shadowSeekBar progress of 9, because the progress is scale
     * times 10.
     */
    private float brightnessValue, contrastValue, saturationValue, hueValue, shadowScale = 0.90F;
    /**
     * Asset names under fonts/. The list index is what fontPosition and the textParams width
     * store, and FontAdapter shows one row per entry. Asset lookups are case-sensitive, so the
     * mixed-case extensions must match the files exactly.
     */
    private final String[] fontFiles = {
            "font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.ttf", "font7.ttf", "font8.TTF",
            "font9.ttf", "font10.otf", "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf", "font15.ttf",
            "font16.TTF", "font17.TTF", "font18.ttf", "font19.ttf", "font20.ttf"
    };
    /**
     * Maps each icon URL to its full frame URL. It is filled by saveFrameMetadata and read by
     * FrameDownloadTask, using the value of a frameItems entry as the key.
     */
    private final HashMap<String, String> framesMap = new HashMap<>();
    private DisplayMetrics displayMetrics;
    /**
     * The running tasks are kept in fields so that onDestroy can cancel them.
     */
    private FrameListTask frameListTask;
    private FrameDownloadTask frameDownloadTask;
    /**
     * Stays true until an image decodes. A null bitmap on that first load closes the activity,
     * while a null bitmap on a later pick only shows a toast.
     */
    private boolean firstLoad = true;
    /**
     * Filter index restored from saved state. A value above zero makes ImageLoadTask reselect that
     * filter and apply it again.
     */
    private int filterPosition;

    private TwoLineSeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar, hueSeekBar;
    private TextView brightnessValueText, contrastValueText, saturationValueText, hueValueText;

    @SuppressLint("UseSparseArrays")
    private final HashMap<String, String> frameStatusMap = new HashMap<>();
    /**
     * One spinner shared by all three tasks and by filter loading. Each user shows it only if it
     * is hidden and dismisses it only if it is showing, so overlapping work does not stack
     * dialogs.
     */
    private LoadingDialog progressDialog;

    /**
     * One value for each tool the bottom bar can open, plus HOME_PAGE for when nothing is open.
     */
    private enum PageType {
        IMAGE_PAGE, BG_PAGE, STICKER_PAGE, HOME_PAGE, TEXT_PAGE, FILTER_PAGE
    }

    /**
     * Passes the saved image to MyShareActivity as a Parcelable under "media_object", with isFrom
     * set to false. Exceptions are printed, so a failed launch leaves the user on the editor.
     */
    private void shareMedia(Media media) {
        try {
            Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("media_object", media);
            intent.putExtras(extras);
            intent.putExtra("isFrom", false);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off editing handles on the current image sticker, if there is one, without touching
     * text stickers.
     */
    private void clearStickerEdit() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    /**
     * Rebuilds newFrameList from the icons of frames whose files are not in framesDir. For
     * example, if frameList is [a/one.png, a/two.png] and the folder holds one.png, only
     * iconList[1] is added. An empty or unreadable folder adds every icon.
     */
    private void computeNewFrames() {
        try {
            boolean haveFile = false;
            // Cleared first, so that repeated calls after each download do not duplicate entries.
            newFrameList.clear();
            File dir = new File(framesDir);
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            // listFiles returns null when the path is not a readable directory, and that case is
            // handled like an empty folder.
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (int iconIndex = 0; iconIndex < frameList.size(); ++iconIndex) {
                    haveFile = false;
                    for (File file : files) {
                        // Compares only the part after the last slash: a/b/frame7.png becomes
                        // frame7.png. Frames are therefore matched on disk by file name alone.
                        String frameName = frameList.get(iconIndex).substring(frameList.get(iconIndex).lastIndexOf("/") + 1);
                        if (frameName.equals(file.getName())) {
                            haveFile = true;
                            break;
                        }
                    }
                    // The missing frame's index is used in iconList, which relies on the two lists
                    // being parallel.
                    if (!haveFile) {
                        newFrameList.add(iconList.get(iconIndex));
                    }
                }
            } else {
                // With no local files, every icon counts as a frame still to download.
                for (int iconIndex = 0; iconIndex < iconList.size(); ++iconIndex) {
                    newFrameList.add(iconList.get(iconIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the typed text in the hidden previewText with the current font and shadow, waits,
     * and then reads the measured size. When isAdd is true it builds a new TextSticker; when false
     * it updates the selected one.
     */
    private void applyTextToPhoto(boolean isAdd) {
        final boolean isNew;
        isNew = isAdd;
        if (textEditor.getText() != null) {
            previewText.setText(textEditor.getText().toString());
        }
        // A fixed size of 60 is used for measuring, and the sticker's bounds come from the
        // measured result.
        previewText.setTextSize(60);
        // The shadow has a radius of 1.5 and is offset by shadowScale on both axes, in the current
        // shadow color.
        previewText.setShadowLayer(1.5F, shadowScale, shadowScale, shadowColorIndex);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontPosition]);
        previewText.setTypeface(tf);
        // Wait for the preview text to be measured before sizing the sticker
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // New text gets a fresh FrameInfo that follows the field mapping described at
            // textParams. Existing text reuses textParams and changes only its text, size and
            // shadow fields.
            if (isNew) {
                FrameInfo frameParams = new FrameInfo();
                frameParams.setName(textEditor.getText().toString());
                frameParams.setXPosition(shadowSize);
                frameParams.setYPosition(shadowSizeUnused);
                frameParams.setRotation(60);
                frameParams.setScale(shadowScale);
                // Width padding is a twentieth of the screen. A 400 px measured text on a 1080 px
                // screen stores 400 + 54 = 454, because the division is done on integers.
                frameParams.setAlpha(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                frameParams.setColor(previewText.getMeasuredHeight());
                frameParams.setBorderColor(shadowColorIndex);
                frameParams.setShadowRadius(previewText.getShadowRadius());
                frameParams.setOpacity(previewText.getShadowDx());
                frameParams.setPadding(previewText.getShadowDy());
                frameParams.setWidth(fontPosition);
                frameParams.setZOrder(textColorIndex);
                frameParams.setAngle(previewText.getAlpha());
                // The sticker is constructed from the stored width, the stored height and the
                // rotation field, which was just set to 60.
                addTextSticker(new TextSticker(getApplicationContext(), frameParams.getAlpha(), frameParams.getColor(), frameParams.getRotation()), frameParams);
                // Unlocking lets the new sticker be touched and moved at once.
                stickerContainer.setLocked(false);
            } else {
                // Selects the sticker first, so that the following updates apply to the one being
                // shown.
                stickerContainer.setSelectedSticker(textSticker);
                textParams.setName(textEditor.getText().toString());
                textParams.setAlpha(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                textParams.setColor(previewText.getMeasuredHeight());
                textParams.setShadowRadius(previewText.getShadowRadius());
                textParams.setOpacity(previewText.getShadowDx());
                textParams.setPadding(previewText.getShadowDy());
                textSticker.setText(textEditor.getText().toString());
                // The same padded width as in the new-text path, so edited text is sized exactly
                // like new text.
                textSticker.setTextBounds(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewText.getMeasuredHeight());
                textSticker.refresh();
                stickerContainer.invalidate();
            }
        }, 300);
    }

    @Override
    public void onFilterSelected(FilterItem filter) {
        // Applies the chosen filter to the current photo through applyFilter.
        applyFilterToPhoto(filter.getSource());
    }

    /**
     * Decodes the file with the given inSampleSize into previewImage. On OutOfMemoryError it calls
     * itself with the factor raised by 2, so the factors go 2, 4, 6 and so on until a decode fits.
     */
    private void loadScaledBitmap(String mPath, int scaleFactor) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scaleFactor;
            Bitmap bmp = BitmapFactory.decodeFile(mPath, options);
            previewImage.setImageBitmap(bmp);
        } catch (OutOfMemoryError ex) {
            loadScaledBitmap(mPath, scaleFactor + 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Samples by two to the power of scaleFactor: 1 gives an inSampleSize of 2 and 2 gives 4. The
     * method returns null when the decode throws.
     */
    private Bitmap decodeSampledStream(InputStream inputStream, int scaleFactor) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, scaleFactor);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError ex) {
            decodeSampledStream(inputStream, scaleFactor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Makes one image sticker the only thing in edit mode. It unlocks the text canvas and clears
     * its selection, then moves the edit flag from the previous sticker to the new one.
     */
    private void selectSticker(StickerImageView sticker) {
        try {
            stickerContainer.setLocked(false);
            stickerContainer.clearSelection();
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
            currentSticker = sticker;
            currentSticker.setInEdit(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a position in the filter strip to an effect. 0 is Normal and n is FilterN, up to 20,
     * which is the same order ImageLoadTask uses to add the items. Any other id changes nothing.
     * Each case catches its own exception, so a failed setType is only printed.
     */
    private void applyFilterType(CurvedImageView photoView, int filterId) {
        switch (filterId) {
            case 0:
                try {
                    photoView.setType(EffectKinds.FilterType.Normal);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 4:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter4);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 5:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 6:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 7:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter7);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 8:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter8);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 9:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter9);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 10:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 11:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter11);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 12:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter12);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 13:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter13);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 14:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter14);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 15:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter15);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 16:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter16);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 17:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter17);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 18:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter18);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 19:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter19);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 20:
                try {
                    photoView.setType(EffectKinds.FilterType.Filter20);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Insets photoFrameLayout by the margins stored in CollageConfig for this frame's file name.
     * The four values are read as left, top, right and bottom. A frame with no entry makes the
     * photo fill the parent. A value that does not parse is printed and the layout is left as it
     * was.
     */
    private void setFrameMargins(String frameName, int imageWidth) {
        try {
            List<String> params = CollageConfig.frameParams.get(frameName);
            if (params != null) {
                // Frame margins are given in frame image pixels; scale them to the on-screen width
                int marginLeft = photoWidth * Integer.parseInt(params.get(0)) / imageWidth;
                int marginTop = photoWidth * Integer.parseInt(params.get(1)) / imageWidth;
                int marginRight = photoWidth * Integer.parseInt(params.get(2)) / imageWidth;
                int marginBottom = photoWidth * Integer.parseInt(params.get(3)) / imageWidth;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                photoFrameLayout.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                photoFrameLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies textParams into whichever decorate panel is visible: the font radio, the two color
     * bars, or the shadow slider, which gets scale times 10. Hidden panels are skipped and filled
     * when their button is pressed.
     */
    private void syncTextControls() {
        try {
            if (textFontLayout.getVisibility() == View.VISIBLE && fontAdapter != null) {
                fontPosition = textParams.getWidth();
                fontAdapter.notifyDataSetChanged();
            }
            if (textColorLayout.getVisibility() == View.VISIBLE) {
                textColorBar.setProgress(textParams.getXPosition());
                shadowColorBar.setProgress(textParams.getYPosition());
            }
            if (textSizeLayout.getVisibility() == View.VISIBLE) {
                shadowSeekBar.setProgress((int) (textParams.getScale() * 10));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds frameItems with the local frames first and then the icons still to download. It
     * then creates a new EditAdapter and passes it the count of local frames.
     */
    private void refreshFrameList() {
        try {
            frameItems.clear();
            for (int i = 0; i < downloadedFiles.size(); i++) {
                ValueHolder item = new ValueHolder();
                item.setValue(downloadedFiles.get(i));
                frameItems.add(item);
            }
            for (int i = 0; i < newFrameList.size(); i++) {
                String frameObj = newFrameList.get(i);
                ValueHolder item = new ValueHolder();
                // Remote entries carry signature as their key and a status label, such as
                // "Download", taken from frameStatusMap.
                item.setKey(signature);
                item.setValue(frameObj);
                item.setLabel(frameStatusMap.get(frameObj));
                frameItems.add(item);
            }
            frameAdapter = new EditAdapter(this, this, orientation, (int) iconWidth, (int) iconHeight);
            frameAdapter.setItems(frameItems);
            frameAdapter.setStyle(getFrameCount());
            // The RecyclerView is touched only through runOnUiThread, because FrameListTask calls
            // this method from doInBackground.
            runOnUiThread(() -> {
                bgRecycler.setHasFixedSize(true);
                bgRecycler.setLayoutManager(new LinearLayoutManager(SeasonalOnlineFramesEditActivity.this, RecyclerView.HORIZONTAL, false));
                bgRecycler.setAdapter(frameAdapter);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses SHOW_FORCED so the keyboard appears for the text dialog even when no view requested it.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Shows the text tool cards and makes TEXT_PAGE the active page, so that back will close them.
     */
    private void showTextPage() {
        try {
            textWholeLayout.setVisibility(View.VISIBLE);
            textOptionsCard.setVisibility(View.VISIBLE);
            currentPage = PageType.TEXT_PAGE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds an image sticker as its own view in textLayout, taking a bitmap if one is given and a
     * drawable resource otherwise. The new sticker becomes the selected one.
     */
    private void addImageSticker(int stickerId, final Bitmap stickerBitmap) {
        try {
            final StickerImageView stickerView = new StickerImageView(this);
            if (stickerBitmap != null) {
                stickerView.setBitmap(stickerBitmap);
            } else {
                stickerView.setImageResource(stickerId);
            }
            stickerView.setOperationListener(new StickerImageView.OperationListener() {
                @Override
                public void onMoved(StickerImageView sticker) {
                    if (currentSticker != null) {
                        currentSticker.setInEdit(false);
                    }
                }

                @Override
                public void onDelete() {
                    // Deleting removes only the view. currentSticker may still point at the
                    // removed view.
                    textLayout.removeView(stickerView);
                }

                @Override
                public void onSelected(StickerImageView sticker) {
                    stickerContainer.setLocked(false);
                    stickerContainer.clearSelection();
                    currentSticker.setInEdit(false);
                    currentSticker = sticker;
                    currentSticker.setInEdit(true);
                    // Selecting an image sticker closes the text options card if it is open.
                    if (textOptionsCard != null && textOptionsCard.getVisibility() == View.VISIBLE) {
                        returnToHomeIfOptions();
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The view is added after the StickerCanvas, so image stickers draw above text
            // stickers.
            textLayout.addView(stickerView, layoutParams);
            textLayout.invalidate();
            stickerView.invalidate();
            // Selecting the new sticker turns off the previous one and deselects any text sticker.
            selectSticker(stickerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills downloadedFiles with the png and jpg files in framesDir, sorted by name. A null
     * framesDir leaves the list as it was.
     */
    private void loadFrameFiles() {
        try {
            if (framesDir != null) {
                File dir = new File(framesDir);
                if (!dir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                }
                downloadedFiles.clear();
                File[] files = dir.listFiles();
                if(files!=null && files.length > 0){
                    // Sorting keeps local positions stable between calls, because positions in
                    // frameItems are stored in framePosition.
                    Arrays.sort(files, FileNameComparator.INSTANCE);
                    for (File file : files) {
                        String fileName = file.getName();
                        // The suffix check is case-sensitive, so a name ending in PNG is skipped.
                        if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                            downloadedFiles.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the FrameInfo fields to a TextSticker, using the mapping described at textParams,
     * then adds it to the canvas. The callbacks below keep textSticker and textParams pointing at
     * whichever text sticker the user last handled.
     */
    private void addTextSticker(final TextSticker sticker, final FrameInfo frameParams) {
        try {
            sticker.applyFrameInfo(frameParams);
            sticker.setText(frameParams.getName());
            // Sets the shadow radius, dx and dy, which are stored in the ShadowRadius, Opacity and
            // Padding fields, together with the shadow color from BorderColor.
            sticker.setShadow(frameParams.getShadowRadius(), frameParams.getOpacity(), frameParams.getPadding(), frameParams.getBorderColor());
            sticker.setTextColor(frameParams.getZOrder());
            sticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[frameParams.getWidth()]));
            stickerContainer.setConstrained(true);
            // The canvas alpha is set from the Angle field, which holds previewText's alpha.
            stickerContainer.setAlpha(frameParams.getAngle());
            sticker.refresh();
            // Each call replaces the canvas listener with an identical one, so registering it
            // again is harmless.
            stickerContainer.setOnStickerOperationListener(new StickerCanvas.StickerOperationListener() {
                @Override
                public void onStickerDeleted(Sticker sticker) {
                    returnToHomeIfOptions();
                }

                @Override
                public void onStickerSelected(Sticker sticker) {
                    if (currentSticker != null) {
                        currentSticker.setInEdit(false);
                    }
                    // Only TextSticker instances are added to this canvas, because image stickers
                    // are separate views, so the cast holds.
                    textSticker = (TextSticker) sticker;
                    textParams = textSticker.toFrameInfo();
                }

                @Override
                public void onStickerAdded(Sticker sticker) {
                    currentPage = PageType.TEXT_PAGE;
                }

                @Override
                public void onStickerMoved(Sticker sticker) {
                }

                @Override
                public void onEditRequested() {
                    // Opens the text dialog prefilled with the selected sticker's text, through
                    // the keyboard button's handler.
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerDoubleTapped(Sticker sticker) {
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerFlipped(Sticker sticker) {
                }

                @Override
                public void onStickerTouched(Sticker sticker) {
                    // Touching a text sticker hides the main bar, shows the text options and loads
                    // that sticker's values into the controls.
                    if (textOptionsCard != null && textOptionsCard.getVisibility() != View.VISIBLE) {
                        mainCard.setVisibility(View.INVISIBLE);
                        showTextPage();
                    }
                    if (currentSticker != null) {
                        currentSticker.setInEdit(false);
                    }
                    textSticker = (TextSticker) sticker;
                    textParams = textSticker.toFrameInfo();
                    syncTextControls();
                }

                @Override
                public void onStickerZoomed(Sticker sticker) {
                    if (currentSticker != null) {
                        currentSticker.setInEdit(false);
                    }
                    if (textOptionsCard != null && textOptionsCard.getVisibility() != View.VISIBLE) {
                        mainCard.setVisibility(View.INVISIBLE);
                        showTextPage();
                    }
                    textSticker = (TextSticker) sticker;
                    textParams = textSticker.toFrameInfo();
                    syncTextControls();
                }
            });
            // The listener is registered before the sticker is added, so onStickerAdded can switch
            // to TEXT_PAGE.
            stickerContainer.addSticker(sticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingShown() {
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    public void onImageTouched() {
        resetToHome();
    }

    /**
     * Reloads the photo through the given filter. The callbacks show the spinner, reset the
     * adjustments, and undo the strip selection on error. A null uri does nothing.
     */
    private void applyFilter(Uri imageUri,final EffectKinds.FilterType filter, final CurvedImageView photoView) {
        if (imageUri != null) {
            photoView.loadImage(imageUri,filter, new Observer<String>() {
                @Override
                public void onComplete() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onSubscribe(Disposable subscription) {
                    // A new filter starts from the defaults: brightness 0.1 and the other three at
                    // 0. These are the same values set in onCreate and onActivityResult.
                    try {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
                            progressDialog.show();
                        }
                        brightnessSeekBar.setValue(0.1f);
                        photoView.setBright(0.1f);
                        contrastSeekBar.setValue(0.0f);
                        photoView.setContrast(0.0f);
                        saturationSeekBar.setValue(0.0f);
                        photoView.setSaturation(0.0f);
                        hueSeekBar.setValue(0.0f);
                        photoView.setHue(0.0f);

                    } catch(Resources.NotFoundException exception){
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try{
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On failure the strip goes back to the previous filter: both rows are
                        // redrawn and the old effect is applied again by its index.
                        int old = filterAdapter.getPreviousPosition();
                        int aNew = filterAdapter.getSelectedPosition();
                        filterAdapter.setSelected(old);
                        filterAdapter.refreshItem(old);
                        filterAdapter.refreshItem(aNew);
                        applyFilterType(photoView,old);
                        // A NullPointerException or an OutOfMemoryError is reported as low memory,
                        // and any other error gets a generic message.
                        if (e instanceof NullPointerException || e instanceof OutOfMemoryError) {
                            FancyToast.makeText(getApplicationContext(), "Less memory to process. Please try after some time",
                                    Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        } else {
                            FancyToast.makeText(getApplicationContext(), "Undetermined operation", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                        }
                    } catch(Exception exception){
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onNext(String s) {

                }
            });
        }
    }

    /**
     * Draws a view into a new bitmap at the view's current size. It tries ARGB_8888 first and
     * RGB_565 if memory runs out, and returns null if the view is null or both attempts fail.
     */
    private Bitmap captureView(View root) {
        // Closes the text options and sticker editing first, so that their UI state is reset
        // before the view is drawn.
        resetToHome();
        Bitmap bitmap;
        bitmap = null;
        if (root != null) {
            try {
                // At 4 bytes per pixel, a 1080 by 1440 view needs 6,220,800 bytes.
                bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                root.draw(canvas);
            } catch (OutOfMemoryError outOfMemoryError) {
                try {
                    // RGB_565 uses 2 bytes per pixel with no alpha, which halves the memory
                    // needed.
                    bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
                if (bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    root.draw(canvas);
                }
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Asks the runtime for a collection after the large allocations.
        System.gc();
        return bitmap;
    }

    /**
     * Filters the current imageUri on photoView.
     */
    private void applyFilterToPhoto(EffectKinds.FilterType source){
        applyFilter(imageUri, source, photoView);
    }

    /**
     * Flips the keyboard state with SHOW_IMPLICIT. It is called after a dialog closes, so that the
     * keyboard shown by showKeyboard is hidden again.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Closes the text dialog. With isShowOptions true it leaves the text options card showing for
     * the sticker just applied; otherwise it returns to the home bar.
     */
    private void closeTextEditor(boolean isShowOptions) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                toggleKeyboard();
            }
            if (isShowOptions) {
                mainCard.setVisibility(View.INVISIBLE);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptionsCard.setVisibility(View.VISIBLE);
                textDecorateCard.setVisibility(View.GONE);
            } else {
                returnToHomeIfOptions();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides all three text layers, from the innermost card to the outer layout.
     */
    private void hideEditOptions() {
        try {
            textDecorateCard.setVisibility(View.GONE);
            textOptionsCard.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts FrameDownloadTask with the position passed as a string, which doInBackground parses
     * back. Without a network it only shows a toast.
     */
    private void downloadFrame(int position) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                frameDownloadTask = new FrameDownloadTask();
                frameDownloadTask.execute(String.valueOf(position));
            } else {
                FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts only frames already on disk. Items past this count in frameItems are remote icons.
     */
    private int getFrameCount() {
        return downloadedFiles.size();
    }

    @Override
    public void onTextDialogDismissed(boolean isCloseCompletely) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                toggleKeyboard();
            }
            if (editingExistingText) {
                returnToHomeIfOptions();
            } else if (!isCloseCompletely) {
                currentPage = PageType.HOME_PAGE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the text options only when they are showing. Unlike resetToHome, it leaves the canvas
     * selection and the image sticker edit state unchanged.
     */
    private void returnToHomeIfOptions() {
        try {
            if (textOptionsCard != null && textOptionsCard.getVisibility() == View.VISIBLE) {
                hideEditOptions();
                mainCard.setVisibility(View.VISIBLE);
                currentPage = PageType.HOME_PAGE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {
                    // animateOnLoad is read only by FrameListTask, so a replaced photo does not
                    // make the frame bounce.
                    animateOnLoad = false;
                    imageUri = data.getParcelableExtra("image_uri");
                    if (imageUri != null) {
                        imageLoadTask = new ImageLoadTask(imageUri);
                        imageLoadTask.execute();
                        // A new photo starts with no filter and the default adjustments, so that
                        // the old settings are not applied to it again.
                        filterPosition = 0;
                        brightnessSeekBar.setValue(0.1f);
                        contrastSeekBar.setValue(0.0f);
                        saturationSeekBar.setValue(0.0f);
                        hueSeekBar.setValue(0.0f);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestCode == 2) {
                currentPage = PageType.HOME_PAGE;
            } else if (requestCode == 1000) {
                try {
                    String url, tab = null;
                    int position = 0;
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        tab = extras.getString("fromWhichTab");
                        url = extras.getString("path");
                        position = extras.getInt("clickPosition");
                    } else {
                        url = null;
                    }
                    if (url != null) {
                        if (tab != null) {
                            // The sticker tab indexes the bundled resource array with
                            // clickPosition. Any other tab decodes the image file at path.
                            if (tab.equals("stickerTab")) {
                                addImageSticker(StickerResources.stickerIds[position], null);
                            } else {
                                addImageSticker(0, BitmapFactory.decodeFile(url));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (currentPage == PageType.BG_PAGE) {
                bgPageOpen = false;
                bgRecycler.startAnimation(zoomExitAnimation);
                bgRecycler.setVisibility(View.INVISIBLE);
                currentPage = PageType.HOME_PAGE;
            } else if (currentPage == PageType.FILTER_PAGE) {
                filterPageOpen = false;
                filtersLayout.startAnimation(zoomExitAnimation);
                filtersLayout.setVisibility(View.INVISIBLE);
                currentPage = PageType.HOME_PAGE;
            } else if (currentPage == PageType.TEXT_PAGE) {
                returnToHomeIfOptions();
                if (stickerContainer != null) {
                    stickerContainer.setLocked(false);
                    stickerContainer.clearSelection();
                }
            } else {
                // RESULT_OK tells the caller that a frame was downloaded during this visit.
                if (frameDownloaded) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_frames);
        try {
            // Frames are stored in a hidden subfolder of the app-specific external files
            // directory.
            framesDir = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.Seasonal Frames";
            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
            photoFrameLayout = findViewById(R.id.photo_relative);
            textLayout = findViewById(R.id.text_layout);
            // The text sticker canvas is created in code and added to textLayout first, so image
            // stickers added later draw above it.
            stickerContainer = new StickerCanvas(this);
            stickerContainer.setLocked(false);
            stickerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            textLayout.addView(stickerContainer);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // A fresh start reads the intent extras; a recreation reads the saved bundle,
            // including the filter and adjustment values.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    imageUri = extras.getParcelable("image_uri");
                    // signature defaults to "0". The icon sizes arrive as int extras here but are
                    // saved as floats in onSaveInstanceState.
                    signature = extras.getString("signatureConstant","0");
                    framePosition = extras.getInt("position");
                    iconWidth = getIntent().getIntExtra("icon_width", 0);
                    iconHeight = getIntent().getIntExtra("icon_height", 0);
                    if(iconWidth == iconHeight) {
                        orientation = "SQUARE";
                    } else {
                        orientation = "VERTICAL";
                    }
                    iconList = extras.getStringArrayList("icon_list");
                    frameList = extras.getStringArrayList("frame_list");
                }
            } else {
                framePosition = savedInstanceState.getInt("framePosition", 0);
                iconList = savedInstanceState.getStringArrayList("icon_list");
                frameList = savedInstanceState.getStringArrayList("frame_list");
                signature = savedInstanceState.getString("signatureConstant","0");
                iconWidth = savedInstanceState.getFloat("icon_width", 0);
                iconHeight = savedInstanceState.getFloat("icon_height", 0);
                filterPosition = savedInstanceState.getInt("filterPosition", 0);
                brightnessValue = savedInstanceState.getFloat("brightnessValue", 0.0F);
                contrastValue = savedInstanceState.getFloat("contrastValue", 0.0F);
                saturationValue = savedInstanceState.getFloat("saturationValue", 0.0F);
                hueValue = savedInstanceState.getFloat("hueValue", 0.0F);
                imageUri = savedInstanceState.getParcelable("mPath");
                if (iconWidth == iconHeight) {
                    orientation = "SQUARE";
                } else {
                    orientation = "VERTICAL";
                }
            }
            // Null lists are replaced with empty ones, which makes FrameListTask fetch the frame
            // list remotely.
            if(iconList == null) {
                iconList = new ArrayList<>();
            }
            if(frameList == null) {
               frameList = new ArrayList<>();
            }
            // The spinner cannot be cancelled by the user, so each task must dismiss it when it
            // finishes or fails.
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            loadingDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            loadingDialog.setDimAmount(0.5f);
            loadingDialog.setCornerRadius(2f);
            loadingDialog.setCancellable(false);
            loadingDialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
            loadingDialog.setAnimationSpeed(2);
            progressDialog = loadingDialog;
            confirmDialog = null;
            // This dialog asks about replacing the photo. Its image shows the current photo,
            // loaded by Glide after each decode.
            confirmDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View conformation = inflater.inflate(R.layout.delete_conformation_dialog, null);
            confirmDialog.setContentView(conformation);
            confirmDialog.setCancelable(true);
            if (confirmDialog.getWindow() != null) {
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.getWindow().setGravity(Gravity.CENTER);
            }
            confirmImage = conformation.findViewById(R.id.imgv_con);
            previewImage = findViewById(R.id.imageView);
            photoView = findViewById(R.id.photo);
            // The load starts before the sliders are set up. Its onPostExecute runs later, when
            // those fields are already assigned.
            if (imageUri != null) {
                imageLoadTask = new ImageLoadTask(imageUri);
                imageLoadTask.execute();
            }
            animateOnLoad = true;
            filtersRecycler = findViewById(R.id.filters_recycle);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            filtersRecycler.setLayoutManager(layoutManager);
            filtersLayout = findViewById(R.id.filters_rel_layout);
            RelativeLayout showFilterButton = findViewById(R.id.show_filter_relative_layout);
            RelativeLayout showEditButton = findViewById(R.id.show_edit_relative_layout);
            editLinearLayout = findViewById(R.id.edit_linear_layout);
            filtersBar = findViewById(R.id.filters_bar);
            editBar = findViewById(R.id.edit_bar);
            brightnessSeekBar = findViewById(R.id.brightness_seekBar);
            contrastSeekBar = findViewById(R.id.contrast_seekBar);
            saturationSeekBar = findViewById(R.id.saturation_seekBar);
            hueSeekBar = findViewById(R.id.hue_seekBar);
            brightnessValueText = findViewById(R.id.brightness_value);
            contrastValueText = findViewById(R.id.contrast_value);
            saturationValueText = findViewById(R.id.saturation_value);
            hueValueText = findViewById(R.id.hue_value);
            // Each slider is reset and given the same range. Brightness starts at 0.1 and the
            // others at 0, matching what a new filter resets to.
            brightnessSeekBar.reset();
            brightnessSeekBar.setRange(-1000,1000,0,1F);
            brightnessSeekBar.setValue(0.1f);
            contrastSeekBar.reset();
            contrastSeekBar.setRange(-1000,1000,0,1F);
            contrastSeekBar.setValue(0);
            saturationSeekBar.reset();
            saturationSeekBar.setRange(-1000,1000,0,1F);
            saturationSeekBar.setValue(0);
            hueSeekBar.reset();
            hueSeekBar.setRange(-1000,1000,0,1F);
            hueSeekBar.setValue(0);
            // The two tabs swap between the filter strip and the adjustment sliders inside the
            // filters panel.
            showFilterButton.setOnClickListener(view -> {
                try {
                    editBar.setVisibility(View.INVISIBLE);
                    filtersBar.setVisibility(View.VISIBLE);
                    editLinearLayout.setVisibility(View.GONE);
                    filtersRecycler.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            showEditButton.setOnClickListener(view -> {
                try {
                    filtersBar.setVisibility(View.INVISIBLE);
                    editBar.setVisibility(View.VISIBLE);
                    editLinearLayout.setVisibility(View.VISIBLE);
                    filtersRecycler.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            textOptionsCard = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);
            textColorLayout = findViewById(R.id.text_color_layout);
            textSizeLayout = findViewById(R.id.text_size_layout);
            textFontLayout = findViewById(R.id.text_font_layout);
            keyboardButton = findViewById(R.id.keyboard);
            ImageView colorButton = findViewById(R.id.color_options_image_view);
            ImageView sizeButton = findViewById(R.id.size_options_image_view);
            ImageView fontButton = findViewById(R.id.font_options_image_view);
            textDecorateCard = findViewById(R.id.text_decorate_card_view);
            previewText = findViewById(R.id.preview_text_view);
            textColorBar = findViewById(R.id.text_color_seek_bar);
            shadowColorBar = findViewById(R.id.shadow_color_seek_bar);
            shadowSeekBar = findViewById(R.id.shadow_seek_bar);
            // The slider value is divided by 10 for both the label and the photo. A value of 455
            // shows 45, because of the int cast, and sets a brightness of 45.5.
            brightnessSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float value, float realValue) {
                    try {
                        brightnessValueText.setText(Integer.toString((int) (value / 10)));
                        photoView.setBright(value / 10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float v, float v1) {

                }
            });
            contrastSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float value, float realValue) {
                    try {
                        contrastValueText.setText(Integer.toString((int) (value / 10)));
                        photoView.setContrast(value / 10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float v, float v1) {

                }
            });
            saturationSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float value, float realValue) {
                    try {
                        saturationValueText.setText(Integer.toString((int) (value / 10)));
                        photoView.setSaturation(value / 10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float v, float v1) {

                }
            });
            hueSeekBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSeekChanged(float value, float realValue) {
                    try {
                        hueValueText.setText(Integer.toString((int) (value / 10)));
                        photoView.setHue(value / 10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSeekStart(float v, float v1) {

                }
            });

            // Shared by the close icon and the no button: both simply dismiss the dialog.
            View.OnClickListener confirmListener = view -> {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            };

            ImageView closeConformation = conformation.findViewById(R.id.cancel_conformationDialog);
            closeConformation.setOnClickListener(confirmListener);
            Button noButton = conformation.findViewById(R.id.no);
            Button yesButton = conformation.findViewById(R.id.yes);
            noButton.setOnClickListener(confirmListener);
            // Yes opens the photo picker with request code 1, which onActivityResult handles.
            yesButton.setOnClickListener(view -> {
                try {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    startActivityForResult(new Intent(this, PhotoSelectionActivity.class), 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // midLayout stays hidden until the bounce starts. midLayout is assigned further down,
            // before any animation can run.
            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    midLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            zoomEnterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_enter);
            zoomExitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_exit);
            buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            midLayout = findViewById(R.id.midRelative);
            mainCard = findViewById(R.id.main);

            // midLayout must be measured before the frame area can be sized, so the work waits for
            // the first global layout.
            ViewTreeObserver midLayoutObserver = midLayout.getViewTreeObserver();
            midLayoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // The listener is removed first so that the sizing and the task run only
                        // once.
                        midLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        displayMetrics = getResources().getDisplayMetrics();
                        // The space left for the frame is the screen height minus the bottom card.
                        int cardHeight = mainCard.getMeasuredHeight();
                        int screenWidth = displayMetrics.widthPixels;
                        int layoutHeight = displayMetrics.heightPixels - cardHeight;
                        int layoutWidth;
                        // Fit the frame's aspect ratio into the space above the bottom card
                        float optimalRatio = iconWidth / iconHeight;
                        // For example, with a 1080 by 1920 screen, a 320 px card and icons of 3 by
                        // 4, the height is 1600 and the width 1200. Because 1200 is wider than the
                        // screen, the result becomes 1080 by 1440.
                        layoutWidth = (int) (layoutHeight * optimalRatio);
                        if (layoutWidth > screenWidth) {
                            layoutWidth = screenWidth;
                            layoutHeight = (int) (screenWidth / optimalRatio);
                        }
                        // photoWidth must be set before FrameListTask runs, because
                        // setFrameMargins scales by it.
                        photoWidth = layoutWidth;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        midLayout.setLayoutParams(layoutParams);
                        frameListTask = new FrameListTask();
                        frameListTask.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            bgRecycler = findViewById(R.id.bg_view);
            AppCompatImageView bgButton = findViewById(R.id.bg);
            // Each bottom button follows the same pattern: close any other open strip, set
            // currentPage, then play the shared animation. The real action waits until the
            // animation ends.
            bgButton.setOnClickListener(view -> {
                PageType pageType = currentPage;
                if (pageType == PageType.FILTER_PAGE) {
                    filterPageOpen = false;
                    filtersLayout.startAnimation(zoomExitAnimation);
                    filtersLayout.setVisibility(View.INVISIBLE);
                }
                // bgPageOpen is toggled, so a second tap on the same button closes the strip when
                // the animation ends.
                bgPageOpen = !bgPageOpen;
                currentPage = PageType.BG_PAGE;
                bgButton.startAnimation(buttonAnimation);
            });
            AppCompatImageView stickersButton = findViewById(R.id.stickers);
            // Closes the open strip without the exit animation, then opens StickersActivity when
            // the animation ends.
            stickersButton.setOnClickListener(view -> {
                PageType pageType = currentPage;
                if (pageType == PageType.BG_PAGE) {
                    bgPageOpen = false;
                    bgRecycler.setVisibility(View.INVISIBLE);
                } else if (pageType == PageType.FILTER_PAGE) {
                    filterPageOpen = false;
                    filtersLayout.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.STICKER_PAGE;
                stickersButton.startAnimation(buttonAnimation);
            });
            AppCompatImageView addImageButton = findViewById(R.id.add_image);
            // Leads to the photo picker with request code 1 when the animation ends.
            addImageButton.setOnClickListener(view -> {
                PageType pageType = currentPage;
                if (pageType == PageType.BG_PAGE) {
                    bgPageOpen = false;
                    bgRecycler.startAnimation(zoomExitAnimation);
                    bgRecycler.setVisibility(View.INVISIBLE);
                } else if (pageType == PageType.FILTER_PAGE) {
                    filterPageOpen = false;
                    filtersLayout.startAnimation(zoomExitAnimation);
                    filtersLayout.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.IMAGE_PAGE;
                addImageButton.startAnimation(buttonAnimation);
            });
            AppCompatImageView filterButton = findViewById(R.id.filter);
            // filterPageOpen is toggled, so the same button both opens and closes the filter
            // panel.
            filterButton.setOnClickListener(view -> {
                PageType pageType = currentPage;
                if (pageType == PageType.BG_PAGE) {
                    bgPageOpen = false;
                    bgRecycler.startAnimation(zoomExitAnimation);
                    bgRecycler.setVisibility(View.INVISIBLE);
                }
                filterPageOpen = !filterPageOpen;
                currentPage = PageType.FILTER_PAGE;
                filterButton.startAnimation(buttonAnimation);
            });
            // Every bottom button shares this animation. The handler acts on whatever currentPage
            // is when the animation ends, so the last button pressed wins.
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    switch (currentPage) {
                        case IMAGE_PAGE:
                            Intent i = new Intent(SeasonalOnlineFramesEditActivity.this, PhotoSelectionActivity.class);
                            startActivityForResult(i, 1);
                            break;
                        case BG_PAGE:
                            try {
                                if (bgPageOpen) {
                                    // The strip is built here only if FrameListTask has not
                                    // already created the adapter, and in that case it shows local
                                    // frames only.
                                    if(frameAdapter == null) {
                                        frameItems.clear();
                                        for (int i1 = 0; i1 < downloadedFiles.size(); i1++) {
                                            ValueHolder item = new ValueHolder();
                                            item.setValue(downloadedFiles.get(i1));
                                            frameItems.add(item);
                                        }
                                        frameAdapter = new EditAdapter(SeasonalOnlineFramesEditActivity.this, SeasonalOnlineFramesEditActivity.this, orientation, (int) iconWidth, (int) iconHeight);
                                        frameAdapter.setItems(frameItems);
                                        frameAdapter.setStyle(downloadedFiles.size());
                                        bgRecycler.setHasFixedSize(true);
                                        bgRecycler.setLayoutManager(new LinearLayoutManager(SeasonalOnlineFramesEditActivity.this, RecyclerView.HORIZONTAL, false));
                                        bgRecycler.setAdapter(frameAdapter);
                                    }
                                    bgRecycler.startAnimation(zoomEnterAnimation);
                                    bgRecycler.setVisibility(View.VISIBLE);
                                } else {
                                    bgRecycler.startAnimation(zoomExitAnimation);
                                    bgRecycler.setVisibility(View.INVISIBLE);
                                    currentPage = PageType.HOME_PAGE;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case STICKER_PAGE:
                            Intent j = new Intent(getApplicationContext(), StickersActivity.class);
                            startActivityForResult(j, 1000);
                            break;
                        case TEXT_PAGE:
                            // New text always starts from an empty editor with the keyboard
                            // raised.
                            textDialog.show();
                            if (textEditor.getText() != null) {
                                textEditor.getText().clear();
                            }
                            showKeyboard();
                            break;
                        case FILTER_PAGE:
                            if (filterPageOpen) {
                                filtersLayout.startAnimation(zoomEnterAnimation);
                                filtersLayout.setVisibility(View.VISIBLE);
                            } else {
                                filtersLayout.startAnimation(zoomExitAnimation);
                                filtersLayout.setVisibility(View.INVISIBLE);
                                currentPage = PageType.HOME_PAGE;
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Done plays its own animation, and the capture and save happen when it ends.
            final AppCompatImageView doneButton = findViewById(R.id.done);
            final Animation doneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
            doneButton.setOnClickListener(view -> doneButton.startAnimation(doneAnimation));
            doneAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // midLayout holds the photo, the frame and the stickers, so this bitmap is the
                    // finished picture.
                    Bitmap viewBitmap = captureView(midLayout);
                    if (viewBitmap != null) {
                        try {
                            // The same timestamp is used for the saved image and the name recorded
                            // in Media.
                            final long currentTime = System.currentTimeMillis();
                            final Uri uri = ImageSaver.saveImage(SeasonalOnlineFramesEditActivity.this, viewBitmap, currentTime);
                            if (uri != null) {
                                final Media media = new Media();
                                media.setName(uri.toString());
                                media.setPath(currentTime + ".jpg");
                                Context context = getApplicationContext();
                                // The share screen is opened through the ad manager's callback
                                // rather than directly.
                                AdManager.showInterstitial(context, () -> shareMedia(media), 5);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Lets photoView call this activity's ImageTouchListener and ImageChangeListener
            // methods.
            photoView.setInterfaceContext(this);
            // A full-screen dialog with a transparent background, used for typing both new and
            // edited text.
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View dialogView = inflater.inflate(R.layout.text_dialog1, null);
            textDialog.setContentView(dialogView);
            if (textDialog.getWindow() != null) {
                textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView closeButton = dialogView.findViewById(R.id.close_text_dialog);
            final ImageView doneTextButton = dialogView.findViewById(R.id.done_text_dialog);
            textEditor = dialogView.findViewById(R.id.edit_text_text_dialog);
            textEditor.requestFocus();
            // Registers this activity for the editor's back key, which lands in
            // onTextDialogDismissed.
            textEditor.setKeyEvent(SeasonalOnlineFramesEditActivity.this);
            textEditor.setCursorVisible(true);
            // The keyboard's Done action runs the same code as the done icon.
            textEditor.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneTextButton.performClick();
                }
                return false;
            });
            textEditor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (textEditor.getText() != null) {
                            if (editingExistingText) {
                                // Compared against the sticker's stored name, so retyping the
                                // original text counts as unchanged.
                                textChanged = !textParams.getName().equals(textEditor.getText().toString());
                            }
                            // The message appears once the text reaches 32 characters, but this
                            // code does not block further typing.
                            if (textEditor.getText().length() >= 32) {
                                FancyToast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            closeButton.setOnClickListener(view -> onTextDialogDismissed(false));
            // Text that is empty after trimming, such as "   ", is rejected with a toast. An
            // unchanged edit closes without redrawing the sticker.
            doneTextButton.setOnClickListener(view -> {
                if (textEditor.getText() != null) {
                    if (textEditor.getText().toString().trim().length() == 0) {
                        FancyToast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    } else if (editingExistingText) {
                        if (textChanged) {
                            applyTextToPhoto(false);
                            closeTextEditor(true);
                        } else {
                            closeTextEditor(false);
                        }
                    } else {
                        applyTextToPhoto(true);
                        closeTextEditor(true);
                    }
                }
            });
            AppCompatImageView textButton = findViewById(R.id.text);
            // Clears both kinds of sticker editing and any open strip, then opens an empty text
            // dialog when the animation ends.
            textButton.setOnClickListener(view -> {
                try {
                    clearStickerEdit();
                    editingExistingText = false;
                    textChanged = false;
                    if (stickerContainer != null) {
                        stickerContainer.setLocked(false);
                        stickerContainer.clearSelection();
                    }
                    if (currentPage == PageType.BG_PAGE) {
                        bgPageOpen = false;
                        bgRecycler.setVisibility(View.INVISIBLE);
                    } else if (currentPage == PageType.FILTER_PAGE) {
                        filterPageOpen = false;
                        filtersLayout.setVisibility(View.INVISIBLE);
                    }
                    currentPage = PageType.TEXT_PAGE;
                    textButton.startAnimation(buttonAnimation);
                    currentPage = PageType.TEXT_PAGE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Opens the dialog to edit the selected text sticker, with the cursor placed at the
            // end of its text. Without a selected sticker, the resulting exception is only
            // printed.
            keyboardButton.setOnClickListener( view -> {
                try {
                    stickerContainer.setLocked(false);
                    stickerContainer.clearSelection();
                    textDecorateCard.setVisibility(View.GONE);
                    editingExistingText = true;
                    textDialog.show();
                    textEditor.setText(textSticker.getText());
                    textEditor.setCursorVisible(true);
                    if (textSticker.getText() != null) {
                        textEditor.setSelection(textSticker.getText().length());
                    }
                    showKeyboard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Shows the color panel and moves both bars to the progress values stored in XPosition
            // and YPosition.
            colorButton.setOnClickListener( view -> {
                try {
                    textDecorateCard.setVisibility(View.VISIBLE);
                    textColorLayout.setVisibility(View.VISIBLE);
                    textSizeLayout.setVisibility(View.GONE);
                    textFontLayout.setVisibility(View.GONE);
                    textColorBar.setProgress(textParams.getXPosition());
                    shadowColorBar.setProgress(textParams.getYPosition());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // Shows the shadow panel, with the slider at scale times 10: a scale of 0.9 shows 9.
            sizeButton.setOnClickListener( view -> {
                try {
                    textDecorateCard.setVisibility(View.VISIBLE);
                    textColorLayout.setVisibility(View.GONE);
                    textSizeLayout.setVisibility(View.VISIBLE);
                    textFontLayout.setVisibility(View.GONE);
                    shadowSeekBar.setProgress((int) (textParams.getScale() * 10));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // Creates a new font adapter on each press, laid out as a two-column grid, and marks
            // the sticker's stored font.
            fontButton.setOnClickListener( view -> {
                try {
                    RecyclerView fontRecyclerView = findViewById(R.id.font_recycler_view);
                    final GridLayoutManager fontLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
                    fontRecyclerView.setLayoutManager(fontLayoutManager);
                    fontAdapter = new FontAdapter(this);
                    fontRecyclerView.setAdapter(fontAdapter);
                    textDecorateCard.setVisibility(View.VISIBLE);
                    textColorLayout.setVisibility(View.GONE);
                    textSizeLayout.setVisibility(View.GONE);
                    textFontLayout.setVisibility(View.VISIBLE);
                    if (fontAdapter != null) {
                        fontPosition = textParams.getWidth();
                        fontAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            // A color change updates the text color and stores the bar progress in XPosition, so
            // that reopening the panel restores the bar.
            textColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean progress) {
                    try {
                        textColorIndex = color;
                        shadowSize = seekBar.getProgress();
                        textParams.setZOrder(textColorIndex);
                        textParams.setXPosition(shadowSize);
                        textSticker.setTextColor(textColorIndex);
                        stickerContainer.invalidate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // A shadow color change redraws the shadow with the stored radius and offsets, and
            // keeps the bar progress in YPosition.
            shadowColorBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean progress) {
                    try {
                        shadowColorIndex = color;
                        shadowSizeUnused = seekBar.getProgress();
                        textParams.setBorderColor(shadowColorIndex);
                        textParams.setYPosition(shadowSizeUnused);
                        textSticker.setShadow(textParams.getShadowRadius(), textParams.getOpacity(), textParams.getPadding(), textParams.getBorderColor());
                        stickerContainer.invalidate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The progress divided by 10 becomes both the shadow dx and dy; for example, 15 gives
            // 1.5. The offsets read back from previewText are stored so that later redraws keep
            // them.
            shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    try {
                        shadowScale = value / 10F;
                        previewText.setShadowLayer(1.5F, shadowScale, shadowScale, shadowColorIndex);
                        textParams.setShadowRadius(previewText.getShadowRadius());
                        textParams.setOpacity(previewText.getShadowDx());
                        textParams.setPadding(previewText.getShadowDy());
                        textParams.setScale(shadowScale);
                        textSticker.setShadow(textParams.getShadowRadius(), textParams.getOpacity(), textParams.getPadding(), textParams.getBorderColor());
                        textSticker.refresh();
                        stickerContainer.invalidate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            // Any touch on the frame image closes the text options. Returning false lets the touch
            // carry on to other handlers.
            previewImage.setOnTouchListener((v, event) -> {
                // Masking with 0xff removes the pointer index bits, so a down event from a second
                // finger also counts.
                final int action = event.getAction() & 0xff;
                if (action == MotionEvent.ACTION_DOWN) {
                    resetToHome();
                }
                return false;
            });
            // Asks whether to download the tapped remote frame. It cannot be closed by an outside
            // touch, but the back key can close it.
            framesDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            framesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View framesLayout = inflater.inflate(R.layout.frames_dialog, null);
            framesDialog.setContentView(framesLayout);
            framesDialog.setCanceledOnTouchOutside(false);
            framesDialog.setCancelable(true);
            if (framesDialog.getWindow() != null) {
                framesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                framesDialog.getWindow().setGravity(Gravity.CENTER);
            }
            RelativeLayout yesLayout = framesLayout.findViewById(R.id.yes);
            RelativeLayout noLayout = framesLayout.findViewById(R.id.no);
            // Yes downloads the position that report stored in selectedFramePosition.
            yesLayout.setOnClickListener(v -> {
                try {
                    if (framesDialog != null && framesDialog.isShowing()) {
                        framesDialog.dismiss();
                    }
                    downloadFrame(selectedFramePosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            noLayout.setOnClickListener(v -> {
                if (framesDialog != null && framesDialog.isShowing()) {
                    framesDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(confirmDialog!=null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (imageLoadTask != null) {
                imageLoadTask.cancel();
            }
            if (frameListTask != null) {
                frameListTask.cancel();
            }
            if (frameDownloadTask != null) {
                frameDownloadTask.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (frameAdapter != null) {
                // framePosition is saved only once the frames strip exists, and otherwise restores
                // as 0.
                outState.putInt("framePosition", framePosition);
            }
            outState.putFloat("icon_width", iconWidth);
            outState.putFloat("icon_height", iconHeight);
            outState.putStringArrayList("icon_list", iconList);
            outState.putStringArrayList("frame_list", frameList);
            outState.putString("signatureConstant", signature);
            outState.putParcelable("mPath", imageUri);
            outState.putInt("filterPosition", filterAdapter.getSelectedPosition());
            outState.putFloat("brightnessValue",photoView.getBrightness());
            outState.putFloat("contrastValue",photoView.getContrastValue());
            outState.putFloat("saturationValue",photoView.getSaturationValue());
            outState.putFloat("hueValue",photoView.getHueValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void report(int position, int total, String filePath) {
        // Tapping the last position collapses the strip's expanded state.
        int adapterPosition = total - 1;
        try {
            if (position == adapterPosition) {
                frameAdapter.setExpanded(false);
            }
            // Positions below the downloaded count are local frames; the rest still need downloading
            if (position < total) {
                framePosition = position;
                // The entry's value is the file path for a local frame.
                final String filePath1 = frameItems.get(position).getValue().toString();
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(filePath1);
                    previewImage.setImageBitmap(bmp);
                    midLayout.startAnimation(fadeAnimation);
                } catch (OutOfMemoryError ex) {
                    // If the full decode runs out of memory, it is retried at an inSampleSize of
                    // 2.
                    loadScaledBitmap(filePath1, 2);
                    ex.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                String name = filePath1.substring(filePath1.lastIndexOf('/') + 1);
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Decoding bounds only gives the frame's pixel width without allocating the image.
                // A failed decode leaves the width at -1, which skips the margins.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath1, bounds);
                imageWidth = bounds.outWidth;
                if(imageWidth > 0) {
                    setFrameMargins(name, imageWidth);
                }
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoView.cropEnabled = false;
            } else {
                // The position is kept until the dialog's yes button hands it to downloadFrame.
                selectedFramePosition = position;
                if (NetworkUtils.isNetworkAvailable(SeasonalOnlineFramesEditActivity.this)) {
                    if (framesDialog != null && !framesDialog.isShowing()) {
                        framesDialog.show();
                    }
                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the text options and the canvas selection when they are open, and always ends image
     * sticker editing.
     */
    public void resetToHome() {
        if (textOptionsCard != null && textOptionsCard.getVisibility() == View.VISIBLE) {
            stickerContainer.setLocked(false);
            stickerContainer.clearSelection();
            hideEditOptions();
            mainCard.setVisibility(View.VISIBLE);
            currentPage = PageType.HOME_PAGE;
        }
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }

    @Override
    public int computeChannel(int lut, int a, int i2) {
        return 0;
    }

    @Override
    public int computeArgb(int lut, int a, int i4, int i5) {
        return 0;
    }

    @Override
    public int computeAlpha(int lut, int a, int i6) {
        return a;
    }

    /**
     * Lists every entry of fontFiles, each drawn in its own typeface, and marks fontPosition with
     * a filled radio.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        private final Context context;

        FontAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {
            try {
                // The typeface is created from the asset on every bind.
                holder.name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
                holder.touchArea.setOnClickListener(view -> {
                    // Picking a font redraws all rows so that only one radio is filled, then
                    // measures the text with the new typeface.
                    fontPosition = position;
                    notifyDataSetChanged();
                    final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
                    previewText.setTypeface(tf);
                    // The short delay lets previewText measure with the new typeface before the
                    // sticker takes the new bounds and stores the font index in the width field.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        textParams.setWidth(fontPosition);
                        textSticker.setTypeface(tf);
                        textSticker.setTextBounds(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewText.getMeasuredHeight());
                        textSticker.refresh();
                        stickerContainer.invalidate();
                    }, 100);
                });
                if (fontPosition == position) {
                    holder.selected.setImageResource(R.drawable.ic_radiobutton_selected);
                } else {
                    holder.selected.setImageResource(R.drawable.ic_radiobutton_un_selected);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.font_item_layout, parent, false);
            return new FontViewHolder(layoutView);
        }

        @Override
        public int getItemCount() {
            return fontFiles.length;
        }

        /**
         * Holds the touch area, the sample text and the radio image of one row.
         */
        class FontViewHolder extends RecyclerView.ViewHolder {

            private final View touchArea;
            private final TextView name;
            private final ImageView selected;

            FontViewHolder(View itemView) {
                super(itemView);
                touchArea = itemView.findViewById(R.id.font_touch);
                name = itemView.findViewById(R.id.tv_font);
                selected = itemView.findViewById(R.id.font_seletd_img_view);
            }
        }
    }

    /**
     * Decodes the picked photo off the main thread and turns it upright from its stored rotation.
     * On first use it also builds the filter strip. onPostExecute then shows the photo or applies
     * the restored filter again.
     */
    private class ImageLoadTask extends BackgroundTask<String, Void, Bitmap> {

        private final android.net.Uri imageUri;

        ImageLoadTask(Uri uri) {
            this.imageUri = uri;
        }


        /**
         * Shows the shared spinner, relabelled to "Loading..." because the same dialog is used for
         * downloads.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
                progressDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(String s) {
            Bitmap bitmap = null;
            try {
                // BitmapLoader limits the decoded size through its shared maxSize value.
                bitmap = BitmapLoader.decodeBitmap(SeasonalOnlineFramesEditActivity.this, imageUri);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                // Retry once with a smaller target size
                try {
                    // maxSize is a shared static value; it is always set back to 800 after
                    // the smaller retry so later loads use the normal size.
                    BitmapLoader.maxSize = 400;
                    bitmap = BitmapLoader.decodeBitmap(SeasonalOnlineFramesEditActivity.this, imageUri);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    BitmapLoader.maxSize = 800;
                } catch (Exception e) {
                    e.printStackTrace();
                    BitmapLoader.maxSize = 800;
                }
                // maxSize is set back after every retry path, so later loads use 800 again.
                BitmapLoader.maxSize = 800;
            }
            if (bitmap != null) {
                int rotateImage = BitmapLoader.readRotation(SeasonalOnlineFramesEditActivity.this, imageUri);
                // Only quarter turns are applied; any other value leaves the bitmap as decoded.
                if (rotateImage == 270 || rotateImage == 180 || rotateImage == 90) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(BitmapLoader.readRotation(SeasonalOnlineFramesEditActivity.this, imageUri));
                    try {
                        // filter set to true smooths the pixels while rotating.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        try {
                            // The retry passes half the width and height, so it rotates the
                            // top-left region of that size.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2, matrix, true);
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The filter items are built only once. Their order, Normal followed by Filter1 to
            // Filter20, is what gives the strip positions the meaning that applyFilterType uses.
            if (!filtersLoaded) {
                filterAdapter = new FilterAdapter(SeasonalOnlineFramesEditActivity.this);
                filterAdapter.setOnFilterSelectedListener(SeasonalOnlineFramesEditActivity.this);
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Normal, R.drawable.normal_filter));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter1, R.drawable.filter1));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter2, R.drawable.filter2));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter3, R.drawable.filter3));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter4, R.drawable.filter4));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter5, R.drawable.filter5));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter6, R.drawable.filter6));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter7, R.drawable.filter7));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter8, R.drawable.filter8));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter9, R.drawable.filter9));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter10, R.drawable.filter10));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter11, R.drawable.filter11));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter12, R.drawable.filter12));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter13, R.drawable.filter13));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter14, R.drawable.filter14));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter15, R.drawable.filter15));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter16, R.drawable.filter16));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter17, R.drawable.filter17));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter18, R.drawable.filter18));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter19, R.drawable.filter19));
                filterAdapter.addItem(new FilterItem(EffectKinds.FilterType.Filter20, R.drawable.filter20));
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // The adapter and the snap helper are attached only once, on the main thread. The
                // items themselves were built in doInBackground.
                if (!filtersLoaded) {
                    filtersLoaded = true;
                    filtersRecycler.setAdapter(filterAdapter);
                    CenterSnapHelper centerSnapHelper = new CenterSnapHelper();
                    centerSnapHelper.attachToRecyclerView(filtersRecycler);
                }
                if (bitmap != null) {
                    firstLoad = false;
                    // With a restored filter, the filter is applied again through applyFilter, and
                    // the saved adjustment values are put back. Values of zero are skipped and
                    // keep their defaults.
                    if(filterPosition > 0) {
                        filterAdapter.setSelected(filterPosition);
                        onFilterSelected(filterAdapter.getItem(filterPosition));
                        if(brightnessValue != 0) {
                            brightnessSeekBar.setValue(brightnessValue);
                        }
                        if(contrastValue != 0) {
                            contrastSeekBar.setValue(contrastValue);
                        }
                        if(saturationValue != 0) {
                            saturationSeekBar.setValue(saturationValue);
                        }
                        if(hueValue != 0) {
                            hueSeekBar.setValue(hueValue);
                        }
                    } else {
                        // With no filter, the bitmap is shown directly. The Normal type is set
                        // only when selecting position 0 returns true.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        photoView.setImageBitmap(bitmap);
                        if (filterAdapter.setSelected(0)) {
                            photoView.setType(EffectKinds.FilterType.Normal);
                        }
                    }
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView.cropEnabled = false;
                    try {
                        // Glide loads the same photo into the confirm dialog so that it can show
                        // the photo being replaced.
                        Glide.with(getApplicationContext()).load(imageUri).into(confirmImage);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    FancyToast.makeText(getApplicationContext(), "File does not exist", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                    // Without a readable first photo there is nothing to edit, so the activity
                    // closes. Later failures keep the previous photo.
                    if (firstLoad) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {
        }
    }

    /**
     * Builds the frame catalogue off the main thread. It uses the lists passed in when they are
     * complete, and otherwise fetches and parses the remote list. It then fills the frames strip,
     * and onPostExecute shows the frame at framePosition.
     */
    private class FrameListTask extends BackgroundTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setLabel("Loading...", getResources().getColor(R.color.grey_600));
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Fills framesMap and frameStatusMap from the parallel lists. It then reads the folder,
         * works out the missing frames and rebuilds the strip, in that order, because each step
         * reads what the step before it filled.
         */
        private void saveFrameMetadata() {
            try {
                int iconListSize = iconList.size();
                // Indexes frameList with iconList's size, so the two lists must be the same
                // length.
                for (int i = 0; i < iconListSize; ++i) {
                    framesMap.put(iconList.get(i), frameList.get(i));
                    frameStatusMap.put(iconList.get(i),"Download");
                }
                loadFrameFiles();
                computeNewFrames();
                refreshFrameList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String param) {
            try {
                File dir = new File(framesDir);
                if (!dir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                }
                // The remote list is fetched whenever either list or the shared margin table is
                // empty. A complete set of intent data skips the network.
                if(iconList == null || frameList == null || iconList.size() <= 0 || frameList.size() <=0 || CollageConfig.frameParams.size()<=0) {
                    try {
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            String downloadedFrameSet = new HttpFetcher().fetch("https://storage.googleapis.com/photoframes_tri/photoframes/seasonal_photoframes/newyear2021/seasonal_online_frames.txt");
                            if(downloadedFrameSet!=null) {
                                try {
                                    // The expected JSON has version.number and a data array, where
                                    // each item has image_link, icon_link and params.
                                    JSONObject object = new JSONObject(downloadedFrameSet);
                                    // The stored version defaults to "3". A different remote
                                    // version closes the activity with RESULT_CANCELED instead of
                                    // using the data.
                                    String savedVersion = getApplicationContext().getSharedPreferences("version", 0).getString("version_number", "3");
                                    String version = object.getJSONObject("version").getString("number");
                                    // The frame list is only used when it matches the stored version
                                    if (savedVersion.equals(version)) {
                                        JSONArray dataArray = object.getJSONArray("data");
                                        iconList.clear();
                                        frameList.clear();
                                        CollageConfig.frameParams.clear();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject jsonObject = dataArray.getJSONObject(i);
                                            String frameName = jsonObject.getString("image_link");
                                            String frameIcon = jsonObject.getString("icon_link");
                                            String frameText = jsonObject.getString("params");
                                            // Margins are keyed by the frame's file name. A params
                                            // value of "10, 20 ,30,40" splits into 10, 20, 30 and
                                            // 40, which are read as left, top, right and bottom.
                                            CollageConfig.frameParams.put(frameName.substring(frameName.lastIndexOf('/') + 1), Arrays.asList(frameText.split("\\s*,\\s*")));
                                            iconList.add(frameIcon);
                                            frameList.add(frameName);
                                        }
                                        if(iconList.size() > 0 && frameList.size() > 0) {
                                            saveFrameMetadata();
                                        }
                                    } else {
                                        // The toast is posted with runOnUiThread because this code
                                        // runs in doInBackground.
                                        runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "New frames updated", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show());
                                        Intent intent = new Intent();
                                        SeasonalOnlineFramesEditActivity.this.setResult(RESULT_CANCELED, intent);
                                        finish();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // If the fetch returns nothing, any lists already present are
                                // still used.
                                if(iconList!=null && frameList!=null && iconList.size() > 0 && frameList.size() >0)  {
                                    saveFrameMetadata();
                                } else {
                                    runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "Unable to load frames", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show());
                                }
                            }
                        } else {
                            runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // Complete intent data is used as it is, and the no-internet warning only
                        // notes that remote frames cannot be downloaded.
                        saveFrameMetadata();
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "No internet for loading frames", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String specificFrameName) {
            super.onPostExecute(specificFrameName);
            try {
                if (downloadedFiles.size() > framePosition) {
                    String filePath1 = downloadedFiles.get(framePosition);
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // Decoding bounds only fills outWidth without building a bitmap, and the
                        // full decode follows on the next steps.
                        Bitmap bmp = BitmapFactory.decodeFile(filePath1, options);
                        imageWidth = options.outWidth;
                        options.inJustDecodeBounds = false;
                        bmp = BitmapFactory.decodeFile(filePath1);
                        previewImage.setImageBitmap(bmp);
                    } catch (OutOfMemoryError ex) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inSampleSize = 2;
                        Bitmap bmp = BitmapFactory.decodeFile(filePath1, options);
                        options.inJustDecodeBounds = false;
                        previewImage.setImageBitmap(bmp);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    String name = filePath1.substring(filePath1.lastIndexOf('/') + 1);
                    if(imageWidth > 0) {
                        setFrameMargins(name, imageWidth);
                    }
                    // The bounce plays only on the first load. A photo swap clears animateOnLoad.
                    if (animateOnLoad) {
                        midLayout.startAnimation(bounceAnimation);
                    }
                    midLayout.setVisibility(View.VISIBLE);
                } else {
                    FancyToast.makeText(getApplicationContext(), "Unable to get downloaded image", Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {
        }
    }

    /**
     * Downloads one remote frame, saves it into framesDir as a PNG, and rebuilds the strip items
     * in framePacksList. On success onPostExecute shows the frame and updates the adapter.
     */
    private class FrameDownloadTask extends BackgroundTask<String, Bitmap, Bitmap> {

        /**
         * downloadedFile is the target on disk. framePacksList is the rebuilt item list handed to
         * the adapter. downloadUrl is kept so that onPostExecute can derive the frame name.
         */
        private File downloadedFile = null;
        private final ArrayList<ValueHolder> framePacksList = new ArrayList<>();
        private String downloadUrl;

        /**
         * Rebuilds the strip contents from disk in the same order as refreshFrameList, but into
         * this task's own list.
         */
        private void loadFrameItems() {
            try {
                loadFrameFiles();
                computeNewFrames();
                for (int i = 0; i < downloadedFiles.size(); i++) {
                    ValueHolder item = new ValueHolder();
                    item.setValue(downloadedFiles.get(i));
                    framePacksList.add(item);
                }
                for (int i = 0; i < newFrameList.size(); i++) {
                    String frameObj = newFrameList.get(i);
                    ValueHolder item = new ValueHolder();
                    item.setKey(signature);
                    item.setValue(frameObj);
                    item.setLabel(frameStatusMap.get(frameObj));
                    framePacksList.add(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600));
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String arg) {
            HttpURLConnection urlConnection;
            URL url;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            // The position arrives as a string and indexes frameItems. An index outside the list
            // is caught and the method returns null.
            int position = Integer.parseInt(arg);
            Bitmap bitmap = null;
            try {
                File dir = new File(framesDir);
                if (!dir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                }
                // The item value is an icon URL, and framesMap turns it into the full frame URL.
                downloadUrl = framesMap.get(frameItems.get(position).getValue().toString());
                url = new URL(downloadUrl);
                String path = url.getPath();
                String file = null;
                if (path != null) {
                    // The name keeps its leading slash, for example /frame9.png, and File joins it
                    // under dir as dir/frame9.png.
                    file = path.substring(path.lastIndexOf('/'));
                }
                if (file != null) {
                    downloadedFile = new File(dir, file);
                }
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (OutOfMemoryError ex) {
                    // The retry samples at half size.
                    bitmap = decodeSampledStream(inputStream, 1);
                    ex.printStackTrace();
                }
                // The file is created only once a bitmap has decoded, so a failed download leaves
                // no empty file behind.
                if (downloadedFile != null && bitmap != null) {
                    fos = new FileOutputStream(downloadedFile);
                }
                if (bitmap != null && fos != null) {
                    // Saved as PNG, so transparency in the frame is kept.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (downloadedFile != null) {
                    // Passes the new file's path to MediaScanner.
                    new MediaScanner(SeasonalOnlineFramesEditActivity.this, downloadedFile.getAbsolutePath());
                }
                // The strip list is rebuilt only after a successful save, so that the new file
                // appears among the local frames.
                if (downloadedFile != null && bitmap!=null) {
                    loadFrameItems();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The input stream is closed in every outcome.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            super.onPostExecute(aBitmap);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (aBitmap != null && framePacksList.size() > 0) {
                    FancyToast.makeText(getApplicationContext(), "Frame Downloaded Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    frameDownloaded = true;
                    final String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                    // imageWidth still holds the width measured for the frame shown before, and
                    // that value scales the new frame's margins.
                    if(imageWidth > 0) {
                        setFrameMargins(name, imageWidth);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        photoFrameLayout.setLayoutParams(layoutParams);
                    }
                    previewImage.setImageBitmap(aBitmap);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView.cropEnabled = false;
                    // The scroll position is read before the items change, so that the strip can
                    // be put back where the user was.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) bgRecycler.getLayoutManager();
                    int last = -1;
                    if (layoutManager != null) {
                        last = layoutManager.findLastVisibleItemPosition();
                        bgRecycler.scrollToPosition(last);
                    }
                    // The diff update keeps the adapter and changes only the rows that differ.
                    // setStyle then receives the new local count.
                    frameAdapter.updateItemsWithDiff(framePacksList);
                    int frameCount = getFrameCount();
                    frameAdapter.setStyle(frameCount);
                    // framePosition becomes the last local index. With 5 local frames it is 4.
                    framePosition = frameCount - 1;
                    frameAdapter.setExpanded(true);
                    if(last!=-1) {
                        bgRecycler.scrollToPosition(last);
                    } else {
                        bgRecycler.scrollToPosition(framePosition);
                    }
                    // frameItems is copied from the adapter so that later taps index the same list
                    // the adapter shows.
                    frameItems.clear();
                    frameItems.addAll(frameAdapter.getItems());

                } else {
                    FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                }
                // Cleared after every result, so a later run does not start from stale items.
                framePacksList.clear();
            } catch (Exception e) {
                e.printStackTrace();
                framePacksList.clear();
            }
        }

        @Override
        protected void onError(Exception ex) {
        }
    }
}
