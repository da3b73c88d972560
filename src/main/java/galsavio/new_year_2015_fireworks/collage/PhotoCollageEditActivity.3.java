package galsavio.new_year_2015_fireworks.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.EditTextBackEvent;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.adapters.ImageAdapter;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;
import galsavio.new_year_2015_fireworks.filter.SpriteState;
import java.util.ArrayList;

public class PhotoCollageEditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener, GestureDetector.OnGestureListener, EditTextBackEvent.BackEventListener, PhotoSlotFragment.SlotCallback, FilterAdapter.OnFilterSelectedListener, ToolbarActionListener.ActionListener, ImageAdapter.ImageClickListener
{

    /**
     * Each fragment tag is one of these prefixes plus the one-based layout position, e.g. "3f"
     * with imagePosition 1 gives "3f2".
     */
    private static final String FRAGMENT_SINGLE = "1f";
    private static final String FRAGMENT_DOUBLE = "2f";
    private static final String FRAGMENT_TRIPLE = "3f";
    private static final String FRAGMENT_QUAD = "4f";
    private static final String FRAGMENT_QUINT = "5f";
    private static final String FRAGMENT_SEX = "6f";
    private static final String FRAGMENT_SEPT = "7f";
    private static final String FRAGMENT_OCTET = "8f";
    private static final String FRAGMENT_CONTAINER = "2f1";

    /**
     * As an ARGB int, -1 is 0xFFFFFFFF: alpha 255 with full red, green and blue, i.e. opaque
     * white.
     */
    private static final int COLOR_WHITE = -1;

    private PhotoSlotFragment binding;
    private Animation animation;
    private View bottomBar2;

    private boolean blurApplied;
    /**
     * Zero-based index into the layout id array for the current frame count. Tags use this value
     * plus one.
     */
    private int imagePosition;
    private int backgroundColor = COLOR_WHITE;
    private int backgroundResource = -1;
    private Integer[] frameBorders = (CollageIcons.singleFrameIcons);
    private int marginValue = 8;
    private CollageConfig.FrameCount frameCount;

    private SpriteState fallbackAdjust1;
    private SpriteState fallbackAdjust2;
    private SpriteState fallbackAdjust3;
    private SpriteState fallbackAdjust4;
    private SpriteState fallbackAdjust5;
    private SpriteState fallbackAdjust6;
    private SpriteState fallbackAdjust7;
    private SpriteState fallbackAdjust8;

    private final ArrayList<Bitmap> collageBitmaps = new ArrayList<>();

