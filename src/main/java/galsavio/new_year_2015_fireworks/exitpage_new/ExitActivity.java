package galsavio.new_year_2015_fireworks.exitpage_new;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import galsavio.new_year_2015_fireworks.AppItem;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.exitpage.AppListAdapter;
import galsavio.new_year_2015_fireworks.exitpage.CloseActivity;
import galsavio.new_year_2015_fireworks.exitpage_new.model.ExitPageData;

import java.util.ArrayList;

/**
 * Exit page LaunchPage opens on Back: the older exit page, listing the promoted apps AdsSyncTask
 * last saved when there are any. Leaving it returns to LaunchPage's result, which finishes it.
 */
public class ExitActivity extends CloseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the list AdsSyncTask saved earlier is read here.
        ArrayList<ExitPageData> exitAds = new AdsSyncTask(this, null).readExitAds();
        // With no saved ads the list gets no adapter and stays empty.
        if (exitAds != null && exitAds.size() > 0) {
            ArrayList<AppItem> apps = new ArrayList<>();
            for (ExitPageData data : exitAds) {
                // title is the app name, imageUrl its store link and linkUrl its saved icon.
                AppItem app = new AppItem(R.mipmap.flower_photo_frames_icon, data.getTitle(), null, data.getImageUrl());
                // Replaces the resource icon; createFromPath gives null when the saved file can't
                // be decoded.
                app.icon = Drawable.createFromPath(data.getLinkUrl());
                apps.add(app);
            }
            ((ListView) findViewById(R.id.list_cars)).setAdapter(new AppListAdapter(this, apps, getResources()));
        }
    }
}
