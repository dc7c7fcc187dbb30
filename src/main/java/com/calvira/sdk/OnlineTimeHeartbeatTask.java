/*
 * Reports online time while the config enables the online-time limit and the cached user's adult
 * flag equals "101", throttled to the configured step. Each doTask run checks the config, cached
 * user and flags, then sends only if at least step × 60 seconds have passed since the last report.
 * A server error with app code 1001886 opens the exit confirmation with the server message; every
 * other result is ignored.
 */
package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.base.heartbeat.IBaseHeartbeatTask;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.response.DataResponse;

/**
 * @描述：时长限制->心跳上报
 */
public class OnlineTimeHeartbeatTask extends IBaseHeartbeatTask {
    /**
     * This starts at 0, so the first run that passes the checks reports at once, because the
     * elapsed time then equals the whole epoch time.
     */
    private long lastHeartbeatTime = 0;

    @Override
    protected int getInterValTime() {
        return 1;
    }

    @Override
    protected void doTask(Context context) {

        Config config = SdkConfig.config;
        UserInfo userInfo = UserSession.getCachedUser();
        if (config == null) {
            return;
        }
        if (userInfo == null) {
            return;
        }
        if (!"101".equals(userInfo.getWhetherAdult())) {
            return;
        }
        if (!"100".equals(config.onlinetimeLimitStatus)) {
            return;
        }
        if (config.onlinetimeLimitStatusStep < 1) {
            return;
        }
        // For example, a step of 5 gives a threshold of 300 seconds: a run 299 s after the last
        // report returns early, and one at 300 s sends.
        long elapsedSeconds = (System.currentTimeMillis() - lastHeartbeatTime) / 1000;
        if (elapsedSeconds < config.onlinetimeLimitStatusStep * 60) {
            return;
        }
        // The timestamp is stored before the request is sent, so a failed report still waits a
        // full period before the next attempt.
        lastHeartbeatTime = System.currentTimeMillis();

        AppLogger.getLogger(false).info("开始心跳上报，上报周期为：" + config.onlinetimeLimitStatusStep * 60 + "S");

        HttpClient.getInstance().execute(ApiCalls.sendOnlineTimeHeartbeat(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                DataResponse<UserInfo> response = (DataResponse<UserInfo>) data;
                handleResponse(response);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                switch (e.getErrorCode()) {
                    case HttpClient.ERROR_SERVER:
                        switch (e.getAppNetworkCode()) {
                            case 1001886:
                                UiRouter.confirmExit(ActivityTracker.getInstance().getActivity(), e.getMessage());
                                break;
                        }
                }
            }

            public void handleResponse(DataResponse<UserInfo> response) {
            }
        });
    }
}
