/*
 * Task that deletes its file when executed; it ignores the delete result and only stores the owner
 * reference.
 */
package com.sytalor.im.record.audiorecord;

import com.sytalor.im.sdk.base.BaseTask;

import java.io.File;

class DeleteFileTask extends BaseTask {
    final AudioRecorder owner;
    final File file;

    DeleteFileTask(AudioRecorder owner, File file) {
        super();
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void execute() {
        file.delete();
    }
}
