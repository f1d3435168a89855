package com.sytalor.im.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Click handler on the notice dialog's confirm button: it reads the typed notice and starts a
 * NoticeUpdateTask for the room.
 */
class GroupNoticeClickListener implements View.OnClickListener {
    final ClassGroupInfoActivity activity;
    final EditText noticeInput;
    final Dialog dialog;

    GroupNoticeClickListener(ClassGroupInfoActivity activity, EditText noticeInput, Dialog dialog) {
        this.activity = activity;
        this.noticeInput = noticeInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String text = noticeInput.getText().toString();
        // A missing network or empty text both show the same toast and start no task.
        if (!NetworkUtil.isNetworkAvailable() || TextUtils.isEmpty(text)) {
            ActivityNavigator.showToast("没有网络链接");
        } else {
            new NoticeUpdateTask(this, text).start();
        }
        // The dialog closes in either case, so a rejected notice must be typed again.
        dialog.dismiss();
    }
}
