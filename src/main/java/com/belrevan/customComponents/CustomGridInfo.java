/*
 * Mutable holder for one grid item. The collage dialog reads color for palette picks and resource
 * for texture picks. One constructor sets type and objectValue, the other sets id.
 */
package com.belrevan.customComponents;

public class CustomGridInfo {
    public int id;
    public String resourceName;
    public String value;
    public int resource;
    public long timestamp;
    public boolean isSeleted = false;
    public boolean hasColor;
    public int color;
    public int type;
    public int redniBroj;
    public Object objectValue;

    public CustomGridInfo(int type, Object objectValue) {
        this.type = type;
        this.objectValue =objectValue;
    }

    public CustomGridInfo(int id) {
        this.id = id;
    }

}
