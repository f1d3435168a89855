/*
 * First step of a class avatar change. On success it starts a ContactUpdateTask for the class with
 * avatarUrl, and ClassUpdateResultCallback handles that task's result. On error it dismisses the
 * progress dialog and shows the failure toast.
 */
package com.sytalor.im.ui;

import android.app.Dialog;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;

import org.json.JSONObject;

/**
 * 修改班级回调
 *
 */
class ClassUpdateCallback implements ResultListener {
    final ClassSettingActivity activity;
    final String avatarUrl;
    /**
     * The dialog stays open across both steps, and whichever step ends the chain dismisses it.
     */
    final Dialog dialog;

    ClassUpdateCallback(ClassSettingActivity activity, String avatarUrl, Dialog dialog) {
        this.activity = activity;
        this.avatarUrl = avatarUrl;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Stores avatarUrl as the image of the class in classInfo.
        ChatGroupTasks.ContactUpdateTask updateTask = new ChatGroupTasks.ContactUpdateTask(activity.classInfo.getClassId(), avatarUrl, true);
        updateTask.setListener(new ClassUpdateResultCallback(this));
        TaskExecutor.execute(updateTask, new String[0]);
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void onProgress(String caption, double prog) {
    }

    @Override
    public void onError(Exception exception) {
        activity.dismissDialog(dialog);
        ActivityNavigator.showToast(R.string.update_fail);
    }
}
