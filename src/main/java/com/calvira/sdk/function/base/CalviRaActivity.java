/*
 * Hosts the user-center pages inside one activity. initData reads the page type from the intent
 * and does one of two things: it adds the matching fragment to fl_content, or, for some types,
 * starts another activity and finishes. Later pages arrive through showFragment, which replaces
 * the content and pushes the page onto fragmentStack. onBackPressed walks back through that stack
 * and leaves only from the last page when finishOnBack allows it. When the floating-ball status is
 * "100", right-half touch releases and orientation changes are passed on to BallManager and
 * ViewUtil. Showing and destroying the page are reported with its page type.
 */
package com.calvira.sdk.function.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.function.certification.XJCertificationActivity;
import com.calvira.sdk.function.login.page.XJCheckCertificationActivity;
import com.calvira.sdk.function.usercenter.ui.XJBindPhoneFragment;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterActCodeFragment;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterGiftCenterFragment;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterGiftCenterMyGiftFragment;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterLoginManagerFragment;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterMainFragment;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterMainWebFragment;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterMainWebRedPacketFragment;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.BallManager;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.util.common.ScreenUtil;
import com.calvira.sdk.util.common.ViewUtil;
import com.calvira.sdk.SdkConfig;

import java.util.Stack;

public class CalviRaActivity extends BaseXJActivity {


    /**
     * Every page shown is pushed here, the first one included, so the top is the page on screen.
     * The raw Stack type is why popped entries need a cast.
     */
    private Stack fragmentStack = new Stack<FullScreenFragmentDialog>();
    /**
     * Filled from the intent's "param_boolean" in initData. When false, the back key never closes
     * the activity, and canPopFragment returns true.
     */
    public boolean finishOnBack = true;
    /**
     * The page last shown; onActivityResult forwards results only to this page.
     */
    private FullScreenFragmentDialog currentFragment;
    /**
     * This instance's page type from initData; onResume and onDestroy report it.
     */
    private int pageType = 10;
    private int toPageType;
    private String logTag = this.getClass().getSimpleName();

    @Inject("fl_content")
    private FrameLayout flContent;

    /**
     * True only when a config is loaded and its ball status is exactly the string "100"; a null
     * config counts as disabled.
     */
    private boolean isSuspendedBallEnabled() {
        return SdkConfig.config != null && "100".equals(SdkConfig.config.btSuspendedBallStatus);
    }

