package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Looks up the class by the value held in classId and signals message 1.
 */
class LoadClassTask extends BaseTask {
	
	final MyselfClassSettingActivity activity;
	
	final String classId;
	
	LoadClassTask(MyselfClassSettingActivity activity,
			String classId) {
		this.activity = activity;
		this.classId = classId;
	}
	
	@Override
	public void execute() {
		activity.classInfo = ImDao.getClassInfo(classId);
		// Assigned before sending, so the handler sees classInfo when message 1 arrives.
		activity.handler.sendEmptyMessage(1);
	}
	
}
