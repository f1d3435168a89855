package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.DialogHelper;

import java.lang.ref.WeakReference;

/**
 * Invites a user to a class in the background behind a cancellable progress dialog, then shows
 * either a success dialog or the error's toast. The class record is read from the local database
 * on the worker thread, so its display name can appear in the success text next to the caller's
 * note. The activity and dialog are held weakly, and if either is gone at the end, no result is
 * shown.
 */
public class InviteTask extends AsyncTask<String, Integer, ApiErrorCode> {
	private String classId;
	private String userId;
	private String note;
	private WeakReference<BaseActivity> activityRef;
	private WeakReference<Dialog> dialogRef = null;
	private IMClass classInfo;

	public InviteTask(BaseActivity activity, String classId, String userId, String note) {
		activityRef = new WeakReference<BaseActivity>(activity);
		this.classId = classId;
		this.userId = userId;
		this.note = note;
	}

	@Override
	protected ApiErrorCode doInBackground(String... params) {
		return inviteUsers(params);
	}

	@Override
	protected void onPostExecute(ApiErrorCode result) {
		onInviteResult(result);
	}

	protected ApiErrorCode inviteUsers(String[] params) {
		// classInfo is null when the class is not cached locally. The success text then shows an
		// empty class name.
		classInfo = ImDao.getClassInfo(classId);
		return ClassStateApi.batchInvite(classId, userId);
	}

	@Override
	protected void onPreExecute() {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			Dialog dialog = activity.showProgressDialog("添加中...", new InviteCancelListener(this));
			dialogRef = new WeakReference<Dialog>(dialog);
		}
	}

	protected void onInviteResult(ApiErrorCode result) {
		BaseActivity activity = activityRef.get();
		Dialog dialog = dialogRef.get();
		if (activity != null && dialog != null) {
			activity.dismissDialog(dialog);
			if (result == ApiErrorCode.SUCCESS) {
				DialogHelper.showCreateClassDialog(
						activity,
						"邀请联系人成功",
						String.format("您已成功邀请以下联系人加入%s：\n %s\n已发送邀请短信，请耐心等待对方加入班级", classInfo != null ? classInfo.getDisplayName()
								: "", note),
						"确定", new InviteOkListener(this, activity), null, null, null, null);
			} else {
				result.showToast();
			}
		}
	}
}
