/*
 * Shows one album image in a ViewSwitcher, using a GifView for animated GIFs and a PhotoView for
 * other images. The constructor guesses the kind from the path and builds the matching view.
 * loadImage then runs LoadImageTask, which reads the file header off the UI thread and decodes
 * either raw GIF bytes or a Bitmap. In onPostExecute the task swaps in the other view type if the
 * header disagrees with the guess. The isGif flag is shared between the switcher and the task and
 * decides how the result is cast, and release cancels the task and drops both views so a later
 * loadImage decodes again.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.ViewSwitcher;

import com.sytalor.im.sdk.image2.ImageType;
import com.sytalor.im.sdk.image3.FileUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.libwidget.gifview.GifView;
import com.sytalor.im.sdk.libwidget.photoview.PhotoView;
import com.sytalor.im.ui.ShowAlbumPictureActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 加载相册图片
 */
public class AlbumPictureSwitcher extends ViewSwitcher implements com.sytalor.im.sdk.libwidget.photoview.PhotoViewHelper.OnViewTapListener {

	/**
	 * initView creates only one of these two views; LoadImageTask may create the other later when
	 * the header check disagrees with the path.
	 */
	PhotoView photoView = null;
	GifView gifView = null;
	/**
	 * Guessed from the path in the constructor and overwritten by the header check in
	 * LoadImageTask.decodeFile; onPostExecute reads it to know whether the result is a byte array
	 * or a Bitmap.
	 */
	boolean isGif = false;

	private ShowAlbumPictureActivity activity = null;
	private String path = "";
	/**
	 * Holds the latest load so loadImage and release can cancel it; a cancelled AsyncTask does not
	 * reach onPostExecute.
	 */
	private LoadImageTask loadTask = null;

    public AlbumPictureSwitcher(ShowAlbumPictureActivity activity, String path) {
		super(activity);
		this.activity = activity;
		this.path = path;
		// Any path containing the substring "gif" counts, so "/sdcard/gifts/a.jpg" first builds a
		// GifView, which the header check later replaces with a PhotoView.
		if (path.contains("gif")) {
			isGif = true;
		}
		initView(activity);
	}

	/**
	 * The view goes in at index 0, the same slot onPostExecute uses, so child 0 is the image view.
	 */
	private void initView(Context context) {
		if (isGif) {
			gifView = new GifView(context);
			gifView.setScaleType(ScaleType.FIT_CENTER);
			gifView.setScaleMode(com.sytalor.im.sdk.libwidget.gifview.ScaleMode.COVER);
			gifView.prepare();
			addView(gifView, 0);
		} else {
			photoView = new PhotoView(context);
			photoView.setOnViewTapListener(this);
			addView(photoView, 0);
		}
	}

	public String getPath() {
		return path;
	}

	public void fitToScreen() {
		if (isGif) {
			gifView.setScaleType(ScaleType.FIT_CENTER);
		} else {
			if (photoView != null) {
				photoView.scaleToFit();
			}
		}
	}

	public void centerInside() {
		if (isGif) {
			gifView.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			if (photoView != null) {
				photoView.scaleToInside();
			}
		}
	}

	/**
	 * Only the PhotoView registers this listener, so taps on a GIF do not reach the activity.
	 */
	@Override
	public void onViewTap(View view, float x, float y) {
		activity.onPictureTap();
	}

	/**
	 * Cancelling first keeps a late result from filling a view being released; clearing the bitmap
	 * and nulling both fields makes the next loadImage decode again.
	 */
	public void release() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (gifView != null) {
			gifView.stop();
			gifView.release();
			gifView = null;
		}
		if (photoView != null) {
			photoView.setImageBitmap(null);
			photoView = null;
		}
		setDisplayedChild(0);
	}

	/**
	 * Skipped when either view already shows a drawable, so repeated calls do not decode the file
	 * twice.
	 */
	public void loadImage() {
		// 已有图片时不再加载
		if ((gifView != null && gifView.getDrawable() != null) || (photoView != null && photoView.getDrawable() != null)) {
			return;
		}
		// Any older task is cancelled first so only the newest decode reaches onPostExecute.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadImageTask(this, path);
		TaskExecutor.execute(loadTask, new Void[0]);
	}

	/**
	 * Static and holding the switcher only weakly, so a running decode does not keep a discarded
	 * switcher alive; every step checks that the reference is still set.
	 */
	static class LoadImageTask extends AsyncTask<Void, Integer, Object> {

		private WeakReference<AlbumPictureSwitcher> viewRef;
		private String path;

		public LoadImageTask(AlbumPictureSwitcher view, String path) {
			this.viewRef = new WeakReference<AlbumPictureSwitcher>(view);
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			// Shows child 0 when a load begins; onPostExecute moves to child 1 once a result
			// arrives.
			AlbumPictureSwitcher view = viewRef.get();
			if (view != null) {
				view.setDisplayedChild(0);
			}
		}

		/**
		 * Returns the raw file bytes for a GIF, for GifView.setGifData, or a decoded Bitmap
		 * otherwise, and null when the switcher is gone, which onPostExecute ignores.
		 */
		protected Object decodeFile(Void... params) {
			File file = new File(path);
			Object result = null;
			AlbumPictureSwitcher view = viewRef.get();
			if (view != null) {
				// The header, not the path, decides the final type; writing isGif here pairs the
				// flag with the kind of object returned.
				view.isGif = (ImageType.fromBytes(FileUtil.readFileHeader(file)) == ImageType.GIF);
				if (view.isGif) {
					result = FileUtil.readFileBytes(file);
				} else {
					result = ImageUtils.decodeFileSafely(file);
				}
			}
			return result;
		}

		@Override
		protected Object doInBackground(Void... params) {
			return decodeFile(params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			AlbumPictureSwitcher view = viewRef.get();
			// A null result means the switcher was gone or the decoder returned null, and nothing
			// changes then.
			if (result != null && view != null) {
				if (view.isGif) {
					byte[] bytes = (byte[]) result;
					if (bytes != null && bytes.length != 0) {
						// Created here when the constructor guessed a still image; the PhotoView
						// is removed from the switcher first and the GIF view takes index 0.
						if (view.gifView == null) {
							if (view.photoView != null) {
								view.removeView(view.photoView);
							}
							view.gifView = new GifView(view.getContext());
							view.gifView.setScaleMode(com.sytalor.im.sdk.libwidget.gifview.ScaleMode.COVER);
							view.gifView.setScaleType(ScaleType.FIT_CENTER);
							view.gifView.prepare();
							view.addView(view.gifView, 0);
						}
						view.gifView.setGifData(bytes);
					}
				} else {
					// Mirror case: the path looked like a GIF but the header did not, so the
					// GifView is swapped for a PhotoView with the tap listener attached.
					if (view.photoView == null) {
						if (view.gifView != null) {
							view.removeView(view.gifView);
						}
						view.photoView = new PhotoView(view.getContext());
						view.photoView.setOnViewTapListener(view);
						view.addView(view.photoView, 0);
					}
					if (view.photoView != null) {
						Bitmap bitmap = (Bitmap) result;
						view.photoView.setImageBitmap(bitmap);
					}
				}
				// Reached for any non-null result, including an empty GIF byte array that set no
				// data.
				view.setDisplayedChild(1);
			}
		}
	}
}
