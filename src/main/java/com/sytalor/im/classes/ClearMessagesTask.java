/*
 * Runs in the background behind the delete-all-chats confirmation. It shows progress on the UI
 * thread, clears stored messages and notices and resets class sync info through the DAOs, then
 * empties the image, audio and video caches. Only after all of that does it post the step that
 * dismisses progress.
 */
package com.sytalor.im.classes;

import android.app.Dialog;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.CacheManager;

class ClearMessagesTask extends BaseTask {
	final ClearMessagesListener listener;
	Dialog progressDialog;
	
	ClearMessagesTask(ClearMessagesListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	public void execute() {
		listener.profile.activity.runOnUiThread(new ShowDeleteProgressRunnable(this));
		
		// The database is cleared before the caches, and the done step is posted last, so the
		// toast follows the whole deletion.
		MessageDao.clearMessages();
		ImDao.resetClassSyncInfo();
		NoticeDao.clearNotices();
		
		CacheManager.clearImageCache();
		CacheManager.clearAudioCache();
		CacheManager.clearVideoCache();
		
		listener.profile.activity.runOnUiThread(new ClearMessagesDoneRunnable(this));
	}
}
