/*
 * Runs as the last step of a class avatar change. When the contact update task reports back, it
 * closes the progress dialog held by ClassAvatarUploadCallback. On failure it shows a toast and
 * stops. On success it loads the new image into the fragment's avatar view, with the class default
 * drawable as fallback.
 */
package com.sytalor.im.classes;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.util.ActivityNavigator;

class AvatarUploadResultListener implements ChatGroupTasks.ContactUpdateTask.ContactUpdateListener {
    final ClassAvatarUploadCallback parent;

    AvatarUploadResultListener(ClassAvatarUploadCallback classAvatarUploadCallback) {
        this.parent = classAvatarUploadCallback;
    }

    @Override
    public void onContactUpdated(String imageUrl, boolean isAvatar, boolean success) {

        parent.classInfoFragment.activity.dismissDialog(parent.dialog);
        if (!success) {
            ActivityNavigator.showToast(R.string.update_fail);
            return;
        }

        // avatarSize is the fragment field set in onViewCreated from the 60dp dimension, so the
        // requested image matches the shown view rather than the 46dp crop size.
        ImageUtils.showImageWithDefault(imageUrl + ImageSizeUtil.getSizeSuffix(parent.classInfoFragment.avatarSize),
                parent.classInfoFragment.avatarView, R.drawable.class_avatar_default);
    }
}
