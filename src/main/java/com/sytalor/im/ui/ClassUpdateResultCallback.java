package com.sytalor.im.ui;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.util.ActivityNavigator;

class ClassUpdateResultCallback implements ChatGroupTasks.ContactUpdateTask.ContactUpdateListener {
    final ClassUpdateCallback parent;

    ClassUpdateResultCallback(ClassUpdateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onContactUpdated(String contactId, boolean success, boolean isExists) {
        // The dialog is dismissed on every outcome. success is not checked; only isExists picks
        // the toast or the avatar refresh.
        parent.activity.dismissDialog(parent.dialog);
        if (!isExists) {
            ActivityNavigator.showToast(R.string.update_fail);
        } else {
            // 刷新头像
            String url = contactId + ImageSizeUtil.getSizeSuffix(parent.activity.avatarSize);
            ImageUtils.showImageWithDefault(url, parent.activity.avatarView, R.drawable.avatar_class_r);
        }
    }
}
