/*
 * Save button of the rename dialog. It starts RenameTask with the typed name when the network is
 * available and the name is non-empty; otherwise it shows a toast. It closes the dialog either
 * way.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 聊天室名称编辑监听器
 */
class RoomNameEditListener implements View.OnClickListener {
    final UserChatSettingActivity activity;
    final EditText nameInput;
    final Dialog dialog;

    RoomNameEditListener(UserChatSettingActivity activity, EditText nameInput, Dialog dialog) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        String newName = this.nameInput.getText().toString();
        // Both conditions must hold; an empty name also takes the else branch and shows the same
        // toast.
        if ((NetworkUtil.isNetworkAvailable()) && (!TextUtils.isEmpty(newName))) {
            new RenameTask(this, newName).start();
        } else {
            ActivityNavigator.showToast("没有网络链接");
        }
        // Dismissed on every path, so after a rejected name the dialog must be opened again to
        // retry.
        this.dialog.dismiss();
    }
}
