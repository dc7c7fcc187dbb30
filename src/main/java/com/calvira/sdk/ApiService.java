package com.calvira.sdk;

import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.DictArea;
import com.calvira.sdk.entity.RemoteLogin;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.entity.VoiceMemberUserInfo;
import com.calvira.sdk.function.http.request.ConfirmActCodeRequest;
import com.calvira.sdk.function.http.request.GetServerGameRoleInfoRequest;
import com.calvira.sdk.function.http.request.GetUserCoinRequest;
import com.calvira.sdk.function.http.request.ReceiveGiftRequest;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataResponse;
import com.calvira.sdk.function.http.response.GetUserDeviceDataResponse;
import com.calvira.sdk.function.http.response.GiftDataResponse;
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
import com.calvira.sdk.http.response.channel.ChannelConsumeInfo;
import com.calvira.sdk.http.response.channel.ChannelNativeOrderInfo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The platform server's calls. Every request bean is posted as JSON; the answer is a
 * DataResponse. Paths are relative to ApiConfig.apiUrl and named after what the call does.
 */
public interface ApiService {

    // ---- start-up and device

    @POST("sdk/getConfig")
    Call<DataResponse<Config>> fetchConfig(@Body AreaListRequest request);

    /**
     * AreaListRequest is the body of five calls here: fetchConfig, fetchPayUrl, fetchAreaCodes and
     * both heartbeats.
     */
    @POST("sdk/getPayUrl")
    Call<DataResponse<String>> fetchPayUrl(@Body AreaListRequest request);

    @POST("sdk/getAreaCodes")
    Call<DataResponse<List<DictArea>>> fetchAreaCodes(@Body AreaListRequest request);

    /**
     * Unlike reportActivationNum, which answers with a string, this device call answers with a
     * UserInfo.
     */
    @POST("device/activate")
    Call<DataResponse<UserInfo>> activateDevice(@Body DeviceActiveRequest request);

    @POST("device/reportStart")
    Call<DataResponse<String>> reportActivationNum(@Body ActivationNumRequest request);

    // ---- login and account

    @POST("user/activationCode")
    CompletableFuture<DataResponse<String>> checkLoginActivationCode(@Body GameActivationCodeRequest request);

    /**
     * Same path and request as checkLoginActivationCode but returned as a Call instead of a
     * CompletableFuture, so both methods reach one server endpoint.
     */
    @POST("user/activationCode")
    Call<DataResponse<String>> checkGameActivationCode(@Body GameActivationCodeRequest request);

    /**
     * checkRemoteLogin, login, loginByVerifyCode and loginByAli all take a UserInfoRequest; only
     * checkRemoteLogin answers with a RemoteLogin, and the other three answer with a UserInfo.
     */
    @POST("user/checkRemoteLogin")
    CompletableFuture<DataResponse<RemoteLogin>> checkRemoteLogin(@Body UserInfoRequest request);

    @POST("user/login")
    CompletableFuture<DataResponse<UserInfo>> login(@Body UserInfoRequest request);

    @POST("user/loginByCode")
    CompletableFuture<DataResponse<UserInfo>> loginByVerifyCode(@Body UserInfoRequest request);

    @POST("user/loginByAli")
    CompletableFuture<DataResponse<UserInfo>> loginByAli(@Body UserInfoRequest request);

    /**
     * From here on the account calls return Call again; checkRegisterLimit answers with a string
     * and register with a UserInfo.
     */
    @POST("user/checkRegister")
    Call<DataResponse<String>> checkRegisterLimit(@Body CheckRegisterLimitRequest request);

    @POST("user/register")
    Call<DataResponse<UserInfo>> register(@Body RegisterRequest request);

    @POST("user/thirdUserInfo")
    Call<DataResponse<UserInfo>> fetchThirdUserInfo(@Body GetThirdUserInfoRequest request);

    /**
     * Takes the same UserInfoRequest as login, and its data is a List of
     * GetUserDeviceDataResponse.
     */
    @POST("user/loginDevices")
    Call<DataResponse<List<GetUserDeviceDataResponse>>> fetchLoginDevices(@Body UserInfoRequest request);

    /**
     * cancelAccount also takes a UserInfoRequest, making that type the body of six calls in all.
     */
    @POST("user/cancelAccount")
    Call<DataResponse<String>> cancelAccount(@Body UserInfoRequest request);

    @POST("user/updatePassword")
    Call<DataResponse<String>> updatePassword(@Body UpdatePwdRequest request);

    /**
     * The data is typed Object, so callers read only the DataResponse wrapper and not a typed
     * payload.
     */
    @POST("user/bindPhone")
    Call<DataResponse<Object>> bindPhone(@Body BindPhoneRequest request);

    @POST("user/coin")
    Call<DataResponse<String>> fetchUserCoin(@Body GetUserCoinRequest request);

    @POST("heartbeat/login")
    Call<DataResponse<String>> sendLoginHeartbeat(@Body AreaListRequest request);

    /**
     * The online-time heartbeat answers with a UserInfo, while the login heartbeat answers with a
     * string.
     */
    @POST("heartbeat/onlineTime")
    Call<DataResponse<UserInfo>> sendOnlineTimeHeartbeat(@Body AreaListRequest request);

    // ---- verification codes

    @POST("code/send")
    Call<DataResponse<Object>> sendVerifyCode(@Body VerifyCodeRequest request);

