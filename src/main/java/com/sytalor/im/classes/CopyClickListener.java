/*
 * Copy action of the long-press dialog: copies the pressed state's content to the clipboard
 * through the legacy text ClipboardManager and shows a toast.
 */
package com.sytalor.im.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.util.ActivityNavigator;

class CopyClickListener implements DialogInterface.OnClickListener {
    final ItemLongClickListener owner;
    final ClassState state;

    CopyClickListener(ItemLongClickListener owner, ClassState state) {
        this.owner = owner;
        this.state = state;
    }

    @SuppressWarnings("deprecation")
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clip = (ClipboardManager) owner.fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(state.getContent());
        ActivityNavigator.showToast("已将内容复制到粘贴板上");
    }
}
