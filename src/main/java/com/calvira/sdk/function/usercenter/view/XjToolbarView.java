/*
 * Builds a three-part title bar in code: a back arrow, a title that takes the remaining width, and
 * a close button, with icons loaded by name through ReflectResource. Both buttons act on the host
 * only when the view's context is an Activity. changeStyle decides whether the back arrow is
 * visible, refresh applies that choice again, and subclasses extend refresh for their own parts.
 */
package com.calvira.sdk.function.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;

/**
 * Title bar of the user-center pages: a back arrow (the host's back), the title, and a close
 * button (closes the host). A page of its own (setChangeStyle(false)) shows only the close
 * button; the default style shows the back arrow as well.
 */
public class XjToolbarView extends LinearLayout {

    protected final ImageView backView;
    protected final TextView titleView;
    protected final ImageView closeView;
    private boolean changeStyle = true;

    public XjToolbarView(Context context) {
        this(context, null);
    }

    public XjToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Gives 40 dp square buttons with 10 dp padding on each side, which leaves a 20 dp icon
        // area; dip2px converts each value for the screen's density.
        int size = ScreenUtil.dip2px(context, 40);
        int padding = ScreenUtil.dip2px(context, 10);
        ReflectResource resource = ReflectResource.getInstance(context);

        backView = new ImageView(context);
        backView.setImageDrawable(resource.getDrawable("ic_xj_back"));
        backView.setPadding(padding, padding, padding, padding);
        backView.setContentDescription("返回");
        addView(backView, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title take all the space left between the two 40 dp
        // buttons.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        closeView = new ImageView(context);
        closeView.setImageDrawable(resource.getDrawable("ic_xj_close"));
        closeView.setPadding(padding, padding, padding, padding);
        closeView.setContentDescription("关闭");
        addView(closeView, new LayoutParams(size, size));

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not an Activity, for example a wrapped context, the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // Called last, after every child exists. A subclass override of refresh runs here before
        // that subclass's own fields have been assigned.
        refresh();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setChangeStyle(boolean changeStyle) {
        this.changeStyle = changeStyle;
        refresh();
    }

    /**
     * Applies the style again, e.g. when the page comes back to the front.
     */
    public void refresh() {
        // INVISIBLE rather than GONE keeps the arrow's 40 dp slot, so the title stays in the same
        // place whichever style is set.
        backView.setVisibility(changeStyle ? VISIBLE : INVISIBLE);
        closeView.setVisibility(VISIBLE);
    }
}
