/*
 * Abstract base for SDK adapters that also listens to activity lifecycle events for the whole
 * application. Subclasses supply initialization, reporting, order and ad-reward handling. The base
 * class keeps a reference to the current activity and calls syncState after every lifecycle event,
 * so a subclass can refresh its own state at each transition.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.calvira.sdk.base.ads.AdSourceType;
import com.calvira.sdk.base.ads.XJAdType;
import com.calvira.sdk.base.ads.XJRewardItem;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.http.request.ActivationNumRequest;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;

public abstract class BaseSdkAdapter implements Application.ActivityLifecycleCallbacks {
	/**
	 * Set when an activity is created and cleared only when that same activity is destroyed, so it
	 * can be null and subclasses must check it before use.
	 */
	protected Activity currentActivity;
	public abstract void setApplication(Application application);
	public abstract void init(Context context);
	public abstract void onAdReward(AdSourceType adSourceType, XJAdType adType, XJRewardItem rewardItem);
	/**
	 * Invoked by every lifecycle callback below; this base class ignores the returned boolean.
	 */
	public abstract boolean syncState();
	public abstract void reportLogout();
	public abstract void reportLogin(Context context,String loginType,UserInfo userInfo);
	public abstract void reportRegister(Context context,String registerType,UserInfo userInfo);
	public abstract void reportActivation(Context context, ActivationNumRequest activationNumRequest);
	public abstract void createOrder(Context context, BuildOrderRequest buildOrder);
	/**
	 * 下单前的准备步骤，默认不做处理。
	 */
	public void prepareOrder(Context context, BuildOrderRequest buildOrder){

	};

	// ----------------------------
	// 角色信息上报（游戏内角色信息）
	// ----------------------------
	public abstract void submitRoleInfo(Context context, UserGameRoleRequest userGameRoleRequest);

	public abstract void reportPaySuccess(Context context, BuildOrderRequest buildOrder);

	/**
	 * No-op by default, so subclasses may leave it alone, unlike onActivityDismissed, which they
	 * must implement.
	 */
	public void onActivityAttached(Activity activity) {}

	public abstract void onActivityDismissed(Activity activity);

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// This holds the most recently created activity until that activity is destroyed.
		this.currentActivity = activity;
		syncState();
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Compared by identity, so destroying an older activity keeps the newer one; for example,
		// A created, B created (current is B), A destroyed, and current stays B.
		if (this.currentActivity == activity) {
			this.currentActivity = null;
		}
		syncState();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		syncState();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		syncState();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		syncState();
	}

	@Override
	public void onActivityStarted(Activity activity) {
		syncState();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		syncState();
	}

	public void onActivityDetached(Activity activity) {}

}
