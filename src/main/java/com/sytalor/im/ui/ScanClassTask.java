/*
 * Background task that looks up a class from a scanned code. It uses classId when one is set, and
 * otherwise the scanned qrText. It also checks whether the class is already stored locally. The
 * result goes to the handler as message 1, and an SDK error goes as message 2 with its text.
 */
package com.sytalor.im.ui;

import android.os.Message;
import android.text.TextUtils;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

/**
 * 根据班级ID获取班级
 * 
 */
class ScanClassTask extends BaseTask {

    final ScanClassResultActivity activity;

    ScanClassTask(ScanClassResultActivity scanClassResultActivity) {
        super();
        this.activity = scanClassResultActivity;
    }

    @Override
    public void execute() {
        try {
            IMClass imClass;
            // A non-empty classId takes priority; qrText is only used when classId is null or
            // empty.
            if (!TextUtils.isEmpty(activity.classId)) {
                // 从网络获取班级
                imClass = ClassApi.fetchClass(activity.classId);
            } else {
                imClass = ClassApi.findClassByMixkey(activity.qrText);
            }
            if (imClass != null) {
                // alreadyJoined is only set when a class is found, so a null result leaves its
                // earlier value.
                activity.alreadyJoined = ImDao.hasClass(imClass.getClassId());
            }
            // Message 1 is sent even when imClass is null, so the handler must check obj.
            Message msg = activity.handler.obtainMessage(1);
            msg.obj = imClass;
            msg.sendToTarget();
        } catch (SdkException e) {
            // Message 2 carries only the exception message, which may be null.
            Message msg = activity.handler.obtainMessage(2);
            msg.obj = e.getMessage();
            msg.sendToTarget();
        }
    }
}
