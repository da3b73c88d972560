package galsavio.new_year_2015_fireworks;

import android.graphics.drawable.Drawable;

/**
 * One row of an app list: MainActivity's save, wallpaper and share menu (icon and label), or a
 * promoted app on the exit page (icon resource, title, description and store link).
 */
public class AppItem {

    public Drawable icon;
    public int iconId;
    public String title;
    public String description;
    public String link;

    /**
     * Menu row: only icon and title are set, so iconId stays 0 and description and link stay null.
     */
    public AppItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    /**
     * Exit-page row: icon stays null, so readers draw from iconId.
     */
    public AppItem(int iconId, String title, String description, String link) {
        this.iconId = iconId;
        this.title = title;
        this.description = description;
        this.link = link;
    }
}
