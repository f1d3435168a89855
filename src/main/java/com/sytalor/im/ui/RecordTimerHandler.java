/*
 * Once-per-second ticker for voice/video recording. Each message adds one to the owner's
 * elapsedSeconds, reports the count to the listener and schedules the next message.
 */
package com.sytalor.im.ui;

import android.os.Handler;
import android.os.Message;

class RecordTimerHandler extends Handler {
    final VoiceRecordTouchListener owner;

    RecordTimerHandler(VoiceRecordTouchListener voiceRecordTouchListener) {
        super();
        this.owner = voiceRecordTouchListener;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.elapsedSeconds++;
        if (owner.listener != null) {
            owner.listener.onElapsedTick(owner.elapsedSeconds);
        }
        // The handler schedules itself again, so ticking only stops when the owner calls
        // removeMessages(0).
        owner.timerHandler.sendEmptyMessageDelayed(0, 1000);
    }
}