    /**
     * The three send calls share VerifyCodeRequest and untyped Object data, and differ only in
     * path.
     */
    @POST("code/sendLoginRegister")
    Call<DataResponse<Object>> sendLoginRegVerifyCode(@Body VerifyCodeRequest request);

    @POST("code/sendRemote")
    Call<DataResponse<Object>> sendRemoteVerifyCode(@Body VerifyCodeRequest request);

    /**
     * The three verify calls likewise share ValidVerifyCodeRequest and differ only in path.
     */
    @POST("code/verify")
    Call<DataResponse<Object>> verifyCode(@Body ValidVerifyCodeRequest request);

    @POST("code/verifyNew")
    Call<DataResponse<Object>> verifyNewCode(@Body ValidVerifyCodeRequest request);

    @POST("code/verifyRemote")
    Call<DataResponse<Object>> verifyRemoteCode(@Body ValidVerifyCodeRequest request);

    // ---- real name

    @POST("certification/verify")
    Call<DataResponse<String>> submitCertification(@Body CertificationRequest request);

    /**
     * Takes the same CertificationRequest as submitCertification on a different path, but answers
     * with a CertificationResponse instead of a string.
     */
    @POST("certification/submit")
    Call<DataResponse<CertificationResponse>> submitCertificationInfo(@Body CertificationRequest request);

    // ---- roles, gifts, activation codes of roles

    @POST("role/submit")
    Call<DataResponse<String>> submitUserGameRole(@Body UserGameRoleRequest request);

    /**
     * GetServerGameRoleInfoRequest is the body of this call and of both gift lists below.
     */
    @POST("role/getRoleInfo")
    Call<DataResponse<GetServerGameRoleInfoDataResponse>> fetchRoleInfo(@Body GetServerGameRoleInfoRequest request);

    @POST("gift/mine")
    Call<DataResponse<List<GiftDataResponse>>> fetchMyGifts(@Body GetServerGameRoleInfoRequest request);

    /**
     * Same request and answer types as fetchMyGifts; only the path differs.
     */
    @POST("gift/list")
    Call<DataResponse<List<GiftDataResponse>>> fetchGifts(@Body GetServerGameRoleInfoRequest request);

    @POST("gift/receive")
    Call<DataResponse<String>> receiveGift(@Body ReceiveGiftRequest request);

    /**
     * The type argument fills {type} and is URL-encoded, so type "a b" gives role/actCode/a%20b.
     */
    @POST("role/actCode/{type}")
    Call<DataResponse<String>> confirmActCode(@Path("type") String type, @Body ConfirmActCodeRequest request);

    // ---- orders

    @POST("order/createChannelOrder")
    Call<DataResponse<ChannelNativeOrderInfo>> createOrder(@Body BuildOrderRequest request);

    /**
     * Both order calls post a BuildOrderRequest; createOrder answers with a ChannelNativeOrderInfo
     * and this call with a ChannelConsumeInfo.
     */
    @POST("order/uploadChannelOrder")
    Call<DataResponse<ChannelConsumeInfo>> uploadChannelOrder(@Body BuildOrderRequest request);

    @POST("order/status")
    Call<DataResponse<String>> queryOrderStatus(@Body OrderNoRequest request);

    // ---- share

    @POST("share/getShareInfo")
    Call<DataResponse<XJShareInfo>> fetchShareInfo(@Body XJShareRequest request);

    /**
     * All three share calls post an XJShareRequest; fetchShareInfo's data is an XJShareInfo, while
     * this call's data is untyped.
     */
    @POST("share/submitCode")
    Call<DataResponse<Object>> submitShareCode(@Body XJShareRequest request);

    @POST("share/submitResult")
    Call<DataResponse<String>> submitShareResult(@Body XJShareRequest request);

    // ---- voice rooms

    @POST("voice/createRoom")
    Call<DataResponse<VoiceCheat>> createVoiceRoom(@Body VoiceCheatRequest request);

    /**
     * All seven voice calls take a VoiceCheatRequest; this search answers with a list of rooms
     * rather than a single one.
     */
    @POST("voice/searchRoom")
    Call<DataResponse<List<VoiceCheat>>> searchVoiceRooms(@Body VoiceCheatRequest request);

    /**
     * Answers with a List of VoiceMemberUserInfo, the same type as fetchVoiceRoomMembers.
     */
    @POST("voice/joinRoom")
    Call<DataResponse<List<VoiceMemberUserInfo>>> joinVoiceRoom(@Body VoiceCheatRequest request);

    @POST("voice/members")
    Call<DataResponse<List<VoiceMemberUserInfo>>> fetchVoiceRoomMembers(@Body VoiceCheatRequest request);

    @POST("voice/updateMicrophone")
    Call<DataResponse<String>> updateMicrophoneStatus(@Body VoiceCheatRequest request);

    @POST("voice/kickOut")
    Call<DataResponse<String>> kickOutVoiceMembers(@Body VoiceCheatRequest request);

    /**
     * Exiting answers with a single VoiceMemberUserInfo rather than a list.
     */
    @POST("voice/exitRoom")
    Call<DataResponse<VoiceMemberUserInfo>> exitVoiceRoom(@Body VoiceCheatRequest request);

    // ---- feedback

    @POST("feedback/submit")
    Call<DataResponse<String>> submitQuestion(@Body QuestionRequest request);
}
