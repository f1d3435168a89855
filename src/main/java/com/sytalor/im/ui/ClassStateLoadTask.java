/*
 * Background load of the cached states for the activity's class. The list is decorated in place
 * for the current listType, then posted to the handler as message 1 with the list in obj.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.base.CacheStore;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.base.BaseTask;

import java.util.ArrayList;

// 数据加载
class ClassStateLoadTask extends BaseTask {

	final ClassStateActivityOld activity;

	ClassStateLoadTask(ClassStateActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void execute() {
		ArrayList<ClassState> states = CacheStore.loadClassStates(activity.classInfo.getClassId());
		ClassStateActivityOld.decorateStates(activity.listType, states);
		Message msg = activity.handler.obtainMessage(1);
		msg.obj = states;
		msg.sendToTarget();
	}
}
