/*
 * Inflates xj_user_main_view through ReflectResource, adds it to this frame, and looks up its
 * child views by id name into public fields that the hosting page fills and wires. Only the body's
 * orientation is handled here; it is set at construction and again whenever applyConfiguration is
 * called.
 */
package com.calvira.sdk.function.usercenter.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;

/**
 * Body of the user-center main page (layout xj_user_main_view): the account header (avatar,
 * login name), the coin row (balance, eye, recharge), "hide ball", the voice-room bar and the
 * menu. In landscape the header sits beside the menu, in portrait above it.
 */
public class XjUserMainView extends FrameLayout {

    public ImageView avatarView;
    public TextView loginNameView;
    public View coinLayout;
    public TextView coinView;
    public ImageView eyeView;
    public View rechargeView;
    public View hideBallView;
    public View voiceLayout;
    public ListView menuListView;
    /**
     * Private because only applyConfiguration changes it.
     */
    private LinearLayout bodyLayout;

    public XjUserMainView(Context context) {
        this(context, null);
    }

    public XjUserMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ReflectResource resource = ReflectResource.getInstance(context);
        // Every id name looked up below must exist in this layout, and ll_body must be a
        // LinearLayout because applyConfiguration calls setOrientation on it.
        View root = resource.getLayoutView("xj_user_main_view");
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bodyLayout = resource.getWidgetView(root, "ll_body");
        avatarView = resource.getWidgetView(root, "iv_avatar");
        loginNameView = resource.getWidgetView(root, "tv_login_name");
        coinLayout = resource.getWidgetView(root, "ll_coin");
        coinView = resource.getWidgetView(root, "tv_coin");
        eyeView = resource.getWidgetView(root, "iv_eye");
        rechargeView = resource.getWidgetView(root, "tv_recharge");
        hideBallView = resource.getWidgetView(root, "tv_hide_ball");
        voiceLayout = resource.getWidgetView(root, "ll_voice");
        menuListView = resource.getWidgetView(root, "lv_menu");
        // Sets the starting orientation from the current resources. Later rotations take effect
        // only when a caller passes the new configuration to applyConfiguration.
        applyConfiguration(context.getResources().getConfiguration());
    }

    public void applyConfiguration(Configuration configuration) {
        // Any orientation other than landscape, including undefined, lays out the body vertically
        // with the header above the menu.
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        bodyLayout.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
