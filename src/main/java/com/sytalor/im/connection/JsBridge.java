package com.sytalor.im.connection;

import android.app.Activity;

import com.sytalor.im.view.DetailWebView;

/**
 * The object the web pages of the Discovery tab and of DetailWebViewActivity reach as "YC". Its
 * methods are called only from those pages, which are not part of the app, so none are known
 * and none are offered; the pages work without them.
 */
public class JsBridge {

    final Activity activity;

    final DetailWebView webView;

    public JsBridge(Activity activity, DetailWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