    public void showFragment(FullScreenFragmentDialog fragment) {

        // A null fragment is ignored, leaving the stack and the current page unchanged.
        if (fragment == null) {
            return;
        }
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace takes the visible page out of the container, but that instance stays on
        // fragmentStack, so back can show it again.
        transaction.replace(flContent.getId(), fragment);
        transaction.commit();
        fragmentStack.push(fragment);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The check runs only with the ball enabled and when ScreenUtil.getCurrentOrientation
        // returns true; otherwise touches pass straight through.
        if (isSuspendedBallEnabled() && ScreenUtil.getCurrentOrientation(this)) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                View root = getWindow().getDecorView();
                // The decor view is measured unconstrained on each release to get its width. With
                // a width of 1280, half is 640, so a release at x = 800 counts as the right half.
                root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int width = root.getMeasuredWidth();
                if (ev.getX() > width / 2) {
                    BallManager.onRightHalfTouched();
                }
            }
        }
        // The event is always passed on, so the ball check never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initData() {
        // If the extras are absent, finishOnBack is true and the page type is 0. Type 0 falls to
        // the default branch, so no fragment is added.
        finishOnBack = getIntent().getBooleanExtra("param_boolean", true);
        pageType = getIntent().getIntExtra("page_type", 0);
        toPageType = getIntent().getIntExtra("to_page_type", 0);
        // Types 15, 12 and 18 start another activity and finish this one. They leave
        // currentFragment null, so nothing is added below. Each other listed type picks the first
        // page.
        switch (pageType) {
            case 10:
                if (isSuspendedBallEnabled()) {
                    currentFragment = new XJUserCenterMainWebFragment();
                } else {
                    currentFragment = new XJUserCenterMainFragment();
                }
                break;
            case 15:
                Intent intent = new Intent(CalviRaActivity.this, CustomServiceActivity.class);
                startActivity(intent);
                finish();
                break;
            case 14:
                currentFragment = new XJUserCenterLoginManagerFragment();
                break;
            case 11:
                currentFragment = new XJBindPhoneFragment();
                break;
            case 12:
                Intent certificationIntent = XJCertificationActivity.createIntent(CalviRaActivity.this, true);
                startActivity(certificationIntent);
                finish();
                break;
            case 18:
                Intent checkCer = new Intent(CalviRaActivity.this, XJCheckCertificationActivity.class);
                startActivity(checkCer);
                finish();
                break;
            case 16:
                currentFragment = new XJUserCenterActCodeFragment();
                break;
            case 19:
                currentFragment = new XJUserCenterGiftCenterFragment();
                break;
            case 20:
                currentFragment = new XJUserCenterGiftCenterMyGiftFragment();
                break;
            case 21:
                currentFragment = new XJUserCenterMainWebRedPacketFragment();
                break;
            default:
                break;
        }

        // The first page is added, not replaced, because the container starts empty. Pushing it
        // gives a one-entry stack, so the next back press goes to the finishOnBack check.
        if (currentFragment != null) {
            fragmentStack.push(currentFragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(flContent.getId(), currentFragment);
            transaction.commit();
        }
        // This is reported for every type, including those that have just called finish to
        // redirect.
        BallManager.onPageShown(CalviRaActivity.this, pageType);
    }

    @Override
    protected void initViews() {
        AppLogger.getDefault().debug("CalviRaActivity.initView");
        // API 28 及以上强制设置方向
        if (Build.VERSION.SDK_INT > 27) {
            // Setting value 2 requests landscape; any other value clears the request and leaves
            // orientation to the system.
            if (SdkConfig.orientation == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        if (isSuspendedBallEnabled()) {
            // The same call is made in onConfigurationChanged, so the half-screen layout is
            // applied again after each rotation.
            ViewUtil.floatLandscapeShowHalf(CalviRaActivity.this);
        }
    }

    @Override
    protected String getLayoutName() {
        return "activity_calvira";
    }


    public FullScreenFragmentDialog getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page last shown receives the result; pages further down fragmentStack do not.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragmentStack.size() > 1) {
            // drop the current page, then show the previous one (showFragment pushes it again)
            fragmentStack.pop();
            // Example: the stack [A, B, C] loses C, then B; showing B pushes it again, giving [A,
            // B] with B on screen.
            FullScreenFragmentDialog fragment = (FullScreenFragmentDialog) fragmentStack.pop();
            showFragment(fragment);
        } else {
            // With a single page left and finishOnBack false, the back press is ignored entirely.
            if (finishOnBack) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.getDefault().debug("newConfig = " + newConfig);
        // The broadcast carries true only for portrait; landscape, square or undefined
        // orientations all send false.
        Intent intent = new Intent("calvira.orientation_change");
        boolean isPortait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        intent.putExtra("isOrientation", isPortait);
        sendBroadcast(intent);
        if (isSuspendedBallEnabled()) {
            ViewUtil.floatLandscapeShowHalf(CalviRaActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        // pageType is the value set in initData, so types that redirected and finished still
        // report their destruction here.
        BallManager.onPageDestroyed(pageType);
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLOSE,
                "销毁悬浮球", "ball_destroy", "mFragmentType = " + pageType);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_SHOW,
                "显示悬浮球", "ball_show", "mFragmentType = " + pageType);
    }

    /**
     * 当前配置页面不允许用户退格退出其他页面
     */
    public boolean canPopFragment() {
        // True exactly when the intent passed false for "param_boolean", that is, when back cannot
        // finish this activity.
        return !finishOnBack;
    }

}
