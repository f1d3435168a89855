/*
 * Video-record panel built from XML. onFinishInflate binds its views and attaches a
 * RecordTouchController to the record button, and the controller calls back into this class as its
 * RecordView. Those callbacks switch indicator visibility and button text and start, cancel or
 * stop the VideoRecorder. addCameraPreview creates the CameraPreview and its VideoRecorder, or
 * shows an error dialog when the camera cannot open. It must run after inflation and before
 * recording for the recorder calls to take effect.
 */
package com.sytalor.im.record.videorecord;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.record.RecordResultListener;
import com.sytalor.im.record.RecordTouchController;
import com.sytalor.im.record.RecordView;
import com.sytalor.im.sdk.image3.TaskExecutor;

public class CameraRecordLayout extends RelativeLayout implements RecordView {

    TextView slideTip;//向上滑动取消录制
    View recordIndicatorLayout;//正在录像提示view
    View recordIndicator;//正在录像闪烁的指示点
    View playIndicator;//播放小图标
    TextView recordTime;//倒计时显示
    View sendView;//完成发送
    View previewView;//预览view
    CameraPreview cameraPreview;
    LinearLayout previewContainer;

    RecordResultListener recordCallback;
    RecordTouchController recordController;

    VideoRecorder recorder = null;
    /**
     * Holds the last elapsed seconds from onRecordProgress, shown as the final length in
     * onStopRecord.
     */
    int progress = 0;//录制进度
    TextView recordText;//录制按钮

    public CameraRecordLayout(Context context) {
        this(context, null);
    }

    public CameraRecordLayout(Context context, AttributeSet iAttrs) {
        this(context, iAttrs, 0);
    }

    public CameraRecordLayout(Context context, AttributeSet iAttrs, int iDefaultStyle) {
        super(context, iAttrs, iDefaultStyle);
    }

