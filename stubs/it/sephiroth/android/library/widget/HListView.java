// Stand-in for HListView (it.sephiroth.android.library.widget); not the real library.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: a scroll view holding a row with one child per adapter item. The row is
 * rebuilt when the adapter is set and whenever its data changes.
 */
public class HListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        fillRow();
    }

    /** The old item views are handed back to the adapter for reuse when it has one view type. */
    private void fillRow() {
        View[] old = new View[row.getChildCount()];
        for (int i = 0; i < old.length; i++)
            old[i] = row.getChildAt(i);
        row.removeAllViews();
        // Every item gets its view at once, unlike the real list, which builds views only for
        // visible items.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < old.length && adapter.getViewTypeCount() == 1 ? old[i] : null;
            row.addView(adapter.getView(i, convertView, row));
        }
    }

    /** The list has no header views, so there are no header dividers to draw. */
    public void setHeaderDividersEnabled(boolean enabled) {
    }

    /** The list has no footer views, so there are no footer dividers to draw. */
    public void setFooterDividersEnabled(boolean enabled) {
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
