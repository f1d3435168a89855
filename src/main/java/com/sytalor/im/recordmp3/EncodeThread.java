package com.sytalor.im.recordmp3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Drains the recorder's ring buffer through LAME into its output stream. Message 0 encodes what
 * the buffer holds and comes again every 100 ms; message 1 encodes the rest, flushes LAME and ends the thread.
 */
class EncodeThread extends Thread {

    private final Mp3RecordCore owner;
    private Handler handler;
    private byte[] pcm;
    private byte[] mp3Buffer;

    EncodeThread(Mp3RecordCore owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            pcm = new byte[owner.bufferSize];
            // LAME's worst case: 1.25 * samples + 7200 bytes.
            mp3Buffer = new byte[(int) (7200 + owner.bufferSize * 1.25)];
            handler = new EncodeHandler(this);
            handler.sendEmptyMessage(0);
            notifyAll();
        }
        Looper.loop();
    }

    synchronized void waitForHandler() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    Handler getHandler() {
        waitForHandler();
        return handler;
    }

    void encodeAvailable() {
        int len;
        while ((len = owner.ringBuffer.read(pcm, pcm.length)) > 0) {
            int samples = len / 2;
            short[] shorts = new short[samples];
            for (int i = 0; i < samples; i++) {
                shorts[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            }
            int encoded = SimpleLame.encode(shorts, shorts, samples, mp3Buffer);
            write(encoded);
        }
    }

    void finish() {
        encodeAvailable();
        write(SimpleLame.flush(mp3Buffer));
        SimpleLame.close();
        Looper.myLooper().quit();
    }

    private void write(int length) {
        if (length <= 0) {
            return;
        }
        try {
            owner.outputStream.write(mp3Buffer, 0, length);
        } catch (IOException e) {
            Log.e(Mp3RecordCore.TAG, "write mp3 failed", e);
        }
    }

    private static class EncodeHandler extends Handler {

        private static final long POLL_MILLIS = 100;

        private final EncodeThread thread;

        EncodeHandler(EncodeThread thread) {
            this.thread = thread;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                thread.finish();
            } else {
                thread.encodeAvailable();
                sendEmptyMessageDelayed(0, POLL_MILLIS);
            }
        }
    }
}
