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
    final String classId;
    final Dialog dialog;

    ClassUpdateCallback(ClassSettingActivity activity, String classId, Dialog dialog) {
        this.activity = activity;
        this.classId = classId;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Updates from the id currently in classInfo to the classId given to this callback.
        ChatGroupTasks.ContactUpdateTask alertTask = new ChatGroupTasks.ContactUpdateTask(activity.classInfo.getClassId(), classId, true);
        alertTask.setListener(new ClassUpdateResultCallback(this));
        TaskExecutor.execute(alertTask, new String[0]);
    }

    @Override
    public void onProgress(String caption, double prog) {
    }

    @Override
    public void onError(Exception exception) {
        activity.dismissDialog(dialog);
        ActivityNavigator.showToast(R.string.update_fail);
    }
}
