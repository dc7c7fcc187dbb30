/*
 * Holds the SDK's process-wide state as public static fields and fills them in stages. initSdk
 * reads the game parameters, the platform config, the channel number and the simulator flag at
 * start-up. initDevice later gathers device identifiers, gated by isNotSendDeviceInfo.
 * loadShareConfigs and getShareConfig turn the server config's share list into a lookup by
 * platform type. The imei, the oaid and the simulator flag are persisted through PrefHelper so
 * later launches reuse them. initDevice reads appPid and the oaid parameters that initSdk stores,
 * so initSdk is expected to run first.
 */
package com.calvira.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calvira.sdk.base.share.XJSharePlatform;
import com.calvira.sdk.base.share.CalviRaShareConfigInfo;
import com.calvira.sdk.baseutil.jni.EmulatorDetectUtil;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.XJConfigParam;
import com.calvira.sdk.entity.type.XJPlatformType;
import com.calvira.sdk.exception.BaseXJException;
import com.calvira.sdk.output.XJDeviceManager;
import com.calvira.sdk.util.common.FileUtil;
import com.calvira.sdk.util.common.TelephoneUtil;
import com.calvira.sdk.util.common.demo.TestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 核心配置与缓存持有类。
 *
 * <p>集中管理 SDK 初始化、设备信息、授权协议、分享配置等全局状态。</p>
 */
public abstract class SdkConfig {

    public static boolean supportsLicense = true;

    public static final boolean defaultEnabled = true;

    /** SDK 平台类型。 */
    public static XJPlatformType platformType = XJPlatformType.XJ_PLATFORM_TYPE_HF;

    /** 游戏名称（初始化时从设备读取）。 */
    public static String deviceGameName = "1.9.3";

    /** 游戏版本号。 */
    public static String gameVersionCode = "";

    /** 是否为全屏配置。 */
    public static boolean fullScreen = true;

    /** 当前屏幕方向配置。 */
    public static int orientation = 2;

    /** 服务端分配的游戏 ID。 */
    public static String gameId = "";

    /** 设备的全局唯一 ID。 */
    public static String guid = "";

    /** 虚拟 IMEI。 */
    public static String virtualImei = "";

    /** 游戏的平台 ID（pid）。 */
    public static String appPid = "";

    /** 系统 ID。 */
    public static String systemId = "";

    /** 联合平台 ID。 */
    public static String unionPid = "";

    /** 清单 meta-data 中配置的 SDK 版本号。 */
    private static String sdkVersionCode = "";

    public static String extraInfo = "";

    /** 游戏名称。 */
    public static String gameName = "";

    /** 配置参数中的前缀。 */
    public static String prefix = "";

    /** 渠道号。 */
    public static String channelIntroduction = "";

    /** 游戏包名。 */
    public static String packageName = "";

    public static String lastRoleInfoJson = "";

    public static String certificationStatus = "0";

    public static String placeholderText = "";

    public static boolean rootCheckEnabled = false;

    public static boolean emulatorAllowed = false;

    /** Root 拒绝提示文案。 */
    public static String rootDeniedMessage = "该游戏不支持root权限！";

    /** 客服 QQ 号。 */
    public static String serviceQqNumber = "客服QQ：123456789";

    public static String guardianshipUrl = "";

    public static String guardianshipTitle = "";

    /** 微信 access_token 接口。 */
    public static String wechatAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /** 微信用户信息接口。 */
    public static String wechatUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo";

    public static String tokenCacheKey = "";

    public static String userCacheKey = "";

    public static String loginCacheKey = "";

    public static String sessionCacheKey = "";

    public static String serviceStatusCode = "101";

    public static int maxRetryCount = 1;

    public static int gameSpeed = 1;

    public static boolean reportEnabled = true;

    public static boolean debugLogEnabled = false;

    public static String channelCookie = "";

    public static boolean payEnabled = false;

