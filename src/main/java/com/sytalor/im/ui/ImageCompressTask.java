/*
 * Upload-queue job for one picked image. It decodes the file at path, sampled down to the
 * activity's thumbSize, rounds its corners and runs compressAttachment for the item. It then posts
 * the rounded bitmap to publishView's thread, where SetCompressedBitmapRunnable sets it on
 * imageView.
 */
package com.sytalor.im.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sytalor.im.connection.UploadQueue;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.sdk.image.RoundedRectImageHandler;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.view.IMPublishImageView;

/**
 * Image Compress Task
 */
class ImageCompressTask implements UploadQueue.UploadTask {
    private final PublishAllStateActivity activity;
    private final String path;
    private final AttachmentItem item;
    private final IMPublishImageView publishView;
    /**
     * Package-visible so that SetCompressedBitmapRunnable can reach the view.
     */
    final ImageView imageView;

    ImageCompressTask(PublishAllStateActivity activity, String path, AttachmentItem item, IMPublishImageView publishView, ImageView imageView) {
        this.activity = activity;
        this.path = path;
        this.item = item;
        this.publishView = publishView;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageUtils.decodeFileSampled(path, activity.thumbSize, activity.thumbSize);
        // A failed decode ends the job here, so compressAttachment is not called for this item
        // either.
        if (bitmap == null) {
            return;
        }
        final Bitmap cornerBitmap = RoundedRectImageHandler.roundCorners(bitmap);
        // roundCorners may return its input unchanged. The source is recycled only when a separate
        // bitmap came back, because recycling the returned one would leave nothing to display.
        if (bitmap != cornerBitmap) {
            bitmap.recycle();
        }
        activity.compressAttachment(item);
        publishView.post(new SetCompressedBitmapRunnable(this, cornerBitmap));
    }
}
