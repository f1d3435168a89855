/*
 * Shows a chat image inside a layout that holds an ImageView and a RectProgressBar, both found in
 * onFinishInflate. A received message loads its remote image and hides the bar. An outgoing
 * message marks the view as sending, hashes a remote name, shows the bar at 0 and starts a
 * CompressImageTask. That task gets the file, width, message, URL, suffix and name. The inner
 * SendCallback ends the send. Success clears the flag, starts a SendImageMessageTask and hides the
 * bar; an error resets the bar and shows a toast.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;

import java.io.File;

import org.json.JSONObject;

/**
 * 消息图片显示
 */
public class IMMsgSendImageView extends RelativeLayout {
	private static final int MAX_SIZE = 800;
	ImageView imageView;
	RectProgressBar progressBar;

	public IMMsgSendImageView(Context context) {
		this(context, null);
	}

	public IMMsgSendImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMMsgSendImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private String suffix;
	/**
	 * While true, every showImage call returns at once; only the null-path exit and the
	 * SendCallback results clear it.
	 */
	boolean sending = false;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.image);
		progressBar = (RectProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The layout takes the image's measured size, or the suggested minimum if larger, and
		// hands the same size to the progress bar as its minimum.
		int w = Math.max(this.getSuggestedMinimumWidth(),
				imageView.getMeasuredWidth());
		int h = Math.max(this.getSuggestedMinimumHeight(),
				imageView.getMeasuredHeight());
		this.setMeasuredDimension(w, h);
		progressBar.setMinSize(w, h);
	}

	/**
	 * @param im
	 *            显示的图片
	 * @param imageWidth
	 *            基于该宽度进行显示
	 */
	public void showImage(IMMessage im, String suffix, int imageWidth) {
		// Also returns before onFinishInflate has found both children.
		if (sending || imageView == null || progressBar == null)
			return;
		// The suffix is kept; the message body is not.
		this.suffix = suffix;
		String fileRemoteUrl = null;
		// 图片性质，如果url为空，那么肯定是发出去的消息，否则是收到的消息
		if (im.getContent() == null) {// 发出去的消息
			sending = true;
			fileRemoteUrl = ImageSizeUtil.hash(im.getMsgFrom()
					+ System.currentTimeMillis() + Math.random());

			String smallSizeUrl = "http://img.example/" + fileRemoteUrl;
			String tempFileLocalPath = im.getTempFileLocalPath();
			// Without a local file there is nothing to send, so the flag set above is undone; the
			// generated name is dropped.
			if (tempFileLocalPath == null) {
				sending = false;
				return;
			}
			File file = new File(tempFileLocalPath);

			// Cleared so that binding the same message again reaches the null-path exit instead of
			// compressing and uploading twice.
			im.setTempFileLocalPath(null);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);

			CompressImageTask task = new CompressImageTask(this, file,
					imageWidth, im, smallSizeUrl, suffix, fileRemoteUrl);
			task.start();

		} else {
			sending = false;
			progressBar.setVisibility(View.GONE);
			ImageUtils.showImageWithSize(im.getContent() + suffix, imageView,
					imageWidth, imageWidth, R.drawable.image_talk_default);
		}
	}

	class SendCallback implements ResultListener {
		private File file;
		IMMessage message;
		String remoteName;

		final IMMsgSendImageView view;

		SendCallback(File file, IMMessage message, String remoteName) {
			this.file = file;
			this.message = message;
			this.remoteName = remoteName;
			this.view = IMMsgSendImageView.this;
		}

		@Override
		public void onSuccess(JSONObject result) {
			// sending is cleared before the follow-up task starts, so the view accepts new
			// showImage calls at once.
			sending = false;
			
			final SendImageMessageTask task = new SendImageMessageTask(this);
			task.start();

			progressBar.setProgress(100);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onError(Exception e) {
			sending = false;
			progressBar.setProgress(0);
			ActivityNavigator.showToast("上传失败，请重试");
		}

		@Override
		public void onProgress(String taskId, double progress) {// 10%-100%
			// An upload fraction of 0..1 maps onto 10..100: 0.5 gives 45 + 10 = 55, and 1.0 gives
			// 90 + 10 = 100.
			progressBar.setProgress((int) (100.0 * progress * 0.9)+10);
		}
	}
}
