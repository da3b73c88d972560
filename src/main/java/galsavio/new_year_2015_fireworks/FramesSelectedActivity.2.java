package galsavio.new_year_2015_fireworks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;
import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.model.FrameModel;
import galsavio.new_year_2015_fireworks.online.sticker.StickerCanvas;
import galsavio.new_year_2015_fireworks.online.sticker.TextSticker;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FramesSelectedActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, CurvedImageView.ImageTouchListener, EditTextBackEvent.BackEventListener, CurvedImageView.ImageChangeListener, ColorMath {

    private ImageView previewImage;

    private StickerImageView currentText;

    private TextView mTextPreview;

    private int countStart;

    int selectedPosition;

    private String folderPath;

    private EditTextBackEvent mEditText;

    private FrameInfo mFrameInfo;

    private StickerCanvas mStickerCanvas;

    private TextSticker mTextSticker;

    private TwoLineSeekBar twoLineSeekBar;

    private RelativeLayout rootLayout;

    private Integer[] imgId;

    private String[] fileName;

    /**
     * These two lists run in parallel: index i of gifId pairs with index i of frameName.
     * refreshFileList rebuilds both together.
     */
    private final ArrayList<Integer> gifId = new ArrayList<Integer>();
    private final ArrayList<String> frameName = new ArrayList<>();

    private final Integer[] birthdayGif = {
            R.drawable.birthday_offline9,
            R.drawable.birthday_offline10,
            R.drawable.birthday_offline11,
            R.drawable.birthday_offline12,
            R.drawable.birthday_offline13,
            R.drawable.birthday_offline14,
            R.drawable.birthday_offline15,
            R.drawable.birthday_offline16,
            R.drawable.birthday_offline17,
            R.drawable.birthday_offline18,
            R.drawable.birthday_offline19,
            R.drawable.birthday_offline20
    };

    private final Integer[] loveGif = {
            R.drawable.love_offline9,
            R.drawable.love_offline10,
            R.drawable.love_offline11,
            R.drawable.love_offline12,
            R.drawable.love_offline13,
            R.drawable.love_offline14,
            R.drawable.love_offline15,
            R.drawable.love_offline16,
            // same frame as the birthday set
            R.drawable.birthday_offline17,
            R.drawable.love_offline18,
            R.drawable.love_offline19,
            R.drawable.love_offline20,
    };

    private final Integer[] morningGif = {
            R.drawable.morning_offline9,
            R.drawable.morning_offline10,
            R.drawable.morning_offline11,
            R.drawable.morning_offline12,
            R.drawable.morning_offline13,
            R.drawable.morning_offline14,
            R.drawable.morning_offline15,
            R.drawable.morning_offline16,
            R.drawable.morning_offline17,
            R.drawable.morning_offline18,
            R.drawable.morning_offline19,
            R.drawable.morning_offline20,
    };

    private final Integer[] funnyGif = {
            R.drawable.funny_offline9,
            R.drawable.funny_offline10,
            R.drawable.funny_offline11,
            R.drawable.funny_offline12,
            R.drawable.funny_offline13,
            R.drawable.funny_offline14,
            R.drawable.funny_offline15,
            R.drawable.funny_offline16,
            R.drawable.funny_offline17,
            R.drawable.funny_offline18,
            R.drawable.funny_offline19,
            R.drawable.funny_offline20,
    };

    private final Integer[] hoardingGif = {
            R.drawable.hoarding_offline9,
            R.drawable.hoarding_offline10,
            R.drawable.hoarding_offline11,
            R.drawable.hoarding_offline12,
            R.drawable.hoarding_offline13,
            R.drawable.hoarding_offline14,
            R.drawable.hoarding_offline15,
            R.drawable.hoarding_offline16,
            R.drawable.hoarding_offline17,
            R.drawable.hoarding_offline18,
            R.drawable.hoarding_offline19,
            R.drawable.hoarding_offline20,
    };

    private final Integer[] weddingGif = {
            R.drawable.wedding_offline9,
            R.drawable.wedding_offline10,
            R.drawable.wedding_offline11,
            R.drawable.wedding_offline12,
            R.drawable.wedding_offline13,
            R.drawable.wedding_offline14,
            R.drawable.wedding_offline15,
            R.drawable.wedding_offline16,
            R.drawable.wedding_offline17,
            R.drawable.wedding_offline18,
            R.drawable.wedding_offline19,
            R.drawable.wedding_offline20,
    };

    private final Integer[] creativeGif = {
            R.drawable.creative_offline9,
            R.drawable.creative_offline10,
            R.drawable.creative_offline11,
            R.drawable.creative_offline12,
            R.drawable.creative_offline13,
            R.drawable.creative_offline14,
            R.drawable.creative_offline15,
            R.drawable.creative_offline16,
            R.drawable.creative_offline17,
            R.drawable.creative_offline18,
            R.drawable.creative_offline19,
            R.drawable.creative_offline20,
    };

    private float shadowRadius = 0.9f;

    private int shadowPaddingLeft = 1791;

    private int shadowPaddingBottom = 1791;

    private int shadowColor = 0xffffffff;

    private int fontShadowColor = 0xffffffff;

    private final String[] tfNames = {
            "font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf",
            "font6.ttf", "font7.ttf", "font8.TTF", "font9.ttf", "font10.otf",
            "font11.ttf", "font12.ttf", "font13.ttf", "font14.ttf", "font15.ttf",
            "font16.TTF", "font17.TTF", "font18.ttf", "font19.ttf", "font20.ttf"
    };

    private final ArrayList<FrameModel> frameModels = new ArrayList<>();

    /**
     * The map keys are Integers, so the SparseArray lint hint is suppressed.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, String> namesByPosition = new HashMap<>();

    private boolean isLooping = true;

    /**
     * Hands the media to MyShareActivity under the key "media_object", with "isFrom" set to false.
     * Any failure to start it is only logged, so the user stays on this screen.
     */
    private void openShare(Media object) {
        try {
            Intent mediaStoreActivity = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("media_object", object);
            mediaStoreActivity.putExtras(bundle);
            mediaStoreActivity.putExtra("isFrom", false);
            startActivity(mediaStoreActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves currentText set. Only its edit flag is turned off, so later calls can still reach the
     * last selected text.
     */
    private void clearEditState() {
        if (currentText != null) {
            currentText.setInEdit(false);
        }
    }

    // Collects the frames whose files are not yet in the local folder.
    private void refreshFileList() {
        // imgId and fileName are read as parallel arrays. fileName must be at least as long as
        // imgId, and only fileName's length bounds the loop.
        try {
            gifId.clear();
            frameName.clear();
            File yourgiftDir = new File(folderPath);
            if (!yourgiftDir.exists()) {
                yourgiftDir.mkdirs();
            }

            final File[] onlyGifFiles = yourgiftDir.listFiles();

            // A missing, unreadable or empty folder counts as "nothing downloaded", so every frame
            // is listed, in the original order.
            if (onlyGifFiles == null || onlyGifFiles.length == 0) {

                Collections.addAll(gifId, imgId);
                Collections.addAll(frameName, fileName);

            } else {

                boolean matchFound = false;

                for (int i = 0; i < fileName.length; i++) {

                    for (final File localFile : onlyGifFiles) {

                        // Only the part after the last "/" is compared. A URL and a local file
                        // match by file name alone, and the comparison is case-sensitive.
                        final String localFileName = fileName[i].substring(fileName[i].lastIndexOf("/") + 1);

                        if (localFileName.equals(localFile.getName())) {
                            matchFound = true;
                            break;
                        }
                    }

                    // The flag is reset after each match. Without the reset, every frame after the
                    // first match would be skipped.
                    if (!matchFound) {
                        gifId.add(imgId[i]);
                        frameName.add(fileName[i]);
                    } else {
                        matchFound = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTextPreview(boolean isStickerCreation) {
        if (mEditText.getText() != null) {
            mTextPreview.setText(mEditText.getText().toString());
        }
        mTextPreview.setTextSize(60);
        mTextPreview.setShadowLayer(1.5f, shadowRadius, shadowRadius, fontShadowColor);
        // countStart indexes tfNames, so it must stay in 0..19. Asset names are case-sensitive, so
        // entries such as "font4.TTF" must match the real file names exactly.
        mTextPreview.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + tfNames[countStart]));

        // Delayed so the preview has been measured with the new text and font.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isStickerCreation) {
                // The FrameInfo setters receive the values below as they stand. The sticker is
                // built from getAlpha, getColor and getRotation, so those three must be set before
                // applyTextStyle.
                FrameInfo frameInfo = new FrameInfo();
                if (mEditText.getText() != null) {
                    frameInfo.setName(mEditText.getText().toString());
                }
                frameInfo.setXPosition(shadowPaddingLeft);
                frameInfo.setYPosition(shadowPaddingBottom);
                frameInfo.setRotation(60);
                frameInfo.setScale(shadowRadius);
                // The stored width is the measured text width plus a twentieth of the screen
                // width. For example, 400 px of text on a 1080 px screen gives 400 + 54 = 454.
                frameInfo.setAlpha(mTextPreview.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                frameInfo.setColor(mTextPreview.getMeasuredHeight());
                frameInfo.setBorderColor(fontShadowColor);
                frameInfo.setShadowRadius(mTextPreview.getShadowRadius());
                frameInfo.setOpacity(mTextPreview.getShadowDx());
                frameInfo.setPadding(mTextPreview.getShadowDy());
                frameInfo.setWidth(countStart);
                frameInfo.setZOrder(shadowColor);
                frameInfo.setAngle(mTextPreview.getAlpha());
                applyTextStyle(new TextSticker(getApplicationContext(), frameInfo.getAlpha(), frameInfo.getColor(), frameInfo.getRotation()), frameInfo);
                mStickerCanvas.setLocked(false);

            } else {
                // The sticker is pushed to the canvas first. The size and text set below only show
                // after refresh and invalidate.
                mStickerCanvas.updateSticker(mTextSticker);
                if (mEditText.getText() != null) {
                    mFrameInfo.setName(mEditText.getText().toString());
                }
                mFrameInfo.setAlpha(mTextPreview.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
                mFrameInfo.setColor(mTextPreview.getMeasuredHeight());
                mFrameInfo.setShadowRadius(mTextPreview.getShadowRadius());
                mFrameInfo.setOpacity(mTextPreview.getShadowDx());
                mFrameInfo.setPadding(mTextPreview.getShadowDy());
                // Unlike the lines above, this has no null check on getText.
                mTextSticker.setText(mEditText.getText().toString());
                mTextSticker.setSize(mTextPreview.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, mTextPreview.getMeasuredHeight());
                mTextSticker.refresh();
                mStickerCanvas.invalidate();
            }
        }, 300);
    }

    // Retries with a larger sample size when the bitmap does not fit in memory.
    private void loadResourceImage(int imageResourceId, final int scaleFactor) {
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Each out-of-memory retry raises the sample size by 2, giving 1, 3, 5 and so on. The
            // decoder rounds the sample size down to a power of two, so 3 decodes like 2. Retries
            // continue until a decode fits, with no upper limit.
            bitmapOptions.inSampleSize = scaleFactor;
            Bitmap sampledBitmap = BitmapFactory.decodeResource(getResources(), imageResourceId, bitmapOptions);
            previewImage.setImageBitmap(sampledBitmap);

        } catch (final OutOfMemoryError oomException) {
            loadResourceImage(imageResourceId, scaleFactor + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFileImage(final String filePath, int scaleFactor) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scaleFactor;
            Bitmap bm = BitmapFactory.decodeFile(filePath, options);
            previewImage.setImageBitmap(bm);

        } catch (final OutOfMemoryError ooe) {
            // This doubles the sample size on each retry, giving 1, 2, 4, 8. A scaleFactor of 0 or
            // less stays at or below 1, and the decoder treats such values as 1.
            loadFileImage(filePath, scaleFactor * 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes with a sample size of 2^scaleFactor.
    private Bitmap decodeSampledStream(InputStream inputStream, int scaleFactor) {
        Bitmap sampledBitmap = null;

        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // scaleFactor is an exponent: 0 gives 1, 1 gives 2 and 3 gives 8. A retry raises it by
            // one, which halves each side again.
            bitmapOptions.inSampleSize = (int) Math.pow(2, scaleFactor);
            sampledBitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
        } catch (final OutOfMemoryError oomException) {
            sampledBitmap = decodeSampledStream(inputStream, scaleFactor + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null when decoding fails with an exception other than out-of-memory, or when the
        // decoder returns null.
        return sampledBitmap;
    }

    private void selectText(StickerImageView textToSelect) {

        try {

            // The canvas is unlocked and its selection cleared before the edit flag moves, so only
            // one item looks selected at a time.
            mStickerCanvas.setLocked(false);
            mStickerCanvas.clearSelection();
            if (currentText != null) {
                currentText.setInEdit(false);
            }
            // textToSelect must be non-null. Otherwise currentText becomes null, setInEdit throws,
            // and the exception is only logged.
            currentText = textToSelect;
            currentText.setInEdit(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyFilterType(CurvedImageView imageView, int filterIndex) {

        try {
            // Indexes 0..20 map to Normal and Filter1..Filter20 in order. Any other index returns
            // early and leaves the current type unchanged.
            switch (filterIndex) {
                case 0:
                    imageView.setType(FilterType.Normal);
                    break;
                case 1:
                    imageView.setType(FilterType.Filter1);
                    break;
                case 2:
                    imageView.setType(FilterType.Filter2);
                    break;
                case 3:
                    imageView.setType(FilterType.Filter3);
                    break;
                case 4:
                    imageView.setType(FilterType.Filter4);
                    break;
                case 5:
                    imageView.setType(FilterType.Filter5);
                    break;
                case 6:
                    imageView.setType(FilterType.Filter6);
                    break;
                case 7:
                    imageView.setType(FilterType.Filter7);
                    break;
                case 8:
                    imageView.setType(FilterType.Filter8);
                    break;
                case 9:
                    imageView.setType(FilterType.Filter9);
                    break;
                case 10:
                    imageView.setType(FilterType.Filter10);
                    break;
                case 11:
                    imageView.setType(FilterType.Filter11);
                    break;
                case 12:
                    imageView.setType(FilterType.Filter12);
                    break;
                case 13:
                    imageView.setType(FilterType.Filter13);
                    break;
                case 14:
                    imageView.setType(FilterType.Filter14);
                    break;
                case 15:
                    imageView.setType(FilterType.Filter15);
                    break;
                case 16:
                    imageView.setType(FilterType.Filter16);
                    break;
                case 17:
                    imageView.setType(FilterType.Filter17);
                    break;
                case 18:
                    imageView.setType(FilterType.Filter18);
                    break;
                case 19:
                    imageView.setType(FilterType.Filter19);
                    break;
                case 20:
                    imageView.setType(FilterType.Filter20);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
