/*
 * Checks the exit flow end to end under Robolectric. Promo files are written into the local
 * content server's folder tree, and the home screen is started with Wi-Fi and storage permission,
 * then left to sync them. Pressing back then opens the exit page for a result. The exit page's
 * list must show the one synced app with its name and its 16-pixel icon, and a tap on it must open
 * its store link. Leaving the exit page with a cancelled result must finish the home screen too.
 */
package galsavio.new_year_2015_fireworks.exitpage_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import galsavio.new_year_2015_fireworks.LaunchPage;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    /**
     * Writes the text as UTF-8 under the content server's root at the promo path, first creating
     * any missing parent folders so nested paths work; an existing file is overwritten.
     */
    private static void serve(String path, String text) throws Exception {
        File file = new File(ContentServer.root(), "storage.googleapis.com/example-promo/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void backShowsTheSyncedAppsAndLeavingTheExitPageFinishesHome() throws Exception {
        // The catalogue lists one app whose icon link is "7", and the selection file picks app 7
        // for both exit and main ads, so the exit list should end up with exactly one row.
        serve("allapps.txt", "{\"version\":{\"number\":1},\"all_ads\":[{\"app_name\":\"Gif Maker\",\"app_icon_link\":\"7\","
                + "\"app_play_store_link\":\"market://details?id=com.example.gif\",\"version_number\":1}]}");
        serve("selectedapps.txt", "{\"exit_ads\":{\"app_numbers\":\"7\"},\"main_ads\":{\"app_numbers\":\"7\"}}");
        // The icon file pngs/7.png matches the icon link "7"; it is a real 16 by 16 PNG so the
        // decoded drawable's width can be checked later.
        File icon = new File(ContentServer.root(), "storage.googleapis.com/example-promo/pngs/7.png");
        icon.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Network and permission are set up before the home screen is built, because its setup
        // starts the background fetch the test waits for.
        TestSupport.connectWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LaunchPage home = Robolectric.buildActivity(LaunchPage.class).setup().get();
        // The home screen fetches the promoted apps in the background.
        File exitAds = new File(home.getExternalFilesDir(null), ".Promo/scripts/vs_exitAds.txt");
        // A non-empty exit-ads script shows the sync has finished writing the exit list before
        // back is pressed.
        TestSupport.waitFor(() -> exitAds.length() > 0);

        home.onBackPressed();
        // The exit page starts asynchronously, so this polls until a started-for-result intent
        // appears; peek leaves it queued for the get on the next line.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), opened.intent.getComponent().getClassName());
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, opened.intent).setup().get();
        ListView list = exit.findViewById(R.id.list_cars);
        // ListView children exist only after populateItems lays out the adapter's rows; without it
        // getChildAt(0) would return null.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gif Maker", ((TextView) list.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
        assertEquals(16, ((ImageView) list.getChildAt(0).findViewById(R.id.app_icon)).getDrawable().getIntrinsicWidth());
        list.getChildAt(0).performClick();
        // Clicking the row must start an activity whose data is the store link from the catalogue.
        assertEquals("market://details?id=com.example.gif", shadowOf(exit).getNextStartedActivity().getDataString());

        exit.onBackPressed();
        assertTrue(exit.isFinishing());
        // The home screen must finish once it receives the cancelled result from the exit page it
        // opened for a result.
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }
}
