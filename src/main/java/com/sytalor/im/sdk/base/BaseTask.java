package com.sytalor.im.sdk.base;

import android.os.Process;

/**
 * 后台任务线程: start() runs execute() on a background-priority thread. Results go back through
 * the subclass' own handler or runOnUiThread.
 */
public abstract class BaseTask extends Thread {

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		execute();
	}

	/**
	 * 任务内容, 在后台线程中执行
	 */
	public abstract void execute();
}
