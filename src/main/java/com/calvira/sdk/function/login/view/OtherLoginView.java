/*
 * Builds a horizontal row of text buttons, one for each OtherLoginType, and keeps them in a map
 * keyed by type so show() can find each one. A click passes its button's type to the registered
 * listener. Visibility is worked out again each time the view is attached to a window, from
 * LoginManager's enabled types, the view's own tag and SdkConfig.
 */
package com.calvira.sdk.function.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.OtherLoginType;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.LoginManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The login home's row of other ways to log in. Each button shows only while the platform config
 * allows its way of logging in (LoginManager.isTypeEnabled), the customer-service button only
 * while customServiceStatus is "100". A view tagged "activation_code" in its layout stands in
 * for the phone form in activation-code mode, so it always offers account login and account
 * registration.
 */
public class OtherLoginView extends LinearLayout {

    public interface OtherLoginListener {
        void onOtherLogin(OtherLoginType type);
    }

    private static final String TAG_ACTIVATION_CODE = "activation_code";

    /**
     * Insertion order follows the addButton calls in init. Each button is also added as the next
     * child, so this is the order they appear on screen.
     */
    private final Map<OtherLoginType, TextView> buttons = new LinkedHashMap<>();
    private OtherLoginListener otherLoginListener;

    public OtherLoginView(Context context) {
        super(context);
        init(context);
    }

    public OtherLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtherLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Every type that updateButtons passes to show() must be added here, because show() looks
        // the button up in the map with no null check.
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN__WECHAT, "微信");
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN_TAPTAP, "TapTap");
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN_DOUYIN, "抖音");
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN_ACCOUNT, "账号登录");
        // Labelled for account registration although its type is TYPE_OTHER_LOGIN_OVERSEA;
        // updateButtons shows it under the same condition as the account-login button.
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN_OVERSEA, "账号注册");
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN_TEST_ACCOUNT, "测试账号");
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN_VISITOR, "游客登录");
        addButton(context, OtherLoginType.TYPE_OTHER_LOGIN__CUSTOM, "客服");
    }

    private void addButton(Context context, final OtherLoginType type, String label) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTag(type);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setTextColor(ResourceLoader.getInstance().getThemeColor(context));
        // Converts 8 dp to pixels for the screen's density. At density 2.0, for example, this
        // gives 16 px of padding on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        // The listener field is read at click time, so setOtherLoginListener may be called before
        // or after the buttons exist. With no listener set, a click does nothing.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherLoginListener != null) {
                    otherLoginListener.onOtherLogin(type);
                }
            }
        });
        buttons.put(type, button);
        addView(button);
    }

    public void setOtherLoginListener(OtherLoginListener listener) {
        this.otherLoginListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility is evaluated on every attach rather than once in init, so a view built before
        // the config is set picks it up when it is attached later.
        updateButtons();
    }

    private void updateButtons() {
        LoginManager manager = LoginManager.getInstance();
        // getTag() may be null or any object; calling equals on the constant string handles both
        // cases.
        boolean activationCode = TAG_ACTIVATION_CODE.equals(getTag());
        show(OtherLoginType.TYPE_OTHER_LOGIN__WECHAT, manager.isTypeEnabled(LoginType.WEIXIN));
        show(OtherLoginType.TYPE_OTHER_LOGIN_TAPTAP, manager.isTypeEnabled(LoginType.TAPTAP));
        show(OtherLoginType.TYPE_OTHER_LOGIN_DOUYIN, manager.isTypeEnabled(LoginType.DOUYIN));
        show(OtherLoginType.TYPE_OTHER_LOGIN_ACCOUNT, activationCode || manager.isTypeEnabled(LoginType.NORMAL));
        show(OtherLoginType.TYPE_OTHER_LOGIN_OVERSEA, activationCode || manager.isTypeEnabled(LoginType.NORMAL));
        show(OtherLoginType.TYPE_OTHER_LOGIN_TEST_ACCOUNT, manager.isTypeEnabled(LoginType.TEST_ACCOUNT));
        show(OtherLoginType.TYPE_OTHER_LOGIN_VISITOR, manager.isTypeEnabled(LoginType.VISITOR));
        // A null SdkConfig.config hides the customer-service button instead of throwing.
        show(OtherLoginType.TYPE_OTHER_LOGIN__CUSTOM, SdkConfig.config != null && "100".equals(SdkConfig.config.customServiceStatus));
    }

    private void show(OtherLoginType type, boolean visible) {
        buttons.get(type).setVisibility(visible ? VISIBLE : GONE);
    }
}
