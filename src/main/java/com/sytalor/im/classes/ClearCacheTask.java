/*
 * Clears the image, audio and video caches in the background between two UI-thread posts. The
 * first post shows a progress dialog and records it in progressDialog. The second dismisses that
 * dialog and shows a toast.
 */
package com.sytalor.im.classes;

import android.app.Dialog;

import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.CacheManager;

class ClearCacheTask extends BaseTask {
	final ClearCacheListener clearCacheListener;
	/**
	 * Written by ShowClearProgressRunnable and read by ClearCacheDoneRunnable; runOnUiThread
	 * handles both in call order, so the show step runs before the dismiss step.
	 */
	Dialog progressDialog;
	
	ClearCacheTask(ClearCacheListener listener) {
		super();
		this.clearCacheListener = listener;
	}
	
	@Override
	public void execute() {
		clearCacheListener.profile.activity.runOnUiThread(new ShowClearProgressRunnable(this));
		
		CacheManager.clearImageCache();
		CacheManager.clearAudioCache();
		CacheManager.clearVideoCache();
		
		clearCacheListener.profile.activity.runOnUiThread(new ClearCacheDoneRunnable(this));
	}
}
