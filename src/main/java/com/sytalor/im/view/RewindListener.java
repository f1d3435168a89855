/*
 * Click handler that moves the controller's player 15000 ms before its current position, then asks
 * the controller to refresh its progress.
 */
package com.sytalor.im.view;

import android.view.View;

class RewindListener implements View.OnClickListener {
    final MediaController controller;

    RewindListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        long newPosition = controller.mediaPlayer.getCurrentPosition() - 15000L;
        controller.mediaPlayer.seekTo(newPosition);
        controller.updateProgress();
    }
}
