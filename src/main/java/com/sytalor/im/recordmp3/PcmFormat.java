/*
 * Pairs each PCM sample format with its byte width and the matching AudioFormat encoding constant,
 * for example 2 bytes per sample for 16-bit PCM.
 */
package com.sytalor.im.recordmp3;

import android.media.AudioFormat;

public enum PcmFormat {

    PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
    PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);


    private PcmFormat(int bytesPerSample, int encoding) {
        this.bytesPerSample = bytesPerSample;
        this.encoding = encoding;
    }

    private int bytesPerSample;
    private int encoding;

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    /**
     * Enum constants are single shared instances, so this changes the value everywhere that
     * constant is used.
     */
    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }
}
