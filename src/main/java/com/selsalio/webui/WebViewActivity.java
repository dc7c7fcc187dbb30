/*
 * Shows one web page in a vertical layout: a dark close bar on top and a WebView filling the rest,
 * with JavaScript enabled. onCreate builds the views and loads the "url" extra, or finishes at
 * once when that extra is null or empty. onBackPressed and onDestroy both work on the WebView that
 * onCreate keeps in the field.
 */
package com.selsalio.webui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's web page: shows the address given in the "url" extra, with a bar to close it. Links
 * open inside the page; Back steps back through them before closing.
 */
public class WebViewActivity extends Activity {

    /**
     * Stays null when onCreate finished early for a missing url, which is why the back and destroy
     * handlers check it.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView close = new TextView(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes followed links load in this WebView instead of being handed
        // to another app, so canGoBack has a history to walk.
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 gives the page all the height left under the wrap-content
        // close bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
