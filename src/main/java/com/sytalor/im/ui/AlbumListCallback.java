/*
 * Receives the album list from AlbumLoadTask and hands it to the activity for display, unless the
 * activity is finishing or the list is null.
 */
package com.sytalor.im.ui;

import com.sytalor.im.model.PictureAlbum;

import java.util.ArrayList;

/**
 * 相册列表回调类
 */
class AlbumListCallback implements PicturePickActivity.AlbumLoadTask.AlbumLoadListener {
    final PicturePickActivity activity;

    AlbumListCallback(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumsLoaded(ArrayList<PictureAlbum> albums) {
        // Both cases are dropped silently, so showAlbums never receives null.
        if ((this.activity.isFinishing()) || (albums == null)) {
            return;
        }
        this.activity.showAlbums(albums);
    }
}
