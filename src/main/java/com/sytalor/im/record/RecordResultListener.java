/*
 * Callback that receives a finished recording's local path, names, URLs and length in seconds.
 */
package com.sytalor.im.record;

public interface RecordResultListener {
    void onRecordFinished(String filePath, String name, String url, String thumbServer, int recordSeconds);
}
