/*
 * Hosts a payment web page and turns its navigation and JavaScript calls into one success, cancel
 * or failure callback through PayManager. On start, parseIntent reads the order and URL,
 * fillOrderRequest fills the order with user, SDK and device fields and encrypts it, and
 * initWebView loads payUrl with that ciphertext as the rBody query parameter. Success is found in
 * two ways: payment-success keywords in loaded or POSTed URLs, and the page calling onPaySuc on
 * the "calviraSdk" bridge. Both paths share the callbackSent flag, so the success callback fires
 * once. Wallet and app-link URLs are sent to other apps through intents.
 */
package com.calvira.sdk.function.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.PayActivityHost;
import com.calvira.sdk.PayManager;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.PayRequestEncryptor;
import com.calvira.sdk.OrderRepairTask;
import com.calvira.sdk.JsInterfaceBase;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.type.PayType;
import com.calvira.sdk.exception.XJPayException;
import com.calvira.sdk.UserSessionManager;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.ComponentDispatcher;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.AppUtils;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.ConvertUtil;
import com.calvira.sdk.util.common.LogUtil;
import com.calvira.sdk.util.common.TelephoneUtil;
import com.calvira.sdk.widget.plugin.XJWebView;
import com.calvira.sdk.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 功能：XJPayActivity <br>
 * 描述：支付界面 <br>
 */
public class XJPayActivity extends BaseXJActivity implements View.OnClickListener, PayActivityHost {
    private static final String TAG = XJPayActivity.class.getSimpleName();
    private BuildOrderRequest orderRequest;


    @Override
    protected String getLayoutName() {
        return "activity_xj_pay";
    }

    @Inject("iv_back")
    private ImageView ivBack;
    @Inject("tv_version")
    private TextView tvVersion;
    @Inject("iv_customer")
    private ImageView ivCustomer;
    @Inject("imageView7")
    private ImageView ivLogo;
    @Inject("web_view")
    private XJWebView webView;
    @Inject("fl_layout")
    private FrameLayout flLayout;
    @Inject("ll_pay")
    private LinearLayout llPay;

    @Override
    protected void initData() {
        parseIntent();
        fillOrderRequest();
        initWebView();
    }

    /**
     * Runs alongside initData. The logo is loaded against ActivityTracker's current activity, not
     * against this instance.
     */
    @Override
    protected void initViews() {
        setupViews();
        bindClickListeners();

        tvVersion.setText(XJGame.getSDKVersion());
        ivLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_img_panel_title"));
    }

    /**
     * 功能：解析传入意图参数 <br>
     * 描述：获取订单请求和支付链接 <br>
     */
    private void parseIntent() {
        // 获取启动此Activity的意图
        Intent intent = getIntent();
        if (intent == null) return;
        // 从意图中获取订单请求对象
        orderRequest = (BuildOrderRequest) intent.getSerializableExtra("request");
        // 从意图中获取支付链接
        payUrl = intent.getStringExtra("url");

    }

