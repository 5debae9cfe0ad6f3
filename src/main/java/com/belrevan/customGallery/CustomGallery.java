package com.belrevan.customGallery;

/**
 * Data model for each row of gridview. Pojo class
 */

public class CustomGallery {
    public String sdcardPath;
    public long timestamp;
    /**
     * Rows start unselected and not failed until code sets these flags.
     */
    public boolean isSeleted = false;
    public int id;
    public boolean failed = false;
}
