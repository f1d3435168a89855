/*
 * Closes the album popup when clicked, but only while its stub is VISIBLE; clicks while it is
 * hidden or gone do nothing.
 */
package com.sytalor.im.ui;

import android.view.View;

/**
 * 相册面板切换监听器
 */
class AlbumPanelToggleListener implements View.OnClickListener {
    final PicturePickActivity activity;

    AlbumPanelToggleListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.albumViewStub.getVisibility() == View.VISIBLE) {
            this.activity.hideAlbumPopup();
        }
    }
}
