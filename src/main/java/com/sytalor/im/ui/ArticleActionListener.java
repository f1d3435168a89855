package com.sytalor.im.ui;

import com.sytalor.im.task.CommentPostTask.PostCallback;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Callback invoked once the {@link ArticleActivity} comment has been posted:
 * shows feedback and starts an {@code ArticleDiggTask}.
 */
class ArticleActionListener implements PostCallback {

    ArticleActionListener(final ArticleActivity activity) {
        this.activity = activity;
    }

    final ArticleActivity activity;

    @Override
    public void onPosted() {
        ActivityNavigator.showDiggOkToast(activity);
        // A new task is built each time because an AsyncTask runs only once. It uses the article
        // item type and the current itemId.
        activity.new ArticleDiggTask(ArticleActivity.ITEM_TYPE, activity.itemId).execute(0);
    }
}
