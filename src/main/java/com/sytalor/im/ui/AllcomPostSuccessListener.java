package com.sytalor.im.ui;

import com.sytalor.im.R;
import com.sytalor.im.task.CommentPostTask.PostCallback;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Callback invoked when the {@link AllcomActivity} comment has been posted
 * successfully: shows a toast and reloads the comment list.
 */
class AllcomPostSuccessListener implements PostCallback {

    AllcomPostSuccessListener(final AllcomActivity activity) {
        this.activity = activity;
    }

    final AllcomActivity activity;

    @Override
    public void onPosted() {
        ActivityNavigator.showToast(activity.getResources().getString(R.string.comment_post_success));
        // Passing null to loadComments reloads the list so the new comment appears; what null
        // selects is decided by loadComments.
        activity.loadComments(null);
    }
}
