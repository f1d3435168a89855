/*
 * Asks ClassStateApi to delete the state confirmed in the dialog, passing its message id and the
 * adapter's display mode.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.sdk.base.BaseTask;

class UpdateMessageTask extends BaseTask {

    final ConfirmClickListener listener;

    UpdateMessageTask(ConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {
        ClassStateApi.deleteStatus(listener.listener.state.getMsgId(), listener.listener.adapter.displayMode);
    }
}
