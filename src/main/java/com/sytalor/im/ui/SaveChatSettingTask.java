/*
 * Sends the chat schedule held by ChatSettingActivity through ClassStateApi.updateChatSchedule and
 * starts a school message sync only if that call succeeds. When the schedule is disabled, the
 * start and end times go as null and the day list as an empty string.
 */
package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.ActivityNavigator;

import java.util.Iterator;

class SaveChatSettingTask extends BaseTask {
	final ChatSettingActivity activity;

	SaveChatSettingTask(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void execute() {
		String startTimeStr = null;
		String endTimeStr = null;
		if (activity.enabled) {
			startTimeStr = activity.startTime[0] + ":" + activity.startTime[1];
		}
		if (activity.enabled) {
			endTimeStr = activity.endTime[0] + ":" + activity.endTime[1];
		}
		StringBuilder allowDaysBuilder = new StringBuilder();
		if (activity.enabled) {
			int size = activity.selectedDays.size();
			Iterator<Integer> iterator = activity.selectedDays.iterator();
			int i = 0;
			// Days are joined with ':' and nothing follows the last one, so days 1, 3 and 5 give
			// "1:3:5". Their order is whatever order selectedDays iterates in.
			while (iterator.hasNext()) {
				int day = iterator.next();
				allowDaysBuilder.append(day);
				i++;
				if (i < size) {
					allowDaysBuilder.append(":");
				}
			}
		}
		boolean success = ClassStateApi.updateChatSchedule(activity.enabled, 
				allowDaysBuilder.toString(), startTimeStr, endTimeStr);
		if (success) {
			ActivityNavigator.startSchoolMessageSync();
		}
	}
}
