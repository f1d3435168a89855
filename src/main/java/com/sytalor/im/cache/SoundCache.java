/*
 * Resolves an audio URL to a file in the audio cache directory and hands its path to a listener on
 * the main thread. loadSound checks for a non-empty cached file. If it finds one, it posts a
 * MSG_LOAD_SOUND message carrying a (file, listener) pair to a main-looper handler. Otherwise it
 * starts a SoundDownloadThread, which calls downloadToCache and posts the same message.
 * prefetchSound only fills the cache. Each loadSound call interrupts the previously started
 * download thread.
 */
package com.sytalor.im.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.FileDownloader;

import java.io.File;

public class SoundCache {

	public interface FileReadyListener {
		public void onFileReady(String filePath);
	}

	/**
	 * Message code shared with SoundDownloadThread, which posts to the same handler.
	 */
	static final int MSG_LOAD_SOUND = 1;
	/**
	 * Latest thread started by loadSound; kept only so the next call can interrupt it.
	 */
	private Thread downloadThread = null;

	static class CacheHandler extends Handler {
				
		public CacheHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_SOUND: {
					@SuppressWarnings("unchecked")
					final Pair<File,FileReadyListener> pair = (Pair<File,FileReadyListener>) msg.obj;
					if (pair != null) {
						// Runs on the main looper, so listeners are always called on the UI
						// thread.
						pair.second.onFileReady(pair.first.getPath());
					}
					break;
				}
			}
		}
	}

	Handler handler = new CacheHandler(Looper.getMainLooper());

	private static SoundCache instance = new SoundCache();
	public static SoundCache getInstance() {
		return instance;
	}

	private SoundCache() {
	}

	public void loadSound(String audioUrl, FileReadyListener listener) {

		// SoundDownloadThread checks isInterrupted before downloading and before posting, so a
		// superseded request usually never reaches its listener.
		if (downloadThread != null) {
			downloadThread.interrupt();
		}

		final String audioCacheDir = CacheManager.getAudioCacheDir();
		String key = CacheKeyUtils.cacheKey(audioUrl);
		// The key is appended to the directory string without a separator.
		final File destFile = new File(audioCacheDir + key);

		// A zero-length file is treated as missing and downloaded again.
		if (!destFile.exists() || destFile.length() <= 0) {

			downloadThread = new SoundDownloadThread(this, audioUrl, listener);
			downloadThread.start();

		} else {
			final Message m = handler.obtainMessage(MSG_LOAD_SOUND);
			final Pair<File,FileReadyListener> pair =
					new Pair<File,FileReadyListener>(destFile, listener);
			m.obj = pair;
			m.sendToTarget();
		}

	}

	public void prefetchSound(String content) {
		new SoundPrefetchThread(this, content).start();
	}

	/**
	 * Downloads on the calling thread; callers check the returned file's length, because an empty
	 * file can also be returned.
	 */
	final File downloadToCache(String audioUrl) {

		final String audioCacheDir = CacheManager.getAudioCacheDir();
		String key = CacheKeyUtils.cacheKey(audioUrl);
		final File destFile = new File(audioCacheDir + key);
		
		// a failed download that left data in the file yields null
		boolean ret = FileDownloader.downloadToFile(audioUrl, destFile);
		if (ret || (destFile.length() <= 0)) {
			
			return destFile;
		}

		return null;
	}

}