    private static String logTag = "SdkConfig";
    public static String oaid = "";
    public static String imei = "";
    public static String androidId = "";
    public static Config config;
    public static String assetFileName;
    public static String oaidLibraryString;
    public static boolean isSimulator = false;
    public static String cachedSystemInfo = "";
    public static String macAddress = "";
    public static String simSerial = "";
    public static String deviceSerial = "";
    public static String gameOrderNo = "";
    private static String testChannelNo;
    public static String lastLaunchTime = "";
    public static boolean agreementFlag = true;
    public static boolean deviceInfoEnabled = true;
    public static int startedActivityCount = 0;
    public static boolean inForeground = true;
    public static String giftRoleId = "";
    /**
     * Keys are Integer values parsed from each share entry's sharingPlatform, matched against
     * XJSharePlatform.getType() in getShareConfig.
     */
    private static Map shareConfigMap = new HashMap();
    public static long tokenTimeoutSeconds = 30;
    public static long requestTimeoutSeconds = 30;
    public static long connectTimeoutSeconds = 30;
    public static String outOrderNo = "";
    public static String traceId = "";
    public static String buildCode = "";
    public static String apiVersionNumber = "1";
    /** The H5 pay page address (set after authorization from sdk/getPayUrl). */
    public static String payPageUrl = "";
    /** The advertising id; Android devices have none, so it stays "". */
    public static String idfa = "";

    /**
     * The steps run in order, and any exception stops the remaining ones; this includes the
     * RuntimeException from resolveChannelNo or a short sdkKey. Fields already assigned keep their
     * values, and the error is logged and reported. It is passed to the auth callback only when
     * one is registered.
     */
    public static void initSdk(Context context, HashMap sdkParams) {
        try {
            TestUtils.releaseTest(context);
            initGameParams(context, sdkParams);
            // Loads the platform config for the current platformType, passing a fixed string
            // constant, and its apiUrl becomes the global API base address before anything else
            // uses it.
            XJConfigParam xJConfigParam = PlatformConfigLoader.loadConfigParam(context, platformType,
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtGh/u6JpeZ6VQr92kUJJ6BXwOd2C9iqVcwqIujgxsZQV2c5jesvkl1mr2UW5aBKEZ6AjpZ5bTM9srNdjgmPc5BA0wJXj+EnEhXAtFYX7xTSFjJSJ4dZJrzAiYT9vZM56+4kc1K+eJmc3MKNzDiW3MmJOtUjH/lEtt4kLB9eQpwgJlxtRsw3X8cu7a+cssrm37QM9n3xrGmounNDRVakCsRS7jASLX4o7Gi9SmKIOJ1WDiyayqvmxXf3cyqtc2sK33Jv+e7SterVIIAfyEDkNHKYAYaaBvBRlVKnBqNkoj/0S2UFlUgALp/zsPxI0wWZQK6FaEUqYsvAG9nU4aWgAIwIDAQAB");
            ApiConfig.apiUrl = xJConfigParam.apiUrl;
            initOaidFromParams(context, sdkParams);
            systemId = xJConfigParam.systemId;
            prefix = xJConfigParam.perfix;
            channelIntroduction = resolveChannelNo(context, xJConfigParam.introduction);
            deviceGameName = TelephoneUtil.getGameName(context);
            gameVersionCode = TelephoneUtil.getGameVersionCode(context);
            packageName = context.getPackageName();
            buildCode = String.valueOf(230073);
            initSimulator(context);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getDefault().error("授权时初始化数据失败：" + e.getMessage());
            // The privacy-first form (XJGame.showPrivacyDialog) authorizes without an AuthCallBack.
            if (AuthManager.getInstance().getAuthCallBack() != null) {
                AuthManager.getInstance().getAuthCallBack().onAuthFailed("授权时初始化数据失败：" + e.getMessage());
            }
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "初始化常规配置失败", "initDefaultConfig", " msg = " + e.getMessage());
        }
    }

    /**
     * Reads the manifest meta-data value lazily and caches it; an empty result is not cached, so
     * the lookup repeats on each call until a value is found.
     */
    public static String getSdkVersionCode(Context context) {
        if (TextUtils.isEmpty(sdkVersionCode)) {
            sdkVersionCode = FileUtil.getMetaByKey(context, "xjSdkVersionCode");
        }
        return sdkVersionCode;
    }

