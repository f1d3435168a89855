// Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng update's UmengUpdateAgent (com.umeng.update), which no registry serves.
 * There is no update server, so every check answers "no update" (status 1) to the listener, on
 * the main thread and after the call returns, as the SDK reports a finished check.
 */
public class UmengUpdateAgent {

	private static final int STATUS_NO = 1;

	private static UmengUpdateListener updateListener;
	private static boolean updateAutoPopup = true;

	private UmengUpdateAgent() {
	}

	/** Back to the default settings: no listener, automatic popup on. */
	public static void setDefault() {
		updateListener = null;
		updateAutoPopup = true;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Checks for an update. */
	public static void update(Context context) {
		check();
	}

	/** Checks for an update even if the user chose to ignore the offered version. */
	public static void forceUpdate(Context context) {
		check();
	}

	/** Shows the update dialog for the given update; with no update there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	private static void check() {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO, null);
			}
		});
	}
}
