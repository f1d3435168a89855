/*
 * Sends a finished recording to the chat page as a video, passing on vid and duration with a fixed
 * thumbnail address in place of thumbUrl.
 */
package com.sytalor.im.ui;

import com.sytalor.im.record.RecordResultListener;

class VideoRecordCallback implements RecordResultListener {
	final ChatPageActivity activity;

	VideoRecordCallback(ChatPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRecordFinished(String file, String vid, String localUrl,String thumbUrl, int duration) {
		activity.sendVideo(vid, "http://static.chatapp.example/img/video_thumb.png", duration);
	}
}
