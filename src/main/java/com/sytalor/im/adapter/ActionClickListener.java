/*
 * Forwards a click on the take-photo cell to the owning PictureSelectAdapter's takePhotoListener,
 * and does nothing while that listener is null.
 */
package com.sytalor.im.adapter;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final PictureSelectAdapter owner;

    ActionClickListener(PictureSelectAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(View v) {
        if (owner.takePhotoListener != null) {
            owner.takePhotoListener.onTakePhotoClick();
        }
    }
}
