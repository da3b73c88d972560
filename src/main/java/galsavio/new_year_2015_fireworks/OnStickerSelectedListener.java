/*
 * Receives the category, grid position and file path of a tapped sticker.
 */
package galsavio.new_year_2015_fireworks;

public interface OnStickerSelectedListener {
    void onStickerSelected(String category, int clickedPosition, String stickerPath);
}
