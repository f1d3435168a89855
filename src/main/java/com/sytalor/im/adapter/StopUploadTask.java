/*
 * Background task that stops an in-progress class-state upload. It finds the upload record by the
 * dialog state's message id, deletes it from UploadClassStateRepository, marks it force-stopped
 * and passes it to ActivityNavigator with type 3.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.ActivityNavigator;

class StopUploadTask extends BaseTask {
    final UploadDialogClickListener parent;

    StopUploadTask(UploadDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void execute() {
        UploadClassStateItem item = UploadClassStateRepository.findById(parent.actionListener.state.getMsgId());
        // When no record matches the id, the task does nothing.
        if (item != null) {
            UploadClassStateRepository.delete(String.valueOf(item.getId()));
            item.setForceStop();
            ActivityNavigator.startUploadClassStateWithType(item, 3);
        }
    }
}
