/*
 * Shows the privacy policy in a dialog fragment whose layout and widgets are looked up by name
 * through ReflectResource, with a WebView loading the agreement URL taken from SdkConfig. The
 * lifecycle runs onCreate first, which reads the URL and picks the style, then onCreateView, which
 * inflates the layout, gets the prefs and calls initViews to configure and load the WebView;
 * bindListeners then wires the click targets. Refusing stores isFirst as true and exits the app.
 * Agreeing stores the agreement state and then either reports "100" to callBack at once, or first
 * launches RequestPermissionsActivity with request code 10001, whose result closes the dialog and
 * reports the same code.
 */
package com.calvira.sdk;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvira.sdk.function.agreen.RequestPermissionsActivity;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;

public class PrivacyPolicyDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String TAG = "PrivacyPolicyDialog";
    private WebView webView;
    /**
     * Starts empty rather than null, and onCreate overwrites it only when the config holds a URL,
     * so the WebView can be asked to load an empty string; shouldOverrideUrlLoading also compares
     * against it to tell the agreement page apart from links.
     */
    private String privacyUrl = "";
    private ScrollView scrollView;
    private TextView refuseButton; //拒绝
    private TextView agreeButton; //同意


    protected ImageView backButton;

    private View buttonLayout;
    private View sureView;
    /**
     * Set in onCreateView before initViews; onClick writes isFirst and the agreement flags through
     * it, so it must be set before any click is handled.
     */
    private PrefHelper prefs;

    /**
     * Used when inflation fails in onCreateView; dismissAllowingStateLoss skips the saved-state
     * check, and any exception is only logged with TAG so onCreateView can still return null.
     */
    private void dismissSafely() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.getDefault().warn(TAG + " dismissSafely failed: " + e.getMessage());
        }
    }

    /**
     * Cancelable at construction, but initViews turns this off once the views exist, so a shown
     * dialog can't be closed by back or an outside tap.
     */
    public PrivacyPolicyDialog() {
        setCancelable(true);
    }

    public static PrivacyPolicyDialog newInstance() {
        return new PrivacyPolicyDialog();
    }


    /**
     * Called once at the end of initViews, so the dialog opens with the refuse and agree row
     * visible and the confirm view hidden.
     */
    private void showButtons() {
        buttonLayout.setVisibility(View.VISIBLE);
        sureView.setVisibility(View.GONE);
    }

    /**
     * Needs rootView already set by onCreateView and a tracked activity, because every widget
     * lookup goes through ReflectResource for that activity.
     */
    private void initViews() {
        webView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(rootView, "webView");
        refuseButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(rootView, "first_agreement_no");
        agreeButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(rootView, "first_agreement_yes");
        backButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(rootView, "iv_back");
        buttonLayout = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(rootView, "ll_button");
        sureView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(rootView, "tv_sure");
        scrollView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(rootView, "scrollView");
        //loadLogo
        ImageView ivLogo = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getWidgetView(rootView, "iv_logo");

        // The logo drawable is loaded by resource name through ResourceLoader rather than by a
        // compiled id.
        ivLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance()
                .getActivity(), "lq_icon_logo"));

        setCancelable(false);
        // The WebView is configured and loaded before the show event below is reported.
        setupWebView();
        showButtons();

        EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示启动游戏的隐私政策弹窗", "initView", "");
    }

    private void setupWebView() {

        // Guards against a null URL so the load and the equals check in shouldOverrideUrlLoading
        // always get a string.
        if (privacyUrl == null) {
            privacyUrl = "";
        }
        WebSettings webSettings = webView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);// 让JavaScript可用
        webSettings.setUseWideViewPort(true);// 把图片调整到适合webview的大小
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小

        webSettings.setDefaultFontSize(20);// 设置默认字体大小
        webSettings.setSupportZoom(true); // 支持缩放

        // LOAD_NO_CACHE makes each show fetch the policy page again instead of using a cached
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Colour 0 is fully transparent, so the dialog layout behind the page shows through.
        webView.setBackgroundColor(0);// 设置背景色

        webView.setWebViewClient(new WebViewClient() {

            // Defers to the default handling only; a failed load leaves the buttons usable.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                // 证书校验失败时取消加载
                handler.cancel();

            }

            // For the agreement URL it scrolls the enclosing ScrollView to the top and returns
            // false so this WebView keeps handling it. Any other URL is opened in a separate
            // PrivacyDialog, and returning true stops this WebView from navigating, so a tapped
            // link never replaces the agreement here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.equals(privacyUrl)) {
                    // 滚动回顶部
                    scrollView.scrollTo(0, 0);
                    view.loadUrl(url);
                    return false;
                }else {
                    // The link dialog is shown with this dialog's own fragment manager.
                    PrivacyDialog privacyDialog = PrivacyDialog.newInstance(url);
                    privacyDialog.showDialog(PrivacyPolicyDialog.this.getFragmentManager());
                }
                return true;
            }

        });

        // The first load starts only after the client is installed, so its navigations already
        // pass through the override above.
        webView.loadUrl(privacyUrl);

    }

    /**
     * Registers this fragment for all four controls; onClick tells them apart by view id.
     */
    @Override
    public void bindListeners() {
        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }


    /**
     * Code 10001 matches the startActivityForResult in onClick. resultCode isn't checked, so any
     * return from the permission activity closes the dialog and reports "100".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001){
            dismiss();
            if (callBack != null){
                callBack.onActionResult("100", "");
            }
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭隐私政策弹窗", "onActivityResult", "");
        }
    }

    /**
     * The refuse, agree and confirm checks form one else-if chain; the back button is tested
     * separately afterwards.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == refuseButton.getId()) {
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_CLOSE, "拒绝退出", "tvRefuse", "");
            //prefs 设置 isFirst = true
            prefs.putBoolean("isFirst", true);
            // Refusal invokes no callBack; the app is left through AppExitHelper with the host
            // activity.
            AppExitHelper.exit(getActivity());

        } else if (viewId == agreeButton.getId()) {
            // Acceptance and the day string from SdkConfig are saved before deciding whether
            // permissions still need requesting.
            prefs.putBoolean("isFirst", false);
            prefs.putString("licensingAgreementStatusDay", SdkConfig.getLicensingAgreementStatusDay());
            // When storagePermissionArraignStatus is "100", the permission step is skipped: both
            // SdkConfig flags are set true and persisted. The dismissal and close event happen
            // only when a callBack is set.
            if (SdkConfig.config != null && "100".equals(SdkConfig.config.storagePermissionArraignStatus)){
                SdkConfig.agreementFlag = true;
                SdkConfig.deviceInfoEnabled = true;
                prefs.putBoolean("isSendDeviceInfo", SdkConfig.agreementFlag);
                prefs.putBoolean("isStorageInfo", SdkConfig.deviceInfoEnabled);
                if (callBack != null){
                    callBack.onActionResult("100", null);
                    dismiss();
                    EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭隐私政策弹窗", "tvAgree", "");
                }
            }else {
                // Any other case, including a null SdkConfig.config, goes through the permission
                // activity, and onActivityResult finishes the flow.
                startActivityForResult(RequestPermissionsActivity.createIntent(getActivity()), 10001);
            }

        }else if (viewId == sureView.getId()) {
            // Steps back in the WebView history, then reloads the page it lands on.
            webView.goBack(); // goBack()表示返回webView的上一页面
            webView.reload();
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击确定按键", "viewSure", "");
        }

        // The null check lets a back tap be handled even if the WebView was never found.
        if (v.getId() == backButton.getId()) {
            // goBack()表示返回WebView的上一页面
            if (webView != null) {
                webView.goBack();
            }
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击返回按钮", "ivBack", "");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL is read here, before any view exists, so setupWebView sees it.
        if (SdkConfig.config != null && SdkConfig.config.licensingAgreementStatusUrl != null) {
            privacyUrl = SdkConfig.config.licensingAgreementStatusUrl;
        }

        // Without a tracked activity it returns early and keeps the default style.
        if (ActivityTracker.getInstance().getActivity() == null) {
            return;
        }
        // When ScreenUtil.getCurrentOrientation returns true, the dialog uses a translucent
        // fullscreen theme with no title bar.
        if (ScreenUtil.getCurrentOrientation(ActivityTracker.getInstance().getActivity())) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from ReflectResource by name, not from the inflater. A null result
        // dismisses the dialog and skips the prefs and initViews.
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getLayoutView("dialog_xj_privacy");
        if (rootView == null) {
            AppLogger.getDefault().warn(TAG + " onCreateView failed: inflate dialog_xj_privacy returned null");
            dismissSafely();
            return null;
        }
        prefs = PrefHelper.getInstance(ActivityTracker.getInstance().getActivity());

        initViews();
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Only defers to the superclass.
        super.onDestroy();
    }


}
