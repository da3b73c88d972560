package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State the screens share through static fields: the photos of collage slots 1 to 8 (the gallery
 * fills them, the slot picker replaces one, the editor reads and filters them), the collage
 * background, the photo-cube face paths and the seasonal frames' text parameters.
 */
public class CollageConfig {

    /**
     * Static and shared by every screen for the life of the process, so a slot replaced on one
     * screen is what the others see.
     */
    public static Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6, bitmap7, bitmap8;

    public static Uri uri1, uri2, uri3, uri4, uri5, uri6, uri7, uri8;

    public static Bitmap sharedBackground;

    /**
     * One path per face of the photo cube.
     */
    public static String photoPath1, photoPath2, photoPath3, photoPath4, photoPath5, photoPath6;

    /**
     * Text parameters of each seasonal frame, keyed by the frame's file name.
     */
    public static final Map<String, List<String>> frameParams = new HashMap<>();

    /**
     * From API 24 the configuration holds a locale list, and entry 0 is the user's first choice.
     * Older versions keep a single locale.
     */
    public static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The collage layouts by photo count; passed to the editor as the "no_of_frames" extra.
     */
    public enum FrameCount {
        SINGLE_FRAMES, TWO_FRAMES, THREE_FRAMES, FOUR_FRAMES, FIVE_FRAMES, SIX_FRAMES, SEVEN_FRAMES, EIGHT_FRAMES
    }

    /**
     * The editor tab a thumbnail list belongs to.
     */
    public enum EditorTab {
        ALLVIEW, BG, FRAMES, OVERLAYS, PIP, SHAPES, STICKER_COLOR
    }
}
