/*
 * Background task that fetches the SMS limit for the activity's class into msgCount, then posts
 * ShowClassLeftCountRunnable on msgLeft so that the label is written on the UI thread.
 */
package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;

class LoadClassLeftCountTask extends BaseTask {
    /**
     * Package-visible so that ShowClassLeftCountRunnable can read msgCount and msgLeft.
     */
    final PublishClassStateActivity activity;

    LoadClassLeftCountTask(PublishClassStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.msgCount = ClassStateApi.getSmsLimit(activity.classInfo.getClassId());
        activity.msgLeft.post(new ShowClassLeftCountRunnable(this));
    }
}
