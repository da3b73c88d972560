/*
 * Adapter for frame lists, built on BaseAdapter2. The ColorMath data source's computeChannel picks
 * a type code for each position from the two codes it is passed. Frame rows get a wide holder when
 * the category is "WALLPAPER" and a proportional one otherwise, both inflated from the same
 * layout. The other code creates a native-ad holder.
 */
package galsavio.new_year_2015_fireworks.adapters;

import android.content.Context;
import android.view.ViewGroup;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.viewholders.BaseViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.NativeAdViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.ProportionalFrameViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.WideFrameViewHolder;

public class FrameAdapter extends BaseAdapter2<ValueHolder, ColorMath, BaseViewHolder<ValueHolder, ColorMath>> {
    private final Context context;
    private final String category;
    private final int spacing;
    private final int maxItems;

    public FrameAdapter( final Context context, final ColorMath source, final String category, int spacing, int maxItems){
        super(context, source);
        this.context = context;
        this.category = category;
        this.spacing = spacing;
        this.maxItems = maxItems;
    }

    /**
     * The frame holders badge the last downloaded row when isCard, the selectable flag, is set.
     */
    public void setHighlightLast(boolean highlight) {
        setSelectable(highlight);
    }

    // View types: 2126 is a frame item, 2226 a native ad
    @Override
    public BaseViewHolder<ValueHolder, ColorMath> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case 2126:
                // category must not be null, and the match is case-sensitive. The wide holder gets
                // neither spacing nor maxItems.
                return category.equals("WALLPAPER")?
                        new WideFrameViewHolder(context, inflateView(R.layout.recycler_frame_item_layout, parent), getDataSource())
                :new ProportionalFrameViewHolder(context, inflateView(R.layout.recycler_frame_item_layout, parent), getDataSource(), category, spacing, maxItems);
            case 2226:
                return new NativeAdViewHolder(context, inflateView(R.layout.unified_native_ad_loading_layout, parent), getDataSource());
        }

        // Codes other than the two handled here throw, so computeChannel must return one of them.
        throw new IllegalArgumentException("Unexpected view type " + viewType);
    }

    @Override
    public int getItemViewType(final int position) {
        // With no data source every row is a frame row, so no ad rows appear.
        return getDataSource() != null ? getDataSource().computeChannel(position, 2126, 2226) : 2126;
    }
}
