/*
 * Background task that loads the class info for classId. It looks in the local database first and
 * falls back to the network when the class is missing and a connection exists. It then signals the
 * activity's handler.
 */
package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image3.NetworkUtil;

class LoadContactsTask extends BaseTask {
    final AddContactsActivity activity;

    LoadContactsTask(AddContactsActivity addContactsActivity) {
        super();
        this.activity = addContactsActivity;
    }

    @Override
    public void execute() {
        activity.classInfo = ImDao.getClassInfo(activity.classId);
        // 如果没找到，尝试从网络获取
        if (activity.classInfo == null && NetworkUtil.isNetworkAvailable()) {
            try {
                // A fetch failure is only printed; classInfo then stays null.
                activity.classInfo = ClassApi.fetchClass(activity.classId);
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }
        // Message 1 is sent on every path, so the handler must cope with a null classInfo.
        activity.handler.obtainMessage(1).sendToTarget();
    }
}
