/*
 * Fetches the current user's coin balance and passes it to a view that implements UserCoinView.
 * The request carries the cached user's number and login name when a user is cached; otherwise it
 * is sent without them. On success, the response's string data is wrapped in a GetUserCoinResponse
 * for the view. Failures are ignored, so the view hears nothing on error.
 */
package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.http.request.GetUserCoinRequest;
import com.calvira.sdk.function.http.response.GetUserCoinResponse;
import com.calvira.sdk.http.response.DataResponse;

public class UserCoinLoader extends BasePresenter {


    public interface UserCoinView extends BaseView {
        void showUserCoin(GetUserCoinResponse mGetUserCoinResponse);
    }


    public void loadUserCoin(Context context) {
        GetUserCoinRequest getUserCoinRequest = new GetUserCoinRequest();
        UserInfo user = UserSession.getCachedUser();
        if (user != null) {
            getUserCoinRequest.setUserNo(user.getUserNo());
            getUserCoinRequest.setLoginName(user.getLoginName());
        }

        // requestClient and view come from BasePresenter. view must implement UserCoinView, or the
        // cast in handleResponse throws ClassCastException.
        requestClient.execute(ApiCalls.fetchUserCoin(getUserCoinRequest), new HttpClient.ResponseCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        DataResponse<String> response = (DataResponse<String>) data;
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(XJNetworkException e) {

                    }

                    public void handleResponse(DataResponse<String> response) {

                        GetUserCoinResponse getUserCoinResponse = new GetUserCoinResponse();
                        getUserCoinResponse.setData(response.data);
                        ((UserCoinView) view).showUserCoin(getUserCoinResponse);
                    }
                }
        );
    }


    @Override
    public void release() {

    }
}
