package com.belrevan.models;

/**
 * A text font: a file under assets/fonts, as R.array.fontFile names it.
 */
public class Font {
    private String file;

    public Font(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
