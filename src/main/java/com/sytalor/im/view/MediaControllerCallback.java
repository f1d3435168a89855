package com.sytalor.im.view;

import android.support.v4.media.TransportController;
import android.support.v4.media.TransportStateListener;

/**
 * Forwards both callbacks to the controller: onPlayingChanged refreshes the play/pause image,
 * onTransportControlsChanged refreshes the buttons.
 */
class MediaControllerCallback extends TransportStateListener {
    final MediaController controller;

    MediaControllerCallback(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onPlayingChanged(TransportController playbackState) {
        controller.updatePlayPauseImage();
    }

    @Override
    public void onTransportControlsChanged(TransportController playbackState) {
        controller.updateButtons();
    }
}
