/*
 * Click handler that cancels the layout's recording, if a recorder exists, before passing the
 * click on to the wrapped listener, which may be null.
 */
package com.sytalor.im.record.videorecord;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final CameraRecordLayout layout;
    final View.OnClickListener listener;

    CancelClickListener(CameraRecordLayout layout, View.OnClickListener listener) {
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (layout.recorder != null) layout.recorder.cancelRecord();
        if (listener != null) listener.onClick(v);
    }

}
