/*
 * Dialog fragment that shows the privacy-policy page in a WebView. The layout is inflated by name
 * from the tracked activity, and the @Inject fields are filled through ReflectResource.
 * onCreateView inflates, reads the type argument, injects the views and then sets up the WebView.
 * That order matters because setupWebView and bindListeners use the injected fields. The back view
 * either hands control to closeListener or dismisses the dialog. The guardianship text opens a
 * GuardianCareDialog after writing its URL and title into SdkConfig.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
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

public class PrivacyPolicyDialog2 extends BaseDialogFragment implements View.OnClickListener {


    @Inject("iv_back")
    private ImageView ivBack;

    @Inject("webView")
    private WebView webView;

    @Inject("user_agreement_parent_works")
    private TextView userAgreementParentWorks;

    @Inject("ll_content")
    private LinearLayout llContent;

    @Inject("scrollView")
    private ScrollView scrollView;

    /**
     * Page type read from the fragment arguments. It stays 0 when no arguments were set.
     */
    private int pageType = 0;

    /**
     * 返回处理事件
     */
    private DialogReturnCallback closeListener;

    private String logTag = getClass().getSimpleName();

    /**
     * Layout and injection both resolve through the ActivityTracker's current activity rather than
     * getActivity().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_privacy_policy");
        readArguments();
        // Must run before setupWebView, which dereferences the injected webView and scrollView.
        injectResources();
        setupWebView();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示隐私政策弹窗", "auth_privacy_show", "");
        return rootView;
    }

    private void readArguments() {

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Bundle.getInt returns 0 when the "type" key is absent.
        pageType = arguments.getInt("type");
    }

    /**
     * 关闭弹窗
     */
    private void closeDialog() {
        // The close event is tracked after the animated dismissal has been started.
        this.dismissWithAnimation();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭隐私政策弹窗", "auth_privacy_close", "");
    }

    /**
     * 配置 web view
     */
    private void setupWebView() {
        // The URL comes from the shared SdkConfig.config.
        webView.loadUrl(SdkConfig.config.agreementStatusPrivacyPolicyUrl);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // The default font size is set to 20.
        webSettings.setDefaultFontSize(20);
        webSettings.setSupportZoom(true);
        // With LOAD_NO_CACHE, each opening fetches the page again instead of using a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不使用缓存

        // 设置webview背景透明
        webView.setBackgroundColor(0);

        //点击链接在当前webview中打开，而不是交给系统浏览器
        webView.setWebViewClient(new WebViewClient() {

            // 证书错误时中止加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load. There is no path that proceeds.
                handler.cancel();
            }

            // 点击超链接处理页面跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The outer ScrollView is reset to the top so a newly opened link starts at its
                // beginning. Returning true marks the URL as handled, so it loads in this same
                // WebView.
                scrollView.scrollTo(0, 0);
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 注入布局中的控件
     */
    private void injectResources() {
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView, this);
    }

    /**
     * 添加View事件
     */
    @Override
    public void bindListeners() {
        // The base class binds its listeners first.
        super.bindListeners();
        // 绑定事件
        ivBack.setOnClickListener(this);
        userAgreementParentWorks.setOnClickListener(this);
    }


    @Override
    public void unbindListeners() {
        super.unbindListeners();

        // Clears the click listeners set in bindListeners, so these views no longer reference this
        // fragment.
        ivBack.setOnClickListener(null);
        userAgreementParentWorks.setOnClickListener(null);
    }

    /**
     * 点击事件分发
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // When closeListener is set, it takes the back action instead, and this fragment does not
        // dismiss itself.
        if (vid == ivBack.getId()) {
            if (closeListener != null) {
                closeListener.onBack();
            } else {
                closeDialog();
            }
        } else if (vid == userAgreementParentWorks.getId()) { // 家长监护
            // These are shared static fields and keep their values after the guardian dialog
            // closes.
            SdkConfig.guardianshipUrl = SdkConfig.config.agreementStatusGuardianshipUrl;
            SdkConfig.guardianshipTitle = "家长监护工程";
            // Uses the activity field from the base class.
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

    /**
     * 创建弹窗，type 存入参数
     *
     * @param type
     * @return
     */
    public static PrivacyPolicyDialog2 newInstance(int type) {
        // Storing type in the arguments Bundle keeps it across fragment recreation, and
        // readArguments reads it back.
        Bundle args = new Bundle();
        args.putInt("type", type);
        PrivacyPolicyDialog2 fragment = new PrivacyPolicyDialog2();
        fragment.setArguments(args);
        return fragment;
    }
}
