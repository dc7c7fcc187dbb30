package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.calvira.sdk.base.ads.AdSourceType;
import com.calvira.sdk.base.ads.XJAdType;
import com.calvira.sdk.base.ads.XJRewardItem;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.http.request.ActivationNumRequest;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans SDK events out to the component adapters (BaseSdkAdapter) the platform registered
 * (PlatformInitializer): the application and activity lifecycle, activation, login, logout, role,
 * ad-reward and order events.
 */
public class ComponentDispatcher {

    private static final ComponentDispatcher INSTANCE = new ComponentDispatcher();

    private final List<BaseSdkAdapter> adapters = new ArrayList<>();
    private Application application;
    private Activity activity;

    private ComponentDispatcher() {
    }

    public static ComponentDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void register(BaseSdkAdapter adapter) {
        if (adapter != null && !adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    private synchronized List<BaseSdkAdapter> snapshot() {
        return new ArrayList<>(adapters);
    }

    /** The current activity when there is one, else the application. */
    private Context context() {
        return activity != null ? activity : application;
    }

    /**
     * Hands every adapter the application and registers it for the activity lifecycle.
     */
    public void onApplicationCreate(Application application) {
        this.application = application;
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.setApplication(application);
            application.registerActivityLifecycleCallbacks(adapter);
        }
    }

    /** Runs once the user has agreed to the privacy terms (InitHelper). */
    public void init(Context context) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.init(context);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onResume(Activity activity) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.onActivityAttached(activity);
        }
    }

    public void onPause(Activity activity) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.onActivityDismissed(activity);
        }
    }

    /** The device activation was reported to the platform. */
    public void dispatch(ActivationNumRequest request) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.reportActivation(context(), request);
        }
    }

    /** An ad rewarded the user. */
    public void dispatch(AdSourceType adSourceType, XJAdType type, XJRewardItem rewardItem) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.onAdReward(adSourceType, type, rewardItem);
        }
    }

    /** A login created a new account: reported as a registration. */
    public void reportRegister(UserInfo userInfo) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.reportRegister(context(), userInfo.getTypeId(), userInfo);
        }
    }

    /** A user is signed in (every login, new account or not). */
    public void reportLogin(UserInfo userInfo) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.reportLogin(context(), userInfo.getTypeId(), userInfo);
        }
    }

    /** The user logged out. */
    public void reportLogout() {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.reportLogout();
        }
    }

    public void dispatchRoleRequest(UserGameRoleRequest request) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.submitRoleInfo(context(), request);
        }
    }

    /** A game order is about to go to the cashier: each adapter may complete it. */
    public void fillOrder(BuildOrderRequest order) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.prepareOrder(context(), order);
        }
    }

    /** The player chose how to pay for the order in the cashier. */
    public void dispatchPayClick(Activity activity, BuildOrderRequest order) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.createOrder(activity, order);
        }
    }

    /** The order is paid (the cashier reported it, or the platform confirmed it). */
    public void dispatchPaySuccess(BuildOrderRequest order, Context context) {
        for (BaseSdkAdapter adapter : snapshot()) {
            adapter.reportPaySuccess(context, order);
        }
    }
}
