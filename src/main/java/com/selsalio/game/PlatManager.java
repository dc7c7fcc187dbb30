/*
 * Bridges a Unity game and the XJGame platform SDK: Unity calls these static methods, and results
 * come back asynchronously through SendMessageToUnity, which wraps an event name and a JSON
 * payload and delivers them to a Unity object. The methods share static state: the activity stored
 * by Init, the game id and package info read at Init, the authorization flag, device ids filled
 * after authorization, and the last logged-in user that role reports and payments attach.
 * AppOnCreate is meant to run at application start and Init when the main activity starts, before
 * login, pay, share or the lifecycle forwarders, since those pass the stored activity to the SDK.
 * The class also covers sharing, with an image copy step, and reads CPU load, temperature and
 * memory for the game.
 */
package com.selsalio.game;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.bun.miitmdid.content.ContextKeeper;
import com.selsalio.DH.R;
import com.selsalio.webui.WebViewActivity;
import com.quicksdk.Extend;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.share.XJOnGetShareLinkListener;
import com.calvira.sdk.base.share.XJOnShareListener;
import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.base.share.XJSharePlatform;
import com.calvira.sdk.base.share.XJShareType;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.callback.SwitchAccountCallBack;
import com.calvira.sdk.constant.ScreenType;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.XJPlatformType;
import com.calvira.sdk.exception.XJPayException;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;
import com.calvira.sdk.output.OnXJGetOAIResultListener;
import com.calvira.sdk.output.XJDeviceManager;
import com.calvira.sdk.util.XJGame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so there is one current activity and one logged-in user per
 * process, and each call to Init replaces the activity.
 */
public class PlatManager {

    static public Application currentapp = null;
    /**
     * Stays null until Init runs; the SDK calls, the permission check, OpenWebUI's guard, memory
     * lookup and Share all read it.
     */
    static public Activity currentMainActivity = null;
    private static String Tag = "PlatManager";

    /**
     * Filled by GetGamePid during Init; it is sent as both pid and gameid to authorization and as
     * both game id and pid in role reports.
     */
    private static  String gamePid = "";
    private static  String gameName = "";

    private static long systemVersion = 0;
    /**
     * Both stay empty strings until InitDeviceId runs after authorization finishes; Oaid is filled
     * later still, when the SDK's listener fires.
     */
    public static String DeviceId = "";
    public static String Oaid = "";
    public static long DeviceIdInitStarTime = 0;
    public static  String shareUrl = "";

    /**
     * Sent to authorization as its decimal text, e.g. "1" if the constant is 1.
     */
    public static int screentype =ScreenType.SCREEN_PORTRAIT;

    /**
     * Holds the last user from a login or account-switch success. Login cancel sets it to null,
     * but login failure and logout leave it as it was. SetRoleInfo and Pay copy its login name and
     * user number into their requests, and they leave both fields out while it is null.
     */
    private static UserInfo loginData;

