/*
 * Implements the public SDK interface as a single instance that forwards each call to the manager
 * for that feature: auth and login, payment, role submission and activity results. It keeps the
 * Application given through setApplication and passes it to AuthManager during init, so
 * setApplication belongs before init. onPause and onDestroy do nothing.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.callback.PrivacyDialogCallBack;
import com.calvira.sdk.function.login.AuthFacade;
import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;

import java.util.HashMap;

final class SdkDelegate implements SdkApi {
    private static final SdkDelegate INSTANCE = new SdkDelegate();

    /**
     * Static, so one submitter serves every submitRoleInfo call.
     */
    private static final RoleSubmitter roleSubmitter = new RoleSubmitter();

	private Application application;

	/**
	 * 单例不可破坏
	 */

	private SdkDelegate() {

	}

	static SdkDelegate getInstance() {
		return INSTANCE;
	}

	@Override
	public void setApplication(Application application) {
		this.application = application;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The activity argument is not passed on; only the request code, result code and data
		// reach LoginManager.
		LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume(Activity activity) {
		// Each resume asks AuthFacade to restore login with the resumed activity.
		AuthFacade.restoreLogin(activity);
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onDestroy() {
    }

    @Override
    public void init(Activity pActivity, HashMap pHashMap, AuthCallBack pAuthCallBack, PrivacyDialogCallBack pPrivacyDialogCallBack) {
        // Uses the stored application, which stays null if setApplication was not called first.
        AuthManager.getInstance()
                .init(pActivity, application, pHashMap, pAuthCallBack, pPrivacyDialogCallBack);
    }

    @Override
    public void startLogin(Activity pActivity, LoginCallBack pLoginCallBack) {
        AuthFacade.startLogin(pActivity, pLoginCallBack);
    }

    @Override
    public void logout() {
        AuthFacade.logout();
    }

	@Override
	public void startPay(Activity pActivity, BuildOrderRequest pPayRequest, PayCallBack pPayCallBack) {
		PayManager.getInstance().startPay(pActivity, pPayRequest, pPayCallBack);
	}

    @Override
    public void submitRoleInfo(Context pContext, UserGameRoleRequest request) {
        roleSubmitter.submitRoleInfo(pContext, request);
    }
}
