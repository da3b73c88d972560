/*
 * Lets ArrayAdapter inflate or reuse each row and write the entry text, then adds that entry's
 * image and check state on top.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * ImageListPreference's dialog rows: the entry's image in android:id/icon and its text in
 * android:id/text1, checked on the current entry.
 */
public class ListItemAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Parallel to the entries: imageIds[i] is the drawable for entry i, so it needs at least as
     * many items as there are entries.
     */
    private final int[] imageIds;
    private final int currentIndex;

    public ListItemAdapter(Context context, int layout, CharSequence[] entries, int[] imageIds, int currentIndex) {
        super(context, layout, android.R.id.text1, entries);
        this.imageIds = imageIds;
        this.currentIndex = currentIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The image and check are set on every call, so a reused row never keeps another entry's
        // state.
        View row = super.getView(position, convertView, parent);
        ((ImageView) row.findViewById(android.R.id.icon)).setImageResource(imageIds[position]);
        ((CheckedTextView) row.findViewById(android.R.id.text1)).setChecked(position == currentIndex);
        return row;
    }
}
