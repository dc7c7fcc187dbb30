/*
 * Drives the SDK's startup sequence. init stores the caller's context and callbacks and requests
 * the server config. setConfig applies that config, checks the root restriction and the
 * privacy-agreement state. Once agreement is reached, onPrivacyAgreed prepares device info and,
 * 200 ms later, onPermissionGranted starts the modules, reports activation and fires
 * onAuthSuccess. All state lives in one eagerly created singleton plus static SdkConfig fields, so
 * init must run before any path that reads context, helper or application. A failed or empty
 * config response leads to showConfigFailDialog, whose retry button re-enters requestConfig.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.calvira.sdk.EventReporter.InstanceHolder;
import com.calvira.sdk.EventReporter.ActionType;
import com.calvira.sdk.callback.ActionCallBack;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.PrivacyDialogCallBack;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.http.request.ActivationNumRequest;
import com.calvira.sdk.http.request.DeviceActiveRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.common.CheckRoot;
import com.calvira.sdk.util.common.DateUtil;
import com.calvira.sdk.util.common.FileUtil;
import com.calvira.sdk.util.common.TelephoneUtil;

import java.util.HashMap;

/**
 * 渠道 SDK 授权管理者
 */
public class AuthManager {

    /**
     * Context used by every later step; setConfig replaces it only when given a non-null one, and
     * showConfigFailDialog casts it to Activity, so it is expected to be an Activity.
     */
    private Context context;
    private Application application;
    /**
     * Only fired at the end of onPermissionGranted; setConfig also uses its presence to decide
     * whether the root check runs.
     */
    private AuthCallBack authCallBack;
    /**
     * When non-null, onPrivacyAgreed hands control to this callback instead of continuing device
     * and module setup; setConfig clears it whenever a new auth callback is supplied.
     */
    private PrivacyDialogCallBack privacyCallBack;
    /**
     * Static flag cleared each time requestConfig starts and set only after onPermissionGranted
     * has run every step, so it reads false during a retry or a pending privacy decision.
     */
    private static boolean initialized = false;
    /**
     * Created in init and used in onPermissionGranted, so init must have run before permission
     * handling completes.
     */
    private InitHelper helper;
    public String tag = "AuthManager";
    /**
     * Eagerly created singleton; the constructor is private so getInstance is the only access
     * path.
     */
    private static AuthManager instance = new AuthManager();

    private AuthManager() {
    }

    /**
     * Each module receives SdkConfig.config, so setConfig must have stored a config before this
     * runs; onPermissionGranted calls it right after the event reporter is initialised.
     */
    private void initModules() {
        LoginManager.getInstance().initialize(context, SdkConfig.config);
        ModuleInitializer.getInstance().init(context, SdkConfig.config);
        VoiceChannelManager.getInstance().initVoice(context, SdkConfig.config);
    }

