/*
 * Dialog that shows a web page inside a WebView with JavaScript and DOM storage turned on. The URL
 * arrives in the fragment arguments under the key "string". onCreateView loads the layout by name
 * and reads the arguments. initViews then binds the widgets, sets up the WebView, shows the
 * confirm button in place of the button bar and loads the URL. Links followed in the page load in
 * the same WebView after the container scrolls to the top, and certificate errors cancel the load.
 * The confirm button closes the dialog, and the back icon steps back through the page history.
 */
package com.calvira.sdk;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;

public class PrivacyDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "PrivacyDialog";
    private WebView webView;
    private String url;
    private View sureButton;
    private View buttonBar;
    private ScrollView scrollView;
    protected ImageView backButton;

    /**
     * The constructor makes the dialog cancelable, but initViews turns that off once the views
     * exist. After that, in this class, only the confirm button closes it.
     */
    public PrivacyDialog() {
        setCancelable(true);
    }


    public static PrivacyDialog newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("string", url);
        PrivacyDialog dialog = new PrivacyDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * dismissAllowingStateLoss does not require the host state to be unsaved. Any exception is
     * logged here rather than thrown, because this is called from inside onCreateView when the
     * layout fails to load.
     */
    private void dismissSafely() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.getDefault().error(TAG + " dismissSafely failed: " + e.getMessage());
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // url stays null if the bundle or the key is missing, and initViews still passes it to
        // loadUrl.
        url = bundle.getString("string");
    }

    /**
     * Hides the whole button bar and shows only the confirm button. initViews calls this every
     * time, so the bar does not appear in this class.
     */
    private void showSureButton() {
        buttonBar.setVisibility(View.GONE);
        sureButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {

        webView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "webView");
        backButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "iv_back");
        sureButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "tv_sure");
        buttonBar = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "ll_button");
        scrollView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "scrollView");
        // Replaces the constructor's setCancelable(true) now that the views are bound.
        this.setCancelable(false);
        initWebView();
        showSureButton();

        // Runs after initWebView, so the client and settings already apply to this first load.
        webView.loadUrl(url);

        ImageView idIconLogo = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "iv_logo");
        // Each ReflectResource lookup in this method goes through the tracked activity, so that
        // activity must be non-null while the view is built.
        idIconLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_icon_logo"));

    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 0 is a fully transparent color, so the dialog's own background shows behind the page.
        webView.setBackgroundColor(0);

        /**
         * onReceivedError在 WebView无法连接网页的时候回调
         * shouldOverrideUrlLoading做地址跳转的时候，在当前WebView中加载新地址
         * onPageFinished加载完成后调用
         * onReceivedSslError https请求时有证书错误，中断该请求
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling drops the request, so a page with a certificate error does not load
                // at all.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView.
                // The scroll reset makes the new page start at its top.
                scrollView.scrollTo(0, 0);
                view.loadUrl(url);
                return true;
            }
        });

    }


    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == sureButton.getId()) {
            dismiss();
        }
        if (v.getId() == backButton.getId()) {
            if (webView != null) {
                // WebView.goBack does nothing when there is no earlier page, so pressing back on
                // the first page leaves the dialog as it is.
                webView.goBack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no tracked activity, the orientation check is skipped and the default style is
        // kept.
        if (ActivityTracker.getInstance().getActivity() == null) {
            return;
        }
        // When ScreenUtil.getCurrentOrientation returns true, the dialog takes a translucent
        // full-screen theme with no title bar. Otherwise the base style stays.
        if (ScreenUtil.getCurrentOrientation(ActivityTracker.getInstance().getActivity())) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_xj_privacy");
        // Close the dialog if the layout could not be loaded
        if (rootView == null) {
            AppLogger.getDefault().error(TAG + " onCreateView failed: inflate dialog_xj_privacy returned null");
            // After dismissing, null is returned before readArguments and initViews, so nothing
            // tries to use a missing root view.
            dismissSafely();
            return null;
        }
        readArguments();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
