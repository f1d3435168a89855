/*
 * Records a successful receive on a class state: it marks the state as received, appends the
 * current user under the class's show name to its receive list, refreshes the ClassStateAdapter
 * and shows a toast.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.model.DiggItem;
import com.sytalor.im.task.ReceiveDiggTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

class ReceiveResultCallback implements ReceiveDiggTask.ReceiveDiggCallback {

    final ClassStateAdapter.ActionClickListener listener;

    ReceiveResultCallback(ClassStateAdapter.ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.state.setIsReceive(true);
        DiggItem item = new DiggItem();
        item.show_name = listener.adapter.classInfo.getShowName();
        item.userId = UserPrefs.getUserId();
        DiggItem[] oldItems = listener.state.getReceiveItems();
        DiggItem[] newItems;
        // A null list becomes a one-entry array; otherwise the array grows by one with the user
        // last, e.g. 4 entries become 5.
        if (oldItems == null) {
            newItems = new DiggItem[]{item};
        } else {
            newItems = new DiggItem[oldItems.length + 1];
            System.arraycopy(oldItems, 0, newItems, 0, oldItems.length);
            newItems[newItems.length - 1] = item;
        }
        listener.state.setReceiveItems(newItems);
        listener.adapter.notifyDataSetChanged();
        ActivityNavigator.showDiggOkToast(listener.activity);
    }
}
