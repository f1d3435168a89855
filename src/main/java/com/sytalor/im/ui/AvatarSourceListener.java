/*
 * Acts on the choice made in the avatar source dialog. Item 0 opens the camera with a new output
 * file path kept on the activity, and any other item opens the album.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.Toaster;

import java.util.Date;

/**
 * 头像来源选择监听器
 */
class AvatarSourceListener implements DialogInterface.OnClickListener {
    final PersonalInfoActivity activity;

    AvatarSourceListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The user id plus the current time in milliseconds keeps each capture name distinct;
            // user 42 at time 1000 gives 42_1000.jpg.
            String cacheFileName = activity.userId + "_" + new Date().getTime() + ".jpg";
            // Stored on the activity before the camera starts, and the same path is passed to
            // openCamera.
            activity.capturedImagePath = CacheManager.getMessageCacheDir() + cacheFileName;
            Toaster.openCamera(activity, activity.capturedImagePath);
        } else {
            Toaster.openAlbum(activity);
        }
    }
}
