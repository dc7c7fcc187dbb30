/*
 * A help screen that offers the privacy policy, the user agreement and a problem-feedback form,
 * plus a back button. initViews sets the feedback button's visibility from SdkConfig.config,
 * points one click handler at all four views and reports a show event. onDestroy detaches those
 * handlers and reports a close event. Choosing feedback first turns on the device-info flag and
 * saves it to preferences, then opens the feedback dialog 300 ms later with today's date.
 */
package com.calvira.sdk.function.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.UserAgreementDialog;
import com.calvira.sdk.PrefHelper;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.PrivacyPolicyDialog2;
import com.calvira.sdk.ProblemFeedbackDialog;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.util.common.LogUtil;
import com.calvira.sdk.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserHelpPowerActivity extends BaseXJActivity implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * bindListeners, unbindListeners and onClick use all four views directly, so each must be
     * filled before initViews runs; nothing in this class assigns them.
     */
    @Inject("power_icon_back")
    private ImageView power_icon_back; // 返回键
    @Inject("power_policy")
    private Button power_policy; //隐私政策
    @Inject("power_agreement")
    private Button power_agreement; //用户协议
    @Inject("feedback_question")
    private Button feedback_question; //问题反馈

    /**
     * Only builds the explicit intent; the caller starts the activity with it.
     */
    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, UserHelpPowerActivity.class);
    }

    @Override
    protected String getLayoutName() {
        return "activity_home_power";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        Config config = SdkConfig.config;

        //判断是否需要 展示反馈按钮
        if (!TextUtils.isEmpty(config.mobileFeedbackButtonStatus)) {
            // Visibility changes only for a non-empty status: the exact string "100" shows the
            // button, any other value hides it, and a null or empty status leaves it as the layout
            // declares it.
            if ("100".equals(config.mobileFeedbackButtonStatus)) {
                LogUtil.debug("mobileFeedbackButtonStatus   = " + config.mobileFeedbackButtonStatus);
                feedback_question.setVisibility(View.VISIBLE);
            } else {
                LogUtil.debug("mobileFeedbackButtonStatus   = " + config.mobileFeedbackButtonStatus);
                feedback_question.setVisibility(View.GONE);
            }
        }

        readIntent();
        // The feedback button gets a listener even when it is hidden, so its visibility alone
        // decides whether it can be clicked.
        bindListeners();
        // 埋点：显示帮助弹窗
        EventReporter.InstanceHolder.getInstance().trackLogin(
                EventReporter.ActionType.ACTION_TYPE_SHOW,
                "显示帮助弹窗", "initView", "");
    }

    private void readIntent() {
        getIntent();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onClick(View v) {
        // All four views share this handler, so it picks the action by comparing view ids; an id
        // that matches none of them does nothing.
        int viewId = v.getId();

        if (viewId == power_policy.getId()) {
            PrivacyPolicyDialog2.newInstance(0).showDialog(getFragmentManager());
        } else if (viewId == power_agreement.getId()) {
            UserAgreementDialog.newInstance(0).showDialog(getFragmentManager());
        } else if (viewId == power_icon_back.getId()) {
            finish();
            onIconBackClicked();
        } else if (viewId ==feedback_question.getId()) {
            onFeedbackClicked();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listeners removes the views' references to this activity once it is
        // destroyed.
        unbindListeners();
        // 埋点：关闭帮助弹窗
        EventReporter.InstanceHolder.getInstance().trackLogin(
                EventReporter.ActionType.ACTION_TYPE_CLOSE,
                "关闭帮助弹窗", "onDestroy", "");
    }

    public void bindListeners() {
        power_icon_back.setOnClickListener(this);
        power_policy.setOnClickListener(this);
        power_agreement.setOnClickListener(this);
        feedback_question.setOnClickListener(this);
    }

    public void unbindListeners() {
        power_icon_back.setOnClickListener(null);
        power_policy.setOnClickListener(null);
        feedback_question.setOnClickListener(null);
        power_agreement.setOnClickListener(null);
    }

    private void onIconBackClicked() {
    }

    private void onFeedbackClicked() {
        showFeedbackDialog();
    }

    private void showFeedbackDialog() {
        // The flag is set in SdkConfig and also written to preferences under "isStorageInfo"
        // before the dialog is scheduled.
        SdkConfig.deviceInfoEnabled = true;
        PrefHelper.getInstance(this).putBoolean("isStorageInfo", SdkConfig.deviceInfoEnabled);
        try {
            Handler handler = new Handler();
            // The dialog opens 300 ms later on the looper of the thread that created the handler;
            // the try block only covers creating and posting, so an exception thrown inside run()
            // is not caught here.
            handler.postDelayed(new Runnable() {
                public void run() {

                    long l = System.currentTimeMillis();   //获取当前时间
                    Date date = new Date(l);
                    // The pattern gives a four-digit year, two-digit month and two-digit day
                    // joined by dashes, using the default locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); //format 按照yyyy-MM-dd格式转换
                    String time = format.format(date);
                    ProblemFeedbackDialog.newInstance("102", time, "", 2).showDialog(getFragmentManager());
                }
            }, 300);
        } catch (Exception e) {
            LogUtil.debugM("feedback_question Exception");
            e.printStackTrace();
        }

    }
}
