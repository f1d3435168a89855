/*
 * Static helpers that wire recording and the message menu for ChatPageActivity. Voice and video
 * both attach a VoiceRecordTouchListener to btn_record in the given root view. Voice uses press
 * mode with a VoiceRecordCallback. Video uses toggle mode, also hands over the camera view, and
 * reports to a RecordStatusListener. showMessageMenu picks action labels by message type and
 * builds the dialog from them.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.view.IMVideoRecordView;

public class RecordHelper {

	/**
	 * Voice and video share VoiceRecordTouchListener and are told apart by the mode argument:
	 * MODE_PRESS here, MODE_TOGGLE in setupVideoRecord.
	 */
	public static void setupVoiceRecord(ChatPageActivity activity, View rootView) {
		TextView recordToast = (TextView) rootView
				.findViewById(R.id.record_toast);
		TextView recordButton = (TextView) rootView
				.findViewById(R.id.btn_record);

		VoiceRecordTouchListener recordListener = new VoiceRecordTouchListener(
				activity, VoiceRecordTouchListener.MODE_PRESS);
		recordListener.setRecordListener(new VoiceRecordCallback(
				recordToast, activity));
		
		recordButton.setOnTouchListener(recordListener);
	}

	public static void setupVideoRecord(ChatPageActivity activity, View rootView) {
		// rootView must itself be an IMVideoRecordView, or this cast throws.
		IMVideoRecordView videoRecordView = (IMVideoRecordView) rootView;
		TextView recordToast = (TextView) rootView
				.findViewById(R.id.record_toast);
		TextView recordButton = (TextView) rootView
				.findViewById(R.id.btn_record);

		VoiceRecordTouchListener recordListener = new VoiceRecordTouchListener(
				activity, VoiceRecordTouchListener.MODE_TOGGLE);

		recordListener.setSurfaceView(videoRecordView.getCameraView());

		recordListener.setRecordListener(new RecordStatusListener(
				recordToast, activity));
		
		recordButton.setOnTouchListener(recordListener);
	}

	public static void showMessageMenu(ChatPageActivity chatPageActivity,
			IMMessage msg, TextView contentTextView) {
		String[] msgOper;

		// Text gets msg_oper and images get msg_oper_no_copy. Any other type offers only copy.
		// The listener gets the same array, so positions line up.
		if (msg.getMsgType() == IMMessage.TYPE_TEXT) {
			msgOper = chatPageActivity.getResources().getStringArray(
					R.array.msg_oper);
		} else if (msg.getMsgType() == IMMessage.TYPE_IMAGE) {
			msgOper = chatPageActivity.getResources().getStringArray(
					R.array.msg_oper_no_copy);
		} else {
			msgOper = new String[]{"复制"};
		}

		// Builds and shows the dialog at once. Cancelling it goes to LinkMovementCancelListener
		// with the same text view.
		TaskExecutor.createDialogBuilder(chatPageActivity).setItems(msgOper,
				new ChatMessageMenuListener(msgOper, chatPageActivity, msg, contentTextView))
				.setOnCancelListener(new LinkMovementCancelListener(contentTextView))
				.create().show();
		
	}

}
