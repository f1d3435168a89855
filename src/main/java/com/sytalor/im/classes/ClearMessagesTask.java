package com.sytalor.im.classes;

import android.app.Dialog;

import com.sytalor.im.connection.ContactsManager;
import com.sytalor.im.connection.MessageManager;
import com.sytalor.im.connection.NoticeManager;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.CacheManager;

/**
 * Deletes messages and notices, then clears the same media caches as ClearCacheTask.
 */
class ClearMessagesTask extends BaseTask {
	final ClearMessagesListener listener;
	Dialog progressDialog;
	
	ClearMessagesTask(ClearMessagesListener s) {
		super();
		this.listener = s;
	}
	
	@Override
	public void runTask() {
		// Queued before the work, so the dialog exists before ClearMessagesDoneRunnable tries to
		// dismiss it.
		listener.profile.activity.runOnUiThread(new ShowDeleteProgressRunnable(this));
		
		MessageManager.clearMessages();
		ContactsManager.getContactCount();
		NoticeManager.clearNotices();
		
		CacheManager.clearImageCache();
		CacheManager.clearAudioCache();
		CacheManager.clearVideoCache();
		
		listener.profile.activity.runOnUiThread(new ClearMessagesDoneRunnable(this));
	}
}
