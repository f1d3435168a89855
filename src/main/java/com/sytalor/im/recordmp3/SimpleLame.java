/*
 * Static bridge to the native simplelame encoder, whose library is loaded when the class is first
 * initialized.
 */
package com.sytalor.im.recordmp3;

public class SimpleLame {

    static {
        System.loadLibrary("simplelame");
    }

    /**
     * Initializes the encoder with the given rates, channel count and bitrate, using a fixed
     * quality setting of 7.
     */
    public static void initWithDefaults(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
    }

    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();

}
