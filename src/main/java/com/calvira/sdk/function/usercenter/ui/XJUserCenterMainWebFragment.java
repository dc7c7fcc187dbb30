/*
 * Loads a platform web page into a WebView inside a full-screen dialog. The URL is built from
 * ApiConfig's base URL, getPagePath and the cached user's identity as query parameters. Subclasses
 * override getTitle and getPagePath to show another page in the same frame.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvira.sdk.ApiConfig;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.base.FullScreenFragmentDialog;
import com.calvira.sdk.function.usercenter.view.XjToolbarView;
import com.calvira.sdk.resource.Inject;

/**
 * The user center as the platform's web page (page 10 when config.btSuspendedBallStatus is
 * "100"): the page on the platform server for the signed-in account, links kept inside.
 */
public class XJUserCenterMainWebFragment extends FullScreenFragmentDialog {

    @Inject("tool_bar")
    protected XjToolbarView mToolBar;

    @Inject("webView")
    protected WebView webView;

    @Override
    protected String getLayoutName() {
        return "fragment_xj_user_center_web";
    }

    protected String getTitle() {
        return "用户中心";
    }

    /** Path of the page on the platform server. */
    protected String getPagePath() {
        return "/web/userCenter.jhtml";
    }

    @Override
    protected void initView() {
        // false hides the back arrow and leaves only the close button.
        mToolBar.setChangeStyle(false);
        mToolBar.setTitle(getTitle());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    @Override
    protected void initData() {
    }

    private String pageUrl() {
        Uri.Builder builder = Uri.parse(ApiConfig.getBaseUrl() + getPagePath()).buildUpon();
        UserInfo user = UserSession.getCachedUser();
        // Without a cached user, the page loads with no identity parameters. Each value is
        // encoded, so a loginName of "a b" becomes loginName=a%20b.
        if (user != null) {
            builder.appendQueryParameter("userNo", user.getUserNo())
                    .appendQueryParameter("loginName", user.getLoginName())
                    .appendQueryParameter("token", user.getToken());
        }
        return builder.build().toString();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the super call, and the null check covers the case where
        // it was never injected.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
