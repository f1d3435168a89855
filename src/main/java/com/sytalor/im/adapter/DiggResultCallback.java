/*
 * Applies a like toggle result to a ClassState reached through a ClassStateAdapter listener. A
 * like appends the current user, named by the class's show name, to the state's digg list. An
 * unlike rebuilds the list without that user. Both paths refresh the adapter and show a toast.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.R;
import com.sytalor.im.model.DiggItem;
import com.sytalor.im.task.DiggTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

class DiggResultCallback implements DiggTask.DiggCallback {

    final ClassStateAdapter.ActionClickListener listener;

    DiggResultCallback(ClassStateAdapter.ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(boolean isDigg) {
        if (isDigg) {
            listener.state.setIsDigg(true);
            DiggItem item = new DiggItem();
            item.show_name = listener.adapter.classInfo.getShowName();
            item.userId = UserPrefs.getUserId();
            DiggItem[] oldItems = listener.state.getDiggItems();
            DiggItem[] newItems;
            if (oldItems == null) {
                newItems = new DiggItem[]{item};
            } else {
                newItems = new DiggItem[oldItems.length + 1];
                System.arraycopy(oldItems, 0, newItems, 0, oldItems.length);
                newItems[newItems.length - 1] = item;
            }
            listener.state.setDiggItems(newItems);
            listener.adapter.notifyDataSetChanged();
            ActivityNavigator.showDiggOkToast(listener.activity);
        } else {
            listener.state.setIsDigg(false);
            DiggItem[] oldItems = listener.state.getDiggItems();
            // Removal runs only when a list exists; the new array is one shorter, e.g. 3 entries
            // that include the user become the other 2 in their original order.
            if (oldItems != null && oldItems.length > 0) {
                String userId = UserPrefs.getUserId();
                DiggItem[] newItems = new DiggItem[oldItems.length - 1];
                int j = 0;
                int index = 0;
                for (; index < oldItems.length; ++index) {
                    if (!oldItems[index].userId.equals(userId) && j < newItems.length) {
                        newItems[j++] = oldItems[index];
                    }
                }
                // An emptied list is stored as null, the case the like branch checks for when it
                // starts a fresh array.
                listener.state.setDiggItems(newItems.length == 0 ? null : newItems);
                listener.adapter.notifyDataSetChanged();
            }
            ActivityNavigator.showToast(listener.activity.getResources().getString(R.string.digg_cancel_success));
        }
    }
}
