/*
 * Sends the inverse of the stored user_phone_show preference to ClassStateApi, then sends empty
 * message 1 to the activity's handler.
 */
package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.UserPrefs;

/**
 * 隐私设置切换手机号显示任务
 */
class PrivacyTogglePhoneTask extends BaseTask {
    final PersonalSettingPrivacyActivity activity;

    PrivacyTogglePhoneTask(PersonalSettingPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // A missing preference counts as false, so in that case the call sends true.
        ClassStateApi.updateShutPhoneFlag(!UserPrefs.getBooleanPref("user_phone_show", false));
        activity.handler.sendEmptyMessage(1);
    }
}
