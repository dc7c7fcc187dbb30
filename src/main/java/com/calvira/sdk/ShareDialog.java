/*
 * Builds the share picker from the "dialog_xj_share" layout through ReflectResource, then fills
 * its platform row from the given type numbers. Each number is matched to an XJSharePlatform
 * constant, and each match adds one or two tappable entries. The dialog object is created first
 * because every entry's click handler and the cancel button close it. A pick goes through
 * dismiss(), while every other close goes through cancel(). Only the cancel path reaches the
 * listener's onCancel.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.base.share.XJSharePlatform;
import com.calvira.sdk.resource.ReflectResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The share picker: one entry per registered share platform (WeChat twice: to a chat, scene 0, and
 * to the moments timeline, scene 1). Picking an entry closes the dialog and hands platform and
 * scene to the listener; closing it without a pick (cancel, back, a touch outside) tells the
 * listener the share was cancelled.
 */
public class ShareDialog extends Dialog {
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;

    public interface ShareListener {
        void onSharePlatformSelected(XJSharePlatform platform, int scene);

        void onCancel();
    }

    private ShareDialog(Activity activity) {
        super(activity);
    }

    /**
     * @param platformTypes XJSharePlatform.getType() of each registered platform
     */
    public static ShareDialog show(Activity activity, Set<Integer> platformTypes, XJShareInfo info, final ShareListener listener) {
        // Created before any entry exists, because each entry's click handler captures it in order
        // to close it.
        final ShareDialog dialog = new ShareDialog(activity);
        ReflectResource resource = ReflectResource.getInstance(activity);
        View root = resource.getLayoutView("dialog_xj_share");
        TextView title = resource.getWidgetView(root, "tv_share_title");
        if (info != null && info.title != null) {
            title.setText(info.title);
        }
        LinearLayout container = resource.getWidgetView(root, "ll_share_platforms");
        // A Set has no order, so the types are copied into a list and sorted ascending; the
        // entries always appear in type order. platformTypes must not be null.
        List<Integer> types = new ArrayList<>(platformTypes);
        Collections.sort(types);
        for (Integer type : types) {
            XJSharePlatform platform = platformOf(type);
            // A type number with no matching enum constant adds no entry.
            if (platform == null) {
                continue;
            }
            if (platform == XJSharePlatform.SHARE_PLATFORM_WX) {
                addEntry(activity, container, dialog, listener, platform, SCENE_SESSION, "微信好友");
                addEntry(activity, container, dialog, listener, platform, SCENE_TIMELINE, "微信朋友圈");
            } else {
                addEntry(activity, container, dialog, listener, platform, SCENE_SESSION, labelOf(platform));
            }
        }
        // cancel() rather than dismiss(), so the cancel listener below fires and the listener
        // hears onCancel.
        resource.getWidgetView(root, "tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Fires for cancel(): from the cancel button, and from back or a touch outside on a
        // cancelable dialog. dismiss() from an entry does not fire it, so a pick is never also
        // reported as a cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    private static void addEntry(Activity activity, LinearLayout container, final Dialog dialog, final ShareListener listener,
                                 final XJSharePlatform platform, final int scene, String label) {
        TextView entry = new TextView(activity);
        entry.setText(label);
        entry.setGravity(Gravity.CENTER);
        // Padding of 12 dp converted to pixels, for example 12 × 2.0 density = 24 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() keeps the cancel listener silent. The choice is reported only after
                // the dialog is closed.
                dialog.dismiss();
                listener.onSharePlatformSelected(platform, scene);
            }
        });
        // Zero size with weight 1 gives every entry an equal share of the container.
        container.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Linear scan over the enum values; returns the first constant whose type matches, or null.
     */
    private static XJSharePlatform platformOf(int type) {
        for (XJSharePlatform platform : XJSharePlatform.values()) {
            if (platform.getType() == type) {
                return platform;
            }
        }
        return null;
    }

    private static String labelOf(XJSharePlatform platform) {
        switch (platform) {
            case SHARE_PLATFORM_WB:
                return "微博";
            case SHARE_PLATFORM_LINK:
                return "复制链接";
            case SHARE_PLATFORM_XHS:
                return "小红书";
            case SHARE_PLATFORM_DY:
                return "抖音";
            case SHARE_PLATFORM_QQ:
                return "QQ";
            // Any platform without its own label shows its enum constant name.
            default:
                return platform.name();
        }
    }
}
