/*
 * Loading page that sends one login or registration request and returns the outcome to its caller
 * as an activity result. Callers build the intent with createLoginIntent or createRegisterIntent.
 * parseIntent reads the mode, the animation flag and the payload, and initData closes the page at
 * once if the payload for that mode is missing. initViews shows the display name and a spinner. It
 * then either plays a down-and-back animation and sends the request when the animation ends, or
 * sends the request straight away. Success, failure, the switch-account link and Back all end in
 * finishWithResult, which returns RESULT_OK with the outcome in extra_result_action.
 */
package com.calvira.sdk.function.login.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.R;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginResultType;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.login.RegisterRequest;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.DateUtil;
import com.calvira.sdk.util.common.ScreenUtil;

import java.util.Date;

public class LoginLoadingActivity extends BaseXJActivity implements View.OnClickListener {

    @Inject("iv_loading")
    private ImageView ivLoading;
    @Inject("imageView5")
    private ImageView ivLogo;
    @Inject("ll_move")
    private LinearLayout llMove;
    @Inject("ll_root")
    private FrameLayout llRoot;
    @Inject("tv_login_name")
    private TextView tvLoginName;
    @Inject("tv_switch_account")
    private TextView tvSwitchAccount;

    private Animation loadingAnimation;
    private RegisterRequest registerRequest;
    private UserInfo userInfo;
    private ObjectAnimator moveAnimator;
    // 0: login, 1: register
    private int loadingMode = 0;
    /**
     * parseIntent sets this to true when the extra is absent.
     */
    private boolean showAnim;
    /**
     * Shown in tvLoginName with line breaks removed; when it is empty, the label falls back to the
     * mode's default text.
     */
    private String loginDisplayName;
    /**
     * Kept as a field so the success callback can copy request values, such as the third-party
     * number and the type id, onto the returned user.
     */
    private UserInfoRequest loginRequest;

    @Override
    protected String getLayoutName() {
        return "floatview_switch_accout";
    }

