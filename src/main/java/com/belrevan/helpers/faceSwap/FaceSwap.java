/*
 * Keeps image state shared by all callers in one process-wide instance: the final and background
 * bitmaps, face bitmaps with their matching properties, and tutorial flags. clearAllFaces frees
 * face bitmaps and empties both lists. getMaskBorder scans a bitmap's alpha channel column by
 * column to bound its first opaque region, storing and returning the result.
 */
package com.belrevan.helpers.faceSwap;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

public class FaceSwap {
    /**
     * Created when the class loads and the constructor is private, so getInstance always returns
     * this same object.
     */
    private static FaceSwap ourInstance = new FaceSwap();

    public boolean showTutorial = true, showZoomTutorial = true;
    public int[] maskBorder = new int[4];
    public Bitmap finalImage;
    public Bitmap backgroundImage;
    public ArrayList<Bitmap> allFaces = new ArrayList<>();
    public ArrayList<FaceProperties> faceProperties = new ArrayList<FaceProperties>();

    public static FaceSwap getInstance() {
        return ourInstance;
    }

    private FaceSwap() {
    }

    public void clearAllFaces() {

        if (allFaces != null) {
            for (int i = 0; i < allFaces.size(); i++) {
                if (allFaces.get(i) != null)
                    allFaces.get(i).recycle();
            }
            allFaces.clear();
        }

        if (faceProperties != null)
            faceProperties.clear();
    }

    // Bounds of the non-transparent area: {left, top, right, bottom}.
    // The scan stops at the first fully transparent column after the mask starts.
    public int[] getMaskBorder(Bitmap bitmap) {

        // A fresh array per call keeps arrays returned earlier unchanged; null input yields all
        // zeros.
        maskBorder = new int[4];
        if (bitmap == null)
            return maskBorder;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // If no pixel is opaque, these never change and the result is {0, height, width - 1, 0}.
        int minY = height;
        int maxY = 0;
        boolean startX = false;

        for (int i = 0; i < width; i++) {
            boolean nothingTop = true;
            for (int j = 0; j < height; j++) {
                int pos = j * width + i;
                if (Color.alpha(pixels[pos]) > 0) {

                    if (!startX) {
                        maskBorder[0] = i;
                        startX = true;
                    }

                    if (j < minY)
                        minY = j;

                    if (j > maxY)
                        maxY = j;


                    nothingTop = false;
                }
            }

            // Example: width 10, opaque columns 2 to 4, column 5 empty gives left 2, right 4;
            // opaque columns after 5 are ignored.
            if (nothingTop && startX) {
                maskBorder[1] = minY;
                maskBorder[2] = i - 1;
                maskBorder[3] = maxY;
                return maskBorder;
            }
        }

        // Reached when no empty column follows the mask, so it extends to the last column.
        maskBorder[1] = minY;
        maskBorder[2] = width - 1;
        maskBorder[3] = maxY;
        return maskBorder;
    }
}
