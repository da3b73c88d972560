/*
 * Two no-argument callbacks signalling that a page was shown or hidden.
 */
package galsavio.new_year_2015_fireworks.exitpage_new.callback;

public interface ExitPageListener {
    void onPageShown();
    void onPageHidden();
}
