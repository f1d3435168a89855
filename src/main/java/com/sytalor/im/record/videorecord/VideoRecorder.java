/*
 * Records camera video into a cache file with MediaRecorder and exposes its local path, upload
 * key, URL, thumbnail and duration. The constructor fixes random hashed keys for the video and
 * thumbnail, so every getter refers to the same file for the object's life. startRecord unlocks
 * the shared camera and hands it to MediaRecorder; stopRecord tears the recorder down and relocks
 * the camera; cancelRecord stops and then deletes the output file. The recorder field is
 * package-visible so MaxDurationListener can check it before stopping.
 */
package com.sytalor.im.record.videorecord;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Surface;

import com.sytalor.im.base.App;
import com.sytalor.im.record.RecordSession;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.task.UploadTask;
import com.sytalor.im.util.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecorder implements RecordSession {

    /**
     * startRecord converts this to milliseconds, 10 × 1000 = 10000, for setMaxDuration.
     */
    public static final int MAX_DURATION_SECONDS = 10;

    /**
     * Non-null only from startRecord until stopRecord, which nulls it, so a second stop does
     * nothing.
     */
    MediaRecorder recorder;
    private boolean recording = false;
    private CameraRecordLayout cameraLayout;
    /**
     * Paths are built by plain concatenation of this directory and fileName, with no separator
     * added.
     */
    private String recordDir = CacheManager.getVideoCacheDir();
    private String videoPath;
    private String thumbPath;
    private String videoUrl;
    private String fileName;
    private CameraHolder cameraHolder;
    private int frameRate;
    private Surface previewSurface;
    private int width, height;

    public VideoRecorder(CameraRecordLayout cameraLayout, Surface previewSurface, int width, int height) {
        this.cameraLayout = cameraLayout;
        frameRate = CameraHelper.getPreviewFrameRate();
        cameraHolder = CameraHolder.getInstance();
        this.previewSurface = previewSurface;
        this.width = width;
        this.height = height;
        // Math.random makes the keys differ between recorder instances even for the same user.
        videoPath = "video/" + ImageSizeUtil.hash("video_"
                + UserPrefs.getUserId() + Math.random());
        thumbPath = "video/" + ImageSizeUtil.hash("video_thumb_"
                + UserPrefs.getUserId() + Math.random());
        videoUrl = "http://video.example/" + videoPath;
        // The local file name is derived from the video URL's cache key, tying the output file to
        // that URL.
        fileName = CacheKeyUtils.cacheKey(videoUrl);
    }

    @Override
    public void startRecord() {
        if (App.debugEnabled) App.logDebug("startRecord");
        try {
            recorder = new MediaRecorder();
            Camera camera = cameraHolder.getCamera();
            // A null camera is turned into an exception so the catch block below cancels and
            // reports the error.
            if (camera == null) {
                throw new Exception("您的相机已被其他应用占用，请关闭其他应用中的相机或者重启手机");
            }
            // MediaRecorder can only use an unlocked camera; stopRecord locks it again.
            camera.unlock();
            recorder.setCamera(camera);

            // step 2
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER); // 录音的音频源
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 录制的视频源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // 视频输出格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 音频编码器，也可以选MediaRecorder.AudioEncoder.AMR_NB
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); // 视频编码器

            recorder.setVideoEncodingBitRate(600000); // 视频比特率
            recorder.setAudioSamplingRate(8000); // 音频采样频率
            recorder.setAudioChannels(1); // 单声道
            recorder.setAudioEncodingBitRate(44000); // 音频比特率

            recorder.setOutputFile(recordDir + fileName); // 输出文件
            recorder.setMaxDuration(MAX_DURATION_SECONDS * 1000); // 最大录制时间 10 秒

            recorder.setOnInfoListener(new MaxDurationListener(this)); // 录制视频到最大时间的监听

            // step 3
            recorder.setPreviewDisplay(previewSurface);
            recorder.setVideoSize(width, height); // 录制视频尺寸

            // A frame rate failure is only logged so recording still goes ahead.
            try {
                recorder.setVideoFrameRate(frameRate); // 录制视频帧率
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Marks the output for 90-degree rotation on playback; the method exists only from API
            // 9, hence the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                recorder.setOrientationHint(90);
            }

            // step 4
            recorder.prepare(); // MediaRecorder准备就绪
            // step 5
            recorder.start(); // 开始录制
            // Set only after start succeeds; stopRecord calls MediaRecorder.stop only while this
            // is true.
            recording = true; // 正在录制

        } catch (Exception e) {
            // Any failure, including the busy-camera case, releases the recorder, deletes the
            // partial file and tells the layout.
            cancelRecord();
            cameraLayout.onRecordError();
            e.printStackTrace();
        }

    }

    @Override
    public void stopRecord() {
        if (App.debugEnabled) App.logDebug("stopRecord");
        if (recorder != null) {
            try {
                // Calling stop on a recorder that never started throws, so the flag guards it;
                // stop can also throw when too little data was recorded, which is only logged.
                if (recording) {
                    recorder.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            recording = false;
            // Each teardown step has its own try so that one failing step does not skip the rest,
            // above all relocking the camera.
            try {
                recorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 重新锁定摄像头
            Camera camera = cameraHolder.getCamera();
            if (camera != null) {
                try {
                    camera.lock();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            recorder = null;
        }
    }

    @Override
    public void cancelRecord() {
        if (App.debugEnabled) App.logDebug("cancelRecord");
        // Clearing the flag first makes stopRecord skip MediaRecorder.stop, so the abandoned
        // recording is not finalized before deletion.
        recording = false;
        stopRecord();
        final File file = new File(getFilePath());
        // Deletes the same recordDir + fileName path the recorder wrote to.
        new FileDeleteTask(this, file).start();
    }

    @Override
    public String getFileName() {
        // Returns the upload key of the form video/<hash>, not the local file name; getFilePath
        // gives the local path.
        return videoPath;
    }

    @Override
    public String getFilePath() {
        return recordDir + fileName;
    }

    @Override
    public String getUrl() {
        return videoUrl;
    }

    @Override
    public String getThumbnailUrl() {
        // The thumbnail is cached locally under the cache key of an image URL built from
        // thumbPath, in the same way fileName comes from videoUrl.
        String uriCachePath = "http://img.example/" + thumbPath;
        String thumbnailPath = CacheKeyUtils.cacheKey(uriCachePath);
        // thumbCachePath is the image cache file. The field this.thumbPath is the upload key that
        // gets returned.
        String thumbCachePath = CacheManager.getImageCacheDir() + thumbnailPath;
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(recordDir + fileName, MediaStore.Video.Thumbnails.MINI_KIND);
        // No extractable frame, for example from a missing or empty video file, yields an empty
        // string.
        if (thumb == null) {
            return "";
        }
        try {
            // 将缩略图比特流转为byte数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 90 out of 100.
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] bitmapbyte = baos.toByteArray();
            // 把要保存的内容写入到本地
            FileOutputStream fos = new FileOutputStream(thumbCachePath);
            try {
                fos.write(bitmapbyte);
            } finally {
                // The stream is closed even when write fails; that IOException then makes the
                // method return an empty string.
                fos.close();
            }
            baos.close();
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            return "";
        }
        // The upload uses thumbPath as its key, and the key is returned without checking the
        // upload's result.
        new UploadTask(new File(thumbCachePath), this.thumbPath, null, new ThumbnailUploadCallback(this)).execute();
        return this.thumbPath;
    }

    @Override
    public int getDuration() {
        // Reads the length by preparing a MediaPlayer on the recorded file; the finally block
        // releases the player on every path.
        MediaPlayer player = new MediaPlayer();
        int result = 0;
        try {
            player.setDataSource(recordDir + fileName);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置声音类型
            player.prepare();
            // Rounds milliseconds up to whole seconds: 4200 ms gives ceil(4.2) = 5, and exactly
            // 10000 ms gives 10.
            result = (int) Math.ceil(player.getDuration() / 1000d);
        } catch (IOException e) {
            // A missing or unreadable file yields 0.
            result = 0;
        } finally {
            player.release();
        }
        return result;
    }

    /**
     * True only between a successful start and the next stop or cancel.
     */
    public boolean isRecording() {
        return recording;
    }

}
