/*
 * Checks an end time picked in a time picker against the activity's start time and shows a toast
 * instead when it is not at least 30 minutes later. Accepted values are stored as two-digit
 * strings, the activity is marked changed, and a refresh message is posted to its handler.
 */
package com.sytalor.im.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.sytalor.im.util.ActivityNavigator;

class ChatTimePickListener implements TimePickerDialog.OnTimeSetListener {
	final ChatSettingActivity activity;

	ChatTimePickListener(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		int startHour = Integer.parseInt(activity.startTime[0]);
		int startMinute = Integer.parseInt(activity.startTime[1]);
		if (hourOfDay < startHour) {
			ActivityNavigator.showToast("截至时间必须大于起始时间30分钟");
			return;
		}
		if (hourOfDay >= 24) {
			ActivityNavigator.showToast("截至时间必须小于24时");
			return;
		}
		// Both times become minutes since midnight. For example, a start of 08:45 is 525 and an
		// end of 09:10 is 550, so diff is 25 and the choice is rejected.
		int start = startHour * 60 + startMinute;
		int end = hourOfDay * 60 + minute;
		int diff = end - start;
		if (diff < 30) {
			ActivityNavigator.showToast("截至时间必须大于起始时间30分钟");
            return;
        }
		activity.endTime[0] = ChatSettingActivity.formatTwoDigits(hourOfDay);
		activity.endTime[1] = ChatSettingActivity.formatTwoDigits(minute);
		activity.changed = true;
		activity.handler.sendEmptyMessage(ChatSettingActivity.MSG_REFRESH);
	}
}
