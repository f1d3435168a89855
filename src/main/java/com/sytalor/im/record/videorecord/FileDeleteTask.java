/*
 * Task whose execute step deletes the given file, ignoring whether File.delete succeeded or the
 * file was already gone.
 */
package com.sytalor.im.record.videorecord;

import com.sytalor.im.sdk.base.BaseTask;

import java.io.File;

class FileDeleteTask extends BaseTask {

    final VideoRecorder recorder;
    final File file;

    FileDeleteTask(VideoRecorder recorder, File file) {
        this.recorder = recorder;
        this.file = file;
    }

    @Override
    public void execute() {
        file.delete();
    }

}
