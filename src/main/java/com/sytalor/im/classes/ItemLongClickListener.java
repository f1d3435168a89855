/*
 * Long-press handler for feed items: it offers a copy dialog for items with text.
 */
package com.sytalor.im.classes;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.image3.TaskExecutor;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ClassStateFragment fragment;

    ItemLongClickListener(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the list's header count to turn the list position into an adapter position.
        ClassState classState = (ClassState) fragment.classStateAdapter.getItem(position - fragment.listView.getHeaderViewsCount());
        // Items with empty content get no dialog. Returning false then leaves the long press
        // unconsumed, while true marks it as handled.
        if (!TextUtils.isEmpty(classState.getContent())) {
            TaskExecutor.createDialogBuilder(fragment.activity).setItems(
                    new String[]{"复制"},
                    new CopyClickListener(this, classState))
                    .setOnCancelListener(new CancelListener(this))
                    .create().show();
            return true;
        }
        return false;
    }
}
