/*
 * Dialog content for recording a voice message. It attaches a RecordTouchController to its record
 * text and acts as that controller's RecordView. It switches the record button, countdown,
 * blinking indicator, slide tip, play and send views as a press starts, slides, stops or cancels,
 * and drives an AudioRecorder in step. The recorder exists only after initRecorder runs, so the
 * record callbacks and the play, send and cancel listeners need that call first. Package listeners
 * read its package-private fields: play replays the file, send hands on the result, and cancel
 * discards it.
 */
package com.sytalor.im.record.audiorecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.connection.VoicePlayer;
import com.sytalor.im.record.RecordResultListener;
import com.sytalor.im.record.RecordTouchController;
import com.sytalor.im.record.RecordView;

public class AudioRecordLayout extends RelativeLayout implements RecordView {
    RecordTouchController touchController;
    /**
     * This stays null until initRecorder runs, yet the record callbacks and the click listeners
     * dereference it.
     */
    AudioRecorder recorder = null;
    View recordIndicator;
    View recordIndicatorLayout;
    TextView recordTime;
    View slideTip;
    View playButton;
    View sendButton;
    RecordResultListener resultListener;
    TextView recordText;
    /**
     * Shared player used for replay; both send and cancel stop it.
     */
    VoicePlayer playController = VoicePlayer.getInstance();
    /**
     * The last elapsed-seconds value from the controller, used as the recorded length for display,
     * replay and sending.
     */
    int recordSeconds = 0;

    public AudioRecordLayout(Context context) {
        this(context, null);
    }

    public AudioRecordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view is looked up by id, so this needs the layout inflated. The wrapper cancels the
     * recording and stops playback before running the listener.
     */
    public void setCancelClickListener(final OnClickListener listener) {
        findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, listener));
    }

    /**
     * Using performClick makes a dialog cancel take the same path as tapping the cancel view.
     */
    public void clickCancel() {
        findViewById(R.id.cancel).performClick();
    }

    /**
     * Called by the recorder when starting fails; forceStop resets the controller, and through
     * onRecordCancel the UI as well.
     */
    public void onRecordError() {
        App.logDebug("CameraRecordLayout: onRecordError");
        if (touchController != null) {
            touchController.forceStop();
        }
    }

    public void setRecordListener(RecordResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recordIndicatorLayout = findViewById(R.id.record_indicator_layout);
        recordIndicator = findViewById(R.id.record_indicator);
        slideTip = findViewById(R.id.slide_tip);
        recordTime = (TextView) findViewById(R.id.record_time);
        recordIndicatorLayout.setVisibility(View.INVISIBLE);
        recordTime.setVisibility(View.INVISIBLE);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(new SendClickListener(this));
        recordText = (TextView) findViewById(R.id.record_text);
        playButton = findViewById(R.id.record_play);
        // Using the recorder's maximum makes the countdown and the controller's auto-stop share
        // one limit.
        touchController = new RecordTouchController(getContext(), AudioRecorder.MAX_DURATION);
        touchController.setListener(this);
        recordText.setOnTouchListener(touchController);
        playButton.setOnClickListener(new PlayClickListener(this));
        recordText.setText(R.string.btn_video_record_normal);
        recordText.setTextColor(getResources().getColor(R.color.black));
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_normal);
    }

    public void initRecorder() {
        recorder = new AudioRecorder(this);
    }

    public void onDialogDismissed() {
    }

    @Override
    public void onTouchStart() {
        if (App.debugEnabled) {
            App.logDebug("onTouchStart");
        }
        // The send button is hidden as soon as a new press begins, so an earlier take is not
        // offered while recording.
        sendButton.setVisibility(View.GONE);
    }

    @Override
    public void onStartRecord() {
        if (App.debugEnabled) {
            App.logDebug("onStartRecord");
        }
        recordText.setText("");
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_recording);
        recordText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        recordIndicatorLayout.setVisibility(View.VISIBLE);
        slideTip.setVisibility(View.VISIBLE);
        recordTime.setVisibility(View.VISIBLE);
        // The recorder starts last, so if it fails and calls onRecordError, the cancel path resets
        // a UI already in recording state.
        recorder.startRecord();
    }

    @Override
    public void onTouchSlideOut() {
        if (App.debugEnabled) {
            App.logDebug("onTouchSlideOut");
        }
        slideTip.setVisibility(View.GONE);
        // Shows the cancel look while the finger is outside the record view.
        recordText.setText(R.string.btn_video_record_cancel);
        recordText.setTextColor(getResources().getColor(R.color.white));
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_cancle);

    }

    @Override
    public void onTouchSlideIn() {
        if (App.debugEnabled) {
            App.logDebug("onTouchSlideIn");
        }
        slideTip.setVisibility(View.VISIBLE);
        recordText.setText("");
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_recording);
    }

    @Override
    public void onRecordCancel() {
        if (App.debugEnabled) {
            App.logDebug("onRecordCancel");
        }
        resetIndicator();
        recordTime.setVisibility(View.GONE);
        slideTip.setVisibility(View.GONE);
        recordText.setText(R.string.btn_video_record_normal);
        recordText.setTextColor(getResources().getColor(R.color.black));
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_normal);
        // This stops the recorder and deletes any partial file, so a cancelled take leaves nothing
        // to replay.
        recorder.cancelRecord();
    }

    @Override
    public void onRecordProgress(int elapsedSeconds) {
        if (App.debugEnabled) {
            App.logDebug("onRecordProgress " + elapsedSeconds);
        }
        // Shows the seconds left: with 30 seconds elapsed and a 180-second maximum, the label
        // reads 150S.
        recordTime.setText(AudioRecorder.MAX_DURATION - elapsedSeconds + "S");
        this.recordSeconds = elapsedSeconds;
        // Flipping visibility on every progress call makes the indicator blink once per tick.
        int visibility = recordIndicator.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        recordIndicator.setVisibility(visibility);
    }

    @Override
    public void onStopRecord() {
        if (App.debugEnabled) {
            App.logDebug("onStopRecordCalled");
        }
        resetIndicator();
        recordTime.setVisibility(View.VISIBLE);
        slideTip.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        // The label switches from the countdown to the recorded length, such as 12S.
        recordTime.setText(recordSeconds + "S");
        recordText.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        recorder.stopRecord();
    }

    @Override
    public void onRecordFileReady(String fileName) {
    }

    /**
     * Hides the whole indicator group and leaves the dot invisible for the next blink cycle.
     */
    private void resetIndicator() {
        recordIndicatorLayout.setVisibility(View.GONE);
        recordIndicator.setVisibility(View.INVISIBLE);
    }

}
