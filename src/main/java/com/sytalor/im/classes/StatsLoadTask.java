package com.sytalor.im.classes;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.UserPrefs;

import java.util.HashMap;

/**
 * Pulls grade info and stores each field that is present; a missing key keeps its old stored
 * value. A null map stores nothing and skips the redraw.
 */
class StatsLoadTask extends BaseTask {
	final PersonalFragment profile;
	
	StatsLoadTask(PersonalFragment fragment) {
		super();
		this.profile = fragment;
	}
	
	@Override
	public void execute() {
		HashMap<String,Integer> map = ClassStateApi.getGradeInfo();
		if (map != null) {
			Integer int1 = map.get("exp");
			if (int1 != null)
				UserPrefs.putIntPref("user_score", int1);
			int1 = map.get("coin");
			if (int1 != null)
				UserPrefs.putIntPref("user_coin", int1);
			int1 = map.get("sun");
			if (int1 != null)
				UserPrefs.putIntPref("user_sun", int1);
			int1 = map.get("moon");
			if (int1 != null)
				UserPrefs.putIntPref("user_moon", int1);
			int1 = map.get("star");
			if (int1 != null)
				UserPrefs.putIntPref("user_star", int1);
			// Posting through a view runs the redraw on the UI thread.
			profile.scoreView.post(new StatsRefreshRunnable(this));
		}
	}
}
