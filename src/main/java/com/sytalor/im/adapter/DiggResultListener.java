/*
 * Applies a finished digg or cancel request to the feed item state held by a
 * ClassFeedAdapter.StateActionListener. It adds or removes the current user's DiggItem, refreshes
 * the adapter and shows a toast, then sets the static diggEnabled flag back to true.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.R;
import com.sytalor.im.model.DiggItem;
import com.sytalor.im.task.DiggTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

class DiggResultListener implements DiggTask.DiggCallback {
    final ClassFeedAdapter.StateActionListener listener;

    DiggResultListener(ClassFeedAdapter.StateActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(boolean isDigg) {
        // isDigg is true when a digg completed and false when a cancel completed.
        if (isDigg) {
            listener.state.setIsDigg(true);
            DiggItem diggItem = new DiggItem();
            diggItem.show_name = "";
            diggItem.userId = UserPrefs.getUserId();
            DiggItem[] diggs = listener.state.getDiggItems();
            // A null array means no diggs yet; otherwise the array is copied into one slot longer,
            // with the user's entry last, so 2 entries become 3.
            if (diggs == null) diggs = new DiggItem[] {diggItem};
            else {
                DiggItem[] newDiggs = new DiggItem[diggs.length + 1];
                System.arraycopy(diggs, 0, newDiggs, 0, diggs.length);
                newDiggs[newDiggs.length - 1] = diggItem;
                diggs = newDiggs;
            }
            listener.state.setDiggItems(diggs);
            listener.adapter.notifyDataSetChanged();
            ActivityNavigator.showDiggOkToast(listener.activity);
        } else {
            listener.state.setIsDigg(false);
            DiggItem[] diggs = listener.state.getDiggItems();
            if (diggs != null && diggs.length > 0) {
                String id = UserPrefs.getUserId();
                // The result is one slot shorter and keeps, in order, entries whose userId differs
                // from the current user, so [A, me, B] becomes [A, B].
                DiggItem[] newDiggs = new DiggItem[diggs.length - 1];
                int index = 0;
                for (int i = 0; i < diggs.length; i++) {
                    if (!diggs[i].userId.equals(id)) {
                        if (index < newDiggs.length) newDiggs[index++] = diggs[i];
                    }
                }
                // An empty result is stored as null, the same value the digg branch reads as no
                // diggs.
                if (newDiggs.length == 0) newDiggs = null;
                listener.state.setDiggItems(newDiggs);
                listener.adapter.notifyDataSetChanged();
            }
            ActivityNavigator.showToast(listener.activity.getResources().getString(R.string.digg_cancel_success));
        }
        // This runs after both branches, so the flag is true again whatever the outcome.
        ClassFeedAdapter.diggEnabled = true;
    }
}
