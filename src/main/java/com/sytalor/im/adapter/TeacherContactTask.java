/*
 * Looks up the author of a class state in the local database by class id and user id. When that
 * author is a teacher other than the current user, it posts a runnable that opens their profile on
 * the UI thread.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;

class TeacherContactTask extends BaseTask {

	final TeacherContactClickListener parent;

	@Override
	public void execute() {
		// Nothing happens when the adapter has no user id or when the current user wrote the
		// state.
		if (parent.adapter.userId != null && !parent.adapter.userId.equals(parent.classState.getUserId())) {
            User user = ImDao.getUser(parent.classState.getClassId(), parent.classState.getUserId());
            if (user != null && user.isTeacher()) {
                //打开老师资料界面
            	parent.adapter.activity.runOnUiThread(new TeacherContactRunnable(this,user));
                
            }
        }
	}

	TeacherContactTask(
			TeacherContactClickListener teacherContactClickListener) {
		parent=teacherContactClickListener;
	}

}
