package com.sytalor.im.ui;

import android.widget.PopupWindow;

import com.sytalor.im.R;

/**
 * Listener that reverts the share icon once the {@link ArticleActivity} share
 * panel is dismissed.
 */
class ArticleSharePopupDismissListener implements PopupWindow.OnDismissListener {

    ArticleSharePopupDismissListener(final ArticleActivity activity) {
        this.activity = activity;
    }

    final ArticleActivity activity;

    @Override
    public void onDismiss() {
        // Runs on every dismissal, including outside taps, so the flag and the icon always return
        // to the closed state.
        activity.sharePanelShowing = false;
        activity.shareImageView.setImageResource(R.drawable.icon_article_share);
    }
}
