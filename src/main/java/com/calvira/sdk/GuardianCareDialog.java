/*
 * Shows a full-screen dialog that loads the guardianship agreement page from SdkConfig.config into
 * a WebView, with a title and a back icon found by name through ReflectResource. onCreate inflates
 * the layout, binds the views, configures and loads the page through setupWebView, and then
 * reports a show event to EventReporter. Closing through the back icon or the Back key dismisses
 * the dialog and reports a matching close event. Links tapped inside the page open in the same
 * WebView, and the surrounding scroll view jumps back to the top.
 */
package com.calvira.sdk;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;

public class GuardianCareDialog extends BaseFullScreenDialog {

    private String tag;

    private WebView webView;

    private View layoutView;

    private TextView titleText;

    private ScrollView scrollView;

    private ImageView backButton;


    public GuardianCareDialog(Context context) {

        super(context);

        tag = getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        layoutView = ReflectResource.getInstance(context).getLayoutView("dialog_wenwangwen");

        setContentView(layoutView);

        webView = ReflectResource.getInstance(context).getWidgetView(layoutView, "webView");

        titleText = ReflectResource.getInstance(context).getWidgetView(layoutView, "url_text");

        // The label is filled from SdkConfig.guardianshipTitle.
        titleText.setText(SdkConfig.guardianshipTitle);

        // This runs after webView is bound but before scrollView is; the client touches scrollView
        // only when a link is followed, and by then onCreate has finished.
        setupWebView();

        scrollView = ReflectResource.getInstance(context).getWidgetView(layoutView, "scrollView");

        backButton = ReflectResource.getInstance(context).getWidgetView(layoutView, "iv_back1");

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭家长监护页面", "login_parent_care_close", "");
            }
        });

        // Reported from onCreate, which runs when the dialog is first shown.
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示家长监护页面", "login_parent_care_show", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed after dismissing and reporting close; any other key returns false
        // without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dismiss();
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭家长监护页面", "login_parent_care_close", "");
            return true;
        }

        return false;
    }


    void setupWebView() {

        webView.loadUrl(SdkConfig.config.agreementStatusGuardianshipUrl);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Zero is a fully transparent colour, so the dialog's own background shows behind the
        // page.
        webView.setBackgroundColor(0);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancelling stops the load, so a page with a certificate error is not displayed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                scrollView.scrollTo(0, 0);

                view.loadUrl(url);

                // Returning true tells WebView the URL was already handled, here by loading it
                // into this same view.
                return true;
            }
        });
    }

}
