/*
 * Shows the user agreement page in a WebView inside a dialog fragment, with a back icon and a link
 * that opens the guardian-care dialog. onCreateView inflates the layout by name, reads the type
 * argument, injects the annotated views and sets up the WebView, which loads
 * SdkConfig.config.agreementStatusUrl. It then records a show event. The back icon goes to the
 * DialogReturnCallback when one is held; otherwise the dialog closes with its animation and
 * records a close event. Links clicked in the page load in the same WebView.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvira.sdk.callback.DialogReturnCallback;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

/**
 * @描述：打开用户协议的对话框
 */
public class UserAgreementDialog extends BaseDialogFragment implements View.OnClickListener {
    @Inject("iv_back")
    private ImageView ivBack;
    private DialogReturnCallback closeListener;

    @Inject("webView")
    private WebView webView;

    @Inject("user_agreement_parent_works")
    private TextView userAgreementParentWorks;

    @Inject("scrollView")
    private ScrollView scrollView;

    @Inject("ll_content")
    private LinearLayout llContent;

    private int agreementType = 0;
    private String tag2 = getClass().getSimpleName();

    /**
     * This runs only when no closeListener is held. It dismisses first and then reports the close
     * to EventReporter.
     */
    private void onCloseClicked() {
        dismissWithAnimation();
        EventReporter.InstanceHolder
                .getInstance()
                .trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭用户协议弹窗", "auth_agreement_close", "");
    }

    /**
     * Without arguments, agreementType keeps its default of 0.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        agreementType = args.getInt("type");
    }

    /**
     * This needs webView already injected, so it runs after injectViews. SdkConfig.config must
     * also be loaded, because its URL is read directly.
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        /**设置网页自适应屏幕大小 **/
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultFontSize(20);
        webSettings.setSupportZoom(true);   //support zoom
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许 webview 同时请求 https 和 http 内容
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        //设置背景色为透明
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView, and returning true stops the system
                // from handing it elsewhere. The outer ScrollView is reset to the top for the new
                // page.
                scrollView.scrollTo(0, 0);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the page load on any certificate error.
                handler.cancel();
            }
        });
        webView.loadUrl(SdkConfig.config.agreementStatusUrl);

    }

    private void injectViews() {
        ReflectResource rr = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity());
        rr.inject(rootView, this);
    }


    @Override
    public void bindListeners() {
        super.bindListeners();
        // This relies on the views injected in onCreateView, since these fields are null before
        // that.
        ivBack.setOnClickListener(this);
        userAgreementParentWorks.setOnClickListener(this);
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();
        ivBack.setOnClickListener(null);
        userAgreementParentWorks.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // A held closeListener takes over the back action completely, and the dialog is then not
        // dismissed here.
        if (id == ivBack.getId()) {
            if (closeListener != null) {
                closeListener.onBack();
            } else {
                onCloseClicked();
            }
        } else if (id == userAgreementParentWorks.getId()) {

            // The guardian page URL and title are handed over through static SdkConfig fields,
            // which are set before the dialog is built and shown.
            SdkConfig.guardianshipUrl = SdkConfig.config.agreementStatusGuardianshipUrl;
            SdkConfig.guardianshipTitle = "家长监护工程";

            final GuardianCareDialog guardianDialog = new GuardianCareDialog(activity);
            guardianDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    guardianDialog.dismiss();
                }
            });
            guardianDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ReflectResource rr = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity());
        // Order matters here: inject needs rootView, and setupWebView needs the injected webView.
        rootView = rr.getLayoutView("dialog_user_agreement");
        readArguments();
        injectViews();
        setupWebView();

        EventReporter.InstanceHolder
                .getInstance()
                .trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示用户协议弹窗", "auth_agreement_show", "");
        return rootView;
    }


    /**
     * The type is stored in the arguments, and readArguments reads it back when the view is
     * created.
     */
    public static UserAgreementDialog newInstance(int type) {

        Bundle args = new Bundle();
        args.putInt("type", type);
        UserAgreementDialog fragment = new UserAgreementDialog();
        fragment.setArguments(args);
        return fragment;
    }

}
