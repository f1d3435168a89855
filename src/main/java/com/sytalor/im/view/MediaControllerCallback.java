package com.sytalor.im.view;

import android.support.v4.media.g;
import android.support.v4.media.r;

/**
 * Forwards both callbacks to the controller: a refreshes the play/pause image, b refreshes the
 * buttons.
 */
class MediaControllerCallback extends r {
    final MediaController controller;

    MediaControllerCallback(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void a(g playbackState) {
        controller.updatePlayPauseImage();
    }

    @Override
    public void b(g playbackState) {
        controller.updateButtons();
    }
}
