/*
 * Fetches the list of devices on which the current user is logged in and hands it to a view that
 * implements UserInfoView. loadUserInfo fills a UserInfoRequest with the cached login name plus
 * SDK, device and process details, then sends it through ApiCalls.fetchLoginDevices. A success
 * passes the response's list to showUserInfo, and a failure passes the exception message to
 * showError.
 */
package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.TelephoneUtil;

import java.util.List;

public class UserInfoLoader extends BasePresenter {


    public interface UserInfoView extends BaseView {
        void showUserInfo(List devices);
    }

    @Override
    public void release() {

    }

    public void loadUserInfo(Context context) {

        UserInfoRequest userInfoRequest = new UserInfoRequest();
        // UserSession must hold a cached user at this point, because its login name is read
        // directly.
        userInfoRequest.setLoginName(UserSession.getCachedUser().getLoginName());
        userInfoRequest.setOs("1");
        userInfoRequest.setSdkVersion(XJGame.getSDKVersion());
        userInfoRequest.setSdkVersionNumber(SdkConfig.buildCode);
        userInfoRequest.setApiVersionNumber(SdkConfig.apiVersionNumber);
        userInfoRequest.setIdfa(SdkConfig.idfa);
        userInfoRequest.setImei(SdkConfig.imei);
        userInfoRequest.setMac(SdkConfig.macAddress);
        userInfoRequest.setDevicemodel(TelephoneUtil.getDeviceModel());
        userInfoRequest.setVersionCode(TelephoneUtil.getSystemVersion());
        // The context is used only to look up the process id.
        userInfoRequest.setProcessId(TelephoneUtil.getProcessId(context));


        // Both callbacks cast view to UserInfoView, so the attached view must implement it or a
        // ClassCastException follows.
        requestClient.execute(ApiCalls.fetchLoginDevices(userInfoRequest), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                DataResponse<List> response = (DataResponse<List>) data;
                handleResponse(response);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                ((UserInfoView) view).showError(e.getMessage());
            }

            public void handleResponse(DataResponse<List> response) {
                ((UserInfoView) view).showUserInfo(response.data);
            }


        });
    }
}
