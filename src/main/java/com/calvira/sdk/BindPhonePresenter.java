/*
 * Runs the phone-binding screen: it checks input, sends SMS codes and verifies codes, and reports
 * every outcome through the attached BindPhoneView. verifyPhoneCode moves on to bindPhone only
 * after the server accepts the code, and bindPhone updates the session's UserInfo, saving it only
 * when no LoginSession exists. verifyCurrentUserCode checks a code for the signed-in user and does
 * not bind anything. attachView must set the view before any call, because each path casts and
 * calls it.
 */
package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.http.request.ValidVerifyCodeRequest;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.request.update.BindPhoneRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.common.CheckUtil;

public class BindPhonePresenter extends BasePresenter {

    /**
     * A failed code check returns before any request is made. The phone argument never reaches the
     * request, which identifies the user by userNo and uses code type "1" against the
     * ValidCodeType.NEW endpoint.
     */
    public void verifyCurrentUserCode(Context context, String phone, String code) {
        String checkMsg = CheckUtil.checkCodeVaild(code);
        if (!TextUtils.isEmpty(checkMsg)) {
            ((BindPhoneView) view).showMessage(checkMsg);
            return;
        }

        final ValidVerifyCodeRequest request = new ValidVerifyCodeRequest();
        // The user is read only after the code check passes, so a bad code is still reported when
        // there is no current user.
        UserInfo user = UserSession.getCurrentUser();
        if (user == null) {
            ((BindPhoneView) view).showMessage("登录信息已失效，请重新登录");
            return;
        }
        request.setUserNo(user.getUserNo());
        request.setCodeType("1");
        request.setCode(code);

        requestClient.execute(ApiCalls.verifyValidCode(ValidCodeType.NEW, request), new HttpClient.ResponseCallback<DataResponse<Object>>() {

            @Override
            public void onSuccess(DataResponse<Object> dataResponse) {
                ((BindPhoneView) view).onVerifyResult(true);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                ((BindPhoneView) view).onVerifyResult(false);
                ((BindPhoneView) view).showMessage(exception.getMessage());

            }
        });
    }

    /**
     * A null phone throws NullPointerException at startsWith, before any message is shown.
     */
    public void verifyPhoneCode(Context context, final String phone, String code) {
        // Only the length and the first character are checked, so "10000000000" passes and a
        // 10-digit string fails; the other characters are not inspected.
        if (phone.startsWith("1") && phone.length() == 11) {
        } else {
            ((BindPhoneView) view).showMessage("请输入正确的手机号");
            return;
        }
        String checkMsg = CheckUtil.checkCodeVaild(code);
        if (!TextUtils.isEmpty(checkMsg)) {
            ((BindPhoneView) view).showMessage(checkMsg);
            return;
        }

        final ValidVerifyCodeRequest request = new ValidVerifyCodeRequest();
        UserInfo user = UserSession.getCurrentUser();
        if (user == null) {
            ((BindPhoneView) view).showMessage("登录信息已失效，请重新登录");
            return;
        }
        request.setUserNo(user.getUserNo());
        request.setPhone(phone);
        request.setCode(code);
        // This path uses ValidCodeType.NORMAL and sends the phone. Success does not call
        // onVerifyResult here; bindPhone reports the final result.
        requestClient.execute(ApiCalls.verifyValidCode(ValidCodeType.NORMAL, request), new HttpClient.ResponseCallback<DataResponse<Object>>() {

            @Override
            public void onSuccess(DataResponse<Object> dataResponse) {
                bindPhone(context, phone);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                ((BindPhoneView) view).onVerifyResult(false);
                ((BindPhoneView) view).showMessage(exception.getMessage());
            }
        });
    }

    /**
     * The user is read again at bind time. If it is gone, only a message is shown and
     * onVerifyResult is never called.
     */
    private void bindPhone(final Context context, final String phone) {
        final UserInfo info = UserSession.getCurrentUser();
        if (info == null) {
            ((BindPhoneView) view).showMessage("登录信息已失效，请重新登录");
            return;
        }

        BindPhoneRequest request = new BindPhoneRequest();
        request.setUserNo(info.getUserNo());
        request.setPhone(phone);
        request.setUnbind("1");

        requestClient.execute(ApiCalls.bindPhone(request), new HttpClient.ResponseCallback<DataResponse<Object>>() {
            @Override
            public void onSuccess(DataResponse<Object> dataResponse) {
                // The UserInfo object from the session is changed in place, and inputMobileNo is
                // set only when CheckUtil accepts the number.
                info.setNewBindMobileNo(phone);
                if (CheckUtil.isPhoneNumberValid(phone)) {
                    info.setInputMobileNo(phone);
                }
                // The user is persisted and set on UserSession only when LoginSession has no
                // session; otherwise only the in-memory object changes.
                if (!LoginSession.hasSession()) {
                    UserSessionManager.getInstance().saveUser(context, info);
                    UserSession.setUserInfo(info);
                }
                ((BindPhoneView) view).onVerifyResult(true);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                ((BindPhoneView) view).onVerifyResult(false);
                ((BindPhoneView) view).showMessage(exception.getMessage());
            }
        });
    }

    public void sendVerifyCode(Context context, String phone, int typeId) {
        // Only a null or empty phone is rejected; the format is not checked.
        if (TextUtils.isEmpty(phone)) {
            ((BindPhoneView) view).showMessage("绑定手机不能为空");
            return;
        }
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setSmsCodeStatus("100");
        request.setPhone(phone);
        // A phone containing "*" is sent as an empty string, and the request still goes out.
        if (phone.contains("*")) {
            request.setPhone("");
        }
        // The area code and the SMS status are fixed values, whatever the input.
        request.setAreaCode("86");
        request.setTypeId(typeId);
        requestClient.execute(ApiCalls.sendVerifyCode(ValidCodeType.NORMAL, request), new HttpClient.ResponseCallback<DataResponse<Object>>() {

            @Override
            public void onSuccess(DataResponse<Object> dataResponse) {
                ((BindPhoneView) view).onCodeSent(true);
                ((BindPhoneView) view).showMessage("获取验证码成功！");
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                ((BindPhoneView) view).showMessage(exception.getMessage());
                ((BindPhoneView) view).onCodeSent(false);
            }
        });
    }

    /**
     * The override is empty, so released stays false and callbacks that arrive later still reach
     * the view.
     */
    @Override
    public void release() {

    }

    /**
     * onVerifyResult reports the outcome of both code verification and binding.
     */
    public interface BindPhoneView extends BaseView {
        void onVerifyResult(boolean result);

        void onCodeSent(boolean result);
    }
}
