/*
 * VideoView that keeps playback, screen-on and an attached MediaController in step. start and
 * pause set the paused flag, screen-on and controller visibility, then reschedule the progress
 * loop. Shown controls hide again 3 seconds into playback through hideRunnable. progressRunnable
 * stays posted only while controls are visible and playback is not paused. Completion and errors
 * pause both the TransportMediator and the view, and completion also posts a
 * VideoBackPressRunnable after 1000 ms. attachTo must run before either event, since both call the
 * mediator without a null check.
 */
package com.sytalor.im.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class IMVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	MediaController controller;
	android.support.v4.media.TransportMediator playbackListener;
	Activity activity;
	int position;
	boolean controlsVisible = true;
	Runnable hideRunnable = new HideRunnable(this);
	Runnable progressRunnable = new UpdateProgressRunnable(this);

	private GestureDetector gestureDetector;


	public IMVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Not yet attached to a window, so getHandler() returns null and only the flag and
		// progress check run.
		setControlsVisible(true);

		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);

		gestureDetector = new GestureDetector(context, new GestureListener(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 监听系统ui状态
			setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
		}
	}


	public void attachTo(Activity activity, android.support.v4.media.TransportMediator playbackListener, MediaController controller) {
		this.activity = activity;
		this.playbackListener = playbackListener;
		this.controller = controller;
		// Starts attached in the paused state, which shows the controls and refreshes the
		// controller.
		pause();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		controlsVisible = false;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Every window visibility change pauses, including becoming visible again.
		pause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (controller != null) controller.setEnabled(true);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playbackListener.pausePlaying();
		pause();
		postDelayed(new VideoBackPressRunnable(this), 1000);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playbackListener.pausePlaying();
		pause();
		// Returning false leaves the error to VideoView's default handling.
		return false;
	}

	@Override
	public void start(){
		super.start();
		// Cleared before the controls are hidden, so the following calls see the playing state.
		paused = false;
		setKeepScreenOn(true);
		setControlsVisible(false);
		if (controller != null) {
			controller.refresh();
		}
		scheduleProgress();
	}

	boolean paused;

	@Override
	public void pause(){
		super.pause();
		// Set before setControlsVisible, so no hide is scheduled and the progress loop stops while
		// paused.
		paused = true;
		setKeepScreenOn(false);
		setControlsVisible(true);
		if (controller != null) {
			controller.refresh();
		}
		scheduleProgress();
	}

	void scheduleProgress(){
		Handler handler = getHandler();
		if (handler == null) return;
		// Earlier posts are always removed first, so this method leaves at most one
		// progressRunnable queued.
		if (!controlsVisible || paused) {
			handler.removeCallbacks(progressRunnable);
		} else{
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		}
	}

	void setControlsVisible(boolean visible){
		if (visible) {
			Handler handler = getHandler();
			if (handler != null) {
				handler.removeCallbacks(hideRunnable);
				// Any pending hide is cancelled so the 3000 ms delay restarts from now; a paused
				// view keeps its controls.
				if (!paused) handler.postDelayed(hideRunnable, 3000);
			}
		}
		controlsVisible = visible;
		if (controller != null){
			// INVISIBLE rather than GONE, so the controller keeps its space in the layout.
			controller.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
		scheduleProgress();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A gesture the detector consumes never reaches VideoView's own touch handling.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	VideoEventListener listener;
	public void setCompletionListener(VideoEventListener listener){
		this.listener = listener;
	}
	public interface VideoEventListener{
		void onVideoEvent();
	}

}
