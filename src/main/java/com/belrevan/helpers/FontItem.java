/*
 * Pairs a display name and id with a Typeface: "normal", "bold" and "italic" pick that style of
 * the default family, and any other value is loaded as an asset file under fonts/.
 */
package com.belrevan.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontItem {

    public int itemId;
    public String itemName;
    public String font;
    public Typeface typeface;

    public FontItem(int itemId, String itemName, String font, Context context) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.font = font;

        // font must not be null, since equals is called on it.
        if (this.font.equals("normal")) {
            this.typeface = Typeface.create((Typeface) null, Typeface.NORMAL);
        } else {
            if (this.font.equals("bold")) {
                this.typeface = Typeface.create((Typeface) null, Typeface.BOLD);
            } else {
                if (this.font.equals("italic")) {
                    this.typeface = Typeface.create((Typeface) null, Typeface.ITALIC);
                } else {
                    // For example, font "title.ttf" loads assets/fonts/title.ttf; createFromAsset
                    // throws if the file is missing.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
                }
            }
        }
    }
}
