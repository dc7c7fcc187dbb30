/*
 * Declares the tracking calls the SDK makes for init, login funnel, pay, role, ad, game and
 * floating-ball events, plus success events for auth, register, login and pay. Callers reach it
 * through InstanceHolder.getInstance, which makes one EventTracker on first use and returns that
 * same object afterward. Most events are tagged with an ActionType.
 */
package com.calvira.sdk;

import android.app.Application;
import android.content.Context;

import com.calvira.sdk.base.entity.IOrderInfo;
import com.calvira.sdk.base.entity.IUserInfo;
import com.calvira.sdk.entity.Config;

/**
 * 事件跟踪上报接口
 */
public interface EventReporter {

	/**
	 * 懒加载的默认实现
	 */
	public static abstract class InstanceHolder {

		/**
		 * Being private, it is set only inside this holder, by getInstance on the first call.
		 */
		private static EventReporter instance;

		public static EventReporter getInstance() {
			if (instance == null) {
				instance = new EventTracker();
			}
			return instance;
		}
	}

	//记录跟踪Action 类型。

	public static enum ActionType {


		/**
		 * 点击
		 */
		ACTION_TYPE_CLICK("click"),
		/**
		 * 展示
		 */
		ACTION_TYPE_SHOW("show"),
		/**
		 * 关闭
		 */
		ACTION_TYPE_CLOSE("close"),
		/**
		 * 请求
		 */
		ACTION_TYPE_REQ("request"),
		/**
		 * 返回
		 */
		ACTION_TYPE_RESP("response"),
		/**
		 * API
		 */
		ACTION_TYPE_API("api"),
		/**
		 * 回调
		 */

		ACTION_TYPE_CALLBACK("callback");

		/**
		 * The lowercase name sent with events and returned by getType; for example,
		 * ACTION_TYPE_REQ gives "request".
		 */
		private String actionName;

		ActionType(String actionName) {
			this.actionName = actionName;
		}


		public String getType() {
			return actionName;
		}
	}

	/**
	 * 初始化
	 *
	 * @param context 上下文
	 * @param config  配置类
	 */
	void init(Context context, Config config);

	void endLoginFunnel(String exitType, String exitReason);

	void reportLoginResult(String exitType, String exitReason, String stage, String extra);

	void trackPay(ActionType actionType, String pageName, String action, String desc);

	void startLoginFunnel(String loginType, ActionType actionType, String pageName, String action, String desc);

	void trackRole(ActionType actionType, String pageName, String action, String resultDesc);

	void trackResultWithTarget(String target, ActionType actionType, String pageName, String action, String resultDesc);

	void trackInit(ActionType actionType, String pageName, String action, String desc);

	/**
	 * AdsManager passes a text note as pageName, the calling step such as "registerAds" as
	 * message, and an empty api.
	 */
	void trackAd(ActionType actionType, String pageName, String message, String api);

	void trackGame(ActionType actionType, String pageName, String message, String api);

	void trackLogin(ActionType actionType, String pageName, String message, String api);

	void trackBall(ActionType actionType, String pageName, String message, String api);

	void trackEventWithTarget(String target, ActionType actionType, String pageName, String message, String api);

	void trackAuthSuccess();

	void trackRegisterSuccess(IUserInfo userInfo, String desc);

	void trackLoginSuccess(IUserInfo userInfo, String desc);

	void trackPaySuccess(IOrderInfo orderInfo);

	void onAppCreate(Application application);
}
