/*
 * Posted by SendImageMessageTask so the send-failure toast is shown on the UI thread.
 */
package com.sytalor.im.view;

import com.sytalor.im.util.ActivityNavigator;

class ToastSendFailRunnable implements Runnable {

	final SendImageMessageTask task;

	ToastSendFailRunnable(SendImageMessageTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		ActivityNavigator.showToast("发送失败");
	}
}
