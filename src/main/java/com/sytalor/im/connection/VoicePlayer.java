package com.sytalor.im.connection;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one voice clip at a time. While it plays the listener gets the seconds left once a
 * second, and onComplete when the clip ends or is stopped. Callbacks run on the main thread.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, Runnable {

    public interface PlayListener {
        void onTick(int secondsLeft);

        void onComplete();
    }

    private static VoicePlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer player;

    private PlayListener listener;

    private int secondsLeft;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    private VoicePlayer() {
    }

    /**
     * The listener gets the callbacks of the next clip played. A clip still playing is stopped
     * first, so its own listener gets onComplete.
     */
    public void setListener(PlayListener listener) {
        stop();
        this.listener = listener;
    }

    /**
     * Plays a local path or an URL. A clip that is still playing is stopped first.
     *
     * @param path     the file or URL
     * @param duration length of the clip in seconds, counted down by onTick
     */
    public void play(String path, int duration) {
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        secondsLeft = duration;
        if (listener != null) {
            listener.onTick(secondsLeft);
        }
        handler.postDelayed(this, 1000);
    }

    /**
     * Stops the clip being played; its listener gets onComplete.
     */
    public void stop() {
        if (player != null) {
            release();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    /**
     * The one second tick.
     */
    @Override
    public void run() {
        if (player != null) {
            if (secondsLeft > 1) {
                secondsLeft--;
            }
            if (listener != null) {
                listener.onTick(secondsLeft);
            }
            handler.postDelayed(this, 1000);
        }
    }

    private void release() {
        handler.removeCallbacks(this);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
