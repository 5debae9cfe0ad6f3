/*
 * Callback with a single no-argument setWallpaper method that implementers supply.
 */
package com.belrevan.interfaces;

public interface WallpaperInterface {
    public void setWallpaper();
}
