package com.sytalor.im.recordmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** The microphone's PCM goes through the ring buffer and LAME into an MP3 file that decodes. */
@RunWith(RobolectricTestRunner.class)
public class Mp3RecordCoreTest {

    /** A 440 Hz tone at 16 kHz, delivered in real time like a microphone. */
    static class ToneSource implements ShadowAudioRecord.AudioRecordSource {
        long sample;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int samples = size / 2;
            for (int i = 0; i < samples; i++, sample++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                data[offset + 2 * i] = (byte) v;
                data[offset + 2 * i + 1] = (byte) (v >> 8);
            }
            try {
                Thread.sleep(samples / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return samples * 2;
        }
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAToneToADecodableMp3() throws Exception {
        ShadowAudioRecord.setSource(new ToneSource());
        File out = File.createTempFile("rec", ".mp3");
        Mp3RecordCore core = new Mp3RecordCore();
        core.setOutputFile(out.getPath());
        core.start();
        Thread.sleep(1500);
        core.stop();
        for (int i = 0; i < 100 && (core.audioRecord != null || core.encodeThread.isAlive()); i++) {
            Thread.sleep(50);
        }
        assertTrue(out.length() > 0);

        Bitstream bitstream = new Bitstream(new FileInputStream(out));
        Decoder decoder = new Decoder();
        int frames = 0;
        long samples = 0;
        int sampleRate = 0;
        double peak = 0;
        Header header;
        while ((header = bitstream.readFrame()) != null) {
            SampleBuffer pcm = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            sampleRate = header.frequency();
            samples += pcm.getBufferLength();
            for (int i = 0; i < pcm.getBufferLength(); i++) {
                peak = Math.max(peak, Math.abs(pcm.getBuffer()[i]));
            }
            frames++;
            bitstream.closeFrame();
        }
        assertEquals(16000, sampleRate);
        assertTrue("frames: " + frames, frames > 20);
        double seconds = samples / (double) sampleRate;
        assertTrue("seconds: " + seconds, seconds > 1.0 && seconds < 2.5);
        assertTrue("the tone is heard, peak " + peak, peak > 3000);
    }
}
