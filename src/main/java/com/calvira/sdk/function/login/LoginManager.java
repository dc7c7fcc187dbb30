/*
 * Routes sign-in requests from login pages to one handler per login type, all held by a single
 * shared LoginManager. A page calls signInChecked or signIn with a LoginType. The manager records
 * that type as currentType, can reject the call through a shared click guard, and then forwards it
 * to the matching handler. dispatchUserInfo forwards to the same handler's launchLogin.
 * initialize, onActivityResult and onDestroy go to every registered handler. restartCurrent,
 * restartType and restartAll call restartFromFlag(true) on one handler or on all of them. The
 * manager also holds the game's exit and account-switch callbacks for other code to read.
 */
package com.calvira.sdk.function.login;

import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.AppLogger;
import com.calvira.sdk.AutoLoginHandler;
import com.calvira.sdk.BtBoxAutoLoginHandler;
import com.calvira.sdk.DouyinLoginHandler;
import com.calvira.sdk.EmailLoginType;
import com.calvira.sdk.LoginHandler;
import com.calvira.sdk.NoPhoneLoginHandler;
import com.calvira.sdk.PhoneLoginType;
import com.calvira.sdk.TapTapLoginHandler;
import com.calvira.sdk.TestLoginProvider;
import com.calvira.sdk.VisitorLoginType;
import com.calvira.sdk.WeixinLoginHandler;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.SwitchAccountCallBack;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.util.common.ClickGuard;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton registry that maps each LoginType to one handler and fans init, activity results,
 * destroy and restarts out to every handler. Its own start methods do nothing: isEnableStart and
 * signIn(activity, user) always return false, and launchLogin is empty.
 */
public class LoginManager implements LoginHandler {

    /**
     * Created eagerly when the class loads, so the constructor runs once, and with it the
     * construction of every handler.
     */
    private static LoginManager instance = new LoginManager();
    private String logTag = getClass().getSimpleName();
    /**
     * Only registerHandlers adds entries, and it runs once in the constructor, so any type not put
     * there never resolves to a handler.
     */
    private Map<LoginType, LoginHandler> handlers = new HashMap();
    /**
     * Holds the last type passed to signIn, even when the click guard rejects the call. It is null
     * until the first signIn, and while it is null, restartCurrent reaches restartHandler(null)
     * and restarts every handler.
     */
    private LoginType currentType;


