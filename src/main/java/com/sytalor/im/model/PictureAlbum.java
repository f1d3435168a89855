/*
 * Photo album entry holding a name, an id, a cover Uri, a selection flag and a mutable list of
 * PictureItem.
 */
package com.sytalor.im.model;

import android.net.Uri;

import java.util.ArrayList;

public class PictureAlbum {
    private String mAlbumName;
    private String mAlbumId;
    /**
     * Starts as an empty list, so addPictureItem works without a prior setPictureItems call.
     */
    private ArrayList<PictureItem> mPictureItems = new ArrayList<PictureItem>();
    private boolean isSelected;

    private Uri mCoverUri;

    public ArrayList<PictureItem> getPictureItems() {
        return mPictureItems;
    }

    /**
     * Keeps the given list object itself, so later addPictureItem calls append to the caller's
     * list. A null argument makes the next addPictureItem throw NullPointerException.
     */
    public void setPictureItems(ArrayList<PictureItem> mPictureItems) {
        this.mPictureItems = mPictureItems;
    }

    public void addPictureItem(PictureItem item) {
        mPictureItems.add(item);
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String mAlbumName) {
        this.mAlbumName = mAlbumName;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Uri getCoverUri() {
        return mCoverUri;
    }

    public void setCoverUri(Uri mCoverUri) {
        this.mCoverUri = mCoverUri;
    }
}
