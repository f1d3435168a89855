package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * Confirmation handler for deleting a chat's records: it holds the activity, chat id and user id
 * that GroupDeleteTask reads.
 */
class GroupDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ClassGroupInfoActivity activity;
    final String chatId;
    final String userId;

    GroupDeleteConfirmListener(ClassGroupInfoActivity activity, String chatId, String userId) {
        this.activity = activity;
        this.chatId = chatId;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletion starts only after the user confirms; the dialog is not dismissed here.
        new GroupDeleteTask(this).start();
    }
}
