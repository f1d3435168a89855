package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

/**
 * Opens the notice's link in the in-app web view of the adapter's activity, with an empty title.
 */
final class LinkClickListener implements View.OnClickListener {
    final String link;
    final NoticeAdapter adapter;

    LinkClickListener(String link, NoticeAdapter adapter) {
        this.link = link;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openWebView(
                this.adapter.activity, null, "", this.link);
    }
}
