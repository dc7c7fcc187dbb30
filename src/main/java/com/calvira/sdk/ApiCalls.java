/*
 * Gathers the SDK's HTTP calls in static methods that build or adjust request objects and hand
 * them to a dynamic ApiService proxy. Most methods pass the request straight through and return a
 * Retrofit Call for the caller to execute. loginWithPassword instead returns a CompletableFuture
 * that may chain a pre-login check before the real login. Requests that carry a password are
 * rewritten in place before sending: login, register and the register-limit check encode and then
 * encrypt it, while updatePassword only encodes it. Several methods read the shared
 * SdkConfig.config and the UserSession cache to fill request fields.
 */
package com.calvira.sdk;

import android.text.TextUtils;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.RemoteLogin;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.entity.VoiceMemberUserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.AuthLoginException;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.http.request.ConfirmActCodeRequest;
import com.calvira.sdk.function.http.request.GetServerGameRoleInfoRequest;
import com.calvira.sdk.function.http.request.GetUserCoinRequest;
import com.calvira.sdk.function.http.request.ReceiveGiftRequest;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataResponse;
import com.calvira.sdk.http.request.ActivationNumRequest;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.DeviceActiveRequest;
import com.calvira.sdk.http.request.GameActivationCodeRequest;
import com.calvira.sdk.http.request.OrderNoRequest;
import com.calvira.sdk.http.request.QuestionRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;
import com.calvira.sdk.http.request.ValidVerifyCodeRequest;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.request.VoiceCheatRequest;
import com.calvira.sdk.http.request.XJShareRequest;
import com.calvira.sdk.http.request.login.CheckRegisterLimitRequest;
import com.calvira.sdk.http.request.login.RegisterRequest;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.request.login.third.GetThirdUserInfoRequest;
import com.calvira.sdk.http.request.update.BindPhoneRequest;
import com.calvira.sdk.http.request.update.CertificationRequest;
import com.calvira.sdk.http.request.update.UpdatePwdRequest;
import com.calvira.sdk.http.response.CertificationResponse;
import com.calvira.sdk.http.response.DataResponse;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import retrofit2.Call;

/**
 * @描述：API 网络请求集合
 */
public abstract class ApiCalls {

    /**
     * Each call is made on RetrofitManager's Retrofit of that moment, so a call before
     * ApiConfig.apiUrl is set fails (IllegalArgumentException) without breaking later ones.
     */
    private static ApiService api;
    private static String TAG = "ApiCalls";

    static {
        // Every ApiService method called on api ends up in this handler, which forwards the same
        // method and arguments to a service created for that call.
        api = (ApiService) java.lang.reflect.Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class<?>[]{ApiService.class}, (proxy, method, args) -> {
            try {
                return method.invoke(RetrofitManager.getInstance().getRetrofit().create(ApiService.class), args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Unwrapping InvocationTargetException lets callers see the exception the Retrofit
                // service threw, not the reflection wrapper around it.
                throw e.getCause();
            }
        });
    }

    /**
     * The AreaListRequest gets no fields set here, and the two heartbeat calls below send the same
     * kind of empty request.
     */
    public static Call fetchConfig() {
        AreaListRequest request = new AreaListRequest();
        return api.fetchConfig(request);
    }

    public static Call fetchMyGifts(GetServerGameRoleInfoRequest request) {
        return api.fetchMyGifts(request);
    }

    /**
     * OnlineTimeHeartbeatTask calls this each time its period has passed.
     */
    public static Call<DataResponse<UserInfo>> sendOnlineTimeHeartbeat() {
        AreaListRequest request = new AreaListRequest();
        return api.sendOnlineTimeHeartbeat(request);
    }

    public static Call sendLoginHeartbeat() {
        AreaListRequest request = new AreaListRequest();
        return api.sendLoginHeartbeat(request);
    }

    public static Call<DataResponse<List<VoiceCheat>>> searchVoiceRooms(VoiceCheatRequest request) {
        return api.searchVoiceRooms(request);
    }

