package com.sytalor.im.ui;

import com.sytalor.im.R;
import com.sytalor.im.task.DiggTask.DiggCallback;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Callback invoked once the {@link ArticleActivity} like/unlike request has
 * completed, refreshing the digg icon and showing feedback.
 */
class ArticleDiggListener implements DiggCallback {

    ArticleDiggListener(final ArticleActivity activity) {
        this.activity = activity;
    }

    final ArticleActivity activity;

    @Override
    public void onSuccess(final boolean dig) {
        // When dig is false the like was cancelled, so isDigg becomes "0" and the plain icon
        // returns. Otherwise isDigg becomes "1" and the liked icon shows. isDigg is kept as a
        // string.
        if (!dig) {
            activity.isDigg = "0";
            activity.likeImageView.setImageResource(R.drawable.icon_article_like);
            ActivityNavigator.showToast(activity.getResources().getString(
                    R.string.digg_cancel_success));
        } else {
            activity.isDigg = "1";
            activity.likeImageView.setImageResource(R.drawable.icon_article_liked);
            ActivityNavigator.showDiggOkToast(activity);
        }
    }
}
