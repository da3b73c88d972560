/*
 * Shows filters as circular thumbnails in a RecyclerView and tracks one selected position plus the
 * one selected before it. A selection changes either through setSelected, which never calls the
 * listener, or through a tap on a row, which calls it. Either way both indices are updated and the
 * old and new rows are rebound, so their highlight colours swap. Thumbnails load through Picasso,
 * using each item's index as a drawable resource id.
 */
package galsavio.new_year_2015_fireworks.filter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class FilterAdapter extends BaseItemAdapter<FilterItem> {
    private OnFilterSelectedListener listener;
    /**
     * Both hold adapter positions and start at 0, so the first row is highlighted before any
     * selection is made.
     */
    private int previousIndex, selectedIndex;

    public FilterAdapter(AppCompatActivity activity) {
        super(activity);
        this.selectedIndex = 0;
        this.previousIndex = 0;
    }

    public FilterItem getItem(int i) {
        return items.get(i);
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the same values as getPreviousIndex and getSelectedIndex.
     */
    public int getPreviousPosition() {
        return previousIndex;
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    public boolean selectFilter(int selectedIndex) {
        return setSelected(selectedIndex);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public boolean setSelected(int selectedIndex) {
        // Returns false without any refresh when the position is already selected; e.g. with 2
        // selected, setSelected(5) sets previous to 2 and selected to 5, then rebinds rows 2 and
        // 5.
        if (this.selectedIndex == selectedIndex)
            return false;
        this.previousIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        // The field now holds the old selection, so this rebinds the row losing its highlight; the
        // parameter shadows the field on the next line but has the same value.
        notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
        return true;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
            final FilterItem item = items.get(position);

            // Picasso's int overload treats the value as a drawable resource id; the circle crop
            // is applied before loading into the view.
            RequestCreator creator = Picasso.get().load(item.getIndex());
            creator.transform(new CropCircleTransformation());
            creator.into(filterViewHolder.image);

            // Every bind resets the background, so a recycled row never keeps a stale highlight.
            if (position == selectedIndex)
                filterViewHolder.selectedView.setBackgroundColor(ContextCompat.getColor(activity, R.color.filter_selected_color));
            else
                filterViewHolder.selectedView.setBackgroundColor(ContextCompat.getColor(activity, R.color.White));
            // The handler captures the position from this bind, so it relies on rows being rebound
            // whenever positions change.
            filterViewHolder.item.setOnClickListener(v -> {
                try {
                    if (position == selectedIndex)
                        return;
                    previousIndex = selectedIndex;
                    selectedIndex = position;
                    notifyItemChanged(previousIndex);
                    notifyItemChanged(selectedIndex);
                    // The listener runs only after both rows have been scheduled for rebinding,
                    // and a tap on the already selected row skips it entirely.
                    if (listener != null)
                        listener.onFilterSelected(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * Looks up the thumbnail, the clickable container and the highlight view once per created row.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout item;
        View selectedView;

        FilterViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            item = itemView.findViewById(R.id.item);
            selectedView = itemView.findViewById(R.id.selected_view);
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterItem filterItem);
    }
}
