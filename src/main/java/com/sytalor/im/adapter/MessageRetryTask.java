package com.sytalor.im.adapter;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;

class MessageRetryTask extends BaseTask {

	final UploadDialogClickListener owner;
	

	@Override
	public void execute() {
		// The status is removed by the pair of message id and the outer holder's type.
		ClassStateApi.deleteStatus(owner.holder.classState.getMsgId(), owner.holder.outer.type);
	}

	MessageRetryTask(UploadDialogClickListener uploadDialogClickListener) {
		owner = uploadDialogClickListener;
	}

}