    // ── One bitmap ────────────────────────────────────────────────────────────
    private void addBitmapOne()
    {
        // Appends the first image only when it is set. Nothing here clears the list, so a repeated
        // call appends the same bitmap again. Skipped nulls shift later entries down: with no
        // first image, the second image lands at index 0.
        try
        {
            if (CollageConfig.firstImage != null)
                collageBitmaps.add(CollageConfig.firstImage);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── Two bitmaps ───────────────────────────────────────────────────────────
    private void addBitmapTwo()
    {
        // The first image is appended before the second, so the list order follows image order.
        addBitmapOne();
        try
        {
            if (CollageConfig.secondImage != null)
                collageBitmaps.add(CollageConfig.secondImage);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── Three bitmaps ─────────────────────────────────────────────────────────
    private void addBitmapThree()
    {
        // Builds on the two-image list, so the third image always comes after the first two that
        // are present.
        addBitmapTwo();
        try
        {
            if (CollageConfig.thirdImage != null)
                collageBitmaps.add(CollageConfig.thirdImage);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    private void addBitmapFour()
    {
        addBorderOverlay();
        try
        {
            if (CollageConfig.sixthImage != null)
                collageBitmaps.add(CollageConfig.sixthImage);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    private void addBitmapFive()
    {
        addBitmapFour();
        try
        {
            if (CollageConfig.seventhImage != null)
                collageBitmaps.add(CollageConfig.seventhImage);
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── Fragment management ───────────────────────────────────────────────────

    private void switchFrameFragment(boolean replaceExisting)
    {
        // Builds the fragment for the current frame count and layout position, then installs it
        // under a tag. When replaceExisting is true, the filter values of every slot present in
        // the old fragment are copied into the fallbackAdjust fields first. A null frameCount in
        // the switch, or an imagePosition outside the layout array, throws before binding is
        // reassigned, and the outer catch swallows it.
        try
        {
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            String tag = FRAGMENT_CONTAINER;

            // Save filter states from the currently visible fragment
            if (replaceExisting && binding != null)
            {
                // Only slots that exist in the old fragment are saved. Fallbacks for absent slots
                // keep what an earlier switch stored, or stay null.
                if (binding.slot1 != null)
                {
                    fallbackAdjust1 = new SpriteState();
                    fallbackAdjust1.setType(binding.slot1.getType());
                    // In SpriteState, X holds brightness, Y contrast, Size saturation and Alpha
                    // hue. Any code reading fallbackAdjust1 to fallbackAdjust8 must use the same
                    // mapping.
                    fallbackAdjust1.setX(binding.slot1.getBright());
                    fallbackAdjust1.setY(binding.slot1.getContrast());
                    fallbackAdjust1.setSize(binding.slot1.getSaturation());
                    fallbackAdjust1.setAlpha(binding.slot1.getHue());
                }
                if (binding.slot2 != null)
                {
                    fallbackAdjust2 = new SpriteState();
                    fallbackAdjust2.setType(binding.slot2.getType());
                    fallbackAdjust2.setX(binding.slot2.getBright());
                    fallbackAdjust2.setY(binding.slot2.getContrast());
                    fallbackAdjust2.setSize(binding.slot2.getSaturation());
                    fallbackAdjust2.setAlpha(binding.slot2.getHue());
                }
                if (binding.slot3 != null)
                {
                    fallbackAdjust3 = new SpriteState();
                    fallbackAdjust3.setType(binding.slot3.getType());
                    fallbackAdjust3.setX(binding.slot3.getBright());
                    fallbackAdjust3.setY(binding.slot3.getContrast());
                    fallbackAdjust3.setSize(binding.slot3.getSaturation());
                    fallbackAdjust3.setAlpha(binding.slot3.getHue());
                }
                if (binding.slot4 != null)
                {
                    fallbackAdjust4 = new SpriteState();
                    fallbackAdjust4.setType(binding.slot4.getType());
                    fallbackAdjust4.setX(binding.slot4.getBright());
                    fallbackAdjust4.setY(binding.slot4.getContrast());
                    fallbackAdjust4.setSize(binding.slot4.getSaturation());
                    fallbackAdjust4.setAlpha(binding.slot4.getHue());
                }
                if (binding.slot5 != null)
                {
                    fallbackAdjust5 = new SpriteState();
                    fallbackAdjust5.setType(binding.slot5.getType());
                    fallbackAdjust5.setX(binding.slot5.getBright());
                    fallbackAdjust5.setY(binding.slot5.getContrast());
                    fallbackAdjust5.setSize(binding.slot5.getSaturation());
                    fallbackAdjust5.setAlpha(binding.slot5.getHue());
                }
                if (binding.slot6 != null)
                {
                    fallbackAdjust6 = new SpriteState();
                    fallbackAdjust6.setType(binding.slot6.getType());
                    fallbackAdjust6.setX(binding.slot6.getBright());
                    fallbackAdjust6.setY(binding.slot6.getContrast());
                    fallbackAdjust6.setSize(binding.slot6.getSaturation());
                    fallbackAdjust6.setAlpha(binding.slot6.getHue());
                }
                if (binding.slot7 != null)
                {
                    fallbackAdjust7 = new SpriteState();
                    fallbackAdjust7.setType(binding.slot7.getType());
                    fallbackAdjust7.setX(binding.slot7.getBright());
                    fallbackAdjust7.setY(binding.slot7.getContrast());
                    fallbackAdjust7.setSize(binding.slot7.getSaturation());
                    fallbackAdjust7.setAlpha(binding.slot7.getHue());
                }
                if (binding.slot8 != null)
                {
                    fallbackAdjust8 = new SpriteState();
                    fallbackAdjust8.setType(binding.slot8.getType());
                    fallbackAdjust8.setX(binding.slot8.getBright());
                    fallbackAdjust8.setY(binding.slot8.getContrast());
                    fallbackAdjust8.setSize(binding.slot8.getSaturation());
                    fallbackAdjust8.setAlpha(binding.slot8.getHue());
                }
            }

            // Create the appropriate fragment based on frame count
            switch (frameCount)
            {
                case SINGLE_FRAMES:
                    if (replaceExisting)
                    {
                        // The filter type handed on comes from the old binding's slot whose number
                        // equals the frame count: slot1 here, slot2 for two frames, and so on.
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(singleLayoutIds[imagePosition], 1, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot1.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(singleLayoutIds[imagePosition], 1, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(singleLayoutIds[imagePosition], 1, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.singleFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    // Tag is the frame-count prefix plus the one-based position, e.g.
                    // imagePosition 2 gives "1f3".
                    tag = FRAGMENT_SINGLE + (imagePosition + 1);
                    break;

                case TWO_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(doubleLayoutIds[imagePosition], 2, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot2.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(doubleLayoutIds[imagePosition], 2, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(doubleLayoutIds[imagePosition], 2, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.twoFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    // With imagePosition 0 this yields "2f1", the same string as
                    // FRAGMENT_CONTAINER.
                    tag = FRAGMENT_DOUBLE + (imagePosition + 1);
                    break;

                case THREE_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(tripleLayoutIds[imagePosition], 3, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot3.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(tripleLayoutIds[imagePosition], 3, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(tripleLayoutIds[imagePosition], 3, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.threeFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_TRIPLE + (imagePosition + 1);
                    break;

                case FOUR_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(fourLayoutIds[imagePosition], 4, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot4.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(fourLayoutIds[imagePosition], 4, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(fourLayoutIds[imagePosition], 4, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.fourFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_QUAD + (imagePosition + 1);
                    break;

                case FIVE_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(fiveLayoutIds[imagePosition], 5, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot5.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(fiveLayoutIds[imagePosition], 5, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(fiveLayoutIds[imagePosition], 5, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.fiveFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_QUINT + (imagePosition + 1);
                    break;

                case SIX_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(sixLayoutIds[imagePosition], 6, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot6.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(sixLayoutIds[imagePosition], 6, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(sixLayoutIds[imagePosition], 6, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.sixFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_SEX + (imagePosition + 1);
                    break;

                case SEVEN_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(sevenLayoutIds[imagePosition], 7, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot7.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(sevenLayoutIds[imagePosition], 7, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(sevenLayoutIds[imagePosition], 7, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.sevenFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_SEPT + (imagePosition + 1);
                    break;

                case EIGHT_FRAMES:
                    if (replaceExisting)
                    {
                        if (binding != null)
                            binding = CollageFragment.newInstanceWithFilter(eightLayoutIds[imagePosition], 8, true, blurApplied, backgroundColor, backgroundResource, marginValue, binding.slot8.getType());
                        else
                            binding = CollageFragment.newInstanceWithFilter(eightLayoutIds[imagePosition], 8, true, blurApplied, backgroundColor, backgroundResource, marginValue, null);
                    } else
                    {
                        binding = CollageFragment.newInstance(eightLayoutIds[imagePosition], 8, false, blurApplied, backgroundColor, backgroundResource, marginValue);
                    }
                    frameBorders = (CollageIcons.eightFrameIcons);
                    ((CollageFragment) binding).applyFrameMargins(frameCount, imagePosition, marginValue, true);
                    tag = FRAGMENT_OCTET + (imagePosition + 1);
                    break;

                // An unmatched frame count leaves binding as it was and the tag at
                // FRAGMENT_CONTAINER. The code below then runs with the previous binding.
                default:
                    break;
            }

            // Stops here only when no fragment was built in the switch and none existed before.
            if (binding == null) return;

            androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
            try
            {
                if (replaceExisting)
                    tx.replace(R.id.fragment_layout, binding, tag);
                else
                    tx.add(R.id.fragment_layout, binding, tag);
            } catch (Exception error)
            {
                error.printStackTrace();
            } finally
            {
                // Sits in finally, so it is reached even when the call above throws.
                tx.commit();
            }

            // Remove the fragment found under the tag that binding.getTag() returns, then run pending transactions
            if (binding != null)
            {
                String containerTag = binding.getTag();
                androidx.fragment.app.FragmentTransaction removeTx = fm.beginTransaction();
                try
                {
                    Fragment existingContainer = fm.findFragmentByTag(containerTag);
                    if (existingContainer != null)
                        removeTx.remove(existingContainer);
                } catch (Exception error)
                {
                    error.printStackTrace();
                } finally
                {
                    removeTx.commit();
                    fm.executePendingTransactions();
                }
            }

            if (binding != null)
                binding.frameMode = frameCount;

            // System.gc() is only a request the runtime may ignore, so nothing may rely on memory
            // being freed here.
            System.gc();
        } catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    // ── View capture ──────────────────────────────────────────────────────────

    private Bitmap captureView(View view)
    {
        // Draws view into a new ARGB_8888 bitmap of the view's current size. The result is null
        // when view is null or no bitmap could be made. A view that is not laid out yet has width
        // or height 0, which makes createBitmap throw; the outer catch then leaves result null. At
        // 4 bytes per pixel, a 1080 x 1920 view needs about 8.3 MB, hence the OutOfMemoryError
        // handling.
        unlockAndRefresh();
        Bitmap result = null;
        if (view != null)
        {
            try
            {
                try
                {
                    result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError error)
                {
                    // On OutOfMemoryError a collection is requested and createViewBitmap is tried
                    // instead. The error is printed after the fallback and is not rethrown.
                    System.gc();
                    result = createViewBitmap(view);
                    error.printStackTrace();
                }
                view.draw(new Canvas(result));
            } catch (Exception error)
            {
                error.printStackTrace();
            }
        }
        System.gc();
        return result;
    }

    // ── Stack blur on a copy scaled down to 30% ──────────────────────────────

    private Bitmap blurBitmap(Bitmap source, int radius)
    {
        // Blurs a copy scaled to 30% with a stack blur: a horizontal pass into per-channel
        // buffers, then a vertical pass back into pixels. The result is a new mutable bitmap at
        // the reduced size, not the source size; e.g. 1000 x 800 becomes 300 x 240. With radius
        // below 1, the same source object is returned unscaled. Each source side must be at least
        // 2 px, because 1 px rounds to 0 and createScaledBitmap rejects a zero size.
        if (radius < 1) return source;

        final float scaleFactor = 0.3f;
        Bitmap scaled = Bitmap.createScaledBitmap(source,
                Math.round(source.getWidth() * scaleFactor),
                Math.round(source.getHeight() * scaleFactor),
                false);
        // setPixels needs a mutable bitmap, hence the copy with the mutable flag set.
        Bitmap output = scaled.copy(scaled.getConfig(), true);

        int width = output.getWidth();
        int height = output.getHeight();
        int totalPixels = width * height;

        int[] pixels = new int[totalPixels];
        output.getPixels(pixels, 0, width, 0, 0, width, height);

        int maxX = width - 1;
        int maxY = height - 1;

        int windowSize = radius + radius + 1;
        int radiusPlus1 = radius + 1;

        int[] redBuffer = new int[totalPixels];
        int[] greenBuffer = new int[totalPixels];
        int[] blueBuffer = new int[totalPixels];
        // Both passes share this buffer. It holds clamped column indices in the horizontal pass
        // and clamped row offsets in the vertical one, so it needs max(width, height) entries.
        int[] clampBuffer = new int[Math.max(width, height)];

        // divisor is radius + 1, and the tent weights sum to divisor squared. With radius 2 the
        // weights are 1, 2, 3, 2, 1, summing to 9, so lookup has 9 * 256 = 2304 entries and
        // lookup[s] = s / 9. The largest weighted sum, 255 * 9 = 2295, stays inside the table.
        int divisor = (windowSize + 1) >> 1;
        int divisorCubed = divisor * divisor * 256;
        int[] lookup = new int[divisorCubed];
        for (int i = 0; i < divisorCubed; i++)
            lookup[i] = i / (divisor * divisor);

        // Ring buffer of the windowSize samples under the kernel. headIndex marks the centre
        // sample.
        int[][] window = new int[windowSize][3];
        int yi = 0;
        int yw = 0;

        for (int row = 0; row < height; row++)
        {
            int rSum = 0, gSum = 0, bSum = 0;
            int rInSum = 0, gInSum = 0, bInSum = 0;
            // Out sums hold the centre and left half of the window (offsets up to 0); in sums hold
            // the right half (offsets above 0). Each step subtracts the out half, replaces the
            // oldest sample with the incoming one, adds the in half, then moves the new centre
            // from in to out. This keeps each step constant in cost whatever the radius.
            int rOutSum = 0, gOutSum = 0, bOutSum = 0;

            for (int x = -radius; x <= radius; x++)
            {
                // Offsets past either edge are clamped, so edge pixels repeat to fill the window.
                int color = pixels[yi + Math.min(maxX, Math.max(x, 0))];
                int[] entry = window[x + radius];
                entry[0] = (color & 0xFF_0000) >> 16;
                entry[1] = (color & 0xFF_00) >> 8;
                entry[2] = (color & 0xFF);

                int weight = radiusPlus1 - Math.abs(x);
                rSum += entry[0] * weight;
                gSum += entry[1] * weight;
                bSum += entry[2] * weight;

                if (x > 0)
                {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else
                {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }
            }

            int headIndex = radius;
            for (int col = 0; col < width; col++)
            {
                redBuffer[yi] = lookup[rSum];
                greenBuffer[yi] = lookup[gSum];
                blueBuffer[yi] = lookup[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                // The oldest sample sits radius slots behind the centre. Adding windowSize keeps
                // the operand non-negative, since Java's % can return a negative result.
                int oldIndex = (headIndex - radius + windowSize) % windowSize;
                int[] evicted = window[oldIndex];
                rOutSum -= evicted[0];
                gOutSum -= evicted[1];
                bOutSum -= evicted[2];

                // Clamped columns depend only on col, so they are filled on the first row and
                // reused for every later row.
                if (row == 0)
                    clampBuffer[col] = Math.min(col + radius + 1, maxX);

                // yw is the start index of the current row.
                int nextColor = pixels[yw + clampBuffer[col]];
                evicted[0] = (nextColor & 0xFF_0000) >> 16;
                evicted[1] = (nextColor & 0xFF_00) >> 8;
                evicted[2] = (nextColor & 0xFF);

                rInSum += evicted[0];
                gInSum += evicted[1];
                bInSum += evicted[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                headIndex = (headIndex + 1) % windowSize;
                int[] newHead = window[headIndex];
                rOutSum += newHead[0];
                gOutSum += newHead[1];
                bOutSum += newHead[2];
                rInSum -= newHead[0];
                gInSum -= newHead[1];
                bInSum -= newHead[2];

                yi++;
            }
            yw += width;
        }

        for (int col = 0; col < width; col++)
        {
            int rSum = 0, gSum = 0, bSum = 0;
            int rInSum = 0, gInSum = 0, bInSum = 0;
            int rOutSum = 0, gOutSum = 0, bOutSum = 0;

            // yp starts radius rows above the image, and Math.max(0, yp) maps those rows to row 0.
            int yp = -radius * width;
            for (int row = -radius; row <= radius; row++)
            {
                int idx = Math.max(0, yp) + col;
                int[] entry = window[row + radius];
                entry[0] = redBuffer[idx];
                entry[1] = greenBuffer[idx];
                entry[2] = blueBuffer[idx];

                int weight = radiusPlus1 - Math.abs(row);
                rSum += redBuffer[idx] * weight;
                gSum += greenBuffer[idx] * weight;
                bSum += blueBuffer[idx] * weight;

                if (row > 0)
                {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                } else
                {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }

                // yp stops advancing at the last row, so a radius taller than the image repeats
                // the bottom row.
                if (row < maxY) yp += width;
            }

            int ii = col;
            int headIndex = radius;
            for (int row = 0; row < height; row++)
            {
                // Alpha comes from the original pixel, which the horizontal pass left untouched.
                // Only RGB is blurred.
                pixels[ii] = (pixels[ii] & 0xFF_000000)
                        | (lookup[rSum] << 16)
                        | (lookup[gSum] << 8)
                        | lookup[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                int oldIndex = (headIndex - radius + windowSize) % windowSize;
                int[] evicted = window[oldIndex];
                rOutSum -= evicted[0];
                gOutSum -= evicted[1];
                bOutSum -= evicted[2];

                // These row offsets, already multiplied by width, depend only on row. They are
                // filled for column 0 and reused for every other column.
                if (col == 0)
                    clampBuffer[row] = Math.min(row + radiusPlus1, maxY) * width;

                int baseIdx = clampBuffer[row] + col;
                evicted[0] = redBuffer[baseIdx];
                evicted[1] = greenBuffer[baseIdx];
                evicted[2] = blueBuffer[baseIdx];

                rInSum += evicted[0];
                gInSum += evicted[1];
                bInSum += evicted[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                headIndex = (headIndex + 1) % windowSize;
                int[] newHead = window[headIndex];
                rOutSum += newHead[0];
                gOutSum += newHead[1];
                bOutSum += newHead[2];
                rInSum -= newHead[0];
                gInSum -= newHead[1];
                bInSum -= newHead[2];

                ii += width;
            }
        }

        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
}
