/*
 * Callbacks through which the touch controller drives the recording UI and the recorder during a
 * press.
 */
package com.sytalor.im.record;

public interface RecordView {
    void onTouchStart();

    void onTouchSlideOut();

    void onTouchSlideIn();

    void onStartRecord();

    void onStopRecord();

    void onRecordCancel();

    void onRecordFileReady(String filePath);

    void onRecordProgress(int elapsedSeconds);
}
