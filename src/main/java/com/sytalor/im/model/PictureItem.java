package com.sytalor.im.model;

import android.net.Uri;

/**
 * One cell of the picture picker. Type 1 is the "take photo" cell, which has no image; pictures
 * are type 2, the type a new item has.
 */
public class PictureItem {
    private String name;
    private String imagePath;
    private Uri photoUri;
    private int type = 2;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
