package com.calvira.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.calvira.sdk.callback.ActionCallBack;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.sdk.function.login.page.XJUpdatePasswordActivity;
import com.calvira.sdk.function.usercenter.ui.AccountCancellationActivity;
import com.calvira.sdk.function.usercenter.ui.XJCheckPhoneCodeFragment;

/**
 * Leads a user-center menu row (its item type, XJUserCenterMainFragment.setupMenu) to its page.
 * Pages the user-center host shows by page type open in a new host (BallManager.startActivity);
 * the rest are activities and dialogs of their own.
 */
public class UiRouter {

    private UiRouter() {
    }

    public static void navigate(Activity activity, int type) {
        UserInfo user = UserSession.getCachedUser();
        switch (type) {
            case 1:
                // A bound phone is changed after a check of the old one, inside the same host;
                // otherwise the bind page opens.
                if (user != null && user.hasBindMobileNo() && activity instanceof CalviRaActivity) {
                    XJCheckPhoneCodeFragment checkPhone = new XJCheckPhoneCodeFragment();
                    Bundle args = new Bundle();
                    args.putString("oldPhone", user.getNewBindMobileNo());
                    args.putInt("to_page_type", 11);
                    checkPhone.setArguments(args);
                    ((CalviRaActivity) activity).showFragment(checkPhone);
                } else {
                    BallManager.startActivity(activity, 11);
                }
                break;
            case 2:
                // A certified account sees its certification, the others certify.
                boolean certified = user != null && "1".equals(user.getIsCertification());
                BallManager.startActivity(activity, certified ? 18 : 12);
                break;
            case 3:
                activity.startActivity(XJUpdatePasswordActivity.createIntent(activity));
                break;
            case 4:
                BallManager.startActivity(activity, 14);
                break;
            case 5:
                BallManager.startActivity(activity, 16);
                break;
            case 6:
                BallManager.startActivity(activity, 15);
                break;
            case 7:
                new SpeedDialog().showDialog(activity.getFragmentManager());
                break;
            case 8:
                BallManager.startActivity(activity, 19);
                break;
            case 9:
                PrivacyPolicyDialog2.newInstance(0).showDialog(activity.getFragmentManager());
                break;
            case 10:
                VoiceChannelManager.getInstance().openVoiceRoom(activity);
                break;
            case 11:
                activity.startActivity(AccountCancellationActivity.newIntent(activity));
                break;
            default:
                break;
        }
    }

    /**
     * A notice the player cannot dismiss whose only button leaves the game (a forced exit: the
     * minors' play-time limit, the underage refusal). Needs a live activity; without one nothing
     * is shown.
     */
    public static void confirmExit(Context context, String message) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity activity = (Activity) context;
        AccountTipsDialog dialog = AccountTipsDialog.newInstance(message == null ? "" : message, "退出游戏");
        dialog.setListener(new AccountTipsDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AppExitHelper.exit(activity);
            }
        });
        dialog.showDialog(activity.getFragmentManager());
    }

    /**
     * The activation-code dialog for the named account; a code the server takes runs the action.
     */
    public static void confirmAction(Activity activity, String message, final Runnable action) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Type "2": the account's activation has lapsed; a code the server takes runs the retry.
        ActivationCodeDialog.newInstance(message == null ? "" : message, "2").setCallBack(new ActionCallBack() {
            @Override
            public void onActionResult(String type, Object result) {
                if (action != null) {
                    action.run();
                }
            }
        }).showDialog(activity.getFragmentManager());
    }
}
