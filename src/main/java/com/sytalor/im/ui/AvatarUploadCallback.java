/*
 * Handles the result of an avatar upload. On success it builds the image URL from avatarPath,
 * shows it rounded in the activity's avatar view, starts UpdateAvatarTask with that URL and closes
 * the progress dialog. On error it closes the dialog, prints the stack trace and shows a failure
 * toast. Progress reports are ignored.
 */
package com.sytalor.im.ui;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;

import org.json.JSONObject;

/**
 * 头像上传回调
 */
class AvatarUploadCallback implements ResultListener {
    final PersonalInfoActivity activity;
    /**
     * Path of the uploaded file, appended after the fixed host prefix to form the avatar URL.
     */
    final String avatarPath;

    AvatarUploadCallback(PersonalInfoActivity activity, String avatarPath) {
        this.activity = activity;
        this.avatarPath = avatarPath;
    }

    @Override
    public void onSuccess(JSONObject result) {
        result.optString("name", "");
        String avatarUrl = "http://img.example/" + "/" + avatarPath;
        // Only the displayed image gets the size suffix for avatarSize; UpdateAvatarTask is given
        // the bare URL.
        ImageUtils.showRoundedImage(avatarUrl + ImageSizeUtil.getSizeSuffix(activity.avatarSize), activity.avatarView,
                activity.avatarSize, activity.avatarSize, R.drawable.avatar_person);
        // The update task starts only after the image is shown, and the progress dialog is
        // dismissed last on success.
        activity.new UpdateAvatarTask(avatarUrl).execute(new Integer[]{Integer.valueOf(0)});
        activity.progressDialog.dismiss();
    }

    @Override
    public void onError(Exception exception) {
        // The dialog is dismissed first, so a failed upload does not leave it open.
        activity.progressDialog.dismiss();
        exception.printStackTrace();
        ActivityNavigator.showToast(R.string.update_fail);
    }

    @Override
    public void onProgress(String key, double percent) {
    }
}
