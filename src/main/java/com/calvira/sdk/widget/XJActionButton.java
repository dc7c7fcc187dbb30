/*
 * A Button whose opacity follows its enabled state, so callers only need to toggle setEnabled.
 */
package com.calvira.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SDK's main action button; it is drawn faded while disabled.
 */
public class XJActionButton extends Button {

    public XJActionButton(Context context) {
        super(context);
    }

    public XJActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XJActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha changes on each setEnabled call: 0.5 draws a disabled button at half opacity, and
        // 1.0 restores it fully.
        setAlpha(enabled ? 1.0f : 0.5f);
    }
}
