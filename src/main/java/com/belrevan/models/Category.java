package com.belrevan.models;

/**
 * One entry of the CategoryDialog list: stickers, frames or backgrounds.
 */
public class Category {

    private int id;
    private int imgResID;
    private String name;

    public Category(int id, int imgResID, String name) {
        this.id = id;
        this.imgResID = imgResID;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getName() {
        return name;
    }
}
