package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.sdk.image3.Toaster;

/**
 * Opens the notice's link through Toaster, passing an empty second argument and the adapter's
 * activity.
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
        Toaster.openLink(
                this.link, "", this.adapter.activity);
    }
}
