/*
 * Handles a tap on an album in the album list. It marks only that album as selected in the shared
 * static albums list and switches the picture adapter to it. It then records the album's index and
 * name on the activity, shows the name in both label views and closes the popup.
 */
package com.sytalor.im.ui;

import com.sytalor.im.adapter.PictureAlbumAdapter;
import com.sytalor.im.model.PictureAlbum;

/**
 * 相册选择监听器
 */
class AlbumSelectListener implements PictureAlbumAdapter.OnAlbumClickListener {
    final PicturePickActivity activity;

    AlbumSelectListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAlbumClick(int index) {
        int i = 0;
        // Every album is set, so exactly one ends up selected; for index 2 in a list of four, only
        // the third album gets true.
        for (PictureAlbum album : PicturePickActivity.albums) {
            album.setIsSelected(index == i);
            i++;
        }

        // The adapter switches album before notifyDataSetChanged redraws it.
        this.activity.pictureAdapter.selectAlbum(index);
        this.activity.selectedAlbumIndex = index;
        this.activity.pictureAdapter.notifyDataSetChanged();
        // The album name doubles as selectedAlbumId; index must lie within albums or get throws.
        this.activity.selectedAlbumId = PicturePickActivity.albums.get(index).getAlbumName();
        this.activity.albumNameText.setText(this.activity.selectedAlbumId);
        this.activity.titleText.setText(this.activity.selectedAlbumId);
        this.activity.hideAlbumPopup();
    }
}
