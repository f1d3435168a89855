package com.sytalor.im.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.view.IMVideoRecordView;

public class RecordHelper {

	/**
	 * Voice and video share VoiceRecordTouchListener and are told apart by the mode argument: 1
	 * here, 2 in setupVideoRecord.
	 */
	public static void setupVoiceRecord(ChatPageActivity activity, View rootView) {
		TextView recordToast = (TextView) rootView
				.findViewById(R.id.record_toast);
		TextView recordButton = (TextView) rootView
				.findViewById(R.id.btn_record);

		VoiceRecordTouchListener recordListener = new VoiceRecordTouchListener(
				activity, 1);
		recordListener.setRecordListener(new VoiceRecordCallback(
				recordToast, activity));
		
		recordButton.setOnTouchListener(recordListener);
	}

	public static void setupVideoRecord(ChatPageActivity activity, View rootView) {
		// rootView must be an IMVideoRecordView, otherwise this cast throws.
		IMVideoRecordView videoRecordView = (IMVideoRecordView) rootView;
		TextView recordToast = (TextView) rootView
				.findViewById(R.id.record_toast);
		TextView recordButton = (TextView) rootView
				.findViewById(R.id.btn_record);

		VoiceRecordTouchListener recordListener = new VoiceRecordTouchListener(
				activity, 2);

		// The camera surface is handed over before the touch listener is attached, so the first
		// touch already has it.
		recordListener.setSurfaceView(videoRecordView.getCameraView());

		recordListener.setRecordListener(new RecordStatusListener(
				recordToast, activity));
		
		recordButton.setOnTouchListener(recordListener);
	}

	public static void showMessageMenu(ChatPageActivity chatPageActivity,
			IMMessage msg, TextView contentTextView) {
		String[] msgOper;

		// Type 1 gets msg_oper and type 2 gets msg_oper_no_copy. Any other type offers only copy.
		// The listener gets the same array, so positions line up.
		if (msg.getMsgType() == 1) {
			msgOper = chatPageActivity.getResources().getStringArray(
					R.array.msg_oper);
		} else if (msg.getMsgType() == 2) {
			msgOper = chatPageActivity.getResources().getStringArray(
					R.array.msg_oper_no_copy);
		} else {
			msgOper = new String[]{"复制"};
		}

		AlertDialog operDialog = TaskExecutor.createDialogBuilder(chatPageActivity).setItems(msgOper,
				new ChatMessageMenuListener(msgOper, chatPageActivity, msg, contentTextView))
				.setOnCancelListener(new LinkMovementCancelListener(contentTextView))
				.create();
		operDialog.show();
		
	}

}