    /**
     * Looks the cancel view up on each call, so it works only after inflation; the given listener
     * is wrapped in a CancelClickListener together with this layout.
     */
    public void setCancelClickListener(final View.OnClickListener iListener) {
        View cancelBtn = findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new CancelClickListener(this, iListener));
    }

    public void performCancelClick() {
        View cancelBtn = findViewById(R.id.cancel);
        cancelBtn.performClick();
    }

    /**
     * Acts only once onFinishInflate has created the controller.
     */
    public void onRecordError() {
        App.logDebug("CameraRecordLayout: onRecordError");
        if (recordController != null) {
            recordController.forceStop();
        }
    }

    public void setRecordCallback(RecordResultListener callback) {
        this.recordCallback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain every id looked up here; a missing one fails with
        // NullPointerException at the setVisibility calls below.
        previewContainer = (LinearLayout) findViewById(R.id.camera_preview);
        previewView = findViewById(R.id.preview_view);
        recordIndicatorLayout = findViewById(R.id.record_indicator_layout);

        recordIndicator = findViewById(R.id.record_indicator);
        playIndicator = findViewById(R.id.play_indicator);
        recordTime = (TextView) findViewById(R.id.record_time);
        slideTip = (TextView) findViewById(R.id.slide_tip);

        // Idle state: the recording indicators, play icon and send button stay hidden until a
        // recording starts or ends.
        recordIndicatorLayout.setVisibility(View.INVISIBLE);
        recordTime.setVisibility(View.INVISIBLE);
        playIndicator.setVisibility(View.GONE);

        sendView = findViewById(R.id.send);
        sendView.setVisibility(View.INVISIBLE);
        sendView.setOnClickListener(new SubmitClickListener(this));

        // The controller's limit and the countdown in onRecordProgress both use
        // VideoRecorder.MAX_DURATION_SECONDS, so they stay in step.
        recordController = new RecordTouchController(getContext(), VideoRecorder.MAX_DURATION_SECONDS);
        recordController.setListener(this);

        recordText = (TextView) findViewById(R.id.record_text);
        recordText.setText(R.string.btn_video_record_normal);
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_normal);
        // The controller receives the record button's touches and turns them into the RecordView
        // callbacks below.
        recordText.setOnTouchListener(recordController);
    }

    public void addCameraPreview() {
        // Clears the old preview and recorder first, so after a failed open both stay null and
        // later record callbacks skip the recorder.
        previewContainer.removeAllViewsInLayout();
        cameraPreview = null;
        recorder = null;
        try {
            cameraPreview = new CameraPreview(getContext());
        } catch (Exception e) {
            showCameraErrorDialog(e.getMessage());
        }

        if (cameraPreview != null) {
            previewContainer.addView(cameraPreview);
            // recorder is only assigned here; without a preview, onStartRecord, onRecordCancel
            // and onStopRecord leave the recorder untouched.
            recorder = new VideoRecorder(this, cameraPreview.getHolder().getSurface(), cameraPreview.getPreviewWidth(), cameraPreview.getPreviewHeight());
            cameraPreview.setOnClickListener(new PreviewClickListener(this));
        }
    }

    /**
     * Only removes the views; cameraPreview and recorder keep their references until the next
     * addCameraPreview.
     */
    public void removeCameraPreview() {
        previewContainer.removeAllViews();
    }

    private void showCameraErrorDialog(String message) {
        // getContext must be an Activity, or the cast throws ClassCastException.
        TaskExecutor.createDialogBuilder((Activity) getContext())
                .setTitle("相机故障")
                .setMessage(message)
                .setPositiveButton("好的", new EmptyDialogClickListener(this))
                .show();
    }

    @Override
    public void onTouchStart() {
        if (App.debugEnabled) {
            App.logDebug("onTouchStart");
        }
    }

    @Override
    public void onStartRecord() {
        if (App.debugEnabled) {
            App.logDebug("onStartRecord");
        }
        recordIndicatorLayout.setVisibility(View.VISIBLE);
        recordTime.setVisibility(View.VISIBLE);
        slideTip.setVisibility(View.VISIBLE);
        playIndicator.setVisibility(View.GONE);
        recordText.setText("");
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_recording);
        // The UI switches to recording first, then the recorder starts if a preview exists.
        if (recorder != null) {
            recorder.startRecord();
        }
    }

    @Override
    public void onTouchSlideOut() {
        App.logDebug("onTouchSlideOut");
        slideTip.setVisibility(View.GONE);
        recordText.setText(R.string.btn_video_record_cancel);
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_cancle);
    }

    @Override
    public void onTouchSlideIn() {
        App.logDebug("onTouchSlideIn");
        slideTip.setVisibility(View.VISIBLE);
        recordText.setText("");
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_recording);
    }

    @Override
    public void onRecordCancel() {
        App.logDebug("onRecordCancel");
        hideRecordIndicator();
        recordTime.setVisibility(View.GONE);
        slideTip.setVisibility(View.GONE);
        recordText.setText(R.string.btn_video_record_normal);
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_normal);
        if (recorder != null) {
            recorder.cancelRecord();
        }
    }

    @Override
    public void onRecordProgress(int progress) {
        App.logDebug("onRecordProgress " + progress);
        // Shows the remaining seconds: with progress 3, the text is MAX_DURATION_SECONDS minus 3
        // followed by S. Each call flips the indicator dot between visible and invisible, so it
        // blinks once per progress update.
        recordTime.setText((VideoRecorder.MAX_DURATION_SECONDS - progress) + "S");
        this.progress = progress;
        int visibility = recordIndicator.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        recordIndicator.setVisibility(visibility);
    }

    @Override
    public void onStopRecord() {
        App.logDebug("onStopRecordCalled");
        hideRecordIndicator();
        sendView.setVisibility(View.VISIBLE);
        playIndicator.setVisibility(View.VISIBLE);
        slideTip.setVisibility(View.GONE);
        // Shows the elapsed length stored by the last onRecordProgress, for example 7S.
        recordTime.setText(progress + "S");
        recordText.setText(R.string.btn_video_record_restart);
        recordText.setBackgroundResource(R.drawable.btn_circle_record_video_normal);
        if (recorder != null) {
            recorder.stopRecord();
        }
    }

    @Override
    public void onRecordFileReady(String path) {
    }

    /**
     * The dot is left INVISIBLE so the first flip in the next onRecordProgress shows it.
     */
    private void hideRecordIndicator() {
        recordIndicatorLayout.setVisibility(View.GONE);
        recordIndicator.setVisibility(View.INVISIBLE);
    }
}
