/*
 * Runs as a layout-less proxy Activity that resumes a pending login step in its own foreground
 * activity. The static launch methods start it from a live activity, falling back to the one
 * ActivityTracker holds, with two boolean extras. On its first resume while a LoginSession exists
 * it starts exactly one step: account switching, channel login, or the login handler's post-login
 * continuation. Activity results go to ActivityResultDispatcher.
 */
package com.calvira.sdk.function.login.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvira.sdk.ActivityResultDispatcher;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.ThirdPartyChannelAdapter;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.login.LoginSession;

public class PostLoginProxyActivity extends BaseLoginActivity {

    /**
     * Set on the first handled resume so returning from screens the step opens does not start the
     * step again.
     */
    private boolean launchHandled = false;

    public static void launchSwitchAccount(Activity launchActivity) {
        launch(launchActivity, false, true);
    }

    @Override
    protected String getLayoutName() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked before the flag on every resume, so the proxy also closes itself once the
        // session ends after its step ran.
        if (!LoginSession.hasSession()) {
            AppLogger.getDefault().info("PostLoginProxy", "Session 已结束，代理 Activity 自行关闭");
            finish();
            return;
        }
        if (launchHandled) {
            return;
        }
        launchHandled = true;

        // Switch-account is tested first; launchSwitchAccount sets only that extra to true, and
        // launchChannelLogin sets only the channel one.
        if (getIntent().getBooleanExtra("extra_switch_account", false)) {
            ThirdPartyChannelAdapter.getInstance().resumeSwitchAccount(this);
        } else if (getIntent().getBooleanExtra("extra_channel_login", false)) {
            ThirdPartyChannelAdapter.getInstance().startChannelLoginFromHost(this);
        } else {
            LoginSession.getInstance().getLoginHandler().continuePostLogin();
        }
    }

    public static void launchChannelLogin(Activity launchActivity) {
        launch(launchActivity, true, false);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come back to this proxy, which launched the step's screens, so they are handed
        // to the shared dispatcher.
        ActivityResultDispatcher.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void handleRemoteLogin(UserInfo info, String message) {

    }

    private static void launch(Activity launchActivity, boolean channelLogin, boolean switchAccount) {
        Activity launcher = launchActivity;
        // A null or finishing caller is replaced by the tracked activity; if that is unusable too,
        // it logs and launches nothing.
        if (launcher == null || launcher.isFinishing()) {
            launcher = ActivityTracker.getInstance().getActivity();
        }
        if (launcher == null || launcher.isFinishing()) {
            AppLogger.getDefault().error("PostLoginProxy", "launch: 无可用 launcher");
            return;
        }
        Intent intent = new Intent(launcher, PostLoginProxyActivity.class);
        intent.putExtra("extra_channel_login", channelLogin);
        intent.putExtra("extra_switch_account", switchAccount);
        launcher.startActivity(intent);

    }

    @Override
    public void dismissRegister() {

    }

    @Override
    public void onRegisterCancelled() {

    }
}
