package com.belrevan.customComponents;

import java.io.File;

/**
 * This class for photo saving
 */
public abstract class AlbumStorageDirFactory {
    /**
     * Returns the directory where photos for the named album are kept.
     */
    public abstract File getAlbumStorageDir(String albumName);
}
