/*
 * Receives the result of uploading the cropped avatar file. On success it chains a ChatGroupTasks
 * contact update for the class with the full media url, and gives the update task an
 * AvatarUploadResultListener that reaches the fragment and the dialog through this object. On
 * error it closes the dialog and shows a failure toast. The dialog stays open across both tasks
 * until one of these ends the flow.
 */
package com.sytalor.im.classes;

import android.app.Dialog;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;

import org.json.JSONObject;

class ClassAvatarUploadCallback implements ResultListener {
    final ClassInfoFragment classInfoFragment;
    final String url;
    final Dialog dialog;

    ClassAvatarUploadCallback(ClassInfoFragment classInfoFragment, String url, Dialog dialog) {
        this.classInfoFragment = classInfoFragment;
        this.url = url;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject result) {
        ChatGroupTasks.ContactUpdateTask updateTask = new ChatGroupTasks.ContactUpdateTask(classInfoFragment.classId, url, true);
        updateTask.setListener(new AvatarUploadResultListener(this));

        TaskExecutor.execute(updateTask);
    }

    @Override
    public void onError(Exception e) {
        classInfoFragment.activity.dismissDialog(dialog);
        ActivityNavigator.showToast(R.string.update_fail);
    }

    /**
     * Upload progress is ignored, and no progress is shown in the dialog.
     */
    @Override
    public void onProgress(String key, double percent) {

    }
}
