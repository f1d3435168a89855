/*
 * Background task that downloads one audio URL through SoundCache.downloadToCache. If the result
 * is non-empty and the task was not interrupted, it posts the file and listener to the cache's
 * main-thread handler.
 */
package com.sytalor.im.cache;

import android.os.Message;
import android.util.Pair;

import com.sytalor.im.sdk.base.BaseTask;

import java.io.File;

class SoundDownloadThread extends BaseTask {

	final SoundCache owner;
	final String url;
	final SoundCache.FileReadyListener listener;
	
	SoundDownloadThread(SoundCache owner, String url,
			SoundCache.FileReadyListener listener) {
		this.owner = owner;
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void execute() {
		if (isInterrupted()) {
			return;
		}

		final File cachedFile = owner.downloadToCache(url);

		// Interruption is checked again after the blocking download, so a request replaced by a
		// newer loadSound call stays silent.
		if (cachedFile != null
				&& (cachedFile.length() > 0)
				&& !isInterrupted()) {
			final Message m = owner.handler.obtainMessage(SoundCache.MSG_LOAD_SOUND);
			final Pair<File,SoundCache.FileReadyListener> pair =
					new Pair<File,SoundCache.FileReadyListener>(cachedFile, listener);
			m.obj = pair;
			m.sendToTarget();
		}
	}

}
