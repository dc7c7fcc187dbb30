/*
 * Sends the game's role information to the server once it has checked that the request belongs to
 * the logged-in user. If UserSession does not match the login name, an exit error dialog is shown
 * when an activity is available. A non-empty name that differs from the cached user's name is
 * logged, tracked and dropped. Otherwise the request gets default fields, goes to
 * ComponentDispatcher, is saved as JSON and is posted through HttpClient, and a failure is only
 * logged.
 */
package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.UserGameRoleRequest;
import com.calvira.sdk.http.response.DataResponse;

public class RoleSubmitter {

    public void submitRoleInfo(Context context, UserGameRoleRequest request) {
        if(!UserSession.isLoginNameMatch(request.getLoginName())){
            if (ActivityTracker.getInstance().getActivity() != null) {
                ExitErrorDialog.show(ActivityTracker.getInstance().getActivity());
            }
            return;
        }

        // This second check compares the names only when both are non-empty, and it reads the
        // cached user with no null check.
        if (!TextUtils.isEmpty(request.getLoginName()) && !TextUtils.isEmpty(UserSession.getCachedUser().getLoginName()) &&
                !request.getLoginName().equals(UserSession.getCachedUser().getLoginName())) {

            AppLogger.getDefault().warn("---------游戏提交的用户和当前登录的用户信息不一致，当前用户ID："+ UserSession.getCachedUser().getUserNo()
                    +"游戏提交的用户ID："+ request.getUserNo());
            EventReporter.InstanceHolder.getInstance().trackRole(EventReporter.ActionType.ACTION_TYPE_API, "cp的当前用户和我们的不一致时", "submitRoleInfo", "---------游戏提交的用户和当前登录的用户信息不一致，当前用户ID："+ UserSession.getCachedUser().getUserNo()
                    +"游戏提交的用户ID："+ request.getUserNo());

            return;
        }

        if (TextUtils.isEmpty(request.getGameName())) {
            // An empty game name falls back to SdkConfig.gameName before the request goes out.
            request.setGameName(SdkConfig.gameName);
        }

        // Components receive the request before the bound mobile number is set below.
        ComponentDispatcher.getInstance().dispatchRoleRequest(request);

        if (UserSession.getCachedUser() != null) {
            request.setBindMobileNo(UserSession.getCachedUser().getNewBindMobileNo());
        }
        Gson gson = new Gson();
        // The final request, including the bound mobile number set just above, is stored in
        // SdkConfig.lastRoleInfoJson before the call. It is kept even if the request fails.
        SdkConfig.lastRoleInfoJson = gson.toJson(request);
        EventReporter.InstanceHolder.getInstance().trackRole(EventReporter.ActionType.ACTION_TYPE_REQ, "角色提交接口", "submitRoleInfo", "request = " + request.toString());
        HttpClient.getInstance().execute(ApiCalls.submitUserGameRole(request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // A successful response is cast to DataResponse and passed to onResponse, which
                // has an empty body.
                DataResponse result = (DataResponse) response;

                onResponse(result);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                AppLogger.getDefault().warn("角色提交失败："+exception.getMessage());
            }

            public void onResponse(DataResponse result) {
            }
        });
    }
}
