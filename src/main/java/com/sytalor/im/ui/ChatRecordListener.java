/*
 * Receives a finished voice recording and forwards only its file path and recorded duration to the
 * chat page's sendVoice; the other result fields are ignored.
 */
package com.sytalor.im.ui;

import com.sytalor.im.record.RecordResultListener;

class ChatRecordListener implements RecordResultListener {
    final ChatPageActivity activity;
    ChatRecordListener(ChatPageActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onRecordFinished(String fileName, String filePath,
            String tmpSuffix, String reportSName, int recordTime) {
            activity.sendVoice(filePath, recordTime);
    }

}
