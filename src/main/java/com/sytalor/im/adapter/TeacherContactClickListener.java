/*
 * Click handler for a class-state row; each tap starts a TeacherContactTask that carries the
 * adapter and the tapped class state.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.ClassState;

final class TeacherContactClickListener implements View.OnClickListener {

	final ClassState classState;
	final ClassFeedAdapter adapter;

	@Override
	public void onClick(View v) {
		new TeacherContactTask(this).start();
	}

	TeacherContactClickListener(ClassFeedAdapter adapter,
			ClassState classState) {
		this.adapter = adapter;
		this.classState = classState;
	}

}
