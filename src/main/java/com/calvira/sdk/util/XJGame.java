/*
 * A static facade that a host game calls for its whole integration: Application and Activity
 * lifecycle callbacks, authorization, login, payment, role submission, ads, sharing, exit and
 * permission dialogs. Nearly every public method first reports the call through EventReporter and
 * logs it. It then checks local preconditions and hands the work to ActivityResultDispatcher or a
 * specialised manager singleton. Two static fields carry shared state: mApplication, set by
 * onCreate(Application, XJPlatformType), and isResume, set by onResume; checkLifecycle reads both
 * during login. The expected order is onCreate, then authorization or showPrivacyDialog, then
 * onResume, and only then login, pay or submitUserGameRole. Calls made out of order end in a
 * failure callback, a toast or an exception.
 */
package com.calvira.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.calvira.sdk.AdsManager;
import com.calvira.sdk.ActivityLifecycleTracker;
import com.calvira.sdk.ActivityResultDispatcher;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.AuthManager;
import com.calvira.sdk.BackgroundTaskManager;
import com.calvira.sdk.ComponentDispatcher;
import com.calvira.sdk.CryptoHelper;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.ExitDialog;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.LoginStore;
import com.calvira.sdk.PermissionAuthDialog;
import com.calvira.sdk.PlatformInitializer;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.XJShareManager;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.base.ads.OnCalviRaAdsListener;
import com.calvira.sdk.base.ads.XJAdPosition;
import com.calvira.sdk.base.ads.XJAdType;
import com.calvira.sdk.base.channel.ChannelProbe;
import com.calvira.sdk.base.share.XJOnGetShareLinkListener;
import com.calvira.sdk.base.share.XJOnShareListener;
import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.base.share.XJSharePlatform;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.callback.PrivacyDialogCallBack;
import com.calvira.sdk.callback.SwitchAccountCallBack;
import com.calvira.sdk.callback.UserPermissionAuthCallBack;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.XJPlatformType;
import com.calvira.sdk.exception.BaseCrashHandler;
import com.calvira.sdk.exception.BaseXJException;
import com.calvira.sdk.exception.XJPayException;
import com.calvira.sdk.function.login.AuthFacade;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;
import com.calvira.sdk.manager.DialogManager;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.FileUtil;

import java.util.HashMap;

public class XJGame {
  /**
   * Used both as the log tag and as the target name passed to trackResultWithTarget.
   */
  private static final String TAG = "XJGame";


  /**
   * 需要app完成 乙方cp申请登录的callBack
   * @param context  上下文
   * @param callBack 登录的回调
   */
  public static void login(final Activity context, final LoginCallBack callBack) {
    // The call is reported before any check, so every login attempt is tracked even when it fails.
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API, "cp调用登录接口",
      "login", "activity = " + context + " , callBack = " + callBack);
    AppLogger.getDefault().infoFormat(TAG, " login  Activity [{0}], LoginCallBack [{1}]", context, callBack);

