/*
 * Background step of a resend tap. It loads the stored upload item by the class state's message
 * id, clears and saves its error flag, and marks the in-memory state as sending. It then hands the
 * item to the UI thread.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.sdk.base.BaseTask;

class ClassStateResendTask extends BaseTask {

	final ClassStateSendClickListener parent;

	@Override
	public void execute() {
		UploadClassStateItem item = UploadClassStateRepository
				.findById(parent.classState.getMsgId());
		// With no stored item nothing changes, so the row keeps its current status.
		if (item != null) {
			item.setIsSendError(false);
			// The cleared error flag is stored before the in-memory status changes to sending.
			UploadClassStateRepository.update(item);
			parent.classState.setSendStatus(ClassState.STATUS_SENDING);
			parent.adapter.activity.runOnUiThread(new ClassStateResendRunnable(this, item));
		}
	}

	ClassStateResendTask(ClassStateSendClickListener sendClickListener) {
		parent = sendClickListener;
	}

}
