/*
 * Sends one edited class setting to the server. Once the server accepts it, the value is also
 * written into activity.classInfo and the local database. The type picks both the request key and
 * the setter, so the two switches must change together. Success sends what 2 to the activity's
 * handler; failure sends what 3 with a message text in obj.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

import java.util.HashMap;

class ClassInfoUpdateTask extends BaseTask {
	
	final MyselfClassSettingActivity activity;
	
	final int type;
	
	final String value;
	
	ClassInfoUpdateTask(MyselfClassSettingActivity activity,
			int type, String value) {
		this.activity = activity;
		this.type = type;
		this.value = value;
	}
	
	@Override
	public void execute() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every request carries class_id, so activity.classInfo must already be loaded when this
		// runs.
		params.put("class_id", activity.classInfo.getClassId());
		
		switch (type) {
			case MyselfClassSettingActivity.EDIT_CLASS_NAME:
				params.put("class_name", value);
				break;
			case MyselfClassSettingActivity.EDIT_JOIN_WAY:
				params.put("join_confirm_type", value);
				break;
			// Subject and role are both sent as tags, so they write the same field.
			case MyselfClassSettingActivity.EDIT_SUBJECT:
				params.put("tags", value);
				break;
			case MyselfClassSettingActivity.EDIT_ROLE:
				params.put("tags", value);
				break;
			case MyselfClassSettingActivity.EDIT_USER_NAME:
				params.put("user_name", value);
				break;
			default:
				break;
		}
		
		try {
			// A false return and an SdkException both end in what 3; only the text in obj differs.
			if (ClassStateApi.updateClassInfo(params)) {
				switch (type) {
					case MyselfClassSettingActivity.EDIT_CLASS_NAME:
						activity.classInfo.setClassName(value);
						break;
					case MyselfClassSettingActivity.EDIT_JOIN_WAY:
						// For the join way the value must be an integer string such as "1",
						// because parseInt throws NumberFormatException otherwise.
						activity.classInfo.setJoinConfirmType(Integer.parseInt(value));
						break;
					case MyselfClassSettingActivity.EDIT_SUBJECT:
						activity.classInfo.setTags(value);
						break;
					case MyselfClassSettingActivity.EDIT_ROLE:
						activity.classInfo.setTags(value);
						break;
					case MyselfClassSettingActivity.EDIT_USER_NAME:
						activity.classInfo.setUserName(value);
					default:
						break;
				}
				// The whole class object is stored after the setter has run, so the database gets
				// the new value.
				ImDao.updateClass(activity.classInfo);
				activity.handler.sendEmptyMessage(2);
			} else {
				Message msg = activity.handler.obtainMessage(3);
				msg.obj = "更新失败";
				msg.sendToTarget();
			}
		} catch (SdkException e) {
			Message msg = activity.handler.obtainMessage(3);
			msg.obj = e.getMessage();
			msg.sendToTarget();
		}
	}
	
}
