/*
 * Links a seek bar to the controller's player. The controller's dragging flag stays set while the
 * user drags, and each user change seeks and updates the time label. Release clears the flag and
 * refreshes progress and the play/pause image.
 */
package com.sytalor.im.view;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MediaController controller;

    SeekBarListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        controller.dragging = true;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser) return;
        // Progress is read as thousandths of the duration: 250 of a 120000 ms clip seeks to 30000
        // ms.
        long newPosition = (controller.mediaPlayer.getDuration() * progress) / 1000L;
        controller.mediaPlayer.seekTo((int) newPosition);
        if (controller.currentTimeView != null)
            controller.currentTimeView.setText(controller.formatTime((int) newPosition));
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        controller.dragging = false;
        controller.updateProgress();
        controller.updatePlayPauseImage();
    }
}
