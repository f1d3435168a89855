/*
 * Opens the picture preview screen for a tapped picture. It passes the picture's position, preview
 * type 1 and the selected album index, and waits for a result with request code 108.
 */
package com.sytalor.im.ui;

import android.content.Intent;

import com.sytalor.im.adapter.PictureSelectAdapter;
import com.sytalor.im.model.PictureItem;

/**
 * 图片项点击监听器
 */
class PictureItemClickListener implements PictureSelectAdapter.OnPictureClickListener {
    final PicturePickActivity activity;

    PictureItemClickListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureClick(PictureItem picture, int index) {
        Intent intent = new Intent(this.activity, ShowAlbumPictureActivity.class);
        intent.putExtra("position", index);
        intent.putExtra("PreviewType", 1);
        // Taken from selectedAlbumIndex, which AlbumSelectListener updates on each album tap.
        intent.putExtra("AlbumPosition", this.activity.selectedAlbumIndex);
        this.activity.startActivityForResult(intent, 108);
    }
}
