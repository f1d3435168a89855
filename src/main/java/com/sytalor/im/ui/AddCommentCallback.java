/*
 * Runs when CommentPostTask reports the comment was posted, and shows it without a reload: it
 * builds a CommentItem from the typed text, the class show name and the current user id, appends
 * it to the state's comment array, refreshes the adapter, shows a toast and closes the comment
 * panel.
 */
package com.sytalor.im.ui;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.CommentItem;
import com.sytalor.im.task.CommentPostTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

class AddCommentCallback implements CommentPostTask.PostCallback {
    private final ParentStateActivity activity;
    private final ClassState state;
    private final String comment;

    AddCommentCallback(ParentStateActivity activity, ClassState state, String comment) {
        this.activity = activity;
        this.state = state;
        this.comment = comment;
    }

    @Override
    public void onPosted() {
        CommentItem[] comms = state.getCommentItems();
        CommentItem item = new CommentItem();
        item.comment = comment;
        item.show_name = activity.imClass.getShowName();
        item.userId = UserPrefs.getUserId();
        CommentItem[] curComms;
        // Arrays are fixed size, so a copy one slot longer is made and the new item goes last;
        // with no comments yet (null) a one-element array is used. For example, 3 existing
        // comments give a 4-slot array with the new item at index 3.
        if (comms != null) {
            curComms = new CommentItem[comms.length + 1];
            System.arraycopy(comms, 0, curComms, 0, comms.length);
            curComms[curComms.length - 1] = item;
        } else {
            curComms = new CommentItem[]{item};
        }
        state.setCommentItems(curComms);
        activity.adapter.notifyDataSetChanged();
        ActivityNavigator.showDiggOkToast(activity);
        activity.hideCommentPanel();
    }
}
