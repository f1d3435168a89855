/*
 * Removes one image from the parent publish screen. It drops the image's URL from imagePaths and
 * its key from uploadingPaths, so the image is gone whether it was uploaded or still pending. It
 * then removes the view and shows the add-image button again.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.view.IMPublishImageView;

class RemoveParentImageListener implements View.OnClickListener {
    private final PublishParentStateActivity activity;
    private final IMPublishImageView imageView;
    private final String imageKey;

    RemoveParentImageListener(PublishParentStateActivity activity, IMPublishImageView imageView, String imageKey) {
        this.activity = activity;
        this.imageView = imageView;
        this.imageKey = imageKey;
    }

    @Override
    public void onClick(View v) {
        activity.imagePaths.remove(imageView.imageUrl);
        activity.uploadingPaths.remove(imageKey);
        activity.imageContainer.removeViewInLayout(imageView);
        activity.imageContainer.requestLayout();
        // removeViewInLayout requests no layout itself, so requestLayout and invalidate make the
        // strip redraw.
        activity.imageContainer.invalidate();
        activity.findViewById(R.id.btn_publish_image).setVisibility(View.VISIBLE);
    }
}