    /**
     * Sends the activation-count report on every onPermissionGranted run, using the guid, oaid and
     * system version already filled in by SdkConfig.
     */
    private static void reportActivationNum() {
        // 调用激活数接口
        ActivationNumRequest request = new ActivationNumRequest();
        request.setTime(DateUtil.getTime());
        request.setMessage(SdkConfig.guid);
        request.setOaid(SdkConfig.oaid);
        request.setSystemversion(String.valueOf(TelephoneUtil.getSystemVersion()));
        // 上报激活数接口
        InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_REQ, "调用激活接口", "getActNum", "");
        HttpClient.getInstance().execute(ApiCalls.reportActivationNum(request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object callbackParams) {
                // Only a successful report passes the same request object on to
                // ComponentDispatcher; a failure is tracked and not retried.
                ComponentDispatcher.getInstance().dispatch(request);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_RESP, "调用激活接口失败", "getActNum", "exception = " + exception);
            }
        });
    }

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * Needs ActivityTracker to hold a current activity for its FragmentManager; the dialog's
     * action and object are ignored and any result continues through onPrivacyAgreed.
     */
    private void showPrivacyDialog() {
        PrivacyPolicyDialog.newInstance().setCallBack(new ActionCallBack() {
            @Override
            public void onActionResult(String action, Object object) {
                onPrivacyAgreed();
            }
        }).showDialog(ActivityTracker.getInstance().getActivity().getFragmentManager());
    }

    /**
     * Decides whether the privacy dialog is needed. With status "100" it shows the dialog on first
     * run or when the stored agreement day differs from the config's day, and otherwise treats
     * agreement as given; any other status skips the dialog entirely.
     */
    private void checkPrivacyStatus() {
        // 验证隐私政策状态
        if ("100".equals(SdkConfig.config.licensingAgreementStatus)) {
            final PrefHelper prefHelper = PrefHelper.getInstance(context);
            boolean isFirst = prefHelper.getBoolean("isFirst", true);
            // Both stored flags are copied into SdkConfig before the decision, so they are set on
            // every path through the "100" branch.
            SdkConfig.agreementFlag = prefHelper.getBoolean("isSendDeviceInfo", false);
            SdkConfig.deviceInfoEnabled = prefHelper.getBoolean("isStorageInfo", false);
            String licensingAgreementStatusDay = prefHelper.getString("licensingAgreementStatusDay", "");
            AppLogger.getDefault().info("==>  isFirst======：" + isFirst + "==>  时间1======：" + licensingAgreementStatusDay + "==>  时间2======：" + SdkConfig.config.licensingAgreementStatusDay);
            if (isFirst) {
                showPrivacyDialog();
            } else {
                // Example: config day "v2" and stored day "v2" proceed without a dialog, while a
                // stored "" (the default when nothing was saved) against "v2" shows it again.
                if (SdkConfig.config.licensingAgreementStatusDay.equals(licensingAgreementStatusDay)) {
                    onPrivacyAgreed();
                    AppLogger.getDefault().info("==>  隐私政策同时间 ");
                } else {
                    AppLogger.getDefault().info("==>  隐私政策不同时间 ");
                    showPrivacyDialog();
                }
            }
        } else {
            onPrivacyAgreed();
        }
    }

    /**
     * Either delegates to privacyCallBack and stops there, or initialises device info and
     * schedules onPermissionGranted; only the second branch reaches onAuthSuccess.
     */
    public void onPrivacyAgreed() {
        if (privacyCallBack != null) {
            privacyCallBack.onPrivacyDialogAgree();
        } else {
            // 权限申请成功，答应则可以接着执行下面步骤
            AppLogger.getDefault().error("权限申请成功，开始初始化设备相关");
            SdkConfig.initDevice(context);
            InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_API, "已同意申请设备信息权限，开始获取设备信息", "doAfterPermissionInit", "XJDeviceConfig.isNotSendDeviceInfo() = " + SdkConfig.isNotSendDeviceInfo());
            // A Handler built with no Looper argument binds to the calling thread's Looper, so
            // this must be called from a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPermissionGranted();
                }
            }, 200);
        }
    }

    public AuthCallBack getAuthCallBack() {
        return authCallBack;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Stores the callbacks and context, prepares SdkConfig from extraMap, then starts the
     * asynchronous config request; everything else happens in its callbacks.
     */
    public void init(Context context, Application application, HashMap extraMap, AuthCallBack authCallBack, PrivacyDialogCallBack privacyCallBack) {
        this.context = context;
        this.application = application;
        this.authCallBack = authCallBack;
        this.privacyCallBack = privacyCallBack;
        helper = new InitHelper(context);
        SdkConfig.initSdk(context, extraMap);
        requestConfig(context, SdkConfig.channelIntroduction, SdkConfig.appPid);
    }

    /**
     * Sets a default pay page URL from the base URL first, so if the request fails the default
     * stays in place.
     */
    private static void loadPayUrl(Context context) {
        SdkConfig.payPageUrl = ApiConfig.getBaseUrl() + "/web/newPayView.jhtml";
        HttpClient.getInstance().execute(ApiCalls.fetchPayUrl(new AreaListRequest()), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object callbackParams) {
                DataResponse urlResponse = (DataResponse) callbackParams;
                // Expects the response data to be a String; the server value replaces the default.
                SdkConfig.payPageUrl = (String) urlResponse.data;
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_RESP, "获取h5支付接口失败", "getWebGameConfigURL", "exception = " + exception);
            }
        });
    }

    /**
     * Offers a leave or retry choice after a config failure; the context must be an Activity or
     * null, since it is cast before the null check.
     */
    private void showConfigFailDialog(final Context context) {
        AppLogger.getDefault().infoFormat(tag, "获取config配置失败，重试 Context [{0}]", context);
        InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_API, "获取config配置失败，重试", "showConfigFailDialog", "context = " + context);
        final Activity activity = (Activity) context;
        // With no usable activity it returns silently, leaving no retry path for this attempt.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        CustomDialog.create(activity, CustomDialog.DialogType.ALERT)
                .setContent("初始化失败,是否重试").withCancelable(false)
                .setConfirmButton("离开游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLogger.getDefault().info("showConfigFailDialog onClick");
                        AppExitHelper.exit(activity);
                        InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_CLICK, "初始化失败-离开游戏", "showConfigFailDialog", " dialog = " + dialog + " ,which = " + which);
                    }
                })
                .setCancelButton("点击重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reuses the context captured when the dialog was built and the
                        // current SdkConfig introduction and pid.
                        requestConfig(context, SdkConfig.channelIntroduction, SdkConfig.appPid);
                    }
                });
    }

    /**
     * One-time device activation report; onPermissionGranted calls it only while the stored flag
     * is false.
     */
    private static void reportDeviceActive(final Context context) {
        // 调用设备激活接口
        DeviceActiveRequest request = new DeviceActiveRequest();
        request.setTime(DateUtil.getTime());
        request.setMessage(SdkConfig.guid);
        request.setOaid(SdkConfig.oaid);
        request.setGameName(SdkConfig.gameName);
        request.setSystemversion(String.valueOf(TelephoneUtil.getSystemVersion()));
        InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_API, "调用设备激活", "getDeviceActive", "oaid = " + SdkConfig.oaid);
        HttpClient.getInstance().execute(ApiCalls.activateDevice(request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object callbackParams) {
                // Persisting the flag only on success means a failed report is attempted again on
                // the next startup.
                PrefHelper.getInstance(context).putBoolean(ApiConfig.deviceActiveKey, true);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_RESP, "调用设备激活上报接口失败", "getDeviceActive", "exception = " + exception);
            }
        });
    }

    /**
     * Final startup stage: initialises reporting, modules, pay URL, helper, activation reports,
     * order repair and the user session, then marks the SDK initialised and notifies authCallBack.
     */
    private void onPermissionGranted() {
        AppLogger.getDefault().debug(tag, "doAfterPermissionBusiness");
        InstanceHolder.getInstance().init(context, SdkConfig.config);
        initModules();
        loadPayUrl(context);
        helper.init(application);
        // 激活上报
        reportActivationNum();
        // 决定是否进行设备激活
        if (!PrefHelper.getInstance(context).getBoolean(ApiConfig.deviceActiveKey, false)) {
            reportDeviceActive(context);
        }
        new OrderRepairTask().repairOrders(context);
        UserSessionManager.getInstance().init(context, SdkConfig.config);
        // A non-empty message is only tracked and logged; it does not stop initialisation.
        String msg = checkBaiduConfig(context);
        if (!TextUtils.isEmpty(msg)) {
            InstanceHolder.getInstance()
                    .trackInit(ActionType.ACTION_TYPE_API, "检测第三方的客户端本地配置", "doAfterPermissionBusiness", msg);
            AppLogger.getDefault().warnFormat(tag, "checkConfigMsg = [{0}]", msg);
        }
        // Set before the success callback so code running inside onAuthSuccess already sees
        // isInitialized() as true.
        initialized = true;
        AppLogger.getDefault().error("  授权成功回调-----------------------------------------------------------------------------------------");
        InstanceHolder.getInstance().trackAuthSuccess();
        if (authCallBack != null) {
            authCallBack.onAuthSuccess();
        }
    }

    /**
     * Returns a warning only when Baidu streaming is enabled ("100") and either meta-data key is
     * empty; any exception is printed and yields "". It reads meta-data from application, not the
     * context argument.
     */
    private String checkBaiduConfig(Context context) {
        try {
            // 开启百度流时检查 meta-data 中的百度配置
            if ("100".equals(SdkConfig.config.baiduStreamStatus)) {
                String appKey = FileUtil.getMetaByKey(application, "baiduAppKey");
                String secretKey = FileUtil.getMetaByKey(application, "baiduSecretKey");
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
                    return "请检查百度流配置";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns false only when the config enables the root limit ("100") and the device is detected
     * as rooted; in that case the tips dialog is shown and setConfig stops.
     */
    private boolean checkRootStatus(Config config) {
        // 验证是否为ROOT设备
        if ("100".equals(config.rootLimitStatus) && CheckRoot.isDeviceRooted()) {
            showRootTipsDialog(ActivityTracker.getInstance().getActivity());
            return false;
        }
        return true;
    }

    /**
     * Non-cancelable dialog with a single exit button, so a blocked rooted device has no way to
     * continue.
     */
    private void showRootTipsDialog(final Activity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_SHOW, "显示root提示弹窗", "showRootTipsDialog", " activity = " + activity);
        CustomDialog.create(activity, CustomDialog.DialogType.CONFIRM)
                .setContent(SdkConfig.rootDeniedMessage)
                .withCancelable(false)
                .setConfirmButton("离开游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppExitHelper.exit(activity);
                        InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_CLOSE, "关闭root提示弹窗", "showRootTipsDialog", "");
                    }
                });
    }


    /**
     * 设置授权服务开关配置与授权回调，配置为空时弹出重试弹窗
     *
     * @param context      为空时沿用已有的 Context
     * @param config       服务端下发的配置
     * @param authCallBack 为空时沿用已有的回调
     */
    public void setConfig(Context context, Config config, AuthCallBack authCallBack) {
        // Null arguments keep the previous context and callback, which is how requestConfig's
        // success path reuses the values stored by init.
        if (context != null) {
            this.context = context;
        }
        // Supplying a new auth callback also drops privacyCallBack, so onPrivacyAgreed then runs
        // the full setup itself.
        if (authCallBack != null) {
            this.authCallBack = authCallBack;
            this.privacyCallBack = null;
        }
        // A null config is treated like a failed request and offers the retry dialog.
        if (config == null) {
            showConfigFailDialog(this.context);
            return;
        }
        SdkConfig.config = config;
        // The root check runs only when an auth callback exists; without one the flow goes
        // straight to the privacy check.
        if (this.authCallBack != null) {
            AppLogger.getDefault().info(tag, "授权配置已下发，统计 SDK 将在隐私同意后初始化");
            if (!checkRootStatus(config)) {
                return;
            }
        }
        checkPrivacyStatus();
        cleanup();
    }

    private void cleanup() {
    }

    /**
     * introduction and pid are only logged and tracked here; the config request itself takes no
     * arguments.
     */
    private void requestConfig(final Context context, String introduction, String pid) {
        try {
            initialized = false;
            AppLogger.getDefault().debug("开始获取配置信息（getConfig）： introduction = " + introduction + ", pid = " + pid);
            InstanceHolder.getInstance().trackInit(ActionType.ACTION_TYPE_REQ, "页面服务开关接口", "getConfig", "开始获取配置信息（getConfig）： introduction = " + introduction + ", pid = " + pid);
            HttpClient.getInstance().execute(ApiCalls.fetchConfig(), new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object callbackParams) {
                    DataResponse response = (DataResponse) callbackParams;
                    // Passing nulls keeps the stored context and callbacks, including
                    // privacyCallBack.
                    setConfig(null, (Config) response.data, null);
                }

                @Override
                public void onFailure(XJNetworkException ex) {
                    showConfigFailDialog(context);
                    AppLogger.getDefault().warnFormat(tag, "getConfig onFail exception [{0}]", ex.getMessage());
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are handled exactly like a network
            // failure.
            showConfigFailDialog(context);
            AppLogger.getDefault().warnFormat(tag, "getConfig onFail exception [{0}]", e.getMessage());
        }
    }

}
