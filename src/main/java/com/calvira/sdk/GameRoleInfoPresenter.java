/*
 * Both requests read the cached user first and, without one, show a re-login message without
 * sending anything. They then send through the presenter's requestClient. Success is handed to the
 * view cast to GameRoleInfoView, so the attached view must implement that interface. Any failure
 * goes to the base view's showError.
 */
package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.http.request.ConfirmActCodeRequest;
import com.calvira.sdk.function.http.request.GetServerGameRoleInfoRequest;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataResponse;
import com.calvira.sdk.http.response.DataResponse;

/**
 * Roles of the signed-in account by server, and the redeem of an activation code for one of
 * them (the server number goes in the path, the role and code in the body).
 */
public class GameRoleInfoPresenter extends BasePresenter {

    public interface GameRoleInfoView extends BaseView {
        void showGameRoleInfo(GetServerGameRoleInfoDataResponse response);

        void showActCodeMessage(String message);
    }

    public void requestGameRoleInfo(Context context) {
        UserInfo user = UserSession.getCachedUser();
        if (user == null) {
            // This early return means the view gets exactly one message and no network call is
            // made.
            view.showMessage("登录信息已失效，请重新登录");
            return;
        }
        GetServerGameRoleInfoRequest request = new GetServerGameRoleInfoRequest();
        request.setLoginName(user.getLoginName());
        // The role list is looked up only by the user's login name, and no server number is sent.
        requestClient.execute(ApiCalls.fetchRoleInfo(request),
                new HttpClient.ResponseCallback<DataResponse<GetServerGameRoleInfoDataResponse>>() {
                    @Override
                    public void onSuccess(DataResponse<GetServerGameRoleInfoDataResponse> response) {
                        ((GameRoleInfoView) view).showGameRoleInfo(response.data);
                    }

                    @Override
                    public void onFailure(XJNetworkException e) {
                        view.showError(e.getMessage());
                    }
                });
    }

    public void confirmActCode(Context context, String serverNum, String roleId, String code) {
        UserInfo user = UserSession.getCachedUser();
        if (user == null) {
            view.showMessage("登录信息已失效，请重新登录");
            return;
        }
        ConfirmActCodeRequest request = new ConfirmActCodeRequest();
        request.setLoginName(user.getLoginName());
        request.setGamersRoleId(roleId);
        request.setCode(code);
        // The server's reply text, not a fixed message, is what the player sees on success.
        requestClient.execute(ApiCalls.confirmActCode(serverNum, request),
                new HttpClient.ResponseCallback<DataResponse<String>>() {
                    @Override
                    public void onSuccess(DataResponse<String> response) {
                        ((GameRoleInfoView) view).showActCodeMessage(response.data);
                    }

                    @Override
                    public void onFailure(XJNetworkException e) {
                        view.showError(e.getMessage());
                    }
                });
    }
}
