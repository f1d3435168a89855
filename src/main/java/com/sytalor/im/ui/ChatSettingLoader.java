package com.sytalor.im.ui;

import android.text.TextUtils;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Reads the chat schedule as four strings: an enabled flag, colon-separated day numbers, a start
 * "HH:mm" and an end "HH:mm". It posts MSG_REFRESH once the fields are filled in, or MSG_LOAD_ERROR
 * when no schedule is returned.
 */
class ChatSettingLoader extends BaseTask{

	final ChatSettingActivity activity;
	
	ChatSettingLoader(ChatSettingActivity settingActivity) {
		activity = settingActivity;
	}
	
	@Override
	public void execute() {
		String[] settings = ClassStateApi.getChatSchedule();
		if(settings!= null) {
			activity.enabled = "1".equals(settings[0]);
			String[] days = settings[1].split(":");
			for(String day : days) {
				// Empty segments are skipped, so "1::3" yields days 1 and 3.
				if(!TextUtils.isEmpty(day)) activity.selectedDays.add(Integer.parseInt(day));
			}
			activity.startTime = settings[2].split(":");
			activity.endTime = settings[3].split(":");
			activity.handler.sendEmptyMessage(ChatSettingActivity.MSG_REFRESH);
		}
		else {
			activity.handler.sendEmptyMessage(ChatSettingActivity.MSG_LOAD_ERROR);
		}
	}

}
