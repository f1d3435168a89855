package com.sytalor.im.classes;

import java.io.File;

import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.task.UploadTask;

/**
 * Uploads the chosen class image, then asks the server to point the class at it.
 */
class ImageUploadTask
        extends BaseTask {
    final ContactsFragment fragment;

    ImageUploadTask(ContactsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        // The class id, current time and a random number make each key distinct. Repeated uploads
        // for one class therefore do not reuse a key.
        String roomName = fragment.classInfo.getClassId() + System.currentTimeMillis() + Math.random();
        String key = "class/" + ImageSizeUtil.hash(roomName);
        String imageUrl = "http://img.classchat.example/" + key;
        // The file is looked up in BitmapCache by the same URL that UploadCallback later sends to
        // the server.
        File image = BitmapCache.getInstance().getFile(imageUrl);
        new UploadTask(image, key, null, new UploadCallback(this, imageUrl)).execute(new Integer[0]);
    }
}
