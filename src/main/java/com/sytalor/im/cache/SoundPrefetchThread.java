/*
 * Background task that parses message content into a SoundBean and downloads its audio into the
 * cache. It skips the download when a non-empty file is already there, and it notifies nobody.
 */
package com.sytalor.im.cache;

import com.sytalor.im.model.SoundBean;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;

import java.io.File;

class SoundPrefetchThread extends BaseTask {

	final SoundCache owner;
	final String content;

	SoundPrefetchThread(SoundCache owner, String content) {
		this.owner = owner;
		this.content = content;
	}

	@Override
	public void execute() {
		final SoundBean sound = SoundBean.parseSoundBeanFromContent(content);
		// Content that does not parse into a sound ends the task.
		if (sound == null) return;

		final String audioCacheDir = CacheManager.getAudioCacheDir();
		File destFile = new File(audioCacheDir + CacheKeyUtils.cacheKey(sound.url));
		if (destFile.exists() && (destFile.length() > 0)) return;

		// The result is ignored; a later loadSound finds the file on disk.
		owner.downloadToCache(sound.url);
	}

}
