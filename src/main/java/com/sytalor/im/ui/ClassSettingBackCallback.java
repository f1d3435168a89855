/*
 * Exit-class callback that goes back from the class settings screen only when onSuccess reports
 * true; false leaves the screen open.
 */
package com.sytalor.im.ui;

import com.sytalor.im.task.ExitClassTask;

/**
 * 退出班级回调函数
 * 
 */
class ClassSettingBackCallback implements ExitClassTask.ExitClassCallback {
	final ClassSettingActivity activity;

	ClassSettingBackCallback(ClassSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(boolean exist) {
		if (exist) {
			activity.onBackPressed();
		}
	}
}
