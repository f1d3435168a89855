/*
 * Plays a video in the framework VideoView, starting it as soon as the source is set. A non-HTTP
 * URL plays directly. An HTTP URL plays from the video cache when a non-empty copy exists, and
 * otherwise VideoFileLoadV4Task fetches it while a loading message shows. Completion and touch
 * listeners are attached after playVideo is called from onCreate.
 */
package com.sytalor.im.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytalor.im.R;
import com.sytalor.im.base.CacheStore;
import com.sytalor.im.sdk.image.CacheKeyUtils;

import java.io.File;

public class IMVideoShow_v4Activity extends BaseActivity {
    VideoView videoView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private View emptyView;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_videoshow_v4);

        videoView = (VideoView) findViewById(R.id.content);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setBackgroundResource(R.drawable.transparent);
        emptyText = (TextView) findViewById(R.id.empty_text);
        progressBar = (ProgressBar) findViewById(R.id.empty_progress);
        // Hides the loading overlay until playVideo decides a download is needed.
        setLoadingVisible(false);
        mediaController = new MediaController(this, true);


        playVideo(getIntent().getStringExtra("video_url"));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnTouchListener(new VideoTouchExitListener(this));


    }

    public void playVideo(String videoUrl) {
        // Only the "http" prefix is checked, so "https" URLs also go through the cache path.
        if (!videoUrl.startsWith("http")) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            // Focus before start lets the view take key input as soon as playback begins.
            videoView.requestFocus();
            videoView.start();
        } else {
            // Same cache naming as the other video screen: directory string plus cache key, joined
            // with no separator.
            String localFile = CacheStore.getVideoCacheDir() + CacheKeyUtils.cacheKey(videoUrl);

            File videoFile = new File(localFile);
            if (videoFile.exists() && videoFile.length() > 0) {
                videoView.setVideoURI(Uri.fromFile(videoFile));
                videoView.requestFocus();
                videoView.start();
            } else {
                showLoadingMessage(R.string.video_loading);
                setLoadingVisible(true);
                new VideoFileLoadV4Task(this, videoUrl, videoFile).start();
            }
        }
    }


    public void setLoadingVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
        emptyView.setVisibility(visibility);
    }


    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    public void showLoadingMessage(int msgId) {
        setLoadingVisible(true);
        emptyText.setText(msgId);
    }

}
