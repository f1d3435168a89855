package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

// 加载信息task
class ClassLoadTask extends BaseTask {

	final ClassSettingActivity activity;
	final String content;

	ClassLoadTask(ClassSettingActivity activity, String content) {
		this.activity = activity;
		this.content = content;
	}

	@Override
	public void execute() {
		// classInfo is assigned before message 1 is sent, so the handler reads the freshly loaded
		// value.
		activity.classInfo = ImDao.getClassInfo(content);
		activity.handler.sendEmptyMessage(1);
	}
}
