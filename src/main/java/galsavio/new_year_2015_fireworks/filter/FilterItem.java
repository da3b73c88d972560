/*
 * Pairs a filter type with an int that FilterAdapter passes to Picasso as the thumbnail's drawable
 * resource id.
 */
package galsavio.new_year_2015_fireworks.filter;

import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;

public class FilterItem {
    private final int index;
    private FilterType source;

    public FilterItem(FilterType src, int index) {
        this.source = src;
        this.index = index;
    }

    int getIndex() {
        return index;
    }

    public FilterType getSource() {
        return source;
    }
}