    public static Call<DataResponse<String>> updateMicrophoneStatus(VoiceCheatRequest request) {
        return api.updateMicrophoneStatus(request);
    }

    public static Call fetchLoginDevices(UserInfoRequest request) {
        return api.fetchLoginDevices(request);
    }

    public static Call<DataResponse<UserInfo>> activateDevice(DeviceActiveRequest request) {
        return api.activateDevice(request);
    }

    public static Call fetchPayUrl(AreaListRequest request) {
        return api.fetchPayUrl(request);
    }

    /**
     * Login name, token and user number come from the cached user. With no cached user, the
     * request is sent with those fields unset.
     */
    public static Call cancelAccount() {
        UserInfo userInfo = UserSession.getCachedUser();
        UserInfoRequest request = new UserInfoRequest();
        if (userInfo != null) {
            request.setLoginName(userInfo.getLoginName());
            request.setToken(userInfo.getToken());
            request.setUserNo(userInfo.getUserNo());
        }
        return api.cancelAccount(request);
    }

    /**
     * The request is changed in place, because its password field is replaced by the encoded,
     * encrypted form. Passing the same request object twice would encode the already-processed
     * value again.
     */
    public static CompletableFuture<DataResponse<UserInfo>> loginWithPassword(UserInfoRequest request) {
        AppLogger.getDefault().info(TAG, "login");

        final String loginPwd = request.getLoginPwd();
        request.setLoginPwd(CryptoHelper.getInstance().encrypt(PasswordEncoder.encode(loginPwd)));
        // SdkConfig.config must be loaded before this runs, since its fields are read directly.
        final Config config = SdkConfig.config;
        AppLogger.getDefault().info(TAG, "config not null");

        if (!TextUtils.isEmpty(config.overseaIpStatus)) {
            request.setOverseaIpStatus(config.overseaIpStatus);
        }

        // The activation-code check takes precedence: when gameActivationCodeStatus is "100", the
        // remote-login check below is not made at all.
        if ("100".equals(config.gameActivationCodeStatus)) {
            GameActivationCodeRequest gameActivationCodeRequest = new GameActivationCodeRequest();
            gameActivationCodeRequest.setCheckType("100");
            gameActivationCodeRequest.setLoginName(request.getLoginId());
            // An exception thrown inside thenCompose completes the returned future exceptionally,
            // so callers receive the AuthLoginException wrapped in a CompletionException, not
            // thrown directly.
            return api.checkLoginActivationCode(gameActivationCodeRequest).thenCompose(new Function<DataResponse<String>, CompletionStage<DataResponse<UserInfo>>>() {
                @Override
                public CompletionStage<DataResponse<UserInfo>> apply(DataResponse<String> response) {
                    final int code = response.code;
                    if (code == HttpClient.CODE_SUCCESS) {
                        // A passing activation check goes on through the type-based routing of
                        // loginByType.
                        return ApiCalls.loginByType(request);
                    } else if (100 < code && code < 200) {
                        // Any code from 101 to 199 other than the success code lands here. A
                        // non-success code outside that range is treated as a server refusal.
                        throw new AuthLoginException(AuthLoginException.CODE_ACTIVATION_CODE, response.msg);
                    } else {
                        throw new AuthLoginException(AuthLoginException.CODE_SERVER_REFUSED, response.msg);
                    }
                }
            });
        } else if ("100".equals(config.remoteLoginState) && !request.isValidRemoteCodeSuc && !request.getTypeId().equals(LoginType.TEST_ACCOUNT.getLoginType() + "")) {

            // This is reached only when the activation check is off, remoteLoginState is "100",
            // the request's isValidRemoteCodeSuc is false and the type is not the test account.
            // Setting isValidRemoteCodeSuc on a retried request therefore skips this check.
            return api.checkRemoteLogin(request).thenCompose(new Function<DataResponse<RemoteLogin>, CompletionStage<DataResponse<UserInfo>>>() {
                @Override
                public CompletionStage<DataResponse<UserInfo>> apply(DataResponse<RemoteLogin> response) {
                    final int code = response.code;
                    if (code != HttpClient.CODE_SUCCESS) {
                        // A failed remote-login query ends the login with a server error instead
                        // of letting it through.
                        throw new XJNetworkException(HttpClient.ERROR_SERVER, response.msg);
                    }

                    // If the server flags the login as remote, the chain stops with
                    // CODE_REMOTE_LOGIN and no login request is sent.
                    if ("100".equals(response.data.isRemoteLogin)) {
                        throw new AuthLoginException(AuthLoginException.CODE_REMOTE_LOGIN, response.msg);
                    } else {
                        return ApiCalls.loginByType(request);
                    }
                }
            });
        }
        // With neither check active, the login goes straight to the type-based routing.
        return loginByType(request);
    }

