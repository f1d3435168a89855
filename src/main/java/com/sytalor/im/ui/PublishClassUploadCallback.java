/*
 * Upload outcome listener for one image on the class publish screen. key is the image's entry in
 * uploadingPaths, and imageView is the view that is dropped if the upload fails. The failure path
 * clears the pending key, shows a toast, removes the view and shows the add-image button again.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.IMPublishImageView;

class PublishClassUploadCallback implements IMPublishImageView.PublishListener {
    private final PublishClassStateActivity activity;
    private final String key;
    private final View removeButton;
    private final IMPublishImageView imageView;

    PublishClassUploadCallback(PublishClassStateActivity activity, String key, View removeButton, IMPublishImageView imageView) {
        this.activity = activity;
        this.key = key;
        this.removeButton = removeButton;
        this.imageView = imageView;
    }

    @Override
    public void onComplete(String url) {
        // Moves the image from pending to uploaded, then reveals its remove button.
        activity.uploadingPaths.remove(key);
        activity.imagePaths.add(url);
        removeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailed() {
        // On both outcomes the key leaves uploadingPaths, so a finished upload, good or failed, no
        // longer counts as pending.
        activity.uploadingPaths.remove(key);
        ActivityNavigator.showToast("上传失败请重新上传");

        activity.uploadingPaths.remove(key);
        // removeViewInLayout does not trigger a layout pass itself, so requestLayout and
        // invalidate follow to redraw the strip without the image.
        activity.imageContainer.removeViewInLayout(imageView);
        activity.imageContainer.requestLayout();
        activity.imageContainer.invalidate();
        // The add-image button is shown again because the strip now holds one image fewer.
        activity.findViewById(R.id.btn_publish_image).setVisibility(View.VISIBLE);
    }
}
