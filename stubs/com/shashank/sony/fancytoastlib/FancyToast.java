// Stand-in for FancyToast (com.shashank.sony.fancytoastlib); not the real library.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

/**
 * Styled toasts. The stand-in shows the plain system toast with the text; the type and the icon
 * flag do not change how it looks.
 */
public class FancyToast {
    public static int SUCCESS = 1;
    public static int WARNING = 2;
    public static int ERROR = 3;
    public static int INFO = 4;
    public static int DEFAULT = 5;
    public static int CONFUSING = 6;

    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        return Toast.makeText(context, message, duration);
    }
}