    private static String   mtoken ;
    private static String   muserNo;
    private static String   mloginName;
    /**
     * unity发送平台回调信息
     *
     * @param requestId
     * @param json
     */
    static public void SendMessageToUnity(String requestId, JSONObject json) {
        // The json may be null; the null branch logs with an empty message so Unity still gets the
        // event.
        if (json != null) {
            // 只记录字段名，避免把 token 等内容写进日志
            Log.d(Tag, "SendMessageToUnity调用成功！requestId:" + requestId + " msg keys:" + json.names());
        } else {
            Log.d(Tag, "SendMessageToUnity调用成功！requestId:" + requestId + " msg:");
        }
        // Builds the envelope Unity receives. The first argument is usually an event name, such as
        // onPayFailed, rather than a numbered request. The payload is nested as JSON text, not as
        // an object, so Unity must decode msg a second time. Example: ("onPayFailed",
        // {"ErrorCode":5}) becomes {"requestId":"onPayFailed","msg":"{\"ErrorCode\":5}"}, and a
        // null json gives "msg":"".
        JSONObject jsoninfo = new JSONObject();
        try {
            jsoninfo.put("requestId", requestId);
            if (json != null) {
                jsoninfo.put("msg", json.toString());
            } else {
                jsoninfo.put("msg", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The object name "SdkManager" and method "OnOperationResponce" must match the Unity
            // scene exactly, spelling included. A throw here is logged and swallowed, so a failed
            // delivery cannot break the SDK callback that called this method.
            UnityPlayer.UnitySendMessage("SdkManager", "OnOperationResponce", jsoninfo.toString());
        } catch (Exception e) {
            Log.e(Tag, "Failed to send message to Unity: " + requestId, e);
        }
    }

    /**
     * The device id is read synchronously, but the OAID comes through a callback, so GetOaId can
     * still return "" right after this returns.
     */
    public static void InitDeviceId(Context context)
    {
        DeviceId = XJDeviceManager.getInstance().getDeviceId();

        XJDeviceManager .getInstance().getADId(new OnXJGetOAIResultListener() {
            @Override
            public void onGetODIDResult(String result) {
                Oaid = result;
            }
        });
    }

    /**
     * Both getters return the cached values as they stand: empty strings before authorization
     * finishes, and the OAID stays empty until its listener has fired.
     */
    public static  String GetDeviceId()
    {
        return  DeviceId;
    }

    public static  String GetOaId()
    {
        return  Oaid;
    }

    /**
     * Resets the authorization flag so that AuthorizationIsFinish reports false until one of the
     * authorization callbacks registered in Init fires. It then starts the SDK with the HF
     * platform type and crash reporting.
     */
    public static void AppOnCreate(Application app) {
        IsAuthorizationEnd= false;
        currentapp = app;

        XJGame.onCreate(app, XJPlatformType.XJ_PLATFORM_TYPE_HF);
        CrashReport.initCrashReport(ContextKeeper.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Stores the activity, resolves game id and name, registers the account-switch handler, and
     * then requests SDK authorization. The result of authorization only arrives through the
     * AuthCallBack.
     */
    public static void Init(Activity activity, Bundle savedInstanceState,String json) {
        Log.d(Tag, "Init: ");

        currentMainActivity = activity;

        // Must come after the activity is stored, because GetGamePid reads the package file
        // through it. A bad or incomplete file makes GetGamePid throw a RuntimeException out of
        // Init, before authorization is requested.
        gamePid = GetGamePid();
        
        gameName = currentMainActivity.getString(R.string.game_name);
        
                
        systemVersion = AppHelper.getAppVersionCode(currentMainActivity);
           
           // The crash-report channel is the game id, so reports can be split per package.
           CrashReport.setAppChannel(ContextKeeper.getApplicationContext(), gamePid);

        // Registered before authorization. On success it records the new user and sends the same
        // userNo, token and loginName payload as a login, but under onSwitchSuccess.
        XJGame.registerSwitchAccountCallBack(new SwitchAccountCallBack() {
            @Override
            public void onSwitchAccountSuccess(UserInfo userInfo) {
                loginData = userInfo;
                CrashReport.setUserId(userInfo.getUserNo());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userNo", userInfo.getUserNo());
                    jsonObject.put("token", userInfo.getToken());
                    jsonObject.put("loginName", userInfo.getLoginName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendMessageToUnity("onSwitchSuccess", jsonObject);
            }

            @Override
            public void onSwitchAccountFail(String s) {
                // The SDK's failure text is dropped, and Unity gets an empty msg.
                SendMessageToUnity("onSwitchAccountFailed", null);
            }

            @Override
            public void onSwitchAccountCancel() {
                SendMessageToUnity("onSwitchCancel", null);
            }
        });

        // 初始化参数
        HashMap<String, String> initParams = new HashMap<>();
        // pid and gameid carry the same value; fullScreen is always the text "true".
        initParams.put("screentype", ""+screentype);
        initParams.put("fullScreen", "true");
        initParams.put("pid",gamePid);
        initParams.put("gameid", gamePid);
        initParams.put("gameName", gameName);
        // Success and failure both set IsAuthorizationEnd and both fetch device ids, so the flag
        // means authorization has finished, not that it succeeded.
        XJGame.authorization(currentMainActivity, initParams, new AuthCallBack() {
            @Override
            public void onAuthSuccess() {
                IsAuthorizationEnd= true;
                Log.i("onAuthSuccess", "授权成功");

                InitDeviceId(currentMainActivity);

                // A RuntimeException from the analytics start is printed and swallowed, so device
                // ids and the flag already set on success are kept.
                try {
                    Log.i(Tag, "授权成功后 调用数数初始化 ");
                    Log.i(Tag, "调用数数初始化成功 ");
                    AutoTrack();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAuthFailed(String s) {

                IsAuthorizationEnd= true;
                Log.e("onAuthFailed", "授权失败" + s);
                InitDeviceId(currentMainActivity);

            }

            @Override
            public void onLogout() {
                // Logout and account cancellation both reach Unity as onLogoutSuccess, so the
                // Unity side cannot tell them apart.
                SendMessageToUnity("onLogoutSuccess",null);
            }

            @Override
            public void onCancellationAccount() {
                SendMessageToUnity("onLogoutSuccess",null);
            }

            @Override
            public void onTrackEvents(String event, String data) {
                // SDK tracking events are handed to TrackEvent, which only logs them here.
                Log.i("onTrackEvents", "Track事件");
                TrackEvent(event, data);
            }
        });
    }

    /**
     * Public and written from AppOnCreate and both authorization callbacks; Unity can poll it
     * through AuthorizationIsFinish.
     */
    public static boolean IsAuthorizationEnd=false;

    public static boolean AuthorizationIsFinish()
    {
        return IsAuthorizationEnd;
    }


    /**
     * Holds the merged package JSON once GetGamePid has run, and "" before Init.
     */
    public static String PackageInfoStr = "";

    public static String GetPackageDataInfo()
    {
        Log.d(Tag, "GetPackageDataInfo");

        return PackageInfoStr;
    }

    public static String RequestPackageInfo() {
        Log.d(Tag, "RequestPackageInfo");
        return  "";
    }

    /**
     * 读取权限是否开启
     *
     * @return
     */
    public static boolean CheckPermissionIsOpen() {
        //读取
        boolean result = true;
        // Only INTERNET is checked, so the result is true exactly when that one permission is
        // granted.
        if (!CheckPermissionIsOpenOne(Manifest.permission.INTERNET)) {
            result = false;
        }

        return result;
    }

    /**
     * 读取单个权限是否开启
     *
     * @return
     */
    public static boolean CheckPermissionIsOpenOne(String permissionname) {
        // Starts at -1 so that the value is never PERMISSION_GRANTED unless the check actually
        // ran.
        boolean result = true;
        int checkPermission = -1;
        // Any RuntimeException from the check is logged and counted as not granted.
        try {
            checkPermission = ActivityCompat.checkSelfPermission(currentMainActivity, permissionname);
        } catch (RuntimeException e) {
            Log.e(Tag, "CheckPermissionIsOpen:" + e.getMessage());
            return false;
        }
        // Any result other than PERMISSION_GRANTED counts as denied.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            result = false;
            Log.i(Tag, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED " + checkPermission);
        } else {
            Log.d(Tag, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
        }
        return result;
    }

    /**
     * Returns nothing directly. Unity receives {"PlatChannelCode":0} under the SetPlatChannelCode
     * event.
     */
    public static void GetPlatChannelCode() {
        Log.d(Tag, "GetPlatChannelCode");
        JSONObject jsonObject = new JSONObject();
        try {
            //HF平台
            jsonObject.put("PlatChannelCode", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendMessageToUnity("SetPlatChannelCode", jsonObject);
    }

    /**
     * 登录游戏
     */

    public static void Login() {
        Log.d(Tag, "sdk Login ");
        // The result is asynchronous. On success the user is cached for role and pay requests,
        // tagged in crash reports, and sent to Unity with userNo, token and loginName. The log in
        // SendMessageToUnity records only the key names, not the token.
        XJGame.login(currentMainActivity, new LoginCallBack() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                loginData = userInfo;

                CrashReport.setUserId(userInfo.getUserNo());

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userNo", userInfo.getUserNo());
                    jsonObject.put("token", userInfo.getToken());
                    jsonObject.put("loginName", userInfo.getLoginName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendMessageToUnity("onLoginSuccess", jsonObject);

            }
            @Override
            public void onLoginFail() {
                SendMessageToUnity("onLoginFail", null);
            }
            @Override
            public void onLoginCancel() {
                // Only cancel clears the cached user; onLoginFail above leaves any earlier user in
                // place.
                loginData = null;
                SendMessageToUnity("onLoginCancel", null);
            }
        });
    }

    /**
     * 登出游戏
     */
    public static void Logout() {
        Log.i(Tag, "登出");
        // Unity hears about the result through the onLogout handler registered in Init, which
        // sends onLogoutSuccess.
        XJGame.logoutAccount();
    }

    /**
     * 退出游戏
     */
    public static void Exit() {
        // onExit reaches Unity only if the SDK calls onExit; if the SDK never calls it, Unity gets
        // no message.
        XJGame.exit(currentMainActivity, new ExitCallBack() {
            @Override
            public void onExit() {
                SendMessageToUnity("onExit", null);
            }
        });
    }

    /**
     * onResume and onStart call the SDK first and then notify Unity; onPause, onStop, onRestart
     * and onDestroy notify Unity first and then call the SDK.
     */
    public static void onResume() {
        Log.i(Tag, "onResume");
        XJGame.onResume(currentMainActivity);
        SendMessageToUnity("onResume", null);
    }

    public static void onPause() {
        Log.i(Tag, "onPause");
        SendMessageToUnity("onPause", null);
        XJGame.onPause(currentMainActivity);
    }

    public static void onDestroy() {
        Log.i(Tag, "onDestroy");
        SendMessageToUnity("onDestroy", null);
        XJGame.onDestroy();
    }

    public static void onStart() {
        Log.i(Tag, "onStart");
        XJGame.onStart(currentMainActivity);
        SendMessageToUnity("onStart", null);
    }

    public static void onStop() {
        Log.i(Tag, "onStop");
        SendMessageToUnity("onStop", null);
        XJGame.onStop(currentMainActivity);
    }

    public static void onRestart() {
        Log.i(Tag, "onRestart");
        SendMessageToUnity("onRestart", null);
        XJGame.onRestart(currentMainActivity);
    }

    /**
     * Unity receives only the two codes; the Intent with its extras goes only to the SDK.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(Tag, "onActivityResult");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestCode", requestCode);
            jsonObject.put("resultCode", resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendMessageToUnity("onActivityResult", jsonObject);
        XJGame.onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        Log.i(Tag, "onSaveInstanceState");
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Log.i(Tag, "onConfigurationChanged");
        XJGame.onConfigurationChanged(currentMainActivity, newConfig);
    }

    public static void onNewIntent(Intent newIntent) {
        Log.i(Tag, "onNewIntent");
        XJGame.onNewIntent(currentMainActivity, newIntent);
    }

    /**
     * 退出监听
     *
     * @param keyCode
     * @param event
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is reported to Unity as onKeyDown with its keyCode. Back then starts the
        // SDK exit flow and is consumed, Home is consumed, and any other key returns false so the
        // activity handles it normally.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyCode", keyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendMessageToUnity("onKeyDown", jsonObject);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Exit();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }

    /**
     * 游戏角色信息上报
     *
     * @param RoleDataJson unity层传回游戏角色信息{“Level":"角色等级"}
     */
    public static void SetRoleInfo(String RoleDataJson) throws JSONException {
        // Expects text such as
        // {"Level":"10","RoleName":"A","ZoneID":"1","ZoneName":"S1","RoleId":"r1","Type":2}. Each
        // key is required: a missing key throws JSONException to the caller before anything is
        // submitted.
        JSONObject jsonObject = new JSONObject(RoleDataJson);
        String level = jsonObject.getString("Level");
        String RoleName = jsonObject.getString("RoleName");
        String ZoneID = jsonObject.getString("ZoneID");
        String ZoneName = jsonObject.getString("ZoneName");
        String RoleId = jsonObject.getString("RoleId");
        int type = jsonObject.getInt("Type");
        // The request takes the type as text, so Type 2 becomes "2".
        String typeStr = String.valueOf(type);

        // Types 1 and 2 also pass the role id to SetLoginId, which only logs it here.
        if (type == 2 || type == 1) {
            SetLoginId(RoleId);
        }


        UserGameRoleRequest userGameRole = new UserGameRoleRequest();
        userGameRole.setGamersGrade(level);
        userGameRole.setGamersRole(RoleName);
        userGameRole.setGamersRoleId(RoleId);
        userGameRole.setServerNum(ZoneID);
        userGameRole.setServerName(ZoneName);
        userGameRole.setGameId(gamePid);
        userGameRole.setPid(gamePid);
        userGameRole.setType(typeStr);

        // Without a cached login, the role is submitted with no login name or user number.
        if (loginData != null) {
            userGameRole.setLoginName(loginData.getLoginName());
            userGameRole.setUserNo(loginData.getUserNo());
        }

        Log.i(Tag, "--------submitUserGameRole=" + userGameRole.toString());
        XJGame.submitUserGameRole(currentMainActivity, userGameRole);
    }

    /**
     * @param PurchaseJson unity层传回购买道具信息{"OrderMoney":"价格"}
     */
    public static void Pay(String PurchaseJson) throws JSONException {
        // Ten keys are required; any missing key throws JSONException to the caller, and no order
        // is built.
        JSONObject jsonObject = new JSONObject(PurchaseJson);
        String Money = jsonObject.getString("OrderMoney");
        String OrderNo = jsonObject.getString("OrderNo");
        String Level = jsonObject.getString("Level");
        String RoleName = jsonObject.getString("RoleName");
        String RoleID = jsonObject.getString("RoleId");
        String ZoneID = jsonObject.getString("ZoneID");
        String ZoneName = jsonObject.getString("ZoneName");
        String ProductName = jsonObject.getString("ProductName");
        String ProductId = jsonObject.getString("ProductId");
        String Remark = jsonObject.getString("Remark");

        // OrderMoney must be whole-number text, because it goes through Long.parseLong. "600"
        // gives 600, while "6.00" throws NumberFormatException, which is not a JSONException but
        // still escapes this method.
        BuildOrderRequest buildOrderRequest = new BuildOrderRequest();

        //至关重要参数必传(游戏游戏角色信息只需要传递一次即可)
        buildOrderRequest.setAmount(Long.parseLong(Money));

        // The game's own order number goes in as the company order number, and Remark is passed
        // through as the extra field.
        buildOrderRequest.setCompanyOrderNo(OrderNo);
        buildOrderRequest.setGamersRole(RoleName);
        buildOrderRequest.setGamersRoleId(RoleID);
        buildOrderRequest.setGamersGrade(Level);
        buildOrderRequest.setProductName(ProductName);
        buildOrderRequest.setProductId(ProductId);
        buildOrderRequest.setServerName(ZoneName);
        buildOrderRequest.setServerNum(ZoneID);
        buildOrderRequest.setExtra(Remark);

        if (loginData != null) {
            buildOrderRequest.setLoginName(loginData.getLoginName());
            buildOrderRequest.setUserNo(loginData.getUserNo());
        }

        // The outcome arrives only through these callbacks: onPaySuccess, onPayCancel, or
        // onPayFailed carrying the SDK's ErrorCode and ErrorMsg.
        XJGame.pay(currentMainActivity, buildOrderRequest, new PayCallBack() {
            @Override
            public void onSuccess() {
                Log.i(Tag, "支付成功");
                SendMessageToUnity("onPaySuccess", null);
            }

            @Override
            public void onFailed(XJPayException xjPayException) {
                Log.i(Tag, "支付失败");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ErrorCode", xjPayException.getErrorCode());
                    jsonObject.put("ErrorMsg", xjPayException.getSimpleMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendMessageToUnity("onPayFailed", jsonObject);
            }

            @Override
            public void onCancel() {
                Log.i(Tag, "支付取消");
                SendMessageToUnity("onPayCancel", null);
            }
        });

    }

    /**
     * * 打开Webview 界面，robUrl 为打开的网址信息
     */
    public static void OpenWebUI(String robUrl) {
        // Before Init there is no activity to start from, so the call does nothing and reports
        // nothing.
        if (currentMainActivity == null) {
            return;
        }
        Intent intent = new Intent(currentMainActivity, WebViewActivity.class);
        // WebViewActivity reads the address from the "url" extra.
        intent.putExtra("url", robUrl);
        currentMainActivity.startActivity(intent);
    }

    public static void TDLogout() {
        Log.i(Tag, "TDLogout ");
    }

    /**
     * Receives both Unity calls and SDK tracking callbacks from authorization; it only logs the
     * name and payload.
     */
    public static void TrackEvent(String eventName,String json) {
        Log.i(Tag, "TrackEvent:" + eventName+" argc:"+json);
    }

    /**
     * 设置公共属性
     *
     * @param superPropertieJSON 属性参数
     */
    public static void SetSuperProperties(String superPropertieJSON) {
        Log.i(Tag, "SetSuperProperties ");
    }

    /**
     * 设置当前用户名
     */
    public static void SetLoginId(String username) {
        // Called from SetRoleInfo for role types 1 and 2; it only logs.
        Log.i(Tag, "LoginId username" + username);
    }

    public static void UserUnset(String json) {
        Log.i(Tag, "UserUnset");
    }

    public static void UserDelete() {
        Log.i(Tag, "UserDelete");
    }

    public static void EnableEncryptKey(String secretKey, String pKey, String pVersion) {
        Log.i(Tag, "EnableEncryptKey");
    }

    public static void CalibrateTime(long networkDate) {
    }

    public static void SetTimeZone(String zoneId, String timeZone) {
        Log.i(Tag, "SetTimeZone");
    }

    public static void FlushData() {
        Log.i(Tag, "SetTimeZone");
    }

    public static String GetLocalRegion() {
        Log.i(Tag, "GetLocalRegion");
        return "";
    }

    public static String TDGetDeviceId() {
        return "";
    }

    private static void RegisterAds() {

    }

    public static void ShowAwardADs() {

    }

    /**
     * 提交游戏事件上报数据
     *
     * @param eventJson unity层传回游戏事件信息
     */
    public static void UpLoadGameEvent(String eventJson) throws JSONException {
    }

    /**
     * 用户属性
     *
     * @param userJson unity层传回用户属性信息
     */
    public static void UserSet(String userJson) {

    }

    /**
     * 用户属性
     *
     * @param userJson unity层传回用户属性信息
     */
    public static void UserSetOnce(String userJson) {

    }

    /**
     * 用户属性统计
     *
     * @param userJson unity层传回用户属性信息
     */
    public static void UserAdd(String userJson) {

    }

    /**
     * 专门获取CPU占用率的方法
     */
    public static float GetCPUUsage() {
        // Reads only the first line of /proc/stat. Its counters add up since boot, so the figure
        // is average load since boot, not current load.
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
            String load = reader.readLine();
            reader.close();

            // The trailing space selects the aggregate line "cpu " and skips per-core lines such
            // as "cpu0".
            if (load != null && load.startsWith("cpu ")) {
                String[] toks = load.split("\\s+");

                // Needs the label plus user, nice, system and idle. The three later counters count
                // as zero when the line has fewer than eight tokens, and any counters after the
                // eighth token are ignored.
                if (toks.length >= 5) {
                    // 解析各个字段
                    long user = Long.parseLong(toks[1]);
                    long nice = Long.parseLong(toks[2]);
                    long system = Long.parseLong(toks[3]);
                    long idle = Long.parseLong(toks[4]);
                    long iowait = 0;
                    long irq = 0;
                    long softirq = 0;

                    // 处理更多字段（存在的情况下）
                    if (toks.length >= 8) {
                        iowait = Long.parseLong(toks[5]);
                        irq = Long.parseLong(toks[6]);
                        softirq = Long.parseLong(toks[7]);
                    }

                    // 计算CPU使用率
                    long totalTime = user + nice + system + idle + iowait + irq + softirq;
                    // Iowait counts toward the total but not as used time. Example: user 100, nice
                    // 0, system 50, idle 800, iowait 30, irq 10, softirq 10 gives total 1000 and
                    // used 170, so the method returns 17.0.
                    long usedTime = user + nice + system + irq + softirq;

                    // A zero total, a missing or short line, or any parse or read error all give
                    // 0.0.
                    if (totalTime > 0) {
                        return (float) usedTime / totalTime * 100.0f;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0.0f;
    }

    public static float GetDeviceTemperature() {
        try {
            // 尝试常用的thermal zone路径
            String[] thermalPaths = {
                    "/sys/class/thermal/thermal_zone0/temp",
                    "/sys/class/thermal/thermal_zone1/temp",
                    "/sys/class/thermal/thermal_zone2/temp",
                    "/sys/class/thermal/thermal_zone3/temp",
                    "/sys/class/thermal/thermal_zone4/temp"
            };

            // Zones are tried in order, and the first readable, non-empty integer wins, so which
            // sensor is used depends on the device. An unreadable or non-numeric zone just moves
            // on to the next one.
            for (String path : thermalPaths) {
                try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                    String line = reader.readLine();

                    if (line != null && !line.isEmpty()) {
                        int temp = Integer.parseInt(line.trim());
                        // Values are taken as millidegrees: 42500 gives 42.5.
                        return temp / 1000.0f; // 转换为摄氏度
                    }
                } catch (Exception e) {
                    // 继续尝试下一个路径
                    continue;
                }
            }

            // 尝试其他可能的路径
            try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/hwmon/hwmon0/temp1_input"))) {
                String line = reader.readLine();

                // Falls back to the first hwmon input only when no thermal zone gave a value; if
                // that fails too, the result is 0.0.
                if (line != null && !line.isEmpty()) {
                    int temp = Integer.parseInt(line.trim());
                    return temp / 1000.0f;
                }
            } catch (Exception e) {
                // 忽略
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0.0f;
    }

    /**
     * 自定义的回调
    */
    public static  String CustomCallBack(String Action)
    {

        // Action must not be null, because equals is called on it. Only "ShowCustomer" does
        // anything, and the method returns "" in every case.
        if(Action.equals("ShowCustomer"))
        {
            XJGame.showCustomerService(currentMainActivity);
        }

        return  "";
    }


    /**
     * 获取当前进程的内存使用量（单位：MB）
     */
    public static int GetProcessMemoryUsage() {
        try {
            // Any exception, including the NullPointerException when Init has not stored an
            // activity, is printed and gives 0.
            ActivityManager activityManager = (ActivityManager) currentMainActivity.getSystemService(Context.ACTIVITY_SERVICE);

            // 获取当前进程的 PID
            int pid = android.os.Process.myPid();

            // 获取进程内存信息
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // The loop only confirms that this process appears in the running list; the memory
            // itself is read by pid.
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == pid) {
                    Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{pid});
                    if (memoryInfos != null && memoryInfos.length > 0) {
                        // 返回内存使用量（单位：MB）
                        return memoryInfos[0].getTotalPss() / 1024;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 读取包信息并合并扩展配置，返回gamepid
     */
    private static String GetGamePid() {
        JSONObject jsonObject = null;
        try {
            // PackageInfoStr gets the raw file text before parsing, so if parsing fails it keeps
            // that raw text rather than merged JSON.
            PackageInfoStr = FileHelper.getTxtContent(currentMainActivity, "PackageInfo.txt");
            jsonObject = new JSONObject(PackageInfoStr);
            String GamePid = Extend.getInstance().getExtrasConfig("GamePid");
            String AssetBundle  = Extend.getInstance().getExtrasConfig("AssetBundleUrl");
            String AssetBundleS  = Extend.getInstance().getExtrasConfig("AssetBundleUrlShenHe");
            String ShenHeCdnUrl = Extend.getInstance().getExtrasConfig("ShenHeCDNUrl");
            try {
                // Extras config overrides the file only when a value is non-empty. If the file has
                // {"GamePid":"100"} and the extras GamePid is "200", the stored JSON and the
                // return value become "200"; with an empty extra, "100" is kept.
                if (GamePid != null && !GamePid.isEmpty()) {
                    jsonObject.put("GamePid", GamePid);
                }

                if (AssetBundle != null && !AssetBundle.isEmpty()) {
                    jsonObject.put("AssetBundleUrl", AssetBundle);
                }

                if (AssetBundleS != null && !AssetBundleS.isEmpty()) {
                    jsonObject.put("AssetBundleUrlShenHe", AssetBundleS);
                }

                if (ShenHeCdnUrl != null && !ShenHeCdnUrl.isEmpty()) {
                    jsonObject.put("ShenHeCDNUrl", ShenHeCdnUrl);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            PackageInfoStr = jsonObject.toString();
            // A file that does not parse, or that lacks GamePid after the overlay, throws
            // JSONException here, and it is rethrown as a RuntimeException that escapes Init.
            return jsonObject.getString("GamePid");
        } catch (JSONException e) {
            Log.e(Tag, "GetGamePid: ", e);
            throw new RuntimeException(e);
        }


    }

    public static void AutoTrack() {

    }

    public static void LogPostCatch(String jsondata) {
        return ;
    }

    public static void SetSheHeState(int i, boolean b) {
    }

    /**
     * 判断路径是否位于应用内部存储
     */
    private static boolean isInternalPath(String imagePath) {
        // Null or empty paths count as external, but Share only calls this with a non-empty path.
        if (imagePath == null || imagePath.isEmpty()) {
            return false;
        }

        // 获取应用的内部存储路径
        String internalPath = currentMainActivity.getFilesDir().getAbsolutePath();
        String cachePath = currentMainActivity.getCacheDir().getAbsolutePath();

        File file = new File(imagePath);
        try {
            // The canonical form resolves ".." and symbolic links before the prefix test, so a
            // path that leaves the files directory through ".." is not counted as inside it.
            String canonicalPath = file.getCanonicalPath();
            // 检查路径是否以应用的内部存储路径开头
            return canonicalPath.startsWith(internalPath) ||
                    canonicalPath.startsWith(cachePath);
        } catch (IOException e) {
            Log.e(Tag, "检查路径失败: " + e.getMessage());
            return false;
        }
    }

    private static String copyImageToInternalPath(String sourcePath) {
        // On an empty path, a missing file or an I/O failure, the original path is returned
        // unchanged, so the caller always has some path to share.
        if (sourcePath == null || sourcePath.isEmpty()) {
            Log.e(Tag, "图片路径为空");
            return sourcePath;
        }

        // 获取源文件
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            Log.e(Tag, "源文件不存在: " + sourcePath);
            return sourcePath;
        }

        try {
            // 创建目标文件
            String fileName = sourceFile.getName();
            // Copies go into files/share under the source file's own name, so a later image with
            // the same name overwrites the earlier copy.
            File targetDir = new File(currentMainActivity.getFilesDir(), "share");
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            File targetFile = new File(targetDir, fileName);

            // 复制文件
            FileChannel src = null, dst = null;
            try {
                src = new FileInputStream(sourceFile).getChannel();
                dst = new FileOutputStream(targetFile).getChannel();
                // Copies src.size() bytes starting at position 0 of the new target file.
                dst.transferFrom(src, 0, src.size());

                String result = targetFile.getAbsolutePath();
                Log.i(Tag, "图片拷贝成功: " + sourcePath + " -> " + result);
                return result;
            } finally {
                if (src != null) src.close();
                if (dst != null) dst.close();
            }

        } catch (IOException e) {
            Log.e(Tag, "图片拷贝失败: " + e.getMessage());
            return sourcePath;
        }
    }

    /**
     * 分享接口
     * @param paramString JSON格式的分享参数，包含：
     *                    - requestId: 请求ID（用于回调）
     *                    - platform: 平台类型
     *                    - shareType: 分享类型
     *                    - title: 标题
     *                    - desc: 描述
     *                    - imagePath: 图片路径
     *                    - scene: 分享场景
     *                    - photoConfigId: 照片配置ID
     */
    public static void Share(String paramString) throws JSONException {
        // Flow: parse the request, choose the platform, ask the SDK for a share link, build the
        // share info inside that callback, copy the image if needed, then share. Unity gets
        // onShareSuccess, onShareCancel or onShareFailed, with error codes -1 (SDK error with no
        // exception object), -2 (link request failed) and -3 (any exception here).
        try {
            JSONObject paramJson = new JSONObject(paramString);
            Log.d("TAG", "Share: " + currentMainActivity.getFilesDir().getAbsolutePath());
            
            //从Json取出各字段
            final String platform = paramJson.getString("platform");
            final String shareType = paramJson.getString("shareType");
            final String title = paramJson.getString("title");
            final String desc = paramJson.getString("desc");
            final String imagePath= paramJson.getString("imagePath");
            final int scene = paramJson.getInt("scene"); 
            //统一字段名
             final String requestId = paramJson.getString("requestId");
            final int photoConfigId = paramJson.getInt("photoConfigId");

            Log.i(Tag, "[A-Share] parsed requestId=" + requestId + ", platform=" + platform + ", shareType=" + shareType + ", scene=" + scene + ", imagePath=" + imagePath);
            //设置分享平台
            XJSharePlatform  channel ;
            // Matching ignores case, so "QQ" and "qq" both select QQ. An unknown platform only
            // logs and returns, and Unity receives no message at all.
            if ("qq".equalsIgnoreCase(platform)) {
                channel=XJSharePlatform.SHARE_PLATFORM_QQ;
            } else if ("wb".equalsIgnoreCase(platform)) {
                channel=XJSharePlatform.SHARE_PLATFORM_WB;
             }   else if ("dy".equalsIgnoreCase(platform)) {
                channel=XJSharePlatform.SHARE_PLATFORM_DY;
            }   else if ("wx".equalsIgnoreCase(platform)) {
                channel=XJSharePlatform.SHARE_PLATFORM_WX;
            } else {
                Log.e(Tag, "传入不符合要求的分享平台类型");
                return;
            }

            //先获取图片存储目录
            String dir = currentMainActivity.getFilesDir().getAbsolutePath();
            
            //1.获取分享链接
            XJGame.getShareLink(new XJOnGetShareLinkListener() {
                @Override
                public void onGetShareUrlSuc(String linkUrl) {
                    //2.设置分享信息
                    XJShareInfo info = new XJShareInfo();


                    // "text" is sent as a link share, the same as "link". An unknown type only
                    // logs, and Unity receives no message.
                    if ("link".equalsIgnoreCase(shareType)) {
                        info.shareType  = XJShareType.SHARE_TYPE_LINK.getType();
                    } else if ("text".equalsIgnoreCase(shareType)) {
                        info.shareType  = XJShareType.SHARE_TYPE_LINK.getType();
                    } else if ("image".equalsIgnoreCase(shareType)) {
                        info.shareType  = XJShareType.SHARE_TYPE_IMAGE.getType();
                    } else {
                        Log.e(Tag, "传入不符合要求的分享内容类型");
                        return;
                    }
                    //分享链接类消息
                    Log.i(Tag, "[A-Share] getShareLink success, requestId=" + requestId + ", sdkLink=" + linkUrl);

                    Log.i(Tag, "[A-Share] call onShare, requestId=" + requestId + ", shareType=" + info.shareType + ", image=" + info.imageUrl);

                    //分享标题
                    info.title=title;
                    //分享描述
                    info.description =desc;
                    //分享logo
                    info.logo = R.mipmap.app_icon;
                    //分享链接
                    info.shareUrl = linkUrl;
                    //分享渠道
                    info.scene  =scene;

                    // 配图处理：检查路径并按需拷贝
                    String finalImagePath = imagePath;
                    // A file under the app's files or cache directory is shared as given; any
                    // other path is first copied into files/share. An empty path is passed through
                    // unchanged.
                    if (imagePath != null && !imagePath.isEmpty()) {
                        if (!isInternalPath(imagePath)) {
                            // 外部路径，走拷贝流程
                            Log.i(Tag, "[A-Share] imagePath为外部路径，开始拷贝到内部路径: " + imagePath);
                            finalImagePath = copyImageToInternalPath(imagePath);
                        } else {
                            Log.i(Tag, "[A-Share] imagePath已是内部路径，无需拷贝: " + imagePath);
                        }
                    }
                    info.imageUrl = finalImagePath;
             
                    
                    // Each result carries the request's requestId inside msg, so Unity can match
                    // results when several shares are in flight; success also returns
                    // photoConfigId.
                    XJGame.onShare(currentMainActivity, info, new XJOnShareListener() {
                        @Override
                        public void onShareSuc() {
                            try {
                                Log.i(Tag, "[A-Share] onShareSuc requestId=" + requestId);
                                JSONObject jsonObject = new JSONObject();
                                // requestId 用于 Unity 侧多路分享回调识别
                                jsonObject.put("requestId", requestId);
                                // photoConfigId 回传给 Unity
                                jsonObject.put("photoConfigId", photoConfigId);
                                SendMessageToUnity("onShareSuccess", jsonObject);
                            } catch (Exception e) {
                            }
                        }
                        @Override
                        public void onShareError(XJBaseException error) {
                            try {
                                Log.e(Tag, "[A-Share] onShareError requestId=" + requestId + ", code=" + (error == null ? -1 : error.getErrorCode()) + ", msg=" + (error == null ? "unknown" : error.getMessage()));
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("requestId", requestId);
                                // If the SDK passes no error object, the code -1 and the text
                                // "unknown" are used.
                                jsonObject.put("errorCode", error != null ? error.getErrorCode() : -1);
                                jsonObject.put("errorMsg", error != null ? error.getMessage() : "unknown");
                                SendMessageToUnity("onShareFailed", jsonObject);
                            } catch (Exception e) {
                            }
                        }
                        @Override
                        public void onShareCancel() {
                            try {
                                Log.i(Tag, "[A-Share] onShareCancel requestId=" + requestId);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("requestId", requestId);
                                SendMessageToUnity("onShareCancel", jsonObject);
                            } catch (Exception e) {
                            }
                        }
                    });

                }
                @Override
                public void onGetShareUrlFail(String s) {
                    try {
                        Log.e(Tag, "[A-Share] getShareLink fail requestId=" + requestId + ", err=" + s);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("requestId", requestId);
                        // -2 marks a failed link request; in that case the share UI is never
                        // opened.
                        jsonObject.put("errorCode", -2);
                        jsonObject.put("errorMsg", "getShareLink fail: " + s);
                        SendMessageToUnity("onShareFailed", jsonObject);
                    } catch (Exception e) {
                    }
                }
            });      
         } catch (Exception e) {
            // 防御性兜底：确保所有异常均通过回调通知 Unity
            //3.分享失败
            Log.e(Tag, "Share parse fail: " + e.getMessage());
            // The -3 payload has no requestId, because parsing may have failed before it was read.
            // Any failure while reporting is swallowed, so Share never throws.
            try {
                Log.e(Tag, "[A-Share] Share parse fail: " + e.getMessage(), e);
                JSONObject fallbackJson = new JSONObject();
                fallbackJson.put("errorCode", -3);
                fallbackJson.put("errorMsg", e.getMessage());
                SendMessageToUnity("onShareFailed", fallbackJson);
            } catch (Exception e2) {
                // 回调也失败时无法进一步处理，忽略避免抛出
            }
        }
    }
}
