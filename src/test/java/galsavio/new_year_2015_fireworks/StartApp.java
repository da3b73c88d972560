/*
 * Prints the view tree of whichever screen the app reaches from its launcher entry, after
 * following the screens each activity starts in turn. Only the last activity built is laid out and
 * dumped. dump walks the tree depth first, writing one line per view.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * Not a test (Surefire's default includes skip this name): starts the program under Robolectric,
 * its host here, as Android would from the launcher, runs the main looper a while and prints the
 * view tree of the screen that shows. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The content server is installed before the first activity is built, so requests made
        // during startup reach it.
        contentserver.ContentServer.install();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Fifty rounds of 100 ms idle time, about five seconds in all. Each round runs posted
        // work, sleeps briefly for background threads, and switches to any newly started activity;
        // intents without a component are skipped.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        // Without this layout every printed width and height would be 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println(activity.getClass().getName());
        dump(activity.findViewById(android.R.id.content), "");
    }

    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Views without an id get no name; ids that are not resource entries are skipped through
        // the catch.
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // generated id
            }
        }
        line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Only views that are not visible are marked, as gone or invisible.
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        // Children are printed two spaces deeper than their parent.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
