/*
 * Plays a video in a custom video view driven through a TransportMediator, so hardware media keys
 * and the on-screen controller share one control path. onCreate wires the view, mediator and
 * controller together, then calls playVideo with the intent's "video_url". A non-HTTP URL is
 * played directly; an HTTP URL is played from the video cache when a non-empty copy exists, and
 * otherwise a loading message is shown while VideoFileLoadTask fetches it into that cache path.
 */
package com.sytalor.im.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.TransportMediator;
import android.support.v4.media.TransportPerformer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.CacheStore;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.view.IMVideoView;
import com.sytalor.im.view.MediaController;

import java.io.File;

public class IMVideoShowActivity extends BaseActivity {
    IMVideoView videoView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private View emptyView;
    private TransportMediator mediaSessionHelper;
    private MediaController mediaController;
    /**
     * Created with the activity instance, before onCreate runs. It is the performer the mediator
     * forwards transport commands to.
     */
    TransportPerformer mediaSessionListener = new VideoPlayerControl(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_videoshow);

        videoView = (IMVideoView) findViewById(R.id.content);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setBackgroundResource(R.drawable.transparent);
        emptyText = (TextView) findViewById(R.id.empty_text);
        progressBar = (ProgressBar) findViewById(R.id.empty_progress);
        setLoadingVisible(false);
        mediaSessionHelper = new TransportMediator(IMVideoShowActivity.this, mediaSessionListener);


        mediaController = (MediaController) findViewById(R.id.media_controller);
        mediaController.setMediaPlayer(mediaSessionHelper);
        // Must follow setMediaPlayer so the view, controller and mediator all refer to the same
        // mediator before playback starts.
        videoView.attachTo(IMVideoShowActivity.this, mediaSessionHelper, mediaController);
        playVideo(getIntent().getStringExtra("video_url"));
        // Hides the controller after playback is set up, so it starts out hidden.
        mediaController.setVisibility(View.GONE);
        videoView.setCompletionListener(new VideoExitListener(this));


    }

    public void playVideo(String videoUrl) {
        // Anything that does not start with "http", including "https", is treated as a local or
        // content URI and handed straight to the view.
        if (!videoUrl.startsWith("http")) {
            videoView.setVideoURI(Uri.parse(videoUrl));
        } else {
            // The cache path is the cache directory string plus the URL's cache key, joined
            // directly with no separator. It must match where VideoFileLoadTask writes the file.
            String localFile = CacheStore.getVideoCacheDir() + CacheKeyUtils.cacheKey(videoUrl);

            File videoFile = new File(localFile);
            // An empty file counts as not cached and starts a new download.
            if (videoFile.exists() && videoFile.length() > 0) {
                videoView.setVideoURI(Uri.fromFile(videoFile));

            } else {
                showLoadingMessage(R.string.video_loading);
                new VideoFileLoadTask(this, videoUrl, videoFile).start();
            }
        }
    }


    public void setLoadingVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
        emptyView.setVisibility(visibility);
    }

    public void showLoadingMessage(int msgId) {
        setLoadingVisible(true);
        emptyText.setText(msgId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Media keys go to the mediator first. Only keys it does not consume reach normal activity
        // handling.
        if (mediaSessionHelper.dispatchKeyEvent(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }


}
