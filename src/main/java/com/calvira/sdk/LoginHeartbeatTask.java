/*
 * Sends a login heartbeat request on a timer while a user is cached, the app is in the foreground
 * and the config turns heartbeats on. The response is ignored whether the request succeeds or
 * fails.
 */
package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.base.heartbeat.IBaseHeartbeatTask;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.response.DataResponse;

public class LoginHeartbeatTask extends IBaseHeartbeatTask {

	@Override
	protected void doTask(Context context) {

		Config config = SdkConfig.config;
		UserInfo cachedUser = UserSession.getCachedUser();

		if (config == null) {
			return;
		}

		if (!SdkConfig.inForeground) {
			return;
		}
		if (cachedUser == null) {
			return;
		}
		if (!"100".equals(config.loginHeartStatus)) {
			return;
		}

		// A step below one disables the task; otherwise the step is in minutes.
		if(config.loginHeartStatusStep<1){
			return;
		}
		AppLogger.getLogger(false).info("开始心跳上报，上报周期为："+config.loginHeartStatusStep*60+"S");

		HttpClient.getInstance().execute(ApiCalls.sendLoginHeartbeat(), new HttpClient.ResponseCallback<DataResponse>() {
			@Override
			public void onSuccess(DataResponse data) {

			}

			@Override
			public void onFailure(XJNetworkException error) {
			}
		});

	}

	@Override
	protected int getInterValTime() {

		Config config = SdkConfig.config;
		if (config == null) {
			return 1;
		}
		// Converts minutes to seconds: a step of 5 gives 300. With no config, the interval falls
		// back to 1.
		return config.loginHeartStatusStep * 60;
	}
}
