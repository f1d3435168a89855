package com.sytalor.im.cache;

import com.sytalor.im.model.SoundBean;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;

import java.io.File;

class SoundPrefetchThread extends BaseTask {

	final SoundCache owner;
	final String url;

	SoundPrefetchThread(SoundCache _owner, String _url) {
		owner = _owner;
		url = _url;
	}

	@Override
	public void execute() {
		final SoundBean sound = SoundBean.parseSoundBeanFromContent(url);
		if (sound == null) return;

		final String audioCacheDir = CacheManager.getAudioCacheDir();
		File destFile = new File(audioCacheDir + CacheKeyUtils.cacheKey(sound.url));
		if (destFile.exists() && (destFile.length() > 0)) return;

		owner.getCachedFile(sound.url);
	}

}
