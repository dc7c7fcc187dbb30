/*
 * Extends the user-center title bar with two orange text buttons placed just before the close
 * button. On each click, both look up the host's current fragment and act only when it is the gift
 * center, calling showRoleDialog or openGiftRecord on it. refresh shows or hides the two buttons
 * using the same check.
 */
package com.calvira.sdk.function.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.sdk.function.usercenter.ui.XJUserCenterGiftCenterFragment;
import com.calvira.sdk.util.common.ScreenUtil;

/**
 * Title bar of the gift pages: the user-center bar plus, on the gift center, "选择角色" (pick the
 * role gifts go to) and "我的礼包" (the gifts received), which act on the host's gift-center page.
 */
public class XjToolbarViewGiftCenter extends XjToolbarView {

    private final TextView roleButton;
    private final TextView myGiftButton;

    public XjToolbarViewGiftCenter(Context context) {
        this(context, null);
    }

    public XjToolbarViewGiftCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These lines run after the super constructor, which has already called refresh while both
        // fields were still null.
        roleButton = addButton(context, "选择角色");
        myGiftButton = addButton(context, "我的礼包");
        roleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XJUserCenterGiftCenterFragment page = giftCenterPage();
                if (page != null) {
                    page.showRoleDialog();
                }
            }
        });
        myGiftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XJUserCenterGiftCenterFragment page = giftCenterPage();
                if (page != null) {
                    page.openGiftRecord();
                }
            }
        });
    }

    private TextView addButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(13);
        button.setTextColor(0xFFFF7A00);
        button.setGravity(Gravity.CENTER);
        int padding = ScreenUtil.dip2px(context, 6);
        button.setPadding(padding, padding, padding, padding);
        // before the close button
        addView(button, getChildCount() - 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** The host's current page when it is the gift center, otherwise null (e.g. on my gifts). */
    private XJUserCenterGiftCenterFragment giftCenterPage() {
        // Both casts are guarded, so a context that is not an Activity, or a host of another type,
        // yields null.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (activity instanceof CalviRaActivity
                && ((CalviRaActivity) activity).getCurrentFragment() instanceof XJUserCenterGiftCenterFragment) {
            return (XJUserCenterGiftCenterFragment) ((CalviRaActivity) activity).getCurrentFragment();
        }
        return null;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Null only during the call from the super constructor, before the buttons exist.
        if (roleButton != null) {
            // Both buttons share one visibility, worked out from whichever page is showing when
            // refresh is called.
            int visibility = giftCenterPage() != null ? VISIBLE : GONE;
            roleButton.setVisibility(visibility);
            myGiftButton.setVisibility(visibility);
        }
    }
}