    /**
     * 初始化WebView
     * 该方法负责配置和加载WebView，以支持应用的支付功能
     * 它设置WebView的客户端、添加JavaScript接口、配置WebView设置，并处理URL编码和加载
     */
    private void initWebView() {
        // 设置WebView的背景色为透明
        webView.setBackgroundColor(0);
        // 设置自定义的WebViewClient，以拦截和处理WebView内的页面请求
        webView.setWebViewClient(webViewClient);
        // 添加JavaScript接口，允许JavaScript代码调用Android应用中的方法
        webView.addJavascriptInterface(new PayJsBridge(XJPayActivity.this), "calviraSdk");

        // 获取WebView的设置实例，用于自定义WebView的行为
        WebSettings settings = webView.getSettings();
        // 启用JavaScript，允许WebView执行JavaScript代码
        settings.setJavaScriptEnabled(true);
        // 设置默认文本编码为UTF-8，确保文本正确显示
        settings.setDefaultTextEncodingName("UTF-8");
        // 允许WebView访问文件系统
        settings.setAllowFileAccess(true);
        // 启用内置缩放控件
        settings.setBuiltInZoomControls(true);
        // 设置缓存模式为不使用缓存，确保每次都是最新内容
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启用DOM存储
        settings.setDomStorageEnabled(true);
        // 启用地理位置功能
        settings.setGeolocationEnabled(true);
        // 允许JavaScript自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置WebView的布局算法为正常
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 禁用缩放功能
        settings.setSupportZoom(false);
        // 隐藏缩放控件
        settings.setDisplayZoomControls(false);
        // 使用宽视窗模式
        settings.setUseWideViewPort(true);
        // 启用概览模式加载
        settings.setLoadWithOverviewMode(true);
        // 设置文本缩放比例为100%
        settings.setTextZoom(100);
        // 禁用安全浏览功能
        settings.setSafeBrowsingEnabled(false);

        // Lets the payment page and any third-party frames it embeds set cookies inside this
        // WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        /**
         * 对encryptedRequest进行URL编码，确保特殊字符不干扰URL处理
         */
        try {
            // Escapes reserved characters in the ciphertext so they don't act as query syntax; for
            // example "+" becomes "%2B" and "=" becomes "%3D". UTF-8 is always available, so the
            // catch branch, which would keep the raw value, is not reached in practice.
            encryptedRequest = URLEncoder.encode(encryptedRequest, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 拼接请求参数；Base64 编码的结果未被使用
        String rBody = "?rBody=" + encryptedRequest;
        Base64.encode(rBody.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // 加载指定的URL到WebView中
        webView.loadUrl(payUrl + rBody);
        // Reads the company order number from orderRequest, so this line depends on parseIntent
        // having found a "request" extra.
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示支付页面", "show_pay_activity", "orderNo = " + orderRequest.getCompanyOrderNo());
    }


    /**
     * Created when the instance is constructed, before initData runs, so initWebView can install
     * it.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        /**
         * 重写onReceivedSslError方法以处理接收SSL错误的情况
         * 当WebView接收到一个SSL错误时，取消加载请求
         *
         * @param view   请求加载的WebView实例
         * @param handle 用于通知WebView是否继续加载的错误处理者
         * @param error  接收到的SSL错误
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handle, SslError error) {
            // 证书无效时不继续加载
            handle.cancel();
        }

        /**
         * 重写此方法以处理WebView请求资源时的拦截逻辑。
         * 此方法允许我们检查请求的方法、URL以及内容，以便采取相应的行为。
         *
         * @param view    触发请求的WebView实例。
         * @param request 请求的详细信息，包括方法和URL。
         * @return 可能的资源替换。
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 日志记录请求的详细信息，包括方法和URL。
            AppLogger.getLogger(false).debug("view = " + view + ", request = " + request.getMethod() + request.getUrl());

            // 拦截 POST 请求，根据地址判断是否支付成功
            if (request.getMethod().equalsIgnoreCase("post") && request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                // The WebView calls shouldInterceptRequest off the UI thread. It also sees form
                // POSTs, which never reach shouldOverrideUrlLoading, so a success page reached by
                // POST is still detected. The request is never replaced: super returns null and
                // the WebView loads it normally.
                checkPaySuccessUrl(request.getUrl().toString());
            }

            // 调用父类方法以获取可能的资源替换。
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * 重写此方法以处理WebView的URL加载。
         * <p>
         * 此方法用于拦截和处理特定的URL加载请求，特别是针对支付宝和微信支付的URL。
         * 当URL以"weixin://"、"alipays://"、"android-app://"或"intent://"开头时，尝试通过系统的意图机制来处理。
         * 出现异常时返回false，让WebView本身处理URL加载。
         *
         * @param view WebView实例，用于显示和交互内容。
         * @param url 要加载的URL字符串。
         * @return true 如果URL被外部处理；包含"payError"时返回 false；否则默认处理。
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch that returns true keeps the WebView off the URL. A false return, from
            // the payError case or from any exception such as a bad intent URI or no matching app,
            // lets the WebView try to load the URL itself.
            AppLogger.getLogger(false).debug(TAG, "WebViewClient ==> " + url);
            try {
                if (url.startsWith("weixin://")) {
                    //监听是不是微信支付
                    orderRequest.setPayType(String.valueOf(PayType.WX.getPayType()));
                    // The pay type is set before reportPayClick, so the reported order and
                    // tracking event carry the WeChat type.
                    reportPayClick();
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    //处理无法跳转至其他app的问题
                    if (intent.resolveActivity(ActivityTracker.getInstance().getActivity().getPackageManager()) == null) {
                        ActivityTracker.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("请先安装微信", ActivityTracker.getInstance().getActivity());
                            }
                        });
                        return true;
                    }
                    LogUtil.debugM("isWinPay = true;");
                    ActivityTracker.getInstance().getActivity().startActivity(intent);
                    return true;
                }
                // Same flow as the WeChat branch, tagging the order as Alipay.
                if (url.startsWith("alipays://")) {
                    //监听是不是支付宝
                    orderRequest.setPayType(String.valueOf(PayType.ALIPAY.getPayType()));
                    reportPayClick();
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    //处理无法跳转至其他app的问题
                    if (intent.resolveActivity(ActivityTracker.getInstance().getActivity().getPackageManager()) == null) {
                        ActivityTracker.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("请先安装支付宝", ActivityTracker.getInstance().getActivity());
                            }
                        });
                        return true;
                    }
                    ActivityTracker.getInstance().getActivity().startActivity(intent);
                    return true;
                }

                //重定向打开app地址
                if (url.startsWith("android-app://")) {
                    // Intent.parseUri throws URISyntaxException on a malformed URI, which the
                    // catch below turns into a false return.
                    Intent intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    // With BROWSABLE added and both component and selector cleared, the parsed
                    // intent can only reach activities that declare a browsable filter matching
                    // its action and data.
                    restrictToBrowsable(intent);
                    ActivityTracker.getInstance().getActivity().startActivity(intent);
                    return true;
                }

                //处理intent跳转至app
                if (url.startsWith("intent://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    restrictToBrowsable(intent);
                    ActivityTracker.getInstance().getActivity().startActivity(intent);
                    return true;
                }

                //http https 和一些特殊地址的处理
                if (url.startsWith("http://") || url.startsWith("https://") || url.contains("about:blank")) {
                    // PayPal is checked before MyCard, so a URL containing both words is tagged
                    // PP. A URL matching neither keeps whatever type was set before.
                    if (url.contains("paypal")) {
                        //监听是不是paypal支付
                        orderRequest.setPayType(String.valueOf(PayType.PP.getPayType()));
                        reportPayClick();
                    } else if (url.contains("mycard")) {
                        //监听是不是mycard支付
                        orderRequest.setPayType(String.valueOf(PayType.MY_CARD.getPayType()));
                        reportPayClick();
                    }
                    //根据拦截到的url去判断是不是支付成功
                    checkPaySuccessUrl(url);

                    //含有 payError 的url交给WebView自行加载
                    if (url.contains("payError")) {
                        // Returning false explicitly has the same effect as the default path
                        // below: the WebView shows the error page itself.
                        LogUtil.debug(TAG, "url contains payError");
                        return false;
                    }
                }
                /** 其它情况一律使用外部应用打开 **/
                else {
                    // Any other scheme opens through a plain VIEW intent with no resolve check.
                    // With no handler, startActivity throws ActivityNotFoundException, the catch
                    // returns false, and the WebView attempts the URL.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    ActivityTracker.getInstance().getActivity().startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                //地址错误等等异常抓到
                return false;
            }
            // Reached for http, https and about:blank URLs that aren't error pages, which the
            // default client lets the WebView load in place.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * 网页中解析出的意图只允许打开可被浏览器调起的外部页面
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    /**
     * 判断支付成功的url
     */
    private synchronized void checkPaySuccessUrl(String url) {
        AppLogger.getLogger(false).debug("paySuccessUrl url =" + url);
        //以下逻辑是根据url中返回的关键字判断是否是支付成功
        if (url.contains("paySuccess") || url.contains("newPaySuccess") || url.toLowerCase().contains("successpay") || url.toLowerCase().contains("successmycard")) {
            // A success page often loads more than once, through redirects or a POST followed by a
            // GET. Without this guard the callback, dispatch and pending-order removal would
            // repeat.
            if (callbackSent) return;
            // Posts the callback and finish to the UI thread. The dispatch and pending-order
            // removal below run right away on the calling thread, so they may finish before the
            // callback.
            notifySuccess();
            // 调用通知入口
            ComponentDispatcher.getInstance().dispatchPaySuccess(orderRequest, ActivityTracker.getInstance().getActivity());

            // 调用通知入口
            UserSessionManager.getInstance().removePendingOrder(ActivityTracker.getInstance().getActivity(), orderRequest);
            callbackSent = true;
        }
    }

    /**
     * 关闭页面
     */
    @Override
    public void onClose() {
        // Finishes without calling any PayManager callback, unlike notifyCancel, finishWithSuccess
        // and onPayFailed.
        finish();
    }

    /**
     * Used by the page's onPayCancel and by the back button. The activity finishes even when no
     * callback is registered.
     */
    private void notifyCancel() {
        if (PayManager.getInstance().getCallBack() != null) {
            AppLogger.getDefault().info("回调 cp onCancel");
            PayManager.getInstance().getCallBack().onCancel();
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "用户取消支付回调", "callBackCancelNew", "");

        }
        finish();
    }

    /**
     * Used only by URL detection. handlePaySuccess posts finishWithSuccess directly instead.
     */
    private void notifySuccess() {

        LogUtil.debugM(TAG, "callBackSuccessByUrl");
        ActivityTracker.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 回调cp
                finishWithSuccess();
            }
        });
    }

    /**
     * Must run on the UI thread because it calls finish. Both success paths post it through
     * runOnUiThread on the tracked activity.
     */
    private void finishWithSuccess() {
        // 回调cp
        if (PayManager.getInstance().getCallBack() != null) {
            AppLogger.getDefault().log("onSuccess");
            PayManager.getInstance().getCallBack().onSuccess();
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "用户支付成功回调", "callBackSuccessNew", "");

        }
        finish();
    }

    /**
     * The page is told it is stopping after the WebView pauses and before super.onPause. The order
     * number is tracked only if an order was parsed.
     */
    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
            webView.callJsMethod("onAppPageStop", null, null);
        }
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_API, "支付主页面onPause", "pay_main_pause", orderRequest != null ? "orderNo=" + orderRequest.getCompanyOrderNo() : "");
        super.onPause();
    }

    @Override
    public void onResume() {
        // super.onResume runs first. The WebView is resumed before the page hears onAppPageStart,
        // so its scripts run in a live view.
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.callJsMethod("onAppPageStart", null, null);
        }
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_API, "支付主页面onResume", "pay_main_resume", orderRequest != null ? "orderNo=" + orderRequest.getCompanyOrderNo() : "");
    }

    @Override
    public void onDestroy() {
        LogUtil.debugM(TAG, "onDestroy");
        // The WebView is detached from its parent before destroy(). Loading is stopped and
        // JavaScript is disabled first, so the page can't call the bridge while teardown runs.
        if (webView != null) {
            // 从父容器中移除
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                // 强制转换成ViewGroup,进行移除操作
                ((ViewGroup) viewParent).removeView(webView);
            }
            // 停止当前网页的加载
            webView.stopLoading();
            // 关闭JavaScript支持
            webView.getSettings().setJavaScriptEnabled(false);
            // 清除WebView的历史记录
            webView.clearHistory();
            // 清除WebView当前显示的内容
            webView.clearView();
            // 移除WebView中所有视图
            webView.removeAllViews();
            // 销毁WebView
            webView.destroy();
        }


        // Clearing the field makes the null checks in onPause and onResume skip the destroyed
        // WebView.
        webView = null;
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭支付弹窗", "onDestroy", "");
        refreshFragments();
        super.onDestroy();
    }


    /**
     * Holds the encrypted order, filled by fillOrderRequest and URL-encoded in place by
     * initWebView. It keeps its initial value when no user is cached.
     */
    private String encryptedRequest = "";
    private String returnUrl = "";
    private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Read from the "url" extra. initWebView appends "?rBody=..." to it, so it is expected to
     * carry no query string of its own.
     */
    private String payUrl = "";
    /**
     * Set once success has been sent, by either checkPaySuccessUrl or handlePaySuccess. It guards
     * against a second success callback from the URL or the bridge path.
     */
    private boolean callbackSent = false;

    /**
     * 功能：创建指定订单请求和支付URL的Intent
     * - 此方法用于创建一个Intent，该Intent将用于启动XJPayActivity，并传递订单请求和支付URL。
     *
     * @param activity  启动支付活动的Activity实例。
     * @param request   包含支付所需信息的订单请求对象。
     * @param payUrl    支付页面的URL地址。
     * @return 返回一个Intent对象，该对象可以用于启动XJPayActivity。
     */
    public static Intent newIntent(Activity activity, final BuildOrderRequest request, final String payUrl) {
        // 创建一个新的Intent，目标Activity为XJPayActivity
        Intent intent = new Intent(activity, XJPayActivity.class);
        // 将订单请求和支付URL作为额外数据添加到Intent中
        intent.putExtra("request", request);
        // The keys "request" and "url" must match the ones parseIntent reads. The request is
        // passed as a Serializable extra.
        intent.putExtra("url", payUrl);
        return intent;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onScreenRotated has no body, so a configuration change only produces a log line.
        onScreenRotated();
        Log.i(TAG, "onConfigurationChanged");
    }


    /**
     * 给JS调用的方法
     */
    class PayJsBridge extends JsInterfaceBase {
        /**
         * Registered under the name "calviraSdk", so page script calls these methods as
         * calviraSdk.onPayCancel() and so on. The WebView runs them on its own background thread,
         * not the UI thread.
         */
        public PayJsBridge(PayActivityHost mActivityHost) {
            super(mActivityHost);
        }

        @JavascriptInterface
        public void onPayCancel() {
            AppLogger.getDefault().debug("js 调用了方法：" + "onPayCancel");
            notifyCancel();
        }

        /**
         * The payType argument is only logged. The report uses whatever type orderRequest already
         * holds, from the default or from a URL match.
         */
        @JavascriptInterface
        public void onPayStart(int payType) {
            AppLogger.getDefault().debug("js 调用了方法：" + "onPayStart 类型：" + payType);
            reportPayClick();
        }

        /**
         * The string from the page replaces the pay type before the success dispatch, so the
         * dispatched order carries the page's value.
         */
        @JavascriptInterface
        public void onPaySuc(String payType) {
            AppLogger.getDefault().debug("js 调用了方法：" + "onPaySuc 类型：" + payType);
            orderRequest.setPayType(payType);
            handlePaySuccess();
        }

        @JavascriptInterface
        public void onPayFail(int code, String msg) {
            AppLogger.getDefault().debug("js 调用了方法：" + "onPayFail " + " msg:" + msg);
            onPayFailed(new XJPayException(code, msg));
        }
    }

    /**
     * finish is called before the failure callback. Both only queue work or run synchronously, so
     * the callback still reaches the registered listener.
     */
    private void onPayFailed(XJPayException e) {
        finish();
        if (PayManager.getInstance().getCallBack() != null) {
            AppLogger.getDefault().trace(e);
            PayManager.getInstance().getCallBack().onFailed(e);
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "回调cp支付失败", "callBackFailNew", "e = " + e);

        }
    }

    /**
     * Bridge-side twin of checkPaySuccessUrl. Being synchronized on the same instance and sharing
     * callbackSent, a success seen through both the URL and onPaySuc still yields a single
     * callback.
     */
    private synchronized void handlePaySuccess() {
        if (callbackSent) return;
        ActivityTracker.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 回调cp
                finishWithSuccess();
            }
        });
        // 调用通知入口
        ComponentDispatcher.getInstance().dispatchPaySuccess(orderRequest, ActivityTracker.getInstance().getActivity());

        // 调用通知入口
        UserSessionManager.getInstance().removePendingOrder(ActivityTracker.getInstance().getActivity(), orderRequest);
        callbackSent = true;
    }


    private void setupViews() {


    }

    /**
     * Both views route to onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        ivBack.setOnClickListener(this);
        ivCustomer.setOnClickListener(this);
    }

    private void onScreenRotated() {

    }

    /**
     * With no cached user the method returns before filling, resizing, encrypting or reporting. It
     * must run before initWebView, which sends encryptedRequest.
     */
    private void fillOrderRequest() {
        if (UserSession.getCachedUser() == null) return;

        orderRequest.setPayType(String.valueOf(PayType.DEFAULT.getPayType()));
        orderRequest.setUserNo(UserSession.getCachedUser().getUserNo());
        orderRequest.setPid(SdkConfig.appPid);
        orderRequest.setGameName(SdkConfig.gameName);
        orderRequest.setCompanyGameId(SdkConfig.gameId);
        orderRequest.setIntroduction(SdkConfig.channelIntroduction);
        orderRequest.setLoginName(UserSession.getCachedUser().getLoginName());
        orderRequest.setLoginId(UserSession.getCachedUser().getLoginName());
        //机型判定
        orderRequest.setMac(SdkConfig.macAddress);
        orderRequest.setIdfa(SdkConfig.idfa);
        orderRequest.setImei(SdkConfig.imei);
        orderRequest.setSystemId(SdkConfig.systemId);
        orderRequest.setVersionCode(TelephoneUtil.getSystemVersion());
        orderRequest.setSdkVersion(XJGame.getSDKVersion());
        orderRequest.setSdkVersionNumber(SdkConfig.buildCode);
        orderRequest.setApiVersionNumber(SdkConfig.apiVersionNumber);
        orderRequest.setGameId(SdkConfig.gameId);
        orderRequest.setUserCount("1");
        //基础信息增加
        orderRequest.setPlatform("安卓");
        orderRequest.setIsLightsensing(CheckUtil.notHasLightSensorManager(ActivityTracker.getInstance().getActivity()));
        orderRequest.setIsCall(CheckUtil.checkAbiByProp());
        orderRequest.setIsSimulator(SdkConfig.isSimulator ? "100" : "101");
        orderRequest.setIsMessage(CheckUtil.checkBandInfo());
        // Sizes the pay panel from the screen in pixels. For a 1080x2340 screen with orientation
        // other than 2, width becomes 972 (0.9 × 1080) and height 1638 (0.7 × 2340). With
        // orientation 2 on a 2340x1080 screen, both scale by 0.8, giving 1872x864.
        if (100 == SdkConfig.config.discountStatus) {
            orderRequest.screenType = SdkConfig.orientation;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llPay.getLayoutParams();
            if (SdkConfig.orientation == 2) {
                layoutParams.width = (int) (AppUtils.getPhoneWidthPixels(this) * 0.8);
                layoutParams.height = (int) (AppUtils.getPhoneHeightPixels(this) * 0.8);
            } else {
                layoutParams.width = (int) (AppUtils.getPhoneWidthPixels(this) * 0.9);
                layoutParams.height = (int) (AppUtils.getPhoneHeightPixels(this) * 0.7);
            }
            llPay.setLayoutParams(layoutParams);
        }

        // Serialized and encrypted after every setter above, so the payload includes them. Later
        // setPayType calls from URL matches or the bridge change only the in-memory order, not the
        // rBody already sent.
        encryptedRequest = PayRequestEncryptor.encrypt(ConvertUtil.objToString(orderRequest));
        // 调用通知入口
        if (orderRequest != null && !TextUtils.isEmpty((orderRequest.getCompanyOrderNo()))) {
            // The order is reported only when it has a non-empty company order number.
            UserSessionManager.getInstance().reportOrder(ActivityTracker.getInstance().getActivity(), orderRequest);
        }
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Called each time the page or a URL signals a payment method. The order is reported and
     * dispatched again on every call, with its current pay type.
     */
    private void reportPayClick() {
        // 上报支付动作
        UserSessionManager.getInstance().reportOrder(this, orderRequest);
        // 调用通知入口
        ComponentDispatcher.getInstance().dispatchPayClick(this, orderRequest);
        if (orderRequest != null)
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_API, "h5支付类型", "onClickPay", "payType = " + orderRequest.getPayType());
    }

    @Override
    public void onClick(View v) {
        // Ids are compared instead of view instances, so any other clicked view falls through
        // without action.
        if (v.getId() == ivBack.getId()) {
            goBack();
            return;
        }
        if (v.getId() == ivCustomer.getId()) {
            // 跳转客服界面
            ActivityTracker.getInstance().getActivity().startActivity(new Intent(ActivityTracker.getInstance().getActivity(), CustomServiceActivity.class));

        }

    }

    private void goBack() {
        LogUtil.debugM(TAG, "doBack");
        // Starts the order repair task against the tracked activity before notifyCancel sends the
        // cancel callback and finishes this page.
        new OrderRepairTask().repairOrders(ActivityTracker.getInstance().getActivity());
        notifyCancel();
    }
}