    public static Call<DataResponse<VoiceMemberUserInfo>> exitVoiceRoom(VoiceCheatRequest request) {
        return api.exitVoiceRoom(request);
    }

    public static Call<DataResponse<String>> reportActivationNum(ActivationNumRequest request) {
        return api.reportActivationNum(request);
    }

    public static Call createOrder(BuildOrderRequest request) {
        return api.createOrder(request);
    }

    public static Call uploadChannelOrder(BuildOrderRequest request) {
        return api.uploadChannelOrder(request);
    }

    /**
     * The endpoint is chosen from the type id and its matching credential. Verification-code login
     * needs a non-empty code, and Ali login needs a non-empty access token. Every other case,
     * including those two types with the credential missing, uses the plain login.
     */
    private static CompletableFuture loginByType(UserInfoRequest request) {
        if (request.getTypeId().equals(LoginType.VALID_CODE.getLoginType() + "") && !TextUtils.isEmpty(request.verificationCode)) {
            return api.loginByVerifyCode(request);
        } else if (request.getTypeId().equals(LoginType.ALI.getLoginType() + "") && !TextUtils.isEmpty(request.getAccessToken())) {
            return api.loginByAli(request);
        } else {
            return api.login(request);
        }
    }

    public static Call queryOrderStatus(OrderNoRequest request) {
        return api.queryOrderStatus(request);
    }

    /**
     * This uses the same password handling as loginWithPassword and adds the channel source id.
     * The oversea flag is copied only when config is loaded and the flag is non-empty.
     */
    public static Call<DataResponse<String>> checkRegisterLimit(CheckRegisterLimitRequest request) {
        final String loginPwd = request.getLoginPwd();
        request.setLoginPwd(CryptoHelper.getInstance().encrypt(PasswordEncoder.encode(loginPwd)));
        request.setSourceid(SdkConfig.channelIntroduction);

        Config config = SdkConfig.config;
        if (config != null) {
            if (!TextUtils.isEmpty(config.overseaIpStatus)) {
                request.setOverseaIpStatus(config.overseaIpStatus);
            }
        }

        return api.checkRegisterLimit(request);
    }

    public static Call<DataResponse<Object>> submitShareCode(XJShareRequest request) {
        return api.submitShareCode(request);
    }

    public static Call<DataResponse<List<VoiceMemberUserInfo>>> joinVoiceRoom(VoiceCheatRequest request) {
        return api.joinVoiceRoom(request);
    }

    public static Call<DataResponse<String>> submitCertification(CertificationRequest request) {
        return api.submitCertification(request);
    }

    public static Call fetchGifts(GetServerGameRoleInfoRequest request) {
        return api.fetchGifts(request);
    }

    public static Call fetchShareInfo(XJShareRequest request) {
        return api.fetchShareInfo(request);
    }

    public static Call<DataResponse<List<VoiceMemberUserInfo>>> fetchVoiceRoomMembers(VoiceCheatRequest request) {
        return api.fetchVoiceRoomMembers(request);
    }