    private LoginManager() {
        registerHandlers();
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Asks the registered handler whether it can start; a type with no handler yields false.
     */
    public boolean isTypeEnabled(LoginType type) {
        if (handlers.containsKey(type)) {
            return handlers.get(type).isEnableStart();
        }
        return false;
    }

    public void restartCurrent() {
        restartType(currentType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are not filtered by request code here, so every handler receives each one.
        for (LoginHandler handler : handlers.values()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (LoginHandler handler :
                handlers.values()) {
            handler.onDestroy();
        }
    }

    @Override
    public boolean isEnableStart() {
        return false;
    }

    @Override
    public boolean signIn(BaseLoginActivity activity, UserInfo user) {
        return false;
    }

    @Override
    public void launchLogin(BaseLoginActivity activity, UserInfo user) {
    }

    private void registerHandlers() {
        handlers.put(LoginType.TAPTAP, new TapTapLoginHandler(LoginType.TAPTAP));
        handlers.put(LoginType.WEIXIN, new WeixinLoginHandler(LoginType.WEIXIN));
        handlers.put(LoginType.NORMAL, new NoPhoneLoginHandler(LoginType.NORMAL));
        handlers.put(LoginType.PHONE, new PhoneLoginType(LoginType.PHONE));
        handlers.put(LoginType.EMAIL, new EmailLoginType(LoginType.EMAIL));
        handlers.put(LoginType.AUTO, new AutoLoginHandler(LoginType.AUTO));
        handlers.put(LoginType.BtBox, new BtBoxAutoLoginHandler(LoginType.BtBox));
        handlers.put(LoginType.VISITOR, new VisitorLoginType(LoginType.VISITOR));
        handlers.put(LoginType.DOUYIN, new DouyinLoginHandler(LoginType.DOUYIN));
        handlers.put(LoginType.TEST_ACCOUNT, new TestLoginProvider(LoginType.TEST_ACCOUNT));
    }


    /**
     * When a session exists, clears its last-cancel flag and records the chosen type before
     * signing in; the click guard is always applied on this path.
     */
    public boolean signInChecked(LoginType type, BaseLoginActivity activity, UserInfo user) {
        if (LoginSession.hasSession()) {
            LoginSession.setLastCancelLogin(false);
            LoginSession.setLoginType(type);
        }
        return signIn(type, activity, user, true);
    }

    public void restartAll() {
        restartHandler(null);
    }

    /**
     * Returns true when the call may go ahead. ClickGuard tracks the single key channel_sign_in,
     * so sign-ins of every type share one 1000 ms window.
     */
    private boolean checkClickInterval() {
        //1s之内不允许点击
        if (ClickGuard.isFastClick("channel_sign_in", 1000)) {
            AppLogger.getDefault().info(logTag, "点击太快了");
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null type means all handlers, and a type with no handler is skipped without error.
     * restartFromFlag always receives true here, whichever public method led in.
     */
    private void restartHandler(LoginType type) {
        if (type == null) {
            for (LoginHandler handler : handlers.values()) {
                handler.restartFromFlag(true);
            }
        } else {
            LoginHandler handler = handlers.get(type);
            if (handler != null) {
                handler.restartFromFlag(true);
            }
        }
    }

    @Override
    public void initialize(Context ctx, Config config) {
        for (LoginHandler handler : handlers.values()) {
            handler.initialize(ctx, config);
        }
    }

    /**
     * Returns false on a fast click or when the type has no handler; otherwise returns the
     * handler's signIn result.
     */
    public boolean signIn(LoginType type, BaseLoginActivity activity, UserInfo user, boolean checkClickInterval) {
        // Set before the click check, so a rejected fast click still changes which handler
        // restartCurrent will target.
        currentType = type;
        AppLogger.getLogger(false).infoFormat(logTag, "signIn(LoginType [{0}], Activity [{1}], UserInfo [{2}])", type, activity, user);
        if (checkClickInterval) {
            if (!checkClickInterval()) {
                return false;
            }
        }

        AppLogger.getLogger(false).infoFormat(logTag, "signIn() :type [{0}]", type);
        if (handlers.containsKey(type)) {
            return handlers.get(type).signIn(activity, user);
        }
        return false;
    }

    /**
     * A type with no handler is ignored, with no return value or log to show it.
     */
    public void dispatchUserInfo(LoginType type, BaseLoginActivity activity, UserInfo info) {
        if (handlers.containsKey(type)) {
            handlers.get(type).launchLogin(activity, info);
        }
    }

    @Override
    public void restartFromFlag(boolean fromActivity) {
        // true restarts every handler. false restarts only the handler for currentType, or all of
        // them if no signIn has set it yet.
        if (fromActivity) {
            restartAll();
        } else {
            restartType(currentType);
        }
    }

    public void restartType(LoginType type) {
        restartHandler(type);
    }

    /**
     * Kept on the singleton, so they stay until replaced; both are null until their setter is
     * called.
     */
    private ExitCallBack exitCallBack;
    private SwitchAccountCallBack switchAccountCallBack;

    /**
     * The game's exit callback, set before the exit dialog is shown.
     */
    public void setExitCallBack(ExitCallBack exitCallBack) {
        this.exitCallBack = exitCallBack;
    }

    public ExitCallBack getExitCallBack() {
        return exitCallBack;
    }

    /**
     * The game's account-switch callback, fired when a channel switches the account.
     */
    public void setSwitchAccountCallBack(SwitchAccountCallBack switchAccountCallBack) {
        this.switchAccountCallBack = switchAccountCallBack;
    }

    public SwitchAccountCallBack getSwitchAccountCallBack() {
        return switchAccountCallBack;
    }

}
