/*
 * Runs real-name certification for the logged-in user. Both public entry points check that the
 * name and ID number are non-empty and that UserSession has a current user, then build the same
 * request, record a tracking event, show loading and call the server. verifyRealName goes through
 * requestClient.execute and treats a server error with a business code from 101 to 199 as a pass.
 * submitCertification takes the raw Retrofit response and passes it to handleSubmitResponse for
 * code-based handling. Every outcome ends in onCertificationSuccess or onCertificationError; the
 * view is only touched while the inherited view is non-null and released is false.
 */
package com.calvira.sdk;

import android.text.TextUtils;

import com.calvira.sdk.EventReporter.InstanceHolder;
import com.calvira.sdk.EventReporter.ActionType;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.AuthLoginException;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.update.CertificationRequest;
import com.calvira.sdk.http.response.CertificationResponse;
import com.calvira.sdk.http.response.DataResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 实名认证 Presenter
 */
public class CertificationPresenter extends BasePresenter {

    /**
     * Simple class name, used as the log tag and as the tracking target in submitCertification.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * 校验实名认证
     */
    public void verifyRealName(String realName, String idCard) {
        // A failed check has already shown its own message, so the method only returns.
        if (!validateInput(realName, idCard)) {
            return;
        }
        // The user is captured as final because the async callbacks below update and certify this
        // same object.
        final UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo == null) {
            ((CertificationView) view).showMessage("登录信息已失效，请重新登录");
            return;
        }
        CertificationRequest request = buildRequest(userInfo, realName, idCard);
        InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_REQ,
                "校验实名认证", "certification_verify", "");
        showLoading();
        // Both callbacks hide loading first, so the spinner closes on every path before the result
        // is handled.
        requestClient.execute(ApiCalls.submitCertification(request), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse data) {
                hideLoading();
                onCertificationPassed(userInfo);
                InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                        "校验实名认证成功", "certification_verify_suc", "");
                AppLogger.getDefault().info(tag, "校验实名认证成功");
            }

            @Override
            public void onFailure(XJNetworkException e) {
                hideLoading();
                // 业务码 101~199 视为认证通过
                if (e.getErrorCode() == HttpClient.ERROR_SERVER && e.getAppNetworkCode() > 100 && e.getAppNetworkCode() < 200) {
                    onCertificationPassed(userInfo);
                    InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                            "校验实名认证成功", "certification_verify_suc",
                            "code = " + e.getErrorCode() + " , msg = " + e.getMessage());
                    AppLogger.getDefault().info(tag, "校验实名认证成功（业务码=" + e.getAppNetworkCode() + "）");
                } else {
                    onCertificationError(e.getMessage());
                    InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                            "校验实名认证失败", "certification_verify_fail",
                            "code = " + e.getErrorCode() + " , msg = " + e.getMessage());
                    AppLogger.getDefault().error(tag, "校验实名认证失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Name is checked before ID, so when both are empty only the name message appears.
     */
    private boolean validateInput(String realName, String idCard) {
        if (TextUtils.isEmpty(realName)) {
            ((CertificationView) view).showMessage("真实姓名不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(idCard)) {
            ((CertificationView) view).showMessage("请输入证件号！");
            return false;
        }
        return true;
    }

    /**
     * 提交实名认证
     *
     * @param realName 真实姓名
     * @param idCard   证件号
     */
    public void submitCertification(String realName, String idCard) {
        if (!validateInput(realName, idCard)) {
            return;
        }
        final UserInfo userInfo = UserSession.getCurrentUser();
        if (userInfo == null) {
            ((CertificationView) view).showMessage("登录信息已失效，请重新登录");
            return;
        }
        CertificationRequest request = buildRequest(userInfo, realName, idCard);
        // The request event here uses trackEventWithTarget with the tag, while the response events
        // use trackLogin.
        InstanceHolder.getInstance().trackEventWithTarget(tag, ActionType.ACTION_TYPE_REQ,
                "实名认证提交", "certification_submit", "");

        showLoading();
        // requestRaw hands back the bare Retrofit response, so the business code inside the body
        // is read by handleSubmitResponse and not by the HTTP layer.
        requestClient.requestRaw(ApiCalls.submitCertificationInfo(request), new Callback() {
            @Override
            public void onFailure(Call dataResponseCall, Throwable exception) {
                hideLoading();
                onCertificationError(exception.getMessage());
                InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                        "实名认证提交失败", "certification_submit_fail", "msg = " + exception.getMessage());
                AppLogger.getDefault().error(tag, "实名认证提交失败，网络异常：" + exception.getMessage());
            }

            @Override
            public void onResponse(Call dataResponseCall, Response response) {
                hideLoading();
                if (response.isSuccessful()) {
                    // Only 2xx HTTP responses reach here; the body is cast unchecked to the
                    // certification response type.
                    handleSubmitResponse((DataResponse<CertificationResponse>) response.body(), userInfo);
                } else {
                    onCertificationError(response.message());
                    InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                            "实名认证提交失败", "certification_submit_fail", "code = " + response.code() + " , msg = " + response.message());
                    AppLogger.getDefault().error(tag, "实名认证提交失败，HTTP code=" + response.code() + " , msg=" + response.message());
                }
            }
        });
    }

    /**
     * Passes a null message, so the view gets no extra text from a verify pass.
     */
    private void onCertificationPassed(UserInfo userInfo) {
        onCertificationSuccess(userInfo, null);
    }

    private void hideLoading() {
        if (view != null && !released) {
            ((CertificationView) view).hideLoading();
        }
    }

    private void showLoading() {
        if (view != null && !released) {
            ((CertificationView) view).showLoading();
        }
    }

    /**
     * A null body counts as failure. Age is copied from data before the code is checked, so it is
     * updated even when the code then fails.
     */
    private void handleSubmitResponse(DataResponse<CertificationResponse> response, UserInfo userInfo) {
        if (response == null) {
            onCertificationError("实名认证失败");
            return;
        }
        int code = response.code;
        String msg = response.msg;
        CertificationResponse data = response.data;
        if (data != null) {
            userInfo.setAge(data.getAge());
        }
        // Code 100 is a plain success with no message. Codes 101 to 199 also succeed: the underage
        // code sets whetherAdult to "101" and forwards the server message (empty becomes null),
        // and any other code in that range drops the message. For example, code 150 that is not
        // the underage code succeeds with a null message. All other codes, such as 0 or 500, fail
        // with the server's message.
        if ("100".equals("" + code)) {
            onCertificationSuccess(userInfo, null);
            InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                    "实名认证提交成功", "certification_submit_suc", "code=100");
            AppLogger.getDefault().info(tag, "实名认证提交成功，code=100");
        } else if (code > 100 && code < 200) {
            if (code == AuthLoginException.APP_CODE_UNDERAGE) {
                userInfo.setWhetherAdult("101");
                if (TextUtils.isEmpty(msg)) {
                    msg = null;
                }
            } else {
                msg = null;
            }
            onCertificationSuccess(userInfo, msg);
            InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                    "实名认证提交成功", "certification_submit_suc", "code=" + code);
            AppLogger.getDefault().info(tag, "实名认证提交成功，code=" + code);
        } else {
            onCertificationError(msg);
            InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                    "实名认证提交失败", "certification_submit_fail", "code = " + code + " , msg = " + msg);
            AppLogger.getDefault().error(tag, "实名认证提交失败，code=" + code + " , msg=" + msg);
        }
    }

    /**
     * checkType is fixed at "1", and the user's login name fills both loginNames and loginName.
     */
    private CertificationRequest buildRequest(UserInfo userInfo, String realName, String idCard) {
        CertificationRequest request = new CertificationRequest();
        request.setRealName(realName);
        request.setIdCode(idCard);
        request.setCheckType("1");
        request.setUserNo(userInfo.getUserNo());
        request.setLoginNames(userInfo.getLoginName());
        request.setLoginName(userInfo.getLoginName());
        return request;
    }

    /**
     * Sets the global status and the user object to "1", the value the user-center menu reads as
     * certified.
     */
    private void markCertified(UserInfo userInfo) {
        SdkConfig.certificationStatus = "1";
        userInfo.setIsCertification("1");
    }

    private void onCertificationSuccess(UserInfo userInfo, String msg) {
        // The certified state is written before the view check, so it holds even when the view is
        // gone or released.
        markCertified(userInfo);
        if (view != null && !released) {
            ((CertificationView) view).showMessage("实名认证成功");
            ((CertificationView) view).onCertificationSuccess(msg);
            AppLogger.getDefault().debug(tag, "实名认证成功");
        }
    }

    private void onCertificationError(String errorMsg) {
        if (view != null && !released) {
            ((CertificationView) view).onCertificationFailed();
            ((CertificationView) view).showMessage(errorMsg);
        }
    }
}
