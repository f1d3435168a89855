/*
 * Playback callbacks for replay: each tick shows the seconds left on the layout's time label, and
 * completion restores the recorded length.
 */
package com.sytalor.im.record.audiorecord;

import com.sytalor.im.connection.VoicePlayer;

class RecordProgressListener implements VoicePlayer.PlayListener {
    final PlayClickListener outerClick;

    RecordProgressListener(PlayClickListener outerClick) {
        this.outerClick = outerClick;
    }

    @Override
    public void onTick(int leftSecond) {
        outerClick.layout.recordTime.setText(leftSecond + "S");
    }

    @Override
    public void onComplete() {
        outerClick.layout.recordTime.setText(outerClick.layout.recordSeconds + "S");
    }
}
