// Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng update's UmengUpdateAgent (com.umeng.update), which no registry serves.
 * There is no update server: the newest release is what the system property umeng.update says,
 * as "versionCode|versionName|downloadUrl|log" (unset: no release). A check compares its version
 * code with the installed app's and answers, on the main thread after the call returns as the SDK
 * reports a finished check: status 0 with the release when it is newer, else status 1. With no
 * listener and the automatic popup on, a newer release shows the update dialog instead.
 */
public class UmengUpdateAgent {

	private static final int STATUS_YES = 0;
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
		check(context);
	}

	/** Checks for an update even if the user chose to ignore the offered version. */
	public static void forceUpdate(Context context) {
		check(context);
	}

	/** Shows the release's version and log; confirming opens its download address. */
	public static void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + updateInfo.version + "\n\n" + updateInfo.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.path)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/** The release umeng.update names, when it is newer than the installed app; else null. */
	private static UpdateResponse newerRelease(Context context) {
		String release = System.getProperty("umeng.update");
		if (release == null || release.isEmpty()) {
			return null;
		}
		String[] parts = release.split("\\|", 4);
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			if (Integer.parseInt(parts[0].trim()) <= installed) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		UpdateResponse response = new UpdateResponse();
		response.hasUpdate = true;
		response.version = parts[1];
		response.path = parts[2];
		response.updateLog = parts[3];
		return response;
	}

	private static void check(final Context context) {
		final UmengUpdateListener listener = updateListener;
		final UpdateResponse response = newerRelease(context);
		if (listener == null && (response == null || !updateAutoPopup)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(response != null ? STATUS_YES : STATUS_NO, response);
				} else {
					showUpdateDialog(context, response);
				}
			}
		});
	}
}
