/*
 * Reuses the row ShareListAdapter builds for each app and adds a click listener that opens the
 * app's link with ACTION_VIEW, leaving the choice of handler to the system.
 */
package galsavio.new_year_2015_fireworks.exitpage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import galsavio.new_year_2015_fireworks.AppItem;
import galsavio.new_year_2015_fireworks.ShareListAdapter;

import java.util.ArrayList;

/**
 * The exit page's promoted apps; a tap on a row opens the app's store link.
 */
public class AppListAdapter extends ShareListAdapter {

    public AppListAdapter(Context context, ArrayList<AppItem> apps, Resources resources) {
        super(context, apps, resources);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Captured as final for the listener; each bind replaces the row's listener, so a recycled
        // row opens its new item's link.
        final AppItem app = getItem(position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.link)));
            }
        });
        return row;
    }
}
