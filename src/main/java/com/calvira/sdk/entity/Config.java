package com.calvira.sdk.entity;

/**
 * The platform server's config for this game, parsed with Gson. Switches are "100" for on (or
 * 100 where the server sends a number); the rest are URLs, ids and texts. The *Step values are
 * minutes.
 */
public class Config {
    public String accountCancellationProtocolUrl;
    public String accountDestroyStatu;
    public String actCodeStatus;
    public String agreementStatusGuardianshipUrl;
    public String agreementStatusPrivacyPolicyUrl;
    public String agreementStatusUrl;
    public String baiduStreamStatus;
    public String bindPhoneStatus;
    public String btBoxAutoLoginStatus;
    public String btSuspendedBallStatus;
    public String cimRedDotPersonalCenterStatus;
    public String cimRedDotStatus;
    public String cimRedDotUrl;
    public String cimRedDotUrlPort;
    public String customServiceStatus;
    public String emailRegisterStatus;
    public String gameActivationCodeStatus;
    public String gameShareList;
    public String gameSpeedStatus;
    public String licensingAgreementStatus;
    public String licensingAgreementStatusDay;
    public String licensingAgreementStatusUrl;
    public String loginCertificationStatus;
    public String loginHeartStatus;
    public String mobileFeedbackButtonStatus;
    public String noPhoneLoginStatus;
    public String onlinetimeLimitStatus;
    public String overseaIpStatus;
    public String phoneLoginStatus;
    public String platformCoinPayUrl;
    public String remoteLoginState;
    public String rootLimitStatus;
    public String sdkCrashUrl;
    public String sdkVersionStatus;
    public String sdkVersionTapStatus;
    public String sdkVersionUrl;
    public String simulatorStatusMsg;
    public String smsCodeStatus;
    public String storagePermissionArraignStatus;
    public String suspendedBallBindingPhoneStatus;
    public String suspendedBallPrivacyStatus;
    public String suspendedBallStatus;
    public String teamRoomAppId;
    public String topOnAppId;
    public String topOnAppKey;
    public String topOnBannerUnits;
    public String topOnInterstitialUnits;
    public String topOnRewardedUnits;
    public String topOnStatus;
    public String ttAdAppId;
    public String ttAdStatus;
    public String visitorLoginStatus;
    /** "100": after login the player goes through the exclusive QR page (ExclusiveRule). */
    public String exclusiveStatus;
    /** Address of the QR the exclusive page shows. */
    public String exclusiveQrUrl;

    public int accountInvestigationStatus;
    public int discountStatus;
    public int gameShareStatus;
    public int loginHeartStatusStep;
    public int onlinetimeLimitStatusStep;
    public int sdkCrashLogStatus;
    public int showHeartCoins;
    public int simulatorStatus;
    public int teamRoomStatus;
    public int userCertificationStatus;
}
