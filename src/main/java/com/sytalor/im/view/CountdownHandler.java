/*
 * Counts owner.seekPosition down by one each second and shows the remaining seconds, rescheduling
 * itself until the count reaches zero.
 */
package com.sytalor.im.view;

import android.os.Handler;
import android.os.Message;

class CountdownHandler extends Handler {

	final IMVideoImageView owner;

	CountdownHandler(IMVideoImageView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.seekPosition > 0) {
			owner.seekPosition--;
			owner.playTimeView.setText(owner.seekPosition + "s");
			sendEmptyMessageDelayed(0, 1000);
		}
	}
}
