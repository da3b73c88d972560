/*
 * Adapter for the edit screen, built on BaseAdapter2, that picks one of two holders per row. The
 * ColorMath data source chooses which layout each position uses, and that layout id serves as the
 * view type, so creating a holder simply inflates the view type.
 */
package galsavio.new_year_2015_fireworks.adapters;

import android.content.Context;
import android.view.ViewGroup;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.viewholders.BaseViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.ImageCardViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.ShapedFrameViewHolder;

public class EditAdapter extends BaseAdapter2<ValueHolder, ColorMath, BaseViewHolder<ValueHolder, ColorMath>> {
    private final Context context;
    private final String category;
    private final int spacing;
    /**
     * spacing and maxItems are passed only to ShapedFrameViewHolder.
     */
    private final int maxItems;

    public EditAdapter( final Context context, final ColorMath source, final String category, int spacing, int maxItems){
        super(context, source);
        this.context = context;
        this.category = category;
        this.spacing = spacing;
        this.maxItems = maxItems;
    }

    /**
     * The edit holders badge the newest downloaded rows when canReport, the expanded flag, is set.
     */
    public void setHighlightLast(boolean highlight) {
        setExpanded(highlight);
    }

    @Override
    public BaseViewHolder<ValueHolder, ColorMath> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view type is a layout id, so it is inflated directly.
        switch (viewType) {
            case R.layout.recycler_frame_item_edit_layout:
                return new ShapedFrameViewHolder(context, inflateView(viewType, parent), getDataSource(), category, spacing, maxItems);
            case R.layout.greetings_item_edit_layout:
                return new ImageCardViewHolder(context, inflateView(viewType, parent), getDataSource());
        }

        // Any other value from the data source ends in this exception, so computeAlpha must return
        // one of the two ids it is given.
        throw new IllegalArgumentException("Unexpected view type " + viewType);
    }

    @Override
    public int getItemViewType(final int position) {
        // With no data source every row uses the frame edit layout.
        return getDataSource() != null ? getDataSource().computeAlpha(position, R.layout.recycler_frame_item_edit_layout, R.layout.greetings_item_edit_layout) : R.layout.recycler_frame_item_edit_layout;
    }
}
