/*
 * UI-thread step of ImageCompressTask that puts the rounded bitmap into the task's imageView,
 * since Android views may be changed only from the thread that owns them.
 */
package com.sytalor.im.ui;

import android.graphics.Bitmap;

class SetCompressedBitmapRunnable implements Runnable {
    private final ImageCompressTask task;
    private final Bitmap bitmap;

    SetCompressedBitmapRunnable(ImageCompressTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.imageView.setImageBitmap(bitmap);
    }
}
