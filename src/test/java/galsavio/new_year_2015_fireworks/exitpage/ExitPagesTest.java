/*
 * Tests two exit screens. CloseActivity lists ten apps; tapping the second row opens its store
 * page with ACTION_VIEW, and Close starts the home screen and finishes. CloseActivityWithNetAdds
 * fills its slots from a JSON list it fetches. The test writes that list under
 * ContentServer.root() at ads.example/onlineadds/ads_new.json. Only slot 1 gets an entry, so a tap
 * on slot 2 starts nothing.
 */
package galsavio.new_year_2015_fireworks.exitpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitPagesTest {

    @Test
    public void closePageListsItsAppsATapOpensTheStoreLinkAndCloseGoesHome() {
        CloseActivity page = Robolectric.buildActivity(CloseActivity.class).setup().get();
        ListView list = page.findViewById(R.id.list_cars);
        // Under Robolectric the list has no child rows until populateItems creates them, and
        // getChildAt needs them.
        shadowOf(list).populateItems();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Photo Group Maker", ((TextView) list.getChildAt(0).findViewById(R.id.app_title)).getText().toString());

        list.getChildAt(1).performClick();
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.frame.your.photo", store.getDataString());

        page.findViewById(R.id.close).performClick();
        // Close starts a CATEGORY_HOME intent and finishes the page.
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(page.isFinishing());
    }

    @Test
    public void adsPageFillsItsSlotsFromTheServedListAndATapOpensTheLink() throws Exception {
        File ads = new File(ContentServer.root(), "ads.example/onlineadds/ads_new.json");
        ads.getParentFile().mkdirs();
        // One entry with link, name and icon: slot 1 shows its app_name and opens its app_link.
        Files.write(ads.toPath(), ("{\"data\":[{\"app_link\":\"https://play.google.com/store/apps/details?id=a.one\","
                + "\"app_name\":\"App One\",\"app_icon\":\"one.png\"}]}").getBytes(StandardCharsets.UTF_8));

        CloseActivityWithNetAdds page = Robolectric.buildActivity(CloseActivityWithNetAdds.class).setup().get();
        TextView name = page.findViewById(R.id.app_1_text);
        // The list arrives from a background fetch, so the test waits until slot 1 shows the name.
        TestSupport.waitFor(() -> name.getText().toString().equals("App One"));

        page.findViewById(R.id.click_1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=a.one", shadowOf(page).getNextStartedActivity().getDataString());
        // A slot the list leaves empty ignores taps.
        page.findViewById(R.id.click_2).performClick();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
