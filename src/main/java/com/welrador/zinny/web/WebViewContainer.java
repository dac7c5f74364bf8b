package com.welrador.zinny.web;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.Locale;

public class WebViewContainer {
    /**
     * Accepts cookies and sets the SDK's cookies (the app's package name and language) on url.
     */
    public static void initCookies(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "packageName=" + context.getPackageName());
        cookieManager.setCookie(url, "language=" + Locale.getDefault().getLanguage());
    }
}
