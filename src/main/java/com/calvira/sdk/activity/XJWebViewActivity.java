/*
 * Shows a web page given by its address, with a back control that closes the page and a system
 * back that first walks the page's own history. newIntent packs the address under the url extra.
 * initData reads it back and closes the page at once when it is missing or empty.
 */
package com.calvira.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvira.sdk.resource.Inject;

/**
 * A platform page (an agreement, a protocol) shown by its address. Back steps back through the
 * page's links before closing.
 */
public class XJWebViewActivity extends BaseXJActivity {

    private static final String EXTRA_URL = "url";

    @Inject("iv_back")
    TextView ivBack;

    @Inject("webView")
    WebView webView;

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, XJWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected String getLayoutName() {
        return "activity_xj_web_view";
    }

    @Override
    protected void initViews() {
        // A plain WebViewClient keeps followed links inside this WebView, so canGoBack in
        // onBackPressed can see them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The top back control always closes the page, unlike system back.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
