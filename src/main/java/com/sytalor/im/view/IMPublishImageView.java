/*
 * Uploads one picture for a post and shows its progress on a circular bar. uploadImage clears the
 * shared busy flag and stores the public URL built from a hashed name. It then resets the bar and
 * starts a PublishImageTask. enqueueCompress wraps a remote name, three files and a format into a
 * PublishTask on the process-wide UploadQueue. The queued task writes the compressed file, copies
 * it to the upload file, sets progress to 10 and posts a RetryUploadRunnable to this view.
 * cancelAll sets busy and cancels the whole queue.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytalor.im.R;
import com.sytalor.im.connection.UploadQueue;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image2.ImageType;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.IoUtils;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.UserPrefs;

import java.io.File;

/**
 * 发布图片
 * 
 */
public class IMPublishImageView extends RelativeLayout {
	static final int GRID_COLUMNS = 3;
	PublishListener listener;
	public String imageUrl;
	ImageView imageView;
	CircleProgressBar progressBar;
	int progress = 0;
	public boolean done = false;
	/**
	 * Upload retries made so far; PublishUploadCallback retries up to 3 times.
	 */
	int retryCount = 0;
	/**
	 * Static, so one cancelAll marks every instance busy until any instance's next uploadImage
	 * clears it.
	 */
	static boolean busy = false;

	public IMPublishImageView(Context context) {
		this(context, null);
	}

	public IMPublishImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMPublishImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(PublishListener listener){
		this.listener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.image);
		progressBar = (CircleProgressBar) findViewById(R.id.progress);
		progressBar.setTextSize(10);
		progressBar.setCircleDiameter(30);
		progressBar.setStrokeWidth(4);
		progressBar.setBackgroundColor(0x22FFFFFF);
		progressBar.setMax(100);
		progressBar.setProgress(0);
	}


	public interface PublishListener{
		void onFailed();
		void onComplete(String url);
	}


	public void uploadImage(String path, String sizeSuffix, int width){
		busy = false;
		// If the children have not been inflated yet, nothing is uploaded and imageUrl keeps its
		// old value, though busy is already cleared.
		if(imageView == null || progressBar == null){
			return;
		}
		String fileRemoteUrl = ImageSizeUtil.hash(UserPrefs.getUserId() + System.currentTimeMillis() + Math.random());
		// Set before the upload starts, so imageUrl already holds the target address while the
		// upload is pending or if it fails.
		this.imageUrl = "http://img.example/" + fileRemoteUrl;

		File localFile = new File(path);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);

		PublishImageTask task = new PublishImageTask(this, localFile, width, sizeSuffix, fileRemoteUrl);
		task.start();
	}

	public static void cancelAll(){
		busy = true;
		UploadQueue.cancelAll();
	}

	/**
	 * 1024 * 1500 = 1,536,000 bytes, the limit passed to decodeFileLimited for sources that are
	 * not GIF.
	 */
	private static final int MAX_BYTES = 1024*1500;

	/**
	 * The task's owner is this view; the shared queue, not the caller, decides when it runs.
	 */
	final void enqueueCompress(String remoteName, File originFile, File compressedFile, File uploadFile, ImageType imageType){
		PublishTask publishTask = new PublishTask();
		publishTask.name = remoteName;
		publishTask.sourceFile = originFile;
		publishTask.compressedFile = compressedFile;
		publishTask.uploadFile = uploadFile;
		publishTask.format = imageType;
		publishTask.owner = this;

		UploadQueue.getInstance().enqueue(publishTask);
	}



	class PublishTask implements UploadQueue.UploadTask {
		File uploadFile;
		File compressedFile;
		File sourceFile;
		IMPublishImageView owner;
		String name;
		ImageType format;
		/**
		 * Each task builds its own callback bound to itself when the task is created.
		 */
		ResultListener uploadCallback = new PublishUploadCallback(this);

		@Override
		public void run() {
			// Decoding a GIF into one Bitmap would keep only its first frame, so the file is
			// copied instead.
			if(format == ImageType.GIF){
				//gif 直接复制，不压缩
				IoUtils.copyFile(sourceFile, compressedFile);
			}else{
				Bitmap bitmap = ImageUtils.decodeFileLimited(sourceFile.getPath(), MAX_BYTES);
				BitmapCache.saveBitmapToFile(compressedFile, bitmap, format);
				// Decoding may return null; then the source is copied as it is. Otherwise the pixels
				// are freed once they are on disk.
				if(bitmap != null){
					bitmap.recycle();
				}else{
					IoUtils.copyFile(sourceFile, compressedFile);
				}
			}

			// In every branch uploadFile ends up as a copy of compressedFile.
			IoUtils.copyFile(compressedFile, uploadFile);

			//压缩完成，进度从 0 -> 10
			progressBar.setProgress(10);
			// View.post moves the next step onto the view's main-thread message queue.
			IMPublishImageView.this.post(new RetryUploadRunnable(this));
		}
	}

}
