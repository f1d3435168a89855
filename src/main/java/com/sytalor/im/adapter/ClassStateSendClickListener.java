/*
 * Click handler for a class-state row's send control; each tap starts a new ClassStateResendTask
 * that carries this listener's class state and adapter.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.ClassState;

final class ClassStateSendClickListener implements View.OnClickListener {

	final ClassState classState;
	final ClassFeedAdapter adapter;

	@Override
	public void onClick(View v) {
		new ClassStateResendTask(this).start();
	}

	ClassStateSendClickListener(
			ClassState classState, ClassFeedAdapter adapter) {
		this.classState = classState;
		this.adapter = adapter;
	}

}
