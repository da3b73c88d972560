/*
 * Holds a list of rows and one shared data-source object, and binds each row by passing the item,
 * its position and three adapter-wide values (style, selectable, expanded) to the holder's bind
 * call. Subclasses choose view types and create holders; this class owns the list and how it
 * changes. Contents can be swapped with no notice (setItems), with a full refresh (replaceItems),
 * or through a DiffUtil pass built from ListDiffCallback. A single list object lives for the
 * adapter's lifetime and is refilled in place, so getItems returns the live list.
 */
package galsavio.new_year_2015_fireworks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.ListDiffCallback;
import galsavio.new_year_2015_fireworks.viewholders.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that implements view holder methods.
 */
public abstract class BaseAdapter2<T, L, VH extends BaseViewHolder<T, L>> extends RecyclerView.Adapter<VH> {
    private L dataSource;
    /**
     * Final and never reassigned: every replacement clears and refills this same list.
     */
    private final List<T> items;
    private final LayoutInflater inflater;
    private int style;
    private boolean selectable;
    private boolean expanded;

    /**
     * Package-private, so only adapters in this package can extend it.
     */
    BaseAdapter2( final Context context, final L source) {
        dataSource = source;
        items = new ArrayList<T>();
        inflater = LayoutInflater.from(context);
    }

    protected View inflateView(int id, ViewGroup parent) {
        return inflateLayout(id, parent, false);
    }

    protected View inflateLayout(int id, ViewGroup parent, boolean attach) {
        return inflater.inflate(id, parent, attach);
    }

    public L getDataSource() {
        return dataSource;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int i) {
        // A position at or past the list's end binds nothing, and the holder keeps whatever it
        // last showed.
        if (items.size() <= i) {
            return;
        }

        viewHolder.bind(items.get(i), i, style, selectable, expanded);
    }

 @Override
 public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    public void setSelectable(boolean stateSelected) { this.selectable = stateSelected; }

    public void setStyle(int style) { this.style = style; }

    public int getStyle() { return style; }

    /**
     * The style value is the number of downloaded items, which the holders compare positions with.
     */
    public void setDownloadedCount(int count) { setStyle(count); }

    public int getItemType(int position) { return getItemViewType(position); }

    private void replaceItems(List<T> items, boolean animate) throws IllegalArgumentException {
        // Null is rejected before clearing, so a failed call leaves the current rows untouched.
        if (items == null) {
            throw new IllegalArgumentException("Cannot set `null` item to the Recycler adapter");
        }

        this.items.clear();
        this.items.addAll(items);

        // With animate false the RecyclerView is not told about the new contents until something
        // else notifies it.
        if (animate) {
            notifyDataSetChanged();
        }
    }

    public void updateItem(int index, T item) {
        // The index must lie within 0..size-1, or List.set throws before any change notice is
        // sent.
        items.set(index, item);
        notifyItemChanged(index);
    }

    public void setItems(List<T> items) {
        replaceItems(items, false);
    }

    public void replaceItems(List<T> items) {
        replaceItems(items, true);
    }

    public void updateItems(List<T> items) {
        updateItemsWithDiff(items);
    }

    public List<T> getItems() {
        return items;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void updateItemsWithDiff(List<T> items){
        // The callback is given this.items itself, so the diff is worked out while it still holds
        // the old rows; the list is refilled only afterwards.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ListDiffCallback<>(this.items, items));

        this.items.clear();
        this.items.addAll(items);
        // Dispatching after the refill means any rows the RecyclerView rebinds read the new
        // contents.
        diffResult.dispatchUpdatesTo(this);
    }
}
