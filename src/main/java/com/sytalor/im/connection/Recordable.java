package com.sytalor.im.connection;

/**
 * A recorder driven by VoiceRecordTouchListener: audio (AudioRecorder) or video
 * (CameraVideoRecorder, FocusVideoRecorder).
 */
public interface Recordable {

    void start();

    void stop();

    /**
     * Stops and deletes what was recorded.
     */
    void cancel();

    /**
     * Key of the recording on the upload server.
     */
    String getRemotePath();

    String getLocalPath();

    /**
     * Length of the recording in whole seconds.
     */
    int getDuration();
}
