/*
 * Shows a dialog where the user enters an activation code for a login name and submits it to the
 * server. newInstance packs the login name and a type into the arguments. onCreateView loads the
 * layout by name, reads those arguments and injects the views, and the type picks the description
 * text. The confirm button is enabled only while the field holds text, and onClick routes to
 * closeDialog or submitActivationCode. On success the callback receives "100" with the response
 * and the dialog fades out, and each step is reported through trackLogin events.
 */
package com.calvira.sdk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvira.sdk.EventReporter.InstanceHolder;
import com.calvira.sdk.EventReporter.ActionType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.GameActivationCodeRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.SimpleTextWatcher;
import com.calvira.sdk.util.common.ViewUtil;

public class ActivationCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * These fields are filled from the inflated layout by name when initViews calls inject, and
     * they stay null before onCreateView runs.
     */
    @Inject("et_code")
    private EditText etCode;

    @Inject("iv_back")
    private ImageView ivBack;

    @Inject("btn_confirm")
    private Button btnConfirm;

    @Inject("tv_describe")
    private TextView tvDescribe;

    /**
     * Both come from the bundle built by newInstance and are null when the dialog has no
     * arguments; fromType only changes the texts shown.
     */
    private String loginName;
    private String fromType;

    /**
     * The back-arrow path fades the dialog out and logs a close event with an empty extra field;
     * unlike the success path, it does not notify callBack.
     */
    private void closeDialog() {
        this.dismissWithAnimation();
        InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_CLOSE,
                "关闭激活码弹窗",
                "activation_close",
                "");
    }

    private void submitActivationCode(){
        String code = etCode.getText().toString();

        // Empty input shows a toast and sends no request.
        if (TextUtils.isEmpty(code)) {
            this.showToast("请输入激活码");
            return;
        }

        GameActivationCodeRequest request = new GameActivationCodeRequest();
        // Each request carries the fixed check type "101".
        request.setCheckType("101");
        request.setActivationCode(code);
        request.setLoginName(loginName);

        // The request event is logged before the call starts, so it is recorded even when the call
        // later fails.
        InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_REQ,
                "确认激活",
                "activation_req",
                "loginName = " + loginName);


        // The result arrives through this callback; onSuccess casts it to DataResponse, so any
        // other result type throws ClassCastException there.
        requestManager.execute(ApiCalls.checkGameActivationCode(request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onDataResponse((DataResponse) result);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                // On failure the dialog stays open, so the user can edit the code and retry; the
                // exception message is shown and also logged.
                ActivationCodeDialog.this.showToast(exception.getMessage());
                InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                        "激活失败",
                        "activation_fail",
                        exception.getMessage());
            }

            // callBack is optional; when set, it gets action code "100" and the response before
            // the fade-out starts.
            public void onDataResponse(DataResponse response) {
                if (ActivationCodeDialog.this.callBack != null) {
                    ActivationCodeDialog.this.callBack.onActionResult("100", response);
                }
                ActivationCodeDialog.this.dismissWithAnimation();
                InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_RESP,
                        "激活成功",
                        "activation_suc",
                        "");
            }
        });
    }


    /**
     * With no arguments both fields stay null, and initViews then keeps the layout's own texts.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        loginName = bundle.getString("name");
        fromType = bundle.getString("type");
    }

    private void initViews() {
        // This must run before any view field is used, because it assigns the @Inject fields from
        // rootView.
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView, this);

        // The button starts disabled because the field starts empty; the watcher below toggles it.
        btnConfirm.setEnabled(false);
        ViewUtil.setFocusable(etCode);
        etCode.requestFocus();
        etCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // For example, typing one character gives length 1 and enables the button, and
                // deleting back to length 0 disables it and restores the gray background.
                if (editable.toString().length() > 0 ) {
                    updateConfirmButton(true);
                } else {
                    updateConfirmButton(false);
                }
            }
        });

        // Type "1" changes both the description and the button label, type "2" changes only the
        // description, and any other value, including null, leaves the layout's text.
        if ("1".equals(fromType)) {
            tvDescribe.setText("激活码仅可使用一次,用后即废!");
            btnConfirm.setText("注册");
        } else if ("2".equals(fromType)) {
            tvDescribe.setText("激活有效期限已过,需使用新激活码激活!");
        }

        InstanceHolder.getInstance().trackLogin(ActionType.ACTION_TYPE_SHOW,
                "显示激活码弹窗",
                "activation_show",
                "fromType = " + fromType);
    }

    private void initData(){

    }

    /**
     * The base class calls this when the fade-in ends, so taps during the fade-in are not handled.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        ivBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();
        ivBack.setOnClickListener(null);
        btnConfirm.setOnClickListener(null);
    }

    /**
     * The branches compare view ids, so the back arrow and the confirm button need distinct ids in
     * the layout.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ivBack.getId()) {
            closeDialog();
        } else if (v.getId() == btnConfirm.getId()) {
            submitActivationCode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is loaded by resource name, so inflater and container go unused;
        // readArguments must come before initViews because the texts depend on fromType.
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getLayoutView("dialog_game_activation_code");
        readArguments();
        initViews();
        initData();
        return rootView;
    }


    public static ActivationCodeDialog newInstance(String loginName, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("name", loginName);
        bundle.putString("type", type);

        ActivationCodeDialog dialog = new ActivationCodeDialog();
        dialog.setArguments(bundle);

        return dialog;
    }


    /**
     * true applies the shared button background from ResourceLoader; false applies a gray drawable
     * looked up by name.
     */
    private void updateConfirmButton(boolean status) {
        if (status) {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(ResourceLoader.getInstance().getButtonBackground(ActivityTracker.getInstance().getActivity()));
        } else {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getDrawable("border_shape_txv_solid_gray"));
        }
    }

}