    @Override
    protected void initData() {
        // Both initData and initViews parse the intent, so each sees the current extras;
        // onNewIntent relies on this after calling setIntent.
        parseIntent();
        // A missing payload finishes the page without setResult, so the caller gets
        // RESULT_CANCELED with no data, not the RESULT_OK intent that finishWithResult builds.
        if (!hasRequestData()) {
            finish();
            return;
        }
        String tag = loadingMode == 1 ? "register_loading_create" : "login_loading_create";
        String content = loadingMode == 1 ? "注册Loading页创建" : "登录Loading页创建";
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, content, tag, "loginType = " + getLoginType());
    }

    @Override
    protected void initViews() {
        parseIntent();
        // Repeats initData's check, so a page without a payload never wires its views or sends a
        // request.
        if (!hasRequestData()) {
            return;
        }
        tvSwitchAccount.setOnClickListener(this);
        llRoot.setOnClickListener(this);
        String loginName = loadingMode == 1 ? "注册中" : "登录中";
        if (!TextUtils.isEmpty(loginDisplayName)) {
            // Removes CR and LF characters to keep the label on one line; for example, "ab\r\ncd"
            // becomes "abcd".
            loginName = loginDisplayName.replaceAll("(\r\n|\r|\n|\n\r)", "");
        }
        tvLoginName.setText(loginName);
        tvSwitchAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSwitchAccount.getPaint().setAntiAlias(true);
        tvSwitchAccount.setTextColor(ResourceLoader.getInstance().getThemeColor(this));
        ivLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(this, "lq_icon_logo"));
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.xj_loading);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(loadingAnimation);
        String tag = loadingMode == 1 ? "register_loading_show" : "login_loading_show";
        String content = loadingMode == 1 ? "显示注册Loading页" : "显示登录Loading页";
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, content, tag, "loginName = " + loginName + " , loginType = " + getLoginType());
        // Either branch starts exactly one request, except that a cancelled animation sends none.
        if (showAnim) {
            startMoveAnimation();
        } else {
            sendRequest();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the switch link acts here. Clicks on the root layout also arrive, match no id, and
        // do nothing.
        if (id == tvSwitchAccount.getId()) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "切换账号", "login_loading_switch", "");
            cancelLoading();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the move animator here means its end listener sees the cancelled flag and
        // sends no request for a destroyed page.
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press, not an auto-repeat, cancels just like the switch link and is
        // consumed, so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelLoading();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that the rerun of initData and initViews parses the new extras.
        // The helper is released and both animations are cancelled before the page is set up
        // again.
        super.onNewIntent(intent);
        setIntent(intent);
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        // If the new intent lacks its payload, initData finishes the page here.
        initData();
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void cancelLoading() {
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
        }
        // Reports the cancel result type with an empty message. finishWithResult stores "" under
        // extra_result_message, because it is non-null and is neither a UserInfo nor an exception.
        finishWithResult(String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_CANCEL.getResultType()), "");
    }

    /**
     * Every tracking event reports AUTO, whatever the mode or payload.
     */
    private static LoginType getLoginType() {
        return LoginType.AUTO;
    }

    /**
     * Mode 1 needs a register request; any other mode value is treated as login and needs a
     * UserInfo.
     */
    private boolean hasRequestData() {
        if (loadingMode == 1) {
            return registerRequest != null;
        }
        return userInfo != null;
    }

    private void startMoveAnimation() {
        // Moves llMove down 100dp over 1500 ms, and the single REVERSE repeat brings it back over
        // another 1500 ms. The request therefore starts about 3000 ms after the animation begins.
        moveAnimator = ObjectAnimator.ofFloat(llMove, "translationY", 0, ScreenUtil.dip2px(this, 100)).setDuration(1500);
        moveAnimator.setRepeatCount(1);
        moveAnimator.setRepeatMode(ValueAnimator.REVERSE);
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            // Each listener instance has its own flag, so a new animation after onNewIntent starts
            // with it unset.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animator still calls onAnimationEnd; no request is sent then.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                AppLogger.getDefault().log("动画结束开始请求");
                String tag = loadingMode == 1 ? "register_loading_anim_req" : "login_loading_anim_req";
                String content = loadingMode == 1 ? "注册Loading动画结束开始请求" : "登录Loading动画结束开始请求";
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, content,  tag, "loginType = " +getLoginType());
                sendRequest();
            }
        });
        moveAnimator.start();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // With no extras, the mode defaults to 0 (login) and showAnim to true. A null intent
        // leaves every field unchanged.
        loadingMode = intent.getIntExtra("extra_loading_mode", 0);
        showAnim = intent.getBooleanExtra("extra_show_anim", true);
        if (loadingMode == 1) {
            registerRequest = (RegisterRequest) intent.getSerializableExtra("extra_register_request");
            loginDisplayName = getRegisterDisplayName(registerRequest);
        } else {
            userInfo = (UserInfo) intent.getSerializableExtra("extra_user_info");
            if (userInfo != null) {
                loginDisplayName = UserSession.getDisplayName(userInfo);
            }
        }
    }

    private void requestLogin() {
        // Does nothing when there is no helper or user, so the page stays on the spinner with no
        // result.
        if (lifecycleHelper == null || userInfo == null) {
            return;
        }
        loginRequest = new UserInfoRequest();
        // The password is copied only when checkUserInfo returns false.
        if (!CheckUtil.checkUserInfo(userInfo)) {
            loginRequest.setLoginPwd(userInfo.getLoginPwd());
        }
        // The login id is a valid mobile number if there is one, then a valid bound email, then
        // the login name. For example, an invalid mobile number with a valid email uses the email.
        if (!TextUtils.isEmpty(userInfo.getInputMobileNo()) && CheckUtil.isPhoneNumberValid(userInfo.getInputMobileNo())) {
            loginRequest.setLoginId(userInfo.getInputMobileNo());
        } else if (!TextUtils.isEmpty(userInfo.getInputBindEmail()) && CheckUtil.checkEmailValid(userInfo.getInputBindEmail())) {
            loginRequest.setLoginId(userInfo.getInputBindEmail());
        } else {
            loginRequest.setLoginId(userInfo.getLoginName());
        }
        loginRequest.verificationCode = userInfo.getVerifyCode();
        loginRequest.setVisitor(userInfo.getVisitor());
        loginRequest.setTypeId(userInfo.getTypeId());
        loginRequest.setUserNo(userInfo.getUserNo());
        loginRequest.setAccessToken(userInfo.accessToken);
        // Falls back to the user number when the token is empty.
        loginRequest.setToken(TextUtils.isEmpty(userInfo.getToken()) ? userInfo.getUserNo() : userInfo.getToken());
        loginRequest.setThirdpartyNo(userInfo.getThirdpartyNo());
        loginRequest.setCode(userInfo.getCode());
        loginRequest.setInputMobileNo(userInfo.getInputMobileNo());
        loginRequest.setPhone(userInfo.getInputMobileNo());
        loginRequest.setInputBindEmail(userInfo.getInputBindEmail());
        loginRequest.setThirdpartyRemark(userInfo.getNickname());
        loginRequest.setAreaCode(userInfo.getAreaCode());
        loginRequest.isValidRemoteCodeSuc = userInfo.isValidRemoteCodeSuc();
        loginRequest.oneClickLoginParams = userInfo.oneClickLoginParams;
        // Captured before the call so the success handler can put the password that was sent back
        // onto the server's user object.
        final String loginPwd = loginRequest.getLoginPwd();

        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, "登录Loading调用登录接口", "login_loading_req", "");
        lifecycleHelper.execute(ApiCalls.loginWithPassword(loginRequest), new HttpClient.ResponseCallback<DataResponse<UserInfo>>() {
            @Override
            public void onSuccess(DataResponse<UserInfo> response) {
                // A page that is already finishing, for example after a cancel, ignores late
                // responses, so only one result is set.
                if (isFinishing()) {
                    return;
                }
                UserInfo responseUserInfo = response.data;
                // Copies request values and the current time onto the returned user, so the caller
                // receives them together with the server's data.
                responseUserInfo.setLoginPwd(loginPwd);
                responseUserInfo.setLastLoginTime(DateUtil.dateToStrLong(new Date()));
                responseUserInfo.setThirdpartyNo(loginRequest.getThirdpartyNo());
                responseUserInfo.setTypeId(loginRequest.getTypeId());
                responseUserInfo.setInputMobileNo(loginRequest.getInputMobileNo());
                responseUserInfo.setInputBindEmail(loginRequest.getInputBindEmail());
                finishWithResult(String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_SUC.getResultType()), responseUserInfo);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                if (isFinishing()) {
                    return;
                }
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "登录Loading调用登录接口失败",  "login_loading_fail", exception.getMessage());
                // Passing the exception makes finishWithResult copy its error code, message and
                // app network code into the result.
                finishWithResult(String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_FAIL.getResultType()), exception);
            }
        });
    }

    private void requestRegister() {
        if (lifecycleHelper == null || registerRequest == null) {
            return;
        }
        // Held in a final local so the callback merges with the request that was actually sent,
        // even if a new intent later replaces registerRequest.
        final RegisterRequest request = registerRequest;
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, "注册Loading调用注册接口", "register_loading_req", "");
        lifecycleHelper.execute(ApiCalls.register(request), new HttpClient.ResponseCallback<DataResponse<UserInfo>>() {
            @Override
            public void onSuccess(DataResponse<UserInfo> response) {
                if (isFinishing()) {
                    return;
                }
                UserInfo responseUserInfo = mergeRegisterInfo(response.data, request);
                finishWithResult(String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_SUC.getResultType()), responseUserInfo);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                if (isFinishing()) {
                    return;
                }
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "注册Loading调用注册接口失败",  "register_loading_fail", exception.getMessage());
                finishWithResult(String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_FAIL.getResultType()), exception);
            }
        });
    }

    private void sendRequest() {
        // Mode 1 registers; any other value logs in.
        if (loadingMode == 1) {
            requestRegister();
        } else {
            requestLogin();
        }
    }

    /**
     * Modifies and returns the server's UserInfo. It adds the type id converted to a string, the
     * password from getYwPwd, the mobile number and the email, and sets isRegister to 100.
     */
    private static UserInfo mergeRegisterInfo(UserInfo userInfo, RegisterRequest request) {
        userInfo.setTypeId("" + request.getTypeId());
        userInfo.setLoginPwd(request.getYwPwd());
        userInfo.setInputMobileNo(request.getInputMobileNo());
        userInfo.setInputBindEmail(request.getInputBindEmail());
        userInfo.setIsRegister(100);
        return userInfo;
    }

    /**
     * Always returns RESULT_OK. Callers read extra_result_action to tell success, failure and
     * cancel apart. A UserInfo goes under extra_result_user, an exception becomes code, message
     * and app code, any other non-null value is stored as text, and null adds nothing.
     */
    private void finishWithResult(String resultType, Object data) {
        Intent intent = new Intent();
        intent.putExtra("extra_loading_mode", loadingMode);
        intent.putExtra("extra_result_action", resultType);
        if (data instanceof UserInfo) {
            intent.putExtra("extra_result_user", (UserInfo) data);
        } else if (data instanceof XJNetworkException) {
            XJNetworkException exception = (XJNetworkException) data;
            intent.putExtra("extra_error_code", exception.getErrorCode());
            intent.putExtra("extra_error_message", exception.getMessage());
            intent.putExtra("extra_error_app_code", exception.getAppNetworkCode());
        } else if (data != null) {
            intent.putExtra("extra_result_message", String.valueOf(data));
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Mode 0 marks login. The UserInfo is stored as a Serializable extra that parseIntent reads
     * back.
     */
    public static Intent createLoginIntent(Context context, UserInfo userInfo, boolean showAnim) {
        Intent intent = new Intent(context, LoginLoadingActivity.class);
        intent.putExtra("extra_loading_mode", 0);
        intent.putExtra("extra_user_info", userInfo);
        intent.putExtra("extra_show_anim", showAnim);
        return intent;
    }

    /**
     * Mode 1 marks registration. The request is stored as a Serializable extra that parseIntent
     * reads back.
     */
    public static Intent createRegisterIntent(Context context, RegisterRequest request, boolean showAnim) {
        Intent intent = new Intent(context, LoginLoadingActivity.class);
        intent.putExtra("extra_loading_mode", 1);
        intent.putExtra("extra_register_request", request);
        intent.putExtra("extra_show_anim", showAnim);
        return intent;
    }

    /**
     * Returns the first non-empty value among the login name, mobile number and bound email. For
     * example, an empty name with a mobile number set returns the mobile number. A null request,
     * or one where all three are empty, gives "", so initViews shows the default label.
     */
    private static String getRegisterDisplayName(RegisterRequest request) {
        if (request == null) {
            return "";
        }
        if (!TextUtils.isEmpty(request.getLoginName())) {
            return request.getLoginName();
        }
        if (!TextUtils.isEmpty(request.getInputMobileNo())) {
            return request.getInputMobileNo();
        }
        if (!TextUtils.isEmpty(request.getInputBindEmail())) {
            return request.getInputBindEmail();
        }
        return "";
    }
}
