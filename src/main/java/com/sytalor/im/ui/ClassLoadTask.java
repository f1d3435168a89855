package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

// 加载信息task
class ClassLoadTask extends BaseTask {

	final ClassSettingActivity activity;
	final String classId;

	ClassLoadTask(ClassSettingActivity activity, String classId) {
		this.activity = activity;
		this.classId = classId;
	}

	@Override
	public void execute() {
		// classInfo is assigned before WHAT_SHOW_INFO is sent, so the handler reads the freshly loaded
		// value.
		activity.classInfo = ImDao.getClassInfo(classId);
		activity.handler.sendEmptyMessage(ClassSettingActivity.WHAT_SHOW_INFO);
	}
}
