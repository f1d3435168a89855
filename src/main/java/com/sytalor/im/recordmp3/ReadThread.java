/*
 * Capture loop for the MP3 recorder: it copies PCM chunks from the owner's AudioRecord into the
 * ring buffer until isRecording is cleared. It then stops and releases the recorder, signals the
 * encode thread and waits for it before closing the output stream.
 */
package com.sytalor.im.recordmp3;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

class ReadThread extends Thread {

    final Mp3RecordCore owner;

    ReadThread(Mp3RecordCore owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.isRecording = true;
        while (owner.isRecording) {
            int len = owner.audioRecord.read(owner.buffer, 0, owner.bufferSize);
            // Zero or negative reads, which AudioRecord uses for errors, are skipped; bytes the
            // ring buffer has no room for are dropped.
            if (len > 0) {
                owner.ringBuffer.write(owner.buffer, len);
            }
        }
        // 终止录音
        try {
            owner.audioRecord.stop();
            owner.audioRecord.release();
            owner.audioRecord = null;
            // Message code 1 tells the encode thread's handler that capture has ended; the join
            // then blocks until that thread exits.
            Message.obtain(owner.encodeThread.getHandler(), 1).sendToTarget();
            Log.d(Mp3RecordCore.TAG, "waiting for encoding thread");
            owner.encodeThread.join();
            Log.d(Mp3RecordCore.TAG, "done encoding thread");
        } catch (InterruptedException e) {
            Log.d(Mp3RecordCore.TAG, "Faile to join encode thread");
        } finally {
            // 必须保证输出流在任何情况下正确关闭
            if (owner.outputStream != null) {
                try {
                    owner.outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
