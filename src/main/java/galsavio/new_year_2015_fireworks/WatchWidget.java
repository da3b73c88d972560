package galsavio.new_year_2015_fireworks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WatchWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The same RemoteViews are applied to every widget id in the update.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        // Request code 0 and only the immutability flag Android 12 asks for, so every widget
        // shares one PendingIntent that opens LaunchPage.
        views.setOnClickPendingIntent(R.id.image,
        PendingIntent.getActivity(context, 0,
                new Intent(context, LaunchPage.class), PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetIds, views);


    }
}
