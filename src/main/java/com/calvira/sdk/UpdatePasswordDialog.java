/*
 * Dialog fragment that sets a new password for an account given as a phone number or an email
 * address. newInstance packs the account, area code and account type into arguments. onCreateView
 * inflates the layout by name, reads the arguments, injects and sets up the views, then reports a
 * show event. Clicks are routed by view id: back closes, the delete icons clear a field, the eye
 * icons toggle visibility, and submit validates both inputs and sends an UpdatePwdRequest. On
 * success the result goes to the inherited callBack, the cached user is marked as changed and the
 * dialog closes; on failure the server message is shown and the dialog stays open.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.update.UpdatePwdRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.ViewUtil;

public class UpdatePasswordDialog extends BaseDialogFragment implements  View.OnClickListener {
    @Inject("iv_back")
    private ImageView ivBack;
    @Inject("iv_del_password")
    private ImageView ivDelPassword;
    @Inject("iv_show_password")
    private ImageView ivShowPassword;
    @Inject("et_password")
    private EditText etPassword;
    @Inject("iv_del_re_password")
    private ImageView ivDelRePassword;
    @Inject("iv_show_re_password")
    private ImageView ivShowRePassword;
    @Inject("et_re_password")
    private EditText etRePassword;
    @Inject("btn_update_password")
    private Button btnUpdatePassword;
    @Inject("imageView6")
    private ImageView ivLogo;
    @Inject("tv_version")
    private TextView tvVersion;

    /**
     * Both flags start false; each eye click flips one and passes it to ViewUtil.isShowPassword.
     */
    private boolean passwordVisible = false;
    private boolean rePasswordVisible = false;
    // 手机号或邮箱
    private String account;
    // 国家区域码
    private String areaCode;
    // 账号类型， 1：手机号，2： 邮箱
    private String accountType = "1";

    private String simpleName = getClass().getSimpleName();

    /**
     * Shared by the back icon and the back key, so both close with the animation and report the
     * same close event.
     */
    private void closeDialog() {
        dismissWithAnimation();
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭更新密码弹窗", "ball_update_pwd_close", "");
    }

    private void submitPasswordUpdate() {
        String password = etPassword.getText().toString().trim();
        String rePassWord = etRePassword.getText().toString().trim();
        String passwordErrorMsg = CheckUtil.checkPasswdVaild(password);
        String rePasswordErrorMsg = CheckUtil.checkPasswdVaild(rePassWord);
        // Checks run in order: first field, second field, then equality, and only the first
        // failure is shown. Two inputs that each pass the format check but differ stop at the
        // mismatch toast.
        if (!TextUtils.isEmpty(passwordErrorMsg)) {
            ToastUtil.showToast(passwordErrorMsg, ActivityTracker.getInstance().getActivity());
            return;
        }
        if (!TextUtils.isEmpty(rePasswordErrorMsg)) {
            ToastUtil.showToast(rePasswordErrorMsg, ActivityTracker.getInstance().getActivity());
            return;
        }
        if (!password.equals(rePassWord)) {
            ToastUtil.showToast("两次密码输入不一致", ActivityTracker.getInstance().getActivity());
            return;
        }
        UserInfo userInfo = UserSession.getCachedUser();
        UpdatePwdRequest requestModel = new UpdatePwdRequest();
        // Without a cached user, the request goes out with no user number.
        if(userInfo != null){
            requestModel.setUserNo(userInfo.getUserNo());
        }
        // Type "1" fills the phone field and "2" the bind email field; any other value, including
        // null, sends neither.
        if ("1".equals(accountType)) {
            requestModel.setPhone(account);
        } else if ("2".equals(accountType)){
            requestModel.setBindEmail(account);
        }
        // The old and new password fields both get the same entered value.
        requestModel.setLoginPwd(password);
        requestModel.setNewLoginPwd(password);
        requestUpdatePassword(requestModel);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // With no arguments, the field defaults stay: null account and area code, type "1".
        if (bundle == null) {
            return;
        }
        this.account = bundle.getString("account");
        this.areaCode = bundle.getString("areaCode");
        // A bundle without this key sets accountType to null, replacing the "1" default.
        this.accountType = bundle.getString("accountType");
    }

    private void initViews() {
        // Injection must come first, because every later line uses injected views that are null
        // before it.
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView, this);
        tvVersion.setText(XJGame.getSDKVersion());
        CheckUtil.inputFilterSpace(etPassword, etRePassword);
        ViewUtil.setFocusable(etPassword, etRePassword);
        etPassword.requestFocus();
        // Each watcher is given the delete icon for its own field.
        etPassword.addTextChangedListener(new CloseableTextWatcher(ivDelPassword));
        etRePassword.addTextChangedListener(new CloseableTextWatcher(ivDelRePassword));
        ivLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_icon_logo"));
    }

    @Override
    public void bindListeners() {
        // One listener handles all six views; onClick tells them apart by id.
        ivBack.setOnClickListener(this);
        ivDelPassword.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        ivDelRePassword.setOnClickListener(this);
        ivShowRePassword.setOnClickListener(this);
        btnUpdatePassword.setOnClickListener(this);
    }

    @Override
    public void unbindListeners() {
        ivBack.setOnClickListener(null);
        ivDelPassword.setOnClickListener(null);
        ivShowPassword.setOnClickListener(null);
        ivDelRePassword.setOnClickListener(null);
        ivShowRePassword.setOnClickListener(null);
        btnUpdatePassword.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Ids are read from the injected views rather than constants, since the layout is loaded
        // by name at runtime.
        int viewId = v.getId();
        if (viewId == ivBack.getId()) {
            closeDialog();
        } else if (viewId == ivDelPassword.getId()) {
            ViewUtil.clearInput(etPassword);
        } else if (viewId == ivShowPassword.getId()) {
            // The flag flips before it is applied, so the first click passes true.
            passwordVisible = !passwordVisible;
            ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(), etPassword, passwordVisible, ivShowPassword);
        } else if (viewId == ivDelRePassword.getId()) {
            ViewUtil.clearInput(etRePassword);
        } else if (viewId == ivShowRePassword.getId()) {
            rePasswordVisible = !rePasswordVisible;
            ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(), etRePassword, rePasswordVisible, ivShowRePassword);
        } else if (viewId == btnUpdatePassword.getId()) {
            submitPasswordUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews injects into it, and readArguments runs first so
        // the account fields are filled before any submit.
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getLayoutView("dialog_update_password");
        readArguments();
        initViews();
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示更新密码弹窗", "ball_update_pwd_show", "");
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is consumed and closes the dialog with its animation; other keys pass
        // through unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog();
            return true;
        }
        return false;
    }

    /**
     * Null values are stored as given; readArguments then reads them back as null, with the
     * effects noted there.
     */
    public static UpdatePasswordDialog newInstance(String account, String areaCode, String accountType) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("areaCode", areaCode);
        bundle.putString("accountType", accountType);
        UpdatePasswordDialog dialogFragment = new UpdatePasswordDialog();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * 请求更新密码
     */
    private void requestUpdatePassword(UpdatePwdRequest requestModel) {
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_REQ, "更新密码", "ball_update_pwd_req", "");
        requestManager.execute(ApiCalls.updatePassword(requestModel),
                new HttpClient.ResponseCallback<DataResponse>() {
                    @Override
                    public void onSuccess(DataResponse dataResponse) {
                        // The result carries only the account as its login name, with "100" as the
                        // result code.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setLoginName(account);
                        if (callBack != null) {
                            callBack.onActionResult("100", userInfo);
                        }
                        // hasChangePwd is set on the cached user object itself, so later reads of
                        // the session see the change.
                        if (UserSession.getCachedUser() != null) {
                            UserSession.getCachedUser().hasChangePwd = true;
                        }
                        ToastUtil.showToast("修改密码成功！", ActivityTracker.getInstance().getActivity());
                        dismissWithAnimation();
                        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_RESP, "更新密码成功", "ball_update_pwd_suc", "");
                    }

                    @Override
                    public void onFailure(XJNetworkException xJNetworkException) {
                        // The dialog is not dismissed on failure, so the user can correct the
                        // input and submit again.
                        showToast(xJNetworkException.getMessage());
                        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_RESP, "更新密码失败", "ball_update_pwd_fail", xJNetworkException.getMessage());
                    }
                });
    }
}