    /**
     * Resolves the channel through ChannelResolver, but a non-empty testChannelNo replaces the
     * resolved value and is reported with a warning event.
     */
    private static String resolveChannelNo(Context context, String channelNo) {
        try {
            String channel = ChannelResolver.resolve(context, channelNo);
            AppLogger.getLogger(true).debug("当前使用的渠道号：" + channel);
            if (!TextUtils.isEmpty(testChannelNo)) {
                channel = testChannelNo;
                AppLogger.getLogger(false).debug("警告**************************************当前使用测试渠道号：" + channel);
                EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API, "初始化渠道号", "initIntroduction", "警告**************************************当前使用测试渠道号：" + channel);
            }
            return channel;
        } catch (BaseXJException e) {
            AppLogger.getLogger(true).errorFormat(logTag, " initIntroduction：[{0}]", e.getMessage());
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API, "初始化渠道号失败", "initIntroduction", "msg = " + e.getMessage());
            // Wrapping the checked BaseXJException lets it propagate out of initSdk's try block,
            // where the general catch handles it.
            throw new RuntimeException(e);
        }
    }

    /**
     * The virtual IMEI, the guid and the oaid are always set up, while the Android id and the MAC
     * address are read only when isNotSendDeviceInfo returns false. guid uses appPid, so it
     * depends on initSdk having run.
     */
    public static void initDevice(Context context) {
        virtualImei = TelephoneUtil.getVirtualIMEI(context);
        guid = TelephoneUtil.getGuid(context, appPid);
        initOaid(context);
        if (!isNotSendDeviceInfo()) {
            AppLogger.getDefault().debug("已同意申请设备信息权限，开始获取设备信息");
            deviceSerial = TelephoneUtil.getAndroidId(context);
            androidId = TelephoneUtil.getAndroidId(context);
            macAddress = TelephoneUtil.getLocalMacAddress(context);
        }
        PrefHelper prefHelper = PrefHelper.getInstance(context);
        String imeiSp = prefHelper.getString("imei");
        AppLogger.getDefault().info(logTag, "loadImei = " + imeiSp);
        // An imei already stored in preferences is reused as is; only the first run, with nothing
        // stored, computes and persists one.
        if (TextUtils.isEmpty(imeiSp)) {
            initImei(context, prefHelper);
            return;
        }
        imei = imeiSp;
    }

    /**
     * assetFileName and oaidLibraryString are kept for OaidFetcher in initOaid; a missing or empty
     * oaid parameter leaves any existing oaid untouched.
     */
    private static void initOaidFromParams(Context context, HashMap sdkParams) {
        assetFileName = (String) sdkParams.get("assetFileName");
        oaidLibraryString = (String) sdkParams.get("oaidLibraryString");
        String oaidInitValue = (String) sdkParams.get("oaid");
        if (!TextUtils.isEmpty(oaidInitValue)) {
            oaid = oaidInitValue;
            AppLogger.getLogger(true).debug("获取OAID成功，获取到外部传入的oaid：" + oaidInitValue);
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API, "初始化oaid", "initOAID", "获取到外部传入的oaid：" + oaidInitValue);
        }
    }

    /**
     * Returns true when config is null. It returns false when the status is anything but "100" or
     * agreementFlag is true. Only status "100" together with agreementFlag false gives true, which
     * blocks device-info collection.
     */
    public static boolean isNotSendDeviceInfo() {
        if (config == null) {
            return true;
        }
        if (!"100".equals(config.licensingAgreementStatus) || agreementFlag) {
            return false;
        }
        return true;
    }

    private static void initGameParams(Context context, HashMap gameParams) {
        // Boolean.parseBoolean yields false for a missing key or any text other than "true"
        // ignoring case, so fullScreen defaults to false here.
        boolean configFullScreenValue = Boolean.parseBoolean((String) gameParams.get("fullScreen"));
        if (gameParams.containsKey("sdkKey")) {
            // The decrypted sdkKey is split on underscores: for example "p1_g9" gives appPid "p1"
            // and gameId "g9". A key with fewer than two parts throws, which initSdk catches.
            String[] sdkKey = PayRequestEncryptor.decrypt((String) gameParams.get("sdkKey")).split("_");
            appPid = sdkKey[0];
            gameId = sdkKey[1];
        } else {
            appPid = (String) gameParams.get("pid");
            gameId = (String) gameParams.get("gameid");
        }
        AppLogger.getDefault().debug(logTag + " [ :" + appPid + " ; " + gameId + " ]");
        String gameNameValue = (String) gameParams.get("gameName");
        unionPid = (String) gameParams.get("unionPid");
        fullScreen = configFullScreenValue;
        // Overwrites the static default with the Android Configuration value: 1 for portrait, 2
        // for landscape.
        orientation = context.getResources().getConfiguration().orientation;
        AppLogger.getDefault().info("当前横竖屏：" + orientation);
        gameName = gameNameValue;
    }

    /**
     * The oaid comes from three sources in order of priority: the value already set from the
     * parameters, then the stored preference, then an asynchronous OaidFetcher. The fetcher is
     * used only on API levels above 26.
     */
    private static void initOaid(Context context) {
        PrefHelper prefHelper = PrefHelper.getInstance(context);
        if (TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(prefHelper.getString("oaid"))) {
            oaid = prefHelper.getString("oaid");
            AppLogger.getLogger(true).debug("获取sp的OAID成功：" + oaid);
        }
        if (TextUtils.isEmpty(oaid) && Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            OaidFetcher oaidFetcher = new OaidFetcher(assetFileName, oaidLibraryString);
            oaidFetcher.fetch(context, new OaidCallback() {
                @Override
                public void onResult(String oaid, boolean isEnable) {
                    // The fetched value is applied even when empty. It is persisted only when
                    // non-empty, so a later launch can take it from preferences instead of
                    // fetching again.
                    SdkConfig.oaid = oaid;
                    XJDeviceManager.getInstance().sendOaidResult();
                    AppLogger.getLogger(true).debug("获取OAID成功：" + SdkConfig.oaid);
                    EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API, "获取OAID成功", "getOaid", SdkConfig.oaid);
                    if (!TextUtils.isEmpty(SdkConfig.oaid)) {
                        prefHelper.putString("oaid", SdkConfig.oaid);
                    }
                }
            });
        }
    }

    /**
     * The emulator check result is stored under is_simulator. When the single-argument getBoolean
     * reports true, the stored flag is read; otherwise detection runs and its result is saved.
     */
    private static void initSimulator(Context context) {
        PrefHelper prefHelper = PrefHelper.getInstance(context);
        boolean containsSimulatorKey = prefHelper.getBoolean("is_simulator");
        if (containsSimulatorKey) {
            isSimulator = prefHelper.getBoolean("is_simulator", false);
        } else {
            isSimulator = EmulatorDetectUtil.isEmulator(context);
            prefHelper.putBoolean("is_simulator", isSimulator);
        }
        AppLogger.getDefault().debug("containsSimulatorKey = " + containsSimulatorKey + " , " + (isSimulator ? "当前设备是模拟器" : "当前设备不是模拟器"));
        EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API, "获取设备是否模拟器", "getSimulator", "containsSimulatorKey = " + containsSimulatorKey + " , " + (isSimulator ? "当前设备是模拟器" : "当前设备不是模拟器"));
    }

    /**
     * Uses the virtual IMEI when device info may not be collected, otherwise the real IMEI. The
     * result is persisted, so later launches keep it even if consent changes.
     */
    private static void initImei(Context context, PrefHelper prefHelper) {
        AppLogger.getDefault().info(logTag, "getImei XJDeviceConfig.isNotSendDeviceInfo() = " + isNotSendDeviceInfo());
        EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API, "获取imei", "getImei", "XJDeviceConfig.isNotSendDeviceInfo() = " + isNotSendDeviceInfo());
        if (isNotSendDeviceInfo()) {
            imei = virtualImei;
        } else {
            imei = TelephoneUtil.getIMEI(context);
        }
        prefHelper.putString("imei", imei);
    }

    /**
     * Parses the server's gameShareList JSON; a sharingPlatform that is not an integer string
     * throws NumberFormatException. For duplicate platforms the later entry replaces the earlier
     * one.
     */
    public static void loadShareConfigs() {
        if (config != null) {
            if (!TextUtils.isEmpty(config.gameShareList)) {
                List<CalviRaShareConfigInfo> shareList = com.calvira.sdk.util.common.ConvertUtil.fromJsonToList(config.gameShareList, CalviRaShareConfigInfo.class);
                if (!shareList.isEmpty()) {
                    for (CalviRaShareConfigInfo share : shareList) {
                        shareConfigMap.put(Integer.parseInt(share.sharingPlatform), share);
                    }
                }
            }
        }
    }

    /**
     * The map is loaded lazily on first use. If config has no share list the map stays empty and
     * loading is retried on every call; an unknown platform returns null.
     */
    public static CalviRaShareConfigInfo getShareConfig(XJSharePlatform platform) {
        if (shareConfigMap.isEmpty()) {
            loadShareConfigs();
        }
        if (shareConfigMap.containsKey(platform.getType())) {
            return (CalviRaShareConfigInfo) shareConfigMap.get(platform.getType());
        }
        return null;
    }

    /**
     * Returns an empty string when config or its day field is null, so callers never receive null.
     */
    public static String getLicensingAgreementStatusDay() {
        if (config == null || config.licensingAgreementStatusDay == null) {
            return "";
        }
        return config.licensingAgreementStatusDay;
    }
}
