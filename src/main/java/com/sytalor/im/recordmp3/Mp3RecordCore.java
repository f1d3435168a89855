package com.sytalor.im.recordmp3;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records mono PCM from the microphone and encodes it to MP3: ReadThread fills the ring buffer,
 * EncodeThread drains it through LAME into the output file.
 */
public class Mp3RecordCore {

    static final String TAG = Mp3RecordCore.class.getSimpleName();

    private static final int SAMPLE_RATE = 16000;
    private static final int OUT_BITRATE = 32;
    private static final PcmFormat FORMAT = PcmFormat.PCM_16BIT;

    AudioRecord audioRecord;
    byte[] buffer;
    int bufferSize;
    volatile boolean isRecording;
    FileOutputStream outputStream;
    RingBuffer ringBuffer;
    EncodeThread encodeThread;

    private String outputFile;

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void start() throws IOException {
        if (isRecording) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, FORMAT.getEncoding());
        // One read covers 160 ms of samples, and never less than the device minimum.
        bufferSize = Math.max(minSize, SAMPLE_RATE / 160 * 32 * FORMAT.getBytesPerSample());
        buffer = new byte[bufferSize];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                FORMAT.getEncoding(), bufferSize * 2);
        ringBuffer = new RingBuffer(bufferSize * 10);
        SimpleLame.initWithDefaults(SAMPLE_RATE, 1, SAMPLE_RATE, OUT_BITRATE);
        try {
            outputStream = new FileOutputStream(outputFile);
        } catch (IOException e) {
            audioRecord.release();
            throw e;
        }
        encodeThread = new EncodeThread(this);
        encodeThread.start();
        encodeThread.waitForHandler();
        audioRecord.startRecording();
        isRecording = true;
        new ReadThread(this).start();
    }

    public void stop() {
        isRecording = false;
    }
}
