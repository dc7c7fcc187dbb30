/*
 * Shows an account cancellation screen and sends the cancellation request once the user agrees.
 * initViews wires the back, label, checkbox, protocol link and submit views, and the submit click
 * leads to cancelAccount. cancelAccount checks the cached user, shows a loading dialog and runs
 * ApiCalls.cancelAccount through lifecycleHelper. On success the local session is cleared, a toast
 * is shown, the host's AuthCallBack is told and AuthFacade.logout runs. On failure the server
 * message is shown and the screen stays open.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.AuthManager;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.LoadingDialog;
import com.calvira.sdk.R;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.UserSessionManager;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.activity.XJWebViewActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.AuthFacade;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

public class AccountCancellationActivity extends BaseXJActivity {

    /**
     * These views are bound from the activity_account_cancellation layout by the id named in each
     * Inject annotation.
     */
    @Inject("iv_back")
    TextView ivBack;

    @Inject("tv_title")
    TextView tvTitle;

    @Inject("cb_agree")
    CheckBox cbAgree;

    @Inject("btn_submit")
    TextView btnSubmit;

    @Inject("tv_agree_label")
    TextView tvAgreeLabel;
    
    // 注销协议跳转控件
    @Inject("tv_protocol")
    TextView tvProtocol;

    // 跳转此Activity的Intent
    public static Intent newIntent(Context context){
        // Callers start the screen with this intent, which carries no extras.
        return new Intent(context, AccountCancellationActivity.class);
    }

    @Override
    protected String getLayoutName() {
        // The layout is returned by name, not as an R.layout id.
        return "activity_account_cancellation";
    }

    @Override
    protected void initViews() {
        final ReflectResource resource = ReflectResource.getInstance(this);
        tvTitle.setText(resource.getString("xj_account_cancellation"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setBackgroundResource(R.drawable.btn_corners_select);
        // The button starts disabled, and the checkbox listener below is the only place in this
        // class that enables it.
        btnSubmit.setEnabled(false);

        tvAgreeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the checkbox, which fires the checked-change listener
                // and so updates the button as well.
                cbAgree.setChecked(!cbAgree.isChecked());
            }
        });

        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the button's enabled state equal to the checkbox state, so unticking
                // disables it again.
                btnSubmit.setEnabled(isChecked);
            }
        });
        
        // 设置注销协议跳转监听
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取配置中的注销协议URL
                Config config = SdkConfig.config;
                // With no loaded config, or an empty URL below, the tap does nothing and shows no
                // message.
                if (config == null) return;
                
                String protocolUrl = config.accountCancellationProtocolUrl;
                if (TextUtils.isEmpty(protocolUrl)) return;
                
                // 启动WebView页面显示注销协议
                startActivity(XJWebViewActivity.newIntent(AccountCancellationActivity.this, protocolUrl));
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the agreement check in case a click arrives while the box is unticked,
                // showing a toast instead of sending the request.
                if(!cbAgree.isChecked()){
                    ToastUtil.showToast(resource.getString("xj_tip_agree_first"),AccountCancellationActivity.this);
                    return;
                }
                cancelAccount();
            }
        });

    }

    @Override
    protected void initData() {


    }
    
    /**
     * 注销账号
     */
    private void cancelAccount(){
        // The user is read from the local cache, not from the server; with none cached a toast is
        // shown and no request is sent.
        UserInfo userInfo = UserSession.getCachedUser();
        if(userInfo == null){
            ToastUtil.showToast(ReflectResource.getInstance(this).getString("xj_tip_account_no"),this);
            return;
        }
        // A user whose visitor value is the string "100" gets a different toast and no request;
        // any other value, including null, continues.
        if("100".equals(userInfo.getVisitor())){
            ToastUtil.showToast(ReflectResource.getInstance(this).getString("xj_tip_account_cancel"),this);
            return;
        }
        
        // 显示加载对话框
        final LoadingDialog loadingDialog = LoadingDialog.show(this, null);
        
        // Success and failure are the two callbacks, and each one dismisses the loading dialog
        // shown just above.
        lifecycleHelper.execute(ApiCalls.cancelAccount(), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                // The local session is cleared before the dialog is dismissed and before the
                // callback and logout below run.
                UserSessionManager.getInstance().clear(AccountCancellationActivity.this);
                
                // 关闭加载对话框
                loadingDialog.dismiss();
                
                // 显示注销成功提示
                ReflectResource resource = ReflectResource.getInstance(AccountCancellationActivity.this);
                ToastUtil.showToast(resource.getString("xj_cancellation_suc"), AccountCancellationActivity.this);
                
                // 回调注销成功接口
                AuthCallBack authCallBack = AuthManager.getInstance().getAuthCallBack();
                // The host app hears of the cancellation only if an AuthCallBack is registered
                // with AuthManager; otherwise this step is skipped.
                if (authCallBack != null) {
                    authCallBack.onCancellationAccount();
                }
                
                // 登出
                AuthFacade.logout();
            }
            
            // The activity stays open and the checkbox keeps its state, so the user can submit
            // again.
            @Override
            public void onFailure(XJNetworkException exception) {
                // 显示错误提示
                ToastUtil.showToast(exception.getMessage(), AccountCancellationActivity.this);
                
                // 关闭加载对话框
                loadingDialog.dismiss();
            }
        });
    }
}
