/*
 * Serializable holder for a colour array and the index chosen in it; setLabel takes a label but
 * keeps nothing, so no label is stored or serialized.
 */
package galsavio.new_year_2015_fireworks;

import java.io.Serializable;

public class ColorData implements Serializable {
    private int[] colors;
    private int selectedIndex;

    public void setLabel(String label) {
    }

    public int[] getColors() {
        return colors;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
