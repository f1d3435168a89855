package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.DialogHelper;

/**
 * 退出班级按钮点击监听器
 */
class QuitClassClickListener implements View.OnClickListener {
    final PersonalMyClassActivity activity;
    final PersonalMyClassActivity.ClassInfo memberItem;

    QuitClassClickListener(PersonalMyClassActivity activity, PersonalMyClassActivity.ClassInfo memberItem) {
        this.activity = activity;
        this.memberItem = memberItem;
    }

    @Override
    public void onClick(View view) {
        String message = "您确定要退出 " + this.memberItem.displayName + " 吗？\n\n退出后您将无法接收该班级的任何消息和通知。\n\n如果您不小心退出了班级，您可以通过班级右上角的 + 号重新加入。";
        // Nothing is quit until the user confirms; the confirm button runs ExitClassTask, and the
        // other button only closes the dialog.
        DialogHelper.showCreateClassDialog(activity, "退出班级", message, "退出班级", new QuitClassConfirmListener(this), "点错了", new QuitClassCancelListener(this), null, null);
    }
}
