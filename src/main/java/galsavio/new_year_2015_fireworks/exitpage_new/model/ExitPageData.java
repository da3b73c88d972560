/*
 * Serializable holder for a title, subtitle, image URL, link URL and count, with plain getters and
 * setters.
 */
package galsavio.new_year_2015_fireworks.exitpage_new.model;

import java.io.Serializable;

public class ExitPageData implements Serializable{
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;
    private int count;

    /**
     * Builds the copy from other, never from this, so any instance can copy any other. other must
     * not be null, and the Strings are shared rather than duplicated.
     */
    public ExitPageData copy(ExitPageData other) {
        ExitPageData copy = new ExitPageData();
        copy.setTitle(other.title);
        copy.setSubtitle(other.subtitle);
        copy.setImageUrl(other.imageUrl);
        copy.setLinkUrl(other.linkUrl);
        copy.setCount(other.count);

        return copy;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getCount() {
        return count;
    }

    public void setSubtitle(final String arg) {
        this.subtitle = arg;
    }

    public void setTitle(final String arg) {
        this.title = arg;
    }

    public void setImageUrl(final String arg) {
        this.imageUrl = arg;
    }

    public void setLinkUrl(final String arg) {
        this.linkUrl = arg;
    }

    public void setCount(final int arg) {
        this.count = arg;
    }

}
