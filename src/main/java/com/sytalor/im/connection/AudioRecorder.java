/*
 * Records microphone audio into a file in the audio cache directory, under a name hashed from the
 * user id and a random number. prepareRecorder builds a new MediaRecorder on each start, and stop
 * or cancel tear it down. MaxDurationListener reads the shared recorder field and calls stop once
 * the 60-second limit is hit. getDuration reopens the finished file with MediaPlayer, so it should
 * be called after stop.
 */
package com.sytalor.im.connection;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.UserPrefs;

import java.io.File;
import java.io.IOException;

/**
 * Audio recorder for chat messages
 */
public class AudioRecorder implements Recordable {

    private String storageDir;
    /**
     * Remote name "audio/<hash>". Its cache key, fileUrl, appended to storageDir gives the local
     * file path used by recording, duration and cancel.
     */
    private String fileName;
    private String fileUrl;

    /**
     * Package-private so MaxDurationListener can check it. It is null before start and after a
     * successful stop.
     */
    MediaRecorder recorder;

    public AudioRecorder() {
        this.storageDir = CacheManager.getAudioCacheDir();
        this.fileName = "audio/"
                + ImageSizeUtil.hash("sound_" + UserPrefs.getUserId()
                + Math.random());
        this.fileUrl = CacheKeyUtils.cacheKey("http://audio.chatapp.example/" + fileName);
    }

    /**
     * Android requires the source before the output format, and the format before the encoder and
     * output file, so this call order must be kept.
     */
    public void prepareRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(storageDir + fileUrl);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(16);
        recorder.setMaxDuration(60 * 1000);
        recorder.setOnInfoListener(new MaxDurationListener(this));
    }

    @Override
    public void start() {
        // Failures are swallowed, so the caller cannot tell whether recording began.
        try {
            prepareRecorder();
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Fail!
        }
    }

    @Override
    public String getRemotePath() {
        return fileName;
    }

    @Override
    public String getLocalPath() {
        return null;
    }

    @Override
    public int getDuration() {
        // Milliseconds are rounded up to whole seconds. For example, 4200 ms becomes 4.2, and ceil
        // gives 5. An unreadable file yields 0, and the finally block still releases the player.
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            mp.setDataSource(storageDir + fileUrl);
            mp.prepare();
            duration = (int) Math.ceil(mp.getDuration() / (double) 1000);
        } catch (IOException e) {
            return 0;
        } finally {
            mp.release();
        }
        return duration;
    }

    @Override
    public void cancel() {
        // Stopping first closes the file before it is deleted. The delete result is ignored.
        stop();
        File audioFile = new File(storageDir + fileUrl);
        audioFile.delete();
    }

    @Override
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
                // Clearing the field makes later stop calls, such as from the max-duration
                // listener, do nothing.
                recorder = null;
            } catch (Exception e) {
                // Fail!
            }
        }
    }

}
