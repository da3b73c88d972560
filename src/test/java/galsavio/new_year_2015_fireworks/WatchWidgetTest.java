/*
 * Checks that the manifest registers WatchWidget for widget updates, and that a widget made from
 * R.layout.widget starts LaunchPage when its image is tapped.
 */
package galsavio.new_year_2015_fireworks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WatchWidgetTest {

    @Test
    public void theWidgetShowsItsLayoutAndATapOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0);
        // The first receiver in this package for ACTION_APPWIDGET_UPDATE must be WatchWidget.
        assertEquals(WatchWidget.class.getName(), receivers.get(0).activityInfo.name);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow creates the widget through the provider, so the returned view carries the
        // click handling WatchWidget sets.
        int id = widgets.createWidget(WatchWidget.class, R.layout.widget);
        widgets.getViewFor(id).findViewById(R.id.image).performClick();
        assertEquals(LaunchPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
