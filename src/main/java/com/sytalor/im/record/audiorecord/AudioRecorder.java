/*
 * Records one MP3 voice clip through Mp3RecordCore into the audio cache and reports where it lives
 * locally and remotely. The constructor fixes a random relative name, a server URL built from it,
 * and a local file name derived from that URL, so every take by one instance uses the same file. A
 * failed start cancels and notifies the owning layout. A cancel stops the recorder and deletes the
 * file through a task, and the duration is read back from the file.
 */
package com.sytalor.im.record.audiorecord;

import android.media.MediaPlayer;

import com.sytalor.im.base.App;
import com.sytalor.im.record.RecordSession;
import com.sytalor.im.recordmp3.Mp3RecordCore;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.UserPrefs;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements RecordSession {
    /**
     * Maximum length in seconds, shared with the layout's countdown and the touch controller's
     * limit.
     */
    public static final int MAX_DURATION = 180;
    private String basePath = CacheManager.getAudioCacheDir();

    private boolean recording = false;
    private boolean cancelled = false;
    private Mp3RecordCore mp3Recorder;
    private String localName;
    private String relativePath;
    private String url;
    private AudioRecordLayout layout;

    public AudioRecorder(AudioRecordLayout layout) {
        this.layout = layout;
        // Adding Math.random to the hashed seed gives each instance a different name for the same
        // user.
        this.relativePath = "audio/" + ImageSizeUtil.hash("sound_" + UserPrefs.getUserId() + Math.random()) + ".mp3";
        this.url = "http://audio.media.example/" + relativePath;
        // The local file name comes from the URL through the cache key function.
        this.localName = CacheKeyUtils.cacheKey(url);
    }

    @Override
    public void startRecord() {
        if (App.debugEnabled) {
            App.logDebug("startRecord");
        }
        this.cancelled = false;
        try {
            mp3Recorder = new Mp3RecordCore();
            mp3Recorder.setOutputFile(getFilePath());
            mp3Recorder.start();
        } catch (Exception e) {
            // Cancelling discards any partial file, and onRecordError then resets the controller
            // and the UI.
            cancelRecord();
            layout.onRecordError();
            e.printStackTrace();
        }
    }

    @Override
    public void stopRecord() {
        if (App.debugEnabled) {
            App.logDebug("stopRecord");
        }
        if (mp3Recorder != null) {
            // Stop failures are swallowed and the recorder is always dropped, so a later stop or
            // cancel skips it.
            try {
                mp3Recorder.stop();
            } catch (Exception e) {
                //ignore
            } finally {
                mp3Recorder = null;
            }
        }
    }

    @Override
    public void cancelRecord() {
        if (App.debugEnabled) {
            App.logDebug("cancelRecord");
        }
        this.recording = false;
        this.cancelled = true;
        stopRecord();
        File f = new File(getFilePath());
        if (f.exists()) {
            // The file is deleted only if it exists, by starting a separate task rather than
            // deleting it inline.
            new DeleteFileTask(this, f).start();
        }
    }

    @Override
    public String getFileName() {
        return relativePath;
    }

    @Override
    public String getFilePath() {
        return basePath + localName;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getThumbnailUrl() {
        return null;
    }

    @Override
    public int getDuration() {
        // The length comes from the file: 12,300 ms becomes ceil(12.3) = 13 seconds, and an
        // IOException gives 0.
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration;
        try {
            mediaPlayer.setDataSource(getFilePath());
            mediaPlayer.prepare();
            duration = (int) Math.ceil(mediaPlayer.getDuration() / 1000d);
        } catch (IOException e) {
            duration = 0;
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
