/*
 * Forwards a tap on the take-photo cell of the picture grid to the activity's openCamera.
 */
package com.sytalor.im.ui;

import com.sytalor.im.adapter.PictureSelectAdapter;

/**
 * 拍照监听器
 */
class PictureRefreshListener implements PictureSelectAdapter.OnTakePhotoListener {
    final PicturePickActivity activity;

    PictureRefreshListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTakePhotoClick() {
        this.activity.openCamera();
    }
}
