/*
 * Wraps a record result listener so that finishing a recording first passes every result on and
 * then dismisses the dialog.
 */
package com.sytalor.im.record.videorecord;

import android.app.Dialog;

import com.sytalor.im.record.RecordResultListener;

final class DismissingRecordCallback implements RecordResultListener {

    final RecordResultListener cameraCallback;
    final Dialog dialog;

    DismissingRecordCallback(RecordResultListener cameraCallback, Dialog dialog) {
        this.cameraCallback = cameraCallback;
        this.dialog = dialog;
    }

    @Override
    public void onRecordFinished(String localFile, String fileName,
                                 String fileUrl, String thumbnailUrl,
                                 int duration) {
        if (cameraCallback != null) {
            cameraCallback.onRecordFinished(localFile, fileName, fileUrl, thumbnailUrl, duration);
        }
        // Runs even when no callback is set, and only after the callback returns, so the callback
        // still sees the dialog open.
        dialog.dismiss();
    }

}
