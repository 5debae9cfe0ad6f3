/*
 * Passes every broadcast it receives to the WallpaperInterface given at construction by calling
 * setWallpaper, without reading the intent. Which broadcasts arrive is decided only where the
 * receiver is registered.
 */
package com.belrevan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevan.interfaces.WallpaperInterface;

public class WallpaperBroadcastReceiver extends BroadcastReceiver {

    private final WallpaperInterface wallpaperInterface;

    public WallpaperBroadcastReceiver(WallpaperInterface wallpaperInterface) {
        this.wallpaperInterface = wallpaperInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        wallpaperInterface.setWallpaper();
    }
}
