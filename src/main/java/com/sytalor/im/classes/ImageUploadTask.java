package com.sytalor.im.classes;

import java.io.File;

import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.IoUtils;
import com.sytalor.im.task.UploadTask;

/**
 * Uploads the chosen class image, then asks the server to point the class at it.
 */
class ImageUploadTask
        extends BaseTask {
    final ContactsFragment fragment;
    final String imagePath;

    ImageUploadTask(ContactsFragment fragment, String imagePath) {
        super();
        this.fragment = fragment;
        this.imagePath = imagePath;
    }

    @Override
    public void execute() {
        // The class id, current time and a random number make each key distinct. Repeated uploads
        // for one class therefore do not reuse a key.
        String roomName = fragment.classInfo.getClassId() + System.currentTimeMillis() + Math.random();
        String key = "class/" + ImageSizeUtil.hash(roomName);
        String imageUrl = "http://img.classchat.example/" + key;
        // The chosen image is copied into BitmapCache under the same URL that UploadCallback later
        // sends to the server, and uploaded from there.
        File image = BitmapCache.getInstance().getFile(imageUrl);
        IoUtils.copyFile(new File(imagePath), image);
        new UploadTask(image, key, null, new UploadCallback(this, imageUrl)).execute(new Integer[0]);
    }
}
