package com.sytalor.im.task;

import android.content.DialogInterface;

import com.sytalor.im.task.ChatGroupTasks.CreateRoomTask;

/**
 * Cancels the room-creation task, allowing interruption, when its progress dialog is cancelled, so
 * onRoomCreated is skipped.
 */
class CreateRoomCancelListener implements DialogInterface.OnCancelListener {
    final CreateRoomTask task;
    CreateRoomCancelListener(CreateRoomTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
