/*
 * Loads the class data and QR payload for EncodeActivity, writes both into its fields, then posts
 * MSG_LOAD_CARD or MSG_LOAD_FAILED to its handler.
 */
package com.sytalor.im.zxing;

import android.text.TextUtils;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image3.NetworkUtil;

class LoadClassTask extends BaseTask {

	final EncodeActivity activity;
	final String classId;

	LoadClassTask(EncodeActivity activity, String classId) {
		this.activity = activity;
		this.classId = classId;
	}

	@Override
	public void execute() {
		// The locally stored class is the fallback: a successful server fetch replaces it, and a
		// failed fetch keeps it.
		activity.classInfo = ImDao.getClassInfo(classId);
		if (NetworkUtil.isNetworkAvailable()) {
			try {
				activity.classInfo = ClassApi.fetchClass(classId);
			} catch (SdkException e) {
				// do nothing
			}
		}
		// The payload is fetched whatever the network state, and the check below needs both it and
		// classInfo.
		activity.content = ClassStateApi.getMixUrl(classId);
		// Both content and classInfo are required.
		if (!TextUtils.isEmpty(activity.content) && activity.classInfo != null) {
			// class card loaded
			activity.handler.sendEmptyMessage(EncodeActivity.MSG_LOAD_CARD);
		} else {
			// loading failed
			activity.handler.sendEmptyMessage(EncodeActivity.MSG_LOAD_FAILED);
		}
	}
}
