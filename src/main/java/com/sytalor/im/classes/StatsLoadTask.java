/*
 * Fetches grade info in the background and copies each present key (exp, coin, sun, moon, star)
 * into its user_* preference. It then posts StatsRefreshRunnable to redraw the fragment from those
 * preferences. A null map changes and posts nothing, and a missing key keeps the old preference
 * value.
 */
package com.sytalor.im.classes;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.UserPrefs;

import java.util.HashMap;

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
			Integer value = map.get("exp");
			if (value != null)
				UserPrefs.putIntPref("user_score", value);
			value = map.get("coin");
			if (value != null)
				UserPrefs.putIntPref("user_coin", value);
			value = map.get("sun");
			if (value != null)
				UserPrefs.putIntPref("user_sun", value);
			value = map.get("moon");
			if (value != null)
				UserPrefs.putIntPref("user_moon", value);
			value = map.get("star");
			if (value != null)
				UserPrefs.putIntPref("user_star", value);
			// Posted through a view so that the refresh, which touches views, runs on the UI
			// thread.
			profile.scoreView.post(new StatsRefreshRunnable(this));
		}
	}
}