    /**
     * The request is prepared exactly as in checkRegisterLimit. A request already sent there holds
     * an encoded, encrypted password, which would be processed a second time here.
     */
    public static Call<DataResponse<UserInfo>> register(RegisterRequest request) {
        final String loginPwd = request.getLoginPwd();
        request.setLoginPwd(CryptoHelper.getInstance().encrypt(PasswordEncoder.encode(loginPwd)));
        request.setSourceid(SdkConfig.channelIntroduction);

        Config config = SdkConfig.config;
        if (config != null) {
            if (!TextUtils.isEmpty(config.overseaIpStatus)) {
                request.setOverseaIpStatus(config.overseaIpStatus);
            }
        }

        return api.register(request);
    }

    public static Call fetchAreaCodes(AreaListRequest request) {
        return api.fetchAreaCodes(request);
    }

    public static Call<DataResponse<UserInfo>> fetchThirdUserInfo(GetThirdUserInfoRequest request) {
        return api.fetchThirdUserInfo(request);
    }


    /**
     * Any type other than NEW or REMOTE uses the general verifyCode endpoint. A null type throws
     * NullPointerException at the switch.
     */
    public static Call<DataResponse<Object>> verifyValidCode(ValidCodeType type, ValidVerifyCodeRequest request) {
        switch (type) {
            case NEW:
                return api.verifyNewCode(request);
            case REMOTE:
                return api.verifyRemoteCode(request);
            default:
                return api.verifyCode(request);
        }
    }

    /**
     * Here LOGIN_REG has its own endpoint, while NEW falls to the default sendVerifyCode, unlike
     * in verifyValidCode.
     */
    public static Call<DataResponse<Object>> sendVerifyCode(ValidCodeType type, VerifyCodeRequest request) {
        switch (type) {
            case LOGIN_REG:
                return api.sendLoginRegVerifyCode(request);
            case REMOTE:
                return api.sendRemoteVerifyCode(request);
            default:
                return api.sendVerifyCode(request);
        }
    }


    public static Call<DataResponse<String>> checkGameActivationCode(GameActivationCodeRequest request) {
        return api.checkGameActivationCode(request);
    }

    /**
     * Both passwords are only encoded, without the CryptoHelper encryption that login and register
     * add.
     */
    public static Call<DataResponse<String>> updatePassword(UpdatePwdRequest request) {

        // An empty old password is sent unchanged, while the new password is always encoded.
        if (!TextUtils.isEmpty(request.getLoginPwd())) {
            request.setLoginPwd(PasswordEncoder.encode(request.getLoginPwd()));
        }

        request.setNewLoginPwd(PasswordEncoder.encode(request.getNewLoginPwd()));
        return api.updatePassword(request);
    }

    public static Call<DataResponse<String>> kickOutVoiceMembers(VoiceCheatRequest request) {
        return api.kickOutVoiceMembers(request);
    }

    public static Call<DataResponse<String>> submitUserGameRole(UserGameRoleRequest request) {
        return api.submitUserGameRole(request);
    }

    public static Call<DataResponse<CertificationResponse>> submitCertificationInfo(CertificationRequest request) {
        return api.submitCertificationInfo(request);
    }

    public static Call<DataResponse<GetServerGameRoleInfoDataResponse>> fetchRoleInfo(GetServerGameRoleInfoRequest request) {
        return api.fetchRoleInfo(request);
    }

    public static Call<DataResponse<Object>> bindPhone(BindPhoneRequest request) {
        return api.bindPhone(request);
    }

    public static Call<DataResponse<String>> confirmActCode(String type, ConfirmActCodeRequest request) {
        return api.confirmActCode(type, request);
    }

    public static Call<DataResponse<String>> receiveGift(ReceiveGiftRequest request) {
        return api.receiveGift(request);
    }

    public static Call<DataResponse<String>> fetchUserCoin(GetUserCoinRequest request) {
        return api.fetchUserCoin(request);
    }

    public static Call<DataResponse<String>> submitShareResult(XJShareRequest request) {
        return api.submitShareResult(request);
    }

    public static Call<DataResponse<String>> submitQuestion(QuestionRequest request) {
        return api.submitQuestion(request);
    }

    public static Call<DataResponse<VoiceCheat>> createVoiceRoom(VoiceCheatRequest request) {
        return api.createVoiceRoom(request);
    }
}
