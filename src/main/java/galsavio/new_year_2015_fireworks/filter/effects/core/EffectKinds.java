package galsavio.new_year_2015_fireworks.filter.effects.core;

/**
 * The photo filters the editors offer; EffectSession holds the colour matrix of each.
 */
public class EffectKinds {
    /**
     * Renaming or reordering constants breaks any code relying on name() or ordinal().
     */
    public enum FilterType {
        Normal, Filter1, Filter2, Filter3, Filter4, Filter5, Filter6, Filter7, Filter8, Filter9, Filter10,
        Filter11, Filter12, Filter13, Filter14, Filter15, Filter16, Filter17, Filter18, Filter19, Filter20
    }
}
