/*
 * Sends one edited class-settings field to the server on a background task and mirrors it locally
 * on success. execute builds the request map from field and value and calls
 * ClassStateApi.updateClassInfo. When the server accepts, it writes value into the activity's
 * classInfo, passes that object to ImDao and signals the activity handler. A rejection or an
 * SdkException posts a toast message instead. The activity's classInfo must be loaded before this
 * runs, since its class id starts the request.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

import java.util.HashMap;

// 修改信息task
class ClassFieldUpdateTask extends BaseTask {
	final ClassSettingActivity activity;
	final int field;
	final String value;

	ClassFieldUpdateTask(ClassSettingActivity activity, int field, String value) {
		this.activity = activity;
		this.field = field;
		this.value = value;
	}

	@Override
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("class_id", activity.classInfo.getClassId());

		// Subject and role both send value under the tags key; an unknown field code sends only
		// class_id.
		switch (field) {
		case ClassSettingActivity.EDIT_CLASS_NAME:
			params.put("class_name", value);
			break;
		case ClassSettingActivity.EDIT_JOIN_WAY:
			params.put("join_confirm_type", value);
			break;
		case ClassSettingActivity.EDIT_SUBJECT:
			params.put("tags", value);
			break;
		case ClassSettingActivity.EDIT_ROLE:
			params.put("tags", value);
			break;
		case ClassSettingActivity.EDIT_USER_NAME:
			params.put("user_name", value);
			break;
		default:
			break;
		}

		try {
			boolean updated = ClassStateApi.updateClassInfo(params);
			// The local classInfo and the stored copy change only after the server accepts the
			// update. Success sends WHAT_UPDATE_INFO.
			if (updated) {
				switch (field) {
				case ClassSettingActivity.EDIT_CLASS_NAME:
					activity.classInfo.setClassName(value);
					break;
				case ClassSettingActivity.EDIT_JOIN_WAY:
					// value must be a decimal integer string here, e.g. "1" gives 1; anything else
					// throws NumberFormatException, which the SdkException catch does not handle.
					activity.classInfo.setJoinConfirmType(Integer.parseInt(value));
					break;
				case ClassSettingActivity.EDIT_SUBJECT:
				case ClassSettingActivity.EDIT_ROLE:
					activity.classInfo.setTags(value);
					break;
				case ClassSettingActivity.EDIT_USER_NAME:
					activity.classInfo.setUserName(value);
					break;
				default:
					break;
				}
				ImDao.updateClass(activity.classInfo);
				activity.handler.sendEmptyMessage(ClassSettingActivity.WHAT_UPDATE_INFO);
			} else {
				// WHAT_SHOW_TOAST carries the error text in obj, both here and for an SdkException.
				Message message = activity.handler.obtainMessage(ClassSettingActivity.WHAT_SHOW_TOAST);
				message.obj = "更新失败";
				message.sendToTarget();
			}
		} catch (SdkException e) {
			Message message = activity.handler.obtainMessage(ClassSettingActivity.WHAT_SHOW_TOAST);
			message.obj = e.getMessage();
			message.sendToTarget();
		}

	}
}
