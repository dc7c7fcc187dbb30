/*
 * Sends the chosen share platform's type to the server as a share result, using a new HttpClient
 * for each report. Success only logs the response code and failures are dropped, so nothing
 * reaches the caller either way.
 */
package com.calvira.sdk;

import com.calvira.sdk.base.heartbeat.IBaseHeartbeatTask;
import com.calvira.sdk.base.share.XJSharePlatform;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.XJShareRequest;
import com.calvira.sdk.http.response.DataResponse;

/**
 * @描述：提交分享结果
 */
public abstract class ShareReporter extends IBaseHeartbeatTask {

    /**
     * The method is static, so it is called without any instance of this abstract class.
     */
    public static void reportShare(XJSharePlatform platform) {
        AppLogger.getDefault().debug("上报分享结果：");
        XJShareRequest xjShareRequest = new XJShareRequest();
        xjShareRequest.shareType = platform.getType();
        HttpClient httpClient = new HttpClient();
        httpClient.execute(ApiCalls.submitShareResult(xjShareRequest), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                DataResponse<String> response = (DataResponse<String>) data;
                handleResponse(response);
            }

            @Override
            public void onFailure(XJNetworkException e) {

            }

            public void handleResponse(DataResponse<String> response) {
                AppLogger.getDefault().debug("注册成功开始上报分享码结果：" + response.code);
            }
        });
    }
}
