/*
 * Click handler that moves the controller's player 20000 ms past its current position, then asks
 * the controller to refresh its progress.
 */
package com.sytalor.im.view;

import android.view.View;

class ForwardListener implements View.OnClickListener {
    final MediaController controller;

    ForwardListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        long newPosition = controller.mediaPlayer.getCurrentPosition() + 20000L;
        controller.mediaPlayer.seekTo(newPosition);
        controller.updateProgress();
    }
}
