/*
 * Binds each AppItem to an app_item row, reusing the recycled row when the list passes one.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

/**
 * Rows of AppItems: icon, title and, when there is one, the description.
 */
public class ShareListAdapter extends ArrayAdapter<AppItem> {

    private final Resources resources;

    public ShareListAdapter(Context context, ArrayList<AppItem> items, Resources resources) {
        super(context, R.layout.app_item, items);
        this.resources = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.app_item, parent, false);
        }
        AppItem item = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
        // The item's own drawable wins; only when it is null is iconId looked up in the resources
        // given to the constructor.
        icon.setImageDrawable(item.icon != null ? item.icon : ResourcesCompat.getDrawable(resources, item.iconId, null));
        ((TextView) row.findViewById(R.id.app_title)).setText(item.title);
        TextView description = (TextView) row.findViewById(R.id.app_description);
        description.setText(item.description);
        // Visibility is set both ways because rows are reused: a row that showed a description
        // must hide it again for an item whose description is null.
        description.setVisibility(item.description != null ? View.VISIBLE : View.GONE);
        return row;
    }
}
