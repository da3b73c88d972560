/*
 * Shows an exit screen with a fixed list of ten app entries and sends the user to the home screen
 * when they leave. onCreate wires the close button, builds an ArrayList of AppItem objects in
 * display order, and hands that list to AppListAdapter, which is bound to the list view. The close
 * button and the back key both start the home intent and then finish this activity.
 */
package galsavio.new_year_2015_fireworks.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import galsavio.new_year_2015_fireworks.AppItem;
import galsavio.new_year_2015_fireworks.R;

import java.util.ArrayList;

public class CloseActivity extends Activity {
    /**
     * Filled once in onCreate and passed to the adapter; its order is app1 to app4, then app5 to
     * app10.
     */
    ArrayList<AppItem> apps;
    ListView appList;
    ImageView closeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myexit);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_MAIN with CATEGORY_HOME resolves to the device home screen, and finish()
                // afterwards removes this activity instead of leaving it behind the launcher.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        // Each AppItem gets an icon resource id, a display name, a one-line description and a link
        // string, in that argument order.
        apps = new ArrayList<AppItem>();
        AppItem app1 = new AppItem(R.mipmap.photo_group_maker, "Photo Group Maker", "This Photo editor allows you to create memorable photo collages with your lovely photos and picture.", "https://play.google.com/store/apps/details?id=com.example.photo_group_maker");
        AppItem app2 = new AppItem(R.mipmap.frame_your_photo, "Frame Your Photo", "Its a best Photo frames editor to keep your memorable pictures in different frames.", "https://play.google.com/store/apps/details?id=com.example.frame.your.photo");
        AppItem app3 = new AppItem(R.mipmap.matching_game_memory, "Matching Game Memory Increase", "This is a very useful game to train your memory and attention.", "https://play.google.com/store/apps/details?id=com.example.matching.game.memory.increase");
        AppItem app4 = new AppItem(R.mipmap.photo_collage_grid_album, "Photo Collage Grid Album", "It is simple and creative design with powerful options to give you amazing photos and Collages.", "https://play.google.com/store/apps/details?id=com.example.photo.collage.grid.album");
        // Entries are added in batches, so the list reaches the adapter as app1 to app10 in
        // sequence.
        apps.add(app1);
        apps.add(app2);
        apps.add(app3);
        apps.add(app4);
        AppItem app5 = new AppItem(R.mipmap.edit_photo_project_icon, "Edit Photo", "A beautiful editing app which has all features at one place .", "https://play.google.com/store/apps/details?id=com.example.edit_photo");
        AppItem app6 = new AppItem(R.mipmap.photo_album_maker_project_icon, "Photo Album Maker", "Make Album with your photos.", "https://play.google.com/store/apps/details?id=com.example.photo_album_maker");
        AppItem app7 = new AppItem(R.mipmap.photo_effects_pip_project_icon, "Photo Effects PIP", "Make some photos with PIP Effects.", "https://play.google.com/store/apps/details?id=com.example.photo_effects_pip");
        AppItem app8 = new AppItem(R.mipmap.love_photos_live_wallpaper_project_icon, "Love Photos Wallpaper", "Select your photo in animated love symbols.", "https://play.google.com/store/apps/details?id=com.example.love_photos_live_wallpaper");
        AppItem app9 = new AppItem(R.mipmap.my_photo_clock_live_wallpaper_icon, "My Photo Clock", "Select your photo as background for different analog clocks.", "https://play.google.com/store/apps/details?id=com.example.my_photo_clock_wallpaper");
        AppItem app10 = new AppItem(R.mipmap.lotus_3d_live_wallpaper, "Lotus 3D Wallpaper", "Decorate your screen with this beautiful lotus 3d rotating flower by setting it as wallpaper.", "https://play.google.com/store/apps/details?id=com.example.lotus_3d");
        apps.add(app5);
        apps.add(app6);
        apps.add(app7);
        apps.add(app8);
        apps.add(app9);
        apps.add(app10);
        appList = findViewById(R.id.list_cars);
        // The adapter receives this activity as its context, the shared list and the app Resources
        // to resolve the icon ids.
        AppListAdapter adapter = new AppListAdapter(CloseActivity.this, apps,
                getResources());
        appList.setAdapter(adapter);

    }
    /**
     * Overrides the default back behaviour so that back does the same as the close button, going
     * home and then finishing.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
