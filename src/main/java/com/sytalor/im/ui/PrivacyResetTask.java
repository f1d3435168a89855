/*
 * Fetches the phone-privacy flag through ClassStateApi, then sends empty message 1 to the
 * activity's handler so the screen can refresh.
 */
package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 获取隐私设置任务
 */
class PrivacyResetTask extends BaseTask {
    final PersonalSettingPrivacyActivity activity;

    PrivacyResetTask(PersonalSettingPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        ClassStateApi.fetchShutPhoneFlag();
        activity.handler.sendEmptyMessage(1);
    }
}
