/*
 * Stand-in for the third-party sign-in SDKs behind WeChat, TapTap and Douyin login (WeChat
 * OpenSDK, TapTap login SDK, Douyin OpenSDK). Those services are not rebuilt. In place of the
 * third-party app asking its user, this one answers on the main thread from its inputs: an
 * authorization code issued for the requesting app (platform, app id and package, plus a
 * sequence so no two codes repeat), which the platform server exchanges once for the open id it
 * was issued for (exchangeCode), or, for a platform that issues tokens, an access token and the
 * open id that app always gets for this device. A missing app id or scope fails as the real
 * SDKs do, and so does a platform whose app is not installed. Which apps are installed and
 * whether the user declines are the device's and the user's part, which a test may play.
 */
package com.calvira.stub.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class SignInSdk {

    public static final int ERR_NOT_INSTALLED = -3;
    public static final int ERR_BAD_REQUEST = -4;

    /** What the sign-in hands back. */
    public static final class Grant {
        public String code;
        public String accessToken;
        public String openId;
        public String nickName;
    }

    public interface Listener {
        void onAuthorized(Grant grant);

        void onCancel();

        void onError(int code, String message);
    }

    private static final AtomicInteger sequence = new AtomicInteger();
    private static final Set<String> notInstalled = new HashSet<>();
    /** Codes issued and not yet exchanged, with the open id each was issued for. */
    private static final Map<String, String> codes = new HashMap<>();
    private static volatile boolean userDeclines;

    private SignInSdk() {
    }

    /** The device has (or has not) the platform's app. All are installed at first. */
    public static synchronized void setInstalled(String platform, boolean installed) {
        if (installed) {
            notInstalled.remove(platform);
        } else {
            notInstalled.add(platform);
        }
    }

    /** The user presses cancel in the third-party app from now on (or stops doing so). */
    public static void setUserDeclines(boolean declines) {
        userDeclines = declines;
    }

    public static synchronized boolean isInstalled(String platform) {
        return !notInstalled.contains(platform);
    }

    /**
     * Asks the platform to authorize the calling app. Returns false (and answers nothing) when
     * the request cannot be sent at all; otherwise the listener gets exactly one answer.
     */
    public static boolean authorize(Activity activity, final String platform, final String appId, final String scope,
                                    final boolean issueToken, final Listener listener) {
        if (activity == null || listener == null) {
            return false;
        }
        final String pkg = activity.getPackageName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty() || scope == null || scope.isEmpty()) {
                    listener.onError(ERR_BAD_REQUEST, platform + ": invalid appid or scope");
                } else if (!isInstalled(platform)) {
                    listener.onError(ERR_NOT_INSTALLED, platform + " app is not installed");
                } else if (userDeclines) {
                    listener.onCancel();
                } else {
                    Grant grant = new Grant();
                    String openId = digest(platform + "|" + appId + "|" + pkg).substring(0, 24);
                    if (issueToken) {
                        grant.accessToken = digest(openId + "|token|" + sequence.incrementAndGet());
                        grant.openId = openId;
                        grant.nickName = platform + "_" + openId.substring(0, 6);
                    } else {
                        grant.code = digest(openId + "|code|" + sequence.incrementAndGet()).substring(0, 32);
                        synchronized (SignInSdk.class) {
                            codes.put(grant.code, openId);
                        }
                    }
                    listener.onAuthorized(grant);
                }
            }
        });
        return true;
    }

    /**
     * The platform server's side: swaps a code for the open id it was issued for. A code is good
     * once; an unknown or used one gives null.
     */
    public static synchronized String exchangeCode(String code) {
        return codes.remove(code);
    }

    private static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
