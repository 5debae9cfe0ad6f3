/*
 * Holds the geometry of one face as public mutable fields: pixel size, center, scale, rotation
 * angle, bounding extents and an integer position; the constructor copies each argument unchanged,
 * without validation.
 */
package com.belrevan.helpers.faceSwap;

public class FaceProperties {
    public int width, height;

    public float centerX, centerY;
    public float scaleX, scaleY;
    public float angle;
    public float minX, maxX, minY, maxY;
    public int realPosition;

    public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY, float angle, float minX, float maxX, float minY, float maxY, int realPosition) {
        this.width = width;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.realPosition = realPosition;
    }
}
