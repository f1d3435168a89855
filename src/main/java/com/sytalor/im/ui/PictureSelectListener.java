/*
 * Keeps the shared static selectedItems list in step with a picture's checked state. It enforces
 * the remainingCount limit, then updates the confirm control.
 */
package com.sytalor.im.ui;

import com.sytalor.im.adapter.PictureSelectAdapter;
import com.sytalor.im.model.PictureItem;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 图片选择监听器
 */
class PictureSelectListener implements PictureSelectAdapter.OnPictureSelectedListener {
    final PicturePickActivity activity;

    PictureSelectListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureSelected(PictureItem picture, int index) {
        if (picture.isSelected()) {
            // At the limit the new check is undone; with remainingCount 3 and three pictures
            // already chosen, a fourth is unchecked, redrawn and reported by a toast.
            if (PicturePickActivity.selectedItems.size() >= this.activity.remainingCount) {
                picture.setSelected(false);
                if (this.activity.pictureAdapter != null) {
                    this.activity.pictureAdapter.notifyItemChanged(index);
                    ActivityNavigator.showToast("你最多只能选择" + this.activity.remainingCount + "张图");
                }
            } else {
                PicturePickActivity.selectedItems.add(picture);
            }
        } else {
            // Unchecking a picture removes it from the shared list.
            PicturePickActivity.selectedItems.remove(picture);
        }
        // Runs on every path, including a rejected selection.
        this.activity.updateConfirmState();
    }
}
