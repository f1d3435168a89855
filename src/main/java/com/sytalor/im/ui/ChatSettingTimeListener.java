package com.sytalor.im.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.sytalor.im.util.ActivityNavigator;

/**
 * Checks a picked start time against the current end time. Only a valid time is stored, and then
 * the screen refreshes with MSG_REFRESH.
 */
class ChatSettingTimeListener implements TimePickerDialog.OnTimeSetListener {

	final ChatSettingActivity activity;
	
	ChatSettingTimeListener(ChatSettingActivity settingActivity) {
		activity = settingActivity;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		int endHour = Integer.parseInt(activity.endTime[0]);
		int endMinute = Integer.parseInt(activity.endTime[1]);
		if(hourOfDay < 6) {
			ActivityNavigator.showToast("起始时间最小设置时间为6时");
		}
		else if(hourOfDay > endHour) {
			ActivityNavigator.showToast("起始时间必须小于截至时间30分钟");
		}
		else {
			// Only reached when the start hour is at most the end hour. A start in the same hour
			// but at a later minute is still rejected: an end of 08:30 and a start of 08:45 give
			// 510 - 525 = -15. Equal times, or a gap under 30 minutes, are rejected as well.
			if( ((endHour * 60 + endMinute) - (hourOfDay * 60 + minute)) < 30) {
				ActivityNavigator.showToast("起始时间必须小于截至时间30分钟");
			}
			else {
				activity.startTime[0] = ChatSettingActivity.formatTwoDigits(hourOfDay);
				activity.startTime[1] = ChatSettingActivity.formatTwoDigits(minute);
				activity.changed = true;
				activity.handler.sendEmptyMessage(ChatSettingActivity.MSG_REFRESH);
			}
		}
	}

}
