package com.calvira.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;

import java.lang.ref.WeakReference;

/**
 * Keeps the logged-in user's floating ball: shown on the game activity while a user is logged in
 * and the config's suspendedBallStatus is "100", removed when the game pauses, dropped on logout.
 * Tapping it opens the user center (page 10).
 */
public class LoginStore {

    private static final LoginStore INSTANCE = new LoginStore();

    /** The ball view and the activity it sits on; null while no ball was made. */
    private ImageView ballView;
    private WeakReference<Activity> ballActivity = new WeakReference<>(null);

    private LoginStore() {
    }

    public static LoginStore getInstance() {
        return INSTANCE;
    }

    public synchronized void showFloatWindow(final Activity activity) {
        if (activity == null || activity.isFinishing() || UserSession.getCachedUser() == null
                || SdkConfig.config == null || !"100".equals(SdkConfig.config.suspendedBallStatus)) {
            return;
        }
        if (ballView != null && ballView.getParent() != null && ballActivity.get() == activity) {
            return;
        }
        closeFloatWindow();
        ballView = new ImageView(activity);
        ballView.setImageDrawable(ReflectResource.getInstance(activity).getDrawable("xj_float_ball"));
        ballView.setContentDescription("用户中心");
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLICK,
                        "点击悬浮球", "ball_click", "");
                BallManager.startActivity(activity, 10);
            }
        });
        int size = ScreenUtil.dip2px(activity, 48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ballView, params);
        ballActivity = new WeakReference<>(activity);
    }

    public synchronized void closeFloatWindow() {
        if (ballView != null && ballView.getParent() != null) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
    }

    /**
     * Removes the ball and forgets it and its activity, as after a logout.
     */
    public synchronized void clear() {
        closeFloatWindow();
        ballView = null;
        ballActivity = new WeakReference<>(null);
    }

}
