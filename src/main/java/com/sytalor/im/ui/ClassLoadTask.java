package com.sytalor.im.ui;

import com.sytalor.im.connection.ContactsManager;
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
	public void doWork() {
		// classInfo is assigned before message 1 is sent, so the handler reads the freshly loaded
		// value.
		activity.classInfo = ContactsManager.getClassById(content);
		activity.handler.sendEmptyMessage(1);
	}
}
