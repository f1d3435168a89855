/*
 * Turns press-and-hold touches on a view into a timed recording cycle and reports each step to a
 * RecordView. A press starts recording and schedules a one-second tick through a handler. Each
 * tick raises the elapsed count, reports progress, and either schedules the next tick or stops at
 * the limit. Releasing inside the view's visible area stops the recording, while releasing outside
 * it or before the first tick cancels it; moving reports sliding out and back in. The state field
 * gates ticks, releases and moves, and forceStop resets it from outside.
 */
package com.sytalor.im.record;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.sytalor.im.base.App;
import com.sytalor.im.ui.SafeHandler;
import com.sytalor.im.util.ActivityNavigator;

public class RecordTouchController implements View.OnTouchListener {
    /**
     * Limit in seconds; when elapsedSeconds reaches it, the tick stops the recording by itself.
     */
    final private int maxSeconds;
    RecordState state = RecordState.NO_RECORD;
    private int elapsedSeconds;
    RecordView listener;
    /**
     * Only message code 0 is used, so every removeMessages(0) drops any pending tick.
     */
    private SafeHandler handler = new TickHandler(this);

    public RecordTouchController(Context context, int maxSeconds) {
        super();
        this.maxSeconds = maxSeconds;
    }

    void onTick() {
        if (App.debugEnabled) {
            App.logDebug("recordState" + state);
        }
        // A tick that arrives after a stop or cancel does nothing, because the state is no longer
        // RECORDING.
        if (state == RecordState.RECORDING) {
            elapsedSeconds++;
            if (listener != null) {
                listener.onRecordProgress(elapsedSeconds);
            }
            // With maxSeconds 180, ticks 1 to 179 reschedule, and the 180th moves to RECORDED and
            // calls onStopRecord.
            if (elapsedSeconds < maxSeconds) {
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                state = RecordState.RECORDED;
                handler.removeMessages(0);
                if (listener != null) {
                    listener.onStopRecord();
                }
            }
        }
    }

    public void setListener(RecordView listener) {
        this.listener = listener;
    }

    /**
     * Unlike a release, this path does not check the state, so it always calls onRecordCancel,
     * even when nothing is recording.
     */
    public void forceStop() {
        if (App.debugEnabled) {
            App.logDebug("RecordTouchController: forceStop");
        }
        state = RecordState.NO_RECORD;
        elapsedSeconds = 0;
        handler.removeMessages(0);
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            // The listener hears onTouchStart, then onStartRecord, then progress 0, before the
            // first tick is scheduled.
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchStart();
                }
                if (listener != null) {
                    listener.onStartRecord();
                }
                state = RecordState.RECORDING;
                elapsedSeconds = 0;
                if (listener != null) {
                    listener.onRecordProgress(elapsedSeconds);
                }
                // Clearing any pending tick first keeps a second tick chain from running alongside
                // the new one.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RecordState.RECORDING) {
                    // A release before the first tick, with elapsedSeconds still 0, counts as too
                    // short: it is cancelled and a toast is shown.
                    if (elapsedSeconds < 1) {
                        if (listener != null) {
                            listener.onRecordCancel();
                        }
                        state = RecordState.NO_RECORD;
                        handler.removeMessages(0);
                        ActivityNavigator.showToast("录音时间太短");
                    } else {
                        Rect r = new Rect();
                        // getLocalVisibleRect uses the view's own coordinates, the same frame as
                        // getX and getY, so contains tells whether the finger lifted over the
                        // view.
                        v.getLocalVisibleRect(r);
                        if (!r.contains(x, y)) {
                            if (listener != null) {
                                listener.onRecordCancel();
                            }
                            handler.removeMessages(0);
                            state = RecordState.NO_RECORD;
                        } else {
                            handler.removeMessages(0);
                            if (listener != null) {
                                listener.onStopRecord();
                            }
                            state = RecordState.RECORDED;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == RecordState.RECORDING) {
                    Rect r = new Rect();
                    v.getLocalVisibleRect(r);
                    if (!r.contains(x, y)) {
                        if (listener != null) {
                            listener.onTouchSlideOut();
                        }
                    } else {
                        if (listener != null) {
                            listener.onTouchSlideIn();
                        }
                    }
                }
                break;
        }
        // The event is always consumed, so the view keeps receiving the moves and the release of
        // the same gesture.
        return true;
    }

    /**
     * Routes each handled message to onTick on the controller that SafeHandler passes in.
     */
    static class TickHandler extends SafeHandler<RecordTouchController> {
        public TickHandler(RecordTouchController controller) {
            super(controller);
        }

        @Override
        public void onMessage(RecordTouchController controller, Message msg) {
            controller.onTick();
        }
    }
}
