// Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK.
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which no registry serves.
 * Page-time statistics go nowhere, and no online configuration is ever fetched, so every online
 * parameter answers as unset: the empty string, as the SDK returns for an unknown key.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
