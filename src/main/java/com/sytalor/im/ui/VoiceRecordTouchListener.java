/*
 * Drives press-to-record on a chat view. ACTION_DOWN starts the recorder and a one-second ticker,
 * and ACTION_MOVE reports whether the finger is inside the view. On ACTION_UP or ACTION_CANCEL, a
 * press under 200 ms cancels, and for the camera recorder it takes a photo. A longer press
 * finishes when released inside the view and cancels when outside. The recorder depends on mode:
 * audio is created in the constructor and camera video in setSurfaceView. In MODE_TOGGLE,
 * setSurfaceView must come before the first touch, because ACTION_DOWN calls recorder.start()
 * without a null check. All results reach the UI through RecordCallback.
 */
package com.sytalor.im.ui;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.sytalor.im.connection.CameraVideoRecorder;
import com.sytalor.im.connection.Recordable;
import com.sytalor.im.connection.AudioRecorder;

public class VoiceRecordTouchListener implements View.OnTouchListener {
    /** 1： 长按发送语音 */
    public final static int MODE_PRESS = 1;

    /** 2： 短按取照片，长按发送视频 */
    public final static int MODE_TOGGLE = 2;

    /** 正在录音 */
    private boolean recording = false;

    private ChatPageActivity activity;

    /**
     * Time of the last ACTION_DOWN, in SystemClock.elapsedRealtime() milliseconds.
     */
    private long pressStartTime = 0;

    /** 录制模式 */
    private int mode;

    /** 视频录制的界面 */
    private SurfaceView surfaceView;

    /**
     * Either an AudioRecorder or a CameraVideoRecorder, picked by mode; null until one is created.
     */
    private Recordable recorder;

    /**
     * Package-private, so PhotoSaveCallback and RecordTimerHandler can report through it; every
     * call is null-checked.
     */
    RecordCallback listener;

    public interface RecordCallback {
        void onElapsedTick(int elapsedSeconds);

        void onRecordStart();

        void onRecordStop();

        void onRecordCancelPending();

        void onRecordMoveInside();

        void onRecordMoveOutside();

        /**
         * The first argument receives recorder.getRemotePath(), the second the local file path and
         * the third the duration.
         */
        void onRecordFinished(String consumerId, String path, int duration);

        void onPhotoSaved(String path);
    }

    public VoiceRecordTouchListener(ChatPageActivity activity, int mode) {
        super();
        this.activity = activity;
        this.mode = mode;
        // 初始化音频录制
        if (MODE_PRESS == this.mode) {
            recorder = new AudioRecorder();
        }
    }

    /**
     * 设置视频录制界面
     */
    public void setSurfaceView(SurfaceView sv) {
        this.surfaceView = sv;
        // 初始化视频录制
        if (MODE_TOGGLE == mode) {
            // Each call in MODE_TOGGLE builds a new CameraVideoRecorder for the given surface and
            // replaces any earlier one.
            recorder = new CameraVideoRecorder(this.surfaceView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel event without an active recording, or with no recorder, does
                // nothing.
                if (null != recorder && recording) {
                    long pressDuration = SystemClock.elapsedRealtime() - pressStartTime;
                    // For example, a press at 10,000 ms released at 10,150 ms lasts 150 ms and
                    // counts as short. One released at 10,400 ms counts as long.
                    if (pressDuration < 200) {
                        // 短按：取照片
                        if (listener != null) {
                            listener.onRecordStop();
                        }
                        // The recording is discarded before the picture is requested; the photo
                        // arrives through PhotoSaveCallback.
                        recorder.cancel();
                        timerHandler.removeMessages(0);
                        if (recorder instanceof CameraVideoRecorder) {
                            ((CameraVideoRecorder)recorder).takePicture(pictureCallback);
                        }
                        break;
                    } else {
                        // 长按，录制
                        final int x = (int)event.getRawX();
                        final int y = (int)event.getRawY();

                        Rect rect = new Rect();
                        // getGlobalVisibleRect gives screen coordinates, which match the raw event
                        // coordinates used for the test.
                        v.getGlobalVisibleRect(rect);// view所在的屏幕坐标

                        // Releasing outside the view cancels the recording, so dragging away gives
                        // the user a way to abort.
                        if (!rect.contains(x, y)) {
                            if (listener != null) {
                                listener.onRecordStop();
                            }
                            recorder.cancel();
                            timerHandler.removeMessages(0);
                        } else {
                            // The recorder is stopped before its paths and duration are read for
                            // the listener.
                            recorder.stop();
                            timerHandler.removeMessages(0);
                            if (listener != null) {
                                listener.onRecordFinished(recorder.getRemotePath(), recorder.getLocalPath(), recorder.getDuration());
                            }
                        }
                    }
                    recording = false;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // onRecordCancelPending fires before onRecordStart on every press.
                    listener.onRecordCancelPending();
                }
                if (listener != null) {
                    listener.onRecordStart();
                }
                // 记录手指按下屏幕时间（用于判断是短按还是长按）
                recording = true;
                elapsedSeconds = 0;
                if (listener != null) {
                    listener.onElapsedTick(elapsedSeconds);
                }
                // Pending ticks are removed first so that only one tick chain runs.
                timerHandler.removeMessages(0);
                recorder.start();
                timerHandler.sendEmptyMessageDelayed(0, 1000);
                // The start time is taken after recorder.start(), so recorder start-up doesn't
                // count toward the 200 ms test.
                pressStartTime = SystemClock.elapsedRealtime();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored when no recording is active.
                if (!recording) {
                    break;
                }

                final int x = (int)event.getRawX();
                final int y = (int)event.getRawY();

                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);// view所在的屏幕坐标

                // Inside/outside is reported on every move event, not only when the boundary is
                // crossed.
                if (!rect.contains(x, y)) {
                    if (listener != null) {
                        listener.onRecordMoveOutside();
                    }
                } else {
                    if (listener != null) {
                        listener.onRecordMoveInside();
                    }
                }
                break;
        }

        // Returning true consumes every event, which keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    public void setRecordListener(RecordCallback callback) {
        this.listener = callback;
    }

    /**
     * A Handler made with the no-argument constructor binds to the creating thread's Looper, so
     * the listener must be built on a thread with one, such as the UI thread.
     */
    Handler timerHandler = new RecordTimerHandler(this);

    private Camera.PictureCallback pictureCallback = new PhotoSaveCallback(this);

    /**
     * Seconds since the last ACTION_DOWN; reset to 0 there and raised once per tick by
     * RecordTimerHandler.
     */
    int elapsedSeconds;

}
