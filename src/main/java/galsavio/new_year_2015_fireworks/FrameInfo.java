/*
 * Serializable record of one edited item's layout and style: position, scale, angles, z-order,
 * sizes, colours, opacity, padding, shadow, alpha and font index. A second set of text-named
 * accessors reads and writes the same fields. One object can therefore carry either kind of item,
 * and a change made under one name shows up under the other.
 */
package galsavio.new_year_2015_fireworks;

import java.io.Serializable;

public class FrameInfo implements Serializable {
    private String name;
    /**
     * For text items, xPosition and yPosition hold colour-bar progress values rather than
     * coordinates.
     */
    private int xPosition;
    private int yPosition;

    /**
     * scale doubles as the text shadow offset, so on a text item this value is an offset, not a
     * size factor.
     */
    private float scale;
    /**
     * angle is a float kept apart from the int rotation, which text items reuse as the text size.
     */
    private float angle;
    /**
     * zOrder holds the text colour for text items, so ordering mixed items by it would compare a
     * colour value.
     */
    private int zOrder;
    private int width;
    /**
     * color holds the height for text items, so getColor on a text item returns that height.
     */
    private int color;
    private int borderColor;
    /**
     * opacity and padding carry the shadow dx and dy for text items.
     */
    private float opacity;
    private float padding;
    private float shadowRadius;
    /**
     * For text items this int is the text size; for example, setTextSize(24) makes getRotation()
     * return 24.
     */
    private int rotation;
    /**
     * alpha is separate from opacity; each is stored on its own.
     */
    private float alpha;
    /**
     * Only getFontIndex and setFontIndex touch this field, so no other accessor name overwrites
     * it.
     */
    private int fontIndex;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAngle() {
        return angle;
    }

    public int getZOrder() {
        return zOrder;
    }

    public int getXPosition() {
        return xPosition;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getYPosition() {
        return yPosition;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getPadding() {
        return padding;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getScale() {
        return scale;
    }

    public int getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setXPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setYPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    // The text editors' names for the same fields: text = name, text colour = zOrder, colour-bar
    // progress of text and shadow = xPosition and yPosition, shadow colour = borderColor, shadow
    // offset = scale, shadow dx and dy = opacity and padding, height = color, text size = rotation.
    public String getText() {
        return name;
    }

    /**
     * Writing text replaces name, so a later getName returns the text.
     */
    public void setText(String text) {
        this.name = text;
    }

    public int getTextColor() {
        return zOrder;
    }

    public void setTextColor(int textColor) {
        this.zOrder = textColor;
    }

    public int getTextColorProgress() {
        return xPosition;
    }

    public void setTextColorProgress(int progress) {
        this.xPosition = progress;
    }

    public int getShadowColor() {
        return borderColor;
    }

    public void setShadowColor(int shadowColor) {
        this.borderColor = shadowColor;
    }

    public int getShadowColorProgress() {
        return yPosition;
    }

    public void setShadowColorProgress(int progress) {
        this.yPosition = progress;
    }

    public float getShadowOffset() {
        return scale;
    }

    public void setShadowOffset(float shadowOffset) {
        this.scale = shadowOffset;
    }

    public float getShadowDx() {
        return opacity;
    }

    public void setShadowDx(float shadowDx) {
        this.opacity = shadowDx;
    }

    public float getShadowDy() {
        return padding;
    }

    public void setShadowDy(float shadowDy) {
        this.padding = shadowDy;
    }

    public int getHeight() {
        return color;
    }

    public void setHeight(int height) {
        this.color = height;
    }

    public int getTextSize() {
        return rotation;
    }

    public void setTextSize(int textSize) {
        this.rotation = textSize;
    }

    /**
     * Kept apart from width, which the Echo and background editors use for the sticker width.
     */
    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }
}
