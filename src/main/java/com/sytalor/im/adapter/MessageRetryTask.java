package com.sytalor.im.adapter;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;

class MessageRetryTask extends BaseTask {

	final UploadDialogClickListener owner;
	

	@Override
	public void execute() {
		// The status is removed by the pair of message id and the adapter's display mode.
		ClassStateApi.deleteStatus(owner.actionListener.state.getMsgId(), owner.actionListener.adapter.displayMode);
	}

	MessageRetryTask(UploadDialogClickListener uploadDialogClickListener) {
		owner = uploadDialogClickListener;
	}

}
