/*
 * Receives the outcome of uploading the class image. On error it dismisses the fragment's progress
 * dialog and shows a failure toast. On success it starts a ContactUpdateTask with the class id,
 * the uploaded URL and the fragment's current isAvatar, and UpdateResultCallback closes the dialog
 * when that task ends. Progress reports are ignored.
 */
package com.sytalor.im.classes;

import org.json.JSONObject;

import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.R;

class UploadCallback implements ResultListener {
    final ImageUploadTask task;
    final String url;

    UploadCallback(ImageUploadTask task, String url) {
        this.task = task;
        this.url = url;
    }

    @Override
    public void onError(Exception e) {
        task.fragment.activity.dismissDialog(task.fragment.progressDialog);
        ActivityNavigator.showToast(R.string.update_fail);
    }

    @Override
    public void onProgress(String key, double progress) {

    }

    @Override
    public void onSuccess(JSONObject json) {
        // 上传图片成功之后修改服务端的头像或背景地址
        ChatGroupTasks.ContactUpdateTask updateTask = new ChatGroupTasks.ContactUpdateTask(task.fragment.classInfo.getClassId(),
                url, task.fragment.isAvatar);
        updateTask.setListener(new UpdateResultCallback(this));
        TaskExecutor.execute(updateTask, new String[0]);
    }
}
