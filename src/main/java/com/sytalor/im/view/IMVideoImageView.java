/*
 * Shows a video message as a thumbnail with its length in seconds and opens a player on click.
 * setMessage parses the content into a VideoBean and changes nothing if that yields null.
 * Otherwise it stores the url and thumb and loads the thumb square at thumbWidth. If the message
 * still has a local path, the view is disabled, the path is cleared and an UploadTask of type
 * video starts with a VideoUploadListener. A click plays the cached file when it exists, else the
 * remote url.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.VideoBean;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.task.UploadTask;
import com.sytalor.im.util.ActivityNavigator;

import java.io.File;
import java.util.HashMap;

/**
 * 视频消息显示
 */
public class IMVideoImageView extends RelativeLayout implements View.OnClickListener {
	private ImageView thumbView;
	TextView playTimeView;
	public boolean loading = false;


	private String url;
	private String thumbUrl;
	private int duration = 0;
	/**
	 * Built per view with this view as its target.
	 */
	private Handler uiHandler = new CountdownHandler(this);
	int seekPosition = 0;

	public IMVideoImageView(Context context) {
		this(context, null);
	}

	public IMVideoImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMVideoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		thumbView = (ImageView) findViewById(R.id.image);
		playTimeView = (TextView) findViewById(R.id.play_time);
	}


	public void setMessage(IMMessage message, String tailParam, int thumbWidth) {
		String tempFileLocalPath = message.getTempFileLocalPath();
		final VideoBean bean = VideoBean.parseVideoBeanFromContent(message.getContent());
		if(bean != null){
			duration = bean.duration;
			playTimeView.setText(duration + "s");
			url = bean.url;

			thumbUrl = bean.thumb;
			// onClick rebuilds this same path; both must use the video cache directory plus the
			// url's cache key to find one file.
			final File file = new File(CacheManager.getVideoCacheDir()
					+ CacheKeyUtils.cacheKey(url));

			// The thumbnail loads before the upload check, so an outgoing video shows it while
			// uploading; transparent is the placeholder.
			ImageUtils.showImageWithSize(bean.thumb, thumbView, thumbWidth, thumbWidth, R.drawable.transparent);

			if (!TextUtils.isEmpty(tempFileLocalPath)) {
				this.setEnabled(false);
				// Cleared so a later setMessage for the same message enables the view instead of
				// uploading again.
				message.setTempFileLocalPath(null);

				HashMap<String, String> extras = new HashMap<>();
				extras.put("type", "video");
				UploadTask uploadTask = new UploadTask(file, tempFileLocalPath, extras, new VideoUploadListener(this, message));
				uploadTask.execute();
			} else {
				this.setEnabled(true);
			}
		}
	}


	@Override
	public void onClick(View view) {
		if(!TextUtils.isEmpty(url)){
			File file = new File(CacheManager.getVideoCacheDir() + CacheKeyUtils.cacheKey(url));

			if(file.exists()){
				Context context = getContext();
				String localUri = Uri.fromFile(file).toString();
				ActivityNavigator.openVideoPlayer(context, localUri);
			}else{
				ActivityNavigator.openVideoPlayer(getContext(), url);
			}
		}
	}

}
