/*
 * Adapter for greeting lists with three row kinds: single greeting, greeting pack and native ad.
 * The ColorMath data source's computeArgb picks each position's code from the three it is passed,
 * and onCreateViewHolder inflates the matching layout and hands that holder the shared data
 * source.
 */
package galsavio.new_year_2015_fireworks.adapters;

import android.content.Context;
import android.view.ViewGroup;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.viewholders.BaseViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.GreetingPackViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.GreetingRootViewHolder;
import galsavio.new_year_2015_fireworks.viewholders.NativeAdViewHolder;

public class GreetingsAdapter extends BaseAdapter2<ValueHolder, ColorMath, BaseViewHolder<ValueHolder, ColorMath>> {
    private final Context context;
    public GreetingsAdapter( final Context context, final ColorMath source, final String category){
        super(context, source);
        this.context = context;
    }

    // View types: 2326 is a greeting, 2426 a greeting pack, 2226 a native ad
    @Override
    public BaseViewHolder<ValueHolder, ColorMath> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case 2326:
                return new GreetingRootViewHolder(context, inflateView(R.layout.greetings_item_layout, parent), getDataSource());
            case 2426:
                return new GreetingPackViewHolder(context, inflateView(R.layout.greetings_pack_item_layout, parent), getDataSource());
            case 2226:
                return new NativeAdViewHolder(context, inflateView(R.layout.unified_native_ad_loading_layout, parent), getDataSource());
        }

        // Any unhandled code throws, so computeArgb must return one of the three codes.
        throw new IllegalArgumentException("Unexpected view type " + viewType);
    }

    @Override
    public int getItemViewType(final int position) {
        // With no data source every row is treated as a single greeting.
        return getDataSource() != null ? getDataSource().computeArgb(position, 2326, 2426, 2226) : 2326;
    }
}
