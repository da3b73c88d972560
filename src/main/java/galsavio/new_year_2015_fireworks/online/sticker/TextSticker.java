/*
 * Holds a piece of text with its paint, box size and FrameInfo, and draws it through the matrix
 * inherited from Sticker. On its first draw it calls refresh, which caches the split lines and the
 * first baseline. After that, changes to the text, paint or size show only once refresh runs
 * again, either directly or through update, updateLayout or applyShadow. Many setters and getters
 * are aliases that forward to one another.
 */
package galsavio.new_year_2015_fireworks.online.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import galsavio.new_year_2015_fireworks.FrameInfo;

/**
 * Text drawn centred in a box of the preview text's measured size. The editors keep the text's
 * settings in a FrameInfo that travels with the sticker. After changing the text, font, shadow or
 * size, refresh() lays the lines out again.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private float width;
    private float height;
    private FrameInfo frameInfo;
    private String[] lines;
    /**
     * Baseline of the first line, measured from the top of the box; only refresh sets it, so it is
     * stale after height or font changes until refresh runs.
     */
    private float firstBaseline;

    /**
     * The text size is in sp, like the preview TextView's setTextSize.
     */
    public TextSticker(Context context, float width, float height, float textSize) {
        this.width = width;
        this.height = height;
        // The size is converted to pixels with the display metrics, so the same sp value matches
        // the preview's size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        // Centre alignment makes the x given to drawText the middle of each line, which is why
        // draw passes width / 2.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Lays out only once; later draws reuse the cached lines until refresh is called.
        if (lines == null) {
            refresh();
        }
        // save and restore keep the sticker's matrix from affecting whatever the canvas draws
        // next.
        canvas.save();
        canvas.concat(getMatrix());
        float lineHeight = paint.getFontSpacing();
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], width / 2f, firstBaseline + i * lineHeight, paint);
        }
        canvas.restore();
    }

    /**
     * Splits the text into lines and centres the block vertically in the box.
     */
    public void refresh() {
        // split drops trailing empty strings, so "a\n" gives one line while "a\n\nb" keeps the
        // empty middle line; null text gives no lines, and draw then draws nothing.
        lines = text == null ? new String[0] : text.split("\n");
        // Example: height 100, two lines, font spacing 30 and ascent -24 give (100 - 60) / 2 + 24
        // = 44, so the baselines are 44 and 74 and the block has 20 pixels above and below.
        firstBaseline = (height - lines.length * paint.getFontSpacing()) / 2f - paint.ascent();
    }

    public void update() {
        refresh();
    }

    public void updateLayout() {
        refresh();
    }

    public void applyShadow() {
        refresh();
    }

    @Override
    public int getWidth() {
        return (int) width;
    }

    @Override
    public int getHeight() {
        return (int) height;
    }

    public void setSize(float width, float height) {
        // Does not call refresh, so the vertical centring follows the new height only after
        // refresh runs.
        this.width = width;
        this.height = height;
    }

    public void resize(float width, float height) {
        setSize(width, height);
    }

    public void setTextBounds(float width, float height) {
        setSize(width, height);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setZOrder(int color) {
        setTextColor(color);
    }

    public void setColor(int color) {
        setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    public void setStyle(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    public FrameInfo getFrameInfo() {
        return frameInfo;
    }

    public FrameInfo getInfo() {
        return frameInfo;
    }

    public FrameInfo getTextInfo() {
        return frameInfo;
    }

    public FrameInfo toFrameInfo() {
        return frameInfo;
    }

    public void setFrameInfo(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
    }

    public void applyFrameInfo(FrameInfo frameInfo) {
        setFrameInfo(frameInfo);
    }

    public void setInfo(FrameInfo frameInfo) {
        setFrameInfo(frameInfo);
    }

    public void setTextInfo(FrameInfo frameInfo) {
        setFrameInfo(frameInfo);
    }
}