    // Authorization must have completed first. Without it the callback receives onLoginFail and
    // the method returns before the lifecycle check or the network check runs.
    if (!AuthManager.getInstance().isInitialized()) {
      if (callBack != null) {
        callBack.onLoginFail();
      }
      EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
        "登录失败请先授权", "login_fail", "activity = " + context + " , callBack = " + callBack);
      AppLogger.getDefault().error("登录失败请先授权！");
      return;
    }

    // checkLifecycle throws only when onCreate(Application, ...) was never called. A missing
    // onResume produces just a warning toast and login continues.
    try {
      checkLifecycle(context);
      EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API,
        "cp调用登录接口-生命周期检测通过", "login_checkApi", "isResume = " + isResume);
    } catch (BaseXJException e) {
      // On this path the LoginCallBack receives no call; the failure is only printed, tracked and
      // shown as a toast carrying the exception message.
      e.printStackTrace();
      AppLogger.getDefault().trace(e);
      EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
        "检测研发是否调用生命周期函数", "login_fail", e.getMessage());
      ToastUtil.showToast(e.getMessage(), context);
      return;
    }
    // With no connection the user sees a network-error toast, the callback receives onLoginFail,
    // and the failure is tracked.
    if (!CheckUtil.checkNetworkConnection(context)) {
      ToastUtil.showToast("网络错误", context);
      DialogManager.getInstance();
      if (callBack != null) {
        callBack.onLoginFail();
      }
      EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
        "登录结果回调cp失败,网络错误", "login_fail", "");
      return;
    }
    EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用登录接口-网络检测通过", "login", "");
    // isInited reads the same AuthManager flag that was tested at the top of the method; here the
    // branch also shows a toast asking for authorization first.
    if (!isInited()) {
      ToastUtil.showToast("请授权之后再登录", context);
      if (callBack != null) {
        callBack.onLoginFail();
      }
      EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
        "登录结果回调cp失败,请授权之后再登录", "login_fail", "");
      return;
    }

    EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用登录接口-开始分发登录页", "login", "");
    // Only after every check has passed are the activity and callback handed to the dispatcher,
    // which starts the login flow.
    ActivityResultDispatcher.getInstance().login(context, callBack);
  }

  /**
   * The caller's callback is wrapped so that the SDK float window is closed before mExitCallBack
   * runs. The dispatcher may then take over the exit; only when it declines is the SDK's own
   * ExitDialog shown.
   */
  public static void exit(Context context, final ExitCallBack mExitCallBack) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用退出游戏接口", "exit", "mContext = " + context + ", mExitCallBack = " +
        mExitCallBack);
    AppLogger.getDefault().debug(" exit " +
      "mContext = " + context + ", mExitCallBack = " + mExitCallBack);
    // The activity comes from ActivityTracker, not from the context argument. setContext or
    // onResume must have recorded one beforehand, because the dialog below needs its
    // FragmentManager.
    final Activity activity = ActivityTracker.getInstance().getActivity();
    final ExitCallBack exitCallBack = new ExitCallBack() {
      @Override
      public void onExit() {
        // The tracked activity is read again when the callback fires, since it may have changed
        // since exit was called.
        if (ActivityTracker.getInstance().getActivity() != null)
          XJGame.closeSdkFloatWindow(ActivityTracker.getInstance().getActivity());
        if (mExitCallBack != null) {
          mExitCallBack.onExit();
        }
        EventReporter.InstanceHolder.getInstance().trackResultWithTarget(TAG,
          EventReporter.ActionType.ACTION_TYPE_CALLBACK, "退出游戏回调", "onExit", "");
      }
    };

    // A true result means the dispatcher has handled the exit with the wrapped callback, and the
    // SDK dialog is skipped.
    if (ActivityResultDispatcher.getInstance().interceptExit(activity, exitCallBack)) {
      return;
    }
    // This callback is registered on LoginManager before the dialog is shown. When it fires, the
    // dispatcher's exitGame runs with a Runnable that invokes the wrapped callback.
    LoginManager.getInstance().setExitCallBack(new ExitCallBack() {
      @Override
      public void onExit() {
        ActivityResultDispatcher.getInstance().exitGame(activity, new Runnable() {
          @Override public void run() {
            exitCallBack.onExit();
          }
        });
      }
    });
    ExitDialog exitDialog = new ExitDialog();
    exitDialog.showDialog(activity.getFragmentManager());
  }

  /**
   * 初始化crash
   */
  private static void initCrashHandler(Context context) {
    // Called from onCreate once the platform type has been stored in SdkConfig.
    BaseCrashHandler.getInstance().init(context);
  }

  /**
   * 注册广告及其回调
   * @param context  当前Activity
   * @param type     广告类型
   * @param id       广告位
   * @param listener 广告回调
   */
  public static void registerAds(Activity context, XJAdType type, String id,
    final OnCalviRaAdsListener listener) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用注册广告", "registerAds",
      "Activity = " + context + " , XJAdType = " + type + " , position = " + id +
        " , OnCalviRaAdsListener = " + listener);
    AppLogger.getDefault().infoFormat(TAG, "Activity [{0}], XJAdType [{1}],  position [{2}], OnCalviRaAdsListener [{3}]",
      context, type, id, listener);
    // AdsManager.loadAd receives the placement id and listener here. showAds later displays an ad
    // by placement name and position.
    AdsManager.getInstance().loadAd(context, type, id, listener);
  }

  public static void showAds(Activity context, XJAdType type, String name, XJAdPosition position) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用展示广告", "showAds",
      "Activity = " + context + " , XJAdType = " + type + " , placeName = " + name +
        " , position = " + position);
    AppLogger.getDefault()
      .infoFormat(TAG, "Activity [{0}], XJAdType [{1}],  placeName [{2}], XJAdPosition [{3}]", context, type,
        name, position);
    AdsManager.getInstance().showAd(context, type, name, position);
  }

  public static void showCustomerService(Activity context) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用客服页面", "showCustomerService", "Activity = " + context);
    // An explicit intent opens CustomServiceActivity from the given activity.
    Intent intent = new Intent(context, CustomServiceActivity.class);
    context.startActivity(intent);
  }

  /**
   * 判断是否登录
   * @return true 登录, false 未登录
   */
  public static boolean isLogin() {
    // A user counts as logged in when either a cached account or a visitor record exists. Visitor
    // sessions therefore also pass the login checks in pay and submitUserGameRole.
    boolean isLogin = UserSession.getCachedUser() != null || UserSession.getVisitorInfo() != null;
    AppLogger.getDefault().debug("调用方法：isLogin " + isLogin);
    return isLogin;
  }

  /**
   * 获取登录用户的名字
   * @return 用户名
   */
  public static String getUserName() {
    // The cached account's name takes precedence. The visitor record is consulted only when that
    // name is null or empty, and an empty string is returned when neither record exists.
    UserInfo userInfo = UserSession.getCachedUser();
    String loginName = (userInfo == null ? "" : userInfo.getLoginName());
    if (TextUtils.isEmpty(loginName)) {
      userInfo = UserSession.getVisitorInfo();
      loginName = (userInfo == null ? "" : userInfo.getLoginName());
    }
    return loginName;
  }

  /**
   * 获取客服信息
   */
  @Deprecated
  public static String getCustomerService() {
    // Returns SdkConfig.serviceQqNumber converted to text.
    return String.valueOf(SdkConfig.serviceQqNumber);
  }

  /**
   * 登出当前用户
   */
  public static void logoutAccount() {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用退出账号接口", "logoutAccount", "");
    AppLogger.getDefault().debug(" logoutAccount");
    // Reports the call and forwards it; no session check is made here.
    ActivityResultDispatcher.getInstance().logoutAccount();
  }

  public static void submitUserGameRole(final Context context, final UserGameRoleRequest data) {
    // data.toString() runs in this tracking call before any check, so data must be non-null.
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用角色提交接口", "submitUserGameRole",
      "UserGameRoleRequest=" + data.toString());
    AppLogger.getDefault().debug("submitUserGameRole");
    // The full role request goes only to the logger taken with getLogger(false); the default
    // logger receives just the method name.
    AppLogger.getLogger(false).debug("下游开始提交角色：" + data.toString());
    // Without a cached or visitor user the role is not submitted. The caller gets only a toast,
    // because this method takes no callback.
    if (!isLogin()) {
      ToastUtil.showToast("请先登录", context);
      AppLogger.getDefault().error("提交角色失败，请先登录");
      EventReporter.InstanceHolder.getInstance()
        .trackRole(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "请先登录",
          "submitUserGameRole", "");
      return;
    }
    ActivityResultDispatcher.getInstance().submitUserGameRole(context, data);
  }

  public static void authorization(final Activity context, final AuthCallBack authCallBack) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用authorization", "authorization",
      "activity = " + context + " , authCallBack = " + authCallBack);
    AppLogger.getDefault().infoFormat(TAG,
      "开始授权authorization ==> 体系类型 = [{0}] , Activity  [{1}] , AuthCallBack [{2}]",
      SdkConfig.platformType.getPlatformType(), context, authCallBack);
    // Unlike the map overload, this one never calls authorizationStart, so no session clearing,
    // activity reset or network check happens. SdkConfig.config and the callback go straight to
    // AuthManager.setConfig.
    AuthManager.getInstance()
      .setConfig(context, SdkConfig.config, authCallBack);
  }

  public static void authorization(final Activity context, HashMap<String, String> dataMap,
    final AuthCallBack authCallBack) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用authorization", "authorization",
      "activity = " + context + " , dataMap = " + dataMap + " , authCallBack = " +
        authCallBack);
    AppLogger.getDefault().infoFormat(TAG,
      "开始授权authorization ==> 体系类型 = [{0}] , Activity  [{1}] , AuthCallBack [{2}]",
      SdkConfig.platformType.getPlatformType(), context, authCallBack);
    // Delegates to the shared flow with no privacy-dialog callback.
    authorizationStart(context, dataMap, authCallBack, null);
  }

  public static void showPrivacyDialog(final Activity context, HashMap<String, String> dataMap,
                                    final PrivacyDialogCallBack privacyDialogCallBack) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
            "cp调用showPrivacyDialog", "showPrivacyDialog",
            "activity = " + context + " , dataMap = " + dataMap + " , privacyDialogCallBack = " +
                    privacyDialogCallBack);
    AppLogger.getDefault().infoFormat(TAG,
            "开始授权showPrivacyDialog ==> 体系类型 = [{0}] , Activity  [{1}] , PrivacyDialogCallBack [{2}]",
            SdkConfig.platformType.getPlatformType(), context, privacyDialogCallBack);
    // Runs the same flow as authorization, but passes a null AuthCallBack. Failures caught before
    // the dispatcher call therefore reach only a callback already held by AuthManager, and only in
    // the network case.
    authorizationStart(context, dataMap, null, privacyDialogCallBack);
  }

  public static void authorizationStart(final Activity context, HashMap<String, String> dataMap,
                                        final AuthCallBack authCallBack, final PrivacyDialogCallBack privacyDialogCallBack) {
    AppLogger.getDefault().infoFormat(TAG, "authorizationStart ==> 体系类型 = [{0}] , Activity  [{1}] , AuthCallBack [{2}]",
      SdkConfig.platformType.getPlatformType(), context, authCallBack);
    // The launching intent is checked for a data URI, which is only tracked, under the scene tag
    // onCreate.
    handleDouyinOpenUrl(context == null ? null : context.getIntent(), "onCreate");
    // Session clearing, CryptoHelper attachment, finishAll and setContext all run before the
    // dataMap check, so a rejected call still resets that state.
    UserSession.clearUser();
    CryptoHelper.getInstance().attach(context);
    ActivityTracker.getInstance().finishAll();
    setContext(context);
    // A null map fails at once: the fixed message is shown as a toast and passed to onAuthFailed.
    // An empty map is not rejected here.
    if (dataMap == null) {
      EventReporter.InstanceHolder.getInstance().
        trackInit(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
          "调用authorization失败", "authorization fail", "参数错误");
      String message = "授权参数错误";
      ToastUtil.showToast(message, context);
      AppLogger.getDefault().error("dataMap 为空，授权失败");
      if (authCallBack != null) {
        authCallBack.onAuthFailed(message);
      }
      return;
    }

    // A third-party channel pack skips the network test; otherwise a connection is required before
    // the dispatcher authorizes with both callbacks.
    if (ChannelProbe.isThirdPartyChannelPack() || CheckUtil.checkNetworkConnection(context)) {
      ActivityResultDispatcher.getInstance().authorize(context, dataMap, authCallBack, privacyDialogCallBack);
    } else {
      EventReporter.InstanceHolder.getInstance().
        trackInit(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
          "调用authorization失败", "authorization fail", "网络错误");
      String message = "网络错误";
      ToastUtil.showToast(message, context);
      AppLogger.getDefault().error("网络错误，授权失败");
      // When the network check fails, a callback already stored in AuthManager takes precedence.
      // The caller's authCallBack is used only when AuthManager holds none, so at most one of them
      // is told.
      if (AuthManager.getInstance().getAuthCallBack() != null) {
        AuthManager.getInstance().getAuthCallBack().onAuthFailed("网络错误，授权失败");
      } else {
        if (authCallBack != null) {
          authCallBack.onAuthFailed("网络错误，授权失败");
        }
      }
    }
  }

  /**
   * activity生命周期回调
   */
  public static void onResume(Activity context) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用方法：onResume", "onResume", "context = " + context);
    AppLogger.getDefault().debug("onResume" + " context = " + context);
    // Setting this flag is what lets checkLifecycle skip its warning toast during login.
    isResume = true;
    // A null activity skips setContext but is still passed to the dispatchers, the float window
    // and the background thread.
    if (context != null) {
      setContext(context);
    }
    ComponentDispatcher.getInstance().onResume(context);
    ActivityResultDispatcher.getInstance().onResume(context);
    // The float window and background thread started here are closed and stopped again in onPause,
    // so the two methods stay paired.
    showSdkFloatWindow(context);
    BackgroundTaskManager.getInstance().startThread(context);
  }

  private static void handleDouyinOpenUrl(Intent intent, String scene) {
    // The URI is only tracked, not acted on. An intent with no data, or whose URI string is empty,
    // returns after a debug log.
    Uri data = intent == null ? null : intent.getData();
    if (data == null) {
      // The scene text follows TAG with no separator. For example, scene "onCreate" logs
      // "XJGameonCreatehandleDouyinOpenUrl data is null".
      AppLogger.getDefault().debug(TAG + scene + "handleDouyinOpenUrl data is null");
      return;
    }
    String openUrl = data.toString();
    if (TextUtils.isEmpty(openUrl)) {
      AppLogger.getDefault().debug(TAG + scene + "handleDouyinOpenUrl url is null");
      return;
    }
    EventReporter.InstanceHolder.getInstance().trackResultWithTarget(TAG, EventReporter.ActionType.ACTION_TYPE_API, "handleDouyinOpenUrl", "handleDouyinOpenUrl", " url = " + openUrl);
  }

  /**
   * Process-wide flag that starts false and becomes true at the first onResume. No method in this
   * class sets it back, and it is read by checkLifecycle and by one login tracking message.
   */
  private static boolean isResume = false;

  public static void showSdkFloatWindow(Activity context) {
    AppLogger.getDefault().debug("调用方法：showSdkFloatWindow");
    // The float window is managed by LoginStore; this class only asks it to show or close.
    LoginStore.getInstance().showFloatWindow(context);
  }

  public static void closeSdkFloatWindow(Activity context) {
    AppLogger.getDefault().debug("调用方法：closeSdkFloatWindow");
    // The activity argument is not used; LoginStore closes its window without it.
    LoginStore.getInstance().closeFloatWindow();
  }

  public static void setContext(final Activity context) {
    // Null is ignored, so the previously tracked activity stays current. Otherwise ActivityTracker
    // and ComponentDispatcher both point at the same activity, which exit and onActivityResult
    // later read back from ActivityTracker.
    if (context != null) {
      ActivityTracker.getInstance().setCurrentActivity(context);
      ComponentDispatcher.getInstance().setActivity(context);
    }
  }

  /**
   * 检测生命周期规范
   */
  private static void checkLifecycle(Activity context) {
    // A missing Application is reported by exception, which login turns into a toast and an early
    // return. A missing onResume is only a warning and does not stop the caller.
    if (getApplication() == null) {
      throw new BaseXJException("请检查application是否调用sdk的onCreate(Application application)");
    }
    if (!isResume) {
      ToastUtil.showToast("请检查activity是否调用sdk的onResume", context);
      EventReporter.InstanceHolder.getInstance().
        trackLogin(EventReporter.ActionType.ACTION_TYPE_API,
          "cp activity未调用sdk的onResume", "checkApi", "");
    }
  }

  /**
   * Set only by onCreate(Application, ...); its one use is the null test in checkLifecycle.
   */
  private static Application mApplication;

  private static Application getApplication() {
    return mApplication;
  }

  public static void onPause(Activity context) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用方法：onPause", "onPause", "context = " + context);
    AppLogger.getDefault().debug("onPause" + " context = " + context);
    // Reverses onResume: the dispatchers are notified first, then the float window is closed and
    // the background thread stopped.
    ComponentDispatcher.getInstance().onPause(context);
    ActivityResultDispatcher.getInstance().onPause(context);
    XJGame.closeSdkFloatWindow(context);
    LoginStore.getInstance().closeFloatWindow();
    BackgroundTaskManager.getInstance().stopThread();
  }

  /**
   * 设置沉浸式全屏
   */
  public static void onWindowFocusChanged(Activity context, boolean hasFocus) {
    // hasFocus is not read, so the immersive full-screen flags are applied on every focus change,
    // whether focus is gained or lost.
    AppLogger.getDefault().debug("调用方法：onWindowFocusChanged");
    // HIDE_NAVIGATION and FULLSCREEN hide the navigation and status bars. IMMERSIVE_STICKY lets
    // them reappear briefly after a swipe and then hide again on their own.
    final int uiFlag =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    context.getWindow().getDecorView().setSystemUiVisibility(uiFlag);
    // FLAG_FULLSCREEN keeps the status bar hidden at the window level as well as through the decor
    // view flags.
    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  public static void onConfigurationChanged(Activity context, Configuration newConfig) {
    // Only tracked and logged; the new configuration is not forwarded to any manager.
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用onConfigurationChanged", "onConfigurationChanged",
      "activity = " + context + ", newConfig = " + newConfig);
    AppLogger.getDefault().debug("onConfigurationChanged " +
      "activity = " + context + ", newConfig = " + newConfig);
  }

  /**
   * 切换账号的回调
   */
  public static void registerSwitchAccountCallBack(SwitchAccountCallBack callBack) {
    // The callback is kept in LoginManager, not in this class, and is stored before the call is
    // reported.
    LoginManager.getInstance().setSwitchAccountCallBack(callBack);
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用切换账号", "registerSwitchAccountCallBack",
      "SwitchAccountCallBack = " + callBack);
    AppLogger.getDefault().infoFormat(TAG, "registerSwitchAccountCallBack, callBack = [{0}]", callBack);
  }

  public static void getShareLink(final XJOnGetShareLinkListener listener) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用获取分享链接", "getShareLink", "XJOnGetShareLinkListener = " + listener);
    AppLogger.getDefault().infoFormat(TAG, "获取分享链接");
    // The link comes back only through the listener handed to XJShareManager.fetchShareUrl.
    XJShareManager.getInstance().fetchShareUrl(listener);
  }

  /**
   * This overload targets the given platform through doShare. The overload without a platform
   * calls share instead.
   */
  public static void onShare(final Activity context,
                             final XJSharePlatform platform,
                             final XJShareInfo info,
                             final XJOnShareListener shareListener) {
    // info is concatenated into the tracking string, so the whole share content is also sent to
    // EventReporter.
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用获取分享信息", "onShare",
      "Activity = " + context + " , XJSharePlatform = " + platform +
        " , XJShareInfo = " + info + " , XJOnShareListener = " + shareListener);
    AppLogger.getDefault().infoFormat(TAG, "Activity [{0}], XJSharePlatform [{1}], XJShareInfo info, " +
      "XJOnShareListener [{2}]", context, platform, shareListener);
    // info must be non-null; its full content goes only to the logger taken with
    // getLogger(false), and the line above leaves it out.
    AppLogger.getLogger(false).infoFormat(TAG, "XJShareInfo [{0}]", info.toString());
    XJShareManager.getInstance().doShare(platform, context, info, shareListener);
  }

  public static void onShare(final Activity context, final XJShareInfo info,
                             final XJOnShareListener shareListener) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用获取分享信息", "onShare",
      "Activity = " + context + " , XJShareInfo = " + info + " , XJOnShareListener " +
        "= " + shareListener);
    AppLogger.getDefault().infoFormat(TAG, "Activity [{0}], XJShareInfo info, XJOnShareListener [{1}]", context,
      shareListener);
    // info.toString() makes a null info throw here, before XJShareManager is reached.
    AppLogger.getLogger(false).infoFormat(TAG, "XJShareInfo [{0}]", info.toString());
    XJShareManager.getInstance().share(context, info, shareListener);
  }

  public static void onNewIntent(Activity context, Intent intent) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用onNewIntent", "onNewIntent", "Activity = " + context + ", Intent = " + intent);
    AppLogger.getDefault().debug("onNewIntent" + " context = " + context + " , intent = " + intent);
    // The new intent, not the activity's original one, is checked for a data URI under the scene
    // tag onNewIntent and then forwarded to the dispatcher.
    handleDouyinOpenUrl(intent, "onNewIntent");
    ActivityResultDispatcher.getInstance().onNewIntent(context, intent);
  }

  public static void onRestart(Activity context) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用方法：onRestart", "onRestart", "context = " + context);
    AppLogger.getDefault().debug("onRestart" + " context = " + context);
    // A plain pass-through after tracking. Like onStart and onStop, it leaves isResume, the float
    // window and the background thread untouched.
    ActivityResultDispatcher.getInstance().onRestart(context);
  }

  public static void onStart(Activity context) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用方法：onStart", "onStart", "context = " + context);
    AppLogger.getDefault().debug("onStart" + " context = " + context);
    // Forwards to the dispatcher only.
    ActivityResultDispatcher.getInstance().onStart(context);
  }

  public static void onStop(Activity context) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用方法：onStop", "onStop", "context = " + context);
    AppLogger.getDefault().debug("onStop" + " context = " + context);
    // Forwards to the dispatcher only; stopping the background thread is done in onPause.
    ActivityResultDispatcher.getInstance().onStop(context);
  }

  /**
   * Takes no activity; it tears down the login controller, the dispatcher, the ads manager and the analytics worker.
   */
  public static void onDestroy() {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用onDestroy", "onDestroy", "");
    AppLogger.getDefault().debug("onDestroy ");
    LoginManager.getInstance().onDestroy();
    ActivityResultDispatcher.getInstance().onDestroy();
    AdsManager.getInstance().destroy();
    // The analytics manager is referenced by its fully qualified name, since its package is not
    // imported.
    com.belronia.sdk.analysis.XJAnalysisManager.getAnalysis().onDestroy();
  }

  public static void onCreate(Application context, XJPlatformType platformType) {
    // Stored first so that later login calls pass checkLifecycle. AppLogger is set up before the
    // first log line below.
    mApplication = context;
    AppLogger.init(context);
    AppLogger.getDefault().debug("调用sdk方法：Application onCreate" + getSdkBuildInfo(context));

    // The platform type must be stored before ResourceLoader and PlatformInitializer read it. The
    // authorization methods later log it through SdkConfig.platformType.getPlatformType().
    SdkConfig.platformType = platformType;
    ResourceLoader.getInstance().init(SdkConfig.platformType);
    PlatformInitializer.init(SdkConfig.platformType);

    // The crash handler is installed before the lifecycle tracker and the managers receive the
    // Application.
    initCrashHandler(context);
    ComponentDispatcher.getInstance().onApplicationCreate(context);
    ActivityLifecycleTracker.registerLifecycle(context);
    AdsManager.getInstance().setApplication(context);
    EventReporter.InstanceHolder.getInstance().onAppCreate(context);
    // The dispatcher is told last, after EventReporter and AdsManager have received the
    // Application.
    ActivityResultDispatcher.getInstance().onApplicationCreate(context);
  }

  private static String getSdkBuildInfo(Context context) {
    // Returns the value FileUtil.getMetaByKey finds for key xjSdkVersionCode followed by a fixed
    // marker; it is used only in the onCreate debug line.
    return FileUtil.getMetaByKey(context, "xjSdkVersionCode") + "XJ_==>14-18-11" + " ==>";
  }

  public static String getSDKVersion() {
    return SdkConfig.prefix + "2.3.7.3";
  }

  public static boolean isInited() {
    // Reads the same AuthManager flag that login tests before any other check.
    return AuthManager.getInstance().isInitialized();
  }

  public static void pay(final Activity context, BuildOrderRequest data,
    final PayCallBack callBack) {
    // data.toString() in this tracking call means a null request throws before any check runs.
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用支付", "pay",
      "activity = " + context + " , request = " + data.toString() + " , callBack = " +
        callBack);
    AppLogger.getDefault().debug("调用pay方法");
    AppLogger.getLogger(false).debug("下游开始提交" + data.toString());
    // A missing callback is tracked and thrown as XJPayException with code 10001, rather than
    // failing silently.
    if (callBack == null) {
      EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
        "请先传入回调监听", "pay", "");
      throw new XJPayException(10001, "请先传入回调监听");
    }
    // With no cached or visitor user, the failure goes to onFailed with the same code 10001 used
    // for a missing callback.
    if (!isLogin()) {
      ToastUtil.showToast("请先登录", context);
      AppLogger.getDefault().error(" 请先登录 ...");
      callBack.onFailed(new XJPayException(10001, "游戏未登录，请先登录"));
      EventReporter.InstanceHolder.getInstance()
        .trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "游戏未登录，请先登录",
          "pay", "");
      return;
    }
    ActivityResultDispatcher.getInstance().pay(context, data, callBack);
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用onActivityResult", "onActivityResult", "requestCode = " + requestCode +
        ", resultCode = " + resultCode + ", data = " + data);
    AppLogger.getDefault().debug(" onActivityResult " +
      "requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

    // AuthFacade sees the result first. When it returns true the result is consumed, and neither
    // sharing nor the dispatcher sees it.
    if (AuthFacade.handleActivityResult(requestCode, resultCode, data)) {
      return;
    }

    // Otherwise both XJShareManager and the dispatcher receive the result. The dispatcher gets the
    // activity tracked by ActivityTracker, since none is passed in.
    XJShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    ActivityResultDispatcher.getInstance()
      .onActivityResult(ActivityTracker.getInstance().getActivity(), requestCode, resultCode, data);
  }

  /**
   * 设置调试模式
   */
  public static void setDebugMode(boolean debug) {
    // Only flips SdkConfig.debugLogEnabled, which takes effect wherever that flag is read
    // afterwards.
    SdkConfig.debugLogEnabled = debug;
  }

  /**
   * 需要app完成 乙方cp申请请求权限结果的callBack
   * @param requestCode  请求码
   * @param permissions  权限名称
   * @param grantResults 授权结果
   */
  public static void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
    // Only reported and logged. The arrays are concatenated directly, so the tracked text shows
    // Java array references rather than their contents.
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用权限结果结果", "onRequestPermissionsResult",
      "requestCode = " + requestCode + " , permissions = " + permissions +
        " , grantResults = " + grantResults);
    AppLogger.getDefault().infoFormat(TAG,
      " onRequestPermissionsResult  requestCode [{0}], permissions [{1}],  grantResults [{2}]",
      requestCode, permissions, grantResults);
  }

  public static void setSolarEngineSuperProperties(Context con, String key, String value) {
    // The key and value are only reported to EventReporter; nothing else is done with them here.
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "cp调用setSolarEngineSuperProperties", "setSolarEngineSuperProperties",
      "context = " + con + " , key = " + key + " , value = " + value);
    AppLogger.getDefault().infoFormat(TAG, "Context [{0}], key [{1}], value [{2}]");
  }

  /**
   * 强制授权弹窗
   */
  public static void showRequestPermission2Set(Activity context,
    final UserPermissionAuthCallBack requestPermission2SetCallBack) {
    EventReporter.InstanceHolder.getInstance().trackGame(EventReporter.ActionType.ACTION_TYPE_API,
      "未授权,cp调用强制授权弹窗", "showRequestPermission2Set",
      " Activity = " + context + " , UserPermissionAuthCallBack = " +
        requestPermission2SetCallBack);
    // The dialog receives the callback and is shown with the activity's framework FragmentManager,
    // as exit does with ExitDialog.
    PermissionAuthDialog dialog =
      PermissionAuthDialog.newInstance(requestPermission2SetCallBack);
    dialog.showDialog(context.getFragmentManager());
  }

}
