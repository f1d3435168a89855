/*
 * Counts down on its own thread and sends each second's value to the activity's handler.
 */
package com.sytalor.im.ui;

import android.os.Message;

/**
 * Sends one tick per second from 60 down to 0, then MSG_COUNTDOWN_DONE.
 */
class ForgetActiveCodeCountdownThread extends Thread {
	
	final GetForgetActiveCodeActivity activity;
	
	ForgetActiveCodeCountdownThread(GetForgetActiveCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		int countDown = 60;
		// The loop also stops as soon as activity.canGetCode becomes true. The done message is
		// sent either way, so the handler gets it after at most 61 ticks.
		while (countDown >= 0 && !activity.canGetCode) {
			Message msg = new Message();
			msg.what = GetForgetActiveCodeActivity.MSG_COUNTDOWN_TICK;
			msg.arg1 = countDown;
			activity.handler.sendMessage(msg);
			
			countDown--;
			
			try {
				// An interrupt is only logged and does not end the countdown.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 完成
		Message msg = new Message();
		msg.what = GetForgetActiveCodeActivity.MSG_COUNTDOWN_DONE;
		activity.handler.sendMessage(msg);
	}
	
}
