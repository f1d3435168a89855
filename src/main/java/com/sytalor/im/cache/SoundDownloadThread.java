package com.sytalor.im.cache;

import android.os.Message;
import android.util.Pair;

import com.sytalor.im.sdk.base.BaseTask;

import java.io.File;

class SoundDownloadThread extends BaseTask {

	final SoundCache owner;
	final String url;
	final SoundCache.FileReadyListener listener;
	
	SoundDownloadThread(SoundCache _owner, String _url,
			SoundCache.FileReadyListener _listener) {
		owner = _owner;
		url = _url;
		listener = _listener;
	}

	@Override
	public void execute() {
		if (isInterrupted()) {
			return;
		}

		final File cachedFile = owner.getCachedFile(url);

		if (cachedFile != null
				&& (cachedFile.length() > 0)
				&& !isInterrupted()) {
			// same message code as SoundCache.MSG_LOAD_SOUND
			final Message m = owner.handler.obtainMessage(1);
			final Pair<File,SoundCache.FileReadyListener> pair =
					new Pair<File,SoundCache.FileReadyListener>(cachedFile, listener);
			m.obj = pair;
			m.sendToTarget();
		}
	}

}
