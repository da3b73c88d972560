/*
 * Renders a single pixel through an effect session for a chosen filter type and compares the
 * output colour. Normal must keep the pixel and Filter1 must make it grey. Filter3 and Filter19
 * must map orange to fixed colours.
 */
package galsavio.new_year_2015_fireworks.imaging.effects.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapEffectTest {

    /**
     * Builds a 1 by 1 source in the given colour and hands it to a session for the filter. It then
     * renders a 1 by 1 effect from that session and returns its only pixel; setSession must come
     * before render.
     */
    private static int render(FilterType type, int color) {
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, color);
        EffectSession session = new EffectSession(RuntimeEnvironment.getApplication(), type);
        session.setBitmap(source);
        BitmapEffect effect = new BitmapEffect(1, 1);
        effect.setSession(session);
        effect.render();
        return effect.getBitmap().getPixel(0, 0);
    }

    @Test
    public void filtersChangeThePixelsAndNormalKeepsThem() {
        int orange = Color.rgb(240, 120, 20);
        assertEquals(orange, render(FilterType.Normal, orange));
        int grey = render(FilterType.Filter1, orange);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        // From orange (240, 120, 20), Filter3 must give (15, 135, 235), each channel being 255
        // minus the input, and Filter19 must give (20, 120, 240), with red and blue swapped.
        assertEquals(Color.rgb(15, 135, 235), render(FilterType.Filter3, orange));
        assertEquals(Color.rgb(20, 120, 240), render(FilterType.Filter19, orange));
    }
}
