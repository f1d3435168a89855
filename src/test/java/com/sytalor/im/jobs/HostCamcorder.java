package com.sytalor.im.jobs;

import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The host's camcorder for the video tests: Robolectric's MediaRecorder (camera, states, output
 * path), which when stopped also writes its output file, as a device does. The host has no video
 * encoder, so the file is an MP4 movie of the recorded length without tracks (ftyp + moov/mvhd).
 */
@Implements(MediaRecorder.class)
public class HostCamcorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(movie(System.currentTimeMillis() - startedAt));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ISO base media file: ftyp, and moov holding one mvhd (time scale 1000, the duration in ms). */
    static byte[] movie(long durationMs) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0); // version 0, flags
        d.writeInt(0); // creation time
        d.writeInt(0); // modification time
        d.writeInt(1000); // time scale
        d.writeInt((int) durationMs);
        d.writeInt(0x00010000); // rate 1.0
        d.writeShort(0x0100); // volume 1.0
        d.write(new byte[10]); // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.write(new byte[24]); // pre-defined
        d.writeInt(1); // next track id
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        f.writeInt(20);
        f.writeBytes("ftypisom");
        f.writeInt(0x200);
        f.writeBytes("isom");
        f.writeInt(8 + 8 + mvhd.size());
        f.writeBytes("moov");
        f.writeInt(8 + mvhd.size());
        f.writeBytes("mvhd");
        f.write(mvhd.toByteArray());
        return file.toByteArray();
    }
}
