/*
 * Contract for one recording: start, stop or cancel it, then read its file, URLs and duration.
 */
package com.sytalor.im.record;

public interface RecordSession {
    void startRecord();

    void stopRecord();

    void cancelRecord();

    String getFileName();

    String getFilePath();

    String getUrl();

    String getThumbnailUrl();

    int getDuration();
}
