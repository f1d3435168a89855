package com.sytalor.im.recordmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytalor.im.Host;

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

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAToneToADecodableMp3() throws Exception {
        ShadowAudioRecord.setSource(new Host.Tone());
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
