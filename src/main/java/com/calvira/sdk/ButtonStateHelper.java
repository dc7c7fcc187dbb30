package com.calvira.sdk;

import android.widget.TextView;

import com.calvira.sdk.widget.XJActionButton;

/**
 * Limits how often a form may be submitted after failures: after MAX_FAILURES failed attempts
 * canSubmit answers false until the page is opened again. The button stays tappable, so the page
 * can say why nothing is sent.
 */
public class ButtonStateHelper {

    static final int MAX_FAILURES = 5;

    private XJActionButton button;
    private int failures;

    public ButtonStateHelper(XJActionButton button) {
        this.button = button;
    }

    /**
     * The notice shown above the real-name form.
     */
    public static void initDescription(TextView description) {
        if (description != null) {
            description.setText("根据国家相关规定，网络游戏用户需使用有效身份证件进行实名认证，认证信息仅用于身份核验。");
        }
    }

    public boolean canSubmit() {
        return failures < MAX_FAILURES;
    }

    public void recordFailure() {
        failures++;
        if (button != null) {
            button.setEnabled(true);
        }
    }

    /**
     * Drops the button; the count stays.
     */
    public void release() {
        button = null;
    }
}
