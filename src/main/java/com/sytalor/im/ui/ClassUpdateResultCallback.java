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
    public void onContactUpdated(String avatarUrl, boolean flag, boolean updated) {
        // The dialog is dismissed on every outcome. flag is not checked; only updated picks the
        // toast or the avatar refresh.
        parent.activity.dismissDialog(parent.dialog);
        if (!updated) {
            ActivityNavigator.showToast(R.string.update_fail);
        } else {
            // 刷新头像
            String url = avatarUrl + ImageSizeUtil.getSizeSuffix(parent.activity.avatarSize);
            ImageUtils.showImageWithDefault(url, parent.activity.avatarView, R.drawable.avatar_class_r);
        }
    }
}
