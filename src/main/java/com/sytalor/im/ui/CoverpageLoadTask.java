/*
 * Startup background task whose only work is asking ClassApi to push invite notices.
 */
package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 加载初始化数据
 * 
 */
class CoverpageLoadTask extends BaseTask {
    final CoverpageActivity.InitTask parent;

    CoverpageLoadTask(CoverpageActivity.InitTask parent) {
        this.parent = parent;
    }

    @Override
    public void execute() {
        ClassApi.pushInviteNotices();
    }
}
