/*
 * Holds the settings for one text overlay: the string, font name, fill and outline colors with
 * their own opacities, and the outline width. copy() builds a new object with the same field
 * values, so reassigning the copy's fields leaves the source unchanged.
 */
package com.belrevan.helpers.textHelpers;

public class TextOptions {
    public String text;
    public String font;
    public int textColor;
    public int textOpacity;
    public int outlineColor;
    public int outlineOpacity;
    public float outlineWidth;

    public TextOptions(String text, String font, int textColor, int textOpacity, int outlineColor, int outlineOpacity, float outlineWidth) {
        this.text = text;
        this.font = font;
        this.textColor = textColor;
        this.textOpacity = textOpacity;
        this.outlineColor = outlineColor;
        this.outlineOpacity = outlineOpacity;
        this.outlineWidth = outlineWidth;
    }

    public TextOptions copy() {
        return new TextOptions(text, font, textColor, textOpacity, outlineColor, outlineOpacity, outlineWidth);
    }
}
