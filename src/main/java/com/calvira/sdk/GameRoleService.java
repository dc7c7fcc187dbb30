/*
 * Presenter for a game role's gift screens. Each request method builds a request, sends it through
 * the inherited requestClient, and hands the response data or error message to the attached view
 * cast to GameRoleView. queryRoleInfo loads role info, queryGifts and queryMyGifts load gifts for
 * one role, and receiveGift claims one gift for a role using fields from both objects. A view must
 * be attached before responses arrive, since every callback casts and calls it. The three query
 * methods also need a cached user in UserSession.
 */
package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.http.request.GetServerGameRoleInfoRequest;
import com.calvira.sdk.function.http.request.ReceiveGiftRequest;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataListResponse;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataResponse;
import com.calvira.sdk.function.http.response.GiftDataResponse;
import com.calvira.sdk.http.response.DataResponse;

import java.util.List;

public class GameRoleService extends BasePresenter {
    public void queryMyGifts(Context context, String gamersRoleId) {
        GetServerGameRoleInfoRequest request = new GetServerGameRoleInfoRequest();
        // getCachedUser() is dereferenced directly, so calling this with no cached user throws
        // before any request is sent.
        request.setLoginName(UserSession.getCachedUser().getLoginName());
        request.setGamersRoleId(gamersRoleId);
        // The response data is cast to a raw List and handed to showMyGifts.
        requestClient.execute(ApiCalls.fetchMyGifts(request), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse dataResponse) {
                ((GameRoleView) view).showMyGifts((List) dataResponse.data);
            }

            @Override
            public void onFailure(XJNetworkException xJNetworkException) {
                ((GameRoleView) view).showError(xJNetworkException.getMessage());
            }
        });
    }
    public void queryGifts(Context context, String gamersRoleId) {
        GetServerGameRoleInfoRequest request = new GetServerGameRoleInfoRequest();
        request.setLoginName(UserSession.getCachedUser().getLoginName());
        request.setGamersRoleId(gamersRoleId);
        // Same request as queryMyGifts but a different call. The result goes to showGifts.
        requestClient.execute(ApiCalls.fetchGifts(request), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse dataResponse) {
                ((GameRoleView) view).showGifts((List) dataResponse.data);
            }

            @Override
            public void onFailure(XJNetworkException xJNetworkException) {
                ((GameRoleView) view).showError(xJNetworkException.getMessage());
            }
        });
    }

    public void queryRoleInfo(Context context) {
        GetServerGameRoleInfoRequest request = new GetServerGameRoleInfoRequest();
        request.setLoginName(UserSession.getCachedUser().getLoginName());
        // No role id is set here, so role info is requested for the login name alone.
        requestClient.execute(ApiCalls.fetchRoleInfo(request), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse dataResponse) {
                ((GameRoleView) view).showRoleInfo((GetServerGameRoleInfoDataResponse) dataResponse.data);
            }

            @Override
            public void onFailure(XJNetworkException xJNetworkException) {
                ((GameRoleView) view).showError(xJNetworkException.getMessage());
            }
        });
    }

    public void receiveGift(Context context, GetServerGameRoleInfoDataListResponse role, GiftDataResponse gift) {
        // The request takes the role id, server number, server name and role name from the chosen
        // role, and the game name, id and code from the gift; unlike the queries, it sets no login
        // name.
        ReceiveGiftRequest request = new ReceiveGiftRequest();
        request.setGamersRoleId(role.getGamersRoleId());
        request.setServerId(role.getServerNum());
        request.setGameName(gift.getGameName());
        request.setServerName(role.getServerName());
        request.setGiftId(gift.getId());
        request.setGamersRole(role.getGamersRole());
        request.setGiftCode(gift.getGiftCode());
        requestClient.execute(ApiCalls.receiveGift(request), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse dataResponse) {
                ((GameRoleView) view).onGiftReceived();
            }

            @Override
            public void onFailure(XJNetworkException xJNetworkException) {
                ((GameRoleView) view).showError(xJNetworkException.getMessage());
            }
        });
    }

    @Override
    public void release() {
    }

    /**
     * Contract the presenter drives from its callbacks, one call per finished request; showError,
     * used for every failure, is inherited from BaseView.
     */
    public interface GameRoleView extends BaseView {

        public void showMyGifts(List<GiftDataResponse> gifts);
        public void showGifts(List<GiftDataResponse> gifts);
        public void showRoleInfo(GetServerGameRoleInfoDataResponse roleInfo);
        public void onGiftReceived();
    }

}
