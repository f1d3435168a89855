/*
 * Click listener that toggles play and pause on the given MediaController each time the view is
 * clicked.
 */
package com.sytalor.im.view;

import android.view.View;

class MediaPlayPauseClickListener implements View.OnClickListener {
    final MediaController controller;

    MediaPlayPauseClickListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.togglePlayPause();
    }
}
