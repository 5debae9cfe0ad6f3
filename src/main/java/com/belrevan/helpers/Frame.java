/*
 * Holds one chosen frame: its drawable id, name prefix and number, and whether it is a pattern,
 * with a colour and a texture resource. It also carries a width and height that are given after
 * construction through the setters.
 */
package com.belrevan.helpers;

/**
 * A frame laid over the whole canvas: the drawable <prefix><W>_<H>_<redniBroj> made for one aspect, optionally a
 * pattern frame drawn in a colour or with a texture.
 */
public class Frame {
    private int resId;
    private String prefix;
    private int redniBroj;
    private boolean patern;
    private int color;
    private int textureResource;
    /**
     * Both stay 0 until setFrameWidth and setFrameHeight are called, since the constructor takes
     * no size.
     */
    private int frameWidth;
    private int frameHeight;

    public Frame(int resId, String name, String prefix, String aspect, int redniBroj, boolean patern, int color, int textureResource) {
        this.resId = resId;
        this.prefix = prefix;
        this.redniBroj = redniBroj;
        this.patern = patern;
        this.color = color;
        this.textureResource = textureResource;
    }

    public int getResId() {
        return resId;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getRedniBroj() {
        return redniBroj;
    }

    public boolean isPatern() {
        return patern;
    }

    public int getColor() {
        return color;
    }

    public int getTextureResource() {
        return textureResource;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }
}
