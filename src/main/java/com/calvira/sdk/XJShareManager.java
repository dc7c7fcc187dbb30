/*
 * Wires third-party share channels into the SDK and runs shares through them. init continues only
 * when the server config's gameShareStatus is 100. It loads the share configs, keeps the context,
 * captures a share code from the clipboard, and registers each configured platform by creating its
 * handler class by name into the static shareHandlers map. share shows a picker limited to the
 * registered platforms. doShare checks status, registration, init and login, reports the share,
 * then hands it to the handler and relays its callbacks. fetchShareUrl asks the server for share
 * info and returns the URL-decoded link.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.share.ICalviRaShare;
import com.calvira.sdk.base.share.XJOnGetShareLinkListener;
import com.calvira.sdk.base.share.XJOnShareListener;
import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.base.share.XJSharePlatform;
import com.calvira.sdk.base.share.CalviRaShareConfigInfo;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.exception.BaseXJException;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.XJShareRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.common.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class XJShareManager extends BaseManager {
    /**
     * Created eagerly; the private constructor means getInstance is the only way to reach it.
     */
    private static XJShareManager INSTANCE = new XJShareManager();
    /**
     * Raw map from a platform's getType() key to its ICalviRaShare handler. It holds only
     * platforms that passed registerPlatform, and its key set is what the share picker offers.
     */
    private static Map shareHandlers = new HashMap();
    /**
     * Set at the end of registerShareChannels whatever the outcome of each platform, so it only
     * shows that init reached registration.
     */
    private boolean initialized = false;
    private Context context;
    private Config config;

    /**
     * Last share info returned by fetchShareUrl.
     */
    private XJShareInfo shareInfo;

    protected HttpClient requestClient = new HttpClient();

    public String tag = this.getClass().getSimpleName();
    /**
     * Static and filled from the clipboard during init; reportShareCode reads it.
     */
    public static String shareCode;

    private XJShareManager() {
    }

    private void registerShareChannels() {
        registerPlatform(XJSharePlatform.SHARE_PLATFORM_WX);
        registerPlatform(XJSharePlatform.SHARE_PLATFORM_WB);
        registerPlatform(XJSharePlatform.SHARE_PLATFORM_LINK);
        registerPlatform(XJSharePlatform.SHARE_PLATFORM_XHS);
        registerPlatform(XJSharePlatform.SHARE_PLATFORM_DY);
        registerPlatform(XJSharePlatform.SHARE_PLATFORM_QQ);
        initialized = true;
    }

    /**
     * Returns without a request when no code was captured. The server's reply code is only logged,
     * and failures are ignored.
     */
    public void reportShareCode() {
        AppLogger.getDefault().debug("注册成功开始上报分享码：" + shareCode);

        if (TextUtils.isEmpty(shareCode)) {
            return;
        }

        XJShareRequest params = new XJShareRequest();
        params.shareCode = shareCode;
        requestClient.execute(ApiCalls.submitShareCode(params), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final DataResponse response = (DataResponse) result;
                if (response != null) {
                    AppLogger.getDefault().debug("注册成功开始上报分享码结果：" + response.code);
                }
            }

            @Override
            public void onFailure(XJNetworkException e) {

            }
        });
    }

    /**
     * Only clipboard text that starts with "shareCode" once trimmed is kept, and the whole trimmed
     * text, prefix included, is stored. For example, " shareCode123 " becomes "shareCode123".
     * Other text leaves any earlier value in place.
     */
    private void readClipboardShareCode() {
        String content = AppUtils.getClipboardContent(context);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String code = content.trim();

        if (code.startsWith("shareCode")) {
            shareCode = content.trim();
        }
    }

    public static XJShareManager getInstance() {
        return INSTANCE;
    }

    public void init(final Context context, final Config config) {
        // Any status other than 100 returns before anything is stored, so context stays null,
        // initialized stays false and no handlers exist.
        if (config.gameShareStatus != 100) {
            return;
        }

        // Share configs must load before registerShareChannels, because registerPlatform reads
        // them through SdkConfig.getShareConfig.
        SdkConfig.loadShareConfigs();

        this.config = config;
        // Context is stored before registration because each handler's init receives it.
        this.context = context;

        readClipboardShareCode();

        registerShareChannels();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gives every registered handler the result, since this class does not know which platform
        // started the activity.
        for (ICalviRaShare handler : (Collection<ICalviRaShare>) shareHandlers.values()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void fetchShareUrl(XJOnGetShareLinkListener listener) {

        // Reads the global SdkConfig.config rather than the field set in init, so this works even
        // when init returned early.
        Config sdkConfig = SdkConfig.config;
        if (sdkConfig == null) {
            AppLogger.getDefault().error(tag, "请先初始化！");
            notifyLinkFail(listener, "请先初始化！");
            return;
        }

        // 不支持分享
        if (100 != sdkConfig.gameShareStatus) {
            AppLogger.getDefault().error(tag, "分享参数后台未配置！");
            notifyLinkFail(listener, "分享参数后台未配置！");
            return;
        }

        XJShareRequest params = new XJShareRequest();

        requestClient.execute(ApiCalls.fetchShareInfo(params), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final DataResponse response = (DataResponse) result;
                final XJShareInfo shareInfo = (XJShareInfo) response.data;
                if (shareInfo != null) {
                    XJShareManager.this.shareInfo = shareInfo;


                    String url = XJShareManager.this.shareInfo.shareUrl;
                    try {
                        // The server URL is decoded as UTF-8; for example, "a%20b" becomes "a b".
                        // UTF-8 is always supported in Java, so the catch does not fire in
                        // practice.
                        url = URLDecoder.decode(XJShareManager.this.shareInfo.shareUrl, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }

                    if (listener != null) {
                        AppLogger.getDefault().info(tag, "获取分享链接成功");
                        EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag, EventReporter.ActionType.ACTION_TYPE_CALLBACK, "获取分享链接成功", "getShareUrl", "");

                        listener.onGetShareUrlSuc(url);
                    }
                } else {
                    // A response without share info is reported as a failure, with a fixed
                    // message, but only when a listener was given.
                    if (listener != null) {
                        AppLogger.getDefault().error(tag, "获取分享链接失败");
                        EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag, EventReporter.ActionType.ACTION_TYPE_CALLBACK, "获取分享链接失败", "getShareUrl", "分享信息为空，请联系sdk 排查配置");

                        listener.onGetShareUrlFail("分享信息为空，请联系sdk 排查配置");
                    }
                }
            }

            @Override
            public void onFailure(XJNetworkException e) {
                // A network failure shows a toast and also reaches the listener through
                // notifyLinkFail.
                ToastUtil.showToast(e.getMessage(), context);
                EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag, EventReporter.ActionType.ACTION_TYPE_CALLBACK, "获取分享链接失败", "getShareUrl", "msg = " + e.getMessage());
                notifyLinkFail(listener, e.getMessage());

            }
        });
    }

    private void registerPlatform(XJSharePlatform type) {
        // Platforms without a share config are skipped silently and never enter shareHandlers.
        final CalviRaShareConfigInfo configInfo = SdkConfig.getShareConfig(type);

        if (configInfo == null) {
            return;
        }

        ICalviRaShare handler = null;
        // The switch has no default, so a platform with no case here, or a class that
        // createInstance does not return, leaves handler null.
        switch (type) {
            case SHARE_PLATFORM_WX:
                handler = (ICalviRaShare) createInstance("com.calvira.sdk.share.CalviRaShareWXImp");
                break;
            case SHARE_PLATFORM_WB:
                handler = (ICalviRaShare) createInstance("com.calvira.sdk.share.CalviRaShareWBImp");
                break;
            case SHARE_PLATFORM_DY:
                handler = (ICalviRaShare) createInstance("com.calvira.sdk.share.CalviRaShareDYImp");
                break;
            case SHARE_PLATFORM_QQ:
                handler = (ICalviRaShare) createInstance("com.calvira.sdk.share.CalviRaShareQQImp");
                break;
            case SHARE_PLATFORM_LINK:
                handler = (ICalviRaShare) createInstance("com.calvira.sdk.function.share.ShareCopyLinkImp");
                break;
        }

        try {
            // A null handler makes checkShareAvailable throw; the stack trace is printed and the
            // platform is skipped, so registration continues with the next one.
            checkShareAvailable(handler, type);
        } catch (BaseXJException e) {
            e.printStackTrace();
            return;
        }

        // The handler is initialized before it is stored, so doShare only ever finds handlers that
        // have been initialized.
        handler.init(context, configInfo);
        shareHandlers.put(type.getType(), handler);
    }

    private void checkShareAvailable(ICalviRaShare handler, XJSharePlatform sharePlatform) {
        if (handler == null) {
            throw new BaseXJException(String.format("未发现%s功能，请检测是否集成了适配器aar", "分享功能:" + sharePlatform));
        }
        final CalviRaShareConfigInfo configInfo = SdkConfig.getShareConfig(sharePlatform);
        if (configInfo == null) {
            throw new BaseXJException("分享配置不能为空，请检测页面服务开关");
        }
    }

    public void share(final Activity activity, final XJShareInfo info, final XJOnShareListener listener) {
        // A missing listener or info is only logged, and no callback follows.
        if (listener == null) {
            AppLogger.getDefault().error(tag, "请传listener");
            return;
        }
        if (info == null) {
            AppLogger.getDefault().error(tag, "请传分享info！");
            return;
        }

        ShareDialog.show(activity, shareHandlers.keySet(), info, new ShareDialog.ShareListener() {
            @Override
            public void onSharePlatformSelected(XJSharePlatform platform, int scene) {

                // The scene chosen in the picker is written into the caller's own info object
                // before sharing.
                info.scene = scene;

                doShare(platform, activity, info, listener);
            }

            @Override
            public void onCancel() {
                // Closing the picker without a choice ends the share as cancelled.
                listener.onShareCancel();
            }
        });
    }

    public void doShare(final XJSharePlatform platform, final Activity activity, final XJShareInfo info, final XJOnShareListener listener) {

        // SdkConfig.config is read directly here, so it must already be set before doShare runs.
        // The checks run in this order: status, then handler, then init, then login; the first one
        // that fails ends the call.
        if (100 != SdkConfig.config.gameShareStatus) {
            AppLogger.getDefault().error(tag, "分享参数后台未配置！");
            notifyShareFail(listener, "分享参数后台未配置！");
            return;
        }

        final ICalviRaShare handler = (ICalviRaShare) shareHandlers.get(platform.getType());
        if (handler == null) {
            notifyShareFail(listener, "未开通该分享平台：" + platform);
            return;
        }

        if (!initialized) {
            notifyShareFail(listener, "分享未初始化！");
            return;
        }

        if (UserSession.getCachedUser() == null) {
            AppLogger.getLogger(true).error("登录后才可以分享！");
            notifyShareFail(listener, "登录后才可以分享！");
            return;
        }

        AppLogger.getDefault().warn("开始分享，开始上报结果：" + platform);
        // 上报结果
        ShareReporter.reportShare(platform);

        handler.startShare(activity, info, new XJOnShareListener() {
            @Override
            public void onShareCancel() {
                AppLogger.getDefault().info("分享取消");
                EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag, EventReporter.ActionType.ACTION_TYPE_CALLBACK, "分享取消", "startShare", "");

                if (listener != null) {
                    listener.onShareCancel();
                }
            }

            @Override
            public void onShareError(XJBaseException e) {
                AppLogger.getDefault().errorFormat("分享失败 e [{0}] ", e.getSimpleMsg(), new Object[0]);
                EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag, EventReporter.ActionType.ACTION_TYPE_CALLBACK, "分享失败", "startShare", "code = " + e.getErrorCode() + "msg = " + e.getSimpleMsg());

                if (listener != null) {
                    listener.onShareError(e);
                }
            }

            @Override
            public void onShareSuc() {

                if (listener != null) {
                    listener.onShareSuc();
                }

                AppLogger.getDefault().info("分享成功");
                EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag, EventReporter.ActionType.ACTION_TYPE_CALLBACK, "分享成功", "startShare", "");

                // A link share shows a copy-success toast, WX shows no toast, and every other
                // platform shows a generic success toast.
                if (platform == XJSharePlatform.SHARE_PLATFORM_LINK) {
                    ToastUtil.showToast("复制成功！", context);
                } else if (platform != XJSharePlatform.SHARE_PLATFORM_WX) {
                    ToastUtil.showToast("分享成功！", context);
                }

            }
        });


    }

    /**
     * A link request that cannot be answered still answers the caller, so the game is not left
     * waiting.
     */
    private void notifyLinkFail(XJOnGetShareLinkListener listener, String msg) {
        if (listener != null) {
            listener.onGetShareUrlFail(msg);
        }
    }

    /**
     * A share refused before it starts is reported to the caller as a share error.
     */
    private void notifyShareFail(XJOnShareListener listener, String msg) {
        if (listener != null) {
            listener.onShareError(new XJBaseException(msg));
        }
    }

}
