/*
 * Configures its settings at construction and can push the signed-in user's id and token into the
 * cookie store. initSettings enables images, wide viewport, file access, DOM storage, the app
 * cache and geolocation, with both of the latter stored under CacheStore's web cache directory. It
 * also prefixes the user agent. syncCookies needs to run before loading pages that read the uid
 * and uk cookies.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytalor.im.base.CacheStore;
import com.sytalor.im.util.UserPrefs;

public class DetailWebView extends WebView {

    public String url;

    public DetailWebView(Context context) {
        this(context, null);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(CacheStore.getWebCacheDir());

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(CacheStore.getWebCacheDir());
        // The client tag goes in front of the platform's default agent string, which is kept after
        // it.
        settings.setUserAgentString(" ClientAgent/3.3 " + settings.getUserAgentString());

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(true);
    }

    public void syncCookies() {
        // The manager has to be created here so that the getInstance().sync() call at the end
        // finds it.
        CookieSyncManager.createInstance(getContext());
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);

        String uid = UserPrefs.getUserId();
        String token = UserPrefs.getAccessToken();

        // Each of the three domains gets two cookies, uid and uk (the access token), scoped to the
        // whole site by path=/.
        manager.setCookie("portal.example", "uid=" + uid + ";" + "domain=portal.example;" + "path=/;");
        manager.setCookie("portal.example", "uk=" + token + ";" + "domain=portal.example;" + "path=/;");

        manager.setCookie("chat.example", "uid=" + uid + ";" + "domain=chat.example;" + "path=/;");
        manager.setCookie("chat.example", "uk=" + token + ";" + "domain=chat.example;" + "path=/;");

        manager.setCookie("campus.example", "uid=" + uid + ";" + "domain=campus.example;" + "path=/;");
        manager.setCookie("campus.example", "uk=" + token + ";" + "domain=campus.example;" + "path=/;");

        CookieSyncManager.getInstance().sync();
    }
}
