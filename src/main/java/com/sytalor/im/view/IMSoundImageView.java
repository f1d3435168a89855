/*
 * Shows a voice message with its length in seconds and plays it on click. setMessage parses the
 * content into a SoundBean and changes nothing if that yields null. Otherwise it stores duration
 * and url. If the message still has a local recording path, the view is disabled and the path is
 * cleared. An UploadTask of type audio then runs with a callback holding this view and the
 * message. Without such a path the view is just enabled. A click asks the shared SoundCache for
 * the stored url, with a download callback bound to this view.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.cache.SoundCache;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.SoundBean;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.task.UploadTask;

import java.io.File;
import java.util.HashMap;

/**
 * 语音消息显示
 */
public class IMSoundImageView extends RelativeLayout implements View.OnClickListener {
	private ImageView icon;
	TextView playTimeView;
	public boolean loading = false;

	private String url;
	int duration = 0;

	public IMSoundImageView(Context context) {
		this(context, null);
	}

	public IMSoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMSoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		icon = (ImageView) findViewById(R.id.image);
		playTimeView = (TextView) findViewById(R.id.play_time);
	}


	public void setMessage(IMMessage message) {
		String tempFileLocalPath = message.getTempFileLocalPath();
		final SoundBean bean = SoundBean.parseSoundBeanFromContent(message.getContent());
		if(bean != null){
			duration = bean.duration;
			playTimeView.setText(duration + "s");
			url = bean.url;
			// The audio cache path is the cache directory plus the url's cache key; it is the
			// first argument of the upload.
			final File file = new File(CacheManager.getAudioCacheDir()
					+ CacheKeyUtils.cacheKey(url));

			if (!TextUtils.isEmpty(tempFileLocalPath)) {
				this.setEnabled(false);
				// Cleared so a later setMessage for the same message takes the enabled branch
				// instead of uploading again.
				message.setTempFileLocalPath(null);
				HashMap<String, String> extras = new HashMap<>();
				extras.put("type", "audio");
				UploadTask uploadTask = new UploadTask(file, tempFileLocalPath, extras, new SoundUploadCallback(this, message));
				uploadTask.execute();
			} else {
				this.setEnabled(true);
			}
		}
	}


	@Override
	public void onClick(View view) {
		// With no url, because no bean was parsed yet or its url was empty, a click does nothing.
		if(!TextUtils.isEmpty(url)){
			SoundCache.getInstance().loadSound(url, new SoundDownloadCallback(this));
		}
	}

	
}
