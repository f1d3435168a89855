/*
 * Shows one chat image message. A received message (content set) loads the remote image at the
 * given width, fully opaque. An outgoing message with a local file is handled differently. It
 * shows a placeholder at alpha 100 and hashes a fresh remote name. It starts a SaveThumbnailTask
 * with a URL built from that name. It then runs an UploadTask whose ImageUploadCallback gets the
 * same name, file, suffix and message. An outgoing message without a local path only gets the
 * placeholder.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.UploadTask;

import java.io.File;

/**
 * 消息图片显示
 */
public class IMMsgImageView extends ImageView {
	/**
	 * While uploading is set, every call for an outgoing message returns at once; only the
	 * received-message branch clears it here.
	 */
	private static final int MAX_SIZE = 800;
	private void init() {
		this.setBackgroundColor(0xFF37322C);
	}

	public IMMsgImageView(Context context) {
		this(context, null);
	}

	public IMMsgImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMMsgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	boolean uploading = false;
	/**
	 * @param im 显示的图片
	 * @param imageWidth 基于该宽度进行显示
	 */
	public void showImage(IMMessage im, String suffix, int imageWidth) {
		if (uploading && im.getContent() == null)
			return;
		String fileRemoteUrl = null;
		//图片性质，如果url为空，那么肯定是发出去的消息，否则是收到的消息
		if (im.getContent() == null) {//发出去的消息
			if (im.getTempFileLocalPath() == null) {
				this.setImageResource(R.drawable.image_talk_default);
				return;
			}
			uploading = true;
			// Sender, current time and a random number are mixed, so sending the same image twice
			// hashes different input.
			fileRemoteUrl = ImageSizeUtil.hash(im.getMsgFrom() + System.currentTimeMillis() + Math.random());
			
			String smallSizeUrl = "http://img.example/" + fileRemoteUrl;
			String tempFileLocalPath = im.getTempFileLocalPath();
			File file = new File(tempFileLocalPath);
			
			this.setImageResource(R.drawable.image_talk_default);
			// Cleared before the tasks start, so a later showImage for this message takes the
			// placeholder branch instead of uploading the file again.
			im.setTempFileLocalPath(null);
			
			SaveThumbnailTask task = new SaveThumbnailTask(this, file, imageWidth,
					smallSizeUrl, suffix, im);
			task.start();
			
			// Alpha 100 of 255 dims the image while it uploads; the received-message branch sets
			// it back to 255.
			TaskExecutor.setAlpha(this, 100);
			
			UploadTask uploadTask = new UploadTask(file, fileRemoteUrl, null, new ImageUploadCallback(this, fileRemoteUrl, file, suffix, im));
			uploadTask.execute();

		}else {
			uploading = false;
			TaskExecutor.setAlpha(this, 255);
			ImageUtils.showImageWithSize(im.getContent() + suffix, this, imageWidth, imageWidth, R.drawable.image_talk_default);
		}
	}
}
