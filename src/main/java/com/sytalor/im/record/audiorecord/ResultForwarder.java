package com.sytalor.im.record.audiorecord;

import android.app.Dialog;

import com.sytalor.im.record.RecordResultListener;

/**
 * Passes the finished recording to the caller's listener, if there is one, then always dismisses
 * the dialog, so sending closes it even without a listener.
 */
final class ResultForwarder implements RecordResultListener {
    final RecordResultListener listener;
    final Dialog dialog;

    ResultForwarder(RecordResultListener resultListener, Dialog dialog) {
        listener = resultListener;
        this.dialog = dialog;
    }

    @Override
    public void onRecordFinished(String local, String server, String url, String thumbnail, int second) {
        if (listener != null) {
            listener.onRecordFinished(local, server, url, thumbnail, second);
        }
        dialog.dismiss();
    }
}
